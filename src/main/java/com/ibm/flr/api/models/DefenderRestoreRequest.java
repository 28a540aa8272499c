/*
 * Request model for restoring a VM from a backup. VM name, backup id and new VM name are required
 * XML elements. Restore type, datacenter, datastore and host are optional.
 */
package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderRestoreRequest;

import javax.xml.bind.annotation.XmlElement;

public class DefenderRestoreRequest implements IDefenderRestoreRequest {
	
	@XmlElement(required = true)
	private String vmName;
	
	/**
	 * A primitive long, so the value reads as 0 rather than null when it is never set.
	 */
	@XmlElement(required = true)
	private long backupId;
	
	@XmlElement(required = true)
	private String newVmName;
	
	@XmlElement(required = false)
	private String vmRestoreType;
	
	@XmlElement(required = false)
	private String datacenter;
	
	@XmlElement(required = false)
	private String datastore;
	
	@XmlElement(required = false)
	private String host;
	
	
	
	/**
	 * @return the vmName
	 */
	@Override
	public String getVmName() {
		return vmName;
	}

	/**
	 * @param vmName the vmName to set
	 */
	@Override
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	/**
	 * @return the backupId
	 */
	@Override
	public long getBackupId() {
		return backupId;
	}

	/**
	 * @param backupId the backupId to set
	 */
	@Override
	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}

	/**
	 * @return the newVmName
	 */
	@Override
	public String getNewVmName() {
		return newVmName;
	}

	/**
	 * @param newVmName the newVmName to set
	 */
	@Override
	public void setNewVmName(String newVmName) {
		this.newVmName = newVmName;
	}

	/**
	 * @return the vmRestoreType;
	 */
	@Override
	public String getVmRestoreType() {
		// Unlike the location getters below, this returns null when the optional restore type was
		// never set.
		return vmRestoreType;
	}
	
	@Override
	public void setVmRestoreType(String vmRestoreType){
		this.vmRestoreType = vmRestoreType;
	}

	/**
	 * Returns an empty string instead of null when no datacenter was set, so callers can use the
	 * value without a null check.
	 */
	@Override
	public String getDatacenter(){
		return (datacenter == null ? "" : datacenter);
	}
	
	@Override
	public void setDatacenter(String datacenter){
		this.datacenter = datacenter;
	}

	@Override
	public String getDatastore(){
		// Same empty-string fallback as the datacenter getter.
		return (datastore == null ? "" : datastore);
	}
	
	@Override
	public void setDatastore(String datastore){
		this.datastore = datastore;
	}
	
	@Override
	public String getHost(){
		// Same empty-string fallback. An unset host yields "" rather than null.
		return (host == null ? "" : host);
	}
	
	@Override
	public void setHost(String host){
		this.host = host;
	}
	

}
