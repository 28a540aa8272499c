/*
 * Pairs a restore object with the status text and return code of one file, with a nullable id.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;

/**
 * The restore status of a file; id is its key in the database.
 */
public class BaClientFileRestoreStatusInfo implements IBaClientFileRestoreStatusInfo {

	/**
	 * A Long rather than a long, so it can be null before a key is assigned.
	 */
	private Long id;
	private BaClientRestoreObject fileItem;
	private String status;
	/**
	 * A short, unlike the int return code of BaClientDirRestoreStatusInfo, so a value must fit in
	 * -32768 to 32767.
	 */
	private short returnCode;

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

	public short getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(short returnCode) {
		this.returnCode = returnCode;
	}
}
