package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imBackupIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackupResp;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.logging.log4j.Level;

/**
 * Client side of the backup verb exchange on a session. Each method runs one whole transaction:
 * begin, backup request, then a receive loop until end of transaction.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

	/**
	 * Read at every confirm verb and again at end of transaction, so a change mid-backup takes
	 * effect at the next confirm.
	 */
	private boolean bUserCancelBackup = false;

	//Normal vmware和hyper-v的backup
	private short imBackup(String vmname, String backuptype, String mode, boolean updateGuid, boolean finished, BackupDao dbService,
             BackupJobInfo bkpJob,String dcNodeName,int nAppConsistentAttempts,int nCrashConsistentAttempts,byte diskProtection) {

		// Sends one VM backup for a VMware or Hyper-V full or incremental request and keeps bkpJob
		// saved in the database as statistics arrive. Returns 0 or a session, parse or backup
		// return code.
		FLRTrace.entry(vmname, backuptype, mode, updateGuid, finished);
		FLRTrace.trace("Session id(" + imGetSessID() + ") handle backup request for VM '" + vmname + "' ... ");

		boolean flushFlag = false;
		short rc = 0;
		short verbDiBackupRespRc = 0;
		byte verbStream[];
		boolean done = false;
		DccStatusBlock statusBlock = null;
		// The caller's object. bkpJob is reassigned to whatever the database save returns, so the
		// final state is copied back into this reference before returning.
		BackupJobInfo oldBkpJob = bkpJob;

		//send the VerbDiBeginTxn
    	VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    	// The begin-transaction verb is sent without flushing, so it goes out together with the
    	// backup verb, which is flushed.
    	verbStream = verbDiBeginTxn.getVerb(imGetSessID());
    	flushFlag = false;
    	if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    		return rc;
    	}

    	//send the actual backup verb
    	imBackupIn backupData = new imBackupIn();

    	// Type and mode are matched case-insensitively. Any other type or mode returns 49 and
    	// nothing more is sent.
    	if (backuptype.equalsIgnoreCase("VMWAREFULL")) {

    		if (mode.equalsIgnoreCase("IFFULL")) {

    			backupData.backupType = 47;
    		}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

    			backupData.backupType = 48;
    		}else {

    			FLRTrace.trace("Wrong backup mode, VM backup abort.");
    			rc = 49;
    			return rc;
    		}
    	}else if(backuptype.equalsIgnoreCase("HYPERVFULL")){

    		if (mode.equalsIgnoreCase("IFFULL")) {

    			backupData.backupType = 53;
    		}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

    			backupData.backupType = 54;
    		}else {

    			FLRTrace.trace("Wrong backup mode, VM backup abort.");
    			rc = 49;
    			return rc;
    		}
    	}else {

    		FLRTrace.trace("Wrong backup mode, VM backup abort.");
    		rc = 49;
    		return rc;
    	}

    	backupData.node = dcNodeName;
    	backupData.journaled = true;
    	backupData.solveSparseTree = true;
    	backupData.compressAlways = true;
    	backupData.incrSpeed = 2;
    	backupData.objectType = 1;
    	backupData.fs = vmname;
    	// The VM name is used as both the file space and the low-level name, with an empty
    	// high-level name.
    	backupData.hl = "";
    	backupData.ll = vmname;
    	backupData.finished = finished;
    	backupData.fullyWildcarded = false;
    	backupData.wildcarded = false;
    	backupData.dirsOnly = false;
    	backupData.filesOnly = false;
    	backupData.skipNTSecurity = false;
    	backupData.skipNTPermissions = false;
    	backupData.tapePrompt = false;
    	backupData.nlsMsgId = 0;
    	backupData.wasType = 0;
    	backupData.wasInstanceName = "";
    	backupData.actionType = 0;
    	backupData.domCfgPath = "";
    	backupData.optFilePath = "";
    	backupData.virtualFS = "";
    	backupData.vssBitMap = 0;
    	backupData.bIsFSCaseSensitive = false;
    	backupData.bIsMacHfsFS = false;
    	backupData.bVMBackupUpdateGuid = updateGuid;

    	//snapshot attempts and optional tag schedule
    	String tagSchedule = bkpJob.getTagSchedule();
    	// Example: 3 application-consistent and 2 crash-consistent attempts with tag schedule "S"
    	// give "-VMSNAPSHOTATTEMPTS=3,2 -TAGSCHEDULE=S". A null or empty schedule leaves out the
    	// TAGSCHEDULE option.
    	String optOverrideFormat="-VMSNAPSHOTATTEMPTS=%d,%d";
    	//set optOverride
    	if (tagSchedule != null && !tagSchedule.isEmpty()) {
    		backupData.vmOptOverride = String.format(optOverrideFormat+" -TAGSCHEDULE=%s", nAppConsistentAttempts, nCrashConsistentAttempts, tagSchedule);
    	} else {
    		backupData.vmOptOverride = String.format(optOverrideFormat, nAppConsistentAttempts, nCrashConsistentAttempts);
    	}
    	VerbDiBackup verbDiBackup = new VerbDiBackup(backupData, (short) 5,diskProtection);
    	verbStream = verbDiBackup.getVerb(imGetSessID());

    	flushFlag = true;
    	FLRTrace.trace("Sending verbDiBackup");
    	if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    		return rc;
    	}

    	//receive VD_DI_BACKUP_RESP and VD_DI_CONFIRM and VD_DI_ENDTXN
    	try {
    		BufferedInputStream inputStream = sessObj.sessRecvVerb();

    		// One header object is reused for every verb read from the same stream in the loop
    		// below.
    		VerbHeader verbHeader = new VerbHeader(true, 75008);

    		// Only the end-of-transaction verb ends the loop. Any unknown verb code returns 181 at
    		// once.
    		do {
    			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
    				FLRTrace.trace("Response received");

    				// -51, -60 and 181 from header parsing also set sessCommError. Every other
    				// nonzero code is returned without setting it. Both paths stop the backup.
    				if ( ( rc == -51
    					|| rc == -60
    					|| rc == 181 ) == false )
    				{
    					return rc;
    				}

    				//mark the session as having a communication error
    				sessObj.sessCommError = Boolean.valueOf(true);
    				return rc;
    			}

    			switch (verbHeader.getVerbCode()) {
    				case 75264: // backup response
    					FLRTrace.trace("got VB_DI_BackupResp back");
    					VerbDiBackupResp v = new VerbDiBackupResp(verbHeader);
    					rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
    					rCallBackData rcd = new rCallBackData();
    					// Kept apart from rc, because rc is overwritten by later verbs and this
    					// value becomes the result when the transaction ends with 0 or 121.
    					verbDiBackupRespRc = v.getElements(rcd);
    					FLRTrace.trace("VB_DI_BackupResp:  Backup returned rc=" + verbDiBackupRespRc);
    					break;

    				case 68864: // confirm
    					VerbDiConfirm verbDiConfirm = null;
    	            	VerbDiResponse verbDiResponse = null;

    					verbDiConfirm = new VerbDiConfirm();
    	            	if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    	    				// Unlike header parsing, only -51 and -60 count as communication
    	    				// errors here.
    	    				if ( ( rc == -51
    	    					|| rc == -60 ) == false )
    	    				{
    	    					return rc;
    	    				}
    	    				//mark the session as having a communication error
    	    				sessObj.sessCommError = Boolean.valueOf(true);
    	    				return rc;
    	    			 }

    						// 2 answers with a user cancel, 1 lets the backup continue
    						if (bUserCancelBackup) {
    							verbDiResponse = new VerbDiResponse((short) 2);
    						} else {
    							verbDiResponse = new VerbDiResponse((short) 1);
    						}

    						verbStream = verbDiResponse.getVerb(imGetSessID());
    						flushFlag = true;
    						// The reply is flushed right away so the other side can go on.
    						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
    							return rc;
    						}
    	                    break;
    				case 80384: // new statistics
    					VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
    					if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    	    				if ( ( rc == -51
    	    					|| rc == -60 ) == false )
    	    				{
    	    					return rc;
    	    				}

    	    				//mark the session as having a communication error
    	    				sessObj.sessCommError = Boolean.valueOf(true);
    	    				return rc;
    	    			}

    					// A new block is built for each statistics verb, so the job's counters are
    					// replaced with the latest report rather than added to. The job is then
    					// saved on every statistics verb.
    					statusBlock  = new DccStatusBlock();
    					statusBlock.miniStatList = new DFcgLinkedList(false);
    					verbDiNewStats.getElements(statusBlock);
    					FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.toString());

    					// update the job with the new statistics
    					bkpJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
    					bkpJob.setTotalBytesInspected(statusBlock.totalBytesInspected);
    					bkpJob.setTotalBytesTransferred(statusBlock.totalBytes);
    					bkpJob.setNetworkTransferRate(statusBlock.transferRate);
    					bkpJob.setAggregateTransferRate(statusBlock.aggrTransferRate);

    					bkpJob.setObjectsBackedUp(statusBlock.objectsCompleted);
    					bkpJob.setObjectsEncrypted(statusBlock.objectsEncrypted);
    					bkpJob.setObjectsFailed(statusBlock.objectsFailed);
    					bkpJob.setObjectsInspected(statusBlock.objectsExamined);
    					bkpJob.setObjectsMarkedInactive(statusBlock.objectsExpired);
    					bkpJob.setObjectsRebound(statusBlock.objectsRebound);
    					bkpJob.setObjectsSkipped(statusBlock.objectsSkipped);
    					bkpJob.setObjectsUpdated(statusBlock.objectsUpdated);

    					// get miniStatList
    					if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
    						// Non-empty status messages are joined, each followed by a newline:
    						// "A" and "B" give "A\nB\n". If all are empty, the previous status
    						// message is kept.
    						String message = "";
    						for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
    							DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
    							if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
    								message += miniStatItem.statusMsg + "\n";
    							}
    						}
    						if (message.length() > 0)
    							bkpJob.setBackupStatusMessage(message);
    					}

    					// An empty or null last error leaves the job's earlier error message in
    					// place.
    					if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
    						bkpJob.setLastErrorMessage(statusBlock.lastErrMsg);
    					}

    					// save current BackupJobInfo into database
    					bkpJob = (BackupJobInfo) dbService.saveBackupJobInfo(bkpJob);

    					break;
    				case 68608: // end of transaction
    					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
    					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
    						FLRTrace.trace(verbDiEndTxn.toString());

    						if ( ( rc == -51
    		    					|| rc == -60 ) == false )
    		    				{
    							return rc;
    		    				}

    		    				//mark the session as having a communication error
    		    				sessObj.sessCommError = Boolean.valueOf(true);
    		    				return rc;

    					}
    					// The end-of-transaction result becomes rc. It is replaced by the backup
    					// response code only when it is 0 or 121.
    					rc = verbDiEndTxn.getElements();

    					if (bUserCancelBackup) {
    						// On cancel, the job is written with zeroed counters and "Canceled". A
    						// null result from the update returns -1 before the transaction is
    						// marked done.
    						bkpJob = (BackupJobInfo) updateBackupJobInDb(dbService,bkpJob,0L,0L,0.0,0.0,0, 0, 0, 0, 0, 0, 0, 0, "Canceled", (short) 0, true);
    						if (bkpJob == null) {
    							FLRLog.log(Level.ERROR, (short) -1);
    							FLRTrace.trace("Error updating BackupJobInfo from database, rc=-1");
    							return -1;
    						}
    					}

    					done = true;
    					break;
    				default:
    					// This 181 is returned without setting sessCommError, unlike a 181 from
    					// header parsing.
    					return 181;
    			}
    		} while (!done );
    	} catch (IOException e) {
    		FLRTrace.trace("Got exception="+ e.getMessage());
    		// Any I/O failure in the loop is reported as -60 after setting session flag 31.
    		// sessCommError is not set on this path.
    		FLRLog.log(Level.ERROR, (short) -60, e);
    		sessObj.sessSetBool((short) 31, true);
    		return -60;
    	}

    	// Other end-of-transaction codes are returned as they are, hiding the backup response
    	// code.
    	if (rc == 121 || rc == 0) {
    		rc =  verbDiBackupRespRc;
    	}
    	// Keeps the caller's object in step with the last job returned by the database.
    	oldBkpJob.copy(bkpJob);
    	FLRTrace.exit(rc);
    	return rc;
	}

	// Backup of a VM for a defender backup job
	private short imDefenderBackupVMs(String vmname, String backuptype, String mode, boolean updateGuid, boolean finished, DefenderBackupVMsDao dbService,
            DefenderBackupVMsJobInfo bkpJob,String dcNodeName) {

		// Same exchange as imBackup for a defender job. It sends no snapshot-attempt or
		// tag-schedule override, passes 0 as disk protection, and saves through
		// DefenderBackupVMsDao.
		FLRTrace.entry(vmname, backuptype, mode, updateGuid, finished);
		FLRTrace.trace("Session id(" + imGetSessID() + ") handle defender backup request for VM '" + vmname + "' ... ");

		boolean flushFlag = false;
		short rc = 0;
		short verbDiBackupRespRc = 0;
		byte verbStream[];
		boolean done = false;
		DccStatusBlock statusBlock = null;
		DefenderBackupVMsJobInfo oldBkpJob = bkpJob; //old backup job wrapper

		//send the VerbDiBeginTxn
		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		// Not flushed, so it leaves with the backup verb below.
		flushFlag = false;
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
			return rc;
		}

		imBackupIn backupData = new imBackupIn();

		if (backuptype.equalsIgnoreCase("VMWAREFULL")) {

			if (mode.equalsIgnoreCase("IFFULL")) {

				backupData.backupType = 47;
			}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

				backupData.backupType = 48;
			}else {

				FLRTrace.trace("Wrong backup mode, VM backup abort.");
				rc = 49;
				return rc;
			}
		}else if(backuptype.equalsIgnoreCase("HYPERVFULL")){

			if (mode.equalsIgnoreCase("IFFULL")) {

				backupData.backupType = 53;
			}else if(mode.equalsIgnoreCase("IFINCREMENTAL")) {

				backupData.backupType = 54;
			}else {

				FLRTrace.trace("Wrong backup mode, VM backup abort.");
				rc = 49;
				return rc;
			}
		}else {

			// Any other type or mode returns 49 and nothing more is sent.
			FLRTrace.trace("Wrong backup type, VM backup abort.");
			rc = 49;
			return rc;
		}

		backupData.node = dcNodeName;
		backupData.journaled = true;
		backupData.solveSparseTree = true;
		backupData.compressAlways = true;
		backupData.incrSpeed = 2;
		backupData.objectType = 1;
		backupData.fs = vmname;
		backupData.hl = "";
		backupData.ll = vmname;
		backupData.finished = finished;
		backupData.fullyWildcarded = false;
		backupData.wildcarded = false;
		backupData.dirsOnly = false;
		backupData.filesOnly = false;
		backupData.skipNTSecurity = false;
		backupData.skipNTPermissions = false;
		backupData.tapePrompt = false;
		backupData.nlsMsgId = 0;
		backupData.wasType = 0;
		backupData.wasInstanceName = "";
		backupData.actionType = 0;
		backupData.domCfgPath = "";
		backupData.optFilePath = "";
		backupData.virtualFS = "";
		backupData.vssBitMap = 0;
		backupData.bIsFSCaseSensitive = false;
		backupData.bIsMacHfsFS = false;
		backupData.bVMBackupUpdateGuid = updateGuid;

		// The (byte) 0 takes the place of the diskProtection argument that imBackup passes.
		VerbDiBackup verbDiBackup = new VerbDiBackup(backupData, (short) 5, (byte)0);
		verbStream = verbDiBackup.getVerb(imGetSessID());

		flushFlag = true;
		FLRTrace.trace("Sending verbDiBackup");
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
			return rc;
		}

		//receive VD_DI_BACKUP_RESP and VD_DI_CONFIRM and VD_DI_ENDTXN
		try {
			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			VerbHeader verbHeader = new VerbHeader(true, 75008);

			// Loops until the end-of-transaction verb. An unknown verb code returns 181 without
			// setting sessCommError.
			do {
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					FLRTrace.trace("Response received");

					// -51, -60 and 181 also set sessCommError. Other nonzero codes are returned
					// without it.
					if ( ( rc == -51
							|| rc == -60
							|| rc == 181 ) == false )
					{
						return rc;
					}

					//mark the session as having a communication error
					sessObj.sessCommError = Boolean.valueOf(true);
					return rc;
				}

				switch (verbHeader.getVerbCode()) {
				case 75264: // backup response
					FLRTrace.trace("got VB_DI_BackupResp back");
					VerbDiBackupResp v = new VerbDiBackupResp(verbHeader);
					rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
					rCallBackData rcd = new rCallBackData();
					verbDiBackupRespRc = v.getElements(rcd);
					FLRTrace.trace("VB_DI_BackupResp:  Backup returned rc=" + verbDiBackupRespRc);
					break;

				case 68864: // confirm
					VerbDiConfirm verbDiConfirm = null;
					VerbDiResponse verbDiResponse = null;
					verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}
						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;
					}

					// 2 answers with a user cancel, 1 lets the backup continue
					if (bUserCancelBackup) {
						verbDiResponse = new VerbDiResponse((short) 2);
					} else {
						verbDiResponse = new VerbDiResponse((short) 1);
					}

					verbStream = verbDiResponse.getVerb(imGetSessID());
					flushFlag = true;
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;
				case 80384: // new statistics
					VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
					if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}

						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;
					}

					// A new block per statistics verb means the latest report replaces the job's
					// counters. The job is saved after each one.
					statusBlock  = new DccStatusBlock();
					statusBlock.miniStatList = new DFcgLinkedList(false);
					verbDiNewStats.getElements(statusBlock);
					FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.toString());

					// update the job with the new statistics
					bkpJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
					bkpJob.setTotalBytesInspected(statusBlock.totalBytesInspected);
					bkpJob.setTotalBytesTransferred(statusBlock.totalBytes);
					bkpJob.setNetworkTransferRate(statusBlock.transferRate);
					bkpJob.setAggregateTransferRate(statusBlock.aggrTransferRate);

					bkpJob.setObjectsBackedUp(statusBlock.objectsCompleted);
					bkpJob.setObjectsEncrypted(statusBlock.objectsEncrypted);
					bkpJob.setObjectsFailed(statusBlock.objectsFailed);
					bkpJob.setObjectsInspected(statusBlock.objectsExamined);
					bkpJob.setObjectsMarkedInactive(statusBlock.objectsExpired);
					bkpJob.setObjectsRebound(statusBlock.objectsRebound);
					bkpJob.setObjectsSkipped(statusBlock.objectsSkipped);
					bkpJob.setObjectsUpdated(statusBlock.objectsUpdated);

					// get miniStatList
					if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
						// Example: messages "A" and "B" give "A\nB\n". Empty messages are skipped,
						// and if none remain, the earlier status message stays.
						String message = "";
						for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
							DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
							if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
								message += miniStatItem.statusMsg + "\n";
							}
						}
						if (message.length() > 0)
							bkpJob.setBackupStatusMessage(message);
					}

					if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
						bkpJob.setLastErrorMessage(statusBlock.lastErrMsg);
					}

					// save current job into database
					bkpJob = (DefenderBackupVMsJobInfo) dbService.saveDefenderBackupVMsJobInfo(bkpJob);

					break;
				case 68608: // end of transaction
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						FLRTrace.trace(verbDiEndTxn.toString());

						if ( ( rc == -51
								|| rc == -60 ) == false )
						{
							return rc;
						}

						//mark the session as having a communication error
						sessObj.sessCommError = Boolean.valueOf(true);
						return rc;

					}
					rc = verbDiEndTxn.getElements();

					if (bUserCancelBackup) {
						// On cancel, the job is written with zeroed counters and "Canceled". A
						// null result returns -1.
						bkpJob = (DefenderBackupVMsJobInfo) updateDefenderBackupVMsJobInDb(dbService,bkpJob,0L,0L,0.0,0.0,0, 0, 0, 0, 0, 0, 0, 0, "Canceled", (short) 0, true);
						if (bkpJob == null) {
							FLRLog.log(Level.ERROR, (short) -1);
							FLRTrace.trace("Error updating DefenderBackupVMsJobInfo from database, rc=-1");
							return -1;
						}
					}

					done = true;
					break;
				default:
					return 181;
				}
			} while (!done );
		} catch (IOException e) {
			FLRTrace.trace("Got exception="+ e.getMessage());
			// I/O failures become -60 after setting session flag 31, without setting
			// sessCommError.
			FLRLog.log(Level.ERROR, (short) -60, e);
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}

		// Only 0 or 121 from the end of transaction are replaced by the backup response code.
		if (rc == 121 || rc == 0) {
			rc =  verbDiBackupRespRc;
		}
		oldBkpJob.copy(bkpJob);
		FLRTrace.exit(rc);
		return rc;
	}

}
