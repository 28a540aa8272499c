/*
 * Implements the task DAO as an in-memory map keyed by task id. Every method is synchronized on
 * the DAO, so threads see one consistent map. createTaskInfo generates the id and start time, and
 * the other methods look up, replace, remove or list entries by that id or by context id.
 */
package com.ibm.flr.java.api;

import com.ibm.flr.api.contracts.IFlrTaskManagerDao;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.java.util.FlrDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the live task infos in memory, in the order they were created. The objects handed out are
 * the stored ones, so a state set on them is seen by every holder; lists are fresh copies.
 */
public class FlrTaskManagerDao implements IFlrTaskManagerDao {

	/**
	 * A LinkedHashMap keeps creation order. Replacing the entry under an existing key keeps its
	 * place, while a new key goes to the end.
	 */
	private final Map<String, TaskInfo> tasks = new LinkedHashMap<String, TaskInfo>();

	@Override
	public synchronized TaskInfo createTaskInfo(String taskType, String state, boolean mayInterruptIfRunning,
			String userName, String vmName, String contextId) {
		TaskInfo taskInfo = new TaskInfo();
		// The key is a random UUID string, made here rather than supplied by the caller.
		taskInfo.setTaskId(UUID.randomUUID().toString());
		taskInfo.setTaskType(taskType);
		taskInfo.setTaskState(state);
		taskInfo.setMayInterruptIfRunning(mayInterruptIfRunning);
		taskInfo.setUserName(userName);
		taskInfo.setVmName(vmName);
		taskInfo.setContextId(contextId);
		taskInfo.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		tasks.put(taskInfo.getTaskId(), taskInfo);
		return taskInfo;
	}

	@Override
	public synchronized TaskInfo getTaskInfo(String taskId) {
		return tasks.get(taskId);
	}

	@Override
	public synchronized void updateTaskInfo(String taskId, TaskInfo taskInfo) {
		tasks.put(taskId, taskInfo);
	}

	@Override
	public synchronized void deleteTaskInfo(String taskId) {
		tasks.remove(taskId);
	}

	@Override
	public synchronized List<TaskInfo> getAllTaskInfo() {
		return new ArrayList<TaskInfo>(tasks.values());
	}

	@Override
	public synchronized List<TaskInfo> getTasksByContextId(String contextId) {
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		for (TaskInfo taskInfo : tasks.values()) {
			// A null contextId matches nothing, and a task whose context id is null is never
			// returned.
			if (contextId != null && contextId.equals(taskInfo.getContextId())) {
				list.add(taskInfo);
			}
		}
		return list;
	}
}
