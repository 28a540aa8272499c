/*
 * Describes a Defender backup as get/set pairs: a list of VM names plus backup type and mode
 * strings.
 */
package com.ibm.flr.api.contracts;

import java.util.ArrayList;

public interface IDefenderBackupRequest {

	ArrayList<String> getVmNameList();

	void setVmNameList(ArrayList<String> vmList);

	String getBackupType();

	void setBackupType(String backupType);

	String getMode();

	void setMode(String mode);

	/**
	 * Boxed Boolean, so the value can be null as well as true or false.
	 */
	Boolean getUpdateGuid();

	void setUpdateGuid(Boolean updateGuid);

}
