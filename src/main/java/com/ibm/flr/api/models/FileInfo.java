/*
 * Describes one entry of a listing through plain properties. getPath and getName implement
 * IFileInfo; the remaining accessors belong to this class alone.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IFileInfo;

/**
 * A file or directory inside a mounted backup; date is its ISO modification time.
 */
public class FileInfo implements IFileInfo {

	private String path;
	private String name;
	private boolean isDir;
	private String date;
	private long size;
	private String owner;
	private String group;
	private String displayPath;

	/**
	 * Leaves every field at its default: null strings, false for isDir and 0 for size.
	 */
	public FileInfo() {
	}

	/**
	 * Sets seven fields; displayPath is not among them and stays null until setDisplayPath is
	 * called.
	 */
	public FileInfo(String path, String name, boolean isDir, String date, long size, String owner, String group) {
		this.path = path;
		this.name = name;
		this.isDir = isDir;
		this.date = date;
		this.size = size;
		this.owner = owner;
		this.group = group;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Named getIsDir rather than isDir, so bean tools see a property called isDir.
	 */
	public boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Primitive long, so a size is 0 until it is set.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}
}
