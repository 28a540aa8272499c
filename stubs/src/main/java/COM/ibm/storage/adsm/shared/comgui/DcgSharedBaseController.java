/*
 * Stand-in for the maker's shared controller (COM.ibm.storage.adsm.shared.comgui), which no
 * registry serves: the agent's level and capabilities, which the stand-in agent does not report.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class DcgSharedBaseController {

	public static Object agentInfo;
}
