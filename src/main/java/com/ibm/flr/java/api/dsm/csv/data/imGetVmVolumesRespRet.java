package com.ibm.flr.java.api.dsm.csv.data;

/**
 * One volume of a virtual machine (isRemote 1 for a network share).
 */
public class imGetVmVolumesRespRet {

	public String mountPoint = "";
	public String originalMountPoint = "";
	public String volumeLabel = "";
	public int isRemote;
}
