/*
 * Runs one backup, archive, restore or retrieve operation for a node's session as a task worker
 * and keeps its job row in the database in step with the task state. A constructor picks the mode
 * and keeps the requested objects. After setTaskInfo, initialize() creates a waiting job row,
 * setStartStatus() moves it to starting, and call() marks it running, builds a DSMAPI and runs the
 * operation, then sets the final task state in its finally block. setCancel and setFailed may
 * arrive from another caller at any stage. They rely on the shared backupJob/restoreJob, DAO and
 * backupRestoreAPI fields to tell how far the run has got.
 */
package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientBackupRequest;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.RestoreDao;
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
 * Worker whose mode field decides which job type, DAO and API call each method uses; exactly one
 * of backupJob or restoreJob is created by initialize().
 */
public class BaClientTaskWorker implements IFlrTaskWorker<ITaskResult> {

    private String contextId;
    /**
     * Written by setCancel and read by call() on the worker thread; volatile makes a cancel set
     * from another thread visible to the worker.
     */
    private volatile Boolean canceled = false;
    private ITaskInfo taskInfo;
    private FlrSessionManager sessionMgr;

    private List<BaClientRestoreObject> restoreObjectList;
    private List<BaClientBackupObject> backupObjectList;
    /**
     * Stays null until call() builds it, so setCancel and setFailed can only reach a running
     * operation after that point.
     */
    private DSMAPI backupRestoreAPI = null;
    private RestoreJobInfo restoreJob;
    private RestoreDao restoreDao;
    private BaClientBackupJobInfo backupJob;
    private BaClientBackupDao backupDao;
    private String backupDate;
    private long backupId;
    /**
     * Neither constructor leaves this at 0 or assigns TASK_WORKER_RETRIEVE; any value other than
     * backup, archive or retrieve takes the restore branches.
     */
    private int taskWorkerType = 0;
    private boolean overwrite = false;
    /**
     * The restore constructor overwrites this; only the exact value "retrieve" switches the log
     * action, and the value is also passed to doBaClientRestore.
     */
    private String restoreType = "restore";
    /**
     * The node name from the session's authentication info, used in setCancel to find this node's
     * planner worker.
     */
    private String nodeName = null;

    public static final int TASK_WORKER_BACKUP = 1;
    public static final int TASK_WORKER_ARCHIVE = 2;
    public static final int TASK_WORKER_RESTORE = 3;
    public static final int TASK_WORKER_RETRIEVE = 4;

    /**
     * Backup or archive worker; the session for contextId must exist, or reading its
     * authentication info throws.
     */
    public BaClientTaskWorker(
            String contextId,
            FlrSessionManager sessionMgr,
            BaClientBackupRequest request) {
        this.contextId = contextId;
        this.sessionMgr = sessionMgr;
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        nodeName = taskCtx.getAuthenticationInfo().getUserName();
        backupObjectList = request.getObjectList();
        // Case-insensitive match, so "ARCHIVE" also selects archive; every other type becomes
        // backup, and a null type throws NullPointerException.
        if (request.getBackupType().equalsIgnoreCase("archive")) {
            taskWorkerType = TASK_WORKER_ARCHIVE;
        } else {
            taskWorkerType = TASK_WORKER_BACKUP;
        }
    }

    /**
     * Restore worker; the backup date and id are only stored here and later copied into the job
     * row by initialize().
     */
    public BaClientTaskWorker(
            String contextId,
            FlrSessionManager sessionMgr,
            List<BaClientRestoreObject> restoreObjectList,
            String backupDate,
            long backupId,
            boolean overwrite,
            String restoreType) {

        this.contextId = contextId;
        this.sessionMgr = sessionMgr;
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        nodeName = taskCtx.getAuthenticationInfo().getUserName();
        this.restoreObjectList = restoreObjectList;
        this.backupDate = backupDate;
        this.backupId = backupId;
        taskWorkerType = TASK_WORKER_RESTORE;
        this.overwrite = overwrite;
        this.restoreType = restoreType;

    }

