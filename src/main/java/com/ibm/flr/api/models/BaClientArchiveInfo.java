/*
 * Names one file space of an archive package, together with the description, code page and date
 * that identify the package.
 */
package com.ibm.flr.api.models;

/**
 * A file space that holds objects of an archive package.
 */
public class BaClientArchiveInfo {

	private String archiveDescription;
	private String codePage;
	private String fileSpace;
	/**
	 * An int here, while queryArchiveObjects takes fsId as a short, so the value is narrowed
	 * before that call; a cast of 40000, for example, wraps to -25536.
	 */
	private int fsId;
	private String archivePackageDate;

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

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

	public String getArchivePackageDate() {
		return archivePackageDate;
	}

	public void setArchivePackageDate(String archivePackageDate) {
		this.archivePackageDate = archivePackageDate;
	}
}
