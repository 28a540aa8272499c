/*
 * Stand-in for the maker's return-code to message map (COM.ibm.storage.adsm.shared.comgui), which
 * no registry serves. Without the maker's table every non-zero code maps to the message id
 * "RC" followed by the code; code 0 has no message.
 */
package COM.ibm.storage.adsm.shared.comgui;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

public class DcgRCMap {

	public static DFcgMessage cgMap(short rc) {
		return rc == 0 ? null : new DFcgMessage("RC" + rc);
	}
}
