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
 * 
 * @contextId: the context id that is associated with the agent connection
 */
public class BaClientTaskPlanerWorker implements IFlrTaskWorker < ITaskResult > {

  private String contextId;
  /**
   * Volatile because stop() is called from a thread other than the one running call(); it is
   * noticed within one 5 second sleep.
   */
  private volatile boolean requestToStop = false;
  private ITaskInfo taskInfo;
  private FlrSessionManager sessionMgr;
  private FlrTaskManager taskMgr;
  private List <BaClientTaskWorker> baClientTaskWorker;
  /**
   * True from dequeue until the worker reaches a terminal state or is failed after a lost ping.
   */
  boolean workerIsRunning = false;
  DSMAPI pingAPI = null;
  boolean bPingSession = false;

  /**
   * A one-permit semaphore used as a non-reentrant lock; code called while it is held, such as
   * createPingSession, must not acquire it again.
   */
  private Semaphore mutex = new Semaphore( 1 );

  // Track the current context id that is being used
  // by a running worker. This is important to
  // keep track of so when a scan request is made
  // on a particular context it is possible to
  // identify if any tasks are still running
  // for that context or not.
  //
  private String runningWorkerContextId = null;

  private String logPrefix = null;


  public BaClientTaskPlanerWorker( String nodeName ) {
    logPrefix = "[" + nodeName + "] ";
    FLRTrace.trace( logPrefix + "Initializing the task plan worker ..." );

    baClientTaskWorker = new ArrayList <BaClientTaskWorker>( );
  }

  /**
   * gets the manager that is responsible for creating sessions
   * 
   * @return manager that is responsible for creating sessions
   */
  public FlrSessionManager getSessionMgr( ) {
    return sessionMgr;
  }

  /**
   * sets the manager that is responsible for creating sessions
   * 
   * @param sessionMgr
   *          the manager that is responsible for creating sessions
   */
  public void setSessionMgr( FlrSessionManager sessionMgr ) {
    this.sessionMgr = sessionMgr;
  }

