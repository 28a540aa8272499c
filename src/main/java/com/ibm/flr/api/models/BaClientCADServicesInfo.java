/*
 * Wraps the list of acceptor services in the shared AbstractResponse envelope. The list is held as
 * given and stays null if never set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of GET /ba/getCADServices.
 */
public class BaClientCADServicesInfo extends AbstractResponse {

	private List<BaClientCADServiceInfo> services;

	public List<BaClientCADServiceInfo> getServices() {
		return services;
	}

	public void setServices(List<BaClientCADServiceInfo> services) {
		this.services = services;
	}
}
