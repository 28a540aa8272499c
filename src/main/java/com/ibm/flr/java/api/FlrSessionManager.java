/*
 * Keeps, in memory, the session contexts, mounts, dismount results, one task-plan worker per node
 * name, and per-context search and archive-package query state for file restore. The container
 * calls initialize after construction. It reads the options, creates the cleanup scheduler, starts
 * a consumer that drains dismountQueue into dismountedRCMap, and deletes old problem-determination
 * zips. Sessions get a numeric id from a counter and a GUID context id, and a lookup by context id
 * restarts the session's timeout timer. Mounts are keyed by mount id, and setMounts rebuilds that
 * map from query results. terminate stops the plan workers and then the scheduler.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.BaClientTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.DefenderTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrContextCleanupScheduler;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrDismountConsumer;
import com.ibm.flr.java.util.FrApiManagedExecutorService;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.util.PathConstructor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.logging.log4j.Level;

/**
 * One instance is created when the application starts, so initialize runs before any client call,
 * and every caller shares the maps below.
 */
@Startup
@Singleton
@LocalBean
public class FlrSessionManager {
	
	/**
	 * initialize moves the state from STARTING to STARTED, and terminate moves it from
	 * SHUTTINGDOWN to SHUTDOWN.
	 */
	public static enum States {STARTING, STARTED, SHUTTINGDOWN, SHUTDOWN};
	/**
	 * The status of one archive-package query, stored per context id in queryArchPackagesMap.
	 */
	public static enum queryArchivePackageStatus{INPROGRESS, CANCELREQUESTED, CANCELLED};
	
	/**
	 * A fair lock hands the lock to waiting threads in the order they asked for it.
	 */
	public static final ReentrantLock MOUNT_DISMOUNT_LOCK = new ReentrantLock(true);
		
	/**
	 * Runs the dismount consumer that initialize submits.
	 */
	@EJB
	private FrApiManagedExecutorService executor; 
	/**
	 * Ordered by FlrMountObj priority and drained by the FlrDismountConsumer started in
	 * initialize. addToDismountQueue raises a mount to HIGH before queuing it.
	 */
	private PriorityBlockingQueue<FlrMountObj> dismountQueue;
	/**
	 * Keyed by the numeric id from getSessionContextId, not by the GUID context id.
	 */
	private HashMap<Integer, FlrSessionContext> sessions; 
	/**
	 * Keyed by mount id. setMounts replaces the whole map rather than updating it in place.
	 */
	private HashMap<String, FlrMountObj> mountsMap;
	/**
	 * Given to the dismount consumer along with the queue, and readable through getRCMap.
	 */
	private HashMap<String, RCObject> dismountedRCMap;
	private FlrContextCleanupScheduler scheduleThread = null;
	private States state;
	/**
	 * Counter behind getSessionContextId. It only grows.
	 */
	private Integer index;
	/**
	 * Stays 0 until readAndSetOptions sets it. If the options fail to load, it stays 0.
	 */
	private int frSessionTimeout;
	private int maxMountPoints;
	private int taskInfoDuration;
	private Boolean useMockApi;
	/**
	 * Static, so the workers are shared by node name across every caller. Only cleanupPlanWorkers
	 * empties this map and the next one.
	 */
	private static HashMap<String,BaClientTaskPlanerWorker> baClientPlanWorkers = new HashMap<>();
	private static HashMap<String,DefenderTaskPlanerWorker> defenderPlanWorkers = new HashMap<>();
	/**
	 * This map and the next two are keyed by context id, and removeSession(String) clears all
	 * three.
	 */
	private HashMap<String, List<BaClientSearchObjectInfo>> localFSSearchMap;
	private HashMap<String, BaClientSearchLocalFileSystemResult> localFSSearchStatusMap;
	private HashMap<String, queryArchivePackageStatus> queryArchPackagesMap;
	
	public FlrSessionManager() {
		scheduleThread = null;
		dismountQueue = new PriorityBlockingQueue<FlrMountObj>();
		sessions = new HashMap<>();
		mountsMap = new HashMap<>();
		dismountedRCMap = new HashMap<>();
		index = 0;
		frSessionTimeout = 0;
		maxMountPoints = 0;
		taskInfoDuration = 0;
		useMockApi = false;
		this.localFSSearchMap = new HashMap<>();
		this.localFSSearchStatusMap = new HashMap<>();
		this.queryArchPackagesMap = new HashMap<>();
	}

