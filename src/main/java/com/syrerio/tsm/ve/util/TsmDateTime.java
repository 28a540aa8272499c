package com.syrerio.tsm.ve.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times of the backup server. Its SQL interface writes timestamps as
 * "2017-05-23 07:57:01.000000" in server local time; display styles are those of
 * java.text.DateFormat (0 FULL, 1 LONG, 2 MEDIUM, 3 SHORT).
 */
public class TsmDateTime {

	private static final String SQL_DATE = "yyyy-MM-dd";
	private static final String SQL_TIME = "HH:mm:ss";
	private static final String SQL_DATE_TIME = SQL_DATE + " " + SQL_TIME;

	/**
	 * @return the timestamp's time in milliseconds, or 0 when it is no server timestamp
	 */
	public static long getSqlDateTimeMS(String sqlDateTime) {
		Date date = convertSqlDateTime(sqlDateTime);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * @return the timestamp as a Date, or null when it is no server timestamp
	 */
	public static Date convertSqlDateTime(String sqlDateTime) {
		try {
			return new SimpleDateFormat(SQL_DATE_TIME).parse(sqlDateTime);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * @return the time for display in the locale, followed by "####" and the time in milliseconds
	 *         (which orders the texts)
	 */
	public static String formatSqlDateTime(long millis, int dateStyle, int timeStyle, Locale locale) {
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale).format(new Date(millis)) + "####" + millis;
	}

	public static String formatSqlDateTime(String sqlDateTime, int dateStyle, int timeStyle, Locale locale) {
		return formatSqlDateTime(getSqlDateTimeMS(sqlDateTime), dateStyle, timeStyle, locale);
	}

	/**
	 * @return the date of a server timestamp for display in the locale; the text itself when it is
	 *         no server timestamp
	 */
	public static String formatSvrDate(String sqlDateTime, int dateStyle, Locale locale) {
		Date date = convertSqlDateTime(sqlDateTime);
		return date == null ? sqlDateTime : DateFormat.getDateInstance(dateStyle, locale).format(date);
	}

	public static String formatSvrDate(String sqlDateTime) {
		return formatSvrDate(sqlDateTime, DateFormat.MEDIUM, Locale.getDefault());
	}

	/**
	 * @return date and time of a server timestamp for display in the locale; the text itself when
	 *         it is no server timestamp
	 */
	public static String formatSvrDateTime(String sqlDateTime, int dateStyle, int timeStyle, Locale locale) {
		Date date = convertSqlDateTime(sqlDateTime);
		return date == null ? sqlDateTime : DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale).format(date);
	}

	public static String formatSvrDateTime(String sqlDateTime) {
		return formatSvrDateTime(sqlDateTime, DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	}

	/**
	 * @return the current time on the server's clock, as a Date whose local time (in this JVM's
	 *         zone) is the server's local time
	 */
	public static Date getSvrDate(GmtOffset offset) {
		long now = System.currentTimeMillis();
		return new Date(now + offset.getOffsetMillis() - TimeZone.getDefault().getOffset(now));
	}

	public static String formatDateForSql(Date date) {
		return new SimpleDateFormat(SQL_DATE).format(date);
	}

	public static String formatTimeForSql(Date date) {
		return new SimpleDateFormat(SQL_TIME).format(date);
	}

	public static String formatDateTimeForSql(Date date) {
		return new SimpleDateFormat(SQL_DATE_TIME).format(date);
	}

	/**
	 * @return the time of an ISO 8601 text with offset, e.g. "2016-11-01T14:56:00.000Z"; null when
	 *         the text is none
	 */
	public static Date parseJSONDateTime(String text) {
		try {
			return Date.from(OffsetDateTime.parse(text).toInstant());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
