package com.ibm.flr.api.contracts;

import java.util.concurrent.Callable;

/**
 * A background task: the task manager initializes it, connects it to its task info and runs it on
 * the managed executor.
 */
public interface IFlrTaskWorker<T> extends Callable<T> {

	ICommonResponse initialize();

	String getContextId();

	void setContextId(String contextId);

	ITaskInfo getTaskInfo();

	void setTaskInfo(ITaskInfo taskInfo);

	Boolean getCancel();

	void setCancel(Boolean cancel);

	Boolean getIsCanceled();

}
