/*
 * Wraps a list of MountInfo on top of AbstractResponse; the list is null until setMountList is
 * called and is kept by reference.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * The mounts of the session's user.
 */
public class QueryMountInfo extends AbstractResponse {

	private List<MountInfo> mountList;

	public List<MountInfo> getMountList() {
		return mountList;
	}

	public void setMountList(List<MountInfo> mountList) {
		this.mountList = mountList;
	}
}
