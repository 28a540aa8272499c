/*
 * Represents one VM restore job as a JPA entity row in FRAPI.DEFENDERRESTOREVM_JOB, covering the
 * source VM and backup, the restore target (new name, type, datacenter, datastore, host), time
 * strings, status and transfer counters. It follows the same pattern as DefenderBackupVMsJob: the
 * setters cap the two message fields at their column lengths, and the pre-insert/pre-update
 * callback fills LastUpdate and StartTime only when they are empty. The static JPQL strings select
 * jobs by a LastUpdate window, a LastUpdate cutoff or task ID, with the *_PARAMETER names as bind
 * names.
 */
package com.ibm.flr.db;

import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "FRAPI.DEFENDERRESTOREVM_JOB")
public class DefenderRestoreVMJob implements Serializable {
	/**
	 * The database identity column assigns this on insert, so it is null on a new job until its
	 * row is written.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long	ID;

	private String	taskID;

	/**
	 * Defaults to 0 when never set, so an unset code looks the same as a zero result.
	 */
	private short	ReturnCode;

	private String	StartTime;

	private String	EndTime;

	/**
	 * The time-window and expiry queries filter on this field. The callback fills it only while it
	 * is empty, so callers must set a new value themselves if later saves should count as recent.
	 */
	private String	LastUpdate;

	private String	Status;

	private String	vmName;

	/**
	 * Held as a Long, while DefenderBackupVMsJob keeps its backupID as a String. toString prints
	 * it under the label backupID.
	 */
	private Long	backupId;

	private String	newVmName;

	private String	vmRestoreType;

	private String	datacenter;

	private String	datastore;

	private String	host;

	// statistics fields
	private Long	TotalBytesTransferred;

	/**
	 * The wrapper-typed rates stay null until set, while the int counters below start at 0.
	 */
	private Double	NetworkTransferRate;

	private Double	AggregateTransferRate;

	private int		ObjectsInspected;

	private int		ObjectsFailed;

	private int		ObjectsCompleted;

	/**
	 * setRestoreVMStatusMessage keeps text within this length before it is stored.
	 */
	@Column(length = 32672)
	private String	RestoreVMStatusMessage;

	@Column(length = 4096)
	private String	LastErrorMessage;

	private static final long	serialVersionUID	= 1L;

	/**
	 * These parameter names are concatenated into the queries below, so changing one changes the
	 * name callers must bind.
	 */
	public static String		START_PARAMETER		= "start_job";

	public static String		END_PARAMETER		= "end_job";

	public static String		UPDATE_PARAMETER	= "update_job";

	public static String		STATUS_PARAMETER	= "status";

	public static String		TASKID_PARAMETER	= "aTaskId";

	public static String		ID_PARAMETER		= "ID";

	/**
	 * Both bounds are strict, so a job whose LastUpdate equals either bound value is excluded. The
	 * values are compared as strings, so the bound values must use the stored format.
	 */
	public static String		SELECT_ALL_BY_TIMESTAMP	= "SELECT job from DefenderRestoreVMJob job where job.LastUpdate>:"
															+ START_PARAMETER
															+ " and job.LastUpdate<:"
															+ UPDATE_PARAMETER;

	/**
	 * Returns jobs whose LastUpdate string sorts before the value bound to UPDATE_PARAMETER.
	 */
	public static String		SELECT_ALL_EXPIRED	= "SELECT job from DefenderRestoreVMJob job where job.LastUpdate<:"
															+ UPDATE_PARAMETER;

	/**
	 * Matches taskID exactly against the value bound under TASKID_PARAMETER.
	 */
	public static String		SELECT_ALL_BY_TASKID	= "SELECT job from DefenderRestoreVMJob job where job.taskID=:"
															+ TASKID_PARAMETER;

	public Long getID() {
		return ID;
	}

