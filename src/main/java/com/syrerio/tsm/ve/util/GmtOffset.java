package com.syrerio.tsm.ve.util;

/**
 * Offset of the backup server's clock from GMT, and whether daylight saving time is in effect
 * there (the offset already includes it).
 */
public class GmtOffset {

	private final boolean plus;
	private final int hours;
	private final int minutes;
	private boolean daylightSavings;

	public GmtOffset(boolean plus, int hours, int minutes) {
		this.plus = plus;
		this.hours = hours;
		this.minutes = minutes;
	}

	public void setDaylightSavings(boolean daylightSavings) {
		this.daylightSavings = daylightSavings;
	}

	/** @return the offset in milliseconds, negative west of GMT */
	public long getOffsetMillis() {
		long millis = (hours * 60L + minutes) * 60000L;
		return plus ? millis : -millis;
	}
}
