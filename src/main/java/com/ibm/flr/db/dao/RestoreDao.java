package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.db.RestoreJob;
import com.ibm.flr.db.RestoreStatus;
import com.ibm.flr.db.mapper.RestoreMapper;
import com.ibm.flr.java.util.FlrDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO class for storing and retrieving restore jobs, of file restore sessions and of BA client
 * restores and retrieves, with the status of their files and directories. A file that failed
 * inside a directory is recorded under that directory; the file lists of a job hold only its own
 * files.
 */
public class RestoreDao extends AbstractDao {

	/**
	 * @return the saved job, which holds its key, or null
	 */
	public IRestoreJobInfo saveRestoreJobInfo(RestoreJobInfo job) {
		RestoreJob dbJob = RestoreMapper.getRestoreJob(job);
		return save(dbJob, job.getJobId()) ? RestoreMapper.getRestoreJobInfo(dbJob) : null;
	}

	/**
	 * @return the job with that key, or null
	 */
	public IRestoreJobInfo getRestoreJobInfoByID(Long id) {
		RestoreJob dbJob = find(id, new RestoreJob());
		return dbJob == null ? null : RestoreMapper.getRestoreJobInfo(dbJob);
	}

	/**
	 * @return the BA client jobs of the task with the status of their directories and files; with
	 *         getDetailErrorList also the files recorded under the directories
	 */
	public List<IRestoreJobInfo> getRestoreJobInfoByTaskId(String taskId, boolean getDetailErrorList) {
		List<IRestoreJobInfo> jobs = new ArrayList<IRestoreJobInfo>();
		for (IRestoreJobInfo jobInfo : toJobInfos(this.<RestoreJob> select(RestoreJob.SELECT_BY_TASKID, "taskID", taskId))) {
			RestoreJobInfo job = (RestoreJobInfo) jobInfo;
			job.setBaClientDirRestoreStatusInfoList(new ArrayList<IBaClientDirRestoreStatusInfo>());
			job.setBaClientFileRestoreStatusInfoList(new ArrayList<IBaClientFileRestoreStatusInfo>());
			for (RestoreStatus row : statusRows(job)) {
				if (row.getDirStatus()) {
					job.getBaClientDirRestoreStatusInfoList().add(RestoreMapper.getBaClientDirRestoreStatusInfo(row));
				} else if (row.getDirID() == null || getDetailErrorList) {
					job.getBaClientFileRestoreStatusInfoList().add(RestoreMapper.getBaClientFileRestoreStatusInfo(row));
				}
			}
			jobs.add(job);
		}
		return jobs;
	}

	public List<IRestoreJobInfo> getRestoreJobInfoByUserAndVM(String userName, String vmName) {
		return toJobInfos(this.<RestoreJob> select(RestoreJob.SELECT_BY_USER_VM, "user", userName, "vm", vmName));
	}

	/**
	 * @return the jobs of the user, VM and mount that are in one of the given states
	 */
	public List<IRestoreJobInfo> getRestoreJobInfoByUserVMMountIdStatus(String userName, String vmName, String mountId,
			ArrayList<String> states) {
		return toJobInfos(this.<RestoreJob> select(RestoreJob.SELECT_BY_USER_VM_MOUNT_STATUS, "user", userName, "vm", vmName,
				"mountId", mountId, "states", states));
	}

	/**
	 * @return the file restore jobs of the VM and user last updated after the start time and not
	 *         after the end time, with the status of all their directories and files; an empty time
	 *         leaves that side of the window open
	 */
	public List<IRestoreJobInfo> getRestoreJobInfoByVMUserTimeBetween(String vmName, String userName, String startTime,
			String endTime) {
		List<IRestoreJobInfo> jobs = toJobInfos(this.<RestoreJob> select(RestoreJob.SELECT_BY_VM_USER_TIME, "vm", vmName,
				"user", userName, "start", bound(startTime, true), "end", bound(endTime, false)));
		for (IRestoreJobInfo jobInfo : jobs) {
			RestoreJobInfo job = (RestoreJobInfo) jobInfo;
			job.setDirRestoreStatusInfoList(new ArrayList<IDirRestoreStatusInfo>());
			job.setFileRestoreStatusInfoList(new ArrayList<IFileRestoreStatusInfo>());
			for (RestoreStatus row : statusRows(job)) {
				if (row.getDirStatus()) {
					job.getDirRestoreStatusInfoList().add(RestoreMapper.getDirRestoreStatusInfo(row));
				} else {
					job.getFileRestoreStatusInfoList().add(RestoreMapper.getFileRestoreStatusInfo(row));
				}
			}
		}
		return jobs;
	}

