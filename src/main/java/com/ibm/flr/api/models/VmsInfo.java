package com.ibm.flr.api.models;

import java.util.List;

/**
 * The virtual machines the data mover knows.
 */
public class VmsInfo extends AbstractResponse {

	private List<Vm> vmsList;

	public List<Vm> getVmsList() {
		return vmsList;
	}

	public void setVmsList(List<Vm> vmsList) {
		this.vmsList = vmsList;
	}
}
