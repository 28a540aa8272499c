/*
 * Maps one mount or dismount of a backup to one table row, with IsDismount telling the two apart.
 * Rows are keyed by a database-assigned identity, and SELECT_BY_BACKUP_USER reads back the entries
 * of one backup and user in ascending key order.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.MOUNT_HISTORY table: the progress of the mounts and dismounts
 * of backups.
 */
@Entity
@Table(name = "FRAPI.MOUNT_HISTORY")
public class MountHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both parameters must match exactly; the ORDER BY on the key keeps the result order stable
	 * between calls.
	 */
	public static final String SELECT_BY_BACKUP_USER = "SELECT m FROM MountHistory m WHERE m.BackupID = :backupId AND m.MountUser = :user ORDER BY m.ID";

	/**
	 * Null until the database assigns the identity key on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String BackupID;

	private String MountID;

	private String MountUser;

	/**
	 * NumDisks and PercentComplete are primitives and store 0 if never set. Nothing here checks
	 * that the percentage stays within 0..100.
	 */
	private int NumDisks;

	private int PercentComplete;

	private String Status;

	/**
	 * Defaults to false, so a row saved without setting it reads back as a mount, not a dismount.
	 */
	private boolean IsDismount;

	private short ReturnCode;

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getBackupID() {
		return BackupID;
	}

	public void setBackupID(String backupID) {
		this.BackupID = backupID;
	}

	public String getMountID() {
		return MountID;
	}

	public void setMountID(String mountID) {
		this.MountID = mountID;
	}

	public String getMountUser() {
		return MountUser;
	}

	public void setMountUser(String mountUser) {
		this.MountUser = mountUser;
	}

	public int getNumDisks() {
		return NumDisks;
	}

	public void setNumDisks(int numDisks) {
		this.NumDisks = numDisks;
	}

	public int getPercentComplete() {
		return PercentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.PercentComplete = percentComplete;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public boolean getIsDismount() {
		return IsDismount;
	}

	public void setIsDismount(boolean isDismount) {
		this.IsDismount = isDismount;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		this.ReturnCode = returnCode;
	}
}
