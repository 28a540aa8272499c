package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryRet;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQryResp;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientArchiveInfo;
import com.ibm.flr.api.models.BaClientArchiveObjectInfo;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.WindowsReparseUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.flr.rest.api.BaClientResource;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class DSMAPI
  extends IMAbstract
  implements IDSMAPI
{
  /**
   * The query runs only when the CAD status is OK. Otherwise the status code is returned
   * unchanged, and results are left untouched.
   */
  public RCObject queryBackups(String nodename, String filespace, short fsId, short codePage, String path, String filename, short objState, List<BaClientBackupObjectInfo> results)
  {
    FLRTrace.trace("Begin Backups Query for node: " + nodename + ", filespace: " + filespace + ", path: " + path + ", file name: " + filename);

    RCObject rcObj = new RCObject(getCADStatus().getRC());
    if (rcObj.isOK()) {
      FLRTrace.trace("Connection OK, query for backups initiated.");
      // setRCAndMapMsg replaces the CAD code with the query's own return code.
      rcObj.setRCAndMapMsg(imQueryBackups(nodename, filespace, fsId, codePage, path, filename, objState, results));

      if (!rcObj.isOK()) {
        FLRTrace.trace("Query backups failure: DSM Message: " + rcObj.toString());
        FLRLog.log(Level.ERROR, Short.valueOf(rcObj.getRC()));
      } else {
        FLRTrace.trace("Query for backups success.");
      }
    }
    FLRTrace.exit(rcObj);
    return rcObj;
  }

  /**
   * When archDescription is "*", all descriptions go into archDescList and codePage is ignored.
   * Otherwise codePage is required and each match goes into archInfoList, which must then be
   * non-null. A cancel request in qArchPkgStatus is checked only when the server asks for
   * confirmation.
   */
  private short imQueryArchiveDescriptionInfo(String nodeName, String archDescription, String codePage, ArrayList<BaClientArchiveDescriptionData> archDescList, ArrayList<BaClientArchiveInfo> archInfoList, FlrSessionManager.queryArchivePackageStatus qArchPkgStatus)
  {
    FLRTrace.entry();
    short rc = 0;
    boolean done = false;
    boolean queryAllDescriptions = false;
    short numericCodePage = 0;
    Date minusInfDate = new Date();
    Date plusInfDate = new Date();

    if ("*".equals(archDescription)) {
      queryAllDescriptions = true;
    }

    if ((queryAllDescriptions) && (archDescList == null)) {
      return 109;
    }

    if ((queryAllDescriptions) && (archDescList == null)) {
      return 109;
    }

    // An unknown code page maps to -1 and is rejected with 6902 before any session traffic.
    if ((queryAllDescriptions == false) && (codePage == null)) {
      return 109;
    }

    if (queryAllDescriptions == false) {
      numericCodePage = BaClientResource.codePageToShort(codePage);
      if (numericCodePage == -1) {
        return 6902;
      }
    }

    // A failed session check is not final. The query still runs if the CAD status is OK, and rc is
    // reset so the stale code is not returned.
    if ((rc = imCheckSess()) != 0) {
      FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");

      RCObject rcObj = new RCObject(getCADStatus());
      if (!rcObj.isOK())
      {
        return rcObj.getRC();
      }
      rc = 0;
    }

    VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    imArchDescQryIn inputData = new imArchDescQryIn();

    // Infinite lower and upper bounds mean the query applies no insertion-date filter.
    DDateUtils.dateSetMinusInfinite(minusInfDate);
    DDateUtils.dateSetPlusInfinite(plusInfDate);

    inputData.descr = archDescription;
    inputData.insDateLowerBound = minusInfDate;
    inputData.insDateUpperBound = plusInfDate;
    inputData.codePage = numericCodePage;
    inputData.owner = "*";

    // Filespace "*" and owner "*" widen the query to every filespace and owner of the node.
    VerbDiArchDescQry verbDiArchDescQry = new VerbDiArchDescQry(nodeName, "*", (short)5, inputData);
    VerbDiArchDescQryResp verbDiArchDescQryResp = new VerbDiArchDescQryResp();
    // The header is built for the response verb code 70144 handled below.
    VerbHeader verbHeader = new VerbHeader(true, 70144);
    try
    {
      // BeginTxn is queued without a flush, and the query verb flushes both together. Sending the
      // query first would leave it outside the transaction.
      byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
      flushFlag = false;
      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }

      verbStream = verbDiArchDescQry.getVerb(imGetSessID());
      flushFlag = true;

      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }
      BufferedInputStream inputStream = sessObj.sessRecvVerb();
      // Verbs are read until EndTxn sets done. Any verb code not handled here ends the call with
      // 181.
      do
      {
        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
          // Codes -51 and -60 mean the connection itself failed, so the session is marked with a
          // comms error before returning. Other codes are returned as they are.
          if ((rc != -51) && (rc != -60)) return rc;
          sessObj.sessCommError = true;
          return rc;
        }

        switch (verbHeader.getVerbCode())
        {
        case 70144:
          if ((rc = verbDiArchDescQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          imArchDescQryRet outputData = new imArchDescQryRet();
          verbDiArchDescQryResp.getElements(outputData);

          if (queryAllDescriptions == true) {
            BaClientArchiveDescriptionData archDescData = new BaClientArchiveDescriptionData();
            archDescData.setArchiveDescription(outputData.descr);
            archDescData.setCodePage(BaClientResource.codePageToString(outputData.codePage));
            archDescData.setArchivePackageDate(FlrDateUtils.timeToISOFormat(outputData.insDate));
            archDescList.add(archDescData);
          } else {
            BaClientArchiveInfo archInfo = new BaClientArchiveInfo();
            archInfo.setArchiveDescription(outputData.descr);
            archInfo.setCodePage(BaClientResource.codePageToString(outputData.codePage));
            archInfo.setFileSpace(outputData.fsName);
            archInfo.setFsId(outputData.fsID);
            archInfo.setArchivePackageDate(FlrDateUtils.timeToISOFormat(outputData.insDate));
            archInfoList.add(archInfo);
          }
          break;
        case 68608:
          VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
          if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          // The EndTxn result becomes the method's rc and is not checked until after the loop.
          rc = verbDiEndTxn.getElements();
          done = true;
          break;
        case 68864:
          VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
          VerbDiResponse verbDiResponse;
          if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }
          }

          // Response 2 is sent when cancellation was requested and 1 otherwise. The flushFlag left
          // true by the query send makes the reply go out at once.
          if ((qArchPkgStatus != null) && (qArchPkgStatus == FlrSessionManager.queryArchivePackageStatus.CANCELREQUESTED))
          {
            verbDiResponse = new VerbDiResponse((short)2);
          }
          else
          {
            verbDiResponse = new VerbDiResponse((short)1);
          }

          verbStream = verbDiResponse.getVerb(imGetSessID());
          if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
            return rc;
          }
          break;
        default:
          return 181;
        }
      }
      while (!done);
    }
    catch (IOException e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, Short.valueOf((short)-60), e);
      sessObj.sessSetBool((short)31, true);
      return -60;
    }

    // Code 121 from EndTxn is treated as success.
    if (rc == 121) {
      rc = 0;
    }
    FLRTrace.exit(Short.valueOf(rc));
    return rc;
  }

  /**
   * Sends one archive query and appends each returned object to resultList, which must be
   * non-null. Returns 0 on success, with 121 from the end of the transaction also counted as
   * success. Otherwise it returns a session, protocol or I/O code.
   */
  private short imQueryArchiveObjects(String nodename, imArchQryIn inputData, List<BaClientArchiveObjectInfo> resultList)
  {
    short rc = 0;
    boolean done = false;
    RCObject rcObj = new RCObject((short)0);
    // Both values come from the current session and are read once per call, so every object in
    // this query uses the same rule.
    boolean bIsFSCaseSensitive = !sessObj.sessGetBool((short)63);
    String dirDelimiter = Character.valueOf(sessObj.sessGetChar((short)58)).toString();

    FLRTrace.entry(new Object[] { nodename, Integer.valueOf(inputData.fsID), 
      inputData.hl, inputData.ll, inputData.descr });

    if ((rc = imCheckSess()) != 0) {
      FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");

      rcObj = getCADStatus();
      if (!rcObj.isOK())
      {
        return rcObj.getRC();
      }
      rc = 0;
    }

    VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
    VerbDiArchQry verbDiArchQry = new VerbDiArchQry(inputData, nodename, (short)5);
    VerbDiArchQryResp verbDiArchQryResp = new VerbDiArchQryResp();
    VerbHeader verbHeader = new VerbHeader(true, 69632);
    try
    {
      byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
      flushFlag = false;
      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }

      verbStream = verbDiArchQry.getVerb(imGetSessID());
      flushFlag = true;

      if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
        return rc;
      }
      BufferedInputStream inputStream = sessObj.sessRecvVerb();
      do
      {
        if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
          if ((rc != -51) && (rc != -60)) return rc;
          sessObj.sessCommError = true;
          return rc;
        }

        switch (verbHeader.getVerbCode())
        {
        case 69632:
          rc = verbDiArchQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          imArchQryRet responseData = new imArchQryRet();
          BaClientArchiveObjectInfo resultData = new BaClientArchiveObjectInfo();
          boolean bAddObj = true;

          verbDiArchQryResp.getElements(responseData);

          boolean isReparsePoint = false;
          int reparseTag = 0;
          String reparseDesc = "";

          reparseTag = responseData.reparseTag;
          isReparsePoint = responseData.bIsWindowsReparsePoint;

          if (isReparsePoint == true) {
            reparseDesc = WindowsReparseUtils.getReparseTagDescription(reparseTag);
          }

          boolean isLink = false;

          if (isReparsePoint == true) {
            // Mount point (0xA0000003) and symbolic link (0xA000000C) reparse tags
            if ((reparseTag == -1610612733) || (reparseTag == -1610612724))
            {
              isLink = true;
            }
          } else {
            int typeVal = 0;
            typeVal = responseData.objInfo[16] << 8 | 
              responseData.objInfo[17];
            // The mask 56 & 0xFFFFFFF7 equals 48 (0x30), so only bits 0x10 and 0x20 of the
            // two-byte value built from objInfo[16] and objInfo[17] mark the object as a link.
            if ((typeVal & 56 & 0xFFFFFFF7) != 0)
            {
              isLink = true;
            }

          }

          String objType;
          if (responseData.objType == 2)
          {
            objType = "DIR";
          }
          else
          {
            if (responseData.objType == 1)
            {
              objType = "FILE";
            }
            else {
              objType = "OTHER";
            }
          }
        
          // The two 32-bit halves form one 64-bit id, high half first, as ByteBuffer is big-endian
          // by default. For example, versIdHi 1 and versIdLo 2 give 0x0000000100000002, which is
          // 4294967298.
          long objId = ByteBuffer.allocate(8).putInt(responseData.versIdHi).putInt(responseData.versIdLo).getLong(0);

          long fileSize;
          // fileSizeLo is a signed int holding the low 32 bits. When it reads negative, 2^32 is
          // added back so it counts as unsigned. For example, hi 0 and lo -1 give 4294967295, not
          // -1.
          if (responseData.fileSizeLo >= 0)
          {
            fileSize = 4294967296L * responseData.fileSizeHi + responseData.fileSizeLo;
          }
          else
          {
            fileSize = 4294967296L * responseData.fileSizeHi + 4294967296L + responseData.fileSizeLo;
          }
          String insDate = FlrDateUtils.timeToISOFormat(responseData.insDate);
  
          // Directories are merged rather than listed once per archive. A directory whose name
          // equals the session delimiter is dropped. Any other directory replaces the first
          // earlier DIR entry with the same name, but only if it was archived later. Matching uses
          // the name alone, not the path.
          if (objType.equalsIgnoreCase("DIR")) {
            if ((dirDelimiter.equalsIgnoreCase(TsmStringUtils.convertISOtoUTF8(responseData.ll)) == false)) {
              boolean bCheckDir = false;
              for (BaClientArchiveObjectInfo archObj : resultList)
              {
                if (archObj.getObjType().equalsIgnoreCase("DIR")) {
                  // Name matching follows the filespace case rule taken from session flag 63,
                  // which is negated to get case sensitivity.
                  if (bIsFSCaseSensitive)
                  {
                    bCheckDir = archObj.getName().equals(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                  }
                  else
                    bCheckDir = archObj.getName().equalsIgnoreCase(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                  
                  if (bCheckDir) {
                    bAddObj = false;
                    // we want to take the last directories, not the first
                    Date currDate = FlrDateUtils.timeFromISOFormat(archObj.getArchiveDate());
                    if (currDate.before(responseData.insDate)) {
                      archObj.setArchiveDescription(TsmStringUtils.convertISOtoUTF8(responseData.descr));
                      archObj.setFsId(responseData.fsID);
                      archObj.setSize(fileSize);
                      archObj.setArchiveId(objId);
                      archObj.setArchiveDate(insDate);
                      archObj.setPath(TsmStringUtils.convertISOtoUTF8(responseData.hl));
                      archObj.setName(TsmStringUtils.convertISOtoUTF8(responseData.ll));
                      archObj.setIsLink(isLink);
                      archObj.objInfo = responseData.objInfo;
                      archObj.inexstat = responseData.inexstat;
                      archObj.restoreOrder1 = responseData.restoreOrder1;
                      archObj.restoreOrder2 = responseData.restoreOrder2;
                      archObj.restoreOrder3 = responseData.restoreOrder3;
                      archObj.restoreOrder4 = responseData.restoreOrder4;
                      archObj.restoreOrder5 = responseData.restoreOrder5;
                      archObj.setReparseTag(reparseTag);
                      archObj.setIsReparsePoint(isReparsePoint);
                      archObj.setReparseDescription(reparseDesc);
                    }
                    // Only the first matching directory is examined, so later duplicates in
                    // resultList are never updated.
                    break;
                  }
                }
              }
            }
            else
            {
              bAddObj = false;
            }
          }

          if (bAddObj) {
            resultData.setArchiveDescription(TsmStringUtils.convertISOtoUTF8(responseData.descr));
            resultData.setFsId(responseData.fsID);
            resultData.setSize(fileSize);
            resultData.setObjType(objType);
            resultData.setArchiveId(objId);
            resultData.setArchiveDate(insDate);
            resultData.setPath(TsmStringUtils.convertISOtoUTF8(responseData.hl));
            resultData.setName(TsmStringUtils.convertISOtoUTF8(responseData.ll));
            resultData.setIsLink(isLink);
            resultData.objInfo = responseData.objInfo;
            resultData.inexstat = responseData.inexstat;
            resultData.restoreOrder1 = responseData.restoreOrder1;
            resultData.restoreOrder2 = responseData.restoreOrder2;
            resultData.restoreOrder3 = responseData.restoreOrder3;
            resultData.restoreOrder4 = responseData.restoreOrder4;
            resultData.restoreOrder5 = responseData.restoreOrder5;
            resultData.setReparseTag(reparseTag);
            resultData.setIsReparsePoint(isReparsePoint);
            resultData.setReparseDescription(reparseDesc);

            resultList.add(resultData);
          }
          break;
        case 68608:
          VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
          rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          rc = verbDiEndTxn.getElements();
          done = true;
          break;
        case 68864:
          VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
          rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
          if (rc != 0) {
            if ((rc != -51) && (rc != -60))
            {
              return rc;
            }
            else
            {
              sessObj.sessCommError = true;
              return rc;
            }

          }

          VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
          verbStream = verbDiResponse.getVerb(imGetSessID());
          if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
            return rc;
          }
          break;
        default:
          return 181;
        }
      }
      while (!done);
    }
    catch (IOException e)
    {
      FLRTrace.trace("Got exception=" + e.getMessage());
      FLRLog.log(Level.ERROR, Short.valueOf((short)-60), e);
      sessObj.sessSetBool((short)31, true);
      return -60;
    }

    if (rc == 121) {
      rc = 0;
    }
    FLRTrace.exit(Short.valueOf(rc));
    return rc;
  }

}
