package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo;
import com.ibm.flr.db.DefenderRestoreVMJob;

import javax.xml.bind.annotation.XmlElement;

/**
 * Data model for Defender restore vm job information.
 * 
 */
public class DefenderRestoreVMJobInfo implements IDefenderRestoreVMJobInfo {
	
  /**
   * ID for the job
   */
  @XmlElement
  private Long jobId = null;

  /**
   * The task id of the job
   */
  @XmlElement
  private String taskId = "";

  /**
   * The status of a job.
   */
  @XmlElement
  private String status;
  
  /**
   * The job return code. 0 for success, anything else for failure
   */
  @XmlElement
  private short rc;
  
  /**
   * The start time of the job
   */
  @XmlElement
  private String startTime;

  /**
   * The end time of the job
   */
  @XmlElement
  private String endTime;

  /**
   * The time of the last status update of the job
   */
  @XmlElement
  private String lastUpdateTime;
  
  /**
   * The name of VM to be restored.
   */
  @XmlElement
  private String vmName;
  
  /**
   * The backupId of backup being restored.
   */
  @XmlElement
  private Long backupId;
  
  /**
   * The new VM name requested.
   */
  @XmlElement
  private String newVmName;
  
  /**
   * The type of VM restore.
   */
  @XmlElement
  private String vmRestoreType;
  
  /**
   * The datacenter selected for the new VM.
   */
  @XmlElement
  private String datacenter;
  
  /**
   * The datastore selected for the VM.
   */
  @XmlElement
  private String datastore;
  
  /**
   * The host selected for the VM.
   */
  @XmlElement
  private String host;
  
  /**
   * The amount of data transferred during the restore in bytes.
   */
  @XmlElement
  private Long totalBytesTransferred;
  
  /**
   * The network transfer rate during the restore.
   */
  @XmlElement
  private Double networkTransferRate;
  
  /**
   * The aggregate transfer rate during the restore.
   */
  @XmlElement
  private Double aggregateTransferRate;
  
  /**
   * The number of objects inspected.
   */
  @XmlElement
  private int objectsInspected;
  
  /**
   * The number of objects failed.
   */
  @XmlElement
  private int objectsFailed;
  
  /**
   * The number of objects completed.
   */
  @XmlElement
  private int objectsCompleted;
  
  /**
   * The status message of the restore while it is running.
   */
  @XmlElement
  private String restoreVMStatusMessage;
  
  /**
   * The last error message encountered.
   */
  @XmlElement
  private String lastErrorMessage;
  
  /**
   * JAXB creates instances through a no-argument constructor when unmarshalling. A fresh object
   * has a null jobId, an empty taskId, zero object counts and an rc of 0, so until the other
   * fields are filled it already reads as a successful job.
   */
  public DefenderRestoreVMJobInfo() {}
  
  public DefenderRestoreVMJobInfo(DefenderRestoreVMJob dbJob)
  {
	  // This constructor is for creating a DefenderRestoreVMJobInfo model
	  // based on an existing DB model.
	  
	  // Copy elements from db model
	  setRC(dbJob.getReturnCode());  
	  // dbJob must not be null, since every field is read from it. Values pass straight through
	  // the setters with no conversion or defaulting. The setters only assign, so the order of
	  // these calls does not matter. A field added to the class has to be added here, in copy and
	  // in toString to keep the three in step.
	  setTaskId(dbJob.getTaskID());
	  setStartTime(dbJob.getStartTime());
	  setEndTime(dbJob.getEndTime());
	  setJobId(dbJob.getID());
	  setLastUpdateTime(dbJob.getLastUpdate());
	  setStatus(dbJob.getStatus());
	  setVmName(dbJob.getVmName());
	  setBackupId(dbJob.getBackupId());
	  setNewVmName(dbJob.getNewVmName());
	  setVmRestoreType(dbJob.getVmRestoreType());
      setDatacenter(dbJob.getDatacenter());
      setDatastore(dbJob.getDatastore());
      setHost(dbJob.getHost());
      setTotalBytesTransferred(dbJob.getTotalBytesTransferred());
      setNetworkTransferRate(dbJob.getNetworkTransferRate());
      setAggregateTransferRate(dbJob.getAggregateTransferRate());
      setObjectsCompleted(dbJob.getObjectsCompleted());
      setObjectsFailed(dbJob.getObjectsFailed());
      setObjectsInspected(dbJob.getObjectsInspected());
      setRestoreVMStatusMessage(dbJob.getRestoreVMStatusMessage());
      setLastErrorMessage(dbJob.getLastErrorMessage());
  }
  
