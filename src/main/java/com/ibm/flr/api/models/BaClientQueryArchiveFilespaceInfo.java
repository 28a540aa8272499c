/*
 * Wraps the archive file space entries in the AbstractResponse envelope. The list is stored as
 * passed and stays null if never set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of POST /ba/query/archiveFilespaces.
 */
public class BaClientQueryArchiveFilespaceInfo extends AbstractResponse {

	private List<BaClientArchiveInfo> archiveInfoList;

	public List<BaClientArchiveInfo> getArchiveInfoList() {
		return archiveInfoList;
	}

	public void setArchiveInfoList(List<BaClientArchiveInfo> archiveInfoList) {
		this.archiveInfoList = archiveInfoList;
	}
}
