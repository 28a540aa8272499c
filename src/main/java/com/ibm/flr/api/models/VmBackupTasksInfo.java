package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBackupJobInfo;

import java.util.List;

/**
 * The VM backup jobs of a time window, with the minutes left until the session times out.
 */
public class VmBackupTasksInfo {

	private List<IBackupJobInfo> backupJobList;
	private long timeoutDelay;

	public List<IBackupJobInfo> getBackupJobList() {
		return backupJobList;
	}

	public void setBackupJobList(List<IBackupJobInfo> backupJobList) {
		this.backupJobList = backupJobList;
	}

	public long getTimeoutDelay() {
		return timeoutDelay;
	}

	public void setTimeoutDelay(long timeoutDelay) {
		this.timeoutDelay = timeoutDelay;
	}
}
