/*
 * Holds the outcome of a sign-on as plain properties behind IDefenderAuthenticationInfo, on top of
 * the status that AbstractResponse carries. A caller fills it through the setters and readers use
 * the getters. No value is derived or checked anywhere in the class.
 */
package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

import com.ibm.flr.api.contracts.IDefenderAuthenticationInfo;

/**
 * Response of a Defender sign-on: the context id of the new session and what the client agent told
 * of its server.
 */
public class DefenderAuthenticationInfo extends AbstractResponse implements IDefenderAuthenticationInfo {

	private String contextId;
	/**
	 * Primitive, so it reads false until setAuthenticated is called.
	 */
	private boolean authenticated;
	private String tcpServerAddress;
	/**
	 * Primitive int, so it is 0 until setTcpPort is called; no port range is checked.
	 */
	private int tcpPort;
	private String serverName;
	private String nodeName;
	private String vmchost;

	@Override
	public String getContextId() {
		return contextId;
	}

	@Override
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	@Override
	public boolean getAuthenticated() {
		return authenticated;
	}

	@Override
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	@Override
	public String getTcpServerAddress() {
		return tcpServerAddress;
	}

	@Override
	public void setTcpServerAddress(String addr) {
		this.tcpServerAddress = addr;
	}

	@Override
	public int getTcpPort() {
		return tcpPort;
	}

	@Override
	public void setTcpPort(int port) {
		this.tcpPort = port;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public String getNodeName() {
		return nodeName;
	}

	@Override
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	@Override
	public String getVmchost() {
		return vmchost;
	}

	@Override
	public void setVmchost(String vmchost) {
		this.vmchost = vmchost;
	}

	/**
	 * Returns null instead of a message, for every instance.
	 */
	@Override
	protected DFcgMessage getDefaultErrorMessage() {
		return null;
	}

	/**
	 * Returns null whatever nlsMsg is passed in.
	 */
	@Override
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}
}
