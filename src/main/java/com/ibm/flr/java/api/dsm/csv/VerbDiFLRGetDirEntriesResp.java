/*
 * Describes one entry of a directory listing as a single element named entry, a struct over a new
 * imFLRGetDirEntriesRespRet whose strings start empty and whose numbers and date start at zero or
 * null.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.data.imFLRGetDirEntriesRespRet;

/**
 * One entry of a file level restore directory, an imFLRGetDirEntriesRespRet.
 */
public class VerbDiFLRGetDirEntriesResp extends Verb {

	public VerbDiFLRGetDirEntriesResp(VerbHeader header) {
		super(true, 122752);
		addElement("entry", new StructElement(new imFLRGetDirEntriesRespRet()));
	}
}
