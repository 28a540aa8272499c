package com.ibm.flr.java.constants;

import java.util.regex.Pattern;

/**
 * Constants shared by the FR_API classes.
 */
public class FlrapiConstants {

	/**
	 * The message number that leads a catalogue message, such as "ANS1234E ".
	 */
	public static final Pattern ANS_PATTERN = Pattern.compile("^ANS\\d{4}[A-Z]\\s*");
}
