package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

/**
 * Response of a sign-off: the status only.
 */
public class LogoutInfo extends AbstractResponse {

	@Override
	protected DFcgMessage getDefaultErrorMessage() {
		return null;
	}

	@Override
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}
}
