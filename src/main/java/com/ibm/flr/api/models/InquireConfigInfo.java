/*
 * Carries the inquire-configuration answer as a flat set of properties on top of CommonResponse.
 * It covers server connection values, node naming and the node list, the domain user, and the
 * agent's return code and error text. It also holds Windows-side details and two configured-state
 * fields. Each field is set and read on its own; nothing here derives one field from another or
 * checks them.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.models.NodeInfo;

import java.util.List;

/**
 * What is configured: the backup server, the nodes, the file restore domain user and the data
 * mover agent (configuredBitmap tells which parts).
 */
public class InquireConfigInfo extends CommonResponse {

	/**
	 * Prefix and suffix are held apart from nodesList; nothing here builds node names from them.
	 */
	private String nodePrefix;
	private String nodeSuffix;
	/**
	 * These field names start with capitals, and the accessors put get or set in front of them
	 * unchanged, as in getSPServerName.
	 */
	private String SPServerName;
	/**
	 * Both ports are kept as Strings, so no numeric range is checked here; an empty or non-numeric
	 * value is stored as it is.
	 */
	private String SPServerSSLPort;
	private String SPServerPort;
	private String SPAdmin;
	private String SPServerPlatform;
	private String SPServerVRMF;
	private String policyDomain;
	/**
	 * Null until set, and held by reference, so the list passed to setNodesList is the one
	 * returned later.
	 */
	private List<NodeInfo> nodesList;
	private String configuredPort;
	private String FRDomainUser;
	/**
	 * Primitive int, so it is 0 until setAgentRC is called; agentError is a separate String and is
	 * not filled from this code.
	 */
	private int agentRC;
	private String agentError;
	private String errorLogLocationWin;
	private String computerNameWin;
	private String platformWin;
	/**
	 * An int bit mask kept apart from isFullyConfigured. Neither is set from the other here, so a
	 * caller must set both to keep them in step.
	 */
	private int configuredBitmap;
	private boolean isFullyConfigured;

	public String getNodePrefix() {
		return nodePrefix;
	}

	public void setNodePrefix(String nodePrefix) {
		this.nodePrefix = nodePrefix;
	}

	public String getNodeSuffix() {
		return nodeSuffix;
	}

	public void setNodeSuffix(String nodeSuffix) {
		this.nodeSuffix = nodeSuffix;
	}

	public String getSPServerName() {
		return SPServerName;
	}

	public void setSPServerName(String SPServerName) {
		this.SPServerName = SPServerName;
	}

	public String getSPServerSSLPort() {
		return SPServerSSLPort;
	}

	public void setSPServerSSLPort(String SPServerSSLPort) {
		this.SPServerSSLPort = SPServerSSLPort;
	}

	public String getSPServerPort() {
		return SPServerPort;
	}

	public void setSPServerPort(String SPServerPort) {
		this.SPServerPort = SPServerPort;
	}

	public String getSPAdmin() {
		return SPAdmin;
	}

	public void setSPAdmin(String SPAdmin) {
		this.SPAdmin = SPAdmin;
	}

	public String getSPServerPlatform() {
		return SPServerPlatform;
	}

	public void setSPServerPlatform(String SPServerPlatform) {
		this.SPServerPlatform = SPServerPlatform;
	}

	public String getSPServerVRMF() {
		return SPServerVRMF;
	}

	public void setSPServerVRMF(String SPServerVRMF) {
		this.SPServerVRMF = SPServerVRMF;
	}

	public String getPolicyDomain() {
		return policyDomain;
	}

	public void setPolicyDomain(String policyDomain) {
		this.policyDomain = policyDomain;
	}

	public List<NodeInfo> getNodesList() {
		return nodesList;
	}

	public void setNodesList(List<NodeInfo> nodesList) {
		this.nodesList = nodesList;
	}

	public String getConfiguredPort() {
		return configuredPort;
	}

	public void setConfiguredPort(String configuredPort) {
		this.configuredPort = configuredPort;
	}

	public String getFRDomainUser() {
		return FRDomainUser;
	}

	public void setFRDomainUser(String FRDomainUser) {
		this.FRDomainUser = FRDomainUser;
	}

	public int getAgentRC() {
		return agentRC;
	}

	public void setAgentRC(int agentRC) {
		this.agentRC = agentRC;
	}

	public String getAgentError() {
		return agentError;
	}

	public void setAgentError(String agentError) {
		this.agentError = agentError;
	}

	public String getErrorLogLocationWin() {
		return errorLogLocationWin;
	}

	public void setErrorLogLocationWin(String errorLogLocationWin) {
		this.errorLogLocationWin = errorLogLocationWin;
	}

	public String getComputerNameWin() {
		return computerNameWin;
	}

	public void setComputerNameWin(String computerNameWin) {
		this.computerNameWin = computerNameWin;
	}

	public String getPlatformWin() {
		return platformWin;
	}

	public void setPlatformWin(String platformWin) {
		this.platformWin = platformWin;
	}

	public int getConfiguredBitmap() {
		return configuredBitmap;
	}

	public void setConfiguredBitmap(int configuredBitmap) {
		this.configuredBitmap = configuredBitmap;
	}

	/**
	 * Named getIsFullyConfigured, so bean tools see a property called isFullyConfigured.
	 */
	public boolean getIsFullyConfigured() {
		return isFullyConfigured;
	}

	public void setIsFullyConfigured(boolean isFullyConfigured) {
		this.isFullyConfigured = isFullyConfigured;
	}
}
