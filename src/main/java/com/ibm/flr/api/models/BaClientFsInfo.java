/*
 * Describes one backed-up file space by name, id, code page text and type. It also has a transient
 * numeric form of the code page.
 */
package com.ibm.flr.api.models;

/**
 * A backed-up file space of the node.
 */
public class BaClientFsInfo {

	private String fileSpace;
	private int fsId;
	private String codePage;
	private String fileSpaceType;

	/**
	 * A transient short beside the string codePage. Nothing in this class derives it, so it stays
	 * 0 until set, and Java serialization skips it.
	 */
	public transient short codePageInternal;

	public String getFileSpace() {
		return fileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.fileSpace = fileSpace;
	}

	public int getFsId() {
		return fsId;
	}

	public void setFsId(int fsId) {
		this.fsId = fsId;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public String getFileSpaceType() {
		return fileSpaceType;
	}

	public void setFileSpaceType(String fileSpaceType) {
		this.fileSpaceType = fileSpaceType;
	}
}
