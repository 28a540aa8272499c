/*
 * Stand-in for the maker's trace flag ids (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves. A flag is on when the system property standin.trace lists its name (see DFcgTrace).
 */
package COM.ibm.storage.adsm.shared.comgui;

public class DSharedTraceIds {

	public static final String DEBUG_IM = "DEBUG_IM";
}
