/*
 * Describes what to restore and where, as request properties. It carries run-time state in public
 * transient fields that the restore fills in as it goes, and it has no checks.
 */
package com.ibm.flr.api.models;

/**
 * An object to restore, or to retrieve when built from a retrieve object. The transient fields are
 * set while the restore runs: the converted code page, the agent's object data of the version
 * found, its size, its owner and whether it is restored.
 */
public class BaClientRestoreObject {

	private String fileSpace;
	/**
	 * A short, like the request ids but unlike the int fsId of BaClientBackupObjectInfo. The
	 * nine-argument constructor leaves it at 0.
	 */
	private short fsId;
	private String codePage;
	private String path;
	private String name;
	private boolean isDir;
	private boolean isEntireFilespace;
	private long backupId;
	private String backupDate;
	private boolean isActiveBackup;
	/**
	 * alternateLocation and pointInTime start as empty strings, not null, so their getters return
	 * non-null values unless a setter passes null. archiveDescription has no initializer and
	 * starts null.
	 */
	private String alternateLocation = "";
	private String pointInTime = "";
	private String archiveDescription;

	public transient short codePageInternal;
	/**
	 * Starts false after either constructor and changes only when code assigns it.
	 */
	public transient boolean continueRestore;
	/**
	 * objInfo and restoreOrder1 to restoreOrder5 have the same names and types as the transient
	 * fields of BaClientBackupObjectInfo, so the values of a found version can be copied across
	 * field by field.
	 */
	public transient byte[] objInfo;
	public transient int restoreOrder1;
	public transient int restoreOrder2;
	public transient int restoreOrder3;
	public transient int restoreOrder4;
	public transient int restoreOrder5;
	public transient long size;
	public transient String user;

	public BaClientRestoreObject() {
	}

	/**
	 * Sets the location, the version data and the transient user and size. Every other field keeps
	 * its default: for example fsId is 0, codePage is null, isEntireFilespace and continueRestore
	 * are false, and alternateLocation and pointInTime stay empty strings.
	 */
	public BaClientRestoreObject(String fileSpace, String path, String name, boolean isDir, long backupId, String backupDate,
			boolean isActiveBackup, String user, long size) {
		this.fileSpace = fileSpace;
		this.path = path;
		this.name = name;
		this.isDir = isDir;
		this.backupId = backupId;
		this.backupDate = backupDate;
		this.isActiveBackup = isActiveBackup;
		this.user = user;
		this.size = size;
	}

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

	public boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(boolean isDir) {
		this.isDir = isDir;
	}

	public boolean getIsEntireFilespace() {
		return isEntireFilespace;
	}

	public void setIsEntireFilespace(boolean isEntireFilespace) {
		this.isEntireFilespace = isEntireFilespace;
	}

	public long getBackupId() {
		return backupId;
	}

	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public boolean getIsActiveBackup() {
		return isActiveBackup;
	}

	public void setIsActiveBackup(boolean isActiveBackup) {
		this.isActiveBackup = isActiveBackup;
	}

	public String getAlternateLocation() {
		return alternateLocation;
	}

	public void setAlternateLocation(String alternateLocation) {
		this.alternateLocation = alternateLocation;
	}

	public String getPointInTime() {
		return pointInTime;
	}

	public void setPointInTime(String pointInTime) {
		this.pointInTime = pointInTime;
	}

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}
}
