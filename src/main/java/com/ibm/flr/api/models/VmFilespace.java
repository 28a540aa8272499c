package com.ibm.flr.api.models;

/**
 * A VM file space of the data center node, and the VM it holds.
 */
public class VmFilespace {

	private String vmFilespaceName;
	private String vmName;

	public String getVmFilespaceName() {
		return vmFilespaceName;
	}

	public void setVmFilespaceName(String vmFilespaceName) {
		this.vmFilespaceName = vmFilespaceName;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
}
