/*
 * Declares a single contract for sign-on, mounting and dismounting, restore, backup, search,
 * directory and filespace queries, log collection and session close, split into a general section
 * and a BACLIENT section. Most methods return an RCObject or AuthRCObject and take the collections
 * they work on as caller-supplied parameters rather than returning them. Long-running jobs take a
 * DAO plus a job-info object, and the matching cancel setters take the same two types, so a caller
 * that starts a job has to keep both to cancel it. Ports are String in some signatures and int
 * from the port getters.
 */
package com.ibm.flr.api.contracts;

import COM.ibm.storage.adsm.shared.csv.imQueryVMInfoResp;

import com.ibm.flr.api.models.BaClientArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientArchiveInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientDirEntryInfo;
import com.ibm.flr.api.models.BaClientFileSystemInfo;
import com.ibm.flr.api.models.BaClientFsInfo;
import com.ibm.flr.api.models.BaClientLocalDirEntryInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.Vm;
import com.ibm.flr.api.models.VmFilespace;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.db.dao.DefenderRestoreVMDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.ZipFileHelper;

import java.util.ArrayList;
import java.util.List;

public interface IDSMAPI {
	/**
	 * Both ports are passed as strings, but getHttpPort and getTcpPort return int, so a caller
	 * that reuses those getters must convert the values to text first.
	 */
	AuthRCObject getAuthenticated(String userId, String password, String addr, String httpPort, String port);

	String getHostIPAddress();

	RCObject getVmVolumes(VmVolumesInfo volumesInfo, String user, String password);

	/**
	 * Takes no credentials, yet returns the same AuthRCObject type as getAuthenticated and
	 * signOnBaClientRestApi.
	 */
	AuthRCObject initCAD();
	
	/**
	 * Takes the same SearchDao and SearchJobInfo types that doSearch receives, so a caller that
	 * starts a search keeps both in order to cancel it.
	 */
	void setSearchCancel(boolean stopSearch, SearchJobInfo searchJobInfo, SearchDao searchDao);

	/**
	 * Takes VM names, backup ids, physical VM names and datastore names as four separate lists,
	 * plus single server and sample VM names. Its RestoreVMDao and RestoreVMJobInfo are the types
	 * that setRestoreVMCancel takes.
	 */
	RCObject doRestoreVM(ArrayList<String> vmNames, ArrayList<Long> backupIds, ArrayList<String> physVmNames, ArrayList<String> dataStoreNames, String physServerName, String sampVmName,
			RestoreVMDao restoreVMDao, RestoreVMJobInfo restoreVMJobInfo, String clientHostName);

	/**
	 * backupType and compress are plain ints and bkupFlags is a byte, so the flags passed here
	 * hold at most 8 bits. BackupDao and BackupJobInfo are the types that setBackupCancel takes.
	 */
	RCObject doBackup(ArrayList<String> bkupPaths, String user, String password, boolean changeTracking, BackupDao backupDao, BackupJobInfo backupJobInfo, String clientHostName, int backupType,
			int compress, byte bkupFlags);

	/**
	 * Unlike getVms, takes no password and no byte flags, only the user and the filespace list.
	 */
	RCObject getVmFilespaces(String user, ArrayList<VmFilespace> vmFilepaces);

	RCObject getVms(byte bkupFls, String user, String password, ArrayList<Vm> vms);

	/**
	 * The shorter dismount overload takes no password and no IMountInfoHistory.
	 */
	RCObject doDismount(FlrSessionContext flrSessionContext, String user, String mountPointPath);

	/**
	 * Takes password before user, the reverse of doMount. Both are Strings, so a swapped pair
	 * still compiles.
	 */
	RCObject doDismount(FlrSessionContext flrSessionContext, String password, String user, String mountPointPath,
			IMountInfoHistory mountInfoHistory);

	/**
	 * The longer overload adds IMountInfoHistory and an updateHistory flag after the same eight
	 * leading parameters, in the same order.
	 */
	RCObject doMount(String user, String password, String mountPointPath, String returnedNode, String fs, String addr, List<RecoveryPoint> recoveryPoints, MountInfo mountInfo);

