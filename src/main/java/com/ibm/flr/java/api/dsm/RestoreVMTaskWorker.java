/*
 * Runs a VM restore as a background task tied to one session context and records its progress in a
 * restore job record. The caller must call setTaskInfo first, then initialize, which saves a job
 * with status "Running" under the task id, then call. call gets a DSM API connection from the
 * session and builds a DSMAPI instance for this task. It pauses the session timeout timer, runs
 * the restore and marks the job failed on error. Its finally block sets the task's final state and
 * restarts the timer when no other restore or backup task of the context is still open. setCancel,
 * which may run on another thread, shares the cancel flag and the dsmApi field with call.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class RestoreVMTaskWorker implements IFlrTaskWorker<ITaskResult> {
	/**
	 * Volatile so that a cancel set from another thread is seen by call and getIsCanceled.
	 */
	private volatile Boolean canceled = false;
	
	private String contextId;
	private ArrayList<String> vmNameList; 
	private ArrayList<Long> backupIdList; 
	private ArrayList<String> newVmNameList;
	private ArrayList<String> targetPathList;
	private FlrSessionManager sessionMgr;
	private FlrTaskManager taskMgr;
	private RestoreVMJobInfo restoreVMJob;
	private RestoreVMDao restoreVMDao;
	private ITaskInfo  taskInfo;
	/**
	 * Assigned only inside call, so it stays null until the restore connection exists; setCancel
	 * before then only records the flag.
	 */
	private IDSMAPI dsmApi = null;
	private String restoreType;
	private String autoStart;
	
	public RestoreVMTaskWorker(FlrSessionManager sessionMgr, FlrTaskManager taskMgr, String contextId, 	ArrayList<String> vmNameList, ArrayList<Long> backupIdList, ArrayList<String> newVmNameList, ArrayList<String> targetPathList, String restoreType, String autoStart) {
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
		this.contextId = contextId;
		this.vmNameList = vmNameList;
		this.backupIdList = backupIdList;
		this.newVmNameList = newVmNameList;
		this.targetPathList = targetPathList;
		this.restoreType = restoreType;
		this.autoStart = autoStart;
	}

	@Override
	public ITaskResult call() throws Exception {
		TaskResult taskResult = new TaskResult();
		// If no session exists for the context, the try body does nothing, taskResult has no
		// RCObject, and finally marks the task failed unless it was canceled.
		FlrSessionContext taskCtx = this.sessionMgr.getSession(this.contextId);
		
		try {
			// Requires setTaskInfo to have been called, as this dereferences taskInfo.
			this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
			IDSMAPI dsmAPI = null;
			FLRLog.setLogContext(taskCtx, APIAction.RESTORE_VM);
			
			if (null != taskCtx){
				// Fixed to "WINDOWS", so the branch below uses the HTTP-port constructor with the
				// data-center node name.
				String vmOsType = "WINDOWS";
				dsmAPI = taskCtx.getDsmAPIInstance(vmOsType);
				
				if (dsmAPI == null)
				{
					// Fallback when the session holds no API instance for this OS type.
					dsmAPI = com.ibm.flr.java.api.dsm.DSMAPI.getDsmApi(this.contextId, this.sessionMgr, taskCtx, true, "", "");
				}

				if (dsmAPI != null)
				{
					if (vmOsType.equalsIgnoreCase("WINDOWS"))
					{
						// A separate DSMAPI for this task, built from the session API's host and
						// HTTP port; finally closes it.
						dsmApi = new  com.ibm.flr.java.api.dsm.DSMAPI(dsmAPI.getHostIPAddress(),dsmAPI.getHttpPort(), taskCtx.getAuthenticationInfo().getDcNodeName());
					}
					else
					{
						dsmApi = new  com.ibm.flr.java.api.dsm.DSMAPI(dsmAPI.getHostIPAddress(),Integer.toString(dsmAPI.getTcpPort()),taskCtx.getDsmAPIInstance());
					}
					
					// A cancel that arrived before dsmApi was assigned is forwarded now.
					if (Boolean.TRUE.equals(this.canceled))
						this.dsmApi.setRestoreVMCancel(true, this.restoreVMJob, this.restoreVMDao);
					
					// Stops the session timeout so a long restore does not expire the session;
					// finally restarts it only when no other restore or backup task is open.
					this.sessionMgr.killTimeoutTimer(taskCtx);
			
					RCObject rcObj = this.dsmApi.doRestoreVM(this.vmNameList, this.backupIdList, this.newVmNameList, this.targetPathList, this.restoreType, this.autoStart, restoreVMDao, restoreVMJob, taskCtx.getAuthenticationInfo().getDcNodeName());
					// Mark a job that is still running as failed when the restore returned an error
					if(rcObj.getRC() != 0)
					{
						// Only a job still "Running" is changed, so a final status already written
						// during the restore is kept.
						if(this.restoreVMJob.getStatus().equalsIgnoreCase("Running"))
						{
							this.restoreVMJob.setStatus("Failed");
							this.restoreVMJob.setRC((short) 12);
							this.restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
							this.restoreVMDao.saveRestoreVMJobInfo(this.restoreVMJob);
						}
					}
					taskResult.setRCObject(rcObj);
				}
				else
				{
					FLRTrace.trace("Failed to create dsmAPI.");
					// The job gets RC 12 and status Failed, while the task result gets RC 109,
					// which makes finally mark the task failed.
					this.restoreVMJob.setStatus("Failed");
					this.restoreVMJob.setRC((short) 12);
					this.restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
					this.restoreVMDao.saveRestoreVMJobInfo(this.restoreVMJob);
					
					RCObject rcObj = new RCObject((short)109);
					taskResult.setRCObject(rcObj);
				}
			}
			
		} catch (Exception ex) {
			// Rethrown unchanged; the finally block still closes the session and sets the task
			// state.
			throw ex;
		} finally {
			// Checks the field, not the local dsmAPI, so only the per-task connection is closed.
			if (dsmApi != null)
				this.dsmApi.closeSession();
				
			if (null != this.taskInfo){
				RCObject rcObject = taskResult.getRCObject();
				// Cancel wins over the result: a canceled task ends CANCELED even when the restore
				// returned OK.
				if (this.getIsCanceled())
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
				else if(null != rcObject && rcObject.isOK()){
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
				} else {
					if (null != rcObject)
						FLRTrace.trace(Level.ERROR, "Restore error. rc:" + rcObject.getRC() + ", message:" + rcObject.getMsg());
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
				}
				
				this.taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
			}
			
			// An entry counts as active when its type is restore, restore VM or backup VM and its
			// end time is still the empty string; the end time set above marks this task finished.
			Boolean hasActiveTask = false;
			List<TaskInfo> taskList =  this.taskMgr.getTasksByContextId(this.contextId);
			for(TaskInfo task : taskList){
				if((task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE) || task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE_VM) || task.getTaskType().equals(FlrTaskManager.TASK_TYPE_BACKUP_VM))&& task.getEndTime().equals("")){
					hasActiveTask = true;
					break;
				}
			}
			if(!hasActiveTask)
				this.sessionMgr.startTimeoutTimer(taskCtx);
			
			FLRLog.removeLogContext();
		}
		
		return taskResult;
	}
	
	@Override
	public ICommonResponse initialize (){
		ICommonResponse response = new CommonResponse();
		response.setStatusRC((short)0);
		
		this.restoreVMDao = new RestoreVMDao();
		
		//Create restore VM job info in the database
		this.restoreVMJob = (RestoreVMJobInfo)createRestoreVMJobInDb(this.restoreVMDao, "Running", this.taskInfo.getTaskId());
		if(null == this.restoreVMJob){
			FLRLog.log(Level.ERROR, Short.valueOf((short)4510));
			FLRTrace.trace("Error creating ResoreVMJobInfo from database, rc=4510");
			response.setStatusRC((short)4510);
		}
		
		return response;
	}
		
	@Override
	public String getContextId() { return this.contextId; }
	@Override
	public void setContextId(String contextId) { this.contextId = contextId; }
	
	@Override
	public ITaskInfo getTaskInfo() { return this.taskInfo; }
	@Override
	public void setTaskInfo(ITaskInfo taskInfo) {this.taskInfo = taskInfo; }
	
	@Override
	public Boolean getCancel() { return this.canceled; }
	
	@Override
	public void setCancel(Boolean canceled) {
		this.canceled = canceled;
		
		// Forwarded to the running restore only once call has built dsmApi.
		if (canceled == true && this.dsmApi != null)
			this.dsmApi.setRestoreVMCancel(canceled, this.restoreVMJob, this.restoreVMDao);
	}
	
	@Override
	public Boolean getIsCanceled() {
		Boolean isCanceled = getCancel();
		
		if (isCanceled == false && this.taskInfo.getMayInterruptIfRunning() == true)
			isCanceled = Thread.currentThread().isInterrupted();
		
		return isCanceled;
	}
	
	/**
	 * Builds a job with zeroed counters, an empty end time and the current start time, using
	 * message as its status; the DAO's return value is passed back, and null makes initialize
	 * report 4510.
	 */
	private IRestoreVMJobInfo createRestoreVMJobInDb(RestoreVMDao restoreVMDao, String message, String taskId){
		RestoreVMJobInfo job = new RestoreVMJobInfo();
		job.setTaskId(taskId);
		job.setRC((short)0);
		job.setTotalBytesTransferred(0L);
		job.setNetworkTransferRate(0D);
		job.setAggregateTransferRate(0D);
		job.setEndTime("");
		job.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		job.setLastUpdateTime("");
		job.setVmNameList(this.vmNameList);
		job.setBackupIdList(this.backupIdList);
		job.setNewVmNameList(this.newVmNameList);
		job.setTargetPathList(this.targetPathList);
		job.setRestoreVMStatusMessage("");
		job.setLastErrorMessage("");
		job.setStatus(message);
		job.setObjectsCompleted(0);
		job.setObjectsFailed(0);
		job.setObjectsInspected(0);
		
		IRestoreVMJobInfo persistedJobInfo = restoreVMDao.saveRestoreVMJobInfo(job);
		
		return persistedJobInfo;
	}
}
