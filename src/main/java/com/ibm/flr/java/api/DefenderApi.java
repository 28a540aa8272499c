/*
 * Signs a node on to the backup agent, logs it out, queries its VM backups and starts VM restore
 * and backup tasks for it. Every call finds its FlrSessionContext through the shared session
 * manager by context ID. authenticate stores the credentials, HTTP port and option values on that
 * context, and the other methods read the DSMAPI instance, port and node name from it, so they
 * need an authenticated context. Restore and backup create a DefenderVMTaskWorker, register it
 * with the task manager without starting it, and hand the task info and worker to the
 * DefenderTaskPlanerWorker kept under "host:port". Logout closes the DSM session only when that
 * plan worker has no active tasks.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.shared.csv.Session;

import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IDefenderApi;
import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.DefenderAuthenticationInfo;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderQueryVmInfo;
import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.api.dsm.DefenderTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.DefenderVMTaskWorker;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no session state of its own; all per-call state lives in the session context and the two
 * managers passed in.
 */
public class DefenderApi implements IDefenderApi
{
  /**
   * Shared lookup for session contexts and for plan workers, which are keyed as "host:port"
   * strings.
   */
  private FlrSessionManager sessionMgr;
  private FlrTaskManager taskMgr;

  public DefenderApi(FlrSessionManager sessionMgr, FlrTaskManager taskMgr)
  {
    FLRTrace.entry(sessionMgr, taskMgr);
    this.sessionMgr = sessionMgr;
    this.taskMgr = taskMgr;
    FLRTrace.exit();
  }

  @Override
  public DefenderAuthenticationInfo authenticate(String contextId, String client, String nodeId, String nodeAdminId, String password, Integer iHttpPort, String dcNodeName)
  {
    FLRTrace.entry("DefenderApi.authenticate", contextId, client, nodeId, nodeAdminId);
    String platform = System.getProperty("os.name");
    System.out.println("[AUDIT   ] ANSxxxxxxI: Connetting to the IBM Spectrum Protect agent running on a '" + platform  + "' platform ...");
    System.out.println("[AUDIT   ] ANSxxxxxxI: Requested sign-on from client: '" + client + "', node id '" + nodeId + "', admin id '" + nodeAdminId + "', context id '" + contextId + "'");
    DefenderAuthenticationInfo retInfo = new DefenderAuthenticationInfo();
    FlrSessionContext taskCtx = sessionMgr.getSession(contextId);

    AuthenticationInfo ai = new AuthenticationInfo(contextId, client, nodeId);
    // The credentials and authentication info are stored on the context before DSMAPI is created,
    // so they stay there even when creation fails and status 109 is returned.
    taskCtx.setAuthenticationInfo(ai);
    taskCtx.setUserName(nodeAdminId);
    taskCtx.setUserPassword(password);
    ai.setDcNodeName(dcNodeName);

    DSMAPI dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, client, nodeId, nodeAdminId, password, iHttpPort, dcNodeName);
    if (dsmAPI == null) {
      FLRTrace.trace("Failed to create dsmAPI.");
      retInfo.setStatusRC((short) 109);
      FLRTrace.exit(retInfo);
      return retInfo;
    }
    // The port is stored only after DSMAPI exists; logout, restore and backup later build their
    // plan-worker key from it.
    taskCtx.setHttpPort(iHttpPort);
    AuthRCObject rc = dsmAPI.signOnBaClientRestApi(client, nodeId, nodeAdminId, password);
    if (rc.isOK())
    {
      FLRTrace.trace("sign on was successfull");
      ai.setAuthenticated(true);
      taskCtx.setAuthenticationInfo(ai);
      taskCtx.setIsDefender(true);

      // One option object is reused for three reads, so name, value and type are reset before each
      // one. Type is preset to 99, and if readOption leaves it unchanged no expected type matches
      // and the fallback value is used.
      imReadOptionRespRet option = new imReadOptionRespRet("TCPSERVERADDRESS", null, 99);
      dsmAPI.readOption(option);
      if (option.getOptionType() == 2)
        ai.setTcpServerAddress(option.getOptionValue());
      else
        ai.setTcpServerAddress("unknown");

      option.setOptionName("TCPPORT");
      option.setOptionValue(null);
      option.setOptionType(99);
      dsmAPI.readOption(option);
      // The port is kept only when the read reports type 0; otherwise -1 is stored, and that value
      // is also returned to the caller.
      if (option.getOptionType() == 0)
        ai.setTcpPort(Integer.parseInt(option.getOptionValue()));
      else
        ai.setTcpPort(-1);

      option.setOptionName("VMCHOST");
      option.setOptionValue(null);
      option.setOptionType(99);
      dsmAPI.readOption(option);
      // VMCHOST is copied to the context and the response only when type 2 is reported; otherwise
      // neither is set.
      if (option.getOptionType() == 2)
      {
        taskCtx.setVMCHost(option.getOptionValue());
        retInfo.setVmchost(option.getOptionValue());
      }

      retInfo.setAuthenticated(true);
      Session sessObj = dsmAPI.imGetSess();
      // The session's string for key 65 is compared with nodeId in upper case. When it differs,
      // for example "nodeA" against "NODEB", it replaces the user name, which queryVm, restore and
      // backup use as the node name whenever no DC node name was given.
      if (!sessObj.sessGetString((short) 65).toUpperCase().equals(nodeId.toUpperCase()))
        ai.setUserName(sessObj.sessGetString((short) 65));

      retInfo.setTcpServerAddress(ai.getTcpServerAddress());
      retInfo.setTcpPort(ai.getTcpPort());
      retInfo.setServerName(sessObj.sessGetString((short) 34));
      retInfo.setNodeName(sessObj.sessGetString((short) 65));
    }
    else
    {
      retInfo.setAuthenticated(false);
      // Only return code -50 is remapped, to 6900 with a mapped message; any other failure code is
      // passed through without a message.
      if (rc.getRC() == -50)
      {
        rc.setRCAndMapMsg((short) 6900);
        retInfo.setStatusRC(rc.getRC(), rc.getMsg());
      }
      else
        retInfo.setStatusRC(rc.getRC());
    }
    // This runs whether sign-on succeeded or not. The key here uses the client argument, while
    // logout, restore and backup build theirs from dsmApi.getHostIPAddress().
    if (sessionMgr.getDefenderPlanWorker(client + ":" + iHttpPort.toString()) != null) {
      sessionMgr.getDefenderPlanWorker(client + ":" + iHttpPort.toString()).stopTimeoutTimerOnCurrentContextIfTasksRunning();
    }

