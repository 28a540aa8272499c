/*
 * Describes one archive search: the file space by name and short id, a start path and search
 * string, an object type, an archive description, a start and end date-time, paging, and a flag
 * for duplicates. Every value is a plain string, number or flag with no checks here, so format and
 * range rules belong to whoever reads the request. It matches the backup search request field for
 * field, except that it holds an archive description where that one holds a status.
 */
package com.ibm.flr.api.models;

/**
 * Request of POST /ba/searcharchive: a search of the archives on the backup server.
 */
public class BaClientSearchArchiveRequest {

	private String fileSpace;
	private short fsId;
	private String startPath;
	private String searchString;
	private String type;
	private String archiveDescription;
	private String startDateTime;
	private String endDateTime;
	/**
	 * page and pageSize read 0 unless set, because they are primitive ints.
	 */
	private int page;
	private int pageSize;
	private boolean removeDuplicate;

	public String getFileSpace() {
		return fileSpace;
	}

	public void setFileSpace(String fileSpace) {
		this.fileSpace = fileSpace;
	}

	public short getFsId() {
		return fsId;
	}

	public void setFsId(short fsId) {
		this.fsId = fsId;
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArchiveDescription() {
		return archiveDescription;
	}

	public void setArchiveDescription(String archiveDescription) {
		this.archiveDescription = archiveDescription;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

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

	public boolean getRemoveDuplicate() {
		return removeDuplicate;
	}

	public void setRemoveDuplicate(boolean removeDuplicate) {
		this.removeDuplicate = removeDuplicate;
	}
}
