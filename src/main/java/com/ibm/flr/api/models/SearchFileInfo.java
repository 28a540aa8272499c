package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.ISearchFileInfo;

/**
 * A file a search found; searchId is its key in the database and grows with each file found.
 */
public class SearchFileInfo implements ISearchFileInfo {

	private Long searchId;
	private String taskId;
	private FileInfo fileFound;

	@Override
	public Long getSearchId() {
		return searchId;
	}

	public void setSearchId(Long searchId) {
		this.searchId = searchId;
	}

	@Override
	public String getTaskId() {
		return taskId;
	}

	@Override
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public FileInfo getFileFound() {
		return fileFound;
	}

	@Override
	public void setFileFound(FileInfo fileFound) {
		this.fileFound = fileFound;
	}
}
