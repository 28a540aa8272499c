package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.java.api.dsm.csv.data.MountData;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.api.dsm.data.VmObjInfo;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

public class DSMAPI extends IMAbstract implements IDSMAPI
{
	
	private short imMountForFLR(byte restoreType, long backupId, String vmName,
			String browserHostName, String userName, String vmOsType, String dcNodeName, String mountId,
			long altBackupId, IMountInfoHistory mountHistory, boolean bDeleteMountHistory, boolean bDismountMount)
	{
		FLRTrace.entry(backupId, browserHostName, vmName, userName, vmOsType);
		short rc = 0;
		boolean done = false;
		imRestoreIn mountData = new imRestoreIn();
		ArrayList<RecoveryPoint> recoveryPointList = new ArrayList<RecoveryPoint>();
		RecoveryPoint recoveryPoint;
		MountInfoHistoryDao dbService = null;
		short mntID=0;
		int progress = 0;
		try 
		{
			// A mountId that is null, non-numeric or outside the short range leaves vmMountId at
			// 0.
			mntID = Short.parseShort(mountId);
	    } catch(NumberFormatException e) 
	    {
	    }
		
		// Calling imRecoveryPoints() to get the information needed for the imRestore call
		
		rc = imRecoveryPoints(vmName, backupId ,dcNodeName, true, recoveryPointList);
		
		// The query includes inactive versions. With backupId 0, every backup matches and only the
		// first returned is mounted.
		if (rc != 0)
		{
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Unable to get recover point information for VM=" + vmName + ", backupId=" + backupId +
					", dcNodeName=" + dcNodeName);
			FLRTrace.exit(rc);
			return rc;		
		}
		
