/*
 * Implements the backup-archive client API by working on the per-context state held by
 * FlrSessionManager and on the IDSMAPI instance stored in each context. signOn builds a DSMAPI for
 * a context, signs the node on, and records authentication details and the node name there. Later
 * queries, backups and restores read that name and API back from the context. Methods that don't
 * build an API themselves return status 109 until one is stored. Backup and restore requests
 * become BaClientTaskWorker objects that FlrTaskManager schedules and the node's
 * BaClientTaskPlanerWorker tracks, while the history methods merge DAO records with placeholder
 * "Running" entries for tasks not yet under way.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.shared.csv.Session;

import com.ibm.flr.api.contracts.IBaClientApi;
import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBaClientBackupObject;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.BaClientArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientArchiveInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupHistoryInfo;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientBackupRequest;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientDirEntryInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientExcludedObjectInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileSystemInfo;
import com.ibm.flr.api.models.BaClientFsInfo;
import com.ibm.flr.api.models.BaClientLocalDirEntryInfo;
import com.ibm.flr.api.models.BaClientLocalFileSystemInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespaceInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespacesRequest;
import com.ibm.flr.api.models.BaClientQueryArchiveObjectsResponse;
import com.ibm.flr.api.models.BaClientQueryBackupInfo;
import com.ibm.flr.api.models.BaClientQueryDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryFilespacesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalFilesystemsInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.BaClientRestoreRequest;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsInfo;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.api.models.BaClientSignOnInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.dsm.BaClientTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.BaClientTaskWorker;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.rest.api.CmsDeleteLogsCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Holds no per-user state of its own; each call looks up the FlrSessionContext by context id, so
 * one instance can serve many sessions.
 */
public class BaClientApi implements IBaClientApi {
    /**
     * Source of session contexts, per-node plan workers, and the local-search lists and status
     * objects kept per context id.
     */
    private FlrSessionManager sessionMgr;
    /**
     * Schedules backup and restore workers and returns their TaskInfo; the history methods look
     * tasks up here by id to check their state.
     */
    private FlrTaskManager taskMgr;

    public BaClientApi(FlrSessionManager sessionMgr, FlrTaskManager taskMgr){
        FLRTrace.entry(sessionMgr, taskMgr);
        this.sessionMgr = sessionMgr;
        this.taskMgr = taskMgr;
        FLRTrace.exit();
    }

