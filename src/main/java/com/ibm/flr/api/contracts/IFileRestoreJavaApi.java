/*
 * Declares the file restore operations of a VM session: logon, recovery points, mounts, browsing,
 * search, restore, and whole-VM backup and restore. Most calls take the contextId first; logout
 * takes the session context object itself, and getMountHistory takes only its DAO and filters.
 * search, restore, backup and restoreVm return a TaskInfo, and their results are read later from
 * an entries or history call with a DAO the caller passes in.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.CredentialsInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.DismountInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.QueryMountInfo;
import com.ibm.flr.api.models.RecoveryPointInfo;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.VerifyConfigInfo;
import com.ibm.flr.api.models.VmBackupTasksInfo;
import com.ibm.flr.api.models.VmBackupsInfo;
import com.ibm.flr.api.models.VmFilespacesInfo;
import com.ibm.flr.api.models.VmRestoreTasksInfo;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VmsInfo;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;

import java.util.ArrayList;
import java.util.List;

/**
 * File restore calls of a VM session: logons, recovery points, mounts, browsing, search, restore,
 * VM backup and restore, and their histories.
 */
public interface IFileRestoreJavaApi {

	/**
	 * Three logon variants share the computer, user and password arguments; only this one also
	 * takes a VM name and an OS type.
	 */
	AuthenticationInfo getAuthenticated(String contextId, String computerName, String userName,
			String userPassword, String vmName, String osType);

	AuthenticationInfo getAuthenticatedRestAPI(String contextId, String computerName, String userName,
			String userPassword);

	AuthenticationInfo getAuthenticatedDpVmRestAPI(String contextId, String computerName, String userName,
			String userPassword);

	/**
	 * Identifies the session by its FlrSessionContext instead of a contextId; noDelay is a
	 * primitive flag, so it always has a value.
	 */
	LogoutInfo logout(FlrSessionContext taskCtx, boolean noDelay);

	RecoveryPointInfo getRecoveryPoints(String contextId, String backupId);

	QueryMountInfo getMounts(String contextId);

	MountInfo mount(String contextId, String backupId, String mountId);

	/**
	 * This overload takes no mountId, so the mount id is left to the implementation.
	 */
	MountInfo mount(String contextId, String backupId);

	DismountInfo dismount(String contextId, String mountId);

	DirEntriesInfo getDirEntries(String contextId, String path, String computerName);

	TaskInfo search(String contextId, String path, String query);

	/**
	 * lastFileId pages through results, because search ids grow with each file found. For example,
	 * after reading files up to id 40, passing 40 asks for the files found after it. The Long is
	 * boxed, so null is also possible.
	 */
	SearchJobInfo getSearchEntries(String contextId, SearchDao searchDao, String taskId, Long lastFileId);

	/**
	 * mountId is an int here, while mount and dismount handle it as a string, so the caller
	 * converts it; isReplace and fromSearch are boxed and may be null.
	 */
	TaskInfo restore(String contextId, int mountId, List<FileInfo> files, String destination, Boolean isReplace,
			Boolean fromSearch);

	/**
	 * The time bounds are strings, as in the other history calls of this interface.
	 */
	RestoreHistoryInfo getRestoreHistory(String contextId, RestoreDao dao, String vmName, String userName,
			String startTime, String endTime);

	MountInfoHistory getMountHistory(MountInfoHistoryDao dao, String backupId, String userName);

	VmVolumesInfo getVmVolumes(String contextId);

	MountInfoHistory getDismountHistory(String contextId, MountInfoHistoryDao dao, String mountId);

	/**
	 * The two attempt counts and the byte diskProtection are primitives, so they cannot be left
	 * null the way the boxed updateGuid can.
	 */
	TaskInfo backup(String contextId, ArrayList<String> vmNameList, String backupType, String mode,
			Boolean updateGuid, int nAppConsistentAttempts, int nCrashConsistentAttempts, byte diskProtection,
			String tagSchedule, String dcNodeName, String dmNodeName);

	VmBackupTasksInfo getBackupHistory(String contextId, BackupDao dao, String startTime, String endTime);

	VmsInfo getVms(String contextId, byte detailLevel, String vmName, String vmType);

	VmBackupsInfo getVmBackups(String contextId, String vmName, String backupId, boolean inactive);

	VmFilespacesInfo getVmFilespaces(String contextId);

	/**
	 * Every list argument is declared as ArrayList rather than List, so callers must build that
	 * concrete type.
	 */
	TaskInfo restoreVm(String contextId, ArrayList<String> vmNameList, ArrayList<Long> backupIdList,
			ArrayList<String> newVmNameList, ArrayList<String> targetPathList, String restoreType, String autoStart);

	CredentialsInfo getCredentials(String contextId, String computerName, String userName, String userPassword);

	VmRestoreTasksInfo getRestoreVMHistory(String contextId, RestoreVMDao dao, String startTime, String endTime);

	VerifyConfigInfo verifyConfig(String contextId, String nodetype);

}
