/*
 * Stand-in for a message of the maker's admin client (com.syrerio.dsm.adminapi): a server message
 * number, its text and its severity (4 = error). A table header is a message with number 0 whose
 * text is the column label.
 */
package com.syrerio.dsm.adminapi.api;

public class DsmMessageBean {

	private final int message;
	private final String text;
	private final int severity;

	public DsmMessageBean(int message, String text, int severity) {
		this.message = message;
		this.text = text;
		this.severity = severity;
	}

	public int getMessage() {
		return message;
	}

	public String getDefault() {
		return text;
	}

	public int getSeverity() {
		return severity;
	}

	@Override
	public String toString() {
		return text;
	}
}
