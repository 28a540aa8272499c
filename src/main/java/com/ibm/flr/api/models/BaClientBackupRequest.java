package com.ibm.flr.api.models;

import java.util.List;

/**
 * Request of POST /ba/backup: selective, incremental or incrementalByDate, or archive when built
 * from an archive request.
 */
public class BaClientBackupRequest {

	private String backupType;
	private List<BaClientBackupObject> objectList;

	public String getBackupType() {
		return backupType;
	}

	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	public List<BaClientBackupObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientBackupObject> objectList) {
		this.objectList = objectList;
	}
}
