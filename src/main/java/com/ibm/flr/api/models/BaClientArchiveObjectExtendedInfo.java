package com.ibm.flr.api.models;

/**
 * An archived file or directory found by an archive search, with its file space.
 */
public class BaClientArchiveObjectExtendedInfo extends BaClientArchiveObjectInfo {

	private String fileSpace;

	public String getFileSpace() {
		return fileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.fileSpace = fileSpace;
	}
}
