package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONArray;
import com.syrerio.dsm.adminapi.api.DsmAdminAPI;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.GmtOffset;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * An admin session with a backup server: the logged-on admin API (null until the logon fully
 * succeeded), the settings it was made with, the server's description and the last error.
 */
public class TsmConnection {

	private final String serverAddress;
	private final String serverPort;
	private DsmAdminAPI dsmAdminApi;
	private DsmApiRC lastErrCode = new DsmApiRC(0);
	private String password;
	private String sslMode;
	private X509Certificate[] certChain;
	private String connectionToken;
	private String serverName;
	private String actualServerPlatform;
	private GmtOffset servGmtOffset;
	private int version;
	private int release;
	private int level;
	private int sublevel;

	public TsmConnection(String serverAddress, String serverPort, String adminId, boolean ssl, String sslCertificate) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	public DsmAdminAPI getDsmAdminApi() {
		return dsmAdminApi;
	}

	public void setDsmAdminApi(DsmAdminAPI dsmAdminApi) {
		this.dsmAdminApi = dsmAdminApi;
	}

	/**
	 * Logs off; the connection then has no admin API, so a session check makes a new one.
	 */
	public void close() {
		if (dsmAdminApi != null) {
			dsmAdminApi.logoff();
			dsmAdminApi = null;
		}
	}

	/**
	 * Runs an SQL SELECT on the server.
	 *
	 * @return one JSON object per row, keyed by the column labels; empty when no row matched
	 */
	public JSONArray executeSelect(String sql) {
		DsmTableBean table = new TsmBaseServerCmds().executeCmdTableBean(sql, this);
		return table == null ? new JSONArray() : TsmResultsUtils.formatResultsAsJson(table, null);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public String getServerPort() {
		return serverPort;
	}

	public DsmApiRC getLastErrCode() {
		return lastErrCode;
	}

	public void setLastErrCode(int rc) {
		lastErrCode = new DsmApiRC(rc);
	}

	public void setLastErrMsg(String msg) {
		FLRTrace.trace("TsmConnection " + serverAddress + ":" + serverPort + " " + msg);
	}

	public void setSSLData(boolean ssl, String sslMode, String sslCertificate) {
		this.sslMode = sslMode;
	}

	public String getSSLMode() {
		return sslMode;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}

	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectionToken() {
		return connectionToken;
	}

	public void setConnectionToken(String connectionToken) {
		this.connectionToken = connectionToken;
	}

	/**
	 * Keeps the description the server gave at logon.
	 */
	public void setServerInfo(String serverName, String platform, String actualPlatform, Date servDateTime, Date servGmtDateTime,
			GmtOffset servGmtOffset, int platformType, int version, int release, int level, int sublevel) {
		this.serverName = serverName;
		this.actualServerPlatform = actualPlatform;
		this.servGmtOffset = servGmtOffset;
		this.version = version;
		this.release = release;
		this.level = level;
		this.sublevel = sublevel;
	}

	public String getServerName() {
		return serverName;
	}

	public String getActualServerPlatform() {
		return actualServerPlatform;
	}

	/** @return the server level as "version.release.level.sublevel" */
	public String getServerVRMF() {
		return version + "." + release + "." + level + "." + sublevel;
	}

	public int getVersion() {
		return version;
	}

	public int getRelease() {
		return release;
	}

	public int getLevel() {
		return level;
	}

	public GmtOffset getServGmtOffset() {
		return servGmtOffset;
	}
}
