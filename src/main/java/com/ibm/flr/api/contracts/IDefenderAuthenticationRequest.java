/*
 * Carries Defender sign-on inputs as get/set pairs: credentials, node and datacenter names,
 * hypervisor type and an address. The HTTP port is a String here, unlike the int port in
 * IDefenderAuthenticationInfo.
 */
package com.ibm.flr.api.contracts;

public interface IDefenderAuthenticationRequest {

	String getNodeAdminId();

	void setNodeAdminId(String nodeAdmin);

	String getPassword();

	void setPassword(String password);

	String getNodeId();

	void setNodeId(String nodeId);

	String getTcpaddress();

	void setTcpaddress(String tcpAddr);

	String getHttpPort();

	void setHttpPort(String httpPort);

	String getHypervisorType();

	void setHypervisorType(String hypervisorType);

	String getDatacenterNodeName();

	void setDatacenterNodeName(String dcName);

}
