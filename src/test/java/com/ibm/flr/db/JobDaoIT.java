/*
 * Each test creates the app's DAOs and models by class name inside the app's class loader and
 * drives them only through reflective calls. A test saves a job, saves child records with the job
 * as owner (and the directory too for failed or excluded files), then queries by job id, task id,
 * user, context id or time. Records are keyed by the instance's random taskId, and JUnit builds a
 * new instance for each test method, so each test matches only its own rows.
 */
package com.ibm.flr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Saves the job records the workers write through the deployed app's DAOs and reads them back by
 * the keys the callers use.
 */
public class JobDaoIT {

	/**
	 * Used as task id and also as user name, context id and mount user, so the lookups by those
	 * keys match only this test's records.
	 */
	private final String taskId = UUID.randomUUID().toString();

	@Test
	public void baClientBackupKeepsFailedAndExcludedFilesUnderTheirDirectory() throws Exception {
		FrApiServer.inApp(() -> {
			Object dao = FrApiServer.create("com.ibm.flr.db.dao.BaClientBackupDao");
			// The returned job is what later saves receive as owner; its getJobId is the generated
			// key read back below.
			Object job = call(dao, "saveBackupJobInfo", model("BaClientBackupJobInfo", "TaskId", taskId, "Status", "Running"));
			Object dir = call(dao, "saveBackupDirStatusInfo", model("BaClientDirBackupStatusInfo", "Status", "Running",
					"FileItem", item("/fs", "/a/", "dir", true)), job);
			// Two entries under the directory that differ in return code: the one with 185 is the
			// one getExcludedObjectsByTaskId returns at the end, the one with 106 is not.
			call(dao, "saveDirBackupFileFailInfo", model("BaClientFileBackupStatusInfo", "ReturnCode", (short) 106,
					"FileItem", item("/fs", "/a/dir/", "failed", false)), dir, job);
			call(dao, "saveDirBackupFileFailInfo", model("BaClientFileBackupStatusInfo", "ReturnCode", (short) 185,
					"FileItem", item("/fs", "/a/dir/", "excluded", false)), dir, job);
			// A file saved on the job itself, not under a directory; the getBackupFilesFromJobInfo
			// list below holds only this one.
			Object file = call(dao, "saveBackupFileStatusInfo", model("BaClientFileBackupStatusInfo", "Status", "Running",
					"FileItem", item("/fs", "/b/", "file", false)), job);
			// Saving the same object again after a status change updates its row: the file list
			// still has one entry, now Failed.
			call(file, "setStatus", "Failed");
			call(dao, "saveBackupFileStatusInfo", file, job);
			// After this update the directory query returns it with the flag true but not with
			// false.
			call(dir, "setStatus", "Failed");
			call(dao, "saveBackupDirStatusInfo", dir, job);

			Object read = call(dao, "getBackupJobInfoByID", call(job, "getJobId"));
			assertEquals(taskId, call(read, "getTaskId"));
			List<?> files = (List<?>) call(dao, "getBackupFilesFromJobInfo", read);
			assertEquals(1, files.size());
			assertEquals("Failed", call(files.get(0), "getStatus"));
			assertEquals(0, ((List<?>) call(dao, "getBackupDirectoriesFromJobInfo", read, false)).size());
			assertEquals(1, ((List<?>) call(dao, "getBackupDirectoriesFromJobInfo", read, true)).size());
			// With true the job's file list holds all three entries, the file plus the two under
			// the directory; with false only the file: 3 versus 1.
			Object withErrors = ((List<?>) call(dao, "getBackupJobInfoByTaskId", taskId, true)).get(0);
			assertEquals(3, ((List<?>) call(withErrors, "getBaClientFileBackupStatusInfoList")).size());
			Object withoutErrors = ((List<?>) call(dao, "getBackupJobInfoByTaskId", taskId, false)).get(0);
			assertEquals(1, ((List<?>) call(withoutErrors, "getBaClientFileBackupStatusInfoList")).size());
			// Only the entry saved with return code 185 comes back, under its name.
			List<?> excluded = (List<?>) call(dao, "getExcludedObjectsByTaskId", taskId);
			assertEquals(1, excluded.size());
			assertEquals("excluded", call(excluded.get(0), "getName"));
			return null;
		});
	}

