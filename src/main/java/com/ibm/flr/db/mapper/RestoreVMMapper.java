/*
 * Copies VM restore job data by field name between RestoreVMJobInfo and RestoreVMJob. Only the
 * write direction changes values: it fills a missing last update time and passes both message
 * fields through FlrNLS.truncateMessage. The read direction returns stored values as they are, so
 * a message read back can be shorter than the one saved.
 */
package com.ibm.flr.db.mapper;

import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.db.RestoreVMJob;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;

import java.util.Date;

/**
 * Converts a VM restore job between its model and its database entity.
 */
public class RestoreVMMapper {

	/**
	 * The job id is copied, so that saving a known job updates its row. A job without a last
	 * update time gets the current time; messages too long for their columns are cut.
	 */
	public static RestoreVMJob getRestoreVMJob(RestoreVMJobInfo job) {
		RestoreVMJob dbJob = new RestoreVMJob();
		dbJob.setID(job.getJobId());
		dbJob.setTaskID(job.getTaskId());
		dbJob.setStatus(job.getStatus());
		dbJob.setReturnCode(job.getRC());
		dbJob.setStartTime(job.getStartTime());
		dbJob.setEndTime(job.getEndTime());
		// A null or empty last update time is replaced by the current time in ISO form from
		// FlrDateUtils; any other value is kept.
		dbJob.setLastUpdate(job.getLastUpdateTime() == null || job.getLastUpdateTime().isEmpty()
				? FlrDateUtils.timeToISOFormat(new Date()) : job.getLastUpdateTime());
		dbJob.setVmNameList(job.getVmNameList());
		dbJob.setBackupIdList(job.getBackupIdList());
		dbJob.setNewVmNameList(job.getNewVmNameList());
		dbJob.setTargetPathList(job.getTargetPathList());
		dbJob.setTotalBytesTransferred(job.getTotalBytesTransferred());
		dbJob.setNetworkTransferRate(job.getNetworkTransferRate());
		dbJob.setAggregateTransferRate(job.getAggregateTransferRate());
		dbJob.setObjectsInspected(job.getObjectsInspected());
		dbJob.setObjectsCompleted(job.getObjectsCompleted());
		dbJob.setObjectsFailed(job.getObjectsFailed());
		// The status message and the last error message get different limits, 32672 and 4096, each
		// passed to FlrNLS.truncateMessage.
		dbJob.setRestoreVMStatusMessage(FlrNLS.truncateMessage(job.getRestoreVMStatusMessage(), 32672));
		dbJob.setLastErrorMessage(FlrNLS.truncateMessage(job.getLastErrorMessage(), 4096));
		return dbJob;
	}

	/**
	 * This direction neither truncates nor fills defaults; the stored lists, counters, rates and
	 * messages go back into the model unchanged.
	 */
	public static RestoreVMJobInfo getRestoreVMJobInfo(RestoreVMJob dbJob) {
		RestoreVMJobInfo job = new RestoreVMJobInfo();
		job.setJobId(dbJob.getID());
		job.setTaskId(dbJob.getTaskID());
		job.setStatus(dbJob.getStatus());
		job.setRC(dbJob.getReturnCode());
		job.setStartTime(dbJob.getStartTime());
		job.setEndTime(dbJob.getEndTime());
		job.setLastUpdateTime(dbJob.getLastUpdate());
		job.setVmNameList(dbJob.getVmNameList());
		job.setBackupIdList(dbJob.getBackupIdList());
		job.setNewVmNameList(dbJob.getNewVmNameList());
		job.setTargetPathList(dbJob.getTargetPathList());
		job.setTotalBytesTransferred(dbJob.getTotalBytesTransferred());
		job.setNetworkTransferRate(dbJob.getNetworkTransferRate());
		job.setAggregateTransferRate(dbJob.getAggregateTransferRate());
		job.setObjectsInspected(dbJob.getObjectsInspected());
		job.setObjectsCompleted(dbJob.getObjectsCompleted());
		job.setObjectsFailed(dbJob.getObjectsFailed());
		job.setRestoreVMStatusMessage(dbJob.getRestoreVMStatusMessage());
		job.setLastErrorMessage(dbJob.getLastErrorMessage());
		return job;
	}
}
