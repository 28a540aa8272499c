/*
 * Describes one mount of a mount query as a single element named mount, a struct over a new
 * MountData whose volume list starts null.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.data.MountData;

/**
 * One file level restore mount, a MountData.
 */
public class VerbDiQueryFLRResp extends Verb {

	public VerbDiQueryFLRResp(VerbHeader header) {
		super(true, 122688);
		addElement("mount", new StructElement(new MountData()));
	}
}
