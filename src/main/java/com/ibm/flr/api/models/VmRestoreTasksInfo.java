package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IRestoreVMJobInfo;

import java.util.List;

/**
 * The VM restore jobs of a time window, with the minutes left until the session times out.
 */
public class VmRestoreTasksInfo {

	private List<IRestoreVMJobInfo> restoreVMJobList;
	private long timeoutDelay;

	public List<IRestoreVMJobInfo> getRestoreVMJobList() {
		return restoreVMJobList;
	}

	public void setRestoreVMJobList(List<IRestoreVMJobInfo> restoreVMJobList) {
		this.restoreVMJobList = restoreVMJobList;
	}

	public long getTimeoutDelay() {
		return timeoutDelay;
	}

	public void setTimeoutDelay(long timeoutDelay) {
		this.timeoutDelay = timeoutDelay;
	}
}
