/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the input of a backup query. Strings and numbers are patterns of the objects asked for
 * ("*" any); objState 1 active, 255 any; objType 5 any file or directory, 20 virtual machine, 255
 * file spaces only.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class imBackQryIn {

	public String hl = "";
	public String ll = "";
	public String nodeName = "";
	public String fsName = "";
	public String owner = "";
	public String requestToken = "";
	public int objType;
	public int objState;
	public int defunct;
	public int ordering;
	public int copyGroup;
	public int mgmtClass;
	public int vssType;
	public int backupDest;
	public int sysObjType;
	public short fsID;
	public short codePage;
	public boolean isNas;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
}
