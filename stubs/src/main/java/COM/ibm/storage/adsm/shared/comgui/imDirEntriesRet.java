/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: one local directory entry.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class imDirEntriesRet {

	public String fs = "";
	public String hl = "";
	public String ll = "";
	public int reparseTag;
	public boolean bIsWindowsReparsePoint;
	public boolean dirEmpty;
	public Attrib retAttrib;
}
