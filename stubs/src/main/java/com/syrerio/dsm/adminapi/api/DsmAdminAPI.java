/*
 * Stand-in for the admin client of the maker's admin API (com.syrerio.dsm.adminapi), which no
 * registry serves. It logs on to the stand-in backup server (AdminServer, in this JVM) at the
 * address and port given, with an administrator of the server's ADMINS table, and runs the
 * commands of an execute request there. The stand-in server has no TLS: an SSL logon is a plain
 * logon, no certificate chain is ever offered and none can be downloaded.
 */
package com.syrerio.dsm.adminapi.api;

import com.syrerio.dsm.adminapi.server.AdminServer;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DsmAdminAPI {

	/** No server answers at the address and port. */
	private static final int RC_NO_SERVER = 2;
	/** Unknown administrator or wrong password. */
	private static final int RC_LOGON_FAILED = 3;
	/** No server certificate to download. */
	private static final int RC_NO_CERTIFICATE = 205;

	private AdminServer server;
	private AdminServer identified;

	public DsmAdminAPI(String cachePath) {
	}

	public int login(String host, int port, String admin, String password) {
		return logon(host, port, admin, password, null);
	}

	public int loginSSL(String host, int port, boolean ssl, String admin, String password) {
		return logon(host, port, admin, password, null);
	}

	public int logonAndUpdatePassword(String host, int port, String admin, String password, String newPassword) {
		return logon(host, port, admin, password, newPassword);
	}

	public int logonAndUpdatePasswordSSL(String host, int port, boolean ssl, String admin, String password, String newPassword) {
		return logon(host, port, admin, password, newPassword);
	}

	private int logon(String host, int port, String admin, String password, String newPassword) {
		try {
			AdminServer found = AdminServer.get(host, port);
			if (found == null) {
				return RC_NO_SERVER;
			}
			if (admin == null || password == null || !found.logon(admin, password)) {
				return RC_LOGON_FAILED;
			}
			if (newPassword != null) {
				found.updatePassword(admin, newPassword);
			}
			server = found;
			return 0;
		} catch (Exception e) {
			return RC_NO_SERVER;
		}
	}

	/** The trust store has no use with the stand-in server, which has no TLS. */
	public void setTrustStoreName(String trustStoreName) {
	}

	public X509Certificate[] getHandshakeCertChain() {
		return null;
	}

	public int openConnectionForCertificate(String trustStorePassword) {
		return RC_NO_CERTIFICATE;
	}

	public DsmServerInfoBean getServerInfo() {
		return info(server);
	}

	/**
	 * Server description with its clocks: GMT now, and the local time of the server's zone (the
	 * zone of this JVM) expressed as a GMT time.
	 */
	private static DsmServerInfoBean info(AdminServer server) {
		try {
			Object[] status = server.getStatus();
			long now = System.currentTimeMillis();
			return new DsmServerInfoBean((String) status[0], (String) status[1], (int[]) status[2],
					new Date(now + TimeZone.getDefault().getOffset(now)), new Date(now));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the tables and messages of all commands, or null when not logged on
	 */
	public DsmResultBean execute(DsmExecuteBean request) {
		if (server == null) {
			return null;
		}
		List<Object> result = new ArrayList<Object>();
		for (String command : request.getCommands()) {
			result.addAll(server.run(command));
		}
		return new DsmResultBean(result.toArray());
	}

	public void logoff() {
		server = null;
	}

	public int startIdentify(String host, int port) {
		try {
			identified = AdminServer.get(host, port);
		} catch (Exception e) {
			identified = null;
		}
		return identified == null ? RC_NO_SERVER : 0;
	}

	public DsmServerInfoBean getIdentifyInfo() {
		return info(identified);
	}

	public void endIdentify() {
		identified = null;
	}
}
