/*
 * Runs one file-level restore from a mounted backup as a cancellable task. The task info must be
 * set before initialize, because initialize reads its task id. initialize then works out the
 * restore root from the first selected file's volume, normalises the destination and saves a
 * "Running" restore job record. call builds a restore client and holds the mount in use while the
 * session timeout timer is paused. After the transfer it picks the mount's next state from other
 * running jobs and other mounts in the session, and its finally block records the final task
 * state.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class RestoreTaskWorker implements IFlrTaskWorker<ITaskResult> {

	private String contextId;
	private int mountId;
	private List<FileInfo> files;
	private String destination;
	private Boolean isReplace;
	private Boolean fromSearch;
	/**
	 * Volatile because setCancel may run on another thread while call's finally block reads the
	 * flag through getIsCanceled.
	 */
	private volatile Boolean canceled = false;
	private FlrSessionManager sessionMgr;
	private RestoreJobInfo restoreJob;
	private RestoreDao restoreDao;
	private ITaskInfo taskInfo;
	/**
	 * Stays null until call creates the restore client, so a cancel that arrives earlier only sets
	 * the flag.
	 */
	private IDSMAPI restoreAPI = null;
	/**
	 * Filled by getRoot during initialize and saved as the job's root directory.
	 */
	private String root = "";

	public RestoreTaskWorker(FlrSessionManager sessionMgr, String contextId, int mountId, List<FileInfo> files,
			String destination, Boolean isReplace, Boolean fromSearch) {
		this.sessionMgr = sessionMgr;
		this.contextId = contextId;
		this.mountId = mountId;
		this.files = files;
		this.destination = destination;
		this.isReplace = isReplace;
		this.fromSearch = fromSearch;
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
		// Cancellation reaches the restore client only once call has created it; setCancel(false)
		// never reaches the client.
		if (canceled && restoreAPI != null) {
			restoreAPI.setRestoreCancel(canceled, restoreJob, restoreDao);
		}
	}

	@Override
	public Boolean getIsCanceled() {
		Boolean isCanceled = getCancel();
		// A thread interrupt counts as cancellation only when the task allows interruption while
		// running; taskInfo must already be set.
		if (!isCanceled && taskInfo.getMayInterruptIfRunning()) {
			isCanceled = Thread.currentThread().isInterrupted();
		}

		return isCanceled;
	}

	@Override
	public ICommonResponse initialize() {
		// Initialize the restoreJobInfo
		ICommonResponse response = new CommonResponse();
		response.setStatusRC((short) 0);

		short rc;

		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		String vmName = sessionCtx.getAuthenticationInfo().getVmName();
		String userName = sessionCtx.getAuthenticationInfo().getUserName();
		String vmOsType = sessionCtx.getAuthenticationInfo().getVmOsType();
		MountInfo mountInfo = sessionMgr.getMountById(Integer.toString(mountId));
		String backupDate = mountInfo.getBackupDate();

		int totalFiles = 0; /* To do: get total files from backup object */

		// find the replace or skip option
		String option = isReplace ? "Replace" : "Skip";

		// A non-zero code (115 when no volume holds the first file's path) returns before the DAO
		// and job record exist.
		rc = getRoot(vmOsType, mountInfo.getMountedVolumes());

		if (rc != 0) {
			response.setStatusRC(rc);
			return response;
		}

		restoreDao = new RestoreDao();
		String actualDest = destination;
		if (null != destination && !destination.isEmpty()) {
			// VM: Samba dest will be \\Vmshare\Computername, strip out the Vmshare part
			if (destination.startsWith("\\\\")) {
				String temp = destination.substring("\\\\".length());
				int pos = temp.indexOf(File.separator);

				if (destination.indexOf(vmName) > 0)
					actualDest = temp.substring(pos + 1);
			} // end of VM checking
		}

		// The job starts at "Running" with zero total files; call later passes this record and the
		// DAO to the restore client.
		restoreJob = (RestoreJobInfo) createRestoreJobInDb(restoreDao, totalFiles, userName, vmName,
				"Running", root, actualDest, option, backupDate, taskInfo.getTaskId(),
				mountInfo.getBackupId(), mountInfo.getMountId(), fromSearch);

		// A null record from the DAO is reported as 4510 in the response; initialize does not
		// throw.
		if (null == restoreJob) {
			FLRLog.log(Level.ERROR, (short) 4510);
			FLRTrace.trace("Error creating ResoreJobInfo from database, rc=4510");
			response.setStatusRC((short) 4510);
		}

		return response;
	}

	@Override
	public ITaskResult call() throws Exception {
		TaskResult taskResult = new TaskResult();
		try {
			// Marked running first, so the finally block can replace this state with canceled,
			// success or failed.
			taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
			IDSMAPI dsmAPI = null;

			// Set logging context for the current task
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			FLRLog.setLogContext(taskCtx, APIAction.RESTORE);

			String mountIdStr = Integer.toString(mountId);
			MountInfo mountInfo = sessionMgr.getMountById(mountIdStr);

			// With no session context an empty result is returned; the finally block then marks
			// the task failed unless it was canceled.
			if (taskCtx == null) {
				return taskResult;
			}

			String vmOsType = taskCtx.getAuthenticationInfo().getVmOsType();
			String hostName = taskCtx.getAuthenticationInfo().getComputerName();
			String user = taskCtx.getAuthenticationInfo().getUserName();
			String password = taskCtx.getUserPassword();
			String backupDate = mountInfo.getBackupDate();
			String backupId = mountInfo.getBackupId();
			String vmName = taskCtx.getAuthenticationInfo().getVmName();
			// Reuses the session's DSM API instance for this OS type, and creates one through
			// DSMAPI.getDsmApi only if none exists.
			dsmAPI = taskCtx.getDsmAPIInstance(vmOsType);

			if (dsmAPI == null) {
				dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, "", "");
			}

			if (dsmAPI != null) {
				// Create a restore object to interact with IBM Spectrum protect agent.
				if (vmOsType.equalsIgnoreCase("WINDOWS")) {
					restoreAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(),
							taskCtx.getAuthenticationInfo().getDcNodeName());
				} else {
					restoreAPI = new DSMAPI(dsmAPI.getHostIPAddress(), Integer.toString(dsmAPI.getTcpPort()),
							taskCtx.getDsmAPIInstance());
				}

				// Start the restore.
				sessionMgr.setMountState(mountIdStr, FlrMountObj.States.IN_USE);

				// As we are starting restore, need to put the kill mount task in halt
				// till transfer is done. This will assure that the mount will not be
				// killed mid transfer by the kill task execution after session timeout.
				sessionMgr.killTimeoutTimer(taskCtx);
				RCObject rcObj = null;
				Exception restoreEx = null;
				// The exception is caught and held so that mount state and the timeout timer are
				// restored before it is rethrown below.
				try {
					rcObj = restoreAPI.doRestoreEx(taskInfo.getTaskId(), files, destination, mountId, hostName,
							user, password, vmOsType, backupDate, isReplace, mountInfo.getMountedVolumes(), backupId, vmName,
							restoreDao, restoreJob);
				} catch (Exception e) {
					restoreEx = e;
				}

				// Is anything else restoring from the same mount?
				List<FlrMountObj> mountsForCtx = sessionMgr.getMountsForContext(taskCtx);
				// Counts jobs in STARTING or RUNNING state for the same user, VM and mount, so
				// another restore keeps the mount busy.
				List<IRestoreJobInfo> runningJobsForMountedObj = restoreDao.getRestoreJobInfoByUserVMMountIdStatus(user,
						vmName, mountInfo.getMountId(),
						new ArrayList<String>(Arrays.asList(FlrTaskManager.STATUS_TASK_STARTING,
								FlrTaskManager.STATUS_TASK_RUNNING)));

				// Disconnect this mount if another mount of the context is active.
				mountsForCtx = sessionMgr.getMountsForContext(taskCtx);

				boolean hasSomethingMounted = false;

				// This mount is skipped; any other mount that is mounted, mounting, preparing or
				// in use makes this one a candidate for disconnect.
				for (FlrMountObj fmo : mountsForCtx) {
					if (fmo.getMountInfo().getMountId().equals(mountIdStr))
						continue;

					FlrMountObj.States st = fmo.getState();
					if (st == FlrMountObj.States.MOUNTED || st == FlrMountObj.States.MOUNTING
							|| st == FlrMountObj.States.PREPARING_TO_MOUNT || st == FlrMountObj.States.IN_USE) {
						hasSomethingMounted = true;
						break;
					}
				}

				// Other restores on this mount keep it IN_USE. Otherwise it is disconnected if
				// another mount is active, or returned to MOUNTED if none is.
				if (runningJobsForMountedObj.size() > 0) { // We still have running restore jobs
					sessionMgr.setMountState(mountIdStr, FlrMountObj.States.IN_USE);
				} else if (hasSomethingMounted) {
					sessionMgr.setMountState(mountIdStr, FlrMountObj.States.DISCONNECTED);
					sessionMgr.disconnectMount(mountIdStr);
				} else {
					sessionMgr.setMountState(mountIdStr, FlrMountObj.States.MOUNTED);
				}

				// As we are done with the restore, need to put the kill mount task in restart
				// mode.
				if (runningJobsForMountedObj.size() == 0) {
					// If a mount is still in use, the kill mount task must not be started here.
					boolean hasActiveMounts = false;
					for (FlrMountObj fmo : mountsForCtx) {
						FlrMountObj.States st = fmo.getState();
						if (st == FlrMountObj.States.IN_USE) {
							hasActiveMounts = true;
							break;
						}
					}

					if (!hasActiveMounts) {
						sessionMgr.startTimeoutTimer(taskCtx);
					}
				}

				if (restoreEx != null) {
					throw restoreEx;
				}

				taskResult.setRCObject(rcObj);
				return taskResult;
			} else {
				FLRTrace.trace("Failed to create dsmAPI.");
				// Code 109 reports that no DSM API could be obtained; the finally block marks the
				// task failed.
				RCObject rcObj = new RCObject((short) 109);
				taskResult.setRCObject(rcObj);
				return taskResult;
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Closes the restore client on every exit path once call has created it, including
			// after a rethrown exception.
			if (restoreAPI != null) {
				restoreAPI.closeSession();
			}
			if (null != taskInfo) {
				RCObject rcObject = taskResult.getRCObject();
				// Cancellation wins over the result. Success needs a non-null RCObject reporting
				// OK, so an exception or an early return counts as failure.
				if (getIsCanceled()) {
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
				} else if (null == rcObject ? false : rcObject.isOK()) {
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
				} else {
					taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
				}
				taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
			}

			// Remove logging context
			FLRLog.removeLogContext();
		}
	}

	/**
	 * Returns whatever saveRestoreJobInfo returns. initialize casts it to RestoreJobInfo and
	 * treats null as error 4510. The percentage starts at 0 and the end time is empty.
	 */
	private IRestoreJobInfo createRestoreJobInDb(RestoreDao restoreDao, long totalFiles, String user, String vmName,
			String message, String root, String altDest, String option, String backupDate, String taskId,
			String backupId, String mountId, Boolean fromSearch) {
		RestoreJobInfo restoreJob = new RestoreJobInfo();

		restoreJob.setRC((short) 0);
		restoreJob.setPercentComplete(0);
		restoreJob.setEndTime("");
		restoreJob.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
		restoreJob.setTotalFiles(totalFiles);
		restoreJob.setUserName(user);
		restoreJob.setVmName(vmName);
		restoreJob.setStatus(message);
		restoreJob.setRootDirectory(root);
		restoreJob.setAlternateRestoreDirectory(altDest);
		restoreJob.setOption(option);
		restoreJob.setBackupDate(backupDate);
		restoreJob.setTaskId(taskId);
		restoreJob.setBackupId(backupId);
		restoreJob.setMountId(mountId);
		restoreJob.setFromSearch(fromSearch);

		// Save restore job info in database to track restore status
		IRestoreJobInfo persistedRestoreJobInfo = restoreDao.saveRestoreJobInfo(restoreJob);

		return persistedRestoreJobInfo;
	}

	/**
	 * Fills the given status object with the file item, message and code, then saves it against
	 * the restore job.
	 */
	private IFileRestoreStatusInfo setFileRestoreStatusInfoInDb(RestoreDao restoreDao,
			FileRestoreStatusInfo restoreStatusInfo, IRestoreJobInfo restoreJob, IFileInfo fileInfo, String message,
			short rc) {
		restoreStatusInfo.setFileItem(fileInfo);
		restoreStatusInfo.setStatus(message);
		restoreStatusInfo.setReturnCode(rc);

		// Save file restore status in database to track restore status
		IFileRestoreStatusInfo persistedRestoreStatusInfo = restoreDao.saveRestoreFileStatusInfo(restoreStatusInfo,
				restoreJob);

		return persistedRestoreStatusInfo;
	}

	/**
	 * Same as the file variant, but saved through the directory status DAO call.
	 */
	private IDirRestoreStatusInfo setDirRestoreStatusInfoInDb(RestoreDao restoreDao,
			DirRestoreStatusInfo restoreStatusInfo, IRestoreJobInfo restoreJob, IFileInfo fileInfo, String message,
			short rc) {
		restoreStatusInfo.setFileItem(fileInfo);
		restoreStatusInfo.setStatus(message);
		restoreStatusInfo.setReturnCode(rc);

		// Save directory restore status in database to track restore status
		IDirRestoreStatusInfo persistedRestoreStatusInfo = restoreDao.saveRestoreDirStatusInfo(restoreStatusInfo,
				restoreJob);

		return persistedRestoreStatusInfo;
	}

	/*
	 * Computes the root directory of the restore source path, based on the
	 * original mount point of the volume that contains it.
	 */
	private short getRoot(String vmOsType, List<VolumeInfo> mountedVolumes) {
		short rc = 0;
		// Only the first selected file sets the root, so files must be non-empty or get(0) throws.
		FileInfo file = files.get(0);
		String path = file.getPath();
		String mountPath = "";

		// Matches against current mount points, not the volumes' original ones.
		VolumeInfo volume = findVolume(mountedVolumes, path, false);

		if (null == volume) {
			FLRLog.log(Level.ERROR, (short) 115);
			FLRTrace.trace("Unexpected error - cannot find volume for the restore source path.");
			FLRTrace.exit((short) 115);
			return 115;
		}

		if (vmOsType != null && vmOsType.equalsIgnoreCase("LINUX")) {

			// Example: mount point "/mnt/flr/v1" (length 11), original "/home" and path
			// "/mnt/flr/v1/docs" give "/home/docs". With original "/", the path "/mnt/flr/v1/etc"
			// gives "/etc", and a path equal to the mount point gives "/".
			int pos = volume.getMountPoint().length();
			String temp = volume.getOriginalMountPoint();

			// An empty original mount point is treated as the filesystem root.
			if (temp.isEmpty())
				temp = "/";

			if (temp.equals("/")) {
				if (path.length() == pos) {
					root = temp;
				} else {
					root = path.substring(pos);
				}
			} else {
				root = temp + path.substring(pos);
			}

		} else // Windows.
		{
			// The suffix after the mount point keeps its leading separator, so drive "D" with
			// suffix "\Users" gives "D:\Users".
			int pos = volume.getMountPoint().length();

			String driveLetter = volume.getOriginalMountPoint();
			// Example: mount path ending "\vol2" with suffix "\Users" gives "vol2:\Users".
			if (driveLetter.isEmpty()) // no drive letter, use the last part of the mount path as volume name
			{
				mountPath = volume.getMountPoint();
				int pos1 = mountPath.lastIndexOf(File.separator);
				String volumename = mountPath.substring(pos1 + 1);

				root = volumename + ":" + path.substring(pos);
			} else {
				root = driveLetter + ":" + path.substring(pos);
			}
		}

		return rc;
	}

	/*
	 * Locates the volume whose mount point the path starts with. If
	 * bCheckOriginalMP is true, the original mount points are checked instead,
	 * falling back to the root volume when none matches. If it's set to false,
	 * only the mount point is checked.
	 */
	private VolumeInfo findVolume(List<VolumeInfo> mountedVolumes, String path, boolean bCheckOriginalMP) {
		VolumeInfo volume = null, root = null;

		// The first matching volume in list order wins. Later volumes are not checked, even when
		// they match more specifically.
		for (VolumeInfo vol : mountedVolumes) {
			if (bCheckOriginalMP) {
				// The volume originally mounted at "/" is kept as the fallback. It is returned
				// directly only when the path is exactly "/".
				if (vol.getOriginalMountPoint().equals("/")) {
					root = vol;
					if (!path.equals("/"))
						continue;

					volume = vol;
					break;
				} else {
					String mountpoint = vol.getOriginalMountPoint();
					// A trailing "/" is added to both sides so "/mnt/a" does not match
					// "/mnt/ab/x", while a path equal to the mount point still matches. The added
					// slash on path carries over to later iterations.
					if (mountpoint.startsWith("/")) {
						mountpoint += "/";
						if (!path.endsWith("/")) {
							path += "/";
						}
					}

					if (!path.startsWith(mountpoint))
						continue;

					volume = vol;
					break;
				}
			} else {
				String mountpoint = vol.getMountPoint();
				// Mount points not starting with "/", such as Windows paths, use a plain prefix
				// match with no separator added.
				if (mountpoint.startsWith("/")) {
					mountpoint += "/";
					if (!path.endsWith("/")) {
						path += "/";
					}
				}

				if (!path.startsWith(mountpoint))
					continue;

				volume = vol;
				break;
			}
		}

		// Only the original-mount-point mode falls back to the root volume. The
		// current-mount-point mode returns null when nothing matches.
		if (bCheckOriginalMP && volume == null) {
			volume = root;
		}

		return volume;
	}
}
