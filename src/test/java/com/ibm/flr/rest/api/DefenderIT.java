/*
 * Tests the /defender endpoints over HTTP. request builds the authentication body, session returns
 * a contextId, run starts a backup or restore and waits for it through FrApiServer.finish, data
 * reads the task's progress row, and backups keeps only one VM's entries from the query list.
 * Virtual machines are folders under VMS with unique names made by vm, and size sums their file
 * bytes so that transfer counts can be compared. One test starts a second agent with its own node,
 * port and store.
 */
package com.ibm.flr.rest.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;
import com.ibm.flr.FrApiServer.Reply;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.Test;

/**
 * The Defender jobs (/defender) over HTTP against the test agent, on virtual machines made in its
 * store. Sessions go to "localhost", so the plan worker of 127.0.0.1 stays to the other tests.
 */
public class DefenderIT {

	/**
	 * vm creates machines here, and a restore writes the new machine into the same folder.
	 */
	private static final File VMS = new File("target/test-data/store/vms");

	@Test
	public void vmwareAndHypervSessionsSignOnAndOff() throws Exception {
		// With no extra keys, the session reports vchost "vc.local" and the node name.
		JsonObject vmware = authenticate("localhost", FrApiServer.AGENT_HTTP_PORT, "");
		assertTrue(vmware.getBoolean("authenticated"));
		assertEquals("vc.local", vmware.getString("vmchost"));
		assertEquals(FrApiServer.NODE, vmware.getString("nodeName"));
		// A session with hypervisorType hyperv and a datacenter node also authenticates, with
		// statusRC 0.
		JsonObject hyperv = authenticate("localhost", FrApiServer.AGENT_HTTP_PORT,
				",\"hypervisorType\":\"hyperv\",\"datacenterNodeName\":\"" + FrApiServer.NODE + "DC\"");
		assertEquals(0, hyperv.getInt("statusRC"));
		assertTrue(hyperv.getBoolean("authenticated"));

		// Each session is logged off, after which its contextId gets 6417.
		for (JsonObject session : new JsonObject[] { vmware, hyperv }) {
			String contextId = session.getString("contextId");
			assertEquals(0, FrApiServer.http("GET", "/defender/logoff", contextId, null).json.getInt("statusRC"));
			assertEquals(6417, FrApiServer.http("GET", "/defender/query/vm", contextId, null).json.getInt("statusRC"));
		}
	}

	@Test
	public void authenticationChecksItsRequest() throws Exception {
		String port = FrApiServer.AGENT_HTTP_PORT;
		// api-version=9.0.0 is refused with 2064.
		assertEquals(2064, FrApiServer.http("POST", "/defender/authenticate?api-version=9.0.0", null, request("localhost", port, ""))
				.json.getInt("statusRC"));
		// replace changes every occurrence, so both nodeId and nodeAdminId become NOSUCHNODE; the
		// result is 6900.
		assertEquals(6900, post(request("127.0.0.1", port, "").replace(FrApiServer.NODE, "NOSUCHNODE")).getInt("statusRC"));
		// Both a port of 99 and a non-numeric port get 940.
		assertEquals(940, authenticate("localhost", "99", "").getInt("statusRC"));
		assertEquals(940, authenticate("localhost", "port", "").getInt("statusRC"));
		JsonObject wrong = post(request("localhost", port, "").replace(FrApiServer.PASSWORD, "wrong"));
		assertEquals(137, wrong.getInt("statusRC"));
		assertFalse(wrong.getBoolean("authenticated"));

		// a client agent without option VMCHOST can't serve a vmware session
		String node = FrApiServer.NODE + "NV";
		// The second agent's HTTP port is the main one plus 5, for example 8080 gives 8085. A
		// non-numeric port throws here.
		String agentPort = Integer.toString(Integer.parseInt(port) + 5);
		FrApiServer.startAgent("node=" + node, "password=" + FrApiServer.PASSWORD, "httpport=" + agentPort, "tcpport=0",
				"store=target/test-data/store-" + node);
		JsonObject noHost = post(request("127.0.0.1", agentPort, "").replace(FrApiServer.NODE, node));
		// This node refuses the default session with 4372, authenticated false and an empty
		// contextId, but the same request with hypervisorType hyperv is accepted.
		assertEquals(4372, noHost.getInt("statusRC"));
		assertFalse(noHost.getBoolean("authenticated"));
		assertEquals("", noHost.getString("contextId"));
		assertTrue(post(request("127.0.0.1", agentPort, ",\"hypervisorType\":\"hyperv\"").replace(FrApiServer.NODE, node))
				.getBoolean("authenticated"));
	}

