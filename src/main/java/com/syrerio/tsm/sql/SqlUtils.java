package com.syrerio.tsm.sql;

/**
 * Helpers for SQL sent to the backup server.
 */
public class SqlUtils {

	/**
	 * @return the value for use inside a single-quoted SQL literal (the caller adds the quotes):
	 *         its quotes doubled
	 */
	public static String sanitizeSqlParam(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
