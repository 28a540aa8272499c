/*
 * Runs the agent's /ba backup, archive, restore and retrieve endpoints end to end, using files the
 * tests make under target/test-data/ba. Each test signs on through FrApiServer.signOn and passes
 * that contextId to every later call. The backup, restore and retrieve helpers wrap request
 * objects built by object() into a body, POST it, and hand the returned task to finish, so callers
 * always get the ended task and its final taskState. version reads one backup's id and date from
 * /ba/query/backups so that a restore can name that version. Each folder gets a unique name, but a
 * dsm.sys written into $DSM_DIR stays there for the tests that run later.
 */
package com.ibm.flr.rest.api;

import static com.ibm.flr.rest.api.BaClientQueryIT.call;
import static com.ibm.flr.rest.api.BaClientQueryIT.client;
import static com.ibm.flr.rest.api.BaClientQueryIT.finish;
import static com.ibm.flr.rest.api.BaClientQueryIT.folder;
import static com.ibm.flr.rest.api.BaClientQueryIT.object;
import static com.ibm.flr.rest.api.BaClientQueryIT.values;
import static com.ibm.flr.rest.api.BaClientQueryIT.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.json.JsonObject;

import org.junit.Test;

/**
 * Backups, archives, restores and retrieves of files made by the tests, as tasks, and the queries
 * of what the agent stored.
 */
public class BaClientBackupRestoreIT {

	/** Backs the files up and returns the ended task. */
	static JsonObject backup(String contextId, String type, File... files) throws Exception {
		// Joins one object per file with commas and no leading comma, so two files give
		// [{...},{...}] and no files give an empty objectList.
		StringBuilder list = new StringBuilder();
		for (File file : files) {
			list.append(list.length() == 0 ? "" : ",").append(object("filesystem", file, ""));
		}
		// The POST only starts the task; finish waits for it to end. type goes into the body
		// unescaped, for example "selective" or "incremental".
		return finish(contextId, call("POST", "/ba/backup", contextId, "{\"backupType\":\"" + type + "\",\"objectList\":[" + list + "]}"));
	}

	@Test
	public void backupsKeepVersionsAndTheirHistory() throws Exception {
		File dir = folder("a.txt", "one", "b.txt", "two");
		File a = new File(dir, "a.txt");
		String contextId = FrApiServer.signOn();
		// Two files of 3 bytes each ("one" and "two"), which is why 6 bytes are expected below.
		JsonObject task = backup(contextId, "selective", a, new File(dir, "b.txt"));
		assertEquals("Success", task.getString("taskState"));
		JsonObject job = call("GET", "/Tasks/" + task.getString("taskId") + "/Data", contextId, null).getJsonArray("backupJobInfoList")
				.getJsonObject(0);
		assertEquals(2, job.getInt("totalCompletedFiles"));
		assertEquals(6, job.getInt("totalBytesTransferred"));

		// Grows a.txt from 3 to 6 bytes, so the incremental backup of the folder gives it a second
		// version with a different size.
		write(a, "three!");
		assertEquals("Success", backup(contextId, "incremental", dir).getString("taskState"));
		JsonObject versions = call("POST", "/ba/query/backups", contextId, object("fileSpace", a, ""));
		// Versions come newest first: the active 6-byte "three!" and then the inactive 3-byte
		// "one". values strips the quotes, so booleans and numbers compare as strings.
		assertEquals(Arrays.asList("true", "false"), values(versions, "objectList", "isActiveBackup"));
		assertEquals(Arrays.asList("6", "3"), values(versions, "objectList", "size"));
		assertTrue(values(call("GET", "/ba/query/filespaces", contextId, null), "fileSpaces", "fileSpace").contains("/"));
		// With inactive and latest both true, one entry per file is expected, carrying its newest
		// size: a.txt 6 and b.txt 3.
		JsonObject latest = call("POST", "/ba/query/direntries", contextId, "{\"fileSpace\":\"/\",\"fsId\":1,\"codePage\":\"MBCS\",\"path\":\""
				+ dir + "\",\"inactive\":true,\"latest\":true,\"noRoot\":false}");
		assertEquals(Arrays.asList("/a.txt", "/b.txt"), values(latest, "objectList", "name"));
		assertEquals(Arrays.asList("6", "3"), values(latest, "objectList", "size"));
	}

