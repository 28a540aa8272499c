/*
 * Stores one directory's restore result as settable properties behind IDirRestoreStatusInfo. It
 * holds the directory itself as an IFileInfo, a textual status with a numeric return code, and
 * five counters. Nothing is computed or checked between these values.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileInfo;

/**
 * The restore status of a directory of a file restore, with the counts of the files inside it; id
 * is its key in the database.
 */
public class DirRestoreStatusInfo implements IDirRestoreStatusInfo {

	/**
	 * A boxed Long, so it stays null until setId is called, unlike the primitive counters, which
	 * start at 0.
	 */
	private Long id;
	private IFileInfo fileItem;
	private String status;
	private int returnCode;
	/**
	 * The failed, processed, restored and skipped counters and totalFiles are set one by one;
	 * nothing makes failed, restored and skipped add up to processed or to the total.
	 */
	private int filesFailed;
	private int filesProcessed;
	private int filesRestored;
	private int filesSkipped;
	private int totalFiles;
	/**
	 * A long, unlike the int file counters, so byte totals above 2147483647 fit.
	 */
	private long totalBytes;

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

	public int getFilesProcessed() {
		return filesProcessed;
	}

	public void setFilesProcessed(int filesProcessed) {
		this.filesProcessed = filesProcessed;
	}

	public int getFilesRestored() {
		return filesRestored;
	}

	public void setFilesRestored(int filesRestored) {
		this.filesRestored = filesRestored;
	}

	public int getFilesSkipped() {
		return filesSkipped;
	}

	public void setFilesSkipped(int filesSkipped) {
		this.filesSkipped = filesSkipped;
	}

	public int getTotalFiles() {
		return totalFiles;
	}

	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
}
