/*
 * Runs one virtual machine backup as a cancellable task. initialize stores a "Running" backup job
 * through BackupDao. call gets a DSM API instance from the session context, builds a separate
 * DSMAPI from that instance's host and port, and runs doBackup, marking the job failed when it is
 * still running after an error. Its finally block closes the backup session, sets the task's final
 * state, and restarts the session timeout timer once no restore or backup task in the context is
 * unfinished. Call setTaskInfo before initialize, and initialize before call, because each step
 * uses the state the previous one stores.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class BackupTaskWorker implements IFlrTaskWorker<ITaskResult> {
	/**
	 * Volatile so that a cancel set from another thread through setCancel is seen by the thread
	 * running call.
	 */
	private volatile Boolean canceled = false;
	private String contextId;
	private ArrayList<String> vmNameList;
	private String backuptype;
	private String mode;
	private Boolean updateGuid = false;
	private int nAppConsistentAttempts;
	private int nCrashConsistentAttempts;
	private byte diskProtection;
	private String dcNodeName = "";
	private String dmNodeName = "";
	private String tagSchedule = "";
	private FlrSessionManager sessionMgr;
	private FlrTaskManager taskMgr;
	private BackupJobInfo backupJob;
	private BackupDao backupDao;
	private ITaskInfo taskInfo;
	/**
	 * Stays null until call builds it, so a cancel that arrives earlier only sets the flag and is
	 * not forwarded to a running backup.
	 */
	private IDSMAPI backupAPI = null;

	public BackupTaskWorker(FlrSessionManager sessionMgr, FlrTaskManager taskMgr, String contextId, ArrayList<String> vmNameList, String backuptype, String mode, Boolean updateGuid, int nAppConsistentAttempts, int nCrashConsistentAttempts, byte diskProtection, String tagSchedule, String dcNodeName, String dmNodeName) {
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;

		this.contextId = contextId;
		this.vmNameList = vmNameList;
		this.backuptype = backuptype;
		this.mode = mode;
		this.updateGuid = updateGuid;
		this.nAppConsistentAttempts = nAppConsistentAttempts;
		this.nCrashConsistentAttempts = nCrashConsistentAttempts;
		this.diskProtection = diskProtection;
		this.tagSchedule = tagSchedule;
		this.dcNodeName = dcNodeName;
		this.dmNodeName = dmNodeName;
	}

	@Override
	public String getContextId() {
		return contextId;
	}

	@Override
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	@Override
	public ITaskInfo getTaskInfo() {
		return taskInfo;
	}

	@Override
	public void setTaskInfo(ITaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	@Override
	public Boolean getCancel() {
		return canceled;
	}

	@Override
	public void setCancel(Boolean canceled) {
		this.canceled = canceled;
		if (canceled && backupAPI != null) {
			// Cancel current backup in the case it's
			// in progress.
			backupAPI.setBackupCancel(canceled, backupJob, backupDao);
		}
	}

	@Override
	public Boolean getIsCanceled() {
		Boolean isCanceled = getCancel();
		// The explicit flag takes precedence; thread interruption only counts when the task allows
		// interrupting while running. This dereferences taskInfo, so it must be set first.
		if (!isCanceled && taskInfo.getMayInterruptIfRunning()) {
			isCanceled = Thread.currentThread().isInterrupted();
		}
		return isCanceled;
	}

	@Override
	public ICommonResponse initialize() {
		ICommonResponse response = new CommonResponse();
		// Zero is the success code; it is replaced by 4510 only when the DAO returns no job.
		response.setStatusRC((short) 0);
		// Create the backup job in the database.
		this.backupDao = new BackupDao();
		// Needs taskInfo already set for the task id; the job starts "Running" with both start
		// time and backup date set to now.
		this.backupJob = (BackupJobInfo) createBackupJobInDb(this.backupDao, "Running", FlrDateUtils.timeToISOFormat(new Date()), this.taskInfo.getTaskId());
		if (null == this.backupJob) {
			FLRLog.log(Level.ERROR, Short.valueOf((short) 4510));
			FLRTrace.trace("Error creating ResoreJobInfo from database, rc=4510");
			response.setStatusRC((short) 4510);
		}
		return response;
	}

	@Override
	public ITaskResult call() throws Exception {
		TaskResult taskResult = new TaskResult();

		// If the context is missing, the job is saved as failed and no RCObject is set, so the
		// finally block marks the task failed unless it was canceled.
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		try {
			taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);

			IDSMAPI dsmAPI = null;
			FLRLog.setLogContext(taskCtx, APIAction.BACKUP_VM);

			if (taskCtx != null) {
				// The OS of the machine running this code selects which cached DSM API instance is
				// reused.
				String vmOsType = ConfigUtils.isWindows() ? "WINDOWS" : "LINUX";
				dsmAPI = taskCtx.getDsmAPIInstance(vmOsType);
				if (dsmAPI == null) {
					dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, dcNodeName, dmNodeName);
				}
				if (dsmAPI != null) {
					// Get the correct dcNode
					String dcNodeToUse = dcNodeName;
					// An explicitly given dcNodeName wins; null or empty falls back to the node
					// from the session's authentication info.
					if ((dcNodeToUse == null) || (dcNodeToUse.isEmpty())) {
						dcNodeToUse = taskCtx.getAuthenticationInfo().getDcNodeName();
					}

					// Build the backupAPI instance from dsmAPI's host and port.
					backupAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(), dcNodeToUse);

					// The session timeout timer is stopped for the length of the backup and
					// restarted in the finally block only when no other backup or restore task is
					// still open.
					sessionMgr.killTimeoutTimer(taskCtx);

					// Tag the backup job with its schedule
					this.backupJob.setTagSchedule(tagSchedule);

					RCObject rcObj = backupAPI.doBackup(vmNameList, backuptype, mode, updateGuid, backupDao,
							this.backupJob, dcNodeToUse, nAppConsistentAttempts, nCrashConsistentAttempts, diskProtection);

					// Save the job as failed if doBackup failed while the job
					// was still marked as running.
					if ((rcObj.getRC() != 0) && (this.backupJob.getStatus().equalsIgnoreCase("Running"))) {
						this.backupJob.setStatus("Failed");
						this.backupJob.setRC((short) 12);
						this.backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
						this.backupJob.setStatus("Failed");
						// An error message already recorded on the job is preferred over the
						// generic message from the return object.
						if ((this.backupJob.getLastErrorMessage() == null || this.backupJob.getLastErrorMessage().isEmpty())) {
							this.backupJob.setLastErrorMessage(rcObj.getMsg());
						}
						this.backupDao.saveBackupJobInfo(this.backupJob);
					}
					taskResult.setRCObject(rcObj);

				} else {
					FLRTrace.trace("Failed to create dsmAPI.");

					saveJobAsFailed();

					// A result object is still set here, so the finally block logs its rc and
					// message rather than the null case.
					RCObject rcObj = new RCObject((short) 109);
					taskResult.setRCObject(rcObj);
				}
			} else {
				saveJobAsFailed();
			}
		} catch (Exception ex) {
			// The exception is rethrown after the finally block has closed the session and set the
			// task state.
			if (this.backupJob != null && "Running".equalsIgnoreCase(this.backupJob.getStatus())) {
				saveJobAsFailed();
			}
			throw ex;
		} finally {
			// backupAPI is closed on every path once it was built, including after an exception.
			if(backupAPI != null) {
				backupAPI.closeSession();
			}

			if (null != taskInfo) {
				RCObject rcObject = taskResult.getRCObject();
				// Order matters: a canceled task reports canceled even if doBackup returned OK,
				// and a missing RCObject counts as failed.
				if(getIsCanceled()) {
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
				} else if(null != rcObject && rcObject.isOK()) {
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
				} else {
					if (null != rcObject) {
						FLRTrace.trace(Level.ERROR, "Backup error. rc:"+rcObject.getRC()+", message:"+rcObject.getMsg());
					} else {
						FLRTrace.trace(Level.ERROR, "Backup error. rc:null, message:null");
					}
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
				}
				// Setting this task's end time first keeps it from counting as active below, when
				// it appears in the context's task list.
				taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
			}

			// Start timeout timer when no restore or backup task is still active.
			Boolean hasActiveTask = false;
			// A task counts as active when it is a restore, VM restore or VM backup whose end time
			// is still the empty string.
			List<TaskInfo> taskList = taskMgr.getTasksByContextId(contextId);
			for(TaskInfo task : taskList) {
				if ((task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE) || task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE_VM) ||
						task.getTaskType().equals(FlrTaskManager.TASK_TYPE_BACKUP_VM)) && task.getEndTime().equals("")){
					hasActiveTask = true;
					break;
				}
			}
			if (!hasActiveTask){
				sessionMgr.startTimeoutTimer(taskCtx);
			}

			// Clears the log context set at the start of call.
			FLRLog.removeLogContext();
		}

		return taskResult;
	}

	/**
	 * Saves the backup job as failed (rc 12) with the current time as its end time.
	 */
	private void saveJobAsFailed() {
		this.backupJob.setStatus("Failed");
		this.backupJob.setRC((short) 12);
		this.backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		this.backupDao.saveBackupJobInfo(this.backupJob);
	}

	/**
	 * Returns whatever the DAO hands back after saving. initialize treats a null result as error
	 * 4510. The empty end time and zeroed counters are the starting values that doBackup and the
	 * failure paths later overwrite.
	 */
	private IBackupJobInfo createBackupJobInDb(BackupDao backupDao, String message, String backupDate, String taskId) {
		// Create the backup job in the database.
		BackupJobInfo backupJob = new BackupJobInfo();
		backupJob.setTaskId(taskId);
		backupJob.setRC((short) 0);
		backupJob.setTotalBytesInspected(0L);
		backupJob.setTotalBytesTransferred(0L);
		backupJob.setNetworkTransferRate(0.0);
		backupJob.setAggregateTransferRate(0.0);
		backupJob.setEndTime("");
		backupJob.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		backupJob.setVmNameList(vmNameList);

		backupJob.setStatus(message);
		backupJob.setBackupDate(backupDate);
		IBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
}
