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

/**
 * Client API object for one CAD connection. The constructors differ by login data type and by the
 * bNormalLogin and bDefenderLogin flags. The login setters below always write to the object shared
 * by gsLoginObj and loginData.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

	private RCObject cadRC = null;

	private String computerName = "";
	private String userName = "";
	private String userPassword = "";
	private String vmName = "";
	private String vmPlatform = "";

	private DSMAPI winDsmAPI = null;

	private static String SYSTEM_RESERVED_VOLUME = "SYSTEM";
	private static String VOLUME_STATUS_MOUNTED = "mounted";


	// For search/backup/restore cancel task
	//
	private boolean bUserCancelSearch = false;
	private boolean bUserCancelRestore = false;
	private boolean bUserCancelBackup = false;
	private boolean bUserCancelRestoreVM = false;
	private boolean bUserCancelBaClientBackup = false;

	//
	// For login type (normal login or defender login)
	//
	private boolean bNormalLogin = false;
	private boolean bDefenderLogin = false;

	//
	// Flag to terminate Ba Client Backup/Archive process
	//
	private boolean bTerminateBaClientOp = false;

	//
	// flag for enableDownloadLogs support
	//
	private static boolean bEnableDownloadLogs = false;

	//
	// flag for omit_excluded_item
	//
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

}
