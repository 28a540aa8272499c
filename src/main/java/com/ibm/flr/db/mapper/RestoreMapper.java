/*
 * Moves restore data between API models and database entities in both directions. getRestoreJob
 * and getRestoreJobInfo form one pair, and each public getRestoreStatus overload is paired with a
 * get...StatusInfo reader. Every status overload first builds a row from its wrapped item through
 * one of two private helpers, then adds the id, the status, the return code and, for directories,
 * counters. File rows and BA client rows use the same entity but write different column sets. A
 * row read back with the other kind's reader gets only the shared path, name, isDir and item date
 * columns as written.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.db.RestoreJob;
import com.ibm.flr.db.RestoreStatus;
import com.ibm.flr.java.util.FlrDateUtils;

import java.util.Date;

/**
 * Converts a restore job and the status of its files and directories between their models and
 * their database entities. A status row holds a FileInfo for a file restore and a
 * BaClientRestoreObject for a BA client restore; the DAO sets its job and directory keys.
 */
public class RestoreMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row. A job without a last
	 * update time gets the current time.
	 */
	public static RestoreJob getRestoreJob(RestoreJobInfo job) {
		RestoreJob dbJob = new RestoreJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setUserName(job.getUserName());
		dbJob.setVmName(job.getVmName());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setPercentComplete(job.getPercentComplete());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		// Both a null and an empty last update time count as missing and are replaced by the
		// current time in the ISO form that FlrDateUtils produces; any other string is stored
		// unchanged.
		dbJob.setLastUpdate(job.getLastUpdateTime() == null || job.getLastUpdateTime().isEmpty()
				? FlrDateUtils.timeToISOFormat(new Date()) : job.getLastUpdateTime());
		dbJob.setTotalFiles(job.getTotalFiles());
		dbJob.setTotalFailedFiles(job.getTotalFailedFiles());
		dbJob.setTotalBytes(job.getTotalBytes());
		dbJob.setRootDirectory(job.getRootDirectory());
		dbJob.setAlternateRestoreDirectory(job.getAlternateRestoreDirectory());
		dbJob.setRestoreOption(job.getOption());
		dbJob.setBackupDate(job.getBackupDate());
		dbJob.setBackupID(job.getBackupId());
		dbJob.setMountID(job.getMountId());
		dbJob.setFromSearch(job.getFromSearch());
		return dbJob;
	}

	/**
	 * Copies each column back into the model under its matching name. This direction fills no
	 * default, so a row with no last update gives a job with none.
	 */
	public static RestoreJobInfo getRestoreJobInfo(RestoreJob dbJob) {
		RestoreJobInfo job = new RestoreJobInfo();
		job.setJobId(dbJob.getID());
		job.setTaskId(dbJob.getTaskID());
		job.setUserName(dbJob.getUserName());
		job.setVmName(dbJob.getVmName());
		job.setStatus(dbJob.getStatus());
		job.setRC(dbJob.getReturnCode());
		job.setPercentComplete(dbJob.getPercentComplete());
		job.setStartTime(dbJob.getStartTime());
		job.setEndTime(dbJob.getEndTime());
		job.setLastUpdateTime(dbJob.getLastUpdate());
		job.setTotalFiles(dbJob.getTotalFiles());
		job.setTotalFailedFiles(dbJob.getTotalFailedFiles());
		job.setTotalBytes(dbJob.getTotalBytes());
		job.setRootDirectory(dbJob.getRootDirectory());
		job.setAlternateRestoreDirectory(dbJob.getAlternateRestoreDirectory());
		job.setOption(dbJob.getRestoreOption());
		job.setBackupDate(dbJob.getBackupDate());
		job.setBackupId(dbJob.getBackupID());
		job.setMountId(dbJob.getMountID());
		job.setFromSearch(dbJob.getFromSearch());
		return job;
	}

	/**
	 * The common columns come from the FileInfo helper, and then the id, status and return code
	 * are set. Unlike the directory overloads, this one never calls setDirStatus.
	 */
	public static RestoreStatus getRestoreStatus(FileRestoreStatusInfo info) {
		// The file item must hold a FileInfo; any other type makes this cast throw
		// ClassCastException.
		RestoreStatus row = getRestoreStatus((FileInfo) info.getFileItem());
		row.setID(info.getId());
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		return row;
	}

	/**
	 * Besides the id, status and return code, this copies all five file counters and the total
	 * bytes. It also sets the directory-status flag, which tells this row apart from per-file
	 * rows.
	 */
	public static RestoreStatus getRestoreStatus(DirRestoreStatusInfo info) {
		// The same FileInfo cast rule applies here as in the file overload.
		RestoreStatus row = getRestoreStatus((FileInfo) info.getFileItem());
		row.setID(info.getId());
		row.setDirStatus(true);
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		row.setFilesFailed(info.getFilesFailed());
		row.setFilesProcessed(info.getFilesProcessed());
		row.setFilesRestored(info.getFilesRestored());
		row.setFilesSkipped(info.getFilesSkipped());
		row.setTotalFiles(info.getTotalFiles());
		row.setTotalBytes(info.getTotalBytes());
		return row;
	}

	/**
	 * The columns come from the BaClientRestoreObject helper, so size, owner, group and display
	 * path are never set on this row.
	 */
	public static RestoreStatus getRestoreStatus(BaClientFileRestoreStatusInfo info) {
		RestoreStatus row = getRestoreStatus(info.getFileItem());
		row.setID(info.getId());
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		return row;
	}

	/**
	 * Of the directory counters, only filesFailed is copied. Processed, restored, skipped, total
	 * files and total bytes are left unset on the row.
	 */
	public static RestoreStatus getRestoreStatus(BaClientDirRestoreStatusInfo info) {
		RestoreStatus row = getRestoreStatus(info.getFileItem());
		row.setID(info.getId());
		row.setDirStatus(true);
		row.setStatus(info.getStatus());
		row.setReturnCode(info.getReturnCode());
		row.setFilesFailed(info.getFilesFailed());
		return row;
	}

	/**
	 * Fills the columns a FileInfo carries, and its date goes into the itemDate column. File
	 * space, fs id and backup id are left unset.
	 */
	private static RestoreStatus getRestoreStatus(FileInfo item) {
		RestoreStatus row = new RestoreStatus();
		row.setPath(item.getPath());
		row.setName(item.getName());
		row.setIsDir(item.getIsDir());
		row.setItemDate(item.getDate());
		row.setItemSize(item.getSize());
		row.setOwner(item.getOwner());
		row.setGroupName(item.getGroup());
		row.setDisplayPath(item.getDisplayPath());
		return row;
	}

	/**
	 * The backup date is stored in the same itemDate column that a FileInfo date uses, and
	 * getBaClientRestoreObject reads it back from there.
	 */
	private static RestoreStatus getRestoreStatus(BaClientRestoreObject item) {
		RestoreStatus row = new RestoreStatus();
		row.setFileSpace(item.getFileSpace());
		row.setFsID(item.getFsId());
		row.setPath(item.getPath());
		row.setName(item.getName());
		row.setIsDir(item.getIsDir());
		row.setBackupID(item.getBackupId());
		row.setItemDate(item.getBackupDate());
		return row;
	}

	public static FileRestoreStatusInfo getFileRestoreStatusInfo(RestoreStatus row) {
		// The return code is narrowed to short for the constructor, so only values from -32768 to
		// 32767 come back unchanged.
		return new FileRestoreStatusInfo(row.getID(), row.getStatus(), (short) row.getReturnCode(), getFileInfo(row));
	}

	/**
	 * Reads back everything the DirRestoreStatusInfo overload wrote, including all counters; here
	 * the return code is passed without a cast.
	 */
	public static DirRestoreStatusInfo getDirRestoreStatusInfo(RestoreStatus row) {
		DirRestoreStatusInfo info = new DirRestoreStatusInfo();
		info.setId(row.getID());
		info.setFileItem(getFileInfo(row));
		info.setStatus(row.getStatus());
		info.setReturnCode(row.getReturnCode());
		info.setFilesFailed(row.getFilesFailed());
		info.setFilesProcessed(row.getFilesProcessed());
		info.setFilesRestored(row.getFilesRestored());
		info.setFilesSkipped(row.getFilesSkipped());
		info.setTotalFiles(row.getTotalFiles());
		info.setTotalBytes(row.getTotalBytes());
		return info;
	}

	public static BaClientFileRestoreStatusInfo getBaClientFileRestoreStatusInfo(RestoreStatus row) {
		BaClientFileRestoreStatusInfo info = new BaClientFileRestoreStatusInfo();
		info.setId(row.getID());
		info.setFileItem(getBaClientRestoreObject(row));
		info.setStatus(row.getStatus());
		info.setReturnCode((short) row.getReturnCode());
		return info;
	}

	/**
	 * Reads only filesFailed among the counters, which matches what the BA client directory
	 * overload stores.
	 */
	public static BaClientDirRestoreStatusInfo getBaClientDirRestoreStatusInfo(RestoreStatus row) {
		BaClientDirRestoreStatusInfo info = new BaClientDirRestoreStatusInfo();
		info.setId(row.getID());
		info.setFileItem(getBaClientRestoreObject(row));
		info.setStatus(row.getStatus());
		info.setReturnCode(row.getReturnCode());
		info.setFilesFailed(row.getFilesFailed());
		return info;
	}

	private static FileInfo getFileInfo(RestoreStatus row) {
		// The constructor takes seven columns, and display path is not among them, so it is set on
		// the next line.
		FileInfo item = new FileInfo(row.getPath(), row.getName(), row.getIsDir(), row.getItemDate(), row.getItemSize(),
				row.getOwner(), row.getGroupName());
		item.setDisplayPath(row.getDisplayPath());
		return item;
	}

	/**
	 * Mirrors the BaClientRestoreObject helper, with itemDate becoming the backup date again.
	 */
	private static BaClientRestoreObject getBaClientRestoreObject(RestoreStatus row) {
		BaClientRestoreObject item = new BaClientRestoreObject();
		item.setFileSpace(row.getFileSpace());
		item.setFsId(row.getFsID());
		item.setPath(row.getPath());
		item.setName(row.getName());
		item.setIsDir(row.getIsDir());
		item.setBackupId(row.getBackupID());
		item.setBackupDate(row.getItemDate());
		return item;
	}
}
