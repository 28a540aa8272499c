package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderQueryVmObjectInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response object related to one VM object in the backup query result for VM
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DefenderQueryVmObjectInfo implements IDefenderQueryVmObjectInfo {


	@XmlElement
	private String backupDate;
	
	/**
	 * The numeric and boolean fields below are primitives. They read 0 or false when the element
	 * is absent, so an unset value cannot be told apart from a real zero or false.
	 */
	@XmlElement
	private long backupId;
	
	@XmlElement
	private long fsId;
	
	@XmlElement
	private String vmname;
	
	@XmlElement
	private long vmSize;
	
	@XmlElement
	private String vmId;
	
	@XmlElement
	private long vmTotalBackupSize;
	
	@XmlElement
	private long vmNumberOfDisks;
	
	@XmlElement
	private long vmNumberVMDKsForVM;
	
	@XmlElement
	private String vmComputerName;
	
	@XmlElement
	private String vmHostServer;
	
	@XmlElement
	private String vmBackupType;
	
	@XmlElement
	private boolean vmCompression;
	
	@XmlElement
	private boolean vmDeduplication;
	
	@XmlElement
	private String vmInfoSnapshotType;
	
	/**
	 * The value is stored as an int. The getter widens it to long, but the setter accepts only
	 * int, so values beyond the int range cannot be stored.
	 */
	@XmlElement
	private int vmInfoBackupsSinceFull;
	
	@XmlElement
	private String mcName;
	
	@XmlElement
	private String nodeName;
	
	/**
	 * With FIELD access the element is named "isLocalBackup", after the field, even though the
	 * accessors are named isLocalBackup and setLocalBackup.
	 */
	@XmlElement
	private boolean isLocalBackup;
	
	@XmlElement
	private String displayStr;
	
	/**
	 * This is a boxed Boolean, so it can be null as well as true or false. A null value leaves the
	 * element out of the XML.
	 */
	@XmlElement
	private Boolean isActiveBackup;
	
	/**
	 * These public fields are transient. FIELD-access JAXB skips them, so they never appear in the
	 * XML, and Java serialization drops them as well. They are read and written directly, with no
	 * accessors.
	 */
	public transient String fs;
	public transient String hl;
	public transient String ll;
	/**
	 * The array is held by reference. Changes made by whoever supplied it are visible here.
	 */
	public transient byte [] objInfo;
	public transient String requestToken;
	
	/**
	 * @return the backupDate
	 */
	@Override
	public String getBackupDate() {
		return backupDate;
	}
	
	/**
	 * @param backupDate the backupDate to set
	 */
	@Override
	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}
	
	/**
	 * @return the backupId
	 */
	@Override
	public long getBackupId() {
		return backupId;
	}
	
	/**
	 * @param backupId the backupId to set
	 */
	@Override
	public void setBackupId(long backupId) {
		this.backupId = backupId;
	}
	
	/**
	 * @return the fsId
	 */
	@Override
	public long getFsId() {
		return fsId;
	}
	
	/**
	 * @param fsId the fsId to set
	 */
	@Override
	public void setFsId(long fsId) {
		this.fsId = fsId;
	}
	
	/**
	 * @return the vmname
	 */
	@Override
	public String getVmname() {
		return vmname;
	}
	/**
	 * @param vmname the vmname to set
	 */
	@Override
	public void setVmname(String vmname) {
		this.vmname = vmname;
	}
	/**
	 * @return the vmSize
	 */
	@Override
	public long getVmSize() {
		return vmSize;
	}
	/**
	 * @param vmSize the vmSize to set
	 */
	@Override
	public void setVmSize(long vmSize) {
		this.vmSize = vmSize;
	}
	/**
	 * @return the vmId
	 */
	@Override
	public String getVmId() {
		return vmId;
	}
	/**
	 * @param vmId the vmId to set
	 */
	@Override
	public void setVmId(String vmId) {
		this.vmId = vmId;
	}
	/**
	 * @return the vmTotalBackupSize
	 */
	@Override
	public long getVmTotalBackupSize() {
		return vmTotalBackupSize;
	}
	/**
	 * @param vmTotalBackupSize the vmTotalBackupSize to set
	 */
	@Override
	public void setVmTotalBackupSize(long vmTotalBackupSize) {
		this.vmTotalBackupSize = vmTotalBackupSize;
	}
	/**
	 * @return the vmNumberOfDisks
	 */
	@Override
	public long getVmNumberOfDisks() {
		return vmNumberOfDisks;
	}
	/**
	 * @param vmNumberOfDisks the vmNumberOfDisks to set
	 */
	@Override
	public void setVmNumberOfDisks(long vmNumberOfDisks) {
		this.vmNumberOfDisks = vmNumberOfDisks;
	}
	/**
	 * @return the vmNumberVMDKsForVM
	 */
	@Override
	public long getVmNumberVMDKsForVM() {
		return vmNumberVMDKsForVM;
	}
	/**
	 * @param vmNumberVMDKsForVM the vmNumberVMDKsForVM to set
	 */
	@Override
	public void setVmNumberVMDKsForVM(long vmNumberVMDKsForVM) {
		this.vmNumberVMDKsForVM = vmNumberVMDKsForVM;
	}
	/**
	 * @return the vmComputerName
	 */
	@Override
	public String getVmComputerName() {
		return vmComputerName;
	}
	/**
	 * @param vmComputerName the vmComputerName to set
	 */
	@Override
	public void setVmComputerName(String vmComputerName) {
		this.vmComputerName = vmComputerName;
	}
	/**
	 * @return the vmHostServer
	 */
	@Override
	public String getVmHostServer() {
		return vmHostServer;
	}
	/**
	 * @param vmHostServer the vmHostServer to set
	 */
	@Override
	public void setVmHostServer(String vmHostServer) {
		this.vmHostServer = vmHostServer;
	}
	/**
	 * @return the vmBackupType
	 */
	@Override
	public String getVmBackupType() {
		return vmBackupType;
	}
	/**
	 * @param vmBackupType the vmBackupType to set
	 */
	@Override
	public void setVmBackupType(String vmBackupType) {
		this.vmBackupType = vmBackupType;
	}
	/**
	 * @return the vmCompression
	 */
	@Override
	public boolean isVmCompression() {
		return vmCompression;
	}
	/**
	 * @param vmCompression the vmCompression to set
	 */
	@Override
	public void setVmCompression(boolean vmCompression) {
		this.vmCompression = vmCompression;
	}
	/**
	 * @return the vmDeduplication
	 */
	@Override
	public boolean isVmDeduplication() {
		return vmDeduplication;
	}
	/**
	 * @param vmDeduplication the vmDeduplication to set
	 */
	@Override
	public void setVmDeduplication(boolean vmDeduplication) {
		this.vmDeduplication = vmDeduplication;
	}
	/**
	 * @return the vmInfoSnapshotType
	 */
	@Override
	public String getVmInfoSnapshotType() {
		return vmInfoSnapshotType;
	}
	/**
	 * @param vmInfoSnapshotType the vmInfoSnapshotType to set
	 */
	@Override
	public void setVmInfoSnapshotType(String vmInfoSnapshotType) {
		this.vmInfoSnapshotType = vmInfoSnapshotType;
	}
	/**
	 * @return the vmInfoBackupsSinceFull
	 */
	@Override
	public long getVmInfoBackupsSinceFull() {
		return vmInfoBackupsSinceFull;
	}
	/**
	 * @param vmInfoBackupsSinceFull the vmInfoBackupsSinceFull to set
	 */
	@Override
	public void setVmInfoBackupsSinceFull(int vmInfoBackupsSinceFull) {
		this.vmInfoBackupsSinceFull = vmInfoBackupsSinceFull;
	}
	
	/**
	 * @return the mcName
	 */
	
	@Override
	public String getMcName() {
		return mcName;
	}

	/**
	 * @param mcName the mcName to set
	 */

	@Override
	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	/**
	 * @return the nodeName
	 */

	@Override
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * @param nodeName the nodeName to set
	 */

	@Override
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * @return the isLocalBackup
	 */

	@Override
	public boolean isLocalBackup() {
		return isLocalBackup;
	}

	/**
	 * @param isLocalBackup the isLocalBackup to set
	 */

	@Override
	public void setLocalBackup(boolean isLocalBackup) {
		this.isLocalBackup = isLocalBackup;
	}

	@Override
	public String getDisplayStr() {
		return displayStr;
	}

	@Override
	public void setDisplayStr(String displayStr) {
		this.displayStr = displayStr;
	}

	/**
	 * @return the isActiveBackup
	 */
	@Override
	public Boolean getIsActiveBackup() {
		return isActiveBackup;
	}

	/**
	 * @param isActive the isActiveBackup to set
	 */
	@Override
	public void setIsActiveBackup(Boolean isActive) {
		// The parameter is named isActive but sets isActiveBackup. null is accepted and kept.
		isActiveBackup = isActive;
	}
}
