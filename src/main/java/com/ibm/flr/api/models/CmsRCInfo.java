/*
 * Pairs a numeric return code with its message text; the code is an int here, where the job record
 * uses a short.
 */
package com.ibm.flr.api.models;

/**
 * A return code and its message.
 */
public class CmsRCInfo extends AbstractResponse {

	private int RC;
	private String message;

	public int getRC() {
		return RC;
	}

	public void setRC(int RC) {
		this.RC = RC;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
