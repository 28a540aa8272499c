/*
 * Describes one entry a local search found: the file system, path and name that place it, its
 * type, size and time stamp, and flags for link, stub and reparse point, with a reparse tag and a
 * text for it.
 */
package com.ibm.flr.api.models;

/**
 * A local file or directory a local file system search found.
 */
public class BaClientSearchObjectInfo {

	private String fileSystem;
	private String path;
	private String name;
	private String type;
	/**
	 * size is a long, so sizes past the int range of about 2 GiB fit.
	 */
	private long size;
	/**
	 * timeStamp is a string kept as given; nothing here parses it.
	 */
	private String timeStamp;
	private boolean isLink;
	private boolean isStub;
	/**
	 * reparseTag, isReparsePoint and reparseDescription are separate fields with independent
	 * setters, so nothing here keeps them in step with one another.
	 */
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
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
