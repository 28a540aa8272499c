/*
 * Converts BA client backup jobs and the backup status of their objects between API models and
 * database entities, in both directions. A job is copied field for field, with the model's RC and
 * lastUpdateTime held in the entity's returnCode and lastUpdate. A file or directory status
 * becomes one BaClientBackupStatus row: a private helper fills the filesystem, path, name and
 * directory and link flags from the status's backup object, then the public overload adds its own
 * fields. Reading a row back rebuilds the backup object through getBaClientBackupObject and wraps
 * it in a file or directory status model.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.db.BaClientBackupJob;
import com.ibm.flr.db.BaClientBackupStatus;

/**
 * Converts a BA client backup or archive job and the status of its objects between their models
 * and their database entities; the DAO sets the job and directory keys of a status row.
 */
public class BaClientBackupMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row.
	 */
	public static BaClientBackupJob getBaClientBackupJob(BaClientBackupJobInfo job) {
		BaClientBackupJob dbJob = new BaClientBackupJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setJobType(job.getJobType());
		dbJob.setUserName(job.getUserName());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setPercentComplete(job.getPercentComplete());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		dbJob.setLastUpdate(job.getLastUpdateTime());
		dbJob.setTotalFiles(job.getTotalFiles());
		dbJob.setTotalCompletedFiles(job.getTotalCompletedFiles());
		dbJob.setTotalFailedFiles(job.getTotalFailedFiles());
		dbJob.setTotalExcludedFiles(job.getTotalExcludedFiles());
		dbJob.setTotalBytes(job.getTotalBytes());
		dbJob.setTotalBytesTransferred(job.getTotalBytesTransferred());
		dbJob.setFromSearch(job.getFromSearch());
		dbJob.setBackupType(job.getBackupType());
		dbJob.setArchiveDescription(job.getArchiveDescription());
		return dbJob;
	}

	/**
	 * Reverses getBaClientBackupJob field for field, so a job converted there and back carries the
	 * same values.
	 */
	public static BaClientBackupJobInfo getBaClientBackupJobInfo(BaClientBackupJob dbJob) {
		BaClientBackupJobInfo job = new BaClientBackupJobInfo();
		job.setJobId(dbJob.getID());
		job.setTaskId(dbJob.getTaskID());
		job.setJobType(dbJob.getJobType());
		job.setUserName(dbJob.getUserName());
		job.setStatus(dbJob.getStatus());
		job.setRC(dbJob.getReturnCode());
		job.setPercentComplete(dbJob.getPercentComplete());
		job.setStartTime(dbJob.getStartTime());
		job.setEndTime(dbJob.getEndTime());
		job.setLastUpdateTime(dbJob.getLastUpdate());
		job.setTotalFiles(dbJob.getTotalFiles());
		job.setTotalCompletedFiles(dbJob.getTotalCompletedFiles());
		job.setTotalFailedFiles(dbJob.getTotalFailedFiles());
		job.setTotalExcludedFiles(dbJob.getTotalExcludedFiles());
		job.setTotalBytes(dbJob.getTotalBytes());
		job.setTotalBytesTransferred(dbJob.getTotalBytesTransferred());
		job.setFromSearch(dbJob.getFromSearch());
		job.setBackupType(dbJob.getBackupType());
		job.setArchiveDescription(dbJob.getArchiveDescription());
		return job;
	}

	public static BaClientBackupStatus getBaClientBackupStatus(BaClientFileBackupStatusInfo info) {
		// The object columns come from the shared helper; a file row does not set the directory
		// flag or the failed and excluded counts.
		BaClientBackupStatus row = getBaClientBackupStatus(info.getFileItem());
		row.setID(info.getId());
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		return row;
	}

	public static BaClientBackupStatus getBaClientBackupStatus(BaClientDirBackupStatusInfo info) {
		BaClientBackupStatus row = getBaClientBackupStatus(info.getFileItem());
		row.setID(info.getId());
		// Marking the row as a directory tells it apart from a file row of the same entity type;
		// only this overload sets the failed and excluded counts.
		row.setDirStatus(true);
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		row.setFilesFailed(info.getFilesFailed());
		row.setObjectsExcluded(info.getObjectsExcluded());
		return row;
	}

	/**
	 * Both public overloads use this, so file and directory rows store their object the same way;
	 * it sets no key or status.
	 */
	private static BaClientBackupStatus getBaClientBackupStatus(BaClientBackupObject item) {
		BaClientBackupStatus row = new BaClientBackupStatus();
		row.setFilesystem(item.getFilesystem());
		row.setPath(item.getPath());
		row.setName(item.getName());
		row.setIsDir(item.getIsDir());
		row.setIsLink(item.getIsLink());
		return row;
	}

	public static BaClientFileBackupStatusInfo getFileBackupStatusInfo(BaClientBackupStatus row) {
		BaClientFileBackupStatusInfo info = new BaClientFileBackupStatusInfo();
		info.setId(row.getID());
		info.setFileItem(getBaClientBackupObject(row));
		info.setStatus(row.getStatus());
		// The stored return code is cast to short for the file model, while the directory model
		// below receives it without a cast.
		info.setReturnCode((short) row.getReturnCode());
		return info;
	}

	public static BaClientDirBackupStatusInfo getDirBackupStatusInfo(BaClientBackupStatus row) {
		BaClientDirBackupStatusInfo info = new BaClientDirBackupStatusInfo();
		info.setId(row.getID());
		info.setFileItem(getBaClientBackupObject(row));
		info.setStatus(row.getStatus());
		info.setReturnCode(row.getReturnCode());
		info.setFilesFailed(row.getFilesFailed());
		info.setObjectsExcluded(row.getObjectsExcluded());
		return info;
	}

	public static BaClientBackupObject getBaClientBackupObject(BaClientBackupStatus row) {
		// The constructor takes filesystem, path, name and directory flag only; the link flag is
		// set afterwards, and without this line it would be lost on read.
		BaClientBackupObject item = new BaClientBackupObject(row.getFilesystem(), row.getPath(), row.getName(), row.getIsDir());
		item.setIsLink(row.getIsLink());
		return item;
	}
}