	/**
	 * Records a finished restore job of the user and VM, as test data of the mock API.
	 */
	public void populateMockRestoreData(String userName, String vmName) {
		String now = FlrDateUtils.timeToISOFormat(new Date());
		RestoreJobInfo job = new RestoreJobInfo();
		job.setUserName(userName);
		job.setVmName(vmName);
		job.setStatus("Success");
		job.setPercentComplete(100);
		job.setStartTime(now);
		job.setEndTime(now);
		job.setFromSearch(false);
		saveRestoreJobInfo(job);
	}

	public IFileRestoreStatusInfo saveRestoreFileStatusInfo(FileRestoreStatusInfo info, IRestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? RestoreMapper.getFileRestoreStatusInfo(row) : null;
	}

	public IDirRestoreStatusInfo saveRestoreDirStatusInfo(DirRestoreStatusInfo info, IRestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? RestoreMapper.getDirRestoreStatusInfo(row) : null;
	}

	/**
	 * Records the status of a file inside the directory.
	 */
	public void saveDirRestoreFileFailOrSuccessInfo(FileRestoreStatusInfo info, DirRestoreStatusInfo dirInfo,
			RestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		row.setDirID(dirInfo.getId());
		save(row, info.getId());
	}

	public List<IFileRestoreStatusInfo> getRestoreFilesFromJobInfo(RestoreJobInfo job) {
		List<IFileRestoreStatusInfo> files = new ArrayList<IFileRestoreStatusInfo>();
		for (RestoreStatus row : statusRows(job)) {
			if (!row.getDirStatus() && row.getDirID() == null) {
				files.add(RestoreMapper.getFileRestoreStatusInfo(row));
			}
		}
		return files;
	}

	public List<IDirRestoreStatusInfo> getRestoreDirectoriesFromJobInfo(RestoreJobInfo job) {
		List<IDirRestoreStatusInfo> dirs = new ArrayList<IDirRestoreStatusInfo>();
		for (RestoreStatus row : statusRows(job)) {
			if (row.getDirStatus()) {
				dirs.add(RestoreMapper.getDirRestoreStatusInfo(row));
			}
		}
		return dirs;
	}

	public IBaClientFileRestoreStatusInfo saveBaClientRestoreFileStatusInfo(BaClientFileRestoreStatusInfo info,
			RestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? RestoreMapper.getBaClientFileRestoreStatusInfo(row) : null;
	}

	public IBaClientDirRestoreStatusInfo saveBaClientRestoreDirStatusInfo(BaClientDirRestoreStatusInfo info,
			RestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		return save(row, info.getId()) ? RestoreMapper.getBaClientDirRestoreStatusInfo(row) : null;
	}

	/**
	 * Records the status of a file inside the directory.
	 */
	public void saveBaClientDirRestoreFileFailOrSuccessInfo(BaClientFileRestoreStatusInfo info,
			BaClientDirRestoreStatusInfo dirInfo, RestoreJobInfo job) {
		RestoreStatus row = RestoreMapper.getRestoreStatus(info);
		row.setJobID(job.getJobId());
		row.setDirID(dirInfo.getId());
		save(row, info.getId());
	}

	public List<IBaClientFileRestoreStatusInfo> getBaClientRestoreFilesFromJobInfo(RestoreJobInfo job) {
		List<IBaClientFileRestoreStatusInfo> files = new ArrayList<IBaClientFileRestoreStatusInfo>();
		for (RestoreStatus row : statusRows(job)) {
			if (!row.getDirStatus() && row.getDirID() == null) {
				files.add(RestoreMapper.getBaClientFileRestoreStatusInfo(row));
			}
		}
		return files;
	}

	/**
	 * @return the directories of the job; the failed ones only with getFailedItems
	 */
	public List<IBaClientDirRestoreStatusInfo> getBaClientRestoreDirectoriesFromJobInfo(RestoreJobInfo job,
			boolean getFailedItems) {
		List<IBaClientDirRestoreStatusInfo> dirs = new ArrayList<IBaClientDirRestoreStatusInfo>();
		for (RestoreStatus row : statusRows(job)) {
			if (row.getDirStatus() && (getFailedItems || !"Failed".equals(row.getStatus()))) {
				dirs.add(RestoreMapper.getBaClientDirRestoreStatusInfo(row));
			}
		}
		return dirs;
	}

	private List<RestoreStatus> statusRows(RestoreJobInfo job) {
		return select(RestoreStatus.SELECT_BY_JOB, "jobID", job.getJobId());
	}

	private List<IRestoreJobInfo> toJobInfos(List<RestoreJob> rows) {
		List<IRestoreJobInfo> jobs = new ArrayList<IRestoreJobInfo>();
		for (RestoreJob row : rows) {
			jobs.add(RestoreMapper.getRestoreJobInfo(row));
		}
		return jobs;
	}
}
