package com.ibm.flr.java.api.dsm.data;

/**
 * The result of a sign-on to the client agent: the return code, and what the agent told of the VM
 * and of the Linux mount proxy.
 */
public class AuthRCObject extends RCObject {

	private String vmOsType = "";
	private String vmName = "";
	private String dcNodeName = "";
	private String lnxMpNodeName = "";
	private String lnxMpIP = "";
	private String lnxMpPort = "";

	public AuthRCObject(short rc) {
		super(rc);
	}

	public String getVmOsType() {
		return vmOsType;
	}

	public void setVmOsType(String vmOsType) {
		this.vmOsType = vmOsType;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getDcNodeName() {
		return dcNodeName;
	}

	public void setDcNodeName(String dcNodeName) {
		this.dcNodeName = dcNodeName;
	}

	public String getLnxMpNodeName() {
		return lnxMpNodeName;
	}

	public void setLnxMpNodeName(String lnxMpNodeName) {
		this.lnxMpNodeName = lnxMpNodeName;
	}

	public String getLnxMpIP() {
		return lnxMpIP;
	}

	public void setLnxMpIP(String lnxMpIP) {
		this.lnxMpIP = lnxMpIP;
	}

	public String getLnxMpPort() {
		return lnxMpPort;
	}

	public void setLnxMpPort(String lnxMpPort) {
		this.lnxMpPort = lnxMpPort;
	}
}
