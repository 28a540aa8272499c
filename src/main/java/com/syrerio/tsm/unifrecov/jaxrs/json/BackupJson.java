package com.syrerio.tsm.unifrecov.jaxrs.json;

import com.ibm.json.java.JSONObject;

/**
 * The last backup of one VM of a node, as the backup status reply gives it: its file space and
 * at-risk settings, its backup times, whether it is in policy (inPolicyStatus) and the extended
 * summary of the backup. Each value is kept under its JSON key.
 */
public class BackupJson {

	/** At-risk type of a file space that uses the server's default interval. */
	public static String DEFAULT_TYPE = "2";

	private final JSONObject json = new JSONObject();

	public JSONObject buildJSON() {
		return json;
	}

	public void setVmName(String vmName) {
		json.put("vmName", vmName);
	}

	public String getVmName() {
		return (String) json.get("vmName");
	}

	public void setDeletedVM(boolean deletedVM) {
		json.put("deletedVM", deletedVM);
	}

	public boolean isDeletedVM() {
		return (Boolean) json.get("deletedVM");
	}

	public void setInPolicyStatus(int inPolicyStatus) {
		json.put("inPolicyStatus", inPolicyStatus);
	}

	public void setDcName(String dcName) {
		json.put("dcName", dcName);
	}

	public void setFilespaceName(String filespaceName) {
		json.put("filespaceName", filespaceName);
	}

	public void setRiskVmName(String riskVmName) {
		json.put("riskVmName", riskVmName);
	}

	public void setFsAtRiskType(String fsAtRiskType) {
		json.put("fsAtRiskType", fsAtRiskType);
	}

	public String getFsAtRiskType() {
		return (String) json.get("fsAtRiskType");
	}

	public void setFsAtRiskInterval(String fsAtRiskInterval) {
		json.put("fsAtRiskInterval", fsAtRiskInterval);
	}

	public String getFsAtRiskInterval() {
		return (String) json.get("fsAtRiskInterval");
	}

	public void setFileSpaceId(String fileSpaceId) {
		json.put("fileSpaceId", fileSpaceId);
	}

	public void setStartTime(String startTime) {
		json.put("startTime", startTime);
	}

	public void setStartTimeISO(String startTimeISO) {
		json.put("startTimeISO", startTimeISO);
	}

	public void setEndTime(String endTime) {
		json.put("endTime", endTime);
	}

	public String getEndTime() {
		return (String) json.get("endTime");
	}

	public void setEndTimeISO(String endTimeISO) {
		json.put("endTimeISO", endTimeISO);
	}

	public void setBackupDateISO(String backupDateISO) {
		json.put("backupDateISO", backupDateISO);
	}

	public void setHasRestorePoint(boolean hasRestorePoint) {
		json.put("hasRestorePoint", hasRestorePoint);
	}

	public boolean isHasRestorePoint() {
		return (Boolean) json.get("hasRestorePoint");
	}

	public void setBackupDate(String backupDate) {
		json.put("backupDate", backupDate);
	}

	public void setDuration(String duration) {
		json.put("duration", duration);
	}

	public void setSubEntity(String subEntity) {
		json.put("subEntity", subEntity);
	}

	public void setBytes(String bytes) {
		json.put("bytes", bytes);
	}

	public void setActivityType(String activityType) {
		json.put("activityType", activityType);
	}

	public void setScheduleName(String scheduleName) {
		json.put("scheduleName", scheduleName);
	}

	public void setEntity(String entity) {
		json.put("entity", entity);
	}

	public void setDmNode(String dmNode) {
		json.put("dmNode", dmNode);
	}
}
