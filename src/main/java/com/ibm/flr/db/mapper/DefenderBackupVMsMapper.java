/*
 * Converts Defender VM backup jobs between the API model and the database entity. Toward the
 * entity, each field of the job interface is copied as given, without the last update default or
 * the message truncation that BackupMapper applies. The reverse direction passes the entity to the
 * DefenderBackupVMsJobInfo constructor instead of copying fields here.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.db.DefenderBackupVMsJob;

/**
 * Converts a Defender VM backup job between its model and its database entity.
 */
public class DefenderBackupVMsMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row.
	 */
	public static DefenderBackupVMsJob getDefenderBackupVMsJob(IDefenderBackupVMsJobInfo job) {
		DefenderBackupVMsJob dbJob = new DefenderBackupVMsJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		// A null or empty last update time is stored as it is here.
		dbJob.setLastUpdate(job.getLastUpdateTime());
		dbJob.setVmNameList(job.getVmNameList());
		dbJob.setBackupDate(job.getBackupDate());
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
		dbJob.setBackupStatusMessage(job.getBackupStatusMessage());
		dbJob.setLastErrorMessage(job.getLastErrorMessage());
		return dbJob;
	}

	public static IDefenderBackupVMsJobInfo getDefenderBackupVMsJobInfo(DefenderBackupVMsJob dbJob) {
		// Returns the interface type; which entity fields reach the model is decided by the
		// DefenderBackupVMsJobInfo constructor.
		return new DefenderBackupVMsJobInfo(dbJob);
	}
}
