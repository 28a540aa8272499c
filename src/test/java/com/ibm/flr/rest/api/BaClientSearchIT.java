/*
 * Backs up and archives test files, then checks what /ba/search and /ba/searcharchive report.
 * Before signing on, the test writes dsm.sys and registers the node as an administrator through
 * the admin API, called by reflection inside FrApiServer.inApp.
 */
package com.ibm.flr.rest.api;

import static com.ibm.flr.rest.api.BaClientBackupRestoreIT.backup;
import static com.ibm.flr.rest.api.BaClientQueryIT.call;
import static com.ibm.flr.rest.api.BaClientQueryIT.client;
import static com.ibm.flr.rest.api.BaClientQueryIT.finish;
import static com.ibm.flr.rest.api.BaClientQueryIT.folder;
import static com.ibm.flr.rest.api.BaClientQueryIT.object;
import static com.ibm.flr.rest.api.BaClientQueryIT.values;
import static com.ibm.flr.rest.api.BaClientQueryIT.write;
import static org.junit.Assert.assertEquals;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.util.Arrays;

import javax.json.JsonObject;

import org.junit.Test;

/**
 * The server-side search: the session's backup server (the client's TCPSERVERADDRESS and TCPPORT)
 * is configured and connected through TsmServerManager and TsmConnectionManager as the
 * configuration code does, and its BACKUPS and ARCHIVES tables show what the agent stored.
 */
public class BaClientSearchIT {

	@Test
	public void serverSearchFindsWhatBackupsAndArchivesStored() throws Exception {
		File dir = folder("a.txt", "1", "b.txt", "22", "c.log", "333");
		File a = new File(dir, "a.txt");
		// Must be written before signOn, since the session takes its server address and port from
		// dsm.sys; it replaces whatever an earlier test wrote.
		write(client("dsm.sys"), "SERVERNAME STANDIN\n   TCPSERVERADDRESS localhost\n   TCPPORT 1500\n");
		// the node's administrator on the stand-in server, as an administrator registers one
		FrApiServer.inApp(() -> {
			// The admin classes are loaded by name through the app's context class loader and
			// called reflectively through FrApiServer.call. login must return 0 before execute
			// runs the REGISTER command.
			ClassLoader app = Thread.currentThread().getContextClassLoader();
			Object admin = app.loadClass("com.syrerio.dsm.adminapi.api.DsmAdminAPI").getConstructor(String.class).newInstance((Object) null);
			assertEquals(0, FrApiServer.call(admin, "login", "localhost", 1500, "admin", "admin"));
			return FrApiServer.call(admin, "execute", app.loadClass("com.syrerio.dsm.adminapi.api.DsmExecuteBean").getConstructor(int.class,
					String[].class, boolean.class).newInstance(0, new String[] { "REGISTER ADMIN " + FrApiServer.NODE + " " + FrApiServer.PASSWORD }, false));
		});

		String contextId = FrApiServer.signOn();
		backup(contextId, "selective", a, new File(dir, "b.txt"), new File(dir, "c.log"));
		// a.txt grows from 1 to 3 bytes, so the second backup gives it a second version.
		write(a, "one");
		backup(contextId, "selective", a);
		// The body is left open with a trailing comma; each search adds its own last key and the
		// closing brace.
		String search = "{\"fileSpace\":\"/\",\"startPath\":\"" + dir + "\",\"searchString\":\"*.txt\",\"type\":\"FILE\",\"startDateTime\":\"\","
				+ "\"endDateTime\":\"\",\"page\":1,\"pageSize\":10,\"removeDuplicate\":false,";
		JsonObject all = call("POST", "/ba/search", contextId, search + "\"status\":\"ALL\"}");
		// ALL lists both versions of a.txt (1 byte, then 3) and b.txt with 2 bytes. c.log does not
		// match *.txt.
		assertEquals(Arrays.asList("/a.txt", "/a.txt", "/b.txt"), values(all, "objectList", "name"));
		assertEquals(Arrays.asList("1", "3", "2"), values(all, "objectList", "size"));
		JsonObject inactive = call("POST", "/ba/search", contextId, search + "\"status\":\"INACTIVE\"}");
		// INACTIVE keeps only the older 1-byte version of a.txt.
		assertEquals(Arrays.asList("1"), values(inactive, "objectList", "size"));

		finish(contextId, call("POST", "/ba/archive", contextId, "{\"archiveDescription\":\"search " + dir.getName() + "\",\"objectList\":["
				+ object("filesystem", dir, "") + "]}"));
		// The pattern "search*" matches the "search <folder>" description given to the archive
		// above.
		JsonObject archived = call("POST", "/ba/searcharchive", contextId, search + "\"archiveDescription\":\"search*\"}");
		assertEquals(Arrays.asList("/a.txt", "/b.txt"), values(archived, "objectList", "name"));
		assertEquals(Arrays.asList("search " + dir.getName(), "search " + dir.getName()), values(archived, "objectList", "archiveDescription"));
	}
}
