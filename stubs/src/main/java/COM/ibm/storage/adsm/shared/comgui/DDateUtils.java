/*
 * Stand-in for the maker's date helpers (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: the open ends of a date range, Long.MIN_VALUE and Long.MAX_VALUE milliseconds.
 */
package COM.ibm.storage.adsm.shared.comgui;

import java.util.Date;

public class DDateUtils {

	public static Date dateSetMinusInfinite(Date date) {
		date.setTime(Long.MIN_VALUE);
		return date;
	}

	public static Date dateSetPlusInfinite(Date date) {
		date.setTime(Long.MAX_VALUE);
		return date;
	}
}
