/*
 * Holds one entry of a local directory listing as plain properties. Beside the backed-up entry's
 * fields it adds an empty-directory flag, a stub flag and a modification time, and it uses
 * fileSystem in place of a file space and id.
 */
package com.ibm.flr.api.models;

/**
 * A file or directory of a local directory listing.
 */
public class BaClientLocalDirEntryInfo {

	private String fileSystem;
	private String path;
	private String name;
	private boolean isDir;
	/**
	 * The flags are primitives, so an entry built without setters reports false for each, which
	 * reads the same as a real false. Nothing ties isDirEmpty to isDir, so a file entry can carry
	 * either value.
	 */
	private boolean isDirEmpty;
	private boolean isLink;
	private boolean isStub;
	private long fileSize;
	/**
	 * The modification time is kept as text, and no format is parsed or checked here.
	 */
	private String mtime;
	private int reparseTag;
	private boolean isReparsePoint;
	private String reparseDescription;

	public String getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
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

	/**
	 * The getIs prefix keeps each bean property named like its field, for example isDir rather
	 * than dir.
	 */
	public boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean getIsDirEmpty() {
		return isDirEmpty;
	}

	public void setIsDirEmpty(boolean isDirEmpty) {
		this.isDirEmpty = isDirEmpty;
	}

	public boolean getIsLink() {
		return isLink;
	}

	public void setIsLink(boolean isLink) {
		this.isLink = isLink;
	}

	public boolean getIsStub() {
		return isStub;
	}

	public void setIsStub(boolean isStub) {
		this.isStub = isStub;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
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
