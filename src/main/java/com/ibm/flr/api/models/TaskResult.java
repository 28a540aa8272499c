package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.ITaskResult;
import com.ibm.flr.java.api.dsm.data.RCObject;

/**
 * The result of a task worker: the return code object of its operation.
 */
public class TaskResult implements ITaskResult {

	private RCObject rcObject;

	public RCObject getRCObject() {
		return rcObject;
	}

	public void setRCObject(RCObject rcObject) {
		this.rcObject = rcObject;
	}
}
