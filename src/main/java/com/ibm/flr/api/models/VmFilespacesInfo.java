package com.ibm.flr.api.models;

import java.util.List;

/**
 * The VM file spaces of the data center node.
 */
public class VmFilespacesInfo extends AbstractResponse {

	private List<VmFilespace> vmFilespaceList;

	public List<VmFilespace> getVmFilespaceList() {
		return vmFilespaceList;
	}

	public void setVmFilespaceList(List<VmFilespace> vmFilespaceList) {
		this.vmFilespaceList = vmFilespaceList;
	}
}
