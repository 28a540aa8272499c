package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Restore and search run only when getCADStatus() gives an OK result; otherwise that status object
 * is returned unchanged.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI
{
	
	private String computerName = "";
	private String userName = "";
	private String userPassword = "";
	private String vmName = "";
	private String vmPlatform = "";
	
	
	private boolean bUserCancelSearch=false;
	private boolean bUserCancelRestore=false;
	/**
	 * Static, so all instances share this setting.
	 */
	private static boolean bEnableDownloadLogs = false;
	
	@Override
	public RCObject doRestoreEx(String taskId, List<FileInfo> files, String destination, int mountId, String vmHost, String user, String password, String vmOsType, String backupDate, boolean isReplace, List<VolumeInfo> mountedVolumes, String backupId, String vmName, RestoreDao dbService, RestoreJobInfo rstJob)
	{
		FLRTrace.entry(new Object[]{files});

		FLRTrace.trace("Starting restore ... ");
		
		// The RC object starts from the CAD status, and its RC is then replaced by the restore
		// result.
		RCObject flrRCObject = new RCObject(getCADStatus());
		if(flrRCObject.isOK())
		{
			FLRTrace.trace("Connection OK, VM restore initiated.");
			flrRCObject.setRC(restoreFilesEx(taskId, files, destination, mountId, vmHost, user, password, vmOsType, backupDate, isReplace, mountedVolumes, backupId, vmName, dbService, rstJob));
		}
		else 
		{
			FLRTrace.trace("Connection failed, VM restore abort."+flrRCObject.getMsg());
			// This returns before the exit trace, so failed connections log no exit entry.
			return flrRCObject;
		}
		
		FLRTrace.exit(flrRCObject);
		return flrRCObject;
	}

	@Override
	public RCObject doSearch(String taskId, String path, String pattern, String vmHost, String user, String password, String vmOsType, String vmName, SearchDao searchDao, SearchJobInfo searchJob, List<FlrMountObj> list) 
	{
		String etcPath = "";
		FLRTrace.entry(new Object[]{path, pattern});
		FLRTrace.trace("Starting search ... ");
		
		RCObject flrRCObject = new RCObject(getCADStatus());
		if(flrRCObject.isOK())
		{			
			FLRTrace.trace("Connection OK, VM search initiated.");	
			
			//sort and pick the latest one
			List<FlrMountObj> sortedList = list;
			// Sorts the caller's list in place, newest mount time first, so index 0 is the most
			// recent mount and only its volumes are searched.
			Collections.sort(sortedList,new Comparator<FlrMountObj>()
					{
						@Override
						public int compare(FlrMountObj o1,FlrMountObj o2)
						{
							return FlrDateUtils.timeFromISOFormat(o2.getMountInfo().getMountTime()).compareTo(FlrDateUtils.timeFromISOFormat(o1.getMountInfo().getMountTime()));
						}
					});
			
			MountInfo mountInfo;
			mountInfo = sortedList.size() > 0 ? sortedList.get(0).getMountInfo() : null;

			List<VolumeInfo> mountedVolumes = mountInfo.getMountedVolumes();
			if((vmOsType).equalsIgnoreCase("LINUX"))
			{
				// Only the first volume whose original mount point is "/" is used; its local mount
				// point plus "/etc" becomes the etc path.
				for (VolumeInfo temp: mountedVolumes)
					if ((temp.getOriginalMountPoint()).equalsIgnoreCase("/"))
					{
						etcPath = temp.getMountPoint()+"/etc";
						FLRTrace.trace("Found root volume, etc path is: "+etcPath);
						break;
					}
				// With no root volume, an empty etc path is still passed on to search.
				if (etcPath.isEmpty())
					FLRTrace.trace("Did not find root volume for etc path.");
			}
				
			flrRCObject.setRC(search(taskId, path, pattern, vmHost, user, password, vmOsType, vmName, searchDao, searchJob, etcPath, mountedVolumes));
		}
		else 
		{
			FLRTrace.trace("Connection failed, VM search abort."+flrRCObject.getMsg());
			return flrRCObject;
		}
		
		FLRTrace.exit(flrRCObject);
		return flrRCObject;	
	}
	
	/**
	 * Creates a new history record at 0% with status RC 0 and the backup ID as a decimal string,
	 * e.g. 42 becomes "42".
	 */
	private IMountInfoHistory createMountJobInDb(MountInfoHistoryDao dbService, long backupId, String mountId,String user,int numDisks, String status, boolean isDismount)
	{
		FLRTrace.entry(new Object[]{dbService, backupId, mountId , user , numDisks , status, isDismount});
		MountInfoHistory mntJob = new MountInfoHistory();
		String backupID = "";
		try
		{
			backupID = Long.toString(backupId);
		}
		catch(NumberFormatException e)
		{
			//nothing to do!
		}
		
		FLRTrace.trace("Mount progress=0%  Mount ID = "+mountId+" Backup ID = "+backupId+ " Number of disks = "+ numDisks+ " isDismount = "+ isDismount );
		mntJob.setStatusRC((short) 0);
		mntJob.setPercentComplete(0);
		mntJob.setBackupId(backupID);
		mntJob.setMountId(mountId);
		mntJob.setMountUser(user);
		mntJob.setNumDisks(numDisks);
		mntJob.setStatus(status);
		mntJob.setIsDismount(isDismount);
		// The returned record is the one the DAO gives back, not necessarily the object built
		// here.
		mntJob = (MountInfoHistory) dbService.saveMountInfoHistory(mntJob);
		FLRTrace.exit(mntJob);
		return mntJob;
	}

	/**
	 * Same as the other overload, but it resets and saves the given record instead of a new one.
	 */
	private IMountInfoHistory createMountJobInDb(MountInfoHistoryDao dbService, MountInfoHistory mntJob, long backupId, String mountId,String user,int numDisks, String status, boolean isDismount)
	{
		FLRTrace.entry(new Object[]{dbService, backupId, mountId , user , numDisks , status, isDismount});
		String backupID = "";
		try
		{
			backupID = Long.toString(backupId);
		}
		catch(NumberFormatException e)
		{
			//nothing to do!
		}
		
		FLRTrace.trace("Mount progress=0%  Mount ID = "+mountId+" Backup ID = "+backupId+ " Number of disks = "+ numDisks+ " isDismount = "+ isDismount );
		mntJob.setStatusRC((short) 0);
		mntJob.setPercentComplete(0);
		mntJob.setBackupId(backupID);
		mntJob.setMountId(mountId);
		mntJob.setMountUser(user);
		mntJob.setNumDisks(numDisks);
		mntJob.setStatus(status);
		mntJob.setIsDismount(isDismount);
		mntJob = (MountInfoHistory) dbService.saveMountInfoHistory(mntJob);
		FLRTrace.exit(mntJob);
		return mntJob;
	}
	
	/**
	 * Changes only percent, status and dismount flag; the other fields keep their stored values.
	 */
	private IMountInfoHistory updateMountHistoryInDb(MountInfoHistoryDao dbService, IMountInfoHistory mountHistory,int percent, String message, boolean isDismount)
	{
		FLRTrace.trace("Mount progress="+percent+"% Mount ID = "+mountHistory.getMountId()+" Backup ID = "+mountHistory.getBackupId() + "isDismount="+isDismount);
		mountHistory.setPercentComplete(percent);
		mountHistory.setStatus(message);
		mountHistory.setIsDismount(isDismount);
		return dbService.saveMountInfoHistory(mountHistory);
	}
	
	public void setComputerName(String computerName) 
	{
		this.computerName = computerName;
	}

	public String getComputerName() 
	{
		return computerName;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getUserPassword()
	{
		return userPassword;
	}
	public String getVMName() {
		return vmName;
	}
	public String getVMPlatform() {
		return vmPlatform;
	}
	
	public boolean isDownloadLogsEnabled()
	{
		return bEnableDownloadLogs;
	}
	
	@Override
	public void setRestoreCancel(boolean bCancel, RestoreJobInfo rstJob, RestoreDao dbService)
	{
		// The cancel flag is set before the database update, so a failed update still leaves the
		// restore flagged as cancelled.
		bUserCancelRestore=bCancel;
		rstJob = (RestoreJobInfo) updateRestoreJobInDb(dbService, rstJob, 0, "Canceling", (short)0, false, 0, 0L);
		
		if(rstJob==null)
		{
			FLRLog.log(Level.ERROR, (short)-1);
			FLRTrace.trace("Error updating ResoreJobInfo from database, rc=-1");
		}
	}
	
	/**
	 * Sets the flag first and stores the job as "Canceled"; a null result from the save is logged
	 * as rc -1.
	 */
	@Override
	public void setSearchCancel(boolean bCancel, SearchJobInfo searchJob, SearchDao dbService)
	{
		bUserCancelSearch=bCancel;
		searchJob.setStatus("Canceled");
		searchJob  = (SearchJobInfo) dbService.saveSearchJobInfo(searchJob);
		if(searchJob==null)
		{
			FLRLog.log(Level.ERROR, (short)-1);
			FLRTrace.trace("Error updating SearchJobInfo from database, rc=-1");
		}
	}
	
	public boolean getRestoreCancel()
	{
		return bUserCancelRestore;
	}
	public boolean getSearchCancel()
	{
		return bUserCancelSearch;
	}
}
