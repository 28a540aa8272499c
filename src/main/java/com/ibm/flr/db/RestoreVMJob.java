/*
 * Maps one VM restore job to one table row, holding four lists plus transfer counters and two
 * size-bounded messages. The setters store the caller's list objects themselves, and the getters
 * return those same lists, so edits made later through either side show up in the entity.
 * SELECT_BY_TASKID finds a task's rows, and SELECT_BY_TIME finds the rows whose LastUpdate falls
 * in a window. Both strings name entity fields, so renaming a field means editing the queries.
 */
package com.ibm.flr.db;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.RESTOREVM_JOB table: the VM restore jobs of file restore
 * sessions. LastUpdate is an ISO time, so the time window query compares it as text.
 */
@Entity
@Table(name = "FRAPI.RESTOREVM_JOB")
public class RestoreVMJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no ORDER BY, so a task's rows come back in whatever order the database gives.
	 */
	public static final String SELECT_BY_TASKID = "SELECT j FROM RestoreVMJob j WHERE j.taskID = :taskID";

	/**
	 * Excludes the start and includes the end: a row updated exactly at the start bound is
	 * skipped, and one at the end bound is returned. The text comparison follows time order only
	 * while the stored values and bounds share one fixed-width ISO format.
	 */
	public static final String SELECT_BY_TIME = "SELECT j FROM RestoreVMJob j WHERE j.LastUpdate > :start AND j.LastUpdate <= :end";

	/**
	 * Null until the database assigns an identity key on insert; AbstractDao.save uses that null
	 * to choose an insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String taskID;

	/**
	 * A short, so a caller must narrow a wider return code before setting it.
	 */
	private short ReturnCode;

	private String StartTime;

	private String EndTime;

	private String LastUpdate;

	private String Status;

	private ArrayList<String> VmNameList;

	/**
	 * Holds boxed Long keys, so an element can be null, unlike the primitive counters.
	 */
	private ArrayList<Long> BackupIdList;

	private ArrayList<String> NewVmNameList;

	private ArrayList<String> TargetPathList;

	/**
	 * A long, so byte totals past 2147483647 do not overflow.
	 */
	private long TotalBytesTransferred;

	private double NetworkTransferRate;

	private double AggregateTransferRate;

	/**
	 * The object counters are ints and store 0 when never set.
	 */
	private int ObjectsInspected;

	private int ObjectsCompleted;

	private int ObjectsFailed;

	/**
	 * The length sizes the column in the generated schema; the entity does not shorten longer
	 * text, so a caller must trim it before saving.
	 */
	@Column(length = 32672)
	private String RestoreVMStatusMessage;

	/**
	 * Same as the status message: text longer than this length is not shortened here.
	 */
	@Column(length = 4096)
	private String LastErrorMessage;

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		this.ReturnCode = returnCode;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		this.EndTime = endTime;
	}

	public String getLastUpdate() {
		return LastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.LastUpdate = lastUpdate;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public ArrayList<String> getVmNameList() {
		return VmNameList;
	}

	public void setVmNameList(ArrayList<String> vmNameList) {
		this.VmNameList = vmNameList;
	}

	public ArrayList<Long> getBackupIdList() {
		return BackupIdList;
	}

	public void setBackupIdList(ArrayList<Long> backupIdList) {
		this.BackupIdList = backupIdList;
	}

	public ArrayList<String> getNewVmNameList() {
		return NewVmNameList;
	}

	public void setNewVmNameList(ArrayList<String> newVmNameList) {
		this.NewVmNameList = newVmNameList;
	}

	public ArrayList<String> getTargetPathList() {
		return TargetPathList;
	}

	public void setTargetPathList(ArrayList<String> targetPathList) {
		this.TargetPathList = targetPathList;
	}

	public long getTotalBytesTransferred() {
		return TotalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.TotalBytesTransferred = totalBytesTransferred;
	}

	public double getNetworkTransferRate() {
		return NetworkTransferRate;
	}

	public void setNetworkTransferRate(double networkTransferRate) {
		this.NetworkTransferRate = networkTransferRate;
	}

	public double getAggregateTransferRate() {
		return AggregateTransferRate;
	}

	public void setAggregateTransferRate(double aggregateTransferRate) {
		this.AggregateTransferRate = aggregateTransferRate;
	}

	public int getObjectsInspected() {
		return ObjectsInspected;
	}

	public void setObjectsInspected(int objectsInspected) {
		this.ObjectsInspected = objectsInspected;
	}

	public int getObjectsCompleted() {
		return ObjectsCompleted;
	}

	public void setObjectsCompleted(int objectsCompleted) {
		this.ObjectsCompleted = objectsCompleted;
	}

	public int getObjectsFailed() {
		return ObjectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		this.ObjectsFailed = objectsFailed;
	}

	public String getRestoreVMStatusMessage() {
		return RestoreVMStatusMessage;
	}

	public void setRestoreVMStatusMessage(String restoreVMStatusMessage) {
		this.RestoreVMStatusMessage = restoreVMStatusMessage;
	}

	public String getLastErrorMessage() {
		return LastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.LastErrorMessage = lastErrorMessage;
	}
}
