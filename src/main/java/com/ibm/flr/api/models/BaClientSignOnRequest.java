/*
 * Carries the sign-on inputs: a node id, a node admin id, a password as a plain string, and the
 * HTTP port, also as a string rather than a number.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/signon.
 */
public class BaClientSignOnRequest {

	private String nodeId;
	private String nodeAdminId;
	private String password;
	private String httpPort;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeAdminId() {
		return nodeAdminId;
	}

	public void setNodeAdminId(String nodeAdminId) {
		this.nodeAdminId = nodeAdminId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}
}
