package com.ibm.flr.java.util;

import com.ibm.flr.log.FLRTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Runs a host command line (through cmd.exe on Windows, sh elsewhere) and keeps its output, the
 * standard output and error joined.
 */
public class RunExternCMD {

	private String result = "";

	public int goCmdCommand(String command) {
		return goCmdCommand(command, null, true, command);
	}

	/**
	 * @param trace
	 *            whether to trace the command line
	 */
	public int goCmdCommand(String command, boolean trace) {
		return goCmdCommand(command, null, trace, command);
	}

	public int goCmdCommand(String command, String workDir) {
		return goCmdCommand(command, workDir, true, command);
	}

	/**
	 * Runs the command in the folder workDir (the current folder when null).
	 *
	 * @param traceText
	 *            the text traced for the command, e.g. without its passwords
	 * @return the exit code of the command, or -1 when it could not be run
	 */
	public int goCmdCommand(String command, String workDir, boolean trace, String traceText) {
		if (trace) {
			FLRTrace.trace("RunExternCMD: " + traceText);
		}
		boolean windows = System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS");
		ProcessBuilder builder = windows ? new ProcessBuilder("cmd.exe", "/c", command) : new ProcessBuilder("sh", "-c", command);
		if (workDir != null) {
			builder.directory(new File(workDir));
		}
		try {
			Process process = builder.redirectErrorStream(true).start();
			try (InputStream in = process.getInputStream()) {
				result = new String(readAll(in), Charset.defaultCharset());
			}
			return process.waitFor();
		} catch (Exception e) {
			result = "ERROR: " + e.getMessage();
			return -1;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public String getResult() {
		return result;
	}

	/**
	 * @return the trimmed output after the last separator, e.g. the value of a "reg query" line;
	 *         null when the output has no separator
	 */
	public String getLastPart(String separator) {
		int index = result.lastIndexOf(separator);
		return index < 0 ? null : result.substring(index + separator.length()).trim();
	}

	/**
	 * @return the first output line that starts with the prefix (leading blanks ignored), trimmed;
	 *         null when there is none
	 */
	public String getResultLineStartsWith(String prefix) {
		for (String line : result.split("\r?\n")) {
			if (line.trim().startsWith(prefix)) {
				return line.trim();
			}
		}
		return null;
	}
}
