package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestoreResp;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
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
import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.DefenderRestoreVMJobInfo;
import com.ibm.flr.db.dao.DefenderRestoreVMDao;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Runs a Defender VM restore over the session inherited from IMAbstract and records its progress
 * in a DefenderRestoreVMJobInfo row. The cancel flag is per instance, so one DSMAPI object tracks
 * one restore at a time.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {
    private boolean bUserCancelRestoreVM = false;

    /**
     * Overwrites every progress field of the job and sets the end time only when done. The result
     * is whatever save returns, which may be null.
     */
    private IDefenderRestoreVMJobInfo updateDefenderRestoreVMJobInDb(DefenderRestoreVMDao restoreVMDao, DefenderRestoreVMJobInfo restoreVMJob, Long totalBytesInspected, Long totalBytesTransferred, Double networkTransferRate, Double aggregateTransferRate, int objectsCompleted, int objectsFailed, int objectsInspected, String message, short rc, boolean done) {
        IDefenderRestoreVMJobInfo persistedRestoreVMJobInfo;
        restoreVMJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
        restoreVMJob.setTotalBytesTransferred(totalBytesTransferred);
        restoreVMJob.setNetworkTransferRate(networkTransferRate);
        restoreVMJob.setAggregateTransferRate(aggregateTransferRate);
        restoreVMJob.setObjectsCompleted(objectsCompleted);
        restoreVMJob.setObjectsFailed(objectsFailed);
        restoreVMJob.setObjectsInspected(objectsInspected);
        restoreVMJob.setStatus(message);
        restoreVMJob.setRC(rc);
        if (done) {
            restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        }
        persistedRestoreVMJobInfo = restoreVMDao.saveDefenderRestoreVMJobInfo(restoreVMJob);

        return persistedRestoreVMJobInfo;
    }

    /**
     * Saves the job as it is and adds an end time only when done.
     */
    private IDefenderRestoreVMJobInfo updateDefenderRestoreVMJobInDb(DefenderRestoreVMDao restoreVMDao, DefenderRestoreVMJobInfo restoreVMJob, boolean done) {
        if (done) {
            restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
        }
        IDefenderRestoreVMJobInfo persistedRestoreVMJobInfo = restoreVMDao.saveDefenderRestoreVMJobInfo(restoreVMJob);
        return persistedRestoreVMJobInfo;
    }

    @Override
    public void setDefenderRestoreVMCancel(boolean bCancel, DefenderRestoreVMJobInfo rvmJob, DefenderRestoreVMDao dbService) {
        this.bUserCancelRestoreVM = bCancel;
        // Writes status Canceling with rc 0 and sets every counter, byte total and rate to zero.
        rvmJob = (DefenderRestoreVMJobInfo) updateDefenderRestoreVMJobInDb(dbService, rvmJob, 0L, 0L, 0.0, 0.0, 0, 0, 0, "Canceling", (short) 0, false);
        // A failed save is only logged. The cancel flag stays set.
        if (rvmJob == null) {
            FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
            FLRTrace.trace("Error updating RestoreVMJobInfo from database, rc=-1");
        }
    }

    @Override
    public RCObject doDefenderRestoreVM(DefenderRestoreRequest restoreRequest, DefenderRestoreVMDao dbService, DefenderRestoreVMJobInfo rvmJob, String nodeName, String hypervisorType, String client, String nodeId, String nodeAdminId, String password) {
        FLRTrace.entry();
        FLRTrace.trace("Starting backup for VM :" + restoreRequest.getVmName());
        short rc = 0;
        // Sign-on happens only when the CAD status is OK. Otherwise the RCObject built from that
        // status is returned as it is.
        RCObject restoreVMRCObject = new RCObject(getCADStatus());
        if (restoreVMRCObject.isOK()) {
            FLRTrace.trace("Connection OK, Defender VM restore initiated.");
            restoreVMRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
            if (restoreVMRCObject.isOK()) {
                FLRTrace.trace("Connection OK, BA Client defender restore initiated.");
                rvmJob.setVmName(restoreRequest.getVmName());
                rvmJob.setBackupId(restoreRequest.getBackupId());
                rvmJob.setNewVmName(restoreRequest.getNewVmName());
                rvmJob.setVmRestoreType(restoreRequest.getVmRestoreType());
                rvmJob.setDatacenter(restoreRequest.getDatacenter());
                rvmJob.setDatastore(restoreRequest.getDatastore());
                rvmJob.setHost(restoreRequest.getHost());
                // The VM counts as inspected before the restore starts, even if the restore then
                // fails.
                rvmJob.setObjectsInspected(rvmJob.getObjectsInspected() + 1);
                // The job's current byte total is the base that every stats update adds to.
                rc = imDefenderRestoreVM(restoreRequest, dbService, rvmJob, rvmJob.getTotalBytesTransferred(), nodeName, hypervisorType);
                // From here on, counters are set on the instance returned by save. The end time is
                // persisted together with them below.
                rvmJob = (DefenderRestoreVMJobInfo) dbService.saveDefenderRestoreVMJobInfo(rvmJob);
                restoreVMRCObject.setRCAndMapMsg(rc);
                // 124 from the backup lookup gets the no-VMs message instead of the mapped one.
                if (rc == 124) {
                    rvmJob.setObjectsFailed(rvmJob.getObjectsFailed() + 1);
                    restoreVMRCObject.setRC(rc);
                    restoreVMRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMs_on_Server);
                } else {
                    restoreVMRCObject.setRCAndMapMsg(rc);
                }
                // A restore that returns 0 after cancel was requested is stored as Canceled with
                // rc 12, not as Success.
                if (rc == 0) {
                    rvmJob.setRestoreVMStatusMessage("");
                    if (!this.bUserCancelRestoreVM) {
                        rvmJob.setObjectsCompleted(rvmJob.getObjectsCompleted() + 1);
                        rvmJob.setStatus("Success");
                        rvmJob.setRC((short) 0);
                    } else {
                        rvmJob.setObjectsFailed(rvmJob.getObjectsFailed() + 1);
                        rvmJob.setStatus("Canceled");
                        rvmJob.setRC((short) 12);
                    }
                } else {
                    FLRTrace.trace("Restore error rc=" + rc);
                    rvmJob.setObjectsFailed(rvmJob.getObjectsFailed() + 1);
                    rvmJob.setStatus("Failed");
                    rvmJob.setRC(rc);
                    // An error message already stored from the server's stats is kept. Only an
                    // empty one is filled from the rc mapping.
                    if (rvmJob.getLastErrorMessage() == null || rvmJob.getLastErrorMessage().isEmpty()) {
                        rvmJob.setLastErrorMessage(restoreVMRCObject.getMsg());
                    }
                }
                // This final save sets the end time. Its return value is not used.
                updateDefenderRestoreVMJobInDb(dbService, rvmJob, true);
                FLRTrace.exit(Short.valueOf(rc));
                return restoreVMRCObject;
            }
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreVMRCObject.getMsg());
            return restoreVMRCObject;
        }
        FLRTrace.trace("Connection failed, Defender VM restore abort." + restoreVMRCObject.getMsg());
        return restoreVMRCObject;
    }

    /*
     * imDefenderRestoreVM: Send a DefenderRestoreVM request, wait for a
     * response.
     */
    private short imDefenderRestoreVM(DefenderRestoreRequest restoreRequest, DefenderRestoreVMDao dbService, DefenderRestoreVMJobInfo rvmJob, long totalBytes, String nodeName, String hypervisorType) {
        FLRTrace.entry();
        FLRTrace.trace("Starting restore for VM :" + restoreRequest.getVmName());
        short rc = 0;
        boolean done = false;
        short verbDiBackupRespRc = 0;
        DccStatusBlock statusBlock = null;
        imRestoreIn restoreData = new imRestoreIn();
        List<DefenderQueryVmObjectInfo> vmBackupList = new ArrayList<>();
        DefenderQueryVmObjectInfo backup = null;
        // rvmJob may be swapped for the instance returned by each save. oldJob keeps the caller's
        // object so the final state can be copied back into it.
        DefenderRestoreVMJobInfo oldJob = rvmJob;
        rc = imQueryVm(restoreRequest.getVmName(), nodeName, hypervisorType, vmBackupList);
        if (rc == 0) {
            if (vmBackupList.size() != 0) {
                // The first backup whose id matches is used.
                for (DefenderQueryVmObjectInfo backupInfo : vmBackupList) {
                    if (backupInfo.getBackupId() == restoreRequest.getBackupId()) {
                        backup = backupInfo;
                        break;
                    }
                }
                if (backup == null) {
                    rc = 124;
                    FLRTrace.trace("Cannot find the vm backup for restore.");
                }
            } else {
                rc = 124;
                FLRTrace.trace("Cannot find the vm backup for restore.");
            }

        } else {
            FLRTrace.trace("Error when querying vm backup for restore. rc=" + rc);
        }
        // 124 means no backup with the requested id was found. The caller gives it its own
        // message.
        if (rc != 0 || backup == null) {
            return rc;
        } else {
            VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            this.flushFlag = false;
            // The begin-transaction verb goes out with flushFlag false. Only the restore verb
            // below sets it to true.
            if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                return rc;
            }
            restoreData.nodeName = nodeName;
            restoreData.fs = backup.fs;
            restoreData.hl = backup.hl;
            restoreData.ll = backup.ll;
            restoreData.destination = "";
            // The match ignores case, and hypervisorType must not be null. Any value other than
            // vmware or hyperv leaves hypervisorType and restoreType at their imRestoreIn
            // defaults.
            if (hypervisorType.equalsIgnoreCase("vmware")) {
                restoreData.hypervisorType = 1;
                restoreData.restoreType = 36;
            }
            if (hypervisorType.equalsIgnoreCase("hyperv")) {
                restoreData.hypervisorType = 2;
                restoreData.restoreType = 48;
            }
            restoreData.vmAutoStart = 2;
            restoreData.dsmObjectType = 1;
            restoreData.finished = true;
            restoreData.fsID = (int) backup.getFsId();
            // Long.rotateRight by 32 moves the high word into the low 32 bits, and the int cast
            // keeps them. For backupId 0x0000000500000007 this gives versIdHi 5 and versIdLo 7.
            restoreData.versIdHi = (int) Long.rotateRight(backup.getBackupId(), 32);
            // Masking with ~0L keeps every bit, so the int cast alone picks the low 32 bits.
            restoreData.versIdLo = (int) (backup.getBackupId() & ~0L);
            restoreData.restoreOrder1 = 0;
            restoreData.restoreOrder2 = 0;
            restoreData.restoreOrder3 = 0;
            restoreData.restoreOrder4 = 0;
            restoreData.restoreOrder5 = 0;
            restoreData.objState = 2;
            restoreData.objInfo = backup.objInfo;
            restoreData.fullyWildcarded = false;
            restoreData.wildcarded = false;
            restoreData.procSubDirs = 2;
            restoreData.restEntireFileSpace = false;
            restoreData.restoreVolInfo = false;
            restoreData.replaceFile = 4;
            restoreData.overwrite = 2;
            restoreData.restoreIfNewer = true;
            restoreData.dirsOnly = false;
            restoreData.filesOnly = false;
            restoreData.preservePath = 0;
            restoreData.pitDate = new Date();
            // The result of dateSetMinusInfinite is not used, so it changes the Date in place.
            // Each date field therefore gets its own new Date.
            DDateUtils.dateSetMinusInfinite(restoreData.pitDate);
            restoreData.skipNTSecurity = false;
            restoreData.skipNTPermissions = false;
            restoreData.tapePrompt = false;
            restoreData.description = null;
            restoreData.restHives = 0;
            restoreData.restoreRegistry = false;
            restoreData.regActivate = false;
            restoreData.imageSizeHi = 0;
            restoreData.imageSizeLo = 0;
            restoreData.imageIncremental = false;
            restoreData.imageDeleteFiles = false;
            restoreData.imageInsertDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.imageInsertDate);
            restoreData.objectSetName = "";
            restoreData.bsIsLocal = false;
            restoreData.objType = 0;
            restoreData.groupType = 0;
            restoreData.groupObjIdHi = 0;
            restoreData.groupObjIdLo = 0;
            restoreData.baseObjInfo = null;
            restoreData.baseRestoreOrder1 = 0;
            restoreData.baseRestoreOrder2 = 0;
            restoreData.baseRestoreOrder3 = 0;
            restoreData.baseRestoreOrder4 = 0;
            restoreData.baseRestoreOrder5 = 0;
            // insDate is parsed from the backup's ISO date string.
            restoreData.insDate = FlrDateUtils.timeFromISOFormat(backup.getBackupDate());
            restoreData.isGroupLeader = false;
            restoreData.tocSetToken = 0;
            restoreData.nlsMsgId = 0;
            restoreData.groupPathName = "";
            restoreData.wasType = 0;
            restoreData.wasInstanceName = "";
            restoreData.bIsWasFile = false;
            restoreData.bActivatedb = false;
            restoreData.bApplyLogs = false;
            restoreData.actionType = 0;
            restoreData.domCfgPath = "";
            restoreData.optFilePath = "";
            restoreData.qryRespData = null;
            restoreData.backDelType = 0;
            restoreData.virtualFS = "";
            restoreData.vituralHL = "";
            restoreData.eventType = 0;
            restoreData.requestToken = backup.requestToken;
            restoreData.vssBitMap = 0;
            restoreData.vssRMSList = "";
            restoreData.vssRestOpts = "";
            restoreData.fromDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.fromDate);
            restoreData.toDate = new Date();
            DDateUtils.dateSetMinusInfinite(restoreData.toDate);
            restoreData.isFromToSet = false;
            restoreData.bIsFSCaseSensitive = false;
            restoreData.bIsMacHfsFS = false;
            restoreData.bLockGroup = false;
            restoreData.bIsolateGroup = false;
            restoreData.altDb2DbName = "";
            restoreData.altDb2DbPath = "";
            restoreData.altDb2DbLogPath = "";
            restoreData.altDb2DbContPath = "";
            restoreData.bInplace = false;
            restoreData.owner = "";
            restoreData.bInstantRestore = false;
            // Null destination fields in the request are sent as empty strings.
            restoreData.vmDataStore = restoreRequest.getDatastore() == null ? "" : restoreRequest.getDatastore();
            restoreData.vmName = restoreRequest.getNewVmName() == null ? "" : restoreRequest.getNewVmName();
            restoreData.vmDataCenter = restoreRequest.getDatacenter() == null ? "" : restoreRequest.getDatacenter();
            restoreData.vmIscsiPort = 0;
            restoreData.vmIscsiAdapter = "";
            restoreData.vmIscsiServerIp = "";
            restoreData.vmTmpDataStore = "";
            restoreData.vmDiskProvision = 2;
            restoreData.veBackupNode = "";
            restoreData.vmOsType = "";
            restoreData.vmExportFs = "";
            restoreData.vmExportParams = "";
            restoreData.vmActualFsName = "";
            restoreData.vmHost = restoreRequest.getHost() == null ? "" : restoreRequest.getHost();
            restoreData.vmMountPoint = "";
            restoreData.vmMountTag = "";
            restoreData.vmMountId = 0;
            restoreData.vmMountUser = "";
            restoreData.vmMountPassword = "";
            restoreData.vmMountType = "";
            restoreData.vmMountInitiatingHost = "";
            restoreData.vmMountBrowserHost = "";
            VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short) 5);
            verbStream = verbDiRestore.getVerb(imGetSessID());
            this.flushFlag = true;
            FLRTrace.trace("Sending verbDiRestore");
            if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                return rc;
            } else {
                try {
                    BufferedInputStream inputStream = this.sessObj.sessRecvVerb();
                    VerbHeader verbHeader = new VerbHeader(true, 71936);
                    // Reads server verbs until end of transaction. The only other ways out are
                    // return statements, and each of them skips the copy into oldJob.
                    while (true) {
                        // Any non-zero header parse result ends the restore. -51, -60 and 181 also
                        // mark the session as having a communication error.
                        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                            FLRTrace.trace("Response received");
                            if (rc == -51 || rc == -60 || rc == 181) {
                                this.sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        switch (verbHeader.getVerbCode()) {
                            case 68608:
                                /*
                                 * End of transaction
                                 */
                                VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                                if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    FLRTrace.trace(verbDiEndTxn.toString());
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    // The end-transaction result is kept in rc, and done stops the
                                    // read loop after the switch.
                                    rc = verbDiEndTxn.getElements();
                                    done = true;
                                    break;
                                }
                            case 68864:
                                /*
                                 * Got a confirmation
                                 */
                                VerbDiConfirm verbDiConfirm = null;
                                VerbDiResponse verbDiResponse = null;
                                verbDiConfirm = new VerbDiConfirm();
                                if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    // The cancel flag is read at every confirmation. Once it is
                                    // set, the server gets 2 instead of 1 as the answer.
                                    if (this.bUserCancelRestoreVM) {
                                        verbDiResponse = new VerbDiResponse((short) 2);
                                    } else {
                                        verbDiResponse = new VerbDiResponse((short) 1);
                                    }
                                    verbStream = verbDiResponse.getVerb(imGetSessID());
                                    this.flushFlag = true;
                                    if ((rc = this.sessObj.sessSendVerb(this.flushFlag, verbStream)) != 0) {
                                        return rc;
                                    }
                                }
                                break;
                            case 72192:
                                /*
                                 * Handle restore response
                                 */
                                FLRTrace.trace("got VB_DI_RestoreResp back");

                                class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
                                    public VerbDiRestoreRespWrapper() {
                                        super();
                                    }
                                }
                                VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
                                // The restore status is not returned here. It is held in
                                // verbDiBackupRespRc and applied once the transaction ends.
                                rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
                                rCallBackData rcd = new rCallBackData();
                                verbDiBackupRespRc = v.getElements(rcd);
                                FLRTrace.trace("VB_DI_RestoreResp returned rc " + verbDiBackupRespRc);
                                break;
                            case 80384:
                                /*
                                 * Stats
                                 */
                                VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
                                if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                    if (rc == -51 || rc == -60) {
                                        this.sessObj.sessCommError = true;
                                        return rc;
                                    } else {
                                        return rc;
                                    }
                                } else {
                                    statusBlock = new DccStatusBlock();
                                    statusBlock.miniStatList = new DFcgLinkedList(false);
                                    verbDiNewStats.getElements(statusBlock);
                                    FLRTrace.trace(Level.TRACE, "completed: " + statusBlock.toString());
                                    rvmJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
                                    // totalBytes is the job's total before this restore started,
                                    // so each stats verb replaces the total rather than adding to
                                    // it. With a start of 1000 and stats of 500 then 800, the job
                                    // shows 1500 and then 1800.
                                    rvmJob.setTotalBytesTransferred(totalBytes + statusBlock.totalBytes);
                                    rvmJob.setNetworkTransferRate(statusBlock.transferRate);
                                    rvmJob.setAggregateTransferRate(statusBlock.aggrTransferRate);
                                    // The non-empty mini-stat messages are joined, each followed
                                    // by a newline. An earlier message is replaced only when at
                                    // least one entry has text.
                                    if (statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
                                        String message = "";
                                        for (int i = 0; i < statusBlock.miniStatList.GetNumItems(); i++) {
                                            DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
                                            if (miniStatItem.statusMsg != null && miniStatItem.statusMsg.length() > 0) {
                                                message += miniStatItem.statusMsg + "\n";
                                            }
                                        }
                                        if (message.length() > 0) {
                                            rvmJob.setRestoreVMStatusMessage(message);
                                        }
                                    }
                                    // An empty lastErrMsg leaves the previously stored error
                                    // message in place.
                                    if (statusBlock.lastErrMsg != null && statusBlock.lastErrMsg.length() > 0) {
                                        rvmJob.setLastErrorMessage(statusBlock.lastErrMsg);
                                    }
                                }
                                // Each progress update is saved while the restore is still
                                // running. Only the successful parse path reaches this line.
                                rvmJob = (DefenderRestoreVMJobInfo) dbService.saveDefenderRestoreVMJobInfo(rvmJob);
                                break;
                            default:
                                // An unexpected verb code ends the restore with 181 and does not
                                // wait for end of transaction.
                                return 181;
                        }
                        if (done) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // An IOException while reading is reported as -60, the same code the parse
                    // paths treat as a communication error.
                    FLRTrace.trace("Got exception=" + e.getMessage());
                    FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
                    this.sessObj.sessSetBool((short) 31, true);
                    return -60;
                }
            }
        }
        // A restore response status replaces an end-transaction rc of 0 or 121. If no restore
        // response arrived, verbDiBackupRespRc is still 0, so 121 turns into success.
        if (rc == 121 || rc == 0) {
            rc = verbDiBackupRespRc;
        }
        // Only reached after a normal end of transaction. Every early return skips this copy, so
        // the caller's object then holds only the changes made to it before the first save.
        oldJob.copy(rvmJob);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

}
