package com.ibm.flr.java.api;

import com.ibm.flr.api.contracts.IDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IFileRestoreJavaApi;
import com.ibm.flr.api.contracts.IFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IMountInfoHistory;
import com.ibm.flr.api.contracts.IRestoreJobInfo;
import com.ibm.flr.api.contracts.ISearchFileInfo;
import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.CredentialsInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.DismountInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.FileRestoreStatusInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.MountInfoHistory;
import com.ibm.flr.api.models.QueryMountInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.ibm.flr.api.models.RecoveryPointInfo;
import com.ibm.flr.api.models.RestoreHistoryInfo;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.api.models.SearchFileInfo;
import com.ibm.flr.api.models.SearchJobInfo;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.api.models.VerifyConfigInfo;
import com.ibm.flr.api.models.Vm;
import com.ibm.flr.api.models.VmBackup;
import com.ibm.flr.api.models.VmBackupTasksInfo;
import com.ibm.flr.api.models.VmBackupsInfo;
import com.ibm.flr.api.models.VmFilespace;
import com.ibm.flr.api.models.VmFilespacesInfo;
import com.ibm.flr.api.models.VmRestoreTasksInfo;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VmsInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.db.dao.BackupDao;
import com.ibm.flr.db.dao.MountInfoHistoryDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.db.dao.RestoreVMDao;
import com.ibm.flr.db.dao.SearchDao;
import com.ibm.flr.java.api.dsm.BackupTaskWorkerMock;
import com.ibm.flr.java.api.dsm.RestoreTaskWorkerMock;
import com.ibm.flr.java.api.dsm.SearchTaskWorkerMock;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * Mock implementation of the File-Level Restore Java interface.
 * 
 * <p>
 * Returns canned test data for authentication, recovery points, mounts, directory browsing, search, restore and
 * VM functions, so callers can be exercised without a real backend.
 */
public class FileRestoreJavaApiMock implements IFileRestoreJavaApi {

	/** Reference to the shared session manager instance */
	private FlrSessionManager sessionMgr;
	
	/** Reference to a task manager */
	private FlrTaskManager taskMgr;
	
	/**
	 * Constructor.
	 * 
	 */
	public FileRestoreJavaApiMock(FlrSessionManager sessionMgr, FlrTaskManager taskMgr) {
		// Both managers are stored as given. Authentication, logout and task submission depend on
		// them.
		this.sessionMgr = sessionMgr;
		this.taskMgr = taskMgr;
	}

	
	/**
	 * Authenticates a user against fixed mock credentials.
	 * 
	 * @param contextId - The ID associated with this unique connection between a client and the server.
	 * @param computerName - This is the fully qualified name of the VM.
	 * @param userName - The user name.
	 * @param userPassword - The user password.
	 * @param vmName - Not used.
	 * @param osType - Not used.
	 * @return authenticationInfo - An object containing an indication of whether the authentication is successful or not, and the
	 *         VM OS type. Sets AuthenticationInfo.vmName to computerName parameter value on success.
	 */
	@Override
	public AuthenticationInfo getAuthenticated(String contextId, String computerName, String userName, String userPassword,
			String vmName, String osType) {
		
		// Init return data
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);
		short rc = 0;
		Boolean authenticated = false;