	/**
	 * Always gives the context a new numeric id and a new GUID, replacing any it had, but does not
	 * register it. addSession does that, and it keeps the ids set here. A worker already present
	 * for the node is reused instead of created.
	 */
	public FlrSessionContext initializeSession(FlrSessionContext ctx, FlrTaskManager taskMgr, String nodeName, boolean isDefender) {

		FLRTrace.entry(ctx);
		
		ctx.setSessionManager(this);
		ctx.setTaskManager(taskMgr);
		
		ctx.setId(getSessionContextId());
		ctx.setContextId(generateGUIDString());
		
		// A null or empty node name skips the plan-worker setup entirely.
		if(nodeName != null && !nodeName.isEmpty()) {
			if(isDefender) {
				DefenderTaskPlanerWorker planWorker = null;
				if(defenderPlanWorkers.containsKey(nodeName)) {
					planWorker = defenderPlanWorkers.get(nodeName);
					System.out.println("The task plan worker for node "+nodeName+" already exist."); 
				} else {
					planWorker = new DefenderTaskPlanerWorker(nodeName);
					planWorker.setSessionMgr(this);
					planWorker.setTaskMgr(taskMgr);
					defenderPlanWorkers.put(nodeName, planWorker);
					System.out.println("The task plan worker for node "+nodeName+" has initialized successfully."); 
				}
				// The worker is pointed at the newest context, so the most recently initialized
				// session for a node takes over that node's worker.
				planWorker.setContextId(ctx.getContextId());
			} else {
				BaClientTaskPlanerWorker planWorker = null;
				if(baClientPlanWorkers.containsKey(nodeName)) {
					planWorker = baClientPlanWorkers.get(nodeName);
					System.out.println("The task plan worker for node "+nodeName+" already exist."); 
				} else {
					planWorker = new BaClientTaskPlanerWorker(nodeName);
					planWorker.setSessionMgr(this);
					planWorker.setTaskMgr(taskMgr);
					baClientPlanWorkers.put(nodeName, planWorker);
					System.out.println("The task plan worker for node "+nodeName+" has initialized successfully."); 
				}
				planWorker.setContextId(ctx.getContextId());
			}
		}

		FLRTrace.exit(ctx);
		return ctx;
		
	}
	
	public PriorityBlockingQueue<FlrMountObj> getDismontQueue() {
		return dismountQueue;
	}
	
	public HashMap<String, RCObject> getRCMap() {
		return dismountedRCMap;
	}
	
	/**
	 * Returns null when the id is null or unknown. Otherwise it marks the mount HIGH priority,
	 * records whether the caller waits, and returns whatever the mount's addToQueue gives back.
	 */
	public RCObject addToDismountQueue(String mountId, boolean waitUntilComplete) {
		RCObject retObj = null;
		if(null != mountId) {
			FlrMountObj obj = mountsMap.get(mountId);
			if(null != obj) {
				obj.setPriority(FlrMountObj.Priority.HIGH);
				obj.setHasLock(waitUntilComplete);
				retObj = obj.addToQueue();
			}
		}
		return retObj;
	}
	
	/**
	 * If removal from the queue succeeds, the flag is not checked. A mount that is no longer
	 * queued but is still flagged also counts as removed. Either way it returns true.
	 */
	public boolean removeFromDismountQueue(FlrMountObj obj) {
		if((dismountQueue.remove(obj)) || (obj.isInDismountQueue())) {
			obj.removeFromQueue();
			return true;
		}
		return false;
	}
	
	/**
	 * scheduleThread exists only after initialize, so this needs the bean to be initialized.
	 */
	public void startTimeoutTimer(FlrSessionContext ctx) {
		scheduleThread.startTimeoutTimer(ctx);
	}
	
	/**
	 * Restarts the timer only when an existing timer was cancelled. A context with no timer, or
	 * whose timer already ran, is left without one.
	 */
	public void resetTimeout(FlrSessionContext ctx, long mins) {
		if(killTimeoutTimer(ctx)) {
			scheduleThread.startTimeoutTimer(ctx, mins);
		}
	}
	
