/*
 * Wraps the node's file space entries in the AbstractResponse envelope. The list is held as given
 * and may be null.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /ba/query/filespaces.
 */
public class BaClientQueryFilespacesInfo extends AbstractResponse {

	private List<BaClientFsInfo> fileSpaces;

	public List<BaClientFsInfo> getFileSpaces() {
		return fileSpaces;
	}

	public void setFileSpaces(List<BaClientFsInfo> fileSpaces) {
		this.fileSpaces = fileSpaces;
	}
}
