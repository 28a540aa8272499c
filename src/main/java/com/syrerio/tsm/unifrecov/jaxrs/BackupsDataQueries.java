/*
 * Builds JSON answers about VM backups on a storage-manager server reached through one
 * TsmConnection. getLastSuccessfulBackupStatus reads the server's default at-risk interval, then
 * filespace and extended-summary rows through TsmDao. mergeVms joins those rows by VM name into
 * one BackupJson per VM: addFilespaceQueryInfo fills its fields and isInPolicy rates it against
 * its interval. The default interval is kept in a field, so later calls on the same instance use
 * the last value read, which is "24" until then. Other methods run a history query with column
 * formatters, a SELECT of at-risk settings, and per-filespace set commands built from checked
 * tokens.
 */
package com.syrerio.tsm.unifrecov.jaxrs;

import com.ibm.flr.api.models.FsInfo;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.unifrecov.dao.TsmDao;
import com.syrerio.tsm.unifrecov.exception.NoTSMAdminIdException;
import com.syrerio.tsm.unifrecov.exception.TsmCommandException;
import com.syrerio.tsm.unifrecov.jaxrs.json.BackupJson;
import com.syrerio.tsm.unifrecov.model.VmBackupHistory;
import com.syrerio.tsm.unifrecov.model.VmExtendedSummaryData;
import com.syrerio.tsm.unifrecov.model.VmFileSpaceInfo;
import com.syrerio.tsm.unifrecov.tags.server.ScheduleOptions;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.json.JSONUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmCommand;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.TsmDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *  This class is where all the data access occurs for Tivoli Storage Manager backup queries.
 */
public class BackupsDataQueries {     
	private TsmConnection conn;
	private Locale locale;
	/**
	 * Hours used for VMs whose at-risk type is the default; replaced each time the server value is
	 * read successfully.
	 */
	private String defaultAtRiskInterval = "24";
	/**
	 * Cleared when the server reports no admin ID and never set true again, so later results from
	 * this instance keep reporting false.
	 */
	private boolean hasTsmAdminId = true;
	
	//
	//  public convenience constructor to allow user locale.
	//
	public BackupsDataQueries(String locale, TsmConnection c)
    {
		this.conn = c;
	    // Turns a tag such as "en-US" into the Locale that the date formatters below use.
	    this.locale = Locale.forLanguageTag(locale);
	}
	
	//---------------------------------------------------------------------------
	//  Public Operations
	//---------------------------------------------------------------------------

    /**
     * Main entry point for getting last restore point of each VM on the target node.
     * <br> <br>
     * The output JSON holds "status", "successfulBackups" (one entry per VM),
     * "defaultRiskInterval" and "HasTsmAdminID".
     * 
     * Note: For the JSON fields:
     * <ul>
     * <li> hasRestorePoint true if the backup end time is set. </li>
     * <li> inPolicyStatus: 0=no atrisk interval, 1=inpolicy, 2=outpolicy, 3=not backed up, 5=deleted.</li>
     * </ul>
     * 
     * @param targetNode
     * @return output JSON
     */
	public JSONObject getLastSuccessfulBackupStatus(String targetNode) { //  targetNode is the DC

		TsmDao tsmDao = null;
		// default at risk is 24 hours
		JSONObject result = new JSONObject();
		// Returned unchanged if the DAO fails before reading the interval; it becomes "noID" when
		// there is no admin ID.
		String defaultAtRisk = "24";
	
		try {
			tsmDao = new TsmDao(conn);						
			defaultAtRisk = tsmDao.getDefaultAtRiskInterval();
			// Stored before merging because addFilespaceQueryInfo and isInPolicy read the field,
			// not this local.
			defaultAtRiskInterval = defaultAtRisk;

			List<VmFileSpaceInfo> filespaceInfo = new ArrayList<VmFileSpaceInfo>(0);
			List<VmExtendedSummaryData> extendedSumData = new ArrayList<VmExtendedSummaryData>(0);


			filespaceInfo = tsmDao.getVmFileSpaceInfo(targetNode);
			extendedSumData = tsmDao.getVmExtendedSummaryData(targetNode);

			// Only this call adds "status" and "successfulBackups"; if anything earlier throws,
			// the result holds just the two keys added below.
			result = mergeVms(result, targetNode, filespaceInfo, extendedSumData);

		} catch (NoTSMAdminIdException ne) {

			defaultAtRisk = "noID";
			hasTsmAdminId = false;
			System.out.println("No admin ID");

		} catch (TsmCommandException te) {
			System.out.println("getLastSuccessfulBackupStatus() command exception="+ te.getMessage());
			te.printStackTrace();
		} catch (Exception e) {
			System.out.println("getLastSuccessfulBackupStatus() exception="+ e.getMessage());
			e.printStackTrace();
		}

		// Put on every path, on success or failure alike.
		result.put("defaultRiskInterval", defaultAtRisk);
		result.put("HasTsmAdminID", hasTsmAdminId); 

		return result;
	}
	