		// The password is never traced. A fixed mask is logged in its place.
		FLRTrace.entry(new Object[] { contextId, computerName, userName, "********" });
		try {
			// The checks run in order: the exact case-sensitive "n/a" computer name, then the
			// computer name, then the user name, then the password. The first mismatch decides the
			// return code.
			if ( computerName.equals("n/a") ) {
				// Use the scheme of user=proto, password=type to authenticate; anything else is an auth error.
				if ( (userName.equals("proto")  ) && (userPassword.equals("type")) ) {
					rc = 0;
					authenticated = true;
				}
				else {
					rc = 6516;
					authenticated = false;
				}
			}
			else if ( ! ( computerName.equalsIgnoreCase("SusanVm")) ) {
				// An unknown computer name returns 6500, before the user name or password is
				// looked at.
				rc = 6500;
				authenticated = false;
			}
			else if ( ! ( (userName.equalsIgnoreCase("world\\Susan")) || (userName.equalsIgnoreCase("world\\BigSusan")) ) ) {
                // User name not matched, return an invalid logon error code
				rc = 6516;
				// A wrong user name and a wrong password both return 6516, so the caller cannot
				// tell which one failed.
				authenticated = false;
				
			}
			else {
				// UserNames match, test password
				if ( ! userPassword.equalsIgnoreCase("P@ssw0rd!") ) {
	                // Password not matched, return error code
					rc = 6516;
					// The password comparison ignores case, like the user name and computer name
					// comparisons.
					authenticated = false;
				}
				else {
					// Everything matches, we're done
					rc = 0;
					authenticated = true;
				}
			}
			
			// If any argument is null, NullPointerException is thrown before this point and caught
			// below. The result then keeps only what the constructor set.
			ai.setAuthenticated(authenticated);
			ai.setStatusRC(rc);
			if (ai.getAuthenticated()) {
				// Add more information. We support only Windows VMs
				ai.setVmOsType("WINDOWS");
				// vmName is set from computerName only on success, so failed results keep the
				// constructor's value.
				ai.setVmName(computerName);
	
				// Update the task context with the authentication information
				FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
				// If the session lookup fails, the exception is caught below after
				// setAuthenticated(true), so the caller still receives a successful result with no
				// session update.
				taskCtx.setAuthenticationInfo(ai);
			}
		}
		catch ( Exception e ) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.WARN, e);
		}

		FLRTrace.trace("FLR_API:getAuthenticated() - Exit. Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType()
				+ " contextId=" + ai.getContextId());
		FLRTrace.exit(ai);
		return ai;

	}
	

	/**
	 * Authentication entry point for REST API calls. The mock returns the initial authentication information without
	 * performing any checks.
	 * 
	 * @param contextId - The ID associated with this unique connection between a client and the server.
	 * @param computerName - This is the fully qualified name of the VM or for a domain authenticated VM, an empty string.
	 * @param userName - The user name.
	 * @param userPassword - The user password.
	 * @return authenticationInfo - An object containing the authentication information.
	 */
	@Override
	public AuthenticationInfo getAuthenticatedRestAPI(String contextId, String computerName, String userName, String userPassword) {
		
		// Init return data
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);
		short rc = 0;
		Boolean authenticated = true;

		FLRTrace.entry(new Object[] { contextId, computerName, userName, "********" });

		FLRTrace.trace("FLR_API:getAuthenticated() - Exit. Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType()
				+ " contextId=" + ai.getContextId());
		FLRTrace.exit(ai);
		return ai;

	}
	
	
	/**
	 * Authentication entry point for REST API calls made on behalf of a Data Protection VM (dp_VM). The mock returns the
	 * initial authentication information without performing any checks.
	 * 
	 * @param contextId - The ID associated with this unique connection between a client and the server.
	 * @param computerName - This is the fully qualified name of the VM or for a domain authenticated VM, an empty string.
	 * @param userName - The user name.
	 * @param userPassword - The user password.
	 * @return authenticationInfo - An object containing the authentication information.
	 */
	@Override
	public AuthenticationInfo getAuthenticatedDpVmRestAPI(String contextId, String computerName, String userName, String userPassword) {
		
		// Init return data
		AuthenticationInfo ai = new AuthenticationInfo(contextId, computerName, userName);

		FLRTrace.entry(new Object[] { contextId, computerName, userName, "********" });
		FLRTrace.trace("FLR_API:getAuthenticated() - Exit. Returning RC=" + ai.getStatusRC() + " vmName=" + ai.getVmName() + " vmOsType=" + ai.getVmOsType()
		+ " contextId=" + ai.getContextId());
		FLRTrace.exit(ai);
		return ai;

	}
	

	/**
	 * Logs out the session: cleans up the user's tasks and removes the session.
	 * 
	 * @param context - This is an object containing the contextId and user information.
	 * @param noDelay - Not used by the mock.
	 * @return logoutInfo - An object containing an indication of whether the user was logged out successfully.
	 */
	@Override
	public LogoutInfo logout(FlrSessionContext context, boolean noDelay) {
		FLRTrace.entry(new Object[] { context, noDelay });
		// Tasks are cleaned up before the session is removed, using the user and VM names read
		// from the context. A null context throws NullPointerException.
		LogoutInfo response = new LogoutInfo();

		// Remove any in-flight tasks. No error handling.
		taskMgr.cleanupTasks(context.getUserName(), context.getVmName());

		// Remove the session
		sessionMgr.removeSession(context);
		
		context = null;

		FLRTrace.exit(response);
		return response;
	}

	/**
	 * Builds one recovery point at cal's current time. cal is only read, so the caller can keep
	 * stepping it between calls.
	 */
	private RecoveryPoint makeRecoveryPoint(Calendar cal, DateFormat df) {
		Date date = cal.getTime();
		
		RecoveryPoint rp = new RecoveryPoint();
		rp.setRecoveryPoint("");
		rp.setBackupDate(FlrDateUtils.timeToISOFormat(date));
		// A new random ID is drawn on every call. IDs change between calls and are not derived
		// from the date, so callers cannot look a point up again by ID.
		rp.setBackupId(new Random().nextLong());
		rp.setNumDisks(2);
		return rp;
	}

	
	/**
	 * Returns a list of simulated recovery points. If a backupId is specified, a single recovery point dated now is
	 * returned.
	 * 
	 * @param backupId If not empty, return a single recovery point for this backupId.
	 * @return RecoveryPointInfo contains the list of recovery points, plus a statusRC.
	 */
	@Override
	@SuppressWarnings("unused")
	public RecoveryPointInfo getRecoveryPoints(String contextId, String backupId) {
		
		RecoveryPointInfo rpi = new RecoveryPointInfo();
		// backupId must not be null: isEmpty() is called on it directly, and the exception is not
		// caught here.
		List<RecoveryPoint> recoveryPoints = new Vector<RecoveryPoint>();

		// Because this method returns different date, time and numDisks each time, it's a good
		// basis for testing all types of dates, times, and timezones.
		if ( backupId.isEmpty()) {
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

			FLRTrace.entry(new Object[] { contextId} );
			// Build a list of simulated recovery points: one per day for the last 31 days, and several per day
			// on every day index divisible by 5.
			for ( int i=0 ; i < (24+7) ; i++) {
				if ( 0 == (i % 5)) {
					// On the multiples of 5, gen a bunch of backups at different times, starting at 01:00.
					cal.setTime(date);
					cal.add(Calendar.DATE, -1 * i);
					cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 1, 0);
					if ("SUSAN".equalsIgnoreCase("world\\bigSusan")) {
						for ( int min=0 ; min < 1000 ; min++)  {
							cal.add(Calendar.MINUTE, 1);
							RecoveryPoint rp = makeRecoveryPoint(cal, df);
							recoveryPoints.add(rp);
						}
					}
					else {					
						// Get a few backups with different hours
						for ( int hour=0 ; hour < 5 ; hour++)  {
							cal.add(Calendar.HOUR_OF_DAY, 1);
							RecoveryPoint rp = makeRecoveryPoint(cal, df);
							recoveryPoints.add(rp);
						}
					}
				}
				else {
					// Reset to now before stepping back, so a single-point day is i days before
					// the call whatever earlier iterations did to cal. For example, i=3 gives
					// three days ago at the current time of day.
					cal.setTime(date);
					cal.add(Calendar.DATE, -1 * i);  // 1 is yesterday, 2 is 2 days ago, etc.
					RecoveryPoint rp = makeRecoveryPoint(cal, df);
					recoveryPoints.add(rp);
				}
			}
		}
		else {
			// This single point sets only the date and the recovery point text. Its backup ID and
			// disk count keep the model's defaults.
			RecoveryPoint rp = new RecoveryPoint();

			FLRTrace.entry(new Object[] { contextId, backupId });
            // return the current date and time as the recovery point.
			rp.setBackupDate(FlrDateUtils.timeToISOFormat(new Date()));	
			rp.setRecoveryPoint(new Date().toString());
			recoveryPoints.add(rp);
		}
	
		rpi.setRecoveryPoints(recoveryPoints);
		rpi.setStatusRC((short) 0);
		FLRTrace.exit(rpi);
		return rpi;
	}
	
	
	/**
	 * Returns the mounts. The mock always returns an empty QueryMountInfo.
	 * 
	 * @param contextId the session ID.
	 * @return QueryMountInfo
	 */
	@Override
	public QueryMountInfo getMounts(String contextId) {
		FLRTrace.entry(new Object[] { contextId });
		// A new, unpopulated object is returned on every call.
		QueryMountInfo queryMountInfo = new QueryMountInfo();
		FLRTrace.exit();
		return queryMountInfo;
	}


	/**
	 * Return a fixed list of drive names to use for mock testing.
	 * 
	 * @return the mock volumes
	 */
	public ArrayList<VolumeInfo> getMockDriveNames() {

		// A new list is built on each call, so callers may modify it.
		ArrayList<VolumeInfo> mockDriveNames = new ArrayList<VolumeInfo>();

		mockDriveNames.add(new VolumeInfo("c:\\tsmmount\\flr\\2008 R2 2\\2014-04-25-17_19_38\\C", "C", "C_Drive"));
		mockDriveNames.add(new VolumeInfo("c:\\tsmmount\\flr\\2008 R2 2\\2014-04-25-17_19_38\\D", "D", "Data Drive"));
		return mockDriveNames;
	}
	
	
	/**
	 * Return a list of directories, as FileInfo Java objects, for the caller's path. An empty list is returned if no
	 * directories found. This is specific for mocking and handles only a few levels of directory tree.
	 * 
	 * @param path The path for which to get directories.
	 * @return FileInfo list of FileInfo objects, if any.
	 */
	public List<FileInfo> getMockDirectories(String path) {
   
		List<FileInfo> filesList = new ArrayList<FileInfo>();
		
		// Look at the last path element so we return something reasonable
		int pos = path.lastIndexOf(File.separator);
		// With File.separator "\", "C:\Users\Susan" gives "Susan". With no separator, lastIndexOf
		// returns -1 and the whole path is used as the name. A null path throws
		// NullPointerException.
		String name = path.substring(pos + 1);
		pos = name.indexOf(":");
		// A drive element such as "C:" becomes "C", so it matches the same branch as a bare "C".
		if ( pos != -1 ) {
			// We got what is probably a drive name. Delete the colon so we match the same as a non-drive name.
			name = name.replace(":", "");
		}
		
		// Note - these must be the EXACT strings for all levels of subdirectory, or mock FLR won't find them.
		if ( name.equalsIgnoreCase("c") ) {
			// Entry names carry a leading backslash and are paired with the caller's path
			// unchanged. Names are matched by the branches below, so a renamed entry here will no
			// longer browse.
			FileInfo file = new FileInfo(path, "\\C", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\DRIVERS", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Program Files", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Program Files (x86)", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\projects", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\ProgramData", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\temp", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Windows", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Users", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Work", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Reports", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\TSM-7-1-1", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\TSM-7-2", true, "", 0L, "", "");
			filesList.add(file);
		}		
		else if ( name.equalsIgnoreCase("windows")) {
			FileInfo file = new FileInfo(path, "\\System32", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Temp", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\SysWOW64", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("program files")) {
			FileInfo file = new FileInfo(path, "\\IBM", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Tivoli", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Internet Explorer", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("program files (x86)")) {
			FileInfo file = new FileInfo(path, "\\IBM", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Tivoli", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Internet Explorer", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("projects")) {
			FileInfo file = new FileInfo(path, "\\TSM", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\TPC", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Accounting", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\ppt_presentations", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("drivers")) {
			FileInfo file = new FileInfo(path, "\\Win7", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\WIN", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\ThinkPad Compact Keyboard", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("users")) {
			FileInfo file = new FileInfo(path, "\\Default", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Public", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Susan", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("d") ) {
			// For drive D, return some directories available for browsing
			FileInfo file = new FileInfo(path, "\\SQL", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\System", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Backup", true, "", 0L, "", "");
			filesList.add(file);
		}
		else if ( name.equalsIgnoreCase("susan") ) {
			// For the user's home directory, return some directories available for browsing
			FileInfo file = new FileInfo(path, "\\Contacts", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Desktop", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\My Documents", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Downloads", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Favorites", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Music", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Pictures", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Searches", true, "", 0L, "", "");
			filesList.add(file);
			file = new FileInfo(path, "\\Videos", true, "", 0L, "", "");
			filesList.add(file);
		}

		// A name that matches no branch returns an empty list, never null.
		return filesList;
	}
	
	/**
	 * Adds mock files at this path location to the given list.
	 *
	 * @param path The path for which to get files.
	 * @param filesList The list to which the files are added.
	 */
	public void getMockFiles(String path, List<FileInfo> filesList) {
		
		// One Calendar is reused for every file. Each entry sets all six fields before getTime(),
		// so earlier entries do not leak into later dates.
		Calendar cal = Calendar.getInstance();
   
		// Create and populate file test data based on the last path element.
		int pos = path.lastIndexOf(File.separator);
		// The last path element is matched case-insensitively below but used as written in the
		// prefixed names. A name that matches no branch adds nothing to the list.
		String name = path.substring(pos + 1);

		if ( name.equalsIgnoreCase("my documents") ) {
			// Mock data for the 'My Documents' directory. Some entries have blank owner/group.
	    	cal.set(2014, 5, 10, 15, 32, 11);
	    	// Calendar months are zero-based, so the set above gives 10 June 2014 15:32:11 local
	    	// time. set() does not clear MILLISECOND, so every date here carries the milliseconds
	    	// from getInstance().
	    	Date date = cal.getTime();
			FileInfo file = new FileInfo(path, "alertsL2.png", false, FlrDateUtils.timeToISOFormat(date), 265L, "", "");
			filesList.add(file);
	    	cal.set(2014, 11, 18, 9, 12, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "clientsL2.png", false, FlrDateUtils.timeToISOFormat(date), 11L, "", "");
	    	filesList.add(file);
	    	cal.set(2014, 8, 11, 8, 14, 49);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "commitments-8-11-2014.doc", false, FlrDateUtils.timeToISOFormat(date), 5000L, "Susan", "engineer");
	    	filesList.add(file);
	    	cal.set(2014, 3, 20, 18, 1, 4);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "resources-2014.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "", "");
			filesList.add(file);
	    	cal.set(2014, 1, 30, 14, 14, 16);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "financials 2014.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "Bob", "engineer");
			filesList.add(file);
	    	cal.set(2014, 6, 19, 17, 0, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "financials.ppt", false, FlrDateUtils.timeToISOFormat(date), 5000L, "Kevin", "accounting");
	    	filesList.add(file);
	    	cal.set(2014, 5, 10, 11, 42, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, "nextsteps.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "John", "accounting");
	    	filesList.add(file);           	
		}
		
		// Project directories: name the files based on the directory name
		else if (( name.equalsIgnoreCase("TSM")) || ( name.equalsIgnoreCase("TPC")) || ( name.equalsIgnoreCase("Accounting")) ) {
	    	cal.set(2014, 5, 10, 15, 32, 11);
	    	Date date = cal.getTime();
			// File names are prefixed with the directory name exactly as it appears in the path.
			// For example, ".../projects/TPC" yields "TPC_alertsL2.png" and ".../tpc" yields
			// "tpc_alertsL2.png".
			FileInfo file = new FileInfo(path, name + "_" + "alertsL2.png", false, FlrDateUtils.timeToISOFormat(date), 265L, "", "");
			filesList.add(file);
	    	cal.set(2014, 11, 18, 9, 12, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "clientsL2.png", false, FlrDateUtils.timeToISOFormat(date), 11L, "", "");
	    	filesList.add(file);
	    	cal.set(2014, 8, 11, 8, 14, 49);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "commitments-8-11-2014.doc", false, FlrDateUtils.timeToISOFormat(date), 5000L, "Susan", "engineer");
	    	filesList.add(file);
	    	cal.set(2014, 3, 20, 18, 1, 4);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "resources-2014.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "", "");
			filesList.add(file);
	    	cal.set(2014, 1, 30, 14, 14, 16);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "financials 2014.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "Bob", "engineer");
			filesList.add(file);
	    	cal.set(2014, 6, 19, 17, 0, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "financials.ppt", false, FlrDateUtils.timeToISOFormat(date), 5000L, "Kevin", "accounting");
	    	filesList.add(file);
	    	cal.set(2014, 5, 10, 11, 42, 0);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "nextsteps.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "John", "accounting");
	    	filesList.add(file);           	
		}
		
		// For directory name ppt_presentations files
		else if (( name.equalsIgnoreCase("ppt_presentations"))) {
	    	cal.set(2014, 5, 10, 15, 32, 11);
	    	cal.set(2014, 8, 11, 8, 14, 49);
	    	// Only the second set() takes effect before getTime(), so this file is dated 11
	    	// September 2014 08:14:49.
	    	Date date = cal.getTime(); 
			FileInfo file = new FileInfo(path, name + "_" + "commitments-10-13-2014.doc", false, FlrDateUtils.timeToISOFormat(date), 5000L, "Susan", "engineer");
	    	filesList.add(file);
	    	cal.set(2014, 3, 20, 18, 1, 4);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "resources-2015.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "", "");
			filesList.add(file);
	    	cal.set(2014, 1, 30, 14, 14, 16);
	    	date = cal.getTime(); 
			file = new FileInfo(path, name + "_" + "financials 2015.ppt", false, FlrDateUtils.timeToISOFormat(date), 11L, "Bob", "engineer");
			filesList.add(file);
		}
	}

	/**
	 * Mounts the specified backup; delegates to {@link #mount(String, String)}.
	 * 
	 * @param backupId
	 * @return MountInfo - contains mount points, mount id, etc.
	 */
	@Override
	public MountInfo mount(String contextId, String backupId, String mountId) {
		// mountId is ignored. Every mount is the same canned mount.
		return mount(contextId, backupId);
	}
	
	
	/**
	 * Returns a mock mount of the specified backup.
	 * 
	 * @param backupId
	 * @return MountInfo - contains mount points, mount id, etc.
	 */
	@Override
	public MountInfo mount(String contextId, String backupId) {
		FLRTrace.entry(new Object[] { contextId, backupId });
		MountInfo mountInfo = new MountInfo();
		
		// Return a specific list of drive names
		ArrayList<VolumeInfo> mockDriveNames = getMockDriveNames();
		// Uses the same two volumes that getVmVolumes returns.
		mountInfo.setMountedVolumes(mockDriveNames);

		mountInfo.setVmName("SusanVM");
		mountInfo.setMountedByUser("Susan");
		mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(new Date()));
		// The mount ID is always "1" and the VM name is fixed. Only backupId is echoed from the
		// request.
		mountInfo.setMountId("1");
		mountInfo.setBackupId(backupId);
		
		mountInfo.setStatusRC((short) 0);
		FLRTrace.exit(mountInfo);
		return mountInfo;
	}

	/**
	 * Dismount a specified mount. The mock does nothing and returns an empty response.
	 * 
	 * @param mountId - string representing the mountId to dismount.
	 * @return DismountInfo
	 */
	@Override
	public DismountInfo dismount(String contextId, String mountId) {
		FLRTrace.entry(new Object[] { contextId, mountId });
		DismountInfo response = new DismountInfo();
		FLRTrace.exit(response);
		return response;
	}
	

	/**
	 * Returns a list of entries within a directory. If a VM name is given, only directories are returned; otherwise
	 * directories and files are returned.
	 * 
	 * @param contextId - required
	 * @param path - required
	 * @param vmName - optional
	 * @return DirEntriesInfo object
	 */
	@Override
	public DirEntriesInfo getDirEntries(String contextId, String path, String vmName) {
		
		short rc = 0;
		FLRTrace.entry(new Object[] { contextId, path });
		DirEntriesInfo response = new DirEntriesInfo(path);
		response.setStatusRC(rc);
		List<FileInfo> filesList = new ArrayList<FileInfo>();
		
		// A non-empty VM name returns directories only. A null or empty vmName also includes
		// files.
		if ( (null != vmName) && (!vmName.isEmpty()) ) {
			// Return directories only
			filesList = getMockDirectories(path);
			response.setFilesList(filesList);
			FLRTrace.exit(response);
			return response;
		}
		else {
			// Return directories and files
			filesList = getMockDirectories(path);			
			// Files are appended to the list that getMockDirectories returned, so directories
			// always come first in the response.
			getMockFiles(path, filesList);
			response.setFilesList(filesList);
			FLRTrace.exit(response);
			return response;
		}
	}

	
	/**
	 * Starts a mock file search. A task is submitted to perform the search asynchronously, and its task info is
	 * returned so the caller can query the results later.
	 * 
	 *  @param contextId - the session ID.
	 *  @param path - the path to search.
	 *  @param query - the search query.
	 * @return TaskInfo of the submitted search task.
	 */
	@Override
    public TaskInfo search(String contextId, String path, String query) {
        FLRTrace.entry(new Object[] { contextId, path, query});
    	
    	Boolean mayInterruptIfRunning = false;  // Not sure how to interupt it yet
    	TaskInfo taskInfo = new TaskInfo();
    	String taskType  = FlrTaskManager.TASK_TYPE_SEARCH;
    	
    	try {
    		// Submit the search task to the task manager. The actual search is performed by the worker.
    		SearchTaskWorkerMock worker = new SearchTaskWorkerMock(sessionMgr, contextId, path, query);
    		// If submission throws, the exception is only traced and the empty TaskInfo created
    		// above is returned.
    		taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
    	}
    	catch ( Exception e ) {
    		FLRTrace.trace("Got exception=" + e.getMessage());
    	}
    	
    	FLRTrace.exit(taskInfo);
    	return taskInfo;
    }

	
	/**
	 * Returns a fixed list of simulated search results with random dates, sizes, owners and groups.
	 *
	 * @param contextId the session ID
	 * @param searchDao SearchDao object
	 * @param taskId the search task ID
	 * @param lastFileId the last file ID already received
	 * @return SearchJobInfo containing the simulated results
	 */
	@Override
	public SearchJobInfo getSearchEntries(String contextId, SearchDao searchDao, String taskId, Long lastFileId) {

		FLRTrace.entry(new Object[] { contextId, searchDao, taskId, lastFileId });
		SearchJobInfo searchJobInfo = new SearchJobInfo();
		List<ISearchFileInfo> fileList = new ArrayList<ISearchFileInfo>();
		Random rand = new Random();
		String[] ownerCandidates = {"Susan", "Bob", "Kev", "Janice", "Brad", "Lin", "Sondra"};
		String[] groupCandidates = {"Engineering", "Finance", "IT", "Help Desk", "Line Management"};

		// Generate one simulated search result path/name entry
	    Calendar cal = Calendar.getInstance();
		// Every result is built with the same steps. Only name, path and isDir differ, and the
		// display path is set to the parent path.
		String name = "\\financials2014.ppt";
        String path = "C:\\Users\\Susan\\My Documents\\";
        Boolean isDir = false;
        // Each date is up to 6,000,000 ms (100 minutes) before the call. Sizes are 0 to 99. Owner
        // and group are drawn at random, so repeated calls return different values for the same
        // names.
        Date date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        long fileSize = rand.nextInt(100);
        String owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        String group = groupCandidates[rand.nextInt(groupCandidates.length)];
        FileInfo addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	SearchFileInfo addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);
    	
		name = "\\financials.ppt";
        path = "C:\\Users\\Susan\\My Documents\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);
    	
		name = "\\nextsteps.ppt";
        path = "C:\\Users\\Susan\\My Documents\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);
    	
		name = "\\resources-2014.ppt";
        path = "C:\\Users\\Susan\\My Documents\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);

		name = "\\ppt_presentations";
        path = "C:\\projects\\";
        isDir = true;						// This is how to add an "is directory" entry to search results.
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);
    	
		name = "\\ppt_presentations_commitments-10-13-2014.doc";
        path = "C:\\projects\\ppt_presentations\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);
    	
		name = "\\ppt_presentations_resources-2015.ppt";
        path = "C:\\projects\\ppt_presentations\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);

		name = "\\ppt_presentations_financials 2015.ppt";
        path = "C:\\projects\\ppt_presentations\\";
        isDir = false;
        date = new Date(cal.getTimeInMillis() - rand.nextInt(6000000));
        fileSize = rand.nextInt(100);
        owner = ownerCandidates[rand.nextInt(ownerCandidates.length)];
        group = groupCandidates[rand.nextInt(groupCandidates.length)];
        addFileInfo = new FileInfo(path, name, isDir, FlrDateUtils.timeToISOFormat(date), fileSize, owner, group);
    	addFileInfo.setDisplayPath(path);
    	addSearchFile = new SearchFileInfo();
    	addSearchFile.setFileFound(addFileInfo);
    	fileList.add(addSearchFile);

    	// Populate search job info with the above list of search records, and a lastfileid to indicate available information	
    	searchJobInfo.setFilesList(fileList);
    	// Task and context IDs are fixed at "1" whatever IDs the caller passed.
    	searchJobInfo.setTaskId("1");
    	searchJobInfo.setContextId("1");
    	searchJobInfo.setStatus("Success");
        // lastFileId is unboxed here, so null throws NullPointerException. A value of 10 is
        // returned as "15".
        searchJobInfo.setLastFileId(Long.valueOf(lastFileId + 5L).toString());

    	FLRTrace.exit(searchJobInfo);
		return searchJobInfo;
	}


	/**
	 * Submits a mock restore task for one or more files.
	 * 
	 * @param mountId - the mount ID.
	 * @param files - source files and directories to be restored.
	 * @param destination - Path of the destination directory.
	 * @param isReplace - whether existing files are replaced.
	 * @param fromSearch - Indicates that these files are from a Search operation rather than from file browsing.
	 * 
	 * @return TaskInfo - Returns the given task Info which includes the task ID, etc.
	 */
	@Override
	public TaskInfo restore(String contextId, int mountId, List<FileInfo> files, String destination, Boolean isReplace, Boolean fromSearch) {  

		FLRTrace.entry(new Object[] { contextId, mountId, files });

    	Boolean mayInterruptIfRunning = false;  // Not sure how to interupt it yet
    	TaskInfo taskInfo = new TaskInfo();
    	String taskType  = FlrTaskManager.TASK_TYPE_RESTORE;
    	
    	try {
    		// Submit the restore task to the task manager. The actual restore is performed by the worker.
    		RestoreTaskWorkerMock worker = new RestoreTaskWorkerMock(sessionMgr, contextId, mountId, files, destination, isReplace, fromSearch);
    		// As in search, a failed submission returns the empty TaskInfo and the caller gets no
    		// error code.
    		taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
    	}
    	catch ( Exception e ) {
    		FLRTrace.trace("Got exception=" + e.getMessage());
    	}
    	
    	FLRTrace.exit(taskInfo);
    	return taskInfo;
	}

	
	/**
	 * This function returns a fixed set of historical restore data.
	 * <p>
	 * 
	 * @return restoreHistoryInfo - an object containing past restore operations.
	 */
	@Override
	public RestoreHistoryInfo getRestoreHistory(String contextId, RestoreDao dao, String vmName, String userName, String startTime, String endTime) {	
		FLRTrace.entry(new Object[] { contextId, dao, vmName, userName, startTime, endTime });
		RestoreHistoryInfo restoreHistory = new RestoreHistoryInfo();
		List<IRestoreJobInfo> restoreJobList = new ArrayList<IRestoreJobInfo>();
		// This one empty directory list is shared by all three jobs below.
		List<IDirRestoreStatusInfo> dirRestoreStatusInfoList = new ArrayList<IDirRestoreStatusInfo>();
		List<IFileRestoreStatusInfo> fileRestoreStatusInfoList  = new ArrayList<IFileRestoreStatusInfo>();
		
		// Create and populate data
		{			
			List<IFileRestoreStatusInfo> fileRestoreStatusInfoList1 = new ArrayList<IFileRestoreStatusInfo>();
			
			{
				FileInfo fileInfo = new FileInfo("C:\\Users\\Susan\\My Documents", "\\financials.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo = new FileRestoreStatusInfo(2L, "Success", (short) 1, fileInfo);
				fileRestoreStatusInfoList1.add(fileRestoreStatusInfo);
				
				FileInfo fileInfo2 = new FileInfo("C:\\Users\\Susan\\My Documents", "\\financials 2014.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo2.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo2 = new FileRestoreStatusInfo(3L, "Success", (short) 1, fileInfo2);
				fileRestoreStatusInfoList1.add(fileRestoreStatusInfo2);
				FileInfo fileInfo3 = new FileInfo("C:\\Users\\Susan\\My Documents", "\\nextsteps.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo3.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo3 = new FileRestoreStatusInfo(4L, "Success", (short) 1, fileInfo3);
				fileRestoreStatusInfoList1.add(fileRestoreStatusInfo3);
				
				FileInfo fileInfo4 = new FileInfo("C:\\Users\\Susan\\My Documents", "\\resources-2014.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo4.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo4 = new FileRestoreStatusInfo(5L, "Success", (short) 1, fileInfo4);
				fileRestoreStatusInfoList1.add(fileRestoreStatusInfo4);
			}
			
			// Create a "failed" restore
			
			List<IFileRestoreStatusInfo> fileRestoreStatusInfoList1f = new ArrayList<IFileRestoreStatusInfo>();
			{
				FileInfo fileInfo1f = new FileInfo("C:\\Users\\Susan\\My Documents", "\\commitments-8-11-2014.doc", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo1f.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo1f = new FileRestoreStatusInfo(2L, "Failed", (short) 106, fileInfo1f);
				fileRestoreStatusInfoList1f.add(fileRestoreStatusInfo1f);
				FileInfo fileInfo2f = new FileInfo("C:\\Users\\Susan\\My Documents", "\\resources-2014.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo2f.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo2f = new FileRestoreStatusInfo(3L, "Failed", (short) 106, fileInfo2f);
				fileRestoreStatusInfoList1f.add(fileRestoreStatusInfo2f);
				FileInfo fileInfo3f = new FileInfo("C:\\Users\\Susan\\My Documents", "\\financials.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
				fileInfo3f.setDisplayPath("C:\\Users\\Susan\\My Documents");
				FileRestoreStatusInfo fileRestoreStatusInfo3f = new FileRestoreStatusInfo(4L, "Failed", (short) 106, fileInfo3f);
				fileRestoreStatusInfoList1f.add(fileRestoreStatusInfo3f);
				// The failed job has ID 3, return code 106, and three files that each failed with
				// 106.
				RestoreJobInfo restoreJobInfo = new RestoreJobInfo(3L, "Failed", (short) 106, "Susan", "2015-04-07T00:06:00-07:00",
						"2015-04-07T00:06:00-07:00", "2015-04-07T00:06:15-07:00",
						3L, 3L, 4000000L, 100, 
						"C:\\Users\\Susan\\My Documents",
						"C:\\Users\\Susan\\My Documents\\Read-Only Directory",
						"Replace", "SusanVm", 
						"2015-01-20T10:00:00-07:00", dirRestoreStatusInfoList, fileRestoreStatusInfoList1f, false);
				restoreJobList.add(restoreJobInfo);
			}
			
			// The successful job has ID 2, return code 1, and the four-file list built above.
			RestoreJobInfo restoreJobInfo = new RestoreJobInfo(2L, "Success", (short) 1, "Susan", "2015-04-07T00:06:00-07:00",
					"2015-04-07T00:06:00-07:00", "2015-04-07T00:06:15-07:00",
					4L, 4L, 2480000L, 100, 
					"C:\\Users\\Susan\\My Documents",
					"C:\\Users\\Susan\\My Documents\\Restore",
					"Replace", "SusanVm", 
					"2015-01-20T10:00:00-07:00", dirRestoreStatusInfoList, fileRestoreStatusInfoList1, true);
			restoreJobList.add(restoreJobInfo);
		}
		// Very basic test data to start with
	
		{
			FileInfo fileInfo = new FileInfo("C:\\Users\\Susan\\My Documents", "\\financials.ppt", false, "2015-01-20T09:00:00-07:00", 560000L, "Susan", "Administrator");
			fileInfo.setDisplayPath("C:\\Users\\Susan\\My Documents");
			FileRestoreStatusInfo fileRestoreStatusInfo = new FileRestoreStatusInfo(1L, "Success", (short) 0, fileInfo);
			fileRestoreStatusInfoList.add(fileRestoreStatusInfo);
			
			RestoreJobInfo restoreJobInfo = new RestoreJobInfo(1L, "Success", (short) 0, "Susan", "2015-04-07T00:05:00-07:00",
					"2015-04-07T00:06:00-07:00", "2015-04-07T00:06:15-07:00", 
					1L, 0L, 734344L, 100, "C:\\Users\\Susan\\My Documents",
					"",
					"Replace", "SusanVm", 
					"2015-01-20T10:00:00-07:00", dirRestoreStatusInfoList, fileRestoreStatusInfoList, false);
			restoreJobList.add(restoreJobInfo);
		}

		// Jobs are listed in the order added: failed job 3, then job 2, then job 1. The dao, VM,
		// user and time arguments do not filter them.
		restoreHistory.setRestoreJobList(restoreJobList);
		restoreHistory.setTimeoutDelay(sessionMgr.getSession(contextId, false).getTimeoutDelay());
		FLRTrace.exit(restoreHistory);
		return restoreHistory;
	}
	
	private void populateMockRestore(String user, String vm) {
		// Mock rows are inserted only when the user and VM have no restore jobs, so repeated calls
		// do not add duplicates.
		RestoreDao restoreDao = new RestoreDao();
		List<IRestoreJobInfo> jobList = restoreDao.getRestoreJobInfoByUserAndVM(user, vm);
		if ( jobList.isEmpty() ) {
			restoreDao.populateMockRestoreData(user, vm);
		}
	}

	
	/**
	 * This function returns historical mount data for a single user, backup combo
	 *
	 * @return mountHistory
	 */
	@Override
	public MountInfoHistory getMountHistory(MountInfoHistoryDao dao, String backupId, String userName) {
		FLRTrace.entry(new Object[] { dao, backupId, userName });
		MountInfoHistory mountHistory = new MountInfoHistory();
		List<IMountInfoHistory> mountJobList = null;
		IMountInfoHistory latestHist = null;
		try {
			mountJobList = dao.getMountInfoHistoryByBackupAndUser(backupId, userName);

			int percent = 0;
			// If the dao returns null, iterator() throws, and the exception is logged below. The
			// result is then an empty MountInfoHistory.
			Iterator<IMountInfoHistory> iterator = mountJobList.iterator();
			while ( null != iterator && iterator.hasNext() ) {
				IMountInfoHistory mountInfo = iterator.next();
				boolean isDismount = mountInfo.getIsDismount();
				// Dismount records are skipped, so only mount records can be returned.
				if ( isDismount ) {
					continue;
				}
				int progress = mountInfo.getPercentComplete();
				if ( percent < progress ) {
					latestHist = mountInfo;
				}
			}
		}
		catch ( Exception e ) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
		}

		if ( null != latestHist ) {
			// The cast requires the dao to return MountInfoHistory instances. A ClassCastException
			// here is outside the try and reaches the caller.
			mountHistory = (MountInfoHistory) latestHist;
		}
		FLRTrace.exit(mountHistory);
		return mountHistory;
	}

	/**
	 * Return the mock volumes.
	 * 
	 * @param contextId required
	 * 
	 */
	@Override
	public VmVolumesInfo getVmVolumes(String contextId) { 
		
		FLRTrace.entry(new Object[] { contextId });
		VmVolumesInfo response = new VmVolumesInfo();
		
		// Return fake volumes
		ArrayList<VolumeInfo> volumes = getMockDriveNames();
		response.setVolumesList(volumes);
		response.setStatusRC((short) 0);
		
		FLRTrace.exit(response);
		return response;
	}
	
	/**
	 * This function returns historical dismount data for the session's user and the backup of the given mount.
	 *
	 * @return mountHistory
	 */
	@Override
	public MountInfoHistory getDismountHistory(String contextId, MountInfoHistoryDao dao, String mountId) {
		FLRTrace.entry(new Object[] { contextId, dao, mountId });
		MountInfoHistory mountHistory = new MountInfoHistory();
		List<IMountInfoHistory> dismountJobList = null;
		IMountInfoHistory latestHist = null;
		// The session and mount lookups are outside the try, so their failures reach the caller
		// and are not logged here.
		FlrSessionContext sessionCtx = sessionMgr.getSession(contextId);
		MountInfo mi = sessionMgr.getMountById(mountId);
		String backupId = mi.getBackupId();
		String user = sessionCtx.getUserName();
		try {
			dismountJobList = dao.getMountInfoHistoryByBackupAndUser(backupId, user);
			
			int percent = 0;
			boolean dismount = false;
			Iterator<IMountInfoHistory> iterator = dismountJobList.iterator();
			while ( null != iterator && iterator.hasNext() ) {
				IMountInfoHistory mountInfo = iterator.next();
				dismount = mountInfo.getIsDismount();
				// Only dismount records are considered, the mirror of getMountHistory.
				if ( !dismount ) {
					continue;
				}
				int progress = mountInfo.getPercentComplete();
				if ( percent < progress ) {
					latestHist = mountInfo;
				}
			}
		}
		catch ( Exception e ) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, Short.valueOf((short) -60), e);
		}

		if ( null != latestHist ) {
			mountHistory = (MountInfoHistory) latestHist;
		}
		FLRTrace.exit(mountHistory);
		return mountHistory;
	}
	
	
	/**
	 * Submits a mock backup task for the specified VMs.
	 * 
	 * @param contextId - required. The session ID.
	 * @param vmNameList - required. Names of VMs to be backed up.
	 * @param backupType - the backup type.
	 * @param mode - the backup mode.
	 * @return TaskInfo - Returns the given task Info which includes the task ID, etc.
	 */
	@Override
	public TaskInfo backup(String contextId, ArrayList<String> vmNameList, String backupType, String mode, Boolean updateGuid, int nAppConsistentAttempts, int nCrashConsistentAttempts, byte diskProtection,
			String tagSchedule, String dcNodeName, String dmNodeName) {

		FLRTrace.entry(new Object[] { contextId, vmNameList, backupType, mode, updateGuid });

    	Boolean mayInterruptIfRunning = false;  // Not sure how to interupt it yet
    	TaskInfo taskInfo = new TaskInfo();
    	String taskType  = FlrTaskManager.TASK_TYPE_BACKUP_VM;
    	
    	try {
    		// Submit the backup task to the task manager. The actual backup is performed by the worker.
    		BackupTaskWorkerMock worker = new BackupTaskWorkerMock(sessionMgr, contextId, vmNameList, backupType);
    		taskInfo = taskMgr.submitTask(taskType, worker, mayInterruptIfRunning, true);
    	}
    	catch ( Exception e ) {
    		FLRTrace.trace("Got exception=" + e.getMessage());
    	}
    	
    	FLRTrace.exit(taskInfo);
    	return taskInfo;
	}

	
	/**
	 * This function returns historical backup data.
	 *
	 * @param startTime - Backup start time to start query.
	 * @param endTime - Backup end time to end query.
	 * @return null; not implemented in the mock.
	 */
	@Override
	public VmBackupTasksInfo getBackupHistory(String contextId, BackupDao dao, String startTime, String endTime) {
		// Callers receive null here, not an object with a status code.
		return null;
	}
	
	
	/**
	 * This function returns historical VM restore data.
	 *
	 * @param startTime - Restore start time to start query.
	 * @param endTime - Restore end time to end query.
	 * @return null; not implemented in the mock.
	 */
	@Override
	public VmRestoreTasksInfo getRestoreVMHistory(String contextId, RestoreVMDao dao, String startTime, String endTime) {
		// Callers receive null here, not an object with a status code.
		return null;
	}

	
	/**
	 * Returns a fixed list of fake VMs.
	 *
	 * @return VmsInfo containing the VMs and a statusRC.
	 */
	@Override
	public VmsInfo getVms(String contextId, byte detailLevel, String vmName, String vmType) {
		
		FLRTrace.entry(new Object[] { contextId });
		VmsInfo response = new VmsInfo();
		
		// Return fixed number of fake VM info objects.
		int numberOfVms = 10;
		ArrayList<Vm> vms = new ArrayList<Vm>();
		for(int i=0; i < numberOfVms; i++) {
			Vm vm = new Vm();
			// Names run vm0 to vm9, and the computer name is the VM name plus the fixed domain
			// suffix.
			vm.setVmName("vm" + i);
			vm.setVmComputerName("vm" + i + ".mydomain.com");
			vm.setVmHostServer("MyVmHost");
			// %08d pads i to eight digits after the four literal zeros, giving a 12-digit last
			// group. For example, i=3 gives 00000000-0000-0000-0000-000000000003.
			vm.setVmId(String.format("00000000-0000-0000-0000-0000%08d", i));
			vm.setVmStatus(i%2 ==0 ? "Off" : "Running");
			vm.setVmChangeTracking(1);
			vm.setHypervRC(0);
			// Even-numbered VMs are "Off" with fallback RC 0, and odd ones are "Running" with
			// fallback RC 1.
			vm.setHypervRCFallback(i%2 ==0 ? 0 : 1);  //have a 50% failure rate on rc fetching fallback
			vm.setVmType("");
			vms.add(vm);
		}
		response.setVmsList(vms);
		response.setStatusRC((short) 0);
		
		FLRTrace.exit(response);
		return response;
	}
	
	
	/**
	 * Return a fixed list of fake backups for the given VM, one per day going back from today.
	 * 
	 * @param vmName The VM name used for the backups.
	 * @param backupId Not used.
	 * @param inactive Not used.
	 * 
	 * @return VmBackupsInfo containing the backups and a statusRC.
	 */
	@Override
	public VmBackupsInfo getVmBackups(String contextId, String vmName, String backupId, boolean inactive) {
		
		FLRTrace.entry(new Object[] { contextId });
		VmBackupsInfo response = new VmBackupsInfo();
		
		// Return fixed number of fake VMBackup info objects.
		int numberOfVms = 10;
		ArrayList<VmBackup> vmBackups = new ArrayList<VmBackup>();
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		for(int i=0; i < numberOfVms; i++) {
			VmBackup vmBackup = new VmBackup();
			vmBackup.setVmName(vmName);  // always one of them
			vmBackup.setVmComputerName(vmName + ".mydomain.com");
			vmBackup.setVmHostServer("MyVmHost");
			vmBackup.setVmId("00000000-0000-0000-0000-000000000000");
			// cal is moved back one day before each backup, so backup 0 is dated yesterday and
			// backup 9 is ten days ago, all at the current time of day.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			vmBackup.setBackupDate(FlrDateUtils.timeToISOFormat(cal.getTime()));
			vmBackup.setBackupId(i);
			// Even-numbered backups, including the newest, are IFFULL, and odd ones are IFINCR.
			vmBackup.setMode(i%2 ==0 ? "IFFULL" : "IFINCR");
			vmBackup.setMcName("STANDARD");
			// The first two multiplications are int arithmetic and only the last one is long,
			// because of 1024L. For i=9 this gives 10*1024*1024*1024 = 10,737,418,240 bytes. The
			// int part (i+1)*1048576 would overflow once i+1 reaches 2048.
			vmBackup.setVmSize((i+1)*1024*1024*1024L); // from 1G up to 10G
			vmBackups.add(vmBackup);
		}
		response.setVmBackupList(vmBackups);
		response.setStatusRC((short) 0);
		
		FLRTrace.exit(response);
		return response;
	}
	
	
	/**
	 * Returns a fixed list of fake VM filespaces.
	 * 
	 * @return VmFilespacesInfo containing the filespaces.
	 */
	@Override
	public VmFilespacesInfo getVmFilespaces(String contextId) {
		
		FLRTrace.entry(new Object[] { contextId });
		VmFilespacesInfo response = new VmFilespacesInfo();
		
		// Return fixed number of fake VM filespace objects.
		int numberOfVms = 10;
		ArrayList<VmFilespace> vmFilespaceList = new ArrayList<VmFilespace>();
		for(int i=0; i < numberOfVms; i++) {
			VmFilespace vmFilespace = new VmFilespace();
			// Filespace names follow the same vm0..vm9 numbering as getVms, for example
			// \VMFULL-vm4.
			vmFilespace.setVmFilespaceName("\\VMFULL-vm" + i);
			vmFilespaceList.add(vmFilespace);
		}
		response.setVmFilespaceList(vmFilespaceList);
		response.setStatusRC((short) 0);
		
		FLRTrace.exit(response);
		return response;
	}
	
	
	/**
	 * VM restore. The mock does nothing and returns an empty TaskInfo.
	 * 
	 * @return TaskInfo
	 */
	@Override
	public TaskInfo restoreVm(String contextId, ArrayList<String> vmNameList, ArrayList<Long> backupIdList,
			ArrayList<String> newVmNameList, ArrayList<String> targetPathList, String restoreType, String autoStart) {
		
		FLRTrace.entry(new Object[] { contextId });
		TaskInfo response = new TaskInfo();
		
		FLRTrace.exit(response);
		return response;
	}
	
	

	/**
	 * Returns credential data. The mock returns an empty credential with a zero status.
	 * 
	 * @return CredentialsInfo object - containing status and credential info.
	 */
	@Override
	public CredentialsInfo getCredentials(String contextId, String computerName, String userName, String userPassword) {
		
		FLRTrace.entry(new Object[] { contextId });
		CredentialsInfo credInfo = new CredentialsInfo();
		// For the mock implementation of this API, we just return no errors
		credInfo.setStatusRC((short) 0);

		FLRTrace.exit(credInfo);
		return credInfo;
	}

	
	/**
	 * Returns canned configuration verification data for the given node type.
	 * 
	 * @param contextId    required
	 * @param nodetype     "DMNODE" or "MPNODE"; any other value returns an error status.
	 *                         
	 */
	@Override
	public VerifyConfigInfo verifyConfig(String contextId, String nodetype) {
		
		FLRTrace.entry(new Object[] { contextId });
		VerifyConfigInfo response = new VerifyConfigInfo();
		
		// Return canned info
		if ( nodetype.equals("DMNODE") ) {
			// nodetype is compared case-sensitively, and a null value throws NullPointerException.
			response.setStatusRC((short) 0);
			response.setErrorLogLocationWin("C:\\Program Files\\Tivoli\\TSM\\baclient\\dsmerror.SP_DMHOST01_HV_MP_WIN_JN.log");
			response.setComputerNameWin("DMHOST01");
			response.setPlatformWin("Windows");
		}
		else if ( nodetype.equals("MPNODE")) {
			response.setStatusRC((short) 0);
			response.setErrorLogLocationWin("C:\\Program Files\\Tivoli\\TSM\\baclient\\dsmerror.SP_DMHOST01_HV_MP_WIN_JN.log");
			response.setComputerNameWin("DMHOST01");
			response.setPlatformWin("Windows");
			response.setIscsiInitiatorNameWin("iqn.1991-05.com.microsoft:dmhost01.corp.example");
			response.setIscsiStatusWin("Running");
			response.setIscsiRCWin(0);
			response.setErrorLogLocationLnx("/opt/tivoli/tsm/client/ba/bin/dsmerror.log");
			response.setComputerNameLnx("mphost01");
			response.setPlatformLnx("Linux");
			response.setDmverifyMessageLnx("");
			response.setDmverifyStatusLnx("Running");
			response.setDmverifyRClnx(0);
			response.setIscsiInitiatorNameLnx("iqn.2015-05.example.storage:01:mphost01");
			response.setIscsiStatusLnx("Running");
			response.setIscsiRCLnx(0);
			response.setErrorMessage("");
		}
		else {
			// Any other node type gets status 115, and no configuration fields are set.
			response.setStatusRC((short) 115);
		}
		

		FLRTrace.exit(response);
		return response;
	}
   

}
