package com.ibm.flr.db.dao;

import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.db.MountHistory;
import com.ibm.flr.db.mapper.MountInfoHistoryMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO class for storing and retrieving the progress records of mounts and dismounts of backups.
 */
public class MountInfoHistoryDao extends AbstractDao {

	/**
	 * @return the saved record, which holds its key, or null
	 */
	public IMountInfoHistory saveMountInfoHistory(IMountInfoHistory history) {
		MountHistory row = MountInfoHistoryMapper.getMountHistory(history);
		return save(row, history.getUID()) ? MountInfoHistoryMapper.getMountInfoHistory(row) : null;
	}

	/**
	 * @return the records of the backup and user, oldest first
	 */
	public List<IMountInfoHistory> getMountInfoHistoryByBackupAndUser(String backupId, String userName) {
		List<IMountInfoHistory> histories = new ArrayList<IMountInfoHistory>();
		List<MountHistory> rows = select(MountHistory.SELECT_BY_BACKUP_USER, "backupId", backupId, "user", userName);
		for (MountHistory row : rows) {
			histories.add(MountInfoHistoryMapper.getMountInfoHistory(row));
		}
		return histories;
	}

	public void deleteMountInfoHistory(IMountInfoHistory history) {
		delete(MountInfoHistoryMapper.getMountHistory(history));
	}
}
