package com.ibm.flr.rest.api;

import static com.ibm.flr.rest.api.BaClientBackupRestoreIT.backup;
import static com.ibm.flr.rest.api.BaClientQueryIT.call;
import static com.ibm.flr.rest.api.BaClientQueryIT.client;
import static com.ibm.flr.rest.api.BaClientQueryIT.folder;
import static com.ibm.flr.rest.api.BaClientQueryIT.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.json.JsonObject;

import org.junit.Test;

/**
 * The client's option files and error log in its folder ($DSM_DIR, the agent logging to $DSM_LOG).
 */
public class BaClientCmsIT {

	@Test
	public void optionFileIsReadAndAMissingLogIsReported() throws Exception {
		String statement = "COMMMETHOD TCPIP " + System.nanoTime();
		write(client("dsm.opt"), "SERVERNAME STANDIN\n" + statement + "\n");
		String contextId = FrApiServer.signOn();
		JsonObject info = call("POST", "/ba/CMS/GetInfo", contextId, "{\"infoType\":\"BADSMOPT\"}");
		assertEquals("SERVERNAME STANDIN\n" + statement + "\n", info.getString("fileContents"));
		assertEquals(104, call("POST", "/ba/CMS/GetInfo", contextId, "{\"infoType\":\"BAWEBCLLOG\"}").getInt("statusRC"));
	}

	@Test
	public void errorLogIsReadByLinesSearchAndTime() throws Exception {
		File dir = folder();
		File[] gone = new File[12];
		for (int i = 0; i < gone.length; i++) {
			gone[i] = new File(dir, "m" + (i + 1));
		}
		// an error of 2021 at the log's start, which the window before this test shows
		File errorLog = new File(System.getenv("DSM_LOG"), "dsmerror.log");
		errorLog.getParentFile().mkdirs();
		String logged = errorLog.exists() ? new String(Files.readAllBytes(errorLog.toPath()), "UTF-8") : "";
		Files.write(errorLog.toPath(), ("01/04/2021 10:00:00 an error of 2021\n" + logged).getBytes("UTF-8"));
		String contextId = FrApiServer.signOn();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		String start = iso.format(new Date(System.currentTimeMillis() - 60000));
		// the backup of each file that is not there leaves a line in the agent's error log
		backup(contextId, "selective", gone);
		String end = iso.format(new Date(System.currentTimeMillis() + 60000));

		String last = log(contextId, "GetLogSection", "\"lines\":1,\"startLine\":0");
		assertTrue(last.contains(dir + "/m12'") && !last.contains(dir + "/m11'"));
		String found = log(contextId, "GetLogSearch", "\"lines\":100,\"startLine\":0,\"searchString\":\"" + dir + "/m1'\"");
		assertTrue(found.contains(dir + "/m1'") && !found.contains(dir + "/m12'"));
		String recent = log(contextId, "GetLogSectionByDateTime", "\"lines\":100,\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\"");
		assertTrue(recent.contains(dir + "/m1'") && recent.contains(dir + "/m12'"));
		// the newest line first
		assertTrue(recent.indexOf(dir + "/m12'") < recent.indexOf(dir + "/m1'"));
		String before = log(contextId, "GetLogSectionByDateTime", "\"lines\":100,\"startTime\":\"2020-01-01T00:00:00.000Z\",\"endTime\":\""
				+ start + "\"");
		assertTrue(before.contains("an error of 2021") && !before.contains(dir.getPath()));
	}

	/** The error log's text that the CMS call of the given name answers, or its reply when it has none. */
	private static String log(String contextId, String name, String request) throws Exception {
		JsonObject reply = call("POST", "/ba/CMS/" + name, contextId, "{\"infoType\":\"BAERRORLOG\"," + request + "}");
		return reply.containsKey("fileContents") ? reply.getString("fileContents") : reply.toString();
	}
}
