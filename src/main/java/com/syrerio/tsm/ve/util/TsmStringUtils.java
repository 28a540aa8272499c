package com.syrerio.tsm.ve.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * String helpers for texts exchanged with the backup server and the client agent.
 */
public class TsmStringUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String getStackTraceAsString(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * @return the text with its control characters (such as line breaks) replaced by spaces
	 */
	public static String sanitizeString(String text) {
		return text == null ? null : text.replaceAll("\\p{Cntrl}", " ");
	}

	/**
	 * Reads the text's bytes in one character set as text of another, e.g. a name whose UTF-8
	 * bytes were read as ISO-8859-1 characters back to the name.
	 *
	 * @return the converted text; the text itself when it is null or a character set is unknown
	 */
	public static String convertFromTo(String text, String fromCharSet, String toCharSet) {
		try {
			return text == null ? null : new String(text.getBytes(fromCharSet), toCharSet);
		} catch (Exception e) {
			return text;
		}
	}

	/** The client agent sends names as UTF-8 bytes, each read as one ISO-8859-1 character. */
	public static String convertISOtoUTF8(String text) {
		return convertFromTo(text, "ISO-8859-1", "UTF-8");
	}

	/** Turns a name into the form the client agent reads, its UTF-8 bytes as ISO-8859-1 characters. */
	public static String convertUTF8toISO(String text) {
		return convertFromTo(text, "UTF-8", "ISO-8859-1");
	}

	/**
	 * Turns a search pattern with the wildcards * (any text) and ? (one character) into the pattern
	 * of an SQL LIKE ... ESCAPE '[': the LIKE wildcards % and _ and the escape character [ itself
	 * stand for themselves. The server compares names the same way on every platform.
	 */
	public static String filterToSQLWhere(String pattern, boolean windows) {
		StringBuilder out = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '[' || c == '%' || c == '_') {
				out.append('[').append(c);
			} else {
				out.append(c == '*' ? '%' : c == '?' ? '_' : c);
			}
		}
		return out.toString();
	}

	/** @return the hex digits of the text's bytes in the server's character set, UTF-8 */
	public static String toServerHexString(String text) {
		return unicodeToUTF8HexString(text);
	}

	/** @return the hex digits of the text's UTF-8 bytes, as HEXSTRING2VARCHAR of the server reads them */
	public static String unicodeToUTF8HexString(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			out.append(HEX[(b & 0xF0) >>> 4]).append(HEX[b & 0x0F]);
		}
		return out.toString();
	}

	/** @return the UTF-8 bytes of a code point */
	public static byte[] utf8encode(int codePoint) {
		return new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
	}
}
