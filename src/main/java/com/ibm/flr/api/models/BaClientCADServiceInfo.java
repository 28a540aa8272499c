/*
 * Describes one client acceptor service by node name, display name, HTTP port and options file,
 * all kept as strings. It is filled either through setters or by copying a ServiceParameters.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.models.ServiceParameters;

/**
 * A client acceptor service of this machine and the node it serves.
 */
public class BaClientCADServiceInfo {

	private String clientNodeName;
	private String displayName;
	private String httpPort;
	private String optionsFile;

	public BaClientCADServiceInfo() {
	}

	/**
	 * Copies four values from parameters, and its service name becomes displayName. A null
	 * parameters throws NullPointerException at the first getter call.
	 */
	public BaClientCADServiceInfo(ServiceParameters parameters) {
		this.clientNodeName = parameters.getNodeName();
		this.displayName = parameters.getServiceName();
		this.httpPort = parameters.getHttpPort();
		this.optionsFile = parameters.getOptionsFile();
	}

	public String getClientNodeName() {
		return clientNodeName;
	}

	public void setClientNodeName(String clientNodeName) {
		this.clientNodeName = clientNodeName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The port is kept as a String, so no numeric range is checked here.
	 */
	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public String getOptionsFile() {
		return optionsFile;
	}

	public void setOptionsFile(String optionsFile) {
		this.optionsFile = optionsFile;
	}
}
