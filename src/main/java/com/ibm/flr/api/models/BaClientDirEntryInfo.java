/*
 * Holds one entry of a backed-up directory listing as plain properties: its file space and id,
 * location, kind, size and reparse data, with no checks.
 */
package com.ibm.flr.api.models;

/**
 * A backed-up file or directory of a directory listing.
 */
public class BaClientDirEntryInfo {

	private String fileSpace;
	private int fsId;
	private String path;
	private String name;
	/**
	 * BaClientQueryDirEntriesInfo.removeRootFolder reads getIsDir together with getName. An entry
	 * is dropped only when isDir is true and the name equals the delimiter, so changing what
	 * either property holds changes which entries that filter removes.
	 */
	private boolean isDir;
	private boolean isLink;
	private long size;
	/**
	 * The three reparse properties are set independently, and nothing here ties isReparsePoint to
	 * a nonzero reparseTag.
	 */
	private int reparseTag;
	private boolean isReparsePoint;
	private String reparseDescription;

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

	public boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean getIsLink() {
		return isLink;
	}

	public void setIsLink(boolean isLink) {
		this.isLink = isLink;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getReparseTag() {
		return reparseTag;
	}

	public void setReparseTag(int reparseTag) {
		this.reparseTag = reparseTag;
	}

	public boolean getIsReparsePoint() {
		return isReparsePoint;
	}

	public void setIsReparsePoint(boolean isReparsePoint) {
		this.isReparsePoint = isReparsePoint;
	}

	public String getReparseDescription() {
		return reparseDescription;
	}

	public void setReparseDescription(String reparseDescription) {
		this.reparseDescription = reparseDescription;
	}
}
