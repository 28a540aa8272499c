package com.syrerio.tsm.unifrecov.dao;

import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.sql.SqlUtils;
import com.syrerio.tsm.unifrecov.exception.NoTSMAdminIdException;
import com.syrerio.tsm.unifrecov.exception.TsmCommandException;
import com.syrerio.tsm.unifrecov.model.ScheduleHistory;
import com.syrerio.tsm.unifrecov.model.ScheduleVms;
import com.syrerio.tsm.unifrecov.model.VmBackupHistory;
import com.syrerio.tsm.unifrecov.model.VmExtendedSummaryData;
import com.syrerio.tsm.unifrecov.model.VmFileSpaceInfo;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils.ColumnFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selects of the VM backup views on the backup server: file spaces and their at-risk settings,
 * the extended summary of the VM backups (table SUMMARY_EXTENDED), the schedule events (table
 * EVENTS) and server settings. Rows are returned as model beans whose properties are named as the
 * SQL labels. Values are quoted for the SQL literals with SqlUtils.
 */
public class TsmDao {

	/** No row matched a select. */
	private static final int NO_MATCH = 2034;

	/** Server timestamp in yyyyMMddHHmmss, the form of the file space backup times. */
	private static final ColumnFormatter COMPACT_TIME = value -> value.toString().replaceAll("[^0-9]", "").replaceAll("^(\\d{14}).*", "$1");

	private static final String VM_FILESPACES = "SELECT ENTITYNAME AS \"vmName\", FILESPACE_NAME AS \"filespaceName\", "
			+ "FILESPACE_ID AS \"filespaceId\", ATRISK_TYPE AS \"atRiskType\", ATRISK_INTERVAL AS \"atRiskInterval\", "
			+ "BACKUP_START AS \"backupStart\", BACKUP_END AS \"backupEnd\", BACKUP_END AS \"backupDate\" "
			+ "FROM FILESPACES WHERE ENTITYNAME IS NOT NULL AND NODE_NAME='%s'";
	private static final String VM_SUMMARY = "SELECT SUB_ENTITY AS \"subEntity\", ENTITY AS \"entity\", BYTES AS \"bytes\", "
			+ "ACTIVITY_TYPE AS \"activityType\", SCHEDULE_NAME AS \"scheduleName\", START_TIME AS \"startTime\", END_TIME AS \"endTime\" "
			+ "FROM SUMMARY_EXTENDED WHERE SUCCESSFUL='YES' AND NODE_NAME='%s' ORDER BY END_TIME DESC";
	private static final String VM_HISTORY = "SELECT X.SCHEDULE_NAME AS \"scheduleName\", S.OPTIONS AS \"schedGroup\", "
			+ "X.END_TIME AS \"schedEnd\", X.END_TIME AS \"schedEndISO\", X.SUCCESSFUL AS \"successful\" FROM SUMMARY_EXTENDED X "
			+ "LEFT OUTER JOIN CLIENT_SCHEDULES S ON X.SCHEDULE_NAME=S.SCHEDULE_NAME WHERE X.NODE_NAME='%s' AND X.SUB_ENTITY='%s' "
			+ "ORDER BY X.END_TIME DESC";
	private static final String EVENTS = "SELECT NODE_NAME||'@'||CAST(SCHEDULED_START AS VARCHAR(32)) AS \"id\", SCHEDULE_NAME AS \"scheduleName\", "
			+ "SCHEDULED_START AS \"scheduledStart\", ACTUAL_START AS \"actualStart\", ACTUAL_START AS \"actualStartTsm\", "
			+ "COMPLETED AS \"endTime\", RESULT AS \"completeCode\", STATUS AS \"status\", NODE_NAME AS \"nodeName\" "
			+ "FROM EVENTS WHERE NODE_NAME IN (%s) AND SCHEDULED_START>='%s' AND STATUS %s";
	/** Events that the summary does not tell of. */
	private static final String OTHER_STATUS = "NOT IN ('Completed','Failed','In Progress','Pending')";
	/** Events of runs that failed or have not ended. */
	private static final String FAILED_STATUS = "IN ('Failed','In Progress','Pending')";
	private static final String AGGREGATED = "SELECT MIN(X.ENTITY||'@'||CAST(X.SCHED_START AS VARCHAR(32))) AS \"id\", X.SCHEDULE_NAME AS \"scheduleName\", "
			+ "MIN(S.OPTIONS) AS \"schedGroup\", X.SCHED_START AS \"scheduledStart\", MIN(X.START_TIME) AS \"actualStart\", "
			+ "MIN(X.START_TIME) AS \"actualStartTsm\", MAX(X.END_TIME) AS \"endTime\", "
			+ "CASE WHEN MIN(X.SUCCESSFUL)='YES' THEN 0 ELSE 8 END AS \"completeCode\", "
			+ "CASE WHEN MIN(X.SUCCESSFUL)='YES' THEN 0 ELSE 1 END AS \"failed\", COUNT(*) AS \"VMcount\", "
			+ "SUM(CASE WHEN X.SUCCESSFUL='YES' THEN 0 ELSE 1 END) AS \"numFailedVMs\", "
			+ "SUM(CASE WHEN X.SUCCESSFUL='YES' THEN 1 ELSE 0 END) AS \"numSucceedVMs\", X.ENTITY AS \"nodeName\", "
			+ "MIN(X.SUCCESSFUL) AS \"successful\" FROM SUMMARY_EXTENDED X LEFT OUTER JOIN CLIENT_SCHEDULES S "
			+ "ON X.SCHEDULE_NAME=S.SCHEDULE_NAME WHERE X.NODE_NAME IN (%s) AND X.SCHED_START>='%s' "
			+ "GROUP BY X.SCHEDULE_NAME, X.SCHED_START, X.ENTITY";
	private static final String SCHEDULE_VMS = "SELECT SUB_ENTITY AS \"vmName\", ENTITY AS \"nodeName\", START_TIME AS \"startTimeISO\", "
			+ "SUCCESSFUL AS \"successful\" FROM SUMMARY_EXTENDED WHERE SCHEDULE_NAME='%s' AND START_TIME>='%s' AND START_TIME<='%s' "
			+ "AND ENTITY IN (%s)";
	private static final String DEFAULT_ATRISK = "SELECT OPTION_VALUE FROM OPTIONS WHERE OPTION_NAME='VMATRISKINTERVAL'";
	private static final String MIN_RETENTION = "SELECT MIN(BACKRETENTION) FROM DOMAINS";

