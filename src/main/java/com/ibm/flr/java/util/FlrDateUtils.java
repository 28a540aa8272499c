package com.ibm.flr.java.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date conversions. ISO times are written in UTC with a fixed width, so that their text order is
 * their time order (the job tables compare them as strings).
 */
public class FlrDateUtils {

	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String DASHED_FORMAT = "yyyy-MM-dd-HH-mm-ss";
	private static final String SQL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATETIME_FORMAT = "yyyyMMddHHmmss";

	private static SimpleDateFormat isoFormat() {
		SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String timeToISOFormat(Date date) {
		return date == null ? null : isoFormat().format(date);
	}

	/**
	 * @return the time, or null when the text is null or not an ISO time of this class
	 */
	public static Date timeFromISOFormat(String iso) {
		try {
			return iso == null ? null : isoFormat().parse(iso);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String timeToDashedFormat(Date date) {
		return new SimpleDateFormat(DASHED_FORMAT).format(date);
	}

	/**
	 * Converts a timestamp of the backup server's SQL interface ("2016-10-25 14:30:50.000000",
	 * server local time) to an ISO time; text that is no such timestamp is returned unchanged.
	 */
	public static String sqlTimeToISOFormat(String sqlTime) {
		return toISOFormat(sqlTime, SQL_FORMAT);
	}

	/**
	 * Converts a compact server local time ("20161025143050") to an ISO time; other text is
	 * returned unchanged.
	 */
	public static String dateTimeToISOFormat(String dateTime) {
		return toISOFormat(dateTime, DATETIME_FORMAT);
	}

	private static String toISOFormat(String time, String format) {
		try {
			return timeToISOFormat(new SimpleDateFormat(format).parse(time));
		} catch (ParseException | NullPointerException e) {
			return time;
		}
	}
}
