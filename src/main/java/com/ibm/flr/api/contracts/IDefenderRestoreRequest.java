/*
 * Describes a Defender VM restore as get/set pairs: the source VM and backup id, a new VM name, a
 * restore type, and target datacenter, datastore and host.
 */
package com.ibm.flr.api.contracts;

public interface IDefenderRestoreRequest {

	String getVmName();

	void setVmName(String vmName);

	/**
	 * backupId is a primitive long here, while IDefenderRestoreVMJobInfo stores it as a nullable
	 * Long.
	 */
	long getBackupId();

	void setBackupId(long backupId);

	String getNewVmName();

	void setNewVmName(String newVmName);

	String getVmRestoreType();

	void setVmRestoreType(String vmRestoreType);

	String getDatacenter();

	void setDatacenter(String datacenter);

	String getDatastore();

	void setDatastore(String datastore);

	String getHost();

	void setHost(String host);

}
