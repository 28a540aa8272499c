package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imBackupIn;
import COM.ibm.storage.adsm.cadmin.comgui.imBeginBackupRet;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackupResp;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Runs file level backups over the session inherited from IMAbstract and records job, directory
 * and file status through BaClientBackupDao. The cancel and terminate flags are polled between
 * verbs.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI
{
    /**
     * Checked before the first verb, on every reply, in each Confirm reply, and again when the
     * final statuses are set.
     */
    private boolean bUserCancelBaClientBackup = false;
    /**
     * Checked only at the end of each reply loop. It ends the current object's loop after the verb
     * just handled, but it does not stop the object loop. Later objects still start their
     * transactions, and the call then ends with rc 181.
     */
    private boolean bTerminateBaClientOp = false;
    /**
     * Static, so shared by every instance. When false, excluded items are still written as Skipped
     * or counted on their directory.
     */
    private static boolean bOmitExcludedItem = false;

    /*
     ***********************************************************************************
     *                                 FUNCTION
     *                                  backupBaClient
     *
     *     Description: This function does file level backups of the objects
     *                  in the specified objects list, using the default backup
     *                  options, and records the job, directory and file status
     *                  in the database.
     *
     *     Input Parms:
     *                  taskId                  -  id of the task
     *                  objectList              -  objects to back up
     *                  dbService               -  DAO that stores the status info
     *                  backupJob               -  the backup job being run
     *                  defaultBackupOptions    -  default options for the backup operation
     *
     *     Return Value:
     *                  rc: 0 - okay
     *                      101 - canceled by the user
     *                      -60 - communication error
     *                      other - error code
     *
     ***********************************************************************************
     */

    private short backupBaClient(
            String taskId,
            List<BaClientBackupObject> objectList,
            BaClientBackupDao dbService,
            BaClientBackupJobInfo backupJob,
            imBeginBackupRet defaultBackupOptions) {
        short               rc = 0;
        boolean done = false;
        imBackupIn inputData = new imBackupIn();
        DccStatusBlock statusBlock = new DccStatusBlock();
        List<IBaClientFileBackupStatusInfo> fileFailListCache = new ArrayList<IBaClientFileBackupStatusInfo>();

        // The session is checked before any job status is written. On this and every later failure
        // path the job stores the remapped code while the raw rc is returned.
        if ((rc = imCheckSess()) != 0) {
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return rc;
        }

        FLRTrace.entry(objectList);

        /*
         * the backup was canceled by the user
         */
        if (bUserCancelBaClientBackup) {
            backupJob.setStatus("Canceling");
            updateBaClientBackupJobInDb(dbService, backupJob, false);
            for (BaClientBackupObject element : objectList) {
                if (element.getIsDir()) {
                    BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
                    dirStatusInfo.setFilesFailed(0);
                    dirStatusInfo.setObjectsExcluded(0);
                    dirStatusInfo.setStatus("Canceled");
                    dirStatusInfo.setFileItem(element);
                    dbService.saveBackupDirStatusInfo(dirStatusInfo, backupJob);
                } else {
                    BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                    fileStatusInfo.setStatus("Canceled");
                    fileStatusInfo.setFileItem(element);
                    dbService.saveBackupFileStatusInfo(fileStatusInfo, backupJob);
                }
            }
            backupJob.setStatus("Canceled");
            // A cancel seen before any verb is sent stores every object as Canceled and gives the
            // job RC 12. A cancel noticed during processing gets RC 4 instead.
            backupJob.setRC((short) 12);
            updateBaClientBackupJobInDb(dbService, backupJob, true);
            rc = 101;
            return rc;
        }

        /*
         * Main BaClient backup processing loop
         */
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        // One header object is reused to parse every reply of the call.
        VerbHeader verbHeader = new VerbHeader(true, 75008);
        boolean firstStatsNew = true;

        try {
            String altHl = "";
            // With an empty list the loop never runs and rc stays 0 from the session check. The
            // job then ends as Success at 100 percent unless the terminate flag is set.
            int numObjs = objectList.size();
            for (BaClientBackupObject iterBackupObject : objectList) {
                numObjs--;
                done = false;

                /*
                 * initialize the struct
                 */
                inputData.defaultInit();


                /*
                 * FS name case sensitivity
                 */
                inputData.bIsFSCaseSensitive = !sessObj.sessGetBool((short) 63);

                // The same inputData instance is reused for every object. defaultInit runs first
                // on each pass, and these flags are then set explicitly.
                inputData.isEntireFilespace = false;
                inputData.isRootDir = false;
                inputData.dirsOnly = false;
                inputData.filesOnly = false;
                inputData.isSubdirsIncluded = false;
                inputData.driveLetter = iterBackupObject.driveLetter;
                inputData.journaled = false;

                /*
                 * Copy over the flags that will influence the backup operation
                 */
                inputData.compressAlways = defaultBackupOptions.compressAlways;
                inputData.skipNTSecurity = defaultBackupOptions.skipNTSecurity;
                inputData.skipNTPermissions = defaultBackupOptions.skipNTPermissions;
                inputData.tapePrompt = defaultBackupOptions.tapePrompt;
                inputData.compression = defaultBackupOptions.compression;
                inputData.incrSpeed = defaultBackupOptions.incrSpeed;
                inputData.fs = TsmStringUtils.convertUTF8toISO(iterBackupObject.getFilesystem());
                if (iterBackupObject.getIsDir()) {
                    String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();

                    // A directory is sent with path plus name as its high-level part. A non-link
                    // directory adds delimiter plus "*" and includes subdirectories, so the whole
                    // tree is backed up.
                    inputData.hl = TsmStringUtils.convertUTF8toISO(iterBackupObject.getPath() + iterBackupObject.getName());
                    inputData.objectType = 2;
                    if (iterBackupObject.getIsLink()) {
                        inputData.ll = ""; // empty ll since symlink and target are regarded as entities
                        inputData.fullyWildcarded = false;
                        inputData.wildcarded = false;
                        inputData.isSubdirsIncluded = false;
                    } else {
                        inputData.ll = dirDelimiter + "*"; // point to all items in the directory
                        inputData.fullyWildcarded = true;
                        inputData.wildcarded = true;
                        inputData.isSubdirsIncluded = true;
                    }
                    BaClientDirBackupStatusInfo dirStatusInfo = new BaClientDirBackupStatusInfo();
                    dirStatusInfo.setFilesFailed(0);
                    dirStatusInfo.setObjectsExcluded(0);
                    dirStatusInfo.setStatus("Running");
                    dirStatusInfo.setFileItem(iterBackupObject);
                    dbService.saveBackupDirStatusInfo(dirStatusInfo, backupJob);
                } else {
                    inputData.hl = TsmStringUtils.convertUTF8toISO(iterBackupObject.getPath());
                    inputData.ll = TsmStringUtils.convertUTF8toISO(iterBackupObject.getName());
                    inputData.objectType = 1;
                    BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                    fileStatusInfo.setStatus("Running");
                    fileStatusInfo.setFileItem(iterBackupObject);
                    dbService.saveBackupFileStatusInfo(fileStatusInfo, backupJob);
                }

                // The comparison ignores case, and any other value means backupType 0. A null
                // backupType throws NullPointerException, which is not an IOException and so is
                // not caught below.
                if (iterBackupObject.backupType.compareToIgnoreCase("selective") == 0)
                    inputData.backupType = 2;
                else if (iterBackupObject.backupType.compareToIgnoreCase("incrementalByDate") == 0)
                    inputData.backupType = 1;
                else if (iterBackupObject.backupType.compareToIgnoreCase("archive") == 0) {
                    inputData.backupType = 4;
                    inputData.archDescription = iterBackupObject.archiveDescription;
                    inputData.deleteAfterArchive = false;
                    inputData.archSymLink = defaultBackupOptions.archSymLink;
                } else
                    inputData.backupType = 0;

                // numObjs is decremented before this test, so only the last object sends finished
                // = true. With three objects the counter reads 2, 1 and 0, and only the third is
                // marked finished.
                if (numObjs == 0)
                    inputData.finished = true;
                else
                    inputData.finished = false;

                inputData.node = loginData.getLoginID();

                /*
                 * Send off DI_BeginTxn
                 */
                byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
                // flushFlag is a field, not a local. BeginTxn goes out with it false and DI_Backup
                // with it true. The Confirm reply below sends with whatever it holds at that
                // point.
                flushFlag = false;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                    FLRTrace.exit(reMapErrorCodes(rc));
                    return rc;
                }

                /*
                 * Send off DI_Backup
                 */
                VerbDiBackup verbDiBackup = new VerbDiBackup(inputData, (short) 5);
                verbStream = verbDiBackup.getVerb(imGetSessID());
                flushFlag = true;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                    FLRTrace.exit(reMapErrorCodes(rc));
                    return rc;
                }
                /*
                 * Wait for the reply
                 */
                BufferedInputStream inputStream = sessObj.sessRecvVerb();

                /*
                 * Now interact with server based on response
                 */
                do {
                    // if a cancel was requested and the job isn't finished or
                    // already canceling, mark the job as canceling
                    if (bUserCancelBaClientBackup &&
                        !backupJob.getStatus().equalsIgnoreCase("Success") &&
                        !backupJob.getStatus().equalsIgnoreCase("Failed") &&
                        !backupJob.getStatus().equalsIgnoreCase("Canceled") &&
                        !backupJob.getStatus().equalsIgnoreCase("Canceling")) {
                        // Only a job not yet in a final or canceling state is switched, so this
                        // database write happens once rather than on every verb.
                        backupJob.setStatus("Canceling");
                        updateBaClientBackupJobInDb(dbService, backupJob, false);
                    }

                    if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                        // -51 and -60 also flag a communication error on the session; other codes
                        // only fail the job. Any read failure ends the whole call, not just this
                        // object.
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                        FLRTrace.exit(reMapErrorCodes(rc));
                        return rc;
                    }

                    switch (verbHeader.getVerbCode()) {
                        // EndTransaction
                        case 68608: {
                            VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                            if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            rc = verbDiEndTxn.getElements();
                            // A nonzero EndTxn result or a cancel marks the job Failed or
                            // Canceled, but the object loop still moves on. rc keeps this value
                            // into the final evaluation unless a later verb changes it.
                            if (rc != 0 || bUserCancelBaClientBackup) {
                                if (bUserCancelBaClientBackup) {
                                    FLRTrace.trace("VB_DI_EndTxn: operation canceled by server.");
                                    backupJob.setStatus("Canceled");
                                } else {
                                    FLRTrace.trace("VB_DI_EndTxn: txn aborted by server with rc=" + rc);
                                    System.out.println("VB_DI_EndTxn: txn aborted by server with rc=" + rc);
                                    backupJob.setStatus("Failed");
                                }
                                updateBaClientBackupJobInDb(dbService, backupJob, false);
                            }
                            /*
                             * end of a transaction for this object
                             * e.g. when get an EndTxn the backup has finished
                             */
                            done = true;
                            break;
                        }
                        // Confirm
                        case 68864: {
                            VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                            if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }
                            /*
                             * We need to let the server know whether to continue or abort the backup
                             */
                            VerbDiResponse verbDiResponse;
                            // Reply 2 asks the server to abort when the user has canceled, and 1
                            // lets it continue.
                            if (bUserCancelBaClientBackup) {
                                verbDiResponse = new VerbDiResponse((short) 2);
                            } else {
                                verbDiResponse = new VerbDiResponse((short) 1);
                            }
                            verbStream = verbDiResponse.getVerb(imGetSessID());
                            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }
                            break;
                        }
                        // Backup Response.  Handle failed backups and update status
                        // for files in each objects list.
                        case 75264: {
                            VerbDiBackupResp verbDiBackupResp = new VerbDiBackupResp(verbHeader);
                            if ((rc = verbDiBackupResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            rCallBackData bData = new rCallBackData();
                            rc = verbDiBackupResp.getElements(bData);

                            /*
                             * A non-zero rc reports a failed or excluded item
                             */
                            if (rc != 0) {
                                System.out.println("backupBaClient: Got failed file: FS[" + bData.fs + "], HL[" + bData.hl + "], LL["
                                                        + bData.ll + "], RC[" + rc + "]");

                                /*
                                 * For each failed object received in VB_DI_BackupResp
                                 * we have to figure out if the object was a file
                                 * or a directory.  We do not know this right away
                                 * from ADSM Server.  We have to make that determination
                                 * on our own
                                 */
                                BaClientDirBackupStatusInfo dbsi = null;
                                BaClientFileBackupStatusInfo fbsi = null;
                                BaClientDirBackupStatusInfo dbsi2 = null;
                                // The value stored and compared is the response's resultCode, not
                                // the rc from getElements. That rc only decides whether the reply
                                // is handled as a failure.
                                int backupRespRc = verbDiBackupResp.getInt("resultCode");
                                // Result code 185 marks an excluded item. It always adds to the
                                // job's excluded total, even when bOmitExcludedItem then stops it
                                // being recorded. The break leaves only the switch, so the loop
                                // goes on reading the next verb.
                                if (backupRespRc == 185) {
                                    backupJob.setTotalExcludedFiles(backupJob.getTotalExcludedFiles() + 1);
                                    if (bOmitExcludedItem) {
                                        break;
                                    }
                                }
                                // The reply carries no file-or-directory flag. The item is built
                                // as a file from the reply's fs, hl and ll and then matched
                                // against the stored selections.
                                BaClientBackupObject fileInfo = new BaClientBackupObject(bData.fs, bData.hl, bData.ll, false);
                                /*
                                 * First check whether the failed item is a selected directory
                                 */
                                dbsi = getBaClientDirBackupStatusInfo(dbService, backupJob, fileInfo, true, false);
                                // Lookup order is selected directory, then selected file, then
                                // containing directory, and the first match takes the item. A
                                // selection already Failed or Skipped keeps its first result and
                                // later reports leave it untouched.
                                if (dbsi != null) {
                                    /*
                                     * The failed item is a selected directory: record its
                                     * return code and status unless already done
                                     */
                                    if ( !dbsi.getStatus().equalsIgnoreCase("Failed") &&
                                         !dbsi.getStatus().equalsIgnoreCase("Skipped") ) {
                                        FLRTrace.trace("VB_DI_BackupResp: update return code on directory selection");
                                        dbsi.setReturnCode(reMapErrorCodes(backupRespRc));
                                        if(backupRespRc == 185) {
                                            dbsi.setStatus("Skipped");
                                        }
                                        else {
                                            dbsi.setStatus("Failed");
                                        }
                                        dbService.saveBackupDirStatusInfo(dbsi, backupJob);
                                    }
                                }
                                /*
                                 * if no directory matches check if the fbsi is not null then
                                 * this failed item refers to a specific file selected.
                                 */
                                else {
                                    fbsi = getBaClientFileBackupStatusInfo(dbService, backupJob, fileInfo);
                                    if (fbsi != null) {
                                        /*
                                         * Filter out possible duplicates
                                         */
                                        if ( !fbsi.getStatus().equals("Failed") &&
                                             !fbsi.getStatus().equalsIgnoreCase("Skipped") ) {
                                            FLRTrace.trace("VB_DI_BakupResp: update return code on file selection");
                                            fbsi.setReturnCode(reMapErrorCodes(backupRespRc));
                                            if(backupRespRc == 185) {
                                                fbsi.setStatus("Skipped");
                                            }
                                            else {
                                                fbsi.setStatus("Failed");
                                            }
                                            dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                                        }
                                    }
                                    /*
                                     * the failed item is no part of the selection list
                                     * well it could be a file inside a selected dir
                                     * or a file inside a dir inside a selected dir
                                     */
                                    else {
                                        /*
                                         * file inside a dir ?
                                         */
                                        dbsi2 = getBaClientDirBackupStatusInfo(dbService, backupJob, fileInfo, false, false);
                                        if (dbsi2 != null) {
                                            /*
                                             * Check if this failed item has been cached
                                             */
                                            boolean found = false;
                                            for (IBaClientFileBackupStatusInfo element : fileFailListCache) {
                                                BaClientFileBackupStatusInfo fbsi2 = (BaClientFileBackupStatusInfo) element;
                                                BaClientBackupObject f = fbsi2.getFileItem();
                                                // A cached entry counts as the same item when its
                                                // path matches ignoring case and the new name
                                                // contains the cached name.
                                                if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) && fileInfo.getName().contains(f.getName())) {
                                                    found = true;
                                                    break;
                                                }
                                            }

                                            /*
                                             * Add failed item inside containing directory
                                             * if failed item hasn't been cached yet
                                             */
                                            if ( !found ) {
                                                // Each new item changes the directory counters once.
                                                // 185 raises objectsExcluded only. Any other code
                                                // raises filesFailed and sets the directory return
                                                // code to the remapped code.
                                                FLRTrace.trace("VB_DI_BackupResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());
                                                FLRTrace.trace("update failed containing directory(5)");
                                                if(backupRespRc == 185) {
                                                    dbsi2.setObjectsExcluded(dbsi2.getObjectsExcluded() + 1);
                                                }
                                                else {
                                                    dbsi2.setFilesFailed(dbsi2.getFilesFailed() + 1);
                                                    dbsi2.setReturnCode(reMapErrorCodes(backupRespRc));
                                                }
                                                // The record returned by the save is kept, and the
                                                // fail entry below is attached to that record.
                                                dbsi2 = (BaClientDirBackupStatusInfo) dbService.saveBackupDirStatusInfo(dbsi2, backupJob);
                                                /*
                                                 * Create fail item, save it and add it to the cache
                                                 */
                                                String newFs = bData.fs;
                                                String newHl = bData.hl;
                                                BaClientFileBackupStatusInfo fileStatusInfo = new BaClientFileBackupStatusInfo();
                                                fileInfo = new BaClientBackupObject(newFs, newHl, bData.ll, false);
                                                fileStatusInfo.setFileItem(fileInfo);
                                                fileStatusInfo.setReturnCode(reMapErrorCodes(backupRespRc));
                                                FLRTrace.trace(" miniStat file after(3): " + fileStatusInfo.getFileItem().getPath() + "," + fileStatusInfo.getFileItem().getName());
                                                dbService.saveDirBackupFileFailInfo(fileStatusInfo, dbsi2, backupJob);
                                                // Caching the entry keeps a repeated report of the
                                                // same item from counting twice in its directory's
                                                // counters. The cache lives for this call only.
                                                fileFailListCache.add(fileStatusInfo);
                                            }
                                        }
										else {
										    FLRTrace.trace("Failed to match input object with the failed item: " + bData.fs + ",," + bData.hl + "," + bData.ll);
										}
                                    }
                                }
                            }
                            else {
                                /*
                                 * rc == 0
                                 */
                                System.out.println("VB_DI_BackupResp imBackup rc == RCConst.RC_OK, not doing status for it, what does this mean?");
                            }
                            break;
                        }
                        // NewStats
                        case 80384: {
                            /*
                             * uptate the status block based on what is sent from server
                             */
                            VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);

                            if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                                FLRTrace.exit(reMapErrorCodes(rc));
                                return rc;
                            }

                            statusBlock.miniStatList = new DFcgLinkedList(false);
                            verbDiNewStats.getElements(statusBlock);

                            /*
                             * After the first one, NewStats with all fields set to 0
                             * are filtered out so they don't overwrite the job progress
                             */
                            if (firstStatsNew
                                    || statusBlock.objectsExamined != 0 || statusBlock.objectsCompleted != 0 || statusBlock.objectsFailed != 0
                                    || statusBlock.totalBytesInspected != 0 || statusBlock.totalBytes != 0) {
                                backupJob.setTotalFiles(statusBlock.objectsExamined);
                                backupJob.setTotalCompletedFiles(statusBlock.objectsCompleted);
                                backupJob.setTotalFailedFiles(statusBlock.objectsFailed);
                                backupJob.setTotalBytes(statusBlock.totalBytesInspected);
                                backupJob.setTotalBytesTransferred(statusBlock.totalBytes);
                                long percentage = 0;
                                if (statusBlock.totalBytesInspected > 0) {
                                    // Example: 50 bytes transferred of 200 inspected gives 25.
                                    // When nothing has been inspected the percentage stays 0,
                                    // which also avoids a division by zero.
                                    percentage = (statusBlock.totalBytes * 100) / statusBlock.totalBytesInspected;
                                    if (percentage > 100) {
                                        // A ratio above 100 means more bytes were transferred than
                                        // inspected. It is held at 98 while examined objects
                                        // exceed completed plus failed plus expired, so the job
                                        // never shows as complete with objects unaccounted for.
                                        // Otherwise it is capped at 100.
                                        if (statusBlock.objectsExamined > (statusBlock.objectsCompleted + statusBlock.objectsFailed + statusBlock.objectsExpired)) {
                                            percentage = 98;
                                        }
                                        else {
                                            percentage = 100;
                                        }
                                    }
                                    // A negative ratio is shown as 0.
                                    if (percentage < 0) {
                                        percentage = 0;
                                    }
                                }
                                backupJob.setPercentComplete((int) percentage);
                                dbService.saveBackupJobInfo(backupJob);
                            }
                            // firstStatsNew belongs to the whole call, not to one object. Only the
                            // very first NewStats of the job is stored when all its fields are
                            // zero; later all-zero ones are ignored.
                            firstStatsNew = false;
                            break;
                        }
                        default: {
                            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
                            FLRTrace.exit(reMapErrorCodes(rc));
                            // Any verb code not handled above fails the job and returns 181, the
                            // same code a terminated operation ends with.
                            return 181;
                        }
                    }
                } while (!done && !bTerminateBaClientOp); // done means end of the object transaction so get out of loop
            }
        } catch (IOException e) {
            String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
            Date trDate = new Date();
            stampedString = stampedString.concat(trDate.toString());
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            // An I/O error during any verb ends the call with -60, the communication error code.
            // Session flag 31 is set before the job is marked failed.
            sessObj.sessSetBool((short) 31, true);
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return -60;
        }

        /*
         * rc 121 counts as success
         */
        if (rc == 121) {
            rc = 0;
        }

        /*
         * a terminated operation ends with an error code
         */
        if (bTerminateBaClientOp) {
            // This also replaces an rc of 0. A terminated run therefore takes the failure branch
            // at the end, after the per-object statuses are written.
            rc = 181;
        }

        boolean someFailures = false;
        /*
         * Update the DB based on failures encountered this time around for each object
         */
        for (BaClientBackupObject element : objectList) {
            BaClientDirBackupStatusInfo dbsi = getBaClientDirBackupStatusInfo(dbService, backupJob, element, true, true);
            if (dbsi != null) {
                /*
                 * Files in the directory failed,
                 * change status
                 */
                if (dbsi.getFilesFailed() != 0) {
                    // Only a directory with failed files marks the job as having failures. A
                    // directory failed through its own return code does not.
                    someFailures = true;
                    dbsi.setStatus("Failed");
                }
                /*
                 * The directory didn't fail but canceled
                 * change status to canceled and set its return code
                 */
                else if (bUserCancelBaClientBackup) {
                    dbsi.setReturnCode(4);
                    dbsi.setStatus("Canceled");
                }
                /*
                 * Check return code from failed item
                 */
                else if (dbsi.getReturnCode() != 0) {
                    dbsi.setStatus("Failed");
                }
                /*
                 * The item succeeded
                 */
                else if (rc == 0) {
                    dbsi.setReturnCode(0);
                    dbsi.setStatus("Success");
                }
                /*
                 * Commit the changes to the DB
                 */
                dbService.saveBackupDirStatusInfo(dbsi, backupJob);
            }
            else {
                // Rebuilt as a file from the selection's filesystem, path and name, matching how
                // file statuses are looked up during the replies.
                BaClientBackupObject fileInfo = new BaClientBackupObject(element.getFilesystem(), element.getPath(), element.getName(), false);
                BaClientFileBackupStatusInfo fbsi = getBaClientFileBackupStatusInfo(dbService, backupJob, fileInfo);
                if (fbsi != null) {
                    short frRC = fbsi.getReturnCode();
                    /*
                     * There is a failed item
                     * check return code
                     */
                    if (frRC != 0 && frRC != 101 && frRC != 185) {
                        someFailures = true;
                        fbsi.setStatus("Failed");
                    }
                    /*
                     * Check if the item or the operation was canceled
                     */
                    else if (frRC == 101 || bUserCancelBaClientBackup) {
                        fbsi.setStatus("Canceled");
                    }
                    /*
                     * The item was excluded
                     */
                    else if (frRC == 185) {
                        fbsi.setStatus("Skipped");
                    }
                    else if (rc == 0) {
                        fbsi.setStatus("Success");
                    }
                    /*
                     * Commit the changes to the DB
                     */
                    dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                }
            }
        }
        // rc 101 also lands here. The job RC is 8 for failures, 4 for a cancel (returned as 101),
        // and 0 for success, which also forces 100 percent.
        if (rc == 0 || rc == 101) {

            // Example: 10 examined, 8 completed, 1 failed and 3 excluded give a sum of 12, so the
            // total is raised to 12. The total is never lowered here.
            long sumOfAllObjects = backupJob.getTotalCompletedFiles() + backupJob.getTotalFailedFiles() + backupJob.getTotalExcludedFiles(); 
            if (backupJob.getTotalFiles() < sumOfAllObjects) {
                backupJob.setTotalFiles(sumOfAllObjects);
            }

            if (someFailures) {
                backupJob.setStatus("Failed");
                backupJob.setRC((short) 8);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
            } else if (bUserCancelBaClientBackup) {
                backupJob.setStatus("Canceled");
                backupJob.setRC((short) 4);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
                rc = 101;
            } else {
                backupJob.setStatus("Success");
                backupJob.setRC((short) 0);
                backupJob.setPercentComplete(100);
                updateBaClientBackupJobInDb(dbService, backupJob, true);
            }
        } else {
            setBaClientBackupJobToFailed(reMapErrorCodes(rc), dbService, backupJob);
            FLRTrace.exit(reMapErrorCodes(rc));
            return rc;
        }
        return rc;
    }

}