  /**
   * Copies the values of the job passed in into this object
   * 
   * @param job The model to copy
   */
  public void copy(DefenderRestoreVMJobInfo job)
  {
	  // copy info from input job model
	  setRC(job.getRC());  
	  // job must not be null. Every field is overwritten, including jobId and taskId, so this
	  // object takes on the other job's identity as well as its progress. String, Long and Double
	  // values are immutable, so sharing them keeps the two objects independent afterwards. As in
	  // the DB constructor, the order of the calls does not matter.
	  setTaskId(job.getTaskId());
	  setStartTime(job.getStartTime());
	  setEndTime(job.getEndTime());
	  setJobId(job.getJobId());
	  setLastUpdateTime(job.getLastUpdateTime());
	  setStatus(job.getStatus());
	  setVmName(job.getVmName());
	  setBackupId(job.getBackupId());
	  setNewVmName(job.getNewVmName());
	  setVmRestoreType(job.getVmRestoreType());
	  setDatacenter(job.getDatacenter());
	  setDatastore(job.getDatastore());
	  setHost(job.getHost());
	  setTotalBytesTransferred(job.getTotalBytesTransferred());
	  setNetworkTransferRate(job.getNetworkTransferRate());
	  setAggregateTransferRate(job.getAggregateTransferRate());
	  setObjectsCompleted(job.getObjectsCompleted());
	  setObjectsFailed(job.getObjectsFailed());
	  setObjectsInspected(job.getObjectsInspected());
	  setRestoreVMStatusMessage(job.getRestoreVMStatusMessage());
	  setLastErrorMessage(job.getLastErrorMessage());
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getJobId()
   */
  @Override
  public Long getJobId()
  {
    return this.jobId;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setJobId(java.lang.Long)
   */
  @Override
  public void setJobId(Long jobId)
  {
    this.jobId = jobId;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getTaskId()
   */
  @Override
  public String getTaskId()
  {
    return this.taskId;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setTaskId(java.lang.String)
   *
   */
  @Override
  public void setTaskId(String taskId)
  {
    this.taskId = taskId;
  }

  /**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getStatus()
	 */
	@Override
	public String getStatus()
	{
		return this.status;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setStatus()
	 */
	@Override
	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getRC()
	 */
	@Override
	public short getRC()
	{
		// Only 0 means success; any other value, negative ones included, means failure. Being a
		// short, the code is limited to the range -32768 to 32767.
		return this.rc;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setRC()
	 */
	@Override
	public void setRC(short rc)
	{
		this.rc = rc;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getStartTime()
	 */
	@Override
	public String getStartTime()
	{
		return this.startTime;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setStartTime()
	 */
	@Override
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getEndTime()
	 */
	@Override
	public String getEndTime()
	{
		return this.endTime;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setEndTime()
	 */
	@Override
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getLastUpdateTime()
	 */
	@Override
	public String getLastUpdateTime()
	{
		return this.lastUpdateTime;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setLastUpdateTime()
	 */
	@Override
	public void setLastUpdateTime(String lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getVmName()
	 */
	@Override
	public String getVmName()
	{
		return this.vmName;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setVmName()
	 */
	@Override
	public void setVmName(String vmName)
	{
		this.vmName = vmName;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getBackupId()
	 */
	@Override
	public Long getBackupId()
	{
		return this.backupId;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setBackupId()
	 */
	@Override
	public void setBackupId(Long backupId)
	{
		this.backupId = backupId;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getNewVmName()
	 */
	@Override
	public String getNewVmName()
	{
		return this.newVmName;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setNewVmName()
	 */
	@Override
	public void setNewVmName(String newVmName)
	{
		this.newVmName = newVmName;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getVmRestoreType()
	 */
	@Override
	public String getVmRestoreType()
	{
		return this.vmRestoreType;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setVmRestoreType()
	 */
	@Override
	public void setVmRestoreType(String vmRestoreType)
	{
		this.vmRestoreType = vmRestoreType;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getDatacenter()
	 */
	@Override
	public String getDatacenter()
	{
		return this.datacenter;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setDatacenter()
	 */
	@Override
	public void setDatacenter(String datacenter)
	{
		this.datacenter = datacenter;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getDatastore()
	 */
	@Override
	public String getDatastore()
	{
		return this.datastore;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setDatastore()
	 */
	@Override
	public void setDatastore(String datastore)
	{
		this.datastore = datastore;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getHost()
	 */
	@Override
	public String getHost()
	{
		return this.host;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setHost()
	 */
	@Override
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getTotalBytesTransferred()
	 */
	@Override
	public Long getTotalBytesTransferred()
	{
		// Null means no value has been set. The object counts below are primitive ints, so they
		// read 0 instead of null when unset.
		return this.totalBytesTransferred;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setTotalBytesTransferred()
	 */
	@Override
	public void setTotalBytesTransferred(Long totalBytesTransferred)
	{
		this.totalBytesTransferred = totalBytesTransferred;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getNetworkTransferRate()
	 */
	@Override
	public Double getNetworkTransferRate()
	{
		return this.networkTransferRate;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setNetworkTransferRate()
	 */
	@Override
	public void setNetworkTransferRate(Double networkTransferRate)
	{
		this.networkTransferRate = networkTransferRate;
	}
	
	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getAggregateTransferRate()
	 */
	@Override
	public Double getAggregateTransferRate()
	{
		return this.aggregateTransferRate;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setAggregateTransferRate()
	 */
	@Override
	public void setAggregateTransferRate(Double aggregateTransferRate)
	{
		this.aggregateTransferRate = aggregateTransferRate;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getObjectsInspected()
	 */
	@Override
	public int getObjectsInspected()
	{
		return this.objectsInspected;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setObjectsInspected()
	 */
	@Override
	public void setObjectsInspected(int objectsInspected)
	{
		this.objectsInspected = objectsInspected;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getObjectsFailed()
	 */
	@Override
	public int getObjectsFailed()
	{
		return this.objectsFailed;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setObjectsFailed()
	 */
	@Override
	public void setObjectsFailed(int objectsFailed)
	{
		this.objectsFailed = objectsFailed;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getObjectsCompleted()
	 */
	@Override
	public int getObjectsCompleted()
	{
		return this.objectsCompleted;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setObjectsCompleted()
	 */
	@Override
	public void setObjectsCompleted(int objectsCompleted)
	{
		this.objectsCompleted = objectsCompleted;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getRestoreVMStatusMessage()
	 */
	@Override
	public String getRestoreVMStatusMessage()
	{
		return this.restoreVMStatusMessage;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setRestoreVMStatusMessage()
	 */
	@Override
	public void setRestoreVMStatusMessage(String restoreVMStatusMessage)
	{
		this.restoreVMStatusMessage = restoreVMStatusMessage;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#getLastErrorMessage()
	 */
	@Override
	public String getLastErrorMessage()
	{
		return this.lastErrorMessage;
	}

	/**
	 * @see com.ibm.flr.api.contracts.IDefenderRestoreVMJobInfo#setLastErrorMessage()
	 */
	@Override
	public void setLastErrorMessage(String lastErrorMessage)
	{
		this.lastErrorMessage = lastErrorMessage;
	}
	
  @Override
	public String toString()
	{		
	  // Null fields print as "null", and rc and the counts print as plain numbers, for example
	  // rc=0, objectsFailed=2. The status and error messages are printed as stored, so a long
	  // message makes the whole line long.
	  String returnString = "DefenderRestoreVMJobInfo" + " [jobId=" + jobId + ", taskId=" + taskId + ", status=" + status + ", rc=" + rc
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", lastUpdateTime=" + lastUpdateTime + 
  				", backupId=" + backupId +", vmName="+ vmName +", NewVmName="+newVmName +", vmRestoreType="+vmRestoreType+
  				", datacenter="+datacenter+", datastore="+datastore+", host="+host+", totalBytesTransferred="+totalBytesTransferred+
  				", networkTransferRate="+networkTransferRate+", aggregateTransferRate="+aggregateTransferRate+
  				", objectsInspected="+objectsInspected+", objectsFailed="+objectsFailed+
  				", objectsCompleted="+objectsCompleted+", restoreVMStatusMessage="+restoreVMStatusMessage + 
  				", lastErrorMessage=" + lastErrorMessage + "]";
	  
	  return returnString;
	}

}
