package com.ibm.flr.java.util;

import com.ibm.flr.log.FLRTrace;
import com.syrerio.tsm.ve.cntl.KeyDatabase;

/**
 * The password store of FR_API on Linux: the client's key database (KeyDatabase) in the folder
 * named by system property frapi.keydb.dir, by default the client's folder (/etc/adsm). Passwords
 * are kept by type, user and server; the password types are those of KeyDatabase (0 server, 4
 * vCenter, 14 server administrator, 100 user, 101 trust store).
 */
public class FlrPasswordUtil {

	/** Server name of the passwords stored without one. */
	private static final String NO_SERVER = "LOCALHOST";

	private static KeyDatabase keyDatabase() {
		return new KeyDatabase(System.getProperty("frapi.keydb.dir"));
	}

	/**
	 * Stores the password, replacing the one stored before.
	 *
	 * @return the label of the stored password, or "" when it could not be stored
	 */
	public String SavePasswordByType(int type, String user, String node, String server, String password) {
		try {
			return keyDatabase().addPassword(type, user, node, server, password);
		} catch (Exception e) {
			FLRTrace.trace("SavePasswordByType(): " + e);
			return "";
		}
	}

	public String SavePasswordByType(int type, String user, String server, String password) {
		return SavePasswordByType(type, user, user, server, password);
	}

	public String SavePasswordByType(int type, String user, String password) {
		return SavePasswordByType(type, user, user, NO_SERVER, password);
	}

	/**
	 * @return the password stored for type, user and server (any node), or null when none is stored
	 */
	public String GetPasswordByType(int type, String user, String server) {
		try {
			return keyDatabase().findPassword(type, user, "*", server);
		} catch (Exception e) {
			FLRTrace.trace("GetPasswordByType(): " + e);
			return null;
		}
	}

	public String GetPasswordByType(int type, String user) {
		return GetPasswordByType(type, user, NO_SERVER);
	}
}
