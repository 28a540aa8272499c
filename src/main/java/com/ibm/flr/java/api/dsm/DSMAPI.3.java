package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.java.api.dsm.csv.data.MountData;
import com.ibm.flr.java.api.dsm.csv.data.MountedVolumeData;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRActivityLog;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Mount and dismount of file-restore backups over the session inherited from IMAbstract. Each
 * public call first checks the CAD status and returns its result as an RCObject.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {

  @Override
  public RCObject doDismount(FlrSessionContext taskCtx, String mountIdorMountTag, String backupId) {

      // Trace input
      FLRTrace.entry(taskCtx, mountIdorMountTag, backupId);

      // Log activity 
      FLRActivityLog.dismountStart(taskCtx, backupId, mountIdorMountTag);

      // Initialize response 
      String vmName = ((taskCtx != null) ? taskCtx.getVmName() : "");
	  String dcNodeName = (taskCtx != null) ? taskCtx.getAuthenticationInfo().getDcNodeName() : "";
      String userName = (taskCtx != null) ? taskCtx.getAuthenticationInfo().getUserName() : "";
      FLRTrace.trace("Starting dismount for mountId: " + mountIdorMountTag + ", VM: " + vmName + ", backupId: " + backupId);

      // Dismount response object 
      RCObject authRCObject = new RCObject(getCADStatus());

      // When the CAD status is not OK, no dismount is sent. The finish activity is still logged,
      // with the status RC.
      if (authRCObject.isOK()) { 
    	FLRTrace.trace("Connection OK, VM dismount initiated.");
      	// A backupId that is not a number leaves 0, and the dismount is still sent with backup id
      	// 0.
      	Long bkID = 0L;
      	try {
      		bkID = Long.parseLong(backupId);
      	}
      	catch (NumberFormatException e) {
      		// bkID will be 0
      	}
      	
        // Dismount the VM 
        authRCObject.setRCAndMapMsg(imMountForFLR((byte)47, bkID, vmName, "", userName, "", dcNodeName, mountIdorMountTag));
        if (!authRCObject.isOK()) {
    	    FLRTrace.trace("FR VM dismount failure: mountId: " + mountIdorMountTag + " DSM Message: " + authRCObject.toString());
	        FLRLog.log(Level.ERROR, authRCObject.getRC());
        } else {
    	    FLRTrace.trace("FR VM dismount SUCCESSFUL! mountId: " + mountIdorMountTag);
        }
      } 
      
      // Log activity 
      FLRActivityLog.dismountFinish(taskCtx, backupId, mountIdorMountTag, authRCObject.getRC());
      
      // Trace return values and return 
      FLRTrace.exit(authRCObject);
      return authRCObject;
  }

	/**
	 * Mounts the backup, then queries the mounts for the VM and fills mountInfo from the first
	 * mount that matches a recovery point. Returns 115 if none matches.
	 */
	@Override
	public RCObject doMount(String backupId, String vmName, String browserHostname, String user, String vmOsType, String dcNodeName, List<RecoveryPoint> recoveryPoints, MountInfo mountInfo) {
		FLRTrace.entry(backupId, vmName, browserHostname, user, vmOsType);
		FLRTrace.trace("Starting mount for VM: " + vmName + ", backupId: " + backupId + ", dcNodeName: " + dcNodeName);
		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, VM mount initiated.");

			// Initialize ID and variables 
			long bId = 0;

			try {
				bId = Long.parseLong(backupId);
			} catch (NumberFormatException e) {
				// bId will be 0
			}

			rcObj.setRCAndMapMsg(imMountForFLR((byte) 46, bId, vmName, browserHostname, user, vmOsType, dcNodeName, ""));
			// This stores the RC of the mount request itself. The 115 that may be set below goes
			// only into rcObj, not into mountInfo.
			mountInfo.setStatusRC(rcObj.getRC());

			if (!rcObj.isOK()) {
				FLRLog.log(Level.ERROR, rcObj.getRC());
				FLRTrace.trace("FR mount failure: DSM Message: " + rcObj.toString());
			} else {
				// Initialize mount data and volume lists
				ArrayList<MountData> mountData = new ArrayList<MountData>();
				ArrayList<VolumeInfo> mountedVolumes = new ArrayList<VolumeInfo>();

				// Update mount info with identifiers
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(user);
				mountInfo.setBackupId(backupId);
				// The same list is later passed to setMountPoint, and it is filled after both
				// setters run. mountInfo therefore sees the volumes through this shared reference.
				mountInfo.setMountedVolumes(mountedVolumes);

				// A non-zero rc from the query is not copied into rcObj. The result stays OK, with
				// only the identifiers above set on mountInfo.
				short rc = imQueryMount(vmName, dcNodeName, mountData, vmOsType);

				if (rc == 0) {
					RecoveryPoint rp = null;

					// Load info from the first mount with a matching recovery point into mount info 
					for (MountData mount : mountData) {
						// rp is non-null after the loop only if a match was found, because the
						// loop breaks on the first match. An empty mountData list leaves rp null
						// and leads to 115.
						rp = findRecoveryPoint(recoveryPoints, mount, backupId); 

						if (null != rp) {
							// If multiple disks are mounted propagate all the details into the mount info
							for (MountedVolumeData vol : mount.mountedVolumesList) {
								VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);

								// Add mounted volume to volumes information
								mountedVolumes.add(volumeInfo);
							}

							// Only the value 1 means multiple mounts are allowed. Any other value
							// is treated as false.
							mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1);
							mountInfo.setMountType(mount.mountType);

							mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
							mountInfo.setMountId(Integer.valueOf(mount.uiMountID).toString());
							mountInfo.setBackupDate(rp.getBackupDate());
							mountInfo.setMountPoint(mountedVolumes);
							mountInfo.setDcNodeName(mount.dcNodeName);

							FLRTrace.trace("Found mount info: " + mount.toString());
							break;
						}
					}

					if (null == rp) {
						FLRLog.log(Level.ERROR, (short)115); 
						rcObj.setRC((short)115);
						rcObj.setMsg("** Unexpected error - no recovery point found for backup " + backupId);
						FLRTrace.trace("Unexpected error - no recovery point found for backup " + backupId);
					}
				}
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}

    // Sends a file restore mount (46) or dismount (47) request for the backup to the
    // server and records its progress in the mount history while it runs.
  	private short imMountForFLR(byte restoreType, long backupId, String vmName, String browserHostName, String user, String vmOsType, String dcNodeName, String mountId) {
  		FLRTrace.entry(backupId, browserHostName, vmName, user, vmOsType);
  		
  		short rc = 0;
  		boolean done = false;

  		// Initialize restore data
  		imRestoreIn mountData = new imRestoreIn();
      	ArrayList<RecoveryPoint> recoveryPointList = new ArrayList<RecoveryPoint>();

  		// Mount history database service
  		MountInfoHistoryDao dbService = null; 
  		IMountInfoHistory mountHistory = null;

      	short mntID = 0;
  		int progress = 0;
      	try {
      		// An empty mountId, as doMount passes, gives 0. So does any value outside the short
      		// range, because Short.parseShort throws NumberFormatException for it.
      		mntID = Short.parseShort(mountId);
      	}
      	catch (NumberFormatException e) {
          	// mntID will be 0
      	}

      	// Get disk information (numDisks is key item here, for disk mount only)
      	rc = imRecoveryPoints(vmName, backupId, dcNodeName, true, recoveryPointList);

      	// Returns before any history row exists, so nothing has to be cleaned up on this path.
      	if (rc != 0) {	    			
      		FLRLog.log(Level.ERROR, rc);
      		FLRTrace.trace("Unable to get recover point information for VM=" + vmName
      				+ ", backupId=" + backupId + ", dcNodeName=" + dcNodeName);
      		FLRTrace.exit(rc);
      		return rc;
      	}
      	
		// An empty recovery point list ends the call with 6841, and no request or history row is
		// created.
		if (!recoveryPointList.isEmpty()) {
			// Set restore data based on recovery point
	        RecoveryPoint recoveryPoint = recoveryPointList.get(0);
	  		dbService = new MountInfoHistoryDao();

	        // The mount history is written only for a non-empty user. Otherwise mountHistory stays
	        // null and no progress updates or delete happen.
	        if (user != null && !user.isEmpty()) {
                // A mount (46) records the disk count of the recovery point. A dismount (47)
                // records 0 disks and sets the dismount flag.
                if (restoreType == 46) {
                    mountHistory = createMountJobInDb(dbService, backupId, mountId, user, recoveryPoint.getNumDisks(), "Running", false);
                } else { 
                    mountHistory = createMountJobInDb(dbService, backupId, mountId, user, 0, "Running", true);
                }
	  			if (mountHistory == null) {
	  				FLRTrace.trace("Error creating MountInfoHistory from database, rc=-1");
	  				// Returns before anything is sent to the server, so a failed history insert
	  				// means no mount or dismount request goes out.
	  				return -1;
	  			}
	        }
	        
	        mountData.nodeName		= sessObj.getAuthNodeName();	                             
	        mountData.fs             = recoveryPoint.getFs();
	        mountData.hl             = recoveryPoint.getHl();
	        mountData.ll             = recoveryPoint.getLl();
	        mountData.destination    = "";
	        
	        mountData.restoreType    = restoreType;
	        mountData.dsmObjectType  = 1;	
	        
	        mountData.finished       = true;
	        mountData.fsID           = recoveryPoint.getFsId(); 
	        
	        // Rotating right by 32 moves the high half of the id into the low 32 bits, which the
	        // int cast keeps. For example, backupId 0x0000000500000007 gives versIdHi 5 and
	        // versIdLo 7. A plain shift right by 32 would give the same result here.
	        mountData.versIdHi       = (int)Long.rotateRight(backupId, 32);  
	        // The mask keeps the low 32 bits. Together with versIdHi this splits the 64-bit backup
	        // id into two ints, so the full id reaches the server.
	        mountData.versIdLo       = (int)(backupId & 0xFFFFFFFFL); 
	        
	        mountData.restoreOrder1  = 0;                    
	        mountData.restoreOrder2  = 0;
	        mountData.restoreOrder3  = 0;
	        mountData.restoreOrder4  = 0;
	        mountData.restoreOrder5  = 0;
	        
	        mountData.objState       = (short)2;
	        mountData.objInfo        = recoveryPoint.getObjInfo();
	        mountData.fullyWildcarded = false;
	        mountData.wildcarded     = false;
	        mountData.procSubDirs    =	(short)2;   //yes
	        
	        mountData.restEntireFileSpace = false; 
	        mountData.restoreVolInfo = false;
	        
	        mountData.replaceFile    = (short)1; 
	        mountData.overwrite      = (short)2;
	        
	        mountData.restoreIfNewer = false;
	        mountData.dirsOnly       = false;
	        mountData.filesOnly      = false;
	        
	        mountData.preservePath	 = 1;
	        
	        
	        // The current date is overwritten at once with the minus-infinite value from
	        // DDateUtils. The same applies to the other date fields below.
	        mountData.pitDate        = new Date();             
	        DDateUtils.dateSetMinusInfinite(mountData.pitDate);
	        
	        mountData.skipNTSecurity      = true;  //true
	        mountData.skipNTPermissions   = true;  //true
	        
	        mountData.tapePrompt   = false;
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
	        
	        mountData.baseRestoreOrder1  = 0; 
	        mountData.baseRestoreOrder2  = 0;
	        mountData.baseRestoreOrder3  = 0;
	        mountData.baseRestoreOrder4  = 0;
	        mountData.baseRestoreOrder5  = 0;
	             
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
	 
	        // Any OS type other than "LINUX", compared without regard to case, gets the Windows
	        // mount point.
	        if(vmOsType.equalsIgnoreCase("LINUX")) {
	        	mountData.vmMountPoint = "/tsmmount/";
	        } else {
	        	mountData.vmMountPoint = "C:\\tsmmount\\";
	        }
	        
	        mountData.vmMountTag = "file_restore";
	        
	        mountData.vmMountId = mntID;
	       
	 
	        mountData.vmMountUser = user;
	        mountData.vmMountType = "FILERESTORE";
	        mountData.vmMountDatamoverHost = "";
	 
	        try {
				// If the local host name cannot be resolved, the request is still sent with an
				// empty initiating host.
				mountData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e1) {
				mountData.vmMountInitiatingHost = "";
			}
	        mountData.vmMountBrowserHost = browserHostName;

	        // Call DSM restore function 
		  	VerbDiBeginTxn 	verbDiBeginTxn;
		  	VerbDiRestore 	verbDiRestore;
		  	VerbHeader 		verbHeader;
		  	
		  	verbDiBeginTxn = new VerbDiBeginTxn();     	
		  	verbDiRestore = new VerbDiRestore(mountData, (short)0);     		     	
		  	verbHeader = new VerbHeader(true, 71936);
		  	
		  	try {
		  		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		  		
		  		// The begin-transaction verb is sent with flushFlag false and the restore verb
		  		// with flushFlag true. Both must go out in this order before the reply is read.
		  		flushFlag = false;
		  		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		  			return rc;
		  		
		  		verbStream = verbDiRestore.getVerb(imGetSessID());     			     		
		  		
		  		flushFlag = true;
			  	FLRTrace.trace("Sending verbDiRestore");
		  		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		  			return rc;
		  		
		  		BufferedInputStream inputStream = sessObj.sessRecvVerb();     	
		  		
		  		// Reading continues until an end-transaction verb arrives. Any number of
		  		// statistics verbs may come before it. Any other verb code ends the call with 181.
		  		do {
		  			if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
		  		    	FLRTrace.trace("Response received");		  		    
		  		    	// Only -51, -60 and 181 from the header parse mark the session as having a
		  		    	// communication error. Any other non-zero code is returned without that
		  		    	// flag.
		  		    	if ((rc == -51) || (rc == -60) || (rc == 181)){
		  		    		sessObj.sessCommError = true;
		  		    	}
		  		    	return rc;
		  			}
		  			
		  			switch(verbHeader.getVerbCode()) {
		  				case 68608:
		  					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);			
		  					if ((rc = verbDiEndTxn.setVerb(inputStream,
		  							verbHeader.getLength(),
		  							imGetSessID())) != 0) {
		  						FLRTrace.trace(verbDiEndTxn.toString());
		  						if ((rc == -51) || (rc == -60)){
		  			    			sessObj.sessCommError = true;
		  			    		}
		  						return rc;
		  					}
		  					
		  					// From here on rc holds the result carried by the end-transaction
		  					// verb, and that value is what the method returns.
		  					rc = verbDiEndTxn.getElements();
		  					done = true;	
			  				break;
		  				case 80384:
		  	  				VerbDiNewStats  verbDiNewStats = new  VerbDiNewStats(verbHeader);		      		
		  					if ((rc = verbDiNewStats.setVerb(inputStream, 
		  							verbHeader.getLength(), imGetSessID())) != 0) {
		  						if ((rc == -51) || (rc == -60)){
		  			    			sessObj.sessCommError = true;
		  						}
		  						return rc;
		  					}
		  					// This repeats the guard used when the history row was created. With a
		  					// null or empty user there is no row, and progress is not recorded.
		  					if (user != null && !user.isEmpty()) {
			  					DccStatusBlock statusBlock = new DccStatusBlock();
				  				statusBlock.miniStatList = new DFcgLinkedList(false);
				  				verbDiNewStats.getElements(statusBlock);
				  				// Assume you just need to read one element
				  				if (statusBlock.miniStatList.GetNumItems() > 0) {
				  					DccMiniStat stat = (DccMiniStat)statusBlock.miniStatList.GetItemAt(0).dataItem;
		  							// Progress only moves forward, and only the first mini-stat of
		  							// each statistics verb is read. A repeated or lower percentage
		  							// causes no database write.
		  							if (stat.progPercent > progress) {
			  	  		                updateMountHistoryInDb(dbService, mountHistory, stat.progPercent, "Running", (restoreType == 47));
		  	  		                progress = stat.progPercent;
		  							}
		  						} 
		  					}
		  					break;
		  				default:
		  					rc = 181;
		  					return rc;
		  			}
		  		} while (!done);
		  	} catch (IOException ioe) {
		  		FLRTrace.trace("Got exception=" + ioe.getMessage());
		        FLRLog.log(Level.ERROR, (short)-60, ioe);
		  		// Any I/O failure while sending or reading marks the session through option 31 and
		  		// is reported as -60.
		  		sessObj.sessSetBool((short)31, true);
		  		return -60;
		  	}

	      	// The history row is deleted only here, after the end-transaction verb has been read.
	      	// Every earlier return leaves the row with its last progress and a "Running" state. It
	      	// is deleted even when the end-transaction result is non-zero.
	      	if (mountHistory != null) {
	      		dbService.deleteMountInfoHistory(mountHistory);
	      	}
	      	
	      	FLRTrace.exit(rc);
	  		return rc;
		} else {
	    	FLRLog.log(Level.ERROR, (short)6841);
      		FLRTrace.trace("Recovery point list is empty. Return rc="+ 6841);
	    	rc = (short)6841;
	      	FLRTrace.exit(rc);
	  		return rc;
		}		
  	}

	/**
	 * Dismount that passes the caller's history record and an alternate backup id on to the
	 * request.
	 */
	@Override
	public RCObject doDismount(FlrSessionContext flrCtx, String mountId, String backupId, String altBackupId, IMountInfoHistory mountHistory) {
	    // Log input
	    com.ibm.flr.log.FLRTrace.entry(flrCtx, mountId, backupId);

	    // Log activity 
	    com.ibm.flr.log.FLRActivityLog.dismountStart(flrCtx, backupId, mountId);

	    // Initialize response 
	    String vmName = ((flrCtx != null) ? flrCtx.getVmName() : "");
	    String dcNodeName = (flrCtx != null) ? flrCtx.getAuthenticationInfo().getDcNodeName() : "";
	    String userName = (flrCtx != null) ? flrCtx.getAuthenticationInfo().getUserName() : "";
	    com.ibm.flr.log.FLRTrace.trace("Starting dismount for mountId: " + mountId + ", VM: " + vmName + ", backupId: " + backupId);

	    // Dismount response object 
	    RCObject authRCObject = new RCObject(getCADStatus());

	    if (authRCObject.isOK()) { 
	    	com.ibm.flr.log.FLRTrace.trace("Connection OK, VM dismount initiated.");
	        
	        // Dismount the VM 
	        authRCObject.setRCAndMapMsg(imMountForFLR((byte)47, Long.parseLong(backupId), vmName, "", userName, "", dcNodeName, mountId, Long.parseLong(altBackupId), mountHistory, false, true));
	        if (!authRCObject.isOK()) {
	    	    com.ibm.flr.log.FLRTrace.trace("FR VM dismount failure: mountId: " + mountId + " DSM Message: " + authRCObject.toString());
		        com.ibm.flr.log.FLRLog.log(Level.ERROR, authRCObject.getRC());
	        } else {
	    	    com.ibm.flr.log.FLRTrace.trace("FR VM dismount SUCCESSFUL! mountId: " + mountId);
	        }
	    } 
	      
	    // Log activity 
	    com.ibm.flr.log.FLRActivityLog.dismountFinish(flrCtx, backupId, mountId, authRCObject.getRC());
	      
	    // Trace return values and return 
	    com.ibm.flr.log.FLRTrace.exit(authRCObject);
	    return authRCObject;
	}

	/**
	 * Same flow as the other doMount, but the caller's history record and dismount flag are passed
	 * on to the mount request.
	 */
	@Override
	public RCObject doMount(String backupId, String vmName, String browserHostname, String user, String vmOsType, String dcNodeName,
			List<RecoveryPoint> recoveryPoints, MountInfo mountInfo, IMountInfoHistory mountHistory,
			boolean bDismountMount) {

		com.ibm.flr.log.FLRTrace.entry(backupId, vmName, browserHostname, user, vmOsType);
		com.ibm.flr.log.FLRTrace.trace("Starting mount for VM: " + vmName + ", backupId: " + backupId + ", dcNodeName: " + dcNodeName);
		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			com.ibm.flr.log.FLRTrace.trace("Connection OK, VM mount initiated.");

			// Initialize ID and variables 
			long bId = 0;

			try {
				bId = Long.parseLong(backupId);
			} catch (NumberFormatException e) {
				// bId will be 0
			}


			// A mount has no alternate backup id, so 0L is passed, together with the caller's
			// history record.
			rcObj.setRCAndMapMsg(imMountForFLR((byte) 46, bId, vmName, 
					browserHostname, user, vmOsType, dcNodeName, "", 0L, 
					mountHistory, true, bDismountMount));

			mountInfo.setStatusRC(rcObj.getRC());

			if (!rcObj.isOK()) {
				com.ibm.flr.log.FLRLog.log(Level.ERROR, rcObj.getRC());
				com.ibm.flr.log.FLRTrace.trace("FR mount failure: DSM Message: " + rcObj.toString());
			} else {
				// Initialize mount data and volume lists
				ArrayList<MountData> mountData = new ArrayList<MountData>();
				ArrayList<VolumeInfo> mountedVolumes = new ArrayList<VolumeInfo>();

				// Update mount info with identifiers
				mountInfo.setVmName(vmName);
				mountInfo.setMountedByUser(user);
				mountInfo.setBackupId(backupId);
				mountInfo.setMountedVolumes(mountedVolumes);

				short rc = imQueryMount(vmName, dcNodeName, mountData, vmOsType);

				if (rc == 0) {
					RecoveryPoint rp = null;

					// Load info from the first mount with a matching recovery point into mount info 
					for (MountData mount : mountData) {
						rp = findRecoveryPoint(recoveryPoints, mount, backupId); 

						if (null != rp) {
							// If multiple disks are mounted propagate all the details into the mount info
							for (MountedVolumeData vol : mount.mountedVolumesList) {
								VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);

								// Add mounted volume to volumes information
								mountedVolumes.add(volumeInfo);
							}

							mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1);
							mountInfo.setMountType(mount.mountType);

							mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
							mountInfo.setMountId(Integer.valueOf(mount.uiMountID).toString());
							mountInfo.setBackupDate(rp.getBackupDate());
							mountInfo.setMountPoint(mountedVolumes);
							mountInfo.setDcNodeName(mount.dcNodeName);

							com.ibm.flr.log.FLRTrace.trace("Found mount info: " + mount.toString());
							break;
						}
					}

					if (null == rp) {
						com.ibm.flr.log.FLRLog.log(Level.ERROR, (short)115); 
						rcObj.setRC((short)115);
						rcObj.setMsg("** Unexpected error - no recovery point found for backup " + backupId);
						com.ibm.flr.log.FLRTrace.trace("Unexpected error - no recovery point found for backup " + backupId);
					}
				}
			}
		}

		com.ibm.flr.log.FLRTrace.exit(rcObj);
		return rcObj;
	}
}
