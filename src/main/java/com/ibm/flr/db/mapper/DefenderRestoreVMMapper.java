/*
 * Converts Defender VM restore jobs between the API model and the database entity. Building the
 * entity copies each field of the job interface unchanged, including the new VM name, the restore
 * type and the datacenter, datastore and host. Reading goes through the DefenderRestoreVMJobInfo
 * constructor, which takes the whole entity.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.db.DefenderRestoreVMJob;

/**
 * Converts a Defender VM restore job between its model and its database entity.
 */
public class DefenderRestoreVMMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row.
	 */
	public static DefenderRestoreVMJob getDefenderRestoreVMJob(IDefenderRestoreVMJobInfo job) {
		DefenderRestoreVMJob dbJob = new DefenderRestoreVMJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		dbJob.setLastUpdate(job.getLastUpdateTime());
		dbJob.setVmName(job.getVmName());
		dbJob.setBackupId(job.getBackupId());
		dbJob.setNewVmName(job.getNewVmName());
		dbJob.setVmRestoreType(job.getVmRestoreType());
		dbJob.setDatacenter(job.getDatacenter());
		dbJob.setDatastore(job.getDatastore());
		dbJob.setHost(job.getHost());
		dbJob.setTotalBytesTransferred(job.getTotalBytesTransferred());
		dbJob.setNetworkTransferRate(job.getNetworkTransferRate());
		dbJob.setAggregateTransferRate(job.getAggregateTransferRate());
		dbJob.setObjectsInspected(job.getObjectsInspected());
		dbJob.setObjectsFailed(job.getObjectsFailed());
		dbJob.setObjectsCompleted(job.getObjectsCompleted());
		// Both messages are copied without a length limit, unlike the status and error messages in
		// BackupMapper.
		dbJob.setRestoreVMStatusMessage(job.getRestoreVMStatusMessage());
		dbJob.setLastErrorMessage(job.getLastErrorMessage());
		return dbJob;
	}

	public static IDefenderRestoreVMJobInfo getDefenderRestoreVMJobInfo(DefenderRestoreVMJob dbJob) {
		// Nothing is copied here, so a field added to the entity reaches the model only if that
		// constructor reads it.
		return new DefenderRestoreVMJobInfo(dbJob);
	}
}
