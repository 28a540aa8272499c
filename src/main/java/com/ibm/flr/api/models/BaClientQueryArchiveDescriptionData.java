/*
 * Wraps the archive description entries of the archive package query in the AbstractResponse
 * envelope. The list is stored as passed, with no copy and no null check.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /ba/query/archivePackages.
 */
public class BaClientQueryArchiveDescriptionData extends AbstractResponse {

	private List<BaClientArchiveDescriptionData> archiveDescriptionList;

	public List<BaClientArchiveDescriptionData> getArchiveDescriptionList() {
		return archiveDescriptionList;
	}

	public void setArchiveDescriptionList(List<BaClientArchiveDescriptionData> archiveDescriptionList) {
		this.archiveDescriptionList = archiveDescriptionList;
	}
}
