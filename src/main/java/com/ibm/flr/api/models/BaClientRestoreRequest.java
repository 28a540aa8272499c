/*
 * Groups the objects to restore with one overwrite flag that covers the whole request. overwrite
 * defaults to false, and the list is held as given and may be null.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Request of POST /ba/restore.
 */
public class BaClientRestoreRequest {

	private boolean overwrite;
	private List<BaClientRestoreObject> objectList;

	public boolean getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public List<BaClientRestoreObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientRestoreObject> objectList) {
		this.objectList = objectList;
	}
}
