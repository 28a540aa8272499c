/*
 * Wraps the backup version entries in the AbstractResponse envelope. The list is held as given and
 * stays null if never set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of POST /ba/query/backups.
 */
public class BaClientQueryBackupInfo extends AbstractResponse {

	private List<BaClientBackupObjectInfo> objectList;

	public List<BaClientBackupObjectInfo> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientBackupObjectInfo> objectList) {
		this.objectList = objectList;
	}
}
