/*
 * Carries the archived objects to retrieve and a single overwrite flag for the request as a whole,
 * not one per object.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Request of POST /ba/retrieve.
 */
public class BaClientRetrieveRequest {

	private boolean overwrite;
	private List<BaClientRetrieveObject> objectList;

	public boolean getOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public List<BaClientRetrieveObject> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientRetrieveObject> objectList) {
		this.objectList = objectList;
	}
}
