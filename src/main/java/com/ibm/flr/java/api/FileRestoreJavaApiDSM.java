/*
 * Implements the file-restore API by passing each call to the DSMAPI client held in the
 * FlrSessionContext that FlrSessionManager finds for the context id. The authentication methods
 * build an AuthenticationInfo and store it on that session. Most later calls read the VM name,
 * user, dcNodeName and OS type back from it, so they expect authentication to have run first.
 * Mount and dismount take the shared static MOUNT_DISMOUNT_LOCK and keep FlrSessionManager's mount
 * registry and each mount's state in line with what the client reports. Search, restore, backup
 * and VM restore are wrapped in worker objects and submitted to FlrTaskManager, while the history
 * methods read the DAOs they are given. Results are reported as short status codes on the returned
 * model objects rather than as exceptions.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.csv.imQueryVMInfoResp;

import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFileRestoreJavaApi;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.CredentialsInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.DismountInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.HostInfo;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.QueryMountInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.RecoveryPointInfo;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.VerifyConfigInfo;
import com.ibm.flr.api.models.Vm;
import com.ibm.flr.api.models.VmBackup;
import com.ibm.flr.api.models.VmBackupTasksInfo;
import com.ibm.flr.api.models.VmBackupsInfo;
import com.ibm.flr.api.models.VmFilespace;
import com.ibm.flr.api.models.VmFilespacesInfo;
import com.ibm.flr.api.models.VmRestoreTasksInfo;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VmsInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.BackupTaskWorker;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.api.dsm.RestoreTaskWorker;
import com.ibm.flr.java.api.dsm.RestoreVMTaskWorker;
import com.ibm.flr.java.api.dsm.SearchTaskWorker;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.DSMCUtil;
import com.ibm.flr.java.util.DSMCUtilLnx;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrPasswordUtil;
import com.ibm.flr.java.util.HvConfigUtils;
import com.ibm.flr.java.util.RunExternCMD;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.ve.vmware.auth.ServiceInstance;
import com.ibm.flr.ve.vmware.auth.VimRC;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.Level;

/**
 * Keeps no per-request state of its own; all session, mount and task state lives in the two
 * injected managers, so one instance can serve every context id.
 */
public class FileRestoreJavaApiDSM implements IFileRestoreJavaApi
{
	/**
	 * Looks up sessions by context id and owns the mount registry, the mount states and the
	 * dismount queue.
	 */
	private FlrSessionManager sessionMgr;
	/**
	 * Receives the task workers built below and returns the TaskInfo handle the caller polls.
	 */
	private FlrTaskManager taskMgr;

	/**
	 * Both managers are stored as given; every method below dereferences them without a null
	 * check, so neither may be null.
	 */
	public FileRestoreJavaApiDSM(FlrSessionManager sessionMgr, FlrTaskManager taskMgr)
	{
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
	}

	/**
	 * Authenticates through the session's DSM client. For Linux VMs it also creates a second
	 * client aimed at the Linux MP address and port that the authentication result returns.
	 */
	@Override
	public AuthenticationInfo getAuthenticated(String contextId, String computerName, String userName,
			String userPassword, String vmName, String osType)
	{
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);

		// The AuthenticationInfo is attached before authenticating, and the setters below change
		// that same object. The session therefore ends up holding the final status even on the
		// early-return paths.
		taskCtx.setAuthenticationInfo(ai);

		FLRTrace.entry(new Object[] { contextId, computerName, userName, "******" });

