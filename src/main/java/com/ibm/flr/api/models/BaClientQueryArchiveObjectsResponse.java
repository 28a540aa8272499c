/*
 * Wraps the archived object entries in the AbstractResponse envelope. The list is held as given
 * and may be null.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of POST /ba/query/archiveobjects.
 */
public class BaClientQueryArchiveObjectsResponse extends AbstractResponse {

	private List<BaClientArchiveObjectInfo> archiveObjectsInfoList;

	public List<BaClientArchiveObjectInfo> getArchiveObjectsInfoList() {
		return archiveObjectsInfoList;
	}

	public void setArchiveObjectsInfoList(List<BaClientArchiveObjectInfo> archiveObjectsInfoList) {
		this.archiveObjectsInfoList = archiveObjectsInfoList;
	}
}
