package com.syrerio.tsm.unifrecov.tags.server;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the options of a VM backup client schedule, such as
 * "-vmfulltype=vstor -domain.vmfull="all-vm" -asnodename=DC1 -mode=IFIncremental -schedgroup=G1".
 */
public class ScheduleOptions {

	/**
	 * Sets the as-node, schedule group and mode of the schedule from its options.
	 *
	 * @param asNodeRequired
	 *            true when a schedule without -asnodename does not belong to the target nodes
	 * @return true when the schedule belongs to the target nodes: it backs up as one of them, or
	 *         names no as-node and one is not required
	 */
	public static boolean parseOptionsString(TaggingSchedule sched, Collection<String> targetNodes, boolean asNodeRequired) {
		String options = sched.getOptions();
		String asNode = getOption(options, "-asnodename");
		if (asNode == null) {
			asNode = getOption(options, "-asnode");
		}
		sched.setAsNodeName(asNode == null ? null : asNode.toUpperCase());
		sched.setSchedGroup(getOption(options, "-schedgroup"));
		sched.setMode(getOption(options, "-mode"));
		return asNode == null ? !asNodeRequired : targetNodes.contains(asNode.toUpperCase());
	}

	/**
	 * @return the schedule group the options name, or "" when they name none
	 */
	public static Object getSchedGroupOption(String options) {
		String group = getOption(options, "-schedgroup");
		return group == null ? "" : group;
	}

	/**
	 * @return the index of the blank before the next option name at or after from, so that the text
	 *         from there on holds the following options; -1 when no option follows
	 */
	public static int indexNextOptName(String options, int from) {
		boolean quoted = false;
		for (int i = 0; i + 1 < options.length(); i++) {
			char c = options.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && i >= from && Character.isWhitespace(c) && options.charAt(i + 1) == '-') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the value of the option (case-insensitive name, quotes removed), or null when it is
	 *         not set
	 */
	private static String getOption(String options, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|\\s)" + Pattern.quote(name) + "=(\"[^\"]*\"|\\S*)").matcher(options);
		return m.find() ? m.group(1).replace("\"", "") : null;
	}
}
