/*
 * Holds the result of a Defender sign-on as get/set pairs: a context id and an authenticated flag,
 * together with server address, int port and naming values.
 */
package com.ibm.flr.api.contracts;

public interface IDefenderAuthenticationInfo {

	String getContextId();

	void setContextId(String contextId);

	boolean getAuthenticated();

	void setAuthenticated(boolean authenticated);

	String getTcpServerAddress();

	void setTcpServerAddress(String addr);

	int getTcpPort();

	void setTcpPort(int port);

	String getServerName();

	void setServerName(String serverName);

	String getNodeName();

	void setNodeName(String nodeName);

	String getVmchost();

	void setVmchost(String vmchost);

}
