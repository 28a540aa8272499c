/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the platform-dependent attributes of an object.
 */
package COM.ibm.storage.adsm.shared.comgui;

import java.util.Date;

public class AttribDep {

	public int attributes;
	public int eaSize;
	public int aclSize;
	public int nameSpace;
	public int reparseTag;
	public int creatorCode;
	public int typeCode;
	public int dsEncryptionType;
	public int dsCompressionType;
	public long allocSize;
	public String userName = "";
	public String groupName = "";
	public String shortName = "";
	public Date changeDate;
	public boolean bVolMountPoint;
	public boolean bFileLock;
	public boolean bCompressed;
	public boolean bDeduped;
}
