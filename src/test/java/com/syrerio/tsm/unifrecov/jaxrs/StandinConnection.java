package com.syrerio.tsm.unifrecov.jaxrs;

import com.syrerio.dsm.adminapi.api.DsmAdminAPI;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.io.File;

/**
 * A logged-on connection to a new stand-in backup server (stubs/, database under target/), made as
 * TsmConnectionManager.createConnection makes one.
 */
class StandinConnection {

	static TsmConnection open(String name) {
		System.setProperty("frapi.log.dir", "target/logs");
		System.setProperty("standin.admin.db", new File("target/standin-admin/" + name + System.nanoTime(), "db").getPath());
		TsmConnection conn = new TsmConnection("localhost", "1500", "admin", false, null);
		DsmAdminAPI admin = new DsmAdminAPI(null);
		if (admin.login("localhost", 1500, "admin", "admin") != 0) {
			throw new IllegalStateException("logon to the stand-in server failed");
		}
		conn.setDsmAdminApi(admin);
		return conn;
	}
}
