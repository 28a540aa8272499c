package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesRet;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiDirEntryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbDiSearchLocalFS;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import COM.ibm.storage.adsm.shared.csv.imSearchLocalFS;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchObjectInfo;
import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.api.dsm.data.VmObjInfo;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.WindowsReparseUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.syrerio.tsm.ve.util.TsmDateTime;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Session-based queries against the server. Each one sends a begin transaction and an
 * unflushed-then-flushed request, then reads verbs until an end transaction arrives. Confirms are
 * answered along the way and result verbs are collected.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

    /**
     * LocalFileSystem search.
     *
     * @param  fileSystem the filesystem
     * @param  searchObjList the list to return search results to
     * @param  request the request to process
     * @param  searchStatus the status of the search
     * @return the return code
     */
    private short imSearchLocalFileSystem(String fileSystem,
                                 List<BaClientSearchObjectInfo> searchObjList,
                                 BaClientSearchLocalFileSystemsRequest request,
                                 BaClientSearchLocalFileSystemResult searchStatus) {
        String nodeName = loginData.getLoginID();
        String dirdelim = Character.valueOf(sessObj.sessGetChar((short)58)).toString();
        short rc = 0;

        FLRTrace.entry(new Object[]{nodeName, fileSystem, request.getStartPath(),
                request.getStartPath(), request.getType(), request.getFilterOnDate(),
                request.getBeginDate(), request.getEndDate(), request.getSubDir()});
        boolean done = false;

        /*
         * Set imSearchLocalFS parms per request
         */
        imSearchLocalFS inputData = new imSearchLocalFS();

        // Objtype
        String type = request.getType();
        // Type matching ignores case, and any value other than FILE or DIR returns both kinds.
        // Type and search string must be non-null, because both are read before the null checks
        // below.
        if (type.equalsIgnoreCase("FILE")) {
            inputData.filesOnly = true;
            inputData.dirsOnly = false;
            inputData.traverseSubdirs = true;
        }
        else if (type.equalsIgnoreCase("DIR")) {
            inputData.dirsOnly = true;
            inputData.filesOnly = false;
            inputData.traverseSubdirs = true;
        }
        else {
            inputData.dirsOnly = false;
            inputData.filesOnly = false;
            inputData.traverseSubdirs = true;
        }

        // Subdir
        if (!request.getSubDir()) {
            // This must follow the type block, which always sets traverseSubdirs to true.
            // Otherwise a request without subdirectories would still traverse them.
            inputData.traverseSubdirs = false;
        }

        // Filesystem
        inputData.fs = fileSystem;

        // Startdir
        inputData.startdir = request.getStartPath();

        // Searchstring
        if (request.getSearchString().startsWith(dirdelim)) {
            // The pattern always starts with the session's directory delimiter. A search string
            // without one gets it prepended, so "*.txt" becomes delimiter plus "*.txt".
            inputData.pattern = (request.getSearchString());
        }
        else {
            inputData.pattern = dirdelim + request.getSearchString();
        }

        // BeginDate / EndDate
        if (request.getFilterOnDate().equalsIgnoreCase("MOD")) {
            FLRTrace.trace("Request to filter on MOD Date. Set searchMask to 1");
            inputData.searchMask = 0x01;
            // Begin and end must be date-only text, because the time and UTC marker are appended
            // here. The window runs from 07:00:00 UTC on the begin day to 06:59:59 UTC on the end
            // day. Any filter value other than MOD leaves searchMask and both dates unset.
            Date beginDateTime = TsmDateTime.parseJSONDateTime(request.getBeginDate().concat("T07:00:00.000Z"));
            Date endDateTime = TsmDateTime.parseJSONDateTime(request.getEndDate().concat("T06:59:59.000Z"));
            inputData.searchDate1 = beginDateTime;
            inputData.searchDate2 = endDateTime;
        }
        
        //searchLimit
        inputData.confirms = 5;
        // The limit is narrowed to short, so it passes unchanged only within 0 to 32767.
        inputData.maxSearchResults = (short)request.getSearchLimit();

        /*
         * Send BeginTxn and query ds to the server
         */
        if (nodeName != null && fileSystem != null && searchObjList != null) {
             // check session and reconnect if necessary
            if ((rc = imCheckSess()) != 0) {
                FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
                // A failing session check is not final. Only a CAD status that is not OK ends the
                // search; otherwise the search continues with rc reset.
                RCObject rcObj = new RCObject(getCADStatus());
                if (!rcObj.isOK()) {
                    searchStatus.setStatusRC(rcObj.getRC());
                    searchStatus.setSearchStatus("FAILED");
                    return rcObj.getRC();
                }
                /*
                 * Ensure rc is 0 if CAD is restarted.
                 */
                rc = 0;
            }
            VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
            VerbDiSearchLocalFS verbDiSearchLocalFS = new VerbDiSearchLocalFS(inputData);
            VerbDiDirEntryResp verbDiDirEntryResp = new VerbDiDirEntryResp();
            VerbHeader verbHeader = new VerbHeader(true, 73472);

            try {
                // send begin transaction
                byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
                flushFlag = false;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    searchStatus.setStatusRC(rc);
                    searchStatus.setSearchStatus("FAILED");
                    return rc;
                }

                // send the search parms
                verbStream = verbDiSearchLocalFS.getVerb(imGetSessID());
                // The begin transaction above goes out unflushed and is sent together with this
                // flushed request. flushFlag is a field and stays true, so the confirm responses
                // in the loop are flushed as well.
                flushFlag = true;
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    searchStatus.setStatusRC(rc);
                    searchStatus.setSearchStatus("FAILED");
                    return rc;
                }
                // receive the search results
                BufferedInputStream inputStream = sessObj.sessRecvVerb();
                do {
                    // get the client header
                    if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                        // Only codes -51 and -60 flag the session as having a communication error.
                        // Other parse failures end the search without setting it.
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        searchStatus.setStatusRC(rc);
                        searchStatus.setSearchStatus("FAILED");
                        return rc;
                    }

                    // respond according to verb type
                    switch (verbHeader.getVerbCode()) {
                        case 73472 :
                            if ((rc = verbDiDirEntryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }

                            // copy the returned data from the sess buffer to the instance
                            imDirEntriesRet outputData = new imDirEntriesRet();
                            verbDiDirEntryResp.getElements(outputData);
                            // process the data
                            BaClientSearchObjectInfo searchEntryInfo = new BaClientSearchObjectInfo();
                            searchEntryInfo.setFileSystem(TsmStringUtils.convertISOtoUTF8(outputData.fs));
                            searchEntryInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
                            searchEntryInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
                            searchEntryInfo.setReparseTag(outputData.reparseTag);
                            searchEntryInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);
                            // A reparse description is set only for Windows reparse points.
                            if (outputData.bIsWindowsReparsePoint) {
                                String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
                                searchEntryInfo.setReparseDescription(reparseDesc);
                            }
                            /*
                             * Check for symlink and/or mount point:
                             * check reparseTag, then the attributes.
                             */
                            if (outputData.bIsWindowsReparsePoint) {
                                // mount point or symbolic link reparse tag
                                if (outputData.reparseTag == 0xA0000003 ||
                                        outputData.reparseTag == 0xA000000C) {
                                    searchEntryInfo.setIsLink(true);
                                }
                                else {
                                    searchEntryInfo.setIsLink(false);
                                }
                            } else {
                                // 0x38 & ~8 is 0x30, so only bits 0x10 and 0x20 mark a link here.
                                // A type of 0x08 alone is not a link, and 0x18 is.
                                if ((outputData.retAttrib.type & 0x38 & ~8) != 0) {
                                    searchEntryInfo.setIsLink(true);
                                }
                                else {
                                    searchEntryInfo.setIsLink(false);
                                }
                            }
                            // Only a low three-bit type of 2 counts as a directory. Everything
                            // else, links included, is reported as a file with size and stub
                            // state.
                            if ((outputData.retAttrib.type & 7) == 2) {
                                searchEntryInfo.setType("DIR");
                            }
                            else {
                                searchEntryInfo.setType("FILE");
                                byte attribMap0 = outputData.retAttrib.objInfo[18];
                                // Bits 3 and 4 of the attribute byte hold the migration state, and
                                // only state 2 marks a stub. For example, 0x10 gives (0x10 >> 3) &
                                // 3 = 2, a stub, while 0x18 gives 3, not a stub. The mask also
                                // drops any sign bits from the shift. isStub is only ever set true
                                // here, never false.
                                byte migrState = (byte) ((attribMap0 >> 3) & 3);
                                if (migrState == 2) {
                                    searchEntryInfo.setIsStub(true);
                                }
                            }
                            searchEntryInfo.setSize(outputData.retAttrib.fileSize);
                            String isoDate = null;
                            isoDate = FlrDateUtils.timeToISOFormat(outputData.retAttrib.fileModified);
                            searchEntryInfo.setTimeStamp(isoDate);
                            searchObjList.add(searchEntryInfo);
                            // This mutates the caller's request, so afterwards it holds the unused
                            // part of the limit. maxSearchResults was copied before the loop, so
                            // this search is not shortened by it.
                            request.setSearchLimit(request.getSearchLimit()-1);
                            break;
                        case 68864 :
                            VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                            if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            // send confirm response, abandoning if a cancel is pending
                            VerbDiResponse verbDiResponse;
                            // A cancel is noticed only when the server asks for a confirm. Between
                            // confirms, entries keep arriving and are still added to the list.
                            if ((searchStatus.getSearchStatus()).equalsIgnoreCase("CANCELPENDING")) {
                                verbDiResponse = new VerbDiResponse((short) 2);
                            }
                            else {
                                verbDiResponse = new VerbDiResponse((short) 1);
                            }
                            verbStream = verbDiResponse.getVerb(imGetSessID());
                            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            break;
                        case 68608 :
                            VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                            if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                                if (rc == -51 || rc == -60) {
                                    sessObj.sessCommError = true;
                                }
                                searchStatus.setStatusRC(rc);
                                searchStatus.setSearchStatus("FAILED");
                                return rc;
                            }
                            rc = verbDiEndTxn.getElements();
                            searchStatus.setStatusRC(rc);
                            done = true;
                            break;
                        default :
                            // Any verb other than a directory entry, confirm or end transaction
                            // ends the search with 181.
                            searchStatus.setStatusRC((short) 181);
                            searchStatus.setSearchStatus("FAILED");
                            return 181;
                    }

                }while (!done);
            }
            catch (IOException e) {
                FLRTrace.trace("Got exception=" + e.getMessage());
                // Any I/O failure reports 181 in the status but returns -60 to the caller. It also
                // sets session flag 31 instead of sessCommError.
                FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
                sessObj.sessSetBool((short) 31, true);
                searchStatus.setStatusRC((short) 181);
                searchStatus.setSearchStatus("FAILED");
                return -60;
            }

            // The end-of-transaction code from the server is mapped to a search state here. 121 is
            // reported as 0 COMPLETE, 720 as LIMITREACHED and 721 as TIMEDOUT. 101 and 5002 both
            // become 722 CANCELLED. Any other code keeps its value and is reported as FAILED.
            if (rc == 121) {
                rc = 0;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("COMPLETE");
            } else
            if (rc == 720) {
                rc = 720;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("LIMITREACHED");
            } else
            if (rc == 721) {
                rc = 721;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("TIMEDOUT");
            } else
            if (rc == 101 || rc == 5002) {
                rc = 722;
                searchStatus.setStatusRC(rc);
                searchStatus.setSearchStatus("CANCELLED");
            }
            else {
                searchStatus.setSearchStatus("FAILED");
            }
        }
        else {
            // A null node name, file system or result list fails with 109 before anything is sent
            // to the server.
            searchStatus.setStatusRC((short) 109);
            searchStatus.setSearchStatus("FAILED");
            return 109;
        }
        FLRTrace.exit(rc);
        return rc;
    }

    private boolean filenameEquals(String name1, String name2) {
        if (ConfigUtils.isWindows()) {
            return name1.equalsIgnoreCase(name2);
        } else {
            return name1.equals(name2);
        }
    }

    private boolean filenameStartWith(String name, String prefix) {
        if (ConfigUtils.isWindows()) {
            return name.toLowerCase().startsWith(prefix.toLowerCase());
        } else {
            return name.startsWith(prefix);
        }
    }

    private boolean filenameContains(String name, String substr) {
        if (ConfigUtils.isWindows()) {
            return name.toLowerCase().contains(substr.toLowerCase());
        } else {
            return name.contains(substr);
        }
    }

    /**
     * The CAD status is checked before querying. If the connection is not OK, that status is
     * returned and no query is sent. A query failure is logged with its code and mapped to a
     * message.
     */
    @Override
    public RCObject getDefenderQueryVm(String vmName, String nodeName, String hypervisorType,
            List<DefenderQueryVmObjectInfo> vmBackupList) {
        RCObject rcObj;
        FLRTrace.entry(new Object[]{vmName});

        FLRTrace.trace("Starting query for Recovery Points for VM: " + vmName );
        rcObj = new RCObject(getCADStatus());
        if (rcObj.isOK()) {
            FLRTrace.trace("Connection OK, query vm started.");
            rcObj.setRCAndMapMsg(this.imQueryVm(vmName, nodeName, hypervisorType, vmBackupList));
            if (!rcObj.isOK()) {
                FLRTrace.trace("Query Vm failure: DSM Message: " + rcObj.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(rcObj.getRC()));
            } else {
                FLRTrace.trace("Query VM success.");
            }
        } else {
            FLRTrace.trace("Connection failed, query abort." + rcObj.getMsg());
        }

        FLRTrace.exit(rcObj);
        return rcObj;
    }

    /**
     * The result is a raw return code, with 121 turned into 0. Unlike the file system search, no
     * status object is filled on failure.
     */
    private short imQueryVm(String vmName, String nodeName, String hypervisorType,
            List<DefenderQueryVmObjectInfo> vmBackupList) {
        FLRTrace.entry(new Object[] {vmName, nodeName});
        short rc = 0;
        String fsPrefix = "\\VMFULL-";
        String DS_VM_DELIMITER_STR = "\\";
        boolean done = false;
        // A null result list fails with 109 before the session is checked.
        if (vmBackupList == null) {
            return 109;
        }
        if ((rc = imCheckSess()) != 0) {
            FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
                return rcObj.getRC();
            }
            /*
             * Ensure rc is 0 if CAD is restarted.
             */
            rc = 0;
        }
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        imBackQryIn inputData = new imBackQryIn();
        inputData.hl = "*";
        inputData.ll = "*";
        // A null VM name keeps the wildcard. An empty name replaces it with "" and, below, asks
        // only for active versions.
        if (vmName != null) {
            inputData.ll = vmName;
        }
        inputData.nodeName = nodeName;
        inputData.objType = 20;
        inputData.owner = sessObj.sessGetString((short)39);
        // An empty owner from the session is widened to the wildcard.
        if (inputData.owner.equals("")) {
            inputData.owner = "*";
        }
        // all versions for a named VM, otherwise only the active ones
        if (vmName != null && !vmName.isEmpty() ) {
            inputData.objState = 255;
        }
        else {
            inputData.objState = 1;
        }
        inputData.defunct = 1;
        inputData.ordering = 0;
        inputData.sysObjType = 0x80000000;
        inputData.vssType = 99;
        inputData.requestToken = "DETAIL";
        inputData.backupDest = 3;

        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);
        VerbHeader verbHeader = new VerbHeader(true, 122688);
        imBackQryRet outputData = null;
        try {
            // send begin transaction
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }
            // send the search parms
            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }
            // receive the search results
            BufferedInputStream inputStream = sessObj.sessRecvVerb();
            do {
                // get the client header
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                // respond according to verb type
                switch (verbHeader.getVerbCode()) {
                    case 68608 :
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        rc = verbDiEndTxn.getElements();
                        done = true;
                        break;
                    case 68864 :
                        VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                        if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // send confirm response
                        VerbDiResponse verbDiResponse;
                        verbDiResponse = new VerbDiResponse((short) 1);
                        verbStream = verbDiResponse.getVerb(imGetSessID());
                        // flushFlag is still true from the request above, so each confirm response
                        // is flushed.
                        if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                            return rc;
                        }
                        break;
                    case 70656 :
                        VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                        if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                            if (rc == -51 || rc == -60) {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // copy the returned data from the sess buffer to the instance
                        outputData = new imBackQryRet();
                        outputData.sysObjType = inputData.sysObjType;
                        verbDiBackQryResp.getElements(outputData);

                        // combine the high and low halves of the version id
                        long objId = ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);

                        VmObjInfo objInfo = new VmObjInfo(outputData.objInfo);

                        DefenderQueryVmObjectInfo info = new DefenderQueryVmObjectInfo();
                        String isoDate = FlrDateUtils.timeToISOFormat(outputData.backupDate);

                        /*
                         * Get version info
                         */
                        info.setBackupDate(isoDate);
                        // The id packs versIdHi into the upper 32 bits and versIdLo into the lower
                        // 32 bits as raw bits, with no sign extension of the low half. Hi 1 and lo
                        // 2 give 4294967298; lo -1 fills the low half with 0xFFFFFFFF.
                        info.setBackupId( objId );
                        info.setFsId(outputData.fsID);
                        // This strips as many characters as the "\VMFULL-" prefix has (8) without
                        // checking them. "\VMFULL-vm01" yields "vm01", and a name shorter than 8
                        // characters throws.
                        info.setVmname( outputData.fsName.substring(fsPrefix.length() ) );
                        info.fs = outputData.fsName;
                        info.hl = outputData.hl;
                        info.ll = outputData.ll;
                        info.objInfo = outputData.objInfo;
                        info.requestToken = outputData.requestToken;
                        String displayStr = outputData.displayStr;
                        if ( displayStr != null ) {
                            // fields are separated by the VM delimiter; version 1 holds the computer name,
                            // host server, size, VM id and backup type at indexes 6 to 10
                            String[] tokStr = displayStr.split("\\" + DS_VM_DELIMITER_STR);

                            String verMajor = "";
                            // The string is split on single backslashes, so a leading delimiter
                            // leaves an empty field 0. At least 2 fields are needed to read the
                            // version, and version "1" needs at least 11 fields (indexes 0 to 10),
                            // or indexing throws.
                            if ( tokStr[1] != null ) verMajor = tokStr[1];

                            if ( verMajor.equals("1") ) {
                                if ( tokStr[6] != null ) info.setVmComputerName( tokStr[6]  );
                                if ( tokStr[7] != null ) info.setVmHostServer( tokStr[7]  );
                                if ( tokStr[8] != null )  {
                                    try {
                                        // A size field that is not a number is recorded as 0.
                                        info.setVmSize( Long.valueOf(tokStr[8]) );
                                    } catch (Exception e) {
                                        info.setVmSize(0L);
                                    }
                                }
                                if ( tokStr[9] != null ) info.setVmId( tokStr[9] );
                                if ( tokStr[10] != null ) info.setVmBackupType( tokStr[10] );
                            }
                        }
                        info.setVmTotalBackupSize(objInfo.vmTotalIncrementalSize);
                        info.setVmNumberOfDisks(outputData.vmNumDisks);
                        info.setVmNumberVMDKsForVM(objInfo.vmNumVMDKsForVM);
                        info.setVmCompression( objInfo.vmCompression == 1 );
                        info.setVmDeduplication( objInfo.vmDeduplication == 1 );
                        // The tests run in this order, so the first matching bit decides. 0x0110
                        // reports the 0x0010 name, not HYPERVRCTAPPLICATION. Only an exact,
                        // case-sensitive "vmware" gives VMWARETOOLS; any other value, including
                        // null, gives HYPERVVSS.
                        if ( (objInfo.vmInfoSnapshotType & 0x0010) != 0 ) {
                            // vmware = VMWARETOOLS ; hyperv = HYPERVVSS,
                            if ( "vmware".equals(hypervisorType) ) {
                                info.setVmInfoSnapshotType("VMWARETOOLS" );
                            } else {
                                info.setVmInfoSnapshotType("HYPERVVSS" );
                            }
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0100) != 0 ) {
                            info.setVmInfoSnapshotType("HYPERVRCTAPPLICATION" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0200) != 0 ) {
                            info.setVmInfoSnapshotType("HYPERVRCTCRASH" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0020) != 0 ) {
                            info.setVmInfoSnapshotType("VMWARETOOLSQUIESC" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0008) != 0 ) {
                            info.setVmInfoSnapshotType("TSMVSS" );
                        } else if ( (objInfo.vmInfoSnapshotType & 0x0080) != 0 ) {
                            info.setVmInfoSnapshotType("TSMSYS" );
                        } else {
                            info.setVmInfoSnapshotType("N/A" );
                        }
                        info.setVmInfoBackupsSinceFull(objInfo.vmInfoBackupsSinceFull);
                        info.setMcName(outputData.mcName);
                        info.setNodeName( outputData.nodeName );
                        // Origin 2 marks a local backup; any other value does not.
                        info.setLocalBackup(objInfo.vmInfoBackupOrigin == 2);
                        info.setDisplayStr(outputData.displayStr);

                        // objState 1 marks the active backup
                        info.setIsActiveBackup(outputData.objState == 1);

                        vmBackupList.add(info);

                        break;
                    default :
                        // Any verb other than end transaction, confirm or query response ends the
                        // query with 181.
                        return 181;
                }
            } while (!done);
        } catch (IOException e) {
            FLRTrace.trace("Got exception=" + e.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
            // An I/O failure sets session flag 31 and returns -60.
            sessObj.sessSetBool((short) 31, true);
            return -60;
        }
        // Any end code other than 121 is returned unchanged.
        if (rc == 121) {
            rc = 0;
        }
        FLRTrace.exit(rc);
        return rc;
    }

}
