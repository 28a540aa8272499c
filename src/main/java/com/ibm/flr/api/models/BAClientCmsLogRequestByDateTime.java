/*
 * Carries the arguments of a log request bounded by a time window.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/CMS/GetLogSectionByDateTime; the times are ISO times.
 */
public class BAClientCmsLogRequestByDateTime {

	private String infoType;
	private int lines;
	/**
	 * Strings here, while getLogSectionByDateTime takes Date, so both bounds must be parsed before
	 * that call.
	 */
	private String startTime;
	private String endTime;

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
