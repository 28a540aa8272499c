package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /Tasks: the tasks the session may see.
 */
public class TaskEntriesInfo extends AbstractResponse {

	private List<TaskInfo> taskInfoList;

	public List<TaskInfo> getTaskInfoList() {
		return taskInfoList;
	}

	public void setTaskInfoList(List<TaskInfo> taskInfoList) {
		this.taskInfoList = taskInfoList;
	}
}
