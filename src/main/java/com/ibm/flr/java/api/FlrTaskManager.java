package com.ibm.flr.java.api;

import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.IFlrTaskManagerDao;
import com.ibm.flr.api.contracts.IFlrTaskWorker;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.InitialContext;

import org.apache.logging.log4j.Level;

/**
 * Startup singleton that creates the DAO and looks up the managed executor when the application
 * starts. Task states are plain strings; cancelTask compares them ignoring case.
 */
@Startup
@Singleton
@LocalBean
public class FlrTaskManager 
{
  @EJB FlrSessionManager sessionMgr;

  private ExecutorService executor;
  
  private IFlrTaskManagerDao dao;
	
  public static String STATUS_TASK_WAITING = "Waiting";
  public static String STATUS_TASK_STARTING = "Starting";
  public static String STATUS_TASK_RUNNING = "Running";
  public static String STATUS_TASK_SUCCESS = "Success";
  public static String STATUS_TASK_FAILED = "Failed";
  public static String STATUS_TASK_CANCELING = "Canceling";
  public static String STATUS_TASK_CANCELED = "Canceled";
 
  public static String TASK_TYPE_RESTORE = "Restore";
  public static String TASK_TYPE_RESTORE_VM = "RestoreVM";
  public static String TASK_TYPE_BACKUP_VM = "BackupVM";
  public static String TASK_TYPE_SEARCH = "Search";
  public static String TASK_TYPE_BACKUP = "Backup";
  public static String TASK_TYPE_ARCHIVE = "Archive";
  public static String TASK_TYPE_RETRIEVE = "Retrieve";
  public static String TASK_TYPE_VM_TASK_PLANER = "VM-Taskplaner";


  @PostConstruct
  public void initialize() 
  {
    FLRTrace.entry();
    
    try
    {
      this.dao = new FlrTaskManagerDao();
      // If creating the DAO or the JNDI lookup throws, the error is logged and startup goes on.
      this.executor = (ExecutorService) new InitialContext().lookup("concurrent/managedExecutor");
    }
    catch (Exception e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, e);
    }
    