	@Test
	public void filesThatTheClientExcludesAreListedForTheTask() throws Exception {
		File dir = folder("keep.txt", "k", "skip.tmp", "s");
		// Replaces the client's dsm.sys with an EXCLUDE rule for this folder's *.tmp files, so
		// keep.txt is backed up and skip.tmp is listed as excluded.
		write(client("dsm.sys"), "SERVERNAME STANDIN\n   EXCLUDE " + dir + "/*.tmp\n");
		String contextId = FrApiServer.signOn();
		JsonObject task = backup(contextId, "incremental", dir);
		JsonObject excluded = call("GET", "/ba/query/excludedObjects/" + task.getString("taskId"), contextId, null);
		assertEquals(Arrays.asList("/skip.tmp"), values(excluded, "excludedObjectList", "name"));
		// The same query with api-version=1.1.0 is answered with statusRC 2064, as
		// /ba/query/filespaces is in BaClientQueryIT.
		assertEquals(2064, call("GET", "/ba/query/excludedObjects/" + task.getString("taskId") + "?api-version=1.1.0", contextId, null)
				.getInt("statusRC"));
	}

	@Test
	public void restoreBringsBackAVersionInPlaceOrElsewhere() throws Exception {
		File dir = folder("a.txt", "old");
		File a = new File(dir, "a.txt");
		String contextId = FrApiServer.signOn();
		backup(contextId, "selective", a);
		write(a, "newer");
		backup(contextId, "selective", a);
		// Two selective backups give two versions. Index 1 in the newest-first list is the first
		// one, holding "old".
		String version = version(contextId, a, 1);

		// Without overwrite, the existing file keeps its "newer" text.
		restore(contextId, false, object("fileSpace", a, version));
		assertEquals("newer", new String(Files.readAllBytes(a.toPath())));
		assertEquals("Success", restore(contextId, true, object("fileSpace", a, version)).getString("taskState"));
		assertEquals("old", new String(Files.readAllBytes(a.toPath())));
		File elsewhere = new File(dir, "elsewhere");
		// version's keys start with a comma, so alternateLocation is added after them in the same
		// way. The file then appears as elsewhere/a.txt.
		restore(contextId, false, object("fileSpace", a, version + ",\"alternateLocation\":\"" + elsewhere + "\""));
		assertEquals("old", new String(Files.readAllBytes(new File(elsewhere, "a.txt").toPath())));
	}

	@Test
	public void aDirectoryIsRestoredWithAnEmptyPointInTimeAndAnEmptyRequestFails() throws Exception {
		File dir = folder("sub/a.txt", "one");
		File sub = new File(dir, "sub");
		String contextId = FrApiServer.signOn();
		backup(contextId, "incremental", sub);
		// Index 0 is the newest version of the folder entry sub itself, not of a.txt.
		String version = version(contextId, sub, 0);
		new File(sub, "a.txt").delete();
		// An empty pointInTime still brings back the deleted a.txt with its text.
		restore(contextId, true, object("fileSpace", sub, version + ",\"pointInTime\":\"\""));
		assertEquals("one", new String(Files.readAllBytes(new File(sub, "a.txt").toPath())));
		// An empty objectList is refused at once with statusRC 109, so there is no task to wait
		// for.
		assertEquals(109, call("POST", "/ba/restore", contextId, "{\"overwrite\":true,\"objectList\":[]}").getInt("statusRC"));
	}

