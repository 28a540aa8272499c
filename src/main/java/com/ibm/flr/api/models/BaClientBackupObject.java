package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientBackupObject;

/**
 * An object to back up or archive, as the request names it. The transient fields are set by the
 * resource: the drive letter of the file system, the backup type and the archive description.
 */
public class BaClientBackupObject implements IBaClientBackupObject {

	private String filesystem;
	private String path;
	private String name;
	private boolean isDir;
	private boolean isLink;

	public transient char driveLetter;
	public transient String backupType;
	public transient String archiveDescription;

	public BaClientBackupObject() {
	}

	public BaClientBackupObject(String filesystem, String path, String name, boolean isDir) {
		this.filesystem = filesystem;
		this.path = path;
		this.name = name;
		this.isDir = isDir;
	}

	public String getFilesystem() {
		return filesystem;
	}

	public void setFilesystem(String filesystem) {
		this.filesystem = filesystem;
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
}
