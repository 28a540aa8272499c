/*
 * Response model that lists restore VM jobs and a logout timeout, bound to XML through field
 * access. It extends AbstractResponse and supplies a restore-specific default error message with
 * no message parameters.
 */
package com.ibm.flr.api.models;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.contracts.IDefenderRestoreTasksInfo;
import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response object for restore tasks
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DefenderRestoreTasksInfo extends AbstractResponse implements IDefenderRestoreTasksInfo{

	@XmlElement
	private List<IDefenderRestoreVMJobInfo> defenderRestoreVMJobInfoList;
	@XmlElement
	private Long timeUntilLogoutMins;
	/**
	 * Starts with an empty list, so a response built this way never has a null job list.
	 */
	public DefenderRestoreTasksInfo(){
		defenderRestoreVMJobInfoList = new ArrayList<IDefenderRestoreVMJobInfo>();
	}

	/**
	 * Stores the caller's list reference as given, which may be null.
	 */
	public DefenderRestoreTasksInfo(List<IDefenderRestoreVMJobInfo> defenderRestoreVMJobInfoList){
		this.defenderRestoreVMJobInfoList = defenderRestoreVMJobInfoList;
	}
	
	@Override
	public List<IDefenderRestoreVMJobInfo> getDefenderRestoreVMJobListList() {
		return defenderRestoreVMJobInfoList;
	}

	/**
	 * Keeps the given list reference itself, so later changes the caller makes to that list show
	 * in this response.
	 */
	@Override
	public void setDefenderRestoreVMJobList(List<IDefenderRestoreVMJobInfo> defenderRestoreVMJobInfoList) {
		this.defenderRestoreVMJobInfoList = defenderRestoreVMJobInfoList;
	}

	@Override
	protected DFcgMessage getDefaultErrorMessage() {
		return DFcgNLSMsgs.FLR_UNEXPECTED_ERROR_RESTORE;
	}

	@Override
	protected String[] getMessageParameters(DFcgMessage nlsMsg) {
		return null;
	}

	/**
	 * Writes the field serialized as timeUntilLogoutMins. In this class, this setter is the only
	 * place that field is written.
	 */
	@Override
	public void setTimeoutDelay(Long timeoutDelay){
		this.timeUntilLogoutMins = timeoutDelay;
	}
}
