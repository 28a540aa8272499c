/*
 * Describes one virtual machine volume as a single element named volume, a struct over a new
 * imGetVmVolumesRespRet with empty strings and isRemote 0.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.data.imGetVmVolumesRespRet;

/**
 * One volume of a virtual machine, an imGetVmVolumesRespRet.
 */
public class VerbDiGetVmVolumesResp extends Verb {

	public VerbDiGetVmVolumesResp(VerbHeader header) {
		super(true, 122816);
		addElement("volume", new StructElement(new imGetVmVolumesRespRet()));
	}
}