    FLRTrace.exit();
  }

  /**
   * New tasks start as Starting when startWorker is true, else Waiting. The worker is handed to
   * the executor only when initialize returns RC 0 and startWorker is true; other tasks wait for
   * startTask. A null from createTaskInfo is returned as is.
   */
  public TaskInfo submitTask(String taskType, IFlrTaskWorker<ITaskResult> worker, boolean mayInterruptIfRunning, boolean startWorker)
  {
    FLRTrace.entry(taskType, worker, mayInterruptIfRunning);
	  
    //
    // Get user and VM name for the given context ID.
    //
    String contextId = worker.getContextId();
    // A session must exist for the worker's context ID; it is dereferenced without a check.
    FlrSessionContext session = sessionMgr.getSession(contextId);
    String userName = session.getUserName();
    String vmName = session.getVmName();
    
    //
    // Create new task that contains initial task information 
    //
    TaskInfo taskInfo = dao.createTaskInfo(taskType, startWorker ? STATUS_TASK_STARTING : STATUS_TASK_WAITING, mayInterruptIfRunning, userName, vmName, contextId);
    
    //
    // Setup and submit task to TaskWorker to be run asynchronously.
    //
    try
    {
      if (null != taskInfo) 
      {
        // Connect task worker to task info.
        worker.setTaskInfo(taskInfo);
        
        // Setup task that is being submitted.
        ICommonResponse response = worker.initialize();
        taskInfo.setStatusRC(response.getStatusRC());
        
        // Connect task worker to task info.
        taskInfo.setTaskWorker(worker);
        
        // Submit task to be run asynchronously.
        // Note: will only do this if no errors on initialization and caller has not requested a delayed startup.
        if (0 == response.getStatusRC() && startWorker)
        {
          Future<?> future = executor.submit(worker);
          taskInfo.setFuture(future);
        }
      }
    }
    catch (Exception e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      // Any exception during setup marks the task Failed with RC -1 and the exception message.
      taskInfo.setStatusRC((short) -1);
      taskInfo.setStatusMessage(e.getMessage());
      taskInfo.setTaskState(STATUS_TASK_FAILED);
      FLRLog.log(Level.ERROR, e);
    }

	  FLRTrace.exit();
	  return taskInfo;
  }

  /**
   * Runs a task that was set up earlier. It neither checks the stored status RC nor changes the
   * task state. A null worker returns null.
   */
  public TaskInfo startTask(IFlrTaskWorker<ITaskResult> worker)
  {
    TaskInfo taskInfo = null;

    if (worker != null)
    {
      taskInfo = (TaskInfo) worker.getTaskInfo();

      Future<?> future = executor.submit(worker);
      taskInfo.setFuture(future);
    }

    return taskInfo;
  }

  /**
   * A task moves to Canceling only when its state is null or not yet Success, Failed, Canceled or
   * Canceling. The Future is cancelled only when the task allows interruption. An unknown task ID
   * returns null.
   */
  public TaskInfo cancelTask(String taskId)
  {
    FLRTrace.entry(taskId);
    ITaskInfo taskInfo = null;
    
    try
    {
      taskInfo = dao.getTaskInfo(taskId);
      if (null != taskInfo)
      {
        String state = taskInfo.getTaskState();
        if (null == state || (!state.equalsIgnoreCase(STATUS_TASK_SUCCESS) && 
                              !state.equalsIgnoreCase(STATUS_TASK_FAILED) && 
                              !state.equalsIgnoreCase(STATUS_TASK_CANCELED)&&
                              !state.equalsIgnoreCase(STATUS_TASK_CANCELING)))
        {
          taskInfo.setTaskState(STATUS_TASK_CANCELING);
        }
        boolean mayInterruptIfRunning = taskInfo.getMayInterruptIfRunning();
        // Interrupt the running task if the task allows it.
        if (mayInterruptIfRunning)
        {
          Future<?> future = taskInfo.getFuture();
          if (null != future)
          {
            future.cancel(mayInterruptIfRunning);
          }
        }
        
        // Inform task worker the cancel was requested so it can be aware of this during task processing.
        IFlrTaskWorker<?> worker = taskInfo.getTaskWorker();
        // The cancel flag is set even when the Future was not cancelled, so the worker can stop by
        // itself.
        worker.setCancel(true);
      }
    }
    catch (Exception e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, e);
    }
    
    FLRTrace.exit();
    return (TaskInfo) taskInfo;
  }

  public void removeTask(String taskId)
  {
    FLRTrace.entry(taskId);
    
    dao.deleteTaskInfo(taskId);

    FLRTrace.exit();
  }
  
  public List<TaskInfo> getTasks()
  {
    FLRTrace.entry();
    
    List<TaskInfo> taskList = dao.getAllTaskInfo();

    FLRTrace.exit(taskList);
    return taskList;
  }

  public List<TaskInfo> getTasksByContextId(String contextId)
  {
    FLRTrace.entry();

    List<TaskInfo> taskList = dao.getTasksByContextId(contextId);

    FLRTrace.exit(taskList);
    return taskList;
  }

  public TaskInfo getTask(String taskId) 
  {
    FLRTrace.entry(taskId);
    TaskInfo taskInfo = dao.getTaskInfo(taskId);

    FLRTrace.exit();
    return taskInfo;
  }
  
  /**
   * Set the timestamp when the task was last queried.
   * 
   * @param taskId the ID of the task for which to set the last query time
   * @param lastQueryTime the last query time to set
   * @return the updated task info
   */
  public TaskInfo setLastQueryTime(String taskId, String lastQueryTime)
  {
    FLRTrace.entry(taskId, lastQueryTime);
    TaskInfo taskInfo = new TaskInfo();
    
    try
    {
      // Get most recent task info, set last query time and update
      taskInfo = dao.getTaskInfo(taskId);
      taskInfo.setLastQueryTime(lastQueryTime);
      
      dao.updateTaskInfo(taskId, taskInfo);
    }
    catch (Exception e) 
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, e);
    }

    FLRTrace.exit();
    return taskInfo;
  }

  @PreDestroy
  public void terminate()
  {
    FLRTrace.entry();
    
    FLRTrace.exit();
  }

  /**
   * Nothing is removed unless exactly one session matches the user and VM. For that session, all
   * tasks with the same user and VM name (ignoring case) are removed, except restore and backup
   * tasks whose end time is still empty.
   */
  public void cleanupTasks(String userName, String vmName)
  {
    FLRTrace.entry(userName, vmName);
    try 
    {
      List<FlrSessionContext> sessions = sessionMgr.getSessionsByUser(userName, vmName);
      if (null != sessions && 1 == sessions.size())
      {
        FlrSessionContext session = sessions.get(0);
        List<TaskInfo> taskList = this.getTasks();
        for (TaskInfo task : taskList)
        {
          Boolean userNameMatch = task.getUserName().equalsIgnoreCase(session.getUserName());
          Boolean vmNameMatch = task.getVmName().equalsIgnoreCase(session.getVmName());
          // Unfinished restore and backup tasks are kept; all other matching tasks are removed.
          Boolean isActiveTask = 
              (task.getTaskType().equals(TASK_TYPE_RESTORE)
            || task.getTaskType().equals(TASK_TYPE_RESTORE_VM) 
            || task.getTaskType().equals(TASK_TYPE_BACKUP_VM)
            || task.getTaskType().equals(TASK_TYPE_BACKUP))
            && task.getEndTime().equals("");
          if (userNameMatch && vmNameMatch && ! isActiveTask)
          {
            this.removeTask(task.getTaskId());
          }
        }
      }
    }
    catch (Exception e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, e);
    }
    FLRTrace.exit();
  }
}