	@Test
	public void backupStoresEachVmAndReportsItsProgressRow() throws Exception {
		String a = vm("a", "etc/hostname", "alpha\n", "etc/motd", "hello there\n");
		String b = vm("b", "C/data/report.txt", "quarterly numbers\n");
		String contextId = session("");
		// without backup type and mode: a VMware backup, incremental if there is a full one
		JsonObject task = run(contextId, "/defender/backup", "{\"vmNameList\":[\"" + a + "\",\"" + b + "\"]}");
		assertEquals("Success", task.getString("taskState"));
		JsonObject row = data(contextId, task);
		assertEquals("Success", row.getString("status"));
		assertEquals(2, row.getInt("objectsBackedUp"));
		// Bytes are the sum over both machines: a holds 6 + 12 = 18 bytes and b holds 18, so 36
		// are expected.
		assertEquals(size(a) + size(b), row.getJsonNumber("totalBytesTransferred").longValue());
		// vmNameList is returned in the order it was sent.
		assertEquals("[\"" + a + "\",\"" + b + "\"]", row.getJsonArray("vmNameList").toString());
	}

	@Test
	public void backupChecksItsRequestAndReportsAnUnknownVm() throws Exception {
		String contextId = session("");
		// An empty list and the name "x" both get 6904, and no task starts.
		assertEquals(6904, FrApiServer.http("POST", "/defender/backup", contextId, "{\"vmNameList\":[]}").json.getInt("statusRC"));
		assertEquals(6904, FrApiServer.http("POST", "/defender/backup", contextId, "{\"vmNameList\":[\"x\"]}").json.getInt("statusRC"));

		// a session with the port written "0<port>" finds its plan worker too
		String other = authenticate("LOCALHOST", "0" + FrApiServer.AGENT_HTTP_PORT, "").getString("contextId");
		// An unknown machine still gets a task. The task ends Failed, and its row carries RC 7107
		// and the message.
		JsonObject task = run(other, "/defender/backup", "{\"vmNameList\":[\"nosuchvm\"],\"backupType\":\"VMWAREFULL\",\"mode\":\"IFFULL\"}");
		assertEquals("Failed", task.getString("taskState"));
		JsonObject row = data(other, task);
		assertEquals(7107, row.getInt("RC"));
		assertEquals("No virtual machine nosuchvm", row.getString("lastErrorMessage"));
	}

	@Test
	public void queriesListTheVmsBackupsOfTheDatacenterNode() throws Exception {
		String a = vm("q", "etc/hostname", "query me\n");
		String dcNode = FrApiServer.NODE + "DC";
		String contextId = session(",\"datacenterNodeName\":\"" + dcNode + "\"");
		run(contextId, "/defender/backup", "{\"vmNameList\":[\"" + a + "\"],\"mode\":\"IFFULL\"}");
		// A full backup and then an incremental one of the same machine, both under the datacenter
		// node.
		run(contextId, "/defender/backup", "{\"vmNameList\":[\"" + a + "\"],\"mode\":\"IFINCREMENTAL\"}");

		// An empty path lists active backups only. The incremental backup is the only active one:
		// 1 backup since the full, stored under the datacenter node, with the machine's byte size.
		List<JsonObject> active = backups(contextId, "", a);
		assertEquals(1, active.size());
		assertEquals("INCREMENTAL", active.get(0).getString("vmBackupType"));
		assertEquals(1, active.get(0).getInt("vmInfoBackupsSinceFull"));
		assertEquals(dcNode, active.get(0).getString("nodeName"));
		assertEquals(size(a), active.get(0).getJsonNumber("vmSize").longValue());
		// A "/name" path lists every backup, oldest first: the full backup, now inactive, and then
		// the incremental one.
		List<JsonObject> all = backups(contextId, "/" + a, a);
		assertEquals(2, all.size());
		assertEquals("FULL", all.get(0).getString("vmBackupType"));
		assertFalse(all.get(0).getBoolean("isActiveBackup"));

		assertTrue(backups(contextId, "/nosuchvm", "nosuchvm").isEmpty());
		// A 76-character name is refused with 6904.
		assertEquals(6904, FrApiServer.http("GET", "/defender/query/vm/" + "v".repeat(76), contextId, null).json.getInt("statusRC"));
		// A session without datacenterNodeName sees none of these backups.
		assertTrue(backups(session(""), "", a).isEmpty());
	}

	@Test
	public void restoreMakesTheBackedUpVmUnderItsNewName() throws Exception {
		String a = vm("r", "etc/hostname", "restore me\n", "etc/fstab", "/dev/sda1 / ext4\n");
		String contextId = session("");
		run(contextId, "/defender/backup", "{\"vmNameList\":[\"" + a + "\"],\"mode\":\"IFFULL\"}");
		// Only one full backup exists, so index 0 is its backupId.
		long backupId = backups(contextId, "/" + a, a).get(0).getJsonNumber("backupId").longValue();

		JsonObject task = run(contextId, "/defender/restore", "{\"vmName\":\"" + a + "\",\"backupId\":" + backupId + ",\"newVmName\":\""
				+ a + "-new\",\"vmRestoreType\":\"NONINSTANT\"}");
		assertEquals("Success", task.getString("taskState"));
		JsonObject row = data(contextId, task);
		assertEquals("Success", row.getString("status"));
		assertEquals(1, row.getInt("objectsCompleted"));
		assertEquals(size(a), row.getJsonNumber("totalBytesTransferred").longValue());
		// The restored machine under VMS/<name>-new must match the original byte for byte and in
		// total size.
		assertArrayEquals(Files.readAllBytes(new File(VMS, a + "/etc/fstab").toPath()),
				Files.readAllBytes(new File(VMS, a + "-new/etc/fstab").toPath()));
		assertEquals(size(a), size(a + "-new"));
	}

