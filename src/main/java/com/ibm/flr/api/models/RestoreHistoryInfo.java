package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IRestoreJobInfo;

import java.util.List;

/**
 * Response of GET /Tasks/{taskId}/Data for a restore task, with the minutes left until the session
 * times out.
 */
public class RestoreHistoryInfo {

	private List<IRestoreJobInfo> restoreJobList;
	private long timeoutDelay;

	public List<IRestoreJobInfo> getRestoreJobList() {
		return restoreJobList;
	}

	public void setRestoreJobList(List<IRestoreJobInfo> restoreJobList) {
		this.restoreJobList = restoreJobList;
	}

	public long getTimeoutDelay() {
		return timeoutDelay;
	}

	public void setTimeoutDelay(long timeoutDelay) {
		this.timeoutDelay = timeoutDelay;
	}
}
