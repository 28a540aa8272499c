package com.ibm.flr.api.models;

/**
 * A problem determination package: the name to download it under, its local file and the token and
 * state of the download.
 */
public class CmsProblemDeterminationInfo extends AbstractResponse {

	private String downloadFileName;
	private String localFileName;
	private String downloadToken;
	private String downloadState;

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}

	public String getDownloadToken() {
		return downloadToken;
	}

	public void setDownloadToken(String downloadToken) {
		this.downloadToken = downloadToken;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
}
