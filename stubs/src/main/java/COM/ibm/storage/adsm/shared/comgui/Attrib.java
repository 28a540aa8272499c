/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the attributes of a local file: type (1 file, 2 directory), size, modification date,
 * object info bytes and the dependent attributes.
 */
package COM.ibm.storage.adsm.shared.comgui;

import java.util.Date;

public class Attrib {

	public int type;
	public long fileSize;
	public Date fileModified;
	public byte[] objInfo;
	public boolean bVolMountPoint;
	public AttribDep d;
}