	/** The backup id and date of a version of the file (its index, newest first), as keys of a request object. */
	private static String version(String contextId, File file, int index) throws Exception {
		// The empty extra part means the query returns every version of the file. An index past
		// the end of the list makes getJsonObject throw.
		JsonObject found = call("POST", "/ba/query/backups", contextId, object("fileSpace", file, "")).getJsonArray("objectList").getJsonObject(index);
		// The result begins with a comma so that it can be passed as the more argument of
		// object(). backupId is copied as the JSON number's text.
		return ",\"backupId\":" + found.getJsonNumber("backupId") + ",\"backupDate\":\"" + found.getString("backupDate") + "\"";
	}

	private static JsonObject restore(String contextId, boolean overwrite, String object) throws Exception {
		// Same body shape as backup; overwrite is written as true or false.
		return finish(contextId, call("POST", "/ba/restore", contextId, "{\"overwrite\":" + overwrite + ",\"objectList\":[" + object + "]}"));
	}

	@Test
	public void archivePackagesAreListedAndRetrieved() throws Exception {
		File dir = folder("a.txt", "1", "b.txt", "22");
		// The folder's unique name makes the description unique to this run, so the package list
		// can be checked for it.
		String description = "package " + dir.getName();
		String contextId = FrApiServer.signOn();
		assertEquals("Success", finish(contextId, call("POST", "/ba/archive", contextId, "{\"archiveDescription\":\"" + description
				+ "\",\"objectList\":[" + object("filesystem", dir, "") + "]}")).getString("taskState"));
		assertTrue(values(call("GET", "/ba/query/archivePackages", contextId, null), "archiveDescriptionList", "archiveDescription")
				.contains(description));
		long start = System.currentTimeMillis();
		assertEquals(0, call("DELETE", "/ba/query/archivePackages", contextId, null).getInt("statusRC"));
		// The DELETE must return statusRC 0 within 10 seconds. The archive queries after it still
		// use this description.
		assertTrue(System.currentTimeMillis() - start < 10000);
		String archive = ",\"archiveDescription\":\"" + description + "\"";
		JsonObject fileSpaces = call("POST", "/ba/query/archiveFilespaces", contextId, "{\"codePage\":\"MBCS\"" + archive + "}");
		assertEquals(Arrays.asList("/"), values(fileSpaces, "archiveInfoList", "fileSpace"));
		// Adds the fsId the server reports for "/", so archive now holds both the description and
		// fsId keys for the object queries.
		archive += ",\"fsId\":" + values(fileSpaces, "archiveInfoList", "fsId").get(0);
		// The name "*" matches every object archived from the folder, giving a.txt and b.txt in
		// that order.
		JsonObject objects = call("POST", "/ba/query/archiveobjects", contextId, object("fileSpace", new File(dir, "*"), archive));
		assertEquals(Arrays.asList("/a.txt", "/b.txt"), values(objects, "archiveObjectsInfoList", "name"));

		List<String> ids = values(objects, "archiveObjectsInfoList", "archiveId");
		File b = new File(dir, "b.txt");
		b.delete();
		// ids follow the list order, so index 1 is b.txt. Overwrite is false because the file was
		// just deleted.
		retrieve(contextId, false, object("fileSpace", b, archive + ",\"archiveId\":" + ids.get(1)));
		assertEquals("22", new String(Files.readAllBytes(b.toPath())));
		File elsewhere = new File(dir, "elsewhere");
		// Index 0 is a.txt, written to the alternate location with overwrite true; its text "1" is
		// expected there.
		retrieve(contextId, true, object("fileSpace", new File(dir, "a.txt"), archive + ",\"archiveId\":" + ids.get(0)
				+ ",\"alternateLocation\":\"" + elsewhere + "\""));
		assertEquals("1", new String(Files.readAllBytes(new File(elsewhere, "a.txt").toPath())));
	}

	private static JsonObject retrieve(String contextId, boolean overwrite, String object) throws Exception {
		// Same body shape as restore, sent to /ba/retrieve.
		return finish(contextId, call("POST", "/ba/retrieve", contextId, "{\"overwrite\":" + overwrite + ",\"objectList\":[" + object + "]}"));
	}
}
