package com.ibm.flr.api.contracts;

import java.util.concurrent.Future;

/**
 * The state of one task that the task manager runs.
 */
public interface ITaskInfo {

	String getTaskId();

	String getTaskType();

	String getContextId();

	String getTaskState();

	void setTaskState(String taskState);

	String getEndTime();

	void setEndTime(String endTime);

	String getLastQueryTime();

	boolean getMayInterruptIfRunning();

	Future<?> getFuture();

	IFlrTaskWorker<ITaskResult> getTaskWorker();

}
