/*
 * Stand-in for the server description of the maker's admin client (com.syrerio.dsm.adminapi):
 * name, platform, version and the server's local and GMT clocks.
 */
package com.syrerio.dsm.adminapi.api;

import java.util.Date;

public class DsmServerInfoBean {

	private final String serverName;
	private final String platform;
	private final int[] vrmf;
	private final Date servDateTime;
	private final Date servGmtDateTime;

	public DsmServerInfoBean(String serverName, String platform, int[] vrmf, Date servDateTime, Date servGmtDateTime) {
		this.serverName = serverName;
		this.platform = platform;
		this.vrmf = vrmf;
		this.servDateTime = servDateTime;
		this.servGmtDateTime = servGmtDateTime;
	}

	/** 0: the description was read. */
	public int getErrorCode() {
		return 0;
	}

	public String getServerName() {
		return serverName;
	}

	public String getPlatform() {
		return platform;
	}

	public int getVersion() {
		return vrmf[0];
	}

	public int getRelease() {
		return vrmf[1];
	}

	public int getLevel() {
		return vrmf[2];
	}

	public int getSublevel() {
		return vrmf[3];
	}

	/** The stand-in server is a full server, not an express one. */
	public boolean isExpress() {
		return false;
	}

	/** The stand-in server is a full server, not a storage agent. */
	public boolean isStorageAgent() {
		return false;
	}

	public Date getServDateTime() {
		return servDateTime;
	}

	public Date getServGmtDateTime() {
		return servGmtDateTime;
	}
}
