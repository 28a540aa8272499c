/*
 * Pairs the queried path with the entries found under it, and extends AbstractResponse for the
 * status.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * The files and directories of a path inside the newest mount.
 */
public class DirEntriesInfo extends AbstractResponse {

	private String queryPath;
	private List<FileInfo> filesList;

	/**
	 * This is the only constructor, so queryPath must be given; filesList stays null until
	 * setFilesList is called.
	 */
	public DirEntriesInfo(String queryPath) {
		this.queryPath = queryPath;
	}

	public String getQueryPath() {
		return queryPath;
	}

	public void setQueryPath(String queryPath) {
		this.queryPath = queryPath;
	}

	public List<FileInfo> getFilesList() {
		return filesList;
	}

	public void setFilesList(List<FileInfo> filesList) {
		this.filesList = filesList;
	}
}
