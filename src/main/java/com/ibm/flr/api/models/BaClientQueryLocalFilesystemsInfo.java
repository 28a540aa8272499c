/*
 * Wraps the local file system entries in the AbstractResponse envelope. The list is held as given
 * and may be null.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /ba/query/localFilesystems.
 */
public class BaClientQueryLocalFilesystemsInfo extends AbstractResponse {

	private List<BaClientFileSystemInfo> fileSystems;

	public List<BaClientFileSystemInfo> getFileSystems() {
		return fileSystems;
	}

	public void setFileSystems(List<BaClientFileSystemInfo> fileSystems) {
		this.fileSystems = fileSystems;
	}
}
