package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Lists the file level restore mounts of a virtual machine. Each mount comes as VerbDiQueryFLRResp
 * followed by one VerbDiQueryFLRMountPointResp per mounted volume.
 */
public class VerbDiQueryFLR extends Verb {

	public VerbDiQueryFLR(String vmName, String dcNodeName, int flags) {
		super(true, 122672);
		addElement("vmName", new VChar(vmName));
		addElement("dcNodeName", new VChar(dcNodeName));
		addElement("flags", new FourByteInt(flags));
	}
}
