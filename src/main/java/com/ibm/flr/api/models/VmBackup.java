/*
 * Describes one VM backup: the VM's identity, the backup date, a numeric id, the mode, the
 * management class name and the size. getVmBackup builds an instance from a RecoveryPoint but
 * copies only the date, id and management class. The VM name, computer name, host, VM id and mode
 * are left null and the size 0, for the caller to fill in.
 */
package com.ibm.flr.api.models;

/**
 * A backup of a VM as a list of VM backups shows it.
 */
public class VmBackup {

	private String vmName;
	private String vmComputerName;
	private String vmHostServer;
	private String vmId;
	private String backupDate;
	/**
	 * backupId and vmSize are primitive longs, so an unset value reads 0, not null.
	 */
	private long backupId;
	private String mode;
	private String mcName;
	private long vmSize;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmComputerName() {
		return vmComputerName;
	}

	public void setVmComputerName(String vmComputerName) {
		this.vmComputerName = vmComputerName;
	}

	public String getVmHostServer() {
		return vmHostServer;
	}

	public void setVmHostServer(String vmHostServer) {
		this.vmHostServer = vmHostServer;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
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

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public long getVmSize() {
		return vmSize;
	}

	public void setVmSize(long vmSize) {
		this.vmSize = vmSize;
	}

	/**
	 * @return the VM backup of a recovery point: its date, id and management class
	 */
	public static VmBackup getVmBackup(RecoveryPoint rp) {
		// Only three fields come from the recovery point; a caller that needs the VM fields must
		// set them after this returns. If rp is null, the first getter call throws a
		// NullPointerException.
		VmBackup vmBackup = new VmBackup();
		vmBackup.setBackupDate(rp.getBackupDate());
		vmBackup.setBackupId(rp.getBackupId());
		vmBackup.setMcName(rp.getMcName());
		return vmBackup;
	}
}
