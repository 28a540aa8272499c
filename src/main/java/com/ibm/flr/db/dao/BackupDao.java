package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.db.BackupJob;
import com.ibm.flr.db.mapper.BackupMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for storing and retrieving the VM backup jobs of file restore sessions.
 */
public class BackupDao extends AbstractDao {

	/**
	 * @return the saved job, which holds its key, or null
	 */
	public IBackupJobInfo saveBackupJobInfo(BackupJobInfo job) {
		BackupJob dbJob = BackupMapper.getBackupJob(job);
		return save(dbJob, job.getJobId()) ? BackupMapper.getBackupJobInfo(dbJob) : null;
	}

	public List<IBackupJobInfo> getBackupJobInfoByTaskID(String taskId) {
		return toJobInfos(this.<BackupJob> select(BackupJob.SELECT_BY_TASKID, "taskID", taskId));
	}

	/**
	 * @return the jobs last updated after the start time and not after the end time; an empty
	 *         time leaves that side of the window open
	 */
	public List<IBackupJobInfo> getBackupJobInfoByTimeBetween(String startTime, String endTime) {
		return toJobInfos(this.<BackupJob> select(BackupJob.SELECT_BY_TIME, "start", bound(startTime, true),
				"end", bound(endTime, false)));
	}

	private List<IBackupJobInfo> toJobInfos(List<BackupJob> rows) {
		List<IBackupJobInfo> jobs = new ArrayList<IBackupJobInfo>();
		for (BackupJob row : rows) {
			jobs.add(BackupMapper.getBackupJobInfo(row));
		}
		return jobs;
	}
}
