package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.cadmin.comgui.clientOptions;
import COM.ibm.storage.adsm.cadmin.comgui.imBeginBackupRet;
import COM.ibm.storage.adsm.shared.comgui.corrCEntry_t;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetCorrTable;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileSystemInfo;
import com.ibm.flr.api.models.BaClientFsInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.csv.VerbDiCorrTableEntry;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.rest.api.BaClientResource;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Every query here follows one exchange: send a begin-transaction verb unflushed, send the request
 * verb with a flush, then read verbs until an end-transaction verb arrives. Confirm verbs met
 * along the way must be answered before the server goes on.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

    /**
     * Appends one BaClientFsInfo per filespace response verb to data and never clears it, so on an
     * early return the entries already added stay in the list. A null list returns 109 before the
     * session is touched.
     */
    private short imQueryFilespaces(String nodeName, ArrayList<BaClientFsInfo> data) {
        FLRTrace.entry();
        short rc = 0;
        boolean done = false;

        if (data == null) {
            // we were passed a null data object!
            return 109;
        }

        // check the session, if needed
        if ((rc = imCheckSess()) != 0) {
            // A failing session check alone does not abort. Only a CAD status that is not OK ends
            // the query with its rc; otherwise rc is reset to 0 and the query goes ahead.
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            rc = 0;
        }

        // build the begin and query verbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();

        imBackQryIn inputData = new imBackQryIn();
        inputData.vssType = 101;
        inputData.fsName = "*";     // pattern for what we're looking for
        inputData.hl = "*";         // pattern for what we're looking for
        inputData.ll = "\\*";       // pattern for what we're looking for
        inputData.nodeName = nodeName; // could be local node or a different node (FROM)
        inputData.objType = 255; // pattern for what we're looking for
        inputData.owner = sessObj.sessGetString((short) 39);
        // An empty owner from the session would match only objects with no owner, so it is widened
        // to "*".
        if (inputData.owner.equals("")) { // no owner set, match any owner
            inputData.owner = "*";
        }

        inputData.objState = 255; // pattern for what we're looking for
        inputData.defunct = 1;      // yes, we want defunct objects, if they exist
        inputData.ordering = 0;     // not relevant for what we're querying
        inputData.sysObjType = Integer.MIN_VALUE;
        inputData.requestToken = "NODETAIL_FSONLY";
        inputData.backupDest = 3;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        // The header is primed with the same verb code the switch handles as a filespace response.
        VerbHeader verbHeader = new VerbHeader(true, 70656);
        imBackQryRet outputData = null;

        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // Unflushed so the begin verb is held and goes out together with the query verb, which
            // the next send flushes. flushFlag is a field, and the confirm reply further down
            // reuses whatever value it holds then (true here).
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag = true;		// flush out the contained verb sequence
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // receive the response
            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // process the data
            do {
                // Only -60 and -51 set the session comm error flag. Every nonzero rc returns the
                // same value either way.
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if ((rc == -60) || (rc == -51)) {
                        sessObj.sessCommError = true; // set comm error flag
                        return rc;
                    }

                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                // Each of these verbs carries exactly one filespace, so the loop keeps reading
                // after adding it.
                case 70656:
                    // verify header and length
                    VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                    if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(),
                            imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    outputData = new imBackQryRet();
                    // Copied before getElements, which receives the output object with this field
                    // already set.
                    outputData.sysObjType = inputData.sysObjType;
                    verbDiBackQryResp.getElements(outputData);

                    // Now that we have a filespace to process copy it
                    // into the outputList for the client to access
                    BaClientFsInfo fileSpace = new BaClientFsInfo();
                    fileSpace.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
                    fileSpace.setFsId(outputData.fsID);
                    fileSpace.codePageInternal = outputData.objType;
                    fileSpace.setCodePage(BaClientResource.codePageToString(outputData.objType));

                    // sanity check!!!  If both of these are zero, we've got a problem
                    if ((fileSpace.getFsId() == 0) && (fileSpace.getFileSpace().isEmpty())) {
                        return 181;
                    }

                    fileSpace.setFileSpaceType(TsmStringUtils.convertISOtoUTF8(outputData.displayStr));

                    // add this filespace to the array list
                    data.add(fileSpace);

                    break;
                case 68608:
                    // verify header and length
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }

                        return rc;
                    }

                    // The end-transaction rc becomes the method's result, and this is the only
                    // place the loop is told to stop.
                    rc = verbDiEndTxn.getElements();
                    done = true; // set flag to exit loop
                    break; // and exit the switch statement
                case 68864:
                    // verify header and length
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();

                    if ((rc = verbDiConfirm.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }

                        return rc;
                    }

                    // we need to send a response to the confirm we just got
                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }

                    break;
                // Any verb code other than the ones handled ends the query with 181 at once.
                default:
                    return 181;
                }
            } while (!done);

        } catch (IOException e) {
            // An I/O failure is reported as -60, the same code a comm error gives, after logging
            // and setting session flag 31.
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        // An end-transaction rc of 121 is treated as success.
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    @Override
    public RCObject queryLocalFileSystems(String nodeName, ArrayList<BaClientFileSystemInfo> data) {

        FLRTrace.entry();

        FLRTrace.trace("Starting query for local file systems.");

        RCObject qryRcObject = new RCObject(getCADStatus());
        if (!qryRcObject.isOK()) {
            FLRTrace.trace("Connection failed, query abort." + qryRcObject.getMsg());
            FLRTrace.exit(qryRcObject);
            return qryRcObject;
        }

        FLRTrace.trace("Connection OK, query local file systems initiated.");
        // Passed through as fsQueryType to select which file systems the correlation table query
        // returns.
        short ctLOCAL = 1;
        short ctNETWORK = 2;

        // first get the local file systems
        qryRcObject.setRCAndMapMsg(imQueryLocalFileSystems(nodeName, data, ctLOCAL));
        if (!qryRcObject.isOK()) {
            FLRTrace.trace("Query local file systems failure: DSM Message: " + qryRcObject.toString());
            FLRLog.log(Level.ERROR, qryRcObject.getRC());
        } else {
            FLRTrace.trace("Query local file systems success.");
        }

        // The network query runs only off Windows and appends to the same list as the local query.
        // The RCObject returned holds the rc of the last query run, so a local failure is visible
        // only in the log.
        if (!ConfigUtils.isWindows()) {
            qryRcObject.setRCAndMapMsg(imQueryLocalFileSystems(nodeName, data, ctNETWORK));
            if (!qryRcObject.isOK()) {
                FLRTrace.trace("Query network file systems failure: DSM Message: " + qryRcObject.toString());
                FLRLog.log(Level.ERROR, qryRcObject.getRC());
            } else {
                FLRTrace.trace("Query network file systems success.");
            }
        }

        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }

    /**
     * Same exchange as the filespace query, but the request is a correlation table query for every
     * file system ("*") of the given type. Results are appended to data, and null data returns
     * 109.
     */
    private short imQueryLocalFileSystems(String nodeName, ArrayList<BaClientFileSystemInfo> data, short fsQueryType) {

        FLRTrace.entry();

        short rc = 0;
        boolean done = false;
        byte tableType = 1; // backup/archive
        String fsName = "*";	// get all file systems

        // Always 0 for this query.
        final int tocSecToken = 0; // ignore!!

        if (data == null) {
            return 109;
        }

        // check the session, if needed
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            rc = 0;
        }

        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiGetCorrTable verbDiGetCorrTable = new VerbDiGetCorrTable(tableType, nodeName, (short) 5,
                fsName, fsQueryType, tocSecToken);

        // One entry parser is reused for every entry verb; a fresh corrCEntry_t is filled for
        // each, so no field carries over between entries.
        VerbDiCorrTableEntry verbDiCorrTableEntry = new VerbDiCorrTableEntry();

        VerbHeader verbHeader = new VerbHeader(true, 71168);

        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiGetCorrTable.getVerb(imGetSessID());
            flushFlag = true;		// flush out the contained verb sequence
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Let's receive it!
            BufferedInputStream inputStream = sessObj.sessRecvVerb();
            do {
                // get the header of the incoming verb
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if ((rc == -60) ||
                            (rc == -51)) {
                        sessObj.sessCommError = true; // set comm error flag
                        return rc;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68608:
                    // verify header and length
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    rc = verbDiEndTxn.getElements();
                    done = true; // set flag to exit loop
                    break; // and exit the switch statement
                case 68864:
                    // verify header and length
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    // we need to send a response to the confirm we just got
                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }

                    break;
                case 71168:

                    // verify header and length
                    if ((rc = verbDiCorrTableEntry.setVerb(inputStream,
                            verbHeader.getLength(), imGetSessID())) != 0) {
                        if ((rc == -60) ||
                                (rc == -51)) {
                            sessObj.sessCommError = true; // set comm error flag
                            return rc;
                        }
                        return rc;
                    }

                    corrCEntry_t clientCorrEntry = new corrCEntry_t();
                    verbDiCorrTableEntry.getElements(clientCorrEntry);

                    // Entries neither available nor aliased are skipped silently and do not change
                    // rc.
                    if (clientCorrEntry.isAvailable || clientCorrEntry.isAliased) {
                        // build the file system info data object
                        BaClientFileSystemInfo fileSystem = new BaClientFileSystemInfo();

                        fileSystem.setFileSystemName(TsmStringUtils.convertISOtoUTF8(clientCorrEntry.fsName));
                        // The delimiter and drive letter are single characters turned into
                        // one-character strings.
                        fileSystem.setDirDelimiter(String.valueOf(clientCorrEntry.dirDelimiter));
                        fileSystem.setDriveLetter(String.valueOf(clientCorrEntry.driveLetter));
                        fileSystem.setFileSystemType(clientCorrEntry.fsType);
                        fileSystem.setIsRemote(clientCorrEntry.isRemote);

                        data.add(fileSystem);
                    }
                    break;
                default:
                    return 181;
                }
            } while (!done);

        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * Steps run in order: CAD status, sign-on, backup option defaults, then the backup. The first
     * failing step returns its rc. The backup's own rc is returned as is, and the success trace is
     * written whatever it holds.
     */
    @Override
    public RCObject doBaClientBackup(String taskId, List<BaClientBackupObject> objectList,
            String client, String nodeId, String nodeAdminId, String password,
            BaClientBackupDao backupDao, BaClientBackupJobInfo backupJob) {

        FLRTrace.entry(objectList);

        FLRTrace.trace("Starting backup ... ");

        RCObject backupBaClientRCObject = new RCObject(getCADStatus());
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client backup abort." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client backup initiated.");

        backupBaClientRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client backup abort." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client backup initiated.");

        imBeginBackupRet backupOptionDefaults = new imBeginBackupRet();
        backupBaClientRCObject.setRC(getBackupOptionsFromAgent(backupOptionDefaults));
        if (!backupBaClientRCObject.isOK()) {
            FLRTrace.trace("Error getting backup options from the agent." + backupBaClientRCObject.getMsg());
            return backupBaClientRCObject;
        }
        FLRTrace.trace("Successfully obtained backup option settings from the Agent.");

        backupBaClientRCObject.setRC(backupBaClient(taskId, objectList, backupDao, backupJob, backupOptionDefaults));

        FLRTrace.trace("BA Client backup success.");

        FLRTrace.exit(backupBaClientRCObject);
        return backupBaClientRCObject;
    }

    /**
     * Signs on to the BA client, reads the restore options from the agent,
     * sets the replace option from the overwrite flag and restores the given objects.
     *
     * @return the result of the restore
     */
    @Override
    public RCObject doBaClientRestore(String taskId, List<BaClientRestoreObject> objectList,
            String client, String nodeId, String nodeAdminId, String password,
            RestoreDao restoreDao, RestoreJobInfo restoreJob,
            boolean overwrite, String restoreType) {

        FLRTrace.entry(objectList);

        FLRTrace.trace("Starting restore ... ");

        RCObject restoreBaClientRCObject = new RCObject(getCADStatus());
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client restore initiated.");

        restoreBaClientRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Connection failed, BA Client restore abort." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Connection OK, BA Client restore initiated.");

        clientOptions restoreOptions = new clientOptions();
        restoreBaClientRCObject.setRC(getRestoreOptionsFromAgent(restoreOptions));
        if (!restoreBaClientRCObject.isOK()) {
            FLRTrace.trace("Error obtaining client restore options from agent." + restoreBaClientRCObject.getMsg());
            return restoreBaClientRCObject;
        }
        FLRTrace.trace("Successfully obtained client restore options from agent.");

        // Replace is set here, after the agent's options are read, so the overwrite flag always
        // wins over the agent's setting.
        if (overwrite) {
            restoreOptions.replace = 4;
        } else {
            restoreOptions.replace = 3;
        }

        restoreBaClientRCObject.setRC(restoreBaClient(taskId, objectList, restoreDao, restoreJob, restoreOptions, restoreType));
        FLRTrace.trace("BA Client restore success.");

        FLRTrace.exit(restoreBaClientRCObject);
        return restoreBaClientRCObject;
    }

    /**
     * Picks, among the job's files, those whose path equals the selected path ignoring case and
     * whose name is contained in the selected name (case-sensitive). The longest such name wins,
     * and on a tie the earlier entry stays. Example: selected "report.txt.bak" with entries
     * "report" and "report.txt" gives "report.txt". Returns null when nothing matches.
     */
    private BaClientFileBackupStatusInfo getBaClientFileBackupStatusInfo(BaClientBackupDao dbService,
            BaClientBackupJobInfo rstJob, BaClientBackupObject fileInfo) {

        BaClientFileBackupStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientFileBackupStatusInfo> list = dbService.getBackupFilesFromJobInfo(rstJob);
        for (IBaClientFileBackupStatusInfo element : list) {
            BaClientFileBackupStatusInfo fbsi = (BaClientFileBackupStatusInfo) element;
            BaClientBackupObject f = fbsi.getFileItem();
            // set the result if the paths are the same and the file name is a subset of the
            // full selected object name.
            if ((f.getPath().equalsIgnoreCase(fileInfo.getPath())) &&
                (fileInfo.getName().contains(f.getName()))) {
                if (result != null) {
                    // take the match with the longest file name
                    if (result.getFileItem().getName().length() < fbsi.getFileItem().getName().length()) {
                        result = fbsi;
                    }
                } else {
                    result = fbsi;
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }

    /**
     * With exactMatch, returns the first entry whose path and name both equal the selected ones
     * ignoring case. Otherwise it returns the first entry, in list order, for which the selected
     * path starts with entry path + entry name joined directly (case-sensitive). Example: entry
     * path "/data/", name "logs" matches a selected path "/data/logs/2024/". getFailedItems is
     * passed straight to the DAO. Returns null when nothing matches.
     */
    private BaClientDirBackupStatusInfo getBaClientDirBackupStatusInfo(BaClientBackupDao dbService,
            BaClientBackupJobInfo rstJob, BaClientBackupObject fileInfo, boolean exactMatch,
            boolean getFailedItems) {

        BaClientDirBackupStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientDirBackupStatusInfo> list = dbService.getBackupDirectoriesFromJobInfo(rstJob, getFailedItems);
        for (IBaClientDirBackupStatusInfo element : list) {
            BaClientDirBackupStatusInfo dbsi = (BaClientDirBackupStatusInfo) element;

            BaClientBackupObject f = dbsi.getFileItem();

            if (exactMatch) {
                if ((f.getPath().equalsIgnoreCase(fileInfo.getPath())) &&
                        (f.getName().equalsIgnoreCase(fileInfo.getName()))) {
                    result = dbsi; // exact match
                    break; // found it
                }
            } else { // parent directory is fine as well
                // No delimiter is added between path and name, so the entry's path must already
                // end with one for the prefix to line up.
                if (fileInfo.getPath().startsWith(f.getPath() + f.getName())) {
                    result = dbsi;
                    break; // found it
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }

    /**
     * For an alternate restore only names are compared and the path is ignored. A pass with
     * filenameEquals runs first, and only if it finds nothing does a pass with filenameContains
     * run; each takes the first hit in list order. Otherwise the path must satisfy filenameEquals
     * and the name filenameContains, and the longest matching name wins as in the backup lookup.
     * Returns null when nothing matches.
     */
    private BaClientFileRestoreStatusInfo getBaClientFileRestoreStatusInfo(RestoreDao dbService,
            RestoreJobInfo rstJob, BaClientRestoreObject fileInfo, boolean alternateRestore) {

        BaClientFileRestoreStatusInfo result = null;

        FLRTrace.entry(fileInfo);

        List<IBaClientFileRestoreStatusInfo> list = dbService.getBaClientRestoreFilesFromJobInfo(rstJob);
        if (alternateRestore) {
            // First we do the search for complete matching file names
            for (IBaClientFileRestoreStatusInfo element : list) {
                BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                BaClientRestoreObject f = frsi.getFileItem();
                // check file name if this is an alternate restore.
                if (filenameEquals(fileInfo.getName(), f.getName())) {
                    result = frsi;
                    break;
                }
            }
            if (result == null) {
                // try partial file names
                for (IBaClientFileRestoreStatusInfo element : list) {
                    BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                    BaClientRestoreObject f = frsi.getFileItem();
                    if (filenameContains(fileInfo.getName(), f.getName())) {
                        result = frsi;
                        break;
                    }
                }
            }
        } else {
            for (IBaClientFileRestoreStatusInfo element : list) {
                BaClientFileRestoreStatusInfo frsi = (BaClientFileRestoreStatusInfo) element;
                BaClientRestoreObject f = frsi.getFileItem();
                // set the result if the paths are the same and the file name is a subset of the
                // full selected object name.
                if ((filenameEquals(f.getPath(), fileInfo.getPath())) &&
                        (filenameContains(fileInfo.getName(), f.getName()))) {
                    if (result != null) {
                        // take the match with the longest file name
                        if (result.getFileItem().getName().length() < frsi.getFileItem().getName().length()) {
                            result = frsi;
                        }
                    } else {
                        result = frsi;
                    }
                }
            }
        }
        FLRTrace.exit(result);

        return result;
    }
}
