/*
 * Describes the agent's answer to an authentication request as two elements, a four-byte
 * resultCode that starts at 0 and a struct named ret over a new imAuthVMForFLRRespRet.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.data.imAuthVMForFLRRespRet;

/**
 * The answer to VerbDiAuthVMForFLR: the result code (6516 wrong password) and an
 * imAuthVMForFLRRespRet.
 */
public class VerbDiAuthVMForFLRResp extends Verb {

	public VerbDiAuthVMForFLRResp(VerbHeader header) {
		super(true, 122720);
		addElement("resultCode", new FourByteInt(0));
		// The struct's six strings all start empty.
		addElement("ret", new StructElement(new imAuthVMForFLRRespRet()));
	}
}
