/*
 * Holds one volume's current mount point, original mount point, label and remote flag. The
 * no-argument constructor leaves every field null. The three-argument constructor sets all of them
 * except isRemote, which stays null until setIsRemote is called.
 */
package com.ibm.flr.api.models;

/**
 * A volume of a mounted backup: where it is mounted, where the VM had it mounted, and its label.
 */
public class VolumeInfo {

	private String mountPoint;
	private String originalMountPoint;
	private String volumeLabel;
	/**
	 * A Boolean object rather than a primitive, so null is a third state, meaning the flag was
	 * never set, distinct from false.
	 */
	private Boolean isRemote;

	public VolumeInfo() {
	}

	public VolumeInfo(String mountPoint, String originalMountPoint, String volumeLabel) {
		this.mountPoint = mountPoint;
		this.originalMountPoint = originalMountPoint;
		this.volumeLabel = volumeLabel;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	public String getOriginalMountPoint() {
		return originalMountPoint;
	}

	public void setOriginalMountPoint(String originalMountPoint) {
		this.originalMountPoint = originalMountPoint;
	}

	public String getVolumeLabel() {
		return volumeLabel;
	}

	public void setVolumeLabel(String volumeLabel) {
		this.volumeLabel = volumeLabel;
	}

	public Boolean getIsRemote() {
		return isRemote;
	}

	public void setIsRemote(Boolean isRemote) {
		this.isRemote = isRemote;
	}
}
