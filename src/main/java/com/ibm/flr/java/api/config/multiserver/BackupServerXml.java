/*
 * JAXB element for one backup server: its name as an attribute, its connection and node settings
 * as child elements, and a list of datacenters. The setters upper-case the name and any non-empty
 * prefix, so the stored values are upper case. Status and version have setters marked
 * XmlTransient. Both appear in backupAttributesJSON but not in buildJSON, which instead carries
 * the node names and the datacenters.
 */
package com.ibm.flr.java.api.config.multiserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "BackupServer")
public class BackupServerXml {

	private String backupServerName;
	private String backupServerSSLPort;
	private String backupServerPort;
	private String sslMode;
	private String adminUser;
	private String domain;
	private String prefix;
	private String vcNode;
	private String vmcliNode;
	private String defaultServer;
	private String status;
	private String version;
	
	List<DatacenterXml> datacenterList;

	public String getBackupServerName() {
		return backupServerName;
	}

	@XmlAttribute(name="backupServerName")
	public void setBackupServerName(String backupServerName) {
		// Upper-cases the name on every set, including values that JAXB reads from XML through
		// this setter; a null name throws NullPointerException here.
		this.backupServerName = backupServerName.toUpperCase();
	}
	
	public  String getBackupServerSSLPort( ) {
		return backupServerSSLPort;
	}
	
	@XmlElement(name="backupServerSSLPort")
	public  void setBackupServerSSLPort( String backupServerSSLPort) {
		this.backupServerSSLPort = backupServerSSLPort;
	}
	
	public  String getBackupServerPort( ) {
		return backupServerPort;
	}
	
	@XmlElement(name="backupServerPort")
	public  void setBackupServerPort( String backupServerPort) {
		this.backupServerPort = backupServerPort;
	}
	
	public String getAdminUser( ) {
		return adminUser;
	}
	
	@XmlElement(name="adminUser")
	public void setAdminUser( String adminUser) {
		this.adminUser = adminUser;
	}
	
	public String getDomain( ) {
		return domain;
	}
	
	@XmlElement(name="domain")
	public void setDomain( String domain) {
		this.domain = domain;
	}
	
	public String getPrefix( ) {
		return prefix;
	}
	
	@XmlElement(name="prefix")
	public void setPrefix( String prefix) {
		// Null and empty prefixes are stored as given, and any other value is upper-cased, so
		// "abc" becomes "ABC".
		if (prefix != null && !prefix.isEmpty()) {
			prefix = prefix.toUpperCase();
		}
		this.prefix = prefix;
	}
	
	public String getVcNode( ) {
		return vcNode;
	}
	
	@XmlElement(name="vcNode")
	public void setVcNode( String vcNode) {
		this.vcNode = vcNode;
	}
	
	public String getVmcliNode( ) {
		return vmcliNode;
	}
	
	@XmlElement(name="vmcliNode")
	public void setVmcliNode( String vmcliNode) {
		this.vmcliNode = vmcliNode;
	}
	
	public String getDefaultServer( ) {
		return defaultServer;
	}
	
	@XmlElement(name="defaultServer")
	public void setDefaultServer( String defaultServer) {
		this.defaultServer = defaultServer;
	}
	
	public String getSSLMode() {
		return sslMode;
	}
	
	@XmlElement(name="sslMode")
	public void setSSLMode( String sslMode) {
		this.sslMode = sslMode;
	}

	/**
	 * Creates and keeps an empty list when none is set, so buildJSON and the datacenter search in
	 * BackupServerConfigXml can iterate without a null check. The returned list is the field
	 * itself, so changing it changes this server.
	 */
	public List<DatacenterXml> getDatacenterList() {
		if (this.datacenterList == null) {
			this.datacenterList = new ArrayList<DatacenterXml>();
		}
		return datacenterList;
	}

	@XmlElement(name = "datacenter")
	public void setDatacenterList(List<DatacenterXml> datacenterList) {
		this.datacenterList = datacenterList;
	}
	
	public String getServerStatus() {
		return status;
	}
	
	@XmlTransient
	public void setServerStatus(String status) {
		this.status = status;
	}
	
	public String getServerVersion() {
		return version;
	}
	
