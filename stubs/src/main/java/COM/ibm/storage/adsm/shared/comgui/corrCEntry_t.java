/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: one local file system of the correspondence table.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class corrCEntry_t {

	public String nodeName = "";
	public String fsName = "";
	public String fsType = "";
	public String fsAccess = "";
	public String clientInfo = "";
	public String fsTrueName = "";
	public String targetService = "";
	public String macHfsFsName = "";
	public char dirDelimiter;
	public char driveLetter;
	public short codePage;
	public long occupancy;
	public long capacity;
	public int fsBasicType;
	public int associatedFsID;
	public int fsHsmState;
	public boolean isRemote;
	public boolean isRemovable;
	public boolean isAvailable;
	public boolean isAliased;
	public boolean fsIsVMP;
	public boolean fsIsMSDfs;
	public boolean hasValidVolLabel;
	public boolean bIsSystemDrive;
	public boolean bIsClusterDisk;
	public boolean isNAS;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
}