	RCObject doMount(String user, String password, String mountPointPath, String returnedNode, String fs, String addr, List<RecoveryPoint> recoveryPoints, MountInfo mountInfo,
			IMountInfoHistory mountInfoHistory, boolean updateHistory);

	/**
	 * The port here is an int, unlike the string ports of getAuthenticated. RestoreDao and
	 * RestoreJobInfo are the types that setRestoreCancel takes.
	 */
	RCObject doRestoreEx(String tcpAddr, List<FileInfo> restoreFileInfos, String fsName, int tcpPort, String password, String nodeName, String generatedDirectory, String backupDate,
			String username, boolean replace, List<VolumeInfo> volsInfo, String subsetPass, String attrAddr, RestoreDao restoreDao, RestoreJobInfo restoreJobInfo);

	RCObject getDefenderQueryVm(String sessionId, String vmName, String nodeName,
			List<DefenderQueryVmObjectInfo> vmBackupList);

	void setRestoreCancel(boolean cancel, RestoreJobInfo restoreJobInfo, RestoreDao restoreDao);

	void setBackupCancel(boolean cancel, BackupJobInfo backupJobInfo, BackupDao backupDao);

	void setRestoreVMCancel(boolean cancel, RestoreVMJobInfo restoreVMJobInfo, RestoreVMDao restoreVMDao);

	/**
	 * Takes an originUserId alongside the session id, and the mount list as an ArrayList
	 * parameter.
	 */
	RCObject doQueryMount(String sessionId, String mountPointPath, String fileSpacePath,
			ArrayList<MountInfo> mountinfos, String originUserId);

	/**
	 * The recovery points are a passed ArrayList parameter, not the return type. The all flag sits
	 * beside fileName.
	 */
	RCObject getRecoveryPoints(String serverName, String nodeName, String fileName, boolean all,
			ArrayList<RecoveryPoint> recoveryPointsData);

	RCObject getFLRDirEntries(DirEntriesInfo dirEntriesInfo, String fsName, String imsHost, String imsPort,
			String guestIP, String guestPort, String targetPath, List<VolumeInfo> volumes, List<VolumeInfo> topDiskLevelDirs,
			String userId);

	int getHttpPort();

	int getTcpPort();

	/*
	 * ============================================== BACLIENT
	 * ==============================================
	 */

	AuthRCObject signOnBaClientRestApi(String userId, String password, String addr, String port);

	/**
	 * startIndex and nResults are short, so neither can go above 32767, and a page starting past
	 * that index cannot be requested through this signature.
	 */
	RCObject queryDirEntries(String sessionId, String clientHostName, short startIndex, short nResults,
			String targetFilePath, boolean queryAllFileFlag, List<BaClientDirEntryInfo> baDirEntries);

	RCObject queryLocalDirEntries(String sessionId, String clientHostName, String targetFilePath,
			List<BaClientLocalDirEntryInfo> baDirEntries, boolean queryAllFileFlag);

	RCObject queryFilespaces(String sessionId, ArrayList<BaClientFsInfo> baClientFsInfos);

	RCObject queryLocalFileSystems(String sessionId, ArrayList<BaClientFileSystemInfo> baClientFileSystemsInfo);

	/**
	 * Has the same short paging limits as queryDirEntries, plus a backupFilter string.
	 */
	RCObject queryBackups(String sessionId, String clientHostName, short startIndex, short nResults,
			String targetFilePath, String backupFilter, List<BaClientBackupObjectInfo> baBackups);

	/**
	 * dynamicSrcFspace and newFilespace are passed together with RestoreDao and RestoreJobInfo,
	 * the same job types used by doRestoreEx.
	 */
	public RCObject doBaClientRestore(String userId, List<BaClientRestoreObject> baRestoreObjects, String password, String clientHostName,
			String serverHostNodeName, String path, RestoreDao restoreDao, RestoreJobInfo restoreJobInfo, boolean dynamicSrcFspace, String newFilespace);

