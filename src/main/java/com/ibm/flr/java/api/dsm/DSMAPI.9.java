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
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRActivityLog;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Runs a file-level restore over the session inherited from IMAbstract. It sends DSM restore
 * verbs, reads the server replies and mirrors per-selection and per-job progress into the restore
 * database.
 */
public class DSMAPI
		extends IMAbstract
		implements IDSMAPI {

	// set when the user cancels a running restore
	private boolean bUserCancelRestore = false;
	
	// Restore one or more files with the given options
	private short restoreFilesEx(String taskId, List<FileInfo> files, String destination, int mountId, String hostName, String user, String password, String vmOsType, String backupDate, boolean isReplace, List<VolumeInfo> mountedVolumes, String backupId, String vmName, RestoreDao dbService, RestoreJobInfo rstJob) {
		
		// Flow: one begin-transaction verb, one restore verb per selection, then a loop that reads
		// server verbs until end of transaction. Returns 0 on success, 115 for an unusable source
		// or destination path, -1 when the job row cannot be updated, and otherwise the session or
		// verb result code.
		FLRTrace.entry(new Object[]{destination, mountId});
		
		// Code returns when restore fails or is completed, all paths/percentage summary
		// information recorded in DB so that simplifies exit processing

		boolean flushFlag = false;
		short rc = 0;

		// Set only by the end-of-transaction verb; the response loop exits only when it is true.
		boolean done = false;
		
		String destPath = "";
		// High-water marks of the server's cumulative counters. A statistics verb counts as new
		// progress only when its counter rises above these.
		int objectsCompleted = 0;
		int objectsSkipped = 0;
		int objectsFailed = 0;
		
		DccStatusBlock statusBlock = null;
		// Set only for sources under "\\?\vstor". A later selection of another form reuses the
		// value left by the last vstor source.
		String actualFsName = "";				// netshare of the original volume, e.g. \\host\C$

		// compute the dest paths for use by DSM
		
		if (null != destination  &&  !destination.isEmpty()) {
			if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
									// Linux destination
				if (destination.startsWith("/")) { 
						destPath = destination;
				}
				else {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Linux restore destination: " + destination);
						FLRTrace.exit((short) 115);
						return 115; 		// system error
				}
			}
			// Windows destination
			else if (destination.indexOf(":") == 1) {
				// Example, with File.separator "\" and hostName "vm1": "D:\restore" becomes
				// "\\vm1\D:\restore", then "\\vm1\D$\restore". The replace affects every colon in
				// the string, not only the drive's.
				destPath = "\\\\" + hostName + File.separator + destination;

				// turn back into UNC
				destPath = destPath.replace(":","$");
			}
			else if (destination.startsWith("\\\\")) {
				String volume = "";
			    String dirpath = "";
				// Example: "\\vm1\C:\data\x" gives vmGuest "vm1", volume "C:" turned into "C$",
				// dirpath "data\x", so destPath is "\\vm1\C$\data\x". A UNC path naming a host
				// other than hostName is passed through unchanged.
				String temp = destination.substring(2); // skip over double backslash
				int pos = temp.indexOf(File.separator);
				String vmGuest = temp.substring(0,pos);
				temp = temp.substring(vmGuest.length()+1);
				pos = temp.indexOf(File.separator);
				if (vmGuest.equalsIgnoreCase(hostName)) {
					if (pos < 0) {
						volume = temp.substring(0,temp.length());
					}
					else {
						volume = temp.substring(0,pos);						// drive letter
						temp = temp.substring(volume.length()+1);
						dirpath = temp.substring(0);
					}
					volume = volume.replace(":","$");
					// After ':' becomes '$', only a drive letter plus '$' fits. A share name such
					// as "data" is rejected with 115.
					if (volume.length() > 2) {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore destination: " + destination);
						FLRTrace.exit((short) 115);
						return 115; 									// system error
					}
					destPath = "\\\\" + vmGuest + File.separator + volume + File.separator + dirpath;
				}
				else {
					destPath = destination;
				}
			}
			else {
				FLRLog.log(Level.ERROR,(short) 115);
				FLRTrace.trace("Unexpected error - invalid Windows restore destination: " + destination);
				FLRTrace.exit((short) 115);
				return 115; 									// system error
			}
		}
		
		// determine whether duplicates are replaced or not
		//
		String option = "Replace";
		if (!isReplace)
			option = "Skip";
		
		// running totals for the job
		//
		int totalFiles = 0;
		long totalBytes = 0;
		int percentage = 0;
		
	   // begin the restore transaction
		//
	   VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn(); 
	   byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID()); 
	   flushFlag = false;
	   
	   rc = sessObj.sessSendVerb(flushFlag,  verbStream);
	   
	   // Failing here returns before any status row has been written for this job.
	   if(rc != 0) {
	      return rc; 
	   }
		   
	   // for all files / directories selected in the web GUI 
	   
	   for (int i = 0; i < files.size(); i++) {
		  
	      imRestoreIn restoreData = new imRestoreIn();
		   
		   // start with the files / directories to be restored
		   // make sure source and destination are cooked to be what DSM requires
		   
		   FileInfo f = files.get(i);
	      String path = f.getPath();
	      VolumeInfo volume = findVolume(mountedVolumes, path, false);
	      int pos=0;
	      String fs = "";
	      String hl = "";
	      String ll = f.getName();
	      String target = "";
	      String origFS = "";
	      String origHL = "";
		  
		  // get source
		  
		  if (null == volume) {
			  FLRLog.log(Level.ERROR,(short) 115);
			  FLRTrace.trace("Unexpected error - cannot find volume for the restore source path.");
			  FLRTrace.exit((short) 115);
			  return 115; 		// system error
		  }
		  if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
				// for Linux, the source name must begin with the FLR mount point
				// fs is set to the TSM mount point
				// hl and ll are the rest of the path after fs
				if (path.startsWith("/tsmmount/file_restore/")) { 
					fs = volume.getMountPoint();
					hl = path.substring(fs.length());
				}
				else {
					FLRLog.log(Level.ERROR,(short) 115);
					FLRTrace.trace("Unexpected error - invalid Linux restore source: " + path);
					FLRTrace.exit((short) 115);
					return 115; 		// system error
				}
		  }
		  else if (path.startsWith("\\\\?\\vstor")) {
			  pos = volume.getMountPoint().length();
			  fs = path.substring(0,pos);
			  hl = path.substring(pos);
			  	
			  // the actual filespace name is the VM netshare of the original drive
			  
			  if (volume.getOriginalMountPoint().length() == 1) {
				  actualFsName = "\\\\" + hostName + File.separator + volume.getOriginalMountPoint() + "$";
			  }
			  else {
					FLRLog.log(Level.ERROR,(short) 115);
					FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
					FLRTrace.exit((short) 115);
				  return 115; 									// system error
			  }
		  }
		  else {
			  
			  // get the filespace as the root directory name
			  
			  pos = path.indexOf(File.separator);
			  fs = path.substring(0,pos);
		  
			  // get the rest of the path as the high-level name
			  
			  hl = path.substring(pos);
		  }
		  
			// compute target
			
			if(null == destination  ||  destination.isEmpty()) {
				// target path constructed from source path at time of backup
				// using original mount point
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
					pos = volume.getMountPoint().length();       
					origFS = volume.getOriginalMountPoint();
					origHL = path.substring(pos);
					if (origFS.equals("/")) {
						target = origHL + ll;						// avoid extra slash if fs is slash
					}
					else {
						target = origFS + origHL + ll;
					}
				}
				else {
					pos = volume.getMountPoint().length();       
					origHL = path.substring(pos);
					
				    // for Windows, cook the target to be netshare format
				    
					if (volume.getOriginalMountPoint().length() == 1) {
						origFS = "\\\\" + hostName + File.separator + volume.getOriginalMountPoint() + "$";
						// On Windows the target is the containing directory with a trailing
						// backslash; the file name is not appended, unlike Linux.
						target = origFS + origHL + "\\";
					}
					else {
						FLRLog.log(Level.ERROR,(short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
						FLRTrace.exit((short) 115);
						return 115; 							// system error
					}
				}
			}
			else {
			   // restore to destination provided by user
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) { 
				    target = destPath + ll;
				}
				else {
					target = destPath + "\\";
				}
			}
			
			// if file, hl is path, ll is filename
				//      target is path to file
			// if dir, hl is path + dirname, ll is the separator
			
			if (f.getIsDir()) {
				// Example: path "/a/" and name "b" give hl "/a/b" and ll "/". Linux targets also
				// get a trailing "/".
				hl = hl + ll;					// for DSM, highlevelname is path + directory name
				if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
					ll = "/";
					target = target + "/";
				}
				else {
					ll = "\\";					// for DSM, lowlevelname is backslash
				}
			}
			
			// build the restore request

			restoreData.nodeName = sessObj.getAuthNodeName();
	      restoreData.fs = fs;
	      restoreData.hl = hl;     
	      restoreData.ll = ll; 
	      restoreData.destination = target;	
	      restoreData.restoreType = 51;
	      										        	 
	      restoreData.dsmObjectType = f.getIsDir() ? 2 : 1;
	      // True only for the last selection, so the final restore verb is the only one flagged
	      // finished.
	      restoreData.finished = i == files.size() - 1 ? true : false;                    
	      restoreData.fsID = 0;  
	      restoreData.versIdHi = 0; 
	      restoreData.versIdLo = 0; 
	      restoreData.restoreOrder1 = 0; 
	      restoreData.restoreOrder2 = 0; 
	      restoreData.restoreOrder3 = 0; 
	      restoreData.restoreOrder4 = 0; 
	      restoreData.restoreOrder5 = 0; 
	      restoreData.objState = 2; 
			restoreData.objInfo = new byte[0];   

			restoreData.fullyWildcarded = false;                  
			restoreData.wildcarded = false;
			
			restoreData.procSubDirs = 2;
			restoreData.restEntireFileSpace = false;                
			restoreData.restoreVolInfo = false;                     
			restoreData.replaceFile = isReplace ? (byte) 0x04 : (byte) 0x03;
			restoreData.overwrite = 2;                   				  	   
			restoreData.restoreIfNewer = false;                   
			restoreData.dirsOnly = false;                         
			restoreData.filesOnly = false;                        
	      restoreData.preservePath = 1;                                          	 
	      restoreData.pitDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.pitDate);   // not used for points in time
			restoreData.skipNTSecurity = true;              
			restoreData.skipNTPermissions = true;            
			restoreData.tapePrompt = false;                  
			restoreData.description = null;         
			restoreData.restHives = 0;                     
			restoreData.restoreRegistry = false;             
			restoreData.regActivate = false;               
			restoreData.imageSizeHi = 0;					
			restoreData.imageSizeLo = 0;					
			restoreData.imageIncremental = false;
			restoreData.imageDeleteFiles = false;
			restoreData.imageInsertDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.imageInsertDate);           // not set 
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
						   
			restoreData.insDate = FlrDateUtils.timeFromISOFormat(backupDate);          // backup time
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
			restoreData.requestToken = "";           
			restoreData.vssBitMap = 0;
			restoreData.vssRMSList = "";             
			restoreData.vssRestOpts = "";
			restoreData.fromDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.fromDate);             // not a from-to inclusive restore 
			restoreData.toDate = new Date(); DDateUtils.dateSetMinusInfinite(restoreData.toDate);  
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
			restoreData.vmDataStore = "";
			restoreData.vmName = vmName;
			restoreData.vmDataCenter = "";
			restoreData.vmAutoStart = 2;
			restoreData.vmIscsiPort = 0;
			restoreData.vmIscsiAdapter = "";
			restoreData.vmIscsiServerIp = "";
			restoreData.vmTmpDataStore = "";
			restoreData.vmDiskProvision = 0;
			restoreData.veBackupNode = "";
			restoreData.vmOsType = vmOsType;
			restoreData.vmExportFs = "no";
			restoreData.vmExportParams = "";
			restoreData.vmActualFsName = actualFsName;
			restoreData.vmHost = hostName;
			if (vmOsType != null  &&  vmOsType.equalsIgnoreCase("LINUX")) {
				restoreData.vmMountPoint = "/tsmmount/";  
			}
			else {
				restoreData.vmMountPoint = "C:\\tsmmount\\";
			}
			restoreData.vmMountTag = "file_restore";
			restoreData.vmMountId = mountId;
			restoreData.vmMountUser = user;
			restoreData.vmMountPassword = password;
			restoreData.vmMountType = "FILERESTORE";
			try {
				// Falls back to an empty host name when the local host cannot be resolved.
				restoreData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e) {
				restoreData.vmMountInitiatingHost = "";
			}
			restoreData.vmMountBrowserHost = "";
			
			// send the restore request(s) to the target
			
		   VerbDiRestore verbDiRestore = new VerbDiRestore(restoreData, (short)0x05);
		   verbStream = verbDiRestore.getVerb(imGetSessID());                                                            
		   flushFlag = true;
		   
		   FLRTrace.trace("Sending verbDiRestore");
		   
		   rc = sessObj.sessSendVerb(flushFlag,  verbStream);
		   
		   if(rc != 0) {
		      return rc; 
		   }
		   
		   setDisplayPath(f,vmOsType,mountedVolumes,volume);
		   
		   // mark restore status in progress in the db
		   // where restore status is kept for webgui display
		   
		   if(f.getIsDir()) {
			   DirRestoreStatusInfo dirStatusInfo = new DirRestoreStatusInfo();
			   dirStatusInfo.setFilesFailed(0);
			   dirStatusInfo.setFilesProcessed(0);
			   dirStatusInfo.setFilesRestored(0);
			   dirStatusInfo.setFilesSkipped(0);
			   dirStatusInfo.setTotalBytes(0L);
			   dirStatusInfo.setTotalFiles(0);
			   FLRTrace.trace("setRestoreStatusInfoInDb DirRestoreStatusInfo for " + f.getPath() + f.getName());
			   dirStatusInfo = (DirRestoreStatusInfo) setRestoreStatusInfoInDb(dbService, dirStatusInfo, rstJob, f, "Running", rc);
		   }
		   else {
			   FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
			   FLRTrace.trace("setRestoreStatusInfoInDb FileRestoreStatusInfo for " + f.getPath() + f.getName());
			   fileStatusInfo = (FileRestoreStatusInfo) setRestoreStatusInfoInDb(dbService, fileStatusInfo, rstJob, f, "Running", rc);
		   }   
	   }
	      
	   // Process responses from server
	   
	   try {
		   BufferedInputStream inputStream = sessObj.sessRecvVerb();
		   
		   VerbHeader verbHeader = new VerbHeader(true, 71936);

		   boolean scanFinished = false;
		   
		   while (true)
		   {   
			   // A non-zero header parse ends the method at once. -51, -60 and 181 also flag the
			   // session's communication error. No final job status is written on this path.
			   if ((rc = verbHeader.parseHeader(inputStream)) != 0) {  
				   FLRTrace.trace("Response received");
			      if ( (rc == -51) ||
			      	   (rc == -60) ||
			          (rc == 181) )
			      {
					      sessObj.sessCommError = true;
			      }
			      return rc;
			   }
		   
			   switch (verbHeader.getVerbCode()) 
			   {
			   case 72192:		// restore response
				   {
					   FLRTrace.trace("got VB_DI_RestoreResp back");
					   class VerbDiRestoreRespWrapper extends VerbDiRestoreResp {
						   public VerbDiRestoreRespWrapper() {
							   super();
						   }
					   }
					   VerbDiRestoreRespWrapper v = new VerbDiRestoreRespWrapper();
					   rc = v.setVerb(inputStream, verbHeader.getLength(), imGetSessID());
					   
					   rCallBackData rcd = new rCallBackData();
					   v.getElements(rcd);
					   
					   FLRTrace.trace("VB_DI_RestoreResp:  File restore returned rc " + v.getInt("resultCode") + " for " + rcd.destFS + " " + rcd.destHL + " " + rcd.destLL);
					   
					   // record the failure on the matching selection in the db
					   
					   DirRestoreStatusInfo drsi = null;
					   FileRestoreStatusInfo frsi = null;
					   DirRestoreStatusInfo drsi2 = null;
					   // Match order: directory selection, then file selection, then the selected
					   // directory that contains the object. A response matching none of these is
					   // only traced.
					   FileInfo fileInfo = new FileInfo(rcd.destFS + rcd.destHL, rcd.destLL, false, "",0L,"","");
					   
					   drsi = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
					   if (drsi != null) {
						   FLRTrace.trace("VB_DI_RestoreResp: update return code on directory selection");
						   drsi.setReturnCode(v.getInt("resultCode"));
						   drsi.setStatus("Failed");
						   dbService.saveRestoreDirStatusInfo(drsi,rstJob);
					   }
					   else {
						   frsi = getFileRestoreStatusInfo(dbService,rstJob,fileInfo);
						   if (frsi != null) {
							   FLRTrace.trace("VB_DI_RestoreResp: update return code on file selection");
							   frsi.setReturnCode((short) v.getInt("resultCode"));
							   frsi.setStatus("Failed");
							   dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						   }
						   else {
							   // A failure inside a selected directory adds one to the directory's
							   // failed and processed counts and stores a per-file row under it.
							   fileInfo = getContainingDirectoryFileInfo(files, rcd.destFS + rcd.destHL + rcd.destLL);
							   if (fileInfo != null) {
								   drsi2 = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
								   if (drsi2 != null) {
									   FLRTrace.trace("VB_DI_RestoreResp: update return code on containing directory " + fileInfo.getPath() + fileInfo.getName());

									   FLRTrace.trace("update failed containing directory(5)");
									   drsi2.setFilesFailed(drsi2.getFilesFailed() + 1);
									   drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
									   drsi2 = (DirRestoreStatusInfo) dbService.saveRestoreDirStatusInfo(drsi2,rstJob);

									   // record the failed file under its containing directory

									   FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
									   fileInfo = new FileInfo(rcd.destFS + rcd.destHL, rcd.destLL, false,"",0L,"","");
									   setDisplayPath(fileInfo,vmOsType,mountedVolumes,null);
									   fileStatusInfo.setFileItem(fileInfo);
									   fileStatusInfo.setReturnCode((short) v.getInt("resultCode"));
									   FLRTrace.trace(" miniStat file after(3): " + fileStatusInfo.getFileItem().getPath() + "," + fileStatusInfo.getFileItem().getName());
									   dbService.saveDirRestoreFileFailOrSuccessInfo(fileStatusInfo, drsi2,rstJob);
								   }
							   }
						   }
					   }
			   }
			   break;
			   
			   case 68864:		// confirm request
				{
					// get the verb sent back by the agent
					//
					
					VerbDiConfirm verbDiConfirm = null;
					VerbDiResponse verbDiResponse = null;
					
					verbDiConfirm = new VerbDiConfirm();
					rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID()); 
					
					if(rc != 0) {
						if ( (rc == -51) ||
							      	   (rc == -60) )
							      {
									      sessObj.sessCommError = true;
							      }
							      return rc; 
					}
				
				// Reply 2 when the user has canceled, 1 otherwise. The server keeps restoring only
				// after the accept reply.
				if (bUserCancelRestore)  
					// kill the restore 
					{verbDiResponse = new VerbDiResponse((short) 2);}
				else
					// accept the restore
					{verbDiResponse = new VerbDiResponse((short) 1);
					}
				verbStream = verbDiResponse.getVerb(imGetSessID());
				flushFlag = true;
				rc = sessObj.sessSendVerb(flushFlag,  verbStream);
				
				if(rc != 0) {
				     return rc; 
				  }
				
				}
				break;
			   
			   
			   case 80384:		// new statistics
			   {
					// get the latest server statistics related to the current restore
				    VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
				    rc = verbDiNewStats.setVerb(inputStream, verbHeader.getLength(), imGetSessID()); 
					   
					if(rc != 0) {
						if ( (rc == -51) ||
					      	   (rc == -60) )
					      {
							      sessObj.sessCommError = true;
					      }
					      return rc;
					   }
					
					statusBlock = new DccStatusBlock();
					statusBlock.miniStatList = new DFcgLinkedList (false);
					verbDiNewStats.getElements(statusBlock);
					
				FLRTrace.trace(Level.TRACE,"completed: " + statusBlock.objectsCompleted + "  skipped: " + statusBlock.objectsSkipped
							+ "  failed: " + statusBlock.objectsFailed + "  bytes: " + statusBlock.totalBytes + "  totalBytesInspected: "
							+ statusBlock.totalBytesInspected + "  objectsExamined: " + statusBlock.objectsExamined);
				   
				 // Example: 500 of 1000 bytes gives 50. The value stays at most 98 while
				 // statistics arrive. With totalBytesInspected 0 the float division gives NaN
				 // (cast to 0) or Infinity (cast to Integer.MAX_VALUE, then capped to 98).
				 percentage = 	(int) (1.0F * statusBlock.totalBytes / (1.0F * statusBlock.totalBytesInspected) * 100.0F);
				 if (percentage > 98)
					 percentage = 98;

				// mark scan completed in DB the first time that the DSM
				// statistics indicate that the scan has totals completely determined
							
				if (!scanFinished && statusBlock.objectsExamined > 0) {
					scanFinished = true;
					FLRTrace.trace("totalBytesInspected = " + statusBlock.totalBytesInspected);
					totalBytes = statusBlock.totalBytesInspected;

					// mark job status and size in database so user knows restore has started
					
				    rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Running", (short) 0, false, statusBlock.objectsExamined, statusBlock.totalBytesInspected);
				    if (rstJob == null) {
						FLRLog.log(Level.ERROR,(short) -1);
						FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
				    	return -1;
				    }
				}

				// update successful restore of file completed since last status
				DirRestoreStatusInfo drsi = null;
				DirRestoreStatusInfo drsi2 = null;
				FileRestoreStatusInfo frsi = null;
				FileInfo fileInfo = null;

				if(statusBlock.miniStatList != null && statusBlock.miniStatList.GetNumItems() > 0) {
						
					// Only the first mini-stat entry is matched against the database rows. Its
					// path is fileSpace + pathName, in the same form the response handler uses.
					DccMiniStat stat = (DccMiniStat) statusBlock.miniStatList.GetItemAt(0).dataItem;
					fileInfo = new FileInfo(stat.fileSpace + stat.pathName, stat.fileName, false, "", 0L, "", "");
					FLRTrace.trace(Level.TRACE," miniStat file: " + fileInfo.getPath() + " , " + fileInfo.getName());
					drsi = getDirRestoreStatusInfo(dbService,rstJob,fileInfo);
					if (drsi == null) {
						frsi = getFileRestoreStatusInfo(dbService,rstJob,fileInfo);
						if (frsi == null) {
							FileInfo fileInfo2 = getContainingDirectoryFileInfo(files, fileInfo.getPath() + fileInfo.getName());
							if (fileInfo2 != null) {
								drsi2 = getDirRestoreStatusInfo(dbService,rstJob,fileInfo2);
							}
						}
					}

					// Acts only when the server's count grows. A repeated statistics verb with the
					// same counts saves nothing per object.
					if (statusBlock.objectsCompleted > objectsCompleted) {
						objectsCompleted = statusBlock.objectsCompleted;
						if (drsi != null) {
							FLRTrace.trace(Level.ALL,"update completed directory");
							drsi.setReturnCode(0);
							drsi.setStatus("Success");
							dbService.saveRestoreDirStatusInfo(drsi,rstJob);
						}
						else if (frsi != null) {
							FLRTrace.trace(Level.ALL,"update completed file");
							frsi.setReturnCode((short)0);
							frsi.setStatus("Success");
							dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						}						
						else if (drsi2 != null) {
							FLRTrace.trace(Level.ALL,"update completed containing directory");
							drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
							drsi2.setFilesRestored(drsi2.getFilesRestored() + 1);
							dbService.saveRestoreDirStatusInfo(drsi2,rstJob);

							FileRestoreStatusInfo fileStatusInfo = new FileRestoreStatusInfo();
							setDisplayPath(fileInfo,vmOsType,mountedVolumes,null);
							fileStatusInfo.setFileItem(fileInfo);
							fileStatusInfo.setReturnCode((short)0);
							dbService.saveDirRestoreFileFailOrSuccessInfo(fileStatusInfo, drsi2,rstJob);
						}
					}
					if (statusBlock.objectsSkipped > objectsSkipped) {
						objectsSkipped = statusBlock.objectsSkipped;
						if (drsi != null) {
							FLRTrace.trace(Level.ALL,"update skipped directory");
							drsi.setReturnCode(0);
							drsi.setStatus("Skipped");
							dbService.saveRestoreDirStatusInfo(drsi,rstJob);
						}
						else if (frsi != null) {
							FLRTrace.trace(Level.ALL,"update skipped file");
							frsi.setReturnCode((short)0);
							frsi.setStatus("Skipped");
							dbService.saveRestoreFileStatusInfo(frsi,rstJob);
						}		
						else if (drsi2 != null) {
							FLRTrace.trace(Level.ALL,"update skipped containing directory");
							drsi2.setFilesSkipped(drsi2.getFilesSkipped() + 1);
							drsi2.setFilesProcessed(drsi2.getFilesProcessed() + 1);
							dbService.saveRestoreDirStatusInfo(drsi2,rstJob);
						}
					}
					if (statusBlock.objectsFailed > objectsFailed) {
						objectsFailed = statusBlock.objectsFailed;

						// failed status and failed file info is recorded on VerbDiRestoreResp verbs
					}

					// Counts completed objects only; skipped and failed ones are not included.
					totalFiles = objectsCompleted;
				}
							
				// The job row is saved on every statistics verb, even when the mini-stat list is
				// empty.
				rstJob.setTotalFiles(totalFiles);
				rstJob.setPercentComplete(percentage);
				rstJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
				rstJob = (RestoreJobInfo) dbService.saveRestoreJobInfo(rstJob);
			}       // new statistics
			break;

			case 68608:		// end of transaction
				{
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);

					// Get the returned values from the server. Note that any completions and errors
					// have already been added to the mini stat list.
					//
		   			rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID());

					if (rc != 0)
					{
						FLRTrace.trace(verbDiEndTxn.toString());
						if ( (rc == -51) ||
							      	   (rc == -60) )
							{
									      sessObj.sessCommError = true;
							}
							return rc; 
						}
						
						rc = verbDiEndTxn.getElements();
						
						// mark restore complete
						
						done = true;

						// A canceled job is marked Canceled as soon as the transaction ends,
						// before the final pass below.
						if (bUserCancelRestore) {
							rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Canceled", (short) 0, true, 0 , 0L);
						    if (rstJob == null) {
								FLRLog.log(Level.ERROR,(short) -1);
								FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
								return -1;
							}
						}
				}

				break;
				
			// Any unexpected verb code ends the method with 181 and does not set the
			// communication-error flag.
			default: return 181;
			}	// switch verb type

			if (done) {
				break;
			}
		} 		   //while loop to process response(s) from server
		}
		catch (IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR,(short) -60, e);
			// An I/O error is reported as -60, the same code a failed header parse uses.
			sessObj.sessSetBool((short) 31, true);        // flag the communication error
			return -60;
		
		}
		
	   	if (rc == 121) {
	   		// rc 121 counts as success
	   		rc = 0;
	   	}
	   	
		/*
		Mark final status for files and directories
		*/
		
		boolean someFailures = false;
		// Final pass: a directory is Failed (8) if any file under it failed, otherwise Success,
		// which replaces an earlier Skipped. File rows keep their status and are saved again. Any
		// code other than 0 or 101 counts as a failure.
		for (FileInfo file : files) {
			DirRestoreStatusInfo drsi = getDirRestoreStatusInfo(dbService,rstJob,file);
			if (drsi != null) {
				if (drsi.getFilesFailed() != 0)
				{
					someFailures = true;
					drsi.setReturnCode(8);
					drsi.setStatus("Failed");
				}
				else
				{
					drsi.setReturnCode(0);
					drsi.setStatus("Success");
				}
				dbService.saveRestoreDirStatusInfo(drsi,rstJob);
			}
			else
			{
				FileRestoreStatusInfo frsi = getFileRestoreStatusInfo(dbService,rstJob,file);
				if (frsi != null) {
					short frRC = frsi.getReturnCode();
					if (frRC != 0   &&   frRC != 101) 		// 0 success, 101 skipped
					{
						someFailures = true;
					}
					dbService.saveRestoreFileStatusInfo(frsi,rstJob);
				}
			}
		}
		
		// set final job status to whatever it should be
		
	   	if (rc == 0) {

			// Takes the server's cumulative failed count, not the number of failed rows found
			// above.
			rstJob.setTotalFailedFiles(objectsFailed);
	   		// Precedence: failures over cancel, cancel over success. Cancel is stored with code 4.
	   		if (someFailures) {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Failed", (short) 8, true, totalFiles, totalBytes);
	   		}
	   		else if (!bUserCancelRestore) {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Success", (short) 0, true, totalFiles, totalBytes);
	   		}
	   		else {
	   			updateRestoreJobInDb(dbService, rstJob, percentage, "Canceled", (short) 4, true, totalFiles, totalBytes);
	   		}
		}
	   	else {
			// When no selection holds a failure, a row with empty path and code 12 records the
			// general error so the job shows a reason.
			if (someFailures == false) {
				FLRTrace.trace("Restore general error rc=" + rc);
				FileRestoreStatusInfo frsi = new FileRestoreStatusInfo();
				FileInfo fileInfo = new FileInfo("", "", false, "",0L,"","");
				frsi.setFileItem(fileInfo);
				frsi.setReturnCode((short) 12);
				frsi.setStatus("Failed");
				dbService.saveRestoreFileStatusInfo(frsi,rstJob);
			}
			updateRestoreJobInDb(dbService, rstJob, percentage, "Failed", (short) 12, true, totalFiles, totalBytes);
	   	}
		// The object total is completed plus skipped plus failed, taken from the last statistics
		// seen.
		FLRActivityLog.restoreStatistics(rc,objectsCompleted + objectsSkipped + objectsFailed,totalBytes,objectsCompleted,objectsFailed);
		
	   	FLRTrace.exit(Short.valueOf(rc));
		return rc;
		
	} // method restoreFilesEx
	
} // class DSMAPI
