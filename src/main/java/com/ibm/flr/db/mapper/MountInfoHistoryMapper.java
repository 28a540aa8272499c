package com.ibm.flr.db.mapper;

import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.db.MountHistory;

/**
 * Converts the progress record of a mount or dismount between its model and its database entity.
 */
public class MountInfoHistoryMapper {

	/**
	 * The UID is copied, so that saving a known record updates its row.
	 */
	public static MountHistory getMountHistory(IMountInfoHistory history) {
		MountHistory row = new MountHistory();
		row.setID(history.getUID());
		row.setBackupID(history.getBackupId());
		row.setMountID(history.getMountId());
		row.setMountUser(history.getMountUser());
		row.setNumDisks(history.getNumDisks());
		row.setPercentComplete(history.getPercentComplete());
		row.setStatus(history.getStatus());
		row.setIsDismount(history.getIsDismount());
		row.setReturnCode(history.getStatusRC());
		return row;
	}

	public static MountInfoHistory getMountInfoHistory(MountHistory row) {
		MountInfoHistory history = new MountInfoHistory();
		history.setUID(row.getID());
		history.setBackupId(row.getBackupID());
		history.setMountId(row.getMountID());
		history.setMountUser(row.getMountUser());
		history.setNumDisks(row.getNumDisks());
		history.setPercentComplete(row.getPercentComplete());
		history.setStatus(row.getStatus());
		history.setIsDismount(row.getIsDismount());
		history.setStatusRC(row.getReturnCode());
		return history;
	}
}
