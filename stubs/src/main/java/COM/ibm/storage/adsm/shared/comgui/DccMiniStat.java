/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the object a running operation works on, with its progress and status message.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class DccMiniStat {

	public String fileSpace = "";
	public String pathName = "";
	public String fileName = "";
	public String statusMsg = "";
	public int progPercent;
	public long fileSize;
}