  /**
   * main worker method
   */
  public ITaskResult call( ) throws Exception {
    FLRTrace.entry( );

    String operation = "Restore";

    String method = "BaClientTaskPlanerWorker::call() ";

    /**
     * here will the worker do the actual activity
     *
     */

    taskInfo.setTaskState( FlrTaskManager.STATUS_TASK_RUNNING );

    TaskResult taskResult = new TaskResult( );

    // The plan worker's own result is fixed at rc 0; the outcome of each task is reported through
    // that task's own info.
    taskResult.setRCObject( new RCObject( (short) 0 ) );

    BaClientTaskWorker worker = null;

    mainLoop:
    while ( !requestToStop ) {
      operation = "Restore";

      while ( true ) {
        mutex.acquire( );

        // At most one worker runs at a time; workers are taken first in, first out from index 0.
        if ( !baClientTaskWorker.isEmpty( ) && !workerIsRunning ) {
          FLRTrace.trace( logPrefix + method + "worker found in the list" );

          worker = baClientTaskWorker.remove( 0 );
          workerIsRunning = true;
          runningWorkerContextId = worker.getContextId( );

          // Returns true at once if a ping session is already open, so an open ping session is
          // reused.
          bPingSession = createPingSession( runningWorkerContextId );
        } else if ( (bPingSession == true) && (pingAPI != null) ) {
          System.out.println( logPrefix + "[AUDIT   ] " + "ANSxxxxxxI: No more task, close ping session." );
          pingAPI.closeSession( );
          bPingSession = false;
          pingAPI = null;
        }
        // The mutex is released before sleeping, so other threads can queue, cancel or switch
        // context during the 5 second wait.
        mutex.release( );

        if ( worker != null ) {
          break;
        } else {
          if ( requestToStop ) {
            break;
          } else {
            Thread.sleep( 5 * 1000 );
          }
        }
      }

      if ( requestToStop ) {
        break;
      }

      // Type 1 is Backup and type 2 is Archive; every other value is logged as Restore.
      if ( worker.getTaskWorkerType( ) == 1 ) {
        operation = "Backup";
      } else if ( worker.getTaskWorkerType( ) == 2 ) {
        operation = "Archive";
      } // Else do nothing because the default is Restore

      System.out.println( logPrefix + "[AUDIT   ] " + "ANSxxxxxxI: Starting " + operation
          + " related to task id '" + worker.getTaskInfo( ).getTaskId( ) + "', context id '"
          + worker.getContextId( ) + "'" );

      // The start status is set before the task manager starts the worker, so tracking shows it
      // started before it can finish.
      worker.setStartStatus( ); // Update the FLR tracking that the task has started
      ITaskInfo workerTaskInfo = this.taskMgr.startTask( worker );

      while ( true ) {
        FLRTrace.trace( logPrefix + method + "status of worker: "
          + workerTaskInfo.getTaskState( ) + " taskID: " + workerTaskInfo.getTaskId( ) );

        // Canceled, failed and success are the only terminal states; any other state keeps this
        // loop polling every 5 seconds.
        if ( workerTaskInfo.getTaskState( ).equals( FlrTaskManager.STATUS_TASK_CANCELED )
          || workerTaskInfo.getTaskState( ).equals( FlrTaskManager.STATUS_TASK_FAILED )
          || workerTaskInfo.getTaskState( ).equals( FlrTaskManager.STATUS_TASK_SUCCESS ) ) {
          break;
        } else {
          FLRTrace.trace( logPrefix + method + "waiting 5 seconds ..." );
          Thread.sleep( 5 * 1000 );

          // Now ping the agent to verify the connection to that agent is still alive
          // If not ... then cancel the task which will in turn terminate the in-progress flr-mount
          // or unmount
          if ( (bPingSession == true) && (pingAPI != null) ) {
            short rc_ping = pingAPI.imPing( );

            // A failed ping is retried once after 3 seconds, so a lost agent is declared after
            // about 5 s of polling plus 3 s of retry, roughly 8 s.
            if ( rc_ping != 0 ) {
              // Maybe it's a temporary problem, sleep 3 seconds and check again before terminating the mount.
              Thread.sleep( 3 * 1000 );
              
              System.out.println( logPrefix + "[AUDIT   ] " + "ANSxxxxxxI: Double checking connection to the agent ... " );
              rc_ping = pingAPI.imPing( );
            }
            
            if ( rc_ping != 0 ) {
              String msg = "Connection to the agent has failed! Terminating all "
                  + operation + " processes! rc=" + rc_ping;
              FLRTrace.trace( logPrefix + method + msg );
              System.out.println( logPrefix + "[ERROR   ] " + "ANSxxxxxxE: " + msg );

              // We need to do the following:
              //
              // 1. KILL the current worker
              // 2. Set this back to a failed Backup/Restore/Archive
              // 3. Flush the entire queue and fail/kill these
              // too.
              mutex.acquire( );
              {
                pingAPI.closeSession( );
                pingAPI = null;
                bPingSession = false;
                runningWorkerContextId = null;

                // The running worker and every queued worker are failed and given a timeout timer,
                // whatever their context. The queue is empty afterwards.
                worker.setFailed( );
                
                // Since that there is not anymore FLR tasks which is executed in the context the timer can be started.
                worker.startTimeoutTimer( );

                while ( !baClientTaskWorker.isEmpty( ) ) {
                  worker = baClientTaskWorker.remove( 0 );

                  worker.setFailed( );
                  
                  // Since that there is not anymore FLR tasks which is executed in the context the timer can be started.
                  worker.startTimeoutTimer( );
                }
              } 
              mutex.release( );

              bPingSession = false;
              workerIsRunning = false;
              worker = null;
              
              // Continue with the outer loop
              continue mainLoop;
            }

          } else {
            String msg = "Cannot check the connection to the agent! - pingSession: " + bPingSession;
            System.out.println( logPrefix + "[WARNING   ] " + "ANSxxxxxxW: " + msg );
            FLRTrace.trace( logPrefix + method + msg );
          }
        }
      }

      String msg = operation + " task completed with status '" + workerTaskInfo.getTaskState( )
        + "' - TaskID: '" + workerTaskInfo.getTaskId( ) + "', contextID: '"
        + workerTaskInfo.getContextId( ) + "'";
      System.out.println( logPrefix + "[AUDIT   ] " + "ANSxxxxxxI: " + msg );
      FLRTrace.trace( logPrefix + method + msg );
      mutex.acquire( );
      String completedTaskContextId = workerTaskInfo.getContextId( );
      Boolean stillHasActiveTasksOnThisContext = false;
      for ( BaClientTaskWorker tw: baClientTaskWorker ) {
        // Context ids compare case-insensitively; only queued workers are checked, since the
        // finished one is no longer running.
        if ( completedTaskContextId.equalsIgnoreCase( tw.getContextId( ) ) ) {
          stillHasActiveTasksOnThisContext = true;
          break;
        }
      }
      // Now check if there is not anymore FLR tasks which is executed against the same agent
      // and start the timeout timer.
      if ( !stillHasActiveTasksOnThisContext ) {
        System.out.println( logPrefix + "There isn't any active task on context " + completedTaskContextId + ", start timeout timer" );
        worker.startTimeoutTimer( );
      }
      workerIsRunning = false;
      runningWorkerContextId = null;
      // Check if the Plan Worker has still tasks
      if ( baClientTaskWorker.size( ) == 0 ) {
        System.out.println( logPrefix + "There isn't any active task, try to start timeout timer for " + contextId );
        final FlrSessionContext ctx = this.sessionMgr.getSession( this.contextId, false );
        this.sessionMgr.startTimeoutTimer( ctx );
      }
      mutex.release( );
      
      worker = null;
    }

    // On stop, queued workers stay in the list but each gets its timeout timer started.
    mutex.acquire( );
    for ( BaClientTaskWorker element: baClientTaskWorker ) {
      element.startTimeoutTimer( );
    }
    mutex.release( );
    
    System.out.println( logPrefix + "[AUDIT   ] " + "ANSxxxxxxI:" + " The "
        + operation + " plan worker has stopped successfully." );

    // The plan worker always reports success when it stops, and its result always carries rc 0.
    taskInfo.setTaskState( FlrTaskManager.STATUS_TASK_SUCCESS );

    if ( bPingSession == true ) {
      pingAPI.closeSession( );
    }

    FLRTrace.exit( );

    return taskResult;
  }

