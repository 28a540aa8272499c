/*
 * Wraps local directory entries in the AbstractResponse envelope. The list is held as given and
 * stays null if never set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of a local directory listing.
 */
public class BaClientQueryLocalDirEntriesInfo extends AbstractResponse {

	private List<BaClientLocalDirEntryInfo> objectList;

	public List<BaClientLocalDirEntryInfo> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientLocalDirEntryInfo> objectList) {
		this.objectList = objectList;
	}
}
