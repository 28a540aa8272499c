/*
 * Names the local file system and path to list. Both are plain strings with no checks, and one
 * shape serves both listing endpoints.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/query/localDirentries and /ba/query/allLocalDirentries.
 */
public class BaClientQueryLocalDirEntriesRequest {

	private String localFileSystem;
	private String path;

	public String getLocalFileSystem() {
		return localFileSystem;
	}

	public void setLocalFileSystem(String localFileSystem) {
		this.localFileSystem = localFileSystem;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
