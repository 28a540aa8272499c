/*
 * Carries the arguments of a log section or log search request.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/CMS/GetLogSection and /ba/CMS/GetLogSearch.
 */
public class BAClientCmsLogRequest {

	private String infoType;
	/**
	 * These are primitive ints, so a request that never sets them leaves 0 here.
	 */
	private int lines;
	private int startLine;
	/**
	 * Only the search calls of ICmsJavaApi take a search string; the section calls have no
	 * parameter for it.
	 */
	private String searchString;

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

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
}
