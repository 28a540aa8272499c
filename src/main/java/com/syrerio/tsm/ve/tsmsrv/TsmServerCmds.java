package com.syrerio.tsm.ve.tsmsrv;

/**
 * Helpers for the admin commands sent to the backup server.
 */
public class TsmServerCmds {

	/**
	 * @return the commands as one line for the trace, or null (nothing to trace) when there are none
	 */
	public static String TraceCmdStrings(String[] cmds) {
		return (cmds == null || cmds.length == 0) ? null : String.join("; ", cmds);
	}
}
