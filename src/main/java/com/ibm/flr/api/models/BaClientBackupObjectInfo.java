/*
 * Holds one backed-up version as bean properties for a query response, plus public transient
 * fields that carry agent data beside it. It has only getters and setters with no checks, so any
 * field not set stays at its default.
 */
package com.ibm.flr.api.models;

/**
 * A backup version of a file or directory. The transient fields are the agent's object data a
 * restore of this version sends back.
 */
public class BaClientBackupObjectInfo {

	private String fileSpace;
	private int fsId;
	private String path;
	private String name;
	private long size;
	private String backupDate;
	private long backupId;
	private String mcName;
	/**
	 * isActiveBackup, isDir and isLink are Boolean wrappers, so they are null when unset, and
	 * unboxing one into a boolean throws NullPointerException; isReparsePoint is a primitive and
	 * defaults to false instead.
	 */
	private Boolean isActiveBackup;
	private Boolean isDir;
	private Boolean isLink;
	private int reparseTag;
	private boolean isReparsePoint;
	private String reparseDescription;

	/**
	 * Public and transient, so Java serialization skips them and callers read and write them
	 * directly, with no accessors. objInfo starts null and the five order values start at 0.
	 */
	public transient byte[] objInfo;
	public transient int restoreOrder1;
	public transient int restoreOrder2;
	public transient int restoreOrder3;
	public transient int restoreOrder4;
	public transient int restoreOrder5;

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

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public long getBackupId() {
		return backupId;
	}

	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public Boolean getIsActiveBackup() {
		return isActiveBackup;
	}

	public void setIsActiveBackup(Boolean isActiveBackup) {
		this.isActiveBackup = isActiveBackup;
	}

	/**
	 * The getIs and setIs names make the bean property isDir, the same as the field, rather than
	 * dir.
	 */
	public Boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(Boolean isDir) {
		this.isDir = isDir;
	}

	public Boolean getIsLink() {
		return isLink;
	}

	public void setIsLink(Boolean isLink) {
		this.isLink = isLink;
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
