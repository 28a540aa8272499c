package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.cadmin.comgui.clientOptions;
import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoIn;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestoreResp;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.AttribDep;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRActivityLog;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.rest.api.BaClientResource;
import com.syrerio.tsm.ve.util.TsmDateTime;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Runs backup restores and archive retrieves over the inherited session. bUserCancelRestore is
 * read before any work, at each received verb, at each confirm and at the end;
 * bTerminateBaClientOp is read after each verb and in the summary pass.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

	private boolean bUserCancelRestore = false;
	private boolean bTerminateBaClientOp = false;

	/**
	 * Return attributes for the object represented by objInfo, which is
	 * an internal representation object.
	 * 
	 * objInfo establishes the object to be worked on.
	 * objAttribs is the area into which the answer is returned.
	 * 
	 * Returns:  rc
	 */
	private short getObjectAttributes(byte[] objInfo, AttribDep objAttribs) {
		// The rc comes straight from imQueryObjectAttribs, which fills objAttribs.
		short rc = 0;

		imObjInfoIn inputData = new imObjInfoIn();
		inputData.objInfo = objInfo;
		rc = imQueryObjectAttribs(inputData, objAttribs);
		return rc;
	}

	/* This API queries Backups (or Archives for "retrieve") on the ADSM Server for the entity specified
	 * 
	 * nodename -  nodename where file exists
	 * filespace -  filespace name
	 * fsId -  fsID
	 * codePage - filespace name codepage
	 * path - entity path
	 * objectname - entity name
	 * objectState - Active,Inactive,Any
	 * archiveDescr - archive descriptor name
	 * restoreType - "restore" or "retrieve"
	 * results - list of backup objects 
	 */

	private short queryObjectInfo(String nodename, String filespace, short fsId, short codePage, String path,
			String objectname, short objectState, String archiveDescr,
			String restoreType,
			List<BaClientBackupObjectInfo> results)

	{
		FLRTrace.entry(new Object[]
				{	nodename,filespace, path, objectname});

		short rc = 0;

		if(restoreType == "retrieve")
		{
			// On the retrieve path the filespace name is not passed on; the archive query is keyed
			// by fsId, code page, path, name and description.
			List<BaClientArchiveObjectInfo> objectList = new ArrayList<BaClientArchiveObjectInfo>();
			RCObject queryArchRC = new RCObject((short) 0);
			queryArchRC = queryArchiveObjects(nodename,
					archiveDescr,
					fsId,
					codePage,
					path,
					objectname,
					objectList);
			if (queryArchRC.isOK())
			{
				// An empty archive result gives 104 rather than 0, so the caller pre-fails the
				// selection.
				if(objectList.size() > 0)
				{
					// Each archive object is reshaped as a backup object so that restoreBaClient
					// can match on getBackupId and copy objInfo and the restore order words the
					// same way for both restore types.
					for (BaClientArchiveObjectInfo iterObject : objectList)
					{
						BaClientBackupObjectInfo queryResult = new BaClientBackupObjectInfo();

						queryResult.setBackupId(iterObject.getArchiveId());
						queryResult.setSize(iterObject.getSize());

						queryResult.objInfo = iterObject.objInfo;
						queryResult.restoreOrder1 = iterObject.restoreOrder1;
						queryResult.restoreOrder2 = iterObject.restoreOrder2;
						queryResult.restoreOrder3 = iterObject.restoreOrder3;
						queryResult.restoreOrder4 = iterObject.restoreOrder4;
						queryResult.restoreOrder5 = iterObject.restoreOrder5;

						results.add(queryResult);
					}
				}
				else {
					// no matching archive object
					rc = 104;
				}
			}
			else
			{
				// Every archive query failure is collapsed to -1.
				rc = -1;
			}
		}
		else 	rc = imQueryBackups(nodename, filespace, fsId, codePage, path, objectname,
				objectState, results);	

		FLRTrace.exit(rc);
		return rc;
	}

	/* 
	 * This routine restores the specified objects. All restore commands are sent
	 * within one transaction and the status of every selection is kept in the database.
	 * 
	 */
	private short restoreBaClient(String taskId,
			List<BaClientRestoreObject> objectList,
			RestoreDao dbService,
			com.ibm.flr.api.models.RestoreJobInfo restoreJob,
			clientOptions restoreOptions,
			String restoreType)
	{   // restoreType is either "restore" or "retrieve"

		boolean flushFlag = false;  // determines when socket buffer is flushed for writing
		short rc = 0;  
		boolean done = false;
		// cache to avoid recording the same failed file twice
		List<IBaClientFileRestoreStatusInfo> failedFileListCache = new ArrayList<IBaClientFileRestoreStatusInfo>();  
		int objectsCompleted = 0;
		int objectsSkipped = 0;
		int objectsFailed = 0;
		int objectsPreFailed = 0;
		String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();
		Character chaAny = sessObj.sessGetChar((short) 1);

		DccStatusBlock statusBlock = null;
		boolean alternateRestore = false;

		// root objects of the entire filespace selections
		HashSet<RestoreRootObject> rootObjSet = new HashSet<RestoreRootObject>();

		FLRTrace.entry(new Object[]
		{   objectList});

		// Save time by quitting early if the user has canceled the task.
		if (bUserCancelRestore)
		{
			// The job passes through "Canceling" before the per-selection rows are written, then
			// ends "Canceled" with code 12. The method returns 101 without any session traffic.
			updateRestoreJobInDb(dbService, restoreJob, 0, "Canceling", (short) 0, false, 0,0L);

			for(BaClientRestoreObject element : objectList) {  
				if(( element.getIsDir() == true)  || (element.getIsEntireFilespace() == true))
				{
					BaClientDirRestoreStatusInfo dirStatusInfo = new BaClientDirRestoreStatusInfo();
					dirStatusInfo.setFilesFailed(0);
					dirStatusInfo.setStatus("Canceled");
					dirStatusInfo.setFileItem(element);
					dbService.saveBaClientRestoreDirStatusInfo(dirStatusInfo, restoreJob);
				}
				else
				{     
					BaClientFileRestoreStatusInfo fileStatusInfo = new BaClientFileRestoreStatusInfo();
					fileStatusInfo.setStatus("Canceled");
					fileStatusInfo.setFileItem(element);
					dbService.saveBaClientRestoreFileStatusInfo(fileStatusInfo, restoreJob);	
				}
			}	
			updateRestoreJobInDb(dbService, restoreJob, 0, "Canceled", (short) 12, true, 0,0L);
			rc = 101;
			return rc;
		}

		int totalFiles = 0;
		long totalBytes = 0;
		int percentage = 0;

		//Preprocessing phase
		for( BaClientRestoreObject iterObject : objectList)
		{
			List<BaClientBackupObjectInfo> queryObjectResults = new ArrayList<BaClientBackupObjectInfo>();
			boolean isEntireFs = iterObject.getIsEntireFilespace();
			short rcQuery = 0;
			// Reset on every call so that a false value left by an earlier run does not skip this
			// selection.
			iterObject.continueRestore = true;
			// Entire-filespace selections are not looked up by version, so objInfo, size and the
			// restore order words stay as they came in.
			if( !isEntireFs ) {
				rcQuery = queryObjectInfo(loginData.getLoginID(),
						iterObject.getFileSpace(),
						iterObject.getFsId(),
						iterObject.codePageInternal,
						iterObject.getPath(),
						iterObject.getName(),	
						(short) 255,
						iterObject.getArchiveDescription(),
						restoreType,
						queryObjectResults);
				if( rcQuery == 0) {
					BaClientBackupObjectInfo match = null;
					for( BaClientBackupObjectInfo walk : queryObjectResults ) {
						// Only the exact version requested is restored. If none of the returned
						// versions has this id, the selection is pre-failed with 960.
						if( walk.getBackupId() == iterObject.getBackupId() ) {
							match = walk;
							break;
						}
					}
					if( match != null ) {
						iterObject.objInfo = match.objInfo;
						iterObject.restoreOrder1 = match.restoreOrder1;
						iterObject.restoreOrder2 = match.restoreOrder2;
						iterObject.restoreOrder3 = match.restoreOrder3;
						iterObject.restoreOrder4 = match.restoreOrder4;
						iterObject.restoreOrder5 = match.restoreOrder5;
						iterObject.continueRestore = true;
						iterObject.size = match.getSize();
					}
					else {
						iterObject.continueRestore = false;
					}
				}
				else {
					iterObject.continueRestore = false;
				}
			}

			if (iterObject.getPointInTime() != "" && iterObject.getIsDir()) {
				// A directory point in time that does not parse pre-fails the selection. It is
				// parsed again at send time.
				if (null == TsmDateTime.parseJSONDateTime(iterObject.getPointInTime())) {
					iterObject.continueRestore = false;
				}
			}

			// Pre-failed selections get a status row with code 960 and are counted in
			// objectsPreFailed. The send loop skips them because continueRestore is false.
			if( iterObject.continueRestore == false ) {

				BaClientFileRestoreStatusInfo fileStatusInfo = null;
				BaClientDirRestoreStatusInfo dirStatusInfo = null;
				if( (!iterObject.getIsDir()) && (!iterObject.getIsEntireFilespace()) ) {
					fileStatusInfo = new BaClientFileRestoreStatusInfo();
					FLRTrace.trace("setRestoreStatusInfoInDb BaClientFileRestoreStatusInfo for " +
							iterObject.getPath() + iterObject.getName());
					iterObject.user = loginData.getLoginID();
					fileStatusInfo.setFileItem(iterObject);
					fileStatusInfo.setStatus("Failed");
					fileStatusInfo.setReturnCode((short) 960);
					fileStatusInfo = (BaClientFileRestoreStatusInfo)dbService.saveBaClientRestoreFileStatusInfo(
							fileStatusInfo,
							restoreJob);
					objectsPreFailed++;
				}
				else {
					dirStatusInfo = new BaClientDirRestoreStatusInfo();
					dirStatusInfo.setFilesFailed(1);
					FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + 
							iterObject.getPath() + iterObject.getName());
					dirStatusInfo.setFileItem(iterObject);
					dirStatusInfo.setStatus("Failed");
					dirStatusInfo.setReturnCode(960);
					dirStatusInfo = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(
							dirStatusInfo,
							restoreJob);
					objectsPreFailed++;
				}
			}
		}
		rc = 0;

		// When every selection pre-failed, no transaction is started and rc stays 0. An empty list
		// also takes this path, because 0 equals 0.
		if( objectsPreFailed != objectList.size() ) {
			// put the root objects of every entire filespace selection in the rootObjSet
			for(BaClientRestoreObject iterObj : objectList) {
				if (iterObj.getIsEntireFilespace()) {
					// list out the objects that are the root under the filespace
					List<BaClientArchiveObjectInfo> listObjs = new ArrayList<BaClientArchiveObjectInfo>();
					short codepage = BaClientResource.codePageToShort(iterObj.getCodePage());
					RCObject rcQuery = new RCObject((short) 0);
					rcQuery = queryArchiveObjects(loginData.getLoginID(),
							iterObj.getArchiveDescription(),
							iterObj.getFsId(),
							codepage,
							"",
							dirDelimiter + chaAny.toString(),
							listObjs);
					if (rcQuery.isOK()) {
						// let's add all the root level objects that will be restored to the rootObjSet
						for (BaClientArchiveObjectInfo obj : listObjs) {
							boolean isDir = false;
							if (obj.getObjType().equalsIgnoreCase("DIR")) {
								isDir = true;
							}
							RestoreRootObject newObj = new RestoreRootObject(iterObj.getFileSpace(), obj.getName(), isDir);
							rootObjSet.add(newObj);
						}
					}
				}
			}

			//  bracket all restore commands in one transaction
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
			byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// The begin verb is buffered unflushed and goes out with the first flushed restore
			// verb. A send failure returns rc without changing the job row.
			flushFlag = false;
			if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 )
			{
				return rc;
			}
			//  send each restore command
			String altHl = "";
			for( int i = 0; i < objectList.size(); i++ )
			{
				imRestoreIn restoreData = new imRestoreIn();
				restoreData.defaultInit();
				restoreData.setAgentOptions(restoreOptions);
				restoreData.tapePrompt =  false;   //  no accommodation for tape prompt
				BaClientRestoreObject iterRestoreObject = objectList.get( i );

				if( iterRestoreObject.continueRestore)
				{
					boolean isEntireFs = iterRestoreObject.getIsEntireFilespace();

					restoreData.nodeName = loginData.getLoginID();
					restoreData.fs = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getFileSpace());

					if( restoreType == "retrieve" )
						restoreData.restoreType = 3;
					else restoreData.restoreType = 1;

					if (isEntireFs) { // selection is an entire filespace
						restoreData.hl = ""; 
						restoreData.ll = dirDelimiter + chaAny.toString();
						restoreData.restEntireFileSpace = true;
						restoreData.restoreVolInfo = true;
						restoreData.procSubDirs = 1;
						restoreData.wildcarded = true; 
						restoreData.fullyWildcarded = true;
						restoreData.dsmObjectType = 4;
						if (restoreType == "restore")
						{
							restoreData.restoreType = 2;
						}
					}
					else if( iterRestoreObject.getIsDir() ) {

						String path = iterRestoreObject.getPath(); // path includes the filespace name.
						String name = iterRestoreObject.getName(); // name of the directory.

						// if root directory, do not append path to name
						if (path == dirDelimiter) {
							restoreData.hl = TsmStringUtils.convertUTF8toISO(name);
						}
						else {
							restoreData.hl = TsmStringUtils.convertUTF8toISO(path+name);
						}
						restoreData.ll = dirDelimiter + chaAny.toString();
						restoreData.fullyWildcarded = true;
						restoreData.wildcarded = true;
						restoreData.objType = 2;
						// a single directory selection is restored as a whole
						if ((objectList.size() == 1) && (restoreType == "restore") && (false == restoreOptions.disableNQR)) 
						{
							restoreData.restoreType = 2;
						}

						restoreData.dsmObjectType = 2;

						// process subdirectories
						restoreData.procSubDirs = 1;

					}
					else 
					{
						restoreData.hl = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getPath());
						restoreData.ll = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getName());

						restoreData.dsmObjectType = 1;  //  file
						restoreData.procSubDirs = 2;  //  no sub dirs
					}

					//  need to determine when final entry is to be processed
					restoreData.finished = ( i == objectList.size() - 1 );

					restoreData.fsID = iterRestoreObject.getFsId();
					if( !isEntireFs ){
						// split the 64-bit object id into its high and low words
						restoreData.versIdHi = (int)(Long.rotateRight(iterRestoreObject.getBackupId(), 32) );
						restoreData.versIdLo = (int) (iterRestoreObject.getBackupId() & 0xFFFFFFFF);
					}
					// objState is set only for restore, 1 for the active version and 2 otherwise.
					// For retrieve it keeps the defaultInit value.
					if( restoreType == "restore" )
					{
						restoreData.objState = (byte) ((iterRestoreObject.getIsActiveBackup() == true) ?  
								1 : 2);

					}
					restoreData.destination = TsmStringUtils.convertUTF8toISO(iterRestoreObject.getAlternateLocation());
					// Once any selection has an alternate location, alternateRestore stays true
					// for all response matching in this job.
					if( iterRestoreObject.getAlternateLocation().length() != 0 )
						alternateRestore = true;

					restoreJob.setAlternateRestoreDirectory(iterRestoreObject.getAlternateLocation());

					String alternateRestorePath = iterRestoreObject.getAlternateLocation();

					// altHl keeps only the value from the last selection sent, and it is used for
					// every failed-file remap. indexOf returning -1 makes the substring start at
					// 0. Examples: "D:\out\" becomes "\out", "\\host\d$\out\" becomes "\out", and
					// "/tmp/out/" becomes "/tmp/out".
					if (ConfigUtils.isWindows()) {
						/*
						 * altHl is used to map the paths of failed files back to the selection
						 */
						if (alternateRestorePath.startsWith("\\\\")) {
							altHl = alternateRestorePath.substring(alternateRestorePath.indexOf('$')+1);
						}
						else {
							altHl = alternateRestorePath.substring(alternateRestorePath.indexOf(':')+1);
						}

						if (altHl.endsWith("\\")) altHl = altHl.substring(0, altHl.length()-1);
					}
					else {
						altHl = alternateRestorePath;
						if (altHl.endsWith("/")) altHl = altHl.substring(0, altHl.length()-1);
					}
					// replaceFile comes from defaultInit and the agent options. 2 maps to
					// overwrite 1, 4 maps to 2, and anything else maps to 0.
					switch (restoreData.replaceFile) {
					case 2:
						restoreData.overwrite = 1;
						break;
					case 4:
						restoreData.overwrite = 2;
						break;
					default:
						restoreData.overwrite = 0;
						break;
					}
					restoreData.restoreIfNewer = false;

					// Restore types 2 (entire filespace, or a lone directory) carry no per-object
					// restore order.
					if(2 != restoreData.restoreType)
					{
						restoreData.restoreOrder1 = iterRestoreObject.restoreOrder1;
						restoreData.restoreOrder2 = iterRestoreObject.restoreOrder2;
						restoreData.restoreOrder3 = iterRestoreObject.restoreOrder3;
						restoreData.restoreOrder4 = iterRestoreObject.restoreOrder4;
						restoreData.restoreOrder5 = iterRestoreObject.restoreOrder5;
					}
					if( restoreType == "retrieve" )
						{
							restoreData.description = iterRestoreObject.getArchiveDescription();
						}

					if( !isEntireFs )
					{
						restoreData.objInfo = iterRestoreObject.objInfo;
					}

					//  format for JSON: "yyyy-MM-dd HH:mm:ss"
					if (iterRestoreObject.getPointInTime() != "" && iterRestoreObject.getIsDir()) {
						restoreData.pitDate = TsmDateTime.parseJSONDateTime(iterRestoreObject.getPointInTime());
					}
					restoreData.insDate = FlrDateUtils.timeFromISOFormat(iterRestoreObject.getBackupDate());

					VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short) 5);
					verbStream = verbDiRestore.getVerb(imGetSessID());
					flushFlag = true;
					FLRTrace.trace("Sending verbDiRestore");
					if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 ) {
						return rc;
					}

					BaClientFileRestoreStatusInfo fileStatusInfo = null;
					BaClientDirRestoreStatusInfo dirStatusInfo = null;
					if( (!iterRestoreObject.getIsDir()) && (!iterRestoreObject.getIsEntireFilespace()) ) {				
						fileStatusInfo = new BaClientFileRestoreStatusInfo();
						FLRTrace.trace("setRestoreStatusInfoInDb BaClientFileRestoreStatusInfo for " +
								iterRestoreObject.getPath() + iterRestoreObject.getName());
						iterRestoreObject.user = loginData.getLoginID();
						fileStatusInfo.setFileItem(iterRestoreObject);
						fileStatusInfo.setStatus("Running");
						fileStatusInfo.setReturnCode(rc);
						fileStatusInfo = (BaClientFileRestoreStatusInfo)dbService.saveBaClientRestoreFileStatusInfo(
								fileStatusInfo,
								restoreJob);
					}
					else {
						dirStatusInfo = new BaClientDirRestoreStatusInfo();
						dirStatusInfo.setFilesFailed(0);
						FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + 
								iterRestoreObject.getPath() + iterRestoreObject.getName());
						dirStatusInfo.setFileItem(iterRestoreObject);
						dirStatusInfo.setStatus("Running");
						dirStatusInfo.setReturnCode(rc);
						dirStatusInfo = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(
								dirStatusInfo,
								restoreJob);
					}
				}
			}

			try
			{
				// Responses are read only after every restore verb has been sent. One stream and
				// one header parser serve the whole transaction.
				BufferedInputStream inputStream = sessObj.sessRecvVerb();

				VerbHeader verbHeader = new VerbHeader(true, 71936);

				while(true)
				{
					// A cancel seen here only marks the job "Canceling", and only when it is not
					// already in a final or canceling state. The server learns of it through the
					// answer to the next confirm verb.
					if (bUserCancelRestore)
					{
						String strStatus = restoreJob.getStatus(); 
						if (!(strStatus.equalsIgnoreCase("Success") || strStatus.equalsIgnoreCase("Failed") || strStatus.equalsIgnoreCase("Canceled") || strStatus.equalsIgnoreCase("Canceling")))
						{
							if( null == updateRestoreJobInDb(dbService, restoreJob, 0, "Canceling", (short) 0, false, 0,0L) )
							{
								FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
							}
						}
					}                         
					if( (rc = verbHeader.parseHeader(inputStream)) != 0 ) //  read the verb header
					{
						FLRTrace.trace("Response received");
						// These header errors mark the session broken. For the verbs below, only
						// -51 and -60 do so.
						if( rc == -51 ||
								rc == -60 ||
								rc == 181 ) 
						{
							sessObj.sessCommError = true;
						}

						// set the job to fail and return the error code if parse header error occurs
						setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectList.size());
						FLRTrace.exit(rc);
						return rc;
					}
					switch( verbHeader.getVerbCode() )
					{
					case 68608: // end of transaction
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if( (rc = verbDiEndTxn.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							FLRTrace.trace(verbDiEndTxn.toString());
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}

							// update the job status to be failed then return when verb END TXN's error occurs
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
							FLRTrace.exit(rc);
							return rc;
						}
						// From here rc is the transaction result that decides the summary pass and
						// the final job state.
						rc = verbDiEndTxn.getElements();

						// The cancel is recorded as "Canceled" in the database before the summary
						// pass. A failed update returns -1 at once.
						if (bUserCancelRestore)
						{
							restoreJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, restoreJob, 0, "Canceled", (short) 0, true, 0,0L);
							if (null == restoreJob)
							{
								FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
								return -1;
							}
						}

						done = true;
						break;
					case 68864: // confirm
						VerbDiConfirm verbDiConfirm = null;
						VerbDiResponse verbDiResponse = null;

						verbDiConfirm = new VerbDiConfirm();
						if( (rc = verbDiConfirm.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}

							// set the job status to be failed then return when verb Confirm's error occurs
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectList.size());
							FLRTrace.exit(rc);
							return rc;
						}

						// answer with cancel (2) or continue (1)
						if (bUserCancelRestore)
						{
							verbDiResponse = new VerbDiResponse((short) 2);
						}
						else
						{
							verbDiResponse = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse.getVerb(imGetSessID());
						flushFlag = true;
						if( (rc = sessObj.sessSendVerb( flushFlag, verbStream )) != 0 )
						{
							// updating the job status to be failed if sending the response returns error
							setJobToFailed(rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
							FLRTrace.exit(rc);
							return rc;
						}
						break;
					case 80384: // new statistics
						VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
						if( (rc = verbDiNewStats.setVerb( inputStream, verbHeader.getLength(),
								imGetSessID() ) ) != 0 )
						{
							if( rc == -51 ||
									rc == -60 )
							{
								sessObj.sessCommError = true;
							}
							// set the job to fail and return the error code of new status's error occurs
							setJobToFailed(rc, dbService,restoreJob, totalFiles, totalBytes, objectList.size());
							FLRTrace.exit(rc);
							return rc;
						}
						statusBlock = new DccStatusBlock();
						statusBlock.miniStatList = new DFcgLinkedList(false);
						verbDiNewStats.getElements(statusBlock);

						FLRTrace.trace(Level.TRACE,
								"completed: " + statusBlock.objectsCompleted
								+ "  skipped: " + statusBlock.objectsSkipped
								+ "  failed: " + statusBlock.objectsFailed
								+ "  bytes: " + statusBlock.totalBytes
								+ "  totalBytesInspected: " + statusBlock.totalBytesInspected
								+ "  objectsExamined: " + statusBlock.objectsExamined);

						// progress is capped at 98 until the restore has finished
						percentage =  (int) (1.0f * statusBlock.totalBytes / (1.0f* statusBlock.totalBytesInspected) * 100.0f);
						if (percentage > 98 ) percentage = 98;
						// These two counters keep the highest value seen, so a smaller count in a
						// later statistics verb cannot lower them. totalFiles takes the latest
						// value as is.
						objectsCompleted = (statusBlock.objectsCompleted > objectsCompleted) ? (statusBlock.objectsCompleted) : objectsCompleted;
						objectsSkipped = (statusBlock.objectsSkipped > objectsSkipped) ? statusBlock.objectsSkipped : objectsSkipped;

						totalFiles = statusBlock.objectsCompleted;
						totalBytes = statusBlock.totalBytes;
						restoreJob.setTotalFiles(totalFiles);
						restoreJob.setTotalBytes(totalBytes);
						restoreJob.setTotalFailedFiles(objectsFailed+objectsPreFailed);
						restoreJob.setPercentComplete(percentage);
						restoreJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
						restoreJob = (com.ibm.flr.api.models.RestoreJobInfo)dbService.saveRestoreJobInfo(restoreJob);
						break;
					case 72192: // restore response, reports a failed object
						FLRTrace.trace("got VB_DI_RestoreResp back");
						class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
							public VerbDiRestoreRespWrapper() { super(); };
						};
						VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
						rc = v.setVerb( inputStream, verbHeader.getLength(), imGetSessID() );
						rCallBackData rcd = new rCallBackData();

						v.getElements(rcd);

						// Destination names are converted back from ISO, since outgoing filespace,
						// path and name were converted to ISO when sent.
						rcd.destFS = TsmStringUtils.convertISOtoUTF8(rcd.destFS);
						rcd.destHL = TsmStringUtils.convertISOtoUTF8(rcd.destHL);
						rcd.destLL = TsmStringUtils.convertISOtoUTF8(rcd.destLL);

						FLRTrace.trace("VB_DI_RestoreResp:  File restore returned rc " + v.getInt("resultCode") + " for " +
								rcd.destFS + " " +
								rcd.destHL + " " +
								rcd.destLL);
						// attach the failure to the directory selection, the file selection
						// or the directory selection containing the failed file

						BaClientDirRestoreStatusInfo drsi = null;
						BaClientFileRestoreStatusInfo frsi = null;
						BaClientDirRestoreStatusInfo drsi2 = null;
						BaClientRestoreObject fileInfo = new BaClientRestoreObject(rcd.destFS, rcd.destHL, rcd.destLL, false, 0, "", true, "", 0);

						// The lookup order is the directory selection itself, then a file
						// selection, then a directory selection containing the file. Each break
						// leaves only the switch, not the receive loop. A selection already
						// "Failed" is not counted again.
						drsi = getBaClientDirRestoreStatusInfo(dbService, restoreJob, fileInfo, true, alternateRestore, rootObjSet, false); // true for recursive dir restore
						if( null != drsi ){
							if( !drsi.getStatus().equals("Failed") ) {
								// the failed object is a directory selected by the user
								FLRTrace.trace("VB_DI_RestoreResp: update return code on directory selection");
								drsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
								drsi.setStatus("Failed");
								dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
								objectsFailed++;
							}
							break;
						}
						frsi = getBaClientFileRestoreStatusInfo(dbService, restoreJob, fileInfo, alternateRestore);
						if( null != frsi) {
							if( !frsi.getStatus().equals("Failed") ) {
								FLRTrace.trace("VB_DI_RestoreResp: update return code on file selection");
								frsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
								frsi.setStatus("Failed");
								objectsFailed++;
								dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
							}
							break;
						}

						{
							fileInfo = new BaClientRestoreObject(rcd.destFS, rcd.destHL, rcd.destLL, false, 0, "", true, "", 0);
							drsi2 = getBaClientDirRestoreStatusInfo(dbService, restoreJob, fileInfo, false, alternateRestore, rootObjSet, false); // false for dir's containing failed files
							// Cached entries match on path, or on the destination path for an
							// alternate restore. A match also needs the incoming name to contain
							// the cached name. A match adds nothing, so each failed file is
							// counted once per directory.
							if( null != drsi2 ){
								// the directory selection contains the failed file;
								// skip files already recorded in failedFileListCache
								boolean found = false;
								for( IBaClientFileRestoreStatusInfo element : failedFileListCache ) {
									BaClientFileRestoreStatusInfo frsi2 = (BaClientFileRestoreStatusInfo)element;
									BaClientRestoreObject f = frsi2.getFileItem();
									// for an alternate restore the cached entry keeps the destination path in its backup date field
									if (alternateRestore) {
										if (!f.getBackupDate().equalsIgnoreCase(fileInfo.getPath())) continue;
										if (fileInfo.getName().contains(f.getName())) {
											// found
											found = true;
											break;
										}
									}
									else {										
										if (!f.getPath().equalsIgnoreCase(fileInfo.getPath())) continue;
										if (fileInfo.getName().contains(f.getName())) {
											// found
											found = true;
											break;
										}
									}
								}
								if (!found) {
									FLRTrace.trace("VB_DI_RestoreResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());
									FLRTrace.trace("update failed containing directory(5)");
									drsi2.setFilesFailed(drsi2.getFilesFailed() + 1);
									drsi2.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
									drsi2 = (BaClientDirRestoreStatusInfo)dbService.saveBaClientRestoreDirStatusInfo(drsi2, restoreJob);

									// record the failed file under the containing directory selection
									String newFs = rcd.destFS;
									String newHl = rcd.destHL;

									if (alternateRestore) {
										// map the destination back to the filespace and path of the selection
										newFs = drsi2.getFileItem().getFileSpace(); 	
										if (ConfigUtils.isWindows()) {
											// Worked example: with altHl "\out" and a destination
											// path of "\out\sub", "\sub" is appended to the
											// selection path. On Linux, with altHl "/tmp/out",
											// filespace "/tmp" and path "/out/sub", "/tmp/out/sub"
											// minus 8 characters leaves "/sub".
											newHl = drsi2.getFileItem().getPath() + (rcd.destHL).substring(altHl.length());
										}
										else { // linux
											// Linux has filespace inbuilt to path name
											newHl = drsi2.getFileItem().getPath() + (new String(rcd.destFS + rcd.destHL)).substring(altHl.length());
										}
									}
									frsi = new BaClientFileRestoreStatusInfo();   
									// The destination path goes in the argument slot that line 731
									// reads back through getBackupDate.
									fileInfo = new BaClientRestoreObject(newFs, newHl, rcd.destLL, false, 0, rcd.destHL, true, loginData.getLoginID(), (rcd.destFileSizeHi << 32) + rcd.destFileSizeLo);
									fileInfo.setFsId(drsi2.getFileItem().getFsId());
									frsi.setFileItem( fileInfo);
									frsi.setReturnCode(reMapErrorCodes(v.getInt("resultCode")));
									FLRTrace.trace(" miniStat file after(3): " + frsi.getFileItem().getPath() + "," +  frsi.getFileItem().getName());
									dbService.saveBaClientDirRestoreFileFailOrSuccessInfo(frsi, drsi2, restoreJob);
									failedFileListCache.add(frsi);
									objectsFailed++;
								}
							}
						}
						break;
					default:
						// Any verb code not handled above fails the job with 181.
						rc = 181;
						// update the job status to be failed on an unexpected verb
						setJobToFailed( rc, dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
						FLRTrace.exit(rc);
						return 181;
					}//  end getVerbCode switch
					if( done )
						break;
					// Termination is checked only after a verb has been fully handled.
					if( bTerminateBaClientOp )
						break;
				}//  end while
			}//  end try
			catch (IOException e)
			{
				// An I/O failure sets session flag 31 and returns -60 without writing a final job
				// state.
				FLRTrace.trace("Got exception="+ e.getMessage());
				FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
				sessObj.sessSetBool((short) 31, true);
				return -60;
			}
		}
		// A transaction result of 121 is treated as success, so the pass below can mark selections
		// "Success".
		if (rc == 121)
		{
			rc = 0;
		}
		// Termination overrides any result with 181, which sends the job to the failed branch at
		// the end.
		if( bTerminateBaClientOp )
			rc = 181;

		boolean someFailures = false;

		/*
		 * go though job and add updates to failed files and directories
		 * update the database to ensure proper status is registered
		 */
		for (BaClientRestoreObject element : objectList) 
		{
			BaClientDirRestoreStatusInfo drsi = getBaClientDirRestoreStatusInfo(dbService, restoreJob, element, true, alternateRestore, rootObjSet,true);
			if( null != drsi ){
				// A directory with no failed files becomes "Failed" if it holds a non-zero code.
				// Otherwise it becomes "Success", but only when rc is 0.
				if ((drsi.getFilesFailed() == 0) && (false==bTerminateBaClientOp)) {
					if (drsi.getFilesFailed() == 0 && drsi.getReturnCode() != 0) 
					{
						// the directory selection itself already failed
						drsi.setStatus("Failed");
						objectsFailed++;
					}
					else if (drsi.getReturnCode() != 0) 
					{
						drsi.setStatus("Failed");
						objectsFailed++;
					}
					else if ( rc == 0 ){
						drsi.setReturnCode(0);
						drsi.setStatus("Success");		
					}
				}
				else {
					someFailures = true;
					// A directory with failed files, or any directory after termination, ends
					// "Failed". On termination it takes rc and one more failed file. Without
					// termination and with no code yet, it gets 8.
					if ( drsi.getReturnCode() == 0 ) {
						if (bTerminateBaClientOp) {
							drsi.setReturnCode( rc );
							drsi.setFilesFailed( drsi.getFilesFailed() + 1 );
							objectsFailed++;
						}
						else
							drsi.setReturnCode( 8 );
					}
					drsi.setStatus("Failed");
				}
				dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
			}
			else {
				BaClientFileRestoreStatusInfo frsi = getBaClientFileRestoreStatusInfo(dbService, restoreJob, 
						new BaClientRestoreObject(element.getFileSpace(), element.getPath(), element.getName(), false, 0, "", true, "", 0), 
						alternateRestore);
				if( null != frsi) {
					short frRC = frsi.getReturnCode();
					// File codes 0 and 101 do not count as failures. The status becomes "Success"
					// only when rc is 0.
					if (frRC == 0 || frRC == 101) {
						if ( rc == 0 ){
							frsi.setStatus("Success");									
						}
					}
					else {
						someFailures = true;
					}
					dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
				}
			}
		}

		// Precedence for the final state: any failed selection gives "Failed" with 8. Otherwise a
		// cancel or any skipped object gives "Canceled" with 4 and rc 101. Otherwise the job is
		// "Success" at 100 percent.
		if ((rc == 0) || (rc == 101)) 
		{
			restoreJob.setTotalFailedFiles(objectsFailed+objectsPreFailed);
			if (someFailures) {
				updateRestoreJobInDb( dbService, restoreJob, percentage, "Failed", (short) 8, true, totalFiles, totalBytes );
			}
			else if (bUserCancelRestore || (0 != objectsSkipped)) {
				updateRestoreJobInDb( dbService, restoreJob, percentage, "Canceled", (short) 4, true, totalFiles, totalBytes );
				rc = 101;
			}
			else {
				updateRestoreJobInDb( dbService, restoreJob, 100, "Success", (short) 0, true, totalFiles, totalBytes );
			}

			// The logged object total is completed plus skipped plus failed. Pre-failed selections
			// are not in it.
			FLRActivityLog.restoreStatistics(reMapErrorCodes(rc), objectsCompleted+objectsSkipped+objectsFailed, totalBytes, objectsCompleted, objectsFailed);
		}
		else
		{
			// The job row gets the remapped code, but the caller receives the raw rc.
			setJobToFailed(reMapErrorCodes(rc), dbService, restoreJob, totalFiles, totalBytes, objectsFailed+objectsPreFailed);
			FLRTrace.exit( reMapErrorCodes(rc) );
			return rc;
		}

		FLRTrace.exit( reMapErrorCodes(rc));
		return rc;

	}	

}