    /**
     * {@inheritDoc}
     */
    public String getContextId() {
        return contextId;
    }

    /**
     * {@inheritDoc}
     */
    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getCancel() {
        return canceled;
    }

    /**
     * {@inheritDoc}
     */
    public void setCancel(Boolean canceled) {
        // The flag is set before any other step, so a call() that has not yet reached its cancel
        // checks still sees it.
        this.canceled = canceled;
        if (canceled) {
            boolean cancelImmediately = false;
            // If the task is still waiting in the node's planner and the planner accepts the
            // cancel, this worker writes the cancellation to the database itself. taskInfo must
            // already be set here.
            BaClientTaskPlanerWorker planer = sessionMgr.getBAClientPlanWorker(nodeName);
            if (planer != null) {
                cancelImmediately = planer.cancelWaitingTask(taskInfo.getTaskId());
            }
            if (cancelImmediately) {
                // Backup is checked first; if neither job exists yet, only the task state changes.
                if (backupJob != null) {
                    cancelBackupJobInDB();
                } else if (restoreJob != null) {
                    cancelRestoreJobInDB();
                }
                taskInfo.setTaskState("Canceled");
            } else if (backupRestoreAPI != null) {
                if (backupJob != null) {
                    backupRestoreAPI.cancelBaClientBackup();
                } else if (restoreJob != null) {
                    backupRestoreAPI.cancelBaClientRestore();
                }
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    public Boolean getIsCanceled() {
        Boolean isCanceled = getCancel();
        // Thread interruption counts only when the task allows it and the flag is false. For
        // example, with canceled false, may-interrupt true and the current thread interrupted, the
        // result is true. The check reads the calling thread, so it means most on the worker
        // thread, as in call()'s finally block.
        if (!isCanceled && taskInfo.getMayInterruptIfRunning()) {
            isCanceled = Thread.currentThread().isInterrupted();
        }
        return isCanceled;
    }

    /**
     * {@inheritDoc}
     */
    public ITaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * {@inheritDoc}
     */
    public void setTaskInfo(ITaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * {@inheritDoc}
     */
    public ITaskResult call() throws Exception {
        // The result has no RC object until an operation or the session-creation failure sets one;
        // the finally block reads it to choose the task state.
        TaskResult taskResult = new TaskResult();
        try {
            // A cancel that arrived before the run started is reflected as canceling instead of
            // running, both in the task and in the job row below.
            if (canceled) {
                taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELING);
            } else {
                taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
            }
            IDSMAPI dsmAPI = null;
            FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
            // These saves dereference backupJob and restoreJob, so initialize() must have created
            // the job row before call() runs.
            if (taskWorkerType == TASK_WORKER_BACKUP) {
                if (canceled) {
                    backupJob.setStatus(FlrTaskManager.STATUS_TASK_CANCELING);
                    backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
                } else {
                    backupJob.setStatus(FlrTaskManager.STATUS_TASK_RUNNING);
                    backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
                }
                FLRLog.setLogContext(taskCtx, APIAction.BACKUP);
            } else if (taskWorkerType == TASK_WORKER_ARCHIVE) {
                if (canceled) {
                    backupJob.setStatus(FlrTaskManager.STATUS_TASK_CANCELING);
                    backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
                } else {
                    backupJob.setStatus(FlrTaskManager.STATUS_TASK_RUNNING);
                    backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
                }

                FLRLog.setLogContext(taskCtx, APIAction.ARCHIVE);
            } else if (taskWorkerType == TASK_WORKER_RETRIEVE) {
                FLRLog.setLogContext(taskCtx, APIAction.RETRIEVE);
            } else {
                if (canceled) {
                    restoreJob.setStatus(FlrTaskManager.STATUS_TASK_CANCELING);
                    restoreJob = (RestoreJobInfo) restoreDao.saveRestoreJobInfo(restoreJob);
                } else {
                    restoreJob.setStatus(FlrTaskManager.STATUS_TASK_RUNNING);
                    restoreJob = (RestoreJobInfo) restoreDao.saveRestoreJobInfo(restoreJob);
                }
                if ("retrieve".equals(restoreType)) {
                    FLRLog.setLogContext(taskCtx, APIAction.RETRIEVE);
                } else {
                    FLRLog.setLogContext(taskCtx, APIAction.RESTORE);
                }
            }
            // Without a session context no operation runs: the job is marked failed, and because
            // no RC object is set the finally block marks the task failed.
            if (taskCtx != null) {
                String client = taskCtx.getAuthenticationInfo().getComputerName();
                String nodeId = taskCtx.getAuthenticationInfo().getUserName();
                String nodeAdminId = taskCtx.getUserName();
                String password = taskCtx.getUserPassword();
                Integer httpPort = taskCtx.getHttpPort();

                //create the dsm API...
                dsmAPI = taskCtx.getDsmAPIInstance();
                // The session's existing API instance is reused when present; otherwise one is
                // created from the session credentials.
                if (dsmAPI == null) {
                    dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, client, nodeId, nodeAdminId, password, httpPort);
                    // On failure RC 109 is recorded, and the job row is failed before the early
                    // return. The finally block still runs, with no API to close.
                    if (dsmAPI == null) {
                        String msg = "An error occured creating the api session!"; //$NON-NLS-1$
                        FLRTrace.trace(msg);
                        System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
                        RCObject rcObj = new RCObject((short) 109);
                        taskResult.setRCObject(rcObj);
                        markJobFailedInDB();
                        return taskResult;
                    }
                    FLRTrace.trace("api session created." + ((DSMAPI) dsmAPI).imGetSessID() + "'");
                } else {
                    FLRTrace.trace("Using existing api session with id '" + ((DSMAPI) dsmAPI).imGetSessID() + "'");
                }
                // A separate DSMAPI on the same host and HTTP port carries this operation. It is
                // the instance setCancel and setFailed talk to and the one closed in finally,
                // while the session's instance is left open.
                backupRestoreAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(), nodeId, nodeAdminId, password);
                // Covers a cancel that came in before backupRestoreAPI existed, which setCancel
                // could not forward; the cancel is issued before the operation starts.
                if (canceled) {
                    if (taskWorkerType == TASK_WORKER_BACKUP || taskWorkerType == TASK_WORKER_ARCHIVE) {
                        backupRestoreAPI.cancelBaClientBackup();
                    } else {
                        backupRestoreAPI.cancelBaClientRestore();
                    }
                }
                RCObject rcObj = null;
                // Backup and archive share one call; the job type stored in backupJob by
                // initialize() tells them apart.
                if (taskWorkerType == TASK_WORKER_BACKUP || taskWorkerType == TASK_WORKER_ARCHIVE) {
                    rcObj = backupRestoreAPI.doBaClientBackup(
                            taskInfo.getTaskId(),
                            backupObjectList,
                            client,
                            nodeId,
                            nodeAdminId,
                            password,
                            backupDao,
                            backupJob);
                } else {
                    rcObj = backupRestoreAPI.doBaClientRestore(
                            taskInfo.getTaskId(),
                            restoreObjectList,
                            client,
                            nodeId,
                            nodeAdminId,
                            password,
                            restoreDao,
                            restoreJob,
                            overwrite,
                            restoreType);
                }
                // The RC object returned by the API decides the final task state in the finally
                // block.
                taskResult.setRCObject(rcObj);
            } else {
                markJobFailedInDB();
            }

        } catch (Exception ex) {
            // The exception propagates to the caller after the finally block has closed the API
            // and set the task state.
            throw ex;
        } finally {
            // Runs on every exit path, including the early return and exceptions, so the
            // operation's own API session is always closed once created.
            if (backupRestoreAPI != null) {
                backupRestoreAPI.closeSession();
            }
            if (null != taskInfo) {
                RCObject rcObject = taskResult.getRCObject();
                // Canceled is chosen only when a cancel was seen and the RC is 101. A canceled run
                // with any other RC falls through to the OK check, and a missing RC object always
                // leads to failed.
                if (getIsCanceled() && null != rcObject && rcObject.getRC() == 101) {
                    taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_CANCELED);
                } else if (null != rcObject && rcObject.isOK()) {
                    taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);
                } else {
                    taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
                }
                taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
            }
            // Clears the log context set at the start, also on exceptions, so it does not carry
            // over to other work on this thread.
            FLRLog.removeLogContext();
        }
        return taskResult;
    }

    /**
     * Must run after setTaskInfo, since the task id is stored in the job row. The response stays
     * RC 0 unless the DAO returns no persisted job, which gives 4510.
     */
    public ICommonResponse initialize() {
        ICommonResponse response = new CommonResponse();
        response.setStatusRC((short) 0);
        FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);

        // The job starts with zero files; the file count is filled in later by the operation.
        int totalFiles = 0;
        if (taskWorkerType == TASK_WORKER_BACKUP) {
            backupDao = new BaClientBackupDao();
            backupJob = (BaClientBackupJobInfo) createBackupJobInDb(backupDao, totalFiles,
                    sessionCtx.getAuthenticationInfo().getUserName(),
                    FlrTaskManager.STATUS_TASK_WAITING,
                    taskInfo.getTaskId(),
                    BaClientBackupJobInfo.JOB_TYPE_BACKUP);
            if (null == backupJob) {
                FLRLog.log(Level.ERROR, Short.valueOf((short) 4510));
                FLRTrace.trace("Error creating BaClientBackupJobInfo from database, rc=4510");
                response.setStatusRC((short) 4510);
            }
        } else if (taskWorkerType == TASK_WORKER_ARCHIVE) {
            backupDao = new BaClientBackupDao();
            backupJob = (BaClientBackupJobInfo) createBackupJobInDb(backupDao, totalFiles,
                    sessionCtx.getAuthenticationInfo().getUserName(),
                    FlrTaskManager.STATUS_TASK_WAITING,
                    taskInfo.getTaskId(),
                    BaClientBackupJobInfo.JOB_TYPE_ARCHIVE);
            if (null == backupJob) {
                FLRLog.log(Level.ERROR, Short.valueOf((short) 4510));
                FLRTrace.trace("Error creating BaClientBackupJobInfo from database, rc=4510");
                response.setStatusRC((short) 4510);
            }
        } else {
            // Restore mode and any other worker type land here, using the backup date and id kept
            // by the restore constructor.
            restoreDao = new RestoreDao();
            restoreJob = (RestoreJobInfo) createRestoreJobInDb(restoreDao, totalFiles,
                    sessionCtx.getAuthenticationInfo().getUserName(), 
                    FlrTaskManager.STATUS_TASK_WAITING, backupDate,
                    taskInfo.getTaskId(),
                    backupId);
            if (null == restoreJob) {
                FLRLog.log(Level.ERROR, Short.valueOf((short) 4510));
                FLRTrace.trace("Error creating ResoreJobInfo from database, rc=4510");
                response.setStatusRC((short) 4510);
            }
        }
        return response;
    }

    /**
     * Returns an empty string when initialize() has not run or the job row could not be created;
     * otherwise it returns the user stored in the row.
     */
    public String getJobUser() {
        if (taskWorkerType == TASK_WORKER_BACKUP || taskWorkerType == TASK_WORKER_ARCHIVE) {
            if (null == backupJob) {
                return "";
            } else {
                return backupJob.getUserName();
            }
        } else {
            if (null == restoreJob) {
                return "";
            } else {
                return restoreJob.getUserName();
            }
        }
    }

    /**
     * Builds a fresh restore row with zero progress, an empty end time and the current start time.
     * The message argument becomes the status, and the numeric backup id is stored as text (42
     * becomes "42"). It returns whatever object the DAO persisted, which callers cast back.
     */
    private IRestoreJobInfo createRestoreJobInDb(
            RestoreDao restoreDao,
            long totalFiles, String user, String message, String backupDate, String taskId, long backupId) {
        RestoreJobInfo restoreJob = new RestoreJobInfo();
        restoreJob.setRC((short) 0);
        restoreJob.setPercentComplete(0);
        restoreJob.setEndTime(""); //$NON-NLS-1$
        restoreJob.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
        restoreJob.setTotalFiles(totalFiles);
        restoreJob.setUserName(user);
        restoreJob.setVmName(""); //$NON-NLS-1$
        restoreJob.setStatus(message);
        restoreJob.setRootDirectory(""); //$NON-NLS-1$
        restoreJob.setAlternateRestoreDirectory(""); //$NON-NLS-1$
        restoreJob.setOption(""); //$NON-NLS-1$
        restoreJob.setBackupDate(backupDate);
        restoreJob.setTaskId(taskId);
        restoreJob.setBackupId(Long.toString(backupId));
        restoreJob.setMountId(""); //$NON-NLS-1$
        restoreJob.setFromSearch(false);

        IRestoreJobInfo persistedRestoreJobInfo = restoreDao.saveRestoreJobInfo(restoreJob);

        return persistedRestoreJobInfo;
    }

    /**
     * Here backupType is the job type (backup or archive). The object-level backup type and
     * archive description come only from the first requested object, and an empty or null list
     * leaves them unset.
     */
    private IBaClientBackupJobInfo createBackupJobInDb(
            BaClientBackupDao backupDao,
            long totalFiles, String user, String message, String taskId, String backupType) {
        BaClientBackupJobInfo backupJob = new BaClientBackupJobInfo();
        backupJob.setJobType(backupType);
        backupJob.setRC((short) 0);
        backupJob.setPercentComplete(0);
        backupJob.setEndTime(""); //$NON-NLS-1$
        backupJob.setStartTime(FlrDateUtils.timeToISOFormat(new Date()));
        backupJob.setTotalFiles(totalFiles);
        backupJob.setUserName(user);
        backupJob.setStatus(message);
        backupJob.setTaskId(taskId);
        backupJob.setFromSearch(false);
        if (backupObjectList != null && !backupObjectList.isEmpty()) {
            backupJob.setBackupType(backupObjectList.get(0).backupType);
            backupJob.setArchiveDescription(backupObjectList.get(0).archiveDescription);
        }
        IBaClientBackupJobInfo persistedJobInfo = backupDao.saveBackupJobInfo(backupJob);

        return persistedJobInfo;
    }

    /**
     * Requires a successful initialize(); the matching job row is moved to starting together with
     * the task.
     */
    public void setStartStatus() {
        taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_STARTING);
        if (taskWorkerType != TASK_WORKER_BACKUP && taskWorkerType != TASK_WORKER_ARCHIVE) {
            restoreJob.setStatus(FlrTaskManager.STATUS_TASK_STARTING);
            restoreJob = (RestoreJobInfo) restoreDao.saveRestoreJobInfo(restoreJob);
        } else {
            backupJob.setStatus(FlrTaskManager.STATUS_TASK_STARTING);
            backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
        }
    }

    public void setFailed() {
        // This branch is taken only when the task is neither running nor canceling, so the worker
        // records the failure in the database itself. Otherwise the running operation is told to
        // terminate.
        if (taskInfo.getTaskState() != FlrTaskManager.STATUS_TASK_RUNNING && taskInfo.getTaskState() != FlrTaskManager.STATUS_TASK_CANCELING) {
            // RC 181 is applied to the job and to each file and directory entry marked failed
            // below.
            short rc = 181;
            if (taskWorkerType == TASK_WORKER_BACKUP || taskWorkerType == TASK_WORKER_ARCHIVE) {
                // Reloads the job by id so the final save builds on the stored row instead of the
                // in-memory copy.
                backupJob = (BaClientBackupJobInfo) backupDao.getBackupJobInfoByID(backupJob.getJobId());
                BaClientFileBackupStatusInfo frsi = new BaClientFileBackupStatusInfo();
                // A placeholder file entry with empty fields is saved first, so the job has at
                // least one failed entry even when no file rows exist yet.
                frsi.setFileItem(new BaClientBackupObject("", "", "", false));
                frsi.setReturnCode(rc);
                frsi.setStatus("Failed");
                backupDao.saveBackupFileStatusInfo(frsi, backupJob);
                long totalFailed = 0;
                List<IBaClientFileBackupStatusInfo> listFile = backupDao.getBackupFilesFromJobInfo(backupJob);
                for (IBaClientFileBackupStatusInfo obj : listFile) {
                    frsi = (BaClientFileBackupStatusInfo) obj;
                    frsi.setReturnCode(rc);
                    frsi.setStatus("Failed");
                    // Each stored file and directory entry counts once. For example, 3 file rows
                    // and 2 directory rows give totalFailed = 5.
                    totalFailed++;
                    backupDao.saveBackupFileStatusInfo(frsi, backupJob);
                }
                List<IBaClientDirBackupStatusInfo> listDir = backupDao.getBackupDirectoriesFromJobInfo(backupJob, true);
                BaClientDirBackupStatusInfo drsi;
                for (IBaClientDirBackupStatusInfo obj : listDir) {
                    drsi = (BaClientDirBackupStatusInfo) obj;
                    drsi.setReturnCode(rc);
                    drsi.setStatus("Failed");
                    totalFailed++;
                    backupDao.saveBackupDirStatusInfo(drsi, backupJob);
                }
                backupJob.setTotalFailedFiles(totalFailed);
                backupJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                backupJob.setRC(rc);
                backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
                backupJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);
                backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
            } else {
                restoreJob = (RestoreJobInfo) restoreDao.getRestoreJobInfoByID(restoreJob.getJobId());
                BaClientFileRestoreStatusInfo frsi = new BaClientFileRestoreStatusInfo();
                // Placeholder restore entry, saved for the same reason as the backup placeholder
                // above.
                frsi.setFileItem(new BaClientRestoreObject("", "", "", false, 0L, "", true, "", 0L));
                frsi.setReturnCode(rc);
                frsi.setStatus("Failed");
                restoreDao.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
                long totalFailed = 0;
                List<IBaClientFileRestoreStatusInfo> listFile = restoreDao.getBaClientRestoreFilesFromJobInfo(restoreJob);
                for (IBaClientFileRestoreStatusInfo obj : listFile) {
                    frsi = (BaClientFileRestoreStatusInfo) obj;
                    frsi.setReturnCode(rc);
                    frsi.setStatus("Failed");
                    totalFailed++;
                    restoreDao.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
                }
                List<IBaClientDirRestoreStatusInfo> listDir = restoreDao.getBaClientRestoreDirectoriesFromJobInfo(restoreJob, true);
                BaClientDirRestoreStatusInfo drsi;
                for (IBaClientDirRestoreStatusInfo obj : listDir) {
                    drsi = (BaClientDirRestoreStatusInfo) obj;
                    drsi.setReturnCode(rc);
                    drsi.setStatus("Failed");
                    totalFailed++;
                    restoreDao.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
                }
                restoreJob.setTotalFailedFiles(totalFailed);
                restoreJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                restoreJob.setRC(rc);
                restoreJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
                restoreJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);
                restoreJob = (RestoreJobInfo) restoreDao.saveRestoreJobInfo(restoreJob);
            }
            taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_FAILED);
            taskInfo.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        } else if (backupRestoreAPI != null) {
            // The task is running or canceling here, so the failure is passed to the live
            // operation; if call() has not built the API yet, nothing happens.
            backupRestoreAPI.terminateBaClientOp();
        }
    }

    public List<BaClientRestoreObject> getRestoreObjectList() {
        return restoreObjectList;
    }

    public List<BaClientBackupObject> getBackupObjectList() {
        return backupObjectList;
    }

    public int getTaskWorkerType() {
        return taskWorkerType;
    }

    /**
     * Used only from setCancel when the planner cancelled a waiting task. It writes one Canceled
     * status row per requested object, split into directory and file rows, then closes the job
     * with RC 4.
     */
    private void cancelBackupJobInDB() {
        for (BaClientBackupObject obj : backupObjectList) {
            if (obj.getIsDir()) {
                BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
                dirStatusInfo.setFilesFailed(0);
                dirStatusInfo.setObjectsExcluded(0);
                dirStatusInfo.setStatus("Canceled");
                dirStatusInfo.setFileItem(obj);
                backupDao.saveBackupDirStatusInfo(dirStatusInfo, backupJob);
            } else {
                BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                fileStatusInfo.setStatus("Canceled");
                fileStatusInfo.setFileItem(obj);
                backupDao.saveBackupFileStatusInfo(fileStatusInfo, backupJob);
            }
        }
        backupJob.setStatus("Canceled");
        backupJob.setRC((short) 4);
        backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        backupDao.saveBackupJobInfo(backupJob);
    }

    /**
     * Restore counterpart of the backup cancel; it also resets the percent complete and stamps the
     * last update time before saving the job with RC 4.
     */
    private void cancelRestoreJobInDB() {
        for (BaClientRestoreObject obj : restoreObjectList) {
            if (obj.getIsDir()) {
                BaClientDirRestoreStatusInfo dirStatusInfo = new BaClientDirRestoreStatusInfo();
                dirStatusInfo.setFilesFailed(0);
                dirStatusInfo.setStatus("Canceled");
                dirStatusInfo.setFileItem(obj);
                restoreDao.saveBaClientRestoreDirStatusInfo(dirStatusInfo, restoreJob);
            } else {
                BaClientFileRestoreStatusInfo fileStatusInfo = new BaClientFileRestoreStatusInfo();
                fileStatusInfo.setStatus("Canceled");
                fileStatusInfo.setFileItem(obj);
                restoreDao.saveBaClientRestoreFileStatusInfo(fileStatusInfo, restoreJob);
            }
        }
        restoreJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
        restoreJob.setPercentComplete(0);
        restoreJob.setStatus("Canceled");
        restoreJob.setRC((short) 4);
        restoreJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        restoreDao.saveRestoreJobInfo(restoreJob);
    }

    /**
     * Moves the job row to FAILED when call() ends before the operation could run.
     */
    private void markJobFailedInDB() {
        // Backup is tried before restore; with neither job created, nothing is written.
        if (backupJob != null) {
            backupJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);
            backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
            backupJob = (BaClientBackupJobInfo) backupDao.saveBackupJobInfo(backupJob);
        } else if (restoreJob != null) {
            restoreJob.setStatus(FlrTaskManager.STATUS_TASK_FAILED);
            restoreJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
            restoreJob = (RestoreJobInfo) restoreDao.saveRestoreJobInfo(restoreJob);
        }
    }

    /**
     * Looks up this worker's session and has the session manager stop its timeout timer;
     * startTimeoutTimer below restarts it through the same lookup.
     */
    public void stopTimeoutTimer() {
        FLRTrace.trace("Stop timeout timer on " + contextId);
        System.out.println("Stop timeout timer on " + contextId);
        FlrSessionContext ctx = sessionMgr.getSession(contextId);
        sessionMgr.killTimeoutTimer(ctx);
    }

    public void startTimeoutTimer() {
        FLRTrace.trace("Start timeout timer on " + contextId);
        System.out.println("Start timeout timer on " + contextId);
        FlrSessionContext ctx = sessionMgr.getSession(contextId);
        sessionMgr.startTimeoutTimer(ctx);
    }
}
