package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryIn;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesIn;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesRet;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiDirEntryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetDirEntries;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientArchiveInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.BaClientDirEntryInfo;
import com.ibm.flr.api.models.BaClientLocalDirEntryInfo;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.WindowsReparseUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class DSMAPI extends IMAbstract implements IDSMAPI {

    /**
     * method <b>queryDirEntries</b>
     * <p>Function: Find all directories/files at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryDirEntries(String nodename, String filespace, short fsId, short codePage, String path, boolean inactive,
            List<BaClientDirEntryInfo> results) {
        FLRTrace.trace("Begin Dir/Files Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path);

        // When the CAD status is not OK, no query runs, results are left untouched, and that
        // status is returned.
        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for dirs/files initiated.");
            rcObj.setRCAndMapMsg(imQueryDirEntries(nodename, filespace, fsId, codePage, path, inactive, results));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query dirs/files failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for dirs/files success.");
            }
        }
        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>imQueryDirEntries</b>
     * <p>Function: Get DSMVerbs to query the specified path within a filespace.</p>
     */
    private short imQueryDirEntries(String nodename, String filespace, short fsId, short codePage, String path, boolean inactive,
            List<BaClientDirEntryInfo> results) {
        FLRTrace.entry(new Object[] { nodename, filespace, path, inactive });
        short rc = 0;
        boolean done = false;

        // A null node or filespace returns 109 before the session is checked or any verb is sent.
        if (nodename == null || filespace == null) {
            return 109;
        }

        // A failing session check is not final. The CAD status is read again, and if it is OK the
        // query goes ahead with rc reset to 0.
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            } else {
                rc = 0;
            }
        }

        // Define DSMVerbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        imBackQryIn inputData = new imBackQryIn();

        inputData.hl = path;
        // The low-level name is the session's directory delimiter followed by "*", so the query
        // covers the entries directly under path.
        String dirdelim = Character.valueOf(sessObj.sessGetChar((short) 58)).toString();
        inputData.ll = dirdelim + "*";
        inputData.nodeName = nodename;
        inputData.objType = 5;
        inputData.fsName = filespace;
        inputData.fsID = fsId;
        inputData.codePage = codePage;
        inputData.owner = sessObj.sessGetString((short) 39);
        // An empty owner from the session is replaced by "*", the same owner the archive query
        // always uses.
        if (inputData.owner.equals("")) {
            inputData.owner = "*";
        }
        // Inactive queries use object state 255; otherwise only state 1 is requested. queryBackups
        // always passes 255.
        inputData.objState = (inactive ? (short) 255 : (short) 1);
        inputData.defunct = 1;
        inputData.ordering = 1;
        inputData.copyGroup = 0;
        inputData.mgmtClass = 0;
        inputData.isNas = false;
        // Name matching is case-insensitive only on Windows.
        inputData.bIsFSCaseSensitive = (!ConfigUtils.isWindows());
        inputData.bIsMacHfsFS = true;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        VerbHeader verbHeader = new VerbHeader(true, 122688);

        imBackQryRet outputData = null;

        try {

            // Begin transaction

            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());

            // flushFlag is an inherited field, not a local. The begin-transaction verb goes out
            // with it false, and only the query verb that follows sets it true before the reply
            // stream is read.
            flushFlag = false;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Back Query

            verbStream = verbDiBackQry.getVerb(imGetSessID());

            // The confirm response later in the loop reuses this field, so it is still true when
            // that response is sent.
            flushFlag = true;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // Reads verbs until the end-transaction verb arrives. Confirms are answered, and each
            // query response adds one entry. Entries already added stay in results when the loop
            // returns early with an error.
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    // Return codes -51 and -60 mark the session as having a communication error
                    // before returning. Other nonzero codes return without touching the session.
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68864:
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());
                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }
                    break;

                case 70656:
                    VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                    if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    // A new imBackQryRet is made for each response, so entries never share output
                    // fields. sysObjType is copied from the request before the response elements
                    // are read into it.
                    outputData = new imBackQryRet();
                    outputData.sysObjType = inputData.sysObjType;
                    verbDiBackQryResp.getElements(outputData);

                    BaClientDirEntryInfo dirEntryInfo = new BaClientDirEntryInfo();
                    dirEntryInfo.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
                    dirEntryInfo.setFsId(outputData.fsID);
                    dirEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                    dirEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                    dirEntryInfo.setReparseTag(outputData.reparseTag);
                    dirEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);
                    
                    // if it's reparse point, get the reparse tag description
                    if (outputData.bIsWindowsReparsePoint) {
                    	String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                    	dirEntryInfo.setReparseDescription(reparseDesc);
                    }

                    // Only objType 2 marks a directory; every other type is reported as a file.
                    if (outputData.objType == 2) {
                        dirEntryInfo.setIsDir(true);
                    } else {
                        dirEntryInfo.setIsDir(false);
                    }

                    // A negative fileSizeLo holds the low 32 bits as an unsigned value
                    if (outputData.fileSizeLo >= 0) {
                        // A non-negative low word is added as is. For example, hi 2 and lo 5 give
                        // 2 * 4294967296 + 5 = 8589934597.
                        dirEntryInfo.setSize(((long) outputData.fileSizeHi) * 0x100000000L + (long) outputData.fileSizeLo);
                    } else {
                        // Adding 0x100000000 undoes the sign of the low word. For example,
                        // fileSizeHi 1 and fileSizeLo -1 give 4294967296 + 4294967296 - 1 =
                        // 8589934591 bytes.
                        dirEntryInfo.setSize(((long) outputData.fileSizeHi) * 0x100000000L + 0x100000000L + (long) outputData.fileSizeLo);
                    }

                    // Determine if entry is a link or not
                    if (outputData.bIsWindowsReparsePoint) {
                    	// For reparse points, only these two tag values count as links; every
                    	// other tag is reported as not a link, whatever its type bits hold.
                    	if ((outputData.reparseTag == -1610612733)||
                    		(outputData.reparseTag == -1610612724)) {
                    		dirEntryInfo.setIsLink(true);
                    	} else {
                    		dirEntryInfo.setIsLink(false);
                    	}
                    } else {
                    	int typeVal = 0;
                        // The two objInfo bytes are joined with index 16 as the high byte and
                        // index 17 as the low byte into one type value.
                        typeVal = (((int) outputData.objInfo[16]) << 8) | ((int) outputData.objInfo[17]);

                        // Retrieve type field
                        if ((typeVal & 0x38 & ~8) != 0) {
                            dirEntryInfo.setIsLink(true);
                        } else {
                            dirEntryInfo.setIsLink(false);
                        }
                    }

                    results.add(dirEntryInfo);
                    break;

                case 68608:
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    // The final rc comes from the end-transaction verb, not from the individual
                    // responses.
                    rc = verbDiEndTxn.getElements();

                    done = true;

                    break;
                default:
                    // An unexpected verb code ends the query with 181. Entries appended before it
                    // remain in results.
                    return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }

        // A final return code of 121 is treated as success
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * method <b>queryLocalDirEntries</b>
     * <p>Function: Find all directories/files at the specified path for the specific filespace, for a local node</p>
     */
    @Override
    public RCObject queryLocalDirEntries(String node, String fileSystem, String path, List<BaClientLocalDirEntryInfo> results,
            boolean dirsOnly) {
        FLRTrace.trace("Begin Local Dir/Files Query for node: " + node + ", filesystem: " + fileSystem + ", path: " + path
                + ", dirsOnly: " + dirsOnly);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for local dirs/files initiated.");
            rcObj.setRCAndMapMsg(imQueryLocalDirEntries(node, fileSystem, path, results, dirsOnly));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query local dirs/files failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for local dirs/files success.");
            }
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>imQueryLocalDirEntries</b>
     * <p>Function: Get DSMVerbs to query the specified path within a filespace.</p>
     */
    private short imQueryLocalDirEntries(String nodename, String filesystem, String path, List<BaClientLocalDirEntryInfo> results,
            boolean dirsOnly) {
        FLRTrace.entry(new Object[] { nodename, filesystem, path, dirsOnly });
        short rc = 0;
        boolean done = false;

        // Define DSMAPI inputData
        imDirEntriesIn inputData = new imDirEntriesIn();
        inputData.dirsOnly = dirsOnly;
        inputData.filesOnly = false;
        // Both wildcard flags are set with an empty low-level name, so every entry under path is
        // returned, limited only by dirsOnly.
        inputData.subdirObjs = 2;
        inputData.fs = filesystem;
        inputData.hl = path;
        inputData.ll = "";
        inputData.isWildcarded = true;
        inputData.isFullyWildcarded = true;

        // The input data is filled before this check, but a null node or filesystem still returns
        // 109 before any verb is sent.
        if (nodename == null || filesystem == null) {
            return 109;
        }

        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            } else {
                rc = 0;
            }
        }

        // Define DSMVerbs
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiGetDirEntries verbDiGetDirEntries = new VerbDiGetDirEntries(inputData, (short) 5);
        // One response verb object is reused for every entry. Each entry gets its own
        // imDirEntriesRet, so entries never share output fields.
        VerbDiDirEntryResp verbDiDirEntryResp = new VerbDiDirEntryResp();
        VerbHeader verbHeader = new VerbHeader(true, 73472);

        try {
            // Begin transaction
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());

            flushFlag = false;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            // Get directory entries
            verbStream = verbDiGetDirEntries.getVerb(imGetSessID());

            flushFlag = true;

            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            VerbDiResponse verbDiResponse;
            VerbDiEndTxn verbDiEndTxn;
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 68864:
                    VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                    if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    verbDiResponse = new VerbDiResponse((short) 1);
                    verbStream = verbDiResponse.getVerb(imGetSessID());

                    if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                        return rc;
                    }
                    break;

                case 73472:
                    if ((rc = verbDiDirEntryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    imDirEntriesRet outputData = new imDirEntriesRet();
                    verbDiDirEntryResp.getElements(outputData);

                    BaClientLocalDirEntryInfo dirEntryInfo = new BaClientLocalDirEntryInfo();
                    dirEntryInfo.setFileSystem(TsmStringUtils.convertISOtoUTF8(outputData.fs));
                    dirEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                    dirEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                    dirEntryInfo.setReparseTag(outputData.reparseTag);
                    dirEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);

                    // if it's reparse point, get the reparse tag description
                    if (outputData.bIsWindowsReparsePoint) {
                    	String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                    	dirEntryInfo.setReparseDescription(reparseDesc);
                    }
                    
                    // dirsOnly is forced on, so the empty-directory flag is always filled in
                    dirsOnly = true;
                    if (dirsOnly) {
                        dirEntryInfo.setIsDirEmpty(outputData.dirEmpty);
                        // A volume mount point is always reported as empty, overriding the
                        // dirEmpty value from the response.
                        if (outputData.retAttrib.bVolMountPoint
                                || (outputData.retAttrib.d != null && outputData.retAttrib.d.bVolMountPoint)) {
                            dirEntryInfo.setIsDirEmpty(true);
                        }
                    }
                    // File is a directory or files
                    if ((outputData.retAttrib.type & 7) == 2) {
                        dirEntryInfo.setIsDir(true);
                        dirEntryInfo.setIsStub(false);
                    } else {
                        // setIsStub is called only for directories (false) and for type-1 entries
                        // in migration state 2 (true); every other entry leaves the stub flag as
                        // BaClientLocalDirEntryInfo starts it.
                        if ((outputData.retAttrib.type & 7) == 1) {
                        	byte attribMap0 = outputData.retAttrib.objInfo[18];
                            // The migration state is bits 3 and 4 of objInfo[18]; state 2 marks a
                            // stub. For example, a byte of 0x10 gives (0x10 >> 3) & 3 = 2.
                            byte migrState = (byte) ((attribMap0 >> 3) & 3);
                            if (migrState == 2){
                                dirEntryInfo.setIsStub(true);
                            }
                        }
                    }

                    // Determine if entry is a link or not
                    if (outputData.bIsWindowsReparsePoint) {
                    	// For reparse points, only these two tag values count as links; the type
                    	// bits in retAttrib are not consulted.
                    	if ((outputData.reparseTag == -1610612733)||
                    		(outputData.reparseTag == -1610612724)) {
                    		dirEntryInfo.setIsLink(true);
                    	} else {
                    		dirEntryInfo.setIsLink(false);
                    	}
                    } else {
                        // 0x38 & ~8 is 0x30, so only bits 4 and 5 of retAttrib.type mark a link.
                        // This is the same test queryDirEntries applies to its objInfo type value.
                        if ((outputData.retAttrib.type & 0x38 & ~8) != 0) {
                            dirEntryInfo.setIsLink(true);
                        } else {
                            dirEntryInfo.setIsLink(false);
                        }
                    }

                    // The size is taken directly from retAttrib.fileSize, unlike queryDirEntries,
                    // which rebuilds it from two 32-bit halves.
                    dirEntryInfo.setFileSize(outputData.retAttrib.fileSize);
                    String isoDate = null;
                    isoDate = FlrDateUtils.timeToISOFormat(outputData.retAttrib.fileModified);
                    dirEntryInfo.setMtime(isoDate);

                    results.add(dirEntryInfo);
                    break;

                case 68608:
                    verbDiEndTxn = new VerbDiEndTxn(verbHeader);

                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }

                        return rc;
                    }

                    rc = verbDiEndTxn.getElements();
                    done = true;
                    break;

                default:
                    return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, e);
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }

        // A final return code of 121 is treated as success
        if (rc == 121) {
            rc = 0;
        }

        FLRTrace.exit(rc);
        return rc;
    }

    /**
     * method <b>queryArchiveDescriptions</b>
     * <p>Function: Find all the archive descriptions.</p>
     */
    @Override
    public RCObject queryArchiveDescriptions(String nodeName, String archDescription, String codePage,
            ArrayList<BaClientArchiveDescriptionData> archDescList, ArrayList<BaClientArchiveInfo> archInfoList,
            FlrSessionManager.queryArchivePackageStatus qArchPkgStatus) {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for archive description information.");

        // Unlike the other queries, a failed connection here is traced with its message before the
        // status is returned.
        RCObject qryRcObject = new RCObject(getCADStatus());

        if (qryRcObject.isOK()) {
            FLRTrace.trace("Connection OK, query filespace initiated.");

            short rc = imQueryArchiveDescriptionInfo(nodeName, archDescription, codePage, archDescList, archInfoList, qArchPkgStatus);
            qryRcObject.setRCAndMapMsg(rc);

            if (!qryRcObject.isOK()) {
                FLRTrace.trace("Query Archive Description failure: DSM Message: " + qryRcObject.toString());
                FLRLog.log(Level.ERROR, qryRcObject.getRC());
            } else {
                FLRTrace.trace("Query archive description success.");
            }
        } else {
            FLRTrace.trace("Connection failed, query abort." + qryRcObject.getMsg());
        }

        FLRTrace.exit(qryRcObject);

        return qryRcObject;
    }

    /**
     * method <b>queryArchiveObjects</b>
     * <p>Function: Find all archive objects at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryArchiveObjects(String nodename, String archiveDesc, short fsId, short codePage, String path, String filename,
            List<BaClientArchiveObjectInfo> results) {
        FLRTrace.trace("Begin Archive Query for node: " + nodename + ", Archive Description: " + archiveDesc + ", path: " + path
                + ", file name: " + filename);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for archive objects initiated.");

            short rc = 0;
            imArchQryIn inputData = new imArchQryIn();
            // These two dates are shared by the insertion and expiration bounds, so both ranges
            // run from minus to plus infinity and no date filter applies.
            Date minusInfDate = new Date();
            Date plusInfDate = new Date();
            DDateUtils.dateSetMinusInfinite(minusInfDate);
            DDateUtils.dateSetPlusInfinite(plusInfDate);
            inputData.fsID = fsId;
            inputData.codePage = codePage;
            inputData.descr = archiveDesc;
            inputData.hl = path;
            inputData.ll = filename;
            inputData.objType = 5;
            // Owner is always "*" here; the session owner is not consulted as it is in
            // imQueryDirEntries.
            inputData.owner = "*";
            inputData.copyGroup = 0;
            inputData.mgmtClass = 0;
            inputData.ordering = 1;
            inputData.defunct = 1;
            inputData.insDateLowerBound = minusInfDate;
            inputData.insDateUpperBound = plusInfDate;
            inputData.expDateLowerBound = minusInfDate;
            inputData.expDateUpperBound = plusInfDate;
            // Case sensitivity follows the platform, the same as the backup query.
            if (ConfigUtils.isWindows()) {
                inputData.bIsFSCaseSensitive = false;
            } else {
                inputData.bIsFSCaseSensitive = true;
            }
            inputData.bIsMacHfsFS = true;
            rc = imQueryArchiveObjects(nodename, inputData, results);
            rcObj.setRCAndMapMsg(rc);
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query archive objects failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for archive objects success.");
            }
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * method <b>queryBackups</b>
     * <p>Function: Find all backups at the specified path for the specific filespace, for a node</p>
     */
    @Override
    public RCObject queryBackups(String nodename, String filespace, short fsId, short codePage, String path, String filename,
            List<BaClientBackupObjectInfo> results) {
        FLRTrace.trace("Begin Backups Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path + ", file name: "
                + filename);

        RCObject rcObj = new RCObject(getCADStatus().getRC());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query for backups initiated.");
            // Object state 255 is always passed here, unlike queryDirEntries, where it depends on
            // the inactive flag.
            rcObj.setRCAndMapMsg(imQueryBackups(nodename, filespace, fsId, codePage, path, filename, (short) 255, results));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query backups failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, rcObj.getRC());
            } else {
                FLRTrace.trace("Query for backups success.");
            }
        }

        FLRTrace.exit(rcObj);

        return rcObj;
    }

}
