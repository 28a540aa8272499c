/*
 * Names a file space, id, code page, path and name for listing backup versions, plus a transient
 * numeric code page that starts at 0.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/query/backups. codePageInternal is the code page as the resource converted
 * it.
 */
public class BaClientQueryBackupRequest {

	private String fileSpace;
	/**
	 * A short, so ids range from -32768 to 32767. BaClientFsInfo reports fsId as an int, so
	 * copying one here needs a cast, and 40000 would wrap to -25536.
	 */
	private short fsId;
	private String codePage;
	private String path;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
