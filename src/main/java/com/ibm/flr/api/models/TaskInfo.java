/*
 * Holds one task's identity, owner, VM, context, timing and state as an ITaskInfo, along with the
 * Future and worker that run it. The plain fields go into responses. getFuture and getTaskWorker
 * are marked transient for both JSON-B and JAXB, so the live objects stay in memory only. The
 * class extends AbstractResponse but returns null from both message hooks, so it supplies no
 * default error message of its own.
 */
package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;

import java.util.concurrent.Future;

import javax.json.bind.annotation.JsonbTransient;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The state of one task, as the task manager keeps it and /Tasks reports it. The worker and its
 * future are kept for the task manager and are not part of the JSON.
 */
public class TaskInfo extends AbstractResponse implements ITaskInfo {

	private String taskId;
	private String taskType;
	private String taskName;
	private String taskState;
	private String userName;
	private String vmName;
	private String contextId;
	/**
	 * The three time fields start as empty strings, not null, so a time that was never set reads
	 * as an empty value.
	 */
	private String startTime = "";
	private String endTime = "";
	private String lastQueryTime = "";
	/**
	 * A primitive boolean, so it reads false until setMayInterruptIfRunning is called.
	 */
	private boolean mayInterruptIfRunning;
	/**
	 * Both live objects are held only in memory; their getters below carry the transient
	 * annotations that keep them out of serialized output.
	 */
	private Future<?> future;
	private IFlrTaskWorker<ITaskResult> taskWorker;

	@Override
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public String getTaskState() {
		return taskState;
	}

	@Override
	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	@Override
	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	@Override
	public String getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getLastQueryTime() {
		return lastQueryTime;
	}

	public void setLastQueryTime(String lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}

	@Override
	public boolean getMayInterruptIfRunning() {
		return mayInterruptIfRunning;
	}

	public void setMayInterruptIfRunning(boolean mayInterruptIfRunning) {
		this.mayInterruptIfRunning = mayInterruptIfRunning;
	}

	/**
	 * Both annotations are needed: JsonbTransient excludes the Future from JSON-B output and
	 * XmlTransient excludes it from JAXB binding. getTaskWorker below uses the same pair.
	 */
	@Override
	@JsonbTransient
	@XmlTransient
	public Future<?> getFuture() {
		return future;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	@Override
	@JsonbTransient
	@XmlTransient
	public IFlrTaskWorker<ITaskResult> getTaskWorker() {
		return taskWorker;
	}

	public void setTaskWorker(IFlrTaskWorker<ITaskResult> taskWorker) {
		this.taskWorker = taskWorker;
	}

	/**
	 * Returning null here and from getMessageParameters means AbstractResponse gets no default
	 * message or parameters from a task. How a null is handled is left to the base class.
	 */
	@Override
	protected DFcgMessage getDefaultErrorMessage() {
		return null;
	}

	@Override
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}
}