	@XmlTransient
	public void setServerVersion(String version) {
		this.version = version;
	}
	
    /**
     * Replaces the first datacenter whose object id equals the new one's id and then appends the
     * new one. Entries with a null id are never replaced, so adding datacenters without ids always
     * grows the list.
     */
    public void add(DatacenterXml datacenter) {
    	if (datacenterList==null) {
    		datacenterList = new ArrayList<DatacenterXml>();
    	}

    	Iterator<DatacenterXml> it = datacenterList.iterator();
    	while (it.hasNext()) {
    		DatacenterXml entry = it.next();
    		if (entry.getDatacenterObjId() != null && entry.getDatacenterObjId().equals(datacenter.getDatacenterObjId())) {
    			// found it remove it from the list, then add the new one back into the list
    			it.remove();
    			break;
    		}
    	}
    	datacenterList.add(datacenter);
    }
    
	/**
	 * Returns the part of nodeName before the first "_VMCLI". The match ignores case, but the cut
	 * is taken from the original text, so "site1_vmcli" gives "site1". Null, empty or non-matching
	 * names give an empty string.
	 */
	public String derivePrefix(String nodeName) {
		String pre = "";
		if (nodeName != null && !nodeName.isEmpty() && nodeName.toUpperCase().contains("_VMCLI")) {
    		int index = nodeName.toUpperCase().indexOf("_VMCLI");
    		pre = nodeName.substring(0, index);
		}

		return pre;
	}
	
	/**
	 * Uses the keys "servername" and "policy" for the name and the domain, and adds version and
	 * status, so its keys differ from those of buildJSON.
	 */
	public JSONObject backupAttributesJSON() {
		JSONObject returnObject = new JSONObject();
		
		returnObject.put("servername", this.getBackupServerName());
		returnObject.put("policy", this.getDomain());
		returnObject.put("prefix", this.getPrefix());
		returnObject.put("backupServerSSLPort", this.getBackupServerSSLPort());
		returnObject.put("backupServerPort", this.getBackupServerPort());
		returnObject.put("sslMode", this.getSSLMode());
		returnObject.put("adminUser", this.getAdminUser());
		returnObject.put("version", this.getServerVersion());
		returnObject.put("status", this.getServerStatus());

		return returnObject;
	}
	
	/**
	 * Emits the stored settings plus a "Datacenters" array, built from each DatacenterXml's own
	 * buildJSON in list order; status and version are left out.
	 */
	public JSONObject buildJSON() {
		JSONObject returnObject = new JSONObject();
		
		returnObject.put("backupServerName", this.getBackupServerName());
		returnObject.put("backupServerSSLPort", this.getBackupServerSSLPort());
		returnObject.put("backupServerPort", this.getBackupServerPort());
		returnObject.put("sslMode", this.getSSLMode());
		returnObject.put("policy", this.getDomain());
		returnObject.put("prefix", this.getPrefix());
		returnObject.put("adminUser", this.getAdminUser());
		returnObject.put("vcNode", this.getVcNode());
		returnObject.put("vmcliNode", this.getVmcliNode());
		
		JSONArray vcArray = new JSONArray();
		
		Iterator<DatacenterXml> it = getDatacenterList().iterator();
		while(it.hasNext()) {
			DatacenterXml outer = (DatacenterXml)it.next();
			vcArray.add(outer.buildJSON());
		}
		returnObject.put("Datacenters", vcArray);

		
		return returnObject;
		
	}

	
	/**
	 * Labels adminUser as backupUser and leaves out status and version.
	 */
	@Override public String toString() {
		
		return "backupServerXml{\n " +
				"backupServerName: " + backupServerName + "\n " +
				"backupServerSSLPort: " + backupServerSSLPort + "\n " +
				"backupServerPort: " + backupServerPort + "\n " +
				"sslMode: " + sslMode + "\n " +
				"backupUser: " + adminUser + "\n " +
				"prefix: " + prefix + "\n " +
				"domain: " + domain + "\n " +
				"vcNode: " + vcNode + "\n " +
				"vmcliNode: " + vmcliNode + "\n " +
				"datacenters: " + datacenterList;
	}


}
