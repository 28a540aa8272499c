/*
 * Runs one Defender VM backup or one Defender VM restore as a task, with the mode fixed by which
 * constructor is used. The caller must call setTaskInfo before initialize, because initialize
 * reads the task id to create the job record in the database. setStartStatus and call both need
 * that record, so they must come after initialize. call opens a separate DSM API session from the
 * session context, stops the session timeout timer, runs the operation and records the outcome on
 * both the job record and the task info. setCancel may run on another thread and forwards
 * cancellation to the running session through the volatile fields.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.db.dao.DefenderRestoreVMDao;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Worker that performs a Defender VM backup or a Defender VM restore.
 */
public class DefenderVMTaskWorker implements IFlrTaskWorker<ITaskResult>{	
	/**
	 * Written by setCancel from another thread and read by call on the worker thread, so it is
	 * volatile.
	 */
	private volatile Boolean canceled = false;
	private String contextId;
	private FlrSessionManager sessionMgr;
	private FlrTaskManager taskMgr;	
	//Defender Restore 
	private DefenderRestoreRequest defenderRestoreRequest;
	private DefenderRestoreVMJobInfo defenderRestoreVMJob;
	private DefenderRestoreVMDao defenderRestoreVMDao;
	
	//Defender Backup
	private DefenderBackupRequest defenderBackupRequest;
	private DefenderBackupVMsJobInfo defenderBackupVMsJob;
	private DefenderBackupVMsDao  defenderBackupVMsDao; 
	private ITaskInfo taskInfo;
	/**
	 * Null until call builds the per-run API instance. setCancel reads these from another thread
	 * to pass the cancel request to a running operation.
	 */
	private volatile IDSMAPI restoreDsmApi = null;
	private volatile IDSMAPI backupDsmApi = null;	
	private String nodeName;	
	private String hypervisorType;
	/**
	 * Set by each constructor to one of the two constants below. Every branch tests only for the
	 * backup value, so any other value takes the restore path.
	 */
	private int taskWorkerType = 0;
	
	public static final int TASK_WORKER_VMBACKUP = 1;
	public static final int TASK_WORKER_VMRESTORE = 2;
	
	/**
	 * Restore mode. hypervisorType is passed on only to the restore operation.
	 */
	public DefenderVMTaskWorker(
			FlrSessionManager sessionMgr,
			FlrTaskManager taskMgr,
			String contextId,
			DefenderRestoreRequest restoreRequest,
			String nodeName, 
			String hypervisorType) {
		
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
		this.contextId = contextId;
		this.defenderRestoreRequest = restoreRequest;
		this.nodeName = nodeName;
		this.hypervisorType = hypervisorType;		
		this.taskWorkerType = TASK_WORKER_VMRESTORE;
	}
	
	/**
	 * Backup mode. hypervisorType stays null because the backup path never uses it.
	 */
	public DefenderVMTaskWorker(
			FlrSessionManager sessionMgr,
			FlrTaskManager taskMgr,
			String contextId,
			DefenderBackupRequest backupRequest,
			String nodeName) {
		
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
		this.contextId = contextId;
		this.defenderBackupRequest = backupRequest;
		this.nodeName = nodeName;	
		this.taskWorkerType = TASK_WORKER_VMBACKUP;
	}
	
