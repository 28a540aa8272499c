package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Lists the volumes of a virtual machine. Each volume comes as VerbDiGetVmVolumesResp.
 */
public class VerbDiGetVmVolumes extends Verb {

	public VerbDiGetVmVolumes(String hostName) {
		super(true, 122800);
		addElement("hostName", new VChar(hostName));
	}
}
