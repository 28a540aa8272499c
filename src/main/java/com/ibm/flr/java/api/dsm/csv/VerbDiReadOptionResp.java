/*
 * Carries an option answer both ways: the constructor copies an imReadOptionRespRet into the
 * elements name, value and type, and getElements copies them back, so both must use the same
 * names.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;

/**
 * The answer to VerbDiReadOption: option name, value and type (0 number, 2 text, 99 not set).
 */
public class VerbDiReadOptionResp extends Verb {

	/**
	 * option must not be null, since each of its getters is called.
	 */
	public VerbDiReadOptionResp(imReadOptionRespRet option) {
		super(true, 103168);
		addElement("name", new VChar(option.getOptionName()));
		addElement("value", new VChar(option.getOptionValue()));
		addElement("type", new FourByteInt(option.getOptionType()));
	}

	/**
	 * Overwrites all three fields of option in place; name and value come from each element's
	 * toString, type from getInt.
	 */
	public void getElements(imReadOptionRespRet option) {
		option.setOptionName(getElement("name").toString());
		option.setOptionValue(getElement("value").toString());
		option.setOptionType(getInt("type"));
	}
}
