package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.FileInfo;

/**
 * A file a search found; the search id grows with each file found.
 */
public interface ISearchFileInfo {

	Long getSearchId();

	String getTaskId();

	void setTaskId(String taskId);

	FileInfo getFileFound();

	void setFileFound(FileInfo fileFound);

}
