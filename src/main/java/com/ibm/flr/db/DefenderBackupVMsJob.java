/*
 * Represents one backup-of-VMs job as a JPA entity row in FRAPI.DEFENDERBACKUPVMS_JOB, covering
 * identifiers, time strings, status, the VM name list, byte and object counters, and two
 * length-capped messages. Callers fill it through setters and pass it to a persistence context.
 * Before each insert or update, the lifecycle callback fills LastUpdate and StartTime, but only
 * when they are still null or empty. The static JPQL strings select jobs by a LastUpdate window,
 * by LastUpdate older than a cutoff, or by task ID, and callers bind values under the matching
 * *_PARAMETER names.
 */
package com.ibm.flr.db;

import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.DEFENDERBACKUPVMS_JOB table.
 * 
 */
@Entity
@Table(name = "FRAPI.DEFENDERBACKUPVMS_JOB")
public class DefenderBackupVMsJob implements Serializable {
	/**
	 * The database identity column assigns this on insert, so a newly built job has a null ID
	 * until its row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long		ID;

	private String		taskID;

	private String		backupID;

	/**
	 * A primitive short defaults to 0 when never set, so a stored 0 cannot tell an unset code from
	 * a real zero result.
	 */
	private short		ReturnCode;

	/**
	 * Kept as a formatted string rather than a date; updateTimeStamps fills it with the current
	 * time only if it is null or empty when the row is written.
	 */
	private String		StartTime;

	private String		EndTime;

	/**
	 * The time-window and expiry queries filter on this column. The callback sets it only while it
	 * is empty, so later updates keep the first value unless the caller sets a new one before
	 * saving.
	 */
	private String		LastUpdate;

	private String		Status;

	private ArrayList<String>	vmNameList;

	private String		BackupDate;

	/**
	 * The wrapper-typed statistics stay null until set and print as "null" in toString, unlike the
	 * int counters below.
	 */
	private Long		TotalBytesTransferred;

	private Long		TotalBytesInspected;

	private Double		NetworkTransferRate;

	private Double		AggregateTransferRate;

	/**
	 * The int object counters default to 0 when the job is created.
	 */
	private int			ObjectsInspected;

	private int			ObjectsUpdated;

	private int			ObjectsMarkedInactive;

	private int			ObjectsEncrypted;

	private int			ObjectsFailed;

	private int			ObjectsBackedUp;

	private int			ObjectsRebound;

	private int			ObjectsSkipped;

	/**
	 * setBackupStatusMessage enforces this length, so longer text is cut before it reaches the
	 * column.
	 */
	@Column(length = 32672)
	private String		BackupStatusMessage;

	@Column(length = 4096)
	private String		LastErrorMessage;

	private static final long	serialVersionUID	= 1L;

	/**
	 * These names are concatenated into the query strings below as named parameters, so changing
	 * one also changes the name callers must bind.
	 */
	public static String		START_PARAMETER		= "start_job";

	public static String		END_PARAMETER		= "end_job";

	public static String		UPDATE_PARAMETER	= "update_job";

	public static String		STATUS_PARAMETER	= "status";

	public static String		TASKID_PARAMETER	= "aTaskId";

	public static String		ID_PARAMETER		= "ID";

	/**
	 * Both bounds are exclusive. For example, a job whose LastUpdate equals the value bound to
	 * START_PARAMETER is not returned. The comparison is on the stored string, so the bound values
	 * should use the same format that updateTimeStamps writes.
	 */
	public static String		SELECT_ALL_BY_TIMESTAMP	= "SELECT job from DefenderBackupVMsJob job where job.LastUpdate>:"
															+ START_PARAMETER
															+ " and job.LastUpdate<:"
															+ UPDATE_PARAMETER;

	/**
	 * Returns jobs whose LastUpdate string sorts before the cutoff bound to UPDATE_PARAMETER. Jobs
	 * whose LastUpdate was never refreshed after creation look old here.
	 */
	public static String		SELECT_ALL_EXPIRED	= "SELECT job from DefenderBackupVMsJob job where job.LastUpdate<:"
															+ UPDATE_PARAMETER;

	/**
	 * Matches taskID exactly, with the value bound under TASKID_PARAMETER.
	 */
	public static String		SELECT_ALL_BY_TASKID	= "SELECT job from DefenderBackupVMsJob job where job.taskID=:"
															+ TASKID_PARAMETER;

