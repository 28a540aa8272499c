package com.ibm.flr.java.util;

import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

/**
 * Runs commands of the backup-archive client's dsmutillnx utility on Linux. The utility is the
 * program named by system property frapi.dsmutillnx (default
 * /opt/tivoli/tsm/client/ba/bin/dsmutillnx); it is called with the command and its arguments and
 * answers with a JSON object of "status" (true on success) and "cmdres" (the result text).
 */
public class DSMCUtilLnx {

	public JSONObject runDsmUtilCommand(String command) {
		return runDsmUtilCommand(command, new Vector<String>());
	}

	/**
	 * @return the utility's answer; status false with the error as cmdres when it could not be run
	 *         or gave no JSON answer
	 */
	public JSONObject runDsmUtilCommand(String command, Vector<String> args) {
		List<String> line = new ArrayList<String>();
		line.add(System.getProperty("frapi.dsmutillnx", "/opt/tivoli/tsm/client/ba/bin/dsmutillnx"));
		line.add(command);
		line.addAll(args);
		String output = "";
		try {
			Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
			try (InputStream in = process.getInputStream()) {
				output = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			process.waitFor();
			return JSONObject.parse(output);
		} catch (Exception e) {
			JSONObject json = new JSONObject();
			json.put("status", false);
			json.put("cmdres", command + ": " + e.getMessage() + " " + output);
			return json;
		}
	}
}
