package com.ibm.flr.java.api.dsm;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.TaskResult;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Worker to plan defender VM task in order to only run one task at a time per node
 */
public class DefenderTaskPlanerWorker implements IFlrTaskWorker<ITaskResult> {
    
    /////////////////////////////////////////////////////////////////
    // -- private property members    
    /////////////////////////////////////////////////////////////////
    private String contextId;
    /**
     * volatile so a stop() call from another thread is seen by the loops in call().
     */
    private volatile boolean requestToStop = false;

    private ITaskInfo taskInfo;
    private FlrSessionManager sessionMgr;
    private FlrTaskManager taskMgr;

    /**
     * FIFO queue of waiting workers, guarded by mutex. A worker leaves the queue before it starts,
     * so the running one is never in it.
     */
    private List<DefenderVMTaskWorker> defenderVMTaskWorker;
    boolean workerIsRunning = false;    
    /**
     * The ping session counts as open only when pingAPI is non-null and bPingSession is true. Both
     * call() and addDefenderVMTaskWorker change them.
     */
    DSMAPI pingAPI = null;  //custom ping api
    boolean bPingSession = false;

    // for thread synchronization between setContextId and the "call" method
    private Semaphore mutex = new Semaphore(1);
    /**
     * Set when a worker is taken from the queue and cleared after it completes normally. Other
     * methods read it to see whether a task runs, and for which context.
     */
    private  String runningWorkerContextId = null;

    private String logPrefix = null;

    public FlrSessionManager getSessionMgr() {
        return sessionMgr;
    }

    public void setSessionMgr(FlrSessionManager sessionMgr) {
        this.sessionMgr = sessionMgr;
    }

    /////////////////////////////////////////////////////////////////
    // -- constructor
    /////////////////////////////////////////////////////////////////
    public DefenderTaskPlanerWorker(String nodeName) {
        this.logPrefix = "[" + nodeName + "] ";
        FLRTrace.trace(this.logPrefix + "Initializing the task plan worker ...");
        defenderVMTaskWorker = new ArrayList<>();
    }

    /////////////////////////////////////////////////////////////////
    // -- public methods
    /////////////////////////////////////////////////////////////////
    @Override
    public ITaskResult call() throws Exception {
        FLRTrace.entry();
        
        // Reset to "Restore" on every pass and changed to "Backup" only for worker type 1. The
        // stop message uses the value from the last pass.
        String operation = "Restore";
        String method = "DefenderTaskPlanerWorker::call() ";

        // setting task to running state
        taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_RUNNING);
        // create empty TaskResult
        TaskResult taskResult = new TaskResult();

        // the result always carries an OK return code object
        taskResult.setRCObject(new RCObject((short) 0));

        DefenderVMTaskWorker worker = null;

