/*
 * Records one VM backup job: its ids, status and return code, start, end and last-update times,
 * the VMs it covers, backup date and schedule tag, byte totals, transfer rates, per-outcome object
 * counters, and its last status and error messages. It implements the backup job contract. The
 * copy method lets one instance take the whole state of another, field by field, so a reference
 * that is already held can be brought up to date in place.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBackupJobInfo;

import java.util.ArrayList;

/**
 * A VM backup job of a file restore session: its state and the counters of its VMs; jobId is its
 * key in the database.
 */
public class BackupJobInfo implements IBackupJobInfo {

	/**
	 * jobId is a boxed Long, so it can be null, unlike the numeric fields below, which read 0
	 * until set.
	 */
	private Long jobId;
	private String taskId;
	private String status;
	/**
	 * RC is a short return code; because the name is upper case, its accessors are getRC and
	 * setRC.
	 */
	private short RC;
	/**
	 * The three times are strings kept as given; nothing here parses them or checks that endTime
	 * follows startTime.
	 */
	private String startTime;
	private String endTime;
	private String lastUpdateTime;
	/**
	 * vmNameList is declared as ArrayList, not List. The setter stores the caller's list itself,
	 * so later changes the caller makes to that list show here.
	 */
	private ArrayList<String> vmNameList;
	private String backupDate;
	private String tagSchedule;
	/**
	 * Byte totals are longs so they can pass the int range of about 2 GiB; the object counters
	 * below are ints.
	 */
	private long totalBytesTransferred;
	private long totalBytesInspected;
	/**
	 * The rates are doubles kept as given; nothing here derives them from the byte totals.
	 */
	private double networkTransferRate;
	private double aggregateTransferRate;
	/**
	 * The object counters are independent ints; nothing here checks that, for example, backed up
	 * plus failed plus skipped equals inspected.
	 */
	private int objectsInspected;
	private int objectsUpdated;
	private int objectsMarkedInactive;
	private int objectsEncrypted;
	private int objectsFailed;
	private int objectsBackedUp;
	private int objectsRebound;
	private int objectsSkipped;
	private String backupStatusMessage;
	private String lastErrorMessage;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public short getRC() {
		return RC;
	}

	public void setRC(short RC) {
		this.RC = RC;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public ArrayList<String> getVmNameList() {
		return vmNameList;
	}

	public void setVmNameList(ArrayList<String> vmNameList) {
		this.vmNameList = vmNameList;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public String getTagSchedule() {
		return tagSchedule;
	}

	public void setTagSchedule(String tagSchedule) {
		this.tagSchedule = tagSchedule;
	}

	public long getTotalBytesTransferred() {
		return totalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.totalBytesTransferred = totalBytesTransferred;
	}

	public long getTotalBytesInspected() {
		return totalBytesInspected;
	}

	public void setTotalBytesInspected(long totalBytesInspected) {
		this.totalBytesInspected = totalBytesInspected;
	}

	public double getNetworkTransferRate() {
		return networkTransferRate;
	}

	public void setNetworkTransferRate(double networkTransferRate) {
		this.networkTransferRate = networkTransferRate;
	}

	public double getAggregateTransferRate() {
		return aggregateTransferRate;
	}

	public void setAggregateTransferRate(double aggregateTransferRate) {
		this.aggregateTransferRate = aggregateTransferRate;
	}

	public int getObjectsInspected() {
		return objectsInspected;
	}

	public void setObjectsInspected(int objectsInspected) {
		this.objectsInspected = objectsInspected;
	}

	public int getObjectsUpdated() {
		return objectsUpdated;
	}

	public void setObjectsUpdated(int objectsUpdated) {
		this.objectsUpdated = objectsUpdated;
	}

	public int getObjectsMarkedInactive() {
		return objectsMarkedInactive;
	}

	public void setObjectsMarkedInactive(int objectsMarkedInactive) {
		this.objectsMarkedInactive = objectsMarkedInactive;
	}

	public int getObjectsEncrypted() {
		return objectsEncrypted;
	}

	public void setObjectsEncrypted(int objectsEncrypted) {
		this.objectsEncrypted = objectsEncrypted;
	}

	public int getObjectsFailed() {
		return objectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		this.objectsFailed = objectsFailed;
	}

	public int getObjectsBackedUp() {
		return objectsBackedUp;
	}

	public void setObjectsBackedUp(int objectsBackedUp) {
		this.objectsBackedUp = objectsBackedUp;
	}

	public int getObjectsRebound() {
		return objectsRebound;
	}

	public void setObjectsRebound(int objectsRebound) {
		this.objectsRebound = objectsRebound;
	}

	public int getObjectsSkipped() {
		return objectsSkipped;
	}

	public void setObjectsSkipped(int objectsSkipped) {
		this.objectsSkipped = objectsSkipped;
	}

	public String getBackupStatusMessage() {
		return backupStatusMessage;
	}

	public void setBackupStatusMessage(String backupStatusMessage) {
		this.backupStatusMessage = backupStatusMessage;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	/**
	 * Takes over every field of the given job; the VM list is shared, not copied.
	 */
	public void copy(BackupJobInfo obj) {
		// obj must not be null, because the first field read throws a NullPointerException.
		this.jobId = obj.jobId;
		this.taskId = obj.taskId;
		this.status = obj.status;
		this.RC = obj.RC;
		this.startTime = obj.startTime;
		this.endTime = obj.endTime;
		this.lastUpdateTime = obj.lastUpdateTime;
		// After this step, adding a VM name through either job changes the list both of them see.
		this.vmNameList = obj.vmNameList;
		this.backupDate = obj.backupDate;
		this.tagSchedule = obj.tagSchedule;
		this.totalBytesTransferred = obj.totalBytesTransferred;
		this.totalBytesInspected = obj.totalBytesInspected;
		this.networkTransferRate = obj.networkTransferRate;
		this.aggregateTransferRate = obj.aggregateTransferRate;
		this.objectsInspected = obj.objectsInspected;
		this.objectsUpdated = obj.objectsUpdated;
		this.objectsMarkedInactive = obj.objectsMarkedInactive;
		this.objectsEncrypted = obj.objectsEncrypted;
		this.objectsFailed = obj.objectsFailed;
		this.objectsBackedUp = obj.objectsBackedUp;
		this.objectsRebound = obj.objectsRebound;
		this.objectsSkipped = obj.objectsSkipped;
		this.backupStatusMessage = obj.backupStatusMessage;
		this.lastErrorMessage = obj.lastErrorMessage;
	}
}
