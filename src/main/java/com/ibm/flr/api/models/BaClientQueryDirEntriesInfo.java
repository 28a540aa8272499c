package com.ibm.flr.api.models;

import java.util.Iterator;
import java.util.List;

/**
 * Response of POST /ba/query/direntries.
 */
public class BaClientQueryDirEntriesInfo extends AbstractResponse {

	private List<BaClientDirEntryInfo> objectList;

	public List<BaClientDirEntryInfo> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientDirEntryInfo> objectList) {
		this.objectList = objectList;
	}

	/**
	 * Drops the entry of the file space's root folder, the directory named by the delimiter alone.
	 */
	public void removeRootFolder(String dirDelimiter) {
		if (objectList != null) {
			Iterator<BaClientDirEntryInfo> iter = objectList.iterator();
			while (iter.hasNext()) {
				BaClientDirEntryInfo entry = iter.next();
				if (entry.getIsDir() && dirDelimiter.equals(entry.getName())) {
					iter.remove();
				}
			}
		}
	}
}
