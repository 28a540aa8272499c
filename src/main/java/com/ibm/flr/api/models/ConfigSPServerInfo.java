package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

import com.ibm.flr.java.util.FlrNLS;
import com.ibm.json.java.JSONArray;

/**
 * Response of a backup server setup: the server's level, platform and port, or its certificate
 * chain for approval.
 */
public class ConfigSPServerInfo extends CommonResponse {

	private String SPServerVRMF;
	private String SPServerPlatform;
	private String SPServerPort;
	private JSONArray certChain;

	public String getSPServerVRMF() {
		return SPServerVRMF;
	}

	public void setSPServerVRMF(String SPServerVRMF) {
		this.SPServerVRMF = SPServerVRMF;
	}

	public String getSPServerPlatform() {
		return SPServerPlatform;
	}

	public void setSPServerPlatform(String SPServerPlatform) {
		this.SPServerPlatform = SPServerPlatform;
	}

	public String getSPServerPort() {
		return SPServerPort;
	}

	public void setSPServerPort(String SPServerPort) {
		this.SPServerPort = SPServerPort;
	}

	public JSONArray getCertChain() {
		return certChain;
	}

	public void setCertChain(JSONArray certChain) {
		this.certChain = certChain;
	}

	/**
	 * Sets the code with the message in the session's locale.
	 */
	public void setStatusMessageUsingLocale(short rc, DFcgMessage message, String[] parameters, String locale) {
		setStatusRC(rc, FlrNLS.nlmessageFromLocale(message, parameters, locale));
	}
}
