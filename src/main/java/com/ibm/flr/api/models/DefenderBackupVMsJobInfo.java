package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderBackupVMsJobInfo;
import com.ibm.flr.db.DefenderBackupVMsJob;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response object related to backup virtual machine job
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DefenderBackupVMsJobInfo implements IDefenderBackupVMsJobInfo {

	// Required to be used by JAXB to get IDefenderBackupVMsJobInfo implementation
	public DefenderBackupVMsJobInfo() {
		// Default constructor
	}
	
	/**
	 * With FIELD access the fields themselves are serialized. The boxed Long values read null
	 * until set, while the primitive counters and rates read 0.
	 */
	@XmlElement
	private Long jobId;
	
	@XmlElement
	private String taskId;
	
	@XmlElement
	private String status;
	
	/**
	 * With FIELD access the element name follows the field name, so it appears as "RC".
	 */
	@XmlElement
	private short RC;
	
	@XmlElement
	private String startTime;
	
	@XmlElement
	private String endTime;
	
	@XmlElement
	private String lastUpdateTime;
	
	/**
	 * The list is held by reference. Whoever supplied it shares it with this object.
	 */
	@XmlElement
	private ArrayList<String> vmNameList;
	
	@XmlElement
	private String backupDate;
	
	@XmlElement
	private Long totalBytesTransferred;
	
	@XmlElement
	private Long totalBytesInspected;
	
	@XmlElement
	private double networkTransferRate;
	
	@XmlElement
	private double aggregateTransferRate;
	
	@XmlElement
	private int objectsInspected;
	
	@XmlElement
	private int objectsUpdated;
	
	@XmlElement
	private int objectsMarkedInactive;
	
	@XmlElement
	private int objectsEncrypted;
	
	@XmlElement
	private int objectsFailed;
	
	@XmlElement
	private int objectsBackedUp;
	
	@XmlElement
	private int objectsRebound;
	
	@XmlElement
	private int objectsSkipped;
	
	@XmlElement
	private String backupStatusMessage;
	
	@XmlElement
	private String lastErrorMessage;
	
	/**
	 * @param dbJob The defender backupVMs job which is stored in the database
	 */
	public DefenderBackupVMsJobInfo(DefenderBackupVMsJob dbJob){
		// This fills every field from the stored job, one to one. dbJob must not be null. Whatever
		// list dbJob returns is kept as is, not copied.
		setJobId(dbJob.getID());
		setTaskId(dbJob.getTaskID());
		setStatus(dbJob.getStatus());
		// The setter takes a short, so the return code must fit the range -32768 to 32767.
		setRC(dbJob.getReturnCode());
		setStartTime(dbJob.getStartTime());
		setEndTime(dbJob.getEndTime());
		setLastUpdateTime(dbJob.getLastUpdate());
		setVmNameList(dbJob.getVmNameList());
		setBackupDate(dbJob.getBackupDate());
		setTotalBytesTransferred(dbJob.getTotalBytesTransferred());
		setTotalBytesInspected(dbJob.getTotalBytesInspected());
		setNetworkTransferRate(dbJob.getNetworkTransferRate());
		setAggregateTransferRate(dbJob.getAggregateTransferRate());
		setObjectsInspected(dbJob.getObjectsInspected());
		setObjectsUpdated(dbJob.getObjectsUpdated());
		setObjectsMarkedInactive(dbJob.getObjectsMarkedInactive());
		setObjectsEncrypted(dbJob.getObjectsEncrypted());
		setObjectsFailed(dbJob.getObjectsFailed());
		setObjectsBackedUp(dbJob.getObjectsBackedUp());
		setObjectsRebound(dbJob.getObjectsRebound());
		setObjectsSkipped(dbJob.getObjectsSkipped());
		setBackupStatusMessage(dbJob.getBackupStatusMessage());
		setLastErrorMessage(dbJob.getLastErrorMessage());
	}
	/**
	 * @return the jobId
	 */
	@Override
	public Long getJobId() {
		return jobId;
	}

	/**
	 * @param jobId the jobId to set
	 */
	@Override
	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	/**
	 * @return the taskId
	 */
	@Override
	public String getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId the taskId to set
	 */
	@Override
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	
	/**
	 * @return the status
	 */
	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	@Override
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * @return the RC
	 */
	@Override
	public short getRC() {
		return RC;
	}

	/**
	 * @param rc the RC to set
	 */
	@Override
	public void setRC(short rc) {
		this.RC = rc;
	}
	
	/**
	 * @return the startTime
	 */
	@Override
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	@Override
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	@Override
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the lastUpdateTime
	 */
	@Override
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	@Override
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

		
	/**
	 * @return the vmNameList
	 */
	@Override
	public ArrayList<String> getVmNameList() {
		return vmNameList;
	}

	/**
	 * @param vmNameList the vmNameList to set
	 */
	@Override
	public void setVmNameList(ArrayList<String> vmNameList) {
		this.vmNameList = vmNameList;
	}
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
	 * @return the totalBytesTransferred
	 */
	@Override
	public Long getTotalBytesTransferred() {
		return totalBytesTransferred;
	}
	
	/**
	 * @param totalBytesTransferred the totalBytesTransferred to set
	 */
	@Override
	public void setTotalBytesTransferred(Long totalBytesTransferred) {
		this.totalBytesTransferred = totalBytesTransferred;
	}
	
	/**
	 * @return the totalBytesInspected
	 */
	@Override
	public Long getTotalBytesInspected() {
		return totalBytesInspected;
	}
	
	/**
	 * @param totalBytesInspected the totalBytesInspected to set
	 */
	@Override
	public void setTotalBytesInspected(Long totalBytesInspected) {
		this.totalBytesInspected = totalBytesInspected;
	}
	
	/**
	 * @return the networkTransferRate
	 */
	@Override
	public double getNetworkTransferRate() {
		return networkTransferRate;
	}
	
	/**
	 * @param networkTransferRate the networkTransferRate to set
	 */
	@Override
	public void setNetworkTransferRate(double networkTransferRate) {
		this.networkTransferRate = networkTransferRate;
	}
	
	/**
	 * @return the aggregateTransferRate
	 */
	@Override
	public double getAggregateTransferRate() {
		return aggregateTransferRate;
	}
	
	/**
	 * @param aggregateTransferRate the aggregateTransferRate to set
	 */
	@Override
	public void setAggregateTransferRate(double aggregateTransferRate) {
		this.aggregateTransferRate = aggregateTransferRate;
	}
	
	/**
	 * @return the objectsInspected
	 */
	@Override
	public int getObjectsInspected() {
		return objectsInspected;
	}
	
	/**
	 * @param objectsInspected the objectsInspected to set
	 */
	@Override
	public void setObjectsInspected(int objectsInspected) {
		this.objectsInspected = objectsInspected;
	}
	
	/**
	 * @return the objectsUpdated
	 */
	@Override
	public int getObjectsUpdated() {
		return objectsUpdated;
	}
	
	/**
	 * @param objectsUpdated the objectsUpdated to set
	 */
	@Override
	public void setObjectsUpdated(int objectsUpdated) {
		this.objectsUpdated = objectsUpdated;
	}
	
	/**
	 * @return the objectsMarkedInactive
	 */
	@Override
	public int getObjectsMarkedInactive() {
		return objectsMarkedInactive;
	}
	
	/**
	 * @param objectsMarkedInactive the objectsMarkedInactive to set
	 */
	@Override
	public void setObjectsMarkedInactive(int objectsMarkedInactive) {
		this.objectsMarkedInactive = objectsMarkedInactive;
	}
	
	/**
	 * @return the objectsEncrypted
	 */
	@Override
	public int getObjectsEncrypted() {
		return objectsEncrypted;
	}
	
	/**
	 * @param objectsEncrypted the objectsEncrypted to set
	 */
	@Override
	public void setObjectsEncrypted(int objectsEncrypted) {
		this.objectsEncrypted = objectsEncrypted;
	}
	
	/**
	 * @return the objectsFailed
	 */
	@Override
	public int getObjectsFailed() {
		return objectsFailed;
	}
	
	/**
	 * @param objectsFailed the objectsFailed to set
	 */
	@Override
	public void setObjectsFailed(int objectsFailed) {
		this.objectsFailed = objectsFailed;
	}
	
	/**
	 * @return the objectsBackedUp
	 */
	@Override
	public int getObjectsBackedUp() {
		return objectsBackedUp;
	}
	
	/**
	 * @param objectsBackedUp the objectsBackedUp to set
	 */
	@Override
	public void setObjectsBackedUp(int objectsBackedUp) {
		this.objectsBackedUp = objectsBackedUp;
	}
	
	/**
	 * @return the objectsRebound
	 */
	@Override
	public int getObjectsRebound() {
		return objectsRebound;
	}
	
	/**
	 * @param objectsRebound the objectsRebound to set
	 */
	@Override
	public void setObjectsRebound(int objectsRebound) {
		this.objectsRebound = objectsRebound;
	}
	
	/**
	 * @return the objectsSkipped
	 */
	@Override
	public int getObjectsSkipped() {
		return objectsSkipped;
	}
	
	/**
	 * @param objectsSkipped the objectsSkipped to set
	 */
	@Override
	public void setObjectsSkipped(int objectsSkipped) {
		this.objectsSkipped = objectsSkipped;
	}
	
	/**
	 * @return the backupStatusMessage
	 */
	@Override
	public String getBackupStatusMessage() {
		return backupStatusMessage;
	}
	
	/**
	 * @param backupStatusMessage the backupStatusMessage to set
	 */
	@Override
	public void setBackupStatusMessage(String backupStatusMessage) {
		this.backupStatusMessage = backupStatusMessage;
	}
	
	/**
	 * @return the lastErrorMessage
	 */
	@Override
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	
	/**
	 * @param lastErrorMessage the lastErrorMessage to set
	 */
	@Override
	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}

	/**
	 * Overwrites every field of this object with the values from obj, 23 fields in all, including
	 * jobId and taskId. The result reports obj's job, not this one's. obj must not be null. When a
	 * field is added to the class, it has to be added both here and in the database constructor,
	 * or it will silently keep its old value.
	 */
	public void copy(DefenderBackupVMsJobInfo obj) {

		// The setters are independent of each other, so the alphabetical order carries no meaning.
		this.setAggregateTransferRate(obj.getAggregateTransferRate());
		this.setBackupDate(obj.getBackupDate());
		this.setBackupStatusMessage(obj.getBackupStatusMessage());
		this.setEndTime(obj.getEndTime());
		this.setJobId(obj.getJobId());
		this.setLastErrorMessage(obj.getLastErrorMessage());
		this.setLastUpdateTime(obj.getLastUpdateTime());
		this.setNetworkTransferRate(obj.getNetworkTransferRate());
		this.setObjectsBackedUp(obj.getObjectsBackedUp());
		this.setObjectsEncrypted(obj.getObjectsEncrypted());
		this.setObjectsFailed(obj.getObjectsFailed());
		this.setObjectsInspected(obj.getObjectsInspected());
		this.setObjectsMarkedInactive(obj.getObjectsMarkedInactive());
		this.setObjectsRebound(obj.getObjectsRebound());
		this.setObjectsSkipped(obj.getObjectsSkipped());
		this.setObjectsUpdated(obj.getObjectsUpdated());
		this.setRC(obj.getRC());
		this.setStartTime(obj.getStartTime());
		this.setStatus(obj.getStatus());
		this.setTaskId(obj.getTaskId());
		this.setTotalBytesInspected(obj.getTotalBytesInspected());
		this.setTotalBytesTransferred(obj.getTotalBytesTransferred());
		// Only the reference is copied. Afterwards both objects share one list, and changes made
		// through either are visible in the other.
		this.setVmNameList(obj.getVmNameList());
		
	}
	
	
}
