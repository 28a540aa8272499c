package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.TaskInfo;

import java.util.List;

/**
 * The store of the task infos the task manager hands out.
 */
public interface IFlrTaskManagerDao {

	TaskInfo createTaskInfo(String taskType, String state, boolean mayInterruptIfRunning, String userName,
			String vmName, String contextId);

	TaskInfo getTaskInfo(String taskId);

	void updateTaskInfo(String taskId, TaskInfo taskInfo);

	void deleteTaskInfo(String taskId);

	List<TaskInfo> getAllTaskInfo();

	List<TaskInfo> getTasksByContextId(String contextId);

}
