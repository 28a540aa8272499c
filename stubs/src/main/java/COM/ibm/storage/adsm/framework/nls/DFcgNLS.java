/*
 * Stand-in for the maker's NLS helper (COM.ibm.storage.adsm.framework.nls), which no registry
 * serves. Message texts come from a PropertyResourceBundle keyed by message id; the maker's
 * catalogue is not shipped, so a message with no text in the bundle reads as its id followed by
 * its arguments.
 */
package COM.ibm.storage.adsm.framework.nls;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.PropertyResourceBundle;

public class DFcgNLS {

	protected static PropertyResourceBundle jrb;
	protected static PropertyResourceBundle englishJRB;
	protected static String langID = "en_US";
	protected static String bundleName;
	protected static final String[][] languages = { { "en", "US" } };

	public static DateFormat dateTimeFormatter;

	private static final String[] DATE_FORMATS = { "MM/dd/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "dd.MM.yyyy", "yyyy.MM.dd" };
	private static final String[] TIME_FORMATS = { "HH:mm:ss", "HH,mm,ss", "HH.mm.ss", "hh:mm:ssa" };

	public DFcgNLS(Object owner, String bundle, String bundlePath, boolean unused, boolean loadNow) {
		bundleName = bundle;
		if (loadNow && jrb == null) {
			try (InputStream in = getClass().getResourceAsStream(bundlePath)) {
				if (in != null) {
					jrb = new PropertyResourceBundle(in);
					englishJRB = jrb;
				}
			} catch (Exception e) {
				jrb = null;
			}
		}
	}

	/** dateFormat and timeFormat are the client option values, counted from 1. */
	public static void initDateTimeFormatter(byte dateFormat, byte timeFormat) {
		dateTimeFormatter = new SimpleDateFormat(DATE_FORMATS[dateFormat - 1] + " " + TIME_FORMATS[timeFormat - 1]);
	}

	public static String nlmessage(DFcgMessage message) {
		return nlmessage(message, null, jrb);
	}

	public static String nlmessage(DFcgMessage message, Object[] arguments) {
		return nlmessage(message, arguments, jrb);
	}

	public static String nlmessage(DFcgMessage message, PropertyResourceBundle bundle) {
		return nlmessage(message, null, bundle);
	}

	public static String nlmessage(DFcgMessage message, Object[] arguments, PropertyResourceBundle bundle) {
		if (message == null) {
			return null;
		}
		String id = message.getString();
		if (bundle != null && bundle.containsKey(id)) {
			return MessageFormat.format(bundle.getString(id), arguments);
		}
		return arguments == null || arguments.length == 0 ? id : id + " " + Arrays.toString(arguments);
	}
}
