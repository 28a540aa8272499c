/*
 * Holds one page of a backup search: the page number and size, the page count, a list size and the
 * page's backup objects. It has the same layout as the archive search result, with backup object
 * info in its list.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * Response of POST /ba/search: one page of the backups found.
 */
public class BaClientSearchInfo extends AbstractResponse {

	private int page;
	private int pageSize;
	private int maxPages;
	private int listSize;
	private List<BaClientBackupObjectInfo> objectList;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMaxPages() {
		return maxPages;
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	public int getListSize() {
		return listSize;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public List<BaClientBackupObjectInfo> getObjectList() {
		return objectList;
	}

	public void setObjectList(List<BaClientBackupObjectInfo> objectList) {
		this.objectList = objectList;
	}
}
