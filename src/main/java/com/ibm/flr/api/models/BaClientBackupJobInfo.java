/*
 * Holds one BA client backup or archive job as its DAO reads and writes it. It carries the job's
 * state, its progress counters and the status lists of its selected directories and files.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;

import java.util.List;

/**
 * A BA client backup or archive job: its state, its counters and the status of its selected
 * objects; jobId is its key in the database.
 */
public class BaClientBackupJobInfo implements IBaClientBackupJobInfo {

	/**
	 * Values for jobType, which is a plain string, so this class does not reject any other value.
	 */
	public static final String JOB_TYPE_BACKUP = "Backup";
	public static final String JOB_TYPE_ARCHIVE = "Archive";

	/**
	 * Boxed, so it is null until set.
	 */
	private Long jobId;
	/**
	 * Ties the job to its task, whose id getBackupHistory and getExcludedObjects take.
	 */
	private String taskId;
	private String jobType;
	private String userName;
	private String status;
	/**
	 * A short, the same width as the statusRC of the responses.
	 */
	private short RC;
	/**
	 * Primitive, so 0 until set.
	 */
	private int percentComplete;
	/**
	 * The times are strings whose format this class does not check.
	 */
	private String startTime;
	private String endTime;
	private String lastUpdateTime;
	/**
	 * The file counters are longs that start at 0. Nothing here keeps them consistent with one
	 * another, so whoever updates them must set them together.
	 */
	private long totalFiles;
	private long totalCompletedFiles;
	private long totalFailedFiles;
	private long totalExcludedFiles;
	/**
	 * The byte totals are longs, so large backups do not overflow an int.
	 */
	private long totalBytes;
	private long totalBytesTransferred;
	/**
	 * Primitive, so false unless set.
	 */
	private boolean fromSearch;
	private String backupType;
	/**
	 * Carries the package description, as BaClientArchiveRequest does for an archive.
	 */
	private String archiveDescription;
	/**
	 * Typed by the interfaces, so any implementation can be stored; both lists stay null until
	 * set.
	 */
	private List<IBaClientDirBackupStatusInfo> baClientDirBackupStatusInfoList;
	private List<IBaClientFileBackupStatusInfo> baClientFileBackupStatusInfoList;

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

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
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

	public long getTotalFiles() {
		return totalFiles;
	}

	public void setTotalFiles(long totalFiles) {
		this.totalFiles = totalFiles;
	}

	public long getTotalCompletedFiles() {
		return totalCompletedFiles;
	}

	public void setTotalCompletedFiles(long totalCompletedFiles) {
		this.totalCompletedFiles = totalCompletedFiles;
	}

	public long getTotalFailedFiles() {
		return totalFailedFiles;
	}

	public void setTotalFailedFiles(long totalFailedFiles) {
		this.totalFailedFiles = totalFailedFiles;
	}

	public long getTotalExcludedFiles() {
		return totalExcludedFiles;
	}

	public void setTotalExcludedFiles(long totalExcludedFiles) {
		this.totalExcludedFiles = totalExcludedFiles;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getTotalBytesTransferred() {
		return totalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.totalBytesTransferred = totalBytesTransferred;
	}

	public boolean getFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public List<IBaClientDirBackupStatusInfo> getBaClientDirBackupStatusInfoList() {
		return baClientDirBackupStatusInfoList;
	}

	public void setBaClientDirBackupStatusInfoList(List<IBaClientDirBackupStatusInfo> baClientDirBackupStatusInfoList) {
		this.baClientDirBackupStatusInfoList = baClientDirBackupStatusInfoList;
	}

	public List<IBaClientFileBackupStatusInfo> getBaClientFileBackupStatusInfoList() {
		return baClientFileBackupStatusInfoList;
	}

	public void setBaClientFileBackupStatusInfoList(List<IBaClientFileBackupStatusInfo> baClientFileBackupStatusInfoList) {
		this.baClientFileBackupStatusInfoList = baClientFileBackupStatusInfoList;
	}
}
