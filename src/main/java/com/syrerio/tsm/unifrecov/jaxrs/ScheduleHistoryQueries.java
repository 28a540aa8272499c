/*
 * Builds the schedule history table and the VM list of one schedule run for a target node from
 * server queries, and returns them as JSON objects. getScheduleHistory finds the target's data
 * mover nodes and derives a search start from the minimum retention days. It then queries event
 * rows, failed events and aggregate history through TsmDao. Failed events are merged into the
 * aggregate rows and event rows are appended. Rows without data get negative completion codes, and
 * rows sharing a schedule key are collapsed into one row per run with summed VM counts and the
 * most severe code. SetStartDateTime writes the search start into two instance fields that
 * getScheduleHistory reads right after, so the two calls must stay in that order.
 */
package com.syrerio.tsm.unifrecov.jaxrs;

import com.ibm.flr.api.models.NodeInfo;
import com.ibm.flr.api.models.ScheduleHistoryDetailRequest;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.sql.SqlUtils;
import com.syrerio.tsm.unifrecov.dao.TsmDao;
import com.syrerio.tsm.unifrecov.exception.TsmCommandException;
import com.syrerio.tsm.unifrecov.model.ScheduleHistory;
import com.syrerio.tsm.unifrecov.model.ScheduleVms;
import com.syrerio.tsm.unifrecov.tags.server.ScheduleOptions;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.json.JSONUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.TsmDateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Each instance is bound to one connection and one locale, both fixed in the constructor, and
 * keeps the last search start between calls.
 */
public class ScheduleHistoryQueries {
	/**
	 * String completion codes written into ScheduleHistory rows whose status carries no server
	 * completion code; each has an int twin below with the same value.
	 */
	private static final String OTHER_STATUS = "-90";
	private static final String STARTED_STATUS = "-91";
	private static final String RESTARTED_STATUS = "-92";
	private static final String SEVERED_STATUS = "-93";
	private static final String UNCERTAIN_STATUS = "-94";
	private static final String FAILED_NO_START_STATUS = "-95";

	private static final String MISSED_STATUS = "-4";
	private static final String INPROGRESS_STATUS = "-3";
	private static final String FAILED_WITHOUT_DATA_STATUS = "-2";
	private static final String PENDING_STATUS = "-1";

	/**
	 * Int forms of the codes above, compared with getCompleteCodeInt() when rows are deduplicated
	 * and aggregated; FAILED_NO_START through STARTED sort below OTHER, which aggregateSchedule
	 * tests with c < OTHER.
	 */
	private static final int FAILED_NO_START = -95;
	private static final int UNCERTAIN = -94;
	private static final int SEVERED = -93;
	private static final int RESTARTED = -92;
	private static final int STARTED = -91;
	private static final int OTHER = -90;
	private static final int MISSED = -4;
	private static final int INPROGRESS = -3;
	private static final int FAILED_WITHOUT_DATA = -2;
	private static final int PENDING = -1;
	

	/**
	 * Search start date and time, set by SetStartDateTime and joined with _spaceChar into the
	 * single start bound passed to the history queries.
	 */
	private String _srchStartDate;
	private String _srchStartTime;
	private String _spaceChar = " ";
	/**
	 * Milliseconds per hour and per day; ONE_DAY is computed in long arithmetic as 86,400,000.
	 */
	private final static long ONE_HOUR = 3600000L;
	private final static long ONE_DAY = ONE_HOUR * 24L;
	private TsmConnection conn;
	private Locale locale;
	private TsmDao tsmDao = null;

	/**
	 * The language tag becomes the Locale used to format display dates, and the DAO is built on
	 * the same connection as ConfigUtils later uses.
	 */
	public ScheduleHistoryQueries(String locale, TsmConnection conn) {
		this.conn = conn;
		this.locale = Locale.forLanguageTag(locale);
		tsmDao = new TsmDao(conn);
	}

