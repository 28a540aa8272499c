package com.syrerio.tsm.unifrecov.util;

import java.util.Arrays;
import java.util.List;

/**
 * How often a client schedule repeats, as the GUI shows it.
 */
public enum ScheduleRepeats {
	CUSTOM(0), HOURLY(1), DAILY(2), EVERY_DAY(3), WEEKLY(4), ONE_DAY_WEEK(5), TWO_DAYS_WEEK(6), THREE_DAYS_WEEK(7), FOUR_DAYS_WEEK(8),
	FIVE_DAYS_WEEK(9), SIX_DAYS_WEEK(10);

	private static final List<ScheduleRepeats> DAYS_WEEK = Arrays.asList(ONE_DAY_WEEK, TWO_DAYS_WEEK, THREE_DAYS_WEEK, FOUR_DAYS_WEEK,
			FIVE_DAYS_WEEK, SIX_DAYS_WEEK);

	private final int value;

	private ScheduleRepeats(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Repeats of a classic schedule: every hour, every week, or every day on some days of the week.
	 */
	public static ScheduleRepeats getRepeats(int period, String perUnits, String dayOfWeek) {
		if (period == 1 && perUnits != null) {
			String units = perUnits.toUpperCase();
			if (units.startsWith("H")) {
				return HOURLY;
			}
			if (units.startsWith("W")) {
				return WEEKLY;
			}
			if (units.startsWith("D")) {
				return days(dayOfWeek, EVERY_DAY);
			}
		}
		return CUSTOM;
	}

	/**
	 * Repeats of an enhanced schedule that runs in any month, on any day and week of the month:
	 * daily, or on some days of the week.
	 */
	public static ScheduleRepeats getRepeats(String month, String dayOfMonth, String weekOfMonth, String dayOfWeek) {
		if (any(month) && any(dayOfMonth) && any(weekOfMonth)) {
			return days(dayOfWeek, DAILY);
		}
		return CUSTOM;
	}

	private static boolean any(String value) {
		return value == null || value.isEmpty() || value.equalsIgnoreCase("ANY");
	}

	private static ScheduleRepeats days(String dayOfWeek, ScheduleRepeats everyDay) {
		if (any(dayOfWeek)) {
			return everyDay;
		}
		int days = dayOfWeek.equalsIgnoreCase("WEEKDAY") ? 5 : dayOfWeek.equalsIgnoreCase("WEEKEND") ? 2 : dayOfWeek.split(",").length;
		return days >= 7 ? everyDay : DAYS_WEEK.get(days - 1);
	}
}
