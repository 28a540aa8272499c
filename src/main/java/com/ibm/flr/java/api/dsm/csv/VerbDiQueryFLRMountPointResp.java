package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.data.MountedVolumeData;

/**
 * One mounted volume of the mount sent before it, a MountedVolumeData.
 */
public class VerbDiQueryFLRMountPointResp extends Verb {

	public VerbDiQueryFLRMountPointResp(VerbHeader header) {
		super(true, 122689);
		addElement("volume", new StructElement(new MountedVolumeData()));
	}
}