	@Test
	public void restoreJobIsFoundByItsSessionMountStateAndTimeWithItsFiles() throws Exception {
		FrApiServer.inApp(() -> {
			Object dao = FrApiServer.create("com.ibm.flr.db.dao.RestoreDao");
			// The user name is the task id too, so the user, VM and mount lookup finds just this
			// job.
			Object job = call(dao, "saveRestoreJobInfo", model("RestoreJobInfo", "TaskId", taskId, "UserName", taskId,
					"VmName", "vm1", "MountId", "7", "Status", "Running"));
			Object fileInfo = FrApiServer.create("com.ibm.flr.api.models.FileInfo");
			// Path and name are kept apart; the history read below returns the name unchanged.
			call(fileInfo, "setPath", "C:\\data\\");
			call(fileInfo, "setName", "report.doc");
			call(dao, "saveRestoreFileStatusInfo", model("FileRestoreStatusInfo", "Status", "Running", "FileItem", fileInfo), job);

			assertEquals(taskId, call(call(dao, "getRestoreJobInfoByID", call(job, "getJobId")), "getTaskId"));
			// The status list acts as a filter: Running or Starting matches the Running job, while
			// a list of Success alone finds nothing.
			assertEquals(1, ((List<?>) call(dao, "getRestoreJobInfoByUserVMMountIdStatus", taskId, "vm1", "7",
					new ArrayList<String>(Arrays.asList("Running", "Starting")))).size());
			assertEquals(0, ((List<?>) call(dao, "getRestoreJobInfoByUserVMMountIdStatus", taskId, "vm1", "7",
					new ArrayList<String>(Arrays.asList("Success")))).size());
			// With the user unique to this test, the list's first job is this one; empty strings
			// are passed for both time bounds.
			Object history = ((List<?>) call(dao, "getRestoreJobInfoByVMUserTimeBetween", "vm1", taskId, "", "")).get(0);
			Object file = ((List<?>) call(history, "getFileRestoreStatusInfoList")).get(0);
			assertEquals("report.doc", call(call(file, "getFileItem"), "getName"));
			return null;
		});
	}