	/**
	 * cancel(false) does not interrupt a cleanup that has already started. In that case cancel
	 * fails, the task stays recorded, and false is returned.
	 */
	public boolean killTimeoutTimer(FlrSessionContext ctx) {
		if(ctx != null && ctx.getCleanupTask() != null) {
			ScheduledFuture<?> ctxTask = ctx.getCleanupTask();
			if(ctxTask.cancel(false)) {
				ctx.setCleanupTask(null);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * A null MountInfo gives null. A mount with the same id replaces the earlier entry.
	 */
	public FlrMountObj addMount(MountInfo mi, FlrSessionContext taskCtx) {
		FLRTrace.entry(mi);
		FlrMountObj flrObj = null;
		if(mi != null) {
			flrObj = new FlrMountObj(mi, taskCtx, this);
			// Mount ids that begin with "-1" start out in PREPARING_TO_MOUNT instead of the
			// FlrMountObj default.
			if(mi.getMountId().startsWith("-1")) {
				flrObj.setState(FlrMountObj.States.PREPARING_TO_MOUNT);
			}
			mountsMap.put(mi.getMountId(), flrObj);
		}
		FLRTrace.exit();
		return flrObj;
	}
	
	public void removeMount(String mountId) {
		FLRTrace.entry(mountId);
		if(mountId != null) {
			mountsMap.remove(mountId);
		}
		FLRTrace.exit();
	}
	
	/**
	 * Only the mount's session link is affected. The entry stays in mountsMap.
	 */
	public void disconnectMount(String mountId) {
		FLRTrace.entry(mountId);
		if(mountId != null) {
			FlrMountObj obj = mountsMap.get(mountId);
			if(null != obj) {
				obj.disconnectSession();
			}
		}
		FLRTrace.exit();
	}
	
	/**
	 * Matches the context by identity (==), skips mounts still MOUNTING, and sorts by
	 * FlrMountObj's natural order. A null context matches mounts that have no session.
	 */
	public List<FlrMountObj> getMountsForContext(FlrSessionContext taskCtx) {
		Iterator<FlrMountObj> it = mountsMap.values().iterator();
		List<FlrMountObj> retList = new ArrayList<>();
		while((null != it) && (it.hasNext())) {
			FlrMountObj mountObj = it.next();
			if((taskCtx == mountObj.getSession()) && (mountObj.getState() != FlrMountObj.States.MOUNTING) ) {
				retList.add(mountObj);
			}
		}
		Collections.sort(retList);
		FLRTrace.exit(retList);
		return retList;
	}
	
	public List<FlrMountObj> getMounts() {
		return getMounts(null, null, null, false);
	}
	
	/**
	 * Only mounts that have a session count. With all three filters null, every such mount is
	 * returned. A node name also needs a matching VM name, for example ("dc1", null, "u") returns
	 * nothing. A null or empty user name accepts any user.
	 */
	public List<FlrMountObj> getConnectedMounts(String dcNodeName, String vmName, String userName) {
		FLRTrace.entry(vmName, userName);
		Iterator<FlrMountObj> it = mountsMap.values().iterator();
		List<FlrMountObj> retList = new ArrayList<>();
		while((null != it) && (it.hasNext())) {
			FlrMountObj mountObj = it.next();
			MountInfo mountInfo = mountObj.getMountInfo();
			if(mountObj.getSession() == null) {
				continue;
			}
			else if(vmName == null && userName == null && dcNodeName == null) {
				retList.add(mountObj);
			}
			else if(dcNodeName != null && mountInfo.getDcNodeName().equalsIgnoreCase(dcNodeName)) {
				if(vmName != null && mountInfo.getVmName().equalsIgnoreCase(vmName)) {
					if(userName == null || userName.isEmpty() || mountInfo.getMountedByUser().equalsIgnoreCase(userName)) {
						retList.add(mountObj);
					}
				}
			}
		}
		FLRTrace.exit(retList);
		return retList;
	}

	/**
	 * All three arguments are dereferenced, so callers must pass non-null values. A null field on
	 * a mount makes it fail the match.
	 */
	public List<FlrMountObj> getDisconnectedMounts(String dcNodeName, String vmName, String userName) {
		Iterator<FlrMountObj> it = mountsMap.values().iterator();
		List<FlrMountObj> retList = new ArrayList<>();
		while((null != it) && (it.hasNext())) {
			FlrMountObj mountObj = it.next();
			MountInfo mi = mountObj.getMountInfo();
			if((mountObj.getState() == FlrMountObj.States.DISCONNECTED) && 
					(dcNodeName.equalsIgnoreCase(mi.getDcNodeName()))&&
					(vmName.equalsIgnoreCase(mi.getVmName())) &&
					(userName.equalsIgnoreCase(mi.getMountedByUser()))) {
				retList.add(mountObj);
			}
		}
		FLRTrace.exit(retList);
		return retList;
	}

	
	public List<FlrMountObj> getAllMounts(String dcNodeName, String vmName) {
		return getMounts(dcNodeName, vmName, null, false);
	}
	
	public List<FlrMountObj> getAllMounts(String dcNodeName, String vmName, String backupId) {
		return getMounts(dcNodeName, vmName, backupId, false);
	}
	
	/**
	 * A null node name returns every mount, or every mount with a session when withContextOnly is
	 * set, and ignores vmName and backupId. With a node name and no other filter, the whole node
	 * is returned. A null vmName with a backupId returns nothing, and an empty backupId accepts
	 * any backup.
	 */
	private List<FlrMountObj> getMounts(String dcNodeName, String vmName, String backupId, boolean withContextOnly) {
		FLRTrace.entry(vmName, backupId, withContextOnly);
		Iterator<FlrMountObj> it = mountsMap.values().iterator();
		List<FlrMountObj> retList = new ArrayList<>();
		while((null != it) && (it.hasNext())) {
			FlrMountObj mountObj = it.next();
			MountInfo mountInfo = mountObj.getMountInfo();
			if(withContextOnly) {
				if(mountObj.getSession() == null) {
					continue;
				}
			}
			if(dcNodeName == null) {
				retList.add(mountObj);
			} else if(mountInfo.getDcNodeName().equalsIgnoreCase(dcNodeName)) {
				if(vmName == null && backupId == null && !withContextOnly) {
					retList.add(mountObj);
				} else if(vmName != null && mountInfo.getVmName().equalsIgnoreCase(vmName)) {
					if(backupId == null || backupId.isEmpty() || mountInfo.getBackupId().equalsIgnoreCase(backupId)) {
						retList.add(mountObj);
					}
				}
			}
		}
		Collections.sort(retList);
		FLRTrace.exit(retList);
		return retList;
	}
	
	/**
	 * Returns null for a null or unknown id.
	 */
	public MountInfo getMountById(String mountId) {
		MountInfo retObj = null;
		if((null != mountId) && (mountsMap.containsKey(mountId))) {
			retObj = mountsMap.get(mountId).getMountInfo();
		}
		return retObj;
	}
	
	public FlrMountObj getMountObjById(String mountId) {
		FlrMountObj retObj = null;
		if((null != mountId) && (mountsMap.containsKey(mountId))) {
			retObj = mountsMap.get(mountId);
		}
		return retObj;
	}
	
	/**
	 * An IN_USE mount that is waiting in the dismount queue becomes DISCONNECTED, not the
	 * requested state. The mount time is stamped whenever MOUNTED was requested, even if that
	 * state was overridden.
	 */
	public void setMountState(String mountId, FlrMountObj.States state) {
		if((null != mountId) && (mountsMap.containsKey(mountId))) {
			FlrMountObj obj = mountsMap.get(mountId);
			if(obj.isInDismountQueue() && (obj.getState() == FlrMountObj.States.IN_USE)) {
				obj.setState(FlrMountObj.States.DISCONNECTED);
			} else {
				obj.setState(state);
			}
			if(FlrMountObj.States.MOUNTED == state) {
				obj.getMountInfo().setMountTime(FlrDateUtils.timeToISOFormat(new Date()));
			}
		}
	}
	
	/**
	 * Mounts missing from the results are dropped, and only FILERESTORE entries are kept. Existing
	 * objects keep their session and only get fresh MountInfo. New ones start with no session.
	 */
	public void setMounts(List<MountInfo> queryResults) {
		Iterator<MountInfo> it = queryResults.iterator();
		HashMap<String, FlrMountObj> temp = new HashMap<>();
		while((null != it) && (it.hasNext())) {
			MountInfo newMount = it.next();
			if(newMount.getMountType().equals("FILERESTORE")) {
				String mountId = newMount.getMountId();
				FlrMountObj obj = mountsMap.get(mountId);
				if(obj != null) {
					obj.setMountInfo(newMount);
				} else {
					obj = new FlrMountObj(newMount, null, this);
				}
				temp.put(mountId, obj);
			}
		}
		// Swaps in the rebuilt map in one assignment, so readers see either the old set or the new
		// one.
		mountsMap = temp;
	}
	
	/**
	 * Fills in a missing numeric id or a missing or empty context id, then stores the context. A
	 * context with an id already present replaces the one stored under that id. A null context is
	 * ignored.
	 */
	public void addSession(FlrSessionContext ctx) {
		
		FLRTrace.entry(ctx);
		
		if(ctx != null) {
			Integer id = ctx.getId();
			if(id == null) { 
				id = getSessionContextId();
				ctx.setId(id);
			}
			
			String sessionID = ctx.getContextId();
			if((sessionID == null) || (sessionID.equals("")) ) {
				sessionID = generateGUIDString();
				ctx.setContextId(sessionID);
			}
	
			sessions.put(id, ctx);
			
		}
		
		FLRTrace.exit();
	}
		
	private void removeSession(Integer id) {
		
		FLRTrace.entry(id);
		
		sessions.remove(id);
		
		FLRTrace.exit();
	}
	
	/**
	 * Matches by numeric id only.
	 */
	public boolean containsSession(FlrSessionContext session) {
		
		return sessions.containsKey(session.getId());
	}
	
	/**
	 * Looks the context up without resetting its timer. An unknown id logs an error, and the null
	 * result is ignored by removeSession(FlrSessionContext). The three per-context maps are
	 * cleared in both cases.
	 */
	public void removeSession(String contextId) {
		removeSession(getSession(contextId, false));
		removeFromLocalFSSearchMap(contextId);
		removeFromLocalFSSearchStatusMap(contextId);
		removeFromQueryArchPackagesMap(contextId);
	}
	
	/**
	 * Cancels the timer first, so the cleanup task does not fire for a context that is no longer
	 * registered.
	 */
	public void removeSession(FlrSessionContext removeContext) {
		
		FLRTrace.entry(removeContext);
		
		if(removeContext != null) {
			killTimeoutTimer(removeContext);
			removeSession(removeContext.getId());
		}
		
		FLRTrace.exit();
	}
	
	/**
	 * Returns a snapshot copy, so callers can iterate it while sessions changes.
	 */
	public List<FlrSessionContext> getSessions() {
		
		FLRTrace.entry();
		
		List<FlrSessionContext> ctxList = new Vector<FlrSessionContext>();
		
		ctxList.addAll(sessions.values());
		
		FLRTrace.exit(ctxList);
		
		return ctxList;
	}
	
	/**
	 * Both names are compared without regard to case. A context needs both to match, and a null
	 * argument never matches.
	 */
	public List<FlrSessionContext> getSessionsByUser(String userName, String vmName) {
		
		List<FlrSessionContext> returnList = new Vector<FlrSessionContext>();
		List<FlrSessionContext> list = getSessions();
		
		FlrSessionContext nextContext = null;
		String nextName = null;
		String nextVM = null;
		
		FLRTrace.entry(userName, vmName);
		
		for (FlrSessionContext element : list) {
			nextContext = element;
			nextName = nextContext.getUserName();
			
			if(nextName != null && nextName.equalsIgnoreCase(userName)) {
				nextVM = nextContext.getVmName();

				if(nextVM != null && nextVM.equalsIgnoreCase(vmName)) {
					returnList.add(nextContext);
				}
			}
		}
		
		FLRTrace.exit(returnList);
		
		return returnList;
	}
	
	public List<FlrSessionContext> getSessionsByVMname(String vmName) {
		
		List<FlrSessionContext> returnList = new Vector<FlrSessionContext>();
		List<FlrSessionContext> list = getSessions();
		
		FlrSessionContext nextContext = null;
		String nextVM = null;
		
		FLRTrace.entry(vmName);
		
		for (FlrSessionContext element : list) {
			nextContext = element;
			nextVM = nextContext.getVmName();
			
			if(nextVM != null && nextVM.equalsIgnoreCase(vmName)) {
				returnList.add(nextContext);
			}
		}
		
		FLRTrace.exit(returnList);
		
		return returnList;
	}
	
	private FlrSessionContext getSession(Integer id) {
		
		return sessions.get(id);
	}
	
	public FlrSessionContext getSession(String contextId) {
		
		return getSession(contextId, true);
	}
	
	/**
	 * Scans a snapshot in the order of the map's values and stops at the first match. When nothing
	 * matches, it returns null and logs an error. When resetTimer is set, a found session's timer
	 * restarts through resetTimeout with 0 minutes.
	 */
	public FlrSessionContext getSession(String contextId, boolean resetTimer) {
		
		List<FlrSessionContext> list = getSessions();
		java.util.Iterator<FlrSessionContext> it = list.iterator();
		boolean notFound = true;
		FlrSessionContext returnContext = null;
		
		FLRTrace.entry(contextId);
		
		while(it.hasNext() && notFound) {
			
			returnContext = it.next();
			
			if(null!=(returnContext.getContextId()))
			{
			    if(returnContext.getContextId().equals(contextId)) {
				    notFound = false;
			    }
			}
		}
		
		if(notFound) {
			returnContext = null;

			FLRLog.log(Level.ERROR, DFcgNLSMsgs.FLR_CONTEXT_ID_NOT_FOUND,
					new String[] {contextId}, Short.valueOf((short) 6417));
			FLRTrace.trace("Can not find context object for ID: "+contextId);
		} else if(resetTimer) {
			resetTimeout(returnContext, 0);
		}
		
		FLRTrace.exit(returnContext);
		
		return returnContext;
	}
	
	/**
	 * Returns the current value and then increments it, so the first call gives 0 and the next
	 * gives 1.
	 */
	public Integer getSessionContextId() {
		
		Integer nextIndex = index;
		
		index++;
		
		return nextIndex;
	}
	
	/**
	 * If the configuration cannot be read, the options keep their constructor values of 0 and
	 * false.
	 */
	@PostConstruct
	public void initialize() {
		
		FLRTrace.entry();
		
		state = States.STARTING;
		FLRLog.log(Level.INFO, DFcgNLSMsgs.SERVICE_STARTING);
		
		try {
			
			final JSONObject flrConfigProps = JSONObject.parse(FlrConfigUtils.getFLRConfig());
			readAndSetOptions(flrConfigProps);
		} 
		catch(IOException e) {
			FLRTrace.trace("Got exception="+e.getMessage());
			FLRLog.log(Level.ERROR, e);
		}
		
		scheduleThread = new FlrContextCleanupScheduler();

		// The consumer gets the same queue and result map held here, so entries queued by
		// addToDismountQueue reach it.
		executor.execute(new FlrDismountConsumer(dismountQueue, dismountedRCMap));
		
		removeOldCmsProblemDeterminationZips();
		
		state = States.STARTED;
		FLRLog.log(Level.INFO, DFcgNLSMsgs.SERVICE_STARTED);
		FLRTrace.exit();
	}
	
	public BaClientTaskPlanerWorker getBAClientPlanWorker(String nodeName) {
		FLRTrace.entry();
		BaClientTaskPlanerWorker planWorker = baClientPlanWorkers.get(nodeName);
		if(planWorker == null) {
			FLRTrace.trace("the task plan worker for node "+nodeName+" is not found!");
		}
		FLRTrace.exit();
		return planWorker;
	}
	
	public DefenderTaskPlanerWorker getDefenderPlanWorker(String nodeName) {
		FLRTrace.entry();
		DefenderTaskPlanerWorker planWorker = defenderPlanWorkers.get(nodeName);
		if(planWorker == null) {
			FLRTrace.trace("the task plan worker for node "+nodeName+" is not found!");
		}
		FLRTrace.exit();
		return planWorker;
	}
	
	/**
	 * Stops every worker before clearing each map, so no worker stays running without being
	 * registered. The returned "0" is not used by terminate.
	 */
	private  String cleanupPlanWorkers() {
		FLRTrace.entry();
		for(BaClientTaskPlanerWorker planWorker: baClientPlanWorkers.values()) {
			planWorker.stop();
		}
		baClientPlanWorkers.clear();
		for(DefenderTaskPlanerWorker planWorker: defenderPlanWorkers.values()) {
			planWorker.stop();
		}
		defenderPlanWorkers.clear();
		System.out.println("[AUDIT   ] ANSxxxxxxI: The task plan workers has stopped successfully.");
		FLRTrace.exit();
		return "0";
	}
	
	/**
	 * Falls back to a fixed path for each OS when the Liberty logs directory is not a directory.
	 * listFiles gives null for a missing directory, and then nothing is deleted.
	 */
	private void removeOldCmsProblemDeterminationZips()
	{
		File logDir = PathConstructor.getLibertyLogsDir();
		if(!logDir.isDirectory())
		{
			if(ConfigUtils.isWindows())
			{
				logDir = new File("C:\\IBM\\SpectrumProtect\\webserver\\usr\\servers\\veProfile\\logs");
			}
			else {
				logDir = new File("/opt/tivoli/tsm/tdpvmware/common/webserver/usr/servers/veProfile/logs");
			}
		}
		File[] fList = logDir.listFiles();
		if(fList!=null)
		{
			for (File f : Arrays.asList(fList)) {
		        // Only regular files with this prefix and a .zip suffix are deleted, and the
		        // result of delete is ignored.
		        if (f.getName().startsWith("TIV-logs-TSM_CAD-") && f.getName().endsWith(".zip") && f.isFile()) {
		        	FLRTrace.trace(Level.INFO, "Deleting old CMS PD zip:"+f.getName());
		            f.delete();
		        }
		    }
		}
	}
	
	/**
	 * Each numeric option must parse and lie in a range, otherwise it is logged and set to its
	 * default. mount_session_timeout_minutes uses 0..480 with default 30, maximum_mount_points
	 * uses 0..256 with default 2, and restore_info_duration_hours uses 0..336 with default 48. For
	 * example, "500" for the timeout becomes 30.
	 */
	public void readAndSetOptions(JSONObject flrConfigProps) {
		int value = 0;
		String temp = null;
		boolean logWarning = false;
	
		if(null == flrConfigProps) {
			return;
		}

		try {
			temp = (String)flrConfigProps.get("mount_session_timeout_minutes");
			// A missing key gives a null string, and parseInt(null) throws NumberFormatException,
			// so a missing key also falls back to the default.
			value = Integer.parseInt(temp);
		} catch (NumberFormatException nfe) {
			FLRTrace.trace("Got exception="+nfe.getMessage());
			logWarning = true;
		}
		if(480 < value || 0 > value) {
			logWarning = true;
		}
		if(logWarning) {
			FLRLog.log(Level.WARN, DFcgNLSMsgs.INVALID_VALUE_FOR_OPTION,
				new String[] {"mount_session_timeout_minutes", temp});
			FLRLog.log(Level.WARN, DFcgNLSMsgs.SETTING_OPTION_TO_DEFAULT,
				new String[] {"mount_session_timeout_minutes", "30"});
			value = Integer.parseInt("30");
			// Resetting the flag keeps one bad option from forcing the next one to its default.
			logWarning=false;
		}
		setMountSessionTimeout(value);
		try {
			temp = (String)flrConfigProps.get("maximum_mount_points");
			value = Integer.parseInt(temp);
		} catch (NumberFormatException nfe) {
			FLRTrace.trace("Got exception="+nfe.getMessage());
			logWarning = true;
		}
		if(256 < value || 0 > value) {
			logWarning = true;
		}
		if(logWarning) {
			FLRLog.log(Level.WARN, DFcgNLSMsgs.INVALID_VALUE_FOR_OPTION,
					new String[] {"maximum_mount_points", temp});
			FLRLog.log(Level.WARN, DFcgNLSMsgs.SETTING_OPTION_TO_DEFAULT,
					new String[] {"maximum_mount_points", "2"});
			value = Integer.parseInt("2");
			logWarning=false;
		}
		setMaxMountPoints(value);
		try {
			temp = (String)flrConfigProps.get("restore_info_duration_hours");
			value = Integer.parseInt(temp);
		} catch (NumberFormatException nfe) {
			FLRTrace.trace("Got exception="+nfe.getMessage());
			logWarning = true;
		}
		if(336 < value || 0 > value) {
			logWarning = true;
		}
		if(logWarning) {
			FLRLog.log(Level.WARN, DFcgNLSMsgs.INVALID_VALUE_FOR_OPTION,
					new String[] {"restore_info_duration_hours", temp});
			FLRLog.log(Level.WARN, DFcgNLSMsgs.SETTING_OPTION_TO_DEFAULT,
					new String[] {"restore_info_duration_hours", "48"});
			value = Integer.parseInt("48");
			logWarning=false;
		}
		setTaskInfoDuration(value);
		
		try {
			// A missing key stores null. A value that is not a Boolean is caught and stored as
			// false.
			Boolean enableMock = (Boolean) flrConfigProps.get("enable_mock");
			setUseMockApi(enableMock);
		} catch (Exception e) {
			setUseMockApi(false);
			FLRTrace.trace("Got exception="+e.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
		}
	}
	
	/**
	 * The state is SHUTTINGDOWN while the plan workers and the scheduler stop, and SHUTDOWN only
	 * afterwards.
	 */
	@PreDestroy
	public void terminate() {
		state = States.SHUTTINGDOWN;
		FLRLog.log(Level.INFO, DFcgNLSMsgs.SHUTTING_DOWN);
		FLRTrace.entry();
		cleanupPlanWorkers();
		scheduleThread.shutdown();
		FLRLog.log(Level.INFO, DFcgNLSMsgs.SHUTDOWN_IN_PROGRESS);
		state = States.SHUTDOWN;
		FLRTrace.exit();
	}

	public States getState() {
		return state;
	}

	public void setState(States state) {
		this.state = state;
	}

	public void setMountSessionTimeout(int value) {
		FLRTrace.trace("mount_session_timeout_minutes = "+value);
		frSessionTimeout = value;		
	}
	
	public int getMountSessionTimeout() {
		return frSessionTimeout;
	}

	public void setMaxMountPoints(int value) {
		FLRTrace.trace("maximum_mount_points = "+value);
		maxMountPoints = value;
	}

	public int getMaxMountPoints() {
		return maxMountPoints;
	}

	public void setTaskInfoDuration(int value) {
		
		FLRTrace.trace("restore_info_duration_hours = "+value);
		
		taskInfoDuration = value;
	}
	
	public int getTaskInfoDuration() {
		
		return taskInfoDuration;
	}
	
	/**
	 * A random UUID followed by the decimal hash code of the current Calendar. The result is
	 * longer than 36 characters, and the suffix can start with a minus sign.
	 */
	public String generateGUIDString() {
		return UUID.randomUUID().toString() + Calendar.getInstance().hashCode();
	}
	
	public Boolean getUseMockApi() {
		return useMockApi;
	}

	public void setUseMockApi(Boolean use) {
		this.useMockApi = use;
	}
	
	public boolean localFSSearchListExists(String contextId) {
		return this.localFSSearchMap.containsKey(contextId);
	}
	
	public boolean localFSSearchStatusExists(String contextId) {
		return this.localFSSearchStatusMap.containsKey(contextId);
	}
	
	public void addToLocalFSSearchMap(String contextId, List<BaClientSearchObjectInfo> searchList) {
		FLRTrace.entry(contextId);
		
		this.localFSSearchMap.put(contextId, searchList);
		
		FLRTrace.exit();
	}
	
	public void addToLocalFSSearchStatusMap(String contextId, BaClientSearchLocalFileSystemResult searchStatus) {
		FLRTrace.entry(contextId);
		
		this.localFSSearchStatusMap.put(contextId, searchStatus);
		
		FLRTrace.exit();
	}
	
	public void removeFromLocalFSSearchMap(String contextId) {
		FLRTrace.entry(contextId);
		
		this.localFSSearchMap.remove(contextId);
		
		FLRTrace.exit();
	}
	
	public void removeFromLocalFSSearchStatusMap(String contextId) {
		FLRTrace.entry(contextId);
		
		this.localFSSearchStatusMap.remove(contextId);
		
		FLRTrace.exit();
	}

	/**
	 * Returns null when the context has no search list.
	 */
	public List<BaClientSearchObjectInfo> getLocalFSSearchList(String contextId) {
		FLRTrace.entry(contextId);
		
		if(this.localFSSearchMap.containsKey(contextId)) {
			return this.localFSSearchMap.get(contextId);
		}
		return null;
	}

	/**
	 * Returns null when the context has no search status.
	 */
	public BaClientSearchLocalFileSystemResult getLocalFSSearchStatus(String contextId) {
		FLRTrace.entry(contextId);
		if(this.localFSSearchStatusMap.containsKey(contextId)) {
			return this.localFSSearchStatusMap.get(contextId);
		}
		return null;
	}
	
	/**
	 * Returns null when no query is recorded for the context.
	 */
	public queryArchivePackageStatus getQueryArchPackageStatus(String contextId) {

		if (this.queryArchPackagesMap.containsKey(contextId)) {
			return this.queryArchPackagesMap.get(contextId);
		}
		return null;
	}

	/**
	 * Overwrites the status of a running query; without one there is nothing to cancel.
	 */
	public void requestQueryArchPackagesCancellation(String contextId) {
		this.queryArchPackagesMap.replace(contextId, queryArchivePackageStatus.CANCELREQUESTED);
	}

	/**
	 * Any earlier status, including CANCELREQUESTED, is overwritten with INPROGRESS.
	 */
	public void addToQueryArchPackagesMap(String contextId) {
		FLRTrace.entry(contextId);

		this.queryArchPackagesMap.put(contextId, queryArchivePackageStatus.INPROGRESS);

		FLRTrace.exit();
	}

	/**
	 * Also called from removeSession(String) when a session goes away.
	 */
	public void removeFromQueryArchPackagesMap(String contextId) {
		FLRTrace.entry(contextId);

		this.queryArchPackagesMap.remove(contextId);

		FLRTrace.exit();
	}

}
