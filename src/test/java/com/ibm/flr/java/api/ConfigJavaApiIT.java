/*
 * setUpTheServer runs once before the tests: it sets the backup server up on a backup-archive
 * session, logs on to vCenter and backs up cfgvm, and the tests depend on that setup, that session
 * and that backup. Each test works inside the app's class loader through FlrApp's helpers and
 * reads results by getter. Tests that change files other tests read, BackupServerConfig.xml and
 * frConfig.props, delete or restore them in finally blocks.
 */
package com.ibm.flr.java.api;

import static com.ibm.flr.java.api.FlrApp.call;
import static com.ibm.flr.java.api.FlrApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration calls of ConfigJavaApiDSM (and verifyConfig) in the deployed app against the
 * stand-in backup server. The server is set up once the way BaClientServerSearchApi does it, on a
 * backup-archive session; node configuration runs on the session of a user of virtual machine
 * cfgvm, which the agent backed up for target node CFGDC.
 */
public class ConfigJavaApiIT {

	/**
	 * Data mover node that one test registers, schedules, sets at risk and removes again.
	 */
	private static final String DM = "CFGVM_HV_DM";
	/**
	 * Set in setUpTheServer and shared by the tests as the vCenter session's context id.
	 */
	private static String vCenter;

	@BeforeClass
	public static void setUpTheServer() throws Exception {
		FlrApp.start();
		FlrApp.write("vms/cfgvm/etc/hosts", "127.0.0.1 cfgvm\n");
		String ba = FrApiServer.signOn();
		FrApiServer.inApp(() -> {
			// Arguments: session, server address, port, admin id, password and false; status 0 is
			// what each successful call returns.
			Object server = call(FlrApp.configApi(), "setSpServer", ba, "localhost", "1500", "ADMIN", "admin", false);
			assertEquals((short) 0, call(server, "getStatusRC"));
			assertEquals("8.1.20.0", call(server, "getSPServerVRMF"));
			vCenter = FlrApp.vCenterLogin();
			// Guest sessions of cfgvm later report CFGDC, the target node given here.
			assertEquals("Success", FlrApp.backup(vCenter, "cfgvm", "CFGDC"));
			return null;
		});
	}

	@Test
	public void serverSetUpIsSavedAndUsedBySessionsWithoutAConnection() throws Exception {
		FrApiServer.inApp(() -> {
			Class<?> type = FlrApp.load("com.ibm.flr.java.api.ConfigJavaApiDSM");
			// The saved server settings are JSON; serverhla holds the address and serveradmin the
			// admin id given to setSpServer.
			Object props = call(FlrApp.load("com.ibm.json.java.JSONObject"), "parse", call(type, "getTsmServerPropsFile"));
			assertEquals("localhost", call(props, "get", "serverhla"));
			assertEquals("ADMIN", call(props, "get", "serveradmin"));
			Object flr = call(FlrApp.load("com.ibm.json.java.JSONObject"), "parse", call(type, "getFlrPropsFile"));
			assertEquals(FrApiServer.NODE, call(flr, "get", "default_dm_nodename"));
			// no password given: the saved one is used and kept; a new session connects with the saved
			// server and the password from the key database
			Object again = call(FlrApp.configApi(), "setSpServer", FlrApp.vCenterLogin(), "localhost", "1500", "ADMIN", "", false);
			assertEquals((short) 0, call(again, "getStatusRC"));
			// The policy domain query succeeds on a session that never called setSpServer;
			// STANDARD has a backup retention of 30.
			List<?> domains = (List<?>) call(call(FlrApp.configApi(), "getPolicyDomain", FlrApp.vCenterLogin()), "getPolicyDomainList");
			assertEquals("STANDARD", call(domains.get(0), "getDomainName"));
			assertEquals((short) 30, call(domains.get(0), "getBackRetention"));
			// a wrong password: no connection and, the server having no TLS, no certificate to accept
			Object refused = call(FlrApp.configApi(), "setSpServer", FlrApp.vCenterLogin(), "localhost", "1500", "ADMIN", "wrong", false);
			assertTrue((Short) call(refused, "getStatusRC") != 0);
			assertNull(call(refused, "getCertChain"));
			// Repeats setup's call with the right password on the shared vCenter session, after
			// the refused attempt.
			call(FlrApp.configApi(), "setSpServer", vCenter, "localhost", "1500", "ADMIN", "admin", false);
			return null;
		});
	}

