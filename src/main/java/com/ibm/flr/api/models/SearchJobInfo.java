/*
 * Holds one file search job as a response: the job's database key, the task and context it belongs
 * to, its status, and a batch of found files. The setters store values as given and check nothing,
 * so any field may be null until someone sets it.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.ISearchFileInfo;

import java.util.List;

/**
 * A file search of a session: its state and the files found since lastFileId; jobId is its key in
 * the database.
 */
public class SearchJobInfo extends AbstractResponse {

	private Long jobId;
	private String taskId;
	private String contextId;
	private String status;
	/**
	 * Kept as a String, while each SearchFileInfo carries its searchId as a Long, so comparing the
	 * two needs a conversion.
	 */
	private String lastFileId;
	/**
	 * Typed by interface, so the list can hold any ISearchFileInfo implementation, such as
	 * SearchFileInfo.
	 */
	private List<ISearchFileInfo> filesList;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastFileId() {
		return lastFileId;
	}

	public void setLastFileId(String lastFileId) {
		this.lastFileId = lastFileId;
	}

	public List<ISearchFileInfo> getFilesList() {
		return filesList;
	}

	public void setFilesList(List<ISearchFileInfo> filesList) {
		this.filesList = filesList;
	}
}
