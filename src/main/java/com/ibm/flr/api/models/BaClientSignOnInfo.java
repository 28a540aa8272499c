/*
 * Returns the outcome of a sign-on: the context id, whether the node authenticated, and the server
 * address, TCP port, server name and node name that were reported. Status and return code come
 * from the response it extends.
 */
package com.ibm.flr.api.models;

/**
 * Response of a BA client sign-on: the context id of the new session and what the client agent
 * told of its server.
 */
public class BaClientSignOnInfo extends AbstractResponse {

	private String contextId;
	private boolean authenticated;
	private String tcpServerAddress;
	/**
	 * tcpPort is an int here, while the sign-on request holds its HTTP port as a string.
	 */
	private int tcpPort;
	private String serverName;
	private String nodeName;

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public boolean getAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getTcpServerAddress() {
		return tcpServerAddress;
	}

	public void setTcpServerAddress(String tcpServerAddress) {
		this.tcpServerAddress = tcpServerAddress;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
