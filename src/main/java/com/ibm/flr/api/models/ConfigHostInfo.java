/*
 * Reports the outcome of setting up or removing a host: the host name, its VM OS type, the
 * lnxOptfile value, the steps with their states, the commands run, and a JSON object that marks
 * where it stopped. Status and return code come from the common response it extends.
 */
package com.ibm.flr.api.models;

import com.ibm.json.java.JSONObject;

import java.util.List;

/**
 * Response of a host setup or removal: the tasks and commands it ran and where it stopped.
 */
public class ConfigHostInfo extends CommonResponse {

	private String hostName;
	private String vmOsType;
	private String lnxOptfile;
	private List<ConfigTaskInfo> tasksList;
	private List<String> cmdsList;
	/**
	 * pointOfFailure is a free-form JSON object, so its keys are set by whatever code fills it,
	 * not fixed here.
	 */
	private JSONObject pointOfFailure;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getVmOsType() {
		return vmOsType;
	}

	public void setVmOsType(String vmOsType) {
		this.vmOsType = vmOsType;
	}

	public String getLnxOptfile() {
		return lnxOptfile;
	}

	public void setLnxOptfile(String lnxOptfile) {
		this.lnxOptfile = lnxOptfile;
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
