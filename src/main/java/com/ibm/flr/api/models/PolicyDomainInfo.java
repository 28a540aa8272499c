/*
 * Wraps a list of PolicyDomain on top of CommonResponse; the list is null until set and is kept by
 * reference.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.models.PolicyDomain;

import java.util.List;

/**
 * The policy domains of the backup server.
 */
public class PolicyDomainInfo extends CommonResponse {

	private List<PolicyDomain> policyDomainList;

	public List<PolicyDomain> getPolicyDomainList() {
		return policyDomainList;
	}

	public void setPolicyDomainList(List<PolicyDomain> policyDomainList) {
		this.policyDomainList = policyDomainList;
	}
}