	/**
	 *  getVmBackupHistory:
	 *  	Return a list of backups tagged with the supplied VM name,
	 *  	stored under 'backups'. The 'schedEnd', 'schedGroup' and 'schedEndISO'
	 *  	columns are formatted.
	 *  
	 *  @param targetNode  Node hosting the server. Used to connect to the server.
	 *  @param vmName  
	 *  @return List of results
	 */
	public JSONObject getVmBackupHistory( String targetNode, String vmName ) {
		
		TsmDao tsmDao = null;
		JSONObject result = new JSONObject();

		try {
			tsmDao = new TsmDao(conn);			
			
			TsmResultsUtils.ColumnFormatter endTimeFormatter = new TsmResultsUtils.ColumnFormatter() {
				
				// input: 25-OCT-16 14:30:50.000000
				// output: Nov 1, 2016 2:56 PM
				@Override
				public Object format(Object o) {
					// The anonymous class reads the locale field when it runs, so output follows
					// this instance's locale.
					return TsmDateTime.formatSqlDateTime( TsmDateTime.getSqlDateTimeMS( o.toString() ), 0, 0, locale );
				}

			};
			TsmResultsUtils.ColumnFormatter schedGroupFormatter = new TsmResultsUtils.ColumnFormatter() {

				@Override
				public Object format(Object o) {
					
					return ScheduleOptions.getSchedGroupOption(o.toString());
				}
			};
			
			TsmResultsUtils.ColumnFormatter endTimeISOFormatter = endTimeISO -> {

		          return FlrDateUtils.sqlTimeToISOFormat(endTimeISO.toString());

		       };
		
			// Keys are the history column names schedEnd, schedGroup and schedEndISO.
			Map<String, TsmResultsUtils.ColumnFormatter> formatters = new HashMap<String, TsmResultsUtils.ColumnFormatter>();
			formatters.put("schedEnd", endTimeFormatter);
			formatters.put("schedGroup", schedGroupFormatter);
			formatters.put("schedEndISO", endTimeISOFormatter);
			
						
			List<VmBackupHistory> backupHistory = tsmDao.getVmBackupHistory( targetNode, vmName, formatters);
			JSONArtifact json = JSONUtils.objectToJson(backupHistory);

			// "result" is 0 only on success; after an exception the returned object is empty.
			result.put("result", 0);
			result.put("backups", json);

		} catch( Exception e ) {

			System.out.println("getVmBackupHistory() exception="+ e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	public JSONArray getVmAtRisk( String targetNode, String vmName ) {
		System.out.println("getVmAtRisk() entry: "+targetNode+","+vmName);
		JSONArray result= new JSONArray();  
		try {
			// Single quotes are doubled before the values go into the quoted literals, so O'Brien
			// becomes O''Brien. The aliases name the JSON keys atRiskType and atRiskInterval. On
			// error an empty array is returned.
			String cmd = String.format( "SELECT ATRISK_TYPE as \"atRiskType\", ATRISK_INTERVAL as \"atRiskInterval\" FROM FILESPACES WHERE NODE_NAME='%s' AND ENTITYNAME='%s'", escapeSqlLiteral(targetNode), escapeSqlLiteral(vmName) );
			result = conn.executeSelect(cmd);
			
		} catch( Exception e ) {
			System.out.println("getVmAtRisk() exception="+ e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONArray setAtRisk(String targetNode, String atRiskType, String atRiskInterval, List<FsInfo> fsList, List<String> removedVMs) {
		System.out.println("getVmAtRisk() entry: "+targetNode + "," + atRiskType + ","+ atRiskInterval + "," + fsList);
		JSONArray result= new JSONArray();  
		try {
			//construct set atrisk cmd and execute
			String nodeToken = commandToken(targetNode);
			String typeToken = commandToken(atRiskType);
			// The interval is checked only for type CUSTOM, in any letter case; for other types it
			// stays null and is not used, so a missing interval is accepted.
			String intervalToken = atRiskType.equalsIgnoreCase("CUSTOM") ? commandToken(atRiskInterval) : null;
			Iterator<FsInfo> i = fsList.iterator();
			while (i.hasNext()) {
				FsInfo temp = i.next();
				String fsIdToken = commandToken(String.valueOf(temp.getFsId()));
				String cmd = "";
				if(!atRiskType.equalsIgnoreCase("CUSTOM")) {
					// For example node DC1, filespace id 7 and type DEFAULT give "set
					// vmatriskinterval DC1 7 type=DEFAULT".
					cmd = String.format("set vmatriskinterval %s %s type=%s", nodeToken, fsIdToken, typeToken);
				}else {
					cmd = String.format("set vmatriskinterval %s %s type=%s interval=%s", nodeToken, fsIdToken, typeToken, intervalToken);
				}
				JSONObject jsonObj = sendCmdToServer(cmd);
				// Server details are removed so that "messages" holds only the remaining command
				// details, stored as a JSON string.
				jsonObj.remove("lastSvrMsg");
				jsonObj.remove("lastError");
				jsonObj.remove("servername");
				jsonObj.remove("procNumber");
				JSONObject jsonRetObj = new JSONObject();
				jsonRetObj.put("vmName", temp.getVmName());
				jsonRetObj.put("messages",jsonObj.toString() );
				result.add(jsonRetObj);
			}
			
			
			//add vm's that did not have fsId and could not be set to atrisk
			Iterator<String> j  = removedVMs.iterator();
			while (j.hasNext()) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("vmName", j.next());
				jsonObj.put("messages","vm does not have fsId, cannot set atrisk");
				jsonObj.put("key","");
				result.add(jsonObj);
			}
			
		} catch( Exception e ) {
			System.out.println("setVmAtRisk() exception="+ e.getMessage());
			e.printStackTrace();
		}
		return result;	
	}
	
	
	/**
	 * Merges the filespace data with the extended summary data, one entry per VM,
	 * and stores the backups under "successfulBackups" in the result.
	 * 
	 * @return the result JSON object
	 */
	private JSONObject mergeVms(JSONObject result, String targetNode,
								List<VmFileSpaceInfo> filespaceInfoList, List<VmExtendedSummaryData> extendedSumData) throws Exception {
		// The first row for each VM name wins and later ones are dropped, so the output has one
		// entry per distinct name. monitorSeMap is keyed by sub-entity but looked up by VM name in
		// addFilespaceQueryInfo.
		HashMap<String, VmFileSpaceInfo> vmMap = new HashMap<String, VmFileSpaceInfo>();
		HashMap<String, VmExtendedSummaryData> monitorSeMap = new HashMap<String, VmExtendedSummaryData>();

		if (filespaceInfoList != null) {
			for (VmFileSpaceInfo filespaceInfo: filespaceInfoList) {
				String vmName = filespaceInfo.getVmName();
				if (!vmMap.containsKey(vmName)) {
					vmMap.put(vmName, filespaceInfo);
				}
			}
		}
		if (extendedSumData != null) {
			for (VmExtendedSummaryData extendedSumInfo: extendedSumData) {
				String subEntity = extendedSumInfo.getSubEntity();
				if (!monitorSeMap.containsKey(subEntity)) {
					monitorSeMap.put(subEntity, extendedSumInfo);
				}
			}
		}

		// Now iterate the map and setup the backups to be returned
		result.put("status","success");

		String category = "successfulBackups";

		JSONArray backupsArray = new JSONArray();
		if (!vmMap.isEmpty()) {
			// Iterates a HashMap, so the order of the backups array is unspecified.
			Iterator<VmFileSpaceInfo> it = vmMap.values().iterator();
			while (it.hasNext()) {
				VmFileSpaceInfo fileSpaceInfo = it.next();
				BackupJson saveBackup = new BackupJson();
				// Always false on this path, so status 5 never comes from this method.
				saveBackup.setDeletedVM(false);
				saveBackup.setVmName(fileSpaceInfo.getVmName());
				saveBackup = addFilespaceQueryInfo(saveBackup, fileSpaceInfo, monitorSeMap);
				// Must follow addFilespaceQueryInfo, because isInPolicy reads the end time,
				// at-risk type and interval that it sets.
				saveBackup.setInPolicyStatus(isInPolicy(saveBackup));
				saveBackup.setDcName(targetNode);

				backupsArray.add(saveBackup.buildJSON());
			}
		}			
		result.put(category, backupsArray);

		return result;
	}

	private BackupJson addFilespaceQueryInfo(BackupJson returnJson, VmFileSpaceInfo filespaceInfo, 
			HashMap<String, VmExtendedSummaryData> extendedSumData) {

		returnJson.setFilespaceName(filespaceInfo.getFilespaceName());
		returnJson.setRiskVmName(filespaceInfo.getVmName());

		// Is this a default at risk interval?
		String fsAtRiskType = filespaceInfo.getAtRiskType();			
		// A null or empty type counts as the default and gets this instance's default interval;
		// any other type keeps the filespace's own interval.
		if (fsAtRiskType == null || fsAtRiskType.equals("")) {
			fsAtRiskType = BackupJson.DEFAULT_TYPE;
		}
		returnJson.setFsAtRiskType(fsAtRiskType);
		if (fsAtRiskType.equals(BackupJson.DEFAULT_TYPE)) {
			//  default
			returnJson.setFsAtRiskInterval(defaultAtRiskInterval);
		} else {
			// custom/per vm
			returnJson.setFsAtRiskInterval(filespaceInfo.getAtRiskInterval());
		}

		returnJson.setFileSpaceId(filespaceInfo.getFilespaceId());
		String startTime = filespaceInfo.getBackupStart();
		returnJson.setStartTime(startTime);
	    String startTimeISO = FlrDateUtils.dateTimeToISOFormat(startTime);
	    returnJson.setStartTimeISO(startTimeISO);

		String endTime = filespaceInfo.getBackupEnd();
	    String endTimeISO = FlrDateUtils.dateTimeToISOFormat(endTime);
		returnJson.setEndTimeISO(endTimeISO);
		returnJson.setBackupDateISO(endTimeISO);


		// The end time is parsed as a number, and 0 means no restore point. "20151106044503" gives
		// a nonzero value and true; a null, empty or non-numeric end time throws, is caught, and
		// leaves 0 and false.
		long bkDate = 0;
		try {
			bkDate = Long.parseLong(endTime.trim());
		} catch( Exception pe ) {
			String errMsg = "addFilespaceQueryInfo() exception=" + pe.getMessage();
			System.out.println(errMsg);
		}
		
		returnJson.setEndTime(endTime);
		
		if (bkDate == 0) {
			returnJson.setHasRestorePoint(false);
		} else {
			returnJson.setHasRestorePoint(true);
		}

		returnJson.setBackupDate(convertDate(filespaceInfo.getBackupDate()));

		// With no summary row for this VM name, duration comes from the filespace row, and only
		// when a restore point exists. Otherwise the summary row supplies duration, bytes and
		// schedule, and its entity also becomes dmNode.
		if ((null == extendedSumData) || (!extendedSumData.containsKey(returnJson.getVmName()))) {
			// Lets do a best guess estimate for runtime
			if (returnJson.isHasRestorePoint() ) {
				returnJson.setDuration( filespaceInfo.getBackupDuration());
			}
		} else {
			VmExtendedSummaryData extendedSumInfo = extendedSumData.get(returnJson.getVmName());
			returnJson.setSubEntity(extendedSumInfo.getSubEntity());
			returnJson.setBytes(extendedSumInfo.getBytes());
			returnJson.setActivityType(extendedSumInfo.getActivityType());
			returnJson.setScheduleName(extendedSumInfo.getScheduleName());
			returnJson.setEntity(extendedSumInfo.getEntity());
			// Use extendedSumData duration when available, otherwise the one from restore point data
			returnJson.setDuration(extendedSumInfo.getBackupDuration());
			returnJson.setDmNode(extendedSumInfo.getEntity());
		}

		return returnJson;
	}
	
	//
	// Determine if matches out of compliance policy status (at risk)
	//
	//    inPolicyStatus: 0=no interval, 1=inpolicy, 2=outpolicy, 3=not backed up, 5=deleted
	//
	private int isInPolicy( BackupJson backupJson ) {

		// Starts as 3 (not backed up), which is also the value after any exception.
		int returnPolicy = 3;

		try {
			String endTime = backupJson.getEndTime();

			if (backupJson.isDeletedVM()) {
				returnPolicy = 5;
			} else {

				String riskInterval = backupJson.getFsAtRiskInterval();
				String riskType = backupJson.getFsAtRiskType();

				// An empty type and type "2" are checked against the default interval, "0" gives
				// 0, and any other type uses the filespace's own interval. The result is 1 when a
				// non-null end time is within the interval, else 2.
				if (riskType == null || riskType.equals("")) {
					if (endTime != null && (isInPolicy(endTime, defaultAtRiskInterval))) {
						returnPolicy = 1;
					} else {
						returnPolicy = 2;
					}
				} else {
					if (riskType.equals("0")) { // trying to set none
						returnPolicy = 0; // not valid
					} else {
						if (riskType.equals("2")) {  //  default
							if (endTime != null && (isInPolicy(endTime, defaultAtRiskInterval))) { 
								returnPolicy = 1;
							} else {
								returnPolicy = 2;
							}											
						} else {
							if (endTime != null && (isInPolicy(endTime, riskInterval))) {
								returnPolicy = 1;
							} else {
								returnPolicy = 2;
							}
						}
					}
				}
			}
			if (returnPolicy == 3) {
				if (endTime != null){
					if (isInPolicy(endTime, defaultAtRiskInterval)) {
						returnPolicy = 1;
					} else {
						returnPolicy = 2;
					}
				} else {
					returnPolicy = 3;
				}
			}
		} catch(Exception ie) {
			System.out.println("isInPolicy(JSON) return 3. Got exception= "+ ie.getMessage());
			returnPolicy = 3;
		}
		return returnPolicy;
	}

	// Sample backupTime: 20151106044503 and hoursSince: 24
	private static boolean isInPolicy(String backupTime, String hoursSince) {

		// Example: with hoursSince 24 and the time now 2015-11-07 05:00, the cutoff is 2015-11-06
		// 05:00. Backup 20151106044503 is 04:45:03 that day, before the cutoff, so the result is
		// false; a time at or after the cutoff gives true. Both calendars use the default time
		// zone.
		boolean returnPolicy = true;
		try {
			int hoursInt = Integer.parseInt(hoursSince);
			Calendar currCal=Calendar.getInstance();
			Calendar backupCal=Calendar.getInstance();

			currCal.add(Calendar.HOUR, -hoursInt);

			String year = backupTime.substring(0, 4);
			int yearInt = Integer.parseInt(year);
			String month=backupTime.substring(4, 6);
			int monthInt = Integer.parseInt(month);
			String day = backupTime.substring(6, 8);
			int dayInt = Integer.parseInt(day);
			String hour = backupTime.substring(8, 10);
			int hourInt = Integer.parseInt(hour);
			String min = backupTime.substring(10, 12);
			int minInt = Integer.parseInt(min);
			// substring(12) takes the rest of the string, so the seconds field may have more than
			// two digits.
			String sec = backupTime.substring(12);
			int secInt = Integer.parseInt(sec);

			// Clearing removes the current milliseconds that getInstance set, so only the parsed
			// fields count in the compare.
			backupCal.clear();

			backupCal.set(Calendar.YEAR, yearInt);
			// Calendar months start at zero, so "11" becomes 10, November.
			backupCal.set(Calendar.MONTH, monthInt - 1);
			backupCal.set(Calendar.DAY_OF_MONTH, dayInt);
			backupCal.set(Calendar.HOUR_OF_DAY, hourInt);
			backupCal.set(Calendar.MINUTE, minInt);
			backupCal.set(Calendar.SECOND, secInt);

			int timeDiff = backupCal.compareTo(currCal);

			if (timeDiff < 0) {
				returnPolicy = false;
			}

		} catch (Exception ex) {
			// A bad hour count, a short string or non-digits all count as out of policy.
			returnPolicy = false;
			System.out.println("isInPolicy() return false. Got exception= "+ ex.getMessage());
		}
		return returnPolicy;
	}


	/**
	 * Returns the fourth ':'-separated field, so "a:b:c:vm-42" gives "vm-42"; with fewer fields
	 * the index error is caught and "" is returned.
	 */
	private String getVmId(String vmFullId) {
		String returnString = "";
		try {
			String[] idArray = vmFullId.split(":");
			String vmId = idArray[3];
			if (vmId != null) {
				returnString = vmId;
			}
		} catch(Exception ex) {
			returnString = "";
		}

		return returnString;
	}
	
	//
	//  Support some of the translation of date format changes.
	//
	private String convertDate(String inputTime) {
		String returnString = "";
		if( inputTime != null ) {
			try {
				// Null input, or any exception from the formatter, gives an empty string.
				returnString = TsmDateTime.formatSqlDateTime(inputTime, 1, 1, locale);
			} catch (Exception e) {
				// eat this one
			}
		}
		return returnString;
	}
	
	private JSONObject sendCmdToServer(String cmd){
		Object opResult = null;
		TsmCommand command = new TsmCommand();
		command.executeAction(cmd, conn);
		opResult = JSONUtils.formatCmdsDetails(command);
		// The cast throws ClassCastException if the formatter returns anything but a JSONObject;
		// in setAtRisk that exception ends the loop.
		return (JSONObject) opResult;
	}

	// Ensures a value forms exactly one parameter of an admin command
	private static String commandToken(String value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Invalid command parameter: " + value);
		}
		// "DC1" is returned as is, while "DC 1", "a'b" or a value holding a tab is rejected, so
		// each value stays one command word.
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '"' || c == '\'') {
				throw new IllegalArgumentException("Invalid command parameter: " + value);
			}
		}
		return value;
	}

	// Doubles single quotes so the value stays inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// Null stays null, which String.format then writes as the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