  /**
   * allows the BaClientTaskPlaner to check to make sure it is OK to
   * perform any action.
   */
  public ICommonResponse initialize( ) {
    ICommonResponse response = new CommonResponse( );
    response.setStatusRC( (short) 0 );
    return response;
  }

  /**
   * gets the context id of this worker
   * 
   * @return the context id of this object
   */
  public String getContextId( ) {
    return this.contextId;
  }

  /**
   * sets the context id for this object
   */
  public void setContextId( String contextId ) {
    try {
      mutex.acquire( );

      Boolean stillHasActiveTasksOnPrevousContext = false;

      // Check if the Plan Worker is running a mount for the previous context
      // or has any mount queued for the previous context.
      if ( this.runningWorkerContextId != null
          && this.contextId.equalsIgnoreCase( this.runningWorkerContextId ) ) {
        stillHasActiveTasksOnPrevousContext = true;
      } else {
        for ( BaClientTaskWorker tw: baClientTaskWorker ) {
          if ( this.contextId.equalsIgnoreCase( tw.getContextId( ) ) ) {
            stillHasActiveTasksOnPrevousContext = true;
            break;
          }
        }
      }

      System.out.println( logPrefix + "Switch context in planer worker from " + this.contextId + " to " + contextId );

      // If BaClientTaskPlaner has no running or queued mount which refers to the previous context
      // then start the timeout timer for it.
      if ( !stillHasActiveTasksOnPrevousContext ) {
        System.out.println( logPrefix + "There isn't any task on previous context, start the timeout timer for " + this.contextId );
        final FlrSessionContext ctx = sessionMgr.getSession( this.contextId, false );
        this.sessionMgr.startTimeoutTimer( ctx );
      }

      // Set the class variable that is tracking the previous context for the next one.
      this.contextId = contextId;
      
      mutex.release( );

    } catch ( InterruptedException e ) {
      System.out.println( logPrefix + "Failed to acquire the mutex." );
      e.printStackTrace( );
    }
  }

