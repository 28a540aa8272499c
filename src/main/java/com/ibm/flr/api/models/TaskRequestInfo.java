package com.ibm.flr.api.models;

/**
 * Request of PUT /Tasks/{taskId}: the action to take on the task.
 */
public class TaskRequestInfo {

	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
