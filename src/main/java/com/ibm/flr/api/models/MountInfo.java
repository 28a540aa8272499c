/*
 * Describes one mount as plain properties on top of AbstractResponse. It records the backup it
 * came from, the VM and node, who mounted it and when, whether more mounts are allowed, and three
 * separate lists of VolumeInfo. No field is derived from another, and each list is held by
 * reference and is null until set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * A mount of a VM backup for file restore (mount type FILERESTORE), and the volumes it shows.
 */
public class MountInfo extends AbstractResponse {

	private String mountId;
	private String backupId;
	/**
	 * Dates and times are kept as Strings and not parsed here, so their format is whatever the
	 * setter received.
	 */
	private String backupDate;
	private String vmName;
	private String dcNodeName;
	private String mountedByUser;
	private String mountType;
	private String mountTime;
	/**
	 * Primitive, so it is false until setIsMultipleMountsAllowed, the setter at the end of the
	 * class, is called; the getter is isMultipleMountsAllowed.
	 */
	private boolean multipleMountsAllowed;
	/**
	 * mountedVolumes, mountPoint and vmVolumes are three independent lists; setting one leaves the
	 * others untouched.
	 */
	private List<VolumeInfo> mountedVolumes;
	private List<VolumeInfo> mountPoint;
	private List<VolumeInfo> vmVolumes;

	public String getMountId() {
		return mountId;
	}

	public void setMountId(String mountId) {
		this.mountId = mountId;
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getDcNodeName() {
		return dcNodeName;
	}

	public void setDcNodeName(String dcNodeName) {
		this.dcNodeName = dcNodeName;
	}

	public String getMountedByUser() {
		return mountedByUser;
	}

	public void setMountedByUser(String mountedByUser) {
		this.mountedByUser = mountedByUser;
	}

	public String getMountType() {
		return mountType;
	}

	public void setMountType(String mountType) {
		this.mountType = mountType;
	}

	public String getMountTime() {
		return mountTime;
	}

	public void setMountTime(String mountTime) {
		this.mountTime = mountTime;
	}

	public boolean isMultipleMountsAllowed() {
		return multipleMountsAllowed;
	}

	public List<VolumeInfo> getMountedVolumes() {
		return mountedVolumes;
	}

	public void setMountedVolumes(List<VolumeInfo> mountedVolumes) {
		this.mountedVolumes = mountedVolumes;
	}

	public List<VolumeInfo> getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(List<VolumeInfo> mountPoint) {
		this.mountPoint = mountPoint;
	}

	public List<VolumeInfo> getVmVolumes() {
		return vmVolumes;
	}

	public void setVmVolumes(List<VolumeInfo> vmVolumes) {
		this.vmVolumes = vmVolumes;
	}

	/**
	 * The only writer of multipleMountsAllowed.
	 */
	public void setIsMultipleMountsAllowed(boolean multipleMountsAllowed) {
		this.multipleMountsAllowed = multipleMountsAllowed;
	}
}
