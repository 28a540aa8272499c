package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBaClientBackupObject;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.db.BaClientBackupJob;
import com.ibm.flr.db.BaClientBackupStatus;
import com.ibm.flr.db.mapper.BaClientBackupMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for storing and retrieving the backup and archive jobs of BA client sessions with the
 * status of their selected files and directories. A file that failed or was excluded inside a
 * directory is recorded under that directory; the file lists of a job hold only its selected
 * files.
 */
public class BaClientBackupDao extends AbstractDao {

	/**
	 * The return code of an object the backup excluded.
	 */
	private static final int RC_EXCLUDED = 185;

	/**
	 * @return the saved job, which holds its key, or null
	 */
	public IBaClientBackupJobInfo saveBackupJobInfo(BaClientBackupJobInfo job) {
		BaClientBackupJob dbJob = BaClientBackupMapper.getBaClientBackupJob(job);
		return save(dbJob, job.getJobId()) ? BaClientBackupMapper.getBaClientBackupJobInfo(dbJob) : null;
	}

	/**
	 * @return the job with that key, or null
	 */
	public IBaClientBackupJobInfo getBackupJobInfoByID(Long id) {
		BaClientBackupJob dbJob = find(id, new BaClientBackupJob());
		return dbJob == null ? null : BaClientBackupMapper.getBaClientBackupJobInfo(dbJob);
	}

	/**
	 * @return the jobs of the task with the status of their selected directories and files; with
	 *         getDetailErrorList also the files recorded under the directories
	 */
	public List<IBaClientBackupJobInfo> getBackupJobInfoByTaskId(String taskId, boolean getDetailErrorList) {
		List<IBaClientBackupJobInfo> jobs = new ArrayList<IBaClientBackupJobInfo>();
		List<BaClientBackupJob> rows = select(BaClientBackupJob.SELECT_BY_TASKID, "taskID", taskId);
		for (BaClientBackupJob dbJob : rows) {
			BaClientBackupJobInfo job = BaClientBackupMapper.getBaClientBackupJobInfo(dbJob);
			job.setBaClientDirBackupStatusInfoList(new ArrayList<IBaClientDirBackupStatusInfo>());
			job.setBaClientFileBackupStatusInfoList(new ArrayList<IBaClientFileBackupStatusInfo>());
			for (BaClientBackupStatus row : statusRows(job)) {
				if (row.getDirStatus()) {
					job.getBaClientDirBackupStatusInfoList().add(BaClientBackupMapper.getDirBackupStatusInfo(row));
				} else if (row.getDirID() == null || getDetailErrorList) {
					job.getBaClientFileBackupStatusInfoList().add(BaClientBackupMapper.getFileBackupStatusInfo(row));
				}
			}
			jobs.add(job);
		}
		return jobs;
	}

	/**
	 * @return the selected files and the files inside selected directories that the backups of
	 *         the task excluded
	 */
	public List<IBaClientBackupObject> getExcludedObjectsByTaskId(String taskId) {
		List<IBaClientBackupObject> objects = new ArrayList<IBaClientBackupObject>();
		List<BaClientBackupStatus> rows = select(BaClientBackupStatus.SELECT_BY_TASKID_RC, "taskID", taskId, "returnCode",
				RC_EXCLUDED);
		for (BaClientBackupStatus row : rows) {
			objects.add(BaClientBackupMapper.getBaClientBackupObject(row));
		}
		return objects;
	}

	public IBaClientFileBackupStatusInfo saveBackupFileStatusInfo(BaClientFileBackupStatusInfo info,
			BaClientBackupJobInfo job) {
		BaClientBackupStatus row = BaClientBackupMapper.getBaClientBackupStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? BaClientBackupMapper.getFileBackupStatusInfo(row) : null;
	}

	public IBaClientDirBackupStatusInfo saveBackupDirStatusInfo(BaClientDirBackupStatusInfo info,
			BaClientBackupJobInfo job) {
		BaClientBackupStatus row = BaClientBackupMapper.getBaClientBackupStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? BaClientBackupMapper.getDirBackupStatusInfo(row) : null;
	}

	/**
	 * Records a file that failed or was excluded inside the directory.
	 */
	public void saveDirBackupFileFailInfo(BaClientFileBackupStatusInfo info, BaClientDirBackupStatusInfo dirInfo,
			BaClientBackupJobInfo job) {
		BaClientBackupStatus row = BaClientBackupMapper.getBaClientBackupStatus(info);
		row.setJobID(job.getJobId());
		row.setDirID(dirInfo.getId());
		save(row, info.getId());
	}

	public List<IBaClientFileBackupStatusInfo> getBackupFilesFromJobInfo(BaClientBackupJobInfo job) {
		List<IBaClientFileBackupStatusInfo> files = new ArrayList<IBaClientFileBackupStatusInfo>();
		for (BaClientBackupStatus row : statusRows(job)) {
			if (!row.getDirStatus() && row.getDirID() == null) {
				files.add(BaClientBackupMapper.getFileBackupStatusInfo(row));
			}
		}
		return files;
	}

	/**
	 * @return the selected directories of the job; the failed ones only with getFailedItems
	 */
	public List<IBaClientDirBackupStatusInfo> getBackupDirectoriesFromJobInfo(BaClientBackupJobInfo job,
			boolean getFailedItems) {
		List<IBaClientDirBackupStatusInfo> dirs = new ArrayList<IBaClientDirBackupStatusInfo>();
		for (BaClientBackupStatus row : statusRows(job)) {
			if (row.getDirStatus() && (getFailedItems || !"Failed".equals(row.getStatus()))) {
				dirs.add(BaClientBackupMapper.getDirBackupStatusInfo(row));
			}
		}
		return dirs;
	}

	private List<BaClientBackupStatus> statusRows(BaClientBackupJobInfo job) {
		return select(BaClientBackupStatus.SELECT_BY_JOB, "jobID", job.getJobId());
	}
}