	/**
	 * Follows this order: mark task and job state, get or create the context's DSM API, build a
	 * private DSMAPI from its host and port, stop the timeout timer, run the operation, then
	 * settle the final task state in finally. The task's RC object is 0 on early cancel, 109 when
	 * no API session can be made, otherwise the operation's RC. With no session context it stays
	 * null.
	 */
	@Override
	public ITaskResult call() throws Exception {
		
		TaskResult taskResult = new TaskResult();	
		FlrSessionContext taskCtx =  this.sessionMgr.getSession(contextId);
		
		try{
			RCObject rcObj = null;
			// A cancel that arrives before the worker starts is shown as CANCELING. The finally
			// block later turns it into CANCELED through getIsCanceled.
			if(this.canceled){
				this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELING);
			}else{
				this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
			}
			
			if(taskWorkerType == TASK_WORKER_VMBACKUP){
				// Cancel before start: the backup job is stored with status CANCELING, RC 4 and an
				// end time, and the task result is RC 0, so the operation never runs.
				if(canceled == true){
					defenderBackupVMsJob.setStatus(FlrTaskManager.STATUS_TASK_CANCELING);
					defenderBackupVMsJob.setRC((short) 4);
					defenderBackupVMsJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));										
					defenderBackupVMsJob = (DefenderBackupVMsJobInfo) defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);
					rcObj = new RCObject((short) 0);
					taskResult.setRCObject(rcObj);			
					return taskResult;
				}				
				defenderBackupVMsJob.setStatus(FlrTaskManager.STATUS_TASK_RUNNING);							
				// The saved object returned by the DAO replaces the field, so later updates and
				// the API call use the persisted copy.
				defenderBackupVMsJob = (DefenderBackupVMsJobInfo) defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);
				FLRLog.setLogContext(taskCtx, APIAction.BACKUP_VM);
				
			}else {
				 if(canceled == true){					
					// The restore job records the early cancel as "Canceled" with RC 0, while the
					// backup path above stores CANCELING with RC 4.
					defenderRestoreVMJob.setStatus("Canceled");
					defenderRestoreVMJob.setRC((short) 0);
					defenderRestoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
					defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
					rcObj = new RCObject((short) 0);
					taskResult.setRCObject(rcObj);			
					return taskResult;
				 }
				defenderRestoreVMJob.setStatus("Running");		
				defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
				FLRLog.setLogContext(taskCtx, APIAction.RESTORE_VM);
			}
			
			IDSMAPI dsmAPI =  null;
			
			// With no session context the method returns a result with no RC object. The finally
			// block then marks the task FAILED unless it was canceled.
			if(taskCtx != null ){							
				String client = taskCtx.getAuthenticationInfo().getComputerName(); 
				String nodeId = taskCtx.getAuthenticationInfo().getUserName();
				String nodeAdminId = taskCtx.getUserName();
				String password = taskCtx.getUserPassword();
				Integer httpPort = taskCtx.getHttpPort();				
				dsmAPI = taskCtx.getDsmAPIInstance();			
				
				// Check if there is an active dsmAPI (client session)
				if (dsmAPI == null){
					//Form a new session associated with the taskCtx.
					dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, client, nodeId, nodeAdminId, password, httpPort, taskCtx.getAuthenticationInfo().getDcNodeName() );
					// The job is stored as Failed with RC 12 and an end time, while the task
					// result carries RC 109.
					if (dsmAPI == null) {
						FLRTrace.trace("Failed to create dsmAPI.");						
						if(taskWorkerType == TASK_WORKER_VMBACKUP){
							defenderBackupVMsJob.setStatus("Failed");
							defenderBackupVMsJob.setRC((short) 12);	
							defenderBackupVMsJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
							defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);	
						}else{							
							defenderRestoreVMJob.setStatus("Failed");
							defenderRestoreVMJob.setRC((short) 12);
							defenderRestoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
							defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
						}						
						rcObj = new RCObject((short) 109);
						taskResult.setRCObject(rcObj);	
						return taskResult;
					}
					FLRTrace.trace("api session created."+ ((DSMAPI)dsmAPI).imGetSessID() +"'");
				} else {
					FLRTrace.trace("Using existing api session with id '"+ ((DSMAPI)dsmAPI).imGetSessID() +"'");
				}
				// The operation gets its own DSMAPI built from the context API's host and port.
				// The finally block closes only this instance and leaves the context's instance
				// open for reuse.
				if(taskWorkerType == TASK_WORKER_VMBACKUP){
					backupDsmApi = new DSMAPI(
							dsmAPI.getHostIPAddress(),
							dsmAPI.getHttpPort(),
							nodeId,
							nodeAdminId,
							password,
							taskCtx.getAuthenticationInfo().getDcNodeName()
							);
				}else{
					restoreDsmApi = new DSMAPI(
							dsmAPI.getHostIPAddress(),
							dsmAPI.getHttpPort(),
							nodeId,
							nodeAdminId,
							password,
							taskCtx.getAuthenticationInfo().getDcNodeName()
							);
				}
				
				// The session must not time out during a long backup or restore. The timer is
				// restarted in finally only if no similar task is still open.
				this.sessionMgr.killTimeoutTimer(taskCtx);
				
				if(taskWorkerType == TASK_WORKER_VMBACKUP){
					rcObj = backupDsmApi.doDefenderBackupVMs(defenderBackupRequest,defenderBackupVMsDao,defenderBackupVMsJob, nodeName,client, nodeId, nodeAdminId, password);
					// A nonzero RC overwrites the job as Failed with RC 12 only while its status
					// still reads "Running" (ignoring case), so any other status already set on
					// the job object is kept.
					if (rcObj.getRC() != 0) {
						String status = defenderBackupVMsJob.getStatus();
						// only update the job record if it was still showing as running
						if (status.equalsIgnoreCase("Running"))
						{
							defenderBackupVMsJob.setStatus("Failed");
							defenderBackupVMsJob.setRC((short) 12);
							defenderBackupVMsJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
							defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);
						}			
					}
				}else{
					rcObj = restoreDsmApi.doDefenderRestoreVM(defenderRestoreRequest, defenderRestoreVMDao,defenderRestoreVMJob, nodeName, hypervisorType, client, nodeId, nodeAdminId, password);
					if (rcObj.getRC() != 0) {
						String status = defenderRestoreVMJob.getStatus();
						// only update the job record if it was still showing as running
						if (status.equalsIgnoreCase("Running")) {
							defenderRestoreVMJob.setStatus("Failed");
							defenderRestoreVMJob.setRC((short) 12);
							defenderRestoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
							defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
						}
					}
				}				
				
				taskResult.setRCObject(rcObj);
				return taskResult;
				
			} else {
				return taskResult;
			} 
			
		} catch (Exception e) {
			
			// The exception goes to the caller unchanged, and the finally block still closes
			// sessions and sets the task state.
			throw e;
			
		} finally {
			
			// Regardless of the state of the task we need to close the dsmAPI session
			if(this.restoreDsmApi != null){
				this.restoreDsmApi.closeSession();				
			}	
			
			if(this.backupDsmApi != null){
				this.backupDsmApi.closeSession();
				this.backupDsmApi = null;
			}
			
			// Cancellation wins over the RC. An OK RC gives SUCCESS. Anything else, including a
			// null RC object, gives FAILED, and the error is traced when an RC is available.
			if (null != this.taskInfo) {
				RCObject rcObject = taskResult.getRCObject();
				if(getIsCanceled()) {
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
				} else if( null != rcObject && rcObject.isOK() == true ) {
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
				} else {
					if (null != rcObject) {
						if(taskWorkerType == TASK_WORKER_VMBACKUP){
							FLRTrace.trace(Level.ERROR, "Backup error. rc:"+rcObject.getRC()+", message:"+rcObject.getMsg());
						}else{
							FLRTrace.trace(Level.ERROR, "Restore error. rc:"+rcObject.getRC()+", message:"+rcObject.getMsg());	
						}
					}
					this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
				}
				this.taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));				
			}
			// restart the session timeout only when no other restore or backup task is still active
			Boolean hasActiveTask=false;
			List<TaskInfo> taskList = taskMgr.getTasksByContextId(contextId);
			for(TaskInfo task:taskList) {				
				if( (task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE) ||
						task.getTaskType().equals(FlrTaskManager.TASK_TYPE_RESTORE_VM) || 
						task.getTaskType().equals(FlrTaskManager.TASK_TYPE_BACKUP_VM))
						&& task.getEndTime().equals("") ) {
					hasActiveTask = true;
					break;
				}
			}		
			
			if (!hasActiveTask) {
				this.sessionMgr.startTimeoutTimer(taskCtx);
			}
			// Clears the log context set for BACKUP_VM or RESTORE_VM before the work started.
			FLRLog.removeLogContext();
		
		}
		
	}

	/**
	 * Creates the job record in the database with status "Running" and returns status RC 0, or
	 * 4510 when the DAO returns no saved job. taskInfo must be set first. On 4510 the job field is
	 * null, so setStartStatus and call must not run.
	 */
	@Override
	public ICommonResponse initialize() {
		
		ICommonResponse response = new CommonResponse();
		response.setStatusRC((short) 0);
		if(taskWorkerType == TASK_WORKER_VMBACKUP){
			defenderBackupVMsDao = new DefenderBackupVMsDao();
			defenderBackupVMsJob = (DefenderBackupVMsJobInfo) createDefenderBackupVMsJobInDb(defenderBackupVMsDao,"Running",this.taskInfo.getTaskId());
			if(null == defenderBackupVMsJob ) {
				FLRLog.log(Level.ERROR, (short) 4510);
				FLRTrace.trace("Error creating BackupVMsJobInfo from database, rc=4510");
				response.setStatusRC((short) 4510);
			}       	
		}else{
			defenderRestoreVMDao = new DefenderRestoreVMDao();	
			defenderRestoreVMJob = (DefenderRestoreVMJobInfo) createDefenderRestoreVMJobInDb(defenderRestoreVMDao,"Running",this.taskInfo.getTaskId());
			if(null == defenderRestoreVMJob) {
				FLRLog.log(Level.ERROR, (short) 4510);
				FLRTrace.trace("Error creating ResoreVMJobInfo from database, rc=4510");
				response.setStatusRC((short) 4510);
			}
		}			
		
		return response;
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
		return this.taskInfo;
	}
	
	@Override
	public void setTaskInfo(ITaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}
	
	@Override
	public Boolean getCancel() {
		return this.canceled;
	}
	
	/**
	 * The flag is set before the API is checked, so a cancel that arrives before call builds its
	 * DSMAPI is still seen by call's start checks or by getIsCanceled in finally. Only a true
	 * value is forwarded to a running operation, together with the job and DAO so it can update
	 * the record.
	 */
	@Override
	public void setCancel(Boolean canceled) {
		
		// This is an interruption request
		this.canceled = canceled;

		if(canceled){			
			if(taskWorkerType == TASK_WORKER_VMBACKUP){
				IDSMAPI api = this.backupDsmApi;
				if (api != null) {
					api.setDefenderBackupVMsCancel(canceled, defenderBackupVMsJob, defenderBackupVMsDao);
				}
			}else{
				IDSMAPI api = this.restoreDsmApi;
				if (api != null) {
					api.setDefenderRestoreVMCancel(canceled,defenderRestoreVMJob,defenderRestoreVMDao);
				}
			}
		}
	}

	/**
	 * Counts as canceled if the flag is set or, when the task allows interruption while running,
	 * if the current thread's interrupt flag is set. This is evaluated on whichever thread calls
	 * it.
	 */
	@Override
	public Boolean getIsCanceled() {
		Boolean isCanceled = getCancel();
		if ( !isCanceled) {
			if (this.taskInfo.getMayInterruptIfRunning()) {
				isCanceled = Thread.currentThread().isInterrupted();
			}
		}
		return isCanceled;
	}

	/**
	 * Builds a backup job with every counter and rate at zero, empty end and last-update times,
	 * start and backup dates set to now, and the VM names taken from the request. It returns the
	 * DAO's saved object, which initialize checks for null.
	 */
	private IDefenderBackupVMsJobInfo createDefenderBackupVMsJobInDb( DefenderBackupVMsDao defenderBackupVMsDao,String message, String taskId ) {
		
		DefenderBackupVMsJobInfo job = new DefenderBackupVMsJobInfo();
		job.setTaskId(taskId);
		job.setRC((short) 0);
		job.setTotalBytesTransferred(0L);
		job.setNetworkTransferRate(0);
		job.setAggregateTransferRate(0);
		job.setBackupDate(FlrDateUtils.timeToISOFormat(new Date()));
		job.setEndTime("");
		job.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		job.setLastUpdateTime("");
		job.setVmNameList(this.defenderBackupRequest.getVmNameList());
		job.setLastErrorMessage("");
		job.setStatus(message);
		job.setObjectsBackedUp(0);
		job.setObjectsEncrypted(0);
		job.setObjectsFailed(0);
		job.setObjectsInspected(0);
		job.setObjectsMarkedInactive(0);
		job.setObjectsRebound(0);
		job.setObjectsSkipped(0);
		job.setObjectsUpdated(0);
		job.setTotalBytesInspected(0L);
		job.setTotalBytesTransferred(0L);
		
		IDefenderBackupVMsJobInfo persistedJobInfo = defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(job);
		
		return persistedJobInfo;
	}
	
	/**
	 * Builds a restore job with zero counters and rates, empty end and last-update times, and the
	 * VM name, backup id, new name, restore type and target datacenter, datastore and host copied
	 * from the request. It returns the saved object.
	 */
	private IDefenderRestoreVMJobInfo createDefenderRestoreVMJobInDb( DefenderRestoreVMDao defenderRestoreVMDao, String message, String taskId ) {		
		
		DefenderRestoreVMJobInfo job = new DefenderRestoreVMJobInfo();
		job.setTaskId(taskId);
		job.setRC((short) 0);		
		job.setTotalBytesTransferred(0L);
		job.setNetworkTransferRate(0.0);
		job.setAggregateTransferRate(0.0);
		job.setEndTime("");
		job.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		job.setLastUpdateTime("");
		job.setVmName(this.defenderRestoreRequest.getVmName());
		job.setBackupId(this.defenderRestoreRequest.getBackupId());
		job.setNewVmName(this.defenderRestoreRequest.getNewVmName());
		job.setVmRestoreType(this.defenderRestoreRequest.getVmRestoreType());
		job.setDatacenter(this.defenderRestoreRequest.getDatacenter());
		job.setDatastore(this.defenderRestoreRequest.getDatastore());
		job.setHost(this.defenderRestoreRequest.getHost());		
		job.setRestoreVMStatusMessage("");
		job.setLastErrorMessage("");
		job.setStatus(message);
		job.setObjectsCompleted(0);
		job.setObjectsFailed(0);
		job.setObjectsInspected(0);	
		
		IDefenderRestoreVMJobInfo persistedJobInfo = defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(job);
		return persistedJobInfo;
	}

	public int getTaskWorkerType() {
		return taskWorkerType;
	}
	
	/**
	 * Requires a successful initialize, since it saves the job field through the DAO. The task and
	 * the job are both marked STARTING, and the saved copy replaces the field.
	 */
	public void setStartStatus() {
		this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_STARTING);
		if(taskWorkerType == TASK_WORKER_VMBACKUP){			
			defenderBackupVMsJob.setStatus(FlrTaskManager.STATUS_TASK_STARTING);
			defenderBackupVMsJob = (DefenderBackupVMsJobInfo) defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);
		}else{	
			defenderRestoreVMJob.setStatus(FlrTaskManager.STATUS_TASK_STARTING);
			defenderRestoreVMJob = (DefenderRestoreVMJobInfo) defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
		}
	}
	
	/**
	 * Acts only when the task is neither RUNNING nor CANCELING, so a live or cancelling run is
	 * left alone. It reloads the job by id so that fields written elsewhere are kept, then stores
	 * it as FAILED with RC 181, one failed object and end and update times, and ends the task as
	 * FAILED.
	 */
	public void setFailed() {    	
        if ((this.taskInfo.getTaskState() != FlrTaskManager.STATUS_TASK_RUNNING) &&
                (this.taskInfo.getTaskState() != FlrTaskManager.STATUS_TASK_CANCELING)  ) {
            short rc = 181; // default
            
            if(taskWorkerType == TASK_WORKER_VMBACKUP){
            	defenderBackupVMsJob = (DefenderBackupVMsJobInfo) defenderBackupVMsDao.getDefenderBackupVMsJobInfoByID(defenderBackupVMsJob.getJobId());                
                defenderBackupVMsJob.setObjectsFailed(1);
                defenderBackupVMsJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                defenderBackupVMsJob.setRC(rc);
                defenderBackupVMsJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));                
                defenderBackupVMsJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);                
                defenderBackupVMsJob = (DefenderBackupVMsJobInfo) defenderBackupVMsDao.saveDefenderBackupVMsJobInfo(defenderBackupVMsJob);
            }else{
            	defenderRestoreVMJob = (DefenderRestoreVMJobInfo) defenderRestoreVMDao.getDefenderRestoreVMJobInfoByID(defenderRestoreVMJob.getJobId());                 
                defenderRestoreVMJob.setObjectsFailed(1);
                defenderRestoreVMJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                defenderRestoreVMJob.setRC(rc);
                defenderRestoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));                
                defenderRestoreVMJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);                
                defenderRestoreVMJob = (DefenderRestoreVMJobInfo) defenderRestoreVMDao.saveDefenderRestoreVMJobInfo(defenderRestoreVMJob);
            }       	
            
            this.taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
            this.taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        
        }    	
	}

	/**
	 * Looks up the session by the current context id and stops its timeout timer, logging to the
	 * trace and to standard output.
	 */
	public void stopTimeoutTimer(){
		FLRTrace.trace("Stop timeout timer on "+contextId);
		System.out.println("Stop timeout timer on "+ contextId);
		FlrSessionContext ctx = this.sessionMgr.getSession(contextId);
		this.sessionMgr.killTimeoutTimer(ctx);
	}
	
	/**
	 * Restarts the session's timeout timer regardless of other open tasks, unlike the check at the
	 * end of call.
	 */
	public void startTimeoutTimer(){
		FLRTrace.trace("Start timeout timer on "+contextId);
		System.out.println("Start timeout timer on "+ contextId);
		FlrSessionContext ctx = this.sessionMgr.getSession(contextId);
		this.sessionMgr.startTimeoutTimer(ctx);
	}

}
