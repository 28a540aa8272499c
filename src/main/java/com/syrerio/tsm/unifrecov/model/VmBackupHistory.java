package com.syrerio.tsm.unifrecov.model;

/**
 * One backup of a VM: its schedule, the schedule's group, the end time (for display and as ISO
 * time) and whether it succeeded. Properties are named as the SQL labels of TsmDao.
 */
public class VmBackupHistory {

	private String scheduleName;
	private String schedGroup;
	private String schedEnd;
	private String schedEndISO;
	private String successful;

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

	public String getSchedEnd() {
		return schedEnd;
	}

	public void setSchedEnd(String schedEnd) {
		this.schedEnd = schedEnd;
	}

	public String getSchedEndISO() {
		return schedEndISO;
	}

	public void setSchedEndISO(String schedEndISO) {
		this.schedEndISO = schedEndISO;
	}

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}
}