	public Long getID() {
		return this.ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getStartTime() {
		return this.StartTime;
	}

	public void setStartTime(String BeginTime) {
		this.StartTime = BeginTime;
	}

	public String getLastUpdate() {
		return this.LastUpdate;
	}

	public void setLastUpdate(String LastUpdate) {
		this.LastUpdate = LastUpdate;
	}

	public int getObjectsInspected() {
		return ObjectsInspected;
	}

	public void setObjectsInspected(int objectsInspected) {
		ObjectsInspected = objectsInspected;
	}

	public int getObjectsUpdated() {
		return ObjectsUpdated;
	}

	public void setObjectsUpdated(int objectsUpdated) {
		ObjectsUpdated = objectsUpdated;
	}

	public int getObjectsMarkedInactive() {
		return ObjectsMarkedInactive;
	}

	public void setObjectsMarkedInactive(int objectsMarkedInactive) {
		ObjectsMarkedInactive = objectsMarkedInactive;
	}

	public int getObjectsEncrypted() {
		return ObjectsEncrypted;
	}

	public void setObjectsEncrypted(int objectsEncrypted) {
		ObjectsEncrypted = objectsEncrypted;
	}

	public int getObjectsFailed() {
		return ObjectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		ObjectsFailed = objectsFailed;
	}

	public int getObjectsBackedUp() {
		return ObjectsBackedUp;
	}

	public void setObjectsBackedUp(int objectsBackedUp) {
		ObjectsBackedUp = objectsBackedUp;
	}

	public int getObjectsRebound() {
		return ObjectsRebound;
	}

	public void setObjectsRebound(int objectsRebound) {
		ObjectsRebound = objectsRebound;
	}

	public int getObjectsSkipped() {
		return ObjectsSkipped;
	}

	public void setObjectsSkipped(int objectsSkipped) {
		ObjectsSkipped = objectsSkipped;
	}

	/**
	 * Runs before both insert and update and fills only empty values, so a StartTime the caller
	 * set earlier survives. Each field gets its own new Date(), so on a first persist the two
	 * strings may differ slightly.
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

	public void incrementDbChange() {}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Returns the entity's own list object, so a caller who edits it changes the job's VM names
	 * directly.
	 */
	public ArrayList<String> getVmNameList() {
		return vmNameList;
	}

	public void setVmNameList(ArrayList<String> vmnameList) {
		this.vmNameList = vmnameList;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getBackupDate() {
		return BackupDate;
	}

	public void setBackupDate(String backupDate) {
		BackupDate = backupDate;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		ReturnCode = returnCode;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskId) {
		taskID = taskId;
	}

	public String getBackupID() {
		return backupID;
	}

	public void setBackupID(String backupID) {
		this.backupID = backupID;
	}

	public Long getTotalBytesTransferred() {
		return TotalBytesTransferred;
	}

	public void setTotalBytesTransferred(Long totalBytesTransferred) {
		TotalBytesTransferred = totalBytesTransferred;
	}

	public Long getTotalBytesInspected() {
		return TotalBytesInspected;
	}

	public void setTotalBytesInspected(Long totalBytesInspected) {
		TotalBytesInspected = totalBytesInspected;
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

	public String getBackupStatusMessage() {
		return BackupStatusMessage;
	}

	/**
	 * A null message, or one of 32672 characters or fewer, is stored as given. For example, a
	 * 40000-character message goes to FlrNLS.truncateMessage with 32672 as the limit, which keeps
	 * the value within the column length.
	 */
	public void setBackupStatusMessage(String backupStatusMessage) {
		if(backupStatusMessage != null && backupStatusMessage.length() > 32672){
			BackupStatusMessage = FlrNLS.truncateMessage(backupStatusMessage, 32672);
		} else{
			BackupStatusMessage = backupStatusMessage;
		}
	}

	public String getLastErrorMessage() {
		return LastErrorMessage;
	}

	/**
	 * Follows the same rule with the 4096 limit of this column: a 4096-character message is stored
	 * unchanged, and a 5000-character one goes through truncateMessage.
	 */
	public void setLastErrorMessage(String lastErrorMessage) {
		if(lastErrorMessage != null && lastErrorMessage.length() > 4096){
			LastErrorMessage = FlrNLS.truncateMessage(lastErrorMessage, 4096);
		} else {
			LastErrorMessage = lastErrorMessage;
		}
	}

	@Override
	public String toString() {
		// Builds one line from all the fields shown, including both full message texts, so the
		// result can be tens of thousands of characters long. Null fields appear as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("Defender Backup VMs Job ID: " +ID);
		builder.append(" Task ID: " +taskID);
		builder.append(" Backup ID: " +backupID);
		builder.append(" VM: "+vmNameList);
		builder.append(" Status: " +Status);
		builder.append(" StartTime: " + StartTime);
		builder.append(" EndTime: "+ EndTime);
		builder.append(" BackupDate: "+BackupDate);
		builder.append(" LastUpdate: "+LastUpdate);
		builder.append(" ReturnCode: "+ReturnCode);
		builder.append(" TotalBytesInspected: " + TotalBytesInspected);
		builder.append(" TotalBytesTransferred: " + TotalBytesTransferred);
		builder.append(" NetworkTransferRate: "+NetworkTransferRate);
		builder.append(" AggregateTransferRate: "+AggregateTransferRate);
		builder.append(" ObjectsBackedUp: " +ObjectsBackedUp);
		builder.append(" ObjectsEncrypted: " + ObjectsEncrypted);
		builder.append(" ObjectsFailed: " + ObjectsFailed);
		builder.append(" ObjectsInspected: "+ObjectsInspected);
		builder.append(" ObjectsMarkedInactive: "+ ObjectsMarkedInactive);
		builder.append(" ObjectsRebound: "+ObjectsRebound);
		builder.append(" ObjectsSkipped: "+ObjectsSkipped);
		builder.append(" ObjectsUpdated: "+ObjectsUpdated);
		builder.append(" BackupStatusMessage: "+BackupStatusMessage);
		builder.append(" lastErrorMessage: "+LastErrorMessage);
		return builder.toString();
	}

}
