package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.comgui.DcgVMNode;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.Vm;
import com.ibm.flr.api.models.VmFilespace;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.Level;

/**
 * The purpose of the class DSMAPI is to implement FLR API using DSM API.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI
{
    /**
     * Set by setRestoreVMCancel and read by doRestoreVM after each VM restore on the same
     * instance. Nothing shown resets it to false.
     */
    private boolean bUserCancelRestoreVM = false;

    @Override
    public RCObject getVmFilespaces(String dcNodeName, ArrayList<VmFilespace> data)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for VM filespaces.");
        // If the daemon check fails, that status is returned and no query is sent.
        RCObject qryRcObject  = new RCObject(getCADStatus()); //Check Client Acceptor Daemon status
        if (qryRcObject.isOK())
        {
            //proceed query
            FLRTrace.trace("Connection OK, query filespace initiated.");
            qryRcObject.setRCAndMapMsg(imGetVmFilespaces(dcNodeName, data));
            if (!qryRcObject.isOK())
            {
                FLRTrace.trace("FR query filespace failure: DSM Message: "+qryRcObject.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
            } else
            {
                FLRTrace.trace("Query filespace success.");
            }
        }
        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }
    /**
     * Query server and get a list of VM filespaces from the server for specified node name
     *
     * @param dcNodeName the node name to query
     * @param data receives the VM filespaces found
     */
    private short imGetVmFilespaces(String dcNodeName, ArrayList<VmFilespace> data)
    {
        FLRTrace.entry();
        short                      rc = 0;
        String                     fsPrefix = "\\VMFULL-";
        boolean                    done = false;
        // A null output list is rejected with 109 before any session traffic.
        if (data == null)
        {
            return 109;
        }

        //Check session
        if ((rc = imCheckSess()) != 0)
        {
            FLRTrace.trace("Issue with the session, rc = " + rc+". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());
            if (!rcObj.isOK()) {
              return rcObj.getRC();
            }
            rc = 0;
        }
        //// Send BEGIN_TXN verb
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        //// Send backup query verb for the filespaces
        imBackQryIn inputData  = new imBackQryIn();
        inputData.hl = "*";
        inputData.ll = "\\*";
        inputData.nodeName = dcNodeName;
        inputData.objType = 20;//HyperV VM filespace

        // With no owner in the session, "*" queries filespaces of every owner.
        inputData.owner = sessObj.sessGetString((short) 39);//Add in case filespace with same name on different owner
        if (inputData.owner.equals("")) {
          inputData.owner = "*";
        }

        inputData.objState = 0xFF;
        inputData.defunct = 0x01;
        inputData.ordering = 0x00;
        inputData.sysObjType = Integer.MIN_VALUE;
        inputData.vssType = 99;
        inputData.requestToken = "NODETAIL_FSONLY";
        inputData.backupDest = 3;
        VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

        // The expected verb code matches the query response case handled in the loop below.
        VerbHeader                 verbHeader = new VerbHeader(true, 70656);
        BufferedInputStream        inputStream;
        imBackQryRet               outputData = null;
        VmFilespace                vmFs = null;
        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // BEGIN_TXN is sent unflushed and the query verb flushed, so both go out together
            // before the reply stream is read.
            flushFlag = false;//flushOff
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) 
            {
                return rc;
            }
            verbStream = verbDiBackQry.getVerb(imGetSessID());
            flushFlag= true;//flushOn
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) 
            {
                return rc;
            }
            inputStream = sessObj.sessRecvVerb();

            // Reads reply verbs until END_TXN. Filespaces are appended to data as they arrive, so
            // an early error return can leave a partial list in data.
            while (true) //get a list of filespaces for dcNodeName
            {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) 
                {
                    // -51 and -60 are the communication failure codes. They mark the session
                    // broken; any other nonzero rc is returned without marking it.
                    if (rc == -51 || rc == -60) 
                    {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                switch (verbHeader.getVerbCode()) 
                {
                    case 68608:
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        // From here rc is the transaction result rather than a transport code.
                        rc = verbDiEndTxn.getElements();//"RC":"MESSAGE"
                        done = true;
                        break;
                    case 68864:
                        VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
                        if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) 
                        {
                            if (rc == -51 || rc == -60) 
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        VerbDiResponse vDiResp = new VerbDiResponse((short)1);
                        verbStream = vDiResp.getVerb(imGetSessID());
                        // flushFlag is still true from the query send, so this response goes out
                        // immediately.
                        if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
                        {
                            return rc;
                        }
                        break;
                    case 70656:
                        VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
                        if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60) 
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        outputData = new imBackQryRet();
                        // sysObjType is copied from the request before getElements fills the rest
                        // of the reply.
                        outputData.sysObjType = inputData.sysObjType;
                        verbDiBackQryResp.getElements(outputData);
                        vmFs = new VmFilespace();
                        vmFs.setVmFilespaceName(outputData.fsName);
                        // The name is everything after the 8-character prefix, so a filespace
                        // named "\VMFULL-web01" yields the VM name "web01". This assumes every
                        // returned filespace name starts with that prefix.
                        vmFs.setVmName(outputData.fsName.substring(fsPrefix.length()));// strip prefix portion
                        data.add(vmFs);
                        break;
                    default:
                        rc = 181;
                        return rc;
                  }//end switch
                  if (done) {
                    break; //done
                  }
            }//end while
          }
          catch (IOException io)
          {
            FLRTrace.trace("Got exception="+io.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), io);
            // An I/O failure also flags the session and is reported as -60, the same code as a
            // protocol-level comm error.
            sessObj.sessSetBool((short) 31, true);
            return -60;//commError
          }
          // The server reports an empty result as 121. It is mapped to success with data left
          // empty.
          if (rc == 121) //no records found
            rc = 0;
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

    /**
     * Queries the server for the VMs of the given type.
     * <p>
     *
     * @param detailLevel the level of detail requested for normal VMs
     * @param vmName the VM name to query
     * @param vmType "InstantAccess" for instant access VMs, otherwise normal VMs are queried
     * @param data receives the VMs found
     */
    @Override
    public RCObject getVms(byte detailLevel, String vmName, String vmType, ArrayList<Vm> data)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting query for VM with vmType="+vmType);
        RCObject qryRcObject  = new RCObject(getCADStatus());
        if (qryRcObject.isOK())
        {
            FLRTrace.trace("Connection OK, query vm initiated.");
            qryRcObject.setRCAndMapMsg(imGetVms(detailLevel, vmName, vmType, data));
            if (!qryRcObject.isOK()) {
                FLRTrace.trace("FR query VM failure: DSM Message: "+qryRcObject.toString());
                FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
            } else
            {
                FLRTrace.trace("Query VM success.");
            }
        }
        FLRTrace.exit(qryRcObject);
        return qryRcObject;
    }

    private short imGetVms(byte detailLevel, String vmName, String vmType, ArrayList<Vm> data)
    {
        FLRTrace.entry();
        short rc = 0;
        boolean done = false;
        if (data == null)
        {
            return 109;
        }

        //Check session
        if ((rc = imCheckSess()) != 0)
        {
            FLRTrace.trace("Issue with the session, rc = " + rc+". Check TSM CAD again.");
            RCObject rcObj = new RCObject(getCADStatus());//check CAD status
            if (!rcObj.isOK()) {
              return rcObj.getRC();
            }
            rc = 0;
        }

        //// Send BEGIN_TXN verb
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();

        VerbHeader verbHeader;
        // Matching is case-insensitive. A null or any other vmType queries normal VMs.
        if(vmType != null && vmType.equalsIgnoreCase("InstantAccess")) 
        {
            FLRTrace.trace("Query hyperv InstantAccess vms");
            verbHeader = new VerbHeader (true, 122496);
        }
        else
        {
            FLRTrace.trace("Query hyperv normal vms");
            verbHeader = new VerbHeader (true, 122400);
        }

        BufferedInputStream    inputStream;
        VerbDiQueryVMInfo      verbDiQueryVMComp;
        VerbDiQueryVMInfoResp  verbDiQueryVMCompResp;
        VerbDiQueryVMInstantInfo      verbDiQueryVMComp2;
        VerbDiQueryVMInstantInfoResp  verbDiQueryVMCompResp2;
        DcgVMNode                 outputData;
        Vm                         vm;

        try
        {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            flushFlag = false;//flushOff
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
            {
                return rc;
            }
            
            //// Send DI_QueryVMInfo verb
            if(vmType != null && vmType.equalsIgnoreCase("InstantAccess")) {
                verbDiQueryVMComp2 = new VerbDiQueryVMInstantInfo("verification", vmName);
                verbStream = verbDiQueryVMComp2.getVerb(imGetSessID());
            } else {
                verbDiQueryVMComp = new VerbDiQueryVMInfo(true, detailLevel, vmName);
                verbStream = verbDiQueryVMComp.getVerb(imGetSessID());
            }
            flushFlag= true;//flushOn
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
            {
                return rc;
            }
            inputStream = sessObj.sessRecvVerb();

            while (true) //get a list of vms
            {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0)
                {
                    if (rc == -51 || rc == -60)
                    {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                // Both VM reply codes are accepted whichever query was sent. An unknown verb ends
                // the query with 181.
                switch (verbHeader.getVerbCode())
                {
                    case 68608:
                        VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                        if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        rc = verbDiEndTxn.getElements();//"RC":"MESSAGE"
                        done = true;
                        break;
                    case 122400://hyperv
                        verbDiQueryVMCompResp = new VerbDiQueryVMInfoResp(verbHeader);
                        if ((rc = verbDiQueryVMCompResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        outputData = new DcgVMNode();
                        verbDiQueryVMCompResp.getElements(outputData);
                        vm = new Vm();
                        vm.setHypervRC(outputData.hypervRC);
                        vm.setHypervRCFallback(outputData.hypervRCFallback);
                        vm.setVmChangeTracking(outputData.changeTracking);
                        vm.setVmComputerName(outputData.vmHostName);
                        // The host server is cut at the first backslash, so "HOST1\rest" becomes
                        // "HOST1". A name without a backslash, or one starting with it, is kept
                        // whole.
                        int delimiterPos = outputData.vmHostServer.indexOf('\\'); 
                        if(delimiterPos > 0) 
                        {
                            vm.setVmHostServer(outputData.vmHostServer.substring(0, delimiterPos));
                        }
                        else 
                        {
                            vm.setVmHostServer(outputData.vmHostServer);   
                        }
                        vm.setVmId(outputData.vmID);
                        vm.setVmName(outputData.name);
                        vm.setVmStatus(outputData.status);
                        vm.setGuestOS(outputData.guestOS);
                        vm.setIPAddress(outputData.ipAddress);
                        vm.setOrgVmName("");// This parameter not used on Instant Access VM, set it to blank here

                        data.add(vm);
                        break;
                    case 122496://hyperv instant access
                        verbDiQueryVMCompResp2 = new VerbDiQueryVMInstantInfoResp(verbHeader);
                        if ((rc = verbDiQueryVMCompResp2.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
                        {
                            if (rc == -51 || rc == -60)
                            {
                                sessObj.sessCommError = true;
                            }
                            return rc;
                        }
                        FLRTrace.trace("Process returned data VB_DI_QueryVMInstantInfoResp");
                        outputData = new DcgVMNode();
                        verbDiQueryVMCompResp2.getElements(outputData);

                        vm = new Vm();
                        // Instant access replies carry no computer name. The host server comes
                        // from vmHostName.
                        vm.setVmComputerName("");
                        vm.setVmHostServer(outputData.vmHostName);
                        vm.setVmName(outputData.vmDisplayName);
                        vm.setVmType(outputData.restoreType);
                        vm.setOrgVmName(outputData.vmName);// This parameter used on Instant Access VM only
                        vm.setVmStatus("");// status not applicable here

                        data.add(vm);
                        break;
                    default:
                        rc = 181;
                        return rc;
                }//end switch
                if (done) {
                    break; //done
                }
            }//end while

        }
        catch (IOException io)
        {
            FLRTrace.trace("Got exception="+io.getMessage());
            FLRLog.log(Level.ERROR, Short.valueOf((short) -60), io);
            sessObj.sessSetBool((short) 31, true);
            return -60;//commError
        }
        // An empty VM list is reported as success, as for filespaces.
        if (rc == 121) //no records found
            rc = 0;
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }

    @Override
    public void setRestoreVMCancel(boolean bCancel, RestoreVMJobInfo rvmJob, RestoreVMDao dbService)
    {
      // The flag alone does not stop a running imRestoreVM call. doRestoreVM checks it only after
      // that call returns.
      bUserCancelRestoreVM = bCancel;
      //update database so the getRestoreVMInfo know the user cancel input
      rvmJob = (RestoreVMJobInfo) updateRestoreVMJobInDb(dbService, rvmJob, Long.valueOf(0L), Long.valueOf(0L),
              Double.valueOf(0.0), Double.valueOf(0.0), 0, 0, 0, "Canceling", (short) 0, false);
      // The reassignment is local only, so the caller's job object is not replaced. A failed
      // update is logged as rc -1 and the cancel flag stays set.
      if (rvmJob == null)
      {
        FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
        FLRTrace.trace("Error updating RestoreVMJobInfo from database, rc=-1");
      }
    }

    @Override
    public RCObject doRestoreVM(ArrayList<String> vmNameList, ArrayList<Long> backupIdList,
                                  ArrayList<String> newVmNameList, ArrayList<String> targetPathList,
                                  String restoreType, String autoStart, RestoreVMDao dbService, RestoreVMJobInfo rvmJob, String dcNodeName)
    {
        FLRTrace.entry();
        FLRTrace.trace("Starting backup for VM :"+vmNameList);
        short rc = 0;
        RCObject restoreVMRCObject  = new RCObject(getCADStatus());
        int i;
        if (restoreVMRCObject.isOK()) 
        {
            FLRTrace.trace("Connection OK, VM restore initiated.");
            // The optional lists must match vmNameList in length when given. A null list means
            // defaults per VM: backup id 0, and null new name and target path.
            if ((backupIdList != null && backupIdList.size() != vmNameList.size()) ||
                (newVmNameList != null && newVmNameList.size() != vmNameList.size()) ||
                (targetPathList != null && targetPathList.size() != vmNameList.size()))
            {
                restoreVMRCObject.setRCAndMapMsg((short) 109);
                FLRTrace.trace("Array size does not match. VM restore abort."+restoreVMRCObject.getMsg());
                return restoreVMRCObject;
            }
            //at this point data validation passed
            rvmJob.setBackupIdList(backupIdList);
            rvmJob.setTargetPathList(targetPathList);
            rvmJob.setNewVmNameList(newVmNameList);
            // An empty vmNameList skips the loop and leaves rc 0, so the job ends as Success.
            for (i=0; i<vmNameList.size(); i++)
            {
                long backupId = (backupIdList==null?0L:backupIdList.get(i).longValue());
                String newVmName = (newVmNameList==null?null:newVmNameList.get(i));
                String targetPath = (targetPathList==null?null:targetPathList.get(i));
                
                // Counted before the restore attempt, so inspected can exceed completed plus
                // failed after a cancel.
                rvmJob.setObjectsInspected(rvmJob.getObjectsInspected()+1);//add 1 to obj inspected
               
                // The running byte total is passed in so the per-VM transfer adds to the job
                // total.
                rc = imRestoreVM(vmNameList.get(i), backupId, newVmName, targetPath,
                                 restoreType, autoStart, dbService, rvmJob, dcNodeName, rvmJob.getTotalBytesTransferred());
                // Cancel is checked before rc, so the VM that was running when cancel arrived is
                // never counted as failed or completed. Its rc still decides the final status:
                // Canceled with rc 12 if it was 0, otherwise Failed.
                if (bUserCancelRestoreVM) //user Cancel
                {
                    FLRTrace.trace("User cancel restore vm.");
                    break;
                }
                
                // The loop stops at the first failure, and later VMs in the list are never
                // attempted.
                if (rc != 0) 
                {
                    rvmJob.setObjectsFailed(rvmJob.getObjectsFailed()+1);//add 1 to failed
                    FLRTrace.trace("VM <"+vmNameList.get(i)+"> restore failed. rc="+rc);
                    break;//break out if failure
                }
                rvmJob.setObjectsCompleted(rvmJob.getObjectsCompleted()+1);//add 1 to completed
                // The job is saved after each completed VM, and the saved object replaces the
                // local one.
                rvmJob = (RestoreVMJobInfo)dbService.saveRestoreVMJobInfo(rvmJob);//update database
            }
            restoreVMRCObject.setRCAndMapMsg(rc);
            // 124 gets a fixed no-VMs-on-server message instead of the mapped one.
            if (rc == 124) {
              restoreVMRCObject.setRC(rc);
              restoreVMRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMs_on_Server);
            } else
            {
              restoreVMRCObject.setRCAndMapMsg(rc);
            }
            if (rc == 0)//Restore VM successful completed
            {
              rvmJob.setRestoreVMStatusMessage("");
              if (!bUserCancelRestoreVM) 
              {
                rvmJob.setStatus("Success");
                rvmJob.setRC((short) 0);
              } 
              else
              {
                  rvmJob.setStatus("Canceled");
                  rvmJob.setRC((short) 12);
              }
           }
           else  //Restore VM failed
           {
               FLRTrace.trace("Restore error rc="+rc);
               rvmJob.setStatus("Failed");
               rvmJob.setRC(rc);
               // An error message already recorded during the restore takes precedence over the
               // mapped one.
               if (rvmJob.getLastErrorMessage() == null || rvmJob.getLastErrorMessage().isEmpty())
                rvmJob.setLastErrorMessage(restoreVMRCObject.getMsg());
           }

           updateRestoreVMJobInDb(dbService, rvmJob, true);
           FLRTrace.exit(Short.valueOf(rc));
       } 
       else
       {
         // On daemon failure the job record is not updated, and the returned object carries the
         // daemon error.
         FLRTrace.trace("Connection failed, VM restore abort."+restoreVMRCObject.getMsg());
       }
        
       return restoreVMRCObject;//return a RCObject with msg (for an error condition) or without msg for success
   }
}
