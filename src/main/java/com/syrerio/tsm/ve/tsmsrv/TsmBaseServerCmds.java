package com.syrerio.tsm.ve.tsmsrv;

import com.ibm.flr.log.FLRTrace;
import com.syrerio.dsm.adminapi.api.DsmExecuteBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs admin commands on a backup server connection and keeps the outcome of the last run: the
 * error code (0 when no error message came back), the number of the last server message, the
 * messages, and the name of the server.
 */
public class TsmBaseServerCmds {

	/**
	 * Code of a run without a logged-on connection.
	 */
	private static final int NOT_CONNECTED = 5;

	protected Locale _locale;
	protected int _lastError;
	private int _lastSvrMsg;
	private String _serverName;
	private ArrayList<Object> _msgBeans;
	private ArrayList<Object> _rcOKMsgBeans;

	/**
	 * Runs the commands. _lastError becomes the number of the first error message (severity 4), or
	 * NOT_CONNECTED when the connection is not logged on.
	 *
	 * @return the tables and messages of the commands, or null when nothing came back
	 */
	public DsmResultBean executeCmdsResultBean(String[] cmds, TsmConnection conn) {
		_lastError = 0;
		_lastSvrMsg = 0;
		_msgBeans = new ArrayList<Object>();
		_rcOKMsgBeans = new ArrayList<Object>();
		DsmResultBean result = null;
		if (conn != null && conn.getDsmAdminApi() != null) {
			_serverName = conn.getServerName();
			result = conn.getDsmAdminApi().execute(new DsmExecuteBean(2, cmds, false));
		}
		if (result == null) {
			_lastError = NOT_CONNECTED;
		} else {
			for (Object item : result.getResult()) {
				if (item instanceof DsmMessageBean) {
					DsmMessageBean msg = (DsmMessageBean) item;
					_msgBeans.add(msg);
					_lastSvrMsg = msg.getMessage();
					if (msg.getSeverity() < 4) {
						_rcOKMsgBeans.add(msg);
					} else if (_lastError == 0) {
						_lastError = msg.getMessage();
					}
				}
			}
		}
		FLRTrace.trace("executeCmdsResultBean() lastError=" + _lastError + " lastSvrMsg=" + _lastSvrMsg);
		return result;
	}

	/**
	 * @return the first table of the command, or null on an error or when no table came back
	 */
	public DsmTableBean executeCmdTableBean(String cmd, TsmConnection conn) {
		DsmResultBean result = executeCmdsResultBean(new String[] { cmd }, conn);
		return (result == null || _lastError != 0) ? null : TsmResultsUtils.getTableBean(result);
	}

	public boolean executeCmd(String cmd, TsmConnection conn) {
		return executeCmds(new String[] { cmd }, conn);
	}

	public boolean executeCmds(String[] cmds, TsmConnection conn) {
		return executeCmdsResultBean(cmds, conn) != null && _lastError == 0;
	}

	public int getLastError() {
		return _lastError;
	}

	public int getLastSvrMsg() {
		return _lastSvrMsg;
	}

	/**
	 * @return the number of the background process a command started; commands of this project
	 *         start none, so 0
	 */
	public int getProcNumber() {
		return 0;
	}

	public String getServerName() {
		return _serverName;
	}

	/** @return all messages of the last run */
	public ArrayList<Object> getMsgBeans() {
		return _msgBeans;
	}

	/** @return the messages of the last run that are no errors */
	public ArrayList<Object> getRcOKMsgBeans() {
		return _rcOKMsgBeans;
	}
}
