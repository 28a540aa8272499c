package com.syrerio.tsm.ve.tsmsrv;

import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;

/**
 * Reads options of the backup server from its OPTIONS table.
 */
public class ServerOptions {

	private static final String TCPPORT_QUERY = "SELECT OPTION_VALUE FROM OPTIONS WHERE OPTION_NAME='TCPPORT'";

	/**
	 * @return the TCP port the server listens on, or null when it could not be read
	 */
	public ServerOptionsInfo performTcpPortQuery(TsmConnection conn) {
		DsmTableBean table = new TsmBaseServerCmds().executeCmdTableBean(TCPPORT_QUERY, conn);
		return table == null ? null : new ServerOptionsInfo(TsmResultsUtils.getColumnValue(table.getTable(), 1, 0));
	}
}
