package com.ibm.flr.api.models;

/**
 * A local file system to search.
 */
public class BaClientLocalFileSystemInfo {

	private String localFileSystem;

	public String getLocalFileSystem() {
		return localFileSystem;
	}

	public void setLocalFileSystem(String localFileSystem) {
		this.localFileSystem = localFileSystem;
	}
}
