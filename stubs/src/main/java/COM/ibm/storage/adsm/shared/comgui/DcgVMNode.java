/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: one virtual machine of a host.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class DcgVMNode {

	public String name = "";
	public String vmName = "";
	public String vmDisplayName = "";
	public String vmHostName = "";
	public String vmHostServer = "";
	public String vmID = "";
	public String status = "";
	public String guestOS = "";
	public String ipAddress = "";
	public String restoreType = "";
	public int changeTracking;
	public int hypervRC;
	public int hypervRCFallback;
}