    /**
     * Signs a node on through a new DSMAPI, then fills both the returned BaClientSignOnInfo and
     * the context's AuthenticationInfo with server address, port, server name and the session's
     * node name. A failed sign-on still returns normally with authenticated false and a status
     * code; only a null DSMAPI returns early.
     */
    @Override
	public BaClientSignOnInfo signOn(String contextId, String client, String nodeId, String nodeAdminId, String password, Integer iHttpPort) {
        FLRTrace.entry("BaClientApi.signOn", contextId, client, nodeId, nodeAdminId);
        //AUDIT MESSAGES
        System.out.println("[AUDIT   ] ANSxxxxxxI: Connetting to the IBM Spectrum Protect agent running on a '"+ System.getProperty("os.name") +"' platform ...");
        System.out.println("[AUDIT   ] ANSxxxxxxI: Requested sign-on from client: '"+ client +"', node id '"+ nodeId +"', admin id '"+nodeAdminId+"', context id '"+ contextId +"'");
        BaClientSignOnInfo retInfo = new BaClientSignOnInfo();
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        // Credentials are stored on the context before it is handed to DSMAPI.getDsmApi below; ai
        // stays unauthenticated until the sign-on succeeds.
        AuthenticationInfo ai = new AuthenticationInfo(contextId,client,nodeId);
        taskCtx.setAuthenticationInfo(ai);
        taskCtx.setUserName(nodeAdminId);
        taskCtx.setUserPassword(password);

        DSMAPI dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, client, nodeId, nodeAdminId, password, iHttpPort);
        // Returns status 109 without storing the HTTP port or attempting the sign-on.
        if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            retInfo.setStatusRC((short) 109);
            FLRTrace.exit(retInfo);
            return retInfo;
        }
        taskCtx.setHttpPort(iHttpPort);
        AuthRCObject rc = dsmAPI.signOnBaClientRestApi(client, nodeId, nodeAdminId, password);
        if( rc.isOK()) {
            FLRTrace.trace("sign on was successfull");
            ai.setAuthenticated(true);
            taskCtx.setAuthenticationInfo(ai);
            // One option object is reused for both reads: readOption fills in its value and type,
            // and the type decides whether the value is taken. For example, if this read leaves
            // type 2 and value "host1", the address becomes "host1"; any other type records
            // "unknown".
            imReadOptionRespRet option = new imReadOptionRespRet("TCPSERVERADDRESS",null,99);
            dsmAPI.readOption(option);
            if(option.getOptionType()  == 2)
                ai.setTcpServerAddress(option.getOptionValue());
            else
                ai.setTcpServerAddress("unknown");

            // Name, value and type are reset so nothing from the address read carries over into
            // the TCPPORT lookup.
            option.setOptionName("TCPPORT");
            option.setOptionValue(null);
            option.setOptionType(99);
            dsmAPI.readOption(option);
            // Only type 0 is parsed; a value that isn't a decimal integer makes Integer.parseInt
            // throw NumberFormatException out of signOn. Any other type records port -1.
            if(option.getOptionType() == 0)
                ai.setTcpPort(Integer.parseInt(option.getOptionValue()));
            else
                ai.setTcpPort(-1);
            retInfo.setAuthenticated(true);
            Session sessObj = dsmAPI.imGetSess();
            // Session string 65 is also what is reported as the node name. When it differs from
            // nodeId ignoring case, it replaces the user name in ai, which is the same object
            // already stored on the context, so signOff, backup, restore and the queries use it as
            // the node name. For example, nodeId "node1" and session name "NODE1" leave the user
            // name untouched.
            if( ! sessObj.sessGetString((short) 65).toUpperCase().equals(nodeId.toUpperCase()))
                ai.setUserName(sessObj.sessGetString((short) 65));
            retInfo.setTcpServerAddress(ai.getTcpServerAddress());
            retInfo.setTcpPort(ai.getTcpPort());
            retInfo.setServerName(sessObj.sessGetString((short) 34));
            retInfo.setNodeName(sessObj.sessGetString((short) 65));

        } else {
            retInfo.setAuthenticated(false);
            // Code -50 is remapped to 6900 together with its mapped message; every other failure
            // code is passed on without a message.
            if (rc.getRC() == -50) {
            	rc.setRCAndMapMsg((short) 6900);
            	retInfo.setStatusRC(rc.getRC(), rc.getMsg());
            } else {
            	retInfo.setStatusRC(rc.getRC());
            }
            
        }

        // Runs after both success and failure; the planner is looked up by the nodeId argument,
        // not by the session's node name.
        if(sessionMgr.getBAClientPlanWorker(nodeId)!=null) {
        		BaClientTaskPlanerWorker baClientPlaner = sessionMgr.getBAClientPlanWorker(nodeId);
        		baClientPlaner. stopTimeoutTimerOnCurrentContextIfTasksRunning();
        	}

        FLRTrace.exit(retInfo);
        return retInfo;
    }

    /**
     * Closes and forgets the context's API session unless the node's planner reports active tasks,
     * in which case the context stays registered. In both cases any collected log files are handed
     * to a deletion thread and marked for removal at JVM exit, and the success message is printed.
     */
    @Override
	public LogoutInfo signOff(String contextId) {
        FLRTrace.entry("BaClientApi.signOff", contextId);
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        LogoutInfo response = new LogoutInfo();
        System.out.println("[AUDIT   ] ANSxxxxxxI: Requested sign-out of session with context id '"+contextId+"'");
        if(taskCtx != null) {
        	// The planner is looked up by the user name stored at sign-on, which can be the
        	// session's node name rather than the nodeId given to signOn.
        	String nodeName = taskCtx.getAuthenticationInfo().getUserName();
        	BaClientTaskPlanerWorker planWorker = sessionMgr.getBAClientPlanWorker(nodeName);
        	if(planWorker != null) {
        		// With active tasks nothing is closed or removed, so the context and its API
        		// instance stay registered.
        		if(planWorker.checkForActiveTasks() == false) {
        			IDSMAPI dsmApi = taskCtx.getDsmAPIInstance();
        			if(dsmApi != null )
        				dsmApi.closeSession();
        			// Clearing the reference means a later getDsmAPIInstance on this context
        			// returns null instead of the closed instance.
        			taskCtx.setDsmAPIInstance(null);
        			sessionMgr.removeSession(taskCtx);
        		}
        	}
        	else {
        		// close dsm API Session here
        		IDSMAPI dsmApi = taskCtx.getDsmAPIInstance();
    			if( dsmApi != null )
    				dsmApi.closeSession();
    			taskCtx.setDsmAPIInstance(null);
    			// remove session from session manager
                sessionMgr.removeSession(taskCtx);
            }
        	// Log archives collected for the context are handed to a background
        	// CmsDeleteLogsCollection thread, and files that exist at this moment are also marked
        	// with deleteOnExit; the list is then emptied so a repeated sign-off doesn't process
        	// them again.
        	if (!taskCtx.getPdFiles().isEmpty()) {
            	Thread logsDeletionThread = new Thread(new CmsDeleteLogsCollection(taskCtx.getPdFiles()));
	    		logsDeletionThread.start();	    
	    		for (String fileName : taskCtx.getPdFiles()) {
	    			File logsZipFile = new File(fileName);
	    			if (logsZipFile.exists()) {
	    	    		logsZipFile.deleteOnExit();
	    	    	}
	    		}
	    		taskCtx.getPdFiles().clear();
            }
        	//AUDIT MESSAGE
        	System.out.println("[AUDIT   ] ANSxxxxxxI: Sign-out has completed successfully.");
        } else {
            // return error message "taskCtx no longer exists"
        	//AUDIT MESSAGE
        	System.out.println("[WARNING ] ANSxxxxxxW: The session context is not valid anymore!");
        	// An unknown context id yields status 6417 with nothing closed.
        	response.setStatusRC((short) 6417);
        }
        FLRTrace.exit(response);
        return response;
    }


    /**
     * Lists backed-up entries under a path through the context's API. A missing API gives status
     * 109, and an API error passes its code and message through with no object list attached.
     */
    @Override
	public BaClientQueryDirEntriesInfo queryDirEntries(String contextId, String node, String filespace, short fsId,
                                                       short codePage, String path, boolean inactive, boolean latest) {

        BaClientQueryDirEntriesInfo queryResult = new BaClientQueryDirEntriesInfo();
        List<BaClientDirEntryInfo> fileList = new ArrayList<BaClientDirEntryInfo>();
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
        if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            queryResult.setStatusRC((short) 109);
            FLRTrace.exit(queryResult);
            return queryResult;
        }
        RCObject rc = dsmAPI.queryDirEntries(node, filespace, fsId, codePage, path, inactive, fileList);
        if (rc.isOK()) {
        	//remove duplicate Objects when latest is true
        	if(inactive && latest) {
        		// Repeated entries are collapsed only when inactive versions are requested and
        		// latest is set, keeping the first entry of each run.
        		removeDuplicates(fileList);
        	}
	        	queryResult.setObjectList(fileList);
        } else {
            queryResult.setStatusRC(rc.getRC(), rc.getMsg());
        }
        return  queryResult;
    }

    /**
     * Removes an entry when its file space, name, path and directory flag all equal those of the
     * last kept entry, so only duplicates that sit next to each other are dropped and the first
     * occurrence stays. For example, entries a, a, b, a become a, b, a.
     */
    private void removeDuplicates(List<BaClientDirEntryInfo> fileList){
    	// A blank entry seeds the comparison so the first real element is compared against it
    	// rather than handled as a special case.
    	BaClientDirEntryInfo lastEntry = new BaClientDirEntryInfo();
    	Iterator<BaClientDirEntryInfo> iter = fileList.iterator();
    	while(iter.hasNext()) {
    		BaClientDirEntryInfo currentEntry = iter.next();
    		if(currentEntry.getFileSpace().equals(lastEntry.getFileSpace()) &&
    				currentEntry.getName().equals(lastEntry.getName()) &&
    				currentEntry.getPath().equals(lastEntry.getPath()) &&
    				currentEntry.getIsDir() == lastEntry.getIsDir()) //remove
    			iter.remove();
    		else
    			lastEntry = currentEntry;
    	}

    }

    /**
     * Same flow as queryDirEntries for the versions of one file, with no duplicate removal.
     */
    @Override
	public BaClientQueryBackupInfo queryBackups(String contextId, String node, String filespace, short fsId, short codePage, String path, String filename) {


        BaClientQueryBackupInfo queryResult = new BaClientQueryBackupInfo();
        List<BaClientBackupObjectInfo> fileList = new ArrayList<BaClientBackupObjectInfo>();
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
        if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            queryResult.setStatusRC((short) 109);
            FLRTrace.exit(queryResult);
            return queryResult;
        }
        RCObject rc = dsmAPI.queryBackups(node, filespace, fsId, codePage, path, filename, fileList);
        if (rc.isOK()) {
            queryResult.setObjectList(fileList);
        } else {
            queryResult.setStatusRC(rc.getRC(), rc.getMsg());
        }
        return  queryResult;
    }

	/**
	 * Unlike the directory queries, builds an API through the other DSMAPI.getDsmApi overload when
	 * the context holds none. The status is set to the query's return code, and the file-space
	 * list is attached only when that code is 0; an unknown context gives 6417.
	 */
	@Override
	public BaClientQueryFilespacesInfo queryFilespaces(String contextId) {
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		BaClientQueryFilespacesInfo baInfo = new BaClientQueryFilespacesInfo();
		ArrayList<BaClientFsInfo> fileSpaces = new ArrayList<BaClientFsInfo>();
		if(taskCtx != null)
		{
			IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
	        if(dsmAPI == null) {
	        	dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, true, "", "");
	        }
			if(dsmAPI == null) {
				FLRTrace.trace("Failed to create dsmAPI.");
				baInfo.setStatusRC((short) 109);
				FLRTrace.exit(baInfo);
				return baInfo;
			}

			// This is the user name signOn may have replaced with the session's node name.
			String myNodeName = taskCtx.getAuthenticationInfo().getUserName();
			RCObject rcObj = dsmAPI.queryFilespaces(myNodeName, fileSpaces);
			if(rcObj.getRC() == 0)
				baInfo.setFileSpaces(fileSpaces);
			baInfo.setStatusRC(rcObj.getRC());
		}
		else
		{
			baInfo.setStatusRC((short) 6417);
		}
		FLRTrace.exit(baInfo);
		return baInfo;
	}

	/**
	 * Mirrors queryFilespaces, including lazy API creation and the 6417 case, for file systems on
	 * the local machine.
	 */
	@Override
	public BaClientQueryLocalFilesystemsInfo queryLocalFilesystems(String contextId){
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		BaClientQueryLocalFilesystemsInfo baInfo = new BaClientQueryLocalFilesystemsInfo();
		ArrayList<BaClientFileSystemInfo> fileSystems = new ArrayList<BaClientFileSystemInfo>();
		if(taskCtx != null){
			IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
			if(dsmAPI == null) {
				dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, true, "", "");
			}
			if(dsmAPI == null){
				FLRTrace.trace("Failed to create dsmAPI.");
				baInfo.setStatusRC((short) 109);
				FLRTrace.exit(baInfo);
				return baInfo;
			}

			String myNodeName = taskCtx.getAuthenticationInfo().getUserName();
			RCObject rcObj = dsmAPI.queryLocalFileSystems(myNodeName, fileSystems);
			if(rcObj.getRC() == 0){
				baInfo.setFileSystems(fileSystems);
			}
			baInfo.setStatusRC(rcObj.getRC());
		} else {
			baInfo.setStatusRC((short) 6417);
		}
		FLRTrace.exit(baInfo);
		return baInfo;
	}

	/**
	 * Any backupType other than "archive", ignoring case, is treated as a backup. The request
	 * becomes a BaClientTaskWorker that is submitted to the task manager and registered with the
	 * node's planner; the returned TaskInfo carries the new task id. Any exception on the way,
	 * including a missing planner, gives a TaskInfo with status 109 instead.
	 */
	@Override
	public TaskInfo backup(String contextId, BaClientBackupRequest request) {
        FLRTrace.entry("BaClientApi.backup", contextId);
        TaskInfo taskInfo = new TaskInfo();
        String taskType = "";
        String operation = "Unknown";
        if(request.getBackupType().equalsIgnoreCase("archive")){
        	taskType = FlrTaskManager.TASK_TYPE_ARCHIVE;
        	operation = "Archive";
        }
        else{
        	taskType = FlrTaskManager.TASK_TYPE_BACKUP;
        	operation = "Backup";
        }
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        try {
	        String nodeName = taskCtx.getAuthenticationInfo().getUserName();
	        System.out.println("backup: node name is " + nodeName);
	        BaClientTaskPlanerWorker planWorker = sessionMgr.getBAClientPlanWorker(nodeName);
            if(planWorker == null)
                throw new Exception("Plan worker for node " + nodeName + " cannot be found.");
            // The planner is linked to the context before submission, so a failure in submitTask
            // still leaves the link in place.
            taskCtx.setBaClientTaskPlaner(planWorker);
            List<BaClientBackupObject> objList = request.getObjectList();
            BaClientTaskWorker taskWorker = new BaClientTaskWorker(contextId, this.sessionMgr, request);
            // submitTask returns the TaskInfo that replaces the empty one created above; if it
            // throws, the caller gets the empty one with status 109.
            taskInfo = taskMgr.submitTask(taskType, taskWorker, false, false);
            // The planner receives the task info first, then the worker.
            planWorker.setTaskInfo(taskInfo);
            planWorker.addBaClientTaskWorker(taskWorker);
            System.out.println("[AUDIT   ] ANSxxxxxxI: Requested "+operation+" of "+ objList.size()+ " object(s) related to task id '"+taskInfo.getTaskId()+"', context id '"+ contextId +"'");
        } catch(Exception e) {
            FLRTrace.trace("BaClientApi.backup - Got exception=" + e.getMessage());
            taskInfo.setStatusRC((short) 109);

        }
        FLRTrace.exit(taskInfo);
        return taskInfo;
	}

	/**
	 * Any restoreType other than "restore", ignoring case, is treated as a retrieve. Otherwise
	 * this follows backup: the worker gets the object list, overwrite flag and type, is submitted,
	 * then registered with the node's planner, and any exception gives status 109.
	 */
	@Override
	public TaskInfo restore(String contextId, BaClientRestoreRequest restoreRequest, String restoreType) {
        FLRTrace.entry("BaClientApi.restore", contextId);
        TaskInfo taskInfo = new TaskInfo();
        String taskType = "";
        String operation = "Unknown";
        if(restoreType.equalsIgnoreCase("restore")){
        	taskType = FlrTaskManager.TASK_TYPE_RESTORE;
        	operation = "Restore";
        }
        else{
        	taskType = FlrTaskManager.TASK_TYPE_RETRIEVE;
        	operation = "Retrieve";
        }
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        try {
	        String nodeName = taskCtx.getAuthenticationInfo().getUserName();
	        System.out.println("restore: node name is " + nodeName);
	        BaClientTaskPlanerWorker planWorker = sessionMgr.getBAClientPlanWorker(nodeName);
            if(planWorker == null)
                throw new Exception("Plan worker for node " + nodeName + " cannot be found.");
            taskCtx.setBaClientTaskPlaner(planWorker);
            List<BaClientRestoreObject> objList = restoreRequest.getObjectList();
            boolean overwriteFlag = restoreRequest.getOverwrite();
            // Backup date and backup id come from the first object only. An empty object list
            // throws here, and the catch below turns that into a TaskInfo with status 109.
            BaClientTaskWorker taskWorker = new BaClientTaskWorker(contextId, this.sessionMgr, objList,
            		objList.get(0).getBackupDate(), objList.get(0).getBackupId(), overwriteFlag, restoreType);
            taskInfo = taskMgr.submitTask(taskType, taskWorker, false, false);
            planWorker.setTaskInfo(taskInfo);
            planWorker.addBaClientTaskWorker(taskWorker);
            System.out.println("[AUDIT   ] ANSxxxxxxI: Requested "+operation+" of "+ objList.size()+ " object(s) related to task id '"+taskInfo.getTaskId()+"', context id '"+ contextId +"'");
        } catch(Exception e) {
            FLRTrace.trace("BaClientApi.restore - Got exception=" + e.getMessage());
            taskInfo.setStatusRC((short) 109);

        }
        FLRTrace.exit(taskInfo);
        return taskInfo;
	}

	/**
	 * Returns the stored job records for a task. While the task is still waiting or starting, each
	 * object in its worker's list gets a "Running" status entry with zero failures and return code
	 * 0, appended to the first job record's directory or file list. Exceptions are logged, and the
	 * history is returned with whatever had been set before the failure.
	 */
	@Override
	public BaClientBackupHistoryInfo getBackupHistory(String contextId, BaClientBackupDao dao, String taskId, boolean getDetailErrorList) {
        FLRTrace.entry(contextId,dao,taskId);
        BaClientBackupHistoryInfo backupHistory = new BaClientBackupHistoryInfo();
        List<IBaClientBackupJobInfo> backupJobList = null;
        try {
            backupJobList = dao.getBackupJobInfoByTaskId(taskId, getDetailErrorList);
	        TaskInfo taskInfo = taskMgr.getTask(taskId);
	        // Only these two states get placeholders; for a task in any other state the DAO
	        // records are returned as they are. For example, a waiting task with one directory and
	        // two files adds one directory entry and two file entries.
	        if(taskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_WAITING) ||
	        		taskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_STARTING)){
		    	BaClientTaskWorker worker = (BaClientTaskWorker) taskInfo.getTaskWorker();
		    	// All placeholders go to the first job record; an empty DAO result throws here and
		    	// ends in the catch below.
		    	BaClientBackupJobInfo jobInfo = (BaClientBackupJobInfo)backupJobList.get(0);
		    	for(BaClientBackupObject iterObject : worker.getBackupObjectList()){
		    		if(iterObject.getIsDir()){
		    			BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
		    			dirStatusInfo.setFilesFailed(0);
		    			dirStatusInfo.setObjectsExcluded(0);
		    			dirStatusInfo.setFileItem(iterObject);
		    			dirStatusInfo.setStatus("Running");
		    			dirStatusInfo.setReturnCode(0);
		    			List<IBaClientDirBackupStatusInfo> list = jobInfo.getBaClientDirBackupStatusInfoList();
		    			// A missing list is created and set back on the job, so entries for later
		    			// objects accumulate in the same list.
		    			if(list == null)
		    				list = new ArrayList<IBaClientDirBackupStatusInfo>();
		    			list.add(dirStatusInfo);
		    			jobInfo.setBaClientDirBackupStatusInfoList(list);
		    		}
		    		else{
		    			BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
		    			fileStatusInfo.setFileItem(iterObject);
		    			fileStatusInfo.setStatus("Running");
		    			fileStatusInfo.setReturnCode((short)0);
		    			List<IBaClientFileBackupStatusInfo> list = jobInfo.getBaClientFileBackupStatusInfoList();
		    			if(list == null)
		    				list = new ArrayList<IBaClientFileBackupStatusInfo>();
		    			list.add(fileStatusInfo);
		    			jobInfo.setBaClientFileBackupStatusInfoList(list);
		    		}
		    	}
	        }
            backupHistory.setBackupJobInfoList(backupJobList);
            backupHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60),e);
        }
        FLRTrace.exit(backupHistory);
        return backupHistory;
	}

	/**
	 * Restore counterpart of getBackupHistory, with the same placeholder rules for waiting or
	 * starting tasks and the same exception handling.
	 */
	@Override
	public RestoreHistoryInfo getRestoreHistory(String contextId, RestoreDao dao, String taskId, boolean getDetailErrorList) {
        FLRTrace.entry(contextId,dao,taskId);
        RestoreHistoryInfo restoreHistory = new RestoreHistoryInfo();
        List<IRestoreJobInfo> restoreJobList = null;
        try {
            restoreJobList = dao.getRestoreJobInfoByTaskId(taskId, getDetailErrorList);
	        TaskInfo taskInfo = taskMgr.getTask(taskId);
	        if(taskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_WAITING) ||
	        		taskInfo.getTaskState().equals(FlrTaskManager.STATUS_TASK_STARTING)){
		    	BaClientTaskWorker worker = (BaClientTaskWorker) taskInfo.getTaskWorker();
		    	RestoreJobInfo jobInfo = (RestoreJobInfo)restoreJobList.get(0);
		    	for(BaClientRestoreObject iterObject : worker.getRestoreObjectList()){
		    		// Set for each object in turn, so the job ends up with the alternate location
		    		// of the last object in the list.
		    		jobInfo.setAlternateRestoreDirectory(iterObject.getAlternateLocation());
		    		if(iterObject.getIsDir()){
		    			BaClientDirRestoreStatusInfo dirStatusInfo = new BaClientDirRestoreStatusInfo();
		    			dirStatusInfo.setFilesFailed(0);
		    			dirStatusInfo.setFileItem(iterObject);
		    			dirStatusInfo.setStatus("Running");
		    			dirStatusInfo.setReturnCode(0);
		    			List<IBaClientDirRestoreStatusInfo> list = jobInfo.getBaClientDirRestoreStatusInfoList();
		    			if(list == null)
		    				list = new ArrayList<IBaClientDirRestoreStatusInfo>();
		    			list.add(dirStatusInfo);
		    			jobInfo.setBaClientDirRestoreStatusInfoList(list);
		    		}
		    		else{
		    			BaClientFileRestoreStatusInfo fileStatusInfo = new BaClientFileRestoreStatusInfo();
		    			fileStatusInfo.setFileItem(iterObject);
		    			fileStatusInfo.setStatus("Running");
		    			fileStatusInfo.setReturnCode((short)0);
		    			List<IBaClientFileRestoreStatusInfo> list = jobInfo.getBaClientFileRestoreStatusInfoList();
		    			if(list == null)
		    				list = new ArrayList<IBaClientFileRestoreStatusInfo>();
		    			list.add(fileStatusInfo);
		    			jobInfo.setBaClientFileRestoreStatusInfoList(list);
		    		}
		    	}
	        }
            restoreHistory.setRestoreJobList(restoreJobList);
            restoreHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60),e);
        }
        FLRTrace.exit(restoreHistory);
        return restoreHistory;
	}

	/**
	 * Reports true only when the context already holds an API and initCAD on it succeeds; unlike
	 * the file-space queries it never creates an API.
	 */
	@Override
	public boolean checkSession(String contextId){
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);

		IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
		if(dsmAPI != null){
			AuthRCObject authRCObject = dsmAPI.initCAD();
			if(authRCObject.isOK())
				return true;
		}
		return false;
	}

	/**
	 * Same flow as queryDirEntries for directories on the local machine; dirsOnly is passed
	 * straight to the API.
	 */
	@Override
	public BaClientQueryLocalDirEntriesInfo queryLocalDirEntries(String contextId, String node, String fileSystem, String path, boolean dirsOnly){
		BaClientQueryLocalDirEntriesInfo queryResult = new BaClientQueryLocalDirEntriesInfo();
        List<BaClientLocalDirEntryInfo> dirList = new ArrayList<BaClientLocalDirEntryInfo>();
        FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
        if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            queryResult.setStatusRC((short) 109);
            FLRTrace.exit(queryResult);
            return queryResult;
        }
        RCObject rc = dsmAPI.queryLocalDirEntries(node, fileSystem, path, dirList, dirsOnly);
        if (rc.isOK()) {
            queryResult.setObjectList(dirList);
        } else {
            queryResult.setStatusRC(rc.getRC(), rc.getMsg());
        }
        return  queryResult;
	}

	/**
	 * Starts a search only when the session manager has no search list for this context yet;
	 * otherwise it returns code 0 without searching. File systems are searched one after another,
	 * and the first non-OK result stops the loop and is returned, leaving later file systems
	 * unsearched.
	 */
	@Override
	public RCObject searchLocalFS(String contextId, BaClientSearchLocalFileSystemsRequest request){
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		RCObject rc = new RCObject((short) 0);
		List<BaClientLocalFileSystemInfo> fsList = request.getLocalFileSystemsList();
		IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
		if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            rc.setRCAndMapMsg((short) 109);
            FLRTrace.exit(rc);
            return rc;
        }
		if(!sessionMgr.localFSSearchListExists(contextId)){
			// The list is synchronized because getLocalFSSearchEntries copies and clears it while
			// holding the list's own lock.
			List<BaClientSearchObjectInfo> searchObjList = Collections.synchronizedList(new ArrayList<BaClientSearchObjectInfo>());
			// Registering the list before searching is what makes a second call for the same
			// context skip the search.
			sessionMgr.addToLocalFSSearchMap(contextId, searchObjList);
			BaClientSearchLocalFileSystemResult searchStatus = sessionMgr.getLocalFSSearchStatus(contextId);
			searchStatus.setSearchStatus("INPROGRESS");
			for(BaClientLocalFileSystemInfo fileSystem : fsList){
				// The status is set back to INPROGRESS before each file system is searched.
				searchStatus.setSearchStatus("INPROGRESS");
				rc = dsmAPI.searchLocalFileSystem(fileSystem.getLocalFileSystem(), searchObjList, request, searchStatus);
				if(!rc.isOK())
					break;
			}
		}
		return rc;
	}

	/**
	 * Drains the context's search list: entries are copied into a new list and the shared list is
	 * cleared under its lock, so each call returns only entries added since the previous call.
	 * Search status, code and message come from the context's search status object when one
	 * exists. With no search list registered, the result carries status 109.
	 */
	@Override
	public BaClientSearchLocalFileSystemsInfo getLocalFSSearchEntries(String contextId){
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		BaClientSearchLocalFileSystemsInfo searchInfo = new BaClientSearchLocalFileSystemsInfo();
		List<BaClientSearchObjectInfo> searchObjList = sessionMgr.getLocalFSSearchList(contextId);
		List<BaClientSearchObjectInfo> newSearchList = new ArrayList<BaClientSearchObjectInfo>();

		IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
		if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            searchInfo.setStatusRC((short) 109);
            FLRTrace.exit(searchInfo);
            return searchInfo;
        }
		if(searchInfo != null && searchObjList != null && newSearchList != null){
			synchronized(searchObjList){
				Iterator<BaClientSearchObjectInfo> it = searchObjList.iterator();
				while(null != it && it.hasNext()){
					BaClientSearchObjectInfo elem = it.next();
					newSearchList.add(elem);
				}
				searchObjList.clear();
			}
			searchInfo.setSearchObjectList(newSearchList);
			BaClientSearchLocalFileSystemResult result = sessionMgr.getLocalFSSearchStatus(contextId);
			if(result != null){
				searchInfo.setStatusRC(result.getStatusRC());
				searchInfo.setSearchStatus(result.getSearchStatus());
				searchInfo.setStatusMessage(result.getStatusMessage());
			}
			return searchInfo;
		}
		FLRTrace.trace("Failed to create searchObjList.");
		searchInfo.setStatusRC((short) 109);
		FLRTrace.exit(searchInfo);
		return searchInfo;
	}

	/**
	 * Lists archive descriptions for the signed-on node, passing "*" where queryArchiveFilespaces
	 * passes one requested description, and filling the description list rather than the
	 * archive-info list. Lazy API creation, status handling and the 6417 case match
	 * queryFilespaces.
	 */
	@Override
	public BaClientQueryArchiveDescriptionData queryArchiveDescriptions(String contextId) {
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		BaClientQueryArchiveDescriptionData retData = new BaClientQueryArchiveDescriptionData();
		ArrayList<BaClientArchiveDescriptionData> archiveDescriptions = new ArrayList<BaClientArchiveDescriptionData>();
		if(taskCtx != null)
		{
			IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
	        if(dsmAPI == null) {
	        	dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, true, "", "");
	        }
			if(dsmAPI == null) {
				FLRTrace.trace("Failed to create dsmAPI.");
				retData.setStatusRC((short) 109);
				FLRTrace.exit(retData);
				return retData;
			}

			String myNodeName = taskCtx.getAuthenticationInfo().getUserName();
			RCObject rcObj = new RCObject((short) 0);
			// The context's archive package status object from the session manager is passed in
			// here; queryArchiveFilespaces passes null in that position.
			rcObj = dsmAPI.queryArchiveDescriptions(myNodeName, "*", "", archiveDescriptions, null, sessionMgr.getQueryArchPackageStatus(contextId));
			if(rcObj.getRC() == 0)
				retData.setArchiveDescriptionList(archiveDescriptions);
			retData.setStatusRC(rcObj.getRC());
		}
		else
		{
			retData.setStatusRC((short) 6417);
		}
		FLRTrace.exit(retData);
		return retData;
	}


	/**
	 * Same query as queryArchiveDescriptions narrowed to the request's description and code page,
	 * filling the archive-info list instead and passing no package status.
	 */
	@Override
	public BaClientQueryArchiveFilespaceInfo queryArchiveFilespaces(String contextId, BaClientQueryArchiveFilespacesRequest request) {
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		BaClientQueryArchiveFilespaceInfo retData = new BaClientQueryArchiveFilespaceInfo();
		ArrayList<BaClientArchiveInfo> archiveInfo = new ArrayList<BaClientArchiveInfo>();
		if(taskCtx != null)
		{
			IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
	        if(dsmAPI == null) {
	        	dsmAPI = DSMAPI.getDsmApi(contextId, this.sessionMgr, taskCtx, true, "", "");
	        }
			if(dsmAPI == null) {
				FLRTrace.trace("Failed to create dsmAPI.");
				retData.setStatusRC((short) 109);
				FLRTrace.exit(retData);
				return retData;
			}

			String myNodeName = taskCtx.getAuthenticationInfo().getUserName();
			RCObject rcObj = new RCObject((short) 0);
			rcObj = dsmAPI.queryArchiveDescriptions(myNodeName, request.getArchiveDescription(), request.getCodePage(), null,  archiveInfo, null);
			if(rcObj.getRC() == 0)
				retData.setArchiveInfoList(archiveInfo);
			retData.setStatusRC(rcObj.getRC());
		}
		else
		{
			retData.setStatusRC((short) 6417);
		}
		FLRTrace.exit(retData);
		return retData;
	}

	/**
	 * Same flow as queryBackups for objects stored under an archive description.
	 */
	@Override
	public BaClientQueryArchiveObjectsResponse queryArchiveObjects(String contextId, String node, String archiveDesc,short fsId,short codePage, String path, String filename) {
		BaClientQueryArchiveObjectsResponse queryResult = new BaClientQueryArchiveObjectsResponse();
		List<BaClientArchiveObjectInfo> objectList = new ArrayList<BaClientArchiveObjectInfo>();
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
        IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
        if(dsmAPI == null) {
            FLRTrace.trace("Failed to create dsmAPI.");
            queryResult.setStatusRC((short) 109);
            FLRTrace.exit(queryResult);
            return queryResult;
        }
        RCObject rc = new RCObject((short) 0);
        rc = dsmAPI.queryArchiveObjects(node, archiveDesc, fsId, codePage, path, filename, objectList);
        if (rc.isOK()) {
        	queryResult.setArchiveObjectsInfoList(objectList);
        } else {
            queryResult.setStatusRC(rc.getRC(), rc.getMsg());
        }
        return  queryResult;
	}

	/**
	 * Returns the DAO's excluded objects for a task; on a DAO exception it logs the error and
	 * returns the info with no list set and no status code.
	 */
	@Override
	public BaClientExcludedObjectInfo getExcludedObjects(String contextId, BaClientBackupDao dao, String taskId) {
		FLRTrace.entry(contextId,dao,taskId);
        BaClientExcludedObjectInfo excludedObjectInfo = new BaClientExcludedObjectInfo();
        List<IBaClientBackupObject> excludedObjectList = null;
        try {
        	excludedObjectList = dao.getExcludedObjectsByTaskId(taskId);
        	excludedObjectInfo.setExcludedObjectList(excludedObjectList);
        } catch (Exception e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60),e);
        }
        FLRTrace.exit();
        return excludedObjectInfo;
	}
}
