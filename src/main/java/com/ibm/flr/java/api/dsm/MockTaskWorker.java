/*
 * Base of the mock task workers: the subclasses only pass on their context id, and this class
 * provides the whole task life cycle. initialize returns status 0 and does nothing else. call sets
 * the task info to running, then to canceled or success, and records an end time. setTaskInfo must
 * therefore be called before call.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;

import java.util.Date;

/**
 * A task of the mock file restore API (enable_mock): it runs through the task states and succeeds
 * without touching a client agent, unless it is canceled first.
 */
abstract class MockTaskWorker implements IFlrTaskWorker<ITaskResult> {

	private String contextId;
	/**
	 * Volatile, so a setCancel from another thread is seen by call. Unlike SearchTaskWorker,
	 * thread interruption is never checked here.
	 */
	private volatile Boolean canceled = false;
	private ITaskInfo taskInfo;

	MockTaskWorker(String contextId) {
		this.contextId = contextId;
	}

	@Override
	public ICommonResponse initialize() {
		ICommonResponse response = new CommonResponse();
		response.setStatusRC((short) 0);
		return response;
	}

	@Override
	public ITaskResult call() throws Exception {
		TaskResult taskResult = new TaskResult();
		taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
		// The return code is 4 when canceled before this point, else 0.
		taskResult.setRCObject(new RCObject((short) (getIsCanceled() ? 4 : 0)));
		taskInfo.setTaskState(getIsCanceled() ? FlrTaskManager.STATUS_TASK_CANCELED : FlrTaskManager.STATUS_TASK_SUCCESS);
		taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		return taskResult;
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
	public void setCancel(Boolean cancel) {
		this.canceled = cancel;
	}

	@Override
	public Boolean getIsCanceled() {
		return canceled;
	}
}
