/*
 * Exercises the deployed file restore API end to end, calling the app's objects and classes by
 * name through FlrApp.call inside FrApiServer.inApp. The class setup writes files of one Linux
 * machine into the agent's store, logs on to vCenter once and takes three full backups, and the
 * tests share that context id and those backups through the static vCenter field. Guest tests go
 * through asGuest, which logs a machine user on and always logs off in a finally block. withOption
 * appends a line to frConfig.props and reloads it into the session manager, then restores the
 * saved bytes and reloads again.
 */
package com.ibm.flr.java.api;

import static com.ibm.flr.java.api.FlrApp.call;
import static com.ibm.flr.java.api.FlrApp.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file restore calls of FileRestoreJavaApi (FileRestoreJavaApiDSM) in the deployed app, on a
 * Linux virtual machine of the stand-in agent (vms/flrvm) backed up three times at the start.
 */
public class FileRestoreJavaApiIT {

	/**
	 * Used both as the directory under vms/ in the store and as the machine name in every API
	 * call.
	 */
	private static final String VM = "flrvm";
	private static final String PASSWORD = FrApiServer.PASSWORD;
	/**
	 * Set once in backUpTheMachine and read by every test; it stays null until that setup has run.
	 */
	private static String vCenter;

	@BeforeClass
	public static void backUpTheMachine() throws Exception {
		// Must come first: it deploys the app, writes frConfig.props and waits for the vCenter
		// server on port 443 that the login below connects to.
		FlrApp.start();
		// Written before the backups so that all three contain them; later tests check the size of
		// notes.txt and expect search to find report.txt and report-old.txt.
		FlrApp.write("vms/" + VM + "/etc/hosts", "127.0.0.1 " + VM + "\n");
		FlrApp.write("vms/" + VM + "/home/ann/notes.txt", "notes of ann\n");
		FlrApp.write("vms/" + VM + "/home/ann/docs/report.txt", "quarterly report\n");
		FlrApp.write("vms/" + VM + "/home/bob/report-old.txt", "old report\n");
		FrApiServer.inApp(() -> {
			vCenter = FlrApp.vCenterLogin();
			// Three backups, because the mount test takes the three newest backup ids as b1, b2
			// and b3.
			for (int i = 0; i < 3; i++) {
				// FlrApp.backup waits for the task and returns its state, so each backup ends
				// before the next one starts.
				assertEquals("Success", FlrApp.backup(vCenter, VM, FrApiServer.NODE));
			}
			return null;
		});
	}

	@Test
	public void loginsAreCheckedByTheVCenterAndTheAgentAndLogoutEndsTheSession() throws Exception {
		FrApiServer.inApp(() -> {
			Object helper = FlrApp.authHelper();
			Object wrong = call(helper, "getAuthenticatedHelperDpVmRestAPI", "", "localhost", FlrApp.VC_USER, "wrong", "127.0.0.1");
			assertEquals(false, call(wrong, "getAuthenticated"));
			// The cast matters: assertEquals compares boxed values, and a plain 7203 would be an
			// Integer that never equals the Short returned.
			assertEquals((short) 7203, call(wrong, "getStatusRC"));
			assertEquals("", call(wrong, "getContextId"));
			// an answer that is not a vCenter login (404 at another path of the host) lets nobody in
			Object notVCenter = call(helper, "getAuthenticatedHelperDpVmRestAPI", "", "localhost/none?", FlrApp.VC_USER,
					FlrApp.VC_PASSWORD, "127.0.0.1");
			assertEquals(false, call(notVCenter, "getAuthenticated"));

			// The guest session reports the machine's OS type, node name and machine name.
			Object guest = FlrApp.guestLogin(VM, "carl", PASSWORD);
			assertEquals(true, call(guest, "getAuthenticated"));
			assertEquals("LINUX", call(guest, "getVmOsType"));
			assertEquals(FrApiServer.NODE, call(guest, "getDcNodeName"));
			assertEquals(VM, call(guest, "getVmName"));
			Object badGuest = FlrApp.guestLogin(VM, "carl", "wrong");
			assertEquals(false, call(badGuest, "getAuthenticated"));
			assertEquals((short) 6516, call(badGuest, "getStatusRC"));

			String contextId = (String) call(guest, "getContextId");
			Object api = FlrApp.fileRestoreApi();
			// A LOCALHOST or host-name domain prefix gives 6433 and a bare user name gives 6434;
			// only the codes are pinned here.
			assertEquals((short) 6433, call(call(api, "getCredentials", contextId, "host1", "LOCALHOST\\carl", "x"), "getStatusRC"));
			assertEquals((short) 6433, call(call(api, "getCredentials", contextId, "host1", "HOST1\\carl", "x"), "getStatusRC"));
			assertEquals((short) 6434, call(call(api, "getCredentials", contextId, "host1", "carl", "x"), "getStatusRC"));
			// the domain logon of the client utility (its stand-in list of domain users)
			File users = new File(System.getenv("DSM_DIR"), "domain.users");
			users.getParentFile().mkdirs();
			// One line holds domain and user, a tab, then the password; the right password gives 0
			// below and a wrong one gives 137.
			Files.write(users.toPath(), "CORP\\carl\tcarl-pw\n".getBytes("UTF-8"));
			assertEquals((short) 0, call(call(api, "getCredentials", contextId, "host1", "CORP\\carl", "carl-pw"), "getStatusRC"));
			assertEquals((short) 137, call(call(api, "getCredentials", contextId, "host1", "CORP\\carl", "x"), "getStatusRC"));

			// After logout, the session lookup, which does not reset the timer, finds nothing.
			assertEquals((short) 0, call(call(api, "logout", FlrApp.session(contextId), false), "getStatusRC"));
			assertNull(FlrApp.session(contextId));
			return null;
		});
	}

