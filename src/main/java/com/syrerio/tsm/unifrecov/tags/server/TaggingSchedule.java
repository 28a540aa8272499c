/*
 * Holds one client schedule as it is read from the server. The constructor fixes the definition
 * and stores null options as "". ScheduleOptions.parseOptionsString then fills the as-node, group
 * and mode through the setters. Proxy nodes are added one at a time, and the repeat and start-time
 * lists are set from outside. getKeyUseGroup and setNametoGroup read schedGroup, so they are only
 * meaningful after the options were parsed. Until then, the group is null and the key reads
 * "null/domain".
 */
package com.syrerio.tsm.unifrecov.tags.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A VM backup client schedule of the backup server: its definition, the nodes associated with it
 * (proxy nodes), what ScheduleOptions reads from its options (as-node, schedule group, mode) and,
 * for a schedule group, the repeats and start times of its local and server backups.
 */
public class TaggingSchedule {

	/**
	 * Not final, because setNametoGroup replaces it with the group name; getKey reads it, so the
	 * key of a schedule changes after renaming.
	 */
	private String name;
	private final String domainName;
	private String description;
	/**
	 * Never null after construction, so isTagSchedule and ScheduleOptions can call string methods
	 * on it without a null check.
	 */
	private final String options;
	private final String scheduleStyle;
	private String dayOfWeek;
	private String period;
	private String perUnits;
	private String month;
	private String dayOfMonth;
	private String weekOfMonth;
	private String startTime;
	/**
	 * Upper-cased by parseOptionsString, or null when the options name neither -asnodename nor
	 * -asnode.
	 */
	private String asNodeName;
	/**
	 * Null until set; getKeyUseGroup and setNametoGroup then use null as the group.
	 */
	private String schedGroup;
	private String mode;
	/**
	 * Kept free of nulls and duplicates by addProxyNode, but getProxyNodes hands out this same
	 * list, so direct additions by a caller skip those checks.
	 */
	private final List<String> proxyNodes = new ArrayList<String>();
	/**
	 * These lists start empty, and each setter stores the caller's list itself, so later changes
	 * the caller makes to it show here too.
	 */
	private List<String> localRepeatsList = new ArrayList<String>();
	private List<String> localSchedStartTimes = new ArrayList<String>();
	private List<String> serverRepeatsList = new ArrayList<String>();
	private List<String> serverSchedStartTimes = new ArrayList<String>();
	private Collection<Integer> localRepeats = new ArrayList<Integer>();
	private Collection<Integer> serverRepeats = new ArrayList<Integer>();
	private Collection<String> localStartTime = new ArrayList<String>();
	private Collection<String> serverStartTime = new ArrayList<String>();
	/**
	 * Periods default to 0 and their units to "", not null, when nothing sets them.
	 */
	private int localPeriod;
	private int serverPeriod;
	private String localPerUnits = "";
	private String serverPerUnits = "";

	public TaggingSchedule(String name, String domainName, String description, String options, String objects, String scheduleStyle) {
		this.name = name;
		this.domainName = domainName;
		this.description = description;
		// Null options become "", so an absent options text behaves like an empty one.
		this.options = options == null ? "" : options;
		this.scheduleStyle = scheduleStyle;
	}

	/** @return "name/domain", which tells schedules apart */
	public String getKey() {
		// For example, schedule DAILY_VM in domain STANDARD gives "DAILY_VM/STANDARD".
		return name + "/" + domainName;
	}

	/** @return "group/domain", which tells schedule groups apart */
	public String getKeyUseGroup() {
		// Group G1 in domain STANDARD gives "G1/STANDARD"; several schedules of one group share
		// this key.
		return schedGroup + "/" + domainName;
	}

	/** Names the schedule after its group. */
	public void setNametoGroup() {
		// Afterwards getKey returns the same text as getKeyUseGroup; with no group set, the name
		// becomes null.
		name = schedGroup;
	}

