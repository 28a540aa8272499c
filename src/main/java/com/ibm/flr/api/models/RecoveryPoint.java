/*
 * Holds one backup as plain properties: ids, date and disk count, fs and fsId, hl and ll, a
 * display string, mcName and two flags. It also holds two values whose getters carry
 * JsonbTransient. Nothing is derived or checked between fields.
 */
package com.ibm.flr.api.models;

import javax.json.bind.annotation.JsonbTransient;

/**
 * A backup of the session's VM that a mount can use. The object data and request token are the
 * agent's and are kept out of the JSON.
 */
public class RecoveryPoint {

	private String recoveryPoint;
	private String backupDate;
	/**
	 * backupId and groupId are longs while fsId is an int, so a caller converting between them
	 * must watch the narrower range.
	 */
	private long backupId;
	private long groupId;
	private int numDisks;
	private String fs;
	private int fsId;
	private String hl;
	private String ll;
	private String displayStr;
	private String mcName;
	/**
	 * Read through getIsActiveBackup and getIsLocalBackup, so bean tools see properties called
	 * isActiveBackup and isLocalBackup; both start as false.
	 */
	private boolean isActiveBackup;
	private boolean isLocalBackup;
	/**
	 * The array is stored and returned as the same reference, so changes a caller makes to it show
	 * up here.
	 */
	private byte[] objInfo;
	private String requestToken;

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public long getBackupId() {
		return backupId;
	}

	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public int getNumDisks() {
		return numDisks;
	}

	public void setNumDisks(int numDisks) {
		this.numDisks = numDisks;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public int getFsId() {
		return fsId;
	}

	public void setFsId(int fsId) {
		this.fsId = fsId;
	}

	public String getHl() {
		return hl;
	}

	public void setHl(String hl) {
		this.hl = hl;
	}

	public String getLl() {
		return ll;
	}

	public void setLl(String ll) {
		this.ll = ll;
	}

	public String getDisplayStr() {
		return displayStr;
	}

	public void setDisplayStr(String displayStr) {
		this.displayStr = displayStr;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public boolean getIsActiveBackup() {
		return isActiveBackup;
	}

	public void setIsActiveBackup(boolean isActiveBackup) {
		this.isActiveBackup = isActiveBackup;
	}

	public boolean getIsLocalBackup() {
		return isLocalBackup;
	}

	public void setIsLocalBackup(boolean isLocalBackup) {
		this.isLocalBackup = isLocalBackup;
	}

	/**
	 * JsonbTransient sits on the getter only, and the same holds for requestToken; both setters
	 * are unannotated, so code can still fill these fields.
	 */
	@JsonbTransient
	public byte[] getObjInfo() {
		return objInfo;
	}

	public void setObjInfo(byte[] objInfo) {
		this.objInfo = objInfo;
	}

	@JsonbTransient
	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}
}