	/**
	 * Takes no job argument, unlike the set*Cancel methods, so nothing in the signature picks
	 * which backup is cancelled.
	 */
	void cancelBaClientBackup();

	void cancelBaClientRestore();

	/**
	 * Takes a list of FlrMountObj along with the SearchDao and SearchJobInfo that setSearchCancel
	 * also receives.
	 */
	RCObject doSearch(String sessionId, String clientHostName, String targetFilePath, String searchPattern,
			String searchType, String dateFrom, String dateTo, String userId, SearchDao searchDao, SearchJobInfo searchJobInfo,
			List<FlrMountObj> mountObjects);

	/**
	 * Takes a nested FlrSessionManager.queryArchivePackageStatus argument, together with a list of
	 * archive description requests and a list of archive info results.
	 */
	public RCObject queryArchiveDescriptions(String sessionId, String clientHostName, String password, ArrayList<BaClientArchiveDescriptionData> baClientQueryArchiveDescRequests, ArrayList<BaClientArchiveInfo> baClientArchiveInfo, FlrSessionManager.queryArchivePackageStatus queryArchivePackageStatus);

	/**
	 * qResultSize and startIndex are short, so both are capped at 32767.
	 */
	public RCObject queryArchiveObjects(String userId, String password, short startIndex, short qResultSize, String clientHostName, String filePath, List<BaClientArchiveObjectInfo> baClientArchiveObjects);

	RCObject doBaClientBackup(String backupPaths, List<BaClientBackupObject> baClientBackupObjects, String userId, String destination, String password, String clientHostName,
			BaClientBackupDao baClientBackupDao, BaClientBackupJobInfo baClientBackupJobInfo);

	RCObject readOption(imReadOptionRespRet imReadOptionRespRet);

	/**
	 * Returns a raw short rather than an RCObject, as closeSession does, and writes through a
	 * ZipFileHelper using a temporary log path.
	 */
	short imGetLogInfo(int i, String tempLogFilePath, ZipFileHelper zipFileHelper);

	short closeSession();

	RCObject doVerify(String sessionId, String clientHostName, imQueryVMInfoResp resp);

	/**
	 * Takes no session id. The search request and result are passed in as objects next to the
	 * filespace list.
	 */
	RCObject searchLocalFileSystem(String targetFilePath, List<BaClientSearchObjectInfo> fileSpaceInfos,
			BaClientSearchLocalFileSystemsRequest searchLocalFileSystemsRequest,
			BaClientSearchLocalFileSystemResult searchLocalFileSystemResult);

	/**
	 * tcpPort is a String here. DefenderRestoreVMDao and DefenderRestoreVMJobInfo are the types
	 * that setDefenderRestoreVMCancel takes.
	 */
	RCObject doDefenderRestoreVM(DefenderRestoreRequest restoreRequest, DefenderRestoreVMDao defenderRestoreVMDao,
			DefenderRestoreVMJobInfo defenderRestoreVMJobInfo, String userId, String password, String nodeAddress,
			String serverName, String sessionId, String tcpPort);

	/**
	 * imsHost and imsPort are strings. The DAO and job-info types match
	 * setDefenderBackupVMsCancel.
	 */
	RCObject doDefenderBackupVMs(DefenderBackupRequest defenderbackupRequestVms,
			DefenderBackupVMsDao defenderBackupVMsDao, DefenderBackupVMsJobInfo defenderBackupVMsJobInfo,
			String user, String sessionId, String adminId, String imsHost, String imsPort);

	void setDefenderBackupVMsCancel(boolean cancel, DefenderBackupVMsJobInfo defenderBackupVMsJobInfo,
			DefenderBackupVMsDao defenderBackupVMsDao);

	void setDefenderRestoreVMCancel(boolean cancel, DefenderRestoreVMJobInfo defenderRestoreVMJobInfo,
			DefenderRestoreVMDao defenderRestoreVMDao);

}