        // The label lets the ping failure path leave the status loop and go straight back to
        // waiting for the next queued worker.
        plannerLoop:
        while(!requestToStop) {
            operation = "Restore";            
            do {
                // The emptiness check, removal and running flag form one step under the mutex.
                // This keeps addDefenderVMTaskWorker and cancelWaitingTask from changing the queue
                // in between.
                mutex.acquire();
                if(!defenderVMTaskWorker.isEmpty() && !workerIsRunning) {
                    FLRTrace.trace(this.logPrefix + method + "worker found in the list");
                    worker = defenderVMTaskWorker.remove(0);
                    workerIsRunning = true;
                    // saving context id of running worker for checking against context changes
                    this.runningWorkerContextId = worker.getContextId();
                    // The ping session is opened or reused when a worker is taken. It is closed
                    // only after a pass finds nothing to take.
                    this.bPingSession = createPingSession(this.runningWorkerContextId);
                } else {
                    // task queue is empty, we can remove the ping session if exists
                    if(bPingSession && pingAPI!=null) {
                        System.out.println(logPrefix+"[AUDIT   ] ANSxxxxxxI: No more task, close ping session.");
                        pingAPI.closeSession();
                        bPingSession = false;
                        pingAPI = null;
                    }
                }
                mutex.release();                
                // worker is non-null only right after a removal. It is set back to null at the end
                // of each pass, so this loop waits again, polling every 5 seconds.
                if(!(null == worker) || requestToStop) {
                    break;
                }
                Thread.sleep(5000);
            } while(true);

            // check for stop command
            if(requestToStop) {
                break;
            }

            // setting the operation
            if(worker.getTaskWorkerType() == 1) {
                operation = "Backup";
            }

            // setting the start state
            System.out.println(this.logPrefix+"[AUDIT   ] ANSxxxxxxI: Starting " + operation+" related to task id '"+
                                worker.getTaskInfo().getTaskId()+"', context id '"+worker.getContextId()+"'" );
            worker.setStartStatus();
            
            // starting the task at task manager level
            ITaskInfo workerTaskInfo = this.taskMgr.startTask(worker);
        
            // Only canceled, failed or success end this loop; any other state is polled every 5
            // seconds. A stop request is not checked here, so stop() takes effect only after the
            // current task ends.
            do {
                FLRTrace.trace(this.logPrefix + method + "status of worker: "+workerTaskInfo.getTaskState() +
                                " taskID: "+workerTaskInfo.getTaskId());
                // periodically checking the status of backup/restore task
                if( (workerTaskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_CANCELED)) || 
                    (workerTaskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_FAILED)) ||
                    (workerTaskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_SUCCESS)) ) {
                    break;
                }
                FLRTrace.trace(this.logPrefix + method + "waiting 5 seconds ...");
                Thread.sleep(5000);            

                // Without a ping session the task is still awaited until it ends; only a warning
                // is written every 5 seconds.
                if(bPingSession && pingAPI!=null) {
                    // here we check if the connection to the agent has been lost
                    // because in some cases the backup processes won't stop
                    // and they are blocking all the other backup processes
                    short rc_ping = pingAPI.imPing();
                    // A single failed ping is not fatal. It is retried once after 3 seconds, and
                    // only two non-zero return codes in a row end the task.
                    if(rc_ping != 0) {
                        Thread.sleep(3000);
                        System.out.println(this.logPrefix+"[AUDIT   ] ANSxxxxxxI: Double checking connection to the agent ... ");
                        // we check one additional time after some milliseconds                    
                        rc_ping = pingAPI.imPing();
                    }

                    // When the agent is unreachable, the running worker and every queued worker
                    // are marked failed and their timeout timers started. The queue ends up empty.
                    if(rc_ping != 0) {
                        String msg = "Connection to the agent has failed! Terminating all "+operation+" processes! rc="+rc_ping;
                        FLRTrace.trace(this.logPrefix + method + msg);
                        System.out.println(this.logPrefix+"[ERROR   ] ANSxxxxxxE: "+msg);
                        // cancel pending tasks and setting the current one in failed state
                        mutex.acquire();

                        // setting the current one as failed task
                        worker.setFailed();
                        // starting timeout timer for context cleaning if no other task is running for current cotnext
                        worker.startTimeoutTimer();
                        // set all other workers as failed
                        while(!defenderVMTaskWorker.isEmpty()) {
                            worker = defenderVMTaskWorker.remove(0);
                            worker.setFailed();
                            // starting timeout timer for context cleaning if no other task is running for current cotnext
                            worker.startTimeoutTimer();
                        }
                        // resetting the state of planner worker
                        // the ping session is closed, so the next createPingSession
                        // builds and signs on a new ping instance.
                        pingAPI.closeSession();
                        pingAPI = null;
                        bPingSession = false;
                        this.workerIsRunning = false;
                        this.runningWorkerContextId = null;
                        mutex.release();

                        worker = null;
                        // we keep running the planer worker without continuing on the running tasks                        
                        continue plannerLoop;
                    }
                }
                else{
                    String msg = "Cannot check the connection to the agent! - pingSession: "+bPingSession;
                    System.out.println(this.logPrefix+"[WARNING   ] ANSxxxxxxW: "+msg);
                    FLRTrace.trace(this.logPrefix + method + msg);
                }

            } while(true);

            String msg = operation + " task completed with status '" + workerTaskInfo.getTaskState() + "' " +
                     "- TaskID: '"+workerTaskInfo.getTaskId()+"', contextID: '"+workerTaskInfo.getContextId()+"'";
            System.out.println(this.logPrefix+"[AUDIT   ] ANSxxxxxxI: "+msg);
            FLRTrace.trace(this.logPrefix + method + msg);

            // The context check and timer starts hold the mutex, so a worker added meanwhile is
            // counted first.
            mutex.acquire();
            // checking if there isn't any task still running for the current finished context
            String completedTaskContextId = workerTaskInfo.getContextId();
            Boolean stillHasActiveTasksOnThisContext = false;
            for(DefenderVMTaskWorker tw : defenderVMTaskWorker) {
                if(completedTaskContextId.equalsIgnoreCase(tw.getContextId())) {
                    // we found another task on the same context
                    stillHasActiveTasksOnThisContext = true;
                    break;
                }
            }

            if(!stillHasActiveTasksOnThisContext) {
                // starting the timeout timer on worker level for context cleanup
                System.out.println(this.logPrefix+"There isn't any active task on context "+completedTaskContextId+", start timeout timer");
                // The worker timer starts only if no queued worker shares its context, compared
                // case-insensitively. Otherwise the later worker keeps that context in use.
                worker.startTimeoutTimer();
            }

            //setting the worker due to fact that we can run more than one worker
            //per client to backup different dirve letters or mountpoints        
            workerIsRunning = false;
            this.runningWorkerContextId = null;

            boolean stopTimer = false;
            // The session timer belongs to this.contextId. After setContextId this may differ from
            // the context of the task that just finished.
            if(defenderVMTaskWorker.size() == 0) {
                System.out.println(this.logPrefix+"There isn't any active task, try to start timeout timer for " + this.contextId);
                stopTimer = true;
            }
            if(stopTimer) {
                FlrSessionContext ctx = this.sessionMgr.getSession(this.contextId, false);
                this.sessionMgr.startTimeoutTimer(ctx);
            }
            mutex.release();
            worker = null;
        }
        // Once the loop ends, queued workers stay in the list and are never started.
        mutex.acquire();
        for (DefenderVMTaskWorker element  : defenderVMTaskWorker) {
            // starting all worker timeouts. The task manager will clean they up
            element.startTimeoutTimer();
        }
        mutex.release();

        System.out.println(this.logPrefix+"[AUDIT   ] ANSxxxxxxI: The "+operation+" plan worker has stopped successfully.");
        taskInfo.setTaskState(FlrTaskManager.STATUS_TASK_SUCCESS);


        // close ping session
        if(this.bPingSession) {
            pingAPI.closeSession();
        }

        FLRTrace.exit();
        return taskResult;
    }

    @Override
    public ICommonResponse initialize() {
        ICommonResponse response = new CommonResponse();
        response.setStatusRC((short) 0);
        return response;
    }

    /////////////////////////////////////////////////////////////////
    // -- accessor and mutator methods
    /////////////////////////////////////////////////////////////////
    @Override
    public String getContextId() {
        return this.contextId;
    }

    @Override
    public void setContextId(String contextId) {
        try {
            // The previous context's session timer is started unless a task for it is running or
            // queued. this.contextId holds the previous id until the assignment at the end.
            mutex.acquire();

            boolean stopTimer = false;
            Boolean stillHasActiveTasksOnPrevousContext = false;            

            // look if we are running tasks no current context
            if(this.runningWorkerContextId != null &&
                this.contextId.equalsIgnoreCase(this.runningWorkerContextId)) {
                // we found a task running on the current context
                stillHasActiveTasksOnPrevousContext = true;
            }
            else{
                // checking if there isn't any task still running for the previous restore context
                for(DefenderVMTaskWorker tw : defenderVMTaskWorker) {
                    if(this.contextId.equalsIgnoreCase(tw.getContextId())) {
                        // we found another task on the same context
                        stillHasActiveTasksOnPrevousContext = true;
                        break;
                    }
                }
            }
            System.out.println(this.logPrefix+"Switch context in planer worker from " + this.contextId+" to "+contextId);

            if(!stillHasActiveTasksOnPrevousContext) {
                System.out.println(this.logPrefix+"There isn't any task on previous context, start the timeout timer for "+this.contextId);
                stopTimer = true;
            }

            if(stopTimer) {
                FlrSessionContext ctx = this.sessionMgr.getSession(this.contextId, false);
                this.sessionMgr.startTimeoutTimer(ctx);
            }

            this.contextId = contextId;            

            mutex.release();
        } catch (InterruptedException e) {
            System.out.println(this.logPrefix+"Failed to acquire the mutex.");
            e.printStackTrace();
        }
    }

    /**
     * Kills the current context's session timer when anything is queued or running, including
     * queued tasks of earlier contexts.
     */
    public void stopTimeoutTimerOnCurrentContextIfTasksRunning() {
        try {
            boolean stopTimer = false;
            mutex.acquire();

            if(this.defenderVMTaskWorker.size() > 0 || //tasks running on previous plans of switched context
                this.runningWorkerContextId != null    //task running on current context
            ) { 
                System.out.println(this.logPrefix+"There are tasks still running, stop the timeout timer for current context: " + this.contextId);
                stopTimer = true;
            }
            if(stopTimer) {
                // check for running tasks
                FlrSessionContext ctx = this.sessionMgr.getSession(this.contextId, false);
                this.sessionMgr.killTimeoutTimer(ctx);
            }
            mutex.release();
        }                
        catch(InterruptedException e) {
            System.out.println(this.logPrefix+"Failed to acquire the mutex.");
            e.printStackTrace();
        }
    }

    @Override
    public Boolean getCancel() {
        return false;
    }
    
    @Override
    public void setCancel(Boolean canceled) {
    }

    @Override
    public Boolean getIsCanceled() {
        return false;
    }

    public void stop() {
        this.requestToStop = true;
    }
    @Override
    public ITaskInfo getTaskInfo() {
        return taskInfo;
    }

    @Override
    public void setTaskInfo(ITaskInfo taskInfo) {
       this.taskInfo = taskInfo;        
    }

    public void setTaskMgr(FlrTaskManager taskMgr) {
        this.taskMgr = taskMgr;        
    }

    /**
     * A null worker is ignored. Otherwise the ping session is opened or reused, the worker timer
     * stopped, the worker queued and the current session timer killed. An interrupted mutex wait
     * is logged, not thrown.
     */
    public void addDefenderVMTaskWorker(DefenderVMTaskWorker worker) throws InterruptedException {
        FLRTrace.entry();
        if(worker != null) {
            try {
                String operation = "Restore";
                
                if(worker.getTaskWorkerType() == 1) {
                    operation = "Backup";
                }
                mutex.acquire();
                // Done under the mutex so call() cannot close the ping session while it is being
                // set up.
                this.bPingSession = createPingSession(worker.getContextId());
                FLRTrace.trace(this.logPrefix + "adding " + operation +" task worker to the queue -> taskID: "+
                            worker.getTaskInfo().getTaskId());

                // stopping session timeout timer on worker level
                worker.stopTimeoutTimer();

                this.defenderVMTaskWorker.add(worker);
                FLRTrace.trace(this.logPrefix + "number of items in the queue: "+this.defenderVMTaskWorker.size());
                System.out.println(this.logPrefix+"Add new task to planer, try to stop timeout timer for " + this.contextId);
                FlrSessionContext ctx = this.sessionMgr.getSession(this.contextId, false);
                this.sessionMgr.killTimeoutTimer(ctx);
                mutex.release();
            } catch (InterruptedException e) {
                System.out.println(this.logPrefix+"Failed to acquire the mutex.");
                e.printStackTrace();
                throw e;
            }
        }
        FLRTrace.exit();
    }

    /**
     * Returns true when an open ping session is reused or a new sign-on succeeds. Returns false
     * when the context is unknown or sign-on fails. The ping uses its own DSMAPI instance, apart
     * from the context's.
     */
    private boolean createPingSession(String ctxId) {
    
        FLRTrace.entry();
        DSMAPI dsmAPI = null;
        
        // getting contextObject
        FlrSessionContext taskCtx = this.sessionMgr.getSession(ctxId);
                    
        // if we cannot get the session context something weird happen
        if(taskCtx == null) {
            System.out.println(this.logPrefix+"Cannot find context " + ctxId + " for create ping session.");
            return false;
        }

        // getting session parameters
        String client = taskCtx.getAuthenticationInfo().getComputerName();
        String nodeId = taskCtx.getAuthenticationInfo().getUserName(); //nodeName
        String nodeAdminId = taskCtx.getUserName(); //adminUserName
        String password = taskCtx.getUserPassword();
        Integer httpPort = taskCtx.getHttpPort();

        // An open ping session is reused whatever ctxId is passed, so it may belong to an earlier
        // context.
        if(this.pingAPI != null && this.bPingSession) {
            FLRTrace.trace(this.logPrefix + "Using existing ping session with id '"+pingAPI.imGetSessID()+"'");
            return true;
        }

        // Here we get the existing dsm api instance from the session context object
        FLRTrace.trace(this.logPrefix + "Getting dsm API instance from session context ... ");
        dsmAPI = (DSMAPI) taskCtx.getDsmAPIInstance();
        // It may happen that this method return a "null" object.
        // In this case we must create a new DSMAPI instance
        if( dsmAPI == null ) {
            FLRTrace.trace(this.logPrefix + "creating new DSMAPI object ... ");
            dsmAPI = DSMAPI.getDsmApi(ctxId, this.sessionMgr, taskCtx, client, nodeId, nodeAdminId, password, httpPort, taskCtx.getAuthenticationInfo().getDcNodeName());
            // only for more comfortable debugging we print out the sessID
            FLRTrace.trace(this.logPrefix + "ANSxxxxxxI: A new api session has been created with id '"+dsmAPI.imGetSessID()+"'");
        }
        else {
            FLRTrace.trace(this.logPrefix + "Using existing api session from session context with id '"+dsmAPI.imGetSessID()+"'");
        }

        // not existing => create new ping session
        // create DSM API instance
        FLRTrace.trace(this.logPrefix + "creating new DSMAPI object for ping session purpose ... ");
        // Host and port come from the context's API object; httpPort is only used when that object
        // has to be created.
        this.pingAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(), nodeId, nodeAdminId, password, taskCtx.getAuthenticationInfo().getDcNodeName());
        FLRTrace.trace(this.logPrefix + "signOn against the local node as BA Client Rest API ... ");
        AuthRCObject rc = this.pingAPI.signOnBaClientRestApi(client, nodeId, nodeAdminId, password);
        
        // On failure pingAPI still holds the instance that did not sign on; callers learn of this
        // only through the false return.
        if (!rc.isOK()) {
            String msg = "An error occured creating the ping session! rc: "+rc;
            System.out.println(this.logPrefix+"[ERROR   ] ANSxxxxxxE: "+msg);
            FLRTrace.trace(this.logPrefix + msg);
            FLRTrace.exit();
            return false;
        }
        FLRTrace.trace(this.logPrefix + "ping session is created!");
        FLRTrace.exit();
        return true;
    }

    /**
     * Only queued workers are counted; a running worker alone gives false.
     */
    public boolean checkForActiveTasks() {
        boolean hasTasks = false;
        try{
            mutex.acquire();            
            if(this.defenderVMTaskWorker.size() != 0) {
                hasTasks = true;
            }
            mutex.release();
        }
        catch (InterruptedException e) {      
            e.printStackTrace();
        }
        return hasTasks;
    }

    /**
     * Only a queued worker can be cancelled, since the running one is no longer listed. Ids match
     * case-insensitively, and entries without task info or id are skipped. Returns false when none
     * matches or the wait is interrupted.
     */
    public boolean cancelWaitingTask(String taskId) {

        boolean found = false;
        try{
            mutex.acquire();            
            for (DefenderVMTaskWorker worker : defenderVMTaskWorker) {
                ITaskInfo taskInfo = worker.getTaskInfo();
                if(taskInfo == null) {
                    continue;
                }
                String tid = taskInfo.getTaskId();
                if(tid == null) {
                    continue;
                }
                if(tid.equalsIgnoreCase(taskId)) {
                    found = true;
                    // Leaving the loop right after remove is required. Continuing a for-each over
                    // the ArrayList after removing from it would throw
                    // ConcurrentModificationException.
                    this.defenderVMTaskWorker.remove(worker);                    
                    break;
                }                
            }
            mutex.release();
        }
        catch (InterruptedException e) {      
            e.printStackTrace();
        }
        return found;
    }

}
