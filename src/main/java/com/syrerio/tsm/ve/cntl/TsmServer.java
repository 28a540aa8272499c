package com.syrerio.tsm.ve.cntl;

import com.ibm.json.java.JSONObject;

/**
 * Connection settings of one backup server: address (HLA), port (LLA), the port used for the
 * logon (SSL LLA), administrator and password, and the SSL settings (on/off, mode "legacy", "812"
 * or "handshake", trust store file).
 */
public class TsmServer {

	private final String serverHLA;
	private String serverLLA;
	private final String serverSSLLLA;
	private final String adminID;
	private String password;
	private boolean ssl;
	private String sslMode;
	private String sslCertificate;

	public TsmServer(String serverHLA, String serverLLA, String serverSSLLLA, String adminID, String password, boolean ssl, String sslMode) {
		this.serverHLA = serverHLA;
		this.serverLLA = serverLLA;
		this.serverSSLLLA = serverSSLLLA;
		this.adminID = adminID;
		this.password = password;
		this.ssl = ssl;
		this.sslMode = sslMode;
	}

	public TsmServer(TsmServer other) {
		this(other.serverHLA, other.serverLLA, other.serverSSLLLA, other.adminID, other.password, other.ssl, other.sslMode);
		this.sslCertificate = other.sslCertificate;
	}

	/**
	 * A host name is valid when it has only letters, digits and the characters . - _ : and no
	 * "..", so that it can be part of a file name.
	 */
	public static boolean isServerHostnameValid(String hostname) {
		return hostname != null && hostname.matches("[A-Za-z0-9._:-]+") && !hostname.contains("..");
	}

	/** @return true when address and port are known */
	public boolean serverInfoExists() {
		return serverHLA != null && !serverHLA.trim().isEmpty() && serverLLA != null && !serverLLA.trim().isEmpty();
	}

	/** @return true when administrator and password are known */
	public boolean isAdminSaved() {
		return adminID != null && !adminID.trim().isEmpty() && password != null && !password.isEmpty();
	}

	public void updateSSLSettings(boolean ssl, String sslMode, String sslCertificate) {
		this.ssl = ssl;
		this.sslMode = sslMode;
		this.sslCertificate = sslCertificate;
	}

	public String getServerHLA() {
		return serverHLA;
	}

	public String getServerLLA() {
		return serverLLA;
	}

	public void setServerLLA(String serverLLA) {
		this.serverLLA = serverLLA;
	}

	public String getServerSSLLLA() {
		return serverSSLLLA;
	}

	public String getAdminID() {
		return adminID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getSSL() {
		return ssl;
	}

	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public String getSSLMode() {
		return sslMode;
	}

	public void setSSLMode(String sslMode) {
		this.sslMode = sslMode;
	}

	public String getSSLCertificate() {
		return sslCertificate;
	}

	public void setSSLCertificate(String sslCertificate) {
		this.sslCertificate = sslCertificate;
	}

	/**
	 * @return the settings as JSON, without the password
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		json.put("serverhla", serverHLA);
		json.put("serverlla", serverLLA);
		json.put("serveradmin", adminID);
		json.put("serverssl", ssl);
		json.put("serversslmode", sslMode);
		return json.toString();
	}
}
