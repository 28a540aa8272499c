/*
 * Tracks one Defender VM backup job as get/set pairs: identifiers, status and return code, times
 * kept as strings, the VMs involved, and transfer and object counters.
 */
package com.ibm.flr.api.contracts;

import java.util.ArrayList;

public interface IDefenderBackupVMsJobInfo {

	/**
	 * Boxed Long, so the job id can be null, as can the byte totals. The int counters and double
	 * rates cannot be null.
	 */
	Long getJobId();

	void setJobId(Long jobId);

	String getTaskId();

	void setTaskId(String taskId);

	String getStatus();

	void setStatus(String status);

	/**
	 * RC is a short, so return codes are limited to the range -32768 through 32767.
	 */
	short getRC();

	void setRC(short RC);

	/**
	 * Start, end and update times are strings, so any ordering or arithmetic on them needs parsing
	 * first.
	 */
	String getStartTime();

	void setStartTime(String startTime);

	String getEndTime();

	void setEndTime(String endTime);

	String getLastUpdateTime();

	void setLastUpdateTime(String lastUpdateTime);
	
	ArrayList<String> getVmNameList();
	
	void setVmNameList(ArrayList<String> vmNameList);
	
	String getBackupDate();
	
	void setBackupDate(String backupDate);

	Long getTotalBytesTransferred();
	
	void setTotalBytesTransferred(Long totalBytesTransferred);
	
	Long getTotalBytesInspected();
	
	void setTotalBytesInspected(Long totalBytesInspected);
	
	/**
	 * The two rates are primitive double here, while IDefenderRestoreVMJobInfo uses boxed Double
	 * for the same rates.
	 */
	double getNetworkTransferRate();
	
	void setNetworkTransferRate(double networkTransferRate);
	
	double getAggregateTransferRate();
	
	void setAggregateTransferRate(double aggregateTransferRate);
	
	int getObjectsInspected();
	
	void setObjectsInspected(int objectsInspected);
	
	int getObjectsUpdated();
	
	void setObjectsUpdated(int objectsUpdated);
	
	int getObjectsMarkedInactive();
	
	void setObjectsMarkedInactive(int objectsMarkedInactive);
	
	int getObjectsEncrypted();
	
	void setObjectsEncrypted(int objectsEncrypted);
	
	int getObjectsFailed();
	
	void setObjectsFailed(int objectsFailed);
	
	int getObjectsBackedUp();
	
	void setObjectsBackedUp(int objectsBackedUp);
	
	int getObjectsRebound();
	
	void setObjectsRebound(int objectsRebound);
	
	int getObjectsSkipped();
	
	void setObjectsSkipped(int objectsSkipped);
	
	String getBackupStatusMessage();

	void setBackupStatusMessage(String backupStatusMessage);
	
	String getLastErrorMessage();

	void setLastErrorMessage(String lastErrorMessage);
}
