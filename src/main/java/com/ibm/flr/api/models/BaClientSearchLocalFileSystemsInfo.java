package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /ba/search/localfilesystems: the entries found since the last call and the state
 * of the search.
 */
public class BaClientSearchLocalFileSystemsInfo extends AbstractResponse {

	private String searchStatus;
	private List<BaClientSearchObjectInfo> searchObjectList;

	public String getSearchStatus() {
		return searchStatus;
	}

	public void setSearchStatus(String searchStatus) {
		this.searchStatus = searchStatus;
	}

	public List<BaClientSearchObjectInfo> getSearchObjectList() {
		return searchObjectList;
	}

	public void setSearchObjectList(List<BaClientSearchObjectInfo> searchObjectList) {
		this.searchObjectList = searchObjectList;
	}
}
