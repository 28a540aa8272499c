package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.api.contracts.IBaClientBackupJobInfo;
import com.ibm.flr.api.contracts.IBackupJobInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.IRestoreVMJobInfo;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.BackupJobInfo;
import com.ibm.flr.api.models.DefenderBackupVMsJobInfo;
import com.ibm.flr.api.models.DirRestoreStatusInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.RestoreVMJobInfo;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.DefenderBackupVMsDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumes;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumesResp;
import com.ibm.flr.java.api.dsm.csv.data.imGetVmVolumesRespRet;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Runs DSM server verbs over the inherited session and keeps job records and path-to-volume
 * lookups in the database models.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {
	private String userName = "";

	
	/**
	 * <!--Start_Description-->
	 * Queries the server for the volumes of the given host and stores
	 * them in the response. Linux hosts get a single root volume.
	 * <!--End_Description-->
	 * 
	 * @param response receives the list of volumes
	 * @param hostName the host name
	 * @param vmOsType the operating system type of the VM
	 * @return short the return code
	 */
	private short imGetVmVolumes (VmVolumesInfo response, String hostName, String vmOsType)
	{
		FLRTrace.entry(hostName, userName);
		
		boolean done = false;
		short             rc;
		ArrayList<VolumeInfo> list = new ArrayList<VolumeInfo>();
		
		VolumeInfo volume = null;
		
		rc = 0;
		///////////////////////////////////////////////////////////////
		// PART I.   Initialize the DI GET VMVOL Send Buffers etc..! //
		///////////////////////////////////////////////////////////////
		if(vmOsType.equalsIgnoreCase("LINUX"))
		{
			// Linux hosts are answered locally with one volume whose mount point and original
			// mount point are both "/", and no verb is sent. vmOsType must be non-null or
			// equalsIgnoreCase throws.
			volume = new VolumeInfo("/", "/", "");
			list.add(volume);
			
			response.setVolumesList(list);
			FLRTrace.exit(rc);
			return rc;
		}
        VerbDiBeginTxn    verbDiBeginTxn    =
        		new VerbDiBeginTxn ();
        VerbDiGetVmVolumes    verbDiGetVmVolumes    =
        		new VerbDiGetVmVolumes (hostName);
        VerbHeader  verbHeader =
        		new VerbHeader(true, 122800);

		///////////////////////////////////////////////////////////////
		// PART II.   Start the DI transaction. Send and recieve info//
		///////////////////////////////////////////////////////////////
		try {
	        byte[]  verbStream = verbDiBeginTxn.getVerb(imGetSessID());
	
			/////////////////////////////////////////////////
			// Send the BEGIN DI verb to SVR  ///////////////
			/////////////////////////////////////////////////
	        flushFlag = false;
	        // Sent without flushing; the get-volumes send below sets the flush flag, so both verbs
	        // go out together.
	        if((rc = sessObj.sessSendVerb(flushFlag, verbStream))!= 0) {
	            return(rc);
	        }
	
			///////////////////////////////////////
			// Send the GET VM VOLUMES verb to SVR
			///////////////////////////////////////
			 verbStream =  verbDiGetVmVolumes.getVerb ( imGetSessID());
			 flushFlag = true;
			 if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0)
			 {
				 return rc;
			 }
			 
			// Responses are read from this one stream, header then body, until the end-transaction
			// verb sets done.
			BufferedInputStream inputStream = sessObj.sessRecvVerb();

			do
			{
				// Any header failure ends the call. Codes -51 and -60 also set sessCommError;
				// other codes return without touching it.
				if((rc = verbHeader.parseHeader(inputStream)) !=0)
				{
					if (rc == -51 ||
						rc == -60)
					{
						sessObj.sessCommError = true;
						return rc;
					}else
					{
						return rc;
					}
				}
				/////////////////////////////
				// decode response verbs.  //
				/////////////////////////////
				
				switch (verbHeader.getVerbCode())
				{
				// Verb 122816 carries one volume per verb, so this case can repeat any number of
				// times before the end verb.
				case 122816:
					VerbDiGetVmVolumesResp verbDiGetVmVolumesResp
								= new VerbDiGetVmVolumesResp(verbHeader);

					if((rc = verbDiGetVmVolumesResp.setVerb(inputStream,
							verbHeader.getLength(), imGetSessID())) !=0)
					{
						if (rc == -51 ||
							rc == -60)
						{
							sessObj.sessCommError = true;
							return rc;
						}else return rc;
					}
					
					imGetVmVolumesRespRet outputData = new imGetVmVolumesRespRet();
					// A non-zero rc here does not stop the loop; the next successful header parse
					// resets it to 0.
					rc = verbDiGetVmVolumesResp.getElements(outputData);

					// Entries with an empty original mount point are dropped. isRemote is set only
					// when the field is exactly 1; otherwise the VolumeInfo default stands.
					if (!outputData.originalMountPoint.isEmpty())
					{
						volume = new VolumeInfo(outputData.mountPoint, outputData.originalMountPoint, outputData.volumeLabel);
						if (outputData.isRemote == 1)
							volume.setIsRemote(Boolean.TRUE);
						list.add(volume);
					}
					break;
				case 68608:
					VerbDiEndTxn verbDiEndTxn
								= new VerbDiEndTxn(verbHeader);

					if((rc = verbDiEndTxn.setVerb(inputStream,
							verbHeader.getLength(), imGetSessID())) !=0)
					{
						if (rc == -51 ||
							rc == -60)
						{
							sessObj.sessCommError = true;
							return rc;
						}else return rc;
					}	
					// This rc is the one the method returns on the normal path.
					rc = verbDiEndTxn.getElements();
					done = true;
					break;
				default:  // Response is other than expected error out!
					// Any other verb code aborts with 181, and the volumes read so far are not
					// stored.
					return 181;
				}
			}while (!done);
			
			// The response gets the list only after the end verb. Every failure path returns
			// before this, so the response is left unchanged.
			response.setVolumesList(list);
		} 
		catch (IOException e)
		{
			// I/O failures always return -60 and set session flag 31 to true.
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
		
		FLRTrace.exit(rc);	
		return rc;		
	}
	
	/**
	 * Stamps last-update time, progress, status, rc and totals, and sets end time only when done.
	 * Returns whatever the DAO save returns.
	 */
	private IRestoreJobInfo updateRestoreJobInDb(RestoreDao dbService, RestoreJobInfo rstJob,
			int percent, String message, short rc, boolean done,
			int totalFiles, long totalBytes)
	{
		rstJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		rstJob.setPercentComplete(percent);
		rstJob.setStatus(message);
		rstJob.setRC(rc);
		
		rstJob.setTotalFiles(totalFiles);
		rstJob.setTotalBytes(totalBytes);
		
		if (done)
		{
			rstJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		return dbService.saveRestoreJobInfo(rstJob);
	}
	
	/**
	 * Same pattern as the restore update, carrying every backup counter.
	 */
	private IBackupJobInfo updateBackupJobInDb(BackupDao backupDao, BackupJobInfo backupJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsBackedUp, int objectsEncrypted, int objectsFailed,
    		int objectsInspected, int objectsMarkedInactive, int objectsRebound,
    		int objectsSkipped, int objectsUpdated,
			String message, short rc, boolean done)
	{	
		backupJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		backupJob.setTotalBytesInspected(totalBytesInspected);
		backupJob.setTotalBytesTransferred(totalBytesTransferred);
		backupJob.setNetworkTransferRate(networkTransferRate);
		backupJob.setAggregateTransferRate(aggregateTransferRate);
		backupJob.setObjectsBackedUp(objectsBackedUp);
		backupJob.setObjectsEncrypted(objectsEncrypted);
		backupJob.setObjectsFailed(objectsFailed);
		backupJob.setObjectsInspected(objectsInspected);
		backupJob.setObjectsMarkedInactive(objectsMarkedInactive);
		backupJob.setObjectsRebound(objectsRebound);
		backupJob.setObjectsSkipped(objectsSkipped);
		backupJob.setObjectsUpdated(objectsUpdated);
		backupJob.setStatus(message);
		backupJob.setRC(rc);
		
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Same as the backup update, saved through the Defender DAO.
	 */
	private IDefenderBackupVMsJobInfo updateDefenderBackupVMsJobInDb(DefenderBackupVMsDao backupDao,
			DefenderBackupVMsJobInfo backupJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsBackedUp, int objectsEncrypted, int objectsFailed,
    		int objectsInspected, int objectsMarkedInactive, int objectsRebound,
    		int objectsSkipped, int objectsUpdated,
			String message, short rc, boolean done)
	{	
		backupJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		backupJob.setTotalBytesInspected(totalBytesInspected);
		backupJob.setTotalBytesTransferred(totalBytesTransferred);
		backupJob.setNetworkTransferRate(networkTransferRate);
		backupJob.setAggregateTransferRate(aggregateTransferRate);
		backupJob.setObjectsBackedUp(objectsBackedUp);
		backupJob.setObjectsEncrypted(objectsEncrypted);
		backupJob.setObjectsFailed(objectsFailed);
		backupJob.setObjectsInspected(objectsInspected);
		backupJob.setObjectsMarkedInactive(objectsMarkedInactive);
		backupJob.setObjectsRebound(objectsRebound);
		backupJob.setObjectsSkipped(objectsSkipped);
		backupJob.setObjectsUpdated(objectsUpdated);
		backupJob.setStatus(message);
		backupJob.setRC(rc);
		
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IDefenderBackupVMsJobInfo persistedBackupJobInfo = backupDao.saveDefenderBackupVMsJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IBaClientBackupJobInfo updateBaClientBackupJobInDb(
			BaClientBackupDao backupDao, BaClientBackupJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBaClientBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IBackupJobInfo updateBackupJobInDb(BackupDao backupDao, BackupJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IBackupJobInfo persistedBackupJobInfo = backupDao.saveBackupJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IDefenderBackupVMsJobInfo updateDefenderBackupVMsJobInDb(DefenderBackupVMsDao backupDao, DefenderBackupVMsJobInfo backupJob, 
			boolean done)
	{
		if (done)
		{
			backupJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IDefenderBackupVMsJobInfo persistedBackupJobInfo = backupDao.saveDefenderBackupVMsJobInfo(backupJob);
		return persistedBackupJobInfo;
	}
	
	
	/**
	 * Stamps last-update time, transfer figures, counters, status and rc, then saves; end time
	 * only when done.
	 */
	private IRestoreVMJobInfo updateRestoreVMJobInDb(RestoreVMDao restoreVMDao,
			RestoreVMJobInfo restoreVMJob,
			Long totalBytesInspected, Long totalBytesTransferred, 
    		Double networkTransferRate, Double aggregateTransferRate, 
    		int objectsCompleted, int objectsFailed,
    		int objectsInspected,
			String message, short rc, boolean done)
	{	
		restoreVMJob.setLastUpdateTime(FlrDateUtils.timeToISOFormat(new Date()));
		
		restoreVMJob.setTotalBytesTransferred(totalBytesTransferred);
		restoreVMJob.setNetworkTransferRate(networkTransferRate);
		restoreVMJob.setAggregateTransferRate(aggregateTransferRate);
		restoreVMJob.setObjectsCompleted(objectsCompleted);
		restoreVMJob.setObjectsFailed(objectsFailed);
		restoreVMJob.setObjectsInspected(objectsInspected);
		restoreVMJob.setStatus(message);
		restoreVMJob.setRC(rc);
		
		if (done)
		{
			restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IRestoreVMJobInfo persistedRestoreVMJobInfo = restoreVMDao.saveRestoreVMJobInfo(restoreVMJob);
		return persistedRestoreVMJobInfo;
	}

	/**
	 * Saves the job as it is; only the end time is stamped, and only when done.
	 */
	private IRestoreVMJobInfo updateRestoreVMJobInDb(RestoreVMDao restoreVMDao,
			RestoreVMJobInfo restoreVMJob, boolean done)
	{
		if (done)
		{
			restoreVMJob.setEndTime(FlrDateUtils.timeToISOFormat(new Date()));
		}
		IRestoreVMJobInfo persistedRestoreVMJobInfo = 
		restoreVMDao.saveRestoreVMJobInfo(restoreVMJob);
		return persistedRestoreVMJobInfo;
	}

	private IFileRestoreStatusInfo setRestoreStatusInfoInDb(RestoreDao dbService,
			FileRestoreStatusInfo rstStatusInfo, IRestoreJobInfo rstJob, 
			FileInfo fileInfo, String message, short rc)
	{
		rstStatusInfo.setFileItem(fileInfo);
		rstStatusInfo.setStatus(message);
		rstStatusInfo.setReturnCode(rc);
		
		return dbService.saveRestoreFileStatusInfo(rstStatusInfo, rstJob);
	}
	
	// Sets/updates dir restore status in db
	private IDirRestoreStatusInfo setRestoreStatusInfoInDb(RestoreDao dbService,
			DirRestoreStatusInfo rstStatusInfo, IRestoreJobInfo rstJob, 
			FileInfo fileInfo, String message, short rc)
	{
		rstStatusInfo.setFileItem(fileInfo);
		rstStatusInfo.setStatus(message);
		rstStatusInfo.setReturnCode(rc);
		
		return dbService.saveRestoreDirStatusInfo(rstStatusInfo, rstJob);
	}
	
	/* Find the volume that handles the given fully qualified file path */
	private VolumeInfo findVolume(List<VolumeInfo> mountedVolumes, 
			String path, 
			boolean bCheckOriginalMP) 
	{
        // First match in list order wins. With bCheckOriginalMP, the "/" volume matches directly
        // only for the path "/" and is otherwise kept as a fallback.
        VolumeInfo volume = null;
        VolumeInfo root = null;
        
        for (VolumeInfo vol : mountedVolumes)
       	{

        	if (bCheckOriginalMP == true)
        	{
        		if (vol.getOriginalMountPoint().equals("/")){
        			root = vol;
        			if (!path.equals("/"))
        				continue;
        			else
        			{
        				volume = vol;
        				break;
        			}
        		}
        		else
        		{
        			String mountpoint = vol.getOriginalMountPoint();
        			if (mountpoint.startsWith("/"))
        			{
        				// Adding "/" to both sides keeps "/data" from matching "/data2/x", since
        				// "/data/" is not a prefix of "/data2/x/". A path "/data" becomes
        				// "/data/", so the mount point itself still matches. The slash is added to
        				// path once and stays for later volumes.
        				mountpoint += "/";
        				if (!path.endsWith("/"))
        					path += "/";
        			}
        			
        			// Mount points not starting with "/" are compared as a raw prefix.
        			if (path.startsWith(mountpoint))
        			{
        				volume = vol;
        				break;
        			}
        		} 
        	}else
        	{
        		// Without bCheckOriginalMP, "/" gets no special case and there is no fallback.
        		String mountpoint = vol.getMountPoint();
    			if (mountpoint.startsWith("/"))
    			{
    				mountpoint += "/";
    				if (!path.endsWith("/"))
    					path += "/";
    			}
        		if (path.startsWith(mountpoint))
        		{
        			volume = vol;
        			break;
        		}
        	}
       	}
        
        // Returns null when nothing matched and no "/" volume was listed, or always when
        // bCheckOriginalMP is false and nothing matched.
        if ((bCheckOriginalMP == true) &&
        		(volume == null))
        	volume = root;
		return volume;
	}

	/* 
	 * Given a fully qualified file name and a list of currently mounted
	 * volumes, find the original mount point for the volume that
	 * handles the file path. 
	 */
	private String getOriginalMountPoint(List<VolumeInfo> mountedVolumes, String path)
	{
		// Raw prefix match on the current mount point; the first volume in list order wins.
		// Returns null if none matches.
		String originalMountPoint = null;
		
		for (VolumeInfo vol : mountedVolumes)
		{
			String mountpoint = vol.getMountPoint();
			if (path.startsWith(mountpoint))
			{
				originalMountPoint = vol.getOriginalMountPoint();
				break;
			}
		}
		return originalMountPoint;
	}

	// Given a list of directories and a filename, finds the directory 
	// that contains the file and returns it
	private FileInfo getContainingDirectoryFileInfo(List<FileInfo> files,
			String filename)
	{
		FileInfo result = null;
		// Matching is case-insensitive, and the longest matching directory wins. For "/a/b/c.txt",
		// the dirs "/a/" and "/a/b" both match; "/a/b" (length 4) is kept. Non-directories are
		// ignored, and the result is null if none match.
		filename = filename.toLowerCase();
		int max = 0;
		
		FLRTrace.entry(files, filename);
		
		for(FileInfo file:files)
		{
			if (file.getIsDir() == true)
			{
				// A full name is path plus name, e.g. "/a/" + "b" gives "/a/b".
				String fullname = file.getPath() + file.getName();
				if (filename.startsWith(fullname.toLowerCase()))
				{
					if (fullname.length() > max)
					{
						max = fullname.length();
						result = file;
					}
				}
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	// Given a list of directories and a filename, finds the directory 
	// that contains the file and returns it
	private BaClientRestoreObject getBaClientContainingDirectoryFileInfo(
			List<BaClientRestoreObject> files, String filename,
			HashSet<RestoreRootObject> rootObjSet)
	{
		BaClientRestoreObject result = null;
		// Same longest-match rule as getContainingDirectoryFileInfo; the whole-filespace fallback
		// below is tried only when no directory matched.
		filename = filename.toLowerCase();
		int max = 0;
		
		FLRTrace.entry(files, filename);
		
		for(BaClientRestoreObject file:files)
		{
			if (file.getIsDir() == true)
			{
				String fullname = file.getPath() + file.getName();
				if (filename.startsWith(fullname.toLowerCase()))
				{
					if (fullname.length() > max)
					{
						max = fullname.length();
						result = file;
					}
				}
			}
		}
		
		if (result == null)
		{
			// Maybe the file is part of a root/file space selection;
			// only the first matching root object is checked
			for (RestoreRootObject obj : rootObjSet)
			{
				if (filenameStartWith(filename, obj.getName()))
				{
					for(BaClientRestoreObject file:files)
					{
						if ((file.getIsEntireFilespace() == true) &&
								(filenameEquals(file.getFileSpace(), obj.getFS()) == true))
						{
							result = file;
							FLRTrace.exit(result);
							return result;
						}
					}
					// Stops even if no whole-filespace entry matched this root, leaving result
					// null.
					break;
				}
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	/* Returns the status info for a previously restored dir 
	 * from the db, using the given rst job and dir
	 */
	private DirRestoreStatusInfo getDirRestoreStatusInfo(RestoreDao dbService,
			RestoreJobInfo rstJob, FileInfo fileInfo)
	{
		DirRestoreStatusInfo result = null;
		
		FLRTrace.entry(fileInfo);
		
		// Loads all directory statuses of the job and scans them. Path and name are matched
		// case-insensitively, and the first match wins. Entries must be DirRestoreStatusInfo
		// holding FileInfo items, or the casts throw.
		List<IDirRestoreStatusInfo> list = dbService.getRestoreDirectoriesFromJobInfo(rstJob);
		for (IDirRestoreStatusInfo element : list)
		{
			DirRestoreStatusInfo drsi = (DirRestoreStatusInfo) element;
			FileInfo f = (FileInfo) drsi.getFileItem();
			if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) == true &&
					f.getName().equalsIgnoreCase(fileInfo.getName()) == true)
			{
				FLRTrace.trace(Level.ALL, "getDirRestoreStatusInfo found match");
				result = drsi;
				break;
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}

	/* Returns the status info for a previously restored file 
	 * from the db, using the given rst job and file
	 */
	private FileRestoreStatusInfo getFileRestoreStatusInfo(RestoreDao dbService,
			RestoreJobInfo rstJob, FileInfo fileInfo)
	{
		FileRestoreStatusInfo result = null;
		
		FLRTrace.entry(fileInfo);
		
		// Loads all file statuses of the job; the match rule and cast requirements are the same as
		// for directories.
		List<IFileRestoreStatusInfo> list = dbService.getRestoreFilesFromJobInfo(rstJob);
		for (IFileRestoreStatusInfo element : list)
		{
			FileRestoreStatusInfo frsi = (FileRestoreStatusInfo) element;
			FileInfo f = (FileInfo) frsi.getFileItem();
			if (f.getPath().equalsIgnoreCase(fileInfo.getPath()) == true &&
					f.getName().equalsIgnoreCase(fileInfo.getName()) == true)
			{
				result = frsi;
				break;
			}
		}
		
		FLRTrace.exit(result);
		return result;
	}
}
