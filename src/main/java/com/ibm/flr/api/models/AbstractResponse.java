package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.shared.comgui.DcgRCMap;

import com.ibm.flr.java.util.FlrNLS;

/**
 * Base of the responses: a status return code (0 is success) and its message. A non-zero code set
 * without a message gets the message the code maps to, else the response's default error message.
 */
public abstract class AbstractResponse {

	private short statusRC;

	private String statusMessage;

	public short getStatusRC() {
		return statusRC;
	}

	public void setStatusRC(short statusRC) {
		this.statusRC = statusRC;
		if (statusRC != 0) {
			DFcgMessage message = DcgRCMap.cgMap(statusRC);
			if (message == null) {
				message = getDefaultErrorMessage();
			}
			if (message != null) {
				this.statusMessage = FlrNLS.nlmessageUI(message, getMessageParameters(message));
			}
		}
	}

	public void setStatusRC(short statusRC, String statusMessage) {
		this.statusRC = statusRC;
		this.statusMessage = statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * @return the message of a failure whose code maps to no message; none unless a response
	 *         names one
	 */
	protected DFcgMessage getDefaultErrorMessage() {
		return null;
	}

	/**
	 * @return the arguments of the given message; none unless a response names them
	 */
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}
}
