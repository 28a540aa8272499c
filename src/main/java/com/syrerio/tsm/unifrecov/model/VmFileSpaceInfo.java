package com.syrerio.tsm.unifrecov.model;

/**
 * A VM file space of a node: the VM, its at-risk settings and its last backup (start and end as
 * yyyyMMddHHmmss, the date as a server timestamp). Properties are named as the SQL labels of
 * TsmDao.
 */
public class VmFileSpaceInfo {

	private String vmName;
	private String filespaceName;
	private String filespaceId;
	private String atRiskType;
	private String atRiskInterval;
	private String backupStart;
	private String backupEnd;
	private String backupDate;

	/**
	 * @return seconds from backup start to backup end, or "" when either is missing
	 */
	public String getBackupDuration() {
		return Durations.seconds(backupStart, backupEnd, "yyyyMMddHHmmss");
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getFilespaceName() {
		return filespaceName;
	}

	public void setFilespaceName(String filespaceName) {
		this.filespaceName = filespaceName;
	}

	public String getFilespaceId() {
		return filespaceId;
	}

	public void setFilespaceId(String filespaceId) {
		this.filespaceId = filespaceId;
	}

	public String getAtRiskType() {
		return atRiskType;
	}

	public void setAtRiskType(String atRiskType) {
		this.atRiskType = atRiskType;
	}

	public String getAtRiskInterval() {
		return atRiskInterval;
	}

	public void setAtRiskInterval(String atRiskInterval) {
		this.atRiskInterval = atRiskInterval;
	}

	public String getBackupStart() {
		return backupStart;
	}

	public void setBackupStart(String backupStart) {
		this.backupStart = backupStart;
	}

	public String getBackupEnd() {
		return backupEnd;
	}

	public void setBackupEnd(String backupEnd) {
		this.backupEnd = backupEnd;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}
}
