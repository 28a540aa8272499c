package com.syrerio.tsm.unifrecov.model;

/**
 * The last successful backup of a VM (the sub-entity) by a data mover (the entity), from the
 * server's extended summary. Properties are named as the SQL labels of TsmDao.
 */
public class VmExtendedSummaryData {

	private String subEntity;
	private String entity;
	private String bytes;
	private String activityType;
	private String scheduleName;
	private String startTime;
	private String endTime;

	/**
	 * @return seconds from start to end of the backup, or "" when either is missing
	 */
	public String getBackupDuration() {
		return Durations.seconds(startTime, endTime, "yyyy-MM-dd HH:mm:ss");
	}

	public String getSubEntity() {
		return subEntity;
	}

	public void setSubEntity(String subEntity) {
		this.subEntity = subEntity;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getBytes() {
		return bytes;
	}

	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
