package com.ibm.flr.api.models;

/**
 * The state of the local file system search of a session (STARTED, INPROGRESS, CANCELPENDING,
 * CANCELLED, TIMEDOUT, COMPLETE, FAILED, LIMITREACHED).
 */
public class BaClientSearchLocalFileSystemResult extends AbstractResponse {

	private String searchStatus;

	public String getSearchStatus() {
		return searchStatus;
	}

	public void setSearchStatus(String searchStatus) {
		this.searchStatus = searchStatus;
	}
}
