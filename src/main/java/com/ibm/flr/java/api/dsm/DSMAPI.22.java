package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import org.apache.logging.log4j.Level;

public class DSMAPI extends IMAbstract implements IDSMAPI {
  private boolean bUserCancelBackup = false;

  @Override
  public RCObject doDefenderBackupVMs(DefenderBackupRequest backupRequest, DefenderBackupVMsDao dbService,
      DefenderBackupVMsJobInfo bkpJob, String nodeName, String client, String nodeId, String nodeAdminId,
      String password)  {
    FLRTrace.entry();
    FLRTrace.trace("Starting defender backup for VM :" + backupRequest.getVmNameList());
    short rc = 0;
    boolean finished = false;
    // Test connection to server
    RCObject backupRCObject = new RCObject(getCADStatus());
    if (!backupRCObject.isOK()) {
      FLRTrace.trace("Connection failed, VM backup abort." + backupRCObject.getMsg());
      return backupRCObject;
    }
    FLRTrace.trace("Connection OK, VM backup initiated.");
    // Sign on to the BA client REST API
    backupRCObject.setRC(imSignOnBaClientRestApi(client, nodeId, nodeAdminId, password));
    if (!backupRCObject.isOK()) {
      FLRTrace.trace("Connection failed, BA Client backup abort." + backupRCObject.getMsg());
      return backupRCObject;
    }
    FLRTrace.trace("Connection OK, BA Client defender backup initiated.");
    int i;
    String failedVMName = null;
    for (i = 0; i < backupRequest.getVmNameList().size(); i++) {
      // Only the last VM in the list is passed with finished set to true, so the call can tell
      // when the whole request is done.
      if (i == backupRequest.getVmNameList().size() - 1) {
        finished = true;
      }
      rc = imDefenderBackupVMs((String) backupRequest.getVmNameList().get(i), backupRequest.getBackupType(),
          backupRequest.getMode(), backupRequest.getUpdateGuid(), finished, dbService, bkpJob,
          nodeName);
      if (rc != 0) {
        FLRTrace.trace("Backup error at the " + i + " request, rc=" + rc);
        failedVMName = (String) backupRequest.getVmNameList().get(i);
        // The first failure stops the loop, so later VMs are not attempted and failedVMName names
        // the one that failed.
        break;
      }
    }
    // Fewer objects backed up than VMs requested
    if ((rc == 0) && (bkpJob.getObjectsBackedUp() < backupRequest.getVmNameList().size())) {
      rc = 4379;
    }
    // This rc gets a message naming the failed VM instead of the generic mapped message.
    if (rc == 7107) {
      backupRCObject.setRC(rc);
      backupRCObject.setAllMsgs(DFcgNLSMsgs.dsmEvent_VM_Error_NotOnServer, new String[] { failedVMName });
    } else {
      backupRCObject.setRCAndMapMsg(rc);
    }
    if (rc == 0) {
      bkpJob.setBackupStatusMessage("");
      // The cancel flag is set through setDefenderBackupVMsCancel on this same instance, so a
      // clean finish after a cancel is recorded as Canceled with rc 4.
      if (!this.bUserCancelBackup) {
        bkpJob.setStatus("Success");
        bkpJob.setRC((short) 0);
      } else {
        bkpJob.setStatus("Canceled");
        bkpJob.setRC((short) 4);
      }
    } else {
      FLRTrace.trace("Backup error rc=" + rc);
      bkpJob.setStatus("Failed");
      bkpJob.setRC(rc);
      // An error message already stored on the job is kept, not overwritten.
      if ((bkpJob.getLastErrorMessage() == null) || (bkpJob.getLastErrorMessage().isEmpty())) {
        bkpJob.setLastErrorMessage(backupRCObject.getMsg());
      }
    }
    updateDefenderBackupVMsJobInDb(dbService, bkpJob, true);
    FLRTrace.exit(rc);
    return backupRCObject;
  }

  @Override
  public void setDefenderBackupVMsCancel(boolean bCancel, DefenderBackupVMsJobInfo bvmJob,
      DefenderBackupVMsDao dbService) {
    this.bUserCancelBackup = bCancel;
    bvmJob = (DefenderBackupVMsJobInfo) updateDefenderBackupVMsJobInDb(dbService, bvmJob, Long.valueOf(0L),
        Long.valueOf(0L), Double.valueOf(0.0D), Double.valueOf(0.0D), 0, 0, 0, 0, 0, 0, 0, 0, "Canceling",
        (short) 0, false);
    if (bvmJob == null) {
      FLRLog.log(Level.ERROR, (short) -1);
      FLRTrace.trace("Error updating DefenderBackupBMsJobInfo from database, rc=-1");
    }
  }
}
