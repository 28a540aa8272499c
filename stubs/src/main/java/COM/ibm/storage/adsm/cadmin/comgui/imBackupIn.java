/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the input of a backup or archive. backupType 0 incremental, 1 incremental by date, 2
 * selective, 4 archive, 47/48 VMware full/incremental, 53/54 Hyper-V full/incremental; objectType
 * 1 file, 2 directory.
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.lang.reflect.Field;

public class imBackupIn {

	public String node = "";
	public String fs = "";
	public String hl = "";
	public String ll = "";
	public String wasInstanceName = "";
	public String domCfgPath = "";
	public String optFilePath = "";
	public String virtualFS = "";
	public String vmOptOverride = "";
	public String archDescription = "";
	public int backupType;
	public int incrSpeed;
	public int objectType;
	public int nlsMsgId;
	public int wasType;
	public int actionType;
	public int vssBitMap;
	public int compression;
	public char driveLetter;
	public boolean journaled;
	public boolean solveSparseTree;
	public boolean compressAlways;
	public boolean finished;
	public boolean fullyWildcarded;
	public boolean wildcarded;
	public boolean dirsOnly;
	public boolean filesOnly;
	public boolean skipNTSecurity;
	public boolean skipNTPermissions;
	public boolean tapePrompt;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
	public boolean bVMBackupUpdateGuid;
	public boolean isEntireFilespace;
	public boolean isRootDir;
	public boolean isSubdirsIncluded;
	public boolean deleteAfterArchive;
	public boolean archSymLink;

	/** Sets every field back to its initial value. */
	public void defaultInit() {
		imBackupIn initial = new imBackupIn();
		try {
			for (Field f : getClass().getFields()) {
				f.set(this, f.get(initial));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
