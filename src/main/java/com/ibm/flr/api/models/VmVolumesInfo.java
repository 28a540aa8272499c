/*
 * Wraps a list of VolumeInfo entries as a response. The setter stores the list as passed, without
 * copying or checking it, and the list stays null until set.
 */
package com.ibm.flr.api.models;

import java.util.List;

/**
 * The volumes of the session's VM.
 */
public class VmVolumesInfo extends AbstractResponse {

	private List<VolumeInfo> volumesList;

	public List<VolumeInfo> getVolumesList() {
		return volumesList;
	}

	public void setVolumesList(List<VolumeInfo> volumesList) {
		this.volumesList = volumesList;
	}
}
