/*
 * Describes one local file system by name, type, delimiter, drive letter and a remote flag, as
 * plain properties with no checks.
 */
package com.ibm.flr.api.models;

/**
 * A local file system of the client machine.
 */
public class BaClientFileSystemInfo {

	private String fileSystemName;
	private String fileSystemType;
	private String dirDelimiter;
	/**
	 * A String here, while BaClientBackupObject keeps its transient driveLetter as a char. Moving
	 * a value between them needs a conversion, for example charAt(0) on a non-empty string.
	 */
	private String driveLetter;
	private boolean isRemote;

	public String getFileSystemName() {
		return fileSystemName;
	}

	public void setFileSystemName(String fileSystemName) {
		this.fileSystemName = fileSystemName;
	}

	public String getFileSystemType() {
		return fileSystemType;
	}

	public void setFileSystemType(String fileSystemType) {
		this.fileSystemType = fileSystemType;
	}

	public String getDirDelimiter() {
		return dirDelimiter;
	}

	public void setDirDelimiter(String dirDelimiter) {
		this.dirDelimiter = dirDelimiter;
	}

	public String getDriveLetter() {
		return driveLetter;
	}

	public void setDriveLetter(String driveLetter) {
		this.driveLetter = driveLetter;
	}

	public boolean getIsRemote() {
		return isRemote;
	}

	public void setIsRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}
}
