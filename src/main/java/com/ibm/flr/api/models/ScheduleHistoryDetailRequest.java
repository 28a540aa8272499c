package com.ibm.flr.api.models;

import javax.xml.bind.annotation.XmlElement;

/**
 * Request for the VMs of one run of a schedule: the schedule, the run's start and end (server
 * timestamps) and the data mover nodes, separated by commas.
 */
public class ScheduleHistoryDetailRequest {

	@XmlElement(required = true)
	private String scheduleName;

	@XmlElement(required = true)
	private String startTime;

	@XmlElement(required = true)
	private String endTime;

	@XmlElement(required = true)
	private String dMNodesList;

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDMNodesList() {
		return dMNodesList;
	}

	public void setDMNodesList(String dMNodesList) {
		this.dMNodesList = dMNodesList;
	}
}
