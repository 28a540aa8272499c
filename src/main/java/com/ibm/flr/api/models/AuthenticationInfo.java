/*
 * Holds what a logon produced, which the session keeps and reads back later; the status code and
 * message come from AbstractResponse.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of a logon, also kept by the session: who signed on where, and what the client agent or
 * host told of itself.
 */
public class AuthenticationInfo extends AbstractResponse {

	private String contextId;
	private String computerName;
	private String userName;
	/**
	 * Starts false, including after the three-argument constructor, until setAuthenticated is
	 * called.
	 */
	private boolean authenticated;
	private String tcpServerAddress;
	/**
	 * Primitive, so it reads 0 when never set.
	 */
	private int tcpPort;
	private String vmName;
	private String vmOsType;
	private String dcNodeName;
	/**
	 * Read through getIsClustered rather than an is-prefixed getter.
	 */
	private boolean isClustered;
	private String clusterName;
	/**
	 * Null unless set, because neither constructor creates the list.
	 */
	private List<HostInfo> hostsList;
	private String veFrameworkVersion;

	public AuthenticationInfo() {
	}

	/**
	 * Sets only the three identity fields; every other field keeps its Java default, so
	 * authenticated is false and tcpPort is 0.
	 */
	public AuthenticationInfo(String contextId, String computerName, String userName) {
		this.contextId = contextId;
		this.computerName = computerName;
		this.userName = userName;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmOsType() {
		return vmOsType;
	}

	public void setVmOsType(String vmOsType) {
		this.vmOsType = vmOsType;
	}

	public String getDcNodeName() {
		return dcNodeName;
	}

	public void setDcNodeName(String dcNodeName) {
		this.dcNodeName = dcNodeName;
	}

	public boolean getIsClustered() {
		return isClustered;
	}

	public void setIsClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public List<HostInfo> getHostsList() {
		return hostsList;
	}

	public void setHostsList(List<HostInfo> hostsList) {
		this.hostsList = hostsList;
	}

	public String getVeFrameworkVersion() {
		return veFrameworkVersion;
	}

	public void setVeFrameworkVersion(String veFrameworkVersion) {
		this.veFrameworkVersion = veFrameworkVersion;
	}
}
