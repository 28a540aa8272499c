/*
 * Stand-in for a table cell of the maker's admin client (com.syrerio.dsm.adminapi): a typed value
 * and the id of its column (the column label).
 */
package com.syrerio.dsm.adminapi.api;

public class DsmColumnBean extends DsmItemBean {

	private final String colId;

	public DsmColumnBean(int type, Object value, String colId) {
		super(type, value);
		this.colId = colId;
	}

	public String getColId() {
		return colId;
	}

	/**
	 * The items of an aggregate (type 9) cell; the stand-in server sends no aggregate cells.
	 */
	public Object[] getAggregate() {
		return null;
	}
}
