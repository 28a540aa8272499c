/*
 * Describes one virtual machine as plain properties. Names, host, id, status, type, guest OS and
 * address are strings. Change tracking and two Hyper-V return codes are ints. Nothing is
 * validated, and the int fields read 0 until set.
 */
package com.ibm.flr.api.models;

/**
 * A virtual machine the data mover knows.
 */
public class Vm {

	private String vmName;
	private String orgVmName;
	private String vmComputerName;
	private String vmHostServer;
	private String vmId;
	private String vmStatus;
	private String vmType;
	private String guestOS;
	/**
	 * The field name is upper-case. Serializers that work through bean properties take the name
	 * from getIPAddress and setIPAddress, not from the field.
	 */
	private String IPAddress;
	/**
	 * An int rather than a boolean, so values other than 0 and 1 pass through unchanged.
	 */
	private int vmChangeTracking;
	/**
	 * Two separate return codes are kept, hypervRC and hypervRCFallback, so each can be reported
	 * on its own; both read 0 when unset.
	 */
	private int hypervRC;
	private int hypervRCFallback;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getOrgVmName() {
		return orgVmName;
	}

	public void setOrgVmName(String orgVmName) {
		this.orgVmName = orgVmName;
	}

	public String getVmComputerName() {
		return vmComputerName;
	}

	public void setVmComputerName(String vmComputerName) {
		this.vmComputerName = vmComputerName;
	}

	public String getVmHostServer() {
		return vmHostServer;
	}

	public void setVmHostServer(String vmHostServer) {
		this.vmHostServer = vmHostServer;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getVmStatus() {
		return vmStatus;
	}

	public void setVmStatus(String vmStatus) {
		this.vmStatus = vmStatus;
	}

	public String getVmType() {
		return vmType;
	}

	public void setVmType(String vmType) {
		this.vmType = vmType;
	}

	public String getGuestOS() {
		return guestOS;
	}

	public void setGuestOS(String guestOS) {
		this.guestOS = guestOS;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String IPAddress) {
		this.IPAddress = IPAddress;
	}

	public int getVmChangeTracking() {
		return vmChangeTracking;
	}

	public void setVmChangeTracking(int vmChangeTracking) {
		this.vmChangeTracking = vmChangeTracking;
	}

	public int getHypervRC() {
		return hypervRC;
	}

	public void setHypervRC(int hypervRC) {
		this.hypervRC = hypervRC;
	}

	public int getHypervRCFallback() {
		return hypervRCFallback;
	}

	public void setHypervRCFallback(int hypervRCFallback) {
		this.hypervRCFallback = hypervRCFallback;
	}
}
