package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.db.RestoreVMJob;
import com.ibm.flr.db.mapper.RestoreVMMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for storing and retrieving the VM restore jobs of file restore sessions.
 */
public class RestoreVMDao extends AbstractDao {

	/**
	 * @return the saved job, which holds its key, or null
	 */
	public IRestoreVMJobInfo saveRestoreVMJobInfo(RestoreVMJobInfo job) {
		RestoreVMJob dbJob = RestoreVMMapper.getRestoreVMJob(job);
		return save(dbJob, job.getJobId()) ? RestoreVMMapper.getRestoreVMJobInfo(dbJob) : null;
	}

	public List<IRestoreVMJobInfo> getRestoreVMJobInfoByTaskId(String taskId) {
		return toJobInfos(this.<RestoreVMJob> select(RestoreVMJob.SELECT_BY_TASKID, "taskID", taskId));
	}

	/**
	 * @return the jobs last updated after the start time and not after the end time; an empty
	 *         time leaves that side of the window open
	 */
	public List<IRestoreVMJobInfo> getRestoreVMJobInfoByTimeBetween(String startTime, String endTime) {
		return toJobInfos(this.<RestoreVMJob> select(RestoreVMJob.SELECT_BY_TIME, "start", bound(startTime, true),
				"end", bound(endTime, false)));
	}

	private List<IRestoreVMJobInfo> toJobInfos(List<RestoreVMJob> rows) {
		List<IRestoreVMJobInfo> jobs = new ArrayList<IRestoreVMJobInfo>();
		for (RestoreVMJob row : rows) {
			jobs.add(RestoreVMMapper.getRestoreVMJobInfo(row));
		}
		return jobs;
	}
}
