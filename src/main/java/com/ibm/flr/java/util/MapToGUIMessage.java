package com.ibm.flr.java.util;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.comgui.DcgRCMap;

/**
 * Maps a return code to the message a user interface shows: FR_API's own codes to FR_API's
 * messages, any other code to the client's message for it.
 */
public class MapToGUIMessage {

	/**
	 * @param arguments not used by the mapping
	 */
	public static DFcgMessage map(short rc, Object[] arguments) {
		switch (rc) {
		case 940:
			return DFcgNLSMsgs.SESS_Reject_Id_Unknown;
		case 2064:
			return DFcgNLSMsgs.CLI_Server_DownLevel_func;
		case 6417:
			return DFcgNLSMsgs.FLR_CONTEXT_ID_NOT_FOUND;
		case 6418:
			return DFcgNLSMsgs.FLR_MOUNT_ID_NOT_FOUND;
		case 6900:
			return DFcgNLSMsgs.BAREST_CAD_NOT_RUNNING;
		case 6911:
			return DFcgNLSMsgs.BAREST_INVALID_JSON;
		default:
			return DcgRCMap.cgMap(rc);
		}
	}

	public static DFcgMessage mapRestoreMsg(short rc) {
		return map(rc, null);
	}

	public static DFcgMessage mapBaClientMsg(short rc) {
		return map(rc, null);
	}
}
