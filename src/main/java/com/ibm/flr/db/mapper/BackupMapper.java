/*
 * Converts VM backup jobs between the API model and the database entity. Toward the entity, each
 * field is copied across, except that a missing last update time is filled in and the two message
 * fields are shortened to their limits. Coming back, each column is copied as stored, with no
 * defaults applied. A job saved without a last update time therefore reads back with the time of
 * its conversion.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.db.BackupJob;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;

import java.util.Date;

/**
 * Converts a VM backup job between its model and its database entity.
 */
public class BackupMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row. A job without a last
	 * update time gets the current time; messages too long for their columns are cut.
	 */
	public static BackupJob getBackupJob(BackupJobInfo job) {
		BackupJob dbJob = new BackupJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		// Both null and an empty string count as missing. The fill-in value is formatted by
		// FlrDateUtils.timeToISOFormat, so the job still falls into the windows of
		// getBackupJobInfoByTimeBetween, which filter on this value.
		dbJob.setLastUpdate(job.getLastUpdateTime() == null || job.getLastUpdateTime().isEmpty()
				? FlrDateUtils.timeToISOFormat(new Date()) : job.getLastUpdateTime());
		dbJob.setVmNameList(job.getVmNameList());
		dbJob.setBackupDate(job.getBackupDate());
		dbJob.setTagSchedule(job.getTagSchedule());
		dbJob.setTotalBytesTransferred(job.getTotalBytesTransferred());
		dbJob.setTotalBytesInspected(job.getTotalBytesInspected());
		dbJob.setNetworkTransferRate(job.getNetworkTransferRate());
		dbJob.setAggregateTransferRate(job.getAggregateTransferRate());
		dbJob.setObjectsInspected(job.getObjectsInspected());
		dbJob.setObjectsUpdated(job.getObjectsUpdated());
		dbJob.setObjectsMarkedInactive(job.getObjectsMarkedInactive());
		dbJob.setObjectsEncrypted(job.getObjectsEncrypted());
		dbJob.setObjectsFailed(job.getObjectsFailed());
		dbJob.setObjectsBackedUp(job.getObjectsBackedUp());
		dbJob.setObjectsRebound(job.getObjectsRebound());
		dbJob.setObjectsSkipped(job.getObjectsSkipped());
		// The status message and the last error have different limits. A message over its limit is
		// shortened before it reaches the entity, so reading the job back can return a shorter
		// text than the one saved.
		dbJob.setBackupStatusMessage(FlrNLS.truncateMessage(job.getBackupStatusMessage(), 32672));
		dbJob.setLastErrorMessage(FlrNLS.truncateMessage(job.getLastErrorMessage(), 4096));
		return dbJob;
	}

	/**
	 * Copies the columns straight back; the model's RC comes from the entity's returnCode and
	 * lastUpdateTime from lastUpdate.
	 */
	public static BackupJobInfo getBackupJobInfo(BackupJob dbJob) {
		BackupJobInfo job = new BackupJobInfo();
		job.setJobId(dbJob.getID());
		job.setTaskId(dbJob.getTaskID());
		job.setStatus(dbJob.getStatus());
		job.setRC(dbJob.getReturnCode());
		job.setStartTime(dbJob.getStartTime());
		job.setEndTime(dbJob.getEndTime());
		job.setLastUpdateTime(dbJob.getLastUpdate());
		job.setVmNameList(dbJob.getVmNameList());
		job.setBackupDate(dbJob.getBackupDate());
		job.setTagSchedule(dbJob.getTagSchedule());
		job.setTotalBytesTransferred(dbJob.getTotalBytesTransferred());
		job.setTotalBytesInspected(dbJob.getTotalBytesInspected());
		job.setNetworkTransferRate(dbJob.getNetworkTransferRate());
		job.setAggregateTransferRate(dbJob.getAggregateTransferRate());
		job.setObjectsInspected(dbJob.getObjectsInspected());
		job.setObjectsUpdated(dbJob.getObjectsUpdated());
		job.setObjectsMarkedInactive(dbJob.getObjectsMarkedInactive());
		job.setObjectsEncrypted(dbJob.getObjectsEncrypted());
		job.setObjectsFailed(dbJob.getObjectsFailed());
		job.setObjectsBackedUp(dbJob.getObjectsBackedUp());
		job.setObjectsRebound(dbJob.getObjectsRebound());
		job.setObjectsSkipped(dbJob.getObjectsSkipped());
		job.setBackupStatusMessage(dbJob.getBackupStatusMessage());
		job.setLastErrorMessage(dbJob.getLastErrorMessage());
		return job;
	}
}
