package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;

/**
 * The restore status of a selected directory, with the count of files that failed inside it; id is
 * its key in the database.
 */
public class BaClientDirRestoreStatusInfo implements IBaClientDirRestoreStatusInfo {

	private Long id;
	private BaClientRestoreObject fileItem;
	private String status;
	private int returnCode;
	private int filesFailed;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BaClientRestoreObject getFileItem() {
		return fileItem;
	}

	public void setFileItem(BaClientRestoreObject fileItem) {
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
}