		if (recoveryPointList.isEmpty() == false)
		{
			// Populate imRestoreIn data structure for imRestore call
			
			recoveryPoint = recoveryPointList.get(0);
			
			// Look up the mount history of this backup and user, create one if none exists.
			dbService = new MountInfoHistoryDao();
			if (userName != null && !userName.isEmpty())
			{
				long backupIdKey = 0;
				List<IMountInfoHistory> mntInfoList = null;
				// A non-zero altBackupId replaces backupId as the key for the history lookup and,
				// for non-46 types, for the new history row.
				if (altBackupId != 0) {
					backupIdKey = altBackupId;
				} else {
					backupIdKey = backupId;
				}
				mntInfoList = dbService.getMountInfoHistoryByBackupAndUser(Long.toString(backupIdKey), userName);
				// Only the last matching history entry is kept. If there is none, the mountHistory
				// passed in is used, so callers must pass a non-null object whenever userName is
				// set.
				for(IMountInfoHistory mntJob: mntInfoList) {
					mountHistory = mntJob;
				}
				if (mountHistory.getUID() == null) {
					// Type 46 records the real backupId and disk count. Other types record
					// backupIdKey with zero disks.
					if (restoreType == 46) {
						mountHistory = createMountJobInDb(dbService, (MountInfoHistory)mountHistory, backupId, mountId, userName, recoveryPoint.getNumDisks(), "Running", false);
					} else {
						mountHistory = createMountJobInDb(dbService, (MountInfoHistory)mountHistory, backupIdKey, mountId, userName, 0, "Running", true);
					}
					if (mountHistory == null) {
						FLRTrace.trace("Error creating MountInfoHistory from database, rc=" + -1);
						return -1;
					}
				}
			}

			mountData.nodeName = sessObj.getAuthNodeName();
			mountData.fs = recoveryPoint.getFs();
			mountData.hl = recoveryPoint.getHl();
			mountData.ll = recoveryPoint.getLl();
		    mountData.destination = "";
		    mountData.restoreType = restoreType;
		    mountData.dsmObjectType = 1;
		    mountData.finished = true;
		    mountData.fsID = recoveryPoint.getFsId();
		    
		    // Convert the B&R timestamp back to TSM's versIdHi and versIdLow
		    mountData.versIdHi = (int) Long.rotateRight(backupId, 32);
		    // The low 32 bits become versIdLo and the rotated high word above becomes versIdHi,
		    // which reverses the packing in imRecoveryPoints. For example, backupId
		    // 0x0000000500000007 gives versIdHi 5 and versIdLo 7.
		    mountData.versIdLo = (int) (backupId & 0xFFFFFFFFL);
		    mountData.restoreOrder1 = 0;
		    mountData.restoreOrder2 = 0;
		    mountData.restoreOrder3 = 0;
		    mountData.restoreOrder4 = 0;
		    mountData.restoreOrder5 = 0;
		    mountData.objState = 2;
		    mountData.objInfo = recoveryPoint.getObjInfo();
		    mountData.fullyWildcarded = false;
		    mountData.wildcarded = false;
		    mountData.procSubDirs = 2;
		    mountData.restEntireFileSpace = false;
		    mountData.restoreVolInfo = false;
		    mountData.replaceFile = 1;
		    mountData.overwrite = 2;
		    mountData.restoreIfNewer = false;
		    mountData.dirsOnly = false;
		    mountData.filesOnly = false;
		    mountData.preservePath = 1;
		    mountData.pitDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.pitDate);
		    mountData.skipNTSecurity = true;
		    mountData.skipNTPermissions = true;
		    mountData.tapePrompt = false;
		    mountData.description = null;
		    mountData.restHives = 0;
		    mountData.restoreRegistry = false;
		    mountData.regActivate = false;
		    mountData.imageSizeHi = 0;
		    mountData.imageSizeLo = 0;
		    mountData.imageIncremental = false;
		    mountData.imageDeleteFiles = false;
		    mountData.imageInsertDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.imageInsertDate);
		    mountData.objectSetName = "";
		    mountData.bsIsLocal = false;
		    mountData.objType = 0;
		    mountData.groupType = 0;
		    mountData.groupObjIdHi = 0;
		    mountData.groupObjIdLo = 0;
		    mountData.baseObjInfo = null;
		    mountData.baseRestoreOrder1 = 0;
		    mountData.baseRestoreOrder2 = 0;
		    mountData.baseRestoreOrder3 = 0;
		    mountData.baseRestoreOrder4 = 0;
		    mountData.baseRestoreOrder5 = 0;
		    mountData.insDate = new Date();
		    DDateUtils.dateSetMinusInfinite(mountData.insDate);
		    mountData.isGroupLeader = false;
		    mountData.tocSetToken = 0;
		    mountData.nlsMsgId = 0;
		    mountData.groupPathName = "";
		    mountData.wasType = 0;
		    mountData.wasInstanceName = "";
		    mountData.bIsWasFile = false;
		    mountData.bActivatedb = false;
		    mountData.bApplyLogs = false;
		    mountData.actionType = 0;
		    mountData.domCfgPath = "";
		    mountData.optFilePath = "";
		    mountData.qryRespData = null;
		    mountData.backDelType = 0;
		    mountData.virtualFS = "";
		    mountData.vituralHL = "";
		    
			mountData.eventType = 0;
			mountData.requestToken = "";
			mountData.vssBitMap = 0;
			mountData.vssRMSList = "";
			mountData.vssRestOpts = "";
			mountData.fromDate = new Date();
			DDateUtils.dateSetMinusInfinite(mountData.fromDate);
			mountData.toDate = new Date();
			DDateUtils.dateSetMinusInfinite(mountData.toDate);
			mountData.isFromToSet = false;
			mountData.bIsFSCaseSensitive = false;
			mountData.bIsMacHfsFS = false;
			mountData.bLockGroup = false;
			mountData.bIsolateGroup = false;
			mountData.altDb2DbName = "";
			mountData.altDb2DbPath = "";
			mountData.altDb2DbLogPath = "";
			mountData.altDb2DbContPath = "";
			mountData.bInplace = false;
			mountData.owner = "";
			
			// VM specific fields
			mountData.bInstantRestore = false;
			mountData.vmDataStore = "";
			mountData.vmName = "";
			mountData.vmDataCenter = "";
			mountData.vmHost = "";
			mountData.vmAutoStart = 2;
			mountData.vmIscsiPort = 0;
			mountData.vmIscsiAdapter = "";
			mountData.vmIscsiServerIp = "";
			mountData.vmTmpDataStore = "";
			mountData.vmDiskProvision = 0;
			mountData.veBackupNode = "";
			mountData.vmOsType = vmOsType;		
			mountData.vmExportFs = "no";
			mountData.vmExportParams = "";
			
			// vmOsType must not be null. Any value other than LINUX, in any case, gets the Windows
			// mount point.
			if (vmOsType.equalsIgnoreCase("LINUX"))
			{
				mountData.vmMountPoint = "/tsmmount/";
			}
			else
			{
				mountData.vmMountPoint = "C:\\tsmmount\\";
			}
			
			mountData.vmMountTag = "file_restore";
			mountData.vmMountId = mntID;
			mountData.vmMountUser = userName;
			mountData.vmMountType = "FILERESTORE";
			
			mountData.vmMountDatamoverHost = "";
			try 
			{
				// If the local host name cannot be resolved, the mount continues with an empty
				// initiating host.
				mountData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			} 
			catch (UnknownHostException e) 
			{
				mountData.vmMountInitiatingHost = "";
			}
			mountData.vmMountBrowserHost = browserHostName;
			
			// Issue a BEGINTXN, then imRestore(), nothing in reply to imRestore() can be confirmed
				
			VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
			VerbDiRestore verbDiRestore = new VerbDiRestore(mountData, (short) 0);
			VerbHeader verbHeader = new VerbHeader(true, 71936);
			
			// Send the verb data to CAD
			
			try
			{
				byte request[] = verbDiBeginTxn.getVerb(imGetSessID());
				// BEGINTXN is sent unflushed so that it goes out together with the flushed restore
				// verb that follows.
				this.flushFlag = false;
				
				// Send the verb data to the CAD service
				if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
				{
					return rc;
				}
				
				request = verbDiRestore.getVerb(imGetSessID());
				this.flushFlag = true; // "Flush request data immediately"
				FLRTrace.trace("Sending verbDiRestore");
				if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
				{
					return rc;
				}
				
				BufferedInputStream rawVerbStream = sessObj.sessRecvVerb();
				
				while(true)
				{
					// Decode the response header information
					if ((rc = verbHeader.parseHeader(rawVerbStream)) != 0)
					{
						FLRTrace.trace("Response received");
						// These codes mark the session as having a communication error; 181 is
						// included here but not in the query loop.
						if (rc == -51
								|| rc == -60
								|| rc == 181)
						{
							sessObj.sessCommError = true;
						}
						return rc;
					}
				
					// Set and populate the appropriate verb based on the header
					// information
					switch(verbHeader.getVerbCode())
					{
						case 80384:
							VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
							if ((rc = verbDiNewStats.setVerb(rawVerbStream, verbHeader.getLength(),
									imGetSessID())) != 0)
							{
								if (rc == -51 ||
										rc == -60)
								{
									sessObj.sessCommError = true;				
								}
								return rc;
							}
							if (userName != null && !userName.isEmpty())
							{
								// Store the progress in the mount history
								DccStatusBlock statusBlock = new DccStatusBlock();
								statusBlock.miniStatList = new DFcgLinkedList(false);
								verbDiNewStats.getElements(statusBlock);
								// Only the first mini-stat in the status block is read.
								if (statusBlock.miniStatList.GetNumItems() > 0) {
									DccMiniStat stat = (DccMiniStat) statusBlock.miniStatList.GetItemAt(0).dataItem;
									// Progress is stored only when the reported percentage rises.
									// When bDismountMount is set, restore type 46 maps into 50-100
									// and other types into 0-50, using integer division: 41 gives
									// 70 or 20.
									if (stat.progPercent > progress) {
										int percent = (int)(stat.progPercent);
										if (bDismountMount) {
											if (restoreType == 46) {
												percent = 50 + (percent/2);

											} else {
												percent = percent / 2;
											}
										}
										// The last argument is true only for restore type 47.
										updateMountHistoryInDb(dbService, mountHistory, percent, "Running", (restoreType == 47));
										progress = percent;
									}
								}
							}
							break;
					
						case 68608:
							VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
							if ((rc = verbDiEndTxn.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
							{					
							    FLRTrace.trace(verbDiEndTxn.toString());
							    
								if (rc == -51 ||
									rc == -60)
								{
									sessObj.sessCommError = true;				
								}
								return rc;
							}
							
							rc = verbDiEndTxn.getElements();
							done = true;
							break;
							
						// Any other verb, including a confirmation request, ends the mount with
						// 181, because nothing sent in reply to the restore is confirmed.
						default:
							
							// An unknown response was received.
							
							return 181;
					}
					
					if (done)
						break;
				}				
			}
			catch(IOException e)
			{
				FLRTrace.trace("Got exception=" + e.getMessage());
	    		
	    		FLRLog.log(Level.ERROR, (short) -60, e);
	    		
	    		// Mark the session as bad.
				
				sessObj.sessSetBool((short) 31, true);
				// An IOException marks the session bad and is reported as -60, the same code that
				// flags a communication error in the loops.
				return -60;
			}
			// History is deleted only after END TXN is received. Every earlier return leaves the
			// row in place.
			if ((mountHistory != null) && (bDeleteMountHistory)) {
				dbService.deleteMountInfoHistory(mountHistory);
			}
		}
		else
		{
			// An empty recovery point list with a successful query is reported as 6841.
			rc = 6841;
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Recovery point list is empty. Return rc=" + rc);
		}
		
		// Return results
		
		FLRTrace.exit(rc);
		return rc;
	}
	
	/**
	 * Returns the first point whose backupId matches, and only if the mount's uiBackupID also
	 * matches and its type is FILERESTORE. Otherwise, including for an empty list, it returns
	 * null.
	 */
	private RecoveryPoint findRecoveryPoint(List<RecoveryPoint> recoveryPoints, MountData mount, String backupId)
	{
		RecoveryPoint rp=null;
		boolean bFound = false;
		
		for (RecoveryPoint recoveryPoint : recoveryPoints) {
			rp = recoveryPoint;
			if (Long.toString(rp.getBackupId()).equals(backupId)) {
				if(Long.toString(mount.uiBackupID).equals(backupId)) {
					if("FILERESTORE".equals(mount.mountType)) {
						bFound = true; 
						break;
					}
				}
			}
		}
		// rp still holds the last element visited, so it is cleared when nothing matched.
		if (!bFound) rp = null;
		
		return rp;
	}
	
	@Override
	public short closeSession()
	{
		FLRTrace.entry();
		short rc = 0;
		
		FLRTrace.trace("Closing CAD session: " + imGetSessID());
		
		if(sessObj != null)
		{
			// The session is terminated only after the close succeeds. With no sessObj, rc stays 0
			// and the close is logged as successful.
			rc = sessObj.sessClose(imGetSessID());
			
			if (rc == 0)
				rc = sessObj.sessTerminate();
		}
		
		// Evaluate return code
		
		if (rc != 0)
		{
			FLRTrace.trace("An error occured closing the following CAD session: " + imGetSessID());
			FLRLog.log(Level.ERROR, rc);
		}
		else
		{
			FLRTrace.trace("The following CAD session was successfully closed: " + imGetSessID());
		}
		
		FLRTrace.exit(rc);
		return rc;
		
	}

	@Override
	public RCObject getRecoveryPoints(String vmName, String backupId, String dcNodeName, boolean inactive, ArrayList<RecoveryPoint> data)
	{
		FLRTrace.entry(vmName, backupId);
		FLRTrace.trace("Starting query for Recovery Points for VM: " + vmName + ", dcNodeName: " + dcNodeName);
		RCObject qryRecoveryPointsObject = new RCObject(this.getCADStatus());
		
		// convert the string backupId to a long value
		
		long bId = 0;
		
		try 
		{
			// An unparseable or null backupId stays 0, and imRecoveryPoints treats 0 as selecting
			// every backup.
			bId = Long.parseLong(backupId);
	    } catch(NumberFormatException e) 
	    {
	    }
		
		// When CAD status is not OK, the status object is returned and data is left unchanged.
		if(qryRecoveryPointsObject.isOK())
		{
			FLRTrace.trace("Connection OK, query recovery points initiated.");
			qryRecoveryPointsObject.setRCAndMapMsg(imRecoveryPoints(vmName, bId, dcNodeName, inactive, data));
			
			if(!qryRecoveryPointsObject.isOK())
			{
				FLRTrace.trace("FR query recovery points failure: DSM Message: " + qryRecoveryPointsObject.toString());
				FLRLog.log(Level.ERROR, qryRecoveryPointsObject.getRC());
			}
			else
			{
				FLRTrace.trace("Query Recovery Points success.");
			}
		}
		FLRTrace.exit(qryRecoveryPointsObject);
		return qryRecoveryPointsObject;
	}
	
	private short imRecoveryPoints(String vmName, long backupId, String dcNodeName, boolean inactive, ArrayList<RecoveryPoint> data)
	{
		FLRTrace.entry(vmName, backupId);
		short rc = 0;
		boolean done = false;
		
		// Null vmName or data returns 109 before any session work.
		if(vmName == null || data == null)
			return 109;
			
		// Ensure that we have a session started and validated.
		
		if((rc = imCheckSess()) != 0)
		{
			FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject(this.getCADStatus());
			
			// A failed session check is ignored when the CAD status still reports OK.
			if(!rcObj.isOK())
			{
				return rcObj.getRC();
			}
			else
			{
				rc = 0;
			}
		}
		
		// Issue a BEGINTXN, then issue the QUERY and recv the data.
		
		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		imBackQryIn inputData = new imBackQryIn();
		inputData.hl = "*";
		inputData.ll = vmName;
		inputData.nodeName = dcNodeName;
		inputData.objType = 20;
		inputData.owner = sessObj.sessGetString((short) 39);
		// An empty session owner is replaced by the wildcard "*".
		if (inputData.owner.equals("")) inputData.owner = "*";
		// inactive selects objState 0xff instead of 1. Returned points are flagged active only
		// when objState is 1.
		if (inactive == true) {
			inputData.objState = 0xff;
		} else {
			inputData.objState = 1;
		}
		inputData.defunct = 1;
		inputData.ordering = 0;
		inputData.sysObjType = Integer.MIN_VALUE;//0x80000000
		inputData.vssType = 99;//0x63
		inputData.requestToken = "DETAIL";
		inputData.backupDest = 3;
		
		VerbDiBackQry verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);
		VerbHeader verbHeader = new VerbHeader(true, 122688);
		imBackQryRet outputData = null;
		
		// Send the verb data to CAD
		
		try
		{
			byte request[] = verbDiBeginTxn.getVerb(imGetSessID());
			this.flushFlag = false;
					    	
			// Send the verb data to the CAD service
			
			if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			{
				return rc;
			}
			
			// Send the query to the CAD service
			
			request = verbDiBackQry.getVerb(imGetSessID());
			
			this.flushFlag = true; // Flush request data immediately
			
			if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			{
				return rc;
			}
			
			// Obtain the raw verb stream
			
			BufferedInputStream rawVerbStream = sessObj.sessRecvVerb();
			
			while(true)
			{
				// Decode the response header information
				
				if ((rc = verbHeader.parseHeader(rawVerbStream)) != 0)
				{
					if (rc == -51
							|| rc == -60)
					{
						sessObj.sessCommError = true;
					}
					return rc;
				}
			
				// Set and populate the appropriate verb based on the header
				// information
				
				switch(verbHeader.getVerbCode())
				{
					case 68608:
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						rc = verbDiEndTxn.getElements();
						done = true;
						break;
					
					// Handle a confirmation request from the CAD
					case 68864:
						// A confirmation request is answered with a VerbDiResponse, sent with the
						// flush flag still set from the query, and the loop keeps reading.
						VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						VerbDiResponse verbDiResponse = new VerbDiResponse((short)1);
			            
			            request = verbDiResponse.getVerb(imGetSessID());
			            
			        	// Send the verb data to the CAD service
			        	if ((rc = sessObj.sessSendVerb(this.flushFlag,request)) != 0)
			        	{
			        		return rc;
			        	}
			        	
					break;
						
						
					case 70656:
						VerbDiBackQryResp verbDiBackQryResp = new VerbDiBackQryResp();
						if ((rc = verbDiBackQryResp.setVerb(rawVerbStream, verbHeader.getLength(),imGetSessID())) != 0)
						{
							if (rc == -51
								|| rc == -60)
							{
								sessObj.sessCommError = true;				
							}
							return rc;
						}
						
						outputData = new imBackQryRet();
						// sysObjType is copied before getElements so the response is decoded with
						// the same value the query sent.
						outputData.sysObjType = inputData.sysObjType;
						verbDiBackQryResp.getElements(outputData);
						// ByteBuffer is big-endian by default, so versIdHi fills the top 32 bits
						// and versIdLo the bottom. For example, hi 5 and lo 7 give 21474836487; a
						// negative lo keeps its raw bits, so -1 becomes 0xFFFFFFFF in the low
						// word.
						long objId=ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);
						VmObjInfo objInfo = new VmObjInfo(outputData.objInfo);
						
						// A backupId of 0 selects all backups
						if ((backupId == 0L) || (backupId == objId)) {
						
							RecoveryPoint p=new RecoveryPoint();
							
							p.setBackupId(objId);
							p.setFs(outputData.fsName);
							p.setFsId(outputData.fsID);
							p.setGroupId(objId);
							// hl is always set to \FULL, whatever the server returned; the mount
							// uses this value as its hl.
							p.setHl("\\FULL");
							p.setLl(outputData.ll);
							String isoDate = FlrDateUtils.timeToISOFormat(outputData.insDate);
							p.setBackupDate(isoDate);
							p.setObjInfo(outputData.objInfo);
							p.setNumDisks(outputData.vmNumDisks);
							// A backup counts as local only when vmInfoBackupOrigin is 2.
							p.setIsLocalBackup(objInfo.vmInfoBackupOrigin == 2);
							p.setDisplayStr(outputData.displayStr);
							p.setMcName(outputData.mcName);
							p.setIsActiveBackup(outputData.objState == 1);
							p.setRequestToken(outputData.requestToken);
							
							data.add(p);
						}
						break;
						
					default:
						
						// An unknown response was received.
						return 181;
				}
				
				if (done)
					break;
			}
		}
		catch(IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
    		
    		FLRLog.log(Level.ERROR, (short) -60, e);
    		
    		// Mark the session as bad.
			
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		
		// An END TXN result of 121 is returned as success.
		if (rc == 121)
		{
			rc = 0;
	    }
		FLRTrace.exit(rc);
		return rc;
	}
}