	@Test
	public void searchFilesAreReadSinceTheLastFileIdAndDeletedWithTheSession() throws Exception {
		FrApiServer.inApp(() -> {
			Object dao = FrApiServer.create("com.ibm.flr.db.dao.SearchDao");
			Object job = call(dao, "saveSearchJobInfo", model("SearchJobInfo", "TaskId", taskId, "ContextId", taskId, "Status", "Running"));
			List<Object> ids = new ArrayList<Object>();
			// Saved in order a, b, c; each save returns the record whose getSearchId is kept for
			// the since-query.
			for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
				Object fileInfo = FrApiServer.create("com.ibm.flr.api.models.FileInfo");
				call(fileInfo, "setName", name);
				ids.add(call(call(dao, "saveSearchFileInfo", model("SearchFileInfo", "TaskId", taskId, "FileFound", fileInfo), job), "getSearchId"));
			}
			Object read = call(dao, "getSearchJobInfoByTaskID", taskId);
			// Asking from a.txt's id gives 2 records with b.txt first, so the id given is itself
			// left out.
			List<?> since = (List<?>) call(dao, "getSearchFilesFromJobSinceFileId", read, ids.get(0));
			assertEquals(2, since.size());
			assertEquals("b.txt", call(call(since.get(0), "getFileFound"), "getName"));
			// The context id was set equal to the task id, so this removes the job and the task id
			// lookup then yields null.
			call(dao, "deleteSearchJobInfoByContextID", taskId);
			assertNull(call(dao, "getSearchJobInfoByTaskID", taskId));
			return null;
		});
	}

	@Test
	public void vmBackupAndRestoreJobsAreUpdatedInPlaceAndFoundByTaskAndTime() throws Exception {
		FrApiServer.inApp(() -> {
			Object backupDao = FrApiServer.create("com.ibm.flr.db.dao.BackupDao");
			// A two-name VM list is stored with the job and must come back equal and in the same
			// order.
			Object backup = call(backupDao, "saveBackupJobInfo", model("BackupJobInfo", "TaskId", taskId, "Status", "Running",
					"VmNameList", new ArrayList<String>(Arrays.asList("vm1", "vm2"))));
			// Saving the returned object again after setting Success changes the same row; the
			// task query still finds exactly one job.
			call(backup, "setStatus", "Success");
			call(backupDao, "saveBackupJobInfo", backup);
			List<?> backups = (List<?>) call(backupDao, "getBackupJobInfoByTaskID", taskId);
			assertEquals(1, backups.size());
			assertEquals("Success", call(backups.get(0), "getStatus"));
			assertEquals(Arrays.asList("vm1", "vm2"), call(backups.get(0), "getVmNameList"));
			// Other jobs may fall in the range, so only membership of this task id is checked.
			assertTrue(taskIds((List<?>) call(backupDao, "getBackupJobInfoByTimeBetween", "", "")).contains(taskId));

			Object restoreDao = FrApiServer.create("com.ibm.flr.db.dao.RestoreVMDao");
			// The list holds Long values, so comparing with Arrays.asList(42L) works; an int 42
			// would box to Integer and not be equal.
			call(restoreDao, "saveRestoreVMJobInfo", model("RestoreVMJobInfo", "TaskId", taskId, "Status", "Running",
					"BackupIdList", new ArrayList<Long>(Arrays.asList(42L))));
			List<?> restores = (List<?>) call(restoreDao, "getRestoreVMJobInfoByTaskId", taskId);
			assertEquals(Arrays.asList(42L), call(restores.get(0), "getBackupIdList"));
			assertTrue(taskIds((List<?>) call(restoreDao, "getRestoreVMJobInfoByTimeBetween", "", "")).contains(taskId));
			return null;
		});
	}

	@Test
	public void defenderJobsAreReloadedWithTheirVmsAndFoundByTaskId() throws Exception {
		FrApiServer.inApp(() -> {
			Object backupDao = FrApiServer.create("com.ibm.flr.db.dao.DefenderBackupVMsDao");
			Object backup = call(backupDao, "saveDefenderBackupVMsJobInfo", model("DefenderBackupVMsJobInfo", "TaskId", taskId,
					"Status", "Running", "VmNameList", new ArrayList<String>(Arrays.asList("vm1", "vm2"))));
			// The job is read back by id, and the reloaded object, not the one save returned, is
			// changed and saved again.
			Object reloaded = call(backupDao, "getDefenderBackupVMsJobInfoByID", call(backup, "getJobId"));
			assertEquals(Arrays.asList("vm1", "vm2"), call(reloaded, "getVmNameList"));
			call(reloaded, "setStatus", "Success");
			call(backupDao, "saveDefenderBackupVMsJobInfo", reloaded);
			List<?> backups = (List<?>) call(backupDao, "getDefenderBackupVMsJobInfoByTaskID", taskId);
			assertEquals(1, backups.size());
			assertEquals("Success", call(backups.get(0), "getStatus"));
			assertEquals(Arrays.asList("vm1", "vm2"), call(backups.get(0), "getVmNameList"));

			Object restoreDao = FrApiServer.create("com.ibm.flr.db.dao.DefenderRestoreVMDao");
			Object restore = call(restoreDao, "saveDefenderRestoreVMJobInfo", model("DefenderRestoreVMJobInfo", "TaskId", taskId,
					"Status", "Running", "VmName", "vm1"));
			assertEquals("vm1", call(call(restoreDao, "getDefenderRestoreVMJobInfoByID", call(restore, "getJobId")), "getVmName"));
			List<?> restores = (List<?>) call(restoreDao, "getDefenderRestoreVMJobInfoByTaskId", taskId);
			assertEquals(1, restores.size());
			assertEquals("vm1", call(restores.get(0), "getVmName"));
			return null;
		});
	}

	@Test
	public void mountHistoryIsFoundByBackupAndUserUntilDeleted() throws Exception {
		FrApiServer.inApp(() -> {
			Object dao = FrApiServer.create("com.ibm.flr.db.dao.MountInfoHistoryDao");
			Object history = call(dao, "saveMountInfoHistory", model("MountInfoHistory", "BackupId", "42", "MountUser", taskId,
					"MountId", "7", "Status", "Running"));
			call(history, "setPercentComplete", 100);
			call(dao, "saveMountInfoHistory", history);
			List<?> found = (List<?>) call(dao, "getMountInfoHistoryByBackupAndUser", "42", taskId);
			assertEquals(1, found.size());
			// The expected 100 boxes to Integer, so this passes only when the getter's value also
			// boxes to Integer 100.
			assertEquals(100, call(found.get(0), "getPercentComplete"));
			call(dao, "deleteMountInfoHistory", found.get(0));
			assertEquals(0, ((List<?>) call(dao, "getMountInfoHistoryByBackupAndUser", "42", taskId)).size());
			return null;
		});
	}

	/** Creates a model of com.ibm.flr.api.models and calls set + name with each value. */
	private static Object model(String className, Object... nameValuePairs) throws Exception {
		Object model = FrApiServer.create("com.ibm.flr.api.models." + className);
		// Pairs are read two at a time; an odd count makes the last value's index run past the
		// array and throws.
		for (int i = 0; i < nameValuePairs.length; i += 2) {
			// The setter is found by name and argument count; Method.invoke unboxes the value, and
			// a value of a type the parameter cannot take fails with IllegalArgumentException.
			call(model, "set" + nameValuePairs[i], nameValuePairs[i + 1]);
		}
		return model;
	}

	private static Object item(String filesystem, String path, String name, boolean isDir) throws Exception {
		return model("BaClientBackupObject", "Filesystem", filesystem, "Path", path, "Name", name, "IsDir", isDir);
	}

	private static List<Object> taskIds(List<?> jobs) throws Exception {
		List<Object> ids = new ArrayList<Object>();
		for (Object job : jobs) {
			ids.add(call(job, "getTaskId"));
		}
		return ids;
	}

	/**
	 * When overloads share a name and argument count, FrApiServer.call uses whichever one
	 * getMethods lists first.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		return FrApiServer.call(target, name, args);
	}
}
