/*
 * A JPA entity holding one row per backup or archive job. Each row records the job's task, type,
 * user, status, return code, progress, times, file and byte counters, and the backup type or
 * archive description. The database assigns ID through an identity column when the row is
 * inserted. SELECT_BY_TASKID fetches a task's jobs in ascending ID order. BaClientBackupStatus
 * rows refer back to a job by storing its ID in their jobID field.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.BACLIENTBACKUP_JOB table: the backup and archive jobs of BA
 * client sessions.
 */
@Entity
@Table(name = "FRAPI.BACLIENTBACKUP_JOB")
public class BaClientBackupJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * JPQL works on entity field names, so taskID must match the field's spelling here. The
	 * :taskID parameter must be bound before the query runs.
	 */
	public static final String SELECT_BY_TASKID = "SELECT j FROM BaClientBackupJob j WHERE j.taskID = :taskID ORDER BY j.ID";

	/**
	 * Null until the entity is persisted. With IDENTITY generation, the value is known only after
	 * the insert is flushed to the database.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String taskID;

	private String JobType;

	private String UserName;

	private String Status;

	/**
	 * A short here, while BaClientBackupStatus keeps ReturnCode as an int, so copying a status
	 * row's code into a job needs a narrowing cast.
	 */
	private short ReturnCode;

	/**
	 * The primitive counters and flags in this class default to 0 or false on a new entity. A row
	 * inserted before progress is known stores zeros, not nulls.
	 */
	private int PercentComplete;

	/**
	 * The start, end and last-update times are strings, so sorting or comparing them depends on
	 * the format the writer uses.
	 */
	private String StartTime;

	private String EndTime;

	private String LastUpdate;

	/**
	 * Totals are longs, so file counts and byte counts beyond the int range fit without overflow.
	 */
	private long TotalFiles;

	private long TotalCompletedFiles;

	private long TotalFailedFiles;

	private long TotalExcludedFiles;

	private long TotalBytes;

	private long TotalBytesTransferred;

	private boolean FromSearch;

	private String BackupType;

	private String ArchiveDescription;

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

	public String getJobType() {
		return JobType;
	}

	public void setJobType(String jobType) {
		this.JobType = jobType;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		this.ReturnCode = returnCode;
	}

	public int getPercentComplete() {
		return PercentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.PercentComplete = percentComplete;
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

	public long getTotalFiles() {
		return TotalFiles;
	}

	public void setTotalFiles(long totalFiles) {
		this.TotalFiles = totalFiles;
	}

	public long getTotalCompletedFiles() {
		return TotalCompletedFiles;
	}

	public void setTotalCompletedFiles(long totalCompletedFiles) {
		this.TotalCompletedFiles = totalCompletedFiles;
	}

	public long getTotalFailedFiles() {
		return TotalFailedFiles;
	}

	public void setTotalFailedFiles(long totalFailedFiles) {
		this.TotalFailedFiles = totalFailedFiles;
	}

	public long getTotalExcludedFiles() {
		return TotalExcludedFiles;
	}

	public void setTotalExcludedFiles(long totalExcludedFiles) {
		this.TotalExcludedFiles = totalExcludedFiles;
	}

	public long getTotalBytes() {
		return TotalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.TotalBytes = totalBytes;
	}

	public long getTotalBytesTransferred() {
		return TotalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.TotalBytesTransferred = totalBytesTransferred;
	}

	public boolean getFromSearch() {
		return FromSearch;
	}

	public void setFromSearch(boolean fromSearch) {
		this.FromSearch = fromSearch;
	}

	public String getBackupType() {
		return BackupType;
	}

	public void setBackupType(String backupType) {
		this.BackupType = backupType;
	}

	public String getArchiveDescription() {
		return ArchiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.ArchiveDescription = archiveDescription;
	}
}