	/**
	 * Get Schedule History by the target node name.
	 * 
	 * @param targetNode
	 *            : Target VE server name.
	 * @return
	 */
	public JSONObject getScheduleHistory(String targetNode) {
		// Holds result 0 and the aggregated rows under schedules only when every step below
		// succeeds; on any exception the object is returned empty.
		JSONObject result = new JSONObject();
		// Formats the actualStart column in the instance locale; a null or empty value becomes an
		// empty string and is never parsed.
		TsmResultsUtils.ColumnFormatter startFormatter = new TsmResultsUtils.ColumnFormatter() {
			@Override
			public Object format(Object value) {
				Object rv = "";
				if (value != null && !value.equals("")) {
					rv = TsmDateTime.formatSqlDateTime(TsmDateTime.getSqlDateTimeMS(value.toString()), 0, 0,
							ScheduleHistoryQueries.this.locale);
				}
				return rv;
			}
		};

		// Replaces the raw schedule group value with the option text returned by ScheduleOptions.
		TsmResultsUtils.ColumnFormatter schedGroupFormatter = new TsmResultsUtils.ColumnFormatter() {
			@Override
			public Object format(Object value) {
				return ScheduleOptions.getSchedGroupOption(value.toString());
			}
		};

		// One map is shared by all the queries: the two event queries run while it holds only the
		// actualStart entry, and the schedGroup entry is added just before the aggregate query.
		Map<String, TsmResultsUtils.ColumnFormatter> formatters = new HashMap<String, TsmResultsUtils.ColumnFormatter>();
		try {
			// 1. get data movers by node
			String proxyNodes[] = getDMNodes(targetNode);

			// The aggregate query takes an array of nodes, so the single target is wrapped in a
			// one-element array.
			String targetNodes[] = { targetNode };

			// 2. get dynamic search time period by min retention days.
			String minRetentionDays = tsmDao.getMinimumRetention();
			// Must run before startDate is built, because it fills _srchStartDate and
			// _srchStartTime.
			SetStartDateTime(conn, minRetentionDays);

			String startDate = _srchStartDate + _spaceChar + _srchStartTime;

			// Sanitize the input to prevent SQL injection
			startDate = SqlUtils.sanitizeSqlParam(startDate);

			// 3. get all events for datamovers
			formatters.put("actualStart", startFormatter);
			// Event rows for every data mover since the start bound; they bypass
			// mergeFailedSchedules and are appended to its result afterwards.
			List<ScheduleHistory> eSchedules = tsmDao.getEventScheduleHistory(formatters, proxyNodes, startDate);
			dumpSchedules("process: got all events schedules:", eSchedules);

			// 3.1 get failed events for datamovers
			List<ScheduleHistory> failedSchedules = tsmDao.getFailedScheduleHistory(formatters, proxyNodes, startDate);
			dumpSchedules("process: Got Failed schedules from events:", failedSchedules);

			// 4. get aggregate schedule history for VE server node
			formatters.put("schedGroup", schedGroupFormatter);
			// Aggregate history is queried for the target node itself, not for its data movers.
			List<ScheduleHistory> schedules = tsmDao.getAggregScheduleHistory(formatters, targetNodes, startDate);

			// 5. merge the failed schedules in events to the aggregated schedules
			List<ScheduleHistory> mergeFailedSchedules = mergeFailedSchedules(schedules, failedSchedules);
			dumpSchedules("process: schedules with failed merged:", mergeFailedSchedules);
			
			// Event rows go after the merged rows, and the whole combined list then passes through
			// setScheduleValues and aggregateSchedule together.
			mergeFailedSchedules.addAll(eSchedules);
			dumpSchedules("process: schedules before aggregate:", mergeFailedSchedules);

			// set N/A status
			List<ScheduleHistory> mergedSchedules = setScheduleValues(mergeFailedSchedules);

			// 6. aggregate the final schedule list for table display
			List<ScheduleHistory> aggregatedSchedules = aggregateSchedule(mergedSchedules);
			dumpSchedules("process: After aggregate:", aggregatedSchedules);

			JSONArtifact json = JSONUtils.objectToJson(aggregatedSchedules);
			// The result key is set only here, so an empty object returned after a caught
			// exception marks a failure.
			result.put("result", 0);
			result.put("schedules", json);

		} catch (TsmCommandException e) {
			System.out.println("getScheduleHistory() exception=" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("getScheduleHistory() exception=" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up the VMs of one schedule run between the request's start and end times on the listed
	 * data mover nodes and returns them under vms with result 0. A missing or empty end time
	 * returns an empty object without querying, and a query exception also leaves the object
	 * empty.
	 */
	public JSONObject getScheduleVms(ScheduleHistoryDetailRequest request) {
		JSONObject result = new JSONObject();
		/*
		 * use FlrDateUtils Java API to transform the SQL timestamp to ISO format. So
		 * that the javascript API under browser won't need to transform the data
		 * anymore.
		 */
		TsmResultsUtils.ColumnFormatter actualStartISOFormatter = new TsmResultsUtils.ColumnFormatter() {
			@Override
			public Object format(Object startTimeISO) {
				return FlrDateUtils.sqlTimeToISOFormat(startTimeISO.toString());
			}
		};
		Map<String, TsmResultsUtils.ColumnFormatter> formatters = new HashMap<String, TsmResultsUtils.ColumnFormatter>();
		formatters.put("startTimeISO", actualStartISOFormatter);
		String schedName = request.getScheduleName();
		String startTime = request.getStartTime();
		String endTime = request.getEndTime();
		// The data mover list arrives from the request as one string and is passed to the DAO
		// unchanged.
		String nodeList = request.getDMNodesList();

		String traceStr = "schedName=" + schedName + " startTime=" + startTime + " endTime=" + endTime + " nodeList="
				+ nodeList;

		System.out.println(traceStr);

		// Abort if endTime is missing.
		if (endTime == null || endTime.isEmpty()) {
			return result;
		}

		try {
			// 1. get vms
			List<ScheduleVms> vms = tsmDao.getScheduleVms(schedName, startTime, endTime, nodeList, formatters);

			JSONArtifact json = JSONUtils.objectToJson(vms);
			result.put("result", 0);
			result.put("vms", json);
		} catch (TsmCommandException e) {
			System.out.println("getScheduleVms() exception=" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("getScheduleVms() exception=" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get data movers by the target node name.
	 * 
	 * @param targetNode
	 * @return
	 */

	private String[] getDMNodes(String targetNode) {
		// Collects the names of the proxy nodes of targetNode whose type is exactly DMNODE;
		// ConfigUtils fills nodesList, every other node type is skipped, and with no match the
		// returned array is empty.
		Vector<String> work = new Vector<String>();
		ConfigUtils config = new ConfigUtils(conn);

		List<NodeInfo> nodesList = new ArrayList<NodeInfo>();
		config.getProxyNodes(targetNode, null, nodesList, "", "");
		for (NodeInfo node : nodesList) {
			if (node.getNodeType().equals("DMNODE")) {
				work.add(node.getNodeName());
			}
		}
		String results[] = work.toArray(new String[0]);
		return results;
	}

	/**
	 * Combines aggregate rows with failed-event rows. In Progress and Pending rows are added as
	 * they are. A Failed row is dropped when an aggregate row with successful NO has the same
	 * schedule name and scheduled start, ignoring case; otherwise its status becomes
	 * FailedWithoutData and it is added. Any other status is rewritten to Other and the row is
	 * added. Event rows are changed in place.
	 */
	private List<ScheduleHistory> mergeFailedSchedules(List<ScheduleHistory> schedules,
			List<ScheduleHistory> fiSchedules) {

		List<ScheduleHistory> finalSchedules = new ArrayList<ScheduleHistory>();
		// The result starts as a copy of the aggregate list, so the adds below leave the caller's
		// list unchanged.
		finalSchedules.addAll(schedules);

		for (int i = 0; i < fiSchedules.size(); i++) {

			ScheduleHistory fiSched = fiSchedules.get(i);
			String fiStatus = fiSched.getStatus();
			String fiScheduledStart = fiSched.getScheduledStart();
			String fiName = fiSched.getScheduleName();
			boolean found = false;
			// Status matching ignores case, so IN PROGRESS and In Progress take this branch alike.
			if (fiStatus.equalsIgnoreCase("In Progress")) {
				finalSchedules.add(fiSched);
				String item = "Schedule:" + fiName + " with In Progress status, add it to the main schedule list.";
				System.out.println(item);
			} else if (fiStatus.equalsIgnoreCase("Pending")) {
				finalSchedules.add(fiSched);
				String item = "Schedule:" + fiName + " with Pending status, add it to the main schedule list.";
				System.out.println(item);
			} else if (fiStatus.equalsIgnoreCase("Failed")) {
				// The search runs over the original aggregate list only, so failed rows added
				// earlier in this loop are never matched against.
				Iterator<ScheduleHistory> iter = schedules.iterator();
				while (iter.hasNext()) {
					ScheduleHistory sched = iter.next();
					if (sched.getSuccessful().equalsIgnoreCase("NO")
							&& sched.getScheduleName().equalsIgnoreCase(fiName)
							&& sched.getScheduledStart().equalsIgnoreCase(fiScheduledStart)) {
						found = true;
						String item = "Duplicated schedule found in failed list:" + fiName + " scheduledStart:"
								+ fiScheduledStart + ", remove it.";
						System.out.println(item);
						break;
					}
				}
				if (!found) {
					// The new status routes this row to the FailedWithoutData branch of
					// setScheduleValues, which gives it completion code -2.
					fiSched.setStatus("FailedWithoutData");
					finalSchedules.add(fiSched);
					String item = "Failed schedule without data:" + fiName + " scheduledStart:" + fiScheduledStart
							+ " found, add to the main schedule list.";
					System.out.println(item);
				}
			} else {
				// Other is not among the statuses setScheduleValues rewrites, so these rows keep
				// the completion code they were queried with.
				fiSched.setStatus("Other");
				finalSchedules.add(fiSched);
				String item = "Other schedule:" + fiName + " scheduledStart:" + fiScheduledStart + " with " + fiStatus
						+ " status, add it to the main schedule list.";
				System.out.println(item);
			}

		}
		return finalSchedules;
	}

	/**
	 * Prints msg and then one key=value line per row, tracing each stage of getScheduleHistory.
	 */
	private void dumpSchedules(String msg, List<ScheduleHistory> schedules) {

		System.out.println(msg);
		for (int i = 0; i < schedules.size(); i++) {
			ScheduleHistory sch = schedules.get(i);
			String id = sch.getId();
			String scheduledStart = sch.getScheduledStart();
			String actualStart = sch.getActualStart();
			String actualStartTsm = sch.getActualStartTsm();
			String endTime = sch.getEndTime();
			String scheduleName = sch.getScheduleName();
			String schedGroup = sch.getSchedGroup();
			String completeCode = sch.getCompleteCode();
			String duration = sch.getDuration();
			String failed = sch.getFailed();
			String status = sch.getStatus();
			String vmcount = sch.getVMcount();
			String nodeName = sch.getNodeName();
			String vmFailed = sch.getNumFailedVMs();
			String vmSucceeded = sch.getNumSucceedVMs();
			String nodeList = sch.getNodeList();
			String nodeStatusList = sch.getNodeStatusList();
			String successful = sch.getSuccessful();
			String item = "id=" + id + ";scheduleName=" + scheduleName + ";schedGroup=" + schedGroup
					+ ";scheduledStart=" + scheduledStart + ";actualStart=" + actualStart + ";actualStartTsm="
					+ actualStartTsm + ";endTime=" + endTime + ";completeCode=" + completeCode + ";duration=" + duration
					+ ";status=" + status + ";failed=" + failed + ";vmcount=" + vmcount + ";nodeName=" + nodeName
					+ ";nodeList=" + nodeList + ";numFailedVMs=" + vmFailed + ";numSucceedVMs=" + vmSucceeded
					+ ";nodeStatusList=" + nodeStatusList + ";successful=" + successful;
			System.out.println(item);

		}
	}

	/**
	 * Normalizes rows before aggregation and returns them in a new list in the same order,
	 * changing the rows themselves in place. A null status means Succeeded. For in-progress,
	 * missed, pending and the interrupted statuses, VM counts, group, duration and failed flag are
	 * blanked and the matching negative code is set. FailedWithoutData gets -2 and keeps its
	 * duration. Any other status passes through unchanged.
	 */
	private List<ScheduleHistory> setScheduleValues(List<ScheduleHistory> schedules) {

		List<ScheduleHistory> schedules2 = new ArrayList<ScheduleHistory>();

		for (int i = 0; i < schedules.size(); i++) {
			ScheduleHistory item = schedules.get(i);
			String status = item.getStatus();
			if (status == null) {
				item.setStatus("Succeeded");
				schedules2.add(item);
			} else if (status.equalsIgnoreCase("In Progress") || status.equalsIgnoreCase("Missed")
					|| status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Started")
					|| status.equalsIgnoreCase("Failed - no restart") || status.equalsIgnoreCase("Restarted")
					|| status.equalsIgnoreCase("Severed") || status.equalsIgnoreCase("Uncertain")) {

				item.setDuration("");
				item.setNumFailedVMs("");
				item.setNumSucceedVMs("");
				item.setSchedGroup("");
				item.setFailed("");
				item.setVMcount("");

				// Missed and Pending rows are given the scheduled start as both display start and
				// server start, because aggregateSchedule later parses actualStartTsm as a date
				// and compares starts.
				if (status.equalsIgnoreCase("Missed") || status.equalsIgnoreCase("Pending")) {
					if (status.equalsIgnoreCase("Missed")) {
						item.setCompleteCode(MISSED_STATUS);
					} else if (status.equalsIgnoreCase("Pending")) {
						item.setCompleteCode(PENDING_STATUS);
					}
					String schedStart = TsmDateTime
							.formatSqlDateTime(TsmDateTime.getSqlDateTimeMS(item.getScheduledStart().toString()), 0, 0,
									locale);
					item.setActualStart(schedStart);
					item.setActualStartTsm(item.getScheduledStart());
				} else if (status.equalsIgnoreCase("In Progress")) {
					item.setCompleteCode(INPROGRESS_STATUS);
				} else {
					String str = "Schedule:" + item.getScheduleName() + " with other status: " + status;
					System.out.println(str);
					if (status.equalsIgnoreCase("Started")) {
						item.setCompleteCode(STARTED_STATUS);
					} else if (status.equalsIgnoreCase("Restarted")) {
						item.setCompleteCode(RESTARTED_STATUS);
					} else if (status.equalsIgnoreCase("Failed - no restart")) {
						item.setCompleteCode(FAILED_NO_START_STATUS);
					} else if (status.equalsIgnoreCase("Severed")) {
						item.setCompleteCode(SEVERED_STATUS);
					} else if (status.equalsIgnoreCase("Uncertain")) {
						item.setCompleteCode(UNCERTAIN_STATUS);
					}
				}
				schedules2.add(item);
			} else if (status.equalsIgnoreCase("FailedWithoutData")) {
				// Duration is left as queried here, unlike the branch above.
				item.setNumFailedVMs("");
				item.setNumSucceedVMs("");
				item.setSchedGroup("");
				item.setFailed("");
				item.setVMcount("");
				item.setCompleteCode(FAILED_WITHOUT_DATA_STATUS);
				schedules2.add(item);
			} else {
				// Completed rows, Other rows and any unlisted status keep every value.
				schedules2.add(item);
			}

		}

		return schedules2;
	}

	/**
	 * Merge the succeeded and failed VM counts of two adjacent entries of the
	 * same schedule into a copy of the first entry.
	 * 
	 * @return
	 */
	private List<ScheduleHistory> mergeSucceedFailedVms(List<ScheduleHistory> schedules) {

		// Handles statuses as setScheduleValues does; the remaining rows get succeeded and failed
		// VM counts built from VMcount and the failed flag, merging a row with the next one when
		// sameSchedule matches.
		List<ScheduleHistory> mergedScheds = new ArrayList<ScheduleHistory>();
		for (int i = 0; i < schedules.size(); i++) {
			ScheduleHistory item = schedules.get(i);
			String status = item.getStatus();
			if (status.equalsIgnoreCase("In Progress") || status.equalsIgnoreCase("Missed")
					|| status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Started")
					|| status.equalsIgnoreCase("Failed - no restart") || status.equalsIgnoreCase("Restarted")
					|| status.equalsIgnoreCase("Severed") || status.equalsIgnoreCase("Uncertain")) {

				item.setDuration("");
				item.setNumFailedVMs("");
				item.setNumSucceedVMs("");
				item.setSchedGroup("");
				item.setFailed("");
				item.setVMcount("");

				if (status.equalsIgnoreCase("Missed") || status.equalsIgnoreCase("Pending")) {
					if (status.equalsIgnoreCase("Missed")) {
						item.setCompleteCode(MISSED_STATUS);
					} else if (status.equalsIgnoreCase("Pending")) {
						item.setCompleteCode(PENDING_STATUS);
					}
					String schedStart = TsmDateTime
							.formatSqlDateTime(TsmDateTime.getSqlDateTimeMS(item.getScheduledStart().toString()), 0, 0,
									locale);
					item.setActualStart(schedStart);
					item.setActualStartTsm(item.getScheduledStart());
				} else if (status.equalsIgnoreCase("In Progress")) {
					item.setCompleteCode(INPROGRESS_STATUS);
				} else {
					String str = "Schedule:" + item.getScheduleName() + " with other status: " + status;
					System.out.println(str);
					if (status.equalsIgnoreCase("Started")) {
						item.setCompleteCode(STARTED_STATUS);
					} else if (status.equalsIgnoreCase("Restarted")) {
						item.setCompleteCode(RESTARTED_STATUS);
					} else if (status.equalsIgnoreCase("Failed - no restart")) {
						item.setCompleteCode(FAILED_NO_START_STATUS);
					} else if (status.equalsIgnoreCase("Severed")) {
						item.setCompleteCode(SEVERED_STATUS);
					} else if (status.equalsIgnoreCase("Uncertain")) {
						item.setCompleteCode(UNCERTAIN_STATUS);
					}
				}
				mergedScheds.add(item);
			} else if (status.equalsIgnoreCase("FailedWithoutData")) {
				item.setNumFailedVMs("");
				item.setNumSucceedVMs("");
				item.setSchedGroup("");
				item.setFailed("");
				item.setVMcount("");
				item.setCompleteCode(FAILED_WITHOUT_DATA_STATUS);
				mergedScheds.add(item);
			} else {
				// The last row has no neighbour, so its whole VMcount goes to succeeded when
				// failed is 0 and to failed otherwise.
				if (i == schedules.size() - 1) {
					if (item.getFailed().equals("0")) {
						item.setNumSucceedVMs(item.getVMcount());
						item.setNumFailedVMs("0");
					} else {
						item.setNumFailedVMs(item.getVMcount());
						item.setNumSucceedVMs("0");
					}
					mergedScheds.add(item);
				} else {
					ScheduleHistory item2 = schedules.get(i + 1);
					// A new row built from item is what gets added; both counts start at 0 and
					// then the current row's VMcount is placed by its failed flag.
					ScheduleHistory item3 = new ScheduleHistory(item);
					item3.setNumFailedVMs("0");
					item3.setNumSucceedVMs("0");
					if (item.getFailed().equals("0")) {
						item3.setNumSucceedVMs(item.getVMcount());
					} else {
						item3.setNumFailedVMs(item.getVMcount());
					}

					// When the next row is the same schedule it is consumed by advancing i, and
					// its VMcount fills the opposite count if the two failed flags are 0 and 1.
					// Example: item with failed 0 and VMcount 9, item2 with failed 1 and VMcount 1
					// gives succeeded 9 and failed 1. If both flags are equal, item2's count is
					// not added.
					if (item.sameSchedule(item2)) {
						i++;
						if (item2.getFailed().equals("1") && item.getFailed().equals("0")) {
							item3.setNumFailedVMs(item2.getVMcount());
						} else if (item2.getFailed().equals("0") && item.getFailed().equals("1")) {
							item3.setNumSucceedVMs(item2.getVMcount());
						}
					}
					mergedScheds.add(item3);
				}
			}
		}
		return mergedScheds;
	}

	/**
	 * Groups the schedules by schedule key and merges the entries of all
	 * datamovers of a group into one entry. If different statuses are found,
	 * the most severe completion code is kept.
	 * 
	 * @param schedules
	 * @return
	 */
	private List<ScheduleHistory> aggregateSchedule(List<ScheduleHistory> schedules) {

		// The first row of each group is updated in place and returned as the group's row; the
		// other rows are only read. Output order follows the map's key iteration, not the input
		// order.
		List<ScheduleHistory> aggrSchedules = new ArrayList<ScheduleHistory>();

		// A single row skips grouping: it gets one-element node and status lists printed through
		// the collections' toString, such as [NODE] and {NODE=8}, plus ISO times, and keeps its
		// own duration and code.
		if (schedules.size() == 1) {
			List<String> nodeList = new ArrayList<String>();
			HashMap<String, String> nodeStatuList = new HashMap<String, String>();
			ScheduleHistory sch = schedules.get(0);
			nodeList.add(sch.getNodeName());
			nodeStatuList.put(sch.getNodeName(), sch.getCompleteCode().trim());
			sch.setNodeList(nodeList.toString());
			sch.setNodeStatusList(nodeStatuList.toString());
			sch.setActualStartTsm(sch.getActualStartTsm());
			sch.setScheduledStart(sch.getScheduledStart());
			sch.setEndTime(sch.getEndTime());
			sch.setScheduledStartISO(FlrDateUtils.sqlTimeToISOFormat(sch.getScheduledStart()));
			sch.setActualStartTsmISO(FlrDateUtils.sqlTimeToISOFormat(sch.getActualStartTsm()));
			sch.setEndTimeISO(FlrDateUtils.sqlTimeToISOFormat(sch.getEndTime()));
			return schedules;
		}

		// An empty input gives an empty map and so an empty result.
		Map<String, List<ScheduleHistory>> map = schedules.stream()
				.collect(Collectors.groupingBy(ScheduleHistory::getScheduleKey));

		map = removeDuplicatedDatamovers(map);

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			List<ScheduleHistory> schList = map.get(it.next());
			ScheduleHistory sch = schList.get(0);
			List<String> nodeList = new ArrayList<String>();
			HashMap<String, String> nodeStatusList = new HashMap<String, String>();
			// Sums, code, earliest start and latest end all start from the group's first row and
			// are folded with each later row.
			Integer failed = sch.getNumFailedVMsInt();
			Integer succeed = sch.getNumSucceedVMsInt();
			Integer code = sch.getCompleteCodeInt();
			String startTimeTsmString = sch.getActualStartTsm();
			String startTimeString = sch.getActualStart();
			Date startTime = TsmDateTime.convertSqlDateTime(startTimeTsmString);
			String endTimeString = sch.getEndTime();
			Date endTime = null;
			if (endTimeString != null && !endTimeString.trim().isEmpty()) {
				endTime = TsmDateTime.convertSqlDateTime(endTimeString);
			}
			nodeList.add(sch.getNodeName());
			nodeStatusList.put(sch.getNodeName(), sch.getCompleteCode().trim());
			for (int i = 1; i < schList.size(); i++) {
				ScheduleHistory s1 = schList.get(i);
				failed = failed + s1.getNumFailedVMsInt();
				succeed = succeed + s1.getNumSucceedVMsInt();
				Integer c = s1.getCompleteCodeInt();
				// Keeps the more severe code. A negative status code (pending, no data, in
				// progress, missed, or any below OTHER) replaces a code from 0 to 8; a code above
				// 8 wins when larger; between two negatives the larger wins; otherwise a larger
				// code replaces a non-negative one. Example: codes 8, -2, 12 give -2 after the
				// second row, then 12, since 12 is above 8 and above -2.
				if ((c == PENDING || c == FAILED_WITHOUT_DATA || c == INPROGRESS || c == MISSED || c < OTHER)
						&& (code >= 0 && code <= 8)) {
					code = c;
				} else if (c > 8 && c > code) {
					code = c;
				} else if (c < 0 && code < 0) {
					if (c > code) {
						code = c;
					}
				} else if (c > code && code >= 0) {
					code = c;
				}

				nodeList.add(s1.getNodeName());
				nodeStatusList.put(s1.getNodeName(), s1.getCompleteCode().trim());

				// The earliest parsed server start wins, and the display start is taken from the
				// same row so the two stay paired; a row whose start parses to null is ignored.
				String startTimeTsmString2 = s1.getActualStartTsm();
				Date time2 = TsmDateTime.convertSqlDateTime(startTimeTsmString2);
				if (time2 != null && startTime.compareTo(time2) > 0) {
					startTime = time2;
					startTimeString = s1.getActualStart();
					startTimeTsmString = startTimeTsmString2;
				}

				// The latest non-blank end time wins; if every row of the group lacks an end, the
				// end stays null and the duration below is blank.
				String endTimeString2 = s1.getEndTime();
				Date end2 = null;
				if (endTimeString2 != null && !endTimeString2.trim().isEmpty()) {
					end2 = TsmDateTime.convertSqlDateTime(endTimeString2);
				}
				if (endTime == null) {
					endTime = end2;
					endTimeString = s1.getEndTime();
				} else if (end2 != null) {
					if (endTime.compareTo(end2) < 0) {
						endTime = end2;
						endTimeString = s1.getEndTime();
					}
				}

			}
			sch.setNumFailedVMs(failed.toString());
			sch.setNumSucceedVMs(succeed.toString());
			sch.setCompleteCode(code.toString());
			sch.setActualStart(startTimeString);
			sch.setNodeList(nodeList.toString());
			sch.setNodeStatusList(nodeStatusList.toString());
			Date t1 = TsmDateTime.convertSqlDateTime(startTimeTsmString);
			String endTime2 = endTimeString;
			if (endTime2 != null && !endTime2.isEmpty()) {
				Date t2 = TsmDateTime.convertSqlDateTime(endTime2);
				// Whole seconds from the earliest start to the latest end; for example 07:57:01 to
				// 07:59:00 is 119,000 ms, stored as 119.
				Long duration = (t2.getTime() - t1.getTime()) / 1000;
				sch.setDuration(duration.toString());
			} else {
				sch.setDuration("");
			}
			sch.setNodeList(nodeList.toString());
			sch.setNodeStatusList(nodeStatusList.toString());
			sch.setActualStartTsm(startTimeTsmString);
			sch.setScheduledStart(sch.getScheduledStart());
			sch.setEndTime(endTimeString);
			/*
			 * use FlrDateUtils Java API to transform the SQL timestamp to ISO format. So
			 * that the javascript API under browser won't need to transform the data
			 * anymore.
			 */
			sch.setScheduledStartISO(FlrDateUtils.sqlTimeToISOFormat(sch.getScheduledStart()));
			sch.setActualStartTsmISO(FlrDateUtils.sqlTimeToISOFormat(startTimeTsmString));
			sch.setEndTimeISO(FlrDateUtils.sqlTimeToISOFormat(endTimeString));

			aggrSchedules.add(sch);
		}
		return aggrSchedules;
	}

	/**
	 * For each schedule key, groups rows by node name and keeps one row per node. When a node has
	 * two or more rows, only the first two are compared and rows past the second are not kept.
	 * Priority: a positive code, then a failure code (no data, missed, severed, failed no start,
	 * uncertain), then code 0, then the first row; at each level the first row is tested before
	 * the second. Example: codes 0 and -2 keep the -2 row; codes -3 and -1 keep the first.
	 */
	private Map<String, List<ScheduleHistory>> removeDuplicatedDatamovers(Map<String, List<ScheduleHistory>> map) {
		Map<String, List<ScheduleHistory>> newMap = new HashMap<String, List<ScheduleHistory>>();

		Iterator<Map.Entry<String, List<ScheduleHistory>>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<ScheduleHistory>> entry = it.next();
			String key = entry.getKey();
			List<ScheduleHistory> list = entry.getValue();

			Map<String, List<ScheduleHistory>> dmMap = list.stream()
					.collect(Collectors.groupingBy(ScheduleHistory::getNodeName));
			List<ScheduleHistory> newList = new ArrayList<ScheduleHistory>();
			Iterator<String> dmIter = dmMap.keySet().iterator();
			while (dmIter.hasNext()) {
				List<ScheduleHistory> dmSchList = dmMap.get(dmIter.next());
				if (dmSchList.size() > 1) {

					ScheduleHistory sch1 = dmSchList.get(0);
					ScheduleHistory sch2 = dmSchList.get(1);
					int completeCode1 = sch1.getCompleteCodeInt();
					int completeCode2 = sch2.getCompleteCodeInt();
					String status = "";
					String rmStatus = "";

					if (completeCode1 > 0) {
						newList.add(sch1);
						status = sch1.getStatus();
						rmStatus = sch2.getStatus();
					} else if (completeCode2 > 0) {
						newList.add(sch2);
						status = sch2.getStatus();
						rmStatus = sch1.getStatus();
					} else if (completeCode1 == FAILED_WITHOUT_DATA || completeCode1 == MISSED || completeCode1 == SEVERED
							|| completeCode1 == FAILED_NO_START || completeCode1 == UNCERTAIN) {
						newList.add(sch1);
						status = sch1.getStatus();
						rmStatus = sch2.getStatus();
					} else if (completeCode2 == FAILED_WITHOUT_DATA || completeCode2 == MISSED
							|| completeCode2 == SEVERED || completeCode2 == FAILED_NO_START
							|| completeCode2 == UNCERTAIN) {
						newList.add(sch2);
						status = sch2.getStatus();
						rmStatus = sch1.getStatus();
					} else if (completeCode1 == 0) {
						newList.add(sch1);
						status = sch1.getStatus();
						rmStatus = sch2.getStatus();
					} else if (completeCode2 == 0) {
						newList.add(sch2);
						status = sch2.getStatus();
						rmStatus = sch1.getStatus();
					} else // get the first one
					{
						newList.add(sch1);
						status = sch1.getStatus();
						rmStatus = sch2.getStatus();
					}

					System.out.println("found Datamover: " + sch1.getNodeName()
							+ " with multipule status, kept the one with " + status + ", removed the one with "
							+ rmStatus);

				} else {
					newList.add(dmSchList.get(0));
				}
			}
			// Keys carry over unchanged, so every group keeps at least one row.
			newMap.put(key, newList);
		}
		return newMap;
	}

	/**
	 * Builds ScheduleHistory rows from fixed text records instead of the server, splitting each
	 * record on semicolons and stripping each key= prefix by position. The field order in a record
	 * must match the setter sequence below; an added or missing field would shift every later
	 * value. The first twelve values keep their padding, while nodeName and later fields are
	 * trimmed first, and successful is never set.
	 */
	public List<ScheduleHistory> getMockedSchedule() {
		List<ScheduleHistory> sched = new ArrayList<ScheduleHistory>();

		String[] data = { "id=770;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 07:51:57.000000;actualStart=May 23, 2017 7:57:01 AM PDT####1495551421000;actualStartTsm=2017-05-23 07:57:01.000000;endTime=2017-05-23 07:59:00.000000;completeCode=8;duration=119;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM4;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=971;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 07:51:57.000000;actualStart=May 23, 2017 7:57:01 AM PDT####1495551421000;actualStartTsm=2017-05-23 07:57:01.000000;endTime=2017-05-23 07:59:00.000000;completeCode=-2;duration=119;status=FailedWithoutData;failed=2;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=773;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 07:51:57.000000;actualStart=May 23, 2017 7:57:01 AM PDT####1495551421000;actualStartTsm=2017-05-23 07:57:01.000000;endTime=2017-05-23 07:59:00.000000;completeCode=8;duration=119;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=974;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 08:51:57.000000;actualStart=May 23, 2017 8:52:46 AM PDT####1495554766000;actualStartTsm=2017-05-23 08:52:46.000000;endTime=2017-05-23 08:54:26.000000;completeCode=8;duration=100;status=Completed;failed=0;vmcount=9          ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=1          ;numSucceedVMs=9          ;nodeStatusList=null",
				"id=977;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 08:51:57.000000;actualStart=May 23, 2017 8:55:30 AM PDT####1495554930000;actualStartTsm=2017-05-23 08:55:30.000000;endTime=2017-05-23 08:57:03.000000;completeCode=8;duration=93;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=976;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 08:51:57.000000;actualStart=May 23, 2017 8:55:30 AM PDT####1495554930000;actualStartTsm=2017-05-23 08:55:30.000000;endTime=2017-05-23 08:57:03.000000;completeCode=8;duration=93;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM4;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=978;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 09:51:57.000000;actualStart=May 23, 2017 9:53:38 AM PDT####1495558418000;actualStartTsm=2017-05-23 09:53:38.000000;endTime=2017-05-23 09:55:20.000000;completeCode=8;duration=102;status=Completed;failed=0;vmcount=9          ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=1          ;numSucceedVMs=9          ;nodeStatusList=null",
				"id=980;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 09:51:57.000000;actualStart=May 23, 2017 9:55:05 AM PDT####1495558505000;actualStartTsm=2017-05-23 09:55:05.000000;endTime=2017-05-23 09:56:36.000000;completeCode=8;duration=91;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=988;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 12:51:57.000000;actualStart=May 23, 2017 12:52:08 PM PDT####1495569128000;actualStartTsm=2017-05-23 12:52:08.000000;endTime=2017-05-23 12:53:50.000000;completeCode=8;duration=102;status=Completed;failed=0;vmcount=9          ;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=1          ;numSucceedVMs=9          ;nodeStatusList=null",
				"id=990;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 13:51:57.000000;actualStart=May 23, 2017 1:56:43 PM PDT####1495569403000;actualStartTsm=2017-05-23 12:56:43.000000;endTime=2017-05-23 12:58:38.000000;completeCode=8;duration=115;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM4;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=992;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 13:51:57.000000;actualStart=May 23, 2017 1:52:58 PM PDT####1495572778000;actualStartTsm=2017-05-23 13:52:58.000000;endTime=2017-05-23 13:54:37.000000;completeCode=8;duration=99;status=Completed;failed=0;vmcount=9          ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=1          ;numSucceedVMs=9          ;nodeStatusList=null",
				"id=994;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 13:51:57.000000;actualStart=May 23, 2017 1:55:03 PM PDT####1495572903000;actualStartTsm=2017-05-23 13:55:03.000000;endTime=2017-05-23 13:56:28.000000;completeCode=8;duration=85;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=i483;scheduleName=KHA-HOURLY;schedGroup=;scheduledStart=2017-05-22 21:13:33.000000;actualStart=May 22, 2017 9:14:31 PM PDT####1495512871000;actualStartTsm=2017-05-22 21:14:31.000000;endTime=2017-05-22 21:55:49.000000;completeCode=-2;duration=2478;status=FailedWithoutData;failed=;vmcount=;nodeName=WIN12_LOCAL_DATACENTER_DM1;nodeList=null;numFailedVMs=;numSucceedVMs=;nodeStatusList=null",
				"id=981;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 09:51:57.000000;actualStart=May 23, 2017 9:55:05 AM PDT####1495558505000;actualStartTsm=2017-05-23 09:55:05.000000;endTime=2017-05-23 09:56:36.000000;completeCode=8;duration=91;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM4;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=772;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 07:51:57.000000;actualStart=May 23, 2017 7:57:01 AM PDT####1495551421000;actualStartTsm=2017-05-23 07:57:01.000000;endTime=2017-05-23 07:59:00.000000;completeCode=8;duration=119;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null",
				"id=988;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 12:51:57.000000;actualStart=May 23, 2017 12:52:08 PM PDT####1495569128000;actualStartTsm=2017-05-23 12:52:08.000000;endTime=2017-05-23 12:53:50.000000;completeCode=8;duration=102;status=Completed;failed=0;vmcount=9          ;nodeName=WIN12_LOCAL_DATACENTER_DM2;nodeList=null;numFailedVMs=1          ;numSucceedVMs=9          ;nodeStatusList=null",
				"id=991;scheduleName=KHA-VUX-HOURLY_DUP;schedGroup=;scheduledStart=2017-05-23 12:51:57.000000;actualStart=May 23, 2017 12:56:43 PM PDT####1495569403000;actualStartTsm=2017-05-23 12:56:43.000000;endTime=2017-05-23 12:58:38.000000;completeCode=8;duration=115;status=Completed;failed=0;vmcount=10         ;nodeName=WIN12_LOCAL_DATACENTER_DM4;nodeList=null;numFailedVMs=3          ;numSucceedVMs=10         ;nodeStatusList=null" };

		for (String element : data) {
			ScheduleHistory sh = new ScheduleHistory();
			String[] s = element.split(";");

			int j = 0;

			String id = s[j].substring("id=".length(), s[j].length());
			j++;
			sh.setId(id);
			String scheduleName = s[j].substring("scheduleName=".length(), s[j].length());
			j++;
			sh.setScheduleName(scheduleName);
			String schedGroup = s[j].substring("schedGroup=".length(), s[j].length());
			j++;
			sh.setSchedGroup(schedGroup);
			String scheduledStart = s[j].substring("scheduledStart=".length(), s[j].length());
			j++;
			sh.setScheduledStart(scheduledStart);
			String actualStart = s[j].substring("actualStart=".length(), s[j].length());
			j++;
			sh.setActualStart(actualStart);
			String actualStartTsm = s[j].substring("actualStartTsm=".length(), s[j].length());
			j++;
			sh.setActualStartTsm(actualStartTsm);
			String endTime = s[j].substring("endTime=".length(), s[j].length());
			j++;
			sh.setEndTime(endTime);
			String completeCode = s[j].substring("completeCode=".length(), s[j].length());
			j++;
			sh.setCompleteCode(completeCode);
			String duration = s[j].substring("duration=".length(), s[j].length());
			j++;
			sh.setDuration(duration);
			String status = s[j].substring("status=".length(), s[j].length());
			j++;
			sh.setStatus(status);
			String failed = s[j].substring("failed=".length(), s[j].length());
			j++;
			sh.setFailed(failed);
			String vmcount = s[j].substring("vmcount=".length(), s[j].length());
			j++;
			sh.setVMcount(vmcount);
			String nodeName = s[j].trim().substring("nodeName=".length(), s[j].trim().length());
			j++;
			sh.setNodeName(nodeName);
			// The records hold the literal text null here, so nodeList and nodeStatusList become
			// the four-letter string null, not a null reference.
			String nodeList = s[j].trim().substring("nodeList=".length(), s[j].trim().length());
			j++;
			sh.setNodeList(nodeList);
			String numFailedVMs = s[j].trim().substring("numFailedVMs=".length(), s[j].trim().length());
			j++;
			sh.setNumFailedVMs(numFailedVMs);
			String numSucceedVMs = s[j].trim().substring("numSucceedVMs=".length(), s[j].trim().length());
			j++;
			sh.setNumSucceedVMs(numSucceedVMs);
			String nodeStatusList = s[j].trim().substring("nodeStatusList=".length(), s[j].trim().length());
			j++;
			sh.setNodeStatusList(nodeStatusList);

			sched.add(sh);
		}
		return sched;
	}

	/**
	 * set date and time for select
	 * 
	 * @param conn
	 * @param minRetention
	 */
	private void SetStartDateTime(TsmConnection conn, String minRetention) {

		// Takes the server's current time from the connection's GMT offset and steps back
		// minRetention days, using 60 days when retention is null. Example: 30 gives 30 ×
		// 86,400,000 = 2,592,000,000 ms before now. The product is computed in long, so it does
		// not overflow int. A non-numeric value makes parseInt throw NumberFormatException, which
		// reaches the generic catch in getScheduleHistory.
		Date now = TsmDateTime.getSvrDate(conn.getServGmtOffset());

		long milliseconds = now.getTime();

		if (minRetention == null) {
			minRetention = "60";
		}
		int minInt = Integer.parseInt(minRetention);
		Date startDate = new Date(milliseconds - (ONE_DAY * minInt));

		// The date and time are stored in fields rather than returned; getScheduleHistory joins
		// them immediately after this call.
		_srchStartDate = TsmDateTime.formatDateForSql(startDate);
		_srchStartTime = TsmDateTime.formatTimeForSql(startDate);

		System.out.println("SetStartDateTime() date/time: " + _srchStartDate + "/" + _srchStartTime);
	}

}
