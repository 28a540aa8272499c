/*
 * Stand-in for the maker's trace (COM.ibm.storage.adsm.framework.ut), which no registry serves. A
 * flag is on when the system property standin.trace, a comma-separated list, names it; trace lines
 * go to standard output.
 */
package COM.ibm.storage.adsm.framework.ut;

import java.util.Arrays;

public class DFcgTrace {

	public static boolean trIsFlagEnabled(String flag) {
		return Arrays.asList(System.getProperty("standin.trace", "").split(",")).contains(flag);
	}

	public static void trPrintf(String line) {
		System.out.println(line);
	}
}
