/*
 * Carries the archive description and code page that select archive file spaces. Both are strings
 * accepted without checks, and they stay null when absent.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/query/archiveFilespaces.
 */
public class BaClientQueryArchiveFilespacesRequest {

	private String archiveDescription;
	private String codePage;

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
}
