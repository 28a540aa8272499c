/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: one archived object (objType 1 file, 2 directory).
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.util.Date;

public class imArchQryRet {

	public String descr = "";
	public String hl = "";
	public String ll = "";
	public short fsID;
	public int objType;
	public int versIdHi;
	public int versIdLo;
	public int fileSizeHi;
	public int fileSizeLo;
	public int reparseTag;
	public int inexstat;
	public int restoreOrder1;
	public int restoreOrder2;
	public int restoreOrder3;
	public int restoreOrder4;
	public int restoreOrder5;
	public boolean bIsWindowsReparsePoint;
	public Date insDate;
	public byte[] objInfo;
}
