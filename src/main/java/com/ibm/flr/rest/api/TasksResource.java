/*
 * REST endpoints under /Tasks let a session cancel, list, read, fetch result data for and delete
 * tasks held by the task manager. Each endpoint resolves the session from the X-FLR-contextId
 * header through the session manager, sets the log context only once a session is found, and
 * clears it in a finally block. BA client sessions see only tasks whose owner matches the session
 * user and whose BaClientTaskWorker job user matches the authenticated user; the task list filter
 * and isTaskVisible apply this same rule. Task data is routed by session kind to one of three
 * helpers, each of which reads history or job records through a DAO. Every endpoint starts from a
 * 404 response, so an exception, or any path that builds no body, returns 404.
 */
package com.ibm.flr.rest.api;

import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.contracts.IFileRestoreJavaApi;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.BaClientBackupHistoryInfo;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.TaskEntriesInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.TaskRequestInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.db.dao.DefenderRestoreVMDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.BaClientApi;
import com.ibm.flr.java.api.FileRestoreJavaApi;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.BaClientTaskWorker;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;

import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.Level;

/**
 * Resource class for API object "Task" This class describes operations that can
 * be done on the Task API object and maps the operations to endpoints.
 */
@Stateless
@Path(value = "/Tasks")
public class TasksResource {
	/**
	 * Resolves the X-FLR-contextId header value to a session context; each endpoint treats a null
	 * result as "session not available".
	 */
	@EJB
	FlrSessionManager sessionMgr;

	/**
	 * Shared store of tasks: endpoints look tasks up, cancel and remove them, and read or advance
	 * each task's last query time.
	 */
	@EJB
	FlrTaskManager taskMgr;