	/** @return true when the schedule backs up all VMs chosen by their tags (-domain.vmfull of all-vm) */
	public boolean isTagSchedule() {
		// Upper-casing makes both checks case-insensitive. Each substring may appear anywhere, so
		// "-domain.vmfull=\"all-vm\"" matches.
		String upper = options.toUpperCase();
		return upper.contains("-DOMAIN.VMFULL") && upper.contains("ALL-VM");
	}

	/** Adds a node associated with the schedule; null (no association) adds nothing. */
	public void addProxyNode(String node) {
		// The duplicate check uses equals, so "dc1" and "DC1" are both kept.
		if (node != null && !proxyNodes.contains(node)) {
			proxyNodes.add(node);
		}
	}

	public List<String> getProxyNodes() {
		return proxyNodes;
	}

	public String getName() {
		return name;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOptions() {
		return options;
	}

	public String getScheduleStyle() {
		return scheduleStyle;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPerUnits() {
		return perUnits;
	}

	public void setPerUnits(String perUnits) {
		this.perUnits = perUnits;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public String getWeekOfMonth() {
		return weekOfMonth;
	}

	public void setWeekOfMonth(String weekOfMonth) {
		this.weekOfMonth = weekOfMonth;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getAsNodeName() {
		return asNodeName;
	}

	public void setAsNodeName(String asNodeName) {
		this.asNodeName = asNodeName;
	}

	public String getSchedGroup() {
		return schedGroup;
	}

	public void setSchedGroup(String schedGroup) {
		this.schedGroup = schedGroup;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public List<String> getLocalRepeatsList() {
		return localRepeatsList;
	}

	public void setLocalRepeatsList(List<String> localRepeatsList) {
		this.localRepeatsList = localRepeatsList;
	}

	public List<String> getLocalSchedStartTimes() {
		return localSchedStartTimes;
	}

	public void setLocalSchedStartTimes(List<String> localSchedStartTimes) {
		this.localSchedStartTimes = localSchedStartTimes;
	}

	public List<String> getServerRepeatsList() {
		return serverRepeatsList;
	}

	public void setServerRepeatsList(List<String> serverRepeatsList) {
		this.serverRepeatsList = serverRepeatsList;
	}

	public List<String> getServerSchedStartTimes() {
		return serverSchedStartTimes;
	}

	public void setServerSchedStartTimes(List<String> serverSchedStartTimes) {
		this.serverSchedStartTimes = serverSchedStartTimes;
	}

	public Collection<Integer> getLocalRepeats() {
		return localRepeats;
	}

	public void setLocalRepeats(List<Integer> localRepeats) {
		this.localRepeats = localRepeats;
	}

	public Collection<Integer> getServerRepeats() {
		return serverRepeats;
	}

	public void setServerRepeats(List<Integer> serverRepeats) {
		this.serverRepeats = serverRepeats;
	}

	public Collection<String> getLocalStartTime() {
		return localStartTime;
	}

	public void setLocalStartTime(List<String> localStartTime) {
		this.localStartTime = localStartTime;
	}

	public Collection<String> getServerStartTime() {
		return serverStartTime;
	}

	public void setServerStartTime(List<String> serverStartTime) {
		this.serverStartTime = serverStartTime;
	}

	public int getLocalPeriod() {
		return localPeriod;
	}

	public void setLocalPeriod(int localPeriod) {
		this.localPeriod = localPeriod;
	}

	public int getServerPeriod() {
		return serverPeriod;
	}

	public void setServerPeriod(int serverPeriod) {
		this.serverPeriod = serverPeriod;
	}

	public String getLocalPerUnits() {
		return localPerUnits;
	}

	public void setLocalPerUnits(String localPerUnits) {
		this.localPerUnits = localPerUnits;
	}

	public String getServerPerUnits() {
		return serverPerUnits;
	}

	public void setServerPerUnits(String serverPerUnits) {
		this.serverPerUnits = serverPerUnits;
	}
}
