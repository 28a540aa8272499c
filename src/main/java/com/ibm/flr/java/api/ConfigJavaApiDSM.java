package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.contracts.IConfigJavaApi;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFileRestoreJavaApi;
import com.ibm.flr.api.models.AtRiskInfo;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.ConfigHostInfo;
import com.ibm.flr.api.models.ConfigSPMultiServerInfo;
import com.ibm.flr.api.models.ConfigSPServerInfo;
import com.ibm.flr.api.models.ConfigTaskInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.FsInfo;
import com.ibm.flr.api.models.InquireConfigInfo;
import com.ibm.flr.api.models.NodeInfo;
import com.ibm.flr.api.models.PolicyDomainInfo;
import com.ibm.flr.api.models.VerifyConfigInfo;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.config.PasswordUtils;
import com.ibm.flr.java.api.config.multiserver.BackupServerConfigBean;
import com.ibm.flr.java.api.config.multiserver.BackupServerConfigXml;
import com.ibm.flr.java.api.config.multiserver.BackupServerXml;
import com.ibm.flr.java.api.config.multiserver.BackupServerXmlEditStatus;
import com.ibm.flr.java.util.DSMCUtilLnx;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrDirectories;
import com.ibm.flr.java.util.FlrPasswordUtil;
import com.ibm.flr.java.util.HvConfigUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.unifrecov.jaxrs.BackupsDataQueries;
import com.syrerio.tsm.unifrecov.jaxrs.SchedulesDataQueries;
import com.syrerio.tsm.unifrecov.tags.server.TaggingSchedule;
import com.syrerio.tsm.ve.cntl.KeyDatabase;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.cntl.TsmConnectionManager;
import com.syrerio.tsm.ve.cntl.TsmServer;
import com.syrerio.tsm.ve.cntl.TsmServerManager;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;
import com.syrerio.tsm.ve.tsmsrv.ServerOptions;
import com.syrerio.tsm.ve.tsmsrv.ServerOptionsInfo;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance keeps task state between calls in its fields, so the task objects and tasksList
 * seen by a method can still hold entries created by an earlier call on the same instance.
 */
public class ConfigJavaApiDSM implements IConfigJavaApi {

	/**
	 * Maps each contextId to its FlrSessionContext; every public method that takes a contextId
	 * starts by looking up its session here.
	 */
	private FlrSessionManager sessionMgr;
	/**
	 * Not used directly; it is only passed on, together with sessionMgr, when a FileRestoreJavaApi
	 * is created for configuration verification.
	 */
	private FlrTaskManager taskMgr;

	/**
	 * Task state strings stored with setTaskState; configHost and configDMOnSpServer compare the
	 * node registration task against WORKING to see whether a warning has already marked it
	 * FAILED.
	 */
	public static final String PENDING = "pending";
	public static final String WORKING = "working";
	public static final String SUCCESSFUL = "successful";
	public static final String FAILED = "failed";
	public static final String SKIPPED = "skipped";
	/**
	 * Collects every task created by configHost, configDMOnSpServer, configDMOnHost and
	 * registerNodesOnSpServer; each of them returns the whole list in its response, and nothing in
	 * this class clears it.
	 */
	private List<ConfigTaskInfo> tasksList = new ArrayList<ConfigTaskInfo>();

	/**
	 * Task names double as the switch labels in UpdateTasksSkipped, which encodes the order of
	 * steps, and as the action value SetTaskError writes into the failing step's JSON.
	 */
	public static final String TASK_REGVCENTER = "REGVCENTER";
	public static final String TASK_REGVMCLI = "REGVMCLI";
	public static final String TASK_REGTARGET = "REGTARGET";
	public static final String TASK_REGNODE = "REGNODE";
	public static final String TASK_GRANTPROXY = "GRANTPROXY";
	public static final String TASK_DSMOPT = "DSMOPT";
	public static final String TASK_DMSERVICES = "DMSERVICES";
	public static final String TASK_STARTCADSERVICE = "STARTCADSERVICE";
	public static final String TASK_FLRCONFIG = "FLRCONFIG";

	/**
	 * The current task of each kind, null until a configuration method creates it;
	 * UpdateTasksSkipped and GetRegTaskByType reach tasks through these fields rather than through
	 * tasksList.
	 */
	private ConfigTaskInfo task_regtarget = null;
	private ConfigTaskInfo task_regnode = null;
	private ConfigTaskInfo task_dsmopt = null;
	private ConfigTaskInfo task_dmservices = null;
	private ConfigTaskInfo task_startcadservice = null;
	private ConfigTaskInfo task_grantproxy = null;
	private ConfigTaskInfo task_flrconfig = null;
	private ConfigTaskInfo task_regvcenter = null;
	private ConfigTaskInfo task_regvmcli = null;

	/**
	 * Set as the user action of every task that SetTaskError marks failed.
	 */
	private static String userActionLink = "User action link";

	public ConfigJavaApiDSM(FlrSessionManager sessionMgr, FlrTaskManager taskMgr) {
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
	}

	/**
	 * Builds a snapshot of the configuration as a bitmap plus server, node and domain user
	 * details. Bits: 0x01 saved server information exists, 0x02 admin credentials are saved, 0x04
	 * a DMNODE proxy node was found, 0x08 that node is configured, 0x10 a Windows MP node was
	 * found, 0x20 it is configured, 0x40 the file restore domain user has a stored password, 0x80
	 * file restore is fully set up. The server is contacted only when saved properties are read,
	 * and the connection opened here is closed again rather than put into the session.
	 */
	@Override
	public InquireConfigInfo inquireConfig(String contextId) {
		String method = "inquireConfig() ";
		System.out.println(method + "entry");

		InquireConfigInfo response = new InquireConfigInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);

		TsmServer server = null;
		TsmConnection conn = null;
		String domainUser = null;
		JSONObject hvConfigProps;
		JSONObject flrConfigProps;

		int configuredBitmap = 0;
		try {
			// Node prefix and suffix come from the hypervisor config and are upper-cased before
			// use; a missing key yields null, the toUpperCase call throws, and the catch turns
			// that into status -1.
			hvConfigProps = (JSONObject) JSONObject.parse(HvConfigUtils.getHVConfig());
			String nodePrefix = (String) hvConfigProps.get("node_prefix");
			nodePrefix = nodePrefix.toUpperCase();
			String nodeSuffix = (String) hvConfigProps.get("node_suffix");
			nodeSuffix = nodeSuffix.toUpperCase();

			response.setNodePrefix(nodePrefix);
			response.setNodeSuffix(nodeSuffix);

			flrConfigProps = (JSONObject) JSONObject.parse(FlrConfigUtils.getFLRConfig());

			// Kept as a Boolean object; it is only unboxed in the full file restore check further
			// down.
			Boolean isFREnabled = (Boolean) flrConfigProps.get("enable_filerestore");

			// check if storage server is configured
			server = TsmServerManager.ReadProperties(FlrDirectories.getTsmVmGui());
			// When ReadProperties gives null no server bits are set, and only the domain user
			// check below can still add one.
			if (null != server) {
				response.setSPServerName(server.getServerHLA());
				response.setSPServerSSLPort(server.getServerSSLLLA());
				response.setSPAdmin(server.getAdminID());
				if (server.serverInfoExists()) {
					configuredBitmap |= 0x01;
				}

				if (server.isAdminSaved()) {
					configuredBitmap |= 0x02;
				}

				// open connection
				conn = TsmConnectionManager.createConnection(server.getAdminID(), server.getPassword(),
						server.getServerHLA(), server.getServerSSLLLA(), server.getSSL(), server.getSSLCertificate(),
						server);
				// A connection object can come back carrying a non-zero last error code, so the
				// code is checked before any query is sent.
				if (null != conn) {

					DsmApiRC rc = conn.getLastErrCode();

					// On a zero code the platform, VRMF, TCP port, domain and proxy nodes are
					// queried; otherwise only the code goes back.
					if (0 == rc.getRC()) {
						response.setSPServerPlatform(conn.getActualServerPlatform());
						response.setSPServerVRMF(conn.getServerVRMF());

						ServerOptions worker = new ServerOptions();
						ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
						// The TCP port reported by the server replaces the server's LLA in memory
						// only; isNodeConfigured below is then given that port.
						if (opt != null && opt.getTcpPort() != null) {
							// set SPServerPort from server
							response.setSPServerPort(opt.getTcpPort());
							server.setServerLLA(opt.getTcpPort());
						}

						ConfigUtils config = new ConfigUtils(conn);

						List<NodeInfo> nodesList = null;
						// An empty DC node name in the session means the target node does not
						// exist yet, so the name it would get is built from cluster name, prefix
						// and suffix; a null name is passed to queryNode unchanged.
						String targetNode = sessionCtx.getAuthenticationInfo().getDcNodeName();
						if (null != targetNode && targetNode.length() == 0) {
							// target node will be created. Use new name.
							targetNode = ConfigUtils.getTargetNodeName(sessionCtx.getAuthenticationInfo().getClusterName(),
									nodePrefix, nodeSuffix);
						}
						// queryNode returns the target node's policy domain, or null when it is
						// not registered; only a found domain is reported.
						String domainName = config.queryNode(targetNode);
						if (null != domainName) {
							response.setPolicyDomain(domainName);
						}
						// getProxyNodes fills the list passed in, using the session's DC node name
						// as stored, not the name derived above.
						nodesList = new ArrayList<NodeInfo>();
						config.getProxyNodes(sessionCtx.getAuthenticationInfo().getDcNodeName(),
								sessionCtx.getAuthenticationInfo().getComputerName(), nodesList, nodePrefix,
								nodeSuffix);
						response.setNodesList(nodesList);

						for (NodeInfo node : nodesList) {
							String name = node.getNodeName();
							String type = node.getNodeType();

							JSONObject data = new JSONObject();

							// Only DMNODE entries and MPNODE entries whose name contains _MP_WIN
							// affect the bitmap; with several DMNODE entries the bits are ORed
							// together and the last one reporting a tcpport sets ConfiguredPort.
							if (type.equals("DMNODE")) {
								// check if node is configured
								configuredBitmap |= 0x04;
								if (config.isNodeConfigured(name, type, server.getServerHLA(), server.getServerLLA(),
										data)) {
									configuredBitmap |= 0x08;
								}

								// isNodeConfigured fills data; tcpport is present only when it
								// found a port for the node.
								Object portData = data.get("tcpport");

								if (portData != null) {
									response.setConfiguredPort(data.get("tcpport").toString());
								}
							} else if (type.equals("MPNODE") && name.toUpperCase().contains("_MP_WIN")) {
								// check if node is configured
								configuredBitmap |= 0x10;
								if (config.isNodeConfigured(name, type, server.getServerHLA(), server.getServerLLA(),
										data)) {
									configuredBitmap |= 0x20;
								}
							}
						}
					} else {
						// Any non-zero code is passed back and node inspection is skipped, so bits
						// 0x04 to 0x20 stay clear.
						response.setStatusRC(rc);
					}

					// close connection
					conn.close();
					// Cleared so the finally block does not close the same connection a second
					// time.
					conn = null;
				}
			}

			// check if file restore config has valid domain user
			domainUser = PasswordUtils.getDomainUser();
			// An empty domain user string is still reported but cannot set 0x40; only a non-empty
			// user whose password is stored does.
			if (null != domainUser) {
				response.setFRDomainUser(domainUser);
				if (null != domainUser && domainUser.length() > 0) {
					// domain user must be verified
					if (PasswordUtils.domainPwdExists(domainUser)) {
						configuredBitmap |= 0x40;
					}
				}
			}

			// File Restore is fully configured (Domain user is configured, the MPs are configured)
			if (isFREnabled && (configuredBitmap & 0x40) == 0x40 &&
					(configuredBitmap & 0x10) == 0x10 && (configuredBitmap & 0x20) == 0x20) {
				// Needs enable_filerestore true together with bits 0x40, 0x10 and 0x20; for
				// example a bitmap of 0x7F with file restore enabled becomes 0xFF, while 0x3F
				// stays as it is because the domain user bit is missing.
				configuredBitmap |= 0x80;
			}

			// verify config
			if ((configuredBitmap & 0x08) == 0x08) {
				// Verification runs only when a DMNODE was found configured; the agent return
				// code, agent error and Windows details from FileRestoreJavaApi.verifyConfig are
				// copied into the response.
				VerifyConfigInfo verInfo = new VerifyConfigInfo();
				IFileRestoreJavaApi fapi = FileRestoreJavaApi.create(sessionMgr, taskMgr);
				verInfo = fapi.verifyConfig(contextId, "DMNODE");
				response.setAgentRC(verInfo.getAgentRC());
				response.setAgentError(verInfo.getAgentError());
				response.setErrorLogLocationWin(verInfo.getErrorLogLocationWin());
				response.setComputerNameWin(verInfo.getComputerNameWin());
				response.setPlatformWin(verInfo.getPlatformWin());
				if (verInfo.getAgentRC() != 0) {
					configuredBitmap &= 0x08;
				}
			}

			// Full configuration needs the four low bits together: 0x0F, 0x4F or 0xFF qualify,
			// while 0x07 (node found but not configured) does not. File restore bits play no part
			// here.
			response.setConfiguredBitmap(configuredBitmap);
			if ((configuredBitmap & 0x01) == 0x01 && (configuredBitmap & 0x02) == 0x02
					&& (configuredBitmap & 0x04) == 0x04 && (configuredBitmap & 0x08) == 0x08) {
				response.setIsFullyConfigured(true);
			}
		} catch (Exception e) {
			// Any failure, including a missing session or a bad cast, ends with status -1, while
			// the fields filled so far stay in the returned response.
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		} finally {
			// Closes a connection still open when an exception left the try between opening it and
			// the normal close.
			if (null != conn) {
				conn.close();
			}
		}
		System.out.println(response);

