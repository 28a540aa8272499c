package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Asks the agent for one of its logs. The log comes in the data blocks of VerbDiGetLogInfoResp
 * verbs.
 */
public class VerbDiGetLogInfo extends Verb {

	public VerbDiGetLogInfo(int logType) {
		super(true, 103424);
		addElement("logType", new FourByteInt(logType));
	}
}
