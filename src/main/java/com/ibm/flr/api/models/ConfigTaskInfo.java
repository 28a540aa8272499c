/*
 * Tracks one named step of a setup: its state, return code, message and a user action. The only
 * constructor takes the name, so every step has a name from the start. State, code, message and
 * action are set later through setters; until then taskRC reads 0 and the strings are null.
 */
package com.ibm.flr.api.models;

/**
 * A step of a setup (pending, working, successful, failed or skipped), with its return code and
 * message.
 */
public class ConfigTaskInfo {

	private String taskName;
	private String taskState;
	private short taskRC;
	private String taskMessage;
	private String userAction;

	public ConfigTaskInfo(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public short getTaskRC() {
		return taskRC;
	}

	public void setTaskRC(short taskRC) {
		this.taskRC = taskRC;
	}

	public String getTaskMessage() {
		return taskMessage;
	}

	public void setTaskMessage(String taskMessage) {
		this.taskMessage = taskMessage;
	}

	public String getUserAction() {
		return userAction;
	}

	public void setUserAction(String userAction) {
		this.userAction = userAction;
	}
}