		return response;
	}

	/**
	 * Returns the text form of the saved server properties, or an empty string when reading or
	 * formatting them throws, including when ReadProperties gives null.
	 */
	public static String getTsmServerPropsFile() {
		String responseResult = "";
		String TsmServerPropsDir = FlrDirectories.getTsmVmGui();
		try {
			TsmServer server = TsmServerManager.ReadProperties(TsmServerPropsDir);
			responseResult = server.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}

	/**
	 * Passes back the file restore config text exactly as FlrConfigUtils returns it.
	 */
	public static String getFlrPropsFile() {
		String responseResult = FlrConfigUtils.getFLRConfig();
		return responseResult;
	}

	/**
	 * Opens a new administrative connection to the given server and, when its last error code is
	 * 0, saves the server as the single configured one. With acceptCertificate set, the
	 * certificate chain held by the session's previous failed connection is accepted first and
	 * handshake mode is used; otherwise the SSL mode and, if no password is supplied, the password
	 * come from the session connection when it points at the same address, or the best mode is
	 * probed. The new connection is stored in the session whether or not it succeeded, which is
	 * what lets a second call with acceptCertificate true find the chain offered after the first.
	 */
	@Override
	public ConfigSPServerInfo setSpServer(String contextId, String SPServerAddr, String SPServerSSLPort, String SPAdmin,
			String SPAdminPwd, Boolean acceptCertificate) {
		String method = "setSpServer() ";
		System.out.println(method + "entry: " + SPServerAddr + ":" + SPServerSSLPort + "," + SPAdmin + ","
				+ acceptCertificate);

		// Runs before the try, so a null password throws to the caller; on Linux the password is
		// written to the password file before any connection attempt and is kept even if the
		// connection then fails.
		if (ConfigUtils.isLinux() && !SPAdminPwd.isEmpty()) {
			// Add password to password file for Linux.
			FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
			passwordUtil.SavePasswordByType(0, SPAdmin, SPServerAddr, SPAdminPwd);
		}

		ConfigSPServerInfo response = new ConfigSPServerInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		TsmServer server = null;

		String tsmPath = FlrDirectories.getTsmVmGui();
		try {
			// Every server object built here has SSL set; only the SSL mode varies between paths.
			boolean ssl = true;
			String sslMode = null;
			if (acceptCertificate) {
				// accept certificate
				TsmConnection initialConn = sessionCtx.getTsmConnection();
				// Without a stored chain there is nothing to accept; status 6426 is set and the
				// throw jumps to the NullPointerException handler, which leaves that status in
				// place.
				if (initialConn == null || initialConn.getCertChain() == null) {
					System.out.println(method + "Initial server connection is null or does not contain the "
							+ "SSL certificate to accept. conn=" + (initialConn == null ? "null" : "valid"));
					response.setStatusRC((short) 6426);
					throw new NullPointerException();
				}
				DsmApiRC rc = TsmConnectionManager.AcceptCertificate(SPServerAddr, SPServerSSLPort,
						initialConn.getCertChain());
				if (rc.getRC() != 0) {
					response.setStatusRC(rc);
					throw new NullPointerException();
				}
				// The earlier connection is closed but stays in the session until the new one
				// replaces it below.
				initialConn.close();

				// rc=0: accept successful
				sslMode = "handshake"; // use handshake mode after accept
				// conn is null here.
			} else {
				// Get TSM connection info.
				conn = sessionCtx.getTsmConnection();
				// The address comparison ignores case; a different server means the session
				// connection cannot lend its password or mode.
				if (conn == null || !conn.getServerAddress().equalsIgnoreCase(SPServerAddr)) {
					if (conn != null) {
						conn.close();
						conn = null;
					}

					// The mode is chosen by probing the given address and SSL port.
					sslMode = TsmServerManager.getBestSSLMode(SPServerAddr, SPServerSSLPort);
				} else {
					// An empty password reuses the one held by the matching session connection.
					if (SPAdminPwd.isEmpty()) {
						SPAdminPwd = conn.getPassword(); // use stored admin password if not supplied
					}

					sslMode = conn.getSSLMode(); // use existing connection's ssl mode
					if (sslMode == null) {
						// A session connection without a recorded mode is treated as legacy here,
						// whereas setSpMultiServer falls back to handshake.
						sslMode = "legacy"; // compatible with existing legacy connection
					}
				}
			}

			// At this point the current connection is discarded and a new one will be created
			if (conn != null) {
				conn.close();
			}
			conn = null;

			// Create TSM connection config
			server = new TsmServer(SPServerAddr, SPServerSSLPort, SPServerSSLPort, SPAdmin, SPAdminPwd, ssl, sslMode);
			// Still empty after the steps above, so the password stored for this server, if there
			// is one, is loaded into the server object.
			if (SPAdminPwd.isEmpty()) {
				SPAdminPwd = TsmServerManager.LoadPassword(server); // load stored admin password if existing
				server.setPassword(SPAdminPwd); // set server with stored password
			}

			// create mgmt connection
			conn = TsmConnectionManager.createConnection(server.getAdminID(), server.getPassword(),
					server.getServerHLA(), server.getServerSSLLLA(), server.getSSL(), server.getSSLCertificate(),
					server);

			// check conn success
			if (null != conn) {
				// The code is read first, but the connection goes into the session in both
				// outcomes.
				DsmApiRC rc = conn.getLastErrCode();
				sessionCtx.setTsmConnection(conn);

				if (0 == rc.getRC()) {
					// conn successful; write to properties file.
					TsmServerManager.SaveProperties(server, tsmPath);

					// set return response here.
					response.setStatusRC(rc);
					// Reached only after SaveProperties, so anything changed on the server object
					// from here on is not written to the properties file.
					response.setSPServerVRMF(conn.getServerVRMF());
					response.setSPServerPlatform(conn.getActualServerPlatform());

					ServerOptions worker = new ServerOptions();
					ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
					if (opt != null && opt.getTcpPort() != null) {
						// set LLA if different from specified port; set SPServerPort from server for informational
						// purposes (not persisted)
						response.setSPServerPort(opt.getTcpPort());
						// For example SSL port 1543 with a server TCP port of 1500 reports 1500
						// and sets the in-memory LLA to 1500, while equal ports leave the LLA as
						// built.
						if (!opt.getTcpPort().equals(SPServerSSLPort)) {
							server.setServerLLA(opt.getTcpPort()); // does not persist
						}
					}
				} else {
					// connection failed; offer the server certificate for approval if available
					X509Certificate[] certChain = conn.getCertChain();

					// Only the first certificate of the chain is formatted and returned for the
					// user to approve; a later call with acceptCertificate true accepts the whole
					// chain kept on the session connection.
					JSONArray certChainJSON = new JSONArray();
					if (null != certChain) {
						// Post certificate in JSON format
						JSONObject certObj = TsmConnectionManager.formatCertJSON(certChain[0]);
						certChainJSON.add(certObj);

						response.setCertChain(certChainJSON);

						System.out.println(method + "SSL certificate available for server " + SPServerAddr + ":"
								+ SPServerSSLPort);

						response.setStatusRC(rc);

					} else {
						System.out.println(method + "no SSL certificate available for server " + SPServerAddr + ":"
								+ SPServerSSLPort + ". RC=" + rc.getRC());

						// Return code 40 with no certificate gets a localized message naming the
						// address and SSL port instead of the raw code.
						if (rc.getRC() == 40) {
							String[] parameters = new String[2];
							parameters[0] = SPServerAddr;
							parameters[1] = SPServerSSLPort;
							response.setStatusMessageUsingLocale((short) rc.getRC(),
									DFcgNLSMsgs.MSG_GVM6074E, parameters, sessionCtx.getLocale());
						} else {
							response.setStatusRC(rc);
						}
					}
				}
			} // end if valid connection
		} // end try
		catch (NullPointerException ex) {
			// status has already been set before the error was raised
		} catch (Exception e) {
			// Only exceptions other than NullPointerException reach here and overwrite the status
			// with -1; the deliberate throws above keep the status they set.
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Follows the same connection sequence as setSpServer, but a successful connection stores the
	 * admin password through SavePasswordMultiServer instead of writing the single-server
	 * properties file. When persist is true the server is also added to or updated in the
	 * multi-server XML list, then registerNodesOnSpServer registers the VCNODE and VMCLINODE
	 * entries and grants proxy over the new connection. A record that cannot be saved, or a
	 * registration result with a point of failure, turns the overall status into -1.
	 */
	@Override
	public ConfigSPMultiServerInfo setSpMultiServer(String contextId, String SPServerAddr, String SPServerSSLPort,
			String SPAdmin, String SPAdminPwd, String domain, String prefix, List<NodeInfo> nodesList, Boolean persist, Boolean acceptCertificate) {
		String method = "configSpMultiServer() ";
		System.out.println(method + "entry: " + SPServerAddr + ":" + SPServerSSLPort + "," + SPAdmin + "," + domain
				+ "," + prefix + "," + acceptCertificate);

		ConfigSPMultiServerInfo response = new ConfigSPMultiServerInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		TsmServer server = null;

		// Replaced with an empty list so the XML record and node registration below can iterate it
		// without null checks.
		if (nodesList == null) {
			nodesList = new ArrayList<NodeInfo>();
		}
		
		try {
			boolean ssl = true;
			String sslMode = null;
			if (acceptCertificate) {
				// accept certificate
				TsmConnection initialConn = sessionCtx.getTsmConnection();
				if (initialConn == null || initialConn.getCertChain() == null) {
					System.out.println(method + "Initial server connection is null or does not contain the "
							+ "SSL certificate to accept. conn=" + (initialConn == null ? "null" : "valid"));

					response.setStatusRC((short) 6426);
					throw new NullPointerException();
				}

				DsmApiRC rc = TsmConnectionManager.AcceptCertificate(SPServerAddr, SPServerSSLPort,
						initialConn.getCertChain());

				// The accept error code is returned as is; the initial connection is not closed on
				// this path.
				if (rc.getRC() != 0) {
					response.setStatusRC(rc);
					System.out.println("AcceptCertificate had an error.  See response rc.");
					throw new NullPointerException();
				}

				// rc=0: accept successful
				sslMode = "handshake"; // use handshake mode after accept
				// conn is null here.
			} else {
				// Get TSM connection info.
				conn = sessionCtx.getTsmConnection();
				if (conn == null || !conn.getServerAddress().equalsIgnoreCase(SPServerAddr)) {
					if (conn != null) {
						conn.close();
						conn = null;
					}

					sslMode = TsmServerManager.getBestSSLMode(SPServerAddr, SPServerSSLPort);
				} else {
					if (SPAdminPwd.isEmpty()) {
						SPAdminPwd = conn.getPassword(); // use stored admin password if not supplied
					}

					// A session connection with no recorded mode falls back to handshake.
					sslMode = conn.getSSLMode(); // use existing connection's ssl mode
					if (sslMode == null) {
						sslMode = "handshake"; // default to handshake mode
					}
				}
			}

			// At this point the current connection is discarded and a new one will be created
			conn = null;

			// Create TSM connection config
			server = new TsmServer(SPServerAddr, SPServerSSLPort, SPServerSSLPort, SPAdmin, SPAdminPwd, ssl, sslMode);
			// Falls back to the password stored for this server when none was supplied or taken
			// from the session connection.
			if (SPAdminPwd.isEmpty()) {
				SPAdminPwd = TsmServerManager.LoadPassword(server); // load stored admin password if existing
				server.setPassword(SPAdminPwd); // set server with stored password
			}

			// create mgmt connection
			conn = TsmConnectionManager.createConnection(server.getAdminID(), server.getPassword(),
					server.getServerHLA(), server.getServerSSLLLA(), server.getSSL(), server.getSSLCertificate(),
					server);

			// check conn success
			if (null != conn) {
				// The connection replaces the session's one whatever its last error code, so a
				// follow-up call can accept its certificate.
				DsmApiRC rc = conn.getLastErrCode();
				sessionCtx.setTsmConnection(conn);

				if (0 == rc.getRC()) {
					// conn successful; save the admin password.
					TsmServerManager.SavePasswordMultiServer(server);
					// set return response here.
					response.setStatusRC(rc);
					response.setSPServerVRMF(conn.getServerVRMF());
					response.setSPServerPlatform(conn.getActualServerPlatform());

					ServerOptions worker = new ServerOptions();
					ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
					if (opt != null && opt.getTcpPort() != null) {
						// set LLA if different from specified port; set SPServerPort from server for informational
						// purposes (not persisted)
						response.setSPServerPort(opt.getTcpPort());
						if (!opt.getTcpPort().equals(SPServerSSLPort)) {
							server.setServerLLA(opt.getTcpPort()); // does not persist
						}
					}
					
					// Persisting happens only after a successful connection.
					if (persist) {
						System.out.println(method + ": Persist flag set to true.");
						
						// The XML record keeps the server's TCP port when the query returned one
						// and otherwise the SSL port; for example a query giving 1500 with SSL
						// port 1543 stores 1500 as port and 1543 as SSL port.
						String serverPort = "";
						if (opt != null && opt.getTcpPort() != null) {
							serverPort = opt.getTcpPort();
						} else {
							serverPort = SPServerSSLPort;
						}

						// AddOrUpdateBackupServer reports rc 1 when an existing record with this
						// name has a different prefix and rc 2 when saving the XML fails; in both
						// cases its record is null.
						BackupServerXmlEditStatus editStatus = AddOrUpdateBackupServer(SPServerAddr, serverPort,
								SPServerSSLPort, SPAdmin, domain, prefix, nodesList);

						BackupServerXml newServerRecord = editStatus.getBackupServerXml();
						int statusRc = editStatus.getStatusRc();

						if (newServerRecord == null) {
							System.out.println(method + "Failed to add/update server:  '" + SPServerAddr.toUpperCase()
									+ "'; rc: " + statusRc);

							response.setStatusRC((short) -1);
							throw new NullPointerException();
						} else {
							// Register Nodes on server if needed.
							ConfigSPMultiServerInfo respFromSpServer = registerNodesOnSpServer(domain, nodesList, conn);
							// Node results are copied over, but the response keeps the
							// connection's status unless registration recorded a point of failure.
							response.setCmdsList(respFromSpServer.getCmdsList());
							response.setPointOfFailure(respFromSpServer.getPointOfFailure());
							response.setTasksList(respFromSpServer.getTasksList());
							response.setNodesList(respFromSpServer.getNodesList());
							// The server name is reported as held in the saved record.
							response.setSPServerName(newServerRecord.getBackupServerName());
							if (respFromSpServer.getPointOfFailure() != null) {
								response.setStatusRC((short) -1);
							}
						}
					}
				} else {
					// connection failed; offer the server certificate for approval if available
					X509Certificate[] certChain = conn.getCertChain();

					JSONArray certChainJSON = new JSONArray();
					if (null != certChain) {
						// Post certificate in JSON format
						JSONObject certObj = TsmConnectionManager.formatCertJSON(certChain[0]);
						certChainJSON.add(certObj);

						response.setCertChain(certChainJSON);

						System.out.println(method + "SSL certificate available for server " + SPServerAddr + ":"
								+ SPServerSSLPort);

						response.setStatusRC(rc);
					} else {
						System.out.println(method + "no SSL certificate available for server " + SPServerAddr + ":"
								+ SPServerSSLPort + ". RC=" + rc.getRC());

						if (rc.getRC() == 40) {
							String[] parameters = new String[2];
							parameters[0] = SPServerAddr;
							parameters[1] = SPServerSSLPort;
							response.setStatusMessageUsingLocale((short) rc.getRC(),
									DFcgNLSMsgs.MSG_GVM6074E, parameters, sessionCtx.getLocale());
						} else {
							response.setStatusRC(rc);
						}
					}
				}
			} // end if valid connection
		} // end try
		catch (NullPointerException ex) {
			// status has already been set before the error was raised
		} catch (Exception e) {
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Configures the host end to end on the session's server: optionally registers or moves the
	 * target DC node, registers or updates each listed node, grants the target proxy authority
	 * over them, then creates option files and client services on this machine and writes the file
	 * restore settings. Each step has a ConfigTaskInfo appended to tasksList, and a failed step
	 * marks its successors skipped. A failed domain update of an existing node is only a warning:
	 * the remaining steps still run, but the final status is -1.
	 */
	@Override
	public ConfigHostInfo configHost(String contextId, Boolean registerTargetNode, String targetNode,
			String policyDomain, Boolean enableFR, String FRDomainUser, String FRDomainPwd, List<NodeInfo> nodesList) {
		String method = "configHost() ";
		System.out.println(method + "entry: " + targetNode + "," + policyDomain + "," + FRDomainUser + "," + nodesList);

		ConfigHostInfo response = new ConfigHostInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		String defaultMP = null;
		String defaultDM = null;
		String partnerMP = null;
		List<String> cmdsList = new ArrayList<String>();
		JSONObject json = new JSONObject();
		DsmApiRC rc = new DsmApiRC(0);
		// Used in option files and in the Linux MP sample; replaced by the TCP port the server
		// reports when the query returns one.
		String tcpport = "1500"; // default port
		// Set by the first failed domain update of an existing node; later ones are only logged.
		boolean bWarning = false; // warning for register node because it may be owned by other host
		// Cleared for newer servers; registerNode receives it, and password resets add
		// sessionsecurity=transitional when it is false.
		boolean bRegisterNodeAdmin = true;
		boolean bTaggingMode = false; // tagging mode will be enabled only for vSphere
		// Host name and OS type are filled before the try so they are reported even when a step
		// fails.
		response.setHostName(sessionCtx.getAuthenticationInfo().getComputerName());
		if (ConfigUtils.isWindows()) {
			response.setVmOsType("WINDOWS");
		} else {
			response.setVmOsType("LINUX");
		}

		try {
			// Node names and the domain are placed inside single quotes in the administrative
			// commands below, so any quote in them fails the call before a command is built.
			if (containsQuote(nodesList, targetNode, policyDomain)) {
				System.out.println(method + "Node names and policy domain must not contain quotes.");
				response.setStatusRC((short) -1);
				throw new NullPointerException();
			}

			// Get TSM connection info.
			rc = TsmConnectionManager.CheckTsmConnection(sessionCtx);
			// CheckTsmConnection reports the state of the session's connection; on a non-zero code
			// that code is returned and the session connection is cleared.
			conn = sessionCtx.getTsmConnection();
			if (0 != rc.getRC()) {
				response.setStatusRC(rc);
				sessionCtx.setTsmConnection(null);
				throw new NullPointerException();
			}

			// servers at 8.1.2 / 7.1.8 or later do not use the old register node command
			if ((conn.getVersion() > 8 || (conn.getVersion() == 8 && (conn.getRelease() > 1
					|| (conn.getRelease() == 1 && conn.getLevel() >= 2))))
					|| (conn.getVersion() == 7 && (conn.getRelease() > 1
							|| (conn.getRelease() == 1 && conn.getLevel() >= 8)))) {
				// Reached for version 9 and up, 8.1.2 and later (for example 8.1.2 or 8.2.0) and
				// 7.1.8 and later (for example 7.1.8 or 7.2.0); 8.1.1 or 7.1.7 keep
				// bRegisterNodeAdmin true.
				bRegisterNodeAdmin = false;
			}

			ServerOptions worker = new ServerOptions();
			ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
			if (opt != null && opt.getTcpPort() != null) {
				tcpport = opt.getTcpPort();
			}

			ConfigUtils config = new ConfigUtils(conn);
			String cmd = null;

			// Tasks are created only for the steps that apply, in the order the steps run, so the
			// task list reads in that order.
			if (registerTargetNode) {
				task_regtarget = new ConfigTaskInfo(TASK_REGTARGET);
				tasksList.add(task_regtarget);
			}

			// The six per-node tasks exist only when nodes were listed; later steps call them
			// directly.
			if (!nodesList.isEmpty()) {
				task_regnode = new ConfigTaskInfo(TASK_REGNODE);
				tasksList.add(task_regnode);

				task_grantproxy = new ConfigTaskInfo(TASK_GRANTPROXY);
				tasksList.add(task_grantproxy);

				task_dsmopt = new ConfigTaskInfo(TASK_DSMOPT);
				tasksList.add(task_dsmopt);

				task_dmservices = new ConfigTaskInfo(TASK_DMSERVICES);
				tasksList.add(task_dmservices);

				task_startcadservice = new ConfigTaskInfo(TASK_STARTCADSERVICE);
				tasksList.add(task_startcadservice);

				task_flrconfig = new ConfigTaskInfo(TASK_FLRCONFIG);
				tasksList.add(task_flrconfig);

			}

			if (registerTargetNode) {
				// Only the session's own DC node may be registered through this call; a different
				// name fails the target task, skips the rest and sets status 6425 before the jump.
				if (!targetNode.equalsIgnoreCase(sessionCtx.getAuthenticationInfo().getDcNodeName())) {
					json.put("status", false);
					String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_UNEXPECTED_TARGETNODE, new Object[] {
							targetNode.toUpperCase(), sessionCtx.getAuthenticationInfo().getDcNodeName() });
					json.put("messages", msg);
					System.out.println(method + msg);
					SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
					response.setStatusRC((short) 6425, msg);
					throw new NullPointerException();
				}

				// Create node in the specified domain
				System.out.println(method + "Attempting to register target node.");

				// queryNode gives the node's current policy domain, or null when the node is not
				// registered.
				String domainName = config.queryNode(targetNode);

				task_regtarget.setTaskState(WORKING);

				if (null == domainName) {
					cmd = "register node '" + targetNode.toUpperCase() + "' 'NODE_PASSWORD_PLACEHOLDER' domain='"
							+ policyDomain + "'";
					// use utility function to run command
					json = config.registerNode(cmd, "DCNODE", targetNode.toUpperCase(),
							bRegisterNodeAdmin);
					// Every issued command is recorded for the response, failed ones included.
					cmdsList.add(json.get("cmd").toString());

					// Any of these four server message numbers counts as registered; anything else
					// fails the target task and ends the call.
					if (json.get("lastSvrMsg").toString().equals("2099")
							|| json.get("lastSvrMsg").toString().equals("2060")
							|| json.get("lastSvrMsg").toString().equals("4200")
							|| json.get("lastSvrMsg").toString().equals("2147")) { // ANR2099I, ANR2060I, ANR4200I,
																					// ANR2147I: registered
						task_regtarget.setTaskState(SUCCESSFUL);
						System.out.println(method + "Registered node successfully.");
					} else { // register failed
						json.put("status", false);
						SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
						System.out.println(method + "Register node failed. Error: " + json.get("messages").toString());
						String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
								new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
						response.setStatusRC((short) -1, msg);
						throw new NullPointerException();
					}
				} else {
					// target node already exists
					// check if domain is same as specified domain
					if (!domainName.equalsIgnoreCase(policyDomain)) {
						// Open agent sessions are closed before a node's domain changes.
						CloseAgentSessions(sessionCtx);

						cmd = "update node '" + targetNode.toUpperCase() + "' domain='" + policyDomain + "'";
						json = config.updateNode(cmd);
						cmdsList.add(json.get("cmd").toString());
						// Update commands count as successful only with this message number.
						if (json.get("lastSvrMsg").toString().equals("2063")) {
							// processed successfully
							task_regtarget.setTaskState(SUCCESSFUL);
							System.out.println(method + "Update target node's policy domain successfully.");
						} else {
							json.put("status", false);
							SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
							System.out.println(method + "Update target node's policy domain failed. Error: "
									+ json.get("messages").toString());
							String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
									json.get("lastError").toString(), json.get("messages").toString() });
							response.setStatusRC((short) -1, msg);
							throw new NullPointerException();
						}
					} else {
						task_regtarget.setTaskState(SUCCESSFUL);
						System.out.println(method + "Target node '" + targetNode.toUpperCase()
								+ "' is already registered.");
					}
				}
			}

			// The target node is the only proxy target written into option files and services.
			String targetNodeList[] = { targetNode };
			// Comma-joined names of nodes that were registered, moved or had their password reset,
			// for example "DM1,NODE_MP_WIN"; the grant proxy step uses it as the agent list.
			String agents = "";
			task_regnode.setTaskState(WORKING);

			System.out.println(method + "Attempting to register DM & MP nodes.");

			// loop through the list of nodes
			for (NodeInfo node : nodesList) {
				// Three cases per node: an unregistered node is registered and a failure ends the
				// call; a node in another domain is moved and a failure is only a warning that
				// leaves it out of agents; a node already in the domain gets a password reset and
				// a failure is only logged.
				String nodeDomain = config.queryNode(node.getNodeName());
				if (null == nodeDomain) {
					cmd = "register node '" + node.getNodeName().toUpperCase()
							+ "' 'NODE_PASSWORD_PLACEHOLDER' domain='" + policyDomain + "'";
					// use utility function to run command
					json = config.registerNode(cmd, node.getNodeType(), node.getNodeName().toUpperCase(),
							bRegisterNodeAdmin);
					cmdsList.add(json.get("cmd").toString());
					if (json.get("lastSvrMsg").toString().equals("2099")
							|| json.get("lastSvrMsg").toString().equals("2060")
							|| json.get("lastSvrMsg").toString().equals("4200")
							|| json.get("lastSvrMsg").toString().equals("2147")) { // ANR2099I, ANR2060I, ANR4200I,
																					// ANR2147I: registered
						System.out.println(method + "Register node successfully.");

						if (0 == agents.length()) {
							agents += node.getNodeName();
						} else {
							agents += ",";
							agents += node.getNodeName();
						}
					} else { // register failed
						json.put("status", false);
						SetTaskError(task_regnode, TASK_REGNODE, json, false);
						System.out.println(method + "Register node failed. Error: " + json.get("messages").toString());
						String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
								new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
						response.setStatusRC((short) -1, msg);
						throw new NullPointerException();
					}
				} else {
					// node already exists
					// check if domain is same as specified domain
					if (!nodeDomain.equalsIgnoreCase(policyDomain)) {
						CloseAgentSessions(sessionCtx);
						System.out.println(method + "Node '" + node.getNodeName().toUpperCase()
								+ "' is already registered but domain is different = '" + policyDomain + "'");
						cmd = "update node '" + node.getNodeName().toUpperCase() + "' domain='" + policyDomain + "'";
						json = config.updateNode(cmd);
						cmdsList.add(json.get("cmd").toString());
						if (json.get("lastSvrMsg").toString().equals("2063")) {
							// processed successfully
							System.out.println(method + "Update node's policy domain successfully.");
							if (0 == agents.length()) {
								agents += node.getNodeName();
							} else {
								agents += ",";
								agents += node.getNodeName();
							}
						} else {
							if (!bWarning) {
								bWarning = true;
								SetTaskError(task_regnode, TASK_REGNODE, json, true);
								// The first warning's JSON becomes the point of failure, and the
								// task is marked failed without skipping later tasks.
								response.setPointOfFailure(json);
							}

							System.out.println(method + "Update node's policy domain failed. Error: "
									+ json.get("messages").toString());
						}
					} else {

					System.out.println(method + "Node '" + node.getNodeName().toUpperCase()
							+ "' is already registered in the same policy domain.");
					if (null != nodeDomain) {
						// reset the node password for password verification
						// and to remove multiple logins error
						cmd = "update node '" + node.getNodeName().toUpperCase()
								+ "' 'NODE_PASSWORD_PLACEHOLDER' forcep=y";
						// Newer servers also get sessionsecurity=transitional in the same update.
						if (bRegisterNodeAdmin == false) {
							cmd += " sessionsecurity=transitional";
						}
						json = config.updateNode(cmd);
						cmdsList.add(json.get("cmd").toString());
						if (json.get("lastSvrMsg").toString().equals("2063")) {
							// processed successfully
							System.out.println(method + node.getNodeName().toUpperCase() + " password is updated");
							if (0 == agents.length()) {
								agents += node.getNodeName();
							} else {
								agents += ",";
								agents += node.getNodeName();
							}
						} else {
							System.out
									.println(method + node.getNodeName().toUpperCase() + " password could not be updated");
						}
					}
					}
				}
			} // end for (NodeInfo node : nodesList)

			// SetTaskError marks the task FAILED on a warning, so it keeps that state instead of
			// being overwritten with SUCCESSFUL.
			if (task_regnode.getTaskState().equals(WORKING)) { // state is no longer working if a warning was recorded
				task_regnode.setTaskState(SUCCESSFUL);
			}

			// The target node is granted proxy over every node in agents in one command; message
			// 140 or 145 counts as success.
			if (agents.length() > 0) {

				// issue command to grant proxy
				task_grantproxy.setTaskState(WORKING);
				json = config.grantProxyNode(targetNode, agents);
				cmdsList.add(json.get("cmd").toString());
				if (json.get("lastSvrMsg").toString().equals("140")
						|| json.get("lastSvrMsg").toString().equals("145")) { // successful: 140, 145
					task_grantproxy.setTaskState(SUCCESSFUL);
					System.out.println(method + "Grant proxy node successfully.");
				} else {
					json.put("status", false);
					SetTaskError(task_grantproxy, TASK_GRANTPROXY, json, false);
					System.out.println(method + "Grant proxy node failed. Error: " + json.get("messages").toString());
					String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
							new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
					response.setStatusRC((short) -1, msg);
					throw new NullPointerException();
				}
			} else {
				// no nodes to proxy
				if (task_grantproxy != null) {
					task_grantproxy.setTaskState(SUCCESSFUL);
				}
			}
			task_dsmopt.setTaskState(WORKING);
			task_dmservices.setTaskState(WORKING);
			task_startcadservice.setTaskState(WORKING);

			// Second pass over the same nodes: each is classified by type and name, then option
			// files and services are written for every node except the Linux MP.
			for (NodeInfo node : nodesList) {
				boolean bCreateSvc = true;
				String optFile = null;
				String httpport = null;

				// remember MP windows and partner LNX nodes
				if (node.getNodeType().equalsIgnoreCase("MPNODE")) {
					// The last MP name containing _MP_WIN and the last containing _MP_LNX are kept
					// for the file restore step, as is the last DMNODE name.
					if (node.getNodeName().toUpperCase().contains("_MP_WIN")) {
						defaultMP = node.getNodeName();
					} else if (node.getNodeName().toUpperCase().contains("_MP_LNX")) {
						// No option file or service is created locally for the Linux MP; a sample
						// option file text using the server address and TCP port is returned for
						// it instead.
						partnerMP = node.getNodeName();
						bCreateSvc = false;
						// generate sample option for LNX MP
						response.setLnxOptfile(
								GetLnxMPSmapleOptfile(partnerMP.toUpperCase(), conn.getServerAddress(), tcpport));
					}
				} else if (node.getNodeType().equalsIgnoreCase("DMNODE")) {
					defaultDM = node.getNodeName();
				}

				// create option file if it does not exist.
				System.out.println(method + "Attempting to create option file for node '"
						+ node.getNodeName().toUpperCase() + "'");

				// Tagging mode goes to option file creation only when the hypervisor type is
				// "vmware"; once set it stays set for the rest of the loop.
				if (ConfigUtils.hypervisorType.equals("vmware")) {
					bTaggingMode = true;
				}
				if (bCreateSvc && ConfigUtils.isWindows()) { // create option file and service for Windows VM

					// Option files use the TCP port found above, while services below use the
					// connection's own server port.
					json = config.createDsmOptFile(targetNodeList, node.getNodeName().toUpperCase(),
							node.getNodeType().toUpperCase(), conn.getServerAddress(), tcpport, true, bTaggingMode,
							null);

					if ((Boolean) json.get("status") == false) {
						SetTaskError(task_dsmopt, TASK_DSMOPT, json, false);
						System.out.println(method + "Failed to create option file for node '"
								+ node.getNodeName().toUpperCase() + "'");
						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}

					// When services cannot be installed, the else branch below fails the DSMOPT
					// task even though the option file was written.
					if ((Boolean) json.get("status") && config.canInstallServices()) {
						// create services for ba-client and start CAD
						optFile = json.get("optFile").toString();
						httpport = json.get("httpport").toString();

						System.out.println(method + "Attempting to create services and start CAD for node '"
								+ node.getNodeName().toUpperCase() + "'");
						json = config.createDsmServices(node.getNodeName().toUpperCase(),
								"NODE_PASSWORD_PLACEHOLDER", optFile,
								conn.getServerAddress(), conn.getServerPort(), targetNodeList,
								node.getNodeType(), httpport);

						// Success is only logged here; the service tasks are marked successful
						// after the loop.
						if ((Boolean) json.get("status")) { // successful

							json.put("action", "SERVICES");
							System.out.println(method + "Successfully created services and start CAD for node '"
									+ node.getNodeName().toUpperCase() + "'");
						} else { // failed
							SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
							System.out.println(method + "Failed to create services and start CAD for node '"
									+ node.getNodeName().toUpperCase() + "'");
							response.setStatusRC((short) -1);
							throw new NullPointerException();
						}
					} else { // failed
						SetTaskError(task_dsmopt, TASK_DSMOPT, json, false);
						System.out.println(method + "Failed to create option file for node '"
								+ node.getNodeName().toUpperCase() + "'");
						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}
				} else if (bCreateSvc && ConfigUtils.isLinux()) { // only need to create option file and service for
																	// Linux VM
					json = config.createDsmOptFile(targetNodeList, node.getNodeName().toUpperCase(),
							node.getNodeType().toUpperCase(), conn.getServerAddress(), tcpport, true, bTaggingMode,
							null);

					if ((Boolean) json.get("status") == false) {
						SetTaskError(task_dsmopt, TASK_DSMOPT, json, false);
						System.out.println(method + "Failed to create option file for node '"
								+ node.getNodeName().toUpperCase() + "'");
						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}

					task_dsmopt.setTaskState(SUCCESSFUL);

					// On Linux, being unable to install services is not an error; the node just
					// keeps its option file.
					if ((Boolean) json.get("status") && config.canInstallServices()) {
						optFile = json.get("optFile").toString();
						httpport = json.get("httpport").toString();
						System.out.println(method + "optfile:" + optFile + " httpport:" + httpport);

						System.out.println(method + "Attempting to create services and start CAD for node '"
								+ node.getNodeName().toUpperCase() + "'");
						// Only the node name and server address are passed; the option file and
						// HTTP port read above are logged but not used.
						json = config.createBAServicesLinux(node.getNodeName().toUpperCase(),
								"NODE_PASSWORD_PLACEHOLDER",
								conn.getServerAddress());

						if ((Boolean) json.get("status")) { // successful
							task_dmservices.setTaskState(SUCCESSFUL);

						} else { // failed
							SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
							System.out.println(method + "Failed to create service file for node '"
									+ node.getNodeName().toUpperCase() + "'");
							response.setStatusRC((short) -1);
							throw new NullPointerException();
						}
					}
				} else {
					// Only create option files for windows mp
					if (bCreateSvc == false && node.getNodeName().toUpperCase().contains("_MP_LNX")) {
						// no need to call create optfile for lnx mp
					} else {
						// invalid node type
						response.setStatusRC((short) -1);
						System.out.println(method + "Could not create option files.");
						throw new NullPointerException();
					}
				}
			}

			// Reached only after every node succeeded, so the three tasks are marked successful
			// together even where a loop branch already did so.
			task_dsmopt.setTaskState(SUCCESSFUL);
			task_dmservices.setTaskState(SUCCESSFUL);
			task_startcadservice.setTaskState(SUCCESSFUL);

			task_flrconfig.setTaskState(WORKING);
			System.out.println(method + "Attempting to configure File Restore.");

			// Enabling file restore requires both a Windows MP and a Linux MP in the list; for
			// example a list with a DMNODE and only a _MP_WIN node fails here with status 6427
			// before any setting is written.
			if (enableFR && (null == defaultMP || null == partnerMP)) {
				// both windows and partner MP nodes must have been specified.
				json = new JSONObject();
				json.put("status", false);
				String msg = "";
				msg = "One or both MP nodes are not specified. WindowsMP='" + defaultMP + "' partnerMP='" + partnerMP
						+ "'";
				json.put("messages", msg);

				System.out.println(method + msg);
				SetTaskError(task_flrconfig, TASK_FLRCONFIG, json, false);
				response.setStatusRC((short) 6427);
				throw new NullPointerException();
			}

			// The second argument is true whenever a Windows MP was listed, independent of
			// enableFR; both host names are set to LOCALHOST.
			json = FlrConfigUtils.setFLRConfig(enableFR, (null != defaultMP ? true : false), defaultDM,
					"LOCALHOST", defaultMP, "LOCALHOST", null, false, FRDomainUser,
					FRDomainPwd);

			if ((Boolean) json.get("status") == false) {
				SetTaskError(task_flrconfig, TASK_FLRCONFIG, json, false);
				System.out.println(method + "Failed to configure File Restore.");
				// The status is taken from lastError, which must hold a Short.
				response.setStatusRC(((Short) (json.get("lastError"))).shortValue());
				throw new NullPointerException();
			}

			task_flrconfig.setTaskState(SUCCESSFUL);
		} catch (NullPointerException ex) {
			// Every deliberate failure lands here: the JSON is marked failed and the status
			// overwritten with -1, replacing specific codes such as 6425 or 6427 set before the
			// jump.
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			ex.printStackTrace();
		} catch (Exception e) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		// Success with no warning gives 0, a failure returns the failing step's JSON as point of
		// failure, and a warning gives -1 with the point of failure recorded at the warning.
		if ((Boolean) json.get("status") && !bWarning) {
			response.setStatusRC((short) 0);
		} else if (!bWarning) {
			response.setPointOfFailure(json);
		} else {
			// warning for registering nodes
			response.setStatusRC((short) -1);
		}
		response.setTasksList(tasksList);
		response.setCmdsList(cmdsList);
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Removes the local client setup of a data mover node. On Linux the cleanupDm utility command
	 * runs and a failure is only logged; on Windows the client services are removed, then the
	 * option file, and either failure ends with status -1. Nothing is changed on the storage
	 * server.
	 */
	@Override
	public ConfigHostInfo removeHost(String contextId, String dmNodeName) {

		JSONObject json = new JSONObject();
		String method = "removeHost() ";
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		System.out.println(method + "entry: " + dmNodeName.toUpperCase());

		ConfigHostInfo response = new ConfigHostInfo();
		// Built without a connection because only local files and services are touched.
		ConfigUtils config = new ConfigUtils(null);
		try {
			response.setHostName(sessionCtx.getAuthenticationInfo().getComputerName());
			if (ConfigUtils.isLinux()) {
				response.setVmOsType("LINUX");
				DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
				JSONObject jsonResult = new JSONObject();
				Vector<String> vArgs = new Vector<String>();
				vArgs.add(dmNodeName.toUpperCase());
				jsonResult = dsmcutillnx.runDsmUtilCommand("cleanupDm", vArgs);
				// Both outcomes set status true, so a partial Linux cleanup still reports success.
				if ((Boolean) jsonResult.get("status") == false) {
					json.put("status", true);
					System.out.println("Could not remove all the files for node " + dmNodeName.toUpperCase());
				} else {
					json.put("status", true);
				}
			} else {
				response.setVmOsType("WINDOWS");

				json = config.removeBAServices(dmNodeName.toUpperCase());
				if ((Boolean) json.get("status") == false) { // failed
					String service = (String) json.get("service");
					System.out.println(method + "Failed to remove service " + service + " for node '"
							+ dmNodeName.toUpperCase() + "'");
					response.setStatusRC((short) -1);
					throw new NullPointerException();
				}
				json = config.removeOptFile(dmNodeName.toUpperCase());
				if ((Boolean) json.get("status") == false) { // failed
					String service = (String) json.get("service");
					System.out.println(method + "Failed to remove service " + service + " for node '"
							+ dmNodeName.toUpperCase() + "'");
					response.setStatusRC((short) -1);
					throw new NullPointerException();
				}
			}

		} catch (NullPointerException ex) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			ex.printStackTrace();
		} catch (Exception e) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		// The JSON status decides the result: true gives 0, false gives -1.
		if ((Boolean) json.get("status")) {
			response.setStatusRC((short) 0);
		} else {
			response.setStatusRC((short) -1);
		}
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Server-side half of host configuration: registers or moves the target node and the listed
	 * nodes and grants proxy, without touching local files. With multi-server enabled the server
	 * is looked up in the XML list by the target node and overrides SPServerName; a named server
	 * is reached through CheckMultiServerTsmConnection, otherwise the session's default connection
	 * is checked. Node handling and the final status follow configHost, including the warning
	 * state for failed domain moves.
	 */
	@Override
	public ConfigHostInfo configDMOnSpServer(String contextId, Boolean registerTargetNode, String targetNode,
			String policyDomain, List<NodeInfo> nodesList, String SPServerName) {
		String method = "configDMOnSpServer() ";
		System.out.println(method + "entry: " + targetNode + "," + policyDomain);

		ConfigHostInfo response = new ConfigHostInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		List<String> cmdsList = new ArrayList<String>();
		JSONObject json = new JSONObject();
		DsmApiRC rc = new DsmApiRC(0);
		boolean bWarning = false; // warning for register node because it may be owned by other host
		boolean bRegisterNodeAdmin = true;
		response.setHostName(sessionCtx.getAuthenticationInfo().getComputerName());
		if (ConfigUtils.isWindows()) {
			response.setVmOsType("WINDOWS");
		} else {
			response.setVmOsType("LINUX");
		}

		try {
			if (containsQuote(nodesList, targetNode, policyDomain)) {
				System.out.println(method + "Node names and policy domain must not contain quotes.");
				response.setStatusRC((short) -1);
				throw new NullPointerException();
			}

			// If multiserver is enabled, find the SP server associated to this Dc node.
			if (ConfigUtils.isMultiServerEnabled()) {

				// Get the list of configured servers
				BackupServerConfigBean configBean = BackupServerConfigBean.getInstance();
				// The configured server list is read from the shared config bean.
				BackupServerConfigXml returnConfig = configBean.getBackupServerConfig();

				List<BackupServerXml> currentList = null;
				currentList = returnConfig.getBackupServers();

				// Check if no configured servers found.
				if (currentList == null || currentList.isEmpty()) {
					System.out.println("Multi-Server: no servers found in xml file.");

					DsmApiRC dsmRc = new DsmApiRC(0);
					dsmRc.setRC(213);

					response.setStatusRC(rc);
					sessionCtx.setTsmConnection(null);
					throw new NullPointerException();
				}

				// The record whose DC node matches targetNode decides which server is used.
				BackupServerXml existingServerXml = returnConfig.getBackupServerByDatacenterNode(targetNode);

				// Check if an associated server to this dc node was found.
				if (existingServerXml == null) {
					System.out.println(
							"Multi-Server: no server is currently associated with this targetNode: " + targetNode);

					DsmApiRC dsmRc = new DsmApiRC(0);
					dsmRc.setRC(214);

					response.setStatusRC(rc);
					sessionCtx.setTsmConnection(null);
					throw new NullPointerException();
				}

				// Overrides any SPServerName passed in by the caller.
				SPServerName = existingServerXml.getBackupServerName();
				System.out.println("Multi-Server: found server: " + SPServerName + " for target: " + targetNode);
			} else {
				System.out.println("Multi-Server is not enabled");
			}

			// A null or empty name falls back to the default connection check used by the other
			// methods.
			if (SPServerName != null && !SPServerName.isEmpty()) {
				// connect to the named SP server
				rc = TsmConnectionManager.CheckMultiServerTsmConnection(sessionCtx, SPServerName);
				conn = sessionCtx.getTsmConnection();
			} else {
				rc = TsmConnectionManager.CheckTsmConnection(sessionCtx);
				conn = sessionCtx.getTsmConnection();
			}

			// Either check leaves its connection in the session; on failure the session connection
			// is cleared.
			if (0 != rc.getRC()) {
				response.setStatusRC(rc);
				sessionCtx.setTsmConnection(null);
				throw new NullPointerException();
			}

			// servers at 8.1.2 / 7.1.8 or later do not use the old register node command
			if ((conn.getVersion() >= 8 && conn.getRelease() >= 1 && conn.getLevel() >= 2)
					|| (conn.getVersion() == 7 && conn.getRelease() >= 1 && conn.getLevel() >= 8)) {
				// For example 8.1.2 or 7.1.8 clears the flag, while 8.1.1 or 7.1.7 keeps it.
				bRegisterNodeAdmin = false;
			}

			ConfigUtils config = new ConfigUtils(conn);
			String cmd = null;

			if (registerTargetNode) {
				task_regtarget = new ConfigTaskInfo(TASK_REGTARGET);
				tasksList.add(task_regtarget);
			}

			// Only node registration and grant proxy tasks are created here; option file and
			// service tasks belong to configDMOnHost.
			if (!nodesList.isEmpty()) {
				task_regnode = new ConfigTaskInfo(TASK_REGNODE);
				tasksList.add(task_regnode);

				task_grantproxy = new ConfigTaskInfo(TASK_GRANTPROXY);
				tasksList.add(task_grantproxy);
			}

			if (registerTargetNode) {
				// Verify that the received targetNode is correct for this session
				if (!targetNode.equalsIgnoreCase(sessionCtx.getAuthenticationInfo().getDcNodeName())) {
					// An empty DC node in the session is only logged for the "vmware" hypervisor
					// type; the mismatch still fails the call with status 6425.
					if (sessionCtx.getAuthenticationInfo().getDcNodeName().isEmpty()
							&& ConfigUtils.hypervisorType.equals("vmware")) {
						System.out.println(method + " registerTargetNode = true, dc node in session is empty.");
					}

					json.put("status", false);
					String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_UNEXPECTED_TARGETNODE, new Object[] {
							targetNode.toUpperCase(), sessionCtx.getAuthenticationInfo().getDcNodeName() });
					json.put("messages", msg);
					System.out.println(method + msg);
					SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
					response.setStatusRC((short) 6425, msg);
					throw new NullPointerException();
				}

				// Create node in the specified domain
				System.out.println(method + "Attempting to register target node.");
				String domainName = config.queryNode(targetNode);

				task_regtarget.setTaskState(WORKING);

				if (null == domainName) {
					cmd = "register node '" + targetNode.toUpperCase() + "' 'NODE_PASSWORD_PLACEHOLDER' domain='"
							+ policyDomain + "'";
					// use utility function to run command
					json = config.registerNode(cmd, "DCNODE", targetNode.toUpperCase(),
							bRegisterNodeAdmin);
					cmdsList.add(json.get("cmd").toString());

					if (json.get("lastSvrMsg").toString().equals("2099")
							|| json.get("lastSvrMsg").toString().equals("2060")
							|| json.get("lastSvrMsg").toString().equals("4200")
							|| json.get("lastSvrMsg").toString().equals("2147")) {
						// ANR2099I, ANR2060I, ANR4200I, ANR2147I: registered
						task_regtarget.setTaskState(SUCCESSFUL);
						System.out.println(method + "Registered node successfully.");
					} else { // register failed
						json.put("status", false);
						SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
						System.out.println(method + "Register node failed. Error: " + json.get("messages").toString());
						String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
								new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
						response.setStatusRC((short) -1, msg);

						throw new NullPointerException();
					}
				} else {
					// target node already exists. check if domain is same as specified domain
					if (!domainName.equalsIgnoreCase(policyDomain)) {
						// domain is different, update cmd to update the domain
						CloseAgentSessions(sessionCtx);

						cmd = "update node '" + targetNode.toUpperCase() + "' domain='" + policyDomain + "'";
						json = config.updateNode(cmd);
						cmdsList.add(json.get("cmd").toString());
						if (json.get("lastSvrMsg").toString().equals("2063")) {
							// processed successfully
							task_regtarget.setTaskState(SUCCESSFUL);
							System.out.println(method + "Update target node's policy domain successfully.");
						} else {
							json.put("status", false);
							SetTaskError(task_regtarget, TASK_REGTARGET, json, false);
							System.out.println(method + "Update target node's policy domain failed. Error: "
									+ json.get("messages").toString());
							String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
									json.get("lastError").toString(), json.get("messages").toString() });
							response.setStatusRC((short) -1, msg);

							throw new NullPointerException();
						}
					} else {
						task_regtarget.setTaskState(SUCCESSFUL);
						System.out.println(method + "Target node '" + targetNode.toUpperCase()
								+ "' is already registered.");
					}
				}
			}

			String agents = "";
			// SetTaskState ignores a null task.
			SetTaskState(task_regnode, WORKING);

			System.out.println(method + "Attempting to register nodes.");

			// loop through the list of nodes
			for (NodeInfo node : nodesList) {
				// Same three cases as in configHost: register, move the domain with a failure kept
				// as a warning, or reset the password.
				String nodeDomain = config.queryNode(node.getNodeName());
				if (null == nodeDomain) {
					// node is not defined yet
					cmd = "register node '" + node.getNodeName().toUpperCase() + "' '"
							+ "NODE_PASSWORD_PLACEHOLDER" + "' domain='" + policyDomain + "'";
					// use utility function to run command
					json = config.registerNode(cmd, node.getNodeType(), node.getNodeName().toUpperCase(),
							bRegisterNodeAdmin);
					cmdsList.add(json.get("cmd").toString());

					if (json.get("lastSvrMsg").toString().equals("2099")
							|| json.get("lastSvrMsg").toString().equals("2060")
							|| json.get("lastSvrMsg").toString().equals("4200")
							|| json.get("lastSvrMsg").toString().equals("2147")) {
						// ANR2099I, ANR2060I, ANR4200I, ANR2147I: registered
						System.out.println(method + "Register node successfully.");

						if (0 == agents.length()) {
							agents += node.getNodeName();
						} else {
							agents += ",";
							agents += node.getNodeName();
						}

					} else { // register failed
						json.put("status", false);
						SetTaskError(task_regnode, TASK_REGNODE, json, false);
						System.out.println(method + "Register node failed. Error: " + json.get("messages").toString());
						String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
								new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
						response.setStatusRC((short) -1, msg);

						throw new NullPointerException();
					}
				} else {
					// node is already registered
					if (!nodeDomain.equalsIgnoreCase(policyDomain)) {
						// node is already registered but domain is different from specified domain
						CloseAgentSessions(sessionCtx);

						cmd = "update node '" + node.getNodeName().toUpperCase() + "' domain='" + policyDomain + "'";
						json = config.updateNode(cmd);
						cmdsList.add(json.get("cmd").toString());
						if (json.get("lastSvrMsg").toString().equals("2063")) {
							// processed successfully
							System.out.println(method + "Update node's policy domain successfully.");
							if (0 == agents.length()) {
								agents += node.getNodeName();
							} else {
								agents += ",";
								agents += node.getNodeName();
							}
						} else {
							if (!bWarning) {
								bWarning = true;
								SetTaskError(task_regnode, TASK_REGNODE, json, true);
								response.setPointOfFailure(json);
							}

							System.out.println(method + "Update node's policy domain failed. Error: "
									+ json.get("messages").toString());
						}
					} else {
						// node is already registered in the same domain
						System.out.println(method + "Node '" + node.getNodeName().toUpperCase()
								+ "' is already registered in the same policy domain.");
						if (null != nodeDomain) {
							// reset the node password for password verification
							// and to remove multiple logins error
							cmd = "update node '" + node.getNodeName().toUpperCase()
									+ "' 'NODE_PASSWORD_PLACEHOLDER' forcep=y";
							if (bRegisterNodeAdmin == false) {
								cmd += " sessionsecurity=transitional";
							}

							json = config.updateNode(cmd);
							cmdsList.add(json.get("cmd").toString());

							if (json.get("lastSvrMsg").toString().equals("2063")) {
								// processed successfully
								System.out.println(method + node.getNodeName().toUpperCase() + " password is updated");
								if (0 == agents.length()) {
									agents += node.getNodeName();
								} else {
									agents += ",";
									agents += node.getNodeName();
								}
							} else {
								System.out.println(
										method + node.getNodeName().toUpperCase() + " password could not be updated");
							}
						}
					}
				}
			} // end for (NodeInfo node : nodesList)

			// Sets the last command's JSON status to true so the final check reports 0 when no
			// warning was recorded; a node task already FAILED by a warning is left as it is.
			if (task_regnode == null || task_regnode.getTaskState().equals(WORKING)) {
				// no warnings for registering nodes. proceed to next step.
				SetTaskState(task_regnode, SUCCESSFUL);
				json.put("status", true);
			}

			if (agents.length() > 0) {
				// nodes to proxy are not empty
				task_grantproxy.setTaskState(WORKING);
				json = config.grantProxyNode(targetNode, agents);
				cmdsList.add(json.get("cmd").toString());

				if (json.get("lastSvrMsg").toString().equals("140")
						|| json.get("lastSvrMsg").toString().equals("145")) {
					// successful: ANR0140I, ANR0145I

					task_grantproxy.setTaskState(SUCCESSFUL);
					System.out.println(method + "Grant proxy node successfully.");
					json.put("status", true);
				} else {
					json.put("status", false);
					SetTaskError(task_grantproxy, TASK_GRANTPROXY, json, false);
					System.out.println(method + "Grant proxy node failed. Error: " + json.get("messages").toString());

					String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
							new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
					response.setStatusRC((short) -1, msg);

					throw new NullPointerException();
				}
			} else {
				// no nodes to proxy.
				if (task_grantproxy != null) {
					task_grantproxy.setTaskState(SUCCESSFUL);
					json.put("status", true);
				}
			}
		} catch (NullPointerException ex) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			ex.printStackTrace();
		} catch (Exception e) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		// Final status as in configHost: 0 on success without warning, the failing JSON as point
		// of failure otherwise, and -1 for a warning.
		if ((Boolean) json.get("status") && !bWarning) {
			response.setStatusRC((short) 0);
		} else if (!bWarning) {
			// failure
			response.setPointOfFailure(json);
		} else {
			// warning for registering nodes
			response.setStatusRC((short) -1);
		}
		response.setTasksList(tasksList);
		response.setCmdsList(cmdsList);
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Host-side half of configuration, with no server connection: writes option files and client
	 * services for each listed node pointing at the given server address and port, then writes the
	 * file restore settings. Task handling and the file restore checks follow configHost, except
	 * that being unable to install services fails the call on both Windows and Linux and there is
	 * no warning state.
	 */
	@Override
	public ConfigHostInfo configDMOnHost(String contextId, String targetNode, String policyDomain, Boolean enableFR,
			String FRDomainUser, String FRDomainPwd, String spServerAddress, String spServerPort,
			List<NodeInfo> nodesList) {

		String method = "configDMOnHost() ";
		System.out.println(method + "entry: " + targetNode + "," + policyDomain + "," + FRDomainUser + "," + nodesList);

		ConfigHostInfo response = new ConfigHostInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		String defaultMP = null;
		String defaultDM = null;
		String partnerMP = null;
		List<String> cmdsList = new ArrayList<String>();
		JSONObject json = new JSONObject();
		boolean bTaggingMode = false; // tagging mode will be enabled only for vSphere 
		response.setHostName(sessionCtx.getAuthenticationInfo().getComputerName());
		if (ConfigUtils.isWindows()) {
			response.setVmOsType("WINDOWS");
		} else {
			response.setVmOsType("LINUX");
		}

		try {
			// No need to check connection here. Just perform the actions in the node.
			ConfigUtils config = new ConfigUtils(null);

			// The four local tasks are created only when nodes are listed.
			if (!nodesList.isEmpty()) {
				task_dsmopt = new ConfigTaskInfo(TASK_DSMOPT);
				tasksList.add(task_dsmopt);

				task_dmservices = new ConfigTaskInfo(TASK_DMSERVICES);
				tasksList.add(task_dmservices);

				task_startcadservice = new ConfigTaskInfo(TASK_STARTCADSERVICE);
				tasksList.add(task_startcadservice);

				task_flrconfig = new ConfigTaskInfo(TASK_FLRCONFIG);
				tasksList.add(task_flrconfig);
			}

			// The target node is the single proxy target in each option file and service.
			String targetNodeList[] = { targetNode };

			task_dsmopt.setTaskState(WORKING);
			task_dmservices.setTaskState(WORKING);
			task_startcadservice.setTaskState(WORKING);
			// loop through the list of nodes
			for (NodeInfo node : nodesList) {
				boolean bCreateSvc = true;
				String optFile = null;
				String httpport = null;

				// remember MP windows and partner LNX nodes
				if (node.getNodeType().equalsIgnoreCase("MPNODE")) {
					if (node.getNodeName().toUpperCase().contains("_MP_WIN")) {
						defaultMP = node.getNodeName();
					} else if (node.getNodeName().toUpperCase().contains("_MP_LNX")) {
						// The sample text uses the address and port passed in rather than a port
						// queried from the server.
						partnerMP = node.getNodeName();
						bCreateSvc = false;
						// generate sample option for LNX MP
						response.setLnxOptfile(GetLnxMPSmapleOptfile(partnerMP.toUpperCase(), spServerAddress,
								spServerPort));
					}
				} else if (node.getNodeType().equalsIgnoreCase("DMNODE")) {
					defaultDM = node.getNodeName();
				}

				// create option file if it does not exist.
				System.out.println(method + "Attempting to create option file for node '"
						+ node.getNodeName().toUpperCase() + "'");
				
				if (ConfigUtils.hypervisorType.equals("vmware")) {
					bTaggingMode = true;
				}

				if (bCreateSvc && ConfigUtils.isWindows()) { // create option file and service for Windows VM
					json = config.createDsmOptFile(targetNodeList, node.getNodeName().toUpperCase(),
							node.getNodeType().toUpperCase(), spServerAddress, spServerPort, true,
							bTaggingMode, null);

					if ((Boolean) json.get("status") == false) {
						SetTaskError(task_dsmopt, TASK_DSMOPT, json, false);
						System.out.println(method + "Failed to create option file for node '"
								+ node.getNodeName().toUpperCase() + "'");

						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}

					task_dsmopt.setTaskState(SUCCESSFUL);

					// An install failure here is recorded against the DMSERVICES task.
					if ((Boolean) json.get("status") && config.canInstallServices()) { // create services for ba-client
																						// and start CAD
						optFile = json.get("optFile").toString();
						httpport = json.get("httpport").toString();
						System.out.println(method + "Attempting to create services and start CAD for node '"
								+ node.getNodeName().toUpperCase() + "'");
						json = config.createDsmServices(node.getNodeName().toUpperCase(),
								"NODE_PASSWORD_PLACEHOLDER", optFile, spServerAddress, spServerPort,
								targetNodeList, node.getNodeType(), httpport);

						if ((Boolean) json.get("status")) { // successful
							json.put("action", "SERVICES");
							System.out.println(method + "Successfully created services and start CAD for node '"
									+ node.getNodeName().toUpperCase() + "'");
							task_dmservices.setTaskState(SUCCESSFUL);
						} else { // failed
							SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
							System.out.println(method + "Failed to create services and start CAD for node '"
									+ node.getNodeName().toUpperCase() + "'");

							response.setStatusRC((short) -1);
							throw new NullPointerException();
						}
					} else { // failed
						SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
						System.out.println(method + "Failed to create services for node (cannot install) '"
								+ node.getNodeName().toUpperCase() + "'");

						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}
				} else if (bCreateSvc && ConfigUtils.isLinux()) { // only need to create option file and service for
																	// Linux VM
					json = config.createDsmOptFile(targetNodeList, node.getNodeName().toUpperCase(),
							node.getNodeType().toUpperCase(), spServerAddress, spServerPort, true,
							bTaggingMode, null);

					if ((Boolean) json.get("status") == false) {
						SetTaskError(task_dsmopt, TASK_DSMOPT, json, false);
						System.out.println(method + "Failed to create option file for node '"
								+ node.getNodeName().toUpperCase() + "'");
						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}

					task_dsmopt.setTaskState(SUCCESSFUL);

					// Linux hosts that cannot install services fail the call here.
					if ((Boolean) json.get("status") && config.canInstallServices()) {
						optFile = json.get("optFile").toString();
						httpport = json.get("httpport").toString();

						System.out.println(method + "optfile:" + optFile + "httpport:" + httpport);

						System.out.println(method + "Attempting to create services and start CAD for node '"
								+ node.getNodeName().toUpperCase() + "'");
						// optFile and httpport are not passed to the Linux services
						json = config.createBAServicesLinux(node.getNodeName().toUpperCase(),
								"NODE_PASSWORD_PLACEHOLDER", spServerAddress);

						if ((Boolean) json.get("status")) { // successful
							task_dmservices.setTaskState(SUCCESSFUL);

						} else { // failed
							SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
							System.out.println(method + "Failed to create service file for node '"
									+ node.getNodeName().toUpperCase() + "'");

							response.setStatusRC((short) -1);
							throw new NullPointerException();
						}
					} else { // failed
						SetTaskError(task_dmservices, TASK_DMSERVICES, json, false);
						System.out.println(method + "Failed to create services for node (cannot install) '"
								+ node.getNodeName().toUpperCase() + "'");

						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}
				} else {
					// invalid node type
					response.setStatusRC((short) -1);
					System.out.println(method + "Could not create option files.");
					throw new NullPointerException();
				}
			}

			task_dsmopt.setTaskState(SUCCESSFUL);
			task_dmservices.setTaskState(SUCCESSFUL);
			task_startcadservice.setTaskState(SUCCESSFUL);

			task_flrconfig.setTaskState(WORKING);
			System.out.println(method + "Attempting to configure File Restore.");

			// Both MPs must be listed when file restore is enabled, as in configHost.
			if (enableFR && (null == defaultMP || null == partnerMP)) {
				// both windows and partner MP nodes must have been specified.
				json = new JSONObject();
				json.put("status", false);
				String msg = "";
				msg = "One or both MP nodes are not specified. WindowsMP='" + defaultMP + "' partnerMP='" + partnerMP
						+ "'";
				json.put("messages", msg);

				System.out.println(method + msg);
				SetTaskError(task_flrconfig, TASK_FLRCONFIG, json, false);
				response.setStatusRC((short) 6427);
				throw new NullPointerException();
			}

			json = FlrConfigUtils.setFLRConfig(enableFR, (null != defaultMP ? true : false), defaultDM,
					"LOCALHOST", defaultMP, "LOCALHOST", null, false, FRDomainUser,
					FRDomainPwd);

			if ((Boolean) json.get("status") == false) {
				SetTaskError(task_flrconfig, TASK_FLRCONFIG, json, false);
				System.out.println(method + "Failed to configure File Restore.");
				response.setStatusRC(((Short) (json.get("lastError"))).shortValue());
				throw new NullPointerException();
			}

			task_flrconfig.setTaskState(SUCCESSFUL);

		} catch (NullPointerException ex) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			ex.printStackTrace();
		} catch (Exception e) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		// Without a warning state, success gives 0 and anything else returns the last JSON as
		// point of failure with -1.
		if ((Boolean) json.get("status")) {
			response.setStatusRC((short) 0);
		} else {
			// failure
			response.setPointOfFailure(json);
			response.setStatusRC((short) -1);
		}
		response.setTasksList(tasksList);
		response.setCmdsList(cmdsList);
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Lists the policy domains on the session's server. A failed connection check returns its own
	 * code, because the handler for the deliberate throw does nothing.
	 */
	@Override
	public PolicyDomainInfo getPolicyDomain(String contextId) {
		String method = "getPolicyDomain() ";
		System.out.println(method + "entry");

		PolicyDomainInfo response = new PolicyDomainInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		DsmApiRC rc = new DsmApiRC(0);

		try {
			// Get TSM connection info.
			rc = TsmConnectionManager.CheckTsmConnection(sessionCtx);
			conn = sessionCtx.getTsmConnection();
			if (0 != rc.getRC()) {
				response.setStatusRC(rc);
				sessionCtx.setTsmConnection(null);
				throw new NullPointerException();
			}

			ConfigUtils config = new ConfigUtils(conn);
			// Status 0 is set only after the list was read.
			response.setPolicyDomainList(config.getPolicyDomain());
			response.setStatusRC((short) 0);

		} catch (NullPointerException ex) {

		} catch (Exception e) {
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}
		System.out.println(response);

		return response;
	}

	/**
	 * Adds (operation 1) or removes (operation 2) data mover nodes from a schedule in the target
	 * node's domain. The target is the session's DC node; its domain is looked up first and 6431
	 * returned when it has none. The schedule's asnodename setting is changed to match the
	 * operation, then only the nodes whose association actually changes are sent in one define or
	 * delete command.
	 */
	@Override
	public CommonResponse setSchedule(String contextId, String scheduleName, String dmNodesList, Short operation) {
		String method = "setSchedule() ";
		System.out.println(method + "entry: " + scheduleName + "," + dmNodesList + "," + operation);

		CommonResponse response = new CommonResponse();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		DsmApiRC rc = new DsmApiRC(0);
		JSONObject json = null;

		String targetNode = sessionCtx.getAuthenticationInfo().getDcNodeName();

		try {
			// Get TSM connection info.
			rc = TsmConnectionManager.CheckTsmConnection(sessionCtx);
			conn = sessionCtx.getTsmConnection();
			if (0 != rc.getRC()) {
				response.setStatusRC(rc);
				sessionCtx.setTsmConnection(null);
				throw new NullPointerException();
			}

			ConfigUtils config = new ConfigUtils(conn);
			// The schedule is looked up in the domain of the target node.
			String domainName = config.queryNode(targetNode);

			if (null == domainName || domainName.equals("")) {
				System.out.println(method + "Unable to get domain name for target node '" + targetNode + "'.");
				String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_TARGET_NODE_DOES_NOT_EXIST, new Object[] {
						targetNode });
				response.setStatusRC((short) 6431, msg);
				throw new NullPointerException();
			}

			SchedulesDataQueries res = new SchedulesDataQueries(sessionCtx.getLocale(), conn);

			TaggingSchedule sched = res.getSchedule(domainName, targetNode, scheduleName);
			if (sched != null) {
				// operation 1 adds, operation 2 removes
				if ((operation.shortValue() == 1
						&& sched.getAsNodeName() == null) || (operation.shortValue() == 2
								&& sched.getAsNodeName() != null)) {
					// need to add or remove asnodename parameter
					System.out.println(method + "Attempting to add or remove asnodename '" + targetNode.toUpperCase()
							+ "' to schedule '" + sched.getName() + "'.");
					// The third argument is true for removal; an update that does not return
					// message 2502 stops the call with -1 and a message.
					json = res.updateScheduleAsnode(sched, targetNode,
							operation.shortValue() == 2);

					if (json.get("lastSvrMsg").toString().equals("2502")) {
						System.out.println(method + "Update schedule successful.");
					} else {
						System.out.println(method + "Update schedule failed. Error: " + json.get("messages").toString());
						String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
								new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
						response.setStatusRC((short) -1, msg);
						throw new NullPointerException();
					}

				} else if (operation.shortValue() == 1) {
					System.out.println(method + "Schedule already has asnodename parameter.");
				}

				// split node list and loop
				String[] dmList = dmNodesList.split(",");
				// Names are split on commas; for adding, each is compared upper-cased against the
				// schedule's proxy nodes, so "dm1,dm2" with DM2 already associated sends only
				// "dm1".
				String dataMovers = "";

				// work with association
				if (operation.shortValue() == 1) {
					// need to check if node is associated to schedule
					for (String dataMover : dmList) {
						if (sched.getProxyNodes().contains(dataMover.toUpperCase())) {
							System.out.println(method + "Skip - Node '" + dataMover.toUpperCase()
									+ "' is already associated to the schedule.");
						} else {
							// Names are trimmed when joined for defining but compared untrimmed;
							// removal joins them as given.
							if (!dataMovers.trim().isEmpty()) {
								dataMovers += ",";
							}
							dataMovers += dataMover.trim();
						}
					}

					// define association for nodes that are not associated to
					// schedule
					if (!dataMovers.isEmpty()) {
						System.out.println(method + "Attempting to define association node(s) '" + dataMovers
								+ "' for schedule '" + sched.getName() + "'.");
						json = res.defineAssociation(sched, dataMovers);

						// Definition succeeds only with message 2510; a failure sets -1 with a
						// message, and the call then returns.
						if (json.get("lastSvrMsg").toString().equals("2510")) {
							response.setStatusRC(rc);
							System.out.println(method + "Define association successful.");
						} else {
							System.out.println(
									method + "Define association failed. Error: " + json.get("messages").toString());
							String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
									json.get("lastError").toString(), json.get("messages").toString() });
							response.setStatusRC((short) -1, msg);
						}
					}
				} else if (operation.shortValue() == 2) {
					// need to check if node is associated to schedule
					for (String dataMover : dmList) {
						// For removal, only names already associated are joined and sent.
						if (sched.getProxyNodes().contains(dataMover.toUpperCase())) {
							if (!dataMovers.isEmpty()) {
								dataMovers += ",";
							}
							dataMovers += dataMover;
						} else {
							System.out.println(method + "Skip - Node '" + dataMover.toUpperCase()
									+ "' is not associated to the schedule.");
						}
					}

					// delete association for nodes that are associated to
					// schedule
					if (!dataMovers.isEmpty()) {
						System.out.println(method + "Attempting to delete association node(s) '" + dataMovers
								+ "' from schedule '" + sched.getName() + "'.");
						json = res.deleteAssociation(sched, dataMovers);

						// A failed delete sets -1 but does not stop the call.
						if (json.get("lastSvrMsg").toString().equals("2511")) {
							System.out.println(method + "Delete association successful.");
							response.setStatusRC((short) 0);
						} else {
							System.out.println(
									method + "Delete association failed. Error: " + json.get("messages").toString());
							String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
									json.get("lastError").toString(), json.get("messages").toString() });
							response.setStatusRC((short) -1, msg);
						}
					}
				}
			} else {
				// A missing schedule returns status 6432 with a message built from the schedule
				// name.
				System.out.println(method + "Schedule '" + scheduleName + "' does not exist on the server.");
				String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_TARGET_NODE_DOES_NOT_EXIST, new Object[] {
						scheduleName });
				response.setStatusRC((short) 6432, msg);
			}

		} catch (NullPointerException ex) {

		} catch (Exception e) {
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Records a failed step: the task becomes FAILED, its RC comes from lastError when that parses
	 * as a short (for example "12" gives 12, a non-numeric value gives -1), its message from
	 * messages and then messageId, which wins when both exist, and it gets the user action text.
	 * The task name is written into the JSON as action, so the point of failure names the step.
	 * Unless bDontSkip is true, every later task in the same chain is marked skipped.
	 */
	private void SetTaskError(ConfigTaskInfo task, String taskName, JSONObject json, boolean bDontSkip) {
		json.put("action", taskName);

		task.setTaskState(FAILED);
		if (null != json.get("lastError")) {
			try {
				task.setTaskRC(Short.parseShort(json.get("lastError").toString()));
			} catch (NumberFormatException ex) {
				task.setTaskRC((short) -1);
			}
		}
		if (null != json.get("messages")) {
			task.setTaskMessage(json.get("messages").toString());
		}
		if (null != json.get("messageId")) {
			task.setTaskMessage(json.get("messageId").toString());
		}

		task.setUserAction(userActionLink);
		if (!bDontSkip) {
			UpdateTasksSkipped(taskName);
		}
	}

	/**
	 * Marks the tasks that follow taskName as skipped. There are two chains: target registration,
	 * node registration, grant proxy, option file, services, CAD start and file restore config;
	 * and REGVCENTER, REGVMCLI, then GRANTPROXY. FLRCONFIG has no followers. A task field that is
	 * null throws, and the empty catch stops the marking there: for example a target failure in
	 * configDMOnSpServer marks the node and grant proxy tasks, then stops when task_dsmopt is
	 * null.
	 */
	private void UpdateTasksSkipped(String taskName) {

		try {

			switch (taskName) {
			case TASK_REGTARGET:
				task_regnode.setTaskState(SKIPPED);
				task_grantproxy.setTaskState(SKIPPED);
				task_dsmopt.setTaskState(SKIPPED);
				task_dmservices.setTaskState(SKIPPED);
				task_startcadservice.setTaskState(SKIPPED);
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_REGNODE:
				task_grantproxy.setTaskState(SKIPPED);
				task_dsmopt.setTaskState(SKIPPED);
				task_dmservices.setTaskState(SKIPPED);
				task_startcadservice.setTaskState(SKIPPED);
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_GRANTPROXY:
				task_dsmopt.setTaskState(SKIPPED);
				task_dmservices.setTaskState(SKIPPED);
				task_startcadservice.setTaskState(SKIPPED);
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_DSMOPT:
				task_dmservices.setTaskState(SKIPPED);
				task_startcadservice.setTaskState(SKIPPED);
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_DMSERVICES:
				task_startcadservice.setTaskState(SKIPPED);
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_STARTCADSERVICE:
				task_flrconfig.setTaskState(SKIPPED);
				break;
			case TASK_REGVCENTER:
				task_regvmcli.setTaskState(SKIPPED);
				task_grantproxy.setTaskState(SKIPPED);
				break;
			case TASK_REGVMCLI:
				task_grantproxy.setTaskState(SKIPPED);
				break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the text of a sample client option file for a Linux MP node, one option per line with
	 * tabs for alignment. For node X_MP_LNX, address srv1 and port 1500 it starts with SERVERNAME
	 * MPNODE_X_MP_LNX and NODename X_MP_LNX and ends with ERRORLOGName dsmerror.X_MP_LNX.log. The
	 * HTTP port is fixed at 1581 with an inline note that it must be unique per node.
	 */
	private String GetLnxMPSmapleOptfile(String node, String SPServerAddress, String SPServerPort) {
		String text = "";

		String serverStr = new String("SERVERNAME  " + "MPNODE_" + node + "\n");
		String nodenameStr = new String("NODename\t\t" + node + "\n");
		String tcpsStr = new String("TCPServeraddress\t" + SPServerAddress + "\n");
		String tcppStr = new String("TCPPort\t\t\t" + SPServerPort + "\n");
		String errlogStr = new String("ERRORLOGName\t\tdsmerror." + node + ".log" + "\n");

		text += serverStr;
		text += nodenameStr;
		text += "PASSWORDAccess\t\tgenerate\n";
		text += tcpsStr;
		text += tcppStr;
		text += "HTTPPort\t\t1581\t** Must be unique for each node\n";
		text += "COMMMethod\t\ttcpip\n";
		text += errlogStr;

		return text;
	}

	/**
	 * Sends at-risk settings for the session's DC node. Entries with an empty file system id are
	 * taken out and only their VM names are passed on separately; the server's result array is
	 * returned as is.
	 */
	@Override
	public AtRiskInfo setAtRisk(String contextId, String atRiskType, String atRiskInterval, List<FsInfo> fsList) {
		String method = "setAtRisk() ";
		System.out.println(method + "entry: " + atRiskType + "," + atRiskInterval + "," + fsList);

		AtRiskInfo response = new AtRiskInfo();
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		TsmConnection conn = null;
		DsmApiRC rc = new DsmApiRC(0);

		try {
			// Get TSM connection info.
			rc = TsmConnectionManager.CheckTsmConnection(sessionCtx);
			conn = sessionCtx.getTsmConnection();
			if (0 != rc.getRC()) {
				response.setStatusRC(rc);
				sessionCtx.setTsmConnection(null);
				throw new NullPointerException();
			}

			// removeIf changes the list passed in by the caller, not a copy.
			List<String> removedVMs = new ArrayList<String>();

			// remove entries without a file system id; remember their VM names
			fsList.removeIf(i -> {
				boolean remove = false;
				if (i.getFsId().isEmpty()) {
					removedVMs.add(i.getVmName());
					remove = true;
				}
				return remove;
			});

			BackupsDataQueries res = new BackupsDataQueries(sessionCtx.getLocale(), conn);
			JSONArray result = res.setAtRisk(sessionCtx.getAuthenticationInfo().getDcNodeName(), atRiskType,
					atRiskInterval, fsList, removedVMs);
			response.setResult(result);
			response.setStatusRC(rc);
		} catch (NullPointerException ex) {

		} catch (Exception e) {
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Closes and clears both the Windows and Linux agent API sessions held by the session context;
	 * configHost and configDMOnSpServer call it before moving a node to another policy domain.
	 */
	private void CloseAgentSessions(FlrSessionContext sessionCtx) {

		IDSMAPI winAgent = sessionCtx.getDsmAPIInstance("WINDOWS");
		IDSMAPI lnxAgent = sessionCtx.getDsmAPIInstance("LINUX");

		if (winAgent != null) {
			winAgent.closeSession();
			sessionCtx.setDsmAPIInstance(null);
		}

		if (lnxAgent != null) {
			lnxAgent.closeSession();
			sessionCtx.setDsmAPIInstanceLnx(null);
		}
	}

	/**
	 * Restarts the CAD service for nodeName and, when that succeeds, verifies the configuration
	 * through FileRestoreJavaApi. Names containing _MP_WIN are verified as MPNODE, all others as
	 * DMNODE. A failed restart returns a fresh VerifyConfigInfo whose status is not set here.
	 */
	@Override
	public VerifyConfigInfo startCAD(String contextId, String nodeName) {

		String method = "startService() ";
		System.out.println(method + "entry");

		VerifyConfigInfo response = new VerifyConfigInfo();
		JSONObject json = null;
		String nodeType = "DMNODE";

		try {

			ConfigUtils config = new ConfigUtils(null);

			json = config.restartCADService(nodeName);

			if ((Boolean) json.get("status")) {
				IFileRestoreJavaApi api = FileRestoreJavaApi.create(sessionMgr, taskMgr);

				if (nodeName.toUpperCase().contains("_MP_WIN")) {
					nodeType = "MPNODE";
				}
				response = api.verifyConfig(contextId, nodeType);
			}
		} catch (Exception e) {
			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * Adds or updates the multi-server XML record for a server and saves the whole list. An empty
	 * list gets the new record; an existing record with the same name must have the same prefix
	 * ignoring case, or rc 1 is returned and nothing is saved; a matching record takes over the
	 * new ports and admin user and is moved to the end of the list; an unknown name is appended.
	 */
	private BackupServerXmlEditStatus AddOrUpdateBackupServer(String SPServerName, String SPServerPort,
			String SPServerSSLPort, String SPAdmin, String domain, String prefix, List<NodeInfo> nodesList) {

		BackupServerXml serverXml = CreateBackupServerXml(SPServerName, SPServerPort, SPServerSSLPort,
				SPAdmin, domain, prefix, nodesList);

		// Get the list of configured servers
		BackupServerConfigBean configBean = BackupServerConfigBean.getInstance();
		BackupServerConfigXml returnConfig = configBean.getBackupServerConfig();

		List<BackupServerXml> currentList = null;
		List<BackupServerXml> saveList = null;

		BackupServerXml newServer = serverXml;
		BackupServerXmlEditStatus editStatus = new BackupServerXmlEditStatus();

		currentList = returnConfig.getBackupServers();

		// Check if no configured servers found.
		if (currentList == null || currentList.isEmpty()) {
			returnConfig.add(serverXml);
			saveList = returnConfig.getBackupServers();
		} else {
			// If a server with this name exists, update its fields with the new values
			// and build a new list to save back to the xml file.
			BackupServerXml existingServerXml = returnConfig
					.getBackupServerByName(serverXml.getBackupServerName());

			if (existingServerXml != null) {

				// Prefixes "ab" and "AB" match, while "ab" and "ac" return rc 1 with a null
				// record.
				if (!existingServerXml.getPrefix().toUpperCase().equals(serverXml.getPrefix().toUpperCase())) {
					editStatus.setBackupServerXml(null);
					editStatus.setStatusRc(1);
					return editStatus;
				}

				// Start over the list to save - original list will remain unchanged.
				saveList = new ArrayList<BackupServerXml>();

				BackupServerXml updatedXml = UpdateBackupServerXml(serverXml, existingServerXml);

				Iterator<BackupServerXml> it = currentList.iterator();
				// Rebuilds the list without every server of the same name, compared upper-cased,
				// so entries differing only by case are dropped too.
				while (it.hasNext()) {
					BackupServerXml backupServer = it.next();

					// keep all other servers; the updated one is added below
					if (!backupServer.getBackupServerName().toUpperCase()
							.equals(updatedXml.getBackupServerName().toUpperCase())) {
						saveList.add(backupServer);
					}
				}

				newServer = updatedXml;

				saveList.add(updatedXml);

			} else {
				// server does not exist yet.
				// add new backup server to server list and save.
				returnConfig.add(serverXml);
				saveList = returnConfig.getBackupServers();
			}
		}

		returnConfig.setBackupServers(saveList);

		boolean bSaved = configBean.saveBackupServerConfig(returnConfig);
		// The returned record is null whenever the save fails, which setSpMultiServer treats as
		// failure.
		editStatus.setBackupServerXml(bSaved ? newServer : null);

		// A status already set is kept; otherwise 0 means saved and 2 means the save failed.
		if (editStatus.getStatusRc() == 0) {
			editStatus.setStatusRc(bSaved ? 0 : 2);
		}

		return editStatus;
	}

	/**
	 * Builds a new record with handshake SSL mode; the VCNODE and VMCLINODE names come from the
	 * list, the last of each type winning, and other node types are ignored.
	 */
	private BackupServerXml CreateBackupServerXml(String SPServerName, String SPServerPort,
			String SPServerSSLPort, String SPAdmin, String domain, String prefix, List<NodeInfo> nodesList) {

		BackupServerXml serverXml = new BackupServerXml();

		serverXml.setBackupServerName(SPServerName);
		serverXml.setBackupServerPort(SPServerPort);
		serverXml.setBackupServerSSLPort(SPServerSSLPort);
		serverXml.setAdminUser(SPAdmin);
		serverXml.setDomain(domain);
		serverXml.setPrefix(prefix);
		serverXml.setSSLMode("handshake");

		if (nodesList != null && !nodesList.isEmpty()) {
			int numberOfNodes = nodesList.size();
			for (int i = 0; i < numberOfNodes; i++) {
				NodeInfo node = nodesList.get(i);
				if (node.getNodeType().equals("VCNODE")) {
					serverXml.setVcNode(node.getNodeName());
				} else if (node.getNodeType().equals("VMCLINODE")) {
					serverXml.setVmcliNode(node.getNodeName());
				}
			}
		}

		return serverXml;
	}

	/**
	 * Copies only the SSL port, admin user and port into the existing record and returns it; its
	 * name, domain, prefix, SSL mode and node names stay as saved.
	 */
	private BackupServerXml UpdateBackupServerXml(BackupServerXml source, BackupServerXml target) {

		target.setBackupServerSSLPort(source.getBackupServerSSLPort());
		target.setAdminUser(source.getAdminUser());
		target.setBackupServerPort(source.getBackupServerPort());

		return target;
	}

	/**
	 * Registers VCNODE and VMCLINODE nodes on the given connection, then grants the VCNODE proxy
	 * authority over the VMCLINODE. It acts only for a non-empty list with the "vmware" hypervisor
	 * type; otherwise it just reports success with the list. A missing node is registered, after
	 * which a VMCLINODE's password is stored locally; an existing node in the same domain keeps
	 * its registration, and a VMCLINODE has its password reset and stored; a node in another
	 * domain fails the call instead of being moved.
	 */
	public ConfigSPMultiServerInfo registerNodesOnSpServer(String domain, List<NodeInfo> nodesList,
			TsmConnection conn) {
		String method = "handleNodes() ";
		System.out.println(method + "entry: " + domain + "," + nodesList);

		ConfigSPMultiServerInfo response = new ConfigSPMultiServerInfo();
		List<String> cmdsList = new ArrayList<String>();
		JSONObject json = new JSONObject();
		boolean bWarning = false; // warning for register node because it may be owned by other host
		boolean bRegisterNodeAdmin = true;

		try {
			// The domain and every node name are checked for quotes, since both are quoted inside
			// the commands.
			if (containsQuote(nodesList, domain)) {
				System.out.println(method + "Node names and policy domain must not contain quotes.");
				response.setStatusRC((short) -1);
				throw new NullPointerException();
			}

			if ((conn.getVersion() >= 8 && conn.getRelease() >= 1 && conn.getLevel() >= 2)
					|| (conn.getVersion() == 7 && conn.getRelease() >= 1 && conn.getLevel() >= 8)) {
				bRegisterNodeAdmin = false;
			}

			ConfigUtils config = new ConfigUtils(conn);
			String cmd = null;

			// Other node types in the list fall back to the node registration task through
			// GetRegTaskByType.
			if (!nodesList.isEmpty() && ConfigUtils.hypervisorType.equals("vmware")) {
				String vCenterNode = "";
				String vmcliNode = "";

				task_regvcenter = new ConfigTaskInfo(TASK_REGVCENTER);
				tasksList.add(task_regvcenter);

				task_regvmcli = new ConfigTaskInfo(TASK_REGVMCLI);
				tasksList.add(task_regvmcli);

				task_grantproxy = new ConfigTaskInfo(TASK_GRANTPROXY);
				tasksList.add(task_grantproxy);

				for (NodeInfo node : nodesList) {

					SetTaskState(GetRegTaskByType(node.getNodeType().toUpperCase()), WORKING);

					if (node.getNodeType().toUpperCase().equals("VCNODE")) {
						vCenterNode = node.getNodeName();
					} else if (node.getNodeType().toUpperCase().equals("VMCLINODE")) {
						vmcliNode = node.getNodeName();
					}

					// The domain is upper-cased both in the register command and in the comparison
					// below.
					String domainName = config.queryNode(node.getNodeName());
					if (null == domainName) {
						// Node doesn't exist. To register it with domain name.
						System.out.println(method + ": " + node.getNodeName() + " will be registered with domain: "
								+ domain.toUpperCase());

						cmd = "register node '" + node.getNodeName().toUpperCase()
								+ "' 'NODE_PASSWORD_PLACEHOLDER' domain='" + domain.toUpperCase() + "'";

						json = config.registerNode(cmd, node.getNodeType().toUpperCase(), node.getNodeName().toUpperCase(),
								bRegisterNodeAdmin);
						cmdsList.add(json.get("cmd").toString());
						if (WasRegisterSuccessful(json)) {
							if (node.getNodeType().equalsIgnoreCase("VMCLINODE")) {
								// The password is saved with KeyDatabase on Windows, keyed by the
								// connection's server name, and with FlrPasswordUtil otherwise.
								if (ConfigUtils.isWindows()) {
									KeyDatabase db = new KeyDatabase(null);
									db.setPasswordDSMCUtil(0, node.getNodeName().toUpperCase(),
											"NODE_PASSWORD_PLACEHOLDER",
											conn.getServerName());
								} else {
									FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
									passwordUtil.SavePasswordByType(0, node.getNodeName().toUpperCase(),
											"TSMCLIWRAPPER", "NODE_PASSWORD_PLACEHOLDER");
								}
							}
							SetTaskState(GetRegTaskByType(node.getNodeType().toUpperCase()), SUCCESSFUL);
							System.out.println(method + "Registered node successfully.");
						} else { // register failed
							json.put("status", false);
							SetTaskError(GetRegTaskByType(node.getNodeType().toUpperCase()),
									GetRegTaskByType(node.getNodeType().toUpperCase()).getTaskName(), json, false);
							System.out.println(method + "Register node failed. Error: " + json.get("messages").toString());
							String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
									json.get("lastError").toString(), json.get("messages").toString() });
							response.setStatusRC((short) -1, msg);
							throw new NullPointerException();
						}
						// node is already registered
						// check if domain is same as specified domain
					} else if (domainName.equalsIgnoreCase(domain.toUpperCase())) {
						// Node exist and also belongs to the same domain. Go Ahead
						System.out.println(method + ": " + node.getNodeName() + " exists and also belongs to domain: "
								+ domain.toUpperCase());
						if (node.getNodeType().equalsIgnoreCase("VMCLINODE")) {
							// reset the vmcli node password and store it locally
							cmd = "update node '" + node.getNodeName().toUpperCase()
									+ "' 'NODE_PASSWORD_PLACEHOLDER' forcep=y";
							json = config.updateNode(cmd);
							cmdsList.add(json.get("cmd").toString());

							if (json.get("lastSvrMsg").toString().equals("2063")) {
								// processed successfully
								if (ConfigUtils.isWindows()) {
									KeyDatabase db = new KeyDatabase(null);
									db.setPasswordDSMCUtil(0, node.getNodeName().toUpperCase(),
											"NODE_PASSWORD_PLACEHOLDER",
											conn.getServerName());
								} else {
									FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
									passwordUtil.SavePasswordByType(0, node.getNodeName().toUpperCase(),
											"TSMCLIWRAPPER", "NODE_PASSWORD_PLACEHOLDER");
								}
							} else {
								json.put("status", false);
								SetTaskError(GetRegTaskByType(node.getNodeType().toUpperCase()),
										GetRegTaskByType(node.getNodeType().toUpperCase()).getTaskName(), json, false);
								System.out.println(
										method + "Update node failed. Error: " + json.get("messages").toString());
								String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E, new Object[] {
										json.get("lastError").toString(), json.get("messages").toString() });
								response.setStatusRC((short) -1, msg);
								throw new NullPointerException();
							}
						}
						SetTaskState(GetRegTaskByType(node.getNodeType().toUpperCase()), SUCCESSFUL);
					} else {
						// node is already registered but domain is diff from specified domain
						SetTaskError(GetRegTaskByType(node.getNodeType().toUpperCase()),
								GetRegTaskByType(node.getNodeType().toUpperCase()).getTaskName(), json, false);
						// A node in another domain is not moved here; the call ends with -1.
						System.out.println(method + "Failed: node already exists but to a diff domain '"
								+ node.getNodeName().toUpperCase() + "' assigned to '" + domainName.toUpperCase() + "'");
						response.setStatusRC((short) -1);
						throw new NullPointerException();
					}
				} // end for (NodeInfo node : nodesList)

				// When no VCNODE or VMCLINODE was listed, the matching name stays empty and is
				// passed as is.
				task_grantproxy.setTaskState(WORKING);
				json = config.grantProxyNode(vCenterNode, vmcliNode);
				cmdsList.add(json.get("cmd").toString());
				if (json.get("lastSvrMsg").toString().equals("140") || json.get("lastSvrMsg").toString().equals("145")) { // successful:
																															// 140,
																															// 145
					task_grantproxy.setTaskState(SUCCESSFUL);
					System.out.println(method + "Grant proxy node successfully.");
				} else {
					json.put("status", false);
					SetTaskError(task_grantproxy, TASK_GRANTPROXY, json, false);
					System.out.println(method + "Grant proxy node failed. Error: " + json.get("messages").toString());
					String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6013E,
							new Object[] { json.get("lastError").toString(), json.get("messages").toString() });
					response.setStatusRC((short) -1, msg);
					throw new NullPointerException();
				}
			}

			// Also reached when the node branch is skipped, so such calls report 0 with the list
			// unchanged.
			json.put("status", true);
			response.setNodesList(nodesList);
		} catch (NullPointerException ex) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			ex.printStackTrace();
		} catch (Exception e) {
			json.put("status", false);

			response.setStatusRC((short) -1);
			System.out.println("Exception caught in " + method);
			e.printStackTrace();
		}

		if ((Boolean) json.get("status") && !bWarning) {
			response.setStatusRC((short) 0);
		} else if (!bWarning) {
			response.setPointOfFailure(json);
		} else {
			// warning for registering nodes
			response.setStatusRC((short) -1);
		}
		response.setTasksList(tasksList);
		response.setCmdsList(cmdsList);
		System.out.println(method + "exit: " + response);
		return response;
	}

	/**
	 * True when lastSvrMsg is one of the four message numbers treated as registered elsewhere in
	 * this class; a null JSON gives false, and a JSON without lastSvrMsg throws.
	 */
	private boolean WasRegisterSuccessful(JSONObject json) {
		boolean bSuccess = false;

		if (json != null) {
			if (json.get("lastSvrMsg").toString().equals("2099") || json.get("lastSvrMsg").toString().equals("2060")
					|| json.get("lastSvrMsg").toString().equals("4200")
					|| json.get("lastSvrMsg").toString().equals("2147")) {
				// ANR2099I, ANR2060I, ANR4200I, ANR2147I: registered

				bSuccess = true;
			}
		}

		return bSuccess;
	}

	/**
	 * True when any given value or any node name contains a single quote; nulls are ignored. For
	 * example "NODE'1" as a domain gives true, and a null list with plain values gives false.
	 */
	private static boolean containsQuote(List<NodeInfo> nodesList, String... values) {
		for (String value : values) {
			if (value != null && value.indexOf('\'') >= 0) {
				return true;
			}
		}
		if (nodesList != null) {
			for (NodeInfo node : nodesList) {
				String name = node.getNodeName();
				if (name != null && name.indexOf('\'') >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps a node type to its registration task; any other type, such as MPNODE, falls back to the
	 * node registration task, and the result is null when that task was never created.
	 */
	private ConfigTaskInfo GetRegTaskByType(String nodeType) {

		switch (nodeType) {
		case "VCNODE":
			return task_regvcenter;
		case "VMCLINODE":
			return task_regvmcli;
		case "DMNODE":
			return task_regnode;
		case "DCNODE":
			return task_regtarget;
		}

		return task_regnode;

	}

	/**
	 * Null-safe setter used where the task may not have been created.
	 */
	private void SetTaskState(ConfigTaskInfo task, String state) {
		if (task != null) {
			task.setTaskState(state);
		}
	}

}