	@Context
	HttpHeaders httpHeaders;

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @param taskId
	 *            the unique task id for the task
	 * @param taskRequest
	 *            complete request task information object:
	 *            <p>
	 *            request to change task state (action); only cancel is
	 *            acted upon
	 *            </p>
	 * @return Response status of the operation:
	 *         <p>
	 *         When successful full response will include the task information.
	 *         </p>
	 */
	@PUT
	@Path("{taskId}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response putTask(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("taskId") String taskId,
			TaskRequestInfo taskRequest) {
		// The 200 response is built only inside the else branch, so a missing session returns this
		// 404 and the 6417 status set below is never sent.
		Response response = Response.status(404).build();
		TaskInfo taskInfo = new TaskInfo();

		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null == taskCtx) {
				// Session is not available
				taskInfo.setStatusRC((short) 6417);
			} else {
				// Set after the session check because the log context needs the session; the
				// finally block still removes it when it was never set.
				FLRLog.setLogContext(taskCtx, APIAction.TASK);

				// Lowercasing lets "Cancel" and "CANCEL" match. A null request body or action
				// throws here, and the catch block leaves the 404 in place.
				String action = taskRequest.getAction().toLowerCase();
				taskInfo.setTaskName(action);
				// Pause and resume are accepted but do nothing, so the reply carries only the
				// action name in an otherwise empty TaskInfo.
				switch (action) {
				case "pause":
				case "resume":
					break;
				case "cancel":
					// Invisible or unknown tasks for BA client sessions are not cancelled, and the
					// reply keeps only the action name; a visible task's TaskInfo is replaced by
					// the result of the cancel.
					if (isTaskVisible(taskCtx, this.taskMgr.getTask(taskId))) {
						taskInfo = this.taskMgr.cancelTask(taskId);
					}
					break;
				default:
					break;
				}

				response = Response.status(200).header("X-FLR-contextId", contextId).entity(taskInfo).build();
			}
		} catch (Exception e) {
			// Any exception is logged and the default 404 is returned.
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		return response;
	}

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @return Response status of the operation:
	 *         <p>
	 *         When successful full response will include the task list.
	 *         </p>
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTask(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId) {
		Response response = Response.status(404).build();
		TaskEntriesInfo taskEntriesInfo = new TaskEntriesInfo();
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null == taskCtx) {
				// Session is not available
				taskEntriesInfo.setStatusRC((short) 6417);
			} else {
				FLRLog.setLogContext(taskCtx, APIAction.TASK);

				// For BA client sessions, entries are removed from this list in place before it is
				// returned.
				List<TaskInfo> tasks = this.taskMgr.getTasks();
				if (taskCtx.getHypervisorType().equalsIgnoreCase("baclient")) {
					// user is the authenticated user, compared against each worker's job user;
					// admin is the session user name, compared against each task's owner.
					String user = taskCtx.getAuthenticationInfo().getUserName();
					String admin = taskCtx.getUserName();

					TaskInfo taskInfo;

					IFlrTaskWorker<ITaskResult> taskWorker;
					String jobUser;

					// Keep only BA client tasks of this admin and job user
					for (int index = tasks.size() - 1; index >= 0; index--) {
						taskInfo = tasks.get(index);
						// Tasks owned by another user are dropped; the comparison ignores case.
						if (!taskInfo.getUserName().equalsIgnoreCase(admin)) {
							tasks.remove(index);
							continue;
						}
						taskWorker = taskInfo.getTaskWorker();
						// A BA client task is kept only when its job user matches the
						// authenticated user; tasks with any other worker type fall through to the
						// removal below.
						if (taskWorker instanceof BaClientTaskWorker) {
							jobUser = ((BaClientTaskWorker) taskWorker).getJobUser();
							if (!jobUser.equalsIgnoreCase(user)) {
								tasks.remove(index);
							}
							continue;
						}
						tasks.remove(index);
					}
				}

				if (null != tasks) {
					taskEntriesInfo.setTaskInfoList(tasks);
				}
			}

			// Unlike putTask, this is also reached with no session, so that case gets a 200 whose
			// body carries status 6417.
			response = Response.status(200).header("X-FLR-contextId", contextId).entity(taskEntriesInfo).build();
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		return response;
	}

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @param taskId
	 *            the unique task id for the task
	 * @return Response status of the operation:
	 *         <p>
	 *         When successful full response will include the task.
	 *         </p>
	 */
	@Path("{taskId}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTaskById(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("taskId") String taskId) {
		Response response = Response.status(404).build();
		TaskInfo taskInfo = new TaskInfo();
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null == taskCtx) {
				// Session is not available
				taskInfo.setStatusRC((short) 6417);
			} else {
				FLRLog.setLogContext(taskCtx, APIAction.TASK);

				TaskInfo foundTask = this.taskMgr.getTask(taskId);
				// A task hidden from a BA client session becomes a null entity, so the caller gets
				// 200 with no task rather than a 404.
				taskInfo = isTaskVisible(taskCtx, foundTask) ? foundTask : null;
			}
			response = Response.status(200).header("X-FLR-contextId", contextId).entity(taskInfo).build();
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		return response;
	}

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @param taskId
	 *            the unique task id for the task
	 * @param getErrorList
	 *            (for BA Client) if set, returns the error list of the
	 *            activitylog for non-zero return codes
	 * @param taskInfo
	 *            the task information
	 * @return Response with the restore or backup history of the task, or
	 *         status 404 if none is available
	 */
	private Response getBaClientTaskData(String contextId, String taskId, boolean getErrorList, ITaskInfo taskInfo)
	{
		// Stays 404 for task types other than restore, retrieve, backup or archive, and when the
		// history lookup returns null.
		Response response = Response.status(404).build();

		String taskType = taskInfo.getTaskType();

		if (taskType.equals(FlrTaskManager.TASK_TYPE_RESTORE) || taskType.equals(FlrTaskManager.TASK_TYPE_RETRIEVE)) {
			RestoreHistoryInfo restoreHistoryInfo = null;
			RestoreDao dao = new RestoreDao();

			String endTime = taskInfo.getEndTime();
			String currentTime = FlrDateUtils.timeToISOFormat(new Date());
			// A finished task, whose end time is not empty, records its end time; a running task
			// records the current time. For example, an empty end time stores the current ISO
			// timestamp.
			String lastQueryTime = (!endTime.isEmpty()) ? endTime : currentTime;
			taskMgr.setLastQueryTime(taskId, lastQueryTime);

			endTime = (endTime.isEmpty()) ? currentTime : endTime;
			BaClientApi api = new BaClientApi(sessionMgr, taskMgr);
			// Restore history is looked up by task id; getErrorList controls whether error entries
			// of the activity log are included.
			restoreHistoryInfo = api.getRestoreHistory(contextId, dao, taskId, getErrorList);
			if (null != restoreHistoryInfo) {
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(restoreHistoryInfo).build();
			}
		} else if (taskType.equals(FlrTaskManager.TASK_TYPE_BACKUP) || taskType.equals(FlrTaskManager.TASK_TYPE_ARCHIVE)) {
			BaClientBackupHistoryInfo backupHistoryInfo = null;
			BaClientBackupDao dao = new BaClientBackupDao();

			String endTime = taskInfo.getEndTime();
			String currentTime = FlrDateUtils.timeToISOFormat(new Date());
			String lastQueryTime = (!endTime.isEmpty()) ? endTime : currentTime;
			taskMgr.setLastQueryTime(taskId, lastQueryTime);

			endTime = (endTime.isEmpty()) ? currentTime : endTime;

			BaClientApi api = new BaClientApi(sessionMgr, taskMgr);
			// Same pattern as the restore branch, but it reads backup or archive history through
			// the BA client backup DAO.
			backupHistoryInfo = api.getBackupHistory(contextId, dao, taskId, getErrorList);
			if (null != backupHistoryInfo) {
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(backupHistoryInfo).build();
			}
		}

		return response;
	}

	/**
	 * Serves sessions that are neither BA client nor Defender. Search results always get a 200,
	 * while the restore, backup VM and restore VM types return 404 when nothing is found.
	 */
	private Response getFlrTaskData(String contextId, String taskId, boolean getErrorList, ITaskInfo taskInfo, FlrSessionContext taskCtx,
			String lastFileId)
	{
		Response response = Response.status(404).build();
		String taskType = taskInfo.getTaskType();

		IFileRestoreJavaApi api = FileRestoreJavaApi.create(sessionMgr, taskMgr);
		if (taskType.equals(FlrTaskManager.TASK_TYPE_SEARCH)) {
			SearchDao searchDao = new SearchDao();

			// lastFileId defaults to an empty string, which fails parsing; the error is logged and
			// the search starts from 0. For example, "" gives 0 and "25" gives 25.
			Long lastFileIdVar = 0l;
			try {
				lastFileIdVar = Long.parseLong(lastFileId);
			}
			catch (NumberFormatException nfe) {
				FLRLog.log(Level.ERROR, nfe);
			}

			SearchJobInfo searchJobInfo = api.getSearchEntries(contextId, searchDao, taskId, lastFileIdVar);
			response = Response.status(200).header("X-FLR-contextId", contextId).entity(searchJobInfo).build();
		} else if (taskType.equals(FlrTaskManager.TASK_TYPE_RESTORE)) {
			String userName = taskCtx.getAuthenticationInfo().getUserName();
			String vmName = taskCtx.getAuthenticationInfo().getVmName();

			RestoreHistoryInfo restoreHistoryInfo = null;
			RestoreDao dao = new RestoreDao();

			// The window starts at the last query time stored by the previous call. It is then
			// moved to the end time, or to now, so the next call only covers newer entries.
			String beginTime = taskInfo.getLastQueryTime();
			String endTime = taskInfo.getEndTime();
			String currentTime = FlrDateUtils.timeToISOFormat(new Date());
			String lastQueryTime = (!endTime.isEmpty()) ? endTime : currentTime;
			taskMgr.setLastQueryTime(taskId, lastQueryTime);

			endTime = (endTime.isEmpty()) ? currentTime : endTime;
			// The restore history is filtered by the VM and user of the authenticated session, not
			// by the task id.
			restoreHistoryInfo = api.getRestoreHistory(contextId, dao, vmName, userName, beginTime, endTime);
			if (null != restoreHistoryInfo) {
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(restoreHistoryInfo).build();
			}
		} else if (taskType.equals(FlrTaskManager.TASK_TYPE_BACKUP_VM)) {
			BackupDao dao = new BackupDao();

			// Only the first job record for the task is returned; an empty list leaves the 404.
			List<IBackupJobInfo> backupJobs = dao.getBackupJobInfoByTaskID(taskId);
			if (backupJobs.size() > 0) {
				BackupJobInfo backupJobInfo = (BackupJobInfo) backupJobs.get(0);
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(backupJobInfo).build();
			}

		} else if (taskType.equals(FlrTaskManager.TASK_TYPE_RESTORE_VM)) {
			RestoreVMDao dao = new RestoreVMDao();

			// As with backup VM, the first restore VM record is returned and an empty list keeps
			// the 404.
			List<IRestoreVMJobInfo> restoreVMJobs = dao.getRestoreVMJobInfoByTaskId(taskId);
			if (restoreVMJobs.size() > 0) {
				RestoreVMJobInfo jobInfo = (RestoreVMJobInfo) restoreVMJobs.get(0);
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(jobInfo).build();
			}
		}
		
		return response;
	}

	/**
	 * Handles only restore VM and backup VM tasks of Defender sessions and returns the first
	 * matching job record; any other type, or no records, gives 404.
	 */
	private Response getDefenderTaskData(String contextId, String taskId, boolean getErrorList, ITaskInfo taskInfo)
	{
		Response response = Response.status(404).build();
		String taskType = taskInfo.getTaskType();
		
		if(taskType.equals(FlrTaskManager.TASK_TYPE_RESTORE_VM)) {
			DefenderRestoreVMDao dao = new DefenderRestoreVMDao();
			List<IDefenderRestoreVMJobInfo> defenderRestoreVMJobs = dao.getDefenderRestoreVMJobInfoByTaskId(taskId);
			if (defenderRestoreVMJobs.size() > 0) {
				DefenderRestoreVMJobInfo jobInfo = (DefenderRestoreVMJobInfo) defenderRestoreVMJobs.get(0);
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(jobInfo).build();
			}
		}
		else if (taskType.equals(FlrTaskManager.TASK_TYPE_BACKUP_VM)) {
			DefenderBackupVMsDao dao = new DefenderBackupVMsDao();
			List<IDefenderBackupVMsJobInfo> defenderBackupVMsJobs = dao.getDefenderBackupVMsJobInfoByTaskID(taskId);
			if (defenderBackupVMsJobs.size() > 0) {
				DefenderBackupVMsJobInfo jobInfo = (DefenderBackupVMsJobInfo) defenderBackupVMsJobs.get(0);
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(jobInfo).build();
			}
		}
		return response;
	}

	@Path("{taskId}/Data")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTaskData(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId,
			@DefaultValue("") @PathParam("taskId") String taskId,
			@DefaultValue("") @QueryParam("lastFileId") String lastFileId,
			@DefaultValue("true") @QueryParam("getErrorList") boolean getErrorList)
	{
		Response response = Response.status(404).build();
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null == taskCtx) {
				// Session is not available
				ICommonResponse commonResponse = new CommonResponse();
				commonResponse.setStatusRC((short) 6417);
				// A missing session is reported as status 6417 in a 200 body, matching the task
				// list endpoint.
				response = Response.status(200).header("X-FLR-contextId", contextId).entity(commonResponse).build();
			} else {
				FLRLog.setLogContext(taskCtx, APIAction.TASK);
				
				// An unknown task id leaves the default 404 response.
				ITaskInfo taskInfo = this.taskMgr.getTask(taskId);
				if (null != taskInfo) {
					// The BA client check runs first, so a BA client session goes down the BA
					// client path even if its Defender flag is set.
					if (taskCtx.getHypervisorType().equalsIgnoreCase("baclient")) {
						response = getBaClientTaskData(contextId, taskId, getErrorList, taskInfo);
					}
					else if (taskCtx.getIsDefender()) {
						response = getDefenderTaskData(contextId, taskId, getErrorList, taskInfo);
					}
					else {
						response = getFlrTaskData(contextId, taskId, getErrorList, taskInfo, taskCtx, lastFileId);
					}
				}
				// End of 'if null != taskInfo'
			}
			// End of 'if null == taskCtx'
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		return response;
	}

	@Path("{taskId}")
	@DELETE
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteTask(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("taskId") String taskId) {
		Response response = Response.status(404).build();
		// The status stays unset unless the task is visible and removed, yet the reply is still a
		// 200.
		ICommonResponse commonResponse = new CommonResponse();
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null == taskCtx) {
				// Session is not available
				commonResponse.setStatusRC((short) 6417);
			} else {
				FLRLog.setLogContext(taskCtx, APIAction.TASK);

				// Removal happens only after the visibility check, so a BA client session cannot
				// delete another user's task.
				if (isTaskVisible(taskCtx, this.taskMgr.getTask(taskId))) {
					this.taskMgr.removeTask(taskId);
					commonResponse.setStatusRC((short) 0);
				}
			}

			response = Response.status(200).header("X-FLR-contextId", contextId).entity(commonResponse).build();
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		return response;
	}

	/**
	 * Applies the same per-user rule as the task list: BA client sessions only
	 * see tasks of their admin and job user.
	 */
	private boolean isTaskVisible(FlrSessionContext taskCtx, TaskInfo taskInfo) {
		// Only BA client sessions are filtered; all other sessions see every task, even an unknown
		// id that resolves to null.
		if (!taskCtx.getHypervisorType().equalsIgnoreCase("baclient")) {
			return true;
		}
		// For BA client sessions, an unknown task is treated as invisible, so cancel, delete and
		// lookup all behave as if the task were not there.
		if (null == taskInfo || !taskInfo.getUserName().equalsIgnoreCase(taskCtx.getUserName())) {
			return false;
		}
		IFlrTaskWorker<ITaskResult> taskWorker = taskInfo.getTaskWorker();
		// Requires a BaClientTaskWorker whose job user matches the authenticated user, mirroring
		// the filter in the task list loop.
		return (taskWorker instanceof BaClientTaskWorker)
				&& ((BaClientTaskWorker) taskWorker).getJobUser().equalsIgnoreCase(taskCtx.getAuthenticationInfo().getUserName());
	}

}
