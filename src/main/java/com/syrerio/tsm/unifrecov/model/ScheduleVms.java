package com.syrerio.tsm.unifrecov.model;

/**
 * A VM backed up by a run of a schedule: the VM, the data mover node, the start as ISO time and
 * whether it succeeded. Properties are named as the SQL labels of TsmDao.
 */
public class ScheduleVms {

	private String vmName;
	private String nodeName;
	private String startTimeISO;
	private String successful;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getStartTimeISO() {
		return startTimeISO;
	}

	public void setStartTimeISO(String startTimeISO) {
		this.startTimeISO = startTimeISO;
	}

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}
}
