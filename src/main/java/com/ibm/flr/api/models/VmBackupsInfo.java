/*
 * Wraps a list of VmBackup entries as a response. The setter stores the list as passed, without
 * copying it, and the list stays null until set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * The backups of a VM.
 */
public class VmBackupsInfo extends AbstractResponse {

	private List<VmBackup> vmBackupList;

	public List<VmBackup> getVmBackupList() {
		return vmBackupList;
	}

	public void setVmBackupList(List<VmBackup> vmBackupList) {
		this.vmBackupList = vmBackupList;
	}
}
