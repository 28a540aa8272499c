package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;

/**
 * The backup status of a selected directory, with the count of files that failed or were excluded
 * inside it; id is its key in the database.
 */
public class BaClientDirBackupStatusInfo implements IBaClientDirBackupStatusInfo {

	private Long id;
	private BaClientBackupObject fileItem;
	private String status;
	private int returnCode;
	private int filesFailed;
	private int objectsExcluded;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BaClientBackupObject getFileItem() {
		return fileItem;
	}

	public void setFileItem(BaClientBackupObject fileItem) {
		this.fileItem = fileItem;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getFilesFailed() {
		return filesFailed;
	}

	public void setFilesFailed(int filesFailed) {
		this.filesFailed = filesFailed;
	}

	public int getObjectsExcluded() {
		return objectsExcluded;
	}

	public void setObjectsExcluded(int objectsExcluded) {
		this.objectsExcluded = objectsExcluded;
	}
}
