/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the input of a local directory query.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class imDirEntriesIn {

	public String fs = "";
	public String hl = "";
	public String ll = "";
	public int subdirObjs;
	public boolean dirsOnly;
	public boolean filesOnly;
	public boolean isWildcarded;
	public boolean isFullyWildcarded;
}
