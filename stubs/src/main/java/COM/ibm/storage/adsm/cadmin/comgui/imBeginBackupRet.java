/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the agent's backup options.
 */
package COM.ibm.storage.adsm.cadmin.comgui;

public class imBeginBackupRet {

	public boolean compressAlways;
	public boolean skipNTSecurity;
	public boolean skipNTPermissions;
	public boolean tapePrompt;
	public boolean archSymLink;
	public int compression;
	public int incrSpeed;
}
