/*
 * Describes a search of local file systems: the file systems to search, a start path and search
 * string, an object type, whether to go into subdirectories, a date filter with begin and end
 * dates, and a limit on results. The dates and the filter are plain strings with no checks here.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Request of POST /ba/search/localfilesystems. searchLimit counts down as entries are found.
 */
public class BaClientSearchLocalFileSystemsRequest {

	private List<BaClientLocalFileSystemInfo> localFileSystemsList;
	private String startPath;
	private String searchString;
	private String type;
	/**
	 * subDir is a primitive boolean, so it reads false unless set.
	 */
	private boolean subDir;
	private String filterOnDate;
	private String beginDate;
	private String endDate;
	/**
	 * searchLimit reads 0 unless set, and its setter allows it to change after the request is
	 * built.
	 */
	private int searchLimit;

	public List<BaClientLocalFileSystemInfo> getLocalFileSystemsList() {
		return localFileSystemsList;
	}

	public void setLocalFileSystemsList(List<BaClientLocalFileSystemInfo> localFileSystemsList) {
		this.localFileSystemsList = localFileSystemsList;
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getSubDir() {
		return subDir;
	}

	public void setSubDir(boolean subDir) {
		this.subDir = subDir;
	}

	public String getFilterOnDate() {
		return filterOnDate;
	}

	public void setFilterOnDate(String filterOnDate) {
		this.filterOnDate = filterOnDate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getSearchLimit() {
		return searchLimit;
	}

	public void setSearchLimit(int searchLimit) {
		this.searchLimit = searchLimit;
	}
}
