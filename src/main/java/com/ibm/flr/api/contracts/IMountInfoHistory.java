/*
 * Exposes the progress record of a mount or dismount; through this interface only the percent
 * complete, the status and the dismount flag can be changed.
 */
package com.ibm.flr.api.contracts;

/**
 * The progress record of one mount or dismount.
 */
public interface IMountInfoHistory {

	Long getUID();

	String getBackupId();

	String getMountId();

	String getMountUser();

	int getNumDisks();

	int getPercentComplete();

	void setPercentComplete(int percentComplete);

	String getStatus();

	void setStatus(String status);

	boolean getIsDismount();

	void setIsDismount(boolean isDismount);

	short getStatusRC();

}
