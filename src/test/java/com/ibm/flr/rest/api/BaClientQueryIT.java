/*
 * Tests sign-on, local file systems, local search and request checks, and also holds the static
 * helpers that the other /ba tests import. folder and write make test files, object builds one
 * request object as a JSON string, call sends a request through FrApiServer.http and returns the
 * reply's JSON, finish waits for a task, and values collects one key from every object in a reply
 * list. Most calls carry the contextId returned by FrApiServer.signOn. After signoff, or after a
 * request from another User-Agent, that id gets statusRC 6417.
 */
package com.ibm.flr.rest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.Test;

/**
 * Sign-on, the agent's local file systems and local search, and the rules every /ba request
 * rests on. The static helpers serve the other /ba tests too.
 */
public class BaClientQueryIT {

	/** A new folder under target/test-data/ba with the given files (name, text; a name ending in / is a folder). */
	static File folder(String... files) throws Exception {
		// System.nanoTime gives each call its own folder. The absolute path is used because it
		// goes straight into requests as the path the agent sees.
		File dir = new File("target/test-data/ba/" + System.nanoTime()).getAbsoluteFile();
		dir.mkdirs();
		// Arguments come in pairs of name and text; an odd count makes files[i + 1] throw. A name
		// such as sub/c.txt gets its folders through write, and no arguments give an empty folder.
		for (int i = 0; i < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		return dir;
	}

	/** A file of the client's folder, $DSM_DIR (set for the tests' JVM, the agent's too). */
	static File client(String name) {
		// Throws NullPointerException with the message "DSM_DIR" when the variable is not set.
		return new File(Objects.requireNonNull(System.getenv("DSM_DIR"), "DSM_DIR"), name);
	}

	static void write(File file, String text) throws Exception {
		// Creates missing parent folders so nested names work. Files.write replaces any existing
		// content.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject call(String method, String path, String contextId, String body) throws Exception {
		// Returns only the parsed JSON. Tests that need the HTTP status call FrApiServer.http
		// themselves, as the local search test does for its 400. contextId is null for calls made
		// before sign-on.
		return FrApiServer.http(method, path, contextId, body).json;
	}

	/** An object of a request: file space "/" (under key fsKey), its folder and "/name", and more keys. */
	static String object(String fsKey, File file, String more) {
		// For /x/a.txt with more "", this gives
		// {"filesystem":"/","codePage":"MBCS","path":"/x","name":"/a.txt","isDir":false} when
		// fsKey is "filesystem". more must begin with a comma to add keys. Paths are inserted
		// without JSON escaping.
		return "{\"" + fsKey + "\":\"/\",\"codePage\":\"MBCS\",\"path\":\"" + file.getParent() + "\",\"name\":\"/" + file.getName()
				+ "\",\"isDir\":" + file.isDirectory() + more + "}";
	}

	/** Runs a task (the reply of a backup, archive, restore or retrieve) to its end; its final info. */
	static JsonObject finish(String contextId, JsonObject task) throws Exception {
		// Waits on the taskId from the reply that started the task.
		return FrApiServer.finish(contextId, task.getString("taskId"));
	}

	/** The values of a key in the objects of a list of the reply. */
	static List<String> values(JsonObject reply, String list, String key) {
		List<String> found = new ArrayList<String>();
		for (JsonValue item : reply.getJsonArray(list)) {
			// toString gives the value's JSON text, and removing every double quote turns "/a.txt"
			// into /a.txt and the number 6 into "6". The reply's order is kept, and a missing key
			// gives null, which throws here.
			found.add(item.asJsonObject().get(key).toString().replace("\"", ""));
		}
		return found;
	}

	@Test
	public void cadServicesNameTheAgent() throws Exception {
		// Called without a contextId, before any sign-on.
		JsonObject services = call("GET", "/ba/getCADServices", null, null);
		assertTrue(values(services, "services", "clientNodeName").contains(FrApiServer.NODE));
		assertTrue(values(services, "services", "httpPort").contains(FrApiServer.AGENT_HTTP_PORT));
	}

	@Test
	public void signOnChecksItsInputsAndSignOffEndsTheSession() throws Exception {
		// The three %s slots are node id, admin id and password; the HTTP port is fixed.
		String request = "{\"nodeId\":\"%s\",\"nodeAdminId\":\"%s\",\"password\":\"%s\",\"httpPort\":\"" + FrApiServer.AGENT_HTTP_PORT + "\"}";
		String node = FrApiServer.NODE;
		// Without api-version, even valid credentials get 2064. With 1.1.0, an unknown node gets
		// 6900 and a wrong password gets 137 with authenticated false.
		assertEquals(2064, call("POST", "/ba/signon", null, String.format(request, node, node, "secret")).getInt("statusRC"));
		assertEquals(6900, call("POST", "/ba/signon?api-version=1.1.0", null, String.format(request, node + "X", node, "secret")).getInt("statusRC"));
		JsonObject refused = call("POST", "/ba/signon?api-version=1.1.0", null, String.format(request, node, node, "wrong"));
		assertEquals(137, refused.getInt("statusRC"));
		assertFalse(refused.getBoolean("authenticated"));

		String contextId = FrApiServer.signOn();
		assertEquals(0, call("GET", "/ba/signoff", contextId, null).getInt("statusRC"));
		// The contextId that was signed off is refused with 6417.
		assertEquals(6417, call("GET", "/ba/query/filespaces", contextId, null).getInt("statusRC"));
	}

	@Test
	public void localFileSystemsAndDirectoriesComeFromTheDisk() throws Exception {
		File dir = folder("a.txt", "1", "b.txt", "22", "sub/c.txt", "333");
		String contextId = FrApiServer.signOn();
		assertTrue(values(call("GET", "/ba/query/localFilesystems", contextId, null), "fileSystems", "fileSystemName").contains("/"));
		String request = "{\"localFileSystem\":\"/\",\"path\":\"" + dir + "\"}";
		// localDirentries returns only the folder /sub. allLocalDirentries returns files and
		// folders by name, with b.txt at index 1 and its 2 bytes.
		assertEquals(Arrays.asList("/sub"), values(call("POST", "/ba/query/localDirentries", contextId, request), "objectList", "name"));
		JsonObject all = call("POST", "/ba/query/allLocalDirentries", contextId, request);
		assertEquals(Arrays.asList("/a.txt", "/b.txt", "/sub"), values(all, "objectList", "name"));
		assertEquals("2", values(all, "objectList", "fileSize").get(1));
	}

	@Test
	public void localSearchFindsFilesFiltersOnDateAndCancels() throws Exception {
		File dir = folder("a.txt", "1", "old.txt", "2", "sub/c.txt", "3", "d.log", "4");
		// Sets a fixed modification time, shown in the trailing comment, that falls inside the
		// 2020-01-01 to 2020-01-10 window used below.
		new File(dir, "old.txt").setLastModified(1578225600000L); // 2020-01-05
		String contextId = FrApiServer.signOn();
		// Format slots: startPath, filterOnDate, beginDate, endDate.
		String request = "{\"localFileSystemsList\":[{\"localFileSystem\":\"/\"}],\"startPath\":\"%s\",\"searchString\":\"*.txt\","
				+ "\"type\":\"FILE\",\"subDir\":true,\"filterOnDate\":\"%s\",\"beginDate\":\"%s\",\"endDate\":\"%s\",\"searchLimit\":0}";
		// *.txt with subDir true finds c.txt inside sub and leaves out d.log.
		assertEquals(Arrays.asList("/a.txt", "/old.txt", "/c.txt"), search(contextId, String.format(request, dir, "", "", "")));
		assertEquals(Arrays.asList("/old.txt"), search(contextId, String.format(request, dir, "MOD", "2020-01-01", "2020-01-10")));
		// beginDate after endDate gives HTTP status 400, read from Reply.status instead of the
		// JSON.
		assertEquals(400, FrApiServer.http("POST", "/ba/search/localfilesystems", contextId,
				String.format(request, dir, "MOD", "2020-01-11", "2020-01-10")).status);

		// A search started at /usr is still running when it is cancelled 500 ms later, so the
		// DELETE reports CANCELLED.
		assertEquals(0, call("POST", "/ba/search/localfilesystems", contextId, String.format(request, "/usr", "", "", "")).getInt("statusRC"));
		Thread.sleep(500);
		assertEquals("CANCELLED", call("DELETE", "/ba/search/localfilesystems", contextId, null).getString("searchStatus"));
	}

	/** Runs a local search to its end and returns the names found. */
	private static List<String> search(String contextId, String request) throws Exception {
		assertEquals(0, call("POST", "/ba/search/localfilesystems", contextId, request).getInt("statusRC"));
		List<String> names = new ArrayList<String>();
		// Polls every 300 ms, at most 100 times (about 30 s). Each poll adds the names found and
		// then the status, and the loop stops once a "COMPLETE" status has been added.
		for (int i = 0; i < 100 && !names.contains("COMPLETE"); i++) {
			Thread.sleep(300);
			JsonObject entries = call("GET", "/ba/search/localfilesystems", contextId, null);
			names.addAll(values(entries, "searchObjectList", "name"));
			names.add(entries.getString("searchStatus"));
		}
		// removeAll drops every status marker and leaves only file names in the order they were
		// found.
		names.removeAll(Arrays.asList("INPROGRESS", "COMPLETE"));
		// A search that did not finish within the polls fails here, because the closing DELETE
		// must report COMPLETE.
		assertEquals("COMPLETE", call("DELETE", "/ba/search/localfilesystems", contextId, null).getString("searchStatus"));
		return names;
	}

	@Test
	public void requestsBreakingARuleGetItsCode() throws Exception {
		String contextId = FrApiServer.signOn();
		// api-version=1.1.0 on the file space query gets 2064, just as sign-on without a version
		// does.
		assertEquals(2064, call("GET", "/ba/query/filespaces?api-version=1.1.0", contextId, null).getInt("statusRC"));
		// Format slots: fileSpace, codePage, path.
		String request = "{\"fileSpace\":\"%s\",\"fsId\":1,\"codePage\":\"%s\",\"path\":\"%s\",\"inactive\":false,\"latest\":false,\"noRoot\":false}";
		// Expected codes: an empty file space gives 6901, code page EBCDIC gives 6902, a
		// 6001-character path gives 6903, and a file space without a leading slash gives 2016.
		assertEquals(6901, call("POST", "/ba/query/direntries", contextId, String.format(request, "", "MBCS", "/tmp")).getInt("statusRC"));
		assertEquals(6902, call("POST", "/ba/query/direntries", contextId, String.format(request, "/", "EBCDIC", "/tmp")).getInt("statusRC"));
		char[] longPath = new char[6001];
		Arrays.fill(longPath, 'p');
		assertEquals(6903, call("POST", "/ba/query/direntries", contextId, String.format(request, "/", "MBCS", new String(longPath)))
				.getInt("statusRC"));
		assertEquals(2016, call("POST", "/ba/query/direntries", contextId, String.format(request, "tmp", "MBCS", "/tmp")).getInt("statusRC"));
		// name lacks the leading slash that object() adds, and the object has no isDir key; the
		// query gets 6904.
		assertEquals(6904, call("POST", "/ba/query/backups", contextId,
				"{\"fileSpace\":\"/\",\"fsId\":1,\"codePage\":\"MBCS\",\"path\":\"/tmp\",\"name\":\"a.txt\"}").getInt("statusRC"));
	}

	@Test
	public void requestOfAnotherClientEndsTheSession() throws Exception {
		String contextId = FrApiServer.signOn();
		// A foreign User-Agent gets HTTP 401 and also ends the session, as the 6417 that follows
		// shows. A fresh session is then refused for a Referer on another host.
		assertEquals(401, status(contextId, "OtherAgent", "http://localhost/ui/index.html"));
		assertEquals(6417, call("GET", "/ba/query/filespaces", contextId, null).getInt("statusRC"));
		contextId = FrApiServer.signOn();
		assertEquals(401, status(contextId, "FrApiTest", "http://elsewhere:8080/ui/index.html"));
	}

	private static int status(String contextId, String userAgent, String referer) throws Exception {
		// Uses a raw connection so that the User-Agent and Referer headers can be set. The context
		// id goes in the X-FLR-contextId header, and getResponseCode returns 401 without throwing.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + FrApiServer.port() + "/FR_API/ba/query/filespaces")
				.openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setRequestProperty("Referer", referer);
		connection.setRequestProperty("X-FLR-contextId", contextId);
		return connection.getResponseCode();
	}
}
