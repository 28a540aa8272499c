/*
 * Holds one discovered host as four plain properties. They are filled either by the four-argument
 * constructor or by the setters after the no-arg one.
 */
package com.ibm.flr.api.models;

/**
 * A host of a Hyper-V host or cluster that a logon found.
 */
public class HostInfo {

	private String hostName;
	private String hostAddress;
	private String osProductName;
	/**
	 * Stored as given; nothing here looks at osProductName to decide this flag.
	 */
	private boolean is2016orGreater;

	/**
	 * Leaves the strings null and the flag false.
	 */
	public HostInfo() {
	}

	public HostInfo(String hostName, String hostAddress, String osProductName, boolean is2016orGreater) {
		this.hostName = hostName;
		this.hostAddress = hostAddress;
		this.osProductName = osProductName;
		this.is2016orGreater = is2016orGreater;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getOsProductName() {
		return osProductName;
	}

	public void setOsProductName(String osProductName) {
		this.osProductName = osProductName;
	}

	/**
	 * Named getIs2016orGreater, so bean tools see the property is2016orGreater.
	 */
	public boolean getIs2016orGreater() {
		return is2016orGreater;
	}

	public void setIs2016orGreater(boolean is2016orGreater) {
		this.is2016orGreater = is2016orGreater;
	}
}
