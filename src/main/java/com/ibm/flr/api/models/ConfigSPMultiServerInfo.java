/*
 * Reports the setup of one server among several: its name, the nodes on it, the steps with their
 * states, the commands run, and a JSON object that marks where it stopped. It extends the
 * single-server result, so the level, platform, port and certificate chain come with it.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.models.NodeInfo;
import com.ibm.json.java.JSONObject;

import java.util.List;

/**
 * Response of a setup of one of several backup servers, with the nodes registered there and the
 * commands and tasks it ran.
 */
public class ConfigSPMultiServerInfo extends ConfigSPServerInfo {

	private String SPServerName;
	private List<NodeInfo> nodesList;
	/**
	 * tasksList, cmdsList and pointOfFailure have the same types and names as in the host setup
	 * result but are declared separately here.
	 */
	private List<ConfigTaskInfo> tasksList;
	private List<String> cmdsList;
	private JSONObject pointOfFailure;

	public String getSPServerName() {
		return SPServerName;
	}

	public void setSPServerName(String SPServerName) {
		this.SPServerName = SPServerName;
	}

	public List<NodeInfo> getNodesList() {
		return nodesList;
	}

	public void setNodesList(List<NodeInfo> nodesList) {
		this.nodesList = nodesList;
	}

	public List<ConfigTaskInfo> getTasksList() {
		return tasksList;
	}

	public void setTasksList(List<ConfigTaskInfo> tasksList) {
		this.tasksList = tasksList;
	}

	public List<String> getCmdsList() {
		return cmdsList;
	}

	public void setCmdsList(List<String> cmdsList) {
		this.cmdsList = cmdsList;
	}

	public JSONObject getPointOfFailure() {
		return pointOfFailure;
	}

	public void setPointOfFailure(JSONObject pointOfFailure) {
		this.pointOfFailure = pointOfFailure;
	}
}
