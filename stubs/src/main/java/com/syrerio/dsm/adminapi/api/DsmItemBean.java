/*
 * Stand-in for a typed value of the maker's admin client (com.syrerio.dsm.adminapi). Type 1 is a
 * string; the stand-in server sends every value as a string.
 */
package com.syrerio.dsm.adminapi.api;

public class DsmItemBean {

	private final int type;
	private final Object value;

	public DsmItemBean(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
