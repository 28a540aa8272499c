/*
 * Maps one file found by a search job to one table row. Rows are appended with increasing identity
 * keys and read back page by page through SELECT_BY_JOB_SINCE.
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
 * The persistent class for the FRAPI.SEARCH_FILE table: the files a search job (jobID) found, in
 * the order found.
 */
@Entity
@Table(name = "FRAPI.SEARCH_FILE")
public class SearchFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pages by key. A caller that has read the rows up to ID 40 passes 40 and gets 41 onward in
	 * key order; passing a value below every key returns the whole result.
	 */
	public static final String SELECT_BY_JOB_SINCE = "SELECT f FROM SearchFile f WHERE f.jobID = :jobID AND f.ID > :lastFileId ORDER BY f.ID";

	/**
	 * Null until the database assigns the identity key on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private Long jobID;

	/**
	 * Stored next to jobID, but the query filters on jobID only.
	 */
	private String taskID;

	@Column(length = 6000)
	private String Path;

	@Column(length = 1024)
	private String Name;

	private boolean IsDir;

	private String FileDate;

	/**
	 * A long, so file sizes past 2147483647 bytes fit.
	 */
	private long FileSize;

	private String Owner;

	private String GroupName;

	/**
	 * Sized to 6000 characters in the generated schema; the entity does not shorten longer paths.
	 */
	@Column(length = 6000)
	private String DisplayPath;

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

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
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

	public String getFileDate() {
		return FileDate;
	}

	public void setFileDate(String fileDate) {
		this.FileDate = fileDate;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long fileSize) {
		this.FileSize = fileSize;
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
}
