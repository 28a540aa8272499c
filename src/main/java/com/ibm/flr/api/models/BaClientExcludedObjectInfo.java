package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IBaClientBackupObject;

import java.util.List;

/**
 * Response of GET /ba/query/excludedObjects/{taskId}: the objects a backup task skipped as
 * excluded.
 */
public class BaClientExcludedObjectInfo extends AbstractResponse {

	private List<IBaClientBackupObject> excludedObjectList;

	public List<IBaClientBackupObject> getExcludedObjectList() {
		return excludedObjectList;
	}

	public void setExcludedObjectList(List<IBaClientBackupObject> excludedObjectList) {
		this.excludedObjectList = excludedObjectList;
	}
}