	@Test
	public void machinesAndTheirBackupsAreListedByTheAgent() throws Exception {
		FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			// Lists by the vCenter session, filtered to this machine's name, so exactly one entry
			// is expected.
			List<?> vms = (List<?>) call(call(api, "getVms", vCenter, (byte) 0, VM, ""), "getVmsList");
			assertEquals(1, vms.size());
			assertEquals("LINUX", call(vms.get(0), "getGuestOS"));
			assertEquals("vc.local", call(vms.get(0), "getVmHostServer"));

			List<String> backups = FlrApp.backupIds(vCenter, VM);
			// At least the three setup backups are expected; the list is oldest first.
			assertTrue(backups.size() >= 3);
			// Recovery points are asked for by a guest session, not by the vCenter one.
			String guest = (String) call(FlrApp.guestLogin(VM, "dina", PASSWORD), "getContextId");
			List<?> points = (List<?>) call(call(api, "getRecoveryPoints", guest, ""), "getRecoveryPoints");
			List<String> pointIds = new ArrayList<String>();
			for (Object point : points) {
				pointIds.add(call(point, "getBackupId").toString());
				// Only the newest point, the last in the list, is flagged active; the check
				// compares references.
				assertEquals(point == points.get(points.size() - 1), call(point, "getIsActiveBackup"));
			}
			// Recovery points come in the same order as backupIds, oldest first.
			assertEquals(backups, pointIds);
			String last = backups.get(backups.size() - 1);
			// Filtering by one backup id gives exactly that point; its id is a Long, hence
			// Long.valueOf below.
			List<?> one = (List<?>) call(call(api, "getRecoveryPoints", guest, last), "getRecoveryPoints");
			assertEquals(1, one.size());
			assertEquals(Long.valueOf(last), call(one.get(0), "getBackupId"));

			Set<String> spaces = new TreeSet<String>();
			for (Object space : (List<?>) call(call(api, "getVmFilespaces", guest), "getVmFilespaceList")) {
				// Joining name and machine as name=vm lets a single set check cover both values.
				spaces.add(call(space, "getVmFilespaceName") + "=" + call(space, "getVmName"));
			}
			// The Java literal holds one backslash, so the expected entry is \VMFULL-flrvm=flrvm.
			assertTrue(spaces.contains("\\VMFULL-" + VM + "=" + VM));
			return null;
		});
	}

	@Test
	public void mountsFollowTheMountPointCapReplacementDisconnectAndLogout() throws Exception {
		// Fetched in its own inApp call, before asGuest opens a session of its own.
		List<String> backups = FrApiServer.inApp(() -> FlrApp.backupIds(vCenter, VM));
		// The three newest backups, oldest first; with five backups, for example, these are
		// indices 2, 3 and 4.
		String b1 = backups.get(backups.size() - 3), b2 = backups.get(backups.size() - 2), b3 = backups.get(backups.size() - 1);
		asGuest("dora", (api, guest) -> {
			Object first = call(api, "mount", guest, b1);
			String m1 = (String) call(first, "getMountId");
			Object volume = ((List<?>) call(first, "getMountedVolumes")).get(0);
			// The first volume's mount point is /tsmmount/file_restore/<vm>/<mount id>/0.
			assertEquals("/tsmmount/file_restore/" + VM + "/" + m1 + "/0", call(volume, "getMountPoint"));
			assertEquals("/", call(volume, "getOriginalMountPoint"));
			// Mounting an already mounted backup returns the existing mount id.
			assertEquals(m1, call(call(api, "mount", guest, b1), "getMountId"));
			String m2 = (String) call(call(api, "mount", guest, b2), "getMountId");
			// two mount points per user: the third backup takes the place of the last mounted one
			String m3 = (String) call(call(api, "mount", guest, b3), "getMountId");
			// mountIds sorts numerically, so this order holds whatever order the API returns.
			assertEquals(list(m1, m3), mountIds(api, guest));
			assertFalse(mountIds(api, guest).contains(m2));
			// a mount id given: that mount is dismounted and the backup mounted instead
			Object replaced = call(api, "mount", guest, b2, m3);
			String m4 = (String) call(replaced, "getMountId");
			assertEquals(b2, call(replaced, "getBackupId"));
			assertEquals(list(m1, m4), mountIds(api, guest));
			// a backup mounted by a user with a session is not mounted for another user
			asGuest("olga", (api2, other) -> assertEquals((short) 6855, call(call(api2, "mount", other, b2), "getStatusRC")));
			// the progress of a dismount, then a mount, of the backup: the latest of each is reported
			Object historyDao = FlrApp.construct("com.ibm.flr.db.dao.MountInfoHistoryDao");
			List<Object> progress = new ArrayList<Object>();
			// Two records for b2 and dora: first 60 percent as a dismount, then 40 percent as a
			// mount.
			for (int percent : new int[] { 60, 40 }) {
				Object history = FlrApp.construct("com.ibm.flr.api.models.MountInfoHistory");
				call(history, "setBackupId", b2);
				call(history, "setMountUser", "dora");
				call(history, "setPercentComplete", percent);
				call(history, "setIsDismount", percent == 60);
				progress.add(call(historyDao, "saveMountInfoHistory", history));
			}
			// The mount history gives the mount record (40); the dismount history of m4, which
			// holds b2, gives the dismount record (60).
			assertEquals(40, call(call(api, "getMountHistory", historyDao, b2, "dora"), "getPercentComplete"));
			assertEquals(60, call(call(api, "getDismountHistory", guest, historyDao, m4), "getPercentComplete"));
			// Records are removed so that later history lookups do not see them.
			for (Object history : progress) {
				call(historyDao, "deleteMountInfoHistory", history);
			}

			// the machine allows several mounts: dismount only disconnects, a new mount reconnects
			assertEquals((short) 0, call(call(api, "dismount", guest, m1), "getStatusRC"));
			// The session manager still tracks the mount after the dismount; only its session is
			// dropped.
			Object mount = call(FlrApp.sessionMgr(), "getMountObjById", m1);
			assertEquals("DISCONNECTED", call(mount, "getStateString"));
			assertNull(call(mount, "getSession"));
			assertEquals(list(m1, m4), mountIds(api, guest));
			// Mounting b1 again reuses id m1, and the same mount object goes back to MOUNTED.
			assertEquals(m1, call(call(api, "mount", guest, b1), "getMountId"));
			assertEquals("MOUNTED", call(mount, "getStateString"));
		});
		// logout queues the mount for dismount after the session timeout; the user's next session takes it back
		String[] mountId = new String[1];
		// asGuest logs off after this mount, which queues the mount for dismount.
		asGuest("pia", (api, guest) -> mountId[0] = (String) call(call(api, "mount", guest, b3), "getMountId"));
		// A second session of the same user finds the queued mount.
		asGuest("pia", (api, guest) -> {
			Object mount = call(FlrApp.sessionMgr(), "getMountObjById", mountId[0]);
			assertEquals(true, call(mount, "isInDismountQueue"));
			assertEquals(mountId[0], call(call(api, "mount", guest, b3), "getMountId"));
			assertEquals(false, call(mount, "isInDismountQueue"));
		});
		// once the timeout has passed, the queued mount is dismounted
		withOption("mount_session_timeout_minutes=0", () -> {
			for (int i = 0; i < 50 && FrApiServer.inApp(() -> call(FlrApp.sessionMgr(), "getMountObjById", mountId[0])) != null; i++) {
				Thread.sleep(100);
			}
			asGuest("pia", (api, guest) -> assertFalse(mountIds(api, guest).contains(mountId[0])));
			return null;
		});
	}

	@Test
	public void mountedBackupIsBrowsedByVolumeAndDirectory() throws Exception {
		asGuest("erin", (api, guest) -> {
			// root is where the backup's "/" volume is mounted; guest paths below are root plus
			// the original path.
			String root = mountLatest(api, guest);
			List<?> volumes = (List<?>) call(call(api, "getVmVolumes", guest), "getVolumesList");
			assertEquals(1, volumes.size());
			assertEquals("/", call(volumes.get(0), "getOriginalMountPoint"));

			Object dir = call(api, "getDirEntries", guest, root + "/home/ann", "");
			List<String> entries = new ArrayList<String>();
			for (Object file : (List<?>) call(dir, "getFilesList")) {
				// Each directory is recorded as name/ and each file as name:size.
				entries.add(call(file, "getName") + (Boolean.TRUE.equals(call(file, "getIsDir")) ? "/" : ":" + call(file, "getSize")));
			}
			// The size comes from the store file the backup was taken from; "notes of ann\n" is 13
			// bytes, giving "notes.txt:13". The list order is the order returned.
			assertEquals(list("docs/", "notes.txt:" + new File(FlrApp.STORE, "vms/" + VM + "/home/ann/notes.txt").length()), entries);
			// A missing directory gives status 115.
			assertEquals((short) 115, call(call(api, "getDirEntries", guest, root + "/nothere", ""), "getStatusRC"));
		});
	}

	@Test
	public void searchFindsMatchesInTheMountAndPagesThemBySearchId() throws Exception {
		asGuest("finn", (api, guest) -> {
			// Searches /home/ for "report", which matches files in both ann/docs and bob.
			Object task = call(api, "search", guest, mountLatest(api, guest) + "/home/", "report");
			assertEquals("Success", FlrApp.await(task));
			Object dao = FlrApp.construct("com.ibm.flr.db.dao.SearchDao");
			// Paging from search id 0 returns every match.
			Object found = call(api, "getSearchEntries", guest, dao, call(task, "getTaskId"), 0L);
			Set<String> names = new TreeSet<String>();
			long last = 0;
			for (Object file : (List<?>) call(found, "getFilesList")) {
				names.add((String) call(call(file, "getFileFound"), "getName"));
				// last ends as the highest search id among the matches.
				last = Math.max(last, (Long) call(file, "getSearchId"));
			}
			assertEquals(new TreeSet<String>(list("report.txt", "report-old.txt")), names);
			assertEquals(Long.toString(last), call(found, "getLastFileId"));
			// Paging from the highest id returns nothing more.
			assertEquals(0, ((List<?>) call(call(api, "getSearchEntries", guest, dao, call(task, "getTaskId"), last), "getFilesList")).size());
			// The same task's data read through the REST path with lastFileId=0 also holds both
			// files.
			FrApiServer.Reply reply = FrApiServer.http("GET", "/Tasks/" + call(task, "getTaskId") + "/Data?lastFileId=0", guest, null);
			assertEquals(2, reply.json.getJsonArray("filesList").size());
		});
	}

	@Test
	public void restoreCopiesMountedFilesIntoTheMachineAndIsKeptInItsHistory() throws Exception {
		asGuest("gail", (api, guest) -> {
			String root = mountLatest(api, guest);
			// The id of the first listed mount; restore takes it as an int, hence parseInt.
			String mountId = (String) call(((List<?>) call(call(api, "getMounts", guest), "getMountList")).get(0), "getMountId");
			Object file = FlrApp.construct("com.ibm.flr.api.models.FileInfo");
			call(file, "setPath", root + "/home/ann/");
			call(file, "setName", "notes.txt");
			File restored = new File(FlrApp.STORE, "vms/" + VM + "/restored/notes.txt");
			// Deleted first so that the content check proves this restore wrote the file.
			restored.delete();
			Object task = call(api, "restore", guest, Integer.parseInt(mountId), list(file), "/restored/", true, false);
			assertEquals("Success", FlrApp.await(task));
			assertEquals("notes of ann\n", new String(Files.readAllBytes(restored.toPath()), "UTF-8"));

			Object job = null;
			for (Object j : (List<?>) call(call(api, "getRestoreHistory", guest, FlrApp.construct("com.ibm.flr.db.dao.RestoreDao"), VM,
					"gail", "", ""), "getRestoreJobList")) {
				// Keeps the last job whose task id matches; if none matches, job stays null and
				// the status check fails.
				job = call(task, "getTaskId").equals(call(j, "getTaskId")) ? j : job;
			}
			assertEquals("Success", call(job, "getStatus"));
			// Total bytes equal the restored file's length, 13 for notes.txt.
			assertEquals(restored.length(), call(job, "getTotalBytes"));
			assertEquals("/restored/", call(job, "getAlternateRestoreDirectory"));
		});
	}

	@Test
	public void machineBackupAndRestoreRunAsTasksWithTheirHistory() throws Exception {
		// Machine bkvm is used only by this test.
		FlrApp.write("vms/bkvm/etc/hosts", "127.0.0.1 bkvm\n");
		FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			// The same arguments FlrApp.backup uses, except IFINCREMENTAL.
			Object task = call(api, "backup", vCenter, list("bkvm"), "VMWAREFULL", "IFINCREMENTAL", false, 1, 1, (byte) 0, "",
					FrApiServer.NODE, "");
			assertEquals("Success", FlrApp.await(task));
			Object job = job(call(call(api, "getBackupHistory", vCenter, FlrApp.construct("com.ibm.flr.db.dao.BackupDao"), "", ""),
					"getBackupJobList"), task);
			// One object, whose byte count equals the size of its only file, etc/hosts.
			assertEquals(1, call(job, "getObjectsBackedUp"));
			assertEquals(new File(FlrApp.STORE, "vms/bkvm/etc/hosts").length(), call(job, "getTotalBytesTransferred"));
			// A backup of a machine that does not exist ends Failed.
			assertEquals("Failed", FlrApp.backup(vCenter, "nosuchvm", FrApiServer.NODE));

			List<String> backups = FlrApp.backupIds(vCenter, "bkvm");
			Long last = Long.valueOf(backups.get(backups.size() - 1));
			// Deleted first so that the check below proves the restore wrote the copy.
			new File(FlrApp.STORE, "vms/bkvm-copy/etc/hosts").delete();
			// The lists run in parallel: one machine, its newest backup id and the new machine
			// name.
			task = call(api, "restoreVm", vCenter, list("bkvm"), list(last), list("bkvm-copy"), list(""), "NONINSTANT", "false");
			assertEquals("Success", FlrApp.await(task));
			assertEquals("127.0.0.1 bkvm\n", new String(Files.readAllBytes(new File(FlrApp.STORE, "vms/bkvm-copy/etc/hosts").toPath()), "UTF-8"));
			job = job(call(call(api, "getRestoreVMHistory", vCenter, FlrApp.construct("com.ibm.flr.db.dao.RestoreVMDao"), "", ""),
					"getRestoreVMJobList"), task);
			assertEquals(list("bkvm-copy"), call(job, "getNewVmNameList"));
			assertEquals(list(last), call(job, "getBackupIdList"));
			return null;
		});
	}

	@Test
	public void backupByScheduleTagBacksUpTheTaggedMachinesOnly() throws Exception {
		FlrApp.write("vms/tagvm/etc/hosts", "127.0.0.1 tagvm\n");
		// The tags file beside the machine's directory gives tagvm the tag gold.
		FlrApp.write("vms/tagvm.tags", "gold\n");
		FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			// Backup counts are taken before, so only the change is checked.
			int tagged = FlrApp.backupIds(vCenter, "tagvm").size(), other = FlrApp.backupIds(vCenter, VM).size();
			for (String tag : new String[] { "gold", "silver" }) {
				// An empty machine list selects machines by tag: gold succeeds, while silver, with
				// no tagged machine, fails.
				assertEquals(tag.equals("gold") ? "Success" : "Failed", FlrApp.await(call(api, "backup", vCenter, list(), "VMWAREFULL",
						"IFFULL", false, 1, 1, (byte) 0, tag, FrApiServer.NODE, "")));
			}
			assertEquals(tagged + 1, FlrApp.backupIds(vCenter, "tagvm").size());
			// flrvm is untagged, so its backup count stays the same.
			assertEquals(other, FlrApp.backupIds(vCenter, VM).size());
			return null;
		});
	}

	@Test
	public void mockApiAnswersWhenEnableMockIsSet() throws Exception {
		// The mock applies only while the option is set; withOption removes it afterwards.
		withOption("enable_mock=true", () -> FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			assertEquals("FileRestoreJavaApiMock", api.getClass().getSimpleName());
			Object helper = FlrApp.authHelper();
			Object susan = call(helper, "getAuthenticatedHelper", "SusanVm", "world\\Susan", "P@ssw0rd!", "127.0.0.1", "", "");
			assertEquals(true, call(susan, "getAuthenticated"));
			assertEquals("WINDOWS", call(susan, "getVmOsType"));
			assertEquals((short) 6516, call(call(helper, "getAuthenticatedHelper", "SusanVm", "world\\Susan", "x", "127.0.0.1",
					"", ""), "getStatusRC"));
			String contextId = (String) call(susan, "getContextId");
			// The mock returns the backup id it was given.
			assertEquals("7", call(call(api, "mount", contextId, "7"), "getBackupId"));
			assertEquals("Success", FlrApp.await(call(api, "search", contextId, "C:\\", "fin")));
			return null;
		}));
	}

	/** Runs the work with an option added to frConfig.props, as the session manager reads it. */
	private static void withOption(String option, Callable<?> work) throws Exception {
		// The configuration directory comes from the frapi.tsmvmgui.dir system property.
		File config = new File(System.getProperty("frapi.tsmvmgui.dir"), "frConfig.props");
		// These saved bytes are written back in the finally block, even when the work fails.
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			// ISO-8859-1 maps each byte to one char and back, so the existing bytes are kept as
			// they were.
			Files.write(config.toPath(), (new String(saved, "ISO-8859-1") + option + "\n").getBytes("ISO-8859-1"));
			// The session manager holds the options it last read, so the change needs a reload.
			readOptions();
			work.call();
		} finally {
			Files.write(config.toPath(), saved);
			readOptions();
		}
	}

	/** The work of a virtual machine user's session. */
	private interface GuestWork {
		void run(Object api, String contextId) throws Exception;
	}

	/** Logs the user of the machine on, lists its recovery points, runs the work and logs off. */
	private static void asGuest(String user, GuestWork work) throws Exception {
		FrApiServer.inApp(() -> {
			Object api = FlrApp.fileRestoreApi();
			String contextId = (String) call(FlrApp.guestLogin(VM, user, PASSWORD), "getContextId");
			try {
				call(api, "getRecoveryPoints", contextId, "");
				work.run(api, contextId);
			} finally {
				// In a finally block, so the session ends even when the work throws.
				call(api, "logout", FlrApp.session(contextId), false);
			}
			return null;
		});
	}

	/** Reads frConfig.props into the session manager, as DSMAPI.getDsmApi does. */
	private static void readOptions() throws Exception {
		// getFLRConfig's text is parsed by JSONObject.parse and the result is passed to
		// readAndSetOptions.
		FrApiServer.inApp(() -> call(FlrApp.sessionMgr(), "readAndSetOptions", call(FlrApp.load("com.ibm.json.java.JSONObject"), "parse",
				call(FlrApp.load("com.ibm.flr.java.util.FlrConfigUtils"), "getFLRConfig"))));
	}

	/** Mounts the newest backup for the session and returns the path of its root volume. */
	private static String mountLatest(Object api, String contextId) throws Exception {
		List<String> backups = FlrApp.backupIds(vCenter, VM);
		// backupIds is oldest first, so the last id is the newest backup.
		Object mount = call(api, "mount", contextId, backups.get(backups.size() - 1));
		return (String) call(((List<?>) call(mount, "getMountedVolumes")).get(0), "getMountPoint");
	}

	private static List<String> mountIds(Object api, String contextId) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object mount : (List<?>) call(call(api, "getMounts", contextId), "getMountList")) {
			ids.add((String) call(mount, "getMountId"));
		}
		// Sorted numerically, so "10" comes after "9"; every id must parse as an integer.
		ids.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
		return ids;
	}

	/**
	 * Finds the job with the task's id, or fails with an AssertionError that names the task.
	 */
	private static Object job(Object jobs, Object task) throws Exception {
		for (Object job : (List<?>) jobs) {
			if (call(task, "getTaskId").equals(call(job, "getTaskId"))) {
				return job;
			}
		}
		throw new AssertionError("no job of task " + call(task, "getTaskId"));
	}
}
