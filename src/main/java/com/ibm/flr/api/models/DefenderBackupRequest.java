package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderBackupRequest;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

/**
 * Request body naming the virtual machines to back up and how to back them up.
 */
public class DefenderBackupRequest implements IDefenderBackupRequest {

	@XmlElement(required = true)
	private ArrayList<String> vmNameList;
	
	@XmlElement(required = true)
	private String backupType;
	
	@XmlElement(required = true)
	private String mode;
	
	/**
	 * This is a primitive, so it reads false when absent. The accessors box and unbox it, so
	 * setUpdateGuid(null) throws a NullPointerException.
	 */
	@XmlElement(required = false)
	private boolean updateGuid=false;
	
	
	/**
	 * @return the vmNameList
	 */
	@Override
	public ArrayList<String> getVmNameList() {
		return vmNameList;
	}

	/**
	 * @param vmNameList the vmNameList to set
	 */
	@Override
	public void setVmNameList(ArrayList<String> vmNameList) {
		// The caller's list is stored by reference, so later changes to it show up here.
		this.vmNameList = vmNameList;
	}

	/**
	 * @return the backupType
	 */
	@Override
	public String getBackupType() {
		return backupType;
	}

	/**
	 * @param backupType the backupType to set
	 */
	@Override
	public void setBackupType(String backupType) {
		this.backupType = backupType;
	}

	/**
	 * @return the mode
	 */
	@Override
	public String getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	@Override
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the UpdateGuid
	 */
	@Override
	public Boolean getUpdateGuid() {
		return  updateGuid;
	}

	
	@Override
	public void setUpdateGuid(Boolean updateGuid) {
		this.updateGuid = updateGuid;

	}

}