	@Test
	public void dataMoverIsRegisteredFoundScheduledAndSetAtRisk() throws Exception {
		FrApiServer.inApp(() -> {
			// Logs on as user hal of VM cfgvm with the agent's password; the config calls take the
			// returned context id.
			String guest = (String) call(FlrApp.guestLogin("cfgvm", "hal", FrApiServer.PASSWORD), "getContextId");
			assertEquals("CFGDC", call(call(FlrApp.session(guest), "getAuthenticationInfo"), "getDcNodeName"));
			// Registers DM, of type DMNODE, for target node CFGDC in domain STANDARD.
			Object configured = call(FlrApp.configApi(), "configDMOnSpServer", guest, true, "CFGDC", "STANDARD",
					list(FlrApp.construct("com.ibm.flr.api.models.NodeInfo", DM, "DMNODE")), "");
			assertEquals((short) 0, call(configured, "getStatusRC"));
			// The admin commands sent are returned; the proxy grant names CFGDC as target and DM
			// as agent.
			assertTrue(call(configured, "getCmdsList").toString().contains("grant proxynode target=CFGDC agent=" + DM));

			Object inquired = call(FlrApp.configApi(), "inquireConfig", guest);
			assertEquals((short) 0, call(inquired, "getStatusRC"));
			assertEquals("STANDARD", call(inquired, "getPolicyDomain"));
			Object node = ((List<?>) call(inquired, "getNodesList")).get(0);
			assertEquals(DM + ":DMNODE", call(node, "getNodeName") + ":" + call(node, "getNodeType"));
			// server known, data mover found; its services are Windows services, not found here
			assertEquals(0x05, (Integer) call(inquired, "getConfiguredBitmap") & 0x0D);

			// With 1 the schedule gets CFGDC as its as-node and DM among its proxy nodes; with 2
			// both are undone again.
			assertEquals((short) 0, call(call(FlrApp.configApi(), "setSchedule", guest, "VM_DAILY", DM, (short) 1), "getStatusRC"));
			Object schedule = schedule(guest);
			assertEquals("CFGDC", call(schedule, "getAsNodeName"));
			assertTrue(((List<?>) call(schedule, "getProxyNodes")).contains(DM));
			assertEquals((short) 0, call(call(FlrApp.configApi(), "setSchedule", guest, "VM_DAILY", DM, (short) 2), "getStatusRC"));
			schedule = schedule(guest);
			assertNull(call(schedule, "getAsNodeName"));
			assertTrue(!((List<?>) call(schedule, "getProxyNodes")).contains(DM));
			// A schedule that does not exist gives status 6432 instead of 0.
			assertEquals((short) 6432, call(call(FlrApp.configApi(), "setSchedule", guest, "NO_SUCH", DM, (short) 1), "getStatusRC"));

			// The first recovery point of the guest's backup supplies a real file space id.
			Object point = ((List<?>) call(call(FlrApp.fileRestoreApi(), "getRecoveryPoints", guest, ""), "getRecoveryPoints")).get(0);
			String fsId = call(point, "getFsId").toString();
			// Mixed input: cfgvm with its fsId is set, while novm with an empty fsId is reported
			// in the same result text instead of failing the call.
			Object result = call(call(FlrApp.configApi(), "setAtRisk", guest, "CUSTOM", "12",
					list(fsInfo("cfgvm", fsId), fsInfo("novm", ""))), "getResult");
			assertTrue(result.toString().contains("file space " + fsId + " of node CFGDC set to CUSTOM"));
			assertTrue(result.toString().contains("vm does not have fsId"));

			// on Linux the data mover's files are cleaned up by the client utility; a failure there is not reported
			assertEquals((short) 0, call(call(FlrApp.configApi(), "removeHost", guest, DM), "getStatusRC"));
			return null;
		});
	}

