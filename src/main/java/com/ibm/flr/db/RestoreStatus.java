/*
 * Maps one status row of a restore job to one table row. jobID ties the row to its job; dirID,
 * when set, records the row under a directory. Each row carries counters for the outcome and item
 * columns describing the file or directory itself. SELECT_BY_JOB returns every row of a job in key
 * order.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.RESTORE_STATUS table: the status of each file and directory
 * of a restore job (jobID), and of the files recorded under a directory (dirID). The item columns
 * hold the file restore FileInfo or the BA client BaClientRestoreObject.
 */
@Entity
@Table(name = "FRAPI.RESTORE_STATUS")
public class RestoreStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filters on jobID alone, so the rows of selected items and the rows recorded under
	 * directories come back together in one list. Telling them apart is left to the caller, using
	 * dirID and DirStatus.
	 */
	public static final String SELECT_BY_JOB = "SELECT s FROM RestoreStatus s WHERE s.jobID = :jobID ORDER BY s.ID";

	/**
	 * Null until the database assigns an identity key on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	/**
	 * jobID and dirID are Long wrappers and can be null; a row saved without a dirID is not
	 * recorded under any directory.
	 */
	private Long jobID;

	private Long dirID;

	/**
	 * DirStatus and IsDir are independent flags, so code that splits rows must test the one it
	 * means.
	 */
	private boolean DirStatus;

	private String Status;

	/**
	 * An int here, while the job tables keep a short return code.
	 */
	private int ReturnCode;

	/**
	 * The file counters are ints and store 0 when never set; nothing here keeps them consistent
	 * with TotalFiles.
	 */
	private int FilesFailed;

	private int FilesProcessed;

	private int FilesRestored;

	private int FilesSkipped;

	private int TotalFiles;

	/**
	 * TotalBytes and ItemSize are long, so sizes past 2147483647 bytes fit.
	 */
	private long TotalBytes;

	@Column(length = 1024)
	private String FileSpace;

	private short FsID;

	/**
	 * Path and DisplayPath are sized to 6000 characters, FileSpace and Name to 1024, in the
	 * generated schema.
	 */
	@Column(length = 6000)
	private String Path;

	@Column(length = 1024)
	private String Name;

	private boolean IsDir;

	private String ItemDate;

	private long ItemSize;

	private String Owner;

	private String GroupName;

	@Column(length = 6000)
	private String DisplayPath;

	/**
	 * A primitive long that reads 0 when never set, unlike the text BackupID of RestoreJob.
	 */
	private long BackupID;

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public Long getJobID() {
		return jobID;
	}

	public void setJobID(Long jobID) {
		this.jobID = jobID;
	}

	public Long getDirID() {
		return dirID;
	}

	public void setDirID(Long dirID) {
		this.dirID = dirID;
	}

	public boolean getDirStatus() {
		return DirStatus;
	}

	public void setDirStatus(boolean dirStatus) {
		this.DirStatus = dirStatus;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public int getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(int returnCode) {
		this.ReturnCode = returnCode;
	}

	public int getFilesFailed() {
		return FilesFailed;
	}

	public void setFilesFailed(int filesFailed) {
		this.FilesFailed = filesFailed;
	}

	public int getFilesProcessed() {
		return FilesProcessed;
	}

	public void setFilesProcessed(int filesProcessed) {
		this.FilesProcessed = filesProcessed;
	}

	public int getFilesRestored() {
		return FilesRestored;
	}

	public void setFilesRestored(int filesRestored) {
		this.FilesRestored = filesRestored;
	}

	public int getFilesSkipped() {
		return FilesSkipped;
	}

	public void setFilesSkipped(int filesSkipped) {
		this.FilesSkipped = filesSkipped;
	}

	public int getTotalFiles() {
		return TotalFiles;
	}

	public void setTotalFiles(int totalFiles) {
		this.TotalFiles = totalFiles;
	}

	public long getTotalBytes() {
		return TotalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.TotalBytes = totalBytes;
	}

	public String getFileSpace() {
		return FileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.FileSpace = fileSpace;
	}

	public short getFsID() {
		return FsID;
	}

	public void setFsID(short fsID) {
		this.FsID = fsID;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		this.Path = path;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public boolean getIsDir() {
		return IsDir;
	}

	public void setIsDir(boolean isDir) {
		this.IsDir = isDir;
	}

	public String getItemDate() {
		return ItemDate;
	}

	public void setItemDate(String itemDate) {
		this.ItemDate = itemDate;
	}

	public long getItemSize() {
		return ItemSize;
	}

	public void setItemSize(long itemSize) {
		this.ItemSize = itemSize;
	}

	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		this.Owner = owner;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		this.GroupName = groupName;
	}

	public String getDisplayPath() {
		return DisplayPath;
	}

	public void setDisplayPath(String displayPath) {
		this.DisplayPath = displayPath;
	}

	public long getBackupID() {
		return BackupID;
	}

	public void setBackupID(long backupID) {
		this.BackupID = backupID;
	}
}
