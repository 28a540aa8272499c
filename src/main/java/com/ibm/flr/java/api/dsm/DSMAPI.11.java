package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.DDateUtils;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.SearchFileInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

/*
 * DSM client API: file search, display-path mapping and backup entry points
 * that talk to the DSM session and the job database.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI
{
	private boolean bUserCancelSearch = false;
	private boolean bUserCancelBackup = false;

	/**
	 * Search for File by pattern
	 *
	 * @param taskId TaskId for this Search request
	 * @param path where to search, same format as used for restores (ex: /u1/test or C:\temp)
	 * @param pattern File name wildcard search pattern (ex: essence.*).
	 * @return Error code from search operation
	 */
	private short search(String taskId, String path, String pattern, String hostName, String user, String password, 
			String vmOsType, String vmName, SearchDao searchDao, SearchJobInfo searchJob, String etcPath, List<VolumeInfo> mountedVolumes) 
	{
		boolean flushFlag = false;
		short rc = 0;
		boolean done = false;

		DccStatusBlock statusBlock = null;
		
		imRestoreIn searchData = new imRestoreIn();

		//Determine a fs,hl, and ll from the provided info
		String actualFsName = "";
		
		int pos = 0;
		String fs = "";
		String hl = "";
		String ll = "";
		// The pattern is wrapped in "*" on each side unless that side already starts or ends with
		// "?" or "*". For example, "essence" becomes "*essence*", while "essence.*" becomes
		// "*essence.*".
		if ( (!pattern.startsWith("?"))&& (!pattern.startsWith("*")))
			pattern = "*" + pattern;
		
		if ( (!pattern.endsWith("?")) && (!pattern.endsWith("*")) )
			pattern = pattern + "*";
		
		// This branch checks vmOsType for null. The restore setup further down calls
		// vmOsType.equalsIgnoreCase without a check, so vmOsType must be non-null for search to
		// get past that point.
		if (null!= vmOsType && vmOsType.equalsIgnoreCase("LINUX"))
		{
			//ex /tsmmount/file_restore/ex1525692666971/0/0/1/
			//TSM wants the path broken down into 5 parts as follows:
			//file_restore/ex1525692666971/0/?/?
			
			//Check that path starts with the file restore mount root
			if ( !path.startsWith("/tsmmount/file_restore/"))
			{
				// Returns 115 before the entry trace and before any verb is sent. The search job
				// record is not updated on this path.
				rc = 115;
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Unexpected error - invalid Linux search: " + path);
				FLRTrace.exit(rc);
				return rc;
			}
			String temp[] = path.split("/");
			// split drops trailing empty strings. For example,
			// "/tsmmount/file_restore/ex1525692666971/0/0/1/" gives ["", "tsmmount",
			// "file_restore", "ex1525692666971", "0", "0", "1"]. That makes fs
			// "/tsmmount/file_restore/ex1525692666971/0/0" and hl "/1/". At least six elements are
			// needed to read indexes 1 to 5.
			if ( (null != temp) && (temp.length >= 6))
			{
				//The first part will be the first 5 elements 
				for (int i=1; i<6; i++)
					fs = fs + "/" + temp[i];
			   
			   //Last part is the high level
			   hl = path.substring(fs.length());
			   
			   //The low-level is the search pattern
			   ll =  "/" + pattern ; 
			}
			else
			{
				//This means we have no elements - exception case
				fs = path;
				hl = "/";
				ll =  "/" + pattern ;
			}
		}
		else if (path.startsWith("\\\\?\\vstor"))
		{
			// For vstor paths, fs is the volume's mount point and hl is the rest of the path. The
			// volume's original mount point must be exactly one character long, or the search
			// returns 115.
			VolumeInfo volume = findVolume(mountedVolumes, path, false);
			pos = volume.getMountPoint().length();
			fs = path.substring(0, pos);
			hl = path.substring(pos);
			ll = "\\" + pattern;
			if (volume.getOriginalMountPoint().length() != 1)
			{
				rc = 115;
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
				FLRTrace.exit(rc);
				return rc;
			}
			// For example, vmName "vm1" with original mount point "D" gives "\\vm1\D$" when
			// File.separator is "\".
			actualFsName = "\\\\" + vmName + File.separator 
					+ volume.getOriginalMountPoint() + "$";
		}
		else  //WINDOWS_GUEST
		{
			// The path must contain File.separator. "C:\temp" splits into fs "C:" and hl "\temp".
			// With no separator, indexOf returns -1 and substring throws.
			pos = path.indexOf(File.separator);
			fs = path.substring(0, pos);
			hl = path.substring(pos);
			ll = "\\" + pattern;
		} 

		int objectsCompleted = 0;
		
		FLRTrace.entry(new Object[]{ taskId, path, pattern, hostName, user, vmOsType, vmName });

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		// Begin-transaction is sent with flush off. The restore verb that follows is sent with
		// flush on.
		byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
		
		flushFlag = false;
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		{
			// Session send failures return the raw session code. The job status is not set and the
			// code is not mapped to 114.
			return rc;
		}
		
		searchData.nodeName = this.sessObj.getAuthNodeName();
		searchData.fs = fs;
		searchData.hl = hl;
		searchData.ll = ll;

		searchData.restoreType = 52;
		searchData.dsmObjectType = Integer.MIN_VALUE;
		searchData.finished = true;
		searchData.fsID = 0;
		searchData.versIdHi = 0;
		searchData.versIdLo = 0;
		searchData.restoreOrder1 = 0;
		searchData.restoreOrder2 = 0;
		searchData.restoreOrder3 = 0;
		searchData.restoreOrder4 = 0;
		searchData.restoreOrder5 = 0;
		searchData.objState = 2;
		searchData.objInfo = new byte[0];
		searchData.fullyWildcarded = false;
		searchData.wildcarded = false;
		searchData.procSubDirs = 2;
		searchData.restEntireFileSpace = false;
		searchData.restoreVolInfo = false;
		searchData.replaceFile = 4;
		searchData.overwrite = 2;
		searchData.restoreIfNewer = false;
		searchData.dirsOnly = false;
		searchData.filesOnly = false;
		searchData.preservePath = 1;
		searchData.pitDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.pitDate);
		searchData.skipNTSecurity = true;
		searchData.skipNTPermissions = true;
		searchData.tapePrompt = false;
		searchData.description = null;
		searchData.restHives = 0;
		searchData.restoreRegistry = false;
		searchData.regActivate = false;
		searchData.imageSizeHi = 0;
		searchData.imageSizeLo = 0;
		searchData.imageIncremental = false;
		searchData.imageDeleteFiles = false;
		searchData.imageInsertDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.imageInsertDate);
		searchData.objectSetName = "";
		searchData.bsIsLocal = false;
		searchData.objType = 0;
		searchData.groupType = 0;
		searchData.groupObjIdHi = 0;
		searchData.groupObjIdLo = 0;
		searchData.baseObjInfo = null;
		searchData.baseRestoreOrder1 = 0;
		searchData.baseRestoreOrder2 = 0;
		searchData.baseRestoreOrder3 = 0;
		searchData.baseRestoreOrder4 = 0;
		searchData.baseRestoreOrder5 = 0;
		searchData.insDate = new Date();
		searchData.isGroupLeader = false;
		searchData.tocSetToken = 0;
		searchData.nlsMsgId = 0;
		searchData.groupPathName = "";
		searchData.wasType = 0;
		searchData.wasInstanceName = "";
		searchData.bIsWasFile = false;
		searchData.bActivatedb = false;
		searchData.bApplyLogs = false;
		searchData.actionType = 0;
		searchData.domCfgPath = "";
		searchData.optFilePath = "";
		searchData.qryRespData = null;
		searchData.backDelType = 0;
		searchData.virtualFS = "";
		searchData.vituralHL = "";
		searchData.eventType = 0;
		searchData.requestToken = "";
		searchData.vssBitMap = 0;
		searchData.vssRMSList = "";
		searchData.vssRestOpts = "";
		searchData.fromDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.fromDate);
		searchData.toDate = new Date();
		DDateUtils.dateSetMinusInfinite(searchData.toDate);
		searchData.isFromToSet = false;
		searchData.bIsFSCaseSensitive = false;
		searchData.bIsMacHfsFS = false;
		searchData.bLockGroup = false;
		searchData.bIsolateGroup = false;
		searchData.altDb2DbName = "";
		searchData.altDb2DbPath = "";
		searchData.altDb2DbLogPath = "";
		searchData.altDb2DbContPath = "";
		searchData.bInplace = false;
		searchData.owner = "";
		searchData.bInstantRestore = false;
		searchData.vmDataStore = "";
		searchData.vmName = vmName;
		searchData.vmDataCenter = "";
		searchData.vmAutoStart = 2;
		searchData.vmIscsiPort = 0;
		searchData.vmIscsiAdapter = "";
		searchData.vmIscsiServerIp = "";
		searchData.vmTmpDataStore = "";
		searchData.vmDiskProvision = 0;
		searchData.veBackupNode = "";
		searchData.vmOsType = vmOsType;
		searchData.vmExportFs = "no";
		searchData.vmExportParams = "";
		searchData.vmActualFsName = actualFsName;
		searchData.vmHost = hostName;
		if (vmOsType.equalsIgnoreCase("LINUX"))
		{
			searchData.vmMountPoint = "/tsmmount/";
			searchData.destination = etcPath;
		}
		else
		{
			searchData.vmMountPoint = "C:\\tsmmount\\";
			searchData.destination = "";
		}
		searchData.vmMountTag = "file_restore";
		searchData.vmMountId = 0;
		searchData.vmMountUser = user;
		searchData.vmMountPassword = password;
		searchData.vmMountType = "FILERESTORE";
		
		try
		{
			searchData.vmMountInitiatingHost = InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e1)
		{
			searchData.vmMountInitiatingHost = "";
		}
		searchData.vmMountBrowserHost = "";

		// The restore verb carries all of searchData, so every field is set explicitly before it
		// is built.
		VerbDiRestore verbDiRestore1 = new VerbDiRestore(searchData, (short) 5);
		verbStream = verbDiRestore1.getVerb(imGetSessID());
		flushFlag = true;
		
		FLRTrace.trace("Sending verbDiRestore");
		if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
		{
			return rc;
		}

		try
		{
			BufferedInputStream inputStream = sessObj.sessRecvVerb();
			VerbHeader verbHeader = new VerbHeader(true, 71936);
			do
			{
				// A non-zero header parse ends the loop. Codes -51, -60 and 181 also mark the
				// session as having a communication error.
				if ((rc = verbHeader.parseHeader(inputStream)) != 0)
				{
					FLRTrace.trace("Response received");
					if (rc == -51 || rc == -60 || rc == 181)
						sessObj.sessCommError = true;
					done = true;
					break;
				}

				switch(verbHeader.getVerbCode())
				{
					case(68608): //end of transaction
						VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
						if ((rc = verbDiEndTxn.setVerb(inputStream,verbHeader.getLength(), imGetSessID())) != 0)
						{
							FLRTrace.trace(verbDiEndTxn.toString());
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						// From here rc is whatever the end-transaction verb reports. A value of
						// 121 is turned into 0 after the loop.
						rc = verbDiEndTxn.getElements();
						// On cancel the job is saved as "Canceled" here. It is saved again after
						// the loop with its final status and rc.
						if (bUserCancelSearch)
						{
							searchJob.setStatusRC(rc);
							searchJob.setStatus("Canceled");
							searchJob = (SearchJobInfo) searchDao.saveSearchJobInfo(searchJob);
							if (searchJob==null)
							{
								rc = -1;
								FLRLog.log(Level.ERROR, rc);
								FLRTrace.trace("Error updating SearchJobInfo from database, rc=" + rc);			
							}
						}	
						done = true;
						break;

					case(68864): //confirmation request, answered with confirm or cancel
						VerbDiResponse verbDiResponse1 = null;
						VerbDiConfirm verbDiConfirm = null;
						verbDiConfirm = new VerbDiConfirm();
						if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0)
						{
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						// The confirmation is answered with response 2 when a cancel has been
						// requested, otherwise with 1. A failed send ends the loop.
						if (bUserCancelSearch)
						{
							verbDiResponse1 = new VerbDiResponse((short) 2);
						}
						else
						{
							verbDiResponse1 = new VerbDiResponse((short) 1);
						}
						verbStream = verbDiResponse1.getVerb(imGetSessID());
						
						flushFlag = true;
						if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
						{
							done = true;
							break;
						}
						break;

					case(80384): //new statistics, carries the matched file
						VerbDiNewStats verbDiNewStats = new VerbDiNewStats(verbHeader);
						if ((rc = verbDiNewStats.setVerb(inputStream,verbHeader.getLength(), imGetSessID())) != 0)
						{
							if (rc == -51 || rc == -60)
								sessObj.sessCommError = true;
							done = true;
							break;
						}
						statusBlock = new DccStatusBlock();
						statusBlock.miniStatList = new DFcgLinkedList(false);
						verbDiNewStats.getElements(statusBlock);
						FLRTrace.trace(Level.TRACE, "completed: "+ statusBlock.objectsCompleted +
								"  skipped: " + statusBlock.objectsSkipped +
								"  failed: " + statusBlock.objectsFailed +
								"  bytes: " + statusBlock.totalBytes +
								"  totalBytesInspected: " + statusBlock.totalBytesInspected +
								"  objectsExamined: " + statusBlock.objectsExamined );
						// Only the first mini-stat is read, and only when objectsCompleted has
						// risen above the last recorded count. Stats that repeat the same count
						// are therefore not stored twice.
						if (statusBlock.miniStatList != null 
								&& statusBlock.miniStatList.GetNumItems() > 0
								&& statusBlock.objectsCompleted > objectsCompleted)
						{
							DccMiniStat stat  = (DccMiniStat)(statusBlock.miniStatList.GetItemAt(0).dataItem);
							String date = "";
							String owner="";
							String group="";
							boolean isDir = false;
							// statusMsg has the form "FLR|date|dirflag|owner|group". Any dirflag
							// other than "0" marks a directory. Owner and group are read only for
							// LINUX. Missing tokens leave the empty or false defaults in place.
							if (null != stat.statusMsg && stat.statusMsg.startsWith("FLR|"))
							{
								try
								{
									StringTokenizer st = new StringTokenizer(stat.statusMsg, "|");
									st.nextToken(); //"FLR"
									date = st.nextToken();
									isDir = !st.nextToken().equals("0");
									if (vmOsType.equalsIgnoreCase("LINUX"))
									{
										if (st.hasMoreTokens())
											owner = st.nextToken();
										if (st.hasMoreTokens())
											group = st.nextToken();
									}
								}
								catch(NoSuchElementException e)
								{
									//ignore - incomplete status message
								}
								// The count watermark advances only after a file is stored. A stat
								// with an empty fileSpace or fileName is skipped and does not
								// raise it.
								if (!stat.fileSpace.isEmpty() && !stat.fileName.isEmpty() )
								{
									FLRTrace.trace("Matched file: path=" + stat.fileSpace + stat.pathName + "  filename=" + stat.fileName 
											+ " filesize=" + stat.fileSize);
									FileInfo fileInfo = new FileInfo(stat.fileSpace + stat.pathName, stat.fileName, isDir, date, 
											stat.fileSize, owner, group);
									setDisplayPath(fileInfo, vmOsType, mountedVolumes, null);
									
									ISearchFileInfo fileFound = new SearchFileInfo();
									fileFound.setTaskId(taskId);
									fileFound.setFileFound(fileInfo);
									fileFound = searchDao.saveSearchFileInfo(fileFound, searchJob);
									
									objectsCompleted = statusBlock.objectsCompleted;
								}
							}
						}
						break;

					default:
						// Any other verb code ends the search with 181.
						rc = 181;
						done = true;
				}
			}while(!done);

		}
		catch (IOException e)
		{
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An I/O failure sets session flag 31 and ends the search with -60.
			sessObj.sessSetBool((short) 31, true);
			rc = -60;
		}
		
		// Code 121 from the server counts as success.
		if (rc==121)
			rc = 0;
		
		if (rc == 0)
		{
			if (!bUserCancelSearch)
				searchJob.setStatus("Success");
			else
			{
				FLRLog.log(Level.INFO, rc);
				searchJob.setStatus("Canceled");
			}
		}
		else
		{
			FLRLog.log(Level.ERROR, rc);
			searchJob.setStatus("Failed");
		}
		
		// The original code is logged above. Callers then see only 0 or 114 from this point, apart
		// from the earlier direct returns.
		if (rc != 0)
			rc = 114;
		
		searchJob.setStatusRC(rc);
		searchJob = (SearchJobInfo) searchDao.saveSearchJobInfo(searchJob);
		
		FLRTrace.exit(rc);
		return rc;
	}	//search

	/**
	 * Sets the display path of a file found during a search.
	 * This requires mapping of the mounted restore path to the actual mount point on the VM, ex: /boot/grub, /
	 * @param fileInfo - file whose path was sent by TSM (ex /tsmmount/file_restore/test_rest/1/49...)
	 * @param vmOsType - Operating system to find appropriate mount point prefix
	 * @param mountedVolumes - List of mounted volumes
	 * @param inVolume - volume (if already found by the caller), otherwise null
	 */
	private void setDisplayPath(FileInfo fileInfo, String vmOsType, List<VolumeInfo> mountedVolumes, VolumeInfo inVolume)
	{
		String mountPath = "";
		String path = fileInfo.getPath();
		String root = "";
		VolumeInfo volume = inVolume;
		
		FLRTrace.trace(Level.TRACE, "orig path=" + path);
		if (null == volume)
			volume = findVolume(mountedVolumes, path, false);
		
		try
		{
			// The path must start with the volume's mount point, which is stripped from it. For
			// example, original mount point "/boot" with mount "/tsmmount/vstor/1234/1/2" and path
			// ".../1/2/foo" gives "/boot/foo".
			if (null != vmOsType && vmOsType.equalsIgnoreCase("LINUX"))
			{
				//eg root dir "/" = /tsmmount/vstor/1234/1 => / + /1
				//eg other dir: "/boot" = /tsmmount/vstor/1234/1/2 => /boot + /2
				//eg file in root: = /tsmmount/vstor/1234/1/foo => / + /foo
				//eg file: in /boot = /tsmmount/vstor/1234/1/2/foo => /boot + /foo

				//So just need to get the VolName of the matching items and then add the remaining portion of the path.
				root = volume.getOriginalMountPoint(); //original mount point ex /tmp
				mountPath = volume.getMountPoint(); //restore dir we mounted ex /tsmmount/vstor/123/0
				if (root.isEmpty()) //special case for items in the root fs, ex passwd or bin itself
				{
					//Use the last "/" in the mount point 
					int pos = mountPath.lastIndexOf("/");
					// An empty original mount point takes the last component of the mount path.
					// For example, "/tsmmount/vstor/123/0" gives "0".
					root = mountPath.substring(pos+1);
				}
				if (root.equals("/"))  //a file in the root dir (ex passwd) need to strip off the extra "/"
				{
					root = path.substring(mountPath.length());
				}
				else 
					root = root + path.substring(mountPath.length());
			}
			else
			{
				// Strips the fixed prefix, skips two path components, then looks for a third
				// separator. For example, "C:\tsmmount\file_restore\job\0\1\dir\f" leaves
				// "1\dir\f", which maps to "D:\dir\f" for drive "D", or to "D:\" when no separator
				// follows.
				mountPath = "C:\\tsmmount\\file_restore" + File.separator;
				//Drive name in path is always C, the actual drive letter comes from the volume
				String temp = path.substring(mountPath.length());
				int pos = temp.indexOf(File.separator);
				temp = temp.substring(pos+1);
				pos = temp.indexOf(File.separator);
				temp = temp.substring(pos+1);
				pos = temp.indexOf(File.separator);
				String driveLetter = "";
				driveLetter = volume.getOriginalMountPoint();
				if (driveLetter.isEmpty())
					root = temp;
				else
				{
					if (pos == -1)
						root = driveLetter + ":\\";
					else
					{
						temp = temp.substring(pos+1);
						root = driveLetter + ":\\" + temp;
					}
				}
			}
		}
		catch (Exception ex)
		{
			FLRLog.log(Level.ERROR, ex);
			// Any failure falls back to the raw path so the file still gets a display path. This
			// includes a path shorter than the prefix or a null volume.
			root = path;
		}
		FLRTrace.trace(Level.TRACE, "displayPath=" + root);
		fileInfo.setDisplayPath(root);
	}
	
	@Override
	public void setBackupCancel(boolean bCancel, BackupJobInfo bkpJob, BackupDao dbService)
	{
		
		// Sets the cancel flag and writes the job as "Canceling" with all counters zeroed.
		// doBackup reads the flag only after all imBackup calls return.
		bUserCancelBackup = bCancel;
		
		bkpJob = (BackupJobInfo) updateBackupJobInDb(dbService, bkpJob, 0L, 0L, 0.0, 0.0, 0, 0, 0, 0, 0, 0, 0, 0, "Canceling", (short)0, false);
		
		if (bkpJob==null)
		{
			short rc = -1;
			FLRLog.log(Level.ERROR, rc);
			FLRTrace.trace("Error updating BackupJobInfo from database, rc=" + rc);			
		}	
		
	}
	
	@Override
	public RCObject doBackup(ArrayList<String> vmNameList,
			String backuptype,
			String mode,
			boolean updateGuid,
			BackupDao dbService,
			BackupJobInfo bkpJob,
			String dcNodeName,
			int nAppConsistentAttempts,
			int nCrashConsistentAttempts,
			byte diskProtection
			)
	{
		FLRTrace.entry();
		FLRTrace.trace("Starting backup for VM :" + vmNameList);

		short rc = 0;
		boolean finished = false;

		// If the status check fails, the method returns at once without updating the job record.
		RCObject backupRCObject = new RCObject(getCADStatus());
		
		if( backupRCObject.isOK() ) {
			FLRTrace.trace("Connection OK, VM backup initiated.");
			
			if( (bkpJob.getTagSchedule() == null) || (bkpJob.getTagSchedule().isEmpty()) ) 
			{			
				// A list object containing all VMs requested
				for(int i = 0; i < vmNameList.size(); i ++) 
				{
					// Only the last VM's call gets finished=true. The loop stops at the first
					// non-zero rc.
					finished = (i == vmNameList.size() - 1);
					rc = imBackup(vmNameList.get(i), backuptype, mode, updateGuid, finished, dbService, bkpJob, dcNodeName, nAppConsistentAttempts, nCrashConsistentAttempts, diskProtection);
					if( rc != 0 ) {
						FLRTrace.trace("Backup error at the "+i+" request, rc="+rc);
						break;
					}
				}
				// Every call can succeed while fewer VMs are recorded as backed up. For example,
				// three names with two objects backed up gives 4379.
				if (rc == 0 && bkpJob.getObjectsBackedUp() < vmNameList.size())
					//At least one VM is missing in DSM Server
					rc = 4379;
			}
			else // do a single backup with a Tag as parameter
			{
				// Tag-schedule jobs make one call with the literal name "TAGSCHEDULE" and
				// finished=true.
				rc = imBackup("TAGSCHEDULE", backuptype, mode, updateGuid, true, dbService, bkpJob, dcNodeName, nAppConsistentAttempts, nCrashConsistentAttempts, diskProtection);
			}

			if( rc == 7107 )
			{
				backupRCObject.setRC(rc);
				backupRCObject.setAllMsgs(DFcgNLSMsgs.CLI_No_HyperV_VMname_found, new String [] { vmNameList.toString() } );
			}
			else if ((rc == 6500)&&(bkpJob.getTagSchedule() != null && !bkpJob.getTagSchedule().isEmpty()) )
			{
				backupRCObject.setRC(rc);
				backupRCObject.setAllMsgs(DFcgNLSMsgs.CLI_VMBACKUP_No_VM_found_via_schedule_tag, new String [] { bkpJob.getTagSchedule() } );
			}
			else
				backupRCObject.setRCAndMapMsg(rc);

			if( rc == 0 ) {
				bkpJob.setBackupStatusMessage("");
				if (!bUserCancelBackup)
				{
					bkpJob.setStatus("Success");
					bkpJob.setRC((short)0);  //success
				}
				else	//We will get here only if cancel initiated for Last VM backup request 
				{
					bkpJob.setStatus("Canceled");
					bkpJob.setRC((short)4);  //Cancel
				}
			}
			else {
				FLRTrace.trace("Backup error rc="+rc);
				bkpJob.setStatus("Failed");
				bkpJob.setRC((short)rc);
				// An error message already stored on the job is kept. The mapped message fills it
				// only when it is empty.
				if (bkpJob.getLastErrorMessage()==null || bkpJob.getLastErrorMessage().isEmpty())
					bkpJob.setLastErrorMessage(backupRCObject.getMsg());
			}

			updateBackupJobInDb(dbService, bkpJob, true);

			FLRTrace.exit((short)rc);
			return backupRCObject;
		}

		FLRTrace.trace("Connection failed, VM backup abort."+backupRCObject.getMsg());
		return backupRCObject;

	}	

}
