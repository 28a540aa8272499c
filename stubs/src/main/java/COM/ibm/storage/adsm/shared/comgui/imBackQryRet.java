/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: one object found by a backup query. The version id is objectId split into high and low
 * halves; objState 1 active, 2 inactive; objType 1 file, 2 directory (for file spaces: the code
 * page).
 */
package COM.ibm.storage.adsm.shared.comgui;

import java.util.Date;

public class imBackQryRet {

	public String fsName = "";
	public String hl = "";
	public String ll = "";
	public String displayStr = "";
	public String mcName = "";
	public String requestToken = "";
	public String nodeName = "";
	public short fsID;
	public short objType;
	public int versIdHi;
	public int versIdLo;
	public int sysObjType;
	public int objState;
	public int vmNumDisks;
	public int fileSizeHi;
	public int fileSizeLo;
	public int reparseTag;
	public int restoreOrder1;
	public int restoreOrder2;
	public int restoreOrder3;
	public int restoreOrder4;
	public int restoreOrder5;
	public boolean bIsWindowsReparsePoint;
	public Date insDate;
	public Date backupDate;
	public byte[] objInfo;
}
