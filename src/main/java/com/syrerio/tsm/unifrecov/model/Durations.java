package com.syrerio.tsm.unifrecov.model;

import java.text.SimpleDateFormat;

/**
 * Durations between two times of a model.
 */
class Durations {

	/**
	 * @return seconds from start to end, both in the given pattern, or "" when either cannot be read
	 */
	static String seconds(String start, String end, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			return String.valueOf((format.parse(end).getTime() - format.parse(start).getTime()) / 1000);
		} catch (Exception e) {
			return "";
		}
	}
}