	public void setID(Long iD) {
		ID = iD;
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
		ReturnCode = returnCode;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getLastUpdate() {
		return LastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		LastUpdate = lastUpdate;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public Long getBackupId() {
		return backupId;
	}

	public void setBackupId(Long backupId) {
		this.backupId = backupId;
	}

	public String getNewVmName() {
		return newVmName;
	}

	public void setNewVmName(String newVmName) {
		this.newVmName = newVmName;
	}

	public String getVmRestoreType() {
		return vmRestoreType;
	}

	public void setVmRestoreType(String vmRestoreType) {
		this.vmRestoreType = vmRestoreType;
	}

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	public String getDatastore() {
		return datastore;
	}

	public void setDatastore(String datastore) {
		this.datastore = datastore;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Long getTotalBytesTransferred() {
		return TotalBytesTransferred;
	}

	public void setTotalBytesTransferred(Long totalBytesTransferred) {
		TotalBytesTransferred = totalBytesTransferred;
	}

	public Double getNetworkTransferRate() {
		return NetworkTransferRate;
	}

	public void setNetworkTransferRate(Double networkTransferRate) {
		NetworkTransferRate = networkTransferRate;
	}

	public Double getAggregateTransferRate() {
		return AggregateTransferRate;
	}

	public void setAggregateTransferRate(Double aggregateTransferRate) {
		AggregateTransferRate = aggregateTransferRate;
	}

	public int getObjectsInspected() {
		return ObjectsInspected;
	}

	public void setObjectsInspected(int objectsInspected) {
		ObjectsInspected = objectsInspected;
	}

	public int getObjectsFailed() {
		return ObjectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		ObjectsFailed = objectsFailed;
	}

	public int getObjectsCompleted() {
		return ObjectsCompleted;
	}

	public void setObjectsCompleted(int objectsCompleted) {
		ObjectsCompleted = objectsCompleted;
	}

	public String getRestoreVMStatusMessage() {
		return RestoreVMStatusMessage;
	}

	/**
	 * Text of 32672 characters or fewer, or null, is stored as given. Longer text, for example
	 * 33000 characters, goes to FlrNLS.truncateMessage with 32672 as the limit so it fits the
	 * column.
	 */
	public void setRestoreVMStatusMessage(String restoreVMStatusMessage) {
		if(restoreVMStatusMessage != null && restoreVMStatusMessage.length() > 32672){
			RestoreVMStatusMessage = FlrNLS.truncateMessage(restoreVMStatusMessage, 32672);
		} else{
			RestoreVMStatusMessage = restoreVMStatusMessage;
		}
	}

	public String getLastErrorMessage() {
		return LastErrorMessage;
	}

	/**
	 * Uses the same rule with this column's 4096 limit. Null passes through unchanged.
	 */
	public void setLastErrorMessage(String lastErrorMessage) {
		if(lastErrorMessage != null && lastErrorMessage.length() > 4096){
			LastErrorMessage = FlrNLS.truncateMessage(lastErrorMessage, 4096);
		} else {
			LastErrorMessage = lastErrorMessage;
		}
	}

	/**
	 * Runs before insert and before update, and fills only empty fields, so a StartTime set by the
	 * caller is kept. The two fields use separate new Date() calls and can differ slightly.
	 */
	@PreUpdate
	@PrePersist
	public void updateTimeStamps() {
		if( LastUpdate == null || LastUpdate.isEmpty() ) {
			LastUpdate = FlrDateUtils.timeToISOFormat( new Date() );

		}
		if( StartTime == null || StartTime.isEmpty() ) {
			StartTime = FlrDateUtils.timeToISOFormat( new Date() );
		}
	}

	@Override
	public String toString() {
		// Joins every field into one bracketed line. Null values print as "null", and the full
		// message texts are included, so the result can be very long.
		return "DefenderRestoreVMJob [ID=" + ID + ", taskID=" + taskID + ", backupID=" + backupId + ", ReturnCode=" + ReturnCode + ", StartTime="
				+ StartTime + ", EndTime=" + EndTime + ", LastUpdate=" + LastUpdate + ", Status=" + Status + ", vmName=" + vmName + ", NewVmName="
				+ newVmName + ", vmRestoreType=" + vmRestoreType + ", datacenter=" + datacenter + ", datastore=" + datastore + ", host=" + host
				+ ", TotalBytesTransferred=" + TotalBytesTransferred + ", NetworkTransferRate=" + NetworkTransferRate + ", AggregateTransferRate="
				+ AggregateTransferRate + ", ObjectsInspected=" + ObjectsInspected + ", ObjectsFailed=" + ObjectsFailed + ", ObjectsCompleted="
				+ ObjectsCompleted + ", RestoreVMStatusMessage=" + RestoreVMStatusMessage + ", LastErrorMessage=" + LastErrorMessage + "]";
	}

}
