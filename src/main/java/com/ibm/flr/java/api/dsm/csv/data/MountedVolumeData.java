package com.ibm.flr.java.api.dsm.csv.data;

/**
 * One mounted volume: where it is mounted (name) and where it was mounted in the virtual machine.
 */
public class MountedVolumeData {

	public String name = "";
	public String originalMountPoint = "";
	public String volumeLabel = "";
	public String fileSystemType = "";
	public String status = "";
}
