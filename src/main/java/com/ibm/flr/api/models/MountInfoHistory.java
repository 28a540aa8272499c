/*
 * Holds values behind IMountInfoHistory. Only percentComplete, status and isDismount have setters
 * that the interface declares, as their Override marks show. The setters for the remaining fields
 * belong to this class alone.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IMountInfoHistory;

/**
 * The progress record of one mount or dismount; UID is its key in the database.
 */
public class MountInfoHistory extends AbstractResponse implements IMountInfoHistory {

	/**
	 * A boxed Long, so it is null until setUID is called; the int fields start at 0 and isDismount
	 * at false.
	 */
	private Long UID;
	private String backupId;
	private String mountId;
	private String mountUser;
	private int numDisks;
	/**
	 * No 0 to 100 range is enforced; any int is stored.
	 */
	private int percentComplete;
	private String status;
	/**
	 * Read through getIsDismount, so bean tools see a property called isDismount.
	 */
	private boolean isDismount;

	@Override
	public Long getUID() {
		return UID;
	}

	public void setUID(Long UID) {
		this.UID = UID;
	}

	@Override
	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	@Override
	public String getMountId() {
		return mountId;
	}

	public void setMountId(String mountId) {
		this.mountId = mountId;
	}

	@Override
	public String getMountUser() {
		return mountUser;
	}

	public void setMountUser(String mountUser) {
		this.mountUser = mountUser;
	}

	@Override
	public int getNumDisks() {
		return numDisks;
	}

	public void setNumDisks(int numDisks) {
		this.numDisks = numDisks;
	}

	@Override
	public int getPercentComplete() {
		return percentComplete;
	}

	@Override
	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public boolean getIsDismount() {
		return isDismount;
	}

	@Override
	public void setIsDismount(boolean isDismount) {
		this.isDismount = isDismount;
	}
}
