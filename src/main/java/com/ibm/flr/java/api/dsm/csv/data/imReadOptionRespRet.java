/*
 * Holds one option's name, value and type in private fields that are set by the constructor and
 * changed only through setters that do no checks, so null strings or any int type pass through
 * unchanged.
 */
package com.ibm.flr.java.api.dsm.csv.data;

/**
 * An agent option: name, value and type (0 number, 2 text, 99 not set).
 */
public class imReadOptionRespRet {

	private String optionName;
	private String optionValue;
	/**
	 * VerbDiReadOptionResp writes this to its type element, and getElements sets it from that
	 * element.
	 */
	private int optionType;

	public imReadOptionRespRet(String optionName, String optionValue, int optionType) {
		this.optionName = optionName;
		this.optionValue = optionValue;
		this.optionType = optionType;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}
}
