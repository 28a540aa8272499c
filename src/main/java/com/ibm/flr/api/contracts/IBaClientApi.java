/*
 * Declares the BA client operations of a signed-on session, and every one takes the session's
 * contextId first. Queries return their result objects directly. Backup and restore return a
 * TaskInfo instead of a result, and the job is read back later by taskId through getBackupHistory,
 * getRestoreHistory or getExcludedObjects, using a DAO the caller passes in. A local file system
 * search is split in the same way: searchLocalFS starts it, and getLocalFSSearchEntries, which
 * takes only the contextId, fetches what it found.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.BaClientBackupHistoryInfo;
import com.ibm.flr.api.models.BaClientBackupRequest;
import com.ibm.flr.api.models.BaClientExcludedObjectInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespaceInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespacesRequest;
import com.ibm.flr.api.models.BaClientQueryArchiveObjectsResponse;
import com.ibm.flr.api.models.BaClientQueryBackupInfo;
import com.ibm.flr.api.models.BaClientQueryDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryFilespacesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalFilesystemsInfo;
import com.ibm.flr.api.models.BaClientRestoreRequest;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsInfo;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSignOnInfo;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.dsm.data.RCObject;

/**
 * The BA client calls of a signed-on session: queries, backup, archive, restore, retrieve, local
 * file system search and the histories of their tasks.
 */
public interface IBaClientApi {

	/**
	 * iHttpPort is a boxed Integer, so a caller may pass null; the session context keeps its HTTP
	 * port in the same boxed type.
	 */
	BaClientSignOnInfo signOn(String contextId, String client, String nodeId, String nodeAdminId,
			String password, Integer iHttpPort);

	LogoutInfo signOff(String contextId);

	/**
	 * fsId and codePage are shorts here, while the archive models keep fsId as an int and the code
	 * page as a string, so callers convert before calling.
	 */
	BaClientQueryDirEntriesInfo queryDirEntries(String contextId, String node, String filespace, short fsId,
			short codePage, String path, boolean inactive, boolean latest);

	BaClientQueryBackupInfo queryBackups(String contextId, String node, String filespace, short fsId,
			short codePage, String path, String filename);

	BaClientQueryFilespacesInfo queryFilespaces(String contextId);

	BaClientQueryLocalFilesystemsInfo queryLocalFilesystems(String contextId);

	/**
	 * Returns a TaskInfo for the started job rather than its outcome; that task's id is what
	 * getBackupHistory and getExcludedObjects take later.
	 */
	TaskInfo backup(String contextId, BaClientBackupRequest request);

	/**
	 * restoreType is a free string, so which values are accepted is not fixed by this signature;
	 * like backup, the call yields a TaskInfo whose id later keys getRestoreHistory.
	 */
	TaskInfo restore(String contextId, BaClientRestoreRequest restoreRequest, String restoreType);

	/**
	 * The DAO comes from the caller rather than being held by the API, so each history call can be
	 * given its own store.
	 */
	BaClientBackupHistoryInfo getBackupHistory(String contextId, BaClientBackupDao dao, String taskId,
			boolean getDetailErrorList);

	RestoreHistoryInfo getRestoreHistory(String contextId, RestoreDao dao, String taskId,
			boolean getDetailErrorList);

	boolean checkSession(String contextId);

	BaClientQueryLocalDirEntriesInfo queryLocalDirEntries(String contextId, String node, String fileSystem,
			String path, boolean dirsOnly);

	/**
	 * Returns only a return code object; the found entries are fetched afterwards with
	 * getLocalFSSearchEntries, which takes nothing but the contextId.
	 */
	RCObject searchLocalFS(String contextId, BaClientSearchLocalFileSystemsRequest request);

	BaClientSearchLocalFileSystemsInfo getLocalFSSearchEntries(String contextId);

	BaClientQueryArchiveDescriptionData queryArchiveDescriptions(String contextId);

	BaClientQueryArchiveFilespaceInfo queryArchiveFilespaces(String contextId,
			BaClientQueryArchiveFilespacesRequest request);

	/**
	 * archiveDesc selects the archive package by the description it was archived with, the same
	 * string that BaClientArchiveRequest carries.
	 */
	BaClientQueryArchiveObjectsResponse queryArchiveObjects(String contextId, String node, String archiveDesc,
			short fsId, short codePage, String path, String filename);

	/**
	 * Reads by taskId through the backup DAO, so it applies to a task that backup has already
	 * started.
	 */
	BaClientExcludedObjectInfo getExcludedObjects(String contextId, BaClientBackupDao dao, String taskId);

}
