package com.ibm.flr.api.models;

import javax.xml.bind.annotation.XmlElement;

/**
 * A VM and the id of its file space on the backup server, as an at-risk request names them. An
 * empty fsId means the VM has no file space yet.
 */
public class FsInfo {

	@XmlElement(required = true)
	private String vmName;

	@XmlElement(required = true)
	private String fsId;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getFsId() {
		return fsId;
	}

	public void setFsId(String fsId) {
		this.fsId = fsId;
	}

	@Override
	public String toString() {
		return vmName + ":" + fsId;
	}
}
