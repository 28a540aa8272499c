/*
 * Pairs an archive description with its code page and package date.
 */
package com.ibm.flr.api.models;

/**
 * An archive package: the description of the archive and when it was made.
 */
public class BaClientArchiveDescriptionData {

	private String archiveDescription;
	/**
	 * Kept as a string, while queryArchiveObjects takes the code page as a short, so it is
	 * converted before that call.
	 */
	private String codePage;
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

	public String getArchivePackageDate() {
		return archivePackageDate;
	}

	public void setArchivePackageDate(String archivePackageDate) {
		this.archivePackageDate = archivePackageDate;
	}
}
