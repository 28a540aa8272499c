package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.comgui.AESCrypt;
import COM.ibm.storage.adsm.shared.comgui.DcgLoginDataCommon;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientCADServiceInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.csv.data.imAuthVMForFLRRespRet;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.DcgLoginDataFLR;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.rest.api.BaClientResource;
import com.ibm.json.java.JSONObject;

import org.apache.logging.log4j.Level;

import COM.ibm.storage.adsm.cadmin.comgui.clientOptions;
import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imBackupIn;
import COM.ibm.storage.adsm.cadmin.comgui.imBeginBackupRet;
import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoIn;
import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackupResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackupResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestoreResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiObjInfoQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiObjInfoQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestoreResp;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.AttribDep;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.DcgSharedBaseController;
import COM.ibm.storage.adsm.shared.comgui.DcgVMNode;
import COM.ibm.storage.adsm.shared.comgui.corrCEntry_t;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesIn;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesRet;
import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.Authenticate;
import COM.ibm.storage.adsm.shared.csv.Session;
import COM.ibm.storage.adsm.shared.csv.VerbDiAuthResultEx;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiDirEntryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetCorrTable;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetDirEntries;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbDiSearchLocalFS;
import COM.ibm.storage.adsm.shared.csv.VerbDiSignOnAuthEx;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import COM.ibm.storage.adsm.shared.csv.imQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.imSearchLocalFS;
import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.BaClientArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientArchiveInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientDirEntryInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileSystemInfo;
import com.ibm.flr.api.models.BaClientFsInfo;
import com.ibm.flr.api.models.BaClientLocalDirEntryInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.SearchFileInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.Vm;
import com.ibm.flr.api.models.VmFilespace;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.db.dao.DefenderRestoreVMDao;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLRResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiCorrTableEntry;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntries;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntriesResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetLogInfo;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetLogInfoResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumes;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumesResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRMountPointResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOption;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOptionResp;
import com.ibm.flr.java.api.dsm.csv.data.MountData;
import com.ibm.flr.java.api.dsm.csv.data.MountedVolumeData;
import com.ibm.flr.java.api.dsm.csv.data.imFLRGetDirEntriesRespRet;
import com.ibm.flr.java.api.dsm.csv.data.imGetVmVolumesRespRet;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.RCException;
import com.ibm.flr.java.api.dsm.data.VmObjInfo;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.TCPPortFinder;
import com.ibm.flr.java.util.WindowsReparseUtils;
import com.ibm.flr.java.util.ZipFileHelper;
import com.ibm.flr.log.FLRActivityLog;
import com.syrerio.tsm.ve.util.TsmDateTime;
import com.syrerio.tsm.ve.util.TsmStringUtils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Client API object for one CAD connection. The constructors differ by login data type and by the
 * bNormalLogin and bDefenderLogin flags. The login setters below always write to the object shared
 * by gsLoginObj and loginData.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

    /**
     * Null until the first getCADStatus call. It is reused while isOK, and replaced by the next
     * startAgent result otherwise.
     */
	private RCObject cadRC = null;

	private String computerName = "";
	private String userName = "";
	private String userPassword = "";
	private String vmName = "";
	private String vmPlatform = "";
	// The session this instance was made for, whose archive package status a running query reads.
	private FlrSessionManager sessionMgr = null;
	private String contextId = null;

    /**
     * When set and the cached connection failed with -60, used to authenticate again for fresh
     * host and port before restarting the agent.
     */
	private DSMAPI winDsmAPI = null;

    // File system type of a reserved volume that is not listed
	private static String SYSTEM_RESERVED_VOLUME = "SYSTEM";
	private static String VOLUME_STATUS_MOUNTED = "mounted";


	// For search/backup/restore cancel task
	//
	private boolean bUserCancelSearch = false;
	// set when the user cancels a running restore
	private boolean bUserCancelRestore = false;
	/**
	 * Read at every confirm verb and again at end of transaction, so a change mid-backup takes
	 * effect at the next confirm.
	 */
	private boolean bUserCancelBackup = false;
    /**
     * Set by setRestoreVMCancel and read by doRestoreVM after each VM restore on the same
     * instance. Nothing shown resets it to false.
     */
	/**
	 * Read at each confirmation during a VM restore to choose between cancel and continue.
	 */
	private boolean bUserCancelRestoreVM = false;
    /**
     * Checked before the first verb, on every reply, in each Confirm reply, and again when the
     * final statuses are set.
     */
	private boolean bUserCancelBaClientBackup = false;

	//
	// For login type (normal login or defender login)
	//
    /**
     * Session kind: bNormalLogin false means FA probe. With bNormalLogin true, bDefenderLogin
     * picks Defender (true) or BA client REST API (false). bDefenderLogin is not read when
     * bNormalLogin is false.
     */
	private boolean bNormalLogin = false;
	private boolean bDefenderLogin = false;

	//
	// Flag to terminate Ba Client Backup/Archive process
	//
    /**
     * Checked only at the end of each reply loop. It ends the current object's loop after the verb
     * just handled, but it does not stop the object loop. Later objects still start their
     * transactions, and the call then ends with rc 181.
     */
	private boolean bTerminateBaClientOp = false;

	//
	// flag for enableDownloadLogs support
	//
	/**
	 * Static, so all instances share this setting.
	 */
	private static boolean bEnableDownloadLogs = false;

	//
	// flag for omit_excluded_item
	//
    /**
     * Static, so shared by every instance. When false, excluded items are still written as Skipped
     * or counted on their directory.
     */
	private static boolean bOmitExcludedItem = false;

	public DSMAPI(final String httpHost, final int httpPort, final String dcNodeName) {
		super();

		FLRTrace.entry(new Object[] { httpHost, httpPort });
		FLRTrace.trace("Creating new DSMAPI object.");

		AESCrypt.loadProvider();

		DcgLoginDataFLR loginDataCommon=new DcgLoginDataFLR();
		// The same fixed value is set by the TCP-port constructor, so both FLR login objects carry
		// it instead of a user password.
		loginDataCommon.setPassword("FLR_API_FLAG");
		gsLoginObj = loginDataCommon;
		loginData = loginDataCommon;
		isHSM = false;
		loginData.setHostIPAddress(httpHost);
		loginData.setHttpPort(httpPort);
		// The node name is set only for a non-empty value, so the login data default stays
		// otherwise.
		if (dcNodeName != null && !dcNodeName.isEmpty()) {
			loginData.setAsNodeName(dcNodeName);
		}
		FLRTrace.exit();
	}

	/**
	 * The copy gets a fresh object from this(...) and then replaces its login data and session
	 * with the source's references. Both instances then share one login and session state. Passing
	 * null keeps this(...) from setting a node name.
	 */
	public DSMAPI(final DSMAPI copy) {
		this(copy.getHostIPAddress(), copy.getHttpPort(), null);

		this.gsLoginObj = copy.gsLoginObj;
		this.loginData = copy.loginData;
		this.sessObj = copy.sessObj;
	}

	/**
	 * tcpPort must be numeric or parseInt throws. windsm must be a DSMAPI or the cast throws. No
	 * HTTP port is set.
	 */
	public DSMAPI(final String httpHost, String tcpPort, IDSMAPI windsm) {
		super();

		FLRTrace.entry(new Object[] { httpHost, tcpPort });
		FLRTrace.trace("Creating new DSMAPI object with known TCP Port.");

		AESCrypt.loadProvider();

		DcgLoginDataFLR loginDataCommon=new DcgLoginDataFLR();
		loginDataCommon.setPassword("FLR_API_FLAG");
		winDsmAPI = (DSMAPI) windsm;
		gsLoginObj = loginDataCommon;
		loginData = loginDataCommon;
		isHSM = false;
		loginData.setHostIPAddress(httpHost);
		loginData.setTcpPort(Integer.parseInt(tcpPort));
		FLRTrace.exit();
	}

	/**
	 * This is a normal login. The agent token is emptied and application mode is turned off.
	 */
	public DSMAPI(final String httpHost, final int httpPort, final String nodeId,final String nodeAdminId, final String password) {
		super();

		FLRTrace.entry(new Object[] { httpHost, httpPort });
		FLRTrace.trace("Creating new DSMAPI object.");

		AESCrypt.loadProvider();

		DcgLoginDataCommon loginDataCommon=new DcgLoginDataCommon(-1,nodeId,password,"",httpHost,
				"8.2.1.0",false);

		gsLoginObj = loginDataCommon;
		loginData = loginDataCommon;
		isHSM = false;
		bNormalLogin = true;
		bDefenderLogin = false;
		userName = nodeAdminId;
		loginData.setHostIPAddress(httpHost);
		loginData.setHttpPort(httpPort);
		loginData.setAgentToken("");
		loginData.setApplicationMode(false);

		FLRTrace.exit();
	}

	/**
	 * Same as the normal-login constructor, but it also sets bDefenderLogin and the optional dc
	 * node name.
	 */
	public DSMAPI(final String httpHost, final int httpPort, final String nodeId,final String nodeAdminId,
				  final String password, String dcNodeName) {
		super();

		FLRTrace.entry(new Object[] { httpHost, httpPort });
		FLRTrace.trace("Creating new DSMAPI object for Defender.");

		AESCrypt.loadProvider();

		DcgLoginDataCommon loginDataCommon = new DcgLoginDataCommon(-1,nodeId,password,"",httpHost,"8.2.1.0",false);

		gsLoginObj = loginDataCommon;
		loginData = loginDataCommon;
		isHSM = false;
		bNormalLogin = true;
		bDefenderLogin = true;
		userName = nodeAdminId;
		loginData.setHostIPAddress(httpHost);
		loginData.setHttpPort(httpPort);
		loginData.setAgentToken("");
		loginData.setApplicationMode(false);
		if (dcNodeName != null && !dcNodeName.isEmpty()) {
			loginData.setAsNodeName(dcNodeName);
		}
		FLRTrace.exit();
	}

	/**
	 * Returns null when no usable port is found. On Windows the port comes from the service
	 * registry, keyed by the upper-cased node name. Elsewhere iHttpPort is used only if a CAD is
	 * found for the node. Any exception is logged and swallowed, so the result may be null or an
	 * already registered instance.
	 */
	public static DSMAPI getDsmApi(String contextId, FlrSessionManager sessionMgr, FlrSessionContext taskCtx,
								   String client, String nodeId, String nodeAdminId , String password,
								   Integer iHttpPort) {
		FLRTrace.entry("getDsmApi", "for baclient");

		DSMAPI dsmAPI = null;

		try {
			String nodeName = nodeId;
			String nodeHttpAddress = client;
			int httpPort = -1;
			String portString = "";

			if (ConfigUtils.isWindows()) {
				portString = FlrConfigUtils.findServiceParameter(nodeName.toUpperCase(), "Client Acceptor Service", "HttpPort");
			} else {
				BaClientCADServiceInfo info = BaClientResource.findCADforNode(nodeName, iHttpPort.toString());
				if (info != null) {
					httpPort = iHttpPort;
				}
			}

			// portString is only filled on Windows. A parse failure leaves httpPort at -1, which
			// returns null below.
			if ((null != portString) && !portString.isEmpty()) {
				FLRTrace.trace("Parsing the httpport found in the registry: " + portString);
				try {
					httpPort = Integer.parseInt(portString);
				} catch ( NumberFormatException ne) {
					FLRTrace.trace(ne.getMessage() + " Checking httpport: Cannot parse the following HTTP port to an integer: " + portString );
					FLRLog.log(Level.WARN, ne);
				}
			}

			if (httpPort < 0) {
				FLRTrace.trace("No valid HTTP port found in the registry or in the frConfig.props file. Exiting "
								+ "authentication.");
				FLRLog.log(Level.WARN, DFcgNLSMsgs.CAD_PORT_NOT_FOUND_ERROR);
				FLRTrace.exit("getDsmApi");
				return dsmAPI;
			} else {
				FLRTrace.trace("Using the following HTTP port: " + httpPort);
			}

			dsmAPI = new DSMAPI(nodeHttpAddress, httpPort, nodeName, nodeAdminId, password);
			dsmAPI.sessionMgr = sessionMgr;
			dsmAPI.contextId = contextId;

			// When no context is passed, sessionMgr must be non-null to look one up.
			if (taskCtx == null) {
				taskCtx = sessionMgr.getSession(contextId);
			}

			// A computer name stored in the session overrides the current one
			if (!taskCtx.getAuthenticationInfo().getComputerName().isEmpty()) {
				dsmAPI.setComputerName(taskCtx.getAuthenticationInfo().getComputerName());
			}
			taskCtx.setDsmAPIInstance(dsmAPI);

			// These flags are static and so apply to every instance. They are read after the
			// instance is registered, so a failure here still returns that registered instance.
			JSONObject flrConfigProps = JSONObject.parse(FlrConfigUtils.getFLRConfig());

			bEnableDownloadLogs = (Boolean) flrConfigProps.get("enable_download_logs");
			bOmitExcludedItem = (Boolean) flrConfigProps.get("omit_excluded_item");
		} catch (Exception e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.WARN, e);
		}
		return dsmAPI;
	}

	public static DSMAPI getDsmApi(String contextId, FlrSessionManager sessionMgr, FlrSessionContext taskCtx,
								   String client, String nodeId, String nodeAdminId , String password,
								   Integer iHttpPort, String dcNodeName) {
		FLRTrace.entry("getDsmApi", "for defender");

		DSMAPI dsmAPI = null;

		try {
			String nodeName = nodeId;
			String nodeHttpAddress = client;
			int httpPort = -1;
			String portString = "";

			// Unlike the backup-client variant, no CAD lookup is made, and the static config flags
			// are not refreshed.
			if (ConfigUtils.isWindows()) {
				portString = FlrConfigUtils.findServiceParameter(nodeName.toUpperCase(), "Client Acceptor Service", "HttpPort");
			} else {
				// Use the given port as is
				httpPort = iHttpPort;
			}

			if ((null != portString) && !portString.isEmpty()) {
				FLRTrace.trace("Parsing the httpport found in the registry: " + portString);
				try {
					httpPort = Integer.parseInt(portString);
				} catch ( NumberFormatException ne) {
					FLRTrace.trace(ne.getMessage() + " Checking httpport: Cannot parse the following HTTP port to an integer: " + portString );
					FLRLog.log(Level.WARN, ne);
				}
			}

			if (httpPort < 0) {
				FLRTrace.trace("No valid HTTP port found in the registry or in the frConfig.props file. Exiting "
					+ "authentication.");
				FLRLog.log(Level.WARN, DFcgNLSMsgs.CAD_PORT_NOT_FOUND_ERROR);
				FLRTrace.exit("getDsmApi");
				return dsmAPI;
			} else {
				FLRTrace.trace("Using the following HTTP port: " + httpPort);
			}

			// Defender login handling
			dsmAPI = new DSMAPI(nodeHttpAddress, httpPort, nodeName, nodeAdminId, password, dcNodeName);

			if (taskCtx == null) {
				taskCtx = sessionMgr.getSession(contextId);
			}

			// A computer name stored in the session overrides the current one
			if (!taskCtx.getAuthenticationInfo().getComputerName().isEmpty()) {
				dsmAPI.setComputerName(taskCtx.getAuthenticationInfo().getComputerName());
			}
			taskCtx.setDsmAPIInstance(dsmAPI);
		} catch (Exception e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.WARN, e);
		}
		return dsmAPI;
	}

	/**
	 * Port precedence is default_*_httpport from frConfig, then the registry or Linux lookup. For
	 * example, a Linux lookup of 1581 and a default_mp_httpport of "1585" give 1585. The config
	 * port is read only when dmNodeName is empty, so an explicit DM node always uses the looked-up
	 * port.
	 */
	public static DSMAPI getDsmApi(String contextId, FlrSessionManager sessionMgr, FlrSessionContext taskCtx,
			boolean useDmNode, String dcNodeName, String dmNodeName) {
		FLRTrace.entry("getDsmApi", useDmNode);

		DSMAPI dsmAPI = null;
		String nodeName = "";
		String nodeHttpAddress = "";
		String nodeHttpPort = "";
		int httpPort = -1;
		String portString = "";

		try {
			JSONObject flrConfigProps = JSONObject.parse(FlrConfigUtils.getFLRConfig());

			// Use the given DM node on the local host, otherwise the default DM or MP node from frConfig
			if (dmNodeName != null && !dmNodeName.isEmpty()) {
				nodeName = dmNodeName;
				nodeHttpAddress = "LOCALHOST";
			} else {
				nodeName = (String) flrConfigProps.get(useDmNode ? "default_dm_nodename" : "default_mp_nodename");
				nodeHttpAddress = (String) flrConfigProps.get(useDmNode ? "default_dm_address" : "default_mp_address");
				nodeHttpPort = (String) flrConfigProps.get(useDmNode ? "default_dm_httpport" : "default_mp_httpport");
			}

			// Only null is rejected here. An empty node name from the config continues to the port
			// lookup.
			if (nodeName == null) {
				FLRTrace.trace("No valid dm node name in the frConfig.props file. Exiting.");
				FLRTrace.exit("getDsmApi");
				return dsmAPI;
			}

			if (nodeHttpAddress == null) {
				FLRTrace.trace("No valid dm http address in the frConfig.props file. Use LOCALHOST.");
				nodeHttpAddress = "LOCALHOST";
			}

			// A null sessionMgr is allowed here. It is then called on anyway when taskCtx is also
			// null.
			if (sessionMgr != null) {
				sessionMgr.readAndSetOptions(flrConfigProps);
			}
			// Get the HTTP port of the node
			//
			if (ConfigUtils.isWindows()) {
				portString = FlrConfigUtils.findServiceParameter(nodeName, "Client Acceptor Service", "HttpPort");
			} else {
				int linuxPort = ConfigUtils.getHttpPortLinux(nodeName);
				// Integer.toString never returns an empty string, so on Linux the parse below
				// always runs. A negative lookup result still ends at the httpPort < 0 check.
				portString = Integer.toString(linuxPort);
			}

			if ((null != portString) && !portString.isEmpty()) {
				FLRTrace.trace("Parsing the httpport found: " + portString);
				try {
					httpPort = Integer.parseInt(portString);
				} catch (NumberFormatException ne) {
					FLRTrace.trace(ne.getMessage()
							+ " Checking httpport: Cannot parse the following HTTP port to an integer: " + portString);
					FLRLog.log(Level.WARN, ne);
				}
			}

			// This runs after the registry or Linux parse, so a valid config port overrides it. If
			// the config value does not parse, the earlier port is kept.
			if ((null != nodeHttpPort) && !nodeHttpPort.isEmpty()) {
				FLRTrace.trace("Parsing the default_mp_httpport found in the frConfig: " + nodeHttpPort);
				try {
					httpPort = Integer.parseInt(nodeHttpPort);
				} catch (NumberFormatException ne) {
					FLRTrace.trace(ne.getMessage()
							+ " Checking default_mp_httpport: Cannot parse the following HTTP port to an integer: " + nodeHttpPort);
					FLRLog.log(Level.WARN, ne);
				}
			}

			if (httpPort < 0) {
				FLRTrace.trace("No valid HTTP port found in the registry or in the frConfig.props file. Exiting "
						+ "authentication.");
				FLRLog.log(Level.WARN, DFcgNLSMsgs.CAD_PORT_NOT_FOUND_ERROR);
				FLRTrace.exit("getDsmApi");
				return dsmAPI;
			} else {
				FLRTrace.trace("Using the following HTTP port: " + httpPort);
			}

			// The dc node comes from the argument, else from the task context, else null. With
			// null, the constructor leaves the node name unset.
			String dcNodeToUse = (dcNodeName != null && !dcNodeName.isEmpty()) ? dcNodeName
					: (taskCtx == null ? null : taskCtx.getAuthenticationInfo().getDcNodeName());
			dsmAPI = new DSMAPI(nodeHttpAddress, httpPort, dcNodeToUse);
			if (taskCtx == null) {
				taskCtx = sessionMgr.getSession(contextId);
			}
			// A computer name stored in the session overrides the current one
			if (!taskCtx.getAuthenticationInfo().getComputerName().isEmpty()) {
				dsmAPI.setComputerName(taskCtx.getAuthenticationInfo().getComputerName());
			}
			taskCtx.setDsmAPIInstance(dsmAPI);
		} catch (Exception e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.WARN, e);
		}
		return dsmAPI;
	}

	@Override
	public String getHostIPAddress() {
		return loginData.getHostIPAddress();
	}

	@Override
	public int getHttpPort() {
		return loginData.getHttpPort();
	}

	@Override
	public int getTcpPort() {
		return loginData.getTcpPort();
	}

   /**
    * Wraps only the RC of the current CAD status. The message mapping is left to the caller.
    */
   @Override
	public AuthRCObject initCAD() {
		return new AuthRCObject(getCADStatus().getRC());
	}

	/**
	 * The credentials are stored in fields before the CAD check, so they are kept even when
	 * authentication fails. vmPlatform must be non-null because it is upper-cased.
	 */
	@Override
	public AuthRCObject getAuthenticated(final String computerName, final String userName, final String userPassword,
			String vmName, String vmPlatform) {
		FLRTrace.entry(new Object[] { computerName, userName, "******", vmName, vmPlatform });

		imAuthVMForFLRRespRet output = new imAuthVMForFLRRespRet();

		FLRTrace.trace("Starting authentication for VM: " + computerName + ", user: " + userName);

		this.computerName = computerName;
		this.userName = userName;
		this.userPassword = userPassword;
		this.vmName = vmName;
		this.vmPlatform = vmPlatform.toUpperCase();
		AuthRCObject authRCObject = initCAD();
		// VM authentication is attempted only when the CAD connection check succeeded. Otherwise
		// the CAD RC is returned as is.
		if (authRCObject.isOK()) {
			FLRTrace.trace("Connection OK, VM authentication initiated.");
			authRCObject.setRCAndMapMsg(imAuthVMForFLR(computerName, userName, userPassword,
					this.vmName, this.vmPlatform, output));
		}

		if (authRCObject.isOK()) {
			if ((output.vmOsType != null) && (output.vmOsType.length() > 0)) {
				authRCObject.setVmOsType(output.vmOsType);
			} else {
				// On success the OS type is never empty. The placeholder "dummy" is used when the
				// response omits it.
				authRCObject.setVmOsType("dummy");
			}
			if ((output.vmName != null) && (output.vmName.length() > 0)) {
				authRCObject.setVmName(output.vmName);
			}
			// The returned dc node name is written into both the session and the login data. Later
			// calls on this instance then target that node.
			if ((output.dcNodeName != null) && (output.dcNodeName.length() > 0)) {
				authRCObject.setDcNodeName(output.dcNodeName);
				sessObj.sessSetString((short) 104, output.dcNodeName);
				loginData.setAsNodeName(output.dcNodeName);
			}
			if ((output.lnxMpNodeName != null) && (output.lnxMpNodeName.length() > 0)) {
				authRCObject.setLnxMpNodeName(output.lnxMpNodeName);
			}
			if ((output.lnxMpIP != null) && (output.lnxMpIP.length() > 0)) {
				authRCObject.setLnxMpIP(output.lnxMpIP);
			}
			if ((output.lnxMpPort != null) && (output.lnxMpPort.length() > 0)) {
				authRCObject.setLnxMpPort(output.lnxMpPort);
			}
			FLRTrace.trace(String.format("FR VM authentication success. vmName=%s, vmOsType=%s, " +
							"dcNodeName=%s, " +
							"lnxMpNodename=%s, lnxMpIP=%s, lnxMpPort=%s",
					authRCObject.getVmName(), authRCObject.getVmOsType(), authRCObject.getDcNodeName(),
					authRCObject.getLnxMpNodeName(), authRCObject.getLnxMpIP(), authRCObject.getLnxMpPort()));
		} else if ((authRCObject.getRC() == 6516)) {
			// APP_VM_PWD_INCORRECT
			authRCObject.setAllMsgs(DFcgNLSMsgs.APP_VM_PWD_INCORRECT, new String[] { computerName });
			FLRLog.log(Level.ERROR, DFcgNLSMsgs.APP_VM_PWD_INCORRECT, new String[] { computerName }, authRCObject.getRC());
			FLRTrace.trace("FR VM authentication failure: "+ authRCObject.toString());
		} else {
			FLRLog.log(Level.ERROR, authRCObject.getRC());
			FLRTrace.trace("FR VM authentication failure: "+ authRCObject.toString());
		}
		FLRTrace.exit(authRCObject);
		return authRCObject;
	}

	@Override
	public AuthRCObject signOnBaClientRestApi(final String client, final String nodeId,
												final String nodeAdminId, final String nodeAdminPassword) {

		// Sign-on is attempted only when the CAD status is OK. Otherwise the CAD RC is returned.
		AuthRCObject authRCObject = initCAD();

		if (authRCObject.isOK()) {
			FLRTrace.trace("Connection OK");
			authRCObject.setRCAndMapMsg(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, nodeAdminPassword));
		}
		FLRTrace.exit(authRCObject);
		return authRCObject;
	}

/**
 * Implements IDSMAPI over a remote agent session started through CAD. The connection result is
 * cached in cadRC, and the session is rebuilt when a check fails.
 */

    // Issue sign on to DSM
    private short imSignOnBaClientRestApi(String localNodeName, String localIPAddress, String nodeName, String nodePassword) {
        FLRTrace.entry(new Object[] { localNodeName, nodeName, "******" });
        short rc = 0;
        String checkSum = "BACLIENTRESTAPI";
        short sessKeyType = sessObj.sessGetShort((short) 87);
        short rcNode = 0;
        short rcUserid = 0;

        //Create send and receive verb objs
        VerbHeader verbHeader = new VerbHeader(true, 81920);
        // Stored in the inherited field, so the sign-on state stays available after this call.
        auth = new Authenticate(sessKeyType);
        byte[] authMsg = auth.auGenerateMsg1(sessObj, checkSum);

        // Must be upper case or node auth verifier will not be valid.
        nodeName = nodeName.toUpperCase();

        // This placeholder is always replaced by one of the two branches below.
        byte[] nodeNmToSend = { 0 }; // init to null;

        try {
            byte[] tempByte = nodeName.getBytes("UTF-8");
            nodeNmToSend = auth.auEncryptKey(sessObj, tempByte, nodeName.length());
        } catch (Exception utfEx) {
            // In this case we can't get good byte set, try without
            // charsetname and see what happens
            nodeNmToSend = auth.auEncryptKey(sessObj, nodeName);
        }

        VerbDiSignOnAuthEx verbDiSignOnAuthEx = new VerbDiSignOnAuthEx(authMsg, nodeNmToSend, sessObj
                .sessGetBool((short) 105));
        try {
            byte[] verbStream = verbDiSignOnAuthEx.getVerb(imGetSessID());
            // Flush now, because a reply is awaited right after.
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                FLRTrace.exit(rc);
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                // -51 and -60 mark the session as broken so later connection checks fail. -60 is
                // also what an IOException maps to below.
                if (rc == -51 || rc == -60) {
                    sessObj.sessCommError = true;
                }
                FLRTrace.exit(rc);
                return rc;
            }
            // The first reply must carry the same verb code as the expected header, 81920.
            // Anything else ends the exchange with 181.
            switch (verbHeader.getVerbCode()) {
            case 81920:
                if ((rc = verbDiSignOnAuthEx.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    FLRTrace.exit(rc);
                    return rc;
                }
                // The same auth instance must be used for messages 1 to 3 and for the final token
                // compare, because each step builds on the previous one.
                auth.auParseMsg2(sessObj, verbDiSignOnAuthEx.getContent("authMsgNode"), false);

                // The password is sent only after the server has answered the node name, and it is
                // carried with message 3.
                authMsg = auth.auGenerateMsg3(sessObj, false);

                byte[] nodePwdToSend = { 0 }; // init to null

                try {
                    byte[] tempByte = nodePassword.getBytes("UTF-8");
                    nodePwdToSend = auth.auEncryptKey(sessObj, tempByte, nodePassword.length());
                } catch (Exception utfEx) {
                    // In this case we can't get good byte set, try without
                    // charsetname and see what happens
                    nodePwdToSend = auth.auEncryptKey(sessObj, nodePassword);
                }
                verbDiSignOnAuthEx = new VerbDiSignOnAuthEx(authMsg, nodePwdToSend, sessObj
                        .sessGetBool((short) 105));

                verbStream = verbDiSignOnAuthEx.getVerb(imGetSessID());
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    FLRTrace.exit(rc);
                    return rc;
                }

                inputStream = sessObj.sessRecvVerb();
                verbHeader = new VerbHeader(true, 82176);

                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    FLRTrace.exit(rc);
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 82176:
                    VerbDiAuthResultEx verbDiAuthResultEx = new VerbDiAuthResultEx(verbHeader);
                    if ((rc = verbDiAuthResultEx.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        FLRTrace.exit(rc);
                        return rc;
                    }
                    Date lastAccessNode = verbDiAuthResultEx.getDate("lastAccessNode");
                    Date lastAccessUserid = verbDiAuthResultEx.getDate("lastAccessUserid");
                    short nodeAuthRc = (short) verbDiAuthResultEx.getInt("resultCodeNode");
                    short useridAuthRc = (short) verbDiAuthResultEx.getInt("resultCodeUserid");

                    // A reply code of 52 counts as success with a warning. Both 52 clears both and
                    // returns 52. A userid 52 clears the userid. A node 52 is cleared only when
                    // the userid also failed. For example, node=52 and userid=5 gives node=0,
                    // rc=52; node=52 and userid=0 stays as is, takes the userid branch below and
                    // keeps rc 0.
                    if (useridAuthRc == 52 && nodeAuthRc == 52) {
                        nodeAuthRc = 0;
                        useridAuthRc = 0;
                        rc = 52;
                    } else if (useridAuthRc == 52) {
                        useridAuthRc = 0;
                        rc = 52;
                    } else if (nodeAuthRc == 52 && useridAuthRc != 0) {
                        nodeAuthRc = 0;
                        rc = 52;
                    }
                    //Check for successful auth
                    if (nodeAuthRc == 0) {
                        sessObj.sessSetByte((short) 83, (byte) 3);
                        sessObj.sessSetDate((short) 30, lastAccessNode);
                    } else if (useridAuthRc == 0) {
                        sessObj.sessSetByte((short) 83, (byte) 2);
                        sessObj.sessSetDate((short) 30, lastAccessUserid);
                    } else {
                        // Reached only when both codes are still nonzero, so neither is 52 here
                        // and the node's code is the one returned.
                        if (nodeAuthRc != 71) {
                            rc = nodeAuthRc;
                        } else {
                            rc = 71;
                        }
                    }
                    rcNode = auth.auCompareValTokens(false);
                    rcUserid = auth.auCompareValTokens(true);
                    if ((rcNode != 0) && (rcUserid != 0)) {
                        rc = 137;
                    }
                    break;
                default:
                    rc = 181;
                    break;
                }
                break;
            default:
                rc = 181;
                break;
            }
        } catch (IOException exc) {
            String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
            Date trDate = new Date();
            stampedString = stampedString.concat(trDate.toString());
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
        }
        FLRTrace.exit(rc);
        return rc;
    }

    /*
     ** Description:
     **   Get cached CAD status OR establish new CAD connection.
     **   Get a new agent if call failure indicates a broken connection.
     */
    private RCObject getCADStatus() {
        FLRTrace.entry();
        short rc = 0;

        // rc stays 0 when there is no cached OK status, so re-authentication below happens only
        // after a live check of an existing connection returned -60.
        if (cadRC != null && cadRC.isOK()) {
            FLRTrace.trace("Checking we still have a connection.");
            rc = imCheckSess();
            cadRC.setRCAndMapMsg(rc);
            if (!cadRC.isOK()) {
                FLRTrace.trace("Problem with existing connection: " + cadRC.toString());
                FLRLog.log(Level.ERROR, rc);
            }
        }

        if (cadRC == null || !cadRC.isOK()) {
            FLRTrace.trace("New connection initiated.");
            // On a comm failure, authenticate again to get updated client
            // connect info before starting an agent.
            if (winDsmAPI != null && rc == -60) {
                AuthRCObject authObj = winDsmAPI.getAuthenticated(winDsmAPI.getComputerName(), winDsmAPI.getUserName(),
                        winDsmAPI.getUserPassword(), winDsmAPI.getVMName(), winDsmAPI.getVMPlatform());

                if (authObj.isOK()) {
                    // We got client info. Take the mount point's connect info.
                    loginData.setHostIPAddress(authObj.getLnxMpIP());
                    // parseInt throws on a non-numeric port, and that is not caught here.
                    loginData.setTcpPort(Integer.parseInt(authObj.getLnxMpPort()));
                }
            }
            // Stored even on failure, so the next call tries a new agent again.
            cadRC = startAgent();
        }

        FLRTrace.exit(cadRC);
        return cadRC;
    }

    /*
     ** Description:
     **   Start a remote client agent session and check it.
     */
    private RCObject startAgent() {
        FLRTrace.entry();
        // Starts as a failure and becomes 0 only at the end of the try, so every exception path
        // returns a non-OK result.
        RCObject rcObject = new RCObject((short) -50);
        try {
            FLRTrace.trace("Attempting to contact CAD and start Remote Agent at " + loginData.getHostIPAddress() + ":"
                    + loginData.getHttpPort() + " using loginID: " + loginData.getLoginID());
            // A positive HTTP port means the TCP port is asked from CAD. Otherwise the tcpPort
            // already in loginData is used, which may come from re-authentication.
            if (loginData.getHttpPort() > 0) {
                int tcpPort = TCPPortFinder.getTCPPort(loginData.getHostIPAddress(), loginData.getHttpPort(),
                        computerName);
                FLRTrace.trace("CAD TCP port returned is " + tcpPort);
                loginData.setTcpPort(tcpPort);
            }
            sessObj = new Session(loginData.getHostIPAddress(), loginData.getTcpPort());
            if (false == bNormalLogin) {
                // FA probe parameters
                sessObj.sessAddFuncFlrSession();
            } else if (false == bDefenderLogin) {
                // BA Client REST API parameters
                sessObj.sessAddFuncBaRestApiSession();
            } else {
                // Defender REST API parameters
                sessObj.sessAddFuncDefenderRestApiSession();
            }
            setSessID();
            FLRTrace.trace("Session started with session id: " + sessObj.getSessID());
            if (false == bNormalLogin) {
                // FA probe parameters
                sessObj.sessSetBool((short) 105, true);
            } else if (false == bDefenderLogin) {
                // BA Client REST API parameters
                sessObj.sessSetBool((short) 106, true);
                sessObj.sessSetString((short) 38, loginData.getLoginID());
            } else {
                sessObj.sessSetBool((short) 107, true);
                // Defender sends the login ID only when no asnode is given. BA REST always sends
                // it.
                if((loginData.getAsNodeName() == null) || (loginData.getAsNodeName().length() == 0)) {
                    sessObj.sessSetString((short) 38, loginData.getLoginID());
                }
            }
            if (loginData.getAsNodeName() != null && loginData.getAsNodeName().length() > 0) {
                FLRTrace.trace("Setting session's asnode to " + loginData.getAsNodeName());
                // Set the proxy node session parameter
                sessObj.sessSetString((short) 104, loginData.getAsNodeName());
            }
            rcObject.setRCAndMapMsg((short) 0);
        } catch (SocketException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_SOCKETEXCEPTION, new Object[] { e.toString() });
            rcObject.setException(e);
        } catch (UnknownHostException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_UNKNOWNHOSTEXCEPTION);
            rcObject.setException(e);
        } catch (IOException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_IOEXCEPTION);
            rcObject.setException(e);
        } catch (RCException e) {
            rcObject = e.getRC();
        } catch (Exception e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_EXCEPTION);
            rcObject.setException(e);
        }
        // Reset whether or not the session started.
        flushFlag = false;
        // Set the server level and capabilities
        appAgentInfo = DcgSharedBaseController.agentInfo;

        // Each step runs only if the previous one succeeded. Application mode is set for normal
        // logins before the second check.
        if (rcObject.isOK()) {
            // Do FA Sign on to DSM
            rcObject.setRCAndMapMsg(imDoFirstCheckSess());
        }

        if (rcObject.isOK()) {
            if (bNormalLogin) {
                loginData.setApplicationMode(true);
            }
            rcObject.setRCAndMapMsg(imCheckSess());
        }
        if (!rcObject.isOK()) {
            short rc = rcObject.getRC();
            FLRTrace.trace("Communications failure: " + rcObject.toString());
            FLRLog.log(Level.ERROR, rc, rcObject.getException());
            // 137 also comes from sign-on when the validation tokens do not match, and an extra
            // password-expired message is logged for it.
            if (rc == 137) {
                FLRLog.log(Level.ERROR, DFcgNLSMsgs.MSG_AUTH_PASSWORD_EXPIRED, new String[] { loginData.getLoginID() });
            }
        } else {
            FLRTrace.trace("Remote Agent started successfully.");
        }
        FLRTrace.exit(rcObject);
        return rcObject;
    }

    /**
     * Authenticates the user for file level restore of a virtual machine and
     * fills output with the server's response.
     */
    private short imAuthVMForFLR(String computerName, String userName, String userPassword, String vmName,
            String vmPlatform, imAuthVMForFLRRespRet output) {
        FLRTrace.entry(new Object[] { computerName, userName, "******", vmName, vmPlatform });
        short rc = 0;
        // get key type used in session
        Authenticate authUtil = new Authenticate(sessObj.sessGetShort((short) 87));
        byte[] passwordBytes = { 0 }; // init to null

        try {
            byte[] tempByte = userPassword.getBytes("UTF-8");
            passwordBytes = authUtil.auEncryptKey(sessObj, tempByte, userPassword.length());
        } catch (Exception utfEx) {
            // In this case we can't get good byte set, try without charsetname and see
            // what happens
            passwordBytes = authUtil.auEncryptKey(sessObj, userPassword);
        }

        VerbDiAuthVMForFLR verbDiAuthVMForFLR = new VerbDiAuthVMForFLR(computerName,
                userName, passwordBytes, false, vmName, vmPlatform);

        VerbHeader verbHeader = new VerbHeader(true, 122704);

        try {
            byte[] verbStream = verbDiAuthVMForFLR.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                if (rc == -51 || rc == -60) {
                    sessObj.sessCommError = true;
                }
                return rc;
            }

            switch (verbHeader.getVerbCode()) {
            // The response verb code differs from the header code passed above. Any other verb
            // returns 181.
            case 122720:
                VerbDiAuthVMForFLRResp verbDiAuthVMForFLRResp = new VerbDiAuthVMForFLRResp(verbHeader);
                if ((rc = verbDiAuthVMForFLRResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                // The code returned by getElements becomes this method's result.
                rc = verbDiAuthVMForFLRResp.getElements(output);

                break;
            default:
                rc = 181;
                return rc;
            }
        } catch (IOException exc) {
            FLRTrace.trace("Got exception=" + exc.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, exc);
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
            return rc;
        }
        FLRTrace.exit(rc);
        return rc;
    }

    /*
     ** Description: List all mounts, only those of userName when it is not empty.
     */
    @Override
    public RCObject doQueryMount(String vmName, String userName, String dcNode, ArrayList<MountInfo> data,
            String vmOsType) {
        FLRTrace.entry(new Object[] { data });
        FLRTrace.trace("Starting query for all mounts.");
        // Fails early if no agent connection can be obtained.
        RCObject qryFlrRCObject = new RCObject(getCADStatus());

        if (qryFlrRCObject.isOK()) {
            FLRTrace.trace("Connection OK, query existing mounts initiated.");
            ArrayList<MountData> mountData = new ArrayList<MountData>();
            qryFlrRCObject.setRCAndMapMsg(imQueryMount(vmName, dcNode, mountData, vmOsType));

            if (qryFlrRCObject.isOK()) {
                Iterator<MountData> it = mountData.iterator();
                FLRTrace.trace("FR VM query mount success.");
                while (null != it && it.hasNext()) {
                    MountData mount = it.next();
                    // userName must not be null. An empty name lists every mount, and otherwise
                    // only exact matches are kept.
                    if ((userName.isEmpty()) || (userName.equals(mount.mountUser))) {
                        MountInfo mountInfo = new MountInfo();
                        mountInfo.setBackupDate(FlrDateUtils.timeToISOFormat(mount.dateSnapShot));
                        mountInfo.setBackupId(Long.toString(mount.uiBackupID));
                        mountInfo.setVmName(mount.vmName);
                        mountInfo.setMountedByUser(mount.mountUser);
                        mountInfo.setMountType(mount.mountType);
                        mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
                        mountInfo.setMountId(Integer.toString(mount.uiMountID));
                        // Only 1 means multiple mounts are allowed, and any other value means
                        // false.
                        mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1 ? true : false);
                        // Set the dc node name
                        mountInfo.setDcNodeName(mount.dcNodeName);

                        Iterator<MountedVolumeData> volumes = mount.mountedVolumesList.iterator();
                        ArrayList<VolumeInfo> volumesList = new ArrayList<>();

                        while (null != volumes && volumes.hasNext()) {
                            MountedVolumeData vol = volumes.next();
                            VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);
                            volumesList.add(volumeInfo);
                        }
                        mountInfo.setMountedVolumes(volumesList);
                        // The same volume list is given as both the mounted volumes and the mount
                        // point.
                        mountInfo.setMountPoint(volumesList);
                        data.add(mountInfo);
                    }
                }
            } else {
                FLRTrace.trace("FR query mount failure: rc = " + qryFlrRCObject.toString());
                FLRLog.log(Level.ERROR, qryFlrRCObject.getRC());
            }
        } else {
            FLRTrace.trace("Error: getCADStatus() failed, rc = " + qryFlrRCObject.toString());
            FLRLog.log(Level.ERROR, qryFlrRCObject.getRC());
        }

        FLRTrace.exit(data);
        return qryFlrRCObject;
    }

    /*
     ** Description:
     **   Query for all mounted FR VM's. Each mount returned from CAD is added
     **   to data as a MountData object with its mounted volumes.
     */
    private short imQueryMount(String vmName, String dcNode, ArrayList<MountData> data, String vmOsType) {
        FLRTrace.entry(new Object[] { data });

        short rc = 0;
        boolean done = false;

        // The session is checked before the transaction begins, and a failure returns its code
        // without sending anything.
        if ((rc = imCheckSess()) != 0) {
            return rc;
        }
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiQueryFLR verbDiQueryFLR = new VerbDiQueryFLR(vmName, dcNode, 0);
        VerbHeader verbHeader = new VerbHeader(true, 122688);
        MountData outputData = null;
        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // Not flushed: the begin-transaction verb waits in the buffer and goes out with the
            // query verb, which is sent with flush set.
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiQueryFLR.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // Replies stream in until the end-transaction verb. A 122688 reply starts a new mount,
            // and each 122689 reply adds a volume to the most recent mount. A volume reply
            // therefore has to follow a mount reply.
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                switch (verbHeader.getVerbCode()) {
                case 68608:
                    // End of the transaction, no more responses follow
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    // The code carried by the end-transaction verb becomes the query's result.
                    rc = verbDiEndTxn.getElements();
                    done = true;
                    break;
                case 122688:
                    VerbDiQueryFLRResp verbDiQueryFLRResp = new VerbDiQueryFLRResp(verbHeader);
                    if ((rc = verbDiQueryFLRResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    outputData = new MountData();

                    verbDiQueryFLRResp.getElements(outputData);

                    data.add(outputData);
                    // The list is attached after the add, which works because data holds the same
                    // object that later volume replies fill.
                    outputData.mountedVolumesList = new ArrayList<MountedVolumeData>();
                    break;
                case 122689:
                    VerbDiQueryFLRMountPointResp verbDiQueryFLRMountPointResp = new VerbDiQueryFLRMountPointResp(
                            verbHeader);
                    if ((rc = verbDiQueryFLRMountPointResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    MountedVolumeData volumeData = new MountedVolumeData();
                    
                    verbDiQueryFLRMountPointResp.getElements(volumeData);
                    
                    // Volumes whose file system type is SYSTEM are dropped. For a LINUX mount
                    // (taken from the mount reply, not the vmOsType argument) only volumes whose
                    // status is "mounted", in any case, are kept.
                    if (null != volumeData.fileSystemType && SYSTEM_RESERVED_VOLUME.equals(volumeData.fileSystemType)) {
                        volumeData = null;
                    } else if((outputData.vmOsType.equalsIgnoreCase("LINUX")) && !(VOLUME_STATUS_MOUNTED.equalsIgnoreCase(volumeData.status))) {
                        volumeData = null;
                    } else {
                        outputData.mountedVolumesList.add(volumeData);
                    }
                    
                    break;
                default:
                    // An unexpected verb ends the query with 181 at once, and the rest of the
                    // stream is left unread.
                    return 181;
                }
            } while (!done);
        } catch (IOException exc) {
            FLRTrace.trace("Got exception=" + exc.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, exc);
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
            return rc;
        }

        FLRTrace.exit(rc);
        return rc;
    }

/**
 * Mount and dismount of file-restore backups over the session inherited from IMAbstract. Each
 * public call first checks the CAD status and returns its result as an RCObject.
 */

  @Override
  public RCObject doDismount(FlrSessionContext taskCtx, String mountIdorMountTag, String backupId) {

      // Trace input
      FLRTrace.entry(taskCtx, mountIdorMountTag, backupId);

      // Log activity 
      FLRActivityLog.dismountStart(taskCtx, backupId, mountIdorMountTag);

      // Initialize response 
      String vmName = ((taskCtx != null) ? taskCtx.getVmName() : "");
	  String dcNodeName = (taskCtx != null) ? taskCtx.getAuthenticationInfo().getDcNodeName() : "";
      String userName = (taskCtx != null) ? taskCtx.getAuthenticationInfo().getUserName() : "";
      FLRTrace.trace("Starting dismount for mountId: " + mountIdorMountTag + ", VM: " + vmName + ", backupId: " + backupId);

      // Dismount response object 
      RCObject authRCObject = new RCObject(getCADStatus());

      // When the CAD status is not OK, no dismount is sent. The finish activity is still logged,
      // with the status RC.
      if (authRCObject.isOK()) { 
    	FLRTrace.trace("Connection OK, VM dismount initiated.");
      	// A backupId that is not a number leaves 0, and the dismount is still sent with backup id
      	// 0.
      	Long bkID = 0L;
      	try {
      		bkID = Long.parseLong(backupId);
      	}
      	catch (NumberFormatException e) {
      		// bkID will be 0
      	}
      	
        // Dismount the VM 
        authRCObject.setRCAndMapMsg(imMountForFLR((byte)47, bkID, vmName, "", userName, "", dcNodeName, mountIdorMountTag));
        if (!authRCObject.isOK()) {
    	    FLRTrace.trace("FR VM dismount failure: mountId: " + mountIdorMountTag + " DSM Message: " + authRCObject.toString());
	        FLRLog.log(Level.ERROR, authRCObject.getRC());
        } else {
    	    FLRTrace.trace("FR VM dismount SUCCESSFUL! mountId: " + mountIdorMountTag);
        }
      } 
      
      // Log activity 
      FLRActivityLog.dismountFinish(taskCtx, backupId, mountIdorMountTag, authRCObject.getRC());
      
      // Trace return values and return 
      FLRTrace.exit(authRCObject);
      return authRCObject;
  }

	/**
	 * Mounts the backup, then queries the mounts for the VM and fills mountInfo from the first
	 * mount that matches a recovery point. Returns 115 if none matches.
	 */
	@Override
	public RCObject doMount(String backupId, String vmName, String browserHostname, String user, String vmOsType, String dcNodeName, List<RecoveryPoint> recoveryPoints, MountInfo mountInfo) {
		FLRTrace.entry(backupId, vmName, browserHostname, user, vmOsType);
		FLRTrace.trace("Starting mount for VM: " + vmName + ", backupId: " + backupId + ", dcNodeName: " + dcNodeName);
		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, VM mount initiated.");

			// Initialize ID and variables 
			long bId = 0;

			try {
				bId = Long.parseLong(backupId);
			} catch (NumberFormatException e) {
				// bId will be 0
			}

			rcObj.setRCAndMapMsg(imMountForFLR((byte) 46, bId, vmName, browserHostname, user, vmOsType, dcNodeName, ""));
			// This stores the RC of the mount request itself. The 115 that may be set below goes
			// only into rcObj, not into mountInfo.
			mountInfo.setStatusRC(rcObj.getRC());

			if (!rcObj.isOK()) {
				FLRLog.log(Level.ERROR, rcObj.getRC());
				FLRTrace.trace("FR mount failure: DSM Message: " + rcObj.toString());
			} else {
				// Initialize mount data and volume lists
				ArrayList<MountData> mountData = new ArrayList<MountData>();
				ArrayList<VolumeInfo> mountedVolumes = new ArrayList<VolumeInfo>();

				// Update mount info with identifiers
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(user);
				mountInfo.setBackupId(backupId);
				// The same list is later passed to setMountPoint, and it is filled after both
				// setters run. mountInfo therefore sees the volumes through this shared reference.
				mountInfo.setMountedVolumes(mountedVolumes);

				// A non-zero rc from the query is not copied into rcObj. The result stays OK, with
				// only the identifiers above set on mountInfo.
				short rc = imQueryMount(vmName, dcNodeName, mountData, vmOsType);

				if (rc == 0) {
					RecoveryPoint rp = null;

					// Load info from the first mount with a matching recovery point into mount info 
					for (MountData mount : mountData) {
						// rp is non-null after the loop only if a match was found, because the
						// loop breaks on the first match. An empty mountData list leaves rp null
						// and leads to 115.
						rp = findRecoveryPoint(recoveryPoints, mount, backupId); 

						if (null != rp) {
							// If multiple disks are mounted propagate all the details into the mount info
							for (MountedVolumeData vol : mount.mountedVolumesList) {
								VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);

								// Add mounted volume to volumes information
								mountedVolumes.add(volumeInfo);
							}

							// Only the value 1 means multiple mounts are allowed. Any other value
							// is treated as false.
							mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1);
							mountInfo.setMountType(mount.mountType);

							mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
							mountInfo.setMountId(Integer.valueOf(mount.uiMountID).toString());
							mountInfo.setBackupDate(rp.getBackupDate());
							mountInfo.setMountPoint(mountedVolumes);
							mountInfo.setDcNodeName(mount.dcNodeName);

							FLRTrace.trace("Found mount info: " + mount.toString());
							break;
						}
					}

					if (null == rp) {
						FLRLog.log(Level.ERROR, (short)115); 
						rcObj.setRC((short)115);
						rcObj.setMsg("** Unexpected error - no recovery point found for backup " + backupId);
						FLRTrace.trace("Unexpected error - no recovery point found for backup " + backupId);
					}
				}
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}

    // Sends a file restore mount (46) or dismount (47) request for the backup to the
    // server and records its progress in the mount history while it runs.
  	private short imMountForFLR(byte restoreType, long backupId, String vmName, String browserHostName, String user, String vmOsType, String dcNodeName, String mountId) {
  		FLRTrace.entry(backupId, browserHostName, vmName, user, vmOsType);
  		
  		short rc = 0;
  		boolean done = false;

  		// Initialize restore data
  		imRestoreIn mountData = new imRestoreIn();
      	ArrayList<RecoveryPoint> recoveryPointList = new ArrayList<RecoveryPoint>();

  		// Mount history database service
  		MountInfoHistoryDao dbService = null; 
  		IMountInfoHistory mountHistory = null;

      	short mntID = 0;
  		int progress = 0;
      	try {
      		// An empty mountId, as doMount passes, gives 0. So does any value outside the short
      		// range, because Short.parseShort throws NumberFormatException for it.
      		mntID = Short.parseShort(mountId);
      	}
      	catch (NumberFormatException e) {
          	// mntID will be 0
      	}

      	// Get disk information (numDisks is key item here, for disk mount only)
      	rc = imRecoveryPoints(vmName, backupId, dcNodeName, true, recoveryPointList);

      	// Returns before any history row exists, so nothing has to be cleaned up on this path.
      	if (rc != 0) {	    			
      		FLRLog.log(Level.ERROR, rc);
      		FLRTrace.trace("Unable to get recover point information for VM=" + vmName
      				+ ", backupId=" + backupId + ", dcNodeName=" + dcNodeName);
      		FLRTrace.exit(rc);
      		return rc;
      	}
      	
		// An empty recovery point list ends the call with 6841, and no request or history row is
		// created.
		if (!recoveryPointList.isEmpty()) {
			// Set restore data based on recovery point
	        RecoveryPoint recoveryPoint = recoveryPointList.get(0);
	  		dbService = new MountInfoHistoryDao();

	        // The mount history is written only for a non-empty user. Otherwise mountHistory stays
	        // null and no progress updates or delete happen.
	        if (user != null && !user.isEmpty()) {
                // A mount (46) records the disk count of the recovery point. A dismount (47)
                // records 0 disks and sets the dismount flag.
                if (restoreType == 46) {
                    mountHistory = createMountJobInDb(dbService, backupId, mountId, user, recoveryPoint.getNumDisks(), "Running", false);
                } else { 
                    mountHistory = createMountJobInDb(dbService, backupId, mountId, user, 0, "Running", true);
                }
	  			if (mountHistory == null) {
	  				FLRTrace.trace("Error creating MountInfoHistory from database, rc=-1");
	  				// Returns before anything is sent to the server, so a failed history insert
	  				// means no mount or dismount request goes out.
	  				return -1;
	  			}
	        }
	        
	        mountData.nodeName		= sessObj.getAuthNodeName();	                             
	        mountData.fs             = recoveryPoint.getFs();
	        mountData.hl             = recoveryPoint.getHl();
	        mountData.ll             = recoveryPoint.getLl();
	        mountData.destination    = "";
	        
	        mountData.restoreType    = restoreType;
	        mountData.dsmObjectType  = 1;	
	        
	        mountData.finished       = true;
	        mountData.fsID           = recoveryPoint.getFsId(); 
	        
	        // Rotating right by 32 moves the high half of the id into the low 32 bits, which the
	        // int cast keeps. For example, backupId 0x0000000500000007 gives versIdHi 5 and
	        // versIdLo 7. A plain shift right by 32 would give the same result here.
	        mountData.versIdHi       = (int)Long.rotateRight(backupId, 32);  
	        // The mask keeps the low 32 bits. Together with versIdHi this splits the 64-bit backup
	        // id into two ints, so the full id reaches the server.
	        mountData.versIdLo       = (int)(backupId & 0xFFFFFFFFL); 
	        
	        mountData.restoreOrder1  = 0;                    
	        mountData.restoreOrder2  = 0;
	        mountData.restoreOrder3  = 0;
	        mountData.restoreOrder4  = 0;
	        mountData.restoreOrder5  = 0;
	        
	        mountData.objState       = (short)2;
	        mountData.objInfo        = recoveryPoint.getObjInfo();
	        mountData.fullyWildcarded = false;
	        mountData.wildcarded     = false;
	        mountData.procSubDirs    =	(short)2;   //yes
	        
	        mountData.restEntireFileSpace = false; 
	        mountData.restoreVolInfo = false;
	        
	        mountData.replaceFile    = (short)1; 
	        mountData.overwrite      = (short)2;
	        
	        mountData.restoreIfNewer = false;
	        mountData.dirsOnly       = false;
	        mountData.filesOnly      = false;
	        
	        mountData.preservePath	 = 1;
	        
	        
	        // The current date is overwritten at once with the minus-infinite value from
	        // DDateUtils. The same applies to the other date fields below.
	        mountData.pitDate        = new Date();             
	        DDateUtils.dateSetMinusInfinite(mountData.pitDate);
	        
	        mountData.skipNTSecurity      = true;  //true
	        mountData.skipNTPermissions   = true;  //true
	        
	        mountData.tapePrompt   = false;
	        mountData.description = null;
	        
	        mountData.restHives = 0;
	        mountData.restoreRegistry = false;
	        mountData.regActivate = false;

	        mountData.imageSizeHi = 0; 
	        mountData.imageSizeLo = 0; 
	        mountData.imageIncremental = false; 
	        mountData.imageDeleteFiles = false; 
	        mountData.imageInsertDate = new Date();         
	        DDateUtils.dateSetMinusInfinite(mountData.imageInsertDate);
	        mountData.objectSetName = "";
	        mountData.bsIsLocal = false;
	     
	        mountData.objType = 0;
	        mountData.groupType = 0;
	        mountData.groupObjIdHi = 0;
	        mountData.groupObjIdLo = 0; 
	        mountData.baseObjInfo = null;
	        
	        mountData.baseRestoreOrder1  = 0; 
	        mountData.baseRestoreOrder2  = 0;
	        mountData.baseRestoreOrder3  = 0;
	        mountData.baseRestoreOrder4  = 0;
	        mountData.baseRestoreOrder5  = 0;
	             
	        mountData.insDate = new Date();
	        DDateUtils.dateSetMinusInfinite(mountData.insDate);
	        mountData.isGroupLeader = false;
	        mountData.tocSetToken = 0;
	        mountData.nlsMsgId = 0;
	        mountData.groupPathName = "";
	        mountData.wasType = 0;
	        mountData.wasInstanceName = "";
	        mountData.bIsWasFile = false;
	        mountData.bActivatedb = false;
	        mountData.bApplyLogs = false;
	        mountData.actionType = 0;
	        mountData.domCfgPath = "";
	        mountData.optFilePath = "";
	        mountData.qryRespData = null;
	        mountData.backDelType = 0;
	        mountData.virtualFS = "";
	        mountData.vituralHL = "";
	        mountData.eventType = 0;
	        mountData.requestToken = "";
	        mountData.vssBitMap = 0;
	        mountData.vssRMSList = "";
	        mountData.vssRestOpts = "";
	        mountData.fromDate = new Date();
	        DDateUtils.dateSetMinusInfinite(mountData.fromDate);
	        mountData.toDate = new Date();
	        DDateUtils.dateSetMinusInfinite(mountData.toDate);
	        mountData.isFromToSet = false;
	        mountData.bIsFSCaseSensitive = false;
	        mountData.bIsMacHfsFS = false;
	        mountData.bLockGroup = false;
	        mountData.bIsolateGroup = false;
	        mountData.altDb2DbName = "";
	        mountData.altDb2DbPath = "";
	        mountData.altDb2DbLogPath = "";
	        mountData.altDb2DbContPath = "";
	        mountData.bInplace = false;
	        mountData.owner = "";
	        mountData.bInstantRestore = false;
	        mountData.vmDataStore = "";
	        mountData.vmName = "";
	        mountData.vmDataCenter = "";
	        mountData.vmHost = "";
	        mountData.vmAutoStart = 2;
	        mountData.vmIscsiPort = 0;
	        mountData.vmIscsiAdapter = "";
	        mountData.vmIscsiServerIp = "";
	        mountData.vmTmpDataStore = "";
	        mountData.vmDiskProvision = 0;
	        mountData.veBackupNode = "";
	        mountData.vmOsType = vmOsType;
	        mountData.vmExportFs = "no";
	        mountData.vmExportParams = "";
	 
	        // Any OS type other than "LINUX", compared without regard to case, gets the Windows
	        // mount point.
	        if(vmOsType.equalsIgnoreCase("LINUX")) {
	        	mountData.vmMountPoint = "/tsmmount/";
	        } else {
	        	mountData.vmMountPoint = "C:\\tsmmount\\";
	        }
	        
	        mountData.vmMountTag = "file_restore";
	        
	        mountData.vmMountId = mntID;
	       
	 
	        mountData.vmMountUser = user;
	        mountData.vmMountType = "FILERESTORE";
	        mountData.vmMountDatamoverHost = "";
	 
	        try {
				// If the local host name cannot be resolved, the request is still sent with an
				// empty initiating host.
				mountData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e1) {
				mountData.vmMountInitiatingHost = "";
			}
	        mountData.vmMountBrowserHost = browserHostName;

	        // Call DSM restore function 
		  	VerbDiBeginTxn 	verbDiBeginTxn;
		  	VerbDiRestore 	verbDiRestore;
		  	VerbHeader 		verbHeader;
		  	
		  	verbDiBeginTxn = new VerbDiBeginTxn();     	
		  	verbDiRestore = new VerbDiRestore(mountData, (short)0);     		     	
		  	verbHeader = new VerbHeader(true, 71936);
		  	
		  	try {
		  		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		  		
		  		// The begin-transaction verb is sent with flushFlag false and the restore verb
		  		// with flushFlag true. Both must go out in this order before the reply is read.
		  		flushFlag = false;
		  		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		  			return rc;
		  		
		  		verbStream = verbDiRestore.getVerb(imGetSessID());     			     		
		  		
		  		flushFlag = true;
			  	FLRTrace.trace("Sending verbDiRestore");
		  		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		  			return rc;
		  		
		  		BufferedInputStream inputStream = sessObj.sessRecvVerb();     	
		  		
		  		// Reading continues until an end-transaction verb arrives. Any number of
		  		// statistics verbs may come before it. Any other verb code ends the call with 181.
		  		do {
		  			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
		  		    	FLRTrace.trace("Response received");		  		    
		  		    	// Only -51, -60 and 181 from the header parse mark the session as having a
		  		    	// communication error. Any other non-zero code is returned without that
		  		    	// flag.
		  		    	if ((rc == -51) || (rc == -60) || (rc == 181)){
		  		    		sessObj.sessCommError = true;
		  		    	}
		  		    	return rc;
		  			}
		  			
		  			switch(verbHeader.getVerbCode()) {
		  				case 68608:
		  					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);			
		  					if ((rc = verbDiEndTxn.setVerb(inputStream,
		  							verbHeader.getLength(),
		  							imGetSessID())) != 0) {
		  						FLRTrace.trace(verbDiEndTxn.toString());
		  						if ((rc == -51) || (rc == -60)){
		  			    			sessObj.sessCommError = true;
		  			    		}
		  						return rc;
		  					}
		  					
		  					// From here on rc holds the result carried by the end-transaction
		  					// verb, and that value is what the method returns.
		  					rc = verbDiEndTxn.getElements();
		  					done = true;	
			  				break;
		  				case 80384:
		  	  				VerbDiNewStats  verbDiNewStats = new  VerbDiNewStats(verbHeader);		      		
		  					if ((rc = verbDiNewStats.setVerb(inputStream, 
		  							verbHeader.getLength(), imGetSessID())) != 0) {
		  						if ((rc == -51) || (rc == -60)){
		  			    			sessObj.sessCommError = true;
		  						}
		  						return rc;
		  					}
		  					// This repeats the guard used when the history row was created. With a
		  					// null or empty user there is no row, and progress is not recorded.
		  					if (user != null && !user.isEmpty()) {
			  					DccStatusBlock statusBlock = new DccStatusBlock();
				  				statusBlock.miniStatList = new DFcgLinkedList(false);
				  				verbDiNewStats.getElements(statusBlock);
				  				// Assume you just need to read one element
				  				if (statusBlock.miniStatList.GetNumItems() > 0) {
				  					DccMiniStat stat = (DccMiniStat)statusBlock.miniStatList.GetItemAt(0).dataItem;
		  							// Progress only moves forward, and only the first mini-stat of
		  							// each statistics verb is read. A repeated or lower percentage
		  							// causes no database write.
		  							if (stat.progPercent > progress) {
			  	  		                updateMountHistoryInDb(dbService, mountHistory, stat.progPercent, "Running", (restoreType == 47));
		  	  		                progress = stat.progPercent;
		  							}
		  						} 
		  					}
		  					break;
		  				default:
		  					rc = 181;
		  					return rc;
		  			}
		  		} while (!done);
		  	} catch (IOException ioe) {
		  		FLRTrace.trace("Got exception=" + ioe.getMessage());
		        FLRLog.log(Level.ERROR, (short)-60, ioe);
		  		// Any I/O failure while sending or reading marks the session through option 31 and
		  		// is reported as -60.
		  		sessObj.sessSetBool((short)31, true);
		  		return -60;
		  	}

	      	// The history row is deleted only here, after the end-transaction verb has been read.
	      	// Every earlier return leaves the row with its last progress and a "Running" state. It
	      	// is deleted even when the end-transaction result is non-zero.
	      	if (mountHistory != null) {
	      		dbService.deleteMountInfoHistory(mountHistory);
	      	}
	      	
	      	FLRTrace.exit(rc);
	  		return rc;
		} else {
	    	FLRLog.log(Level.ERROR, (short)6841);
      		FLRTrace.trace("Recovery point list is empty. Return rc="+ 6841);
	    	rc = (short)6841;
	      	FLRTrace.exit(rc);
	  		return rc;
		}		
  	}

	/**
	 * Dismount that passes the caller's history record and an alternate backup id on to the
	 * request.
	 */
	@Override
	public RCObject doDismount(FlrSessionContext flrCtx, String mountId, String backupId, String altBackupId, IMountInfoHistory mountHistory) {
	    // Log input
	    com.ibm.flr.log.FLRTrace.entry(flrCtx, mountId, backupId);

	    // Log activity 
	    com.ibm.flr.log.FLRActivityLog.dismountStart(flrCtx, backupId, mountId);

	    // Initialize response 
	    String vmName = ((flrCtx != null) ? flrCtx.getVmName() : "");
	    String dcNodeName = (flrCtx != null) ? flrCtx.getAuthenticationInfo().getDcNodeName() : "";
	    String userName = (flrCtx != null) ? flrCtx.getAuthenticationInfo().getUserName() : "";
	    com.ibm.flr.log.FLRTrace.trace("Starting dismount for mountId: " + mountId + ", VM: " + vmName + ", backupId: " + backupId);

	    // Dismount response object 
	    RCObject authRCObject = new RCObject(getCADStatus());

	    if (authRCObject.isOK()) { 
	    	com.ibm.flr.log.FLRTrace.trace("Connection OK, VM dismount initiated.");
	        
	        // Dismount the VM 
	        authRCObject.setRCAndMapMsg(imMountForFLR((byte)47, Long.parseLong(backupId), vmName, "", userName, "", dcNodeName, mountId, Long.parseLong(altBackupId), mountHistory, false, true));
	        if (!authRCObject.isOK()) {
	    	    com.ibm.flr.log.FLRTrace.trace("FR VM dismount failure: mountId: " + mountId + " DSM Message: " + authRCObject.toString());
		        com.ibm.flr.log.FLRLog.log(Level.ERROR, authRCObject.getRC());
	        } else {
	    	    com.ibm.flr.log.FLRTrace.trace("FR VM dismount SUCCESSFUL! mountId: " + mountId);
	        }
	    } 
	      
	    // Log activity 
	    com.ibm.flr.log.FLRActivityLog.dismountFinish(flrCtx, backupId, mountId, authRCObject.getRC());
	      
	    // Trace return values and return 
	    com.ibm.flr.log.FLRTrace.exit(authRCObject);
	    return authRCObject;
	}

	/**
	 * Same flow as the other doMount, but the caller's history record and dismount flag are passed
	 * on to the mount request.
	 */
	@Override
	public RCObject doMount(String backupId, String vmName, String browserHostname, String user, String vmOsType, String dcNodeName,
			List<RecoveryPoint> recoveryPoints, MountInfo mountInfo, IMountInfoHistory mountHistory,
			boolean bDismountMount) {

		com.ibm.flr.log.FLRTrace.entry(backupId, vmName, browserHostname, user, vmOsType);
		com.ibm.flr.log.FLRTrace.trace("Starting mount for VM: " + vmName + ", backupId: " + backupId + ", dcNodeName: " + dcNodeName);
		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			com.ibm.flr.log.FLRTrace.trace("Connection OK, VM mount initiated.");

			// Initialize ID and variables 
			long bId = 0;

			try {
				bId = Long.parseLong(backupId);
			} catch (NumberFormatException e) {
				// bId will be 0
			}


			// A mount has no alternate backup id, so 0L is passed, together with the caller's
			// history record.
			rcObj.setRCAndMapMsg(imMountForFLR((byte) 46, bId, vmName, 
					browserHostname, user, vmOsType, dcNodeName, "", 0L, 
					mountHistory, true, bDismountMount));

			mountInfo.setStatusRC(rcObj.getRC());

			if (!rcObj.isOK()) {
				com.ibm.flr.log.FLRLog.log(Level.ERROR, rcObj.getRC());
				com.ibm.flr.log.FLRTrace.trace("FR mount failure: DSM Message: " + rcObj.toString());
			} else {
				// Initialize mount data and volume lists
				ArrayList<MountData> mountData = new ArrayList<MountData>();
				ArrayList<VolumeInfo> mountedVolumes = new ArrayList<VolumeInfo>();

				// Update mount info with identifiers
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(user);
				mountInfo.setBackupId(backupId);
				mountInfo.setMountedVolumes(mountedVolumes);

				short rc = imQueryMount(vmName, dcNodeName, mountData, vmOsType);

				if (rc == 0) {
					RecoveryPoint rp = null;

					// Load info from the first mount with a matching recovery point into mount info 
					for (MountData mount : mountData) {
						rp = findRecoveryPoint(recoveryPoints, mount, backupId); 

						if (null != rp) {
							// If multiple disks are mounted propagate all the details into the mount info
							for (MountedVolumeData vol : mount.mountedVolumesList) {
								VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);

								// Add mounted volume to volumes information
								mountedVolumes.add(volumeInfo);
							}

							mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1);
							mountInfo.setMountType(mount.mountType);

							mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
							mountInfo.setMountId(Integer.valueOf(mount.uiMountID).toString());
							mountInfo.setBackupDate(rp.getBackupDate());
							mountInfo.setMountPoint(mountedVolumes);
							mountInfo.setDcNodeName(mount.dcNodeName);

							com.ibm.flr.log.FLRTrace.trace("Found mount info: " + mount.toString());
							break;
						}
					}

					if (null == rp) {
						com.ibm.flr.log.FLRLog.log(Level.ERROR, (short)115); 
						rcObj.setRC((short)115);
						rcObj.setMsg("** Unexpected error - no recovery point found for backup " + backupId);
						com.ibm.flr.log.FLRTrace.trace("Unexpected error - no recovery point found for backup " + backupId);
					}
				}
			}
		}

		com.ibm.flr.log.FLRTrace.exit(rcObj);
		return rcObj;
	}

	private short imMountForFLR(byte restoreType, long backupId, String vmName,
			String browserHostName, String userName, String vmOsType, String dcNodeName, String mountId,
			long altBackupId, IMountInfoHistory mountHistory, boolean bDeleteMountHistory, boolean bDismountMount)
	{
		FLRTrace.entry(backupId, browserHostName, vmName, userName, vmOsType);
		short rc = 0;
		boolean done = false;
		imRestoreIn mountData = new imRestoreIn();
		ArrayList<RecoveryPoint> recoveryPointList = new ArrayList<RecoveryPoint>();
		RecoveryPoint recoveryPoint;
		MountInfoHistoryDao dbService = null;
		short mntID=0;
		int progress = 0;
		try 
		{
			// A mountId that is null, non-numeric or outside the short range leaves vmMountId at
			// 0.
			mntID = Short.parseShort(mountId);
	    } catch(NumberFormatException e) 
	    {
	    }
		
		// Calling imRecoveryPoints() to get the information needed for the imRestore call
		
		rc = imRecoveryPoints(vmName, backupId ,dcNodeName, true, recoveryPointList);
		
		// The query includes inactive versions. With backupId 0, every backup matches and only the
		// first returned is mounted.
		if (rc != 0)
		{
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Unable to get recover point information for VM=" + vmName + ", backupId=" + backupId +
					", dcNodeName=" + dcNodeName);
			FLRTrace.exit(rc);
			return rc;		
		}
		
		if (recoveryPointList.isEmpty() == false)
		{
			// Populate imRestoreIn data structure for imRestore call
			
			recoveryPoint = recoveryPointList.get(0);
			
			// Look up the mount history of this backup and user, create one if none exists.
			dbService = new MountInfoHistoryDao();
			if (userName != null && !userName.isEmpty())
			{
				long backupIdKey = 0;
				List<IMountInfoHistory> mntInfoList = null;
				// A non-zero altBackupId replaces backupId as the key for the history lookup and,
				// for non-46 types, for the new history row.
				if (altBackupId != 0) {
					backupIdKey = altBackupId;
				} else {
					backupIdKey = backupId;
				}
				mntInfoList = dbService.getMountInfoHistoryByBackupAndUser(Long.toString(backupIdKey), userName);
				// Only the last matching history entry is kept. If there is none, the mountHistory
				// passed in is used, so callers must pass a non-null object whenever userName is
				// set.
				for(IMountInfoHistory mntJob: mntInfoList) {
					mountHistory = mntJob;
				}
				if (mountHistory.getUID() == null) {
					// Type 46 records the real backupId and disk count. Other types record
					// backupIdKey with zero disks.
					if (restoreType == 46) {
						mountHistory = createMountJobInDb(dbService, (MountInfoHistory)mountHistory, backupId, mountId, userName, recoveryPoint.getNumDisks(), "Running", false);
					} else {
						mountHistory = createMountJobInDb(dbService, (MountInfoHistory)mountHistory, backupIdKey, mountId, userName, 0, "Running", true);
					}
					if (mountHistory == null) {
						FLRTrace.trace("Error creating MountInfoHistory from database, rc=" + -1);
						return -1;
					}
				}
			}

			mountData.nodeName = sessObj.getAuthNodeName();
			mountData.fs = recoveryPoint.getFs();
			mountData.hl = recoveryPoint.getHl();
			mountData.ll = recoveryPoint.getLl();
		    mountData.destination = "";
		    mountData.restoreType = restoreType;
		    mountData.dsmObjectType = 1;
		    mountData.finished = true;
		    mountData.fsID = recoveryPoint.getFsId();
		    
		    // Convert the B&R timestamp back to TSM's versIdHi and versIdLow
		    mountData.versIdHi = (int) Long.rotateRight(backupId, 32);
		    // The low 32 bits become versIdLo and the rotated high word above becomes versIdHi,
		    // which reverses the packing in imRecoveryPoints. For example, backupId
		    // 0x0000000500000007 gives versIdHi 5 and versIdLo 7.
		    mountData.versIdLo = (int) (backupId & 0xFFFFFFFFL);
		    mountData.restoreOrder1 = 0;
		    mountData.restoreOrder2 = 0;
		    mountData.restoreOrder3 = 0;
		    mountData.restoreOrder4 = 0;
		    mountData.restoreOrder5 = 0;
		    mountData.objState = 2;
		    mountData.objInfo = recoveryPoint.getObjInfo();
		    mountData.fullyWildcarded = false;
		    mountData.wildcarded = false;
		    mountData.procSubDirs = 2;
		    mountData.restEntireFileSpace = false;
		    mountData.restoreVolInfo = false;
		    mountData.replaceFile = 1;
		    mountData.overwrite = 2;
		    mountData.restoreIfNewer = false;
		    mountData.dirsOnly = false;
		    mountData.filesOnly = false;
		    mountData.preservePath = 1;
		    mountData.pitDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.pitDate);
		    mountData.skipNTSecurity = true;
		    mountData.skipNTPermissions = true;
		    mountData.tapePrompt = false;
		    mountData.description = null;
		    mountData.restHives = 0;
		    mountData.restoreRegistry = false;
		    mountData.regActivate = false;
		    mountData.imageSizeHi = 0;
		    mountData.imageSizeLo = 0;
		    mountData.imageIncremental = false;
		    mountData.imageDeleteFiles = false;
		    mountData.imageInsertDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.imageInsertDate);
		    mountData.objectSetName = "";
		    mountData.bsIsLocal = false;
		    mountData.objType = 0;
		    mountData.groupType = 0;
		    mountData.groupObjIdHi = 0;
		    mountData.groupObjIdLo = 0;
		    mountData.baseObjInfo = null;
		    mountData.baseRestoreOrder1 = 0;
		    mountData.baseRestoreOrder2 = 0;
		    mountData.baseRestoreOrder3 = 0;
		    mountData.baseRestoreOrder4 = 0;
		    mountData.baseRestoreOrder5 = 0;
		    mountData.insDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.insDate);
		    mountData.isGroupLeader = false;
		    mountData.tocSetToken = 0;
		    mountData.nlsMsgId = 0;
		    mountData.groupPathName = "";
		    mountData.wasType = 0;
		    mountData.wasInstanceName = "";
		    mountData.bIsWasFile = false;
		    mountData.bActivatedb = false;
		    mountData.bApplyLogs = false;
		    mountData.actionType = 0;
		    mountData.domCfgPath = "";
		    mountData.optFilePath = "";
		    mountData.qryRespData = null;
		    mountData.backDelType = 0;
		    mountData.virtualFS = "";
		    mountData.vituralHL = "";
		    
			mountData.eventType = 0;
			mountData.requestToken = "";
			mountData.vssBitMap = 0;
			mountData.vssRMSList = "";
			mountData.vssRestOpts = "";
			mountData.fromDate = new Date();
			DDateUtils.dateSetMinusInfinite(mountData.fromDate);
			mountData.toDate = new Date();
			DDateUtils.dateSetMinusInfinite(mountData.toDate);
			mountData.isFromToSet = false;
			mountData.bIsFSCaseSensitive = false;
			mountData.bIsMacHfsFS = false;
			mountData.bLockGroup = false;
			mountData.bIsolateGroup = false;
			mountData.altDb2DbName = "";
			mountData.altDb2DbPath = "";
			mountData.altDb2DbLogPath = "";
			mountData.altDb2DbContPath = "";
			mountData.bInplace = false;
			mountData.owner = "";
			
			// VM specific fields
			mountData.bInstantRestore = false;
			mountData.vmDataStore = "";
			mountData.vmName = "";
			mountData.vmDataCenter = "";
			mountData.vmHost = "";
			mountData.vmAutoStart = 2;
			mountData.vmIscsiPort = 0;
			mountData.vmIscsiAdapter = "";
			mountData.vmIscsiServerIp = "";
			mountData.vmTmpDataStore = "";
			mountData.vmDiskProvision = 0;
			mountData.veBackupNode = "";
			mountData.vmOsType = vmOsType;		
			mountData.vmExportFs = "no";
			mountData.vmExportParams = "";
			
			// vmOsType must not be null. Any value other than LINUX, in any case, gets the Windows
			// mount point.
			if (vmOsType.equalsIgnoreCase("LINUX"))
			{
				mountData.vmMountPoint = "/tsmmount/";
			}
			else
			{
				mountData.vmMountPoint = "C:\\tsmmount\\";
			}
			
			mountData.vmMountTag = "file_restore";
			mountData.vmMountId = mntID;
			mountData.vmMountUser = userName;
			mountData.vmMountType = "FILERESTORE";
			
			mountData.vmMountDatamoverHost = "";
			try 
			{
				// If the local host name cannot be resolved, the mount continues with an empty
				// initiating host.
				mountData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			} 
			catch (UnknownHostException e) 
			{
				mountData.vmMountInitiatingHost = "";
			}
			mountData.vmMountBrowserHost = browserHostName;
			
			// Issue a BEGINTXN, then imRestore(), nothing in reply to imRestore() can be confirmed
				
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
			VerbDiRestore verbDiRestore = new VerbDiRestore(mountData, (short) 0);
			VerbHeader verbHeader = new VerbHeader(true, 71936);
			
			// Send the verb data to CAD
			
			try
			{
				byte request[] = verbDiBeginTxn.getVerb(imGetSessID());
				// BEGINTXN is sent unflushed so that it goes out together with the flushed restore
				// verb that follows.
				this.flushFlag = false;
				
				// Send the verb data to the CAD service
				if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
				{
					return rc;
				}
				
				request = verbDiRestore.getVerb(imGetSessID());
				this.flushFlag = true; // "Flush request data immediately"
				FLRTrace.trace("Sending verbDiRestore");
				if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
				{
					return rc;
				}
				
				BufferedInputStream rawVerbStream = sessObj.sessRecvVerb();
				
				while(true)
				{
					// Decode the response header information
					if ((rc = verbHeader.parseHeader(rawVerbStream)) != 0)
					{
						FLRTrace.trace("Response received");
						// These codes mark the session as having a communication error; 181 is
						// included here but not in the query loop.
						if (rc == -51
								|| rc == -60
								|| rc == 181)
						{
							sessObj.sessCommError = true;
						}
						return rc;
					}
				
					// Set and populate the appropriate verb based on the header
					// information
					switch(verbHeader.getVerbCode())
					{
						case 80384:
							VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
							if ((rc = verbDiNewStats.setVerb(rawVerbStream, verbHeader.getLength(),
									imGetSessID())) != 0)
							{
								if (rc == -51 ||
										rc == -60)
								{
									sessObj.sessCommError = true;				
								}
								return rc;
							}
							if (userName != null && !userName.isEmpty())
							{
								// Store the progress in the mount history
								DccStatusBlock statusBlock = new DccStatusBlock();
								statusBlock.miniStatList = new DFcgLinkedList(false);
								verbDiNewStats.getElements(statusBlock);
								// Only the first mini-stat in the status block is read.
								if (statusBlock.miniStatList.GetNumItems() > 0) {
									DccMiniStat stat = (DccMiniStat) statusBlock.miniStatList.GetItemAt(0).dataItem;
									// Progress is stored only when the reported percentage rises.
									// When bDismountMount is set, restore type 46 maps into 50-100
									// and other types into 0-50, using integer division: 41 gives
									// 70 or 20.
									if (stat.progPercent > progress) {
										int percent = (int)(stat.progPercent);
										if (bDismountMount) {
											if (restoreType == 46) {
												percent = 50 + (percent/2);

											} else {
												percent = percent / 2;
											}
										}
										// The last argument is true only for restore type 47.
										updateMountHistoryInDb(dbService, mountHistory, percent, "Running", (restoreType == 47));
										progress = percent;
									}
								}
							}
							break;
					
						case 68608:
							VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
							if ((rc = verbDiEndTxn.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
							{					
							    FLRTrace.trace(verbDiEndTxn.toString());
							    
								if (rc == -51 ||
									rc == -60)
								{
									sessObj.sessCommError = true;				
								}
								return rc;
							}
							
							rc = verbDiEndTxn.getElements();
							done = true;
							break;
							
						// Any other verb, including a confirmation request, ends the mount with
						// 181, because nothing sent in reply to the restore is confirmed.
						default:
							
							// An unknown response was received.
							
							return 181;
					}
					
					if (done)
						break;
				}				
			}
			catch(IOException e)
			{
				FLRTrace.trace("Got exception=" + e.getMessage());
	    		
	    		FLRLog.log(Level.ERROR, (short) -60, e);
	    		
	    		// Mark the session as bad.
				
				sessObj.sessSetBool((short) 31, true);
				// An IOException marks the session bad and is reported as -60, the same code that
				// flags a communication error in the loops.
				return -60;
			}
			// History is deleted only after END TXN is received. Every earlier return leaves the
			// row in place.
			if ((mountHistory != null) && (bDeleteMountHistory)) {
				dbService.deleteMountInfoHistory(mountHistory);
			}
		}
		else
		{
			// An empty recovery point list with a successful query is reported as 6841.
			rc = 6841;
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Recovery point list is empty. Return rc=" + rc);
		}
		
		// Return results
		
		FLRTrace.exit(rc);
		return rc;
	}
	
	/**
	 * Returns the first point whose backupId matches, and only if the mount's uiBackupID also
	 * matches and its type is FILERESTORE. Otherwise, including for an empty list, it returns
	 * null.
	 */
	private RecoveryPoint findRecoveryPoint(List<RecoveryPoint> recoveryPoints, MountData mount, String backupId)
	{
		RecoveryPoint rp=null;
		boolean bFound = false;
		
		for (RecoveryPoint recoveryPoint : recoveryPoints) {
			rp = recoveryPoint;
			if (Long.toString(rp.getBackupId()).equals(backupId)) {
				if(Long.toString(mount.uiBackupID).equals(backupId)) {
					if("FILERESTORE".equals(mount.mountType)) {
						bFound = true; 
						break;
					}
				}
			}
		}
		// rp still holds the last element visited, so it is cleared when nothing matched.
		if (!bFound) rp = null;
		
		return rp;
	}
	
	@Override
	public short closeSession()
	{
		FLRTrace.entry();
		short rc = 0;
		
		FLRTrace.trace("Closing CAD session: " + imGetSessID());
		
		if(sessObj != null)
		{
			// The session is terminated only after the close succeeds. With no sessObj, rc stays 0
			// and the close is logged as successful.
			rc = sessObj.sessClose(imGetSessID());
			
			if (rc == 0)
				rc = sessObj.sessTerminate();
		}
		
		// Evaluate return code
		
		if (rc != 0)
		{
			FLRTrace.trace("An error occured closing the following CAD session: " + imGetSessID());
			FLRLog.log(Level.ERROR, rc);
		}
		else
		{
			FLRTrace.trace("The following CAD session was successfully closed: " + imGetSessID());
		}
		
		FLRTrace.exit(rc);
		return rc;
		
	}

	@Override
	public RCObject getRecoveryPoints(String vmName, String backupId, String dcNodeName, boolean inactive, ArrayList<RecoveryPoint> data)
	{
		FLRTrace.entry(vmName, backupId);
		FLRTrace.trace("Starting query for Recovery Points for VM: " + vmName + ", dcNodeName: " + dcNodeName);
		RCObject qryRecoveryPointsObject = new RCObject(this.getCADStatus());
		
		// convert the string backupId to a long value
		
		long bId = 0;
		
		try 
		{
			// An unparseable or null backupId stays 0, and imRecoveryPoints treats 0 as selecting
			// every backup.
			bId = Long.parseLong(backupId);
	    } catch(NumberFormatException e) 
	    {
	    }
		
		// When CAD status is not OK, the status object is returned and data is left unchanged.
		if(qryRecoveryPointsObject.isOK())
		{
			FLRTrace.trace("Connection OK, query recovery points initiated.");
			qryRecoveryPointsObject.setRCAndMapMsg(imRecoveryPoints(vmName, bId, dcNodeName, inactive, data));
			
			if(!qryRecoveryPointsObject.isOK())
			{
				FLRTrace.trace("FR query recovery points failure: DSM Message: " + qryRecoveryPointsObject.toString());
				FLRLog.log(Level.ERROR, qryRecoveryPointsObject.getRC());
			}
			else
			{
				FLRTrace.trace("Query Recovery Points success.");
			}
		}
		FLRTrace.exit(qryRecoveryPointsObject);
		return qryRecoveryPointsObject;
	}
	
	private short imRecoveryPoints(String vmName, long backupId, String dcNodeName, boolean inactive, ArrayList<RecoveryPoint> data)
	{
		FLRTrace.entry(vmName, backupId);
		short rc = 0;
		boolean done = false;
		
		// Null vmName or data returns 109 before any session work.
		if(vmName == null || data == null)
			return 109;
			
		// Ensure that we have a session started and validated.
		
		if((rc = imCheckSess()) != 0)
		{
			FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject(this.getCADStatus());
			
			// A failed session check is ignored when the CAD status still reports OK.
			if(!rcObj.isOK())
			{
				return rcObj.getRC();
			}
			else
			{
				rc = 0;
			}
		}
		
		// Issue a BEGINTXN, then issue the QUERY and recv the data.
		
		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		imBackQryIn inputData = new imBackQryIn();
		inputData.hl = "*";
		inputData.ll = vmName;
		inputData.nodeName = dcNodeName;
		inputData.objType = 20;
		inputData.owner = sessObj.sessGetString((short) 39);
		// An empty session owner is replaced by the wildcard "*".
		if (inputData.owner.equals("")) inputData.owner = "*";
		// inactive selects objState 0xff instead of 1. Returned points are flagged active only
		// when objState is 1.
		if (inactive == true) {
			inputData.objState = 0xff;
		} else {
			inputData.objState = 1;
		}
		inputData.defunct = 1;
		inputData.ordering = 0;
		inputData.sysObjType = Integer.MIN_VALUE;//0x80000000
		inputData.vssType = 99;//0x63
		inputData.requestToken = "DETAIL";
		inputData.backupDest = 3;
		
		VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);
		VerbHeader verbHeader = new VerbHeader(true, 122688);
		imBackQryRet outputData = null;
		
		// Send the verb data to CAD
		
		try
		{
			byte request[] = verbDiBeginTxn.getVerb(imGetSessID());
			this.flushFlag = false;
					    	
			// Send the verb data to the CAD service
			
			if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			{
				return rc;
			}
			
			// Send the query to the CAD service
			
			request = verbDiBackQry.getVerb(imGetSessID());
			
			this.flushFlag = true; // Flush request data immediately
			
			if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			{
				return rc;
			}
			
			// Obtain the raw verb stream
			
			BufferedInputStream rawVerbStream = sessObj.sessRecvVerb();
			
			while(true)
			{
				// Decode the response header information
				
				if ((rc = verbHeader.parseHeader(rawVerbStream)) != 0)
				{
					if (rc == -51
							|| rc == -60)
					{
						sessObj.sessCommError = true;
					}
					return rc;
				}
			
				// Set and populate the appropriate verb based on the header
				// information
				
				switch(verbHeader.getVerbCode())
				{
					case 68608:
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						rc = verbDiEndTxn.getElements();
						done = true;
						break;
					
					// Handle a confirmation request from the CAD
					case 68864:
						// A confirmation request is answered with a VerbDiResponse, sent with the
						// flush flag still set from the query, and the loop keeps reading.
						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
			            
			            request = verbDiResponse.getVerb(imGetSessID());
			            
			        	// Send the verb data to the CAD service
			        	if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			        	{
			        		return rc;
			        	}
			        	
					break;
						
						
					case 70656:
						VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
						if ((rc = verbDiBackQryResp.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						outputData = new imBackQryRet();
						// sysObjType is copied before getElements so the response is decoded with
						// the same value the query sent.
						outputData.sysObjType = inputData.sysObjType;
						verbDiBackQryResp.getElements(outputData);
						// ByteBuffer is big-endian by default, so versIdHi fills the top 32 bits
						// and versIdLo the bottom. For example, hi 5 and lo 7 give 21474836487; a
						// negative lo keeps its raw bits, so -1 becomes 0xFFFFFFFF in the low
						// word.
						long objId=ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);
						VmObjInfo objInfo = new VmObjInfo(outputData.objInfo);
						
						// A backupId of 0 selects all backups
						if ((backupId == 0L) || (backupId == objId)) {
						
							RecoveryPoint p=new RecoveryPoint();
							
							p.setBackupId(objId);
							p.setFs(outputData.fsName);
							p.setFsId(outputData.fsID);
							p.setGroupId(objId);
							// hl is always set to \FULL, whatever the server returned; the mount
							// uses this value as its hl.
							p.setHl("\\FULL");
							p.setLl(outputData.ll);
							String isoDate = FlrDateUtils.timeToISOFormat(outputData.insDate);
							p.setBackupDate(isoDate);
							p.setObjInfo(outputData.objInfo);
							p.setNumDisks(outputData.vmNumDisks);
							// A backup counts as local only when vmInfoBackupOrigin is 2.
							p.setIsLocalBackup(objInfo.vmInfoBackupOrigin == 2);
							p.setDisplayStr(outputData.displayStr);
							p.setMcName(outputData.mcName);
							p.setIsActiveBackup(outputData.objState == 1);
							p.setRequestToken(outputData.requestToken);
							
							data.add(p);
						}
						break;
						
					default:
						
						// An unknown response was received.
						return 181;
				}
				
				if (done)
					break;
			}
		}
		catch(IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
    		
    		FLRLog.log(Level.ERROR, (short) -60, e);
    		
    		// Mark the session as bad.
			
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		
		// An END TXN result of 121 is returned as success.
		if (rc == 121)
		{
			rc = 0;
	    }
		FLRTrace.exit(rc);
		return rc;
	}

    /**
     * method <b>queryDirEntries</b>
     * <p>Function: Find all directories/files at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryDirEntries(String nodename, String filespace, short fsId, short codePage, String path, boolean inactive,
            List<BaClientDirEntryInfo> results) {
        FLRTrace.trace("Begin Dir/Files Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path);

        // When the CAD status is not OK, no query runs, results are left untouched, and that
        // status is returned.
        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for dirs/files initiated.");
            rcObj.setRCAndMapMsg(imQueryDirEntries(nodename, filespace, fsId, codePage, path, inactive, results));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query dirs/files failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for dirs/files success.");
            }
        }
        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>imQueryDirEntries</b>
     * <p>Function: Get DSMVerbs to query the specified path within a filespace.</p>
     */
    private short imQueryDirEntries(String nodename, String filespace, short fsId, short codePage, String path, boolean inactive,
            List<BaClientDirEntryInfo> results) {
        FLRTrace.entry(new Object[] { nodename, filespace, path, inactive });
        short rc = 0;
        boolean done = false;

        // A null node or filespace returns 109 before the session is checked or any verb is sent.
        if (nodename == null || filespace == null) {
            return 109;
        }

        // A failing session check is not final. The CAD status is read again, and if it is OK the
        // query goes ahead with rc reset to 0.
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            } else {
                rc = 0;
            }
        }

        // Define DSMVerbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        imBackQryIn inputData = new imBackQryIn();

        inputData.hl = path;
        // The low-level name is the session's directory delimiter followed by "*", so the query
        // covers the entries directly under path.
        String dirdelim = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();
        inputData.ll = dirdelim + "*";
        inputData.nodeName = nodename;
        inputData.objType = 5;
        inputData.fsName = filespace;
        inputData.fsID = fsId;
        inputData.codePage = codePage;
        inputData.owner = sessObj.sessGetString((short) 39);
        // An empty owner from the session is replaced by "*", the same owner the archive query
        // always uses.
        if (inputData.owner.equals("")) {
            inputData.owner = "*";
        }
        // Inactive queries use object state 255; otherwise only state 1 is requested. queryBackups
        // always passes 255.
        inputData.objState = (inactive ? (short) 255 : (short) 1);
        inputData.defunct = 1;
        inputData.ordering = 1;
        inputData.copyGroup = 0;
        inputData.mgmtClass = 0;
        inputData.isNas = false;
        // Name matching is case-insensitive only on Windows.
        inputData.bIsFSCaseSensitive = (!ConfigUtils.isWindows());
        inputData.bIsMacHfsFS = true;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        VerbHeader verbHeader = new VerbHeader(true, 122688);

        imBackQryRet outputData = null;

        try {

            // Begin transaction

            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());

            // flushFlag is an inherited field, not a local. The begin-transaction verb goes out
            // with it false, and only the query verb that follows sets it true before the reply
            // stream is read.
            flushFlag = false;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Back Query

            verbStream = verbDiBackQry.getVerb(imGetSessID());

            // The confirm response later in the loop reuses this field, so it is still true when
            // that response is sent.
            flushFlag = true;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // Reads verbs until the end-transaction verb arrives. Confirms are answered, and each
            // query response adds one entry. Entries already added stay in results when the loop
            // returns early with an error.
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    // Return codes -51 and -60 mark the session as having a communication error
                    // before returning. Other nonzero codes return without touching the session.
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68864:
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }
                    break;

                case 70656:
                    VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                    if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    // A new imBackQryRet is made for each response, so entries never share output
                    // fields. sysObjType is copied from the request before the response elements
                    // are read into it.
                    outputData = new imBackQryRet();
                    outputData.sysObjType = inputData.sysObjType;
                    verbDiBackQryResp.getElements(outputData);

                    BaClientDirEntryInfo dirEntryInfo = new BaClientDirEntryInfo();
                    dirEntryInfo.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
                    dirEntryInfo.setFsId(outputData.fsID);
                    dirEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                    dirEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                    dirEntryInfo.setReparseTag(outputData.reparseTag);
                    dirEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);
                    
                    // if it's reparse point, get the reparse tag description
                    if (outputData.bIsWindowsReparsePoint) {
                    	String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                    	dirEntryInfo.setReparseDescription(reparseDesc);
                    }

                    // Only objType 2 marks a directory; every other type is reported as a file.
                    if (outputData.objType == 2) {
                        dirEntryInfo.setIsDir(true);
                    } else {
                        dirEntryInfo.setIsDir(false);
                    }

                    // A negative fileSizeLo holds the low 32 bits as an unsigned value
                    if (outputData.fileSizeLo >= 0) {
                        // A non-negative low word is added as is. For example, hi 2 and lo 5 give
                        // 2 * 4294967296 + 5 = 8589934597.
                        dirEntryInfo.setSize(((long) outputData.fileSizeHi) * 0x100000000L + (long) outputData.fileSizeLo);
                    } else {
                        // Adding 0x100000000 undoes the sign of the low word. For example,
                        // fileSizeHi 1 and fileSizeLo -1 give 4294967296 + 4294967296 - 1 =
                        // 8589934591 bytes.
                        dirEntryInfo.setSize(((long) outputData.fileSizeHi) * 0x100000000L + 0x100000000L + (long) outputData.fileSizeLo);
                    }

                    // Determine if entry is a link or not
                    if (outputData.bIsWindowsReparsePoint) {
                    	// For reparse points, only these two tag values count as links; every
                    	// other tag is reported as not a link, whatever its type bits hold.
                    	if ((outputData.reparseTag == -1610612733)||
                    		(outputData.reparseTag == -1610612724)) {
                    		dirEntryInfo.setIsLink(true);
                    	} else {
                    		dirEntryInfo.setIsLink(false);
                    	}
                    } else {
                    	int typeVal = 0;
                        // The two objInfo bytes are joined with index 16 as the high byte and
                        // index 17 as the low byte into one type value.
                        typeVal = (((int) outputData.objInfo[16]) << 8) | ((int) outputData.objInfo[17]);

                        // Retrieve type field
                        if ((typeVal & 0x38 & ~8) != 0) {
                            dirEntryInfo.setIsLink(true);
                        } else {
                            dirEntryInfo.setIsLink(false);
                        }
                    }

                    results.add(dirEntryInfo);
                    break;

                case 68608:
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    // The final rc comes from the end-transaction verb, not from the individual
                    // responses.
                    rc = verbDiEndTxn.getElements();

                    done = true;

                    break;
                default:
                    // An unexpected verb code ends the query with 181. Entries appended before it
                    // remain in results.
                    return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }

        // A final return code of 121 is treated as success
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * method <b>queryLocalDirEntries</b>
     * <p>Function: Find all directories/files at the specified path for the specific filespace, for a local node</p>
     */
    @Override
    public RCObject queryLocalDirEntries(String node, String fileSystem, String path, List<BaClientLocalDirEntryInfo> results,
            boolean dirsOnly) {
        FLRTrace.trace("Begin Local Dir/Files Query for node: " + node + ", filesystem: " + fileSystem + ", path: " + path
                + ", dirsOnly: " + dirsOnly);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for local dirs/files initiated.");
            rcObj.setRCAndMapMsg(imQueryLocalDirEntries(node, fileSystem, path, results, dirsOnly));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query local dirs/files failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for local dirs/files success.");
            }
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>imQueryLocalDirEntries</b>
     * <p>Function: Get DSMVerbs to query the specified path within a filespace.</p>
     */
    private short imQueryLocalDirEntries(String nodename, String filesystem, String path, List<BaClientLocalDirEntryInfo> results,
            boolean dirsOnly) {
        FLRTrace.entry(new Object[] { nodename, filesystem, path, dirsOnly });
        short rc = 0;
        boolean done = false;

        // Define DSMAPI inputData
        imDirEntriesIn inputData = new imDirEntriesIn();
        inputData.dirsOnly = dirsOnly;
        inputData.filesOnly = false;
        // Both wildcard flags are set with an empty low-level name, so every entry under path is
        // returned, limited only by dirsOnly.
        inputData.subdirObjs = 2;
        inputData.fs = filesystem;
        inputData.hl = path;
        inputData.ll = "";
        inputData.isWildcarded = true;
        inputData.isFullyWildcarded = true;

        // The input data is filled before this check, but a null node or filesystem still returns
        // 109 before any verb is sent.
        if (nodename == null || filesystem == null) {
            return 109;
        }

        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            } else {
                rc = 0;
            }
        }

        // Define DSMVerbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiGetDirEntries verbDiGetDirEntries = new VerbDiGetDirEntries(inputData, (short) 5);
        // One response verb object is reused for every entry. Each entry gets its own
        // imDirEntriesRet, so entries never share output fields.
        VerbDiDirEntryResp verbDiDirEntryResp = new VerbDiDirEntryResp();
        VerbHeader verbHeader = new VerbHeader(true, 73472);

        try {
            // Begin transaction
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());

            flushFlag = false;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Get directory entries
            verbStream = verbDiGetDirEntries.getVerb(imGetSessID());

            flushFlag = true;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            VerbDiResponse verbDiResponse;
            VerbDiEndTxn verbDiEndTxn;
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68864:
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());

                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }
                    break;

                case 73472:
                    if ((rc = verbDiDirEntryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    imDirEntriesRet outputData = new imDirEntriesRet();
                    verbDiDirEntryResp.getElements(outputData);

                    BaClientLocalDirEntryInfo dirEntryInfo = new BaClientLocalDirEntryInfo();
                    dirEntryInfo.setFileSystem(TsmStringUtils.convertISOtoUTF8(outputData.fs));
                    dirEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                    dirEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                    dirEntryInfo.setReparseTag(outputData.reparseTag);
                    dirEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);

                    // if it's reparse point, get the reparse tag description
                    if (outputData.bIsWindowsReparsePoint) {
                    	String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                    	dirEntryInfo.setReparseDescription(reparseDesc);
                    }
                    
                    // dirsOnly is forced on, so the empty-directory flag is always filled in
                    dirsOnly = true;
                    if (dirsOnly) {
                        dirEntryInfo.setIsDirEmpty(outputData.dirEmpty);
                        // A volume mount point is always reported as empty, overriding the
                        // dirEmpty value from the response.
                        if (outputData.retAttrib.bVolMountPoint
                                || (outputData.retAttrib.d != null && outputData.retAttrib.d.bVolMountPoint)) {
                            dirEntryInfo.setIsDirEmpty(true);
                        }
                    }
                    // File is a directory or files
                    if ((outputData.retAttrib.type & 7) == 2) {
                        dirEntryInfo.setIsDir(true);
                        dirEntryInfo.setIsStub(false);
                    } else {
                        // setIsStub is called only for directories (false) and for type-1 entries
                        // in migration state 2 (true); every other entry leaves the stub flag as
                        // BaClientLocalDirEntryInfo starts it.
                        if ((outputData.retAttrib.type & 7) == 1) {
                        	byte attribMap0 = outputData.retAttrib.objInfo[18];
                            // The migration state is bits 3 and 4 of objInfo[18]; state 2 marks a
                            // stub. For example, a byte of 0x10 gives (0x10 >> 3) & 3 = 2.
                            byte migrState = (byte) ((attribMap0 >> 3) & 3);
                            if (migrState == 2){
                                dirEntryInfo.setIsStub(true);
                            }
                        }
                    }

                    // Determine if entry is a link or not
                    if (outputData.bIsWindowsReparsePoint) {
                    	// For reparse points, only these two tag values count as links; the type
                    	// bits in retAttrib are not consulted.
                    	if ((outputData.reparseTag == -1610612733)||
                    		(outputData.reparseTag == -1610612724)) {
                    		dirEntryInfo.setIsLink(true);
                    	} else {
                    		dirEntryInfo.setIsLink(false);
                    	}
                    } else {
                        // 0x38 & ~8 is 0x30, so only bits 4 and 5 of retAttrib.type mark a link.
                        // This is the same test queryDirEntries applies to its objInfo type value.
                        if ((outputData.retAttrib.type & 0x38 & ~8) != 0) {
                            dirEntryInfo.setIsLink(true);
                        } else {
                            dirEntryInfo.setIsLink(false);
                        }
                    }

                    // The size is taken directly from retAttrib.fileSize, unlike queryDirEntries,
                    // which rebuilds it from two 32-bit halves.
                    dirEntryInfo.setFileSize(outputData.retAttrib.fileSize);
                    String isoDate = null;
                    isoDate = FlrDateUtils.timeToISOFormat(outputData.retAttrib.fileModified);
                    dirEntryInfo.setMtime(isoDate);

                    results.add(dirEntryInfo);
                    break;

                case 68608:
                    verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    rc = verbDiEndTxn.getElements();
                    done = true;
                    break;

                default:
                    return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }

        // A final return code of 121 is treated as success
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * method <b>queryArchiveDescriptions</b>
     * <p>Function: Find all the archive descriptions.</p>
     */
    @Override
    public RCObject queryArchiveDescriptions(String nodeName, String archDescription, String codePage,
            ArrayList<BaClientArchiveDescriptionData> archDescList, ArrayList<BaClientArchiveInfo> archInfoList,
            FlrSessionManager.queryArchivePackageStatus qArchPkgStatus) {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for archive description information.");

        // Unlike the other queries, a failed connection here is traced with its message before the
        // status is returned.
        RCObject qryRcObject = new RCObject(getCADStatus());

        if (qryRcObject.isOK()) {
            FLRTrace.trace("Connection OK, query filespace initiated.");

            short rc = imQueryArchiveDescriptionInfo(nodeName, archDescription, codePage, archDescList, archInfoList, qArchPkgStatus);
            qryRcObject.setRCAndMapMsg(rc);

            if (!qryRcObject.isOK()) {
                FLRTrace.trace("Query Archive Description failure: DSM Message: " + qryRcObject.toString());
                FLRLog.log(Level.ERROR, qryRcObject.getRC());
            } else {
                FLRTrace.trace("Query archive description success.");
            }
        } else {
            FLRTrace.trace("Connection failed, query abort." + qryRcObject.getMsg());
        }

        FLRTrace.exit(qryRcObject);

        return qryRcObject;
    }

    /**
     * method <b>queryArchiveObjects</b>
     * <p>Function: Find all archive objects at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryArchiveObjects(String nodename, String archiveDesc, short fsId, short codePage, String path, String filename,
            List<BaClientArchiveObjectInfo> results) {
        FLRTrace.trace("Begin Archive Query for node: " + nodename + ", Archive Description: " + archiveDesc + ", path: " + path
                + ", file name: " + filename);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for archive objects initiated.");

            short rc = 0;
            imArchQryIn inputData = new imArchQryIn();
            // These two dates are shared by the insertion and expiration bounds, so both ranges
            // run from minus to plus infinity and no date filter applies.
            Date minusInfDate = new Date();
            Date plusInfDate = new Date();
            DDateUtils.dateSetMinusInfinite(minusInfDate);
            DDateUtils.dateSetPlusInfinite(plusInfDate);
            inputData.fsID = fsId;
            inputData.codePage = codePage;
            inputData.descr = archiveDesc;
            inputData.hl = path;
            inputData.ll = filename;
            inputData.objType = 5;
            // Owner is always "*" here; the session owner is not consulted as it is in
            // imQueryDirEntries.
            inputData.owner = "*";
            inputData.copyGroup = 0;
            inputData.mgmtClass = 0;
            inputData.ordering = 1;
            inputData.defunct = 1;
            inputData.insDateLowerBound = minusInfDate;
            inputData.insDateUpperBound = plusInfDate;
            inputData.expDateLowerBound = minusInfDate;
            inputData.expDateUpperBound = plusInfDate;
            // Case sensitivity follows the platform, the same as the backup query.
            if (ConfigUtils.isWindows()) {
                inputData.bIsFSCaseSensitive = false;
            } else {
                inputData.bIsFSCaseSensitive = true;
            }
            inputData.bIsMacHfsFS = true;
            rc = imQueryArchiveObjects(nodename, inputData, results);
            rcObj.setRCAndMapMsg(rc);
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query archive objects failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for archive objects success.");
            }
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>queryBackups</b>
     * <p>Function: Find all backups at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryBackups(String nodename, String filespace, short fsId, short codePage, String path, String filename,
            List<BaClientBackupObjectInfo> results) {
        FLRTrace.trace("Begin Backups Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path + ", file name: "
                + filename);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for backups initiated.");
            // Object state 255 is always passed here, unlike queryDirEntries, where it depends on
            // the inactive flag.
            rcObj.setRCAndMapMsg(imQueryBackups(nodename, filespace, fsId, codePage, path, filename, (short) 255, results));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query backups failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for backups success.");
            }
        }

        FLRTrace.exit(rcObj);

        return rcObj;
    }

  /**
   * The query runs only when the CAD status is OK. Otherwise the status code is returned
   * unchanged, and results are left untouched.
   */
  public RCObject queryBackups(String nodename, String filespace, short fsId, short codePage, String path, String filename, short objState, List<BaClientBackupObjectInfo> results)
  {
    FLRTrace.trace("Begin Backups Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path + ", file name: " + filename);

    RCObject rcObj = new RCObject(getCADStatus().getRC());
    if (rcObj.isOK()) {
      FLRTrace.trace("Connection OK, query for backups initiated.");
      // setRCAndMapMsg replaces the CAD code with the query's own return code.
      rcObj.setRCAndMapMsg(imQueryBackups(nodename, filespace, fsId, codePage, path, filename, objState, results));

      if (!rcObj.isOK()) {
        FLRTrace.trace("Query backups failure: DSM Message: " + rcObj.toString());
        FLRLog.log(Level.ERROR, Short.valueOf(rcObj.getRC()));
      } else {
        FLRTrace.trace("Query for backups success.");
      }
    }
    FLRTrace.exit(rcObj);
    return rcObj;
  }

  /**
   * When archDescription is "*", all descriptions go into archDescList and codePage is ignored.
   * Otherwise codePage is required and each match goes into archInfoList, which must then be
   * non-null. A cancel request in qArchPkgStatus is checked only when the server asks for
   * confirmation.
   */
  private short imQueryArchiveDescriptionInfo(String nodeName, String archDescription, String codePage, ArrayList<BaClientArchiveDescriptionData> archDescList, ArrayList<BaClientArchiveInfo> archInfoList, FlrSessionManager.queryArchivePackageStatus qArchPkgStatus)
  {
    FLRTrace.entry();
    short rc = 0;
    boolean done = false;
    boolean queryAllDescriptions = false;
    short numericCodePage = 0;
    Date minusInfDate = new Date();
    Date plusInfDate = new Date();

    if ("*".equals(archDescription)) {
      queryAllDescriptions = true;
    }

    if ((queryAllDescriptions) && (archDescList == null)) {
      return 109;
    }

    if ((queryAllDescriptions) && (archDescList == null)) {
      return 109;
    }

    // An unknown code page maps to -1 and is rejected with 6902 before any session traffic.
    if ((queryAllDescriptions == false) && (codePage == null)) {
      return 109;
    }

    if (queryAllDescriptions == false) {
      numericCodePage = BaClientResource.codePageToShort(codePage);
      if (numericCodePage == -1) {
        return 6902;
      }
    }

    // A failed session check is not final. The query still runs if the CAD status is OK, and rc is
    // reset so the stale code is not returned.
    if ((rc = imCheckSess()) != 0) {
      FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");

      RCObject rcObj = new RCObject(getCADStatus());
      if (!rcObj.isOK())
      {
        return rcObj.getRC();
      }
      rc = 0;
    }

    VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    imArchDescQryIn inputData = new imArchDescQryIn();

    // Infinite lower and upper bounds mean the query applies no insertion-date filter.
    DDateUtils.dateSetMinusInfinite(minusInfDate);
    DDateUtils.dateSetPlusInfinite(plusInfDate);

    inputData.descr = archDescription;
    inputData.insDateLowerBound = minusInfDate;
    inputData.insDateUpperBound = plusInfDate;
    inputData.codePage = numericCodePage;
    inputData.owner = "*";

    // Filespace "*" and owner "*" widen the query to every filespace and owner of the node.
    VerbDiArchDescQry verbDiArchDescQry = new VerbDiArchDescQry(nodeName, "*", (short)5, inputData);
    VerbDiArchDescQryResp verbDiArchDescQryResp = new VerbDiArchDescQryResp();
    // The header is built for the response verb code 70144 handled below.
    VerbHeader verbHeader = new VerbHeader(true, 70144);
    try
    {
      // BeginTxn is queued without a flush, and the query verb flushes both together. Sending the
      // query first would leave it outside the transaction.
      byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
      flushFlag = false;
      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }

      verbStream = verbDiArchDescQry.getVerb(imGetSessID());
      flushFlag = true;

      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }
      BufferedInputStream inputStream = sessObj.sessRecvVerb();
      // Verbs are read until EndTxn sets done. Any verb code not handled here ends the call with
      // 181.
      do
      {
        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
          // Codes -51 and -60 mean the connection itself failed, so the session is marked with a
          // comms error before returning. Other codes are returned as they are.
          if ((rc != -51) && (rc != -60)) return rc;
          sessObj.sessCommError = true;
          return rc;
        }

        switch (verbHeader.getVerbCode())
        {
        case 70144:
          if ((rc = verbDiArchDescQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          imArchDescQryRet outputData = new imArchDescQryRet();
          verbDiArchDescQryResp.getElements(outputData);

          if (queryAllDescriptions == true) {
            BaClientArchiveDescriptionData archDescData = new BaClientArchiveDescriptionData();
            archDescData.setArchiveDescription(outputData.descr);
            archDescData.setCodePage(BaClientResource.codePageToString(outputData.codePage));
            archDescData.setArchivePackageDate(FlrDateUtils.timeToISOFormat(outputData.insDate));
            archDescList.add(archDescData);
          } else {
            BaClientArchiveInfo archInfo = new BaClientArchiveInfo();
            archInfo.setArchiveDescription(outputData.descr);
            archInfo.setCodePage(BaClientResource.codePageToString(outputData.codePage));
            archInfo.setFileSpace(outputData.fsName);
            archInfo.setFsId(outputData.fsID);
            archInfo.setArchivePackageDate(FlrDateUtils.timeToISOFormat(outputData.insDate));
            archInfoList.add(archInfo);
          }
          break;
        case 68608:
          VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
          if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          // The EndTxn result becomes the method's rc and is not checked until after the loop.
          rc = verbDiEndTxn.getElements();
          done = true;
          break;
        case 68864:
          VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
          VerbDiResponse verbDiResponse;
          if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }
          }

          // Response 2 is sent when cancellation was requested and 1 otherwise. The request is read
          // from the session at each confirm, as the status passed in is the one at the start. The
          // flushFlag left true by the query send makes the reply go out at once.
          if ((qArchPkgStatus != null) && (sessionMgr.getQueryArchPackageStatus(contextId) == FlrSessionManager.queryArchivePackageStatus.CANCELREQUESTED))
          {
            verbDiResponse = new VerbDiResponse((short)2);
          }
          else
          {
            verbDiResponse = new VerbDiResponse((short)1);
          }

          verbStream = verbDiResponse.getVerb(imGetSessID());
          if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
            return rc;
          }
          break;
        default:
          return 181;
        }
      }
      while (!done);
    }
    catch (IOException e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, Short.valueOf((short)-60), e);
      sessObj.sessSetBool((short)31, true);
      return -60;
    }

    // Code 121 from EndTxn is treated as success.
    if (rc == 121) {
      rc = 0;
    }
    FLRTrace.exit(Short.valueOf(rc));
    return rc;
  }

  /**
   * Sends one archive query and appends each returned object to resultList, which must be
   * non-null. Returns 0 on success, with 121 from the end of the transaction also counted as
   * success. Otherwise it returns a session, protocol or I/O code.
   */
  private short imQueryArchiveObjects(String nodename, imArchQryIn inputData, List<BaClientArchiveObjectInfo> resultList)
  {
    short rc = 0;
    boolean done = false;
    RCObject rcObj = new RCObject((short)0);
    // Both values come from the current session and are read once per call, so every object in
    // this query uses the same rule.
    boolean bIsFSCaseSensitive = !sessObj.sessGetBool((short)63);
    String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short)58)).toString();

    FLRTrace.entry(new Object[] { nodename, Integer.valueOf(inputData.fsID), 
      inputData.hl, inputData.ll, inputData.descr });

    if ((rc = imCheckSess()) != 0) {
      FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");

      rcObj = getCADStatus();
      if (!rcObj.isOK())
      {
        return rcObj.getRC();
      }
      rc = 0;
    }

    VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    VerbDiArchQry verbDiArchQry = new VerbDiArchQry(inputData, nodename, (short)5);
    VerbDiArchQryResp verbDiArchQryResp = new VerbDiArchQryResp();
    VerbHeader verbHeader = new VerbHeader(true, 69632);
    try
    {
      byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
      flushFlag = false;
      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }

      verbStream = verbDiArchQry.getVerb(imGetSessID());
      flushFlag = true;

      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }
      BufferedInputStream inputStream = sessObj.sessRecvVerb();
      do
      {
        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
          if ((rc != -51) && (rc != -60)) return rc;
          sessObj.sessCommError = true;
          return rc;
        }

        switch (verbHeader.getVerbCode())
        {
        case 69632:
          rc = verbDiArchQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          imArchQryRet responseData = new imArchQryRet();
          BaClientArchiveObjectInfo resultData = new BaClientArchiveObjectInfo();
          boolean bAddObj = true;

          verbDiArchQryResp.getElements(responseData);

          boolean isReparsePoint = false;
          int reparseTag = 0;
          String reparseDesc = "";

          reparseTag = responseData.reparseTag;
          isReparsePoint = responseData.bIsWindowsReparsePoint;

          if (isReparsePoint == true) {
            reparseDesc = WindowsReparseUtils.getReparseTagDescription(reparseTag);
          }

          boolean isLink = false;

          if (isReparsePoint == true) {
            // Mount point (0xA0000003) and symbolic link (0xA000000C) reparse tags
            if ((reparseTag == -1610612733) || (reparseTag == -1610612724))
            {
              isLink = true;
            }
          } else {
            int typeVal = 0;
            typeVal = responseData.objInfo[16] << 8 | 
              responseData.objInfo[17];
            // The mask 56 & 0xFFFFFFF7 equals 48 (0x30), so only bits 0x10 and 0x20 of the
            // two-byte value built from objInfo[16] and objInfo[17] mark the object as a link.
            if ((typeVal & 56 & 0xFFFFFFF7) != 0)
            {
              isLink = true;
            }

          }

          String objType;
          if (responseData.objType == 2)
          {
            objType = "DIR";
          }
          else
          {
            if (responseData.objType == 1)
            {
              objType = "FILE";
            }
            else {
              objType = "OTHER";
            }
          }
        
          // The two 32-bit halves form one 64-bit id, high half first, as ByteBuffer is big-endian
          // by default. For example, versIdHi 1 and versIdLo 2 give 0x0000000100000002, which is
          // 4294967298.
          long objId = ByteBuffer.allocate(8).putInt(responseData.versIdHi).putInt(responseData.versIdLo).getLong(0);

          long fileSize;
          // fileSizeLo is a signed int holding the low 32 bits. When it reads negative, 2^32 is
          // added back so it counts as unsigned. For example, hi 0 and lo -1 give 4294967295, not
          // -1.
          if (responseData.fileSizeLo >= 0)
          {
            fileSize = 4294967296L * responseData.fileSizeHi + responseData.fileSizeLo;
          }
          else
          {
            fileSize = 4294967296L * responseData.fileSizeHi + 4294967296L + responseData.fileSizeLo;
          }
          String insDate = FlrDateUtils.timeToISOFormat(responseData.insDate);
  
          // Directories are merged rather than listed once per archive. A directory whose name
          // equals the session delimiter is dropped. Any other directory replaces the first
          // earlier DIR entry with the same name, but only if it was archived later. Matching uses
          // the name alone, not the path.
          if (objType.equalsIgnoreCase("DIR")) {
            if ((dirDelimiter.equalsIgnoreCase(TsmStringUtils.convertISOtoUTF8(responseData.ll)) == false)) {
              boolean bCheckDir = false;
              for (BaClientArchiveObjectInfo archObj : resultList)
              {
                if (archObj.getObjType().equalsIgnoreCase("DIR")) {
                  // Name matching follows the filespace case rule taken from session flag 63,
                  // which is negated to get case sensitivity.
                  if (bIsFSCaseSensitive)
                  {
                    bCheckDir = archObj.getName().equals(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                  }
                  else
                    bCheckDir = archObj.getName().equalsIgnoreCase(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                  
                  if (bCheckDir) {
                    bAddObj = false;
                    // we want to take the last directories, not the first
                    Date currDate = FlrDateUtils.timeFromISOFormat(archObj.getArchiveDate());
                    if (currDate.before(responseData.insDate)) {
                      archObj.setArchiveDescription(TsmStringUtils.convertISOtoUTF8(responseData.descr));
                      archObj.setFsId(responseData.fsID);
                      archObj.setSize(fileSize);
                      archObj.setArchiveId(objId);
                      archObj.setArchiveDate(insDate);
                      archObj.setPath(TsmStringUtils.convertISOtoUTF8(responseData.hl));
                      archObj.setName(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                      archObj.setIsLink(isLink);
                      archObj.objInfo = responseData.objInfo;
                      archObj.inexstat = responseData.inexstat;
                      archObj.restoreOrder1 = responseData.restoreOrder1;
                      archObj.restoreOrder2 = responseData.restoreOrder2;
                      archObj.restoreOrder3 = responseData.restoreOrder3;
                      archObj.restoreOrder4 = responseData.restoreOrder4;
                      archObj.restoreOrder5 = responseData.restoreOrder5;
                      archObj.setReparseTag(reparseTag);
                      archObj.setIsReparsePoint(isReparsePoint);
                      archObj.setReparseDescription(reparseDesc);
                    }
                    // Only the first matching directory is examined, so later duplicates in
                    // resultList are never updated.
                    break;
                  }
                }
              }
            }
            else
            {
              bAddObj = false;
            }
          }

          if (bAddObj) {
            resultData.setArchiveDescription(TsmStringUtils.convertISOtoUTF8(responseData.descr));
            resultData.setFsId(responseData.fsID);
            resultData.setSize(fileSize);
            resultData.setObjType(objType);
            resultData.setArchiveId(objId);
            resultData.setArchiveDate(insDate);
            resultData.setPath(TsmStringUtils.convertISOtoUTF8(responseData.hl));
            resultData.setName(TsmStringUtils.convertISOtoUTF8(responseData.ll));
            resultData.setIsLink(isLink);
            resultData.objInfo = responseData.objInfo;
            resultData.inexstat = responseData.inexstat;
            resultData.restoreOrder1 = responseData.restoreOrder1;
            resultData.restoreOrder2 = responseData.restoreOrder2;
            resultData.restoreOrder3 = responseData.restoreOrder3;
            resultData.restoreOrder4 = responseData.restoreOrder4;
            resultData.restoreOrder5 = responseData.restoreOrder5;
            resultData.setReparseTag(reparseTag);
            resultData.setIsReparsePoint(isReparsePoint);
            resultData.setReparseDescription(reparseDesc);

            resultList.add(resultData);
          }
          break;
        case 68608:
          VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
          rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          rc = verbDiEndTxn.getElements();
          done = true;
          break;
        case 68864:
          VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
          rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
          verbStream = verbDiResponse.getVerb(imGetSessID());
          if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
            return rc;
          }
          break;
        default:
          return 181;
        }
      }
      while (!done);
    }
    catch (IOException e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, Short.valueOf((short)-60), e);
      sessObj.sessSetBool((short)31, true);
      return -60;
    }

    if (rc == 121) {
      rc = 0;
    }
    FLRTrace.exit(Short.valueOf(rc));
    return rc;
  }

/**
 * Each query runs as one transaction on sessObj: begin, send the request, then read verbs until
 * end-transaction arrives, answering each confirm along the way.
 */

	/**
	 * Appends one entry to results for each backup response verb. It returns 109 when nodename or
	 * filespace is null. On a failing rc, results may already hold some entries.
	 */
	private short imQueryBackups(String nodename, String filespace, short fsId, short codePage, String path,
			String filename, short objState, List<BaClientBackupObjectInfo> results) {
		FLRTrace.entry(nodename, filespace, path, filename);
		VerbDiBackQryResp verbDiBackQryResp = null;
		imBackQryRet outputData = null;
		int typeVal = 0;
		long objId = 0;
		long fileSizeBytes = 0;
		boolean done = false;
		short rc = 0;
		String isoDate = null;

		if ((nodename == null) || (filespace == null)) {
			return (short) 109;
		}

		/*
		 * Ensure our session is still valid.
		 */
		if ((rc = imCheckSess()) != 0) {
			// A failed session check only aborts the query when the CAD status is also bad.
			// Otherwise the query goes ahead with rc reset to 0.
			FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject(getCADStatus());
			if (!rcObj.isOK()) {
				return rcObj.getRC();
			}
			rc = 0;
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		VerbDiBackQry verbDiBackQry = null;
		BufferedInputStream inputStream = null;
		byte[] verbStream = null;

		/*
		 * Step 1: Populate verb data info into the structure
		 */
		imBackQryIn inputData = new imBackQryIn();

		// Strings go out through convertUTF8toISO and come back through convertISOtoUTF8, so keep
		// the two conversions paired.
		inputData.hl = TsmStringUtils.convertUTF8toISO(path);
		inputData.ll = TsmStringUtils.convertUTF8toISO(filename);
		inputData.nodeName = nodename;

		inputData.objType = 5;
		inputData.fsName = TsmStringUtils.convertUTF8toISO(filespace);
		inputData.fsID = fsId;
		inputData.codePage = codePage;
		inputData.owner = sessObj.sessGetString((short) 39);
		// The owner is never sent as an empty string; "*" takes its place.
		if (inputData.owner.equals("")) {
			inputData.owner = "*";
		}

		inputData.objState = objState;
		inputData.defunct = 1;
		inputData.ordering = 1;
		inputData.copyGroup = 0;
		inputData.mgmtClass = 0;
		inputData.isNas = false;
		/*
		 * Case sensitivity follows the local platform.
		 */
		inputData.bIsFSCaseSensitive = !ConfigUtils.isWindows();
		inputData.bIsMacHfsFS = true;

		/*
		 * Convert the structure into verb data stream
		 */
		verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

		/*
		 * Verb header for verbDiBackQry, it will be used to receive multiple returning
		 * messages
		 */
		VerbHeader verbHeader = new VerbHeader(true, 122688);

		try {
			/* Step 2: Begin transaction */
			verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// Begin-transaction goes out with flush off and the query with flush on, so both verbs
			// leave together. The confirm replies below reuse flushFlag, which is still true at
			// that point.
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return rc;
			}

			/* Step 3: Send DI_BACKQRY to server */
			verbStream = verbDiBackQry.getVerb(imGetSessID());
			flushFlag = true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return rc;
			}

			/*
			 * Step 4: Handle returning messages until it receives a DI_ENDTX to indicating
			 * the end of this transaction
			 */
			inputStream = sessObj.sessRecvVerb();

			// Only an end-transaction verb ends the loop. Any header or parse error returns at
			// once, and -51 or -60 also marks the session as having a comm error.
			do {
				/* Step 4.1: Parse verb header */
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					if ((rc == -51) || (rc == -60)) {
						/* comm error */
						sessObj.sessCommError = true;
					}
					return rc;
				}

				/* Step 4.2: Read other fields based on verb code */
				switch (verbHeader.getVerbCode()) {
				case 70656:
					verbDiBackQryResp = new VerbDiBackQryResp();
					if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Get elements from verb data structures */
					outputData = new imBackQryRet();
					outputData.sysObjType = inputData.sysObjType;

					verbDiBackQryResp.getElements(outputData);
					BaClientBackupObjectInfo backupObjectInfo = new BaClientBackupObjectInfo();

					// A reparse point is a link only for the two tags listed. Every other object
					// type is decided from the type bytes in objInfo.
					if (outputData.bIsWindowsReparsePoint == true) {
						if ((outputData.reparseTag == -1610612733)
								|| (outputData.reparseTag == -1610612724)) {
							backupObjectInfo.setIsLink(true);
						} else {
							backupObjectInfo.setIsLink(false);
						}
					} else {
						typeVal = ((outputData.objInfo[16] << 8) | outputData.objInfo[17]);
						// Only bits 0x10 and 0x20 decide the link flag, because bit 0x08 is masked
						// out. For example, typeVal 0x28 counts as a link and 0x08 does not.
						if (((typeVal & 0x38) & (~8)) != 0) {
							backupObjectInfo.setIsLink(true);
						} else {
							backupObjectInfo.setIsLink(false);
						}
					}

					backupObjectInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
					backupObjectInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
					backupObjectInfo.setReparseTag(outputData.reparseTag);
					backupObjectInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);

					if (outputData.bIsWindowsReparsePoint == true) {
						String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
						backupObjectInfo.setReparseDescription(reparseDesc);
					}

					// ByteBuffer is big-endian, so versIdHi fills the upper 32 bits and versIdLo
					// the lower 32 bits, unsigned. For example, hi=1 and lo=-1 give 0x1FFFFFFFF =
					// 8589934591.
					objId = ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);
					backupObjectInfo.setBackupId(objId);
					backupObjectInfo.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
					backupObjectInfo.setFsId(outputData.fsID);

					// For System State, use the insertion date instead of the backup date
					isoDate = null;
					if (outputData.fsName.indexOf("SystemState") != -1) {
						isoDate = FlrDateUtils.timeToISOFormat(outputData.insDate);
					} else {
						isoDate = FlrDateUtils.timeToISOFormat(outputData.backupDate);
					}
					backupObjectInfo.setBackupDate(isoDate);

					backupObjectInfo.setMcName(TsmStringUtils.convertISOtoUTF8(outputData.mcName));
					backupObjectInfo.setIsActiveBackup(outputData.objState == 1 ? true : false);
					backupObjectInfo.setIsDir(outputData.objType == 2 ? true : false);

					// fileSizeLo is a signed int holding the low 32 bits. A negative value gets
					// 2^32 added back so it counts as unsigned. For example, hi=1 and lo=-1 give
					// 2^32 + 2^32 - 1 = 8589934591.
					if (outputData.fileSizeLo >= 0) {
						fileSizeBytes = (long) (((long) (outputData.fileSizeHi) << 32) + outputData.fileSizeLo);
					} else {
						fileSizeBytes = (long) (((long) (outputData.fileSizeHi) << 32) + ((long) 1 << 32))
								+ outputData.fileSizeLo;
					}
					backupObjectInfo.setSize(fileSizeBytes);

					backupObjectInfo.objInfo = outputData.objInfo;
					backupObjectInfo.restoreOrder1 = outputData.restoreOrder1;
					backupObjectInfo.restoreOrder2 = outputData.restoreOrder2;
					backupObjectInfo.restoreOrder3 = outputData.restoreOrder3;
					backupObjectInfo.restoreOrder4 = outputData.restoreOrder4;
					backupObjectInfo.restoreOrder5 = outputData.restoreOrder5;
					// results grows only here, one entry per response verb, and it is never
					// cleared.
					results.add(backupObjectInfo);
					break;

				case 68608:
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}
					rc = verbDiEndTxn.getElements();
					done = true;
					break;

				case 68864:
					VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Handle DI_CONFIRM message */
					VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;

				// Any other verb code ends the call with 181 without reading the rest of the
				// stream.
				default:
					// Invalid message
					return 181;
				}

			} while (!done);
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An IOException is reported as -60, the same code the loop treats as a comm error.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}

		// An end-transaction result of 121 counts as success for this query. Every other nonzero
		// rc is passed back to the caller.
		if (rc == 121) {
			rc = 0;
		}

		FLRTrace.exit(rc);
		return (rc);
	}

	/**
	 * Queries the server only when the CAD status is OK; otherwise the CAD rc is returned as is.
	 * computerName must not be null, and mountId must parse as an int or parseInt throws.
	 */
	@Override
	public RCObject getFLRDirEntries(DirEntriesInfo entryList, String user, String password, String mountId, String computerName, String vmOsType, String etcPath, List<VolumeInfo> mountedVolumes, List<VolumeInfo> vmVolumes, String guestVMhostName) {
		short rc = 0;
		FLRTrace.entry(entryList);
		FLRTrace.trace("Begin Dir/Files Query for user: " + user + ", path: " + entryList.getQueryPath());
		if (!computerName.isEmpty()) {
			FLRTrace.trace("Querying guest VM: " + computerName);
		}

		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, VM authentication initiated.");
			int mntID = Integer.parseInt(mountId);
			rc = imFLRGetDirEntries(entryList, user, password, mntID, etcPath, computerName, vmOsType, mountedVolumes, vmVolumes, guestVMhostName);
			rcObj.setRC(rc);
			if (rcObj.isOK()) {
				FLRTrace.trace("Query Dir/Files success for " + entryList.getQueryPath());
			} else {
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Query Dir/Files failed with rc=" + rc);
			}
		}
		FLRTrace.exit(rcObj);
		return rcObj;
	}

	/**
	 * Splits the query path into a file space (fs) and a path below it (hl), then sends one
	 * directory query. Each response verb adds one FileInfo to the list.
	 */
	private short imFLRGetDirEntries(DirEntriesInfo entries, String user, String password, int mountID, String etcPath, String computerName, String vmOsType, List<VolumeInfo> mountedVolumes, List<VolumeInfo> vmVolumes, String guestVMhostName) {
		VerbDiFLRGetDirEntries verbDiFLRGetDirEntries;
		VerbDiFLRGetDirEntriesResp verbDiFLRGetDirEntriesResp;

		FLRTrace.entry(entries, user, mountID, etcPath, computerName);

		boolean done = false;
		boolean isRemote = false;
		short rc = 0;

		String path = entries.getQueryPath();

		FileInfo fileInfo = null;
		ArrayList<FileInfo> list = new ArrayList<>();

		String fs="";	//Share
		String hl="";	//Viewpath, relative to share
		String ll = "";
		String origMp = "";
		String actualFsName = "";

		if ((null != vmOsType) && (vmOsType.equalsIgnoreCase("LINUX"))) {
			// Linux query paths must be absolute; any other form fails with 115.
			if (!path.startsWith("/")) {
				// Something went terribly wrong. Log and fail request
				FLRLog.log(Level.ERROR, (short) 115);
				FLRTrace.trace("Unexpected error - invalid Linux query path: " + path);
				FLRTrace.exit((short) 115);
				return 115;
			}

			if (computerName.isEmpty()) {
				// No guest computer: query relative to the root file system
				fs = "/";
				// For example, "/home/a" gives fs "/" and hl "home/a", with no leading slash.
				hl = path.substring(fs.length());
			} else {
				// Find the volume where the path is from, then cut off the mount point to get the faux HL
				VolumeInfo volume = findVolume(mountedVolumes, path, true);
				// An empty original mount point falls back to "/". For example, mount "/data" and
				// path "/data/x" give hl "/x".
				fs = volume.getOriginalMountPoint();
				if (fs.isEmpty())
					fs = "/";
				hl = path.substring(fs.length());
			}
		} else {
			// Windows can have several VM filesystems; compare the query path with all the "VM volumes" to see if it's an fs root
			if (null != vmVolumes) {
				// The first share whose path is a case-insensitive prefix wins. When the path
				// equals the share exactly, hl stays "".
				for (VolumeInfo vm : vmVolumes) {
					String vmSharePath = vm.getOriginalMountPoint();
					// Share names are compared case-insensitively
					if (path.toUpperCase().startsWith(vmSharePath.toUpperCase())) {
						isRemote = vm.getIsRemote();
						fs = vmSharePath;
						if (!vmSharePath.equalsIgnoreCase(path))
							hl = path.substring(vmSharePath.length());

						break;
					}
				}
			}

		//Not a remote share: split the path at the drive letter, admin share or \\?\ volume prefix
			if (!isRemote) {
				int index =0;
				index = path.indexOf(':');
				if (index ==-1)
					index = path.indexOf('$');
				//Path of the form \\?\<volume>\...
				if(index ==-1) {
					index = path.indexOf('?');
					// Skips "?\" after the '?'. For example, "\\?\Vol\a\b" gives fs "\\?\Vol" and
					// hl "\a\b".
					String tempPath = path.substring(index+2);
					int index2 = tempPath.indexOf(File.separator);

					//No separator: the path is the volume itself
					if(index2 ==-1) {
						fs = path;
					}
					//Path inside the volume
					else{
						fs = "\\\\?\\"+tempPath.substring(0, index2);
						hl = tempPath.substring(index2, tempPath.length());
					}

					origMp = getOriginalMountPoint(mountedVolumes, fs);
					// The original mount point must be exactly one character long, because it
					// becomes the name before "$" in actualFsName.
					if (origMp.length() != 1) {
						// Something went terribly wrong. Log and fail request
						FLRLog.log(Level.ERROR, (short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
						FLRTrace.exit((short) 115);
						return 115;
					}

					actualFsName = "\\\\" + guestVMhostName + File.separator + origMp + "$";
				}
				else{
					if ( (null == computerName || computerName.isEmpty()) || isRemote) {
						fs = path.substring(0, index+1);
					} else {
						fs = "\\\\" + computerName + File.separator + path.substring(0, index) + "$";
					}
					hl = path.substring(index+1, path.length());
				}
				
			}
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		BufferedInputStream inputStream = null;
		byte[] verbStream = null;

		Authenticate authUtil = new Authenticate(sessObj.sessGetShort((short) 87));
		byte encryptedPassword[] = { 0 };

		try {
			// The UTF-8 bytes are tried first. If that throws, the string form of auEncryptKey is
			// used instead.
			byte[] tmpByte = password.getBytes("UTF-8");
			encryptedPassword = authUtil.auEncryptKey(sessObj, tmpByte, password.length());
		} catch (Exception e) {
			encryptedPassword = authUtil.auEncryptKey(sessObj, password);
		}

		verbDiFLRGetDirEntries = new VerbDiFLRGetDirEntries(isRemote, fs, hl, ll,
				user, encryptedPassword, mountID, etcPath, computerName, "", actualFsName);

		/*
		 * Verb header for verbDiFLRGetDirEntries, it will be used to receive multiple returning
		 * messages
		 */
		VerbHeader verbHeader = new VerbHeader(true, 122736);

		try {
			/* Step 2: Begin transaction */
			verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return (rc);
			}

			/* Step 3: Send the directory entries query to server */
			verbStream = verbDiFLRGetDirEntries.getVerb(imGetSessID());
			flushFlag = true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return (rc);
			}

			/*
			 * Step 4: Handle returning messages until it receives a DI_ENDTX to indicating
			 * the end of this transaction
			 */
			inputStream = sessObj.sessRecvVerb();
			do {
				/* Step 4.1: Parse verb header */
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {

					if ((rc == -51) || (rc == -60)) {
						/* comm error */
						sessObj.sessCommError = true;
					}
					return rc;
				}

				/* Step 4.2: Read other fields based on verb code */
				switch (verbHeader.getVerbCode()) {
				case 122752:
					verbDiFLRGetDirEntriesResp = new VerbDiFLRGetDirEntriesResp(verbHeader);
					if ((rc = verbDiFLRGetDirEntriesResp.setVerb(inputStream, verbHeader.getLength(),
							imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Get elements from verb data structures */
					imFLRGetDirEntriesRespRet outputData = new imFLRGetDirEntriesRespRet();
					rc = verbDiFLRGetDirEntriesResp.getElements(outputData);
					long fileSizeBytes = 0;

					// Same unsigned rebuild of the 64-bit size as in imQueryBackups. For example,
					// hi=0 and lo=-2 give 4294967294.
					if (outputData.fileSizeLo >= 0) {
						fileSizeBytes = ((long) (outputData.fileSizeHi) << 32) + outputData.fileSizeLo;
					} else {
						fileSizeBytes = ((long) (outputData.fileSizeHi) << 32) + ((long) 1 << 32) + outputData.fileSizeLo;
					}

					String isoDate = FlrDateUtils.timeToISOFormat(outputData.lastModifiedDate);

					// Every entry is recorded with the query path as its parent, plus the name
					// returned by the server.
					fileInfo = new FileInfo(path, outputData.name, outputData.isDir == 1, isoDate, fileSizeBytes, outputData.fileUser, outputData.fileGroup);
					list.add(fileInfo);

					break;

				case 68608:
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}
					rc = verbDiEndTxn.getElements();
					done = true;
					break;

				case 68864:
					VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Handle DI_CONFIRM message */
					VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;

				default:
					// Invalid message
					return (181);
				}

			} while (!done);
			// The file list is stored only after the end-transaction verb. Early returns leave
			// entries unchanged.
			entries.setFilesList(list);
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			sessObj.sessSetBool((short) 31, true);
			return (-60);
		}
		FLRTrace.exit(rc);
		// Unlike imQueryBackups, the end-transaction result is returned unchanged here. Any rc
		// from a response's getElements is overwritten by the end-transaction rc.
		return rc;
	}

	/**
	 * Runs imGetVmVolumes only when the CAD status is OK, and reports its rc through the returned
	 * RCObject.
	 */
	@Override
	public RCObject getVmVolumes(VmVolumesInfo response, String hostName, String vmOsType) {
		short rc = 0;
		FLRTrace.entry(hostName, userName, vmOsType);
		FLRTrace.trace("Begin get volumes for host: " + hostName);

		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, query volumes initiated.");
			rc = imGetVmVolumes(response, hostName, vmOsType);
			rcObj.setRC(rc);
			if (rcObj.isOK()) {
				FLRTrace.trace("Get volumes for " + hostName + " success.");
			} else {
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Get volumes for " + hostName + " failed with rc=" + rc);
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}

/**
 * Runs DSM server verbs over the inherited session and keeps job records and path-to-volume
 * lookups in the database models.
 */

	/**
	 * <!--Start_Description-->
	 * Queries the server for the volumes of the given host and stores
	 * them in the response. Linux hosts get a single root volume.
	 * <!--End_Description-->
	 * 
	 * @param response receives the list of volumes
	 * @param hostName the host name
	 * @param vmOsType the operating system type of the VM
	 * @return short the return code
	 */
	private short imGetVmVolumes (VmVolumesInfo response, String hostName, String vmOsType)
	{
		FLRTrace.entry(hostName, userName);
		
		boolean done = false;
		short             rc;
		ArrayList<VolumeInfo> list = new ArrayList<VolumeInfo>();
		
		VolumeInfo volume = null;
		
		rc = 0;
		///////////////////////////////////////////////////////////////
		// PART I.   Initialize the DI GET VMVOL Send Buffers etc..! //
		///////////////////////////////////////////////////////////////
		if(vmOsType.equalsIgnoreCase("LINUX"))
		{
			// Linux hosts are answered locally with one volume whose mount point and original
			// mount point are both "/", and no verb is sent. vmOsType must be non-null or
			// equalsIgnoreCase throws.
			volume = new VolumeInfo("/", "/", "");
			list.add(volume);
			
			response.setVolumesList(list);
			FLRTrace.exit(rc);
			return rc;
		}
        VerbDiBeginTxn    verbDiBeginTxn    =
        		new VerbDiBeginTxn ();
        VerbDiGetVmVolumes    verbDiGetVmVolumes    =
        		new VerbDiGetVmVolumes (hostName);
        VerbHeader  verbHeader =
        		new VerbHeader(true, 122800);

		///////////////////////////////////////////////////////////////
		// PART II.   Start the DI transaction. Send and recieve info//
		///////////////////////////////////////////////////////////////
		try {
	        byte[]  verbStream = verbDiBeginTxn.getVerb(imGetSessID());
	
			/////////////////////////////////////////////////
			// Send the BEGIN DI verb to SVR  ///////////////
			/////////////////////////////////////////////////
	        flushFlag = false;
	        // Sent without flushing; the get-volumes send below sets the flush flag, so both verbs
	        // go out together.
	        if((rc = sessObj.sessSendVerb(flushFlag, verbStream))!= 0) {
	            return(rc);
	        }
	
			///////////////////////////////////////
			// Send the GET VM VOLUMES verb to SVR
			///////////////////////////////////////
			 verbStream =  verbDiGetVmVolumes.getVerb ( imGetSessID());
			 flushFlag = true;
			 if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
			 {
				 return rc;
			 }
			 
			// Responses are read from this one stream, header then body, until the end-transaction
			// verb sets done.
			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do
			{
				// Any header failure ends the call. Codes -51 and -60 also set sessCommError;
				// other codes return without touching it.
				if((rc = verbHeader.parseHeader(inputStream)) !=0)
				{
					if (rc == -51 ||
						rc == -60)
					{
						sessObj.sessCommError = true;
						return rc;
					}else
					{
						return rc;
					}
				}
				/////////////////////////////
				// decode response verbs.  //
				/////////////////////////////
				
				switch (verbHeader.getVerbCode())
				{
				// Verb 122816 carries one volume per verb, so this case can repeat any number of
				// times before the end verb.
				case 122816:
					VerbDiGetVmVolumesResp verbDiGetVmVolumesResp
								= new VerbDiGetVmVolumesResp(verbHeader);

					if((rc = verbDiGetVmVolumesResp.setVerb(inputStream,
							verbHeader.getLength(), imGetSessID())) !=0)
					{
						if (rc == -51 ||
							rc == -60)
						{
							sessObj.sessCommError = true;
							return rc;
						}else return rc;
					}
					
					imGetVmVolumesRespRet outputData = new imGetVmVolumesRespRet();
					// A non-zero rc here does not stop the loop; the next successful header parse
					// resets it to 0.
					rc = verbDiGetVmVolumesResp.getElements(outputData);

					// Entries with an empty original mount point are dropped. isRemote is set only
					// when the field is exactly 1; otherwise the VolumeInfo default stands.
					if (!outputData.originalMountPoint.isEmpty())
					{
						volume = new VolumeInfo(outputData.mountPoint, outputData.originalMountPoint, outputData.volumeLabel);
						if (outputData.isRemote == 1)
							volume.setIsRemote(Boolean.TRUE);
						list.add(volume);
					}
					break;
				case 68608:
					VerbDiEndTxn verbDiEndTxn
								= new VerbDiEndTxn(verbHeader);

					if((rc = verbDiEndTxn.setVerb(inputStream,
							verbHeader.getLength(), imGetSessID())) !=0)
					{
						if (rc == -51 ||
							rc == -60)
						{
							sessObj.sessCommError = true;
							return rc;
						}else return rc;
					}	
					// This rc is the one the method returns on the normal path.
					rc = verbDiEndTxn.getElements();
					done = true;
					break;
				default:  // Response is other than expected error out!
					// Any other verb code aborts with 181, and the volumes read so far are not
					// stored.
					return 181;
				}
			}while (!done);
			
			// The response gets the list only after the end verb. Every failure path returns
			// before this, so the response is left unchanged.
			response.setVolumesList(list);
		} 
		catch (IOException e)
		{
			// I/O failures always return -60 and set session flag 31 to true.
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		
		FLRTrace.exit(rc);	
		return rc;		
	}
	
	/**
	 * Stamps last-update time, progress, status, rc and totals, and sets end time only when done.
	 * Returns whatever the DAO save returns.
	 */
	private IRestoreJobInfo updateRestoreJobInDb(RestoreDao dbService, RestoreJobInfo rstJob,
			int percent, String message, short rc, boolean done,
			int totalFiles, long totalBytes)
	{
		rstJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		rstJob.setPercentComplete(percent);
		rstJob.setStatus(message);
		rstJob.setRC(rc);
		
		rstJob.setTotalFiles(totalFiles);
		rstJob.setTotalBytes(totalBytes);
		
		if (done)
		{
			rstJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		return dbService.saveRestoreJobInfo(rstJob);
	}
	
	/**
	 * Same pattern as the restore update, carrying every backup counter.
	 */
	private IBackupJobInfo updateBackupJobInDb(BackupDao backupDao, BackupJobInfo backupJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsBackedUp, int objectsEncrypted, int objectsFailed,
    		int objectsInspected, int objectsMarkedInactive, int objectsRebound,
    		int objectsSkipped, int objectsUpdated,
			String message, short rc, boolean done)
	{	
		backupJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		backupJob.setTotalBytesInspected(totalBytesInspected);
		backupJob.setTotalBytesTransferred(totalBytesTransferred);
		backupJob.setNetworkTransferRate(networkTransferRate);
		backupJob.setAggregateTransferRate(aggregateTransferRate);
		backupJob.setObjectsBackedUp(objectsBackedUp);
		backupJob.setObjectsEncrypted(objectsEncrypted);
		backupJob.setObjectsFailed(objectsFailed);
		backupJob.setObjectsInspected(objectsInspected);
		backupJob.setObjectsMarkedInactive(objectsMarkedInactive);
		backupJob.setObjectsRebound(objectsRebound);
		backupJob.setObjectsSkipped(objectsSkipped);
		backupJob.setObjectsUpdated(objectsUpdated);
		backupJob.setStatus(message);
		backupJob.setRC(rc);
		
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Same as the backup update, saved through the Defender DAO.
	 */
	private IDefenderBackupVMsJobInfo updateDefenderBackupVMsJobInDb(DefenderBackupVMsDao backupDao,
			DefenderBackupVMsJobInfo backupJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsBackedUp, int objectsEncrypted, int objectsFailed,
    		int objectsInspected, int objectsMarkedInactive, int objectsRebound,
    		int objectsSkipped, int objectsUpdated,
			String message, short rc, boolean done)
	{	
		backupJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		backupJob.setTotalBytesInspected(totalBytesInspected);
		backupJob.setTotalBytesTransferred(totalBytesTransferred);
		backupJob.setNetworkTransferRate(networkTransferRate);
		backupJob.setAggregateTransferRate(aggregateTransferRate);
		backupJob.setObjectsBackedUp(objectsBackedUp);
		backupJob.setObjectsEncrypted(objectsEncrypted);
		backupJob.setObjectsFailed(objectsFailed);
		backupJob.setObjectsInspected(objectsInspected);
		backupJob.setObjectsMarkedInactive(objectsMarkedInactive);
		backupJob.setObjectsRebound(objectsRebound);
		backupJob.setObjectsSkipped(objectsSkipped);
		backupJob.setObjectsUpdated(objectsUpdated);
		backupJob.setStatus(message);
		backupJob.setRC(rc);
		
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IDefenderBackupVMsJobInfo persistedBackupJobInfo = backupDao.saveDefenderBackupVMsJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IBaClientBackupJobInfo updateBaClientBackupJobInDb(
			BaClientBackupDao backupDao, BaClientBackupJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBaClientBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IBackupJobInfo updateBackupJobInDb(BackupDao backupDao, BackupJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IDefenderBackupVMsJobInfo updateDefenderBackupVMsJobInDb(DefenderBackupVMsDao backupDao, DefenderBackupVMsJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IDefenderBackupVMsJobInfo persistedBackupJobInfo = backupDao.saveDefenderBackupVMsJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	
	/**
	 * Stamps last-update time, transfer figures, counters, status and rc, then saves; end time
	 * only when done.
	 */
	private IRestoreVMJobInfo updateRestoreVMJobInDb(RestoreVMDao restoreVMDao,
			RestoreVMJobInfo restoreVMJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsCompleted, int objectsFailed,
    		int objectsInspected,
			String message, short rc, boolean done)
	{	
		restoreVMJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		restoreVMJob.setTotalBytesTransferred(totalBytesTransferred);
		restoreVMJob.setNetworkTransferRate(networkTransferRate);
		restoreVMJob.setAggregateTransferRate(aggregateTransferRate);
		restoreVMJob.setObjectsCompleted(objectsCompleted);
		restoreVMJob.setObjectsFailed(objectsFailed);
		restoreVMJob.setObjectsInspected(objectsInspected);
		restoreVMJob.setStatus(message);
		restoreVMJob.setRC(rc);
		
		if (done)
		{
			restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IRestoreVMJobInfo persistedRestoreVMJobInfo = restoreVMDao.saveRestoreVMJobInfo(restoreVMJob);
		return persistedRestoreVMJobInfo;
	}

	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IRestoreVMJobInfo updateRestoreVMJobInDb(RestoreVMDao restoreVMDao,
			RestoreVMJobInfo restoreVMJob, boolean done)
	{
		if (done)
		{
			restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IRestoreVMJobInfo persistedRestoreVMJobInfo = 
		restoreVMDao.saveRestoreVMJobInfo(restoreVMJob);
		return persistedRestoreVMJobInfo;
	}

	private IFileRestoreStatusInfo setRestoreStatusInfoInDb(RestoreDao dbService,
			FileRestoreStatusInfo rstStatusInfo, IRestoreJobInfo rstJob, 
			FileInfo fileInfo, String message, short rc)
	{
		rstStatusInfo.setFileItem(fileInfo);
		rstStatusInfo.setStatus(message);
		rstStatusInfo.setReturnCode(rc);
		
		return dbService.saveRestoreFileStatusInfo(rstStatusInfo, rstJob);
	}
	
	// Sets/updates dir restore status in db
	private IDirRestoreStatusInfo setRestoreStatusInfoInDb(RestoreDao dbService,
			DirRestoreStatusInfo rstStatusInfo, IRestoreJobInfo rstJob, 
			FileInfo fileInfo, String message, short rc)
	{
		rstStatusInfo.setFileItem(fileInfo);
		rstStatusInfo.setStatus(message);
		rstStatusInfo.setReturnCode(rc);
		
		return dbService.saveRestoreDirStatusInfo(rstStatusInfo, rstJob);
	}
	
	/* Find the volume that handles the given fully qualified file path */
	private VolumeInfo findVolume(List<VolumeInfo> mountedVolumes, 
			String path, 
			boolean bCheckOriginalMP) 
	{
        // First match in list order wins. With bCheckOriginalMP, the "/" volume matches directly
        // only for the path "/" and is otherwise kept as a fallback.
        VolumeInfo volume = null;
        VolumeInfo root = null;
        
        for (VolumeInfo vol : mountedVolumes)
       	{

        	if (bCheckOriginalMP == true)
        	{
        		if (vol.getOriginalMountPoint().equals("/")){
        			root = vol;
        			if (!path.equals("/"))
        				continue;
        			else
        			{
        				volume = vol;
        				break;
        			}
        		}
        		else
        		{
        			String mountpoint = vol.getOriginalMountPoint();
        			if (mountpoint.startsWith("/"))
        			{
        				// Adding "/" to both sides keeps "/data" from matching "/data2/x", since
        				// "/data/" is not a prefix of "/data2/x/". A path "/data" becomes
        				// "/data/", so the mount point itself still matches. The slash is added to
        				// path once and stays for later volumes.
        				mountpoint += "/";
        				if (!path.endsWith("/"))
        					path += "/";
        			}
        			
        			// Mount points not starting with "/" are compared as a raw prefix.
        			if (path.startsWith(mountpoint))
        			{
        				volume = vol;
        				break;
        			}
        		} 
        	}else
        	{
        		// Without bCheckOriginalMP, "/" gets no special case and there is no fallback.
        		String mountpoint = vol.getMountPoint();
    			if (mountpoint.startsWith("/"))
    			{
    				mountpoint += "/";
    				if (!path.endsWith("/"))
    					path += "/";
    			}
        		if (path.startsWith(mountpoint))
        		{
        			volume = vol;
        			break;
        		}
        	}
       	}
        
        // Returns null when nothing matched and no "/" volume was listed, or always when
        // bCheckOriginalMP is false and nothing matched.
        if ((bCheckOriginalMP == true) &&
        		(volume == null))
        	volume = root;
		return volume;
	}

	/* 
	 * Given a fully qualified file name and a list of currently mounted
	 * volumes, find the original mount point for the volume that
	 * handles the file path. 
	 */
	private String getOriginalMountPoint(List<VolumeInfo> mountedVolumes, String path)
	{
		// Raw prefix match on the current mount point; the first volume in list order wins.
		// Returns null if none matches.
		String originalMountPoint = null;
		
		for (VolumeInfo vol : mountedVolumes)
		{
			String mountpoint = vol.getMountPoint();
			if (path.startsWith(mountpoint))
			{
				originalMountPoint = vol.getOriginalMountPoint();
				break;
			}
		}
		return originalMountPoint;
	}

	// Given a list of directories and a filename, finds the directory 
	// that contains the file and returns it
	private FileInfo getContainingDirectoryFileInfo(List<FileInfo> files,
			String filename)
	{
		FileInfo result = null;
		// Matching is case-insensitive, and the longest matching directory wins. For "/a/b/c.txt",
		// the dirs "/a/" and "/a/b" both match; "/a/b" (length 4) is kept. Non-directories are
		// ignored, and the result is null if none match.
		filename = filename.toLowerCase();
		int max = 0;
		
		FLRTrace.entry(files, filename);
		
		for(FileInfo file:files)
		{
			if (file.getIsDir() == true)
			{
				// A full name is path plus name, e.g. "/a/" + "b" gives "/a/b".
				String fullname = file.getPath() + file.getName();
				if (filename.startsWith(fullname.toLowerCase()))
				{
					if (fullname.length() > max)
					{
						max = fullname.length();
						result = file;
					}
				}
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	// Given a list of directories and a filename, finds the directory 
	// that contains the file and returns it
	private BaClientRestoreObject getBaClientContainingDirectoryFileInfo(
			List<BaClientRestoreObject> files, String filename,
			HashSet<RestoreRootObject> rootObjSet)
	{
		BaClientRestoreObject result = null;
		// Same longest-match rule as getContainingDirectoryFileInfo; the whole-filespace fallback
		// below is tried only when no directory matched.
		filename = filename.toLowerCase();
		int max = 0;
		
		FLRTrace.entry(files, filename);
		
		for(BaClientRestoreObject file:files)
		{
			if (file.getIsDir() == true)
			{
				String fullname = file.getPath() + file.getName();
				if (filename.startsWith(fullname.toLowerCase()))
				{
					if (fullname.length() > max)
					{
						max = fullname.length();
						result = file;
					}
				}
			}
		}
		
		if (result == null)
		{
			// Maybe the file is part of a root/file space selection;
			// only the first matching root object is checked
			for (RestoreRootObject obj : rootObjSet)
			{
				if (filenameStartWith(filename, obj.getName()))
				{
					for(BaClientRestoreObject file:files)
					{
						if ((file.getIsEntireFilespace() == true) &&
								(filenameEquals(file.getFileSpace(), obj.getFS()) == true))
						{
							result = file;
							FLRTrace.exit(result);
							return result;
						}
					}
					// Stops even if no whole-filespace entry matched this root, leaving result
					// null.
					break;
				}
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	/* Returns the status info for a previously restored dir 
	 * from the db, using the given rst job and dir
	 */
	private DirRestoreStatusInfo getDirRestoreStatusInfo(RestoreDao dbService,
			RestoreJobInfo rstJob, FileInfo fileInfo)
	{
		DirRestoreStatusInfo result = null;
		
		FLRTrace.entry(fileInfo);
		
		// Loads all directory statuses of the job and scans them. Path and name are matched
		// case-insensitively, and the first match wins. Entries must be DirRestoreStatusInfo
		// holding FileInfo items, or the casts throw.
		List<IDirRestoreStatusInfo> list = dbService.getRestoreDirectoriesFromJobInfo(rstJob);
		for (IDirRestoreStatusInfo element : list)
		{
			DirRestoreStatusInfo drsi = (DirRestoreStatusInfo) element;
			FileInfo f = (FileInfo) drsi.getFileItem();
			if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) == true &&
					f.getName().equalsIgnoreCase(fileInfo.getName()) == true)
			{
				FLRTrace.trace(Level.ALL, "getDirRestoreStatusInfo found match");
				result = drsi;
				break;
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	/* Returns the status info for a previously restored file 
	 * from the db, using the given rst job and file
	 */
	private FileRestoreStatusInfo getFileRestoreStatusInfo(RestoreDao dbService,
			RestoreJobInfo rstJob, FileInfo fileInfo)
	{
		FileRestoreStatusInfo result = null;
		
		FLRTrace.entry(fileInfo);
		
		// Loads all file statuses of the job; the match rule and cast requirements are the same as
		// for directories.
		List<IFileRestoreStatusInfo> list = dbService.getRestoreFilesFromJobInfo(rstJob);
		for (IFileRestoreStatusInfo element : list)
		{
			FileRestoreStatusInfo frsi = (FileRestoreStatusInfo) element;
			FileInfo f = (FileInfo) frsi.getFileItem();
			if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) == true &&
					f.getName().equalsIgnoreCase(fileInfo.getName()) == true)
			{
				result = frsi;
				break;
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

/**
 * Runs a file-level restore over the session inherited from IMAbstract. It sends DSM restore
 * verbs, reads the server replies and mirrors per-selection and per-job progress into the restore
 * database.
 */

	// Restore one or more files with the given options
	private short restoreFilesEx(String taskId, List<FileInfo> files, String destination, int mountId, String hostName, String user, String password, String vmOsType, String backupDate, boolean isReplace, List<VolumeInfo> mountedVolumes, String backupId, String vmName, RestoreDao dbService, RestoreJobInfo rstJob) {
		
		// Flow: one begin-transaction verb, one restore verb per selection, then a loop that reads
		// server verbs until end of transaction. Returns 0 on success, 115 for an unusable source
		// or destination path, -1 when the job row cannot be updated, and otherwise the session or
		// verb result code.
		FLRTrace.entry(new Object[]{destination, mountId});
		
		// Code returns when restore fails or is completed, all paths/percentage summary
		// information recorded in DB so that simplifies exit processing

		boolean flushFlag = false;
		short rc = 0;

		// Set only by the end-of-transaction verb; the response loop exits only when it is true.
		boolean done = false;
		
		String destPath = "";
		// High-water marks of the server's cumulative counters. A statistics verb counts as new
		// progress only when its counter rises above these.
		int objectsCompleted = 0;
		int objectsSkipped = 0;
		int objectsFailed = 0;
		
		DccStatusBlock statusBlock = null;
		// Set only for sources under "\\?\vstor". A later selection of another form reuses the
		// value left by the last vstor source.
		String actualFsName = "";				// netshare of the original volume, e.g. \\host\C$

		// compute the dest paths for use by DSM
		
		if (null != destination  &&  !destination.isEmpty()) {
			if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
									// Linux destination
				if (destination.startsWith("/")) { 
						destPath = destination;
				}
				else {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Linux restore destination: " + destination);
						FLRTrace.exit((short) 115);
						return 115; 		// system error
				}
			}
			// Windows destination
			else if (destination.indexOf(":") == 1) {
				// Example, with File.separator "\" and hostName "vm1": "D:\restore" becomes
				// "\\vm1\D:\restore", then "\\vm1\D$\restore". The replace affects every colon in
				// the string, not only the drive's.
				destPath = "\\\\" + hostName + File.separator + destination;

				// turn back into UNC
				destPath = destPath.replace(":","$");
			}
			else if (destination.startsWith("\\\\")) {
				String volume = "";
			    String dirpath = "";
				// Example: "\\vm1\C:\data\x" gives vmGuest "vm1", volume "C:" turned into "C$",
				// dirpath "data\x", so destPath is "\\vm1\C$\data\x". A UNC path naming a host
				// other than hostName is passed through unchanged.
				String temp = destination.substring(2); // skip over double backslash
				int pos = temp.indexOf(File.separator);
				String vmGuest = temp.substring(0,pos);
				temp = temp.substring(vmGuest.length()+1);
				pos = temp.indexOf(File.separator);
				if (vmGuest.equalsIgnoreCase(hostName)) {
					if (pos < 0) {
						volume = temp.substring(0,temp.length());
					}
					else {
						volume = temp.substring(0,pos);						// drive letter
						temp = temp.substring(volume.length()+1);
						dirpath = temp.substring(0);
					}
					volume = volume.replace(":","$");
					// After ':' becomes '$', only a drive letter plus '$' fits. A share name such
					// as "data" is rejected with 115.
					if (volume.length() > 2) {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore destination: " + destination);
						FLRTrace.exit((short) 115);
						return 115; 									// system error
					}
					destPath = "\\\\" + vmGuest + File.separator + volume + File.separator + dirpath;
				}
				else {
					destPath = destination;
				}
			}
			else {
				FLRLog.log(Level.ERROR,(short) 115);
				FLRTrace.trace("Unexpected error - invalid Windows restore destination: " + destination);
				FLRTrace.exit((short) 115);
				return 115; 									// system error
			}
		}
		
		// determine whether duplicates are replaced or not
		//
		String option = "Replace";
		if (!isReplace)
			option = "Skip";
		
		// running totals for the job
		//
		int totalFiles = 0;
		long totalBytes = 0;
		int percentage = 0;
		
	   // begin the restore transaction
		//
	   VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn(); 
	   byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID()); 
	   flushFlag = false;
	   
	   rc = sessObj.sessSendVerb(flushFlag,  verbStream);
	   
	   // Failing here returns before any status row has been written for this job.
	   if(rc != 0) {
	      return rc; 
	   }
		   
	   // for all files / directories selected in the web GUI 
	   
	   for (int i = 0; i < files.size(); i++) {
		  
	      imRestoreIn restoreData = new imRestoreIn();
		   
		   // start with the files / directories to be restored
		   // make sure source and destination are cooked to be what DSM requires
		   
		   FileInfo f = files.get(i);
	      String path = f.getPath();
	      VolumeInfo volume = findVolume(mountedVolumes, path, false);
	      int pos=0;
	      String fs = "";
	      String hl = "";
	      String ll = f.getName();
	      String target = "";
	      String origFS = "";
	      String origHL = "";
		  
		  // get source
		  
		  if (null == volume) {
			  FLRLog.log(Level.ERROR,(short) 115);
			  FLRTrace.trace("Unexpected error - cannot find volume for the restore source path.");
			  FLRTrace.exit((short) 115);
			  return 115; 		// system error
		  }
		  if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
				// for Linux, the source name must begin with the FLR mount point
				// fs is set to the TSM mount point
				// hl and ll are the rest of the path after fs
				if (path.startsWith("/tsmmount/file_restore/")) { 
					fs = volume.getMountPoint();
					hl = path.substring(fs.length());
				}
				else {
					FLRLog.log(Level.ERROR,(short) 115);
					FLRTrace.trace("Unexpected error - invalid Linux restore source: " + path);
					FLRTrace.exit((short) 115);
					return 115; 		// system error
				}
		  }
		  else if (path.startsWith("\\\\?\\vstor")) {
			  pos = volume.getMountPoint().length();
			  fs = path.substring(0,pos);
			  hl = path.substring(pos);
			  	
			  // the actual filespace name is the VM netshare of the original drive
			  
			  if (volume.getOriginalMountPoint().length() == 1) {
				  actualFsName = "\\\\" + hostName + File.separator + volume.getOriginalMountPoint() + "$";
			  }
			  else {
					FLRLog.log(Level.ERROR,(short) 115);
					FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
					FLRTrace.exit((short) 115);
				  return 115; 									// system error
			  }
		  }
		  else {
			  
			  // get the filespace as the root directory name
			  
			  pos = path.indexOf(File.separator);
			  fs = path.substring(0,pos);
		  
			  // get the rest of the path as the high-level name
			  
			  hl = path.substring(pos);
		  }
		  
			// compute target
			
			if(null == destination  ||  destination.isEmpty()) {
				// target path constructed from source path at time of backup
				// using original mount point
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
					pos = volume.getMountPoint().length();       
					origFS = volume.getOriginalMountPoint();
					origHL = path.substring(pos);
					if (origFS.equals("/")) {
						target = origHL + ll;						// avoid extra slash if fs is slash
					}
					else {
						target = origFS + origHL + ll;
					}
				}
				else {
					pos = volume.getMountPoint().length();       
					origHL = path.substring(pos);
					
				    // for Windows, cook the target to be netshare format
				    
					if (volume.getOriginalMountPoint().length() == 1) {
						origFS = "\\\\" + hostName + File.separator + volume.getOriginalMountPoint() + "$";
						// On Windows the target is the containing directory with a trailing
						// backslash; the file name is not appended, unlike Linux.
						target = origFS + origHL + "\\";
					}
					else {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
						FLRTrace.exit((short) 115);
						return 115; 							// system error
					}
				}
			}
			else {
			   // restore to destination provided by user
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
				    target = destPath + ll;
				}
				else {
					target = destPath + "\\";
				}
			}
			
			// if file, hl is path, ll is filename
				//      target is path to file
			// if dir, hl is path + dirname, ll is the separator
			
			if (f.getIsDir()) {
				// Example: path "/a/" and name "b" give hl "/a/b" and ll "/". Linux targets also
				// get a trailing "/".
				hl = hl + ll;					// for DSM, highlevelname is path + directory name
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
					ll = "/";
					target = target + "/";
				}
				else {
					ll = "\\";					// for DSM, lowlevelname is backslash
				}
			}
			
			// build the restore request

			restoreData.nodeName = sessObj.getAuthNodeName();
	      restoreData.fs = fs;
	      restoreData.hl = hl;     
	      restoreData.ll = ll; 
	      restoreData.destination = target;	
	      restoreData.restoreType = 51;
	      										        	 
	      restoreData.dsmObjectType = f.getIsDir() ? 2 : 1;
	      // True only for the last selection, so the final restore verb is the only one flagged
	      // finished.
	      restoreData.finished = i == files.size() - 1 ? true : false;                    
	      restoreData.fsID = 0;  
	      restoreData.versIdHi = 0; 
	      restoreData.versIdLo = 0; 
	      restoreData.restoreOrder1 = 0; 
	      restoreData.restoreOrder2 = 0; 
	      restoreData.restoreOrder3 = 0; 
	      restoreData.restoreOrder4 = 0; 
	      restoreData.restoreOrder5 = 0; 
	      restoreData.objState = 2; 
			restoreData.objInfo = new byte[0];   

			restoreData.fullyWildcarded = false;                  
			restoreData.wildcarded = false;
			
			restoreData.procSubDirs = 2;
			restoreData.restEntireFileSpace = false;                
			restoreData.restoreVolInfo = false;                     
			restoreData.replaceFile = isReplace ? (byte) 0x04 : (byte) 0x03;
			restoreData.overwrite = 2;                   				  	   
			restoreData.restoreIfNewer = false;                   
			restoreData.dirsOnly = false;                         
			restoreData.filesOnly = false;                        
	      restoreData.preservePath = 1;                                          	 
	      restoreData.pitDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.pitDate);   // not used for points in time
			restoreData.skipNTSecurity = true;              
			restoreData.skipNTPermissions = true;            
			restoreData.tapePrompt = false;                  
			restoreData.description = null;         
			restoreData.restHives = 0;                     
			restoreData.restoreRegistry = false;             
			restoreData.regActivate = false;               
			restoreData.imageSizeHi = 0;					
			restoreData.imageSizeLo = 0;					
			restoreData.imageIncremental = false;
			restoreData.imageDeleteFiles = false;
			restoreData.imageInsertDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.imageInsertDate);           // not set 
			restoreData.objectSetName = "";        
			restoreData.bsIsLocal = false;                  
			restoreData.objType = 0;                 
			restoreData.groupType = 0;                    
			      
			restoreData.groupObjIdHi = 0;             
			restoreData.groupObjIdLo = 0;               
			restoreData.baseObjInfo = null;               
			restoreData.baseRestoreOrder1 = 0;                  
			restoreData.baseRestoreOrder2 = 0;              
			restoreData.baseRestoreOrder3 = 0;                  
			restoreData.baseRestoreOrder4 = 0;                  
			restoreData.baseRestoreOrder5 = 0;            
						   
			restoreData.insDate = FlrDateUtils.timeFromISOFormat(backupDate);          // backup time
			restoreData.isGroupLeader = false;            
			restoreData.tocSetToken = 0;                   
			restoreData.nlsMsgId = 0;                   
			restoreData.groupPathName = "";             
			restoreData.wasType = 0;                 
			restoreData.wasInstanceName = ""; 
			     
			restoreData.bIsWasFile = false;                 
			restoreData.bActivatedb = false;               
			restoreData.bApplyLogs = false;                
			restoreData.actionType = 0;                  
			restoreData.domCfgPath = "";             
			restoreData.optFilePath = "";          
			restoreData.qryRespData = null;                
			restoreData.backDelType = 0;
			restoreData.virtualFS = "";                  
			restoreData.vituralHL = "";                
			restoreData.eventType = 0;               
			restoreData.requestToken = "";           
			restoreData.vssBitMap = 0;
			restoreData.vssRMSList = "";             
			restoreData.vssRestOpts = "";
			restoreData.fromDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.fromDate);             // not a from-to inclusive restore 
			restoreData.toDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.toDate);  
			restoreData.isFromToSet = false;       
			restoreData.bIsFSCaseSensitive = false;         
			restoreData.bIsMacHfsFS = false;               
			restoreData.bLockGroup = false;               
			restoreData.bIsolateGroup = false;              
			restoreData.altDb2DbName = "";             
			restoreData.altDb2DbPath = "";          
			restoreData.altDb2DbLogPath = ""; 		   
			restoreData.altDb2DbContPath = "";  
			restoreData.bInplace = false;
			restoreData.owner = "";
			restoreData.bInstantRestore = false;
			restoreData.vmDataStore = "";
			restoreData.vmName = vmName;
			restoreData.vmDataCenter = "";
			restoreData.vmAutoStart = 2;
			restoreData.vmIscsiPort = 0;
			restoreData.vmIscsiAdapter = "";
			restoreData.vmIscsiServerIp = "";
			restoreData.vmTmpDataStore = "";
			restoreData.vmDiskProvision = 0;
			restoreData.veBackupNode = "";
			restoreData.vmOsType = vmOsType;
			restoreData.vmExportFs = "no";
			restoreData.vmExportParams = "";
			restoreData.vmActualFsName = actualFsName;
			restoreData.vmHost = hostName;
			if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
				restoreData.vmMountPoint = "/tsmmount/";  
			}
			else {
				restoreData.vmMountPoint = "C:\\tsmmount\\";
			}
			restoreData.vmMountTag = "file_restore";
			restoreData.vmMountId = mountId;
			restoreData.vmMountUser = user;
			restoreData.vmMountPassword = password;
			restoreData.vmMountType = "FILERESTORE";
			try {
				// Falls back to an empty host name when the local host cannot be resolved.
				restoreData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e) {
				restoreData.vmMountInitiatingHost = "";
			}
			restoreData.vmMountBrowserHost = "";
			
			// send the restore request(s) to the target
			
		   VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short)0x05);
		   verbStream = verbDiRestore.getVerb(imGetSessID());                                                            
		   flushFlag = true;
		   
		   FLRTrace.trace("Sending verbDiRestore");
		   
		   rc = sessObj.sessSendVerb(flushFlag,  verbStream);
		   
		   if(rc != 0) {
		      return rc; 
		   }
		   
		   setDisplayPath(f,vmOsType,mountedVolumes,volume);
		   
		   // mark restore status in progress in the db
		   // where restore status is kept for webgui display
		   
		   if(f.getIsDir()) {
			   DirRestoreStatusInfo dirStatusInfo = new DirRestoreStatusInfo();
			   dirStatusInfo.setFilesFailed(0);
			   dirStatusInfo.setFilesProcessed(0);
			   dirStatusInfo.setFilesRestored(0);
			   dirStatusInfo.setFilesSkipped(0);
			   dirStatusInfo.setTotalBytes(0L);
			   dirStatusInfo.setTotalFiles(0);
			   FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + f.getPath() + f.getName());
			   dirStatusInfo = (DirRestoreStatusInfo) setRestoreStatusInfoInDb(dbService, dirStatusInfo, rstJob, f, "Running", rc);
		   }
		   else {
			   FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
			   FLRTrace.trace("setRestoreStatusInfoInDb FileRestoreStatusInfo for " + f.getPath() + f.getName());
			   fileStatusInfo = (FileRestoreStatusInfo) setRestoreStatusInfoInDb(dbService, fileStatusInfo, rstJob, f, "Running", rc);
		   }   
	   }
	      
	   // Process responses from server
	   
	   try {
		   BufferedInputStream inputStream = sessObj.sessRecvVerb();
		   
		   VerbHeader verbHeader = new VerbHeader(true, 71936);

		   boolean scanFinished = false;
		   
		   while (true)
		   {   
			   // A non-zero header parse ends the method at once. -51, -60 and 181 also flag the
			   // session's communication error. No final job status is written on this path.
			   if ((rc = verbHeader.parseHeader(inputStream)) != 0) {  
				   FLRTrace.trace("Response received");
			      if ( (rc == -51) ||
			      	   (rc == -60) ||
			          (rc == 181) )
			      {
					      sessObj.sessCommError = true;
			      }
			      return rc;
			   }
		   
			   switch (verbHeader.getVerbCode()) 
			   {
			   case 72192:		// restore response
				   {
					   FLRTrace.trace("got VB_DI_RestoreResp back");
					   class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
						   public VerbDiRestoreRespWrapper() {
							   super();
						   }
					   }
					   VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
					   rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
					   
					   rCallBackData rcd = new rCallBackData();
					   v.getElements(rcd);
					   
					   FLRTrace.trace("VB_DI_RestoreResp:  File restore returned rc " + v.getInt("resultCode") + " for " + rcd.destFS + " " + rcd.destHL + " " + rcd.destLL);
					   
					   // record the failure on the matching selection in the db
					   
					   DirRestoreStatusInfo drsi = null;
					   FileRestoreStatusInfo frsi = null;
					   DirRestoreStatusInfo drsi2 = null;
					   // Match order: directory selection, then file selection, then the selected
					   // directory that contains the object. A response matching none of these is
					   // only traced.
					   FileInfo fileInfo = new FileInfo(rcd.destFS + rcd.destHL, rcd.destLL, false, "",0L,"","");
					   
					   drsi = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
					   if (drsi != null) {
						   FLRTrace.trace("VB_DI_RestoreResp: update return code on directory selection");
						   drsi.setReturnCode(v.getInt("resultCode"));
						   drsi.setStatus("Failed");
						   dbService.saveRestoreDirStatusInfo(drsi,rstJob);
					   }
					   else {
						   frsi = getFileRestoreStatusInfo(dbService,rstJob,fileInfo);
						   if (frsi != null) {
							   FLRTrace.trace("VB_DI_RestoreResp: update return code on file selection");
							   frsi.setReturnCode((short) v.getInt("resultCode"));
							   frsi.setStatus("Failed");
							   dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						   }
						   else {
							   // A failure inside a selected directory adds one to the directory's
							   // failed and processed counts and stores a per-file row under it.
							   fileInfo = getContainingDirectoryFileInfo(files, rcd.destFS + rcd.destHL + rcd.destLL);
							   if (fileInfo != null) {
								   drsi2 = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
								   if (drsi2 != null) {
									   FLRTrace.trace("VB_DI_RestoreResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());

									   FLRTrace.trace("update failed containing directory(5)");
									   drsi2.setFilesFailed(drsi2.getFilesFailed() + 1);
									   drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
									   drsi2 = (DirRestoreStatusInfo) dbService.saveRestoreDirStatusInfo(drsi2,rstJob);

									   // record the failed file under its containing directory

									   FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
									   fileInfo = new FileInfo(rcd.destFS + rcd.destHL, rcd.destLL, false,"",0L,"","");
									   setDisplayPath(fileInfo,vmOsType,mountedVolumes,null);
									   fileStatusInfo.setFileItem(fileInfo);
									   fileStatusInfo.setReturnCode((short) v.getInt("resultCode"));
									   FLRTrace.trace(" miniStat file after(3): " + fileStatusInfo.getFileItem().getPath() + "," + fileStatusInfo.getFileItem().getName());
									   dbService.saveDirRestoreFileFailOrSuccessInfo(fileStatusInfo, drsi2,rstJob);
								   }
							   }
						   }
					   }
			   }
			   break;
			   
			   case 68864:		// confirm request
				{
					// get the verb sent back by the agent
					//
					
					VerbDiConfirm verbDiConfirm = null;
					VerbDiResponse verbDiResponse = null;
					
					verbDiConfirm = new VerbDiConfirm();
					rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID()); 
					
					if(rc != 0) {
						if ( (rc == -51) ||
							      	   (rc == -60) )
							      {
									      sessObj.sessCommError = true;
							      }
							      return rc; 
					}
				
				// Reply 2 when the user has canceled, 1 otherwise. The server keeps restoring only
				// after the accept reply.
				if (bUserCancelRestore)  
					// kill the restore 
					{verbDiResponse = new VerbDiResponse((short) 2);}
				else
					// accept the restore
					{verbDiResponse = new VerbDiResponse((short) 1);
					}
				verbStream = verbDiResponse.getVerb(imGetSessID());
				flushFlag = true;
				rc = sessObj.sessSendVerb(flushFlag,  verbStream);
				
				if(rc != 0) {
				     return rc; 
				  }
				
				}
				break;
			   
			   
			   case 80384:		// new statistics
			   {
					// get the latest server statistics related to the current restore
				    VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
				    rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID()); 
					   
					if(rc != 0) {
						if ( (rc == -51) ||
					      	   (rc == -60) )
					      {
							      sessObj.sessCommError = true;
					      }
					      return rc;
					   }
					
					statusBlock = new DccStatusBlock();
					statusBlock.miniStatList = new DFcgLinkedList (false);
					verbDiNewStats.getElements(statusBlock);
					
				FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.objectsCompleted + "  skipped: " + statusBlock.objectsSkipped
							+ "  failed: " + statusBlock.objectsFailed + "  bytes: " + statusBlock.totalBytes + "  totalBytesInspected: "
							+ statusBlock.totalBytesInspected + "  objectsExamined: " + statusBlock.objectsExamined);
				   
				 // Example: 500 of 1000 bytes gives 50. The value stays at most 98 while
				 // statistics arrive. With totalBytesInspected 0 the float division gives NaN
				 // (cast to 0) or Infinity (cast to Integer.MAX_VALUE, then capped to 98).
				 percentage = 	(int) (1.0F * statusBlock.totalBytes / (1.0F * statusBlock.totalBytesInspected) * 100.0F);
				 if (percentage > 98)
					 percentage = 98;

				// mark scan completed in DB the first time that the DSM
				// statistics indicate that the scan has totals completely determined
							
				if (!scanFinished && statusBlock.objectsExamined > 0) {
					scanFinished = true;
					FLRTrace.trace("totalBytesInspected = " + statusBlock.totalBytesInspected);
					totalBytes = statusBlock.totalBytesInspected;

					// mark job status and size in database so user knows restore has started
					
				    rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Running", (short) 0, false, statusBlock.objectsExamined, statusBlock.totalBytesInspected);
				    if (rstJob == null) {
						FLRLog.log(Level.ERROR,(short) -1);
						FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
				    	return -1;
				    }
				}

				// update successful restore of file completed since last status
				DirRestoreStatusInfo drsi = null;
				DirRestoreStatusInfo drsi2 = null;
				FileRestoreStatusInfo frsi = null;
				FileInfo fileInfo = null;

				if(statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
						
					// Only the first mini-stat entry is matched against the database rows. Its
					// path is fileSpace + pathName, in the same form the response handler uses.
					DccMiniStat stat = (DccMiniStat) statusBlock.miniStatList.GetItemAt(0).dataItem;
					fileInfo = new FileInfo(stat.fileSpace + stat.pathName, stat.fileName, false, "", 0L, "", "");
					FLRTrace.trace(Level.TRACE," miniStat file: " + fileInfo.getPath() + " , " + fileInfo.getName());
					drsi = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
					if (drsi == null) {
						frsi = getFileRestoreStatusInfo(dbService,rstJob,fileInfo);
						if (frsi == null) {
							FileInfo fileInfo2 = getContainingDirectoryFileInfo(files, fileInfo.getPath() + fileInfo.getName());
							if (fileInfo2 != null) {
								drsi2 = getDirRestoreStatusInfo(dbService,rstJob,fileInfo2);
							}
						}
					}

					// Acts only when the server's count grows. A repeated statistics verb with the
					// same counts saves nothing per object.
					if (statusBlock.objectsCompleted > objectsCompleted) {
						objectsCompleted = statusBlock.objectsCompleted;
						if (drsi != null) {
							FLRTrace.trace(Level.ALL,"update completed directory");
							drsi.setReturnCode(0);
							drsi.setStatus("Success");
							dbService.saveRestoreDirStatusInfo(drsi,rstJob);
						}
						else if (frsi != null) {
							FLRTrace.trace(Level.ALL,"update completed file");
							frsi.setReturnCode((short)0);
							frsi.setStatus("Success");
							dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						}						
						else if (drsi2 != null) {
							FLRTrace.trace(Level.ALL,"update completed containing directory");
							drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
							drsi2.setFilesRestored(drsi2.getFilesRestored() + 1);
							dbService.saveRestoreDirStatusInfo(drsi2,rstJob);

							FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
							setDisplayPath(fileInfo,vmOsType,mountedVolumes,null);
							fileStatusInfo.setFileItem(fileInfo);
							fileStatusInfo.setReturnCode((short)0);
							dbService.saveDirRestoreFileFailOrSuccessInfo(fileStatusInfo, drsi2,rstJob);
						}
					}
					if (statusBlock.objectsSkipped > objectsSkipped) {
						objectsSkipped = statusBlock.objectsSkipped;
						if (drsi != null) {
							FLRTrace.trace(Level.ALL,"update skipped directory");
							drsi.setReturnCode(0);
							drsi.setStatus("Skipped");
							dbService.saveRestoreDirStatusInfo(drsi,rstJob);
						}
						else if (frsi != null) {
							FLRTrace.trace(Level.ALL,"update skipped file");
							frsi.setReturnCode((short)0);
							frsi.setStatus("Skipped");
							dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						}		
						else if (drsi2 != null) {
							FLRTrace.trace(Level.ALL,"update skipped containing directory");
							drsi2.setFilesSkipped(drsi2.getFilesSkipped() + 1);
							drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
							dbService.saveRestoreDirStatusInfo(drsi2,rstJob);
						}
					}
					if (statusBlock.objectsFailed > objectsFailed) {
						objectsFailed = statusBlock.objectsFailed;

						// failed status and failed file info is recorded on VerbDiRestoreResp verbs
					}

					// Counts completed objects only; skipped and failed ones are not included.
					totalFiles = objectsCompleted;
				}
							
				// The job row is saved on every statistics verb, even when the mini-stat list is
				// empty.
				rstJob.setTotalFiles(totalFiles);
				rstJob.setPercentComplete(percentage);
				rstJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
				rstJob = (RestoreJobInfo) dbService.saveRestoreJobInfo(rstJob);
			}       // new statistics
			break;

			case 68608:		// end of transaction
				{
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

					// Get the returned values from the server. Note that any completions and errors
					// have already been added to the mini stat list.
					//
		   			rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID());

					if (rc != 0)
					{
						FLRTrace.trace(verbDiEndTxn.toString());
						if ( (rc == -51) ||
							      	   (rc == -60) )
							{
									      sessObj.sessCommError = true;
							}
							return rc; 
						}
						
						rc = verbDiEndTxn.getElements();
						
						// mark restore complete
						
						done = true;

						// A canceled job is marked Canceled as soon as the transaction ends,
						// before the final pass below.
						if (bUserCancelRestore) {
							rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Canceled", (short) 0, true, 0 , 0L);
						    if (rstJob == null) {
								FLRLog.log(Level.ERROR,(short) -1);
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
								return -1;
							}
						}
				}

				break;
				
			// Any unexpected verb code ends the method with 181 and does not set the
			// communication-error flag.
			default: return 181;
			}	// switch verb type

			if (done) {
				break;
			}
		} 		   //while loop to process response(s) from server
		}
		catch (IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR,(short) -60, e);
			// An I/O error is reported as -60, the same code a failed header parse uses.
			sessObj.sessSetBool((short) 31, true);        // flag the communication error
			return -60;
		
		}
		
	   	if (rc == 121) {
	   		// rc 121 counts as success
	   		rc = 0;
	   	}
	   	
		/*
		Mark final status for files and directories
		*/
		
		boolean someFailures = false;
		// Final pass: a directory is Failed (8) if any file under it failed, otherwise Success,
		// which replaces an earlier Skipped. File rows keep their status and are saved again. Any
		// code other than 0 or 101 counts as a failure.
		for (FileInfo file : files) {
			DirRestoreStatusInfo drsi = getDirRestoreStatusInfo(dbService,rstJob,file);
			if (drsi != null) {
				if (drsi.getFilesFailed() != 0)
				{
					someFailures = true;
					drsi.setReturnCode(8);
					drsi.setStatus("Failed");
				}
				else
				{
					drsi.setReturnCode(0);
					drsi.setStatus("Success");
				}
				dbService.saveRestoreDirStatusInfo(drsi,rstJob);
			}
			else
			{
				FileRestoreStatusInfo frsi = getFileRestoreStatusInfo(dbService,rstJob,file);
				if (frsi != null) {
					short frRC = frsi.getReturnCode();
					if (frRC != 0   &&   frRC != 101) 		// 0 success, 101 skipped
					{
						someFailures = true;
					}
					dbService.saveRestoreFileStatusInfo(frsi,rstJob);
				}
			}
		}
		
		// set final job status to whatever it should be
		
	   	if (rc == 0) {

			// Takes the server's cumulative failed count, not the number of failed rows found
			// above.
			rstJob.setTotalFailedFiles(objectsFailed);
	   		// Precedence: failures over cancel, cancel over success. Cancel is stored with code 4.
	   		if (someFailures) {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Failed", (short) 8, true, totalFiles, totalBytes);
	   		}
	   		else if (!bUserCancelRestore) {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Success", (short) 0, true, totalFiles, totalBytes);
	   		}
	   		else {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Canceled", (short) 4, true, totalFiles, totalBytes);
	   		}
		}
	   	else {
			// When no selection holds a failure, a row with empty path and code 12 records the
			// general error so the job shows a reason.
			if (someFailures == false) {
				FLRTrace.trace("Restore general error rc=" + rc);
				FileRestoreStatusInfo frsi = new FileRestoreStatusInfo();
				FileInfo fileInfo = new FileInfo("", "", false, "",0L,"","");
				frsi.setFileItem(fileInfo);
				frsi.setReturnCode((short) 12);
				frsi.setStatus("Failed");
				dbService.saveRestoreFileStatusInfo(frsi,rstJob);
			}
			updateRestoreJobInDb(dbService, rstJob, percentage, "Failed", (short) 12, true, totalFiles, totalBytes);
	   	}
		// The object total is completed plus skipped plus failed, taken from the last statistics
		// seen.
		FLRActivityLog.restoreStatistics(rc,objectsCompleted + objectsSkipped + objectsFailed,totalBytes,objectsCompleted,objectsFailed);
		
	   	FLRTrace.exit(Short.valueOf(rc));
		return rc;
		
	} // method restoreFilesEx

/**
 * Restore and search run only when getCADStatus() gives an OK result; otherwise that status object
 * is returned unchanged.
 */

	@Override
	public RCObject doRestoreEx(String taskId, List<FileInfo> files, String destination, int mountId, String vmHost, String user, String password, String vmOsType, String backupDate, boolean isReplace, List<VolumeInfo> mountedVolumes, String backupId, String vmName, RestoreDao dbService, RestoreJobInfo rstJob)
	{
		FLRTrace.entry(new Object[]{files});

		FLRTrace.trace("Starting restore ... ");
		
		// The RC object starts from the CAD status, and its RC is then replaced by the restore
		// result.
		RCObject flrRCObject = new RCObject(getCADStatus());
		if(flrRCObject.isOK())
		{
			FLRTrace.trace("Connection OK, VM restore initiated.");
			flrRCObject.setRC(restoreFilesEx(taskId, files, destination, mountId, vmHost, user, password, vmOsType, backupDate, isReplace, mountedVolumes, backupId, vmName, dbService, rstJob));
		}
		else 
		{
			FLRTrace.trace("Connection failed, VM restore abort."+flrRCObject.getMsg());
			// This returns before the exit trace, so failed connections log no exit entry.
			return flrRCObject;
		}
		
		FLRTrace.exit(flrRCObject);
		return flrRCObject;
	}

	@Override
	public RCObject doSearch(String taskId, String path, String pattern, String vmHost, String user, String password, String vmOsType, String vmName, SearchDao searchDao, SearchJobInfo searchJob, List<FlrMountObj> list) 
	{
		String etcPath = "";
		FLRTrace.entry(new Object[]{path, pattern});
		FLRTrace.trace("Starting search ... ");
		
		RCObject flrRCObject = new RCObject(getCADStatus());
		if(flrRCObject.isOK())
		{			
			FLRTrace.trace("Connection OK, VM search initiated.");	
			
			//sort and pick the latest one
			List<FlrMountObj> sortedList = list;
			// Sorts the caller's list in place, newest mount time first, so index 0 is the most
			// recent mount and only its volumes are searched.
			Collections.sort(sortedList,new Comparator<FlrMountObj>()
					{
						@Override
						public int compare(FlrMountObj o1,FlrMountObj o2)
						{
							return FlrDateUtils.timeFromISOFormat(o2.getMountInfo().getMountTime()).compareTo(FlrDateUtils.timeFromISOFormat(o1.getMountInfo().getMountTime()));
						}
					});
			
			MountInfo mountInfo;
			mountInfo = sortedList.size() > 0 ? sortedList.get(0).getMountInfo() : null;
			if (mountInfo == null)
			{
				// Nothing is mounted to search: the same code getDirEntries gives without a mount.
				flrRCObject.setRC((short) 115);
				FLRTrace.exit(flrRCObject);
				return flrRCObject;
			}

			List<VolumeInfo> mountedVolumes = mountInfo.getMountedVolumes();
			if((vmOsType).equalsIgnoreCase("LINUX"))
			{
				// Only the first volume whose original mount point is "/" is used; its local mount
				// point plus "/etc" becomes the etc path.
				for (VolumeInfo temp: mountedVolumes)
					if ((temp.getOriginalMountPoint()).equalsIgnoreCase("/"))
					{
						etcPath = temp.getMountPoint()+"/etc";
						FLRTrace.trace("Found root volume, etc path is: "+etcPath);
						break;
					}
				// With no root volume, an empty etc path is still passed on to search.
				if (etcPath.isEmpty())
					FLRTrace.trace("Did not find root volume for etc path.");
			}
				
			flrRCObject.setRC(search(taskId, path, pattern, vmHost, user, password, vmOsType, vmName, searchDao, searchJob, etcPath, mountedVolumes));
		}
		else 
		{
			FLRTrace.trace("Connection failed, VM search abort."+flrRCObject.getMsg());
			return flrRCObject;
		}
		
		FLRTrace.exit(flrRCObject);
		return flrRCObject;	
	}
	
	/**
	 * Creates a new history record at 0% with status RC 0 and the backup ID as a decimal string,
	 * e.g. 42 becomes "42".
	 */
	private IMountInfoHistory createMountJobInDb(MountInfoHistoryDao dbService, long backupId, String mountId,String user,int numDisks, String status, boolean isDismount)
	{
		FLRTrace.entry(new Object[]{dbService, backupId, mountId , user , numDisks , status, isDismount});
		MountInfoHistory mntJob = new MountInfoHistory();
		String backupID = "";
		try
		{
			backupID = Long.toString(backupId);
		}
		catch(NumberFormatException e)
		{
			//nothing to do!
		}
		
		FLRTrace.trace("Mount progress=0%  Mount ID = "+mountId+" Backup ID = "+backupId+ " Number of disks = "+ numDisks+ " isDismount = "+ isDismount );
		mntJob.setStatusRC((short) 0);
		mntJob.setPercentComplete(0);
		mntJob.setBackupId(backupID);
		mntJob.setMountId(mountId);
		mntJob.setMountUser(user);
		mntJob.setNumDisks(numDisks);
		mntJob.setStatus(status);
		mntJob.setIsDismount(isDismount);
		// The returned record is the one the DAO gives back, not necessarily the object built
		// here.
		mntJob = (MountInfoHistory) dbService.saveMountInfoHistory(mntJob);
		FLRTrace.exit(mntJob);
		return mntJob;
	}

	/**
	 * Same as the other overload, but it resets and saves the given record instead of a new one.
	 */
	private IMountInfoHistory createMountJobInDb(MountInfoHistoryDao dbService, MountInfoHistory mntJob, long backupId, String mountId,String user,int numDisks, String status, boolean isDismount)
	{
		FLRTrace.entry(new Object[]{dbService, backupId, mountId , user , numDisks , status, isDismount});
		String backupID = "";
		try
		{
			backupID = Long.toString(backupId);
		}
		catch(NumberFormatException e)
		{
			//nothing to do!
		}
		
		FLRTrace.trace("Mount progress=0%  Mount ID = "+mountId+" Backup ID = "+backupId+ " Number of disks = "+ numDisks+ " isDismount = "+ isDismount );
		mntJob.setStatusRC((short) 0);
		mntJob.setPercentComplete(0);
		mntJob.setBackupId(backupID);
		mntJob.setMountId(mountId);
		mntJob.setMountUser(user);
		mntJob.setNumDisks(numDisks);
		mntJob.setStatus(status);
		mntJob.setIsDismount(isDismount);
		mntJob = (MountInfoHistory) dbService.saveMountInfoHistory(mntJob);
		FLRTrace.exit(mntJob);
		return mntJob;
	}
	
	/**
	 * Changes only percent, status and dismount flag; the other fields keep their stored values.
	 */
	private IMountInfoHistory updateMountHistoryInDb(MountInfoHistoryDao dbService, IMountInfoHistory mountHistory,int percent, String message, boolean isDismount)
	{
		FLRTrace.trace("Mount progress="+percent+"% Mount ID = "+mountHistory.getMountId()+" Backup ID = "+mountHistory.getBackupId() + "isDismount="+isDismount);
		mountHistory.setPercentComplete(percent);
		mountHistory.setStatus(message);
		mountHistory.setIsDismount(isDismount);
		return dbService.saveMountInfoHistory(mountHistory);
	}
	
	public void setComputerName(String computerName) 
	{
		this.computerName = computerName;
	}

	public String getComputerName() 
	{
		return computerName;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getUserPassword()
	{
		return userPassword;
	}
	public String getVMName() {
		return vmName;
	}
	public String getVMPlatform() {
		return vmPlatform;
	}
	
	public boolean isDownloadLogsEnabled()
	{
		return bEnableDownloadLogs;
	}
	
	@Override
	public void setRestoreCancel(boolean bCancel, RestoreJobInfo rstJob, RestoreDao dbService)
	{
		// The cancel flag is set before the database update, so a failed update still leaves the
		// restore flagged as cancelled.
		bUserCancelRestore=bCancel;
		rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Canceling", (short)0, false, 0, 0L);
		
		if(rstJob==null)
		{
			FLRLog.log(Level.ERROR, (short)-1);
			FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
		}
	}
	
	/**
	 * Sets the flag first and stores the job as "Canceled"; a null result from the save is logged
	 * as rc -1.
	 */
	@Override
	public void setSearchCancel(boolean bCancel, SearchJobInfo searchJob, SearchDao dbService)
	{
		bUserCancelSearch=bCancel;
		searchJob.setStatus("Canceled");
		searchJob  = (SearchJobInfo) dbService.saveSearchJobInfo(searchJob);
		if(searchJob==null)
		{
			FLRLog.log(Level.ERROR, (short)-1);
			FLRTrace.trace("Error updating SearchJobInfo from database, rc=-1");
		}
	}
	
	public boolean getRestoreCancel()
	{
		return bUserCancelRestore;
	}
	public boolean getSearchCancel()
	{
		return bUserCancelSearch;
	}

/*
 * DSM client API: file search, display-path mapping and backup entry points
 * that talk to the DSM session and the job database.
 */

	/**
	 * Search for File by pattern
	 *
	 * @param taskId TaskId for this Search request
	 * @param path where to search, same format as used for restores (ex: /u1/test or C:\temp)
	 * @param pattern File name wildcard search pattern (ex: essence.*).
	 * @return Error code from search operation
	 */
	private short search(String taskId, String path, String pattern, String hostName, String user, String password, 
			String vmOsType, String vmName, SearchDao searchDao, SearchJobInfo searchJob, String etcPath, List<VolumeInfo> mountedVolumes) 
	{
		boolean flushFlag = false;
		short rc = 0;
		boolean done = false;

		DccStatusBlock statusBlock = null;
		
		imRestoreIn searchData = new imRestoreIn();

		//Determine a fs,hl, and ll from the provided info
		String actualFsName = "";
		
		int pos = 0;
		String fs = "";
		String hl = "";
		String ll = "";
		// The pattern is wrapped in "*" on each side unless that side already starts or ends with
		// "?" or "*". For example, "essence" becomes "*essence*", while "essence.*" becomes
		// "*essence.*".
		if ( (!pattern.startsWith("?"))&& (!pattern.startsWith("*")))
			pattern = "*" + pattern;
		
		if ( (!pattern.endsWith("?")) && (!pattern.endsWith("*")) )
			pattern = pattern + "*";
		
		// This branch checks vmOsType for null. The restore setup further down calls
		// vmOsType.equalsIgnoreCase without a check, so vmOsType must be non-null for search to
		// get past that point.
		if (null!= vmOsType && vmOsType.equalsIgnoreCase("LINUX"))
		{
			//ex /tsmmount/file_restore/ex1525692666971/0/0/1/
			//TSM wants the path broken down into 5 parts as follows:
			//file_restore/ex1525692666971/0/?/?
			
			//Check that path starts with the file restore mount root
			if ( !path.startsWith("/tsmmount/file_restore/"))
			{
				// Returns 115 before the entry trace and before any verb is sent. The search job
				// record is not updated on this path.
				rc = 115;
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Unexpected error - invalid Linux search: " + path);
				FLRTrace.exit(rc);
				return rc;
			}
			String temp[] = path.split("/");
			// split drops trailing empty strings. For example,
			// "/tsmmount/file_restore/ex1525692666971/0/0/1/" gives ["", "tsmmount",
			// "file_restore", "ex1525692666971", "0", "0", "1"]. That makes fs
			// "/tsmmount/file_restore/ex1525692666971/0/0" and hl "/1/". At least six elements are
			// needed to read indexes 1 to 5.
			if ( (null != temp) && (temp.length >= 6))
			{
				//The first part will be the first 5 elements 
				for (int i=1; i<6; i++)
					fs = fs + "/" + temp[i];
			   
			   //Last part is the high level
			   hl = path.substring(fs.length());
			   
			   //The low-level is the search pattern
			   ll =  "/" + pattern ; 
			}
			else
			{
				//This means we have no elements - exception case
				fs = path;
				hl = "/";
				ll =  "/" + pattern ;
			}
		}
		else if (path.startsWith("\\\\?\\vstor"))
		{
			// For vstor paths, fs is the volume's mount point and hl is the rest of the path. The
			// volume's original mount point must be exactly one character long, or the search
			// returns 115.
			VolumeInfo volume = findVolume(mountedVolumes, path, false);
			pos = volume.getMountPoint().length();
			fs = path.substring(0, pos);
			hl = path.substring(pos);
			ll = "\\" + pattern;
			if (volume.getOriginalMountPoint().length() != 1)
			{
				rc = 115;
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
				FLRTrace.exit(rc);
				return rc;
			}
			// For example, vmName "vm1" with original mount point "D" gives "\\vm1\D$" when
			// File.separator is "\".
			actualFsName = "\\\\" + vmName + File.separator 
					+ volume.getOriginalMountPoint() + "$";
		}
		else  //WINDOWS_GUEST
		{
			// The path must contain File.separator. "C:\temp" splits into fs "C:" and hl "\temp".
			// With no separator, indexOf returns -1 and substring throws.
			pos = path.indexOf(File.separator);
			fs = path.substring(0, pos);
			hl = path.substring(pos);
			ll = "\\" + pattern;
		} 

		int objectsCompleted = 0;
		
		FLRTrace.entry(new Object[]{ taskId, path, pattern, hostName, user, vmOsType, vmName });

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		// Begin-transaction is sent with flush off. The restore verb that follows is sent with
		// flush on.
		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		
		flushFlag = false;
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		{
			// Session send failures return the raw session code. The job status is not set and the
			// code is not mapped to 114.
			return rc;
		}
		
		searchData.nodeName = this.sessObj.getAuthNodeName();
		searchData.fs = fs;
		searchData.hl = hl;
		searchData.ll = ll;

		searchData.restoreType = 52;
		searchData.dsmObjectType = Integer.MIN_VALUE;
		searchData.finished = true;
		searchData.fsID = 0;
		searchData.versIdHi = 0;
		searchData.versIdLo = 0;
		searchData.restoreOrder1 = 0;
		searchData.restoreOrder2 = 0;
		searchData.restoreOrder3 = 0;
		searchData.restoreOrder4 = 0;
		searchData.restoreOrder5 = 0;
		searchData.objState = 2;
		searchData.objInfo = new byte[0];
		searchData.fullyWildcarded = false;
		searchData.wildcarded = false;
		searchData.procSubDirs = 2;
		searchData.restEntireFileSpace = false;
		searchData.restoreVolInfo = false;
		searchData.replaceFile = 4;
		searchData.overwrite = 2;
		searchData.restoreIfNewer = false;
		searchData.dirsOnly = false;
		searchData.filesOnly = false;
		searchData.preservePath = 1;
		searchData.pitDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.pitDate);
		searchData.skipNTSecurity = true;
		searchData.skipNTPermissions = true;
		searchData.tapePrompt = false;
		searchData.description = null;
		searchData.restHives = 0;
		searchData.restoreRegistry = false;
		searchData.regActivate = false;
		searchData.imageSizeHi = 0;
		searchData.imageSizeLo = 0;
		searchData.imageIncremental = false;
		searchData.imageDeleteFiles = false;
		searchData.imageInsertDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.imageInsertDate);
		searchData.objectSetName = "";
		searchData.bsIsLocal = false;
		searchData.objType = 0;
		searchData.groupType = 0;
		searchData.groupObjIdHi = 0;
		searchData.groupObjIdLo = 0;
		searchData.baseObjInfo = null;
		searchData.baseRestoreOrder1 = 0;
		searchData.baseRestoreOrder2 = 0;
		searchData.baseRestoreOrder3 = 0;
		searchData.baseRestoreOrder4 = 0;
		searchData.baseRestoreOrder5 = 0;
		searchData.insDate = new Date();
		searchData.isGroupLeader = false;
		searchData.tocSetToken = 0;
		searchData.nlsMsgId = 0;
		searchData.groupPathName = "";
		searchData.wasType = 0;
		searchData.wasInstanceName = "";
		searchData.bIsWasFile = false;
		searchData.bActivatedb = false;
		searchData.bApplyLogs = false;
		searchData.actionType = 0;
		searchData.domCfgPath = "";
		searchData.optFilePath = "";
		searchData.qryRespData = null;
		searchData.backDelType = 0;
		searchData.virtualFS = "";
		searchData.vituralHL = "";
		searchData.eventType = 0;
		searchData.requestToken = "";
		searchData.vssBitMap = 0;
		searchData.vssRMSList = "";
		searchData.vssRestOpts = "";
		searchData.fromDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.fromDate);
		searchData.toDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.toDate);
		searchData.isFromToSet = false;
		searchData.bIsFSCaseSensitive = false;
		searchData.bIsMacHfsFS = false;
		searchData.bLockGroup = false;
		searchData.bIsolateGroup = false;
		searchData.altDb2DbName = "";
		searchData.altDb2DbPath = "";
		searchData.altDb2DbLogPath = "";
		searchData.altDb2DbContPath = "";
		searchData.bInplace = false;
		searchData.owner = "";
		searchData.bInstantRestore = false;
		searchData.vmDataStore = "";
		searchData.vmName = vmName;
		searchData.vmDataCenter = "";
		searchData.vmAutoStart = 2;
		searchData.vmIscsiPort = 0;
		searchData.vmIscsiAdapter = "";
		searchData.vmIscsiServerIp = "";
		searchData.vmTmpDataStore = "";
		searchData.vmDiskProvision = 0;
		searchData.veBackupNode = "";
		searchData.vmOsType = vmOsType;
		searchData.vmExportFs = "no";
		searchData.vmExportParams = "";
		searchData.vmActualFsName = actualFsName;
		searchData.vmHost = hostName;
		if (vmOsType.equalsIgnoreCase("LINUX"))
		{
			searchData.vmMountPoint = "/tsmmount/";
			searchData.destination = etcPath;
		}
		else
		{
			searchData.vmMountPoint = "C:\\tsmmount\\";
			searchData.destination = "";
		}
		searchData.vmMountTag = "file_restore";
		searchData.vmMountId = 0;
		searchData.vmMountUser = user;
		searchData.vmMountPassword = password;
		searchData.vmMountType = "FILERESTORE";
		
		try
		{
			searchData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e1)
		{
			searchData.vmMountInitiatingHost = "";
		}
		searchData.vmMountBrowserHost = "";

		// The restore verb carries all of searchData, so every field is set explicitly before it
		// is built.
		VerbDiRestore verbDiRestore1 = new VerbDiRestore(searchData, (short) 5);
		verbStream = verbDiRestore1.getVerb(imGetSessID());
		flushFlag = true;
		
		FLRTrace.trace("Sending verbDiRestore");
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		{
			return rc;
		}

		try
		{
			BufferedInputStream inputStream = sessObj.sessRecvVerb();
			VerbHeader verbHeader = new VerbHeader(true, 71936);
			do
			{
				// A non-zero header parse ends the loop. Codes -51, -60 and 181 also mark the
				// session as having a communication error.
				if ((rc = verbHeader.parseHeader(inputStream)) != 0)
				{
					FLRTrace.trace("Response received");
					if (rc == -51 || rc == -60 || rc == 181)
						sessObj.sessCommError = true;
					done = true;
					break;
				}

				switch(verbHeader.getVerbCode())
				{
					case(68608): //end of transaction
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream,verbHeader.getLength(), imGetSessID())) != 0)
						{
							FLRTrace.trace(verbDiEndTxn.toString());
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						// From here rc is whatever the end-transaction verb reports. A value of
						// 121 is turned into 0 after the loop.
						rc = verbDiEndTxn.getElements();
						// On cancel the job is saved as "Canceled" here. It is saved again after
						// the loop with its final status and rc.
						if (bUserCancelSearch)
						{
							searchJob.setStatusRC(rc);
							searchJob.setStatus("Canceled");
							searchJob = (SearchJobInfo) searchDao.saveSearchJobInfo(searchJob);
							if (searchJob==null)
							{
								rc = -1;
								FLRLog.log(Level.ERROR, rc);
								FLRTrace.trace("Error updating SearchJobInfo from database, rc=" + rc);			
							}
						}	
						done = true;
						break;

					case(68864): //confirmation request, answered with confirm or cancel
						VerbDiResponse verbDiResponse1 = null;
						VerbDiConfirm verbDiConfirm = null;
						verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
						{
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						// The confirmation is answered with response 2 when a cancel has been
						// requested, otherwise with 1. A failed send ends the loop.
						if (bUserCancelSearch)
						{
							verbDiResponse1 = new VerbDiResponse((short) 2);
						}
						else
						{
							verbDiResponse1 = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse1.getVerb(imGetSessID());
						
						flushFlag = true;
						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
						{
							done = true;
							break;
						}
						break;

					case(80384): //new statistics, carries the matched file
						VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
						if ((rc = verbDiNewStats.setVerb(inputStream,verbHeader.getLength(), imGetSessID())) != 0)
						{
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						statusBlock = new DccStatusBlock();
						statusBlock.miniStatList = new DFcgLinkedList(false);
						verbDiNewStats.getElements(statusBlock);
						FLRTrace.trace(Level.TRACE, "completed: "+ statusBlock.objectsCompleted +
								"  skipped: " + statusBlock.objectsSkipped +
								"  failed: " + statusBlock.objectsFailed +
								"  bytes: " + statusBlock.totalBytes +
								"  totalBytesInspected: " + statusBlock.totalBytesInspected +
								"  objectsExamined: " + statusBlock.objectsExamined );
						// Only the first mini-stat is read, and only when objectsCompleted has
						// risen above the last recorded count. Stats that repeat the same count
						// are therefore not stored twice.
						if (statusBlock.miniStatList != null 
								&& statusBlock.miniStatList.GetNumItems() > 0
								&& statusBlock.objectsCompleted > objectsCompleted)
						{
							DccMiniStat stat  = (DccMiniStat)(statusBlock.miniStatList.GetItemAt(0).dataItem);
							String date = "";
							String owner="";
							String group="";
							boolean isDir = false;
							// statusMsg has the form "FLR|date|dirflag|owner|group". Any dirflag
							// other than "0" marks a directory. Owner and group are read only for
							// LINUX. Missing tokens leave the empty or false defaults in place.
							if (null != stat.statusMsg && stat.statusMsg.startsWith("FLR|"))
							{
								try
								{
									StringTokenizer st = new StringTokenizer(stat.statusMsg, "|");
									st.nextToken(); //"FLR"
									date = st.nextToken();
									isDir = !st.nextToken().equals("0");
									if (vmOsType.equalsIgnoreCase("LINUX"))
									{
										if (st.hasMoreTokens())
											owner = st.nextToken();
										if (st.hasMoreTokens())
											group = st.nextToken();
									}
								}
								catch(NoSuchElementException e)
								{
									//ignore - incomplete status message
								}
								// The count watermark advances only after a file is stored. A stat
								// with an empty fileSpace or fileName is skipped and does not
								// raise it.
								if (!stat.fileSpace.isEmpty() && !stat.fileName.isEmpty() )
								{
									FLRTrace.trace("Matched file: path=" + stat.fileSpace + stat.pathName + "  filename=" + stat.fileName 
											+ " filesize=" + stat.fileSize);
									FileInfo fileInfo = new FileInfo(stat.fileSpace + stat.pathName, stat.fileName, isDir, date, 
											stat.fileSize, owner, group);
									setDisplayPath(fileInfo, vmOsType, mountedVolumes, null);
									
									ISearchFileInfo fileFound = new SearchFileInfo();
									fileFound.setTaskId(taskId);
									fileFound.setFileFound(fileInfo);
									fileFound = searchDao.saveSearchFileInfo(fileFound, searchJob);
									
									objectsCompleted = statusBlock.objectsCompleted;
								}
							}
						}
						break;

					default:
						// Any other verb code ends the search with 181.
						rc = 181;
						done = true;
				}
			}while(!done);

		}
		catch (IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An I/O failure sets session flag 31 and ends the search with -60.
			sessObj.sessSetBool((short) 31, true);
			rc = -60;
		}
		
		// Code 121 from the server counts as success.
		if (rc==121)
			rc = 0;
		
		if (rc == 0)
		{
			if (!bUserCancelSearch)
				searchJob.setStatus("Success");
			else
			{
				FLRLog.log(Level.INFO, rc);
				searchJob.setStatus("Canceled");
			}
		}
		else
		{
			FLRLog.log(Level.ERROR, rc);
			searchJob.setStatus("Failed");
		}
		
		// The original code is logged above. Callers then see only 0 or 114 from this point, apart
		// from the earlier direct returns.
		if (rc != 0)
			rc = 114;
		
		searchJob.setStatusRC(rc);
		searchJob = (SearchJobInfo) searchDao.saveSearchJobInfo(searchJob);
		
		FLRTrace.exit(rc);
		return rc;
	}	//search

	/**
	 * Sets the display path of a file found during a search.
	 * This requires mapping of the mounted restore path to the actual mount point on the VM, ex: /boot/grub, /
	 * @param fileInfo - file whose path was sent by TSM (ex /tsmmount/file_restore/test_rest/1/49...)
	 * @param vmOsType - Operating system to find appropriate mount point prefix
	 * @param mountedVolumes - List of mounted volumes
	 * @param inVolume - volume (if already found by the caller), otherwise null
	 */
	private void setDisplayPath(FileInfo fileInfo, String vmOsType, List<VolumeInfo> mountedVolumes, VolumeInfo inVolume)
	{
		String mountPath = "";
		String path = fileInfo.getPath();
		String root = "";
		VolumeInfo volume = inVolume;
		
		FLRTrace.trace(Level.TRACE, "orig path=" + path);
		if (null == volume)
			volume = findVolume(mountedVolumes, path, false);
		
		try
		{
			// The path must start with the volume's mount point, which is stripped from it. For
			// example, original mount point "/boot" with mount "/tsmmount/vstor/1234/1/2" and path
			// ".../1/2/foo" gives "/boot/foo".
			if (null != vmOsType && vmOsType.equalsIgnoreCase("LINUX"))
			{
				//eg root dir "/" = /tsmmount/vstor/1234/1 => / + /1
				//eg other dir: "/boot" = /tsmmount/vstor/1234/1/2 => /boot + /2
				//eg file in root: = /tsmmount/vstor/1234/1/foo => / + /foo
				//eg file: in /boot = /tsmmount/vstor/1234/1/2/foo => /boot + /foo

				//So just need to get the VolName of the matching items and then add the remaining portion of the path.
				root = volume.getOriginalMountPoint(); //original mount point ex /tmp
				mountPath = volume.getMountPoint(); //restore dir we mounted ex /tsmmount/vstor/123/0
				if (root.isEmpty()) //special case for items in the root fs, ex passwd or bin itself
				{
					//Use the last "/" in the mount point 
					int pos = mountPath.lastIndexOf("/");
					// An empty original mount point takes the last component of the mount path.
					// For example, "/tsmmount/vstor/123/0" gives "0".
					root = mountPath.substring(pos+1);
				}
				if (root.equals("/"))  //a file in the root dir (ex passwd) need to strip off the extra "/"
				{
					root = path.substring(mountPath.length());
				}
				else 
					root = root + path.substring(mountPath.length());
			}
			else
			{
				// Strips the fixed prefix, skips two path components, then looks for a third
				// separator. For example, "C:\tsmmount\file_restore\job\0\1\dir\f" leaves
				// "1\dir\f", which maps to "D:\dir\f" for drive "D", or to "D:\" when no separator
				// follows.
				mountPath = "C:\\tsmmount\\file_restore" + File.separator;
				//Drive name in path is always C, the actual drive letter comes from the volume
				String temp = path.substring(mountPath.length());
				int pos = temp.indexOf(File.separator);
				temp = temp.substring(pos+1);
				pos = temp.indexOf(File.separator);
				temp = temp.substring(pos+1);
				pos = temp.indexOf(File.separator);
				String driveLetter = "";
				driveLetter = volume.getOriginalMountPoint();
				if (driveLetter.isEmpty())
					root = temp;
				else
				{
					if (pos == -1)
						root = driveLetter + ":\\";
					else
					{
						temp = temp.substring(pos+1);
						root = driveLetter + ":\\" + temp;
					}
				}
			}
		}
		catch (Exception ex)
		{
			FLRLog.log(Level.ERROR, ex);
			// Any failure falls back to the raw path so the file still gets a display path. This
			// includes a path shorter than the prefix or a null volume.
			root = path;
		}
		FLRTrace.trace(Level.TRACE, "displayPath=" + root);
		fileInfo.setDisplayPath(root);
	}
	
	@Override
	public void setBackupCancel(boolean bCancel, BackupJobInfo bkpJob, BackupDao dbService)
	{
		
		// Sets the cancel flag and writes the job as "Canceling" with all counters zeroed.
		// doBackup reads the flag only after all imBackup calls return.
		bUserCancelBackup = bCancel;
		
		bkpJob = (BackupJobInfo) updateBackupJobInDb(dbService, bkpJob, 0L, 0L, 0.0, 0.0, 0, 0, 0, 0, 0, 0, 0, 0, "Canceling", (short)0, false);
		
		if (bkpJob==null)
		{
			short rc = -1;
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Error updating BackupJobInfo from database, rc=" + rc);			
		}	
		
	}
	
	@Override
	public RCObject doBackup(ArrayList<String> vmNameList,
			String backuptype,
			String mode,
			boolean updateGuid,
			BackupDao dbService,
			BackupJobInfo bkpJob,
			String dcNodeName,
			int nAppConsistentAttempts,
			int nCrashConsistentAttempts,
			byte diskProtection
			)
	{
		FLRTrace.entry();
		FLRTrace.trace("Starting backup for VM :" + vmNameList);

		short rc = 0;
		boolean finished = false;

		// If the status check fails, the method returns at once without updating the job record.
		RCObject backupRCObject = new RCObject(getCADStatus());
		
		if( backupRCObject.isOK() ) {
			FLRTrace.trace("Connection OK, VM backup initiated.");
			
			if( (bkpJob.getTagSchedule() == null) || (bkpJob.getTagSchedule().isEmpty()) ) 
			{			
				// A list object containing all VMs requested
				for(int i = 0; i < vmNameList.size(); i ++) 
				{
					// Only the last VM's call gets finished=true. The loop stops at the first
					// non-zero rc.
					finished = (i == vmNameList.size() - 1);
					rc = imBackup(vmNameList.get(i), backuptype, mode, updateGuid, finished, dbService, bkpJob, dcNodeName, nAppConsistentAttempts, nCrashConsistentAttempts, diskProtection);
					if( rc != 0 ) {
						FLRTrace.trace("Backup error at the "+i+" request, rc="+rc);
						break;
					}
				}
				// Every call can succeed while fewer VMs are recorded as backed up. For example,
				// three names with two objects backed up gives 4379.
				if (rc == 0 && bkpJob.getObjectsBackedUp() < vmNameList.size())
					//At least one VM is missing in DSM Server
					rc = 4379;
			}
			else // do a single backup with a Tag as parameter
			{
				// Tag-schedule jobs make one call with the literal name "TAGSCHEDULE" and
				// finished=true.
				rc = imBackup("TAGSCHEDULE", backuptype, mode, updateGuid, true, dbService, bkpJob, dcNodeName, nAppConsistentAttempts, nCrashConsistentAttempts, diskProtection);
			}

			if( rc == 7107 )
			{
				backupRCObject.setRC(rc);
				backupRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMname_found, new String [] { vmNameList.toString() } );
			}
			else if ((rc == 6500)&&(bkpJob.getTagSchedule() != null && !bkpJob.getTagSchedule().isEmpty()) )
			{
				backupRCObject.setRC(rc);
				backupRCObject.setAllMsgs(DFcgNLSMsgs.CLI_VMBACKUP_No_VM_found_via_schedule_tag, new String [] { bkpJob.getTagSchedule() } );
			}
			else
				backupRCObject.setRCAndMapMsg(rc);

			if( rc == 0 ) {
				bkpJob.setBackupStatusMessage("");
				if (!bUserCancelBackup)
				{
					bkpJob.setStatus("Success");
					bkpJob.setRC((short)0);  //success
				}
				else	//We will get here only if cancel initiated for Last VM backup request 
				{
					bkpJob.setStatus("Canceled");
					bkpJob.setRC((short)4);  //Cancel
				}
			}
			else {
				FLRTrace.trace("Backup error rc="+rc);
				bkpJob.setStatus("Failed");
				bkpJob.setRC((short)rc);
				// An error message already stored on the job is kept. The mapped message fills it
				// only when it is empty.
				if (bkpJob.getLastErrorMessage()==null || bkpJob.getLastErrorMessage().isEmpty())
					bkpJob.setLastErrorMessage(backupRCObject.getMsg());
			}

			updateBackupJobInDb(dbService, bkpJob, true);

			FLRTrace.exit((short)rc);
			return backupRCObject;
		}

		FLRTrace.trace("Connection failed, VM backup abort."+backupRCObject.getMsg());
		return backupRCObject;

	}	

/**
 * Client side of the backup verb exchange on a session. Each method runs one whole transaction:
 * begin, backup request, then a receive loop until end of transaction.
 */

	//Normal vmware和hyper-v的backup
	private short imBackup(String vmname, String backuptype, String mode, boolean updateGuid, boolean finished, BackupDao dbService,
             BackupJobInfo bkpJob,String dcNodeName,int nAppConsistentAttempts,int nCrashConsistentAttempts,byte diskProtection) {

		// Sends one VM backup for a VMware or Hyper-V full or incremental request and keeps bkpJob
		// saved in the database as statistics arrive. Returns 0 or a session, parse or backup
		// return code.
		FLRTrace.entry(vmname, backuptype, mode, updateGuid, finished);
		FLRTrace.trace("Session id(" + imGetSessID() + ") handle backup request for VM '" + vmname + "' ... ");

		boolean flushFlag = false;
		short rc = 0;
		short verbDiBackupRespRc = 0;
		byte verbStream[];
		boolean done = false;
		DccStatusBlock statusBlock = null;
		// The caller's object. bkpJob is reassigned to whatever the database save returns, so the
		// final state is copied back into this reference before returning.
		BackupJobInfo oldBkpJob = bkpJob;

		//send the VerbDiBeginTxn
    	VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    	// The begin-transaction verb is sent without flushing, so it goes out together with the
    	// backup verb, which is flushed.
    	verbStream = verbDiBeginTxn.getVerb(imGetSessID());
    	flushFlag = false;
    	if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    		return rc;
    	}

    	//send the actual backup verb
    	imBackupIn backupData = new imBackupIn();

    	// Type and mode are matched case-insensitively. Any other type or mode returns 49 and
    	// nothing more is sent.
    	if (backuptype.equalsIgnoreCase("VMWAREFULL")) {

    		if (mode.equalsIgnoreCase("IFFULL")) {

    			backupData.backupType = 47;
    		}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

    			backupData.backupType = 48;
    		}else {

    			FLRTrace.trace("Wrong backup mode, VM backup abort.");
    			rc = 49;
    			return rc;
    		}
    	}else if(backuptype.equalsIgnoreCase("HYPERVFULL")){

    		if (mode.equalsIgnoreCase("IFFULL")) {

    			backupData.backupType = 53;
    		}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

    			backupData.backupType = 54;
    		}else {

    			FLRTrace.trace("Wrong backup mode, VM backup abort.");
    			rc = 49;
    			return rc;
    		}
    	}else {

    		FLRTrace.trace("Wrong backup mode, VM backup abort.");
    		rc = 49;
    		return rc;
    	}

    	backupData.node = dcNodeName;
    	backupData.journaled = true;
    	backupData.solveSparseTree = true;
    	backupData.compressAlways = true;
    	backupData.incrSpeed = 2;
    	backupData.objectType = 1;
    	backupData.fs = vmname;
    	// The VM name is used as both the file space and the low-level name, with an empty
    	// high-level name.
    	backupData.hl = "";
    	backupData.ll = vmname;
    	backupData.finished = finished;
    	backupData.fullyWildcarded = false;
    	backupData.wildcarded = false;
    	backupData.dirsOnly = false;
    	backupData.filesOnly = false;
    	backupData.skipNTSecurity = false;
    	backupData.skipNTPermissions = false;
    	backupData.tapePrompt = false;
    	backupData.nlsMsgId = 0;
    	backupData.wasType = 0;
    	backupData.wasInstanceName = "";
    	backupData.actionType = 0;
    	backupData.domCfgPath = "";
    	backupData.optFilePath = "";
    	backupData.virtualFS = "";
    	backupData.vssBitMap = 0;
    	backupData.bIsFSCaseSensitive = false;
    	backupData.bIsMacHfsFS = false;
    	backupData.bVMBackupUpdateGuid = updateGuid;

    	//snapshot attempts and optional tag schedule
    	String tagSchedule = bkpJob.getTagSchedule();
    	// Example: 3 application-consistent and 2 crash-consistent attempts with tag schedule "S"
    	// give "-VMSNAPSHOTATTEMPTS=3,2 -TAGSCHEDULE=S". A null or empty schedule leaves out the
    	// TAGSCHEDULE option.
    	String optOverrideFormat="-VMSNAPSHOTATTEMPTS=%d,%d";
    	//set optOverride
    	if (tagSchedule != null && !tagSchedule.isEmpty()) {
    		backupData.vmOptOverride = String.format(optOverrideFormat+" -TAGSCHEDULE=%s", nAppConsistentAttempts, nCrashConsistentAttempts, tagSchedule);
    	} else {
    		backupData.vmOptOverride = String.format(optOverrideFormat, nAppConsistentAttempts, nCrashConsistentAttempts);
    	}
    	VerbDiBackup verbDiBackup = new VerbDiBackup(backupData, (short) 5,diskProtection);
    	verbStream = verbDiBackup.getVerb(imGetSessID());

    	flushFlag = true;
    	FLRTrace.trace("Sending verbDiBackup");
    	if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    		return rc;
    	}

    	//receive VD_DI_BACKUP_RESP and VD_DI_CONFIRM and VD_DI_ENDTXN
    	try {
    		BufferedInputStream inputStream = sessObj.sessRecvVerb();

    		// One header object is reused for every verb read from the same stream in the loop
    		// below.
    		VerbHeader verbHeader = new VerbHeader(true, 75008);

    		// Only the end-of-transaction verb ends the loop. Any unknown verb code returns 181 at
    		// once.
    		do {
    			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
    				FLRTrace.trace("Response received");

    				// -51, -60 and 181 from header parsing also set sessCommError. Every other
    				// nonzero code is returned without setting it. Both paths stop the backup.
    				if ( ( rc == -51
    					|| rc == -60
    					|| rc == 181 ) == false )
    				{
    					return rc;
    				}

    				//mark the session as having a communication error
    				sessObj.sessCommError = Boolean.valueOf(true);
    				return rc;
    			}

    			switch (verbHeader.getVerbCode()) {
    				case 75264: // backup response
    					FLRTrace.trace("got VB_DI_BackupResp back");
    					VerbDiBackupResp v = new VerbDiBackupResp(verbHeader);
    					rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
    					rCallBackData rcd = new rCallBackData();
    					// Kept apart from rc, because rc is overwritten by later verbs and this
    					// value becomes the result when the transaction ends with 0 or 121.
    					verbDiBackupRespRc = v.getElements(rcd);
    					FLRTrace.trace("VB_DI_BackupResp:  Backup returned rc=" + verbDiBackupRespRc);
    					break;

    				case 68864: // confirm
    					VerbDiConfirm verbDiConfirm = null;
    	            	VerbDiResponse verbDiResponse = null;

    					verbDiConfirm = new VerbDiConfirm();
    	            	if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    	    				// Unlike header parsing, only -51 and -60 count as communication
    	    				// errors here.
    	    				if ( ( rc == -51
    	    					|| rc == -60 ) == false )
    	    				{
    	    					return rc;
    	    				}
    	    				//mark the session as having a communication error
    	    				sessObj.sessCommError = Boolean.valueOf(true);
    	    				return rc;
    	    			 }

    						// 2 answers with a user cancel, 1 lets the backup continue
    						if (bUserCancelBackup) {
    							verbDiResponse = new VerbDiResponse((short) 2);
    						} else {
    							verbDiResponse = new VerbDiResponse((short) 1);
    						}

    						verbStream = verbDiResponse.getVerb(imGetSessID());
    						flushFlag = true;
    						// The reply is flushed right away so the other side can go on.
    						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    							return rc;
    						}
    	                    break;
    				case 80384: // new statistics
    					VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
    					if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    	    				if ( ( rc == -51
    	    					|| rc == -60 ) == false )
    	    				{
    	    					return rc;
    	    				}

    	    				//mark the session as having a communication error
    	    				sessObj.sessCommError = Boolean.valueOf(true);
    	    				return rc;
    	    			}

    					// A new block is built for each statistics verb, so the job's counters are
    					// replaced with the latest report rather than added to. The job is then
    					// saved on every statistics verb.
    					statusBlock  = new DccStatusBlock();
    					statusBlock.miniStatList = new DFcgLinkedList(false);
    					verbDiNewStats.getElements(statusBlock);
    					FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.toString());

    					// update the job with the new statistics
    					bkpJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
    					bkpJob.setTotalBytesInspected(statusBlock.totalBytesInspected);
    					bkpJob.setTotalBytesTransferred(statusBlock.totalBytes);
    					bkpJob.setNetworkTransferRate(statusBlock.transferRate);
    					bkpJob.setAggregateTransferRate(statusBlock.aggrTransferRate);

    					bkpJob.setObjectsBackedUp(statusBlock.objectsCompleted);
    					bkpJob.setObjectsEncrypted(statusBlock.objectsEncrypted);
    					bkpJob.setObjectsFailed(statusBlock.objectsFailed);
    					bkpJob.setObjectsInspected(statusBlock.objectsExamined);
    					bkpJob.setObjectsMarkedInactive(statusBlock.objectsExpired);
    					bkpJob.setObjectsRebound(statusBlock.objectsRebound);
    					bkpJob.setObjectsSkipped(statusBlock.objectsSkipped);
    					bkpJob.setObjectsUpdated(statusBlock.objectsUpdated);

    					// get miniStatList
    					if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
    						// Non-empty status messages are joined, each followed by a newline:
    						// "A" and "B" give "A\nB\n". If all are empty, the previous status
    						// message is kept.
    						String message = "";
    						for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
    							DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
    							if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
    								message += miniStatItem.statusMsg + "\n";
    							}
    						}
    						if (message.length() > 0)
    							bkpJob.setBackupStatusMessage(message);
    					}

    					// An empty or null last error leaves the job's earlier error message in
    					// place.
    					if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
    						bkpJob.setLastErrorMessage(statusBlock.lastErrMsg);
    					}

    					// save current BackupJobInfo into database
    					bkpJob = (BackupJobInfo) dbService.saveBackupJobInfo(bkpJob);

    					break;
    				case 68608: // end of transaction
    					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
    					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    						FLRTrace.trace(verbDiEndTxn.toString());

    						if ( ( rc == -51
    		    					|| rc == -60 ) == false )
    		    				{
    							return rc;
    		    				}

    		    				//mark the session as having a communication error
    		    				sessObj.sessCommError = Boolean.valueOf(true);
    		    				return rc;

    					}
    					// The end-of-transaction result becomes rc. It is replaced by the backup
    					// response code only when it is 0 or 121.
    					rc = verbDiEndTxn.getElements();

    					if (bUserCancelBackup) {
    						// On cancel, the job is written with zeroed counters and "Canceled". A
    						// null result from the update returns -1 before the transaction is
    						// marked done.
    						bkpJob = (BackupJobInfo) updateBackupJobInDb(dbService,bkpJob,0L,0L,0.0,0.0,0, 0, 0, 0, 0, 0, 0, 0, "Canceled", (short) 0, true);
    						if (bkpJob == null) {
    							FLRLog.log(Level.ERROR, (short) -1);
    							FLRTrace.trace("Error updating BackupJobInfo from database, rc=-1");
    							return -1;
    						}
    					}

    					done = true;
    					break;
    				default:
    					// This 181 is returned without setting sessCommError, unlike a 181 from
    					// header parsing.
    					return 181;
    			}
    		} while (!done );
    	} catch (IOException e) {
    		FLRTrace.trace("Got exception="+ e.getMessage());
    		// Any I/O failure in the loop is reported as -60 after setting session flag 31.
    		// sessCommError is not set on this path.
    		FLRLog.log(Level.ERROR, (short) -60, e);
    		sessObj.sessSetBool((short) 31, true);
    		return -60;
    	}

    	// Other end-of-transaction codes are returned as they are, hiding the backup response
    	// code.
    	if (rc == 121 || rc == 0) {
    		rc =  verbDiBackupRespRc;
    	}
    	// Keeps the caller's object in step with the last job returned by the database.
    	oldBkpJob.copy(bkpJob);
    	FLRTrace.exit(rc);
    	return rc;
	}

	// Backup of a VM for a defender backup job
	private short imDefenderBackupVMs(String vmname, String backuptype, String mode, boolean updateGuid, boolean finished, DefenderBackupVMsDao dbService,
            DefenderBackupVMsJobInfo bkpJob,String dcNodeName) {

		// Same exchange as imBackup for a defender job. It sends no snapshot-attempt or
		// tag-schedule override, passes 0 as disk protection, and saves through
		// DefenderBackupVMsDao.
		FLRTrace.entry(vmname, backuptype, mode, updateGuid, finished);
		FLRTrace.trace("Session id(" + imGetSessID() + ") handle defender backup request for VM '" + vmname + "' ... ");

		boolean flushFlag = false;
		short rc = 0;
		short verbDiBackupRespRc = 0;
		byte verbStream[];
		boolean done = false;
		DccStatusBlock statusBlock = null;
		DefenderBackupVMsJobInfo oldBkpJob = bkpJob; //old backup job wrapper

		//send the VerbDiBeginTxn
		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		// Not flushed, so it leaves with the backup verb below.
		flushFlag = false;
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
			return rc;
		}

		imBackupIn backupData = new imBackupIn();

		if (backuptype.equalsIgnoreCase("VMWAREFULL")) {

			if (mode.equalsIgnoreCase("IFFULL")) {

				backupData.backupType = 47;
			}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

				backupData.backupType = 48;
			}else {

				FLRTrace.trace("Wrong backup mode, VM backup abort.");
				rc = 49;
				return rc;
			}
		}else if(backuptype.equalsIgnoreCase("HYPERVFULL")){

			if (mode.equalsIgnoreCase("IFFULL")) {

				backupData.backupType = 53;
			}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

				backupData.backupType = 54;
			}else {

				FLRTrace.trace("Wrong backup mode, VM backup abort.");
				rc = 49;
				return rc;
			}
		}else {

			// Any other type or mode returns 49 and nothing more is sent.
			FLRTrace.trace("Wrong backup type, VM backup abort.");
			rc = 49;
			return rc;
		}

		backupData.node = dcNodeName;
		backupData.journaled = true;
		backupData.solveSparseTree = true;
		backupData.compressAlways = true;
		backupData.incrSpeed = 2;
		backupData.objectType = 1;
		backupData.fs = vmname;
		backupData.hl = "";
		backupData.ll = vmname;
		backupData.finished = finished;
		backupData.fullyWildcarded = false;
		backupData.wildcarded = false;
		backupData.dirsOnly = false;
		backupData.filesOnly = false;
		backupData.skipNTSecurity = false;
		backupData.skipNTPermissions = false;
		backupData.tapePrompt = false;
		backupData.nlsMsgId = 0;
		backupData.wasType = 0;
		backupData.wasInstanceName = "";
		backupData.actionType = 0;
		backupData.domCfgPath = "";
		backupData.optFilePath = "";
		backupData.virtualFS = "";
		backupData.vssBitMap = 0;
		backupData.bIsFSCaseSensitive = false;
		backupData.bIsMacHfsFS = false;
		backupData.bVMBackupUpdateGuid = updateGuid;

		// The (byte) 0 takes the place of the diskProtection argument that imBackup passes.
		VerbDiBackup verbDiBackup = new VerbDiBackup(backupData, (short) 5, (byte)0);
		verbStream = verbDiBackup.getVerb(imGetSessID());

		flushFlag = true;
		FLRTrace.trace("Sending verbDiBackup");
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
			return rc;
		}

		//receive VD_DI_BACKUP_RESP and VD_DI_CONFIRM and VD_DI_ENDTXN
		try {
			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			VerbHeader verbHeader = new VerbHeader(true, 75008);

			// Loops until the end-of-transaction verb. An unknown verb code returns 181 without
			// setting sessCommError.
			do {
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					FLRTrace.trace("Response received");

					// -51, -60 and 181 also set sessCommError. Other nonzero codes are returned
					// without it.
					if ( ( rc == -51
							|| rc == -60
							|| rc == 181 ) == false )
					{
						return rc;
					}

					//mark the session as having a communication error
					sessObj.sessCommError = Boolean.valueOf(true);
					return rc;
				}

				switch (verbHeader.getVerbCode()) {
				case 75264: // backup response
					FLRTrace.trace("got VB_DI_BackupResp back");
					VerbDiBackupResp v = new VerbDiBackupResp(verbHeader);
					rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
					rCallBackData rcd = new rCallBackData();
					verbDiBackupRespRc = v.getElements(rcd);
					FLRTrace.trace("VB_DI_BackupResp:  Backup returned rc=" + verbDiBackupRespRc);
					break;

				case 68864: // confirm
					VerbDiConfirm verbDiConfirm = null;
					VerbDiResponse verbDiResponse = null;
					verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}
						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;
					}

					// 2 answers with a user cancel, 1 lets the backup continue
					if (bUserCancelBackup) {
						verbDiResponse = new VerbDiResponse((short) 2);
					} else {
						verbDiResponse = new VerbDiResponse((short) 1);
					}

					verbStream = verbDiResponse.getVerb(imGetSessID());
					flushFlag = true;
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;
				case 80384: // new statistics
					VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
					if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}

						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;
					}

					// A new block per statistics verb means the latest report replaces the job's
					// counters. The job is saved after each one.
					statusBlock  = new DccStatusBlock();
					statusBlock.miniStatList = new DFcgLinkedList(false);
					verbDiNewStats.getElements(statusBlock);
					FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.toString());

					// update the job with the new statistics
					bkpJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
					bkpJob.setTotalBytesInspected(statusBlock.totalBytesInspected);
					bkpJob.setTotalBytesTransferred(statusBlock.totalBytes);
					bkpJob.setNetworkTransferRate(statusBlock.transferRate);
					bkpJob.setAggregateTransferRate(statusBlock.aggrTransferRate);

					bkpJob.setObjectsBackedUp(statusBlock.objectsCompleted);
					bkpJob.setObjectsEncrypted(statusBlock.objectsEncrypted);
					bkpJob.setObjectsFailed(statusBlock.objectsFailed);
					bkpJob.setObjectsInspected(statusBlock.objectsExamined);
					bkpJob.setObjectsMarkedInactive(statusBlock.objectsExpired);
					bkpJob.setObjectsRebound(statusBlock.objectsRebound);
					bkpJob.setObjectsSkipped(statusBlock.objectsSkipped);
					bkpJob.setObjectsUpdated(statusBlock.objectsUpdated);

					// get miniStatList
					if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
						// Example: messages "A" and "B" give "A\nB\n". Empty messages are skipped,
						// and if none remain, the earlier status message stays.
						String message = "";
						for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
							DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
							if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
								message += miniStatItem.statusMsg + "\n";
							}
						}
						if (message.length() > 0)
							bkpJob.setBackupStatusMessage(message);
					}

					if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
						bkpJob.setLastErrorMessage(statusBlock.lastErrMsg);
					}

					// save current job into database
					bkpJob = (DefenderBackupVMsJobInfo) dbService.saveDefenderBackupVMsJobInfo(bkpJob);

					break;
				case 68608: // end of transaction
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						FLRTrace.trace(verbDiEndTxn.toString());

						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}

						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;

					}
					rc = verbDiEndTxn.getElements();

					if (bUserCancelBackup) {
						// On cancel, the job is written with zeroed counters and "Canceled". A
						// null result returns -1.
						bkpJob = (DefenderBackupVMsJobInfo) updateDefenderBackupVMsJobInDb(dbService,bkpJob,0L,0L,0.0,0.0,0, 0, 0, 0, 0, 0, 0, 0, "Canceled", (short) 0, true);
						if (bkpJob == null) {
							FLRLog.log(Level.ERROR, (short) -1);
							FLRTrace.trace("Error updating DefenderBackupVMsJobInfo from database, rc=-1");
							return -1;
						}
					}

					done = true;
					break;
				default:
					return 181;
				}
			} while (!done );
		} catch (IOException e) {
			FLRTrace.trace("Got exception="+ e.getMessage());
			// I/O failures become -60 after setting session flag 31, without setting
			// sessCommError.
			FLRLog.log(Level.ERROR, (short) -60, e);
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}

		// Only 0 or 121 from the end of transaction are replaced by the backup response code.
		if (rc == 121 || rc == 0) {
			rc =  verbDiBackupRespRc;
		}
		oldBkpJob.copy(bkpJob);
		FLRTrace.exit(rc);
		return rc;
	}

/**
 * The purpose of the class DSMAPI is to implement FLR API using DSM API.
 */

    @Override
    public RCObject getVmFilespaces(String dcNodeName, ArrayList<VmFilespace> data)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for VM filespaces.");
        // If the daemon check fails, that status is returned and no query is sent.
        RCObject qryRcObject  = new RCObject(getCADStatus()); //Check Client Acceptor Daemon status
        if (qryRcObject.isOK())
        {
            //proceed query
            FLRTrace.trace("Connection OK, query filespace initiated.");
            qryRcObject.setRCAndMapMsg(imGetVmFilespaces(dcNodeName, data));
            if (!qryRcObject.isOK())
            {
                FLRTrace.trace("FR query filespace failure: DSM Message: "+qryRcObject.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
            } else
            {
                FLRTrace.trace("Query filespace success.");
            }
        }
        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }
    /**
     * Query server and get a list of VM filespaces from the server for specified node name
     *
     * @param dcNodeName the node name to query
     * @param data receives the VM filespaces found
     */
    private short imGetVmFilespaces(String dcNodeName, ArrayList<VmFilespace> data)
    {
        FLRTrace.entry();
        short                      rc = 0;
        String                     fsPrefix = "\\VMFULL-";
        boolean                    done = false;
        // A null output list is rejected with 109 before any session traffic.
        if (data == null)
        {
            return 109;
        }

        //Check session
        if ((rc = imCheckSess()) != 0)
        {
            FLRTrace.trace("Issue with the session, rc = " + rc+". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
              return rcObj.getRC();
            }
            rc = 0;
        }
        //// Send BEGIN_TXN verb
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        //// Send backup query verb for the filespaces
        imBackQryIn inputData  = new imBackQryIn();
        inputData.hl = "*";
        inputData.ll = "\\*";
        inputData.nodeName = dcNodeName;
        inputData.objType = 20;//HyperV VM filespace

        // With no owner in the session, "*" queries filespaces of every owner.
        inputData.owner = sessObj.sessGetString((short) 39);//Add in case filespace with same name on different owner
        if (inputData.owner.equals("")) {
          inputData.owner = "*";
        }

        inputData.objState = 0xFF;
        inputData.defunct = 0x01;
        inputData.ordering = 0x00;
        inputData.sysObjType = Integer.MIN_VALUE;
        inputData.vssType = 99;
        inputData.requestToken = "NODETAIL_FSONLY";
        inputData.backupDest = 3;
        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        // The expected verb code matches the query response case handled in the loop below.
        VerbHeader                 verbHeader = new VerbHeader(true, 70656);
        BufferedInputStream        inputStream;
        imBackQryRet               outputData = null;
        VmFilespace                vmFs = null;
        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // BEGIN_TXN is sent unflushed and the query verb flushed, so both go out together
            // before the reply stream is read.
            flushFlag = false;//flushOff
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) 
            {
                return rc;
            }
            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag= true;//flushOn
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) 
            {
                return rc;
            }
            inputStream = sessObj.sessRecvVerb();

            // Reads reply verbs until END_TXN. Filespaces are appended to data as they arrive, so
            // an early error return can leave a partial list in data.
            while (true) //get a list of filespaces for dcNodeName
            {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) 
                {
                    // -51 and -60 are the communication failure codes. They mark the session
                    // broken; any other nonzero rc is returned without marking it.
                    if (rc == -51 || rc == -60) 
                    {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                switch (verbHeader.getVerbCode()) 
                {
                    case 68608:
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // From here rc is the transaction result rather than a transport code.
                        rc = verbDiEndTxn.getElements();//"RC":"MESSAGE"
                        done = true;
                        break;
                    case 68864:
                        VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                        if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) 
                        {
                            if (rc == -51 || rc == -60) 
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        VerbDiResponse vDiResp = new VerbDiResponse((short)1);
                        verbStream = vDiResp.getVerb(imGetSessID());
                        // flushFlag is still true from the query send, so this response goes out
                        // immediately.
                        if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
                        {
                            return rc;
                        }
                        break;
                    case 70656:
                        VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                        if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60) 
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        outputData = new imBackQryRet();
                        // sysObjType is copied from the request before getElements fills the rest
                        // of the reply.
                        outputData.sysObjType = inputData.sysObjType;
                        verbDiBackQryResp.getElements(outputData);
                        vmFs = new VmFilespace();
                        vmFs.setVmFilespaceName(outputData.fsName);
                        // The name is everything after the 8-character prefix, so a filespace
                        // named "\VMFULL-web01" yields the VM name "web01". This assumes every
                        // returned filespace name starts with that prefix.
                        vmFs.setVmName(outputData.fsName.substring(fsPrefix.length()));// strip prefix portion
                        data.add(vmFs);
                        break;
                    default:
                        rc = 181;
                        return rc;
                  }//end switch
                  if (done) {
                    break; //done
                  }
            }//end while
          }
          catch (IOException io)
          {
            FLRTrace.trace("Got exception="+io.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), io);
            // An I/O failure also flags the session and is reported as -60, the same code as a
            // protocol-level comm error.
            sessObj.sessSetBool((short) 31, true);
            return -60;//commError
          }
          // The server reports an empty result as 121. It is mapped to success with data left
          // empty.
          if (rc == 121) //no records found
            rc = 0;
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

    /**
     * Queries the server for the VMs of the given type.
     * <p>
     *
     * @param detailLevel the level of detail requested for normal VMs
     * @param vmName the VM name to query
     * @param vmType "InstantAccess" for instant access VMs, otherwise normal VMs are queried
     * @param data receives the VMs found
     */
    @Override
    public RCObject getVms(byte detailLevel, String vmName, String vmType, ArrayList<Vm> data)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for VM with vmType="+vmType);
        RCObject qryRcObject  = new RCObject(getCADStatus());
        if (qryRcObject.isOK())
        {
            FLRTrace.trace("Connection OK, query vm initiated.");
            qryRcObject.setRCAndMapMsg(imGetVms(detailLevel, vmName, vmType, data));
            if (!qryRcObject.isOK()) {
                FLRTrace.trace("FR query VM failure: DSM Message: "+qryRcObject.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
            } else
            {
                FLRTrace.trace("Query VM success.");
            }
        }
        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }

    private short imGetVms(byte detailLevel, String vmName, String vmType, ArrayList<Vm> data)
    {
        FLRTrace.entry();
        short rc = 0;
        boolean done = false;
        if (data == null)
        {
            return 109;
        }

        //Check session
        if ((rc = imCheckSess()) != 0)
        {
            FLRTrace.trace("Issue with the session, rc = " + rc+". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());//check CAD status
            if (!rcObj.isOK()) {
              return rcObj.getRC();
            }
            rc = 0;
        }

        //// Send BEGIN_TXN verb
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();

        VerbHeader verbHeader;
        // Matching is case-insensitive. A null or any other vmType queries normal VMs.
        if(vmType != null && vmType.equalsIgnoreCase("InstantAccess")) 
        {
            FLRTrace.trace("Query hyperv InstantAccess vms");
            verbHeader = new VerbHeader (true, 122496);
        }
        else
        {
            FLRTrace.trace("Query hyperv normal vms");
            verbHeader = new VerbHeader (true, 122400);
        }

        BufferedInputStream    inputStream;
        VerbDiQueryVMInfo      verbDiQueryVMComp;
        VerbDiQueryVMInfoResp  verbDiQueryVMCompResp;
        VerbDiQueryVMInstantInfo      verbDiQueryVMComp2;
        VerbDiQueryVMInstantInfoResp  verbDiQueryVMCompResp2;
        DcgVMNode                 outputData;
        Vm                         vm;

        try
        {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;//flushOff
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
            {
                return rc;
            }
            
            //// Send DI_QueryVMInfo verb
            if(vmType != null && vmType.equalsIgnoreCase("InstantAccess")) {
                verbDiQueryVMComp2 = new VerbDiQueryVMInstantInfo("verification", vmName);
                verbStream = verbDiQueryVMComp2.getVerb(imGetSessID());
            } else {
                verbDiQueryVMComp = new VerbDiQueryVMInfo(true, detailLevel, vmName);
                verbStream = verbDiQueryVMComp.getVerb(imGetSessID());
            }
            flushFlag= true;//flushOn
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
            {
                return rc;
            }
            inputStream = sessObj.sessRecvVerb();

            while (true) //get a list of vms
            {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0)
                {
                    if (rc == -51 || rc == -60)
                    {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                // Both VM reply codes are accepted whichever query was sent. An unknown verb ends
                // the query with 181.
                switch (verbHeader.getVerbCode())
                {
                    case 68608:
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        rc = verbDiEndTxn.getElements();//"RC":"MESSAGE"
                        done = true;
                        break;
                    case 122400://hyperv
                        verbDiQueryVMCompResp = new VerbDiQueryVMInfoResp(verbHeader);
                        if ((rc = verbDiQueryVMCompResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        outputData = new DcgVMNode();
                        verbDiQueryVMCompResp.getElements(outputData);
                        vm = new Vm();
                        vm.setHypervRC(outputData.hypervRC);
                        vm.setHypervRCFallback(outputData.hypervRCFallback);
                        vm.setVmChangeTracking(outputData.changeTracking);
                        vm.setVmComputerName(outputData.vmHostName);
                        // The host server is cut at the first backslash, so "HOST1\rest" becomes
                        // "HOST1". A name without a backslash, or one starting with it, is kept
                        // whole.
                        int delimiterPos = outputData.vmHostServer.indexOf('\\'); 
                        if(delimiterPos > 0) 
                        {
                            vm.setVmHostServer(outputData.vmHostServer.substring(0, delimiterPos));
                        }
                        else 
                        {
                            vm.setVmHostServer(outputData.vmHostServer);   
                        }
                        vm.setVmId(outputData.vmID);
                        vm.setVmName(outputData.name);
                        vm.setVmStatus(outputData.status);
                        vm.setGuestOS(outputData.guestOS);
                        vm.setIPAddress(outputData.ipAddress);
                        vm.setOrgVmName("");// This parameter not used on Instant Access VM, set it to blank here

                        data.add(vm);
                        break;
                    case 122496://hyperv instant access
                        verbDiQueryVMCompResp2 = new VerbDiQueryVMInstantInfoResp(verbHeader);
                        if ((rc = verbDiQueryVMCompResp2.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        FLRTrace.trace("Process returned data VB_DI_QueryVMInstantInfoResp");
                        outputData = new DcgVMNode();
                        verbDiQueryVMCompResp2.getElements(outputData);

                        vm = new Vm();
                        // Instant access replies carry no computer name. The host server comes
                        // from vmHostName.
                        vm.setVmComputerName("");
                        vm.setVmHostServer(outputData.vmHostName);
                        vm.setVmName(outputData.vmDisplayName);
                        vm.setVmType(outputData.restoreType);
                        vm.setOrgVmName(outputData.vmName);// This parameter used on Instant Access VM only
                        vm.setVmStatus("");// status not applicable here

                        data.add(vm);
                        break;
                    default:
                        rc = 181;
                        return rc;
                }//end switch
                if (done) {
                    break; //done
                }
            }//end while

        }
        catch (IOException io)
        {
            FLRTrace.trace("Got exception="+io.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), io);
            sessObj.sessSetBool((short) 31, true);
            return -60;//commError
        }
        // An empty VM list is reported as success, as for filespaces.
        if (rc == 121) //no records found
            rc = 0;
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

    @Override
    public void setRestoreVMCancel(boolean bCancel, RestoreVMJobInfo rvmJob, RestoreVMDao dbService)
    {
      // The flag alone does not stop a running imRestoreVM call. doRestoreVM checks it only after
      // that call returns.
      bUserCancelRestoreVM = bCancel;
      //update database so the getRestoreVMInfo know the user cancel input
      rvmJob = (RestoreVMJobInfo) updateRestoreVMJobInDb(dbService, rvmJob, Long.valueOf(0L), Long.valueOf(0L),
              Double.valueOf(0.0), Double.valueOf(0.0), 0, 0, 0, "Canceling", (short) 0, false);
      // The reassignment is local only, so the caller's job object is not replaced. A failed
      // update is logged as rc -1 and the cancel flag stays set.
      if (rvmJob == null)
      {
        FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
        FLRTrace.trace("Error updating RestoreVMJobInfo from database, rc=-1");
      }
    }

    @Override
    public RCObject doRestoreVM(ArrayList<String> vmNameList, ArrayList<Long> backupIdList,
                                  ArrayList<String> newVmNameList, ArrayList<String> targetPathList,
                                  String restoreType, String autoStart, RestoreVMDao dbService, RestoreVMJobInfo rvmJob, String dcNodeName)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting backup for VM :"+vmNameList);
        short rc = 0;
        RCObject restoreVMRCObject  = new RCObject(getCADStatus());
        int i;
        if (restoreVMRCObject.isOK()) 
        {
            FLRTrace.trace("Connection OK, VM restore initiated.");
            // The optional lists must match vmNameList in length when given. A null list means
            // defaults per VM: backup id 0, and null new name and target path.
            if ((backupIdList != null && backupIdList.size() != vmNameList.size()) ||
                (newVmNameList != null && newVmNameList.size() != vmNameList.size()) ||
                (targetPathList != null && targetPathList.size() != vmNameList.size()))
            {
                restoreVMRCObject.setRCAndMapMsg((short) 109);
                FLRTrace.trace("Array size does not match. VM restore abort."+restoreVMRCObject.getMsg());
                return restoreVMRCObject;
            }
            //at this point data validation passed
            rvmJob.setBackupIdList(backupIdList);
            rvmJob.setTargetPathList(targetPathList);
            rvmJob.setNewVmNameList(newVmNameList);
            // An empty vmNameList skips the loop and leaves rc 0, so the job ends as Success.
            for (i=0; i<vmNameList.size(); i++)
            {
                long backupId = (backupIdList==null?0L:backupIdList.get(i).longValue());
                String newVmName = (newVmNameList==null?null:newVmNameList.get(i));
                String targetPath = (targetPathList==null?null:targetPathList.get(i));
                
                // Counted before the restore attempt, so inspected can exceed completed plus
                // failed after a cancel.
                rvmJob.setObjectsInspected(rvmJob.getObjectsInspected()+1);//add 1 to obj inspected
               
                // The running byte total is passed in so the per-VM transfer adds to the job
                // total.
                rc = imRestoreVM(vmNameList.get(i), backupId, newVmName, targetPath,
                                 restoreType, autoStart, dbService, rvmJob, dcNodeName, rvmJob.getTotalBytesTransferred());
                // Cancel is checked before rc, so the VM that was running when cancel arrived is
                // never counted as failed or completed. Its rc still decides the final status:
                // Canceled with rc 12 if it was 0, otherwise Failed.
                if (bUserCancelRestoreVM) //user Cancel
                {
                    FLRTrace.trace("User cancel restore vm.");
                    break;
                }
                
                // The loop stops at the first failure, and later VMs in the list are never
                // attempted.
                if (rc != 0) 
                {
                    rvmJob.setObjectsFailed(rvmJob.getObjectsFailed()+1);//add 1 to failed
                    FLRTrace.trace("VM <"+vmNameList.get(i)+"> restore failed. rc="+rc);
                    break;//break out if failure
                }
                rvmJob.setObjectsCompleted(rvmJob.getObjectsCompleted()+1);//add 1 to completed
                // The job is saved after each completed VM, and the saved object replaces the
                // local one.
                rvmJob = (RestoreVMJobInfo)dbService.saveRestoreVMJobInfo(rvmJob);//update database
            }
            restoreVMRCObject.setRCAndMapMsg(rc);
            // 124 gets a fixed no-VMs-on-server message instead of the mapped one.
            if (rc == 124) {
              restoreVMRCObject.setRC(rc);
              restoreVMRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMs_on_Server);
            } else
            {
              restoreVMRCObject.setRCAndMapMsg(rc);
            }
            if (rc == 0)//Restore VM successful completed
            {
              rvmJob.setRestoreVMStatusMessage("");
              if (!bUserCancelRestoreVM) 
              {
                rvmJob.setStatus("Success");
                rvmJob.setRC((short) 0);
              } 
              else
              {
                  rvmJob.setStatus("Canceled");
                  rvmJob.setRC((short) 12);
              }
           }
           else  //Restore VM failed
           {
               FLRTrace.trace("Restore error rc="+rc);
               rvmJob.setStatus("Failed");
               rvmJob.setRC(rc);
               // An error message already recorded during the restore takes precedence over the
               // mapped one.
               if (rvmJob.getLastErrorMessage() == null || rvmJob.getLastErrorMessage().isEmpty())
                rvmJob.setLastErrorMessage(restoreVMRCObject.getMsg());
           }

           updateRestoreVMJobInDb(dbService, rvmJob, true);
           FLRTrace.exit(Short.valueOf(rc));
       } 
       else
       {
         // On daemon failure the job record is not updated, and the returned object carries the
         // daemon error.
         FLRTrace.trace("Connection failed, VM restore abort."+restoreVMRCObject.getMsg());
       }
        
       return restoreVMRCObject;//return a RCObject with msg (for an error condition) or without msg for success
   }

/**
 * Drives the DSM verb exchanges over the session inherited from IMAbstract and returns the results
 * as RCObject or rc codes.
 */

	@Override
	public RCObject doVerify(String nodename, String nodetype, imQueryVMInfoResp data) {
		System.out.println("Verifying nodename=" + nodename + " nodetype=" + nodetype);
		// imVerify runs only when the CAD status is OK; otherwise the CAD rc is returned as it is.
		RCObject qryRcObject = new RCObject (getCADStatus());	
		if(qryRcObject.isOK()) {
			System.out.println("Connection OK, verify...");
			qryRcObject.setRCAndMapMsg(imVerify(nodename, nodetype, data));
			if(!qryRcObject.isOK()) {
				System.out.println("doVerify failed: DSM Message: " + qryRcObject.toString());
			} else {
				System.out.println("doVerify success.");
			} 			
		}
	
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}
	
	/**
	 * Sends the VM info query verb and fills data with the response.
	 *
	 * @param nodename name of the node
	 * @param nodetype type of the node
	 * @param data an imQueryVMInfoResp object that needs to be filled
	 * @return OK (0) or error code
	 */
	private short imVerify(String nodename, String nodetype, imQueryVMInfoResp data) {
		String method = "imVerify()";
		
		short rc = 0;
		boolean done = false;
		
		// A null data is rejected with 109 before any session work.
		if(data == null) {
			return 109;
		}		
		
		// A failed session check alone is not fatal. The CAD status is checked again and only a
		// bad CAD status returns its rc.
		if ((rc = imCheckSess()) != 0) {
			System.out.println(method + " issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject (getCADStatus());	
			if(!rcObj.isOK()) {
				return rcObj.getRC();
			} else {
				/*
				 * CAD is OK now, but the session is not available just yet.
				 * The session ID is asked for below when sending the verbs.
				 */
				rc = 0;
			}
		} 

		long startTime = System.currentTimeMillis();

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		// The third argument is true only when nodetype is exactly "MPNODE", compared
		// case-sensitively. A null nodetype throws here.
		VerbDiQueryVMInfo verbDiQueryVMComp = new VerbDiQueryVMInfo(true , true , nodetype.equals("MPNODE"));
		VerbDiEndTxn verbDiEndTxn = null;	
		VerbDiQueryVMInfoResp verbDiQueryVMCompResp = null;
		VerbHeader verbHeader = new VerbHeader(true, 122400);
		
		try {
			byte verbStream[] = verbDiBeginTxn.getVerb(imGetSessID());
			// The begin-transaction verb is sent without flushing so it goes out with the query
			// verb. That verb flushes before the reply is read.
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			
			verbStream = verbDiQueryVMComp.getVerb(imGetSessID());
			flushFlag = true;
			
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			BufferedInputStream inputStream = sessObj.sessRecvVerb();
			// The loop ends only on the end-of-transaction verb or on an error return. An
			// unrecognised verb code returns 181.
			do {
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// -51 and -60 set sessCommError so later calls see the session as broken.
					// Other codes are returned without touching it.
					if (rc == -51 || rc == -60) {
						sessObj.sessCommError = true;
						return rc;
					} else {
						return rc;
					}
				}
			
				switch (verbHeader.getVerbCode()) {
				case 68608:
					verbDiEndTxn = new VerbDiEndTxn(verbHeader); 
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if (rc == -51 || rc == -60) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}		
					rc = verbDiEndTxn.getElements();
					done = true;
					break;					
				// Only the query response fills data. An end-of-transaction that arrives first
				// leaves data as the caller passed it.
				case 122400:
					verbDiQueryVMCompResp = new VerbDiQueryVMInfoResp(verbHeader);
					if ((rc = verbDiQueryVMCompResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if (rc == -51 || rc == -60) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}
					verbDiQueryVMCompResp.getElements(data);
					
					break;						
				default:
					return 181;
				}
			
			} while (!done);		
	
		} catch (IOException ioe) {
			FLRTrace.trace("Got exception=" + ioe.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), ioe);
			// Any IOException sets session flag 31 and is reported as -60, whatever its cause.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}	
	
		// 121 from the end of the transaction is treated as success.
		if (rc == 121) {
			rc = 0;
		}		
		System.out.println(String.format("DMVERIFY DONE: time=%d ms", Long.valueOf(System.currentTimeMillis()-startTime)));
		FLRTrace.exit(rc);
		return rc;
	}
	

	/*
	 *  Restore VM from the selected backup (the latest one when no backupId is given)
	 */
	private short imRestoreVM(String vmName, long backupId, String newVMName, String  targetPath, String restoreType, String autoStart, RestoreVMDao dbService, RestoreVMJobInfo rvmJob, String dcNodeName, long totalBytes) {

		FLRTrace.entry();
		FLRTrace.trace("Starting restore for VM :" + vmName);
		short rc = 0;
		short verbDiBackupRespRc = 0;
		boolean done = false;
		VerbDiEndTxn verbDiEndTxn = null;	
		VerbDiNewStats verbDiNewStats = null;
		VerbDiResponse verbDiResponse = null;
		VerbDiConfirm verbDiConfirm = null;
		DccStatusBlock statusBlock = null;
		
		// Construct the restore data
		imRestoreIn restoreData = new imRestoreIn();
		
		ArrayList<RecoveryPoint> backupList = new ArrayList<RecoveryPoint>();
		RecoveryPoint backup = null;
		RestoreVMJobInfo oldJob = rvmJob;

		// Checking if newVMName and targetPath is valid
		if (restoreType != null && !restoreType.isEmpty()) {
			if (newVMName == null) {
				rc = 109;
							
				FLRTrace.trace("NewVmName must be specified, VM restore abort for instant access " + vmName);
				return rc;
			}
		} else { 
			if (newVMName != null && !newVMName.isEmpty() && (targetPath == null || targetPath.isEmpty())) {
				rc = 109;
				
				FLRTrace.trace("targetPath must also be specified when newVmName is specified, VM restore abort for" + vmName);
				return rc; 
			}
		}

		// A non-zero backupId narrows the query, so the first entry is taken as the chosen backup.
		if ((rc = imRecoveryPoints(vmName, backupId, dcNodeName, true, backupList)) == 0) {
			if (backupList.size() == 0) {
				rc = 124;
				FLRTrace.trace("Cannot find the vm backup for restore.");
			} else {
				if (backupId != 0) {
					// caller already get the correct backupId before calling restore
					backup = backupList.get(0);
				} else {
					// no backupId; get the latest
					backup = backupList.get(0);
					// A later entry replaces the current pick only if its date is strictly
					// greater, so on equal dates the earlier list entry wins.
					for (int i = 1; i < backupList.size(); i++) {					
						Date tempDate = FlrDateUtils.timeFromISOFormat(backupList.get(i).getBackupDate());
						Date latestDate = FlrDateUtils.timeFromISOFormat(backup.getBackupDate());					
						if (tempDate.compareTo(latestDate) > 0) {
							backup = backupList.get(i);	
						}
					}
				}
			}
		} else {
			FLRTrace.trace("Error when querying vm backup for restore. rc=" + rc);
		}

		// Reached only when the query succeeded and a backup was picked. Otherwise rc is 124 or
		// the query's own rc.
		if (rc == 0 && backup != null) {
			//-- Construct  verbs
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();		
			
			byte verbStream[] = verbDiBeginTxn.getVerb(imGetSessID());
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;

			restoreData.nodeName  = dcNodeName;	
			restoreData.fs      = backup.getFs();
			restoreData.hl      = backup.getHl();
			restoreData.ll      = backup.getLl();	
			// A null targetPath is sent as an empty string.
			restoreData.destination = ( targetPath != null ?  targetPath:"");
			restoreData.restoreType = 48;

			// default when it is vmRestore
			restoreData.vmAutoStart = 2; // no

			// Restore types other than InstantAccess and vmCleanup, compared ignoring case, keep
			// the plain restore settings set above.
			if (restoreType != null && !restoreType.isEmpty()) {
				if (restoreType.equalsIgnoreCase("InstantAccess")) {
					// Instant access clears any targetPath given by the caller.
					restoreData.destination = ""; 			// destination must be empty for instant access
					restoreData.restoreType = 43;
					restoreData.hypervisorType = 2;
					// Auto start is only honoured for instant access; every other type keeps the
					// value 2.
					if (autoStart != null && autoStart.equalsIgnoreCase("YES")) {
						restoreData.vmAutoStart = 1;
					} 
				} else if (restoreType.equalsIgnoreCase("vmCleanup")) {
					restoreData.destination = ""; 			// destination must be empty for instant access cleanup
					restoreData.restoreType = 44;
					restoreData.hypervisorType = 2;
				}
			}

			restoreData.dsmObjectType	= 1;
			restoreData.finished = true;
			restoreData.fsID    = backup.getFsId();
			// rotateRight by 32 moves the high half into the low bits and the int cast keeps them,
			// so versIdHi is the top 32 bits. For backupId 0x0000000500000007, versIdHi is 5 and
			// versIdLo is 7.
			restoreData.versIdHi  = (int)Long.rotateRight(backup.getBackupId(), 32);
			restoreData.versIdLo  = (int)(backup.getBackupId() & 0xffffffff);
			restoreData.restoreOrder1 = 0;
			restoreData.restoreOrder2 = 0;
			restoreData.restoreOrder3 = 0;
			restoreData.restoreOrder4 = 0;
			restoreData.restoreOrder5 = 0;
			restoreData.objState      = 2;
			restoreData.objInfo       = backup.getObjInfo();
			restoreData.fullyWildcarded = false;
			restoreData.wildcarded    = false;
			restoreData.procSubDirs   = 2;
			restoreData.restEntireFileSpace = false; 
			restoreData.restoreVolInfo = false;
			restoreData.replaceFile   = 4;
			restoreData.overwrite     = 2;
			restoreData.restoreIfNewer= true;
			restoreData.dirsOnly      = false;
			restoreData.filesOnly     = false;
			restoreData.preservePath  = 0;
			// The point-in-time date and the other dates set the same way are set to minus
			// infinity, not to the current time.
			restoreData.pitDate  = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.pitDate );
			
			restoreData.skipNTSecurity = false;
			restoreData.skipNTPermissions = false;
			restoreData.tapePrompt    = false;
			restoreData.description   = null;
			restoreData.restHives     = 0;
			restoreData.restoreRegistry = false;
			restoreData.regActivate  = false;
			restoreData.imageSizeHi = 0;
			restoreData.imageSizeLo = 0;
			restoreData.imageIncremental = false;
			restoreData.imageDeleteFiles = false;
			restoreData.imageInsertDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.imageInsertDate);

			restoreData.objectSetName = "";
			restoreData.bsIsLocal = false;
			restoreData.objType  = 0;
			restoreData.groupType  = 0;

			restoreData.groupObjIdHi = 0;
			restoreData.groupObjIdLo = 0;
			restoreData.baseObjInfo = null;
			restoreData.baseRestoreOrder1 = 0;
			restoreData.baseRestoreOrder2 = 0;
			restoreData.baseRestoreOrder3 = 0;
			restoreData.baseRestoreOrder4 = 0;
			restoreData.baseRestoreOrder5 = 0;
			restoreData.insDate = FlrDateUtils.timeFromISOFormat(backup.getBackupDate());
			
			restoreData.isGroupLeader = false;
			restoreData.tocSetToken = 0;
			restoreData.nlsMsgId = 0;
			restoreData.groupPathName = "";
			restoreData.wasType = 0;
			restoreData.wasInstanceName = "";
			restoreData.bIsWasFile = false;
			restoreData.bActivatedb = false;
			restoreData.bApplyLogs = false;
			restoreData.actionType = 0;
			
			restoreData.domCfgPath = "";
			restoreData.optFilePath = "";
			restoreData.qryRespData = null;
			restoreData.backDelType =0;
			restoreData.virtualFS = "";
			restoreData.vituralHL = "";
			restoreData.eventType = 0;
			
			restoreData.requestToken = backup.getRequestToken();
			
			restoreData.vssBitMap = 0;
			restoreData.vssRMSList = "";
			restoreData.vssRestOpts = "";
			
			restoreData.fromDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.fromDate);

			restoreData.toDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.toDate);
			
			restoreData.isFromToSet = false;
			restoreData.bIsFSCaseSensitive = false;
			restoreData.bIsMacHfsFS = false;
			restoreData.bLockGroup = false;	
			restoreData.bIsolateGroup = false;
			
			restoreData.altDb2DbName = "";
			restoreData.altDb2DbPath = "";
			restoreData.altDb2DbLogPath = "";	
			restoreData.altDb2DbContPath = "";
			
			restoreData.bInplace =false;
			restoreData.owner =""; 
			restoreData.bInstantRestore = false;
			restoreData.vmDataStore = "";
	
			// Set  virtual machine new name 
			restoreData.vmName = newVMName == null ? "" : newVMName; // do not use current vm name, must have a new one
			restoreData.vmDataCenter = "";
			restoreData.vmIscsiPort = 0;
			restoreData.vmIscsiAdapter = "";
			restoreData.vmIscsiServerIp = "";
			restoreData.vmTmpDataStore = "";
			restoreData.vmDiskProvision = 0;
			restoreData.veBackupNode = "";
			restoreData.vmOsType = "";
			restoreData.vmExportFs = "";
			restoreData.vmExportParams = "";                     
			restoreData.vmActualFsName = ""; 
			restoreData.vmHost = "";
			restoreData.vmMountPoint = "";
			restoreData.vmMountTag = "";
			restoreData.vmMountId = 0;
			restoreData.vmMountUser = "";
			restoreData.vmMountPassword = "";
			restoreData.vmMountType = "";
			restoreData.vmMountInitiatingHost = "";
			restoreData.vmMountBrowserHost = "";
						
			VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short) 5);		
			verbStream = verbDiRestore.getVerb(imGetSessID());
			flushFlag = true;
			FLRTrace.trace("Sending verbDiRestore");
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			
			try {
				BufferedInputStream inputStream = sessObj.sessRecvVerb();	
				VerbHeader verbHeader = new VerbHeader(true, 71936);

				do {
					if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
						FLRTrace.trace("Response received");
						// In this loop, 181 from the header also marks the session as having a
						// communication error.
						if (rc == -51 || rc == -60 || rc == 181) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}
				
					switch (verbHeader.getVerbCode()) {
					case 68608:
						verbDiEndTxn = new VerbDiEndTxn(verbHeader); 
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							FLRTrace.trace(verbDiEndTxn.toString());
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;									
								return rc;
							} else {
								return rc;
							}
						}
						rc = verbDiEndTxn.getElements();

						done = true;
						break;	
					case 68864:
						verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;
								return rc;
							} else {
								return rc;
							}
						}
						// answer the confirmation, cancelling when the user asked for it
						if (bUserCancelRestoreVM) {
							verbDiResponse = new VerbDiResponse((short) 2);
						} else {
							verbDiResponse = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse.getVerb(imGetSessID());
						flushFlag = true;
						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
						break;
					case 72192:
						FLRTrace.trace("got VB_DI_RestoreResp back");
						class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
							public VerbDiRestoreRespWrapper() {
								super();
							}
						}
						VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
						// This rc is replaced when the end-of-transaction verb arrives. The
						// restore's own result is kept in verbDiBackupRespRc.
						rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
						rCallBackData rcd = new rCallBackData();
						verbDiBackupRespRc = v.getElements(rcd);
						FLRTrace.trace("VB_DI_RestoreResp returned rc " + verbDiBackupRespRc);
						break;
					case 80384:
						verbDiNewStats = new VerbDiNewStats(verbHeader);						
						if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;									
								return rc;
							} else {
								return rc;
							}
						}
						statusBlock = new DccStatusBlock();
						// The list must exist before getElements fills it.
						statusBlock.miniStatList = new DFcgLinkedList(false);	// field is dynamically allocated
						verbDiNewStats.getElements(statusBlock);
						
						FLRTrace.trace(Level.TRACE, "completed: " + statusBlock.toString());
						
						// update last transfer and total bytes transferred and transfer rates.
						rvmJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
						// totalBytes is the count the caller passes in, and each stats block's
						// total is added to it rather than summed across blocks. For example,
						// totalBytes 1000 and a block total of 500 record 1500.
						rvmJob.setTotalBytesTransferred(totalBytes + statusBlock.totalBytes);
						rvmJob.setNetworkTransferRate((statusBlock.transferRate));
						rvmJob.setAggregateTransferRate((statusBlock.aggrTransferRate));					
						// Non-empty status messages are joined with a newline after each. The job
						// message is replaced only when at least one was present, otherwise the
						// previous one stays.
						if (statusBlock.miniStatList != null && 
							statusBlock.miniStatList.GetNumItems() > 0) {
							 String message = "";
							 for (int i = 0; i <statusBlock.miniStatList.GetNumItems(); i++) {
								 DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
								 // Get message from miniStatItem.statusMsg
								 if (miniStatItem.statusMsg != null &&
									 miniStatItem.statusMsg.length() > 0) {
									 message = message + miniStatItem.statusMsg + "\n";
								 }
							 }
							 if (message.length() > 0) {
								 rvmJob.setRestoreVMStatusMessage(message);
							 }
						 }
						 // The last error is only overwritten by a non-empty message, so an
						 // earlier error survives later blocks.
						 if (statusBlock.lastErrMsg != null &&
							 statusBlock.lastErrMsg.length() > 0) {
							 rvmJob.setLastErrorMessage(statusBlock.lastErrMsg);
						 }
					
						// update restore job in db
						rvmJob = (RestoreVMJobInfo) dbService.saveRestoreVMJobInfo(rvmJob);
						break;	
					default:
						return 181;
					}   //end switch
					
				} while (!done);						

			} catch (IOException ioe) {
				FLRTrace.trace("Got exception=" + ioe.getMessage());
				FLRLog.log(Level.ERROR, Short.valueOf((short) -60), ioe);
				sessObj.sessSetBool((short) 31, true);
				return -60;
			}
		
			// An end-of-transaction rc of 0 or 121 is treated as success, so the rc from the
			// restore response decides the result. Any other end-of-transaction rc is returned
			// unchanged.
			if (rc == 121 || rc == 0) {			
				// the result of the restore response decides the outcome
				 rc = verbDiBackupRespRc;		
			}

			// Copies the final job state into the caller's object. This is reached only when the
			// loop ends normally, not on any early return.
			oldJob.copy(rvmJob);
			FLRTrace.exit(rc);
			return rc;
		}
		return rc;
	}
	
	@Override
	public RCObject queryFilespaces(String nodeName, ArrayList<BaClientFsInfo> data) {
		FLRTrace.entry();
		FLRTrace.trace("Starting query for backup filespaces.");
		
		// The filespace query runs only when the CAD status is OK. A failure is both traced and
		// logged with its rc.
		RCObject qryRcObject = new RCObject (getCADStatus());		
		if(qryRcObject.isOK()) {
			FLRTrace.trace("Connection OK, query filespace initiated.");
			qryRcObject.setRCAndMapMsg(imQueryFilespaces(nodeName, data));
			if(qryRcObject.isOK()) {
				FLRTrace.trace("Query filespace success.");
			}  else {
				FLRTrace.trace("Query filespace failure: DSM Message: " + qryRcObject.toString());
				FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
			}					
		} else {
			FLRTrace.trace("Connection failed, query abort." +  qryRcObject.getMsg());
		}
		
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}

/**
 * Every query here follows one exchange: send a begin-transaction verb unflushed, send the request
 * verb with a flush, then read verbs until an end-transaction verb arrives. Confirm verbs met
 * along the way must be answered before the server goes on.
 */

    /**
     * Appends one BaClientFsInfo per filespace response verb to data and never clears it, so on an
     * early return the entries already added stay in the list. A null list returns 109 before the
     * session is touched.
     */
    private short imQueryFilespaces(String nodeName, ArrayList<BaClientFsInfo> data) {
        FLRTrace.entry();
        short rc = 0;
        boolean done = false;

        if (data == null) {
            // we were passed a null data object!
            return 109;
        }

        // check the session, if needed
        if ((rc = imCheckSess()) != 0) {
            // A failing session check alone does not abort. Only a CAD status that is not OK ends
            // the query with its rc; otherwise rc is reset to 0 and the query goes ahead.
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            rc = 0;
        }

        // build the begin and query verbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();

        imBackQryIn inputData = new imBackQryIn();
        inputData.vssType = 101;
        inputData.fsName = "*";     // pattern for what we're looking for
        inputData.hl = "*";         // pattern for what we're looking for
        inputData.ll = "\\*";       // pattern for what we're looking for
        inputData.nodeName = nodeName; // could be local node or a different node (FROM)
        inputData.objType = 255; // pattern for what we're looking for
        inputData.owner = sessObj.sessGetString((short) 39);
        // An empty owner from the session would match only objects with no owner, so it is widened
        // to "*".
        if (inputData.owner.equals("")) { // no owner set, match any owner
            inputData.owner = "*";
        }

        inputData.objState = 255; // pattern for what we're looking for
        inputData.defunct = 1;      // yes, we want defunct objects, if they exist
        inputData.ordering = 0;     // not relevant for what we're querying
        inputData.sysObjType = Integer.MIN_VALUE;
        inputData.requestToken = "NODETAIL_FSONLY";
        inputData.backupDest = 3;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        // The header is primed with the same verb code the switch handles as a filespace response.
        VerbHeader verbHeader = new VerbHeader(true, 70656);
        imBackQryRet outputData = null;

        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // Unflushed so the begin verb is held and goes out together with the query verb, which
            // the next send flushes. flushFlag is a field, and the confirm reply further down
            // reuses whatever value it holds then (true here).
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag = true;		// flush out the contained verb sequence
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // receive the response
            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // process the data
            do {
                // Only -60 and -51 set the session comm error flag. Every nonzero rc returns the
                // same value either way.
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if ((rc == -60) || (rc == -51)) {
                        sessObj.sessCommError = true; // set comm error flag
                        return rc;
                    }

                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                // Each of these verbs carries exactly one filespace, so the loop keeps reading
                // after adding it.
                case 70656:
                    // verify header and length
                    VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                    if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(),
                            imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    outputData = new imBackQryRet();
                    // Copied before getElements, which receives the output object with this field
                    // already set.
                    outputData.sysObjType = inputData.sysObjType;
                    verbDiBackQryResp.getElements(outputData);

                    // Now that we have a filespace to process copy it
                    // into the outputList for the client to access
                    BaClientFsInfo fileSpace = new BaClientFsInfo();
                    fileSpace.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
                    fileSpace.setFsId(outputData.fsID);
                    fileSpace.codePageInternal = outputData.objType;
                    fileSpace.setCodePage(BaClientResource.codePageToString(outputData.objType));

                    // sanity check!!!  If both of these are zero, we've got a problem
                    if ((fileSpace.getFsId() == 0) && (fileSpace.getFileSpace().isEmpty())) {
                        return 181;
                    }

                    fileSpace.setFileSpaceType(TsmStringUtils.convertISOtoUTF8(outputData.displayStr));

                    // add this filespace to the array list
                    data.add(fileSpace);

                    break;
                case 68608:
                    // verify header and length
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }

                        return rc;
                    }

                    // The end-transaction rc becomes the method's result, and this is the only
                    // place the loop is told to stop.
                    rc = verbDiEndTxn.getElements();
                    done = true; // set flag to exit loop
                    break; // and exit the switch statement
                case 68864:
                    // verify header and length
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();

                    if ((rc = verbDiConfirm.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }

                        return rc;
                    }

                    // we need to send a response to the confirm we just got
                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }

                    break;
                // Any verb code other than the ones handled ends the query with 181 at once.
                default:
                    return 181;
                }
            } while (!done);

        } catch (IOException e) {
            // An I/O failure is reported as -60, the same code a comm error gives, after logging
            // and setting session flag 31.
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        // An end-transaction rc of 121 is treated as success.
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    @Override
    public RCObject queryLocalFileSystems(String nodeName, ArrayList<BaClientFileSystemInfo> data) {

        FLRTrace.entry();

        FLRTrace.trace("Starting query for local file systems.");

        RCObject qryRcObject = new RCObject(getCADStatus());
        if (!qryRcObject.isOK()) {
            FLRTrace.trace("Connection failed, query abort." + qryRcObject.getMsg());
            FLRTrace.exit(qryRcObject);
            return qryRcObject;
        }

        FLRTrace.trace("Connection OK, query local file systems initiated.");
        // Passed through as fsQueryType to select which file systems the correlation table query
        // returns.
        short ctLOCAL = 1;
        short ctNETWORK = 2;

        // first get the local file systems
        qryRcObject.setRCAndMapMsg(imQueryLocalFileSystems(nodeName, data, ctLOCAL));
        if (!qryRcObject.isOK()) {
            FLRTrace.trace("Query local file systems failure: DSM Message: " + qryRcObject.toString());
            FLRLog.log(Level.ERROR, qryRcObject.getRC());
        } else {
            FLRTrace.trace("Query local file systems success.");
        }

        // The network query runs only off Windows and appends to the same list as the local query.
        // The RCObject returned holds the rc of the last query run, so a local failure is visible
        // only in the log.
        if (!ConfigUtils.isWindows()) {
            qryRcObject.setRCAndMapMsg(imQueryLocalFileSystems(nodeName, data, ctNETWORK));
            if (!qryRcObject.isOK()) {
                FLRTrace.trace("Query network file systems failure: DSM Message: " + qryRcObject.toString());
                FLRLog.log(Level.ERROR, qryRcObject.getRC());
            } else {
                FLRTrace.trace("Query network file systems success.");
            }
        }

        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }

    /**
     * Same exchange as the filespace query, but the request is a correlation table query for every
     * file system ("*") of the given type. Results are appended to data, and null data returns
     * 109.
     */
    private short imQueryLocalFileSystems(String nodeName, ArrayList<BaClientFileSystemInfo> data, short fsQueryType) {

        FLRTrace.entry();

        short rc = 0;
        boolean done = false;
        byte tableType = 1; // backup/archive
        String fsName = "*";	// get all file systems

        // Always 0 for this query.
        final int tocSecToken = 0; // ignore!!

        if (data == null) {
            return 109;
        }

        // check the session, if needed
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            rc = 0;
        }

        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiGetCorrTable verbDiGetCorrTable = new VerbDiGetCorrTable(tableType, nodeName, (short) 5,
                fsName, fsQueryType, tocSecToken);

        // One entry parser is reused for every entry verb; a fresh corrCEntry_t is filled for
        // each, so no field carries over between entries.
        VerbDiCorrTableEntry verbDiCorrTableEntry = new VerbDiCorrTableEntry();

        VerbHeader verbHeader = new VerbHeader(true, 71168);

        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiGetCorrTable.getVerb(imGetSessID());
            flushFlag = true;		// flush out the contained verb sequence
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Let's receive it!
            BufferedInputStream inputStream = sessObj.sessRecvVerb();
            do {
                // get the header of the incoming verb
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if ((rc == -60) ||
                            (rc == -51)) {
                        sessObj.sessCommError = true; // set comm error flag
                        return rc;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68608:
                    // verify header and length
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    rc = verbDiEndTxn.getElements();
                    done = true; // set flag to exit loop
                    break; // and exit the switch statement
                case 68864:
                    // verify header and length
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    // we need to send a response to the confirm we just got
                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }

                    break;
                case 71168:

                    // verify header and length
                    if ((rc = verbDiCorrTableEntry.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    corrCEntry_t clientCorrEntry = new corrCEntry_t();
                    verbDiCorrTableEntry.getElements(clientCorrEntry);

                    // Entries neither available nor aliased are skipped silently and do not change
                    // rc.
                    if (clientCorrEntry.isAvailable || clientCorrEntry.isAliased) {
                        // build the file system info data object
                        BaClientFileSystemInfo fileSystem = new BaClientFileSystemInfo();

                        fileSystem.setFileSystemName(TsmStringUtils.convertISOtoUTF8(clientCorrEntry.fsName));
                        // The delimiter and drive letter are single characters turned into
                        // one-character strings.
                        fileSystem.setDirDelimiter(String.valueOf(clientCorrEntry.dirDelimiter));
                        fileSystem.setDriveLetter(String.valueOf(clientCorrEntry.driveLetter));
                        fileSystem.setFileSystemType(clientCorrEntry.fsType);
                        fileSystem.setIsRemote(clientCorrEntry.isRemote);

                        data.add(fileSystem);
                    }
                    break;
                default:
                    return 181;
                }
            } while (!done);

        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * Steps run in order: CAD status, sign-on, backup option defaults, then the backup. The first
     * failing step returns its rc. The backup's own rc is returned as is, and the success trace is
     * written whatever it holds.
     */
    @Override
    public RCObject doBaClientBackup(String taskId, List<BaClientBackupObject> objectList,
            String client, String nodeId, String nodeAdminId, String password,
            BaClientBackupDao backupDao, BaClientBackupJobInfo backupJob) {

        FLRTrace.entry(objectList);

        FLRTrace.trace("Starting backup ... ");

        RCObject backupBaClientRCObject = new RCObject(getCADStatus());
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client backup abort." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client backup initiated.");

        backupBaClientRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client backup abort." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client backup initiated.");

        imBeginBackupRet backupOptionDefaults = new imBeginBackupRet();
        backupBaClientRCObject.setRC(getBackupOptionsFromAgent(backupOptionDefaults));
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Error getting backup options from the agent." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Successfully obtained backup option settings from the Agent.");

        backupBaClientRCObject.setRC(backupBaClient(taskId, objectList, backupDao, backupJob, backupOptionDefaults));

        FLRTrace.trace("BA Client backup success.");

        FLRTrace.exit(backupBaClientRCObject);
        return backupBaClientRCObject;
    }

    /**
     * Signs on to the BA client, reads the restore options from the agent,
     * sets the replace option from the overwrite flag and restores the given objects.
     *
     * @return the result of the restore
     */
    @Override
    public RCObject doBaClientRestore(String taskId, List<BaClientRestoreObject> objectList,
            String client, String nodeId, String nodeAdminId, String password,
            RestoreDao restoreDao, RestoreJobInfo restoreJob,
            boolean overwrite, String restoreType) {

        FLRTrace.entry(objectList);

        FLRTrace.trace("Starting restore ... ");

        RCObject restoreBaClientRCObject = new RCObject(getCADStatus());
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client restore initiated.");

        restoreBaClientRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client restore initiated.");

        clientOptions restoreOptions = new clientOptions();
        restoreBaClientRCObject.setRC(getRestoreOptionsFromAgent(restoreOptions));
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Error obtaining client restore options from agent." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Successfully obtained client restore options from agent.");

        // Replace is set here, after the agent's options are read, so the overwrite flag always
        // wins over the agent's setting.
        if (overwrite) {
            restoreOptions.replace = 4;
        } else {
            restoreOptions.replace = 3;
        }

        restoreBaClientRCObject.setRC(restoreBaClient(taskId, objectList, restoreDao, restoreJob, restoreOptions, restoreType));
        FLRTrace.trace("BA Client restore success.");

        FLRTrace.exit(restoreBaClientRCObject);
        return restoreBaClientRCObject;
    }

    /**
     * Picks, among the job's files, those whose path equals the selected path ignoring case and
     * whose name is contained in the selected name (case-sensitive). The longest such name wins,
     * and on a tie the earlier entry stays. Example: selected "report.txt.bak" with entries
     * "report" and "report.txt" gives "report.txt". Returns null when nothing matches.
     */
    private BaClientFileBackupStatusInfo getBaClientFileBackupStatusInfo(BaClientBackupDao dbService,
            BaClientBackupJobInfo rstJob, BaClientBackupObject fileInfo) {

        BaClientFileBackupStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientFileBackupStatusInfo> list = dbService.getBackupFilesFromJobInfo(rstJob);
        for (IBaClientFileBackupStatusInfo element : list) {
            BaClientFileBackupStatusInfo fbsi = (BaClientFileBackupStatusInfo) element;
            BaClientBackupObject f = fbsi.getFileItem();
            // set the result if the paths are the same and the file name is a subset of the
            // full selected object name.
            if ((f.getPath().equalsIgnoreCase(fileInfo.getPath())) &&
                (fileInfo.getName().contains(f.getName()))) {
                if (result != null) {
                    // take the match with the longest file name
                    if (result.getFileItem().getName().length() < fbsi.getFileItem().getName().length()) {
                        result = fbsi;
                    }
                } else {
                    result = fbsi;
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }

    /**
     * With exactMatch, returns the first entry whose path and name both equal the selected ones
     * ignoring case. Otherwise it returns the first entry, in list order, for which the selected
     * path starts with entry path + entry name joined directly (case-sensitive). Example: entry
     * path "/data/", name "logs" matches a selected path "/data/logs/2024/". getFailedItems is
     * passed straight to the DAO. Returns null when nothing matches.
     */
    private BaClientDirBackupStatusInfo getBaClientDirBackupStatusInfo(BaClientBackupDao dbService,
            BaClientBackupJobInfo rstJob, BaClientBackupObject fileInfo, boolean exactMatch,
            boolean getFailedItems) {

        BaClientDirBackupStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientDirBackupStatusInfo> list = dbService.getBackupDirectoriesFromJobInfo(rstJob, getFailedItems);
        for (IBaClientDirBackupStatusInfo element : list) {
            BaClientDirBackupStatusInfo dbsi = (BaClientDirBackupStatusInfo) element;

            BaClientBackupObject f = dbsi.getFileItem();

            if (exactMatch) {
                if ((f.getPath().equalsIgnoreCase(fileInfo.getPath())) &&
                        (f.getName().equalsIgnoreCase(fileInfo.getName()))) {
                    result = dbsi; // exact match
                    break; // found it
                }
            } else { // parent directory is fine as well
                // No delimiter is added between path and name, so the entry's path must already
                // end with one for the prefix to line up.
                if (fileInfo.getPath().startsWith(f.getPath() + f.getName())) {
                    result = dbsi;
                    break; // found it
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }

    /**
     * For an alternate restore only names are compared and the path is ignored. A pass with
     * filenameEquals runs first, and only if it finds nothing does a pass with filenameContains
     * run; each takes the first hit in list order. Otherwise the path must satisfy filenameEquals
     * and the name filenameContains, and the longest matching name wins as in the backup lookup.
     * Returns null when nothing matches.
     */
    private BaClientFileRestoreStatusInfo getBaClientFileRestoreStatusInfo(RestoreDao dbService,
            RestoreJobInfo rstJob, BaClientRestoreObject fileInfo, boolean alternateRestore) {

        BaClientFileRestoreStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientFileRestoreStatusInfo> list = dbService.getBaClientRestoreFilesFromJobInfo(rstJob);
        if (alternateRestore) {
            // First we do the search for complete matching file names
            for (IBaClientFileRestoreStatusInfo element : list) {
                BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                BaClientRestoreObject f = frsi.getFileItem();
                // check file name if this is an alternate restore.
                if (filenameEquals(fileInfo.getName(), f.getName())) {
                    result = frsi;
                    break;
                }
            }
            if (result == null) {
                // try partial file names
                for (IBaClientFileRestoreStatusInfo element : list) {
                    BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                    BaClientRestoreObject f = frsi.getFileItem();
                    if (filenameContains(fileInfo.getName(), f.getName())) {
                        result = frsi;
                        break;
                    }
                }
            }
        } else {
            for (IBaClientFileRestoreStatusInfo element : list) {
                BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                BaClientRestoreObject f = frsi.getFileItem();
                // set the result if the paths are the same and the file name is a subset of the
                // full selected object name.
                if ((filenameEquals(f.getPath(), fileInfo.getPath())) &&
                        (filenameContains(fileInfo.getName(), f.getName()))) {
                    if (result != null) {
                        // take the match with the longest file name
                        if (result.getFileItem().getName().length() < frsi.getFileItem().getName().length()) {
                            result = frsi;
                        }
                    } else {
                        result = frsi;
                    }
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }

    /**
     * Returns the first root object in the set that holds the item, or null. HashSet order is not
     * fixed, so when several roots match, which one wins may vary.
     */
    private RestoreRootObject findBaClientRestoreFSParentObject(
    		HashSet<RestoreRootObject> rootObjSet,
    		BaClientRestoreObject fileInfo,
    		boolean alternateRestore,
    		String alternateLocation
    		) {
    	// A plain file root can only hold an item that sits directly at the root. In a normal
    	// restore that means an empty or null path; in an alternate restore it means the path
    	// equals the alternate location.
    	boolean isFileAtRoot = false;
    	if(alternateRestore) {
    		if(filenameEquals(fileInfo.getPath(), alternateLocation)) {
    			isFileAtRoot = true;
    		}
    	} else {
    		if(fileInfo.getPath() == null || fileInfo.getPath().equals("")) {
    			isFileAtRoot = true;
    		}
    	}
    	RestoreRootObject retObj = null;
    	theLoop:
    	for(RestoreRootObject rootObj : rootObjSet) {
    		if(rootObj.getIsDir()) {
    			if(alternateRestore) {
    				if(filenameContains(fileInfo.getPath(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			} else {
    				if(filenameStartWith(fileInfo.getPath(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			}
    		} else {
    			if(isFileAtRoot) {
    				if(filenameEquals(fileInfo.getName(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			}
    		}
    	}
    	return retObj;
    }

    // search through the list of directories stored in the local DB
    // for the directory that matches the item
    private BaClientDirRestoreStatusInfo getBaClientDirRestoreStatusInfo(
    		RestoreDao dbService,
    		RestoreJobInfo rstJob,
    		BaClientRestoreObject fileInfo,
            boolean exactMatch,
            boolean alternateRestore,
            HashSet<RestoreRootObject> rootObjSet,
    		boolean getFailedItems) {
        BaClientDirRestoreStatusInfo result = null;
        FLRTrace.entry(new Object[]{fileInfo});

        List<IBaClientDirRestoreStatusInfo> list = dbService.getBaClientRestoreDirectoriesFromJobInfo(rstJob, getFailedItems);
        for (Iterator<IBaClientDirRestoreStatusInfo> iterator = list.iterator(); iterator.hasNext();) {
            BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
            BaClientRestoreObject f = drsi.getFileItem();
            // An entry with empty path and name is the filespace entry itself. It matches only an
            // item that is also a filespace entry on the same filespace, even when exactMatch is
            // set.
            if((f.getPath() == null || f.getPath().equals("")) && (f.getName() == null || f.getName().equals(""))) {
            	if((fileInfo.getPath() == null || fileInfo.getPath().equals("")) && (fileInfo.getName() == null || fileInfo.getName().equals(""))) {
	                if (filenameEquals(f.getFileSpace(), fileInfo.getFileSpace())) {
	                	result = drsi;
	                	break;
	                }
            	}
            } else if (exactMatch) {
                if (filenameEquals(f.getPath(), fileInfo.getPath()) && filenameEquals(f.getName(), fileInfo.getName())) {
                    result = drsi;
                    break;
                }
            } else {
            	if(alternateRestore) {
            		// alternate location restore
            		if(filenameContains(fileInfo.getPath(), f.getName())) {
            			result = drsi;
            			break;
            		}
            	} else {
            		// the item's path starts with the directory's full path
                    if (filenameStartWith(fileInfo.getPath(), f.getPath() + f.getName())) {
                        result = drsi;
                        break;
                    }
            	}
            }
        }
        // An exact lookup never falls back; only a loose lookup goes on to the filespace entry.
        if(result == null && !exactMatch) {
        	// no direct match: fall back to the filespace entry
        	// of the root object that holds the item
        	String altHl = ""; // high-level alternate path
        	if(alternateRestore) {
        		String alternateRestorePath = rstJob.getAlternateRestoreDirectory();
        		if(ConfigUtils.isWindows()) {
        			// remove the high-level qualifier
        			if(alternateRestorePath.startsWith("\\\\")) {
        				// With no '$' or ':', indexOf gives -1 and the whole path is kept.
        				// Examples: "\\\\host\\d$\\rst\\" becomes "\\rst\\", and "C:\\rst\\"
        				// becomes "\\rst\\".
        				altHl = alternateRestorePath.substring(alternateRestorePath.indexOf('$') + 1);
        			} else {
        				altHl = alternateRestorePath.substring(alternateRestorePath.indexOf(':') + 1);
        			}
        			// if last char is a path separator
        			if(altHl.endsWith("\\")) {
        				// Drop one trailing separator so "\\rst\\" becomes "\\rst" and matches the
        				// item's path as stored.
        				altHl = altHl.substring(0, altHl.length() - 1);
        			}
        		} else {
        			altHl = alternateRestorePath;
        			// if last char is a path separator
        			if(altHl.endsWith("/")) {
        				altHl = altHl.substring(0, altHl.length() - 1);
        			}
        		}
        	}
        	// find the root object (filespace) in the list of root objects
        	// that stores this item
        	RestoreRootObject rootObj = findBaClientRestoreFSParentObject(rootObjSet, fileInfo, alternateRestore, altHl);
        	if(rootObj != null) {
	            for (Iterator<IBaClientDirRestoreStatusInfo> iterator = list.iterator(); iterator.hasNext();) {
	                BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
	                BaClientRestoreObject f = drsi.getFileItem();
	                if((f.getPath() == null || f.getPath().equals("")) && (f.getName() == null || f.getName().equals(""))) {
		                if (filenameEquals(f.getFileSpace(), rootObj.getFS())) {
		                	result = drsi;
		                	break;
		                }
	                }
	            }
        	}
        }
        
        FLRTrace.exit(result);
        return result;
    }
    
    private short setJobToFailed(short rc, RestoreDao dbService, RestoreJobInfo restoreJob, int totalFiles, long totalBytes, int totalFailed) {
        //set all files and directories that are still running to failed status
        FLRTrace.trace("Restore general error rc=" + rc);

        BaClientFileRestoreStatusInfo frsi = new BaClientFileRestoreStatusInfo();
        frsi.setFileItem(new BaClientRestoreObject("", "", "", false, (long)0, "", true, "", (long)0));
        frsi.setReturnCode(rc);
        frsi.setStatus("Failed");
        // This record carries the raw rc, while running items below get the remapped code. It is
        // saved as Failed, so the loop below skips it and it is not counted.
        dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);

        List<IBaClientFileRestoreStatusInfo> listFile = dbService.getBaClientRestoreFilesFromJobInfo(restoreJob);
        for (Iterator<IBaClientFileRestoreStatusInfo> iterator = listFile.iterator(); iterator.hasNext();) {
            frsi = (BaClientFileRestoreStatusInfo) iterator.next();
            if (frsi.getStatus().equals("Running")) {
                frsi.setReturnCode(reMapErrorCodes(rc));
                frsi.setStatus("Failed");
                // The count covers both files and directories. It starts from the caller's value
                // and is stored on the job afterwards.
                totalFailed++;
                dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
            }
        }

        // Passing true also returns failed directories. Only those still Running are changed.
        List<IBaClientDirRestoreStatusInfo> listDir = dbService.getBaClientRestoreDirectoriesFromJobInfo(restoreJob, true);
        for (Iterator<IBaClientDirRestoreStatusInfo> iterator = listDir.iterator(); iterator.hasNext();) {
            BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
            if (drsi.getStatus().equals("Running")) {
                drsi.setReturnCode(reMapErrorCodes(rc));
                drsi.setStatus("Failed");
                totalFailed++;
                dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
            }
        }
        
        restoreJob.setTotalFailedFiles(totalFailed);
        // The job is closed at 100 percent with the remapped code. The method still returns the
        // raw rc.
        updateRestoreJobInDb(dbService, restoreJob, 100, "Failed", reMapErrorCodes(rc), true, totalFiles, totalBytes);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }
    
    //returns return code
    private short setBaClientBackupJobToFailed(short rc, BaClientBackupDao dbService, BaClientBackupJobInfo backupJob) {
        //set all files and directories that are still running to failed status
        FLRTrace.trace("Backup general error rc=" + rc);

        // An empty placeholder record holding the general error code. It is saved as Failed, so
        // the loop below does not count it.
        BaClientFileBackupStatusInfo fbsi = new BaClientFileBackupStatusInfo();
        fbsi.setFileItem(new BaClientBackupObject("", "", "", false));
        fbsi.setReturnCode(rc);
        fbsi.setStatus("Failed");
        dbService.saveBackupFileStatusInfo(fbsi, backupJob);

        List<IBaClientFileBackupStatusInfo> listFile = dbService.getBackupFilesFromJobInfo(backupJob);
        for (Iterator<IBaClientFileBackupStatusInfo> iterator = listFile.iterator(); iterator.hasNext();) {
            fbsi = (BaClientFileBackupStatusInfo) iterator.next();
            if (fbsi.getStatus().equals("Running")) {
                fbsi.setReturnCode(reMapErrorCodes(rc));
                fbsi.setStatus("Failed");
                dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                backupJob.setTotalFailedFiles(backupJob.getTotalFailedFiles() + 1L);
            }
        }

        List<IBaClientDirBackupStatusInfo> listDir = dbService.getBackupDirectoriesFromJobInfo(backupJob, true);
        for (Iterator<IBaClientDirBackupStatusInfo> iterator = listDir.iterator(); iterator.hasNext();) {
            BaClientDirBackupStatusInfo dbsi = (BaClientDirBackupStatusInfo) iterator.next();
            if (dbsi.getStatus().equals("Running")) {
                dbsi.setReturnCode(reMapErrorCodes(rc));
                dbsi.setStatus("Failed");
                dbService.saveBackupDirStatusInfo(dbsi, backupJob);
                // Failed directories add to the same failed-files total as files do.
                backupJob.setTotalFailedFiles(backupJob.getTotalFailedFiles() + 1L);
            }
        }
        
        backupJob.setRC(rc);
        backupJob.setStatus("Failed");
        updateBaClientBackupJobInDb(dbService, backupJob, true);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }
    
    /**
     * Only 124 is translated. Any other value is cast to short unchanged, so a value outside the
     * short range wraps.
     */
    private short reMapErrorCodes(int rc) {
    	switch(rc) {
    	case 124:
    		return 266;
    	default:
    		return (short) rc;
    	}
    }
    
    /**
     * This is the only place that sets the flag, and nothing here clears it.
     */
    public void terminateBaClientOp() {
        bTerminateBaClientOp = true;
    }

/**
 * Runs file level backups over the session inherited from IMAbstract and records job, directory
 * and file status through BaClientBackupDao. The cancel and terminate flags are polled between
 * verbs.
 */

    /*
     ***********************************************************************************
     *                                 FUNCTION
     *                                  backupBaClient
     *
     *     Description: This function does file level backups of the objects
     *                  in the specified objects list, using the default backup
     *                  options, and records the job, directory and file status
     *                  in the database.
     *
     *     Input Parms:
     *                  taskId                  -  id of the task
     *                  objectList              -  objects to back up
     *                  dbService               -  DAO that stores the status info
     *                  backupJob               -  the backup job being run
     *                  defaultBackupOptions    -  default options for the backup operation
     *
     *     Return Value:
     *                  rc: 0 - okay
     *                      101 - canceled by the user
     *                      -60 - communication error
     *                      other - error code
     *
     ***********************************************************************************
     */

    private short backupBaClient(
            String taskId,
            List<BaClientBackupObject> objectList,
            BaClientBackupDao dbService,
            BaClientBackupJobInfo backupJob,
            imBeginBackupRet defaultBackupOptions) {
        short               rc = 0;
        boolean done = false;
        imBackupIn inputData = new imBackupIn();
        DccStatusBlock statusBlock = new DccStatusBlock();
        List<IBaClientFileBackupStatusInfo> fileFailListCache = new ArrayList<IBaClientFileBackupStatusInfo>();

        // The session is checked before any job status is written. On this and every later failure
        // path the job stores the remapped code while the raw rc is returned.
        if ((rc = imCheckSess()) != 0) {
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return rc;
        }

        FLRTrace.entry(objectList);

        /*
         * the backup was canceled by the user
         */
        if (bUserCancelBaClientBackup) {
            backupJob.setStatus("Canceling");
            updateBaClientBackupJobInDb(dbService, backupJob, false);
            for (BaClientBackupObject element : objectList) {
                if (element.getIsDir()) {
                    BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
                    dirStatusInfo.setFilesFailed(0);
                    dirStatusInfo.setObjectsExcluded(0);
                    dirStatusInfo.setStatus("Canceled");
                    dirStatusInfo.setFileItem(element);
                    dbService.saveBackupDirStatusInfo(dirStatusInfo, backupJob);
                } else {
                    BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                    fileStatusInfo.setStatus("Canceled");
                    fileStatusInfo.setFileItem(element);
                    dbService.saveBackupFileStatusInfo(fileStatusInfo, backupJob);
                }
            }
            backupJob.setStatus("Canceled");
            // A cancel seen before any verb is sent stores every object as Canceled and gives the
            // job RC 12. A cancel noticed during processing gets RC 4 instead.
            backupJob.setRC((short) 12);
            updateBaClientBackupJobInDb(dbService, backupJob, true);
            rc = 101;
            return rc;
        }

        /*
         * Main BaClient backup processing loop
         */
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        // One header object is reused to parse every reply of the call.
        VerbHeader verbHeader = new VerbHeader(true, 75008);
        boolean firstStatsNew = true;

        try {
            String altHl = "";
            // With an empty list the loop never runs and rc stays 0 from the session check. The
            // job then ends as Success at 100 percent unless the terminate flag is set.
            int numObjs = objectList.size();
            for (BaClientBackupObject iterBackupObject : objectList) {
                numObjs--;
                done = false;

                /*
                 * initialize the struct
                 */
                inputData.defaultInit();


                /*
                 * FS name case sensitivity
                 */
                inputData.bIsFSCaseSensitive = !sessObj.sessGetBool((short) 63);

                // The same inputData instance is reused for every object. defaultInit runs first
                // on each pass, and these flags are then set explicitly.
                inputData.isEntireFilespace = false;
                inputData.isRootDir = false;
                inputData.dirsOnly = false;
                inputData.filesOnly = false;
                inputData.isSubdirsIncluded = false;
                inputData.driveLetter = iterBackupObject.driveLetter;
                inputData.journaled = false;

                /*
                 * Copy over the flags that will influence the backup operation
                 */
                inputData.compressAlways = defaultBackupOptions.compressAlways;
                inputData.skipNTSecurity = defaultBackupOptions.skipNTSecurity;
                inputData.skipNTPermissions = defaultBackupOptions.skipNTPermissions;
                inputData.tapePrompt = defaultBackupOptions.tapePrompt;
                inputData.compression = defaultBackupOptions.compression;
                inputData.incrSpeed = defaultBackupOptions.incrSpeed;
                inputData.fs = TsmStringUtils.convertUTF8toISO(iterBackupObject.getFilesystem());
                if (iterBackupObject.getIsDir()) {
                    String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();

                    // A directory is sent with path plus name as its high-level part. A non-link
                    // directory adds delimiter plus "*" and includes subdirectories, so the whole
                    // tree is backed up.
                    inputData.hl = TsmStringUtils.convertUTF8toISO(iterBackupObject.getPath() + iterBackupObject.getName());
                    inputData.objectType = 2;
                    if (iterBackupObject.getIsLink()) {
                        inputData.ll = ""; // empty ll since symlink and target are regarded as entities
                        inputData.fullyWildcarded = false;
                        inputData.wildcarded = false;
                        inputData.isSubdirsIncluded = false;
                    } else {
                        inputData.ll = dirDelimiter + "*"; // point to all items in the directory
                        inputData.fullyWildcarded = true;
                        inputData.wildcarded = true;
                        inputData.isSubdirsIncluded = true;
                    }
                    BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
                    dirStatusInfo.setFilesFailed(0);
                    dirStatusInfo.setObjectsExcluded(0);
                    dirStatusInfo.setStatus("Running");
                    dirStatusInfo.setFileItem(iterBackupObject);
                    dbService.saveBackupDirStatusInfo(dirStatusInfo, backupJob);
                } else {
                    inputData.hl = TsmStringUtils.convertUTF8toISO(iterBackupObject.getPath());
                    inputData.ll = TsmStringUtils.convertUTF8toISO(iterBackupObject.getName());
                    inputData.objectType = 1;
                    BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                    fileStatusInfo.setStatus("Running");
                    fileStatusInfo.setFileItem(iterBackupObject);
                    dbService.saveBackupFileStatusInfo(fileStatusInfo, backupJob);
                }

                // The comparison ignores case, and any other value means backupType 0. A null
                // backupType throws NullPointerException, which is not an IOException and so is
                // not caught below.
                if (iterBackupObject.backupType.compareToIgnoreCase("selective") == 0)
                    inputData.backupType = 2;
                else if (iterBackupObject.backupType.compareToIgnoreCase("incrementalByDate") == 0)
                    inputData.backupType = 1;
                else if (iterBackupObject.backupType.compareToIgnoreCase("archive") == 0) {
                    inputData.backupType = 4;
                    inputData.archDescription = iterBackupObject.archiveDescription;
                    inputData.deleteAfterArchive = false;
                    inputData.archSymLink = defaultBackupOptions.archSymLink;
                } else
                    inputData.backupType = 0;

                // numObjs is decremented before this test, so only the last object sends finished
                // = true. With three objects the counter reads 2, 1 and 0, and only the third is
                // marked finished.
                if (numObjs == 0)
                    inputData.finished = true;
                else
                    inputData.finished = false;

                inputData.node = loginData.getLoginID();

                /*
                 * Send off DI_BeginTxn
                 */
                byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
                // flushFlag is a field, not a local. BeginTxn goes out with it false and DI_Backup
                // with it true. The Confirm reply below sends with whatever it holds at that
                // point.
                flushFlag = false;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                    FLRTrace.exit(reMapErrorCodes(rc));
                    return rc;
                }

                /*
                 * Send off DI_Backup
                 */
                VerbDiBackup verbDiBackup = new VerbDiBackup(inputData, (short) 5);
                verbStream = verbDiBackup.getVerb(imGetSessID());
                flushFlag = true;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                    FLRTrace.exit(reMapErrorCodes(rc));
                    return rc;
                }
                /*
                 * Wait for the reply
                 */
                BufferedInputStream inputStream = sessObj.sessRecvVerb();

                /*
                 * Now interact with server based on response
                 */
                do {
                    // if a cancel was requested and the job isn't finished or
                    // already canceling, mark the job as canceling
                    if (bUserCancelBaClientBackup &&
                        !backupJob.getStatus().equalsIgnoreCase("Success") &&
                        !backupJob.getStatus().equalsIgnoreCase("Failed") &&
                        !backupJob.getStatus().equalsIgnoreCase("Canceled") &&
                        !backupJob.getStatus().equalsIgnoreCase("Canceling")) {
                        // Only a job not yet in a final or canceling state is switched, so this
                        // database write happens once rather than on every verb.
                        backupJob.setStatus("Canceling");
                        updateBaClientBackupJobInDb(dbService, backupJob, false);
                    }

                    if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                        // -51 and -60 also flag a communication error on the session; other codes
                        // only fail the job. Any read failure ends the whole call, not just this
                        // object.
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                        FLRTrace.exit(reMapErrorCodes(rc));
                        return rc;
                    }

                    switch (verbHeader.getVerbCode()) {
                        // EndTransaction
                        case 68608: {
                            VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                            if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            rc = verbDiEndTxn.getElements();
                            // A nonzero EndTxn result or a cancel marks the job Failed or
                            // Canceled, but the object loop still moves on. rc keeps this value
                            // into the final evaluation unless a later verb changes it.
                            if (rc != 0 || bUserCancelBaClientBackup) {
                                if (bUserCancelBaClientBackup) {
                                    FLRTrace.trace("VB_DI_EndTxn: operation canceled by server.");
                                    backupJob.setStatus("Canceled");
                                } else {
                                    FLRTrace.trace("VB_DI_EndTxn: txn aborted by server with rc=" + rc);
                                    System.out.println("VB_DI_EndTxn: txn aborted by server with rc=" + rc);
                                    backupJob.setStatus("Failed");
                                }
                                updateBaClientBackupJobInDb(dbService, backupJob, false);
                            }
                            /*
                             * end of a transaction for this object
                             * e.g. when get an EndTxn the backup has finished
                             */
                            done = true;
                            break;
                        }
                        // Confirm
                        case 68864: {
                            VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                            if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }
                            /*
                             * We need to let the server know whether to continue or abort the backup
                             */
                            VerbDiResponse verbDiResponse;
                            // Reply 2 asks the server to abort when the user has canceled, and 1
                            // lets it continue.
                            if (bUserCancelBaClientBackup) {
                                verbDiResponse = new VerbDiResponse((short) 2);
                            } else {
                                verbDiResponse = new VerbDiResponse((short) 1);
                            }
                            verbStream = verbDiResponse.getVerb(imGetSessID());
                            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }
                            break;
                        }
                        // Backup Response.  Handle failed backups and update status
                        // for files in each objects list.
                        case 75264: {
                            VerbDiBackupResp verbDiBackupResp = new VerbDiBackupResp(verbHeader);
                            if ((rc = verbDiBackupResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            rCallBackData bData = new rCallBackData();
                            rc = verbDiBackupResp.getElements(bData);

                            /*
                             * A non-zero rc reports a failed or excluded item
                             */
                            if (rc != 0) {
                                System.out.println("backupBaClient: Got failed file: FS[" + bData.fs + "], HL[" + bData.hl + "], LL["
                                                        + bData.ll + "], RC[" + rc + "]");

                                /*
                                 * For each failed object received in VB_DI_BackupResp
                                 * we have to figure out if the object was a file
                                 * or a directory.  We do not know this right away
                                 * from ADSM Server.  We have to make that determination
                                 * on our own
                                 */
                                BaClientDirBackupStatusInfo dbsi = null;
                                BaClientFileBackupStatusInfo fbsi = null;
                                BaClientDirBackupStatusInfo dbsi2 = null;
                                // The value stored and compared is the response's resultCode, not
                                // the rc from getElements. That rc only decides whether the reply
                                // is handled as a failure.
                                int backupRespRc = verbDiBackupResp.getInt("resultCode");
                                // Result code 185 marks an excluded item. It always adds to the
                                // job's excluded total, even when bOmitExcludedItem then stops it
                                // being recorded. The break leaves only the switch, so the loop
                                // goes on reading the next verb.
                                if (backupRespRc == 185) {
                                    backupJob.setTotalExcludedFiles(backupJob.getTotalExcludedFiles() + 1);
                                    if (bOmitExcludedItem) {
                                        break;
                                    }
                                }
                                // The reply carries no file-or-directory flag. The item is built
                                // as a file from the reply's fs, hl and ll and then matched
                                // against the stored selections.
                                BaClientBackupObject fileInfo = new BaClientBackupObject(bData.fs, bData.hl, bData.ll, false);
                                /*
                                 * First check whether the failed item is a selected directory
                                 */
                                dbsi = getBaClientDirBackupStatusInfo(dbService, backupJob, fileInfo, true, false);
                                // Lookup order is selected directory, then selected file, then
                                // containing directory, and the first match takes the item. A
                                // selection already Failed or Skipped keeps its first result and
                                // later reports leave it untouched.
                                if (dbsi != null) {
                                    /*
                                     * The failed item is a selected directory: record its
                                     * return code and status unless already done
                                     */
                                    if ( !dbsi.getStatus().equalsIgnoreCase("Failed") &&
                                         !dbsi.getStatus().equalsIgnoreCase("Skipped") ) {
                                        FLRTrace.trace("VB_DI_BackupResp: update return code on directory selection");
                                        dbsi.setReturnCode(reMapErrorCodes(backupRespRc));
                                        if(backupRespRc == 185) {
                                            dbsi.setStatus("Skipped");
                                        }
                                        else {
                                            dbsi.setStatus("Failed");
                                        }
                                        dbService.saveBackupDirStatusInfo(dbsi, backupJob);
                                    }
                                }
                                /*
                                 * if no directory matches check if the fbsi is not null then
                                 * this failed item refers to a specific file selected.
                                 */
                                else {
                                    fbsi = getBaClientFileBackupStatusInfo(dbService, backupJob, fileInfo);
                                    if (fbsi != null) {
                                        /*
                                         * Filter out possible duplicates
                                         */
                                        if ( !fbsi.getStatus().equals("Failed") &&
                                             !fbsi.getStatus().equalsIgnoreCase("Skipped") ) {
                                            FLRTrace.trace("VB_DI_BakupResp: update return code on file selection");
                                            fbsi.setReturnCode(reMapErrorCodes(backupRespRc));
                                            if(backupRespRc == 185) {
                                                fbsi.setStatus("Skipped");
                                            }
                                            else {
                                                fbsi.setStatus("Failed");
                                            }
                                            dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                                        }
                                    }
                                    /*
                                     * the failed item is no part of the selection list
                                     * well it could be a file inside a selected dir
                                     * or a file inside a dir inside a selected dir
                                     */
                                    else {
                                        /*
                                         * file inside a dir ?
                                         */
                                        dbsi2 = getBaClientDirBackupStatusInfo(dbService, backupJob, fileInfo, false, false);
                                        if (dbsi2 != null) {
                                            /*
                                             * Check if this failed item has been cached
                                             */
                                            boolean found = false;
                                            for (IBaClientFileBackupStatusInfo element : fileFailListCache) {
                                                BaClientFileBackupStatusInfo fbsi2 = (BaClientFileBackupStatusInfo) element;
                                                BaClientBackupObject f = fbsi2.getFileItem();
                                                // A cached entry counts as the same item when its
                                                // path matches ignoring case and the new name
                                                // contains the cached name.
                                                if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) && fileInfo.getName().contains(f.getName())) {
                                                    found = true;
                                                    break;
                                                }
                                            }

                                            /*
                                             * Add failed item inside containing directory
                                             * if failed item hasn't been cached yet
                                             */
                                            if ( !found ) {
                                                // Each new item changes the directory counters once.
                                                // 185 raises objectsExcluded only. Any other code
                                                // raises filesFailed and sets the directory return
                                                // code to the remapped code.
                                                FLRTrace.trace("VB_DI_BackupResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());
                                                FLRTrace.trace("update failed containing directory(5)");
                                                if(backupRespRc == 185) {
                                                    dbsi2.setObjectsExcluded(dbsi2.getObjectsExcluded() + 1);
                                                }
                                                else {
                                                    dbsi2.setFilesFailed(dbsi2.getFilesFailed() + 1);
                                                    dbsi2.setReturnCode(reMapErrorCodes(backupRespRc));
                                                }
                                                // The record returned by the save is kept, and the
                                                // fail entry below is attached to that record.
                                                dbsi2 = (BaClientDirBackupStatusInfo) dbService.saveBackupDirStatusInfo(dbsi2, backupJob);
                                                /*
                                                 * Create fail item, save it and add it to the cache
                                                 */
                                                String newFs = bData.fs;
                                                String newHl = bData.hl;
                                                BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                                                fileInfo = new BaClientBackupObject(newFs, newHl, bData.ll, false);
                                                fileStatusInfo.setFileItem(fileInfo);
                                                fileStatusInfo.setReturnCode(reMapErrorCodes(backupRespRc));
                                                FLRTrace.trace(" miniStat file after(3): " + fileStatusInfo.getFileItem().getPath() + "," + fileStatusInfo.getFileItem().getName());
                                                dbService.saveDirBackupFileFailInfo(fileStatusInfo, dbsi2, backupJob);
                                                // Caching the entry keeps a repeated report of the
                                                // same item from counting twice in its directory's
                                                // counters. The cache lives for this call only.
                                                fileFailListCache.add(fileStatusInfo);
                                            }
                                        }
										else {
										    FLRTrace.trace("Failed to match input object with the failed item: " + bData.fs + ",," + bData.hl + "," + bData.ll);
										}
                                    }
                                }
                            }
                            else {
                                /*
                                 * rc == 0
                                 */
                                System.out.println("VB_DI_BackupResp imBackup rc == RCConst.RC_OK, not doing status for it, what does this mean?");
                            }
                            break;
                        }
                        // NewStats
                        case 80384: {
                            /*
                             * uptate the status block based on what is sent from server
                             */
                            VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);

                            if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            statusBlock.miniStatList = new DFcgLinkedList(false);
                            verbDiNewStats.getElements(statusBlock);

                            /*
                             * After the first one, NewStats with all fields set to 0
                             * are filtered out so they don't overwrite the job progress
                             */
                            if (firstStatsNew
                                    || statusBlock.objectsExamined != 0 || statusBlock.objectsCompleted != 0 || statusBlock.objectsFailed != 0
                                    || statusBlock.totalBytesInspected != 0 || statusBlock.totalBytes != 0) {
                                backupJob.setTotalFiles(statusBlock.objectsExamined);
                                backupJob.setTotalCompletedFiles(statusBlock.objectsCompleted);
                                backupJob.setTotalFailedFiles(statusBlock.objectsFailed);
                                backupJob.setTotalBytes(statusBlock.totalBytesInspected);
                                backupJob.setTotalBytesTransferred(statusBlock.totalBytes);
                                long percentage = 0;
                                if (statusBlock.totalBytesInspected > 0) {
                                    // Example: 50 bytes transferred of 200 inspected gives 25.
                                    // When nothing has been inspected the percentage stays 0,
                                    // which also avoids a division by zero.
                                    percentage = (statusBlock.totalBytes * 100) / statusBlock.totalBytesInspected;
                                    if (percentage > 100) {
                                        // A ratio above 100 means more bytes were transferred than
                                        // inspected. It is held at 98 while examined objects
                                        // exceed completed plus failed plus expired, so the job
                                        // never shows as complete with objects unaccounted for.
                                        // Otherwise it is capped at 100.
                                        if (statusBlock.objectsExamined > (statusBlock.objectsCompleted + statusBlock.objectsFailed + statusBlock.objectsExpired)) {
                                            percentage = 98;
                                        }
                                        else {
                                            percentage = 100;
                                        }
                                    }
                                    // A negative ratio is shown as 0.
                                    if (percentage < 0) {
                                        percentage = 0;
                                    }
                                }
                                backupJob.setPercentComplete((int) percentage);
                                dbService.saveBackupJobInfo(backupJob);
                            }
                            // firstStatsNew belongs to the whole call, not to one object. Only the
                            // very first NewStats of the job is stored when all its fields are
                            // zero; later all-zero ones are ignored.
                            firstStatsNew = false;
                            break;
                        }
                        default: {
                            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                            FLRTrace.exit(reMapErrorCodes(rc));
                            // Any verb code not handled above fails the job and returns 181, the
                            // same code a terminated operation ends with.
                            return 181;
                        }
                    }
                } while (!done && !bTerminateBaClientOp); // done means end of the object transaction so get out of loop
            }
        } catch (IOException e) {
            String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
            Date trDate = new Date();
            stampedString = stampedString.concat(trDate.toString());
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            // An I/O error during any verb ends the call with -60, the communication error code.
            // Session flag 31 is set before the job is marked failed.
            sessObj.sessSetBool((short) 31, true);
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return -60;
        }

        /*
         * rc 121 counts as success
         */
        if (rc == 121) {
            rc = 0;
        }

        /*
         * a terminated operation ends with an error code
         */
        if (bTerminateBaClientOp) {
            // This also replaces an rc of 0. A terminated run therefore takes the failure branch
            // at the end, after the per-object statuses are written.
            rc = 181;
        }

        boolean someFailures = false;
        /*
         * Update the DB based on failures encountered this time around for each object
         */
        for (BaClientBackupObject element : objectList) {
            BaClientDirBackupStatusInfo dbsi = getBaClientDirBackupStatusInfo(dbService, backupJob, element, true, true);
            if (dbsi != null) {
                /*
                 * Files in the directory failed,
                 * change status
                 */
                if (dbsi.getFilesFailed() != 0) {
                    // Only a directory with failed files marks the job as having failures. A
                    // directory failed through its own return code does not.
                    someFailures = true;
                    dbsi.setStatus("Failed");
                }
                /*
                 * The directory didn't fail but canceled
                 * change status to canceled and set its return code
                 */
                else if (bUserCancelBaClientBackup) {
                    dbsi.setReturnCode(4);
                    dbsi.setStatus("Canceled");
                }
                /*
                 * Check return code from failed item
                 */
                else if (dbsi.getReturnCode() != 0) {
                    dbsi.setStatus("Failed");
                }
                /*
                 * The item succeeded
                 */
                else if (rc == 0) {
                    dbsi.setReturnCode(0);
                    dbsi.setStatus("Success");
                }
                /*
                 * Commit the changes to the DB
                 */
                dbService.saveBackupDirStatusInfo(dbsi, backupJob);
            }
            else {
                // Rebuilt as a file from the selection's filesystem, path and name, matching how
                // file statuses are looked up during the replies.
                BaClientBackupObject fileInfo = new BaClientBackupObject(element.getFilesystem(), element.getPath(), element.getName(), false);
                BaClientFileBackupStatusInfo fbsi = getBaClientFileBackupStatusInfo(dbService, backupJob, fileInfo);
                if (fbsi != null) {
                    short frRC = fbsi.getReturnCode();
                    /*
                     * There is a failed item
                     * check return code
                     */
                    if (frRC != 0 && frRC != 101 && frRC != 185) {
                        someFailures = true;
                        fbsi.setStatus("Failed");
                    }
                    /*
                     * Check if the item or the operation was canceled
                     */
                    else if (frRC == 101 || bUserCancelBaClientBackup) {
                        fbsi.setStatus("Canceled");
                    }
                    /*
                     * The item was excluded
                     */
                    else if (frRC == 185) {
                        fbsi.setStatus("Skipped");
                    }
                    else if (rc == 0) {
                        fbsi.setStatus("Success");
                    }
                    /*
                     * Commit the changes to the DB
                     */
                    dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                }
            }
        }
        // rc 101 also lands here. The job RC is 8 for failures, 4 for a cancel (returned as 101),
        // and 0 for success, which also forces 100 percent.
        if (rc == 0 || rc == 101) {

            // Example: 10 examined, 8 completed, 1 failed and 3 excluded give a sum of 12, so the
            // total is raised to 12. The total is never lowered here.
            long sumOfAllObjects = backupJob.getTotalCompletedFiles() + backupJob.getTotalFailedFiles() + backupJob.getTotalExcludedFiles(); 
            if (backupJob.getTotalFiles() < sumOfAllObjects) {
                backupJob.setTotalFiles(sumOfAllObjects);
            }

            if (someFailures) {
                backupJob.setStatus("Failed");
                backupJob.setRC((short) 8);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
            } else if (bUserCancelBaClientBackup) {
                backupJob.setStatus("Canceled");
                backupJob.setRC((short) 4);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
                rc = 101;
            } else {
                backupJob.setStatus("Success");
                backupJob.setRC((short) 0);
                backupJob.setPercentComplete(100);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
            }
        } else {
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return rc;
        }
        return rc;
    }

/**
 * Runs backup restores and archive retrieves over the inherited session. bUserCancelRestore is
 * read before any work, at each received verb, at each confirm and at the end;
 * bTerminateBaClientOp is read after each verb and in the summary pass.
 */

	/**
	 * Return attributes for the object represented by objInfo, which is
	 * an internal representation object.
	 * 
	 * objInfo establishes the object to be worked on.
	 * objAttribs is the area into which the answer is returned.
	 * 
	 * Returns:  rc
	 */
	private short getObjectAttributes(byte[] objInfo, AttribDep objAttribs) {
		// The rc comes straight from imQueryObjectAttribs, which fills objAttribs.
		short rc = 0;

		imObjInfoIn inputData = new imObjInfoIn();
		inputData.objInfo = objInfo;
		rc = imQueryObjectAttribs(inputData, objAttribs);
		return rc;
	}

	/* This API queries Backups (or Archives for "retrieve") on the ADSM Server for the entity specified
	 * 
	 * nodename -  nodename where file exists
	 * filespace -  filespace name
	 * fsId -  fsID
	 * codePage - filespace name codepage
	 * path - entity path
	 * objectname - entity name
	 * objectState - Active,Inactive,Any
	 * archiveDescr - archive descriptor name
	 * restoreType - "restore" or "retrieve"
	 * results - list of backup objects 
	 */

	private short queryObjectInfo(String nodename, String filespace, short fsId, short codePage, String path,
			String objectname, short objectState, String archiveDescr,
			String restoreType,
			List<BaClientBackupObjectInfo> results)

	{
		FLRTrace.entry(new Object[]
				{	nodename,filespace, path, objectname});

		short rc = 0;

		if("retrieve".equals(restoreType))
		{
			// On the retrieve path the filespace name is not passed on; the archive query is keyed
			// by fsId, code page, path, name and description.
			List<BaClientArchiveObjectInfo> objectList = new ArrayList<BaClientArchiveObjectInfo>();
			RCObject queryArchRC = new RCObject((short) 0);
			queryArchRC = queryArchiveObjects(nodename,
					archiveDescr,
					fsId,
					codePage,
					path,
					objectname,
					objectList);
			if (queryArchRC.isOK())
			{
				// An empty archive result gives 104 rather than 0, so the caller pre-fails the
				// selection.
				if(objectList.size() > 0)
				{
					// Each archive object is reshaped as a backup object so that restoreBaClient
					// can match on getBackupId and copy objInfo and the restore order words the
					// same way for both restore types.
					for (BaClientArchiveObjectInfo iterObject : objectList)
					{
						BaClientBackupObjectInfo queryResult = new BaClientBackupObjectInfo();

						queryResult.setBackupId(iterObject.getArchiveId());
						queryResult.setSize(iterObject.getSize());

						queryResult.objInfo = iterObject.objInfo;
						queryResult.restoreOrder1 = iterObject.restoreOrder1;
						queryResult.restoreOrder2 = iterObject.restoreOrder2;
						queryResult.restoreOrder3 = iterObject.restoreOrder3;
						queryResult.restoreOrder4 = iterObject.restoreOrder4;
						queryResult.restoreOrder5 = iterObject.restoreOrder5;

						results.add(queryResult);
					}
				}
				else {
					// no matching archive object
					rc = 104;
				}
			}
			else
			{
				// Every archive query failure is collapsed to -1.
				rc = -1;
			}
		}
		else 	rc = imQueryBackups(nodename, filespace, fsId, codePage, path, objectname,
				objectState, results);	

		FLRTrace.exit(rc);
		return rc;
	}

	/* 
	 * This routine restores the specified objects. All restore commands are sent
	 * within one transaction and the status of every selection is kept in the database.
	 * 
	 */
	private short restoreBaClient(String taskId,
			List<BaClientRestoreObject> objectList,
			RestoreDao dbService,
			com.ibm.flr.api.models.RestoreJobInfo restoreJob,
			clientOptions restoreOptions,
			String restoreType)
	{   // restoreType is either "restore" or "retrieve"

		boolean flushFlag = false;  // determines when socket buffer is flushed for writing
		short rc = 0;  
		boolean done = false;
		// cache to avoid recording the same failed file twice
		List<IBaClientFileRestoreStatusInfo> failedFileListCache = new ArrayList<IBaClientFileRestoreStatusInfo>();  
		int objectsCompleted = 0;
		int objectsSkipped = 0;
		int objectsFailed = 0;
		int objectsPreFailed = 0;
		String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();
		Character chaAny = sessObj.sessGetChar((short) 1);

		DccStatusBlock statusBlock = null;
		boolean alternateRestore = false;

		// root objects of the entire filespace selections
		HashSet<RestoreRootObject> rootObjSet = new HashSet<RestoreRootObject>();

		FLRTrace.entry(new Object[]
		{   objectList});

		// Save time by quitting early if the user has canceled the task.
		if (bUserCancelRestore)
		{
			// The job passes through "Canceling" before the per-selection rows are written, then
			// ends "Canceled" with code 12. The method returns 101 without any session traffic.
			updateRestoreJobInDb(dbService, restoreJob, 0, "Canceling", (short) 0, false, 0,0L);

			for(BaClientRestoreObject element : objectList) {  
				if(( element.getIsDir() == true)  || (element.getIsEntireFilespace() == true))
				{
					BaClientDirRestoreStatusInfo dirStatusInfo = new BaClientDirRestoreStatusInfo();
					dirStatusInfo.setFilesFailed(0);
					dirStatusInfo.setStatus("Canceled");
					dirStatusInfo.setFileItem(element);
					dbService.saveBaClientRestoreDirStatusInfo(dirStatusInfo, restoreJob);
				}
				else
				{     
					BaClientFileRestoreStatusInfo fileStatusInfo = new BaClientFileRestoreStatusInfo();
					fileStatusInfo.setStatus("Canceled");
					fileStatusInfo.setFileItem(element);
					dbService.saveBaClientRestoreFileStatusInfo(fileStatusInfo, restoreJob);	
				}
			}	
			updateRestoreJobInDb(dbService, restoreJob, 0, "Canceled", (short) 12, true, 0,0L);
			rc = 101;
			return rc;
		}

		int totalFiles = 0;
		long totalBytes = 0;
		int percentage = 0;

		//Preprocessing phase
		for( BaClientRestoreObject iterObject : objectList)
		{
			List<BaClientBackupObjectInfo> queryObjectResults = new ArrayList<BaClientBackupObjectInfo>();
			boolean isEntireFs = iterObject.getIsEntireFilespace();
			short rcQuery = 0;
			// Reset on every call so that a false value left by an earlier run does not skip this
			// selection.
			iterObject.continueRestore = true;
			// Entire-filespace selections are not looked up by version, so objInfo, size and the
			// restore order words stay as they came in.
			if( !isEntireFs ) {
				rcQuery = queryObjectInfo(loginData.getLoginID(),
						iterObject.getFileSpace(),
						iterObject.getFsId(),
						iterObject.codePageInternal,
						iterObject.getPath(),
						iterObject.getName(),	
						(short) 255,
						iterObject.getArchiveDescription(),
						restoreType,
						queryObjectResults);
				if( rcQuery == 0) {
					BaClientBackupObjectInfo match = null;
					for( BaClientBackupObjectInfo walk : queryObjectResults ) {
						// Only the exact version requested is restored. If none of the returned
						// versions has this id, the selection is pre-failed with 960.
						if( walk.getBackupId() == iterObject.getBackupId() ) {
							match = walk;
							break;
						}
					}
					if( match != null ) {
						iterObject.objInfo = match.objInfo;
						iterObject.restoreOrder1 = match.restoreOrder1;
						iterObject.restoreOrder2 = match.restoreOrder2;
						iterObject.restoreOrder3 = match.restoreOrder3;
						iterObject.restoreOrder4 = match.restoreOrder4;
						iterObject.restoreOrder5 = match.restoreOrder5;
						iterObject.continueRestore = true;
						iterObject.size = match.getSize();
					}
					else {
						iterObject.continueRestore = false;
					}
				}
				else {
					iterObject.continueRestore = false;
				}
			}

			if (!"".equals(iterObject.getPointInTime()) && iterObject.getIsDir()) {
				// A directory point in time that does not parse pre-fails the selection. It is
				// parsed again at send time.
				if (null == TsmDateTime.parseJSONDateTime(iterObject.getPointInTime())) {
					iterObject.continueRestore = false;
				}
			}

			// Pre-failed selections get a status row with code 960 and are counted in
			// objectsPreFailed. The send loop skips them because continueRestore is false.
			if( iterObject.continueRestore == false ) {

				BaClientFileRestoreStatusInfo fileStatusInfo = null;
				BaClientDirRestoreStatusInfo dirStatusInfo = null;
				if( (!iterObject.getIsDir()) && (!iterObject.getIsEntireFilespace()) ) {
					fileStatusInfo = new BaClientFileRestoreStatusInfo();
					FLRTrace.trace("setRestoreStatusInfoInDb BaClientFileRestoreStatusInfo for " +
							iterObject.getPath() + iterObject.getName());
					iterObject.user = loginData.getLoginID();
					fileStatusInfo.setFileItem(iterObject);
					fileStatusInfo.setStatus("Failed");
					fileStatusInfo.setReturnCode((short) 960);
					fileStatusInfo = (BaClientFileRestoreStatusInfo)dbService.saveBaClientRestoreFileStatusInfo(
							fileStatusInfo,
							restoreJob);
					objectsPreFailed++;
				}
				else {
					dirStatusInfo = new BaClientDirRestoreStatusInfo();
					dirStatusInfo.setFilesFailed(1);
					FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + 
							iterObject.getPath() + iterObject.getName());
					dirStatusInfo.setFileItem(iterObject);
					dirStatusInfo.setStatus("Failed");
					dirStatusInfo.setReturnCode(960);
					dirStatusInfo = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(
							dirStatusInfo,
							restoreJob);
					objectsPreFailed++;
				}
			}
		}
		rc = 0;

		// When every selection pre-failed, no transaction is started and rc stays 0. An empty list
		// also takes this path, because 0 equals 0.
		if( objectsPreFailed != objectList.size() ) {
			// put the root objects of every entire filespace selection in the rootObjSet
			for(BaClientRestoreObject iterObj : objectList) {
				if (iterObj.getIsEntireFilespace()) {
					// list out the objects that are the root under the filespace
					List<BaClientArchiveObjectInfo> listObjs = new ArrayList<BaClientArchiveObjectInfo>();
					short codepage = BaClientResource.codePageToShort(iterObj.getCodePage());
					RCObject rcQuery = new RCObject((short) 0);
					rcQuery = queryArchiveObjects(loginData.getLoginID(),
							iterObj.getArchiveDescription(),
							iterObj.getFsId(),
							codepage,
							"",
							dirDelimiter + chaAny.toString(),
							listObjs);
					if (rcQuery.isOK()) {
						// let's add all the root level objects that will be restored to the rootObjSet
						for (BaClientArchiveObjectInfo obj : listObjs) {
							boolean isDir = false;
							if (obj.getObjType().equalsIgnoreCase("DIR")) {
								isDir = true;
							}
							RestoreRootObject newObj = new RestoreRootObject(iterObj.getFileSpace(), obj.getName(), isDir);
							rootObjSet.add(newObj);
						}
					}
				}
			}

			//  bracket all restore commands in one transaction
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
			byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// The begin verb is buffered unflushed and goes out with the first flushed restore
			// verb. A send failure returns rc without changing the job row.
			flushFlag = false;
			if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 )
			{
				return rc;
			}
			//  send each restore command
			String altHl = "";
			for( int i = 0; i < objectList.size(); i++ )
			{
				imRestoreIn restoreData = new imRestoreIn();
				restoreData.defaultInit();
				restoreData.setAgentOptions(restoreOptions);
				restoreData.tapePrompt =  false;   //  no accommodation for tape prompt
				BaClientRestoreObject iterRestoreObject = objectList.get( i );

				if( iterRestoreObject.continueRestore)
				{
					boolean isEntireFs = iterRestoreObject.getIsEntireFilespace();

					restoreData.nodeName = loginData.getLoginID();
					restoreData.fs = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getFileSpace());

					if( "retrieve".equals(restoreType) )
						restoreData.restoreType = 3;
					else restoreData.restoreType = 1;

					if (isEntireFs) { // selection is an entire filespace
						restoreData.hl = ""; 
						restoreData.ll = dirDelimiter + chaAny.toString();
						restoreData.restEntireFileSpace = true;
						restoreData.restoreVolInfo = true;
						restoreData.procSubDirs = 1;
						restoreData.wildcarded = true; 
						restoreData.fullyWildcarded = true;
						restoreData.dsmObjectType = 4;
						if ("restore".equals(restoreType))
						{
							restoreData.restoreType = 2;
						}
					}
					else if( iterRestoreObject.getIsDir() ) {

						String path = iterRestoreObject.getPath(); // path includes the filespace name.
						String name = iterRestoreObject.getName(); // name of the directory.

						// if root directory, do not append path to name
						if (path.equals(dirDelimiter)) {
							restoreData.hl = TsmStringUtils.convertUTF8toISO(name);
						}
						else {
							restoreData.hl = TsmStringUtils.convertUTF8toISO(path+name);
						}
						restoreData.ll = dirDelimiter + chaAny.toString();
						restoreData.fullyWildcarded = true;
						restoreData.wildcarded = true;
						restoreData.objType = 2;
						// a single directory selection is restored as a whole
						if ((objectList.size() == 1) && ("restore".equals(restoreType)) && (false == restoreOptions.disableNQR)) 
						{
							restoreData.restoreType = 2;
						}

						restoreData.dsmObjectType = 2;

						// process subdirectories
						restoreData.procSubDirs = 1;

					}
					else 
					{
						restoreData.hl = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getPath());
						restoreData.ll = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getName());

						restoreData.dsmObjectType = 1;  //  file
						restoreData.procSubDirs = 2;  //  no sub dirs
					}

					//  need to determine when final entry is to be processed
					restoreData.finished = ( i == objectList.size() - 1 );

					restoreData.fsID = iterRestoreObject.getFsId();
					if( !isEntireFs ){
						// split the 64-bit object id into its high and low words
						restoreData.versIdHi = (int)(Long.rotateRight(iterRestoreObject.getBackupId(), 32) );
						restoreData.versIdLo = (int) (iterRestoreObject.getBackupId() & 0xFFFFFFFF);
					}
					// objState is set only for restore, 1 for the active version and 2 otherwise.
					// For retrieve it keeps the defaultInit value.
					if( "restore".equals(restoreType) )
					{
						restoreData.objState = (byte) ((iterRestoreObject.getIsActiveBackup() == true) ?  
								1 : 2);

					}
					restoreData.destination = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getAlternateLocation());
					// Once any selection has an alternate location, alternateRestore stays true
					// for all response matching in this job.
					if( iterRestoreObject.getAlternateLocation().length() != 0 )
						alternateRestore = true;

					restoreJob.setAlternateRestoreDirectory(iterRestoreObject.getAlternateLocation());

					String alternateRestorePath = iterRestoreObject.getAlternateLocation();

					// altHl keeps only the value from the last selection sent, and it is used for
					// every failed-file remap. indexOf returning -1 makes the substring start at
					// 0. Examples: "D:\out\" becomes "\out", "\\host\d$\out\" becomes "\out", and
					// "/tmp/out/" becomes "/tmp/out".
					if (ConfigUtils.isWindows()) {
						/*
						 * altHl is used to map the paths of failed files back to the selection
						 */
						if (alternateRestorePath.startsWith("\\\\")) {
							altHl = alternateRestorePath.substring(alternateRestorePath.indexOf('$')+1);
						}
						else {
							altHl = alternateRestorePath.substring(alternateRestorePath.indexOf(':')+1);
						}

						if (altHl.endsWith("\\")) altHl = altHl.substring(0, altHl.length()-1);
					}
					else {
						altHl = alternateRestorePath;
						if (altHl.endsWith("/")) altHl = altHl.substring(0, altHl.length()-1);
					}
					// replaceFile comes from defaultInit and the agent options. 2 maps to
					// overwrite 1, 4 maps to 2, and anything else maps to 0.
					switch (restoreData.replaceFile) {
					case 2:
						restoreData.overwrite = 1;
						break;
					case 4:
						restoreData.overwrite = 2;
						break;
					default:
						restoreData.overwrite = 0;
						break;
					}
					restoreData.restoreIfNewer = false;

					// Restore types 2 (entire filespace, or a lone directory) carry no per-object
					// restore order.
					if(2 != restoreData.restoreType)
					{
						restoreData.restoreOrder1 = iterRestoreObject.restoreOrder1;
						restoreData.restoreOrder2 = iterRestoreObject.restoreOrder2;
						restoreData.restoreOrder3 = iterRestoreObject.restoreOrder3;
						restoreData.restoreOrder4 = iterRestoreObject.restoreOrder4;
						restoreData.restoreOrder5 = iterRestoreObject.restoreOrder5;
					}
					if( "retrieve".equals(restoreType) )
						{
							restoreData.description = iterRestoreObject.getArchiveDescription();
						}

					if( !isEntireFs )
					{
						restoreData.objInfo = iterRestoreObject.objInfo;
					}

					//  format for JSON: "yyyy-MM-dd HH:mm:ss"
					if (!"".equals(iterRestoreObject.getPointInTime()) && iterRestoreObject.getIsDir()) {
						restoreData.pitDate = TsmDateTime.parseJSONDateTime(iterRestoreObject.getPointInTime());
					}
					restoreData.insDate = FlrDateUtils.timeFromISOFormat(iterRestoreObject.getBackupDate());

					VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short) 5);
					verbStream = verbDiRestore.getVerb(imGetSessID());
					flushFlag = true;
					FLRTrace.trace("Sending verbDiRestore");
					if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 ) {
						return rc;
					}

					BaClientFileRestoreStatusInfo fileStatusInfo = null;
					BaClientDirRestoreStatusInfo dirStatusInfo = null;
					if( (!iterRestoreObject.getIsDir()) && (!iterRestoreObject.getIsEntireFilespace()) ) {				
						fileStatusInfo = new BaClientFileRestoreStatusInfo();
						FLRTrace.trace("setRestoreStatusInfoInDb BaClientFileRestoreStatusInfo for " +
								iterRestoreObject.getPath() + iterRestoreObject.getName());
						iterRestoreObject.user = loginData.getLoginID();
						fileStatusInfo.setFileItem(iterRestoreObject);
						fileStatusInfo.setStatus("Running");
						fileStatusInfo.setReturnCode(rc);
						fileStatusInfo = (BaClientFileRestoreStatusInfo)dbService.saveBaClientRestoreFileStatusInfo(
								fileStatusInfo,
								restoreJob);
					}
					else {
						dirStatusInfo = new BaClientDirRestoreStatusInfo();
						dirStatusInfo.setFilesFailed(0);
						FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + 
								iterRestoreObject.getPath() + iterRestoreObject.getName());
						dirStatusInfo.setFileItem(iterRestoreObject);
						dirStatusInfo.setStatus("Running");
						dirStatusInfo.setReturnCode(rc);
						dirStatusInfo = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(
								dirStatusInfo,
								restoreJob);
					}
				}
			}

			try
			{
				// Responses are read only after every restore verb has been sent. One stream and
				// one header parser serve the whole transaction.
				BufferedInputStream inputStream = sessObj.sessRecvVerb();

				VerbHeader verbHeader = new VerbHeader(true, 71936);

				while(true)
				{
					// A cancel seen here only marks the job "Canceling", and only when it is not
					// already in a final or canceling state. The server learns of it through the
					// answer to the next confirm verb.
					if (bUserCancelRestore)
					{
						String strStatus = restoreJob.getStatus(); 
						if (!(strStatus.equalsIgnoreCase("Success") || strStatus.equalsIgnoreCase("Failed") || strStatus.equalsIgnoreCase("Canceled") || strStatus.equalsIgnoreCase("Canceling")))
						{
							if( null == updateRestoreJobInDb(dbService, restoreJob, 0, "Canceling", (short) 0, false, 0,0L) )
							{
								FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
							}
						}
					}                         
					if( (rc = verbHeader.parseHeader(inputStream)) != 0 ) //  read the verb header
					{
						FLRTrace.trace("Response received");
						// These header errors mark the session broken. For the verbs below, only
						// -51 and -60 do so.
						if( rc == -51 ||
								rc == -60 ||
								rc == 181 ) 
						{
							sessObj.sessCommError = true;
						}

						// set the job to fail and return the error code if parse header error occurs
						setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectList.size());
						FLRTrace.exit(rc);
						return rc;
					}
					switch( verbHeader.getVerbCode() )
					{
					case 68608: // end of transaction
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if( (rc = verbDiEndTxn.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							FLRTrace.trace(verbDiEndTxn.toString());
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}

							// update the job status to be failed then return when verb END TXN's error occurs
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
							FLRTrace.exit(rc);
							return rc;
						}
						// From here rc is the transaction result that decides the summary pass and
						// the final job state.
						rc = verbDiEndTxn.getElements();

						// The cancel is recorded as "Canceled" in the database before the summary
						// pass. A failed update returns -1 at once.
						if (bUserCancelRestore)
						{
							restoreJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, restoreJob, 0, "Canceled", (short) 0, true, 0,0L);
							if (null == restoreJob)
							{
								FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
								return -1;
							}
						}

						done = true;
						break;
					case 68864: // confirm
						VerbDiConfirm verbDiConfirm = null;
						VerbDiResponse verbDiResponse = null;

						verbDiConfirm = new VerbDiConfirm();
						if( (rc = verbDiConfirm.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}

							// set the job status to be failed then return when verb Confirm's error occurs
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectList.size());
							FLRTrace.exit(rc);
							return rc;
						}

						// answer with cancel (2) or continue (1)
						if (bUserCancelRestore)
						{
							verbDiResponse = new VerbDiResponse((short) 2);
						}
						else
						{
							verbDiResponse = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse.getVerb(imGetSessID());
						flushFlag = true;
						if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 )
						{
							// updating the job status to be failed if sending the response returns error
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
							FLRTrace.exit(rc);
							return rc;
						}
						break;
					case 80384: // new statistics
						VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
						if( (rc = verbDiNewStats.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}
							// set the job to fail and return the error code of new status's error occurs
							setJobToFailed(rc, dbService,restoreJob, totalFiles, totalBytes, objectList.size());
							FLRTrace.exit(rc);
							return rc;
						}
						statusBlock = new DccStatusBlock();
						statusBlock.miniStatList = new DFcgLinkedList(false);
						verbDiNewStats.getElements(statusBlock);

						FLRTrace.trace(Level.TRACE,
								"completed: " + statusBlock.objectsCompleted
								+ "  skipped: " + statusBlock.objectsSkipped
								+ "  failed: " + statusBlock.objectsFailed
								+ "  bytes: " + statusBlock.totalBytes
								+ "  totalBytesInspected: " + statusBlock.totalBytesInspected
								+ "  objectsExamined: " + statusBlock.objectsExamined);

						// progress is capped at 98 until the restore has finished
						percentage =  (int) (1.0f * statusBlock.totalBytes / (1.0f* statusBlock.totalBytesInspected) * 100.0f);
						if (percentage > 98 ) percentage = 98;
						// These two counters keep the highest value seen, so a smaller count in a
						// later statistics verb cannot lower them. totalFiles takes the latest
						// value as is.
						objectsCompleted = (statusBlock.objectsCompleted > objectsCompleted) ? (statusBlock.objectsCompleted) : objectsCompleted;
						objectsSkipped = (statusBlock.objectsSkipped > objectsSkipped) ? statusBlock.objectsSkipped : objectsSkipped;

						totalFiles = statusBlock.objectsCompleted;
						totalBytes = statusBlock.totalBytes;
						restoreJob.setTotalFiles(totalFiles);
						restoreJob.setTotalBytes(totalBytes);
						restoreJob.setTotalFailedFiles(objectsFailed+objectsPreFailed);
						restoreJob.setPercentComplete(percentage);
						restoreJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
						restoreJob = (com.ibm.flr.api.models.RestoreJobInfo)dbService.saveRestoreJobInfo(restoreJob);
						break;
					case 72192: // restore response, reports a failed object
						FLRTrace.trace("got VB_DI_RestoreResp back");
						class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
							public VerbDiRestoreRespWrapper() { super(); };
						};
						VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
						rc = v.setVerb( inputStream, verbHeader.getLength(), imGetSessID() );
						rCallBackData rcd = new rCallBackData();

						v.getElements(rcd);

						// Destination names are converted back from ISO, since outgoing filespace,
						// path and name were converted to ISO when sent.
						rcd.destFS = TsmStringUtils.convertISOtoUTF8(rcd.destFS);
						rcd.destHL = TsmStringUtils.convertISOtoUTF8(rcd.destHL);
						rcd.destLL = TsmStringUtils.convertISOtoUTF8(rcd.destLL);

						FLRTrace.trace("VB_DI_RestoreResp:  File restore returned rc " + v.getInt("resultCode") + " for " +
								rcd.destFS + " " +
								rcd.destHL + " " +
								rcd.destLL);
						// attach the failure to the directory selection, the file selection
						// or the directory selection containing the failed file

						BaClientDirRestoreStatusInfo drsi = null;
						BaClientFileRestoreStatusInfo frsi = null;
						BaClientDirRestoreStatusInfo drsi2 = null;
						BaClientRestoreObject fileInfo = new BaClientRestoreObject(rcd.destFS, rcd.destHL, rcd.destLL, false, 0, "", true, "", 0);

						// The lookup order is the directory selection itself, then a file
						// selection, then a directory selection containing the file. Each break
						// leaves only the switch, not the receive loop. A selection already
						// "Failed" is not counted again.
						drsi = getBaClientDirRestoreStatusInfo(dbService, restoreJob, fileInfo, true, alternateRestore, rootObjSet, false); // true for recursive dir restore
						if( null != drsi ){
							if( !drsi.getStatus().equals("Failed") ) {
								// the failed object is a directory selected by the user
								FLRTrace.trace("VB_DI_RestoreResp: update return code on directory selection");
								drsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
								drsi.setStatus("Failed");
								dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
								objectsFailed++;
							}
							break;
						}
						frsi = getBaClientFileRestoreStatusInfo(dbService, restoreJob, fileInfo, alternateRestore);
						if( null != frsi) {
							if( !frsi.getStatus().equals("Failed") ) {
								FLRTrace.trace("VB_DI_RestoreResp: update return code on file selection");
								frsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
								frsi.setStatus("Failed");
								objectsFailed++;
								dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
							}
							break;
						}

						{
							fileInfo = new BaClientRestoreObject(rcd.destFS, rcd.destHL, rcd.destLL, false, 0, "", true, "", 0);
							drsi2 = getBaClientDirRestoreStatusInfo(dbService, restoreJob, fileInfo, false, alternateRestore, rootObjSet, false); // false for dir's containing failed files
							// Cached entries match on path, or on the destination path for an
							// alternate restore. A match also needs the incoming name to contain
							// the cached name. A match adds nothing, so each failed file is
							// counted once per directory.
							if( null != drsi2 ){
								// the directory selection contains the failed file;
								// skip files already recorded in failedFileListCache
								boolean found = false;
								for( IBaClientFileRestoreStatusInfo element : failedFileListCache ) {
									BaClientFileRestoreStatusInfo frsi2 = (BaClientFileRestoreStatusInfo)element;
									BaClientRestoreObject f = frsi2.getFileItem();
									// for an alternate restore the cached entry keeps the destination path in its backup date field
									if (alternateRestore) {
										if (!f.getBackupDate().equalsIgnoreCase(fileInfo.getPath())) continue;
										if (fileInfo.getName().contains(f.getName())) {
											// found
											found = true;
											break;
										}
									}
									else {										
										if (!f.getPath().equalsIgnoreCase(fileInfo.getPath())) continue;
										if (fileInfo.getName().contains(f.getName())) {
											// found
											found = true;
											break;
										}
									}
								}
								if (!found) {
									FLRTrace.trace("VB_DI_RestoreResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());
									FLRTrace.trace("update failed containing directory(5)");
									drsi2.setFilesFailed(drsi2.getFilesFailed() + 1);
									drsi2.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
									drsi2 = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(drsi2, restoreJob);

									// record the failed file under the containing directory selection
									String newFs = rcd.destFS;
									String newHl = rcd.destHL;

									if (alternateRestore) {
										// map the destination back to the filespace and path of the selection
										newFs = drsi2.getFileItem().getFileSpace(); 	
										if (ConfigUtils.isWindows()) {
											// Worked example: with altHl "\out" and a destination
											// path of "\out\sub", "\sub" is appended to the
											// selection path. On Linux, with altHl "/tmp/out",
											// filespace "/tmp" and path "/out/sub", "/tmp/out/sub"
											// minus 8 characters leaves "/sub".
											newHl = drsi2.getFileItem().getPath() + (rcd.destHL).substring(altHl.length());
										}
										else { // linux
											// Linux has filespace inbuilt to path name
											newHl = drsi2.getFileItem().getPath() + (new String(rcd.destFS + rcd.destHL)).substring(altHl.length());
										}
									}
									frsi = new BaClientFileRestoreStatusInfo();   
									// The destination path goes in the argument slot that line 731
									// reads back through getBackupDate.
									fileInfo = new BaClientRestoreObject(newFs, newHl, rcd.destLL, false, 0, rcd.destHL, true, loginData.getLoginID(), (rcd.destFileSizeHi << 32) + rcd.destFileSizeLo);
									fileInfo.setFsId(drsi2.getFileItem().getFsId());
									frsi.setFileItem( fileInfo);
									frsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
									FLRTrace.trace(" miniStat file after(3): " + frsi.getFileItem().getPath() + "," +  frsi.getFileItem().getName());
									dbService.saveBaClientDirRestoreFileFailOrSuccessInfo(frsi, drsi2, restoreJob);
									failedFileListCache.add(frsi);
									objectsFailed++;
								}
							}
						}
						break;
					default:
						// Any verb code not handled above fails the job with 181.
						rc = 181;
						// update the job status to be failed on an unexpected verb
						setJobToFailed( rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
						FLRTrace.exit(rc);
						return 181;
					}//  end getVerbCode switch
					if( done )
						break;
					// Termination is checked only after a verb has been fully handled.
					if( bTerminateBaClientOp )
						break;
				}//  end while
			}//  end try
			catch (IOException e)
			{
				// An I/O failure sets session flag 31 and returns -60 without writing a final job
				// state.
				FLRTrace.trace("Got exception="+ e.getMessage());
				FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
				sessObj.sessSetBool((short) 31, true);
				return -60;
			}
		}
		// A transaction result of 121 is treated as success, so the pass below can mark selections
		// "Success".
		if (rc == 121)
		{
			rc = 0;
		}
		// Termination overrides any result with 181, which sends the job to the failed branch at
		// the end.
		if( bTerminateBaClientOp )
			rc = 181;

		boolean someFailures = false;

		/*
		 * go though job and add updates to failed files and directories
		 * update the database to ensure proper status is registered
		 */
		for (BaClientRestoreObject element : objectList) 
		{
			BaClientDirRestoreStatusInfo drsi = getBaClientDirRestoreStatusInfo(dbService, restoreJob, element, true, alternateRestore, rootObjSet,true);
			if( null != drsi ){
				// A directory with no failed files becomes "Failed" if it holds a non-zero code.
				// Otherwise it becomes "Success", but only when rc is 0.
				if ((drsi.getFilesFailed() == 0) && (false==bTerminateBaClientOp)) {
					if (drsi.getFilesFailed() == 0 && drsi.getReturnCode() != 0) 
					{
						// the directory selection itself already failed
						drsi.setStatus("Failed");
						objectsFailed++;
					}
					else if (drsi.getReturnCode() != 0) 
					{
						drsi.setStatus("Failed");
						objectsFailed++;
					}
					else if ( rc == 0 ){
						drsi.setReturnCode(0);
						drsi.setStatus("Success");		
					}
				}
				else {
					someFailures = true;
					// A directory with failed files, or any directory after termination, ends
					// "Failed". On termination it takes rc and one more failed file. Without
					// termination and with no code yet, it gets 8.
					if ( drsi.getReturnCode() == 0 ) {
						if (bTerminateBaClientOp) {
							drsi.setReturnCode( rc );
							drsi.setFilesFailed( drsi.getFilesFailed() + 1 );
							objectsFailed++;
						}
						else
							drsi.setReturnCode( 8 );
					}
					drsi.setStatus("Failed");
				}
				dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
			}
			else {
				BaClientFileRestoreStatusInfo frsi = getBaClientFileRestoreStatusInfo(dbService, restoreJob, 
						new BaClientRestoreObject(element.getFileSpace(), element.getPath(), element.getName(), false, 0, "", true, "", 0), 
						alternateRestore);
				if( null != frsi) {
					short frRC = frsi.getReturnCode();
					// File codes 0 and 101 do not count as failures. The status becomes "Success"
					// only when rc is 0.
					if (frRC == 0 || frRC == 101) {
						if ( rc == 0 ){
							frsi.setStatus("Success");									
						}
					}
					else {
						someFailures = true;
					}
					dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
				}
			}
		}

		// Precedence for the final state: any failed selection gives "Failed" with 8. Otherwise a
		// cancel or any skipped object gives "Canceled" with 4 and rc 101. Otherwise the job is
		// "Success" at 100 percent.
		if ((rc == 0) || (rc == 101)) 
		{
			restoreJob.setTotalFailedFiles(objectsFailed+objectsPreFailed);
			if (someFailures) {
				updateRestoreJobInDb( dbService, restoreJob, percentage, "Failed", (short) 8, true, totalFiles, totalBytes );
			}
			else if (bUserCancelRestore || (0 != objectsSkipped)) {
				updateRestoreJobInDb( dbService, restoreJob, percentage, "Canceled", (short) 4, true, totalFiles, totalBytes );
				rc = 101;
			}
			else {
				updateRestoreJobInDb( dbService, restoreJob, 100, "Success", (short) 0, true, totalFiles, totalBytes );
			}

			// The logged object total is completed plus skipped plus failed. Pre-failed selections
			// are not in it.
			FLRActivityLog.restoreStatistics(reMapErrorCodes(rc), objectsCompleted+objectsSkipped+objectsFailed, totalBytes, objectsCompleted, objectsFailed);
		}
		else
		{
			// The job row gets the remapped code, but the caller receives the raw rc.
			setJobToFailed(reMapErrorCodes(rc), dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
			FLRTrace.exit( reMapErrorCodes(rc) );
			return rc;
		}

		FLRTrace.exit( reMapErrorCodes(rc));
		return rc;

	}	

/**
 * Each exchange here checks the session, sends one or more verbs through sessObj, then reads reply
 * headers and dispatches on their verb code. Results come back as short return codes, with 0
 * meaning success.
 */

	/**
	 * The agent is contacted only when the CAD status is OK; otherwise that status is returned
	 * unchanged in the RCObject. option is filled in place from the reply.
	 */
	@Override
	public RCObject readOption(imReadOptionRespRet option) {

		FLRTrace.entry();
		FLRTrace.trace("Starting read option from agent.");
		RCObject qryRcObject = new RCObject(getCADStatus());
		if (qryRcObject.isOK()){
			FLRTrace.trace("Connection OK, query filespace initiated.");
			qryRcObject.setRCAndMapMsg(imReadOption(option));
			if(!qryRcObject.isOK()) {
				FLRTrace.trace("Read option failure: DSM Message: "+qryRcObject.toString());
				FLRLog.log(Level.ERROR,qryRcObject.getRC());
			}
			else {

				FLRTrace.trace("Read Option success.");
			}
		}else{
			FLRTrace.trace("Connection failed, query abort."+qryRcObject.getMsg());
		}
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}

	/**
	 * Returns 0 on success, 181 for an unexpected verb code, -60 on an I/O failure, or the code of
	 * whichever step failed.
	 */
	private short imReadOption(imReadOptionRespRet option) {
		FLRTrace.entry();
		short rc = 0;
		boolean done = false;
		// perform connection check
		if ((rc = imCheckSess()) != 0) {
			FLRTrace.trace(
							"Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			// When the session check fails, the CAD status decides. If it is OK, the exchange goes
			// on with rc reset to 0; otherwise its code is returned before any verb is sent.
			RCObject rcObj = new RCObject(getCADStatus());
			if (rcObj.isOK())
				rc = 0;
			else
				return rcObj.getRC();
		}

		VerbDiReadOption verbDiReadOption = new VerbDiReadOption(option.getOptionName());
		VerbHeader verbHeader = new VerbHeader(true, 103168);

		try {

			byte[] verbStream = verbDiReadOption.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {
				// -51 and -60 mark the session as broken through sessCommError before returning.
				// Any other nonzero code is returned without marking it.
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					}
					return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {
					// A confirm from the agent must be answered with a response verb before the
					// next header is read. The loop keeps going until the option reply arrives.
					case 68864:

						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

					// flushFlag is still true from the request send, so this response goes out
					// flushed too.
					VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
					// send back a response
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
						return rc;

						break;

					case 103168:

						// get the data and then return

						VerbDiReadOptionResp verbDiReadOptionResp = new VerbDiReadOptionResp(option);
						if ((rc = verbDiReadOptionResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						verbDiReadOptionResp.getElements(option);
						done = true;
						break;

					// Any other verb code ends the exchange with 181, and the stream is not read
					// further.
					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An I/O failure sets session flag 31 and is reported as -60, the code that also marks
			// a broken session when a header fails to parse.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		if (rc == 121) {
			rc = 0;
		}
		FLRTrace.exit(rc);
		return rc;
	}


	/**
	 * Writes the log of type logType into zip under fileInZip. zip itself is not closed here, only
	 * the entry this call opened.
	 */
	@Override
	public short imGetLogInfo(int logType, String fileInZip, ZipFileHelper zip) {
		FLRTrace.entry();
		short rc = 0;
		boolean done = false;
		// perform connection check
		if ((rc = imCheckSess()) != 0) {
			FLRTrace.trace(
							"Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			// Same CAD fallback as in imReadOption; nothing is written to zip when it fails.
			RCObject rcObj = new RCObject(getCADStatus());
			if (rcObj.isOK())
				rc = 0;
			else
				return rcObj.getRC();
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		// Only the second send is flushed. The begin-transaction verb goes with flushFlag false
		// and the log request with true, and the reply is read only after the flushed send.
		flushFlag=false;

		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
			return rc;

		VerbDiGetLogInfo verbDiGetLogInfo = new VerbDiGetLogInfo(logType);
		VerbHeader verbHeader = new VerbHeader(true, 103680);

		boolean entryCreated = false;
		try {

			verbStream = verbDiGetLogInfo.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {

				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					} else
						return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {

					case 68608:

						// end txn, close the zip entry if one was written

						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {

							FLRTrace.trace(verbDiEndTxn.toString());

							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;
							}

							FLRTrace.exit(rc);
							return rc;
						}

						// The end-transaction result becomes the return value; 121 is turned into
						// 0 after the loop.
						rc = verbDiEndTxn.getElements();
						// The close is tied to entryCreated, so a call that received no data
						// closes nothing.
						if (entryCreated)
							zip.CloseEntry();

						done = true;

						break;

					case 103680: {

						VerbDiGetLogInfoResp verbDiGetLogInfoResp = new VerbDiGetLogInfoResp();
						if ((rc = verbDiGetLogInfoResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {

							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}
						//write the entire entry here.
						int length = verbDiGetLogInfoResp.getLength();
						// Only a reply that carries data opens a zip entry, and only once. Later
						// data replies append to that same entry, so a log with no data leaves no
						// entry for fileInZip at all.
						if (length > 0) {
							if (entryCreated == false) {
								zip.CreateNewZipEntry(fileInZip);
								entryCreated = true;
							}
							byte[] buffer = verbDiGetLogInfoResp.getData(length);
							zip.WriteData(buffer,length);
						}
						else
							FLRTrace.trace("No data received. Skip entry: "+fileInZip);
					}
					break;

					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {

			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}

		// if there was some error or issue but operation still successful then let OK get returned
		if (rc == 121) {
			rc = 0;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	private short imQueryObjectAttribs(imObjInfoIn inData, AttribDep attribDep) {
		short rc = 0;
		boolean done = false;
		FLRTrace.entry();

		// Unlike imReadOption and imGetLogInfo, a failed session check returns at once with no CAD
		// re-check.
		if ((rc = imCheckSess()) != 0) {
			return rc;
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		VerbDiObjInfoQry verbDiObjInfoQry = new VerbDiObjInfoQry(inData,(short) 5);
		VerbDiObjInfoQryResp verbDiObjInfoQryResp = new VerbDiObjInfoQryResp();
		VerbHeader verbHeader = new VerbHeader(true, 80128);

		try {
			byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// Same pairing as in imGetLogInfo: begin-transaction unflushed, query flushed, then
			// read.
			flushFlag=false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			verbStream = verbDiObjInfoQry.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do {

				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// if problem parsing header deal with it
					if ((rc == -51) || (rc == -60)) {
						// Either bad verb or invalid session
						sessObj.sessCommError = true;

						return rc;
					}
					return rc;
				}

				// Now examine the header to figure out what we are doing

				switch (verbHeader.getVerbCode()) {
					case 68608:

						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						// The end-transaction result is returned as is. Unlike imGetLogInfo, 121
						// is not mapped to 0 here.
						rc = verbDiEndTxn.getElements();
						done = true;

						break;

					case 68864:

						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
						verbStream = verbDiResponse.getVerb(imGetSessID());

						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
							return rc;

						break;

					case 80128:

						// get the data

						if ((rc = verbDiObjInfoQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
								!= 0) {
							// if problem parsing header deal with it
							if ((rc == -51) || (rc == -60)) {
								// Either bad verb or invalid session
								sessObj.sessCommError = true;

								return rc;
							}
							return rc;
						}

						imObjInfoQryRet outputData = new imObjInfoQryRet();
						verbDiObjInfoQryResp.getElements(outputData);

						// Fields are copied into the caller's attribDep rather than replacing it,
						// so the caller's reference stays valid. A second 80128 reply in the same
						// transaction would overwrite them.
						attribDep.attributes = outputData.attributes;
						attribDep.eaSize = outputData.eaSize;
						attribDep.aclSize = outputData.aclSize;
						attribDep.allocSize = outputData.allocSize;
						attribDep.userName = outputData.userName;
						attribDep.groupName = outputData.groupName;
						attribDep.changeDate = outputData.changeDate;
						attribDep.shortName = outputData.shortName;
						attribDep.nameSpace = outputData.nameSpace;
						attribDep.bVolMountPoint = outputData.bVolMountPoint;
						attribDep.reparseTag = outputData.reparseTag;
						attribDep.creatorCode = outputData.creatorCode;
						attribDep.typeCode = outputData.typeCode;
						attribDep.bFileLock = outputData.bFileLock;
						attribDep.bCompressed = outputData.bCompressed;
						attribDep.dsEncryptionType = outputData.dsEncryptionType;
						attribDep.bDeduped = outputData.bDeduped;
						attribDep.dsCompressionType = outputData.dsCompressionType;
						break;

					default:
						// unsupported message
						return 181;
				}

			} while (!(done == true));
		} catch (IOException e) {

			// This path writes to standard output, not FLRLog, so the failure reaches neither the
			// trace nor the error log.
			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	/**
	 * Exactly one reply is read, with no loop, so a confirm verb here ends the call with 181.
	 */
	private short getBackupOptionsFromAgent(imBeginBackupRet outputObj) {
		short rc = 0;
		FLRTrace.entry();
		if ((rc = imCheckSess()) != 0) {
			return rc;
		}

		VerbDiBeginBackup verbDiBeginBackup = new VerbDiBeginBackup();
		VerbDiBeginBackupResp verbDiBeginBackupResp = new VerbDiBeginBackupResp();
		VerbHeader verbHeader = new VerbHeader(true, 74752);

		try {

			byte[] verbStream = verbDiBeginBackup.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
				// if problem parsing header deal with it
				if ((rc == -51) || (rc == -60)) {
					// Either bad verb or invalid session
					sessObj.sessCommError = true;

					return rc;
				}

				return rc;
			}

			// Now examine the header to figure out what we are doing
			switch (verbHeader.getVerbCode()) {
				case 74752:

					if ((rc = verbDiBeginBackupResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
							!= 0) {
						// if problem parsing header deal with it
						if ((rc == -51) || (rc == -60)) {
							// Either bad verb or invalid session
							sessObj.sessCommError = true;

							return rc;
						}
						return rc;
					}

					rc = verbDiBeginBackupResp.getElements(outputObj);
					break;



				default:
					// unsupported message
					return 181;
			}

		} catch (IOException e) {

			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}

	/**
	 * Exactly one reply is read. Both 71680 and 101120 are accepted, and anything else returns
	 * 181.
	 */
	private short getRestoreOptionsFromAgent(clientOptions outputObj) {
		short rc = 0;
		FLRTrace.entry();
		rc=imCheckSess();
		// A failed session check is ignored when the login uses a local backup set. The
		// begin-restore verb is still sent, and rc is then overwritten by the send result.
		if ((!loginData.isLocalBackupSet()) && (rc != 0))
		{
			return rc;
		}

		VerbDiBeginRestore verbDiBeginRestore = new VerbDiBeginRestore();
		VerbHeader verbHeader = new VerbHeader(true, 71680);

		try {

			byte[] verbStream = verbDiBeginRestore.getVerb(imGetSessID());
			flushFlag=true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
				return rc;

			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
				// if problem parsing header deal with it
				if ((rc == -51) || (rc == -60)) {
					// Either bad verb or invalid session
					sessObj.sessCommError = true;

					return rc;
				}

				return rc;
			}

			// Now examine the header to figure out what we are doing
			switch (verbHeader.getVerbCode()) {

				case 71680:

					VerbDiBeginRestoreResp verbDiBeginRestoreResp = new VerbDiBeginRestoreResp(verbHeader);
					if ((rc = verbDiBeginRestoreResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID()))
							!= 0) {
						// if problem parsing header deal with it
						if ((rc == -51) || (rc == -60)) {
							// Either bad verb or invalid session
							sessObj.sessCommError = true;

							return rc;
						}
						return rc;
					}

					rc = verbDiBeginRestoreResp.getElements(outputObj);
					break;


				// This reply is accepted without reading a body. rc stays 0 from the header parse,
				// and outputObj is left unchanged.
				case 101120:
					break;

				default:
					// unsupported message
					return 181;
			}

		} catch (IOException e) {

			String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
			java.util.Date trDate = new java.util.Date();
			stampedString = stampedString.concat(trDate.toString());
			System.out.println(stampedString + ": Got exception=" + e);

			sessObj.sessSetBool((short) 31, true);

			return -60;
		}
		FLRTrace.exit(rc);
		return rc;
	}



	@Override
	public void cancelBaClientBackup() {
		// Only sets the flag; this call sends nothing to the agent.
		bUserCancelBaClientBackup= true;
	}

	@Override
	public void cancelBaClientRestore() {
		bUserCancelRestore= true;
	}

	@Override
	public RCObject searchLocalFileSystem(String fileSystem, List<BaClientSearchObjectInfo> searchObjList, BaClientSearchLocalFileSystemsRequest request, BaClientSearchLocalFileSystemResult searchStatus) {
		// Trace entry log
		String node = loginData.getLoginID();
		// request is dereferenced here for tracing, so it must not be null even when the CAD check
		// later fails.
		FLRTrace.trace("Begin Local file system search for node: " + node + ", filesystem: " +
						fileSystem + ", startPath: " + request.getStartPath() + ", searchString: " + request.getSearchString()
				+ ", type: " + request.getType() + ", filterOnDate: " + request.getFilterOnDate() + ", beginDate: " + request.getBeginDate()
				+ ", endDate: " + request.getEndDate() + ", subDir: " + (request.getSubDir() ? "true" : "false"));

		// When the CAD status is not OK, the agent is never contacted, and the code is returned
		// without an error log entry.
		RCObject rcObj = new RCObject(getCADStatus().getRC());
		if (rcObj.isOK()){
			FLRTrace.trace("Connection OK, searching local file system initiated.");
			rcObj.setRCAndMapMsg(imSearchLocalFileSystem(fileSystem, searchObjList, request, searchStatus));
			if(!rcObj.isOK()) {
				FLRTrace.trace("Searching local file system failure: DSM Message: "+rcObj.toString());
				FLRLog.log(Level.ERROR,rcObj.getRC());
			}
			else {
				FLRTrace.trace("Searching local file system success.");
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}

/**
 * Session-based queries against the server. Each one sends a begin transaction and an
 * unflushed-then-flushed request, then reads verbs until an end transaction arrives. Confirms are
 * answered along the way and result verbs are collected.
 */

    /**
     * LocalFileSystem search.
     *
     * @param  fileSystem the filesystem
     * @param  searchObjList the list to return search results to
     * @param  request the request to process
     * @param  searchStatus the status of the search
     * @return the return code
     */
    private short imSearchLocalFileSystem(String fileSystem,
                                 List<BaClientSearchObjectInfo> searchObjList,
                                 BaClientSearchLocalFileSystemsRequest request,
                                 BaClientSearchLocalFileSystemResult searchStatus) {
        String nodeName = loginData.getLoginID();
        String dirdelim = Character.valueOf(sessObj.sessGetChar((short)58)).toString();
        short rc = 0;

        FLRTrace.entry(new Object[]{nodeName, fileSystem, request.getStartPath(),
                request.getStartPath(), request.getType(), request.getFilterOnDate(),
                request.getBeginDate(), request.getEndDate(), request.getSubDir()});
        boolean done = false;

        /*
         * Set imSearchLocalFS parms per request
         */
        imSearchLocalFS inputData = new imSearchLocalFS();

        // Objtype
        String type = request.getType();
        // Type matching ignores case, and any value other than FILE or DIR returns both kinds.
        // Type and search string must be non-null, because both are read before the null checks
        // below.
        if (type.equalsIgnoreCase("FILE")) {
            inputData.filesOnly = true;
            inputData.dirsOnly = false;
            inputData.traverseSubdirs = true;
        }
        else if (type.equalsIgnoreCase("DIR")) {
            inputData.dirsOnly = true;
            inputData.filesOnly = false;
            inputData.traverseSubdirs = true;
        }
        else {
            inputData.dirsOnly = false;
            inputData.filesOnly = false;
            inputData.traverseSubdirs = true;
        }

        // Subdir
        if (!request.getSubDir()) {
            // This must follow the type block, which always sets traverseSubdirs to true.
            // Otherwise a request without subdirectories would still traverse them.
            inputData.traverseSubdirs = false;
        }

        // Filesystem
        inputData.fs = fileSystem;

        // Startdir
        inputData.startdir = request.getStartPath();

        // Searchstring
        if (request.getSearchString().startsWith(dirdelim)) {
            // The pattern always starts with the session's directory delimiter. A search string
            // without one gets it prepended, so "*.txt" becomes delimiter plus "*.txt".
            inputData.pattern = (request.getSearchString());
        }
        else {
            inputData.pattern = dirdelim + request.getSearchString();
        }

        // BeginDate / EndDate
        if (request.getFilterOnDate().equalsIgnoreCase("MOD")) {
            FLRTrace.trace("Request to filter on MOD Date. Set searchMask to 1");
            inputData.searchMask = 0x01;
            // Begin and end must be date-only text, because the time and UTC marker are appended
            // here. The window runs from 07:00:00 UTC on the begin day to 06:59:59 UTC on the end
            // day. Any filter value other than MOD leaves searchMask and both dates unset.
            Date beginDateTime = TsmDateTime.parseJSONDateTime(request.getBeginDate().concat("T07:00:00.000Z"));
            Date endDateTime = TsmDateTime.parseJSONDateTime(request.getEndDate().concat("T06:59:59.000Z"));
            inputData.searchDate1 = beginDateTime;
            inputData.searchDate2 = endDateTime;
        }
        
        //searchLimit
        inputData.confirms = 5;
        // The limit is narrowed to short, so it passes unchanged only within 0 to 32767.
        inputData.maxSearchResults = (short)request.getSearchLimit();

        /*
         * Send BeginTxn and query ds to the server
         */
        if (nodeName != null && fileSystem != null && searchObjList != null) {
             // check session and reconnect if necessary
            if ((rc = imCheckSess()) != 0) {
                FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
                // A failing session check is not final. Only a CAD status that is not OK ends the
                // search; otherwise the search continues with rc reset.
                RCObject rcObj = new RCObject(getCADStatus());
                if (!rcObj.isOK()) {
                    searchStatus.setStatusRC(rcObj.getRC());
                    searchStatus.setSearchStatus("FAILED");
                    return rcObj.getRC();
                }
                /*
                 * Ensure rc is 0 if CAD is restarted.
                 */
                rc = 0;
            }
            VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
            VerbDiSearchLocalFS verbDiSearchLocalFS = new VerbDiSearchLocalFS(inputData);
            VerbDiDirEntryResp verbDiDirEntryResp = new VerbDiDirEntryResp();
            VerbHeader verbHeader = new VerbHeader(true, 73472);

            try {
                // send begin transaction
                byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
                flushFlag = false;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    searchStatus.setStatusRC(rc);
                    searchStatus.setSearchStatus("FAILED");
                    return rc;
                }

                // send the search parms
                verbStream = verbDiSearchLocalFS.getVerb(imGetSessID());
                // The begin transaction above goes out unflushed and is sent together with this
                // flushed request. flushFlag is a field and stays true, so the confirm responses
                // in the loop are flushed as well.
                flushFlag = true;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    searchStatus.setStatusRC(rc);
                    searchStatus.setSearchStatus("FAILED");
                    return rc;
                }
                // receive the search results
                BufferedInputStream inputStream = sessObj.sessRecvVerb();
                do {
                    // get the client header
                    if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                        // Only codes -51 and -60 flag the session as having a communication error.
                        // Other parse failures end the search without setting it.
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        searchStatus.setStatusRC(rc);
                        searchStatus.setSearchStatus("FAILED");
                        return rc;
                    }

                    // respond according to verb type
                    switch (verbHeader.getVerbCode()) {
                        case 73472 :
                            if ((rc = verbDiDirEntryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }

                            // copy the returned data from the sess buffer to the instance
                            imDirEntriesRet outputData = new imDirEntriesRet();
                            verbDiDirEntryResp.getElements(outputData);
                            // process the data
                            BaClientSearchObjectInfo searchEntryInfo = new BaClientSearchObjectInfo();
                            searchEntryInfo.setFileSystem(TsmStringUtils.convertISOtoUTF8(outputData.fs));
                            searchEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                            searchEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                            searchEntryInfo.setReparseTag(outputData.reparseTag);
                            searchEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);
                            // A reparse description is set only for Windows reparse points.
                            if (outputData.bIsWindowsReparsePoint) {
                                String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                                searchEntryInfo.setReparseDescription(reparseDesc);
                            }
                            /*
                             * Check for symlink and/or mount point:
                             * check reparseTag, then the attributes.
                             */
                            if (outputData.bIsWindowsReparsePoint) {
                                // mount point or symbolic link reparse tag
                                if (outputData.reparseTag == 0xA0000003 ||
                                        outputData.reparseTag == 0xA000000C) {
                                    searchEntryInfo.setIsLink(true);
                                }
                                else {
                                    searchEntryInfo.setIsLink(false);
                                }
                            } else {
                                // 0x38 & ~8 is 0x30, so only bits 0x10 and 0x20 mark a link here.
                                // A type of 0x08 alone is not a link, and 0x18 is.
                                if ((outputData.retAttrib.type & 0x38 & ~8) != 0) {
                                    searchEntryInfo.setIsLink(true);
                                }
                                else {
                                    searchEntryInfo.setIsLink(false);
                                }
                            }
                            // Only a low three-bit type of 2 counts as a directory. Everything
                            // else, links included, is reported as a file with size and stub
                            // state.
                            if ((outputData.retAttrib.type & 7) == 2) {
                                searchEntryInfo.setType("DIR");
                            }
                            else {
                                searchEntryInfo.setType("FILE");
                                byte attribMap0 = outputData.retAttrib.objInfo[18];
                                // Bits 3 and 4 of the attribute byte hold the migration state, and
                                // only state 2 marks a stub. For example, 0x10 gives (0x10 >> 3) &
                                // 3 = 2, a stub, while 0x18 gives 3, not a stub. The mask also
                                // drops any sign bits from the shift. isStub is only ever set true
                                // here, never false.
                                byte migrState = (byte) ((attribMap0 >> 3) & 3);
                                if (migrState == 2) {
                                    searchEntryInfo.setIsStub(true);
                                }
                            }
                            searchEntryInfo.setSize(outputData.retAttrib.fileSize);
                            String isoDate = null;
                            isoDate = FlrDateUtils.timeToISOFormat(outputData.retAttrib.fileModified);
                            searchEntryInfo.setTimeStamp(isoDate);
                            searchObjList.add(searchEntryInfo);
                            // This mutates the caller's request, so afterwards it holds the unused
                            // part of the limit. maxSearchResults was copied before the loop, so
                            // this search is not shortened by it.
                            request.setSearchLimit(request.getSearchLimit()-1);
                            break;
                        case 68864 :
                            VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                            if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            // send confirm response, abandoning if a cancel is pending
                            VerbDiResponse verbDiResponse;
                            // A cancel is noticed only when the server asks for a confirm. Between
                            // confirms, entries keep arriving and are still added to the list.
                            if ((searchStatus.getSearchStatus()).equalsIgnoreCase("CANCELPENDING")) {
                                verbDiResponse = new VerbDiResponse((short) 2);
                            }
                            else {
                                verbDiResponse = new VerbDiResponse((short) 1);
                            }
                            verbStream = verbDiResponse.getVerb(imGetSessID());
                            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            break;
                        case 68608 :
                            VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                            if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            rc = verbDiEndTxn.getElements();
                            searchStatus.setStatusRC(rc);
                            done = true;
                            break;
                        default :
                            // Any verb other than a directory entry, confirm or end transaction
                            // ends the search with 181.
                            searchStatus.setStatusRC((short) 181);
                            searchStatus.setSearchStatus("FAILED");
                            return 181;
                    }

                }while (!done);
            }
            catch (IOException e) {
                FLRTrace.trace("Got exception=" + e.getMessage());
                // Any I/O failure reports 181 in the status but returns -60 to the caller. It also
                // sets session flag 31 instead of sessCommError.
                FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
                sessObj.sessSetBool((short) 31, true);
                searchStatus.setStatusRC((short) 181);
                searchStatus.setSearchStatus("FAILED");
                return -60;
            }

            // The end-of-transaction code from the server is mapped to a search state here. 121 is
            // reported as 0 COMPLETE, 720 as LIMITREACHED and 721 as TIMEDOUT. 101 and 5002 both
            // become 722 CANCELLED. Any other code keeps its value and is reported as FAILED.
            if (rc == 121) {
                rc = 0;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("COMPLETE");
            } else
            if (rc == 720) {
                rc = 720;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("LIMITREACHED");
            } else
            if (rc == 721) {
                rc = 721;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("TIMEDOUT");
            } else
            if (rc == 101 || rc == 5002) {
                rc = 722;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("CANCELLED");
            }
            else {
                searchStatus.setSearchStatus("FAILED");
            }
        }
        else {
            // A null node name, file system or result list fails with 109 before anything is sent
            // to the server.
            searchStatus.setStatusRC((short) 109);
            searchStatus.setSearchStatus("FAILED");
            return 109;
        }
        FLRTrace.exit(rc);
        return rc;
    }

    private boolean filenameEquals(String name1, String name2) {
        if (ConfigUtils.isWindows()) {
            return name1.equalsIgnoreCase(name2);
        } else {
            return name1.equals(name2);
        }
    }

    private boolean filenameStartWith(String name, String prefix) {
        if (ConfigUtils.isWindows()) {
            return name.toLowerCase().startsWith(prefix.toLowerCase());
        } else {
            return name.startsWith(prefix);
        }
    }

    private boolean filenameContains(String name, String substr) {
        if (ConfigUtils.isWindows()) {
            return name.toLowerCase().contains(substr.toLowerCase());
        } else {
            return name.contains(substr);
        }
    }

    /**
     * The CAD status is checked before querying. If the connection is not OK, that status is
     * returned and no query is sent. A query failure is logged with its code and mapped to a
     * message.
     */
    @Override
    public RCObject getDefenderQueryVm(String vmName, String nodeName, String hypervisorType,
            List<DefenderQueryVmObjectInfo> vmBackupList) {
        RCObject rcObj;
        FLRTrace.entry(new Object[]{vmName});

        FLRTrace.trace("Starting query for Recovery Points for VM: " + vmName );
        rcObj = new RCObject(getCADStatus());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query vm started.");
            rcObj.setRCAndMapMsg(this.imQueryVm(vmName, nodeName, hypervisorType, vmBackupList));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query Vm failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(rcObj.getRC()));
            } else {
                FLRTrace.trace("Query VM success.");
            }
        } else {
            FLRTrace.trace("Connection failed, query abort." + rcObj.getMsg());
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * The result is a raw return code, with 121 turned into 0. Unlike the file system search, no
     * status object is filled on failure.
     */
    private short imQueryVm(String vmName, String nodeName, String hypervisorType,
            List<DefenderQueryVmObjectInfo> vmBackupList) {
        FLRTrace.entry(new Object[] {vmName, nodeName});
        short rc = 0;
        String fsPrefix = "\\VMFULL-";
        String DS_VM_DELIMITER_STR = "\\";
        boolean done = false;
        // A null result list fails with 109 before the session is checked.
        if (vmBackupList == null) {
            return 109;
        }
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            /*
             * Ensure rc is 0 if CAD is restarted.
             */
            rc = 0;
        }
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        imBackQryIn inputData = new imBackQryIn();
        inputData.hl = "*";
        inputData.ll = "*";
        // A null VM name keeps the wildcard. An empty name replaces it with "" and, below, asks
        // only for active versions.
        if (vmName != null) {
            inputData.ll = vmName;
        }
        inputData.nodeName = nodeName;
        inputData.objType = 20;
        inputData.owner = sessObj.sessGetString((short)39);
        // An empty owner from the session is widened to the wildcard.
        if (inputData.owner.equals("")) {
            inputData.owner = "*";
        }
        // all versions for a named VM, otherwise only the active ones
        if (vmName != null && !vmName.isEmpty() ) {
            inputData.objState = 255;
        }
        else {
            inputData.objState = 1;
        }
        inputData.defunct = 1;
        inputData.ordering = 0;
        inputData.sysObjType = 0x80000000;
        inputData.vssType = 99;
        inputData.requestToken = "DETAIL";
        inputData.backupDest = 3;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);
        VerbHeader verbHeader = new VerbHeader(true, 122688);
        imBackQryRet outputData = null;
        try {
            // send begin transaction
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }
            // send the search parms
            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }
            // receive the search results
            BufferedInputStream inputStream = sessObj.sessRecvVerb();
            do {
                // get the client header
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                // respond according to verb type
                switch (verbHeader.getVerbCode()) {
                    case 68608 :
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        rc = verbDiEndTxn.getElements();
                        done = true;
                        break;
                    case 68864 :
                        VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                        if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // send confirm response
                        VerbDiResponse verbDiResponse;
                        verbDiResponse = new VerbDiResponse((short) 1);
                        verbStream = verbDiResponse.getVerb(imGetSessID());
                        // flushFlag is still true from the request above, so each confirm response
                        // is flushed.
                        if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                            return rc;
                        }
                        break;
                    case 70656 :
                        VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                        if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // copy the returned data from the sess buffer to the instance
                        outputData = new imBackQryRet();
                        outputData.sysObjType = inputData.sysObjType;
                        verbDiBackQryResp.getElements(outputData);

                        // combine the high and low halves of the version id
                        long objId = ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);

                        VmObjInfo objInfo = new VmObjInfo(outputData.objInfo);

                        DefenderQueryVmObjectInfo info = new DefenderQueryVmObjectInfo();
                        String isoDate = FlrDateUtils.timeToISOFormat(outputData.backupDate);

                        /*
                         * Get version info
                         */
                        info.setBackupDate(isoDate);
                        // The id packs versIdHi into the upper 32 bits and versIdLo into the lower
                        // 32 bits as raw bits, with no sign extension of the low half. Hi 1 and lo
                        // 2 give 4294967298; lo -1 fills the low half with 0xFFFFFFFF.
                        info.setBackupId( objId );
                        info.setFsId(outputData.fsID);
                        // This strips as many characters as the "\VMFULL-" prefix has (8) without
                        // checking them. "\VMFULL-vm01" yields "vm01", and a name shorter than 8
                        // characters throws.
                        info.setVmname( outputData.fsName.substring(fsPrefix.length() ) );
                        info.fs = outputData.fsName;
                        info.hl = outputData.hl;
                        info.ll = outputData.ll;
                        info.objInfo = outputData.objInfo;
                        info.requestToken = outputData.requestToken;
                        String displayStr = outputData.displayStr;
                        if ( displayStr != null ) {
                            // fields are separated by the VM delimiter; version 1 holds the computer name,
                            // host server, size, VM id and backup type at indexes 6 to 10
                            String[] tokStr = displayStr.split("\\" + DS_VM_DELIMITER_STR);

                            String verMajor = "";
                            // The string is split on single backslashes, so a leading delimiter
                            // leaves an empty field 0. At least 2 fields are needed to read the
                            // version, and version "1" needs at least 11 fields (indexes 0 to 10),
                            // or indexing throws.
                            if ( tokStr[1] != null ) verMajor = tokStr[1];

                            if ( verMajor.equals("1") ) {
                                if ( tokStr[6] != null ) info.setVmComputerName( tokStr[6]  );
                                if ( tokStr[7] != null ) info.setVmHostServer( tokStr[7]  );
                                if ( tokStr[8] != null )  {
                                    try {
                                        // A size field that is not a number is recorded as 0.
                                        info.setVmSize( Long.valueOf(tokStr[8]) );
                                    } catch (Exception e) {
                                        info.setVmSize(0L);
                                    }
                                }
                                if ( tokStr[9] != null ) info.setVmId( tokStr[9] );
                                if ( tokStr[10] != null ) info.setVmBackupType( tokStr[10] );
                            }
                        }
                        info.setVmTotalBackupSize(objInfo.vmTotalIncrementalSize);
                        info.setVmNumberOfDisks(outputData.vmNumDisks);
                        info.setVmNumberVMDKsForVM(objInfo.vmNumVMDKsForVM);
                        info.setVmCompression( objInfo.vmCompression == 1 );
                        info.setVmDeduplication( objInfo.vmDeduplication == 1 );
                        // The tests run in this order, so the first matching bit decides. 0x0110
                        // reports the 0x0010 name, not HYPERVRCTAPPLICATION. Only an exact,
                        // case-sensitive "vmware" gives VMWARETOOLS; any other value, including
                        // null, gives HYPERVVSS.
                        if ( (objInfo.vmInfoSnapshotType & 0x0010) != 0 ) {
                            // vmware = VMWARETOOLS ; hyperv = HYPERVVSS,
                            if ( "vmware".equals(hypervisorType) ) {
                                info.setVmInfoSnapshotType("VMWARETOOLS" );
                            } else {
                                info.setVmInfoSnapshotType("HYPERVVSS" );
                            }
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0100) != 0 ) {
                            info.setVmInfoSnapshotType("HYPERVRCTAPPLICATION" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0200) != 0 ) {
                            info.setVmInfoSnapshotType("HYPERVRCTCRASH" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0020) != 0 ) {
                            info.setVmInfoSnapshotType("VMWARETOOLSQUIESC" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0008) != 0 ) {
                            info.setVmInfoSnapshotType("TSMVSS" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0080) != 0 ) {
                            info.setVmInfoSnapshotType("TSMSYS" );
                        } else {
                            info.setVmInfoSnapshotType("N/A" );
                        }
                        info.setVmInfoBackupsSinceFull(objInfo.vmInfoBackupsSinceFull);
                        info.setMcName(outputData.mcName);
                        info.setNodeName( outputData.nodeName );
                        // Origin 2 marks a local backup; any other value does not.
                        info.setLocalBackup(objInfo.vmInfoBackupOrigin == 2);
                        info.setDisplayStr(outputData.displayStr);

                        // objState 1 marks the active backup
                        info.setIsActiveBackup(outputData.objState == 1);

                        vmBackupList.add(info);

                        break;
                    default :
                        // Any verb other than end transaction, confirm or query response ends the
                        // query with 181.
                        return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            // An I/O failure sets session flag 31 and returns -60.
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        // Any end code other than 121 is returned unchanged.
        if (rc == 121) {
            rc = 0;
        }
        FLRTrace.exit(rc);
        return rc;
    }

/**
 * Runs a Defender VM restore over the session inherited from IMAbstract and records its progress
 * in a DefenderRestoreVMJobInfo row. The cancel flag is per instance, so one DSMAPI object tracks
 * one restore at a time.
 */

    /**
     * Overwrites every progress field of the job and sets the end time only when done. The result
     * is whatever save returns, which may be null.
     */
    private IDefenderRestoreVMJobInfo updateDefenderRestoreVMJobInDb(DefenderRestoreVMDao restoreVMDao, DefenderRestoreVMJobInfo restoreVMJob, Long totalBytesInspected, Long totalBytesTransferred, Double networkTransferRate, Double aggregateTransferRate, int objectsCompleted, int objectsFailed, int objectsInspected, String message, short rc, boolean done) {
        IDefenderRestoreVMJobInfo persistedRestoreVMJobInfo;
        restoreVMJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
        restoreVMJob.setTotalBytesTransferred(totalBytesTransferred);
        restoreVMJob.setNetworkTransferRate(networkTransferRate);
        restoreVMJob.setAggregateTransferRate(aggregateTransferRate);
        restoreVMJob.setObjectsCompleted(objectsCompleted);
        restoreVMJob.setObjectsFailed(objectsFailed);
        restoreVMJob.setObjectsInspected(objectsInspected);
        restoreVMJob.setStatus(message);
        restoreVMJob.setRC(rc);
        if (done) {
            restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        }
        persistedRestoreVMJobInfo = restoreVMDao.saveDefenderRestoreVMJobInfo(restoreVMJob);

        return persistedRestoreVMJobInfo;
    }

    /**
     * Saves the job as it is and adds an end time only when done.
     */
    private IDefenderRestoreVMJobInfo updateDefenderRestoreVMJobInDb(DefenderRestoreVMDao restoreVMDao, DefenderRestoreVMJobInfo restoreVMJob, boolean done) {
        if (done) {
            restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        }
        IDefenderRestoreVMJobInfo persistedRestoreVMJobInfo = restoreVMDao.saveDefenderRestoreVMJobInfo(restoreVMJob);
        return persistedRestoreVMJobInfo;
    }

    @Override
    public void setDefenderRestoreVMCancel(boolean bCancel, DefenderRestoreVMJobInfo rvmJob, DefenderRestoreVMDao dbService) {
        this.bUserCancelRestoreVM = bCancel;
        // Writes status Canceling with rc 0 and sets every counter, byte total and rate to zero.
        rvmJob = (DefenderRestoreVMJobInfo) updateDefenderRestoreVMJobInDb(dbService, rvmJob, 0L, 0L, 0.0, 0.0, 0, 0, 0, "Canceling", (short) 0, false);
        // A failed save is only logged. The cancel flag stays set.
        if (rvmJob == null) {
            FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
            FLRTrace.trace("Error updating RestoreVMJobInfo from database, rc=-1");
        }
    }

    @Override
    public RCObject doDefenderRestoreVM(DefenderRestoreRequest restoreRequest, DefenderRestoreVMDao dbService, DefenderRestoreVMJobInfo rvmJob, String nodeName, String hypervisorType, String client, String nodeId, String nodeAdminId, String password) {
        FLRTrace.entry();
        FLRTrace.trace("Starting backup for VM :" + restoreRequest.getVmName());
        short rc = 0;
        // Sign-on happens only when the CAD status is OK. Otherwise the RCObject built from that
        // status is returned as it is.
        RCObject restoreVMRCObject = new RCObject(getCADStatus());
        if (restoreVMRCObject.isOK()) {
            FLRTrace.trace("Connection OK, Defender VM restore initiated.");
            restoreVMRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
            if (restoreVMRCObject.isOK()) {
                FLRTrace.trace("Connection OK, BA Client defender restore initiated.");
                rvmJob.setVmName(restoreRequest.getVmName());
                rvmJob.setBackupId(restoreRequest.getBackupId());
                rvmJob.setNewVmName(restoreRequest.getNewVmName());
                rvmJob.setVmRestoreType(restoreRequest.getVmRestoreType());
                rvmJob.setDatacenter(restoreRequest.getDatacenter());
                rvmJob.setDatastore(restoreRequest.getDatastore());
                rvmJob.setHost(restoreRequest.getHost());
                // The VM counts as inspected before the restore starts, even if the restore then
                // fails.
                rvmJob.setObjectsInspected(rvmJob.getObjectsInspected() + 1);
                // The job's current byte total is the base that every stats update adds to.
                rc = imDefenderRestoreVM(restoreRequest, dbService, rvmJob, rvmJob.getTotalBytesTransferred(), nodeName, hypervisorType);
                // Counters stay on the caller's job object, which the worker reads after this call.
                // The end time is persisted together with them below.
                dbService.saveDefenderRestoreVMJobInfo(rvmJob);
                restoreVMRCObject.setRCAndMapMsg(rc);
                // 124 from the backup lookup gets the no-VMs message instead of the mapped one.
                if (rc == 124) {
                    restoreVMRCObject.setRC(rc);
                    restoreVMRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMs_on_Server);
                } else {
                    restoreVMRCObject.setRCAndMapMsg(rc);
                }
                // A restore that returns 0 after cancel was requested is stored as Canceled with
                // rc 12, not as Success.
                if (rc == 0) {
                    rvmJob.setRestoreVMStatusMessage("");
                    if (!this.bUserCancelRestoreVM) {
                        rvmJob.setObjectsCompleted(rvmJob.getObjectsCompleted() + 1);
                        rvmJob.setStatus("Success");
                        rvmJob.setRC((short) 0);
                    } else {
                        rvmJob.setObjectsFailed(rvmJob.getObjectsFailed() + 1);
                        rvmJob.setStatus("Canceled");
                        rvmJob.setRC((short) 12);
                    }
                } else {
                    FLRTrace.trace("Restore error rc=" + rc);
                    rvmJob.setObjectsFailed(rvmJob.getObjectsFailed() + 1);
                    rvmJob.setStatus("Failed");
                    rvmJob.setRC(rc);
                    // An error message already stored from the server's stats is kept. Only an
                    // empty one is filled from the rc mapping.
                    if (rvmJob.getLastErrorMessage() == null || rvmJob.getLastErrorMessage().isEmpty()) {
                        rvmJob.setLastErrorMessage(restoreVMRCObject.getMsg());
                    }
                }
                // This final save sets the end time. Its return value is not used.
                updateDefenderRestoreVMJobInDb(dbService, rvmJob, true);
                FLRTrace.exit(Short.valueOf(rc));
                return restoreVMRCObject;
            }
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreVMRCObject.getMsg());
            return restoreVMRCObject;
        }
        FLRTrace.trace("Connection failed, Defender VM restore abort." + restoreVMRCObject.getMsg());
        return restoreVMRCObject;
    }

    /*
     * imDefenderRestoreVM: Send a DefenderRestoreVM request, wait for a
     * response.
     */
    private short imDefenderRestoreVM(DefenderRestoreRequest restoreRequest, DefenderRestoreVMDao dbService, DefenderRestoreVMJobInfo rvmJob, long totalBytes, String nodeName, String hypervisorType) {
        FLRTrace.entry();
        FLRTrace.trace("Starting restore for VM :" + restoreRequest.getVmName());
        short rc = 0;
        boolean done = false;
        short verbDiBackupRespRc = 0;
        DccStatusBlock statusBlock = null;
        imRestoreIn restoreData = new imRestoreIn();
        List<DefenderQueryVmObjectInfo> vmBackupList = new ArrayList<>();
        DefenderQueryVmObjectInfo backup = null;
        // rvmJob may be swapped for the instance returned by each save. oldJob keeps the caller's
        // object so the final state can be copied back into it.
        DefenderRestoreVMJobInfo oldJob = rvmJob;
        rc = imQueryVm(restoreRequest.getVmName(), nodeName, hypervisorType, vmBackupList);
        if (rc == 0) {
            if (vmBackupList.size() != 0) {
                // The first backup whose id matches is used.
                for (DefenderQueryVmObjectInfo backupInfo : vmBackupList) {
                    if (backupInfo.getBackupId() == restoreRequest.getBackupId()) {
                        backup = backupInfo;
                        break;
                    }
                }
                if (backup == null) {
                    rc = 124;
                    FLRTrace.trace("Cannot find the vm backup for restore.");
                }
            } else {
                rc = 124;
                FLRTrace.trace("Cannot find the vm backup for restore.");
            }

        } else {
            FLRTrace.trace("Error when querying vm backup for restore. rc=" + rc);
        }
        // 124 means no backup with the requested id was found. The caller gives it its own
        // message.
        if (rc != 0 || backup == null) {
            return rc;
        } else {
            VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            this.flushFlag = false;
            // The begin-transaction verb goes out with flushFlag false. Only the restore verb
            // below sets it to true.
            if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                return rc;
            }
            restoreData.nodeName = nodeName;
            restoreData.fs = backup.fs;
            restoreData.hl = backup.hl;
            restoreData.ll = backup.ll;
            restoreData.destination = "";
            // The match ignores case, and hypervisorType must not be null. Any value other than
            // vmware or hyperv leaves hypervisorType and restoreType at their imRestoreIn
            // defaults.
            if (hypervisorType.equalsIgnoreCase("vmware")) {
                restoreData.hypervisorType = 1;
                restoreData.restoreType = 36;
            }
            if (hypervisorType.equalsIgnoreCase("hyperv")) {
                restoreData.hypervisorType = 2;
                restoreData.restoreType = 48;
            }
            restoreData.vmAutoStart = 2;
            restoreData.dsmObjectType = 1;
            restoreData.finished = true;
            restoreData.fsID = (int) backup.getFsId();
            // Long.rotateRight by 32 moves the high word into the low 32 bits, and the int cast
            // keeps them. For backupId 0x0000000500000007 this gives versIdHi 5 and versIdLo 7.
            restoreData.versIdHi = (int) Long.rotateRight(backup.getBackupId(), 32);
            // Masking with ~0L keeps every bit, so the int cast alone picks the low 32 bits.
            restoreData.versIdLo = (int) (backup.getBackupId() & ~0L);
            restoreData.restoreOrder1 = 0;
            restoreData.restoreOrder2 = 0;
            restoreData.restoreOrder3 = 0;
            restoreData.restoreOrder4 = 0;
            restoreData.restoreOrder5 = 0;
            restoreData.objState = 2;
            restoreData.objInfo = backup.objInfo;
            restoreData.fullyWildcarded = false;
            restoreData.wildcarded = false;
            restoreData.procSubDirs = 2;
            restoreData.restEntireFileSpace = false;
            restoreData.restoreVolInfo = false;
            restoreData.replaceFile = 4;
            restoreData.overwrite = 2;
            restoreData.restoreIfNewer = true;
            restoreData.dirsOnly = false;
            restoreData.filesOnly = false;
            restoreData.preservePath = 0;
            restoreData.pitDate = new Date();
            // The result of dateSetMinusInfinite is not used, so it changes the Date in place.
            // Each date field therefore gets its own new Date.
            DDateUtils.dateSetMinusInfinite(restoreData.pitDate);
            restoreData.skipNTSecurity = false;
            restoreData.skipNTPermissions = false;
            restoreData.tapePrompt = false;
            restoreData.description = null;
            restoreData.restHives = 0;
            restoreData.restoreRegistry = false;
            restoreData.regActivate = false;
            restoreData.imageSizeHi = 0;
            restoreData.imageSizeLo = 0;
            restoreData.imageIncremental = false;
            restoreData.imageDeleteFiles = false;
            restoreData.imageInsertDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.imageInsertDate);
            restoreData.objectSetName = "";
            restoreData.bsIsLocal = false;
            restoreData.objType = 0;
            restoreData.groupType = 0;
            restoreData.groupObjIdHi = 0;
            restoreData.groupObjIdLo = 0;
            restoreData.baseObjInfo = null;
            restoreData.baseRestoreOrder1 = 0;
            restoreData.baseRestoreOrder2 = 0;
            restoreData.baseRestoreOrder3 = 0;
            restoreData.baseRestoreOrder4 = 0;
            restoreData.baseRestoreOrder5 = 0;
            // insDate is parsed from the backup's ISO date string.
            restoreData.insDate = FlrDateUtils.timeFromISOFormat(backup.getBackupDate());
            restoreData.isGroupLeader = false;
            restoreData.tocSetToken = 0;
            restoreData.nlsMsgId = 0;
            restoreData.groupPathName = "";
            restoreData.wasType = 0;
            restoreData.wasInstanceName = "";
            restoreData.bIsWasFile = false;
            restoreData.bActivatedb = false;
            restoreData.bApplyLogs = false;
            restoreData.actionType = 0;
            restoreData.domCfgPath = "";
            restoreData.optFilePath = "";
            restoreData.qryRespData = null;
            restoreData.backDelType = 0;
            restoreData.virtualFS = "";
            restoreData.vituralHL = "";
            restoreData.eventType = 0;
            restoreData.requestToken = backup.requestToken;
            restoreData.vssBitMap = 0;
            restoreData.vssRMSList = "";
            restoreData.vssRestOpts = "";
            restoreData.fromDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.fromDate);
            restoreData.toDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.toDate);
            restoreData.isFromToSet = false;
            restoreData.bIsFSCaseSensitive = false;
            restoreData.bIsMacHfsFS = false;
            restoreData.bLockGroup = false;
            restoreData.bIsolateGroup = false;
            restoreData.altDb2DbName = "";
            restoreData.altDb2DbPath = "";
            restoreData.altDb2DbLogPath = "";
            restoreData.altDb2DbContPath = "";
            restoreData.bInplace = false;
            restoreData.owner = "";
            restoreData.bInstantRestore = false;
            // Null destination fields in the request are sent as empty strings.
            restoreData.vmDataStore = restoreRequest.getDatastore() == null ? "" : restoreRequest.getDatastore();
            restoreData.vmName = restoreRequest.getNewVmName() == null ? "" : restoreRequest.getNewVmName();
            restoreData.vmDataCenter = restoreRequest.getDatacenter() == null ? "" : restoreRequest.getDatacenter();
            restoreData.vmIscsiPort = 0;
            restoreData.vmIscsiAdapter = "";
            restoreData.vmIscsiServerIp = "";
            restoreData.vmTmpDataStore = "";
            restoreData.vmDiskProvision = 2;
            restoreData.veBackupNode = "";
            restoreData.vmOsType = "";
            restoreData.vmExportFs = "";
            restoreData.vmExportParams = "";
            restoreData.vmActualFsName = "";
            restoreData.vmHost = restoreRequest.getHost() == null ? "" : restoreRequest.getHost();
            restoreData.vmMountPoint = "";
            restoreData.vmMountTag = "";
            restoreData.vmMountId = 0;
            restoreData.vmMountUser = "";
            restoreData.vmMountPassword = "";
            restoreData.vmMountType = "";
            restoreData.vmMountInitiatingHost = "";
            restoreData.vmMountBrowserHost = "";
            VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short) 5);
            verbStream = verbDiRestore.getVerb(imGetSessID());
            this.flushFlag = true;
            FLRTrace.trace("Sending verbDiRestore");
            if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                return rc;
            } else {
                try {
                    BufferedInputStream inputStream = this.sessObj.sessRecvVerb();
                    VerbHeader verbHeader = new VerbHeader(true, 71936);
                    // Reads server verbs until end of transaction. The only other ways out are
                    // return statements, and each of them skips the copy into oldJob.
                    while (true) {
                        // Any non-zero header parse result ends the restore. -51, -60 and 181 also
                        // mark the session as having a communication error.
                        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                            FLRTrace.trace("Response received");
                            if (rc == -51 || rc == -60 || rc == 181) {
                                this.sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        switch (verbHeader.getVerbCode()) {
                            case 68608:
                                /*
                                 * End of transaction
                                 */
                                VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                                if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    FLRTrace.trace(verbDiEndTxn.toString());
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    // The end-transaction result is kept in rc, and done stops the
                                    // read loop after the switch.
                                    rc = verbDiEndTxn.getElements();
                                    done = true;
                                    break;
                                }
                            case 68864:
                                /*
                                 * Got a confirmation
                                 */
                                VerbDiConfirm verbDiConfirm = null;
                                VerbDiResponse verbDiResponse = null;
                                verbDiConfirm = new VerbDiConfirm();
                                if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    // The cancel flag is read at every confirmation. Once it is
                                    // set, the server gets 2 instead of 1 as the answer.
                                    if (this.bUserCancelRestoreVM) {
                                        verbDiResponse = new VerbDiResponse((short) 2);
                                    } else {
                                        verbDiResponse = new VerbDiResponse((short) 1);
                                    }
                                    verbStream = verbDiResponse.getVerb(imGetSessID());
                                    this.flushFlag = true;
                                    if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                                        return rc;
                                    }
                                }
                                break;
                            case 72192:
                                /*
                                 * Handle restore response
                                 */
                                FLRTrace.trace("got VB_DI_RestoreResp back");

                                class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
                                    public VerbDiRestoreRespWrapper() {
                                        super();
                                    }
                                }
                                VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
                                // The restore status is not returned here. It is held in
                                // verbDiBackupRespRc and applied once the transaction ends.
                                rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
                                rCallBackData rcd = new rCallBackData();
                                verbDiBackupRespRc = v.getElements(rcd);
                                FLRTrace.trace("VB_DI_RestoreResp returned rc " + verbDiBackupRespRc);
                                break;
                            case 80384:
                                /*
                                 * Stats
                                 */
                                VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
                                if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    statusBlock = new DccStatusBlock();
                                    statusBlock.miniStatList = new DFcgLinkedList(false);
                                    verbDiNewStats.getElements(statusBlock);
                                    FLRTrace.trace(Level.TRACE, "completed: " + statusBlock.toString());
                                    rvmJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                                    // totalBytes is the job's total before this restore started,
                                    // so each stats verb replaces the total rather than adding to
                                    // it. With a start of 1000 and stats of 500 then 800, the job
                                    // shows 1500 and then 1800.
                                    rvmJob.setTotalBytesTransferred(totalBytes + statusBlock.totalBytes);
                                    rvmJob.setNetworkTransferRate(statusBlock.transferRate);
                                    rvmJob.setAggregateTransferRate(statusBlock.aggrTransferRate);
                                    // The non-empty mini-stat messages are joined, each followed
                                    // by a newline. An earlier message is replaced only when at
                                    // least one entry has text.
                                    if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
                                        String message = "";
                                        for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
                                            DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
                                            if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
                                                message += miniStatItem.statusMsg + "\n";
                                            }
                                        }
                                        if (message.length() > 0) {
                                            rvmJob.setRestoreVMStatusMessage(message);
                                        }
                                    }
                                    // An empty lastErrMsg leaves the previously stored error
                                    // message in place.
                                    if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
                                        rvmJob.setLastErrorMessage(statusBlock.lastErrMsg);
                                    }
                                }
                                // Each progress update is saved while the restore is still
                                // running. Only the successful parse path reaches this line.
                                rvmJob = (DefenderRestoreVMJobInfo) dbService.saveDefenderRestoreVMJobInfo(rvmJob);
                                break;
                            default:
                                // An unexpected verb code ends the restore with 181 and does not
                                // wait for end of transaction.
                                return 181;
                        }
                        if (done) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // An IOException while reading is reported as -60, the same code the parse
                    // paths treat as a communication error.
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
                    this.sessObj.sessSetBool((short) 31, true);
                    return -60;
                }
            }
        }
        // A restore response status replaces an end-transaction rc of 0 or 121. If no restore
        // response arrived, verbDiBackupRespRc is still 0, so 121 turns into success.
        if (rc == 121 || rc == 0) {
            rc = verbDiBackupRespRc;
        }
        // Only reached after a normal end of transaction. Every early return skips this copy, so
        // the caller's object then holds only the changes made to it before the first save.
        oldJob.copy(rvmJob);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

  @Override
  public RCObject doDefenderBackupVMs(DefenderBackupRequest backupRequest, DefenderBackupVMsDao dbService,
      DefenderBackupVMsJobInfo bkpJob, String nodeName, String client, String nodeId, String nodeAdminId,
      String password)  {
    FLRTrace.entry();
    FLRTrace.trace("Starting defender backup for VM :" + backupRequest.getVmNameList());
    short rc = 0;
    boolean finished = false;
    // Test connection to server
    RCObject backupRCObject = new RCObject(getCADStatus());
    if (!backupRCObject.isOK()) {
      FLRTrace.trace("Connection failed, VM backup abort." + backupRCObject.getMsg());
      return backupRCObject;
    }
    FLRTrace.trace("Connection OK, VM backup initiated.");
    // Sign on to the BA client REST API
    backupRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
    if (!backupRCObject.isOK()) {
      FLRTrace.trace("Connection failed, BA Client backup abort." + backupRCObject.getMsg());
      return backupRCObject;
    }
    FLRTrace.trace("Connection OK, BA Client defender backup initiated.");
    int i;
    String failedVMName = null;
    for (i = 0; i < backupRequest.getVmNameList().size(); i++) {
      // Only the last VM in the list is passed with finished set to true, so the call can tell
      // when the whole request is done.
      if (i == backupRequest.getVmNameList().size() - 1) {
        finished = true;
      }
      rc = imDefenderBackupVMs((String) backupRequest.getVmNameList().get(i), backupRequest.getBackupType(),
          backupRequest.getMode(), backupRequest.getUpdateGuid(), finished, dbService, bkpJob,
          nodeName);
      if (rc != 0) {
        FLRTrace.trace("Backup error at the " + i + " request, rc=" + rc);
        failedVMName = (String) backupRequest.getVmNameList().get(i);
        // The first failure stops the loop, so later VMs are not attempted and failedVMName names
        // the one that failed.
        break;
      }
    }
    // Fewer objects backed up than VMs requested
    if ((rc == 0) && (bkpJob.getObjectsBackedUp() < backupRequest.getVmNameList().size())) {
      rc = 4379;
    }
    // This rc gets a message naming the failed VM instead of the generic mapped message.
    if (rc == 7107) {
      backupRCObject.setRC(rc);
      backupRCObject.setAllMsgs(DFcgNLSMsgs.dsmEvent_VM_Error_NotOnServer, new String[] { failedVMName });
    } else {
      backupRCObject.setRCAndMapMsg(rc);
    }
    if (rc == 0) {
      bkpJob.setBackupStatusMessage("");
      // The cancel flag is set through setDefenderBackupVMsCancel on this same instance, so a
      // clean finish after a cancel is recorded as Canceled with rc 4.
      if (!this.bUserCancelBackup) {
        bkpJob.setStatus("Success");
        bkpJob.setRC((short) 0);
      } else {
        bkpJob.setStatus("Canceled");
        bkpJob.setRC((short) 4);
      }
    } else {
      FLRTrace.trace("Backup error rc=" + rc);
      bkpJob.setStatus("Failed");
      bkpJob.setRC(rc);
      // An error message already stored on the job is kept, not overwritten.
      if ((bkpJob.getLastErrorMessage() == null) || (bkpJob.getLastErrorMessage().isEmpty())) {
        bkpJob.setLastErrorMessage(backupRCObject.getMsg());
      }
    }
    updateDefenderBackupVMsJobInDb(dbService, bkpJob, true);
    FLRTrace.exit(rc);
    return backupRCObject;
  }

  @Override
  public void setDefenderBackupVMsCancel(boolean bCancel, DefenderBackupVMsJobInfo bvmJob,
      DefenderBackupVMsDao dbService) {
    this.bUserCancelBackup = bCancel;
    bvmJob = (DefenderBackupVMsJobInfo) updateDefenderBackupVMsJobInDb(dbService, bvmJob, Long.valueOf(0L),
        Long.valueOf(0L), Double.valueOf(0.0D), Double.valueOf(0.0D), 0, 0, 0, 0, 0, 0, 0, 0, "Canceling",
        (short) 0, false);
    if (bvmJob == null) {
      FLRLog.log(Level.ERROR, (short) -1);
      FLRTrace.trace("Error updating DefenderBackupBMsJobInfo from database, rc=-1");
    }
  }

}
