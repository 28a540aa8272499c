/*
 * Tracks one Defender VM restore job as get/set pairs: ids, status and short return code, string
 * times, the target fields of a restore request, and transfer and object counters.
 */
package com.ibm.flr.api.contracts;

public interface IDefenderRestoreVMJobInfo {
	
	Long getJobId();

	void setJobId(Long jobId);

	String getTaskId();

	void setTaskId(String taskId);

	String getStatus();

	void setStatus(String status);

	short getRC();

	void setRC(short RC);

	String getStartTime();

	void setStartTime(String startTime);

	String getEndTime();

	void setEndTime(String endTime);

	String getLastUpdateTime();

	void setLastUpdateTime(String lastUpdateTime);

	/**
	 * These fields mirror IDefenderRestoreRequest, except that the backup id is a boxed Long here
	 * and can be null.
	 */
	String getVmName();

	void setVmName(String vmName);

	Long getBackupId();

	void setBackupId(Long backupId);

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

	Long getTotalBytesTransferred();

	void setTotalBytesTransferred(Long totalBytesTransferred);

	/**
	 * The rates are boxed Double and can be null, unlike the primitive double rates in
	 * IDefenderBackupVMsJobInfo. The int object counters cannot be null.
	 */
	Double getNetworkTransferRate();

	void setNetworkTransferRate(Double networkTransferRate);

	Double getAggregateTransferRate();

	void setAggregateTransferRate(Double aggregateTransferRate);

	int getObjectsInspected();

	void setObjectsInspected(int objectsInspected);

	int getObjectsFailed();

	void setObjectsFailed(int objectsFailed);

	int getObjectsCompleted();

	void setObjectsCompleted(int objectsCompleted);

	String getRestoreVMStatusMessage();

	void setRestoreVMStatusMessage(String restoreVMStatusMessage);

	String getLastErrorMessage();

	void setLastErrorMessage(String lastErrorMessage);


}
