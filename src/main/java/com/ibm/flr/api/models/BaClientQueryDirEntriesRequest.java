/*
 * Selects a backed-up directory to list by file space, id, code page and path. It has three
 * switches that default to false and a transient numeric code page that starts at 0.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/query/direntries. codePageInternal is the code page as the resource
 * converted it.
 */
public class BaClientQueryDirEntriesRequest {

	private String fileSpace;
	/**
	 * A short, so an int id from BaClientFsInfo must be cast, and a value above 32767 wraps.
	 */
	private short fsId;
	private String codePage;
	private String path;
	private boolean inactive;
	private boolean latest;
	private boolean noRoot;

	public transient short codePageInternal;

	public String getFileSpace() {
		return fileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.fileSpace = fileSpace;
	}

	public short getFsId() {
		return fsId;
	}

	public void setFsId(short fsId) {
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

	public boolean getInactive() {
		return inactive;
	}

	public void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	/**
	 * latest and noRoot use is getters, so their bean properties are latest and noRoot, while
	 * getInactive gives inactive. All three names match the fields.
	 */
	public boolean isLatest() {
		return latest;
	}

	public boolean isNoRoot() {
		return noRoot;
	}

	public void setLatest(boolean latest) {
		this.latest = latest;
	}

	public void setNoRoot(boolean noRoot) {
		this.noRoot = noRoot;
	}
}
