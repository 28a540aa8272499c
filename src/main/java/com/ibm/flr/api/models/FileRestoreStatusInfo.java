/*
 * Records one file's restore result: the file as an IFileInfo, a textual status and a short return
 * code. These are set either through the constructor or through the setters.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IFileInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;

/**
 * The restore status of a file of a file restore; id is its key in the database.
 */
public class FileRestoreStatusInfo implements IFileRestoreStatusInfo {

	private Long id;
	private IFileInfo fileItem;
	private String status;
	/**
	 * A short, so a caller holding an int code must cast it, which wraps any value outside -32768
	 * to 32767.
	 */
	private short returnCode;

	public FileRestoreStatusInfo() {
	}

	/**
	 * The long id is boxed into the Long field, so id is non-null right after this constructor,
	 * while the no-arg constructor leaves it null.
	 */
	public FileRestoreStatusInfo(long id, String status, short returnCode, IFileInfo fileItem) {
		this.id = id;
		this.status = status;
		this.returnCode = returnCode;
		this.fileItem = fileItem;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public IFileInfo getFileItem() {
		return fileItem;
	}

	public void setFileItem(IFileInfo fileItem) {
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
