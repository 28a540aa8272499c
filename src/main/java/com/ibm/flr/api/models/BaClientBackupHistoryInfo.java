/*
 * Returns the stored jobs of a backup or archive task together with a timeout delay.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;

import java.util.List;

/**
 * Response of GET /Tasks/{taskId}/Data for a BA client backup or archive task.
 */
public class BaClientBackupHistoryInfo {

	/**
	 * Typed by the interface, so BaClientBackupJobInfo or any other implementation can fill the
	 * list.
	 */
	private List<IBaClientBackupJobInfo> backupJobInfoList;
	/**
	 * Primitive long, 0 when never set; this class does not fix its unit.
	 */
	private long timeoutDelay;

	public List<IBaClientBackupJobInfo> getBackupJobInfoList() {
		return backupJobInfoList;
	}

	public void setBackupJobInfoList(List<IBaClientBackupJobInfo> backupJobInfoList) {
		this.backupJobInfoList = backupJobInfoList;
	}

	public long getTimeoutDelay() {
		return timeoutDelay;
	}

	public void setTimeoutDelay(long timeoutDelay) {
		this.timeoutDelay = timeoutDelay;
	}
}
