package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Reads one option of the agent. The agent answers with VerbDiReadOptionResp.
 */
public class VerbDiReadOption extends Verb {

	public VerbDiReadOption(String optionName) {
		super(true, 102912);
		addElement("name", new VChar(optionName));
	}
}
