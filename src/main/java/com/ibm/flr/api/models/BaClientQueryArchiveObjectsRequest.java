/*
 * Names an archive, file space id, code page, path and name for listing archived objects. It also
 * has a transient numeric code page, and nothing is validated.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/query/archiveobjects. codePageInternal is the code page as the resource
 * converted it.
 */
public class BaClientQueryArchiveObjectsRequest {

	private String archiveDescription;
	/**
	 * An int here, but a short in BaClientQueryBackupRequest and BaClientQueryDirEntriesRequest.
	 * Passing it into those needs a cast, and a value above 32767 wraps.
	 */
	private int fsId;
	private String codePage;
	private String path;
	private String name;

	/**
	 * Starts at 0 and is not derived from codePage in this class, so code that reads it must set
	 * it first.
	 */
	public transient short codePageInternal;

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
