package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestoreResp;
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
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import COM.ibm.storage.adsm.shared.csv.imQueryVMInfoResp;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientFsInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.logging.log4j.Level;

/**
 * Drives the DSM verb exchanges over the session inherited from IMAbstract and returns the results
 * as RCObject or rc codes.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {
	
	/**
	 * Read at each confirmation during a VM restore to choose between cancel and continue.
	 */
	private boolean bUserCancelRestoreVM = false;
	
	@Override
	public RCObject doVerify(String nodename, String nodetype, imQueryVMInfoResp data) {
		System.out.println("Verifying nodename=" + nodename + " nodetype=" + nodetype);
		// imVerify runs only when the CAD status is OK; otherwise the CAD rc is returned as it is.
		RCObject qryRcObject = new RCObject (getCADStatus());	
		if(qryRcObject.isOK()) {
			System.out.println("Connection OK, verify...");
			qryRcObject.setRCAndMapMsg(imVerify(nodename, nodetype, data));
			if(!qryRcObject.isOK()) {
				System.out.println("doVerify failed: DSM Message: " + qryRcObject.toString());
			} else {
				System.out.println("doVerify success.");
			} 			
		}
	
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}
	
	/**
	 * Sends the VM info query verb and fills data with the response.
	 *
	 * @param nodename name of the node
	 * @param nodetype type of the node
	 * @param data an imQueryVMInfoResp object that needs to be filled
	 * @return OK (0) or error code
	 */
	private short imVerify(String nodename, String nodetype, imQueryVMInfoResp data) {
		String method = "imVerify()";
		
		short rc = 0;
		boolean done = false;
		
		// A null data is rejected with 109 before any session work.
		if(data == null) {
			return 109;
		}		
		
		// A failed session check alone is not fatal. The CAD status is checked again and only a
		// bad CAD status returns its rc.
		if ((rc = imCheckSess()) != 0) {
			System.out.println(method + " issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject (getCADStatus());	
			if(!rcObj.isOK()) {
				return rcObj.getRC();
			} else {
				/*
				 * CAD is OK now, but the session is not available just yet.
				 * The session ID is asked for below when sending the verbs.
				 */
				rc = 0;
			}
		} 

		long startTime = System.currentTimeMillis();

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		// The third argument is true only when nodetype is exactly "MPNODE", compared
		// case-sensitively. A null nodetype throws here.
		VerbDiQueryVMInfo verbDiQueryVMComp = new VerbDiQueryVMInfo(true , true , nodetype.equals("MPNODE"));
		VerbDiEndTxn verbDiEndTxn = null;	
		VerbDiQueryVMInfoResp verbDiQueryVMCompResp = null;
		VerbHeader verbHeader = new VerbHeader(true, 122400);
		
		try {
			byte verbStream[] = verbDiBeginTxn.getVerb(imGetSessID());
			// The begin-transaction verb is sent without flushing so it goes out with the query
			// verb. That verb flushes before the reply is read.
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			
			verbStream = verbDiQueryVMComp.getVerb(imGetSessID());
			flushFlag = true;
			
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			BufferedInputStream inputStream = sessObj.sessRecvVerb();
			// The loop ends only on the end-of-transaction verb or on an error return. An
			// unrecognised verb code returns 181.
			do {
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					// -51 and -60 set sessCommError so later calls see the session as broken.
					// Other codes are returned without touching it.
					if (rc == -51 || rc == -60) {
						sessObj.sessCommError = true;
						return rc;
					} else {
						return rc;
					}
				}
			
				switch (verbHeader.getVerbCode()) {
				case 68608:
					verbDiEndTxn = new VerbDiEndTxn(verbHeader); 
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if (rc == -51 || rc == -60) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}		
					rc = verbDiEndTxn.getElements();
					done = true;
					break;					
				// Only the query response fills data. An end-of-transaction that arrives first
				// leaves data as the caller passed it.
				case 122400:
					verbDiQueryVMCompResp = new VerbDiQueryVMInfoResp(verbHeader);
					if ((rc = verbDiQueryVMCompResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if (rc == -51 || rc == -60) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}
					verbDiQueryVMCompResp.getElements(data);
					
					break;						
				default:
					return 181;
				}
			
			} while (!done);		
	
		} catch (IOException ioe) {
			FLRTrace.trace("Got exception=" + ioe.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), ioe);
			// Any IOException sets session flag 31 and is reported as -60, whatever its cause.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}	
	
		// 121 from the end of the transaction is treated as success.
		if (rc == 121) {
			rc = 0;
		}		
		System.out.println(String.format("DMVERIFY DONE: time=%d ms", Long.valueOf(System.currentTimeMillis()-startTime)));
		FLRTrace.exit(rc);
		return rc;
	}
	

	/*
	 *  Restore VM from the selected backup (the latest one when no backupId is given)
	 */
	private short imRestoreVM(String vmName, long backupId, String newVMName, String  targetPath, String restoreType, String autoStart, RestoreVMDao dbService, RestoreVMJobInfo rvmJob, String dcNodeName, long totalBytes) {

		FLRTrace.entry();
		FLRTrace.trace("Starting restore for VM :" + vmName);
		short rc = 0;
		short verbDiBackupRespRc = 0;
		boolean done = false;
		VerbDiEndTxn verbDiEndTxn = null;	
		VerbDiNewStats verbDiNewStats = null;
		VerbDiResponse verbDiResponse = null;
		VerbDiConfirm verbDiConfirm = null;
		DccStatusBlock statusBlock = null;
		
		// Construct the restore data
		imRestoreIn restoreData = new imRestoreIn();
		
		ArrayList<RecoveryPoint> backupList = new ArrayList<RecoveryPoint>();
		RecoveryPoint backup = null;
		RestoreVMJobInfo oldJob = rvmJob;

		// Checking if newVMName and targetPath is valid
		if (restoreType != null && !restoreType.isEmpty()) {
			if (newVMName == null) {
				rc = 109;
							
				FLRTrace.trace("NewVmName must be specified, VM restore abort for instant access " + vmName);
				return rc;
			}
		} else { 
			if (newVMName != null && !newVMName.isEmpty() && (targetPath == null || targetPath.isEmpty())) {
				rc = 109;
				
				FLRTrace.trace("targetPath must also be specified when newVmName is specified, VM restore abort for" + vmName);
				return rc; 
			}
		}

		// A non-zero backupId narrows the query, so the first entry is taken as the chosen backup.
		if ((rc = imRecoveryPoints(vmName, backupId, dcNodeName, true, backupList)) == 0) {
			if (backupList.size() == 0) {
				rc = 124;
				FLRTrace.trace("Cannot find the vm backup for restore.");
			} else {
				if (backupId != 0) {
					// caller already get the correct backupId before calling restore
					backup = backupList.get(0);
				} else {
					// no backupId; get the latest
					backup = backupList.get(0);
					// A later entry replaces the current pick only if its date is strictly
					// greater, so on equal dates the earlier list entry wins.
					for (int i = 1; i < backupList.size(); i++) {					
						Date tempDate = FlrDateUtils.timeFromISOFormat(backupList.get(i).getBackupDate());
						Date latestDate = FlrDateUtils.timeFromISOFormat(backup.getBackupDate());					
						if (tempDate.compareTo(latestDate) > 0) {
							backup = backupList.get(i);	
						}
					}
				}
			}
		} else {
			FLRTrace.trace("Error when querying vm backup for restore. rc=" + rc);
		}

		// Reached only when the query succeeded and a backup was picked. Otherwise rc is 124 or
		// the query's own rc.
		if (rc == 0 && backup != null) {
			//-- Construct  verbs
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();		
			
			byte verbStream[] = verbDiBeginTxn.getVerb(imGetSessID());
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;

			restoreData.nodeName  = dcNodeName;	
			restoreData.fs      = backup.getFs();
			restoreData.hl      = backup.getHl();
			restoreData.ll      = backup.getLl();	
			// A null targetPath is sent as an empty string.
			restoreData.destination = ( targetPath != null ?  targetPath:"");
			restoreData.restoreType = 48;

			// default when it is vmRestore
			restoreData.vmAutoStart = 2; // no

			// Restore types other than InstantAccess and vmCleanup, compared ignoring case, keep
			// the plain restore settings set above.
			if (restoreType != null && !restoreType.isEmpty()) {
				if (restoreType.equalsIgnoreCase("InstantAccess")) {
					// Instant access clears any targetPath given by the caller.
					restoreData.destination = ""; 			// destination must be empty for instant access
					restoreData.restoreType = 43;
					restoreData.hypervisorType = 2;
					// Auto start is only honoured for instant access; every other type keeps the
					// value 2.
					if (autoStart != null && autoStart.equalsIgnoreCase("YES")) {
						restoreData.vmAutoStart = 1;
					} 
				} else if (restoreType.equalsIgnoreCase("vmCleanup")) {
					restoreData.destination = ""; 			// destination must be empty for instant access cleanup
					restoreData.restoreType = 44;
					restoreData.hypervisorType = 2;
				}
			}

			restoreData.dsmObjectType	= 1;
			restoreData.finished = true;
			restoreData.fsID    = backup.getFsId();
			// rotateRight by 32 moves the high half into the low bits and the int cast keeps them,
			// so versIdHi is the top 32 bits. For backupId 0x0000000500000007, versIdHi is 5 and
			// versIdLo is 7.
			restoreData.versIdHi  = (int)Long.rotateRight(backup.getBackupId(), 32);
			restoreData.versIdLo  = (int)(backup.getBackupId() & 0xffffffff);
			restoreData.restoreOrder1 = 0;
			restoreData.restoreOrder2 = 0;
			restoreData.restoreOrder3 = 0;
			restoreData.restoreOrder4 = 0;
			restoreData.restoreOrder5 = 0;
			restoreData.objState      = 2;
			restoreData.objInfo       = backup.getObjInfo();
			restoreData.fullyWildcarded = false;
			restoreData.wildcarded    = false;
			restoreData.procSubDirs   = 2;
			restoreData.restEntireFileSpace = false; 
			restoreData.restoreVolInfo = false;
			restoreData.replaceFile   = 4;
			restoreData.overwrite     = 2;
			restoreData.restoreIfNewer= true;
			restoreData.dirsOnly      = false;
			restoreData.filesOnly     = false;
			restoreData.preservePath  = 0;
			// The point-in-time date and the other dates set the same way are set to minus
			// infinity, not to the current time.
			restoreData.pitDate  = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.pitDate );
			
			restoreData.skipNTSecurity = false;
			restoreData.skipNTPermissions = false;
			restoreData.tapePrompt    = false;
			restoreData.description   = null;
			restoreData.restHives     = 0;
			restoreData.restoreRegistry = false;
			restoreData.regActivate  = false;
			restoreData.imageSizeHi = 0;
			restoreData.imageSizeLo = 0;
			restoreData.imageIncremental = false;
			restoreData.imageDeleteFiles = false;
			restoreData.imageInsertDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.imageInsertDate);

			restoreData.objectSetName = "";
			restoreData.bsIsLocal = false;
			restoreData.objType  = 0;
			restoreData.groupType  = 0;

			restoreData.groupObjIdHi = 0;
			restoreData.groupObjIdLo = 0;
			restoreData.baseObjInfo = null;
			restoreData.baseRestoreOrder1 = 0;
			restoreData.baseRestoreOrder2 = 0;
			restoreData.baseRestoreOrder3 = 0;
			restoreData.baseRestoreOrder4 = 0;
			restoreData.baseRestoreOrder5 = 0;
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
			restoreData.backDelType =0;
			restoreData.virtualFS = "";
			restoreData.vituralHL = "";
			restoreData.eventType = 0;
			
			restoreData.requestToken = backup.getRequestToken();
			
			restoreData.vssBitMap = 0;
			restoreData.vssRMSList = "";
			restoreData.vssRestOpts = "";
			
			restoreData.fromDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.fromDate);

			restoreData.toDate = new Date();
			DDateUtils.dateSetMinusInfinite( restoreData.toDate);
			
			restoreData.isFromToSet = false;
			restoreData.bIsFSCaseSensitive = false;
			restoreData.bIsMacHfsFS = false;
			restoreData.bLockGroup = false;	
			restoreData.bIsolateGroup = false;
			
			restoreData.altDb2DbName = "";
			restoreData.altDb2DbPath = "";
			restoreData.altDb2DbLogPath = "";	
			restoreData.altDb2DbContPath = "";
			
			restoreData.bInplace =false;
			restoreData.owner =""; 
			restoreData.bInstantRestore = false;
			restoreData.vmDataStore = "";
	
			// Set  virtual machine new name 
			restoreData.vmName = newVMName == null ? "" : newVMName; // do not use current vm name, must have a new one
			restoreData.vmDataCenter = "";
			restoreData.vmIscsiPort = 0;
			restoreData.vmIscsiAdapter = "";
			restoreData.vmIscsiServerIp = "";
			restoreData.vmTmpDataStore = "";
			restoreData.vmDiskProvision = 0;
			restoreData.veBackupNode = "";
			restoreData.vmOsType = "";
			restoreData.vmExportFs = "";
			restoreData.vmExportParams = "";                     
			restoreData.vmActualFsName = ""; 
			restoreData.vmHost = "";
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
			flushFlag = true;
			FLRTrace.trace("Sending verbDiRestore");
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
			
			try {
				BufferedInputStream inputStream = sessObj.sessRecvVerb();	
				VerbHeader verbHeader = new VerbHeader(true, 71936);

				do {
					if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
						FLRTrace.trace("Response received");
						// In this loop, 181 from the header also marks the session as having a
						// communication error.
						if (rc == -51 || rc == -60 || rc == 181) {
							sessObj.sessCommError = true;
							return rc;
						} else {
							return rc;
						}
					}
				
					switch (verbHeader.getVerbCode()) {
					case 68608:
						verbDiEndTxn = new VerbDiEndTxn(verbHeader); 
						if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							FLRTrace.trace(verbDiEndTxn.toString());
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;									
								return rc;
							} else {
								return rc;
							}
						}
						rc = verbDiEndTxn.getElements();

						done = true;
						break;	
					case 68864:
						verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;
								return rc;
							} else {
								return rc;
							}
						}
						// answer the confirmation, cancelling when the user asked for it
						if (bUserCancelRestoreVM) {
							verbDiResponse = new VerbDiResponse((short) 2);
						} else {
							verbDiResponse = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse.getVerb(imGetSessID());
						flushFlag = true;
						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) return rc;
						break;
					case 72192:
						FLRTrace.trace("got VB_DI_RestoreResp back");
						class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
							public VerbDiRestoreRespWrapper() {
								super();
							}
						}
						VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
						// This rc is replaced when the end-of-transaction verb arrives. The
						// restore's own result is kept in verbDiBackupRespRc.
						rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
						rCallBackData rcd = new rCallBackData();
						verbDiBackupRespRc = v.getElements(rcd);
						FLRTrace.trace("VB_DI_RestoreResp returned rc " + verbDiBackupRespRc);
						break;
					case 80384:
						verbDiNewStats = new VerbDiNewStats(verbHeader);						
						if ((rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
							if (rc == -51 || rc == -60) {
								sessObj.sessCommError = true;									
								return rc;
							} else {
								return rc;
							}
						}
						statusBlock = new DccStatusBlock();
						// The list must exist before getElements fills it.
						statusBlock.miniStatList = new DFcgLinkedList(false);	// field is dynamically allocated
						verbDiNewStats.getElements(statusBlock);
						
						FLRTrace.trace(Level.TRACE, "completed: " + statusBlock.toString());
						
						// update last transfer and total bytes transferred and transfer rates.
						rvmJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
						// totalBytes is the count the caller passes in, and each stats block's
						// total is added to it rather than summed across blocks. For example,
						// totalBytes 1000 and a block total of 500 record 1500.
						rvmJob.setTotalBytesTransferred(totalBytes + statusBlock.totalBytes);
						rvmJob.setNetworkTransferRate((statusBlock.transferRate));
						rvmJob.setAggregateTransferRate((statusBlock.aggrTransferRate));					
						// Non-empty status messages are joined with a newline after each. The job
						// message is replaced only when at least one was present, otherwise the
						// previous one stays.
						if (statusBlock.miniStatList != null && 
							statusBlock.miniStatList.GetNumItems() > 0) {
							 String message = "";
							 for (int i = 0; i <statusBlock.miniStatList.GetNumItems(); i++) {
								 DccMiniStat miniStatItem = (DccMiniStat) statusBlock.miniStatList.GetItemAt(i).dataItem;
								 // Get message from miniStatItem.statusMsg
								 if (miniStatItem.statusMsg != null &&
									 miniStatItem.statusMsg.length() > 0) {
									 message = message + miniStatItem.statusMsg + "\n";
								 }
							 }
							 if (message.length() > 0) {
								 rvmJob.setRestoreVMStatusMessage(message);
							 }
						 }
						 // The last error is only overwritten by a non-empty message, so an
						 // earlier error survives later blocks.
						 if (statusBlock.lastErrMsg != null &&
							 statusBlock.lastErrMsg.length() > 0) {
							 rvmJob.setLastErrorMessage(statusBlock.lastErrMsg);
						 }
					
						// update restore job in db
						rvmJob = (RestoreVMJobInfo) dbService.saveRestoreVMJobInfo(rvmJob);
						break;	
					default:
						return 181;
					}   //end switch
					
				} while (!done);						

			} catch (IOException ioe) {
				FLRTrace.trace("Got exception=" + ioe.getMessage());
				FLRLog.log(Level.ERROR, Short.valueOf((short) -60), ioe);
				sessObj.sessSetBool((short) 31, true);
				return -60;
			}
		
			// An end-of-transaction rc of 0 or 121 is treated as success, so the rc from the
			// restore response decides the result. Any other end-of-transaction rc is returned
			// unchanged.
			if (rc == 121 || rc == 0) {			
				// the result of the restore response decides the outcome
				 rc = verbDiBackupRespRc;		
			}

			// Copies the final job state into the caller's object. This is reached only when the
			// loop ends normally, not on any early return.
			oldJob.copy(rvmJob);
			FLRTrace.exit(rc);
			return rc;
		}
		return rc;
	}
	
	@Override
	public RCObject queryFilespaces(String nodeName, ArrayList<BaClientFsInfo> data) {
		FLRTrace.entry();
		FLRTrace.trace("Starting query for backup filespaces.");
		
		// The filespace query runs only when the CAD status is OK. A failure is both traced and
		// logged with its rc.
		RCObject qryRcObject = new RCObject (getCADStatus());		
		if(qryRcObject.isOK()) {
			FLRTrace.trace("Connection OK, query filespace initiated.");
			qryRcObject.setRCAndMapMsg(imQueryFilespaces(nodeName, data));
			if(qryRcObject.isOK()) {
				FLRTrace.trace("Query filespace success.");
			}  else {
				FLRTrace.trace("Query filespace failure: DSM Message: " + qryRcObject.toString());
				FLRLog.log(Level.ERROR, Short.valueOf(qryRcObject.getRC()));
			}					
		} else {
			FLRTrace.trace("Connection failed, query abort." +  qryRcObject.getMsg());
		}
		
		FLRTrace.exit(qryRcObject);
		return qryRcObject;
	}
}
