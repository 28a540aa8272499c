/*
 * Stand-in for the result of the maker's admin client (com.syrerio.dsm.adminapi): the tables
 * (DsmTableBean) and messages (DsmMessageBean) of the commands, in server order.
 */
package com.syrerio.dsm.adminapi.api;

public class DsmResultBean {

	private final Object[] result;

	public DsmResultBean(Object[] result) {
		this.result = result;
	}

	public Object[] getResult() {
		return result;
	}
}
