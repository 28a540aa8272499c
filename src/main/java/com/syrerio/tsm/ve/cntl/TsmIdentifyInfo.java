/*
 * Collects the outcome of an identify call. setLastErrCode stores the raw code, and setLastErrMsg
 * does not keep the text but only traces it with the address and port. setServerInfo records the
 * description the server returned.
 */
package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.log.FLRTrace;

/**
 * What an IDENTIFY of a backup server (without logon) found out: the server's description, or the
 * error.
 */
public class TsmIdentifyInfo {

	private final String serverAddress;
	private final String serverPort;
	private int lastErrCode;
	private String serverName;
	private String platform;
	private String actualPlatform;
	private int platformType;
	/**
	 * Null until setServerInfo runs, then four numbers in the order version, release, level,
	 * sublevel.
	 */
	private int[] vrmf;
	private boolean express;
	private boolean storageAgent;

	public TsmIdentifyInfo(String serverAddress, String serverPort) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	public void setLastErrCode(int rc) {
		lastErrCode = rc;
	}

	public void setLastErrMsg(String msg) {
		FLRTrace.trace("TsmIdentifyInfo " + serverAddress + ":" + serverPort + " " + msg);
	}

	public void setServerInfo(String serverName, String platform, String actualPlatform, int platformType, int version, int release,
			int level, int sublevel, boolean express, boolean storageAgent) {
		this.serverName = serverName;
		this.platform = platform;
		this.actualPlatform = actualPlatform;
		this.platformType = platformType;
		this.vrmf = new int[] { version, release, level, sublevel };
		this.express = express;
		this.storageAgent = storageAgent;
	}
}