	@Test
	public void restoreChecksItsRequestAndReportsAnUnknownVm() throws Exception {
		String contextId = session("");
		// Expected codes: vmName "x" with an empty newVmName gives 6904, a non-empty newVmName "y"
		// gives 6904, and vmRestoreType INSTANT gives 906.
		assertEquals(6904, restore(contextId, "{\"vmName\":\"x\",\"backupId\":1,\"newVmName\":\"\"}").getInt("statusRC"));
		assertEquals(6904, restore(contextId, "{\"vmName\":\"vm1\",\"backupId\":1,\"newVmName\":\"y\"}").getInt("statusRC"));
		assertEquals(906, restore(contextId, "{\"vmName\":\"vm1\",\"backupId\":1,\"newVmName\":\"\",\"vmRestoreType\":\"INSTANT\"}")
				.getInt("statusRC"));

		// A restore of an unknown machine starts a task that ends Failed, with RC 124 and one
		// failed object, and creates no machine folder.
		JsonObject task = run(contextId, "/defender/restore", "{\"vmName\":\"nosuchvm\",\"backupId\":1,\"newVmName\":\"\"}");
		assertEquals("Failed", task.getString("taskState"));
		JsonObject row = data(contextId, task);
		assertEquals("Failed", row.getString("status"));
		assertEquals(124, row.getInt("RC"));
		assertEquals(1, row.getInt("objectsFailed"));
		assertFalse(new File(VMS, "nosuchvm").exists());
	}

	private static String request(String address, String port, String extra) {
		// The node is used as both nodeId and nodeAdminId. extra must start with a comma to add
		// keys.
		return "{\"nodeId\":\"" + FrApiServer.NODE + "\",\"nodeAdminId\":\"" + FrApiServer.NODE + "\",\"password\":\""
				+ FrApiServer.PASSWORD + "\",\"httpPort\":\"" + port + "\",\"tcpaddress\":\"" + address + "\"" + extra + "}";
	}

	private static JsonObject authenticate(String address, String port, String extra) throws Exception {
		return post(request(address, port, extra));
	}

	private static JsonObject post(String request) throws Exception {
		return FrApiServer.http("POST", "/defender/authenticate", null, request).json;
	}

	private static String session(String extra) throws Exception {
		return authenticate("localhost", FrApiServer.AGENT_HTTP_PORT, extra).getString("contextId");
	}

	private static JsonObject restore(String contextId, String body) throws Exception {
		return FrApiServer.http("POST", "/defender/restore", contextId, body).json;
	}

	/** Makes a machine folder with the given files (path, content, ...); returns its name. */
	private static String vm(String prefix, String... files) throws Exception {
		// A prefix plus nanoTime gives each machine a name that later tests do not reuse.
		String name = "def" + prefix + System.nanoTime();
		for (int i = 0; i < files.length; i += 2) {
			File file = new File(VMS, name + "/" + files[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		return name;
	}

	private static long size(String vm) throws Exception {
		// Sums the lengths of regular files only; folders add nothing.
		return Files.walk(new File(VMS, vm).toPath()).filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
	}

	/** Starts the task and waits until it ends; returns its task info. */
	private static JsonObject run(String contextId, String path, String body) throws Exception {
		// The POST's reply only carries the taskId; finish waits until the task ends and returns
		// its final info.
		return FrApiServer.finish(contextId, FrApiServer.http("POST", path, contextId, body).json.getString("taskId"));
	}

	private static JsonObject data(String contextId, JsonObject task) throws Exception {
		// The task's data is used as the progress row, with status, RC and byte counts.
		return FrApiServer.http("GET", "/Tasks/" + task.getString("taskId") + "/Data", contextId, null).json;
	}

	/** The backups of one VM that GET /defender/query/vm{path} lists. */
	private static List<JsonObject> backups(String contextId, String path, String vm) throws Exception {
		Reply reply = FrApiServer.http("GET", "/defender/query/vm" + path, contextId, null);
		// The query must return statusRC 0. Only entries whose vmname equals vm are kept, in the
		// reply's order.
		assertEquals(0, reply.json.getInt("statusRC"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonValue backup : reply.json.getJsonArray("vmBackupList")) {
			if (vm.equals(backup.asJsonObject().getString("vmname"))) {
				list.add(backup.asJsonObject());
			}
		}
		return list;
	}
}