    FLRTrace.exit(retInfo);
    return retInfo;
  }

  @Override
  public LogoutInfo logout(String contextId)
  {
    FLRTrace.entry("DefenderApi.logout", contextId);
    FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    LogoutInfo response = new LogoutInfo();
    System.out.println("[AUDIT   ] ANSxxxxxxI: Requested sign-out of session with context id '" + contextId + "'");

    if (taskCtx != null)
    {
      String portNumber = taskCtx.getHttpPort().toString();
      IDSMAPI dsmApi = taskCtx.getDsmAPIInstance();
      if (dsmApi != null)
      {
        DefenderTaskPlanerWorker planWorker = sessionMgr.getDefenderPlanWorker(dsmApi.getHostIPAddress() +  ":" + portNumber);

        // While the plan worker reports active tasks, the DSM session is left open for them. The
        // context still drops its DSMAPI reference and is removed below in every case.
        if (planWorker != null) 
        {
          if (!planWorker.checkForActiveTasks()) 
          {
            dsmApi.closeSession();
          }
        }
        else 
        {
          dsmApi.closeSession();
        }
      }
      
      taskCtx.setDsmAPIInstance(null);
      sessionMgr.removeSession(taskCtx);
      System.out.println("[AUDIT   ] ANSxxxxxxI: Logout has completed successfully.");
    }
    else
    {
      System.out.println("[WARNING ] ANSxxxxxxW: The session context is not valid anymore!");
      // A missing context is reported only through status 6417; nothing else is touched.
      response.setStatusRC((short) 6417);
    }
    FLRTrace.exit(response);
    return response;
  }

  @Override
  public DefenderQueryVmInfo queryVm(String contextId, String vmName)
  {
    DefenderQueryVmInfo queryResult = new DefenderQueryVmInfo();
    List<DefenderQueryVmObjectInfo> vmBackupList = new ArrayList<DefenderQueryVmObjectInfo>();
    FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
    if (dsmAPI == null) {
      FLRTrace.trace("Failed to create dsmAPI.");
      queryResult.setStatusRC((short) 109);
      FLRTrace.exit(queryResult);
      return queryResult;
    }
    // A DC node name takes priority. When it is null or empty, the user name set at sign-on is
    // used instead.
    AuthenticationInfo ai = taskCtx.getAuthenticationInfo();
    String nodeName = ai.getDcNodeName();
    if(nodeName == null || nodeName.isEmpty()) {
      nodeName = ai.getUserName();
    }
    // The backups are collected into vmBackupList, which is attached to the result only on
    // success; on failure only the return code and message are set.
    RCObject rc = dsmAPI.getDefenderQueryVm(vmName, nodeName, taskCtx.getHypervisorType(), vmBackupList);
    if (rc.isOK())
      queryResult.setVmBackupList(vmBackupList);
    else
      queryResult.setStatusRC(rc.getRC(), rc.getMsg());
    return queryResult;
  }

  @Override
  public TaskInfo restore(String contextId, DefenderRestoreRequest restoreRequest) throws Exception
  {
    FLRTrace.entry(contextId, restoreRequest);
    // False is passed as mayInterruptIfRunning, so a later cancelTask only sets the cancel flag on
    // the worker and does not cancel its Future.
    Boolean mayInterruptIfRunning = false;
    TaskInfo taskInfo = new TaskInfo();
    String taskType = FlrTaskManager.TASK_TYPE_RESTORE_VM;
    FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    AuthenticationInfo ai = taskCtx.getAuthenticationInfo();
    String nodeName = ai.getDcNodeName();
    if(nodeName == null || nodeName.isEmpty()) {
      nodeName = ai.getUserName();
    }
    String portNumber = taskCtx.getHttpPort().toString();
    IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
    if (dsmAPI == null) {
      FLRTrace.trace("Failed to create dsmAPI.");
      taskInfo.setStatusRC((short) 109);
      FLRTrace.exit(taskInfo);
      return taskInfo;
    }
    System.out.println("restore: session ID is " + portNumber);
    // The plan worker must already exist under "hostIP:port"; this method never creates one and
    // returns status 109 when it is missing.
    DefenderTaskPlanerWorker planWorker = sessionMgr.getDefenderPlanWorker(dsmAPI.getHostIPAddress() +  ":" + portNumber);
    if (planWorker == null) {
      System.out.println("Plan worker for session " + portNumber + " cannot be found.");
      taskInfo.setStatusRC((short) 109);
      FLRTrace.exit(taskInfo);
      return taskInfo;
    }
    taskCtx.setDefenderTaskPlaner(planWorker);
    try
    {
      // Unlike backup, restore also passes the session's hypervisor type to the worker.
      DefenderVMTaskWorker worker = new DefenderVMTaskWorker(sessionMgr, taskMgr, contextId, restoreRequest, nodeName, taskCtx.getHypervisorType());

      // With startWorker false, submitTask records the task as Waiting and calls
      // worker.initialize, but does not submit it to the executor. The returned task info and the
      // worker then go to the plan worker.
      taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, false);
      // Register the task info and worker with the plan worker.
      planWorker.setTaskInfo(taskInfo);
      planWorker.addDefenderVMTaskWorker(worker);
    }

    catch (Exception e)
    {
      // The exception is traced and rethrown, so the caller gets no TaskInfo in that case.
      FLRTrace.trace("Got exception=" + e.getMessage());
      throw e;
    }
    FLRTrace.exit(taskInfo);
    return taskInfo;
  }

  @Override
  public TaskInfo backup(String contextId, DefenderBackupRequest backupRequest) throws Exception
  {
    FLRTrace.entry(contextId, backupRequest);
    TaskInfo taskInfo = new TaskInfo();
    String taskType = FlrTaskManager.TASK_TYPE_BACKUP_VM;
    FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    AuthenticationInfo ai = taskCtx.getAuthenticationInfo();
    String nodeName = ai.getDcNodeName();
    if(nodeName == null || nodeName.isEmpty()) {
      nodeName = ai.getUserName();
    }
    String portNumber = taskCtx.getHttpPort().toString();
    IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
    if (dsmAPI == null) {
      FLRTrace.trace("Failed to create dsmAPI.");
      taskInfo.setStatusRC((short) 109);
      FLRTrace.exit(taskInfo);
      return taskInfo;
    }
    System.out.println("restore: session ID is " + portNumber);
    DefenderTaskPlanerWorker planWorker = sessionMgr.getDefenderPlanWorker(dsmAPI.getHostIPAddress() +  ":" + portNumber);
    if (planWorker == null) {
      System.out.println("Plan worker for session " + portNumber + " cannot be found.");
      taskInfo.setStatusRC((short) 109);
      FLRTrace.exit(taskInfo);
      return taskInfo;
    }
    taskCtx.setDefenderTaskPlaner(planWorker);
    try
    {
      DefenderVMTaskWorker worker = new DefenderVMTaskWorker(sessionMgr, taskMgr, contextId, backupRequest, nodeName);
      // As with restore, the task is only created and initialized here, not started, and cannot be
      // interrupted through its Future.
      taskInfo = taskMgr.submitTask(taskType, worker, false, false);
      planWorker.setTaskInfo(taskInfo);
      planWorker.addDefenderVMTaskWorker(worker);
    }
    catch (Exception e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      throw e;
    }
    FLRTrace.exit(taskInfo);
    return taskInfo;
  }

}
