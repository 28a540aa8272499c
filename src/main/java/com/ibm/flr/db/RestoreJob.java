/*
 * Maps one restore job to one table row. The four JPQL strings filter by task, by user and VM, by
 * user, VM, mount and a set of states, or by VM, user and a LastUpdate window. Each query orders
 * by the identity key, so results come back in a stable order. The strings name entity fields, so
 * renaming a field means editing them too.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.RESTORE_JOB table: the file restore jobs of file restore
 * sessions and the restore and retrieve jobs of BA client sessions. LastUpdate is an ISO time, so
 * the time window query compares it as text.
 */
@Entity
@Table(name = "FRAPI.RESTORE_JOB")
public class RestoreJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ordered by key, unlike the unordered task queries of BackupJob and RestoreVMJob.
	 */
	public static final String SELECT_BY_TASKID = "SELECT j FROM RestoreJob j WHERE j.taskID = :taskID ORDER BY j.ID";

	public static final String SELECT_BY_USER_VM = "SELECT j FROM RestoreJob j WHERE j.UserName = :user AND j.VmName = :vm ORDER BY j.ID";

	/**
	 * All four parameters must be bound, and :states takes a collection of status strings for the
	 * IN list. Rows whose MountID differs from the one given are left out.
	 */
	public static final String SELECT_BY_USER_VM_MOUNT_STATUS = "SELECT j FROM RestoreJob j WHERE j.UserName = :user AND j.VmName = :vm AND j.MountID = :mountId AND j.Status IN :states ORDER BY j.ID";

	/**
	 * The window excludes its start and includes its end: a row updated exactly at the start bound
	 * is skipped, and one at the end bound is returned. This works only while LastUpdate and the
	 * bounds share one fixed-width ISO text format.
	 */
	public static final String SELECT_BY_VM_USER_TIME = "SELECT j FROM RestoreJob j WHERE j.VmName = :vm AND j.UserName = :user AND j.LastUpdate > :start AND j.LastUpdate <= :end ORDER BY j.ID";

	/**
	 * Null until the database assigns an identity key on insert; AbstractDao.save treats a null id
	 * as a new row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String taskID;

	private String UserName;

	private String VmName;

	private String Status;

	/**
	 * A short, unlike RestoreStatus, which keeps its return code as an int; values cross between
	 * the two only by widening.
	 */
	private short ReturnCode;

	private int PercentComplete;

	private String StartTime;

	private String EndTime;

	/**
	 * Must use the same text format as the window bounds, or SELECT_BY_VM_USER_TIME misplaces the
	 * row.
	 */
	private String LastUpdate;

	private long TotalFiles;

	private long TotalFailedFiles;

	private long TotalBytes;

	/**
	 * Both directory columns are sized to 6000 characters in the generated schema; the entity does
	 * not shorten longer paths.
	 */
	@Column(length = 6000)
	private String RootDirectory;

	@Column(length = 6000)
	private String AlternateRestoreDirectory;

	private String RestoreOption;

	private String BackupDate;

	/**
	 * Text here, while RestoreStatus stores BackupID as a long, so copying between the two needs a
	 * conversion.
	 */
	private String BackupID;

	private String MountID;

	/**
	 * A Boolean wrapper, unlike the primitive fields, so a row saved without setting it stores
	 * NULL. getFromSearch then returns null, and unboxing it directly throws a
	 * NullPointerException.
	 */
	private Boolean FromSearch;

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

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getVmName() {
		return VmName;
	}

	public void setVmName(String vmName) {
		this.VmName = vmName;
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

	public long getTotalFailedFiles() {
		return TotalFailedFiles;
	}

	public void setTotalFailedFiles(long totalFailedFiles) {
		this.TotalFailedFiles = totalFailedFiles;
	}

	public long getTotalBytes() {
		return TotalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.TotalBytes = totalBytes;
	}

	public String getRootDirectory() {
		return RootDirectory;
	}

	public void setRootDirectory(String rootDirectory) {
		this.RootDirectory = rootDirectory;
	}

	public String getAlternateRestoreDirectory() {
		return AlternateRestoreDirectory;
	}

	public void setAlternateRestoreDirectory(String alternateRestoreDirectory) {
		this.AlternateRestoreDirectory = alternateRestoreDirectory;
	}

	public String getRestoreOption() {
		return RestoreOption;
	}

	public void setRestoreOption(String restoreOption) {
		this.RestoreOption = restoreOption;
	}

	public String getBackupDate() {
		return BackupDate;
	}

	public void setBackupDate(String backupDate) {
		this.BackupDate = backupDate;
	}

	public String getBackupID() {
		return BackupID;
	}

	public void setBackupID(String backupID) {
		this.BackupID = backupID;
	}

	public String getMountID() {
		return MountID;
	}

	public void setMountID(String mountID) {
		this.MountID = mountID;
	}

	public Boolean getFromSearch() {
		return FromSearch;
	}

	public void setFromSearch(Boolean fromSearch) {
		this.FromSearch = fromSearch;
	}
}
