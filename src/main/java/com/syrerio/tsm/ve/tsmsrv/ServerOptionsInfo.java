/*
 * Carries the TCP port text ServerOptions read; it cannot change once constructed.
 */
package com.syrerio.tsm.ve.tsmsrv;

/**
 * Server options read by ServerOptions.
 */
public class ServerOptionsInfo {

	private final String tcpPort;

	public ServerOptionsInfo(String tcpPort) {
		this.tcpPort = tcpPort;
	}

	public String getTcpPort() {
		return tcpPort;
	}
}
