/*
 * Runs one search task for a session context. setTaskInfo must come first, because initialize
 * reads the task id to create the search job row through SearchDao, and call then uses that job
 * and DAO. call opens a separate DSMAPI session for the search and pauses the session timeout
 * around doSearch. Its finally block closes that session and sets the final task state and end
 * time. setCancel can reach a running search by forwarding the flag to the search session.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.Date;

import org.apache.logging.log4j.Level;

/**
 * Runs one file search in the mounts of a file restore session. initialize stores the search job
 * record, call searches the newest mount and records what it finds under the job.
 */
public class SearchTaskWorker implements IFlrTaskWorker<ITaskResult> {

	private String contextId;
	private String path;
	private String query;
	private volatile Boolean canceled = false;
	private FlrSessionManager sessionMgr;
	private SearchJobInfo searchJob;
	private SearchDao searchDao;
	private ITaskInfo taskInfo;
	/**
	 * Stays null until call creates the search session. setCancel and the final close both check
	 * for null, so a cancel before then only sets the flag.
	 */
	private IDSMAPI searchAPI = null;

	public SearchTaskWorker(FlrSessionManager sessionMgr, String contextId, String path, String query) {
		this.sessionMgr = sessionMgr;
		this.contextId = contextId;
		this.path = path;
		this.query = query;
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
		if (canceled && searchAPI != null) {
			searchAPI.setSearchCancel(canceled, searchJob, searchDao);
		}
	}

	@Override
	public Boolean getIsCanceled() {
		Boolean isCanceled = getCancel();
		// Thread interruption counts as a cancel only when the task allows interrupting a running
		// task; an explicit cancel counts either way.
		if (!isCanceled && taskInfo.getMayInterruptIfRunning()) {
			isCanceled = Thread.currentThread().isInterrupted();
		}
		return isCanceled;
	}

	@Override
	public ICommonResponse initialize() {
		ICommonResponse response = new CommonResponse();
		response.setStatusRC((short) 0);

		searchDao = new SearchDao();
		SearchJobInfo job = new SearchJobInfo();
		job.setTaskId(taskInfo.getTaskId());
		job.setContextId(contextId);
		job.setStatus("Running");
		job.setStatusRC((short) 0);
		// The DAO's result is kept as the job that doSearch and setCancel receive.
		searchJob = (SearchJobInfo) searchDao.saveSearchJobInfo(job);

		// A null from the DAO means the job was not saved.
		if (null == searchJob) {
			FLRLog.log(Level.ERROR, (short) 4510);
			FLRTrace.trace("Error creating SearchJobInfo in the database, rc=4510");
			// A failed save is reported only through the response status code, and searchJob stays
			// null.
			response.setStatusRC((short) 4510);
		}
		return response;
	}

	@Override
	public ITaskResult call() throws Exception {
		TaskResult taskResult = new TaskResult();
		try {
			taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			// An unknown context returns a result with no RC object, which the finally block
			// records as failed, or as canceled if a cancel is set.
			if (taskCtx == null) {
				return taskResult;
			}
			FLRLog.setLogContext(taskCtx, APIAction.BA);

			String vmOsType = taskCtx.getAuthenticationInfo().getVmOsType();
			IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance(vmOsType);
			// If no DSM API instance exists yet for this OS type, one is created for the context;
			// a null after that means no session could be set up.
			if (dsmAPI == null) {
				dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, "", "");
			}
			if (dsmAPI == null) {
				FLRTrace.trace("Failed to create dsmAPI.");
				taskResult.setRCObject(new RCObject((short) 109));
				return taskResult;
			}
			// The search runs on its own agent session, as a restore does.
			if (vmOsType.equalsIgnoreCase("WINDOWS")) {
				// Windows uses the HTTP port and the datacenter node name. Other types use the TCP
				// port as a string and the session's existing DSM API instance.
				searchAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(),
						taskCtx.getAuthenticationInfo().getDcNodeName());
			} else {
				searchAPI = new DSMAPI(dsmAPI.getHostIPAddress(), Integer.toString(dsmAPI.getTcpPort()),
						taskCtx.getDsmAPIInstance());
			}

			// The session must not time out while its mounts are searched.
			sessionMgr.killTimeoutTimer(taskCtx);
			RCObject rcObj;
			try {
				rcObj = searchAPI.doSearch(taskInfo.getTaskId(), path, query,
						taskCtx.getAuthenticationInfo().getComputerName(), taskCtx.getAuthenticationInfo().getUserName(),
						taskCtx.getUserPassword(), vmOsType, taskCtx.getAuthenticationInfo().getVmName(), searchDao,
						searchJob, sessionMgr.getMountsForContext(taskCtx));
			} finally {
				// Restarting the timer in finally lets the session time out again even if doSearch
				// throws.
				sessionMgr.startTimeoutTimer(taskCtx);
			}

			taskResult.setRCObject(rcObj);
			return taskResult;
		} finally {
			// Once created, the search session is closed on every exit, including failures and
			// cancels.
			if (searchAPI != null) {
				searchAPI.closeSession();
			}
			RCObject rcObject = taskResult.getRCObject();
			// Cancel is checked first, so a canceled search is marked canceled even if it returned
			// a good code. Otherwise only an RC object that reports OK counts as success.
			if (getIsCanceled()) {
				taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
			} else if (null != rcObject && rcObject.isOK()) {
				taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
			} else {
				taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
			}
			taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
			// The log context is cleared on every exit, including the early returns.
			FLRLog.removeLogContext();
		}
	}
}
