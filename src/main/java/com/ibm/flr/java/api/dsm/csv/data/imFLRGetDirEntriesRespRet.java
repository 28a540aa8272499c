package com.ibm.flr.java.api.dsm.csv.data;

import java.util.Date;

/**
 * One entry of a file level restore directory (isDir 1 for a directory).
 */
public class imFLRGetDirEntriesRespRet {

	public String name = "";
	public String fileUser = "";
	public String fileGroup = "";
	public int isDir;
	public int fileSizeHi;
	public int fileSizeLo;
	public Date lastModifiedDate;
}
