/*
 * Carries an archive selection under one description.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Request of POST /ba/archive.
 */
public class BaClientArchiveRequest {

	/**
	 * The same description string later selects the package through the archiveDesc of
	 * queryArchiveObjects.
	 */
	private String archiveDescription;
	/**
	 * Reuses the backup object type, so archive and backup selections share one shape.
	 */
	private List<BaClientBackupObject> objectList;

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public List<BaClientBackupObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientBackupObject> objectList) {
		this.objectList = objectList;
	}
}
