/*
 * Holds one restore job as settable properties behind IRestoreJobInfo. It records identifiers,
 * owner and VM, status and return code, progress and timing, totals, restore directories and
 * option, and the backup the job came from. It also holds two pairs of per-item status lists: one
 * pair of IDirRestoreStatusInfo and IFileRestoreStatusInfo, and one pair of the BaClient variants.
 * A long constructor fills most of this at once and setters fill the rest. Only getJobId carries
 * Override, and no field is derived from another.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IRestoreJobInfo;

import java.util.List;

/**
 * A restore job of a file restore session or of a BA client restore or retrieve: its state, its
 * counters and the status of its files and directories; jobId is its key in the database.
 */
public class RestoreJobInfo implements IRestoreJobInfo {

	/**
	 * Boxed, so it is null after the no-arg constructor and non-null right after the long one,
	 * which boxes its long argument.
	 */
	private Long jobId;
	private String taskId;
	private String userName;
	private String vmName;
	private String status;
	/**
	 * A short return code, so the caller must cast an int code, which wraps anything outside
	 * -32768 to 32767.
	 */
	private short RC;
	private int percentComplete;
	/**
	 * Times are Strings stored unparsed; this class does not compare or order the start, end and
	 * last update times.
	 */
	private String startTime;
	private String endTime;
	private String lastUpdateTime;
	/**
	 * Totals are longs here, wider than the int counters of DirRestoreStatusInfo; totalFailedFiles
	 * is set on its own and is not checked against totalFiles.
	 */
	private long totalFiles;
	private long totalFailedFiles;
	private long totalBytes;
	private String rootDirectory;
	private String alternateRestoreDirectory;
	private String option;
	private String backupDate;
	private String backupId;
	private String mountId;
	/**
	 * A Boolean rather than a boolean: it is null after the no-arg constructor, and TRUE or FALSE
	 * after the long one, which boxes its boolean argument.
	 */
	private Boolean fromSearch;
	private List<IDirRestoreStatusInfo> dirRestoreStatusInfoList;
	private List<IFileRestoreStatusInfo> fileRestoreStatusInfoList;
	/**
	 * No constructor sets the BaClient lists; they stay null until their setters are called.
	 */
	private List<IBaClientDirRestoreStatusInfo> baClientDirRestoreStatusInfoList;
	private List<IBaClientFileRestoreStatusInfo> baClientFileRestoreStatusInfoList;

	/**
	 * Leaves every reference field null, the numbers at 0 and fromSearch null.
	 */
	public RestoreJobInfo() {
	}

	/**
	 * Takes nineteen positional values in an order unlike the field order, and many neighbouring
	 * parameters are Strings, so swapped arguments still compile. For example, new
	 * RestoreJobInfo(7, s, (short) 0, ..., true) gives jobId 7, RC 0 and fromSearch TRUE. taskId,
	 * backupId, mountId and the two BaClient lists are not set here and stay null.
	 */
	public RestoreJobInfo(long jobId, String status, short RC, String userName, String startTime, String endTime,
			String lastUpdateTime, long totalFiles, long totalFailedFiles, long totalBytes, int percentComplete,
			String rootDirectory, String alternateRestoreDirectory, String option, String vmName, String backupDate,
			List<IDirRestoreStatusInfo> dirRestoreStatusInfoList, List<IFileRestoreStatusInfo> fileRestoreStatusInfoList,
			boolean fromSearch) {
		this.jobId = jobId;
		this.status = status;
		this.RC = RC;
		this.userName = userName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lastUpdateTime = lastUpdateTime;
		this.totalFiles = totalFiles;
		this.totalFailedFiles = totalFailedFiles;
		this.totalBytes = totalBytes;
		this.percentComplete = percentComplete;
		this.rootDirectory = rootDirectory;
		this.alternateRestoreDirectory = alternateRestoreDirectory;
		this.option = option;
		this.vmName = vmName;
		this.backupDate = backupDate;
		// Both lists are stored by reference, not copied, so later changes to the caller's lists
		// show through the getters.
		this.dirRestoreStatusInfoList = dirRestoreStatusInfoList;
		this.fileRestoreStatusInfoList = fileRestoreStatusInfoList;
		this.fromSearch = fromSearch;
	}

	@Override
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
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

	public long getTotalFailedFiles() {
		return totalFailedFiles;
	}

	public void setTotalFailedFiles(long totalFailedFiles) {
		this.totalFailedFiles = totalFailedFiles;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getRootDirectory() {
		return rootDirectory;
	}

	public void setRootDirectory(String rootDirectory) {
		this.rootDirectory = rootDirectory;
	}

	public String getAlternateRestoreDirectory() {
		return alternateRestoreDirectory;
	}

	public void setAlternateRestoreDirectory(String alternateRestoreDirectory) {
		this.alternateRestoreDirectory = alternateRestoreDirectory;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getMountId() {
		return mountId;
	}

	public void setMountId(String mountId) {
		this.mountId = mountId;
	}

	/**
	 * Can return null, so unboxing the result into a boolean throws NullPointerException when
	 * fromSearch was never set.
	 */
	public Boolean getFromSearch() {
		return fromSearch;
	}

	public void setFromSearch(Boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	public List<IDirRestoreStatusInfo> getDirRestoreStatusInfoList() {
		return dirRestoreStatusInfoList;
	}

	public void setDirRestoreStatusInfoList(List<IDirRestoreStatusInfo> dirRestoreStatusInfoList) {
		this.dirRestoreStatusInfoList = dirRestoreStatusInfoList;
	}

	public List<IFileRestoreStatusInfo> getFileRestoreStatusInfoList() {
		return fileRestoreStatusInfoList;
	}

	public void setFileRestoreStatusInfoList(List<IFileRestoreStatusInfo> fileRestoreStatusInfoList) {
		this.fileRestoreStatusInfoList = fileRestoreStatusInfoList;
	}

	public List<IBaClientDirRestoreStatusInfo> getBaClientDirRestoreStatusInfoList() {
		return baClientDirRestoreStatusInfoList;
	}

	public void setBaClientDirRestoreStatusInfoList(List<IBaClientDirRestoreStatusInfo> baClientDirRestoreStatusInfoList) {
		this.baClientDirRestoreStatusInfoList = baClientDirRestoreStatusInfoList;
	}

	public List<IBaClientFileRestoreStatusInfo> getBaClientFileRestoreStatusInfoList() {
		return baClientFileRestoreStatusInfoList;
	}

	public void setBaClientFileRestoreStatusInfoList(List<IBaClientFileRestoreStatusInfo> baClientFileRestoreStatusInfoList) {
		this.baClientFileRestoreStatusInfoList = baClientFileRestoreStatusInfoList;
	}
}
