/*
 * Response model for a VM backup query. It carries a list of per-backup entries as an XML element,
 * and extends AbstractResponse while returning null from both of its error-message hooks.
 */
package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;

import com.ibm.flr.api.contracts.IDefenderQueryVmInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class DefenderQueryVmInfo extends AbstractResponse implements IDefenderQueryVmInfo {
	
	@XmlElement
	private List<DefenderQueryVmObjectInfo> vmBackupList;
	
	/**
	 * @return the vmBackupList
	 */
	@Override
	public List<DefenderQueryVmObjectInfo> getVmBackupList() {
		return vmBackupList;
	}
	/**
	 * @param vmBackupList the vmBackupList to set
	 */
	@Override
	public void setVmBackupList(List<DefenderQueryVmObjectInfo> vmBackupList) {
		this.vmBackupList = vmBackupList;
	}
	/**
	 * Returns null, so this response supplies no default error message of its own.
	 */
	@Override
	protected DFcgMessage getDefaultErrorMessage() {
		return null;
	}
	/**
	 * Returns null, so no message parameters are supplied.
	 */
	@Override
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}


}
