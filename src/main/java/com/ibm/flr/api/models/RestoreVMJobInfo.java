/*
 * Holds one VM restore job as settable properties behind IRestoreVMJobInfo. It records ids, status
 * and return code, three time strings, four per-VM lists, transfer totals and rates, object
 * counters and two messages. copy overwrites every field of this object from another one, so an
 * existing instance can take on another job's state in place.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IRestoreVMJobInfo;

import java.util.ArrayList;

/**
 * A VM restore job of a file restore session: its state and the counters of its VMs; jobId is its
 * key in the database.
 */
public class RestoreVMJobInfo implements IRestoreVMJobInfo {

	/**
	 * Boxed, so it is null until setJobId or copy is called; the other numeric fields are
	 * primitives that start at 0.
	 */
	private Long jobId;
	private String taskId;
	private String status;
	/**
	 * A short, so the caller must cast an int code, which wraps values outside -32768 to 32767.
	 */
	private short RC;
	private String startTime;
	private String endTime;
	private String lastUpdateTime;
	/**
	 * vmNameList, backupIdList, newVmNameList and targetPathList are separate lists; nothing here
	 * keeps their lengths equal or pairs their entries. They are declared as ArrayList, so the
	 * setters accept only ArrayList and not other List types.
	 */
	private ArrayList<String> vmNameList;
	private ArrayList<Long> backupIdList;
	private ArrayList<String> newVmNameList;
	private ArrayList<String> targetPathList;
	/**
	 * A long, so byte counts above 2147483647 fit.
	 */
	private long totalBytesTransferred;
	/**
	 * Rates are doubles stored as given; nothing here computes them from totalBytesTransferred or
	 * from the times.
	 */
	private double networkTransferRate;
	private double aggregateTransferRate;
	/**
	 * The object counters are set independently; completed plus failed is not checked against
	 * inspected.
	 */
	private int objectsInspected;
	private int objectsCompleted;
	private int objectsFailed;
	private String restoreVMStatusMessage;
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

	public ArrayList<Long> getBackupIdList() {
		return backupIdList;
	}

	public void setBackupIdList(ArrayList<Long> backupIdList) {
		this.backupIdList = backupIdList;
	}

	public ArrayList<String> getNewVmNameList() {
		return newVmNameList;
	}

	public void setNewVmNameList(ArrayList<String> newVmNameList) {
		this.newVmNameList = newVmNameList;
	}

	public ArrayList<String> getTargetPathList() {
		return targetPathList;
	}

	public void setTargetPathList(ArrayList<String> targetPathList) {
		this.targetPathList = targetPathList;
	}

	public long getTotalBytesTransferred() {
		return totalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.totalBytesTransferred = totalBytesTransferred;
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

	public int getObjectsCompleted() {
		return objectsCompleted;
	}

	public void setObjectsCompleted(int objectsCompleted) {
		this.objectsCompleted = objectsCompleted;
	}

	public int getObjectsFailed() {
		return objectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		this.objectsFailed = objectsFailed;
	}

	public String getRestoreVMStatusMessage() {
		return restoreVMStatusMessage;
	}

	public void setRestoreVMStatusMessage(String restoreVMStatusMessage) {
		this.restoreVMStatusMessage = restoreVMStatusMessage;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	/**
	 * Takes over every field of the given job; the lists are shared, not copied.
	 */
	public void copy(RestoreVMJobInfo obj) {
		// Reads each private field of obj directly, which Java allows within the same class, so a
		// null obj throws NullPointerException here before any field changes. A new field must be
		// added to this list too, or copy will leave it unchanged.
		this.jobId = obj.jobId;
		this.taskId = obj.taskId;
		this.status = obj.status;
		this.RC = obj.RC;
		this.startTime = obj.startTime;
		this.endTime = obj.endTime;
		this.lastUpdateTime = obj.lastUpdateTime;
		// From here on, the four lists are the same objects in both jobs, so adding an entry to
		// one job's list changes the other's too.
		this.vmNameList = obj.vmNameList;
		this.backupIdList = obj.backupIdList;
		this.newVmNameList = obj.newVmNameList;
		this.targetPathList = obj.targetPathList;
		this.totalBytesTransferred = obj.totalBytesTransferred;
		this.networkTransferRate = obj.networkTransferRate;
		this.aggregateTransferRate = obj.aggregateTransferRate;
		this.objectsInspected = obj.objectsInspected;
		this.objectsCompleted = obj.objectsCompleted;
		this.objectsFailed = obj.objectsFailed;
		this.restoreVMStatusMessage = obj.restoreVMStatusMessage;
		this.lastErrorMessage = obj.lastErrorMessage;
	}
}
