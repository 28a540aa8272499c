/*
 * Returns the contents of one client file for a host: the host name and VM OS type, the full and
 * short file names, the text read, and a count of lines read. linesRead is a string, not a number,
 * so the count arrives as text.
 */
package com.ibm.flr.api.models;

/**
 * The contents of a log or option file of the client.
 */
public class CmsDMInfo extends AbstractResponse {

	private String hostName;
	private String vmOsType;
	private String fileName;
	private String shortFileName;
	private String fileContents;
	private String linesRead;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getVmOsType() {
		return vmOsType;
	}

	public void setVmOsType(String vmOsType) {
		this.vmOsType = vmOsType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getShortFileName() {
		return shortFileName;
	}

	public void setShortFileName(String shortFileName) {
		this.shortFileName = shortFileName;
	}

	public String getFileContents() {
		return fileContents;
	}

	public void setFileContents(String fileContents) {
		this.fileContents = fileContents;
	}

	public String getLinesRead() {
		return linesRead;
	}

	public void setLinesRead(String linesRead) {
		this.linesRead = linesRead;
	}
}