	@Test
	public void multiServerSetUpRegistersTheVCenterNodesAndSavesTheServer() throws Exception {
		// While this file exists the app runs in multi-server mode, so it is deleted even when an
		// assertion fails.
		File xml = new File(System.getProperty("frapi.tsmvmgui.dir"), "BackupServerConfig.xml");
		FrApiServer.inApp(() -> {
			try {
				// Arguments: session, address, port, admin, password, domain, prefix MS, the
				// vCenter node MSVC and VMCLI node MSVMCLI, then true and false.
				Object done = call(FlrApp.configApi(), "setSpMultiServer", vCenter, "localhost", "1500", "ADMIN", "admin", "STANDARD",
						"MS", list(FlrApp.construct("com.ibm.flr.api.models.NodeInfo", "MSVC", "VCNODE"),
								FlrApp.construct("com.ibm.flr.api.models.NodeInfo", "MSVMCLI", "VMCLINODE")), true, false);
				assertEquals((short) 0, call(done, "getStatusRC"));
				assertTrue(call(done, "getCmdsList").toString().contains("grant proxynode target=MSVC agent=MSVMCLI"));
				Object config = call(call(FlrApp.load("com.ibm.flr.java.api.config.multiserver.BackupServerConfigBean"), "getInstance"),
						"getBackupServerConfig");
				// The server is stored under the upper-case form of the address given, LOCALHOST
				// for localhost.
				Object server = call(config, "getBackupServerByName", "LOCALHOST");
				assertEquals("MS:MSVC:MSVMCLI", call(server, "getPrefix") + ":" + call(server, "getVcNode") + ":" + call(server, "getVmcliNode"));
				// the data mover's client logs on as the VMCLI node with the password kept in the key database
				assertEquals("NODE_PASSWORD_PLACEHOLDER", call(FlrApp.construct("com.ibm.flr.java.util.FlrPasswordUtil"),
						"GetPasswordByType", 0, "MSVMCLI", "TSMCLIWRAPPER"));
			} finally {
				xml.delete();
			}
			return null;
		});
	}

