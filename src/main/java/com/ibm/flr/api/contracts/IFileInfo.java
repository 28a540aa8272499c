package com.ibm.flr.api.contracts;

/**
 * A file or directory inside a mounted backup.
 */
public interface IFileInfo {

	String getPath();

	String getName();

}
