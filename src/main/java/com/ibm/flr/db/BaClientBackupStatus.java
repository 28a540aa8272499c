/*
 * A JPA entity holding one row per file or directory entry of a backup or archive job. Each row
 * links to its job by jobID and may point to a directory row by dirID. It records status, return
 * code, failure and exclusion counts, and the entry's file system, path and name. SELECT_BY_JOB
 * lists a job's rows. SELECT_BY_TASKID_RC joins to BaClientBackupJob to list the rows, across all
 * of a task's jobs, that have a given return code. Both queries return rows in ascending ID order.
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
 * The persistent class for the FRAPI.BACLIENTBACKUP_STATUS table: the status of each selected file
 * and directory of a BA client backup or archive job (jobID), and of the files that failed or were
 * excluded under a directory (dirID).
 */
@Entity
@Table(name = "FRAPI.BACLIENTBACKUP_STATUS")
public class BaClientBackupStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SELECT_BY_JOB = "SELECT s FROM BaClientBackupStatus s WHERE s.jobID = :jobID ORDER BY s.ID";

	/**
	 * Joins by comparing s.jobID with j.ID, because jobID is a plain Long and not a mapped
	 * relation. Both :taskID and :returnCode must be bound, and returnCode compares against the
	 * int field ReturnCode.
	 */
	public static final String SELECT_BY_TASKID_RC = "SELECT s FROM BaClientBackupStatus s, BaClientBackupJob j WHERE s.jobID = j.ID AND j.taskID = :taskID AND s.ReturnCode = :returnCode ORDER BY s.ID";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	/**
	 * A plain key, not a JPA relation, so JPA neither loads the job with a row nor cascades any
	 * change between job and status rows.
	 */
	private Long jobID;

	/**
	 * A Long object, so a row with no directory can hold null here.
	 */
	private Long dirID;

	private boolean DirStatus;

	private String Status;

	private int ReturnCode;

	private int FilesFailed;

	private int ObjectsExcluded;

	/**
	 * The length attributes size the columns when the schema is generated from the entity: 1024
	 * characters for Filesystem and Name, and 6000 for Path.
	 */
	@Column(length = 1024)
	private String Filesystem;

	@Column(length = 6000)
	private String Path;

	@Column(length = 1024)
	private String Name;

	private boolean IsDir;

	private boolean IsLink;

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

	public int getObjectsExcluded() {
		return ObjectsExcluded;
	}

	public void setObjectsExcluded(int objectsExcluded) {
		this.ObjectsExcluded = objectsExcluded;
	}

	public String getFilesystem() {
		return Filesystem;
	}

	public void setFilesystem(String filesystem) {
		this.Filesystem = filesystem;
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

	public boolean getIsLink() {
		return IsLink;
	}

	public void setIsLink(boolean isLink) {
		this.IsLink = isLink;
	}
}
