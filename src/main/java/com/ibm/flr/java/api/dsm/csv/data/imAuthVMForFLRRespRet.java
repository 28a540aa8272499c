package com.ibm.flr.java.api.dsm.csv.data;

/**
 * The answer to a file level restore authentication: the virtual machine's OS type and name, the
 * node holding its backups and, for Linux, the mount proxy to connect to.
 */
public class imAuthVMForFLRRespRet {

	public String vmOsType = "";
	public String vmName = "";
	public String dcNodeName = "";
	public String lnxMpNodeName = "";
	public String lnxMpIP = "";
	public String lnxMpPort = "";
}
