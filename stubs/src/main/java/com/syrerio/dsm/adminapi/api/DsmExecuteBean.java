/*
 * Stand-in for the command request of the maker's admin client (com.syrerio.dsm.adminapi): the
 * commands to run. The stand-in server does not use the request type and the flag.
 */
package com.syrerio.dsm.adminapi.api;

public class DsmExecuteBean {

	private final String[] commands;

	public DsmExecuteBean(int type, String[] commands, boolean flag) {
		this.commands = commands;
	}

	public String[] getCommands() {
		return commands;
	}
}