		IDSMAPI dsmAPILnx = null;
		// A null client ends the call with status 109. The ai is already on the session, but its
		// authenticated flag is never set here.
		IDSMAPI dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, false, "", "");

		if (dsmAPI == null)
		{
			FLRTrace.trace("Failed to create dsmAPI.");
			ai.setStatusRC((short) 109);
			FLRTrace.exit(ai);
			return ai;
		}

		AuthRCObject rcObj = dsmAPI.getAuthenticated(computerName, userName, userPassword, vmName, osType);

		// The OS type is compared case-insensitively, so "linux" and "LINUX" both take this
		// branch. It is read only when the result is OK.
		if ((rcObj.isOK()) && (rcObj.getVmOsType().equalsIgnoreCase("LINUX")))
		{
			// Both the Linux MP address and port must be non-empty. If either is blank the call
			// returns status -50, even though the first client authenticated successfully.
			if (rcObj.getLnxMpIP().isEmpty() || rcObj.getLnxMpPort().isEmpty())
			{
				FLRTrace.trace(
						"LinuxMP info not returned. Cannot create dsmAPILnx. Exiting getAuthenticated with error.");
				FLRLog.log(Level.WARN, DFcgNLSMsgs.MPNODE_INFO_NOT_AVAILABLE);
				ai.setStatusRC((short) -50);
				FLRTrace.exit(ai);
				return ai;
			}
			// The Linux client is built from the returned address and port plus the primary
			// client, then its CAD is initialised before the client is stored on the session.
			dsmAPILnx = new DSMAPI(rcObj.getLnxMpIP(), rcObj.getLnxMpPort(), dsmAPI);
			dsmAPILnx.initCAD();
		}

		// The status code is copied from the DSM result whether or not authentication succeeded.
		ai.setAuthenticated(rcObj.isOK());
		ai.setStatusRC(rcObj.getRC());
		if (ai.getAuthenticated())
		{
			ai.setVmOsType(rcObj.getVmOsType());
			ai.setVmName(rcObj.getVmName());
			ai.setDcNodeName(rcObj.getDcNodeName());
			// Runs only after a successful authentication. For non-Linux VMs dsmAPILnx is still
			// null here, so null is what gets stored.
			taskCtx.setDsmAPIInstanceLnx(dsmAPILnx);
		}

		FLRTrace.trace("Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType() + " dcNodeName="
				+ ai.getDcNodeName() + " contextId=" + ai.getContextId());

		FLRTrace.exit(ai);
		return ai;
	}

	// RestAPI Method
	/*
	 * Authenticates the user on the local host and collects host and cluster information.
	 * @return AuthenticationInfo with authentication status, host list and cluster details
	 */
	@Override
	public AuthenticationInfo getAuthenticatedRestAPI(String contextId, String computerName, String userName, String userPassword)
	{
		// taskCtx stays null until the end of the method, where it is looked up by context id, so
		// the session gets the finished AuthenticationInfo only if one exists then.
		FlrSessionContext taskCtx = null;
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);
		List<HostInfo> clusterHosts = new ArrayList<HostInfo>();
		String nodePrefix;
		String nodeSuffix;

		FLRTrace.entry(new Object[] { contextId, computerName, userName, "******" });

		try
		{
			// node_prefix and node_suffix are read from the HV config and uppercased. If reading
			// the config throws an IOException, both become empty strings, and getTargetNodeName
			// below gets the empty values.
			JSONObject hvConfigProps = (JSONObject) JSONObject.parse(HvConfigUtils.getHVConfig());
			nodePrefix = ((String) hvConfigProps.get("node_prefix")).toUpperCase();
			nodeSuffix = ((String) hvConfigProps.get("node_suffix")).toUpperCase();
		}
		catch (IOException ioe)
		{ // default to don't use.
			System.out.println("Exception caught in getAuthenticatedRestAPI(). Used default options.");
			ioe.printStackTrace();
			nodePrefix = "";
			nodeSuffix = "";
		}

		// The host product is detected only when the JVM reports a Windows OS. Elsewhere
		// productName stays "" and is2016orGreater stays false for every HostInfo built below.
		String osName = System.getProperty("os.name");
		String productName = "";
		boolean is2016orGreater = false;

		if (osName != null && osName.toUpperCase().startsWith("WINDOWS"))
		{
			// first, get the os product name
			RunExternCMD runner = new RunExternCMD();
			runner.goCmdCommand("wmic os get Caption /value");
			// Keeps the text after the last "=" of the wmic output as the product name.
			productName = runner.getLastPart("=");
			
			// Check product name to determine if it's Windows 2016 or greater
			if (productName == null || (productName.contains("Server")
					&& (productName.contains("2016") || productName.contains("2019") 
							|| productName.contains("202") || productName.contains("203"))))
			{
				// Set when no product name came back, or when the name contains "Server" and one
				// of "2016", "2019", "202" or "203". For example, "Windows Server 2022 Standard"
				// matches through "202", while a desktop edition without "Server" never matches.
				is2016orGreater = true;
			}
		}

		DSMCUtil dsmcUtil = new DSMCUtil();
		// Starts at 137, so every path that never reaches LogonUserJ fails authentication with
		// 137. That covers a name with more than one backslash and any of the Errors caught below.
		long logonToken = 137;
		System.out.println("Verify login credentials " + logonToken);

		// "." is passed as the domain whenever the user name contains no backslash.
		String domainName = ".";

		try
		{
			if (userName.contains("\\")) {
				try
				{
					String[] domainUserName = userName.split("\\\\"); // expecting domain and user
					if (domainUserName.length == 2)
					{
						logonToken = dsmcUtil.LogonUserJ(domainUserName[1], domainUserName[0], userPassword);
					}
					else
					{
						System.out.print("Invalid format for user name: " + userName);
					}
				} catch (PatternSyntaxException ptEx) {
					System.out.println("Invalid split");
				}
			} else {
				logonToken = dsmcUtil.LogonUserJ(userName, domainName, userPassword);
			}
		}
		catch (NoSuchMethodError noMethod)
		{
			// These Errors are caught so the method still returns a result. The token keeps
			// whatever value it had before the failing call.
			System.out.print("no method error--");
			System.out.print(noMethod.getMessage());
		}
		catch (ExceptionInInitializerError initEx)
		{
			System.out.print("Initializer error--");
			System.out.print(initEx.getMessage());
		}
		catch (OutOfMemoryError noMemEx)
		{
			System.out.print("out of memory exception--");
			System.out.print(noMemEx.getMessage());
		}
		// A token of zero means success. Any other value becomes the status code, and RCObject
		// supplies the matching message.
		if (logonToken == 0)
		{
			System.out.println("Successfully authenticated.");
			ai.setAuthenticated(true);
		}
		else
		{
			System.out.println("Failed to authenitcate.");
			ai.setAuthenticated(false);
			RCObject rcObj = new RCObject((short) logonToken);
			rcObj.getMsg();
			ai.setStatusRC((short) logonToken, rcObj.getMsg());
		}
		System.out.println("Check if cluster is running and if it is get list of cluster nodes.");
		// Stays false if IsClusterRunning throws one of the caught Errors, which sends the host
		// down the single-host branch.
		boolean isClusterRunning = false;
		try
		{
			isClusterRunning = dsmcUtil.IsClusterRunning();
			ai.setIsClustered(isClusterRunning);
		}
		catch (NoSuchMethodError noMethod)
		{
			System.out.print("no method error--");
			System.out.print(noMethod.getMessage());
		}
		catch (ExceptionInInitializerError initEx)
		{
			System.out.print("Initializer error--");
			System.out.print(initEx.getMessage());
		}
		catch (OutOfMemoryError noMemEx)
		{
			System.out.print("out of memory exception--");
			System.out.print(noMemEx.getMessage());
		}

		// The clustered branch can still end up as single-host. It does so when the cluster name
		// comes back empty or as the special value tested below.
		if (isClusterRunning) // get cluster name and node names.
		{
			String clusterName = "";
			try
			{
				clusterName = dsmcUtil.GetClusterName();
				ai.setClusterName(clusterName);
			}
			catch (NoSuchMethodError noMethod)
			{
				System.out.print("no method error--");
				System.out.print(noMethod.getMessage());
			}
			catch (ExceptionInInitializerError initEx)
			{
				System.out.print("Initializer error--");
				System.out.print(initEx.getMessage());
			}
			catch (OutOfMemoryError noMemEx)
			{
				System.out.print("out of memory exception--");
				System.out.print(noMemEx.getMessage());
			}

			// Either value is handled like an unclustered host. The host list holds only
			// computerName, the DC node name comes from the computer name, and the clustered flag
			// and cluster name are reset.
			if ((clusterName.equals("")) || (clusterName.equals("0x262D"))) 
			{ // fall back not clustered.
				clusterHosts.add(new HostInfo(computerName, "", productName, is2016orGreater));
				ai.setHostsList(clusterHosts);
				ai.setDcNodeName(ConfigUtils.getTargetNodeName(computerName.toUpperCase(), nodePrefix, nodeSuffix)); 
				ai.setIsClustered(false);
				ai.setClusterName("");
			}
			else
			{
				// For a real cluster, the DC node name comes from the uppercased cluster name
				// rather than the computer name. The host list gets one HostInfo per cluster node
				// name.
				ai.setDcNodeName(ConfigUtils.getTargetNodeName(clusterName.toUpperCase(), nodePrefix, nodeSuffix)); 
				
				try
				{
					// If listing the nodes throws one of the caught Errors, the host list is never
					// set on ai, while the DC node name above has already been set.
					ArrayList<String> clusterNodes = dsmcUtil.GetClusterNodeNames();
					System.out.println("\n1-The cluster has " + clusterNodes.size() + " nodes.");
					for (String clusterNode : clusterNodes)
					{
						System.out.println(clusterNode);
						clusterHosts.add(new HostInfo(clusterNode, "", productName, is2016orGreater));
					}
					ai.setHostsList(clusterHosts);
				}
				catch (NoSuchMethodError noMethod)
				{
					System.out.print("no method error--");
					System.out.print(noMethod.getMessage());
				}
				catch (ExceptionInInitializerError initEx)
				{
					System.out.print("Initializer error--");
					System.out.print(initEx.getMessage());
				}
				catch (OutOfMemoryError noMemEx)
				{
					System.out.print("out of memory exception--");
					System.out.print(noMemEx.getMessage());
				}
			}
		}
		else
		{ // not clustered.
			// For a host that is not clustered, this produces the same single-entry host list and
			// node name as the fallback above.
			clusterHosts.add(new HostInfo(computerName, "", productName, is2016orGreater));
			ai.setHostsList(clusterHosts);
			ai.setDcNodeName(ConfigUtils.getTargetNodeName(computerName.toUpperCase(), nodePrefix, nodeSuffix)); 
		}
		// Drops the reference once the cluster and logon calls are done; dsmcUtil is not used
		// again below.
		dsmcUtil = null;

		if (taskCtx == null)
		{
			taskCtx = sessionMgr.getSession(contextId);
		}
		if (taskCtx != null)
		{
			taskCtx.setAuthenticationInfo(ai);
		}
		FLRTrace.trace("Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType() + " dcNodeName="
				+ ai.getDcNodeName() + " contextId=" + ai.getContextId() + " isClustered=" + ai.getIsClustered() + " clusterName=" + ai.getClusterName() + " hostList=" + ai.getHostsList());

		FLRTrace.exit(ai);
		return ai;
	}

	// RestAPI Method
	@Override
	public AuthenticationInfo getAuthenticatedDpVmRestAPI(String contextId, String computerName, String userName, String userPassword)
	{
		// Starts with the same null taskCtx pattern as the other REST method. The ai created here
		// is replaced by the result of getAuthenticatedRestAPIDpVm.
		FlrSessionContext taskCtx = null;
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);

		FLRTrace.entry(new Object[] { contextId, computerName, userName, "******" });

		// getAuthenticatedRestAPIDpVm already stores its result on the session, so the store below
		// repeats it on the same session.
		ai = getAuthenticatedRestAPIDpVm(contextId, computerName, userName, userPassword);

		if (taskCtx == null)
			taskCtx = sessionMgr.getSession(contextId);

		// Expects a session for contextId; the result of getSession is used without a null check.
		taskCtx.setAuthenticationInfo(ai);

		FLRTrace.trace("Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType() + " dcNodeName="
				+ ai.getDcNodeName() + " contextId=" + ai.getContextId() + " isClusetered=" + ai.getIsClustered() + " clusterName=" + ai.getClusterName() + " hostList=" + ai.getHostsList());

		FLRTrace.exit(ai);
		return ai;
	}

	@Override
	public LogoutInfo logout(FlrSessionContext taskCtx, boolean noDelay)
	{
		// Tears down a whole session. Every mount tied to it is queued for dismount, both DSM
		// clients are closed, its search results are deleted, its server connection is closed and
		// it is removed from the manager. A null context returns status 6417.
		FLRTrace.entry(taskCtx, noDelay);

		LogoutInfo response = new LogoutInfo();

		if (taskCtx != null)
		{

			List<FlrMountObj> mountsList = sessionMgr.getMountsForContext(taskCtx);
			// Disconnected mounts left by the same DC node, VM and user are added, so mounts from
			// earlier sessions of this user are cleaned up as well.
			List<FlrMountObj> disconnectedList = sessionMgr.getDisconnectedMounts(taskCtx.getAuthenticationInfo().getDcNodeName(),
					taskCtx.getVmName(), taskCtx.getUserName());
			mountsList.addAll(disconnectedList);

			Iterator<FlrMountObj> it = mountsList.iterator();
			FlrMountObj obj = null;
			while (null != it && it.hasNext())
			{
				obj = it.next();

				// Each queued mount gets its own copy of the session, so the mount still refers to
				// a context object after removeSession below drops this one.
				obj.setSession(new FlrSessionContext(taskCtx));
				obj.queueDismount();
			}

			// The default client and the one stored under "LINUX" are closed separately, and each
			// only if it is present.
			IDSMAPI dsmApi = taskCtx.getDsmAPIInstance();
			if (dsmApi != null)
				dsmApi.closeSession();

			dsmApi = taskCtx.getDsmAPIInstance("LINUX");
			if (dsmApi != null)
				dsmApi.closeSession();

			// clear SearchDao for this session's contextId
			SearchDao searchDao = new SearchDao();
			// Search results are keyed by context id, so they are removed here before the id is
			// retired.
			searchDao.deleteSearchJobInfoByContextID(taskCtx.getContextId());

			TsmConnection conn = taskCtx.getTsmConnection();
			if (null != conn) {
				conn.close();
			}
			
			// Runs last, after the mounts have been handed their own session copies and the
			// connections are closed.
			sessionMgr.removeSession(taskCtx);
			taskCtx = null;
		}
		else
		{
			response.setStatusRC((short) 6417);
		}

		FLRTrace.exit(response);
		return response;
	}

	@Override
	public RecoveryPointInfo getRecoveryPoints(String contextId, String backupId)
	{
		// On return code 0 the points are returned and also cached on the session. The mount
		// methods read this cache to pass recoveryPoints to doMount, so it must be filled before
		// mounting.
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		IDSMAPI dsmAPI = null;
		RecoveryPointInfo rpi = new RecoveryPointInfo();
		ArrayList<RecoveryPoint> data = new ArrayList<RecoveryPoint>();

		if (taskCtx != null)
		{
			dsmAPI = taskCtx.getDsmAPIInstance();
			// The last argument is true here, while getVmBackups lets the caller choose it as
			// "inactive".
			RCObject rcObj = dsmAPI.getRecoveryPoints(taskCtx.getVmName(), backupId,
					taskCtx.getAuthenticationInfo().getDcNodeName(), true, data);
			if (rcObj.getRC() == 0)
			{
				rpi.setRecoveryPoints(data);
				taskCtx.setRecoveryPoints(data);
			}
			rpi.setStatusRC(rcObj.getRC());
		}
		else
		{
			rpi.setStatusRC((short) 6417);
		}

		FLRTrace.exit(rpi);
		return rpi;
	}

	@Override
	public QueryMountInfo getMounts(String contextId)
	{
		// Lists mounts filtered by the session's VM and user for the session's OS type. If the
		// session has no client, the response returns with no status set.
		FLRTrace.entry(contextId);
		IDSMAPI dsmAPI = null;
		ArrayList<MountInfo> data = new ArrayList<MountInfo>();
		QueryMountInfo retInfo = new QueryMountInfo();

		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		if (taskCtx != null)
		{
			dsmAPI = taskCtx.getDsmAPIInstance();
			if (dsmAPI != null) 
			{
				RCObject rc = dsmAPI.doQueryMount(taskCtx.getVmName(), taskCtx.getUserName(), "", data, taskCtx.getAuthenticationInfo().getVmOsType());
				retInfo.setMountList(data);
				retInfo.setStatusRC(rc.getRC());
			}
			else 
				FLRTrace.trace("Can not get DsmAPI instance.");
		}
		else
		{
			retInfo.setStatusRC((short) 6417);
		}
		FLRTrace.exit(retInfo);
		return retInfo;
	}

	@Override
	public MountInfo mount(String contextId, String backupId, String mountId)
	{
		// When mountId is given, that mount is dismounted first. The requested backupId is passed
		// as the alternate backup, which forces the real dismount path in dismount() even if the
		// mount allows multiple mounts.
		IMountInfoHistory mountHistory = new MountInfoHistory();
		boolean bDismountMount = false;
		if (mountId != null && mountId.length() > 0)
		{
			dismount(contextId, mountId, backupId, mountHistory);
			bDismountMount = true;
		}
		// bDismountMount tells doMount whether a dismount just ran. The same mountHistory object
		// goes to both the dismount and the mount.
		return (mount(contextId, backupId, mountHistory, bDismountMount));
	}

	private MountInfo mount(String contextId, String backupId, IMountInfoHistory mountHistory, boolean bDismountMount)
	{
		// The mount sequence is: refresh the registry from the server, free a slot if the user is
		// at the mount limit, enforce the VM's single-mount rule, reject backups mounted by other
		// mount types, reuse an existing mount, and otherwise mount fresh. All of it runs under
		// MOUNT_DISMOUNT_LOCK.
		FLRTrace.entry(contextId, backupId);
		MountInfo mountInfo = new MountInfo();

		ArrayList<MountInfo> currentMounts = new ArrayList<MountInfo>();

		IDSMAPI mountDsmAPI = null;

		try
		{
			// The lock covers every registry change below. The finally block releases it on every
			// return, including the early ones.
			FlrSessionManager.MOUNT_DISMOUNT_LOCK.lock();

			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (taskCtx != null)
			{
				String userName = taskCtx.getUserName();
				String vmName = taskCtx.getVmName();
				String dcNodeName = taskCtx.getAuthenticationInfo().getDcNodeName();

				IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
				if (dsmAPI == null)
				{
					FLRTrace.trace("FR Mount can not get DsmAPI instance.");
					mountInfo.setStatusRC((short) 6841);
					FLRTrace.exit(mountInfo);
					return (mountInfo);
				}

				// Uses a separate client copied from the session's client, so the mount-time calls
				// do not use the session's own client. The copy is closed in finally.
				mountDsmAPI = new DSMAPI((DSMAPI) dsmAPI);

				// **** single threaded mount/dismount ****//
				FLRTrace.trace("FR Mount: querying existing mounts");
				// Empty filters ask for every mount on the server. A successful reply replaces the
				// manager's mount list before any of the checks below read it.
				RCObject rc = mountDsmAPI.doQueryMount("", "", "", currentMounts,
						taskCtx.getAuthenticationInfo().getVmOsType());
				if (rc.isOK())
					sessionMgr.setMounts(currentMounts);
				else
				{
					// Only -50 and 137 stop the mount. Any other query failure continues with
					// currentMounts as the failed query left it.
					if (rc.getRC() == -50)
					{
						FLRTrace.trace("FR mount query failed due to TCPIP failure.");
						mountInfo.setStatusRC((short) -50);
						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
					else if (rc.getRC() == 137)
					{
						FLRTrace.trace("FR mount query failed due to authentication failure with server.");
						mountInfo.setStatusRC((short) 137);
						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
					else
						FLRTrace.trace("FR Mount query for existing mounts failed. Continue with mount.");
				}

				// **** maxMountPoints check ****//
				// Connected mounts of this user for the VM
				List<FlrMountObj> mountsForUser = sessionMgr.getConnectedMounts(dcNodeName, vmName, userName);

				// sort by index of mount point to ensure that we always dismount the first mount point we find
				Collections.sort(mountsForUser, new Comparator<FlrMountObj>()
				{
					@Override
					public int compare(FlrMountObj o1, FlrMountObj o2)
					{
						// Mount ids are compared as strings, so the order is lexicographic: "10"
						// sorts before "9".
						return (o1.getMountInfo().getMountId().compareTo(o2.getMountInfo().getMountId()));
					}
				});

				int numMountsForUser = mountsForUser.size();

				// A slot must be freed only when the user has at least getMaxMountPoints connected
				// mounts and this session does not already hold a mount of the same backup. For
				// example, with a limit of 2 and two other backups mounted, one of them is
				// dismounted.
				if (numMountsForUser >= sessionMgr.getMaxMountPoints()
						&& (!listContainsMount(backupId, taskCtx, mountsForUser)))
				{
					MountInfo mount = null;
					MountInfo mount_mounted = null;
					// Only mounts owned by this exact session object are candidates. The first
					// DISCONNECTED mount wins immediately. Otherwise the last MOUNTED mount in
					// sorted order is kept, and mounts in any other state are never picked.
					for (FlrMountObj flrObj : mountsForUser)
					{
						if (flrObj.getSession() != taskCtx)
							continue;
						FlrMountObj.States state = flrObj.getState();

						// Prefer a disconnected mount for dismount,
						// otherwise fall back to a mounted one.
						if (state == FlrMountObj.States.DISCONNECTED)
						{
							mount = flrObj.getMountInfo();
							break;
						}
						else if (state == FlrMountObj.States.MOUNTED)
						{
							mount_mounted = flrObj.getMountInfo();
						}
					}

					if (mount == null & mount_mounted != null)
					{
						mount = mount_mounted;
					}

					// If no candidate is found, for example because all of this session's mounts
					// are IN_USE or the mounts belong to other sessions, the mount fails with
					// 6850.
					if (null == mount)
					{
						mountInfo.setStatusRC((short) 6850);
						FLRTrace.trace("FR Mount: Dismount failed: DSM Message: " + mountInfo.getStatusMessage());
						FLRLog.log(Level.ERROR, DFcgNLSMsgs.VMFL_MAX_MOUNT_COUNT_REACHED);

						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
					else if (!mount.getBackupId().equals(backupId))
					{
						String mountId = mount.getMountId();
						FLRTrace.trace("FR Mount: MAX Mount points reached. Attempting to dismount mountId:" + mountId);

						// DISMOUNTING is set before the client call, and the mount is put back to
						// DISCONNECTED if the call fails, so the registry never keeps the
						// transient state after this block.
						sessionMgr.setMountState(mountId, FlrMountObj.States.DISMOUNTING);
						RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId, mount.getBackupId());
						mountInfo.setStatusRC(rcObj.getRC());
						if (null != rcObj && rcObj.isOK())
						{
							sessionMgr.removeMount(mountId);
						}
						else
						{
							sessionMgr.setMountState(mountId, FlrMountObj.States.DISCONNECTED);
							mountInfo.setStatusRC((short) 6850);
							FLRTrace.trace("FR Mount: Dismount failed: DSM Message: " + mountInfo.getStatusMessage());
							FLRLog.log(Level.ERROR, DFcgNLSMsgs.VMFL_MAX_MOUNT_COUNT_REACHED);

							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
					}
				}

				// **** multipleMountsAllowed check ****//
				// This keeps track of the allowed # of mounts by the VM
				MountInfo vm = getCurrentMountMatchingVM(dcNodeName, vmName, currentMounts);
				// The first server mount with the same DC node and VM (case-insensitive) decides
				// the single-mount rule. Nothing here applies when the VM allows multiple mounts
				// or the mounted backup is the requested one.
				if (vm != null)
				{
					boolean multiple = vm.isMultipleMountsAllowed();
					if (!multiple)
					{
						FlrMountObj vmObj = null;
						FlrMountObj.States vmObjState = null;
						String mountId = vm.getMountId();
						vmObj = sessionMgr.getMountObjById(mountId);

						// The server reports the VM as mounted but the registry has no object for
						// that id, so the mount is treated as foreign and the call fails with
						// 6855.
						if (vmObj == null)
						{
							mountInfo.setStatusRC((short) 6855);
							FLRTrace.trace("FR Mount Failed: " + backupId + " in use by user '"
									+ vm.getMountedByUser() + "' with mount type '" + vm.getMountType() + "'");
							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
						else if (!vmObj.getMountInfo().getBackupId().equals(backupId))
						{
							// Dismount is needed
							vmObjState = vmObj.getState();
							// A different backup of this VM is in the middle of a restore by the
							// same user, so it cannot be replaced; the status is 6420.
							if (vmObjState == FlrMountObj.States.IN_USE && vm.getMountedByUser().equalsIgnoreCase(userName))
							{
								mountInfo.setStatusRC((short) 6420);
								FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts and it's restoring (IN_USE). Can't mount at this time.");
								return (mountInfo);
							}
							else
							{
								// An active mount of another backup blocks the request: 6852 if it
								// belongs to this user, 6853 if it belongs to another user. Only a
								// DISCONNECTED mount is dismounted so the new one can proceed.
								if (vmObjState != FlrMountObj.States.DISCONNECTED)
								{
									if (vm.getMountedByUser().equalsIgnoreCase(userName))
									{
										mountInfo.setStatusRC((short) 6852);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										return (mountInfo);
									}
									else
									{
										mountInfo.setStatusRC((short) 6853);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										FLRTrace.exit(mountInfo);
										return (mountInfo);
									}
								}
								else
								{
									FLRTrace.trace(
											"FR Mount: Need to first dismount unused/disconnected VM with dynamic disk: "
													+ mountId);
									vmObj.setState(FlrMountObj.States.DISMOUNTING);
									RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId, vmObj.getMountInfo().getBackupId());
									mountInfo.setStatusRC(rcObj.getRC());
									if (rcObj.isOK())
									{
										sessionMgr.removeMount(mountId);
									}
									else
									{
										vmObj.setState(FlrMountObj.States.DISCONNECTED);
										mountInfo.setStatusRC((short) 6852);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										return (mountInfo);
									}
								}
							}
						}
					}
				}

				// **** non-FlrType check ****//
				// Fail if the backup is mounted by a non file-restore mount
				MountInfo mountByNonFlrUser = getMountByNonFlrType(backupId, currentMounts);
				// Fails when the same backup is already mounted under any mount type other than
				// "FILERESTORE".
				if (null != mountByNonFlrUser)
				{
					mountInfo.setStatusRC((short) 6855);
					FLRTrace.trace("FR Mount Failed: " + backupId + " in use by user '"
							+ mountByNonFlrUser.getMountedByUser() + "' with mount type '"
							+ mountByNonFlrUser.getMountType() + "'");
					FLRTrace.trace("FR Mount Failed: DSM Message: " + mountInfo.getStatusMessage());

					FLRTrace.exit(mountInfo);
					return (mountInfo);
				}

				// Before mounting, check to see if its already mounted
				List<FlrMountObj> mountsMatchingVmAndBackupId = sessionMgr.getAllMounts(dcNodeName, vmName, backupId);
				// Only the first registry entry for this DC node, VM and backup is examined, even
				// if several exist.
				Iterator<FlrMountObj> it = mountsMatchingVmAndBackupId.iterator();
				if (null != it && it.hasNext())
				{
					FlrMountObj mountObj = it.next();
					MountInfo mount = mountObj.getMountInfo();
					FlrSessionContext mountCtx = mountObj.getSession();

					// The user names are compared case-insensitively. A mount owned by someone
					// else is refused if it is attached and active, and dismounted if it is idle.
					if (!mount.getMountedByUser().equalsIgnoreCase(userName))
					{
						mountInfo = mount;
						if (mountCtx != null && mountObj.getState() != FlrMountObj.States.DISCONNECTED)
						{
							mountInfo.setStatusRC((short) 6855);
							FLRTrace.trace("FR Mount: " + backupId + " in use by user '"
									+ mount.getMountedByUser() + "' with mount type '" + mount.getMountType() + "'");

							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
						else
						{
							// Try to dismount the idle mount; continue with the mount even if that fails.
                            
							String mountId = mount.getMountId();
							FLRTrace.trace(
									"FR Mount: Mounted by another user but idle. Attempting to dismount mountId:"
											+ mountId);

							sessionMgr.setMountState(mountId, FlrMountObj.States.DISMOUNTING);
							RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId,
									mountInfo.getBackupId());
							mountInfo.setStatusRC(rcObj.getRC());

							if (null != rcObj && rcObj.isOK())
							{
								sessionMgr.removeMount(mountId);
							}
							else
							{
								sessionMgr.setMountState(mountId, FlrMountObj.States.DISCONNECTED);
								FLRTrace.trace("FR Mount: Dismount failed. Continue with mount.");
							}
							// A fresh MountInfo is used so the new mount does not carry the other
							// user's mount fields or the dismount status set just above.
							mountInfo = new MountInfo();
						}
					}
					else
					{
						// FlrUsers match - check the state of the mount
						mountInfo = mount;
						FlrMountObj.States state = mountObj.getState();

						// A queued mount that is DISCONNECTED or IN_USE is taken off the dismount
						// queue and attached to this session. IN_USE is left as it is so a running
						// restore keeps its state.
						if (mountObj.isInDismountQueue() && (state == FlrMountObj.States.DISCONNECTED
								|| state == FlrMountObj.States.IN_USE))
						{
							// If mount is in dismount queue,
							// remove from queue, and reconnect
							sessionMgr.removeFromDismountQueue(mountObj);
							mountObj.setSession(taskCtx);
							if (state != FlrMountObj.States.IN_USE)
								sessionMgr.setMountState(mountInfo.getMountId(),
										FlrMountObj.States.MOUNTED);
							FLRTrace.trace("FR Mount Success: reconnecting to mount from dismountQueue");
							mountInfo.setStatusRC((short) 0);
						}
						else if (mountCtx != null && state != FlrMountObj.States.DISCONNECTED)
						{
							// If its attached to a session return MountInfo and let the GUI know its already mounted
							if (mountCtx == taskCtx)
							{
								// Calling mount twice on the same session for the same backup is a
								// no-op that returns success.
								FLRTrace.trace("FR Mount Success: already mounted, no op.");
								if (state != FlrMountObj.States.IN_USE)
									sessionMgr.setMountState(mountInfo.getMountId(),
											FlrMountObj.States.MOUNTED);
								mountInfo.setStatusRC((short) 0);
							}
							else
							{
								FLRTrace.trace("FR Mount: VM already logged in by user '" + userName + "'");
								FLRTrace.trace("FR Mount Failed: DSM Message: " + mountInfo.getStatusMessage());
								// The same user holds an active mount of this backup from a
								// different session, so the status is 6854.
								mountInfo.setStatusRC((short) 6854);
							}
						}
						else
						{
							// Reconnect to mount on another context
							mountObj.setSession(taskCtx);
							// An idle or unattached mount of the same user is taken over by this
							// session and marked MOUNTED.
							sessionMgr.setMountState(mountInfo.getMountId(), FlrMountObj.States.MOUNTED);
							FLRTrace.trace("FR Mount Success: reconnecting to idle mount");
							mountInfo.setStatusRC((short) 0);
						}

						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
				}

				// These come from the session cache filled by getRecoveryPoints or getVmBackups.
				List<RecoveryPoint> recoveryPoints = taskCtx.getRecoveryPoints();

				// Add a new mount object to the list this way its known to be in progress
				String tempMountId = String.format("-1:%s:%s:%s", backupId, vmName, userName);
				// Registers a placeholder with id "-1:<backupId>:<vmName>:<userName>", for example
				// "-1:12345:vm01:admin", in state MOUNTING so registry readers can see the mount
				// in progress.
				mountInfo.setBackupId(backupId);
				mountInfo.setMountId(tempMountId);
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(userName);
				mountInfo.setDcNodeName(dcNodeName);
				mountInfo.setMountType("FILERESTORE");

				sessionMgr.addMount(mountInfo, taskCtx);
				sessionMgr.setMountState(tempMountId, FlrMountObj.States.MOUNTING);

				// Now we mount the backup
				RCObject rcObj = mountDsmAPI.doMount(backupId, vmName, taskCtx.getBrowserHostIP(), userName,
						taskCtx.getAuthenticationInfo().getVmOsType(), dcNodeName, recoveryPoints, mountInfo,
						mountHistory, bDismountMount);
				// The placeholder is removed whatever doMount returned. On success the mount is
				// registered again below under the id that mountInfo carries after doMount.
				sessionMgr.removeMount(tempMountId);
				FlrMountObj newMount = null;

				if (rcObj.isOK())
				{
					// If successful then add a new mount
					newMount = sessionMgr.addMount(mountInfo, taskCtx);

					FLRTrace.trace("FR Mount Success: " + taskCtx.toString());
					sessionMgr.setMountState(mountInfo.getMountId(),
							FlrMountObj.States.MOUNTED);

					// Queue non-interactive mounts for dismount
					if (!sessionMgr.containsSession(taskCtx))
					{
						// If the manager no longer tracks this session, the new mount is not left
						// attached to it. It is marked DISCONNECTED and queued for dismount
						// instead.
						newMount.setState(FlrMountObj.States.DISCONNECTED);
						newMount.addToQueue();
					}
				}
				else
				{
					FLRTrace.trace("FR Mount Failed: DSM Message: " + rcObj.toString());
				}
			}
			else
			{
				mountInfo.setStatusRC((short) 6417);
			}
		}
		finally
		{
			// Releases the lock first and then closes the private client copy. This runs on every
			// exit from the try block.
			FlrSessionManager.MOUNT_DISMOUNT_LOCK.unlock();
			if (mountDsmAPI != null)
			{
				mountDsmAPI.closeSession();
				mountDsmAPI = null;
			}
		}

		FLRTrace.exit(mountInfo);
		return (mountInfo);
	}

	@Override
	public MountInfo mount(String contextId, String backupId)
	{
		// Follows the same sequence as the private overload, with two differences: a query failure
		// of 137 does not stop the mount here, and doMount is called without mount history or the
		// dismount flag.
		FLRTrace.entry(contextId, backupId);
		MountInfo mountInfo = new MountInfo();

		ArrayList<MountInfo> currentMounts = new ArrayList<MountInfo>();

		IDSMAPI mountDsmAPI = null;

		try
		{
			FlrSessionManager.MOUNT_DISMOUNT_LOCK.lock();

			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (taskCtx != null)
			{
				String userName = taskCtx.getUserName();
				String vmName = taskCtx.getVmName();
				String dcNodeName = taskCtx.getAuthenticationInfo().getDcNodeName();

				IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
				if (dsmAPI == null)
				{
					FLRTrace.trace("FR Mount can not get DsmAPI instance.");
					mountInfo.setStatusRC((short) 6841);
					FLRTrace.exit(mountInfo);
					return (mountInfo);
				}

				mountDsmAPI = new DSMAPI((DSMAPI) dsmAPI);

				// **** single threaded mount/dismount ****//
				FLRTrace.trace("FR Mount: querying existing mounts");
				RCObject rc = mountDsmAPI.doQueryMount("", "", "", currentMounts,
						taskCtx.getAuthenticationInfo().getVmOsType());
				if (rc.isOK())
					sessionMgr.setMounts(currentMounts);
				else
				{
					// Only -50 stops the mount; every other query failure, 137 included,
					// continues.
					if (rc.getRC() == -50)
					{
						FLRTrace.trace("FR mount query failed due to TCPIP failure.");
						mountInfo.setStatusRC((short) -50);
						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
					else
						FLRTrace.trace("FR Mount query for existing mounts failed. Continue with mount.");
				}

				// **** maxMountPoints check ****//
				// Connected mounts of this user for the VM
				List<FlrMountObj> mountsForUser = sessionMgr.getConnectedMounts(dcNodeName, vmName, userName);

				// sort by index of mount point to ensure that we always dismount the first mount point we find
				Collections.sort(mountsForUser, new Comparator<FlrMountObj>()
				{
					@Override
					public int compare(FlrMountObj o1, FlrMountObj o2)
					{
						return (o1.getMountInfo().getMountId().compareTo(o2.getMountInfo().getMountId()));
					}
				});

				int numMountsForUser = mountsForUser.size();

				if (numMountsForUser >= sessionMgr.getMaxMountPoints()
						&& (!listContainsMount(backupId, taskCtx, mountsForUser)))
				{
					MountInfo mount = null;
					MountInfo mount_mounted = null;
					for (FlrMountObj flrObj : mountsForUser)
					{
						if (flrObj.getSession() != taskCtx)
							continue;
						FlrMountObj.States state = flrObj.getState();

						// Prefer a disconnected mount for dismount,
						// otherwise fall back to a mounted one.
						if (state == FlrMountObj.States.DISCONNECTED)
						{
							mount = flrObj.getMountInfo();
							break;
						}
						else if (state == FlrMountObj.States.MOUNTED)
						{
							mount_mounted = flrObj.getMountInfo();
						}
					}

					if (mount == null & mount_mounted != null)
					{
						mount = mount_mounted;
					}

					if (null == mount)
					{
						mountInfo.setStatusRC((short) 6850);
						FLRTrace.trace("FR Mount: Dismount failed: DSM Message: " + mountInfo.getStatusMessage());
						FLRLog.log(Level.ERROR, DFcgNLSMsgs.VMFL_MAX_MOUNT_COUNT_REACHED);

						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
					else if (!mount.getBackupId().equals(backupId))
					{
						String mountId = mount.getMountId();
						FLRTrace.trace("FR Mount: MAX Mount points reached. Attempting to dismount mountId:" + mountId);

						sessionMgr.setMountState(mountId, FlrMountObj.States.DISMOUNTING);
						RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId, mount.getBackupId());
						mountInfo.setStatusRC(rcObj.getRC());
						if (null != rcObj && rcObj.isOK())
						{
							sessionMgr.removeMount(mountId);
						}
						else
						{
							sessionMgr.setMountState(mountId, FlrMountObj.States.DISCONNECTED);
							mountInfo.setStatusRC((short) 6850);
							FLRTrace.trace("FR Mount: Dismount failed: DSM Message: " + mountInfo.getStatusMessage());
							FLRLog.log(Level.ERROR, DFcgNLSMsgs.VMFL_MAX_MOUNT_COUNT_REACHED);

							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
					}
				}

				// **** multipleMountsAllowed check ****//
				// This keeps track of the allowed # of mounts by the VM
				MountInfo vm = getCurrentMountMatchingVM(dcNodeName, vmName, currentMounts);
				if (vm != null)
				{
					boolean multiple = vm.isMultipleMountsAllowed();
					if (!multiple)
					{
						FlrMountObj vmObj = null;
						FlrMountObj.States vmObjState = null;
						String mountId = vm.getMountId();
						vmObj = sessionMgr.getMountObjById(mountId);

						if (vmObj == null)
						{
							mountInfo.setStatusRC((short) 6855);
							FLRTrace.trace("FR Mount Failed: " + backupId + " in use by user '"
									+ vm.getMountedByUser() + "' with mount type '" + vm.getMountType() + "'");
							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
						else if (!vmObj.getMountInfo().getBackupId().equals(backupId))
						{
							// Dismount is needed
							vmObjState = vmObj.getState();
							if (vmObjState == FlrMountObj.States.IN_USE && vm.getMountedByUser().equalsIgnoreCase(userName))
							{
								mountInfo.setStatusRC((short) 6420);
								FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts and it's restoring (IN_USE). Can't mount at this time.");
								return (mountInfo);
							}
							else
							{
								if (vmObjState != FlrMountObj.States.DISCONNECTED)
								{
									if (vm.getMountedByUser().equalsIgnoreCase(userName))
									{
										mountInfo.setStatusRC((short) 6852);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										return (mountInfo);
									}
									else
									{
										mountInfo.setStatusRC((short) 6853);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										FLRTrace.exit(mountInfo);
										return (mountInfo);
									}
								}
								else
								{
									FLRTrace.trace(
											"FR Mount: Need to first dismount unused/disconnected VM with dynamic disk: "
													+ mountId);
									vmObj.setState(FlrMountObj.States.DISMOUNTING);
									RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId, vmObj.getMountInfo().getBackupId());
									mountInfo.setStatusRC(rcObj.getRC());
									if (rcObj.isOK())
									{
										sessionMgr.removeMount(mountId);
									}
									else
									{
										vmObj.setState(FlrMountObj.States.DISCONNECTED);
										mountInfo.setStatusRC((short) 6852);
										FLRTrace.trace("FR Mount Failed: VM does not allow multiple mounts. "
												+ backupId + " in use by user '" + vm.getMountedByUser()
												+ "' with mount type '" + vm.getMountType() + "'");
										return (mountInfo);
									}
								}
							}
						}
					}
				}

				// **** non-FlrType check ****//
				// Fail if the backup is mounted by a non file-restore mount
				MountInfo mountByNonFlrUser = getMountByNonFlrType(backupId, currentMounts);
				if (null != mountByNonFlrUser)
				{
					mountInfo.setStatusRC((short) 6855);
					FLRTrace.trace("FR Mount Failed: " + backupId + " in use by user '"
							+ mountByNonFlrUser.getMountedByUser() + "' with mount type '"
							+ mountByNonFlrUser.getMountType() + "'");
					FLRTrace.trace("FR Mount Failed: DSM Message: " + mountInfo.getStatusMessage());

					FLRTrace.exit(mountInfo);
					return (mountInfo);
				}

				// Before mounting, check to see if its already mounted
				List<FlrMountObj> mountsMatchingVmAndBackupId = sessionMgr.getAllMounts(dcNodeName, vmName, backupId);
				// As in the other overload, only the first matching registry entry is checked
				// before the fresh mount below.
				Iterator<FlrMountObj> it = mountsMatchingVmAndBackupId.iterator();
				if (null != it && it.hasNext())
				{
					FlrMountObj mountObj = it.next();
					MountInfo mount = mountObj.getMountInfo();
					FlrSessionContext mountCtx = mountObj.getSession();

					if (!mount.getMountedByUser().equalsIgnoreCase(userName))
					{
						mountInfo = mount;
						if (mountCtx != null && mountObj.getState() != FlrMountObj.States.DISCONNECTED)
						{
							mountInfo.setStatusRC((short) 6855);
							FLRTrace.trace("FR Mount: " + backupId + " in use by user '"
									+ mount.getMountedByUser() + "' with mount type '" + mount.getMountType() + "'");

							FLRTrace.exit(mountInfo);
							return (mountInfo);
						}
						else
						{
							// Try to dismount the idle mount; continue with the mount even if that fails.

							String mountId = mount.getMountId();
							FLRTrace.trace(
									"FR Mount: Mounted by another user but idle. Attempting to dismount mountId:"
											+ mountId);

							sessionMgr.setMountState(mountId, FlrMountObj.States.DISMOUNTING);
							RCObject rcObj = mountDsmAPI.doDismount(taskCtx, mountId,
									mountInfo.getBackupId());
							mountInfo.setStatusRC(rcObj.getRC());

							if (null != rcObj && rcObj.isOK())
							{
								sessionMgr.removeMount(mountId);
							}
							else
							{
								sessionMgr.setMountState(mountId, FlrMountObj.States.DISCONNECTED);
								FLRTrace.trace("FR Mount: Dismount failed. Continue with mount.");
							}
							mountInfo = new MountInfo();
						}
					}
					else
					{
						// FlrUsers match - check the state of the mount
						mountInfo = mount;
						FlrMountObj.States state = mountObj.getState();

						if (mountObj.isInDismountQueue() && (state == FlrMountObj.States.DISCONNECTED
								|| state == FlrMountObj.States.IN_USE))
						{
							// If mount is in dismount queue,
							// remove from queue, and reconnect
							sessionMgr.removeFromDismountQueue(mountObj);
							mountObj.setSession(taskCtx);
							if (state != FlrMountObj.States.IN_USE)
								sessionMgr.setMountState(mountInfo.getMountId(),
										FlrMountObj.States.MOUNTED);
							FLRTrace.trace("FR Mount Success: reconnecting to mount from dismountQueue");
							mountInfo.setStatusRC((short) 0);
						}
						else if (mountCtx != null && state != FlrMountObj.States.DISCONNECTED)
						{
							// If its attached to a session return MountInfo and let the GUI know its already mounted
							if (mountCtx == taskCtx)
							{
								FLRTrace.trace("FR Mount Success: already mounted, no op.");
								if (state != FlrMountObj.States.IN_USE)
									sessionMgr.setMountState(mountInfo.getMountId(),
											FlrMountObj.States.MOUNTED);
								mountInfo.setStatusRC((short) 0);
							}
							else
							{
								FLRTrace.trace("FR Mount: VM already logged in by user '" + userName + "'");
								FLRTrace.trace("FR Mount Failed: DSM Message: " + mountInfo.getStatusMessage());
								mountInfo.setStatusRC((short) 6854);
							}
						}
						else
						{
							// Reconnect to mount on another context
							mountObj.setSession(taskCtx);
							sessionMgr.setMountState(mountInfo.getMountId(), FlrMountObj.States.MOUNTED);
							FLRTrace.trace("FR Mount Success: reconnecting to idle mount");
							mountInfo.setStatusRC((short) 0);
						}

						FLRTrace.exit(mountInfo);
						return (mountInfo);
					}
				}

				List<RecoveryPoint> recoveryPoints = taskCtx.getRecoveryPoints();

				// Add a new mount object to the list this way its known to be in progress
				String tempMountId = String.format("-1:%s:%s:%s", backupId, vmName, userName);
				mountInfo.setBackupId(backupId);
				mountInfo.setMountId(tempMountId);
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(userName);
				mountInfo.setDcNodeName(dcNodeName);
				mountInfo.setMountType("FILERESTORE");

				sessionMgr.addMount(mountInfo, taskCtx);
				sessionMgr.setMountState(tempMountId, FlrMountObj.States.MOUNTING);

				// Now we mount the backup
				RCObject rcObj = mountDsmAPI.doMount(backupId, vmName, taskCtx.getBrowserHostIP(), userName,
						taskCtx.getAuthenticationInfo().getVmOsType(), dcNodeName, recoveryPoints, mountInfo);
				// The placeholder registered a few lines up is removed here whether doMount
				// succeeded or failed.
				sessionMgr.removeMount(tempMountId);
				FlrMountObj newMount = null;

				if (rcObj.isOK())
				{
					// If successful then add a new mount
					newMount = sessionMgr.addMount(mountInfo, taskCtx);

					FLRTrace.trace("FR Mount Success: " + taskCtx.toString());
					sessionMgr.setMountState(mountInfo.getMountId(),
							FlrMountObj.States.MOUNTED);

					// Queue non-interactive mounts for dismount
					if (!sessionMgr.containsSession(taskCtx))
					{
						newMount.setState(FlrMountObj.States.DISCONNECTED);
						newMount.addToQueue();
					}
				}
				else
				{
					FLRTrace.trace("FR Mount Failed: DSM Message: " + rcObj.toString());
				}
			}
			else
			{
				mountInfo.setStatusRC((short) 6417);
			}
		}
		finally
		{
			FlrSessionManager.MOUNT_DISMOUNT_LOCK.unlock();
			if (mountDsmAPI != null)
			{
				mountDsmAPI.closeSession();
				mountDsmAPI = null;
			}
		}

		FLRTrace.exit(mountInfo);
		return (mountInfo);
	}

	private boolean listContainsMount(String backupId, FlrSessionContext taskCtx, List<FlrMountObj> mountsForUser)
	{
		// A null list counts as "not mounted", which lets the mount-limit check go ahead and free
		// a slot.
		if (mountsForUser == null) return (false);
		for (FlrMountObj obj : mountsForUser)
		{
			// Session ownership is checked by reference, so a copied session such as the one
			// logout creates does not match.
			if (obj.getSession() == taskCtx && obj.getMountInfo().getBackupId().equals(backupId))
			{
				return (true);
			}
		}
		return false;
	}

	@Override
	public DismountInfo dismount(String contextId, String mountId)
	{
		FLRTrace.entry(contextId, mountId);
		// An empty alternate backup id and no history mean a mount that allows multiple mounts is
		// only disconnected, not dismounted on the server.
		DismountInfo response = dismount(contextId, mountId, "", null);
		FLRTrace.exit(response);
		return response;
	}

	private DismountInfo dismount(String contextId, String mountId, String altBackupId,
			IMountInfoHistory mountHistory)
	{

		// Every known mount is first marked disconnected. The server dismount runs only when the
		// VM disallows multiple mounts or an alternate backup is given. An unknown mountId gives
		// 6418 and a missing session gives 6417.
		FLRTrace.entry(contextId, mountId);
		DismountInfo response = new DismountInfo();

		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);

		if (taskCtx != null)
		{
			MountInfo mountInfo = sessionMgr.getMountById(mountId);
			if (null != mountInfo)
			{
				// When user clicks DISMOUNT, their mount is no longer of interest
				sessionMgr.disconnectMount(mountId);

				// For example, a mount that allows multiple mounts, called with altBackupId "",
				// stays in the registry as disconnected and the response status is left unset.
				if (!mountInfo.isMultipleMountsAllowed() || altBackupId.length() != 0)
				{
					FlrMountObj vmObj = sessionMgr.getMountObjById(mountInfo.getMountId());
					// A mount that is IN_USE, that is being restored from, is refused with 6420
					// and left as it is.
					if (vmObj.getState() == FlrMountObj.States.IN_USE)
					{
						response.setStatusRC((short) 6420);
					}
					else
					{
						try
						{
							// PREPARING_TO_DISMOUNT is set before waiting for the lock, so other
							// code can see the pending dismount while a mount holds the lock.
							vmObj.setState(FlrMountObj.States.PREPARING_TO_DISMOUNT);
							FlrSessionManager.MOUNT_DISMOUNT_LOCK.lock();

							FLRTrace.trace("dismount(): Dismounting mountId: " + mountId);

							vmObj.setState(FlrMountObj.States.DISMOUNTING);
							IDSMAPI dsmAPI = taskCtx.getDsmAPIInstance();
							RCObject rcObj = null;
							// An empty altBackupId uses the plain dismount. Otherwise the
							// five-argument form passes the alternate backup and the mount history
							// from the remount path.
							if (altBackupId.length() == 0)
								rcObj = dsmAPI.doDismount(taskCtx, mountId, mountInfo.getBackupId());
							else
								rcObj = dsmAPI.doDismount(taskCtx, mountId, mountInfo.getBackupId(),
										altBackupId, mountHistory);
							response.setStatusRC(rcObj.getRC());

							if (rcObj.isOK())
							{
								// On success the mount leaves both the registry and the dismount
								// queue, and the session's own client is closed.
								sessionMgr.removeMount(mountId);
								vmObj.removeFromQueue();
								dsmAPI.closeSession();
								taskCtx = null;
								vmObj = null;
								FLRTrace.trace("dismount(): SUCCESSUL! Dismounted mountId: " + mountId);
							}
							else
							{
								FLRTrace.trace("dismount(): FAILED! " + mountId);
								// A failed dismount goes back to DISCONNECTED so a later logout or
								// dismount can try again.
								vmObj.setState(FlrMountObj.States.DISCONNECTED);
							}
						}
						finally
						{
							// Releases only if this thread holds the lock, because setState above
							// runs inside the try before the lock is taken.
							if (FlrSessionManager.MOUNT_DISMOUNT_LOCK
									.isHeldByCurrentThread())
								FlrSessionManager.MOUNT_DISMOUNT_LOCK.unlock();
						}
					}
				}
			}
			else
			{
				FLRLog.log(Level.ERROR, DFcgNLSMsgs.FLR_MOUNT_ID_NOT_FOUND, new String[] { mountId },
						(short) 6418);
				FLRTrace.trace("Can not find mount object for ID: " + contextId);
				response.setStatusRC((short) 6418);
			}
		}
		else
			response.setStatusRC((short) 6417);

		FLRTrace.exit(response);

		return response;
	}

	@Override
	public DirEntriesInfo getDirEntries(String contextId, String path, String computerName)
	{
		// Lists a directory of the session's newest mount. Linux guests need the mounted root
		// volume so an etc path can be passed along. The listing goes to the session's client when
		// computerName is empty, and otherwise to a new client built from that client's host
		// address.
		FLRTrace.entry(contextId, path, computerName);

		IDSMAPI dsmAPI = null;
		boolean bError = false;
		DirEntriesInfo response = new DirEntriesInfo(path);

		final FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		DSMAPI getDirAPI = null;
		// In the Java literal, the prefix is the path text \\?\vstor. A match makes the session's
		// computer name be passed as the guest host name.
		boolean isLocalBackup = path.startsWith("\\\\?\\vstor");
		String guestVMhostName = "";


		if (null != taskCtx)
		{
			String vmOsType = taskCtx.getAuthenticationInfo().getVmOsType();
			dsmAPI = taskCtx.getDsmAPIInstance(vmOsType);
			// Mounts are sorted by parsed ISO mount time, newest first, and the first one is used.
			// No mounts gives status 115.
			List<FlrMountObj> mountsForUser = sessionMgr.getMountsForContext(taskCtx);

			// Sort by most recent mount
			Collections.sort(mountsForUser, new Comparator<FlrMountObj>()
			{
				@Override
				public int compare(FlrMountObj o1, FlrMountObj o2)
				{
					return FlrDateUtils
							.timeFromISOFormat(o2.getMountInfo().getMountTime())
							.compareTo(FlrDateUtils.timeFromISOFormat(o1.getMountInfo().getMountTime()));
				}
			});
			MountInfo mountInfo = ((mountsForUser.size() > 0) ? mountsForUser.get(0).getMountInfo() : null);

			if (null != mountInfo)
			{
				String etcPath = "";
				if (vmOsType.equalsIgnoreCase("LINUX"))
				{
					List<VolumeInfo> mountedVolumes = mountInfo.getMountedVolumes();
					for (VolumeInfo temp : mountedVolumes)
					{
						if (temp.getOriginalMountPoint().equalsIgnoreCase("/"))
						{
							// The root volume is the one whose original mount point is "/"; for
							// example, a mount point of "/mnt/r1" gives the etc path
							// "/mnt/r1/etc". If there is no such volume, the status is 115 and no
							// listing is made.
							etcPath = temp.getMountPoint() + "/etc";
							FLRTrace.trace("Found root volume, etc path is: " + etcPath);
							break;
						}
					}
					if (etcPath.isEmpty())
					{
						bError = true;
						FLRTrace.trace("Did not find root volume for etc path.");
						response.setStatusRC((short) 115);
					}
				}
				if (!bError)
				{

					if (computerName.isEmpty())
						getDirAPI = (DSMAPI) dsmAPI;
					else
					{
						// Windows uses the client's HTTP port and no parent client. Other OS types
						// use its TCP port as a string and pass the session's default client.
						if (vmOsType.equalsIgnoreCase("WINDOWS"))
							getDirAPI = new DSMAPI(dsmAPI.getHostIPAddress(), dsmAPI.getHttpPort(), null);
						else
							getDirAPI = new DSMAPI(dsmAPI.getHostIPAddress(), Integer.toString(dsmAPI.getTcpPort()),
									taskCtx.getDsmAPIInstance());
					}
					if (isLocalBackup)
					{
						guestVMhostName = taskCtx.getAuthenticationInfo().getComputerName();
					}
					// The volumes cached on the mount by getVmVolumes are passed here along with
					// the mounted volumes.
					RCObject rcObj = getDirAPI.getFLRDirEntries(response, mountInfo.getMountedByUser(),
							taskCtx.getUserPassword(), mountInfo.getMountId(), computerName, vmOsType, etcPath,
							mountInfo.getMountedVolumes(), mountInfo.getVmVolumes(), guestVMhostName);
					getDirAPI = null;
					response.setStatusRC(rcObj.getRC());
				}
			}
			else
			{
				FLRTrace.trace("Unexpected error - can not find mount object for ID: " + contextId);
				response.setStatusRC((short) 115);
			}

		}
		else
		{
			response.setStatusRC((short) 6417);
		}

		FLRTrace.exit(response);

		return response;
	}

	@Override
	public TaskInfo search(String contextId, String path, String query)
	{
		// Submits a SearchTaskWorker for the path and query. If building or submitting it throws,
		// the exception message is traced and an empty TaskInfo is returned.
		FLRTrace.entry(contextId, path, query);

		Boolean mayInterruptIfRunning = false; // true if the thread executing this task should be interrupted; 
												// false if the task is allowed to complete -- set to false in all cases.

		TaskInfo taskInfo = new TaskInfo();
		
		String taskType = FlrTaskManager.TASK_TYPE_SEARCH;
	
		try
		{
			SearchTaskWorker worker = new SearchTaskWorker(sessionMgr, contextId,
					path, query);
			taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
		}
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
		}

		FLRTrace.exit(taskInfo);

		return taskInfo;
	}

	@Override
	public SearchJobInfo getSearchEntries(String contextId, SearchDao searchDao, String taskId, Long lastFileId)
	{
		// Returns one page of search results. The files newer than lastFileId are attached to the
		// task's job, and the highest search id among them is returned for the next request.
		FLRTrace.entry(contextId, searchDao, taskId, lastFileId);

		SearchJobInfo searchJobInfo = new SearchJobInfo();

		// FOR TESTING:  This should self populate if test SearchDao is being used.
		if (taskId.equals("test"))
		{
			searchDao.populateMockData();
		}

		// get SearchJobInfo obj from SearchDao by taskID
		searchJobInfo = (SearchJobInfo) searchDao.getSearchJobInfoByTaskID(taskId);
		
		// get any new file info since lastFileId provided by DAO
		List<ISearchFileInfo> searchFiles = searchDao.getSearchFilesFromJobSinceFileId(searchJobInfo, lastFileId);
		
		// add searchFiles to SearchJobInfo obj
		searchJobInfo.setFilesList(searchFiles);

		// iterate over searchFiles and get the highest searchId to set as lastFileId on searchJobInfo obj to send back to client
		Iterator<ISearchFileInfo> it = searchFiles.iterator();
		// Starts at zero, so an empty batch reports "0" as the last file id. For example, a batch
		// with ids 5, 9 and 7 reports "9".
		Long highNum = (long) 0;
		while(it.hasNext())
		{
			ISearchFileInfo currFile = it.next();
			if (currFile.getSearchId() > highNum)
			{
				highNum = currFile.getSearchId();
			}
		}
		searchJobInfo.setLastFileId(highNum.toString());

		// set statusRC on searchJobInfo obj through an RCObject
		RCObject rcObj = new RCObject(searchJobInfo.getStatusRC());
		// The job's stored status is passed through RCObject before it is returned.
		searchJobInfo.setStatusRC(rcObj.getRC());
	
		FLRTrace.exit(searchJobInfo);
		return searchJobInfo;
	}

	@Override
	public TaskInfo restore(String contextId, int mountId, List<FileInfo> files, String destination, Boolean isReplace, Boolean fromSearch)
	{
		// mountId and the file list go to RestoreTaskWorker unchanged; a failure to build or
		// submit the worker leaves an empty TaskInfo.
		FLRTrace.entry(contextId, files, destination, isReplace, fromSearch);

		Boolean mayInterruptIfRunning = false; // true if the thread executing this task should be interrupted; 
												// false if the task is allowed to complete -- set to false in all cases.	
		TaskInfo taskInfo = new TaskInfo();
		
		String taskType = FlrTaskManager.TASK_TYPE_RESTORE;

		try
		{
			RestoreTaskWorker worker = new RestoreTaskWorker(sessionMgr, contextId, mountId,
									files, destination, isReplace, fromSearch);
			taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
		}
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
		}

		FLRTrace.exit(taskInfo);

		return taskInfo;
	}
	
	@Override
	public RestoreHistoryInfo getRestoreHistory(String contextId, RestoreDao dao, String vmName, String userName, String startTime, String endTime)
	{
		FLRTrace.entry(contextId, dao, vmName, userName, startTime, endTime);

		RestoreHistoryInfo restoreHistory = new RestoreHistoryInfo();
		List<IRestoreJobInfo> restoreJobList = null;
		
		try
		{			
			// The job list is set before the session lookup, so if the timeout lookup throws, the
			// list is still returned and the error is logged with -60.
			restoreJobList = dao.getRestoreJobInfoByVMUserTimeBetween(vmName, userName, startTime, endTime);
			restoreHistory.setRestoreJobList(restoreJobList);
			restoreHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
		} 
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
		}
		
		FLRTrace.exit(restoreHistory);

		return restoreHistory;
	}
	
	private MountInfo getMountByNonFlrType(String backupId, List<MountInfo> currentMounts)
	{
		FLRTrace.entry(backupId, currentMounts);
		MountInfo retObj = null;

		// Returns the first mount of the same backup whose type is not "FILERESTORE", or null,
		// which includes the case of an empty list. backupId.equals tolerates a null backup id on
		// a mount.
		Iterator<MountInfo> it = currentMounts.iterator();
		while (null != it && it.hasNext())
		{
			MountInfo mount = it.next();
			if (backupId.equals(mount.getBackupId()) && (!mount.getMountType().equals("FILERESTORE")))
			{
				retObj = mount;
				break;
			}
		}

		FLRTrace.exit(retObj);
		return (retObj);
	}

	private MountInfo getCurrentMountMatchingVM(String dcNodeName, String vmName, List<MountInfo> currentMounts)
	{
		FLRTrace.entry(vmName, currentMounts);
		MountInfo retObj = null;

		Iterator<MountInfo> it = currentMounts.iterator();
		while (null != it && it.hasNext())
		{
			MountInfo mount = it.next();
			// Both fields are compared case-insensitively, and a null node or VM name on a mount
			// simply does not match. The first match wins.
			if (dcNodeName.equalsIgnoreCase(mount.getDcNodeName()) && vmName.equalsIgnoreCase(mount.getVmName()))
			{
				retObj = mount;
				break;
			}
		}

		FLRTrace.exit(retObj);
		return (retObj);
	}

	@Override
	public MountInfoHistory getMountHistory(MountInfoHistoryDao dao, String backupId, String userName)
	{
		FLRTrace.entry(dao, backupId, userName);

		MountInfoHistory mountHistory = new MountInfoHistory();
		List<IMountInfoHistory> mountJobList = null;
		IMountInfoHistory latestHist = null;
		try
		{
			
			// The DAO rows are filtered by backup and user. If nothing is selected or the query
			// throws, an empty MountInfoHistory is returned.
			mountJobList = dao.getMountInfoHistoryByBackupAndUser(backupId, userName);
			int percent = 0;
			int progress;
			Iterator<IMountInfoHistory> iterator = mountJobList.iterator();
			while(null != iterator && iterator.hasNext())
			{
				IMountInfoHistory mountInfo = iterator.next();
				progress = mountInfo.getPercentComplete();
				if(percent < progress)
				{
					latestHist = mountInfo;
				}
			}
			
		} catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
		}
		
		if(null != latestHist)
		{
			// The cast expects the DAO to return MountInfoHistory instances.
			mountHistory = (MountInfoHistory)latestHist;	
		}

		FLRTrace.exit(mountHistory);
		return mountHistory;
	}

	@Override
	public VmVolumesInfo getVmVolumes(String contextId)
	{
		FLRTrace.entry(contextId);
		IDSMAPI dsmAPI = null;
		VmVolumesInfo response = new VmVolumesInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		// hostName is empty when there is no session, and then no volume query runs.
		String hostName = (null != sessionCtx) ? sessionCtx.getAuthenticationInfo().getComputerName() : "";
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		
		List<FlrMountObj> mountsForUser = sessionMgr.getMountsForContext(taskCtx);
		// Takes the first mount in the manager's order without sorting, unlike getDirEntries,
		// which uses the newest.
		MountInfo mountInfo = ((mountsForUser.size() > 0) ? mountsForUser.get(0).getMountInfo() : null);

		if (null != sessionCtx)
		{
			String vmOsType = sessionCtx.getAuthenticationInfo().getVmOsType();
			dsmAPI = sessionCtx.getDsmAPIInstance();
			RCObject rcObj = dsmAPI.getVmVolumes(response, hostName, vmOsType);
			response.setStatusRC(rcObj.getRC());
		}

		// Cache the volume info in the mount info
		if (null != mountInfo)
		{
			// The cached volume list is what getDirEntries later passes as the VM volumes of the
			// mount.
			mountInfo.setVmVolumes(response.getVolumesList());
		}

		FLRTrace.exit(response);
		return (response);
	}

	@Override
	public MountInfoHistory getDismountHistory(String contextId, MountInfoHistoryDao dao, String mountId)
	{
		FLRTrace.entry(contextId, dao, mountId);

		MountInfoHistory mountHistory = new MountInfoHistory();
		List<IMountInfoHistory> dismountJobList = null;
		IMountInfoHistory latestHist = null;
		
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		// The mount is looked up to get its backup id, and history rows are then filtered by that
		// backup and the session's user.
		MountInfo mi = sessionMgr.getMountById(mountId);
		String backupId = mi.getBackupId();
		String user = sessionCtx.getUserName();
		try
		{
			
			dismountJobList = dao.getMountInfoHistoryByBackupAndUser(backupId, user);
			int percent = 0;
			int progress;
			boolean dismount = false;
			Iterator<IMountInfoHistory> iterator = dismountJobList.iterator();
			while(null != iterator && iterator.hasNext())
			{
				IMountInfoHistory mountInfo = iterator.next();
				
				// Rows without the dismount flag are skipped, so only dismount progress is
				// reported.
				dismount = mountInfo.getIsDismount();
				
				// if not a dismount then skip this record
				if(!dismount)
					continue;
				
				progress = mountInfo.getPercentComplete();
				if(percent < progress)
				{
					latestHist = mountInfo;
				}
			}
			
		} catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
		}
		
		if(null != latestHist)
		{
			mountHistory = (MountInfoHistory)latestHist;	
		}
		
		FLRTrace.exit(mountHistory);
		return mountHistory;
	}

	@Override
	public TaskInfo backup(String contextId, ArrayList<String> vmNameList, String backupType, String mode, Boolean updateGuid, 
			int nAppConsistentAttempts, int nCrashConsistentAttempts, byte diskProtection, String tagSchedule, String dcNodeName, String dmNodeName)
	{
		FLRTrace.entry(contextId, vmNameList, backupType, mode, updateGuid);

		Boolean mayInterruptIfRunning = false; // true if the thread executing this task should be interrupted; 
												// false if the task is allowed to complete -- set to false in all cases.	
		TaskInfo taskInfo = new TaskInfo();
		
		String taskType = FlrTaskManager.TASK_TYPE_BACKUP_VM;

		try
		{
			// Unlike the restore and search workers, BackupTaskWorker also receives the task
			// manager.
			BackupTaskWorker worker = new BackupTaskWorker(sessionMgr, taskMgr, contextId, vmNameList, backupType, mode, updateGuid, nAppConsistentAttempts, 
					nCrashConsistentAttempts, diskProtection, tagSchedule, dcNodeName, dmNodeName);
			taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
		}
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
		}

		FLRTrace.exit(taskInfo);

		return taskInfo;
	}
	
	@Override
	public VmBackupTasksInfo getBackupHistory(String contextId, BackupDao dao, String startTime, String endTime)
	{
		FLRTrace.entry(contextId, dao, startTime, endTime);

		VmBackupTasksInfo backupHistory = new VmBackupTasksInfo();
		List<IBackupJobInfo> backupJobList = null;
		
		try
		{			
			backupJobList = dao.getBackupJobInfoByTimeBetween(startTime, endTime);
			backupHistory.setBackupJobList(backupJobList);
			// Follows the same order as the restore history: the job list is kept even if reading
			// the timeout delay throws.
			backupHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
		} 
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
		}
		
		FLRTrace.exit(backupHistory);

		return backupHistory;
	}

	@Override
	public VmsInfo getVms(String contextId, byte detailLevel, String vmName, String vmType)
	{
		FLRTrace.entry(contextId);

		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		IDSMAPI dsmAPI = null;
		VmsInfo response = new VmsInfo();
		ArrayList<Vm> data = new ArrayList<Vm>();

		if (null != taskCtx)
		{
			dsmAPI = taskCtx.getDsmAPIInstance();

			if (dsmAPI == null)
			{
				// If no client exists yet, one is created with true in the position where
				// verifyConfig passes bUseDmNode. A null result gives status 109.
				dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, "", "");
			}


			if (dsmAPI == null)
			{
				FLRTrace.trace("Failed to create dsmAPI.");
				response.setStatusRC((short) 109);
				FLRTrace.exit(response);
				return response;
			}

			RCObject rcObj = dsmAPI.getVms(detailLevel, vmName, vmType, data);
			response.setStatusRC(rcObj.getRC());
			// The VM list is set only on return code 0; the status is set in every case.
			if (rcObj.getRC() == 0)
			{
				response.setVmsList(data);
			}
		}
		else
		{
			response.setStatusRC((short) 6417);
		}

		FLRTrace.exit(response);
		return (response);
	}

	@Override
	public VmBackupsInfo getVmBackups(String contextId, String vmName, String backupId, boolean inactive)
	{
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		IDSMAPI dsmAPI = null;
		VmBackupsInfo backupsInfo = new VmBackupsInfo();
		ArrayList<RecoveryPoint> recoveryPointList = new ArrayList<RecoveryPoint>();

		if (taskCtx != null)
		{
			dsmAPI = taskCtx.getDsmAPIInstance();

			if (dsmAPI == null)
			{
				dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, "", "");
			}

			if (dsmAPI == null)
			{
				FLRTrace.trace("Failed to create dsmAPI.");
				backupsInfo.setStatusRC((short) 109);
				FLRTrace.exit(backupsInfo);
				return backupsInfo;
			}

			// Fills the same recovery-point cache as getRecoveryPoints and overwrites it, so the
			// next mount uses the points from this query.
			RCObject rcObj = dsmAPI.getRecoveryPoints(vmName, backupId,
					taskCtx.getAuthenticationInfo().getDcNodeName(), inactive, recoveryPointList);
			if (rcObj.getRC() == 0)
			{
				taskCtx.setRecoveryPoints(recoveryPointList);
				ArrayList<VmBackup> vmBackupList = new ArrayList<VmBackup>();

				for (RecoveryPoint rp : recoveryPointList)
				{
					// Each recovery point becomes one VmBackup in the same order.
					VmBackup vmBackup = VmBackup.getVmBackup(rp);
					vmBackupList.add(vmBackup);
				}
				backupsInfo.setVmBackupList(vmBackupList);
			}
			backupsInfo.setStatusRC(rcObj.getRC());
		}
		else
		{
			backupsInfo.setStatusRC((short) 6417);
		}

		FLRTrace.exit(backupsInfo);
		return backupsInfo;
	}

	@Override
	public VmFilespacesInfo getVmFilespaces(String contextId)
	{
		FLRTrace.entry(contextId);
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		IDSMAPI dsmAPI = null;
		VmFilespacesInfo result = new VmFilespacesInfo();
		ArrayList<VmFilespace> data = new ArrayList<VmFilespace>();

		if (taskCtx != null)
		{
			dsmAPI = taskCtx.getDsmAPIInstance();

			if (dsmAPI == null)
			{
				dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, true, "", "");
			}

			if (dsmAPI == null)
			{
				FLRTrace.trace("Failed to create dsmAPI.");
				result.setStatusRC((short) 109);
				FLRTrace.exit(result);
				return result;
			}

			// Filespaces are requested for the session's DC node name; the list is returned only
			// on return code 0.
			RCObject rcObj = dsmAPI.getVmFilespaces(taskCtx.getAuthenticationInfo().getDcNodeName(), data);
			if (rcObj.getRC() == 0)
			{
				result.setVmFilespaceList(data);
			}
			result.setStatusRC(rcObj.getRC());
		}
		else
		{
			result.setStatusRC((short) 6417);
		}

		FLRTrace.exit(result);
		return result;
	}

	@Override
	public TaskInfo restoreVm(String contextId, ArrayList<String> vmNameList, ArrayList<Long> backupIdList, ArrayList<String> newVmNameList, ArrayList<String> targetPathList, 
			String restoreType, String autoStart)
	{
		FLRTrace.entry(contextId, vmNameList, backupIdList, newVmNameList, targetPathList);

		Boolean mayInterruptIfRunning = false; // true if the thread executing this task should be interrupted; 
												// false if the task is allowed to complete -- set to false in all cases.	
		TaskInfo taskInfo = new TaskInfo();
		
		String taskType = FlrTaskManager.TASK_TYPE_RESTORE_VM;

		try
		{
			// The four parallel lists are passed to RestoreVMTaskWorker unchanged; a failure to
			// build or submit it leaves an empty TaskInfo.
			RestoreVMTaskWorker worker = new RestoreVMTaskWorker(sessionMgr, taskMgr, contextId, vmNameList, backupIdList, newVmNameList, targetPathList, restoreType, autoStart);
			taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
		}
		catch (Exception e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
		}

		FLRTrace.exit(taskInfo);

		return taskInfo;
	}

	@Override
	public CredentialsInfo getCredentials(String contextId, String computerName, String userName, String userPassword)
	{
		
		// Accepts only domain-qualified names. "LOCALHOST\x", or a domain equal to computerName
		// (case-insensitive), gives 6433, and a name without a backslash gives 6434. Only other
		// domains are checked by ValidateHostCredentials, which gives 0 or 137.
		CredentialsInfo credInfo = new CredentialsInfo();

		String localHost = "LOCALHOST";

		// Starts as 137 with a generic message, which is reported unless the credential check
		// returns OK.
		RCObject rcObj = new RCObject((short) 137);
		
		String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FLR_UNEXPECTED_ERROR_AUTHENTICATION);
		
		try
		{
			if (userName.contains("\\"))
			{
				// "corp\" splits to the single element "corp", which passes this domain check.
				// ValidateHostCredentials then fails it on Windows because the split has fewer
				// than two parts.
				String[] domainUserName = userName.split("\\\\");
				
				// If Invalid Domain, return statusCode as 6433
				if (domainUserName[0].equalsIgnoreCase(localHost))
				{
					msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_INVALID_DOMAIN,
                    new Object[]{domainUserName[0].toString()});
					credInfo.setStatusRC((short) 6433);
					credInfo.setStatusMessage(msg);
					System.out.println("Invalid domain: " + domainUserName[0].toString());
				}
				else if (domainUserName[0].equalsIgnoreCase(computerName))
				{
					msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_INVALID_DOMAIN,
	                    new Object[]{domainUserName[0].toString()});
					credInfo.setStatusRC((short) 6433);
					credInfo.setStatusMessage(msg);
					System.out.println("Invalid domain: " + domainUserName[0].toString());
				}
				else
				{
						// If Invalid credentials return 137
						// ValidateHostCredentials returns RC 0 (OK) or 137
						rcObj = ValidateHostCredentials(computerName, userName, userPassword);
						if (rcObj.isOK()) {
							credInfo.setStatusRC(rcObj.getRC());
							System.out.println("Credential is valid!!! :)");
						}
						else
						{
							// A failed check keeps the generic unexpected-error message rather
							// than a message specific to the credentials.
							credInfo.setStatusRC(rcObj.getRC());
							credInfo.setStatusMessage(msg);
							System.out.println("Password not valid");
						}
				}
			}
			else
			{
				msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_MISSING_DOMAIN);
				credInfo.setStatusRC((short) 6434);
				credInfo.setStatusMessage(msg);
				System.out.println(userName + " is not a domain user.");
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a null user name, is printed and credInfo is returned with
			// whatever status was set before it.
			System.out.println("Caught " + e.getMessage());
		}
		
		return credInfo;
	}
	
	//RestApi Method (DpVM)
	public AuthenticationInfo getAuthenticatedRestAPIDpVm(String contextId, String computerName, String userName, String userPassword)
	{
		// Expects a session for contextId; it is used without a null check when authentication
		// succeeds.
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		FlrSessionContext taskCtx = null;
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);
		RCObject rcObj = new RCObject((short) 137);
		
		FLRTrace.entry(new Object[] { contextId, computerName, userName, "******" });
		
		// On success the user, password and host are stored in ConfigUtils and the host on the
		// session, and the status stays at its default. On failure the status is 7203.
		rcObj = ValidateVCenterCredentials(computerName,userName, userPassword);
		if (rcObj.isOK())
		{
			ConfigUtils.setVcUser(userName);
			ConfigUtils.setVcPassword(userPassword);
			ConfigUtils.setVMCHost(computerName);
			sessionCtx.setVMCHost(computerName);
			ai.setAuthenticated(true);
			rcObj.setMsg("Authentication successful");
		}
		else
		{
			ai.setAuthenticated(false);
			ai.setStatusRC((short) 7203);
		}

		if (taskCtx == null)
			taskCtx = sessionMgr.getSession(contextId);
		taskCtx.setAuthenticationInfo(ai);
		
		FLRTrace.trace("Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType() + " dcNodeName="
				+ ai.getDcNodeName() + " contextId=" + ai.getContextId() + " isClusetered=" + ai.getIsClustered() + " clusterName=" + ai.getClusterName() + " hostList=" + ai.getHostsList());

		
		FLRTrace.exit(ai);
		return ai;
	}
	
	//RestApi Method (DpVM)
	/**
     * Validates vCenter credentials
     * 
     * @param vCenterHost the vCenter host
     * @param userName the domain user name
     * @param userPassword the password of the user
     * @return RCObject with rc equal to 0 if credentials are valid; otherwise the associated error code
     */
	private RCObject ValidateVCenterCredentials(String vCenterHost, String userName, String userPassword)
	{
		// Returns 0 only when connectVerify reports OK; every other outcome, including each caught
		// throwable, gives 137.
		RCObject rcObj = new RCObject((short) 137);

		// A null or empty host falls back to the host returned by FlrConfigUtils.getVMCHost.
		if (vCenterHost == null || vCenterHost.isEmpty())
		{
				vCenterHost = FlrConfigUtils.getVMCHost();
		} 
		
		vCenterHost = "https://" + vCenterHost + ":443/sdk";
		
		URL url = null;
		VimRC vimRC = VimRC.FAILED_CREATE_CONNECTION;
		System.out.println("Validating vCenter session: " + vCenterHost + ", " + userName);
		
		try
		{
			url = URI.create(vCenterHost).toURL();
		}
		catch(MalformedURLException e)
		{//invalid url
			rcObj.setRC((short) 137);
		}
		
		try
		{
			vimRC = ServiceInstance.connectVerify(url, userName, userPassword, true);
		}
		catch (ExceptionInInitializerError ie)
		{//cannot load
			rcObj.setRC((short) 137);
			ie.printStackTrace();
		}catch (NoClassDefFoundError ne)
		{//cannot load
			rcObj.setRC((short) 137);
			ne.printStackTrace();
		}catch (Exception e) {
			//can't get service lookup or query vc or connect.
			rcObj.setRC((short) 137);
			e.printStackTrace();
			String message = String.valueOf(e.getMessage());
			System.out.println(message);
			// The exception message is matched against known fragments to choose a VimRC. Only OK
			// changes the returned code, so each of these cases still returns 137.
			if (message.indexOf("InvalidLoginFaultMsg") != -1 
					|| message.indexOf("Authorize Exception") != -1) {
				 vimRC = VimRC.INVALID_CREDENTIALS;
				
			} else if (message.indexOf("ClientTransportException") != -1) {
				vimRC = VimRC.FAILED_CREATE_CONNECTION;
			} 
			else if (message.indexOf("Permission to perform this operation was denied") != -1) {
				vimRC = VimRC.PERMISSION_DENIED;
			}
		}
		
		//whatever other than OK keeps the error code
		if (vimRC.equals(VimRC.OK)) {
			rcObj.setRC((short) 0);
		}
		return rcObj;
	}
	
	/**
     * Validates the credentials of an in-guest host
     * 
     * @param computerName the IP or FQHN of the host
     * @param userName the domain user name
     * @param userPassword the password of the user
     * @return RCObject with rc equal to 0 if credentials are valid; otherwise the associated error code
     */
	private RCObject ValidateHostCredentials(String computerName, String userName, String userPassword)
	{
		// logonToken starts at 1, so any path that never logs on gives 137. The final code is 0
		// only when the token is zero.
		long logonToken = 1;
		RCObject rcObject = new RCObject((short) 137);

		// Windows hosts use LogonUserJ with the same domain splitting as getAuthenticatedRestAPI.
		// Other hosts validate through an external utility command.
		if (ConfigUtils.isWindows())
		{
			DSMCUtil dsmcUtil = new DSMCUtil();
			if (null != dsmcUtil)
			{
				String domainName = ".";

				try
				{
					if (userName.contains("\\")) 
					{
						try
						{
							String[] domainUserName = userName.split("\\\\"); // expecting domain and user
							if (domainUserName.length == 2)
							{
								logonToken = dsmcUtil.LogonUserJ(domainUserName[1], domainUserName[0], userPassword);
							}
							else
							{
								FLRTrace.trace("Invalid string format for user name: " + userName);
								FLRLog.log(Level.ERROR, (short) -1);
							}
						} 
						catch (PatternSyntaxException ptEx)
						{
							FLRTrace.trace("Invalid user name split: " + userName);
							FLRLog.log(Level.ERROR, (short) -1);
						}
					} 
					else 
					{
						logonToken = dsmcUtil.LogonUserJ(userName, domainName, userPassword);
					}
				}
				catch (NoSuchMethodError noMethod)
				{
					FLRTrace.trace("No method error-- " + noMethod.getMessage());
					FLRLog.log(Level.ERROR, (short) -1);
				}
				catch (ExceptionInInitializerError initEx)
				{
					FLRTrace.trace("initializer error-- " + initEx.getMessage());
					FLRLog.log(Level.ERROR, (short) -1);
				}
				catch (OutOfMemoryError noMemEx)
				{
					FLRTrace.trace("outofmemory error-- " + noMemEx.getMessage());
					FLRLog.log(Level.ERROR, (short) 102);
				}
			}
			dsmcUtil = null;
		}
		else
		{
			DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
			JSONObject json = new JSONObject();
			FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
			// The password is saved under type 100 and only the returned label is passed to the
			// "validateUser" command, so the password itself does not appear in the argument list.
			String pwLabel = passwordUtil.SavePasswordByType(100, userName, userPassword);
			Vector<String> vArgs = new Vector<String>();
			vArgs.add(userName);
			vArgs.add(pwLabel);
			json = dsmcutillnx.runDsmUtilCommand("validateUser", vArgs);
			// The "status" value must be present and Boolean; true sets the token to zero, which
			// the final check turns into 0.
			if ((Boolean) json.get("status"))
			{
				rcObject.setRC((short) 0);
				logonToken = 0;
			}
		}
		if (logonToken == 0)
			rcObject.setRC((short) 0);
		else
			rcObject.setRC((short) 137);
		
		return rcObject;
	}
	
	@Override
	public VmRestoreTasksInfo getRestoreVMHistory(String contextId, RestoreVMDao dao, String startTime, String endTime) {
		FLRTrace.entry(contextId, dao, startTime, endTime);
		VmRestoreTasksInfo restoreVMHistory = new VmRestoreTasksInfo();
		List<IRestoreVMJobInfo> jobList = null;
		
		try {
			
			// Same pattern as the other history methods: the job list is kept if the timeout
			// lookup afterwards throws.
			jobList = dao.getRestoreVMJobInfoByTimeBetween(startTime, endTime);
			restoreVMHistory.setRestoreVMJobList(jobList);
			restoreVMHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
		} catch (Exception e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
		}
		
		FLRTrace.exit(restoreVMHistory);
		
		return restoreVMHistory;
	}
	
	/*
	 * Verify configuration by getting logs and information for dm and mp
	 * nodes.
	 */
	@Override
	public VerifyConfigInfo verifyConfig(String contextId, String nodetype) {
		// Checks a data mover or mount proxy node named in the FLR config. The session's current
		// client is closed and replaced by one for the requested node type. One CAD restart and
		// retry is allowed when the first check fails with -50.
		System.out.println("verifyConfig() " + contextId + " nodetype=" + nodetype);

		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		IDSMAPI dsmAPI = null;
		VerifyConfigInfo response = new VerifyConfigInfo();
		// Any nodetype other than "DMNODE" is treated as the MP node and clears this flag.
		boolean bUseDmNode = true;

		if (null != taskCtx)
		{
			// We'll iterate through this loop a maximum of 2 times.
			// If the response from the client is communication error (-50) the first time, 
			// then we'll try restarting CAD once and verify again.
			boolean bRetry = false; 

			try
			{
				JSONObject flrConfigProps = (JSONObject) JSONObject.parse(FlrConfigUtils.getFLRConfig());
				String nodename;

				if (nodetype.equals("DMNODE"))
				{
					nodename = (String) flrConfigProps.get("default_dm_nodename");
				}
				else
				{
					nodename = (String) flrConfigProps.get("default_mp_nodename");
					bUseDmNode = false;
				}
				// always get the dsmApi back in verify config, but if it was for a mp the dm has to be closed.
				imQueryVMInfoResp data = new imQueryVMInfoResp();
				RCObject rcObj = new RCObject((short) 0);
				dsmAPI = taskCtx.getDsmAPIInstance();

				if (dsmAPI != null) 
				{
					// The existing client is always closed and cleared before a new one is made,
					// even when the node name turns out to be empty.
					dsmAPI.closeSession();
					taskCtx.setDsmAPIInstance(null);
				}

				if (nodename.isEmpty())
				{
					response.setStatusRC((short)115); // no node defined
				}
				else
				{
					// A null client is reported as agent code 109 while the response status is
					// left unset.
					dsmAPI = DSMAPI.getDsmApi(contextId, sessionMgr, taskCtx, bUseDmNode, "", "");
					
					if (dsmAPI == null)
					{
						System.out.println("Failed to create dsmAPI for the agent.");
						response.setAgentRC(109);
					}
					else
					{
						do // bRetry is set upon comm error -50
						{
							rcObj = dsmAPI.doVerify(nodename, nodetype, data);

							int rc = rcObj.getRC();
							// Code 0 copies the verification data. A first -50 restarts CAD and
							// retries. Any other code, or a second -50, is reported as the agent
							// error and ends the loop.
							if (rc == 0)
							{
								// fill the response with the results
								if (nodetype.equals("DMNODE"))
								{
									// For "DMNODE" only the Windows error log location, computer
									// name and platform are copied. The else branch also copies
									// the iSCSI fields, the Linux fields and the error message.
									response.setErrorLogLocationWin(data.errorLogLocationWin);
									response.setComputerNameWin(data.dmComputerNameWin);
									response.setPlatformWin(data.dmPlatformWin);
								}
								else
								{
									response.setErrorLogLocationWin(data.errorLogLocationWin);
									response.setComputerNameWin(data.dmComputerNameWin);
									response.setPlatformWin(data.dmPlatformWin);
									response.setIscsiInitiatorNameWin(data.iscsiInitiatorNameWin);
									response.setIscsiStatusWin(data.iscsiStatusWin);
									response.setIscsiRCWin(data.iscsiRCWin);
									response.setErrorLogLocationLnx(data.errorLogLocationLnx);
									response.setComputerNameLnx(data.dmComputerNameLnx);
									response.setPlatformLnx(data.dmPlatformLnx);
									response.setDmverifyMessageLnx(data.dmverifyMessageLnx);
									response.setDmverifyStatusLnx(data.dmverifyStatusLnx);
									response.setDmverifyRClnx(data.dmverifyRClnx);
									response.setIscsiInitiatorNameLnx(data.iscsiInitiatorNameLnx);
									response.setIscsiStatusLnx(data.iscsiStatusLnx);
									response.setIscsiRCLnx(data.iscsiRCLnx);
									response.setErrorMessage(data.errorMessage);
								}
								
								// Clears the retry flag after a successful second attempt, so the
								// loop runs at most twice.
								if (bRetry) bRetry = false; // on success, exit loop
							}
							else if ((rc == -50) && !bRetry)
							{
								System.out.println("TCPIP error, CAD may not be started. Try to restart the CAD and verify again.");
								bRetry = true; // comm error die on connect, CAD may not be running
								// ConfigUtils is built with null just to restart the CAD service
								// for the node; CADRestarted is set before the result is known.
								ConfigUtils config = new ConfigUtils(null);
								JSONObject json = null;
								json = config.restartCADService(nodename);
								response.setCADRestarted(true);
								// If the restart reports failure, the original -50 result is
								// returned as the agent error and no retry happens.
								if (!(Boolean)json.get("status"))
								{
									// Restarting CAD failed, exit the loop and report the agent status
									bRetry = false;
									System.out.println("Verifying the data mover or mount proxy failed.");
									response.setAgentRC(rcObj.getRC());
									response.setAgentError((rcObj.getMsg())
											.replace("/LOCALHOST:", "/" + taskCtx.getAuthenticationInfo().getComputerName() + ":"));
								}
							}
							else
							{
								// The agent returned an error, display it in UI.
								System.out.println("Verifying the data mover or mount proxy failed.");
								bRetry = false;
								response.setAgentRC(rcObj.getRC());
								// "/LOCALHOST:" in the agent message is replaced by "/" + the
								// session's computer name + ":". For example, "/LOCALHOST:<port>"
								// becomes "/HOST1:<port>".
								response.setAgentError((rcObj.getMsg())
										.replace("/LOCALHOST:", "/" + taskCtx.getAuthenticationInfo().getComputerName() + ":"));
							}

						} while (bRetry);

						// An MP client is closed and removed from the session after verification,
						// while a DM client stays attached as the session's default client.
						if (!bUseDmNode)
						{
							dsmAPI.closeSession();
							taskCtx.setDsmAPIInstance(null);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions, including a missing node name key, are printed and the partly filled
				// response is returned.
				System.out.println("Exception caught in verifyConfig()");
				e.printStackTrace();
			}
		}
		else
		{
			// A missing session returns status 6417 without any verification.
			response.setStatusRC((short) 6417);
		}
		
		// log the response result.
		System.out.println(response.toString());

		return response;
	}
}
