/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the object a backup or restore response reports on (source fs/hl/ll, destination
 * destFS/destHL/destLL and size).
 */
package COM.ibm.storage.adsm.shared.comgui;

public class rCallBackData {

	public String fs = "";
	public String hl = "";
	public String ll = "";
	public String destFS = "";
	public String destHL = "";
	public String destLL = "";
	public int destFileSizeHi;
	public int destFileSizeLo;
}
