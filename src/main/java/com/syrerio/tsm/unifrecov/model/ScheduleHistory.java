/*
 * A plain bean: all its fields are Strings set and read through accessors, and its other members
 * derive values without changing state. getScheduleKey and sameSchedule compare runs by schedule
 * name and scheduled start only, and the *Int getters turn the text counts and codes into ints
 * through one shared parser. The copy constructor copies all 21 fields; since Strings are
 * immutable, setters called later on the copy leave the source unchanged.
 */
package com.syrerio.tsm.unifrecov.model;

/**
 * A run of a schedule on one data mover node (or, once aggregated, on all of them): its times, the
 * completion code and status, and the VM counts. Properties are named as the SQL labels of
 * TsmDao; counts and codes are texts, read as numbers by the *Int getters.
 */
public class ScheduleHistory {
	/**
	 * In the event selects of TsmDao this is the node name and scheduled start joined by '@'; the
	 * aggregated select takes the smallest such ENTITY@SCHED_START of each group.
	 */
	private String id;
	private String scheduleName;
	private String schedGroup;
	private String scheduledStart;
	private String actualStart;
	private String actualStartTsm;
	private String endTime;
	private String completeCode;
	private String duration;
	/**
	 * In the aggregated select this is "0" when the lowest SUCCESSFUL value of the group is 'YES',
	 * meaning every VM succeeded, and "1" otherwise.
	 */
	private String failed;
	private String status;
	/**
	 * Spelled as the VMcount label of the aggregated select, where it holds COUNT(*), the number
	 * of summary rows in the group.
	 */
	private String VMcount;
	private String nodeName;
	private String numFailedVMs;
	private String numSucceedVMs;
	private String nodeList;
	private String nodeStatusList;
	private String successful;
	private String scheduledStartISO;
	private String actualStartTsmISO;
	private String endTimeISO;

	public ScheduleHistory() {
	}

	/**
	 * Copies each field's reference one by one; a field added to the class must also be copied
	 * here, or the copy loses it.
	 */
	public ScheduleHistory(ScheduleHistory other) {
		this.id = other.id;
		this.scheduleName = other.scheduleName;
		this.schedGroup = other.schedGroup;
		this.scheduledStart = other.scheduledStart;
		this.actualStart = other.actualStart;
		this.actualStartTsm = other.actualStartTsm;
		this.endTime = other.endTime;
		this.completeCode = other.completeCode;
		this.duration = other.duration;
		this.failed = other.failed;
		this.status = other.status;
		this.VMcount = other.VMcount;
		this.nodeName = other.nodeName;
		this.numFailedVMs = other.numFailedVMs;
		this.numSucceedVMs = other.numSucceedVMs;
		this.nodeList = other.nodeList;
		this.nodeStatusList = other.nodeStatusList;
		this.successful = other.successful;
		this.scheduledStartISO = other.scheduledStartISO;
		this.actualStartTsmISO = other.actualStartTsmISO;
		this.endTimeISO = other.endTimeISO;
	}

	/** @return schedule name and scheduled start, which tell the runs of the schedules apart */
	public String getScheduleKey() {
		// Both parts are joined even when null, e.g. name VMBACK with start T1 gives "VMBACK@T1"
		// and a missing name gives "null@T1"; the node is not part of the key, so runs of one
		// schedule on several data movers share it.
		return scheduleName + "@" + scheduledStart;
	}

	/** @return true when the other entry is a run of the same schedule at the same scheduled start */
	public boolean sameSchedule(ScheduleHistory other) {
		// other must not be null; equal keys match even when the two entries come from different
		// nodes.
		return getScheduleKey().equals(other.getScheduleKey());
	}

	public int getNumFailedVMsInt() {
		return toInt(numFailedVMs);
	}

	public int getNumSucceedVMsInt() {
		return toInt(numSucceedVMs);
	}

	/**
	 * The aggregated select gives 0 when every VM of the group succeeded and 8 otherwise.
	 */
	public int getCompleteCodeInt() {
		return toInt(completeCode);
	}

	/** @return the number of the text, 0 when it is empty or missing */
	private static int toInt(String value) {
		// Blank text and null give 0, and surrounding blanks are trimmed, e.g. " 3 " gives 3; any
		// other non-integer text, such as "3.0", makes Integer.parseInt throw
		// NumberFormatException to the getter's caller.
		return (value == null || value.trim().isEmpty()) ? 0 : Integer.parseInt(value.trim());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getSchedGroup() {
		return schedGroup;
	}

	public void setSchedGroup(String schedGroup) {
		this.schedGroup = schedGroup;
	}

	public String getScheduledStart() {
		return scheduledStart;
	}

	public void setScheduledStart(String scheduledStart) {
		this.scheduledStart = scheduledStart;
	}

	public String getActualStart() {
		return actualStart;
	}

	public void setActualStart(String actualStart) {
		this.actualStart = actualStart;
	}

	public String getActualStartTsm() {
		return actualStartTsm;
	}

	public void setActualStartTsm(String actualStartTsm) {
		this.actualStartTsm = actualStartTsm;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCompleteCode() {
		return completeCode;
	}

	public void setCompleteCode(String completeCode) {
		this.completeCode = completeCode;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getFailed() {
		return failed;
	}

	public void setFailed(String failed) {
		this.failed = failed;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVMcount() {
		return VMcount;
	}

	public void setVMcount(String VMcount) {
		this.VMcount = VMcount;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNumFailedVMs() {
		return numFailedVMs;
	}

	public void setNumFailedVMs(String numFailedVMs) {
		this.numFailedVMs = numFailedVMs;
	}

	public String getNumSucceedVMs() {
		return numSucceedVMs;
	}

	public void setNumSucceedVMs(String numSucceedVMs) {
		this.numSucceedVMs = numSucceedVMs;
	}

	public String getNodeList() {
		return nodeList;
	}

	public void setNodeList(String nodeList) {
		this.nodeList = nodeList;
	}

	public String getNodeStatusList() {
		return nodeStatusList;
	}

	public void setNodeStatusList(String nodeStatusList) {
		this.nodeStatusList = nodeStatusList;
	}

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getScheduledStartISO() {
		return scheduledStartISO;
	}

	public void setScheduledStartISO(String scheduledStartISO) {
		this.scheduledStartISO = scheduledStartISO;
	}

	public String getActualStartTsmISO() {
		return actualStartTsmISO;
	}

	public void setActualStartTsmISO(String actualStartTsmISO) {
		this.actualStartTsmISO = actualStartTsmISO;
	}

	public String getEndTimeISO() {
		return endTimeISO;
	}

	public void setEndTimeISO(String endTimeISO) {
		this.endTimeISO = endTimeISO;
	}
}