  /**
   * check if the plan worker has tasks in the queue or in execution when changing context, if so
   * stop the timeout timer for that context.
   */
  public void stopTimeoutTimerOnCurrentContextIfTasksRunning( ) {
    try {
      mutex.acquire( );

      // A running worker counts as active even when the queue is empty.
      if ( baClientTaskWorker.size( ) > 0 || this.runningWorkerContextId != null ) {
        System.out.println( logPrefix + "There are tasks still running, stop the timeout timer for current context: " + this.contextId );
        FlrSessionContext ctx = sessionMgr.getSession( this.contextId, false );
        this.sessionMgr.killTimeoutTimer( ctx );
      }

    } catch ( InterruptedException e ) {
      System.out.println( logPrefix + "Failed to acquire the mutex." );
      e.printStackTrace( );
      return;
    }

    mutex.release( );

  }

  /**
   * is it canceled?
   */
  public Boolean getCancel( ) {
    return false;
  }

  /**
   * set if the plan worker was canceled?
   */
  public void setCancel( Boolean canceled ) {
    // one day implementing cancel

  }

  /**
   * is the plan worker canceled?
   */
  public Boolean getIsCanceled( ) {
    return false;
  }

  /**
   * stops the work
   */
  public void stop( ) {
    requestToStop = true;
  }

  /**
   * get the task information
   */
  @Override
  public ITaskInfo getTaskInfo( ) {
    return taskInfo;
  }

  /**
   * set the task information
   */
  @Override
  public void setTaskInfo( ITaskInfo taskInfo ) {
    this.taskInfo = taskInfo;
  }

  /**
   * sets the task manager
   */
  public void setTaskMgr( FlrTaskManager taskMgr ) {
    this.taskMgr = taskMgr;
  }

  /**
   * queues a task worker and stops the timeout timer of the current context
   */
  public void addBaClientTaskWorker( BaClientTaskWorker worker ) throws InterruptedException {
    FLRTrace.entry( );

    if ( null != worker ) {
      try {
        String operation = "Restore";

        if ( worker.getTaskWorkerType( ) == 1 ) {
          operation = "Backup";
        } else if ( worker.getTaskWorkerType( ) == 2 ) {
          operation = "Archive";
        } // Else do nothing because the default is Restore

        mutex.acquire( );
        // A ping session is opened as soon as work is queued, so the connection to the agent can
        // be checked once the task runs.
        bPingSession = createPingSession( worker.getContextId( ) );

        FLRTrace.trace( logPrefix + "adding " + operation + " task worker to the queue -> taskID: "
          + worker.getTaskInfo( ).getTaskId( ) );

        // Task waiting for start in plan worker. The timeout timer should be stopped.
        worker.stopTimeoutTimer( );

        this.baClientTaskWorker.add( worker );

        FLRTrace.trace( logPrefix + "number of items in the queue: "
          + this.baClientTaskWorker.size( ) );

        // When a FLR task is submitted the timer is stopped!
        System.out.println( logPrefix + "Add new task to planer, try to stop timeout timer for "
          + contextId );
        // The timer stopped belongs to the planner's current context, not necessarily to the
        // queued worker's context.
        FlrSessionContext ctx = this.sessionMgr.getSession( this.contextId, false );
        this.sessionMgr.killTimeoutTimer( ctx );
        mutex.release( );

      } catch ( InterruptedException e ) {
        System.out.println( logPrefix + "Failed to acquire the mutex." );
        e.printStackTrace( );
        throw e;
      }
    }

    FLRTrace.exit( );
  }

