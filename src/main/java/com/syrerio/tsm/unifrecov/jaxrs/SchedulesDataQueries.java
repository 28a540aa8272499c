/*
 * Queries the backup server's client schedule table, joined with its node associations, and turns
 * the rows into TaggingSchedule entries held in a per-instance map, then renders that map as JSON.
 * getSchedules and getSchedule both run a query and pass the resulting table to addTableBean.
 * addTableBean merges rows that share a key by adding proxy nodes and collecting local and server
 * start times and repeat strings. generateJson calls getSchedGroupRepeats to fold those
 * collections into a single period or a list of repeats. The map is cleared only when getSchedules
 * receives no table, so entries from earlier calls on the same instance remain. The remaining
 * public methods build UPDATE, DEFINE or DELETE commands and return the server status through
 * sendCmdToServer.
 */
package com.syrerio.tsm.unifrecov.jaxrs;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.sql.SqlUtils;
import com.syrerio.tsm.unifrecov.tags.server.ScheduleOptions;
import com.syrerio.tsm.unifrecov.tags.server.TaggingSchedule;
import com.syrerio.tsm.unifrecov.util.Parameter;
import com.syrerio.tsm.unifrecov.util.ScheduleRepeats;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.json.JSONUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmCommand;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SchedulesDataQueries {

	/**
	 * Keeps only BACKUP/VM schedules whose options contain both -domain.vmfull and all-vm,
	 * compared case-insensitively through UPPER. The string ends inside an open quote, so callers
	 * append the sanitized upper-case domain and END_SINGLE_QUOTE. Because of the LEFT OUTER JOIN,
	 * a schedule with no association yields one row with a null NODE_NAME, and a schedule with
	 * several associations yields one row per node.
	 */
	private final static String GET_DOMAIN_SCHEDULES = "SELECT S.*,A.NODE_NAME FROM CLIENT_SCHEDULES S LEFT OUTER JOIN ASSOCIATIONS A ON " +
			"S.SCHEDULE_NAME=A.SCHEDULE_NAME AND S.DOMAIN_NAME=A.DOMAIN_NAME WHERE S.ACTION='BACKUP' AND S.SUBACTION='VM' AND " +
			"UPPER(S.OPTIONS) LIKE '%-DOMAIN.VMFULL%' AND UPPER(S.OPTIONS) LIKE '%ALL-VM%' AND S.DOMAIN_NAME='";
	private final static String END_SINGLE_QUOTE = "'";

	/**
	 * Combined as GET_SCHEDULE_1 + domain + GET_SCHEDULE_2 + schedule name + END_SINGLE_QUOTE.
	 * Unlike GET_DOMAIN_SCHEDULES, it has no action or options filter.
	 */
	private final static String GET_SCHEDULE_1 = "SELECT S.*,A.NODE_NAME FROM CLIENT_SCHEDULES S LEFT OUTER JOIN ASSOCIATIONS A ON S.SCHEDULE_NAME=A.SCHEDULE_NAME AND S.DOMAIN_NAME=A.DOMAIN_NAME WHERE S.DOMAIN_NAME='";
	private final static String GET_SCHEDULE_2 = "' AND S.SCHEDULE_NAME='";

	/**
	 * TsmResultsUtils.getColumnDesc is given these names, and its result is indexed by the
	 * constants below, so each constant must equal its name's position in this array. For example,
	 * desc[OPTIONS] is desc[6].
	 */
	protected final static String[] _colIDs = { "NODE_NAME", "DOMAIN_NAME", "SCHEDULE_NAME", "DESCRIPTION", "ACTION",
			"SUBACTION", "OPTIONS", "OBJECTS", "PRIORITY", "STARTDATE", "STARTTIME", "DURATION", "DURUNITS", "PERIOD",
			"PERUNITS", "DAYOFWEEK", "EXPIRATION", "SCHED_STYLE", "ENH_MONTH", "DAYOFMONTH", "WEEKOFMONTH", "CHG_TIME" };

	protected final static int NODE_NAME = 0;
	protected final static int DOMAIN_NAME = 1;
	protected final static int SCHEDULE_NAME = 2;
	protected final static int DESCRIPTION = 3;
	protected final static int ACTION = 4;
	protected final static int SUBACTION = 5;
	protected final static int OPTIONS = 6;
	protected final static int OBJECTS = 7;
	protected final static int PRIORITY = 8;
	protected final static int STARTDATE = 9;
	protected final static int STARTTIME = 10;
	protected final static int DURATION = 11;
	protected final static int DURUNITS = 12;
	protected final static int PERIOD = 13;
	protected final static int PERUNITS = 14;
	protected final static int DAYOFWEEK = 15;
	protected final static int EXPIRATION = 16;
	protected final static int SCHED_STYLE = 17;
	protected final static int ENH_MONTH = 18;
	protected final static int DAYOFMONTH = 19;
	protected final static int WEEKOFMONTH = 20;
	protected final static int CHG_TIME = 21;

	/**
	 * Maps a schedule key to its merged TaggingSchedule; the key comes from getKey, or from
	 * getKeyUseGroup for grouped schedules when merging is on.
	 */
	class veScheduleMap extends HashMap<String, TaggingSchedule> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Filled by addTableBean and read by generateJson and getSchedule; it keeps its contents from
	 * one call to the next.
	 */
	private veScheduleMap _veScheduleMap;

	TsmConnection conn;
	/**
	 * When true, addTableBean collapses group members into one entry and collects start times, and
	 * generateJson adds the local and server repeat, period and start-time fields.
	 */
	private boolean _mergeScheduleGroups = true;

	/**
	 * The locale argument is not stored or used.
	 */
	public SchedulesDataQueries(String locale, TsmConnection conn) {
		this.conn = conn;
		_veScheduleMap = new veScheduleMap();
	}

	/**
	 * targetNode is upper-cased outside the try block, so a null targetNode throws to the caller.
	 * Failures inside the try are printed and swallowed, and the JSON built from whatever the map
	 * already holds is returned anyway.
	 */
	@SuppressWarnings("unchecked")
	public Object getSchedules(String domainName, String targetNode) {
		System.out.println("getSchedules() entry: " + domainName + "," + targetNode);
		Collection<String> targetNodes = new ArrayList<String>();
		targetNodes.add(targetNode.toUpperCase());
		Object result = null;
		try {
			String querycmd = GET_DOMAIN_SCHEDULES + SqlUtils.sanitizeSqlParam(domainName.toUpperCase()) + END_SINGLE_QUOTE;
			TsmBaseServerCmds cmd = new TsmBaseServerCmds();
			DsmTableBean dsmTable = cmd.executeCmdTableBean(querycmd, conn);
			if (dsmTable != null) {
				addTableBean(dsmTable, targetNodes);
			} else {
				// Only a missing table empties the map; a successful query adds to the existing
				// entries without clearing them first.
				_veScheduleMap.clear();
			}
		} catch (Exception e) {
			System.out.println("Got exception=" + e.getMessage());
			e.printStackTrace();
		}
		result = generateJson();
		return (result);
	}

	/**
	 * These lists are reassigned for each row. When the key already exists they point to the
	 * stored schedule's own lists, so the add calls below extend that schedule's collections
	 * directly.
	 */
	private void addTableBean(DsmTableBean dsmTable, final Collection<String> targetNodes) {
		List<String> localSchedStartTimes = new ArrayList<String>();
		List<String> localRepeats = new ArrayList<String>();
		List<String> serverSchedStartTimes = new ArrayList<String>();
		List<String> serverRepeats = new ArrayList<String>();
		String asNode = null;
		String dmNode = null;
		String schedDMnode = "";
		if (dsmTable != null) {
			Object[][] table = dsmTable.getTable();
			int[] desc = TsmResultsUtils.getColumnDesc(_colIDs, dsmTable);
			// Rows start at index 1, so table row 0 is never read as a schedule.
			for (int i = 1; i < dsmTable.getNumRows(); i++) {
				TaggingSchedule sched = new TaggingSchedule(TsmResultsUtils.getColumnValue(table, i, desc[SCHEDULE_NAME]),
						TsmResultsUtils.getColumnValue(table, i, desc[DOMAIN_NAME]), TsmResultsUtils.getColumnValue(table, i,
								desc[DESCRIPTION]), TsmResultsUtils.getColumnValue(table, i, desc[OPTIONS]), TsmResultsUtils.getColumnValue(
								table, i, desc[OBJECTS]), TsmResultsUtils.getColumnValue(table, i, desc[SCHED_STYLE]));

				sched.setDayOfWeek(TsmResultsUtils.getColumnValue(table, i, desc[DAYOFWEEK]));
				sched.setPeriod(TsmResultsUtils.getColumnValue(table, i, desc[PERIOD]));
				sched.setPerUnits(TsmResultsUtils.getColumnValue(table, i, desc[PERUNITS]));
				sched.setMonth(TsmResultsUtils.getColumnValue(table, i, desc[ENH_MONTH]));
				sched.setDayOfMonth(TsmResultsUtils.getColumnValue(table, i, desc[DAYOFMONTH]));
				sched.setWeekOfMonth(TsmResultsUtils.getColumnValue(table, i, desc[WEEKOFMONTH]));
				sched.setStartTime(TsmResultsUtils.getColumnValue(table, i, desc[STARTTIME]));
				String key = sched.getKey();
				System.out.println(i + ": name/domain: " + key);
				// This comes from the association join and can be null for a schedule that has no
				// association; it is added as a proxy node either way.
				String proxyNode = TsmResultsUtils.getColumnValue(table, i, desc[NODE_NAME]);
				sched.addProxyNode(proxyNode);
				// Only rows accepted by parseOptionsString for the single upper-cased target node
				// are kept; other rows are skipped entirely.
				if (ScheduleOptions.parseOptionsString(sched, targetNodes, false)) {
					if(isMergeScheduleGroups()) {
						String repeatInfo = "Any";
						// A grouped schedule switches to the group key and takes the group as its
						// name and description, so every member row of one group lands on a single
						// map entry.
						if (sched.getSchedGroup() != null) {
							key = sched.getKeyUseGroup();
							sched.setNametoGroup();
							sched.setDescription(sched.getName());
						}

						// For a new key, fresh lists are used and asNode and dmNode come from this
						// row. For an existing key, they come from the stored entry, so times
						// collect across its rows.
						if (_veScheduleMap.get(key) == null) {
							localSchedStartTimes = new ArrayList<String>();
							localRepeats = new ArrayList<String>();
							serverSchedStartTimes = new ArrayList<String>();
							serverRepeats = new ArrayList<String>();
							asNode = sched.getAsNodeName();
							if (sched.getProxyNodes().size() > 0) {
								dmNode = (String) sched.getProxyNodes().get(0);
							} else {
								dmNode = "";
							}
						} else {
							TaggingSchedule existing = _veScheduleMap.get(key);
							localSchedStartTimes = existing.getLocalSchedStartTimes();
							localRepeats = existing.getLocalRepeatsList();
							serverSchedStartTimes = existing.getServerSchedStartTimes();
							serverRepeats = existing.getServerRepeatsList();
							asNode = existing.getAsNodeName();
							if (existing.getProxyNodes().size() > 0) {
								dmNode = (String) existing.getProxyNodes().get(0);
							} else {
								dmNode = "";
							}
						}

						// These colon-joined strings are split again by getSchedGroupRepeats. For
						// example, "CLASSIC:1:Days:Any" yields period 1, units Days and day Any. A
						// style that is neither CLASSIC nor ENHANCED keeps "Any", which
						// getSchedGroupRepeats ignores.
						if (sched.getScheduleStyle().equalsIgnoreCase("CLASSIC")) {
							repeatInfo = sched.getScheduleStyle() + ":" + sched.getPeriod() + ":" + sched.getPerUnits() + ":" + sched.getDayOfWeek();
						} else if (sched.getScheduleStyle().equalsIgnoreCase("ENHANCED")) {
							repeatInfo = sched.getScheduleStyle() + ":" + sched.getMonth() + ":" + sched.getDayOfMonth() + ":" + sched.getWeekOfMonth() + ":" + sched.getDayOfWeek();
						}
						
						if (sched.getProxyNodes().size() > 0) {
							schedDMnode = (String) sched.getProxyNodes().get(0);
						} else {
							schedDMnode = "";
						}
						// Times are recorded only when this row's asnode and first proxy node
						// match the entry's. For a new key they match by construction unless the
						// asnode is null, in which case nothing is recorded. A later row whose
						// data mover differs adds only its proxy node.
						if (asNode != null && asNode.equals(sched.getAsNodeName()) && dmNode.equals(schedDMnode)) {
							// A location of local or both feeds the local lists, and server or
							// both feeds the server lists.
							if (sched.getOptions().toLowerCase().contains("vmbackuplocation=local")
									|| sched.getOptions().toLowerCase().contains("vmbackuplocation=both")) {
								localSchedStartTimes.add(sched.getStartTime());
								localRepeats.add(repeatInfo);
								// For an existing key this row's schedule is discarded below, but
								// the lists are shared with the stored entry, so the stored entry
								// still sees the appended values.
								sched.setLocalRepeatsList(localRepeats);
								sched.setLocalSchedStartTimes(localSchedStartTimes);
							}
							if (sched.getOptions().toLowerCase().contains("vmbackuplocation=server")
									|| sched.getOptions().toLowerCase().contains("vmbackuplocation=both")) {
								serverSchedStartTimes.add(sched.getStartTime());
								serverRepeats.add(repeatInfo);
								sched.setServerRepeatsList(serverRepeats);
								sched.setServerSchedStartTimes(serverSchedStartTimes);
							}
							// An ungrouped schedule without a server or both location is also
							// counted as a server schedule, so an ungrouped local-only schedule
							// appears in both lists.
							if (sched.getSchedGroup() == null
									&& !sched.getOptions().toLowerCase().contains("vmbackuplocation=server")
									&& !sched.getOptions().toLowerCase().contains("vmbackuplocation=both")) {
								serverSchedStartTimes.add(sched.getStartTime());
								serverRepeats.add(repeatInfo);
								sched.setServerRepeatsList(serverRepeats);
								sched.setServerSchedStartTimes(serverSchedStartTimes);
							}

						}
					}
					// A repeated key only gains this row's proxy node; the first row seen for a
					// key supplies every other field of the stored schedule.
					if (_veScheduleMap.get(key) != null) {
						System.out.println("Updated schedule in the list with additional proxy node: " + key);
						_veScheduleMap.get(key).addProxyNode(proxyNode);
					} else {
						System.out.println("Added new schedule to the list: " + key);
						_veScheduleMap.put(key, sched);
					}
				}
			}
		}
	}

	/**
	 * Generate JSON return array used when getting all schedules.
	 * 
	 * @return array of schedules returned from the TSM server
	 */
	@SuppressWarnings("unchecked")
	JSONArray generateJson() {
		// HashMap iteration order is unspecified, so the order of the JSON array is not defined.
		JSONArray resultArray = new JSONArray();
		boolean schedHasDM = false;
		Iterator<TaggingSchedule> iter = _veScheduleMap.values().iterator();
		while (iter.hasNext()) {
			JSONObject result = new JSONObject();
			TaggingSchedule sched = iter.next();
			// Only the description goes through sanitizeString; the other strings are copied as
			// they are.
			String description = TsmStringUtils.sanitizeString(sched.getDescription());
			
			JSONArray dataMovers = new JSONArray();
			dataMovers.addAll(sched.getProxyNodes());
			if(!dataMovers.isEmpty()) {
				schedHasDM = true;
			} else {
				schedHasDM = false;
			}
			

			result.put(Parameter.ASNODE_NAME, sched.getAsNodeName());
			result.put("dataMovers", dataMovers);
			result.put("dayOfMonth", sched.getDayOfMonth());
			result.put("dayOfWeek", sched.getDayOfWeek());
			result.put("description", description);
			result.put("isTagSchedule", sched.isTagSchedule());
			result.put("key", sched.getKey());
			result.put("mode", getModeString(sched));
			result.put("month", sched.getMonth());
			result.put("name", sched.getName());
			result.put("schedGroup", sched.getSchedGroup());
			result.put("options", sched.getOptions());
			result.put("period", sched.getPeriod());
			result.put("periodUnits", sched.getPerUnits());
			result.put("policyDomain", sched.getDomainName());
			result.put("scheduleStyle", sched.getScheduleStyle());
			result.put("startTime", sched.getStartTime());
			result.put("weekOfMonth", sched.getWeekOfMonth());
			// The repeat value is derived from the scheduleStyle, period and day fields just
			// written into this same object, so it must run after those put calls.
			ScheduleRepeats repeats = getRepeatsValue(result);
			result.put("repeats", repeats.getValue());
			
			// getSchedGroupRepeats fills the local or server fields of sched, so each call has to
			// come before the matching getters. When a list is empty it sets nothing, and the
			// getters return whatever the schedule already held.
			if(isMergeScheduleGroups()) {
				JSONArray repeatsArray = new JSONArray();
				JSONArray startTimesArray = new JSONArray();

				getSchedGroupRepeats(sched, "local", sched.getLocalRepeatsList(), sched.getLocalSchedStartTimes());
				repeatsArray.addAll(sched.getLocalRepeats());
				startTimesArray.addAll(sched.getLocalStartTime());
				result.put("localRepeats",repeatsArray);
				result.put("localPeriod", sched.getLocalPeriod());
				result.put("localPeriodUnits", sched.getLocalPerUnits());
				result.put("localStartTime", startTimesArray);

				getSchedGroupRepeats(sched, "server", sched.getServerRepeatsList(), sched.getServerSchedStartTimes());
				repeatsArray = new JSONArray();
				repeatsArray.addAll(sched.getServerRepeats());
				startTimesArray = new JSONArray();
				startTimesArray.addAll(sched.getServerStartTime());
				result.put("serverRepeats",repeatsArray);
				result.put("serverPeriod", sched.getServerPeriod());
				result.put("serverPeriodUnits", sched.getServerPerUnits());
				result.put("serverStartTime", startTimesArray);
			}

			resultArray.add(result);
		}
		System.out.println("size: " + resultArray.size());
		return resultArray;
	}

	/**
	 * @return Returns whether to treat schedule groups as one schedule
	 */
	public boolean isMergeScheduleGroups() {
		return _mergeScheduleGroups;
	}

	/**
	 * Set whether to treat schedule groups as one schedule.
	 * @param mergeScheduleGroups Boolean indicating whether to treat schedule groups as one schedule.
	 */
	public void setMergeScheduleGroups(boolean mergeScheduleGroups) {
		_mergeScheduleGroups = mergeScheduleGroups;
	}

	/**
	 * Parses each recorded repeat string into a ScheduleRepeats value and stores the result on
	 * sched for the given type, "local" or "server". With more than one parsed repeat, equal
	 * repeats and evenly spaced start times collapse to one repeat with a period in hours;
	 * otherwise every repeat and start time is kept with period 0. With one parsed repeat, that
	 * repeat and the first start time are used.
	 */
	private void getSchedGroupRepeats(TaggingSchedule sched, String schedType, List<String> repeatsList, List<String> schedStartTimesList) {
		boolean diffRepeats = false;
		List<ScheduleRepeats> schedRepeats = new ArrayList<ScheduleRepeats>();
		if (repeatsList.size() > 0) {
			for (int i = 0; i < repeatsList.size(); i++) {
				// Entries are expected to have the form built in addTableBean: the style first,
				// then 3 CLASSIC fields or 4 ENHANCED fields, separated by colons.
				List<String> repeat = Arrays.asList(repeatsList.get(i).split(":"));
				if (repeat.get(0).equalsIgnoreCase("CLASSIC")) {
					schedRepeats.add(ScheduleRepeats.getRepeats(Integer.parseInt(repeat.get(1)), repeat.get(2), repeat.get(3)));
				} else if (repeat.get(0).equalsIgnoreCase("ENHANCED")) {
					schedRepeats.add(ScheduleRepeats.getRepeats(repeat.get(1), repeat.get(2), repeat.get(3), repeat.get(4)));
				}
			}
			// schedRepeats can be shorter than repeatsList, because entries whose style is neither
			// CLASSIC nor ENHANCED are not parsed.
			if (schedRepeats.size() > 1) {
				int j=0, time, gapTime=0;
				List<Integer> temp = new ArrayList<Integer>();
				ScheduleRepeats sr = schedRepeats.get(j);
				for (j=1;j<schedRepeats.size();j++) {
					// Each repeat is compared with the first one; any difference marks the group
					// as having mixed repeats.
					if (schedRepeats.get(j).compareTo(sr) != 0) {
						diffRepeats = true;
						break;
					}
				}
				// Start times must begin with "HH:MM"; each is turned into minutes after midnight,
				// so "14:30" gives 30 + 60*14 = 870.
				for (int i=0; i<schedStartTimesList.size();i++) {
					String[] timef = schedStartTimesList.get(i).split(":");
					int hour = Integer.parseInt(timef[0]);
					int minute = Integer.parseInt(timef[1]);
					time = minute + (60*hour);
					temp.add(time);
				}
				// With fewer than two times, gapTime stays 0 and the uncollapsed branch is taken.
				if (temp.size() > 1) {
					Collections.sort(temp);
					int index = 0;
					gapTime = temp.get(index+1) - temp.get(index);
					// Every later gap must equal the first one. For example, 120, 480 and 840 give
					// gaps of 360 and 360, so gapTime stays 360; 120, 480 and 900 give 360 and
					// 420, so gapTime becomes 0.
					for (int k=index+1;k<(temp.size()-1);k++) {
						if (temp.get(k+1)-temp.get(k) != gapTime) {
							gapTime = 0;
							break;
						}
					}
				}
				// The caller's list is sorted in place as strings, which follows clock order only
				// when all times have the same zero-padded width. The earliest time then becomes
				// the single start time.
				if(gapTime > 0 && !diffRepeats) {
					Collections.sort(schedStartTimesList);
					List<Integer> srTemp = new ArrayList<Integer>();
					// EVERY_DAY is reported with the DAILY value; the same mapping is applied in
					// the other branches.
					if (sr.getValue() == ScheduleRepeats.EVERY_DAY.getValue()) {
						srTemp.add(ScheduleRepeats.DAILY.getValue());
					} else {
						srTemp.add(sr.getValue());
					}
					List<String> stTemp = new ArrayList<String>();
					stTemp.add(schedStartTimesList.get(0));
					if (schedType.equalsIgnoreCase("local")) {
						sched.setLocalRepeats(srTemp);
						// Integer division in minutes: a 360-minute gap gives 6, and a 90-minute
						// gap gives 1.
						sched.setLocalPeriod(gapTime/60);
						// Units are set only for the listed repeats; for any other repeat the
						// previous unit value is left untouched.
						if (sr == ScheduleRepeats.EVERY_DAY || sr == ScheduleRepeats.HOURLY) {
							sched.setLocalPerUnits("Hours");
						} else if (sr == ScheduleRepeats.WEEKLY || sr == ScheduleRepeats.ONE_DAY_WEEK || sr == ScheduleRepeats.TWO_DAYS_WEEK || sr == ScheduleRepeats.THREE_DAYS_WEEK || sr == ScheduleRepeats.FOUR_DAYS_WEEK || sr == ScheduleRepeats.FIVE_DAYS_WEEK || sr == ScheduleRepeats.SIX_DAYS_WEEK) {
							sched.setLocalPerUnits("Days");
						}
						sched.setLocalStartTime(stTemp);
						return;
					}
					if (schedType.equalsIgnoreCase("server")) {
						sched.setServerRepeats(srTemp);
						sched.setServerPeriod(gapTime/60);
						if (sr == ScheduleRepeats.EVERY_DAY || sr == ScheduleRepeats.HOURLY) {
							sched.setServerPerUnits("Hours");
						} else if (sr == ScheduleRepeats.WEEKLY || sr == ScheduleRepeats.ONE_DAY_WEEK || sr == ScheduleRepeats.TWO_DAYS_WEEK || sr == ScheduleRepeats.THREE_DAYS_WEEK || sr == ScheduleRepeats.FOUR_DAYS_WEEK || sr == ScheduleRepeats.FIVE_DAYS_WEEK || sr == ScheduleRepeats.SIX_DAYS_WEEK) {
							sched.setServerPerUnits("Days");
						}
						sched.setServerStartTime(stTemp);
					}
					return;
				} else {
					String schedRepeatsList = schedRepeats.toString();
					schedRepeatsList = schedRepeatsList.substring(1,schedRepeatsList.length()-1);
					List<Integer> schedIntRepeats = new ArrayList<Integer>();
					for (int i=0;i<schedRepeats.size();i++) {
						// In the mixed case every parsed repeat is kept in order, with period 0,
						// empty units and the complete start-time list.
						if (schedRepeats.get(i) == ScheduleRepeats.EVERY_DAY) {
							schedIntRepeats.add(ScheduleRepeats.DAILY.getValue());
						} else {
							schedIntRepeats.add(schedRepeats.get(i).getValue());
						}
					}
					if (schedType.equalsIgnoreCase("local")) {
						sched.setLocalRepeats(schedIntRepeats);
						sched.setLocalPeriod(0);
						sched.setLocalPerUnits("");
						sched.setLocalStartTime(schedStartTimesList);
						return;
					}
					if (schedType.equalsIgnoreCase("server")) {
						sched.setServerRepeats(schedIntRepeats);
						sched.setServerPeriod(0);
						sched.setServerPerUnits("");
						sched.setServerStartTime(schedStartTimesList);
						return;
					}
				}
			} else {
				// Here exactly one repeat was parsed, or none, and the first recorded start time
				// is used in list order without sorting.
				ScheduleRepeats sr = schedRepeats.get(0);
				List<Integer> srTemp = new ArrayList<Integer>();
				if (sr.getValue() == ScheduleRepeats.EVERY_DAY.getValue()) {
					srTemp.add(ScheduleRepeats.DAILY.getValue());
				} else {
					srTemp.add(sr.getValue());
				}
				List<String> stTemp = new ArrayList<String>();
				stTemp.add(schedStartTimesList.get(0));
				int period = 0;
				// The period becomes 1 only for a grouped schedule that recorded more than one
				// repeat string; otherwise it is 0.
				if (sched.getSchedGroup() != null && repeatsList.size() > 1) {
					period = 1;
				}
				if (schedType.equalsIgnoreCase("local")) {
					sched.setLocalRepeats(srTemp);
					sched.setLocalPeriod(period);
					if (sr == ScheduleRepeats.EVERY_DAY || sr == ScheduleRepeats.HOURLY) {
						sched.setLocalPerUnits("Hours");
					} else if (sr == ScheduleRepeats.WEEKLY || sr == ScheduleRepeats.ONE_DAY_WEEK || sr == ScheduleRepeats.TWO_DAYS_WEEK || sr == ScheduleRepeats.THREE_DAYS_WEEK || sr == ScheduleRepeats.FOUR_DAYS_WEEK || sr == ScheduleRepeats.FIVE_DAYS_WEEK || sr == ScheduleRepeats.SIX_DAYS_WEEK) {
						sched.setLocalPerUnits("Days");
					}
					sched.setLocalStartTime(stTemp);
				} else if (schedType.equalsIgnoreCase("server")) {
					sched.setServerRepeats(srTemp);
					sched.setServerPeriod(period);
					if (sr == ScheduleRepeats.EVERY_DAY || sr == ScheduleRepeats.HOURLY) {
						sched.setServerPerUnits("Hours");
					} else if (sr == ScheduleRepeats.WEEKLY || sr == ScheduleRepeats.ONE_DAY_WEEK || sr == ScheduleRepeats.TWO_DAYS_WEEK || sr == ScheduleRepeats.THREE_DAYS_WEEK || sr == ScheduleRepeats.FOUR_DAYS_WEEK || sr == ScheduleRepeats.FIVE_DAYS_WEEK || sr == ScheduleRepeats.SIX_DAYS_WEEK) {
						sched.setServerPerUnits("Days");
					}
					sched.setServerStartTime(stTemp);
				}
			}
		}
	}
	
	/**
	 * Normalizes the schedule mode to IFFULL, IFINCR, FULL or INCR
	 * @param sched TaggingSchedule containing information for current schedule
	 * @return String containing the normalized mode value, or "" if no mode is set
	 */
	private Object getModeString(TaggingSchedule sched) {
		// Modes are matched by prefix after upper-casing: "IFF…" gives IFFULL, "IFI…" gives
		// IFINCR, and any other "F…" gives FULL. Everything else, including an empty mode, gives
		// INCR; only a null mode or schedule returns "".
		if(sched != null) {
			String mode = sched.getMode();
			if(mode != null) {
				mode = mode.toUpperCase();
				if(mode.startsWith("IFF")) {
					mode = "IFFULL";
				} else if (mode.startsWith("IFI")) {
					mode = "IFINCR";
				} else if (mode.startsWith("F")) {
					mode = "FULL";
				} else {
					mode = "INCR";
				}
				return mode;
			}
		}
		return "";
	}
	
	/**
	 * Converts the schedule timing information to ScheduleRepeats
	 * @param schedInfo JSONObject containing schedule information
	 * @return ScheduleRepeats corresponding to the JSONObject schedule information
	 */
	public ScheduleRepeats getRepeatsValue(JSONObject schedInfo) {
		// CUSTOM is returned when the style is missing or is neither classic nor enhanced. A
		// missing period counts as "0", and a non-numeric period makes parseInt throw.
		ScheduleRepeats repeats = ScheduleRepeats.CUSTOM;
		String scheduleStyle = (schedInfo.get("scheduleStyle")!=null)?schedInfo.get("scheduleStyle").toString():null;
		if(scheduleStyle != null) {
			String dayOfWeek = (schedInfo.get("dayOfWeek")!=null)?schedInfo.get("dayOfWeek").toString():null;
			if(scheduleStyle.equalsIgnoreCase("classic")) {
				String period = (schedInfo.get("period")!=null)?schedInfo.get("period").toString():"0";
				String periodUnits = (schedInfo.get("periodUnits")!=null)?schedInfo.get("periodUnits").toString():null;
				repeats = ScheduleRepeats.getRepeats(Integer.parseInt(period), periodUnits, dayOfWeek);
			} else if (scheduleStyle.equalsIgnoreCase("ENHANCED")) {
				String month = (schedInfo.get("month")!=null)?schedInfo.get("month").toString():null;
				String dayofMonth = (schedInfo.get("dayOfMonth")!=null)?schedInfo.get("dayOfMonth").toString():null;
				String weekOfMonth = (schedInfo.get("weekOfMonth")!=null)?schedInfo.get("weekOfMonth").toString():null;
				repeats = ScheduleRepeats.getRepeats(month, dayofMonth, weekOfMonth, dayOfWeek);
			}
		}
		return repeats;
	}
	
	/**
	 * Get a single schedule from the TSM server. Return NULL if the schedule is not found.
	 * 
	 * @param domainName		Domain name
	 * @param targetNode        AsNode name
	 * @param scheduleName		Schedule name
	 * @return TaggingSchedule found, or NULL
	 */
	public TaggingSchedule getSchedule(String domainName, String targetNode, String scheduleName) {
		// After the query, the first entry yielded by the map iterator is returned. Because the
		// map is not cleared here, it also holds any entries added by earlier calls on this
		// instance.
		System.out.println("getSchedule(); entry: "+domainName+","+targetNode+","+scheduleName);
		Collection<String> targetNodes = new ArrayList<String>();
		targetNodes.add(targetNode.toUpperCase());
		TaggingSchedule sched = null;
		JSONObject result = null;
		try {
			// add the sched name to the query
			String srvcmd = GET_SCHEDULE_1 + SqlUtils.sanitizeSqlParam(domainName.toUpperCase()) + GET_SCHEDULE_2
					+ SqlUtils.sanitizeSqlParam(scheduleName.toUpperCase()) + END_SINGLE_QUOTE;

			// Now execute the command and get the results
			TsmCommand cmd = new TsmCommand();
			// This query goes through TsmCommand, so the server messages can be formatted and
			// printed when no table comes back.
			DsmTableBean dsmTable = cmd.executeAction(srvcmd, conn);
			result = (JSONObject) JSONUtils.formatCmdsDetails(cmd);
			if (dsmTable != null) {
				addTableBean(dsmTable, targetNodes);
			} else {
				System.out.println("Unexpected error. Can not get schedule '" + scheduleName + "'. LastSrvMsg=" + result.get("lastSvrMsg").toString() + " messages=" + result.get("messages"));
			} 
		} catch (Exception e) {
			System.out.println("Got exception=" + e.getMessage());
			e.printStackTrace();
		}

		if (_veScheduleMap.size() > 0) {
			Iterator<TaggingSchedule> iter = _veScheduleMap.values().iterator();
			if (iter.hasNext()) {
				sched = iter.next();
			}
		}

		return (sched);
	}

	/**
	 * Delete or add the -ASNODE="nodeName" parameter to the domain schedule. When removing, the asnode option is
	 * cut out of the options; otherwise an -asnodename option is appended.
	 * 
	 * @param sched        TaggingSchedule existing schedule
	 * @param targetNode   String Asnode name to use
	 * @param bRemoveAsnode Boolean true to remove the asnode from the schedule; false to add it.
	 * @return JSONObject Containing status information
	 */
	public JSONObject updateScheduleAsnode(TaggingSchedule sched, String targetNode, boolean bRemoveAsnode) {
		// The options value is wrapped in single quotes. The branch below either removes the
		// asnode option or appends a new one.
		String srvcmd = "UPDATE SCHEDULE " + sched.getDomainName() + " " + sched.getName() + " options='";
		String options = sched.getOptions();
		if (bRemoveAsnode) {
			// The search for "-ASNODE" ignores case. When it is found at a position above 0, the
			// text before it is kept minus the one preceding character. Text from the index
			// returned by indexNextOptName is then appended, and the joined result is trimmed.
			int start = options.toUpperCase().indexOf("-ASNODE");
			int nextOpt = ScheduleOptions.indexNextOptName(options, start + 1);
			String replaceOpt = "";
			if (start > 0) {
				replaceOpt = options.substring(0, start - 1);
			}
			if (nextOpt > 0) {
				replaceOpt = replaceOpt + options.substring(nextOpt);
			}
			srvcmd += replaceOpt.trim();
			srvcmd += "\'";
		} else {
			// The closing quote of the options value is part of this appended string.
			String asnodeStr = " -asnodename=" + targetNode.toUpperCase() + "'";
			srvcmd += options;
			srvcmd += asnodeStr;
		}

		// The command text is added to the returned status under "cmd".
		JSONObject result = sendCmdToServer(srvcmd);
		result.put("cmd", srvcmd);
		return (result);
	}

	/**
	 * Add a new proxy node to the selected schedule
	 * 
	 * @param sched TaggingSchedule existing schedule
	 * @param dataMovers String new proxy name
	 * @return JSONObject returned by the server.
	 */
	public JSONObject defineAssociation(TaggingSchedule sched, String dataMovers) {
		// Only the data mover name is upper-cased; the domain and schedule name are used as stored
		// on sched.
		String srvcmd = "DEFINE ASSOCIATION " + sched.getDomainName() + " " + sched.getName() + " " + dataMovers.toUpperCase();
		JSONObject result = sendCmdToServer(srvcmd);
		result.put("cmd", srvcmd);
		return (result);
	}

	/**
	 * Remove a proxy node from the selected schedule
	 * 
	 * @param sched TaggingSchedule existing schedule
	 * @param dataMovers String proxy name
	 * @return JSONObject returned by the server.
	 */
	public JSONObject deleteAssociation(TaggingSchedule sched, String dataMovers) {
		// Built like defineAssociation, with DELETE in place of DEFINE.
		String srvcmd = "DELETE ASSOCIATION " + sched.getDomainName() + " " + sched.getName() + " " + dataMovers.toUpperCase();
		JSONObject result = sendCmdToServer(srvcmd);
		result.put("cmd", srvcmd);
		return (result);
	}

	/**
	 * Send the command to the TSM server and format the returned status into a JSON object
	 * 
	 * @param cmd String fully formatted TSM command
	 * @return JSONObject parsed result from processing
	 */
	private JSONObject sendCmdToServer(String cmd) {
		// The table returned by executeAction is ignored; the status comes from the command object
		// through formatCmdsDetails and is cast to JSONObject.
		Object opResult = null;
		TsmCommand command = new TsmCommand();
		command.executeAction(cmd, conn);
		opResult = JSONUtils.formatCmdsDetails(command);
		return ((JSONObject) opResult);
	}

}
