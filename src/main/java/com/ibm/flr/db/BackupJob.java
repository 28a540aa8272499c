/*
 * Maps one VM backup job to one table row. Because @Id sits on a field, the provider uses field
 * access: it reads and writes the fields directly, and the getters and setters are plain accessors
 * for callers. The two JPQL strings select the rows of one task, or the rows whose LastUpdate lies
 * in a time window. They name entity fields, not columns, so renaming a field also means editing
 * these strings. Numeric counters are primitives, so a job saved without setting them stores 0.
 */
package com.ibm.flr.db;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.BACKUP_JOB table: the VM backup jobs of file restore
 * sessions. LastUpdate is an ISO time, so the time window query compares it as text.
 */
@Entity
@Table(name = "FRAPI.BACKUP_JOB")
public class BackupJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no ORDER BY, so the jobs of a task come back in whatever order the database returns
	 * them, unlike the ordered task query of RestoreJob.
	 */
	public static final String SELECT_BY_TASKID = "SELECT j FROM BackupJob j WHERE j.taskID = :taskID";

	/**
	 * The window is open at the start and closed at the end. A row whose LastUpdate equals the
	 * start bound is left out, and one equal to the end bound is included, so back-to-back windows
	 * never report a row twice. Text comparison follows time order only while the stored values
	 * and both bounds share one fixed-width format, such as the strings AbstractDao.bound builds.
	 */
	public static final String SELECT_BY_TIME = "SELECT j FROM BackupJob j WHERE j.LastUpdate > :start AND j.LastUpdate <= :end";

	/**
	 * Stays null on a new entity until the database assigns an identity key on insert.
	 * AbstractDao.save inserts whenever the id is null or names no row, so a caller must keep this
	 * key to update the same row later.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String taskID;

	/**
	 * A short, so a return code outside -32768..32767 has to be narrowed by the caller before it
	 * can be stored.
	 */
	private short ReturnCode;

	private String StartTime;

	private String EndTime;

	/**
	 * Must be written in the same format as the bounds passed to SELECT_BY_TIME; a value in any
	 * other layout sorts wrongly as text and falls in or out of windows by mistake.
	 */
	private String LastUpdate;

	private String Status;

	/**
	 * The setter stores the caller's list itself and the getter hands the same list back, so later
	 * edits to that list change this entity.
	 */
	private ArrayList<String> VmNameList;

	private String BackupDate;

	private String TagSchedule;

	/**
	 * Byte totals are long because an int would overflow past 2147483647 bytes.
	 */
	private long TotalBytesTransferred;

	private long TotalBytesInspected;

	private double NetworkTransferRate;

	private double AggregateTransferRate;

	private int ObjectsInspected;

	private int ObjectsUpdated;

	private int ObjectsMarkedInactive;

	private int ObjectsEncrypted;

	private int ObjectsFailed;

	private int ObjectsBackedUp;

	private int ObjectsRebound;

	private int ObjectsSkipped;

	/**
	 * The length only sizes the column in the generated schema. The entity does not shorten longer
	 * text, so a caller with a bigger message must cut it before saving.
	 */
	@Column(length = 32672)
	private String BackupStatusMessage;

	/**
	 * Same rule as BackupStatusMessage: the entity does not trim text longer than this length.
	 */
	@Column(length = 4096)
	private String LastErrorMessage;

	public Long getID() {
		return ID;
	}

	public void setID(Long ID) {
		this.ID = ID;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		this.ReturnCode = returnCode;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		this.EndTime = endTime;
	}

	public String getLastUpdate() {
		return LastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.LastUpdate = lastUpdate;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public ArrayList<String> getVmNameList() {
		return VmNameList;
	}

	public void setVmNameList(ArrayList<String> vmNameList) {
		this.VmNameList = vmNameList;
	}

	public String getBackupDate() {
		return BackupDate;
	}

	public void setBackupDate(String backupDate) {
		this.BackupDate = backupDate;
	}

	public String getTagSchedule() {
		return TagSchedule;
	}

	public void setTagSchedule(String tagSchedule) {
		this.TagSchedule = tagSchedule;
	}

	public long getTotalBytesTransferred() {
		return TotalBytesTransferred;
	}

	public void setTotalBytesTransferred(long totalBytesTransferred) {
		this.TotalBytesTransferred = totalBytesTransferred;
	}

	public long getTotalBytesInspected() {
		return TotalBytesInspected;
	}

	public void setTotalBytesInspected(long totalBytesInspected) {
		this.TotalBytesInspected = totalBytesInspected;
	}

	public double getNetworkTransferRate() {
		return NetworkTransferRate;
	}

	public void setNetworkTransferRate(double networkTransferRate) {
		this.NetworkTransferRate = networkTransferRate;
	}

	public double getAggregateTransferRate() {
		return AggregateTransferRate;
	}

	public void setAggregateTransferRate(double aggregateTransferRate) {
		this.AggregateTransferRate = aggregateTransferRate;
	}

	public int getObjectsInspected() {
		return ObjectsInspected;
	}

	public void setObjectsInspected(int objectsInspected) {
		this.ObjectsInspected = objectsInspected;
	}

	public int getObjectsUpdated() {
		return ObjectsUpdated;
	}

	public void setObjectsUpdated(int objectsUpdated) {
		this.ObjectsUpdated = objectsUpdated;
	}

	public int getObjectsMarkedInactive() {
		return ObjectsMarkedInactive;
	}

	public void setObjectsMarkedInactive(int objectsMarkedInactive) {
		this.ObjectsMarkedInactive = objectsMarkedInactive;
	}

	public int getObjectsEncrypted() {
		return ObjectsEncrypted;
	}

	public void setObjectsEncrypted(int objectsEncrypted) {
		this.ObjectsEncrypted = objectsEncrypted;
	}

	public int getObjectsFailed() {
		return ObjectsFailed;
	}

	public void setObjectsFailed(int objectsFailed) {
		this.ObjectsFailed = objectsFailed;
	}

	public int getObjectsBackedUp() {
		return ObjectsBackedUp;
	}

	public void setObjectsBackedUp(int objectsBackedUp) {
		this.ObjectsBackedUp = objectsBackedUp;
	}

	public int getObjectsRebound() {
		return ObjectsRebound;
	}

	public void setObjectsRebound(int objectsRebound) {
		this.ObjectsRebound = objectsRebound;
	}

	public int getObjectsSkipped() {
		return ObjectsSkipped;
	}

	public void setObjectsSkipped(int objectsSkipped) {
		this.ObjectsSkipped = objectsSkipped;
	}

	public String getBackupStatusMessage() {
		return BackupStatusMessage;
	}

	public void setBackupStatusMessage(String backupStatusMessage) {
		this.BackupStatusMessage = backupStatusMessage;
	}

	public String getLastErrorMessage() {
		return LastErrorMessage;
	}

	public void setLastErrorMessage(String lastErrorMessage) {
		this.LastErrorMessage = lastErrorMessage;
	}
}