  /**
   * creates the session used to ping the agent, unless one already exists
   * 
   * @param ctxId
   *          the context id whose session is used for the ping session
   * @return true if a ping session is available
   */
  private boolean createPingSession( String ctxId ) {
    FLRTrace.entry( );

    DSMAPI dsmAPI = null;
    FlrSessionContext taskCtx = sessionMgr.getSession( ctxId );

    // An unknown context gives no ping session; callers store false in bPingSession.
    if ( taskCtx == null ) {
      System.out.println( logPrefix + "Cannot find context " + ctxId + " for create ping session." );
      return false;
    }

    String client = taskCtx.getAuthenticationInfo( ).getComputerName( );
    String nodeId = taskCtx.getAuthenticationInfo( ).getUserName( );
    String nodeAdminId = taskCtx.getUserName( );
    String password = taskCtx.getUserPassword( );

    Integer httpPort = taskCtx.getHttpPort( );

    // First check if the session was already created!
    if ( this.pingAPI != null && bPingSession == true ) {
      FLRTrace.trace( logPrefix + "Using existing ping session with id '" + pingAPI.imGetSessID( ) + "'" );
      return true;
    }

    FLRTrace.trace( logPrefix + "Getting dsm API instance from session context ... " );
    // Let's see if we already exchanged a session with the client
    dsmAPI = (com.ibm.flr.java.api.dsm.DSMAPI) taskCtx.getDsmAPIInstance( );

    if ( dsmAPI == null ) {
      FLRTrace.trace( logPrefix + "creating new DSMAPI object ... " );
      dsmAPI = DSMAPI.getDsmApi( ctxId, sessionMgr, taskCtx, client, nodeId, nodeAdminId,
        password, httpPort );

      FLRTrace.trace( logPrefix + "ANSxxxxxxI: A new api session has been created with id '"
        + dsmAPI.imGetSessID( ) + "'" );
    } else {
      FLRTrace.trace( logPrefix + "Using existing api session from session context with id '"
        + dsmAPI.imGetSessID( ) + "'" );
    }

    FLRTrace.trace( logPrefix + "creating new DSMAPI object for ping session purpose ... " );
    // The ping uses a separate API object on the same host and port, so pings do not go through
    // the task's own session.
    this.pingAPI = new DSMAPI( dsmAPI.getHostIPAddress( ), dsmAPI.getHttpPort( ), nodeId,
      nodeAdminId, password );

    FLRTrace.trace( logPrefix + "signOn against the local node as BA Client Rest API ... " );
    AuthRCObject rc = this.pingAPI.signOnBaClientRestApi( client, nodeId, nodeAdminId, password );

    // On failure pingAPI keeps the new object, but callers set bPingSession to false, so it is not
    // used for pings.
    if ( rc.isOK( ) ) {
      FLRTrace.trace( logPrefix + "ping session is created!" );
    } else {
      String msg = "An error occured creating the ping session! rc: " + rc;
      System.out.println( logPrefix + "[ERROR   ] " + "ANSxxxxxxE: " + msg );
      FLRTrace.trace( logPrefix + msg );

      FLRTrace.exit( );
      return false;
    }

    FLRTrace.exit( );

    return true;
  }

  /*******************************************************************************************************************
   * Check if this worker plan has any backup or restore tasks waiting in its queue.
   * 
   * @return true if this worker has a backup or restore task queued. Else return false.
   ******************************************************************************************************************/
  public boolean checkForActiveTasks( ) {
    boolean hasTasks = false;

    try {
      this.mutex.acquire( );

      // Only queued workers count here; a worker that is already running does not make this return
      // true.
      if ( this.baClientTaskWorker.size( ) != 0 ) {
        hasTasks = true;
      }

      this.mutex.release( );
    } catch ( InterruptedException e ) {
      e.printStackTrace( );
    }

    return hasTasks;
  }

  /*******************************************************************************************************************
   * This internal method attempts to cancel a waiting FLR Task. Only tasks that are waiting can be cancelled. Tasks
   * that are currently running
   * cannot be cancelled. When this method is called, the mutex lock is acquired first, before trying to cancel a
   * task.
   * 
   * @param taskId
   *          - the FLR Task Id to cancel
   * @return true if a waiting FLR Task was cancelled. Else return false.
   ******************************************************************************************************************/
  public boolean cancelWaitingTask( String taskId ) {
    boolean found = false;

    try {
      this.mutex.acquire( );

      // Iterate through the list until a task is found and then remove that task
      for ( BaClientTaskWorker worker: this.baClientTaskWorker ) {
        ITaskInfo taskInfo = worker.getTaskInfo( );
        // Queued workers without task info cannot match a task id and are skipped.
        if ( taskInfo == null ) {
          continue;
        }

        String tid = taskInfo.getTaskId( );
        if ( tid != null ) {
          if ( tid.equalsIgnoreCase( taskId ) ) {
            // We found that task
            found = true;

            // Removing inside the for-each loop is only allowed because the loop breaks right
            // after; another iteration would throw ConcurrentModificationException. Only queued
            // workers can be removed here, and task ids match case-insensitively.
            this.baClientTaskWorker.remove( worker );
            break;
          }
        }
      }

      this.mutex.release( );
    } catch ( InterruptedException e ) {
      e.printStackTrace( );
    }

    return found;
  }
}
