/*
 * Stand-in for a result table of the maker's admin client (com.syrerio.dsm.adminapi). Row 0 holds
 * the column headers (DsmMessageBean), the other rows the cells (DsmColumnBean).
 */
package com.syrerio.dsm.adminapi.api;

public class DsmTableBean {

	private final Object[][] table;
	private final int numCols;

	public DsmTableBean(Object[][] table) {
		this.table = table;
		this.numCols = table[0].length;
	}

	public int getNumRows() {
		return table.length;
	}

	public int getNumCols() {
		return numCols;
	}

	public Object[][] getTable() {
		return table;
	}
}