	private final TsmConnection conn;

	public TsmDao(TsmConnection conn) {
		this.conn = conn;
	}

	/** @return the server's default at-risk interval in hours */
	public String getDefaultAtRiskInterval() throws NoTSMAdminIdException, TsmCommandException {
		return value(DEFAULT_ATRISK);
	}

	/** @return the least number of days the policy domains keep backups */
	public String getMinimumRetention() throws NoTSMAdminIdException, TsmCommandException {
		return value(MIN_RETENTION);
	}

	public List<VmFileSpaceInfo> getVmFileSpaceInfo(String node) throws NoTSMAdminIdException, TsmCommandException {
		Map<String, ColumnFormatter> formatters = new HashMap<String, ColumnFormatter>();
		formatters.put("backupStart", COMPACT_TIME);
		formatters.put("backupEnd", COMPACT_TIME);
		return select(VmFileSpaceInfo.class, String.format(VM_FILESPACES, quote(node)), formatters);
	}

	/** @return the successful VM backups of the node, the latest first */
	public List<VmExtendedSummaryData> getVmExtendedSummaryData(String node) throws NoTSMAdminIdException, TsmCommandException {
		return select(VmExtendedSummaryData.class, String.format(VM_SUMMARY, quote(node)), null);
	}

	/** @return the backups of the VM of the node, the latest first */
	public List<VmBackupHistory> getVmBackupHistory(String node, String vm, Map<String, ColumnFormatter> formatters)
			throws NoTSMAdminIdException, TsmCommandException {
		return select(VmBackupHistory.class, String.format(VM_HISTORY, quote(node), quote(vm)), formatters);
	}

	/** @return the schedule events of the nodes since the start that the summary does not tell of */
	public List<ScheduleHistory> getEventScheduleHistory(Map<String, ColumnFormatter> formatters, String[] nodes, String start)
			throws NoTSMAdminIdException, TsmCommandException {
		return select(ScheduleHistory.class, String.format(EVENTS, list(nodes), quote(start), OTHER_STATUS), formatters);
	}

	/** @return the schedule events of the nodes since the start of runs that failed or have not ended */
	public List<ScheduleHistory> getFailedScheduleHistory(Map<String, ColumnFormatter> formatters, String[] nodes, String start)
			throws NoTSMAdminIdException, TsmCommandException {
		return select(ScheduleHistory.class, String.format(EVENTS, list(nodes), quote(start), FAILED_STATUS), formatters);
	}

	/** @return one entry per schedule run and data mover of the nodes' VM backups since the start */
	public List<ScheduleHistory> getAggregScheduleHistory(Map<String, ColumnFormatter> formatters, String[] nodes, String start)
			throws NoTSMAdminIdException, TsmCommandException {
		return select(ScheduleHistory.class, String.format(AGGREGATED, list(nodes), quote(start)), formatters);
	}

	/**
	 * @param nodeList
	 *            the data mover nodes, separated by commas
	 * @return the VMs backed up by the schedule between start and end on the nodes
	 */
	public List<ScheduleVms> getScheduleVms(String schedule, String start, String end, String nodeList,
			Map<String, ColumnFormatter> formatters) throws NoTSMAdminIdException, TsmCommandException {
		return select(ScheduleVms.class, String.format(SCHEDULE_VMS, quote(schedule), quote(start), quote(end), list(nodeList.split(","))),
				formatters);
	}

	private static String quote(String value) {
		return SqlUtils.sanitizeSqlParam(value);
	}

	/** @return the values as a list of SQL literals, or NULL (matching nothing) when there are none */
	private static String list(String[] values) {
		List<String> literals = new ArrayList<String>();
		for (String value : values) {
			literals.add("'" + quote(value.trim().toUpperCase()) + "'");
		}
		return literals.isEmpty() ? "NULL" : String.join(",", literals);
	}

	private String value(String sql) throws NoTSMAdminIdException, TsmCommandException {
		DsmTableBean table = table(sql);
		return table == null ? null : TsmResultsUtils.getColumnValue(table.getTable(), 1, 0);
	}

	private <T> List<T> select(Class<T> clazz, String sql, Map<String, ColumnFormatter> formatters)
			throws NoTSMAdminIdException, TsmCommandException {
		DsmTableBean table = table(sql);
		return table == null ? new ArrayList<T>() : TsmResultsUtils.formatResultAsList(clazz, table, formatters);
	}

	/**
	 * @return the table of the select, or null when no row matched
	 */
	private DsmTableBean table(String sql) throws NoTSMAdminIdException, TsmCommandException {
		if (conn == null || conn.getDsmAdminApi() == null) {
			throw new NoTSMAdminIdException("No administrator is logged on to the backup server");
		}
		TsmBaseServerCmds cmd = new TsmBaseServerCmds();
		DsmTableBean table = cmd.executeCmdTableBean(sql, conn);
		if (table == null && cmd.getLastSvrMsg() != NO_MATCH) {
			throw new TsmCommandException("Select failed, error " + cmd.getLastError() + ": " + sql);
		}
		return table;
	}
}
