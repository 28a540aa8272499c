package com.ibm.flr.java.api.config.multiserver;

/**
 * Result of adding or updating a backup server in the backup server configuration: the saved server
 * record (null when nothing was saved) and a status code.
 */
public class BackupServerXmlEditStatus {

	private BackupServerXml backupServerXml;

	private int statusRc;

	public BackupServerXml getBackupServerXml() {
		return backupServerXml;
	}

	public void setBackupServerXml(BackupServerXml backupServerXml) {
		this.backupServerXml = backupServerXml;
	}

	public int getStatusRc() {
		return statusRc;
	}

	public void setStatusRc(int statusRc) {
		this.statusRc = statusRc;
	}
}