	@Test
	public void verifyConfigReportsTheDataMoverAndMountProxyFromTheAgent() throws Exception {
		FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			// Agent return code 0 for both node types; for the mount proxy the computer name and
			// platform reported are this machine's, since the agent process runs locally.
			assertEquals(0, call(call(api, "verifyConfig", vCenter, "DMNODE"), "getAgentRC"));
			Object proxy = call(api, "verifyConfig", vCenter, "MPNODE");
			assertEquals(0, call(proxy, "getAgentRC"));
			assertEquals(InetAddress.getLocalHost().getHostName(), call(proxy, "getComputerNameLnx"));
			assertEquals(System.getProperty("os.name"), call(proxy, "getPlatformLnx"));
			return null;
		});
	}

	@Test
	public void hostSetUpRegistersTheDataMoversWritesTheirStanzasAndRemovesThem() throws Exception {
		// DSM_DIR must be set in the environment; without it new File(null) throws
		// NullPointerException.
		File client = new File(System.getenv("DSM_DIR"));
		client.mkdirs();
		for (String program : new String[] { "dsmc", "dsmcad", "dsmagent", "dsmutillnx" }) {
			new File(client, program).createNewFile(); // the client's programs, which the services need
		}
		File sys = new File(client, "dsm.sys");
		// frConfig.props is changed by the host set-up and written back from this copy in the
		// finally block.
		Path flrProps = new File(System.getProperty("frapi.tsmvmgui.dir"), "frConfig.props").toPath();
		byte[] flr = Files.readAllBytes(flrProps);
		FrApiServer.inApp(() -> {
			try {
				String guest = (String) call(FlrApp.guestLogin("cfgvm", "hal", FrApiServer.PASSWORD), "getContextId");
				String[] nodes = { "CFGHOST_DM", "CFGHOST_DM2" };
				for (String node : nodes) {
					call(FlrApp.configApi(), "removeHost", guest, node); // what an earlier run may have left
				}
				// configHost registers CFGHOST_DM on the server and sets it up on this host for
				// target CFGDC in STANDARD.
				Object host = call(FlrApp.configApi(), "configHost", guest, true, "CFGDC", "STANDARD", false, "", "",
						list(FlrApp.construct("com.ibm.flr.api.models.NodeInfo", "CFGHOST_DM", "DMNODE")));
				assertEquals((short) 0, call(host, "getStatusRC"));
				assertTrue(call(host, "getCmdsList").toString().contains("grant proxynode target=CFGDC agent=CFGHOST_DM"));
				// queryNode on the guest session's connection returns STANDARD, the domain given
				// above.
				assertEquals("STANDARD", call(FlrApp.construct("com.ibm.flr.java.api.config.ConfigUtils",
						call(FlrApp.session(guest), "getTsmConnection")), "queryNode", "CFGHOST_DM"));
				// the host side alone, for a server given by address and port
				Object dm = call(FlrApp.configApi(), "configDMOnHost", vCenter, "CFGDC", "STANDARD", false, "", "", "localhost",
						"1500", list(FlrApp.construct("com.ibm.flr.api.models.NodeInfo", "CFGHOST_DM2", "DMNODE")));
				assertEquals((short) 0, call(dm, "getStatusRC"));
				List<?> tasks = (List<?>) call(dm, "getTasksList");
				assertEquals(4, tasks.size()); // option files, services, acceptor start, file restore configuration
				for (Object task : tasks) {
					// The task name is the failure message, so a failed step is named in the
					// report.
					assertEquals((String) call(task, "getTaskName"), "successful", call(task, "getTaskState"));
				}
				// Each node has its own SERVERNAME stanza; the second holds the address and port
				// passed to configDMOnHost.
				Map<String, String> first = stanza(sys, "CFGHOST_DM");
				Map<String, String> second = stanza(sys, "CFGHOST_DM2");
				assertEquals("CFGHOST_DM2 localhost 1500 localhost", second.get("NODENAME") + " " + second.get("TCPSERVERADDRESS") + " "
						+ second.get("TCPPORT") + " " + second.get("VMCHOST"));
				// each acceptor gets its own HTTP port, one nothing listens on
				assertTrue(Integer.parseInt(second.get("HTTPPORT")) > Integer.parseInt(first.get("HTTPPORT")));
				// Binding the port and closing it at once shows nothing listens there; a port in
				// use throws BindException.
				new ServerSocket(Integer.parseInt(second.get("HTTPPORT"))).close();
				Object props = call(FlrApp.load("com.ibm.json.java.JSONObject"), "parse",
						call(FlrApp.load("com.ibm.flr.java.api.ConfigJavaApiDSM"), "getFlrPropsFile"));
				assertEquals("CFGHOST_DM2", call(props, "get", "default_dm_nodename"));

				for (String node : nodes) {
					// Removal must clear both the node's stanza and its dsm.<node>.opt file.
					assertEquals((short) 0, call(call(FlrApp.configApi(), "removeHost", guest, node), "getStatusRC"));
					assertTrue(stanza(sys, node).isEmpty());
					assertTrue(!new File(client, "dsm." + node + ".opt").exists());
				}
			} finally {
				Files.write(flrProps, flr);
			}
			return null;
		});
	}

	/** The options of the node's stanza in dsm.sys, by name in upper case. */
	private static Map<String, String> stanza(File sys, String node) throws Exception {
		Map<String, String> options = new HashMap<String, String>();
		String server = null;
		// Lines belong to the stanza of the last SERVERNAME seen: after "SERVERNAME CFGHOST_DM",
		// "TCPPORT 1500" gives TCPPORT=1500, and the SERVERNAME line itself is kept too. Blank
		// lines split to one word and are skipped; node names compare case-sensitively.
		for (String line : Files.readAllLines(sys.toPath())) {
			String[] words = line.trim().split("\\s+", 2);
			server = words[0].equalsIgnoreCase("SERVERNAME") ? words[1] : server;
			if (node.equals(server) && words.length == 2) {
				options.put(words[0].toUpperCase(), words[1]);
			}
		}
		return options;
	}

	/** Schedule VM_DAILY of target node CFGDC as the server has it now. */
	private static Object schedule(String contextId) throws Exception {
		// Queries VM_DAILY of CFGDC in STANDARD through the guest session's server connection,
		// with locale en-US.
		return call(FlrApp.construct("com.syrerio.tsm.unifrecov.jaxrs.SchedulesDataQueries", "en-US",
				call(FlrApp.session(contextId), "getTsmConnection")), "getSchedule", "STANDARD", "CFGDC", "VM_DAILY");
	}

	private static Object fsInfo(String vm, String fsId) throws Exception {
		Object info = FlrApp.construct("com.ibm.flr.api.models.FsInfo");
		call(info, "setVmName", vm);
		call(info, "setFsId", fsId);
		return info;
	}
}
