/*
 * Maps one file search to one table row, found by task or by context. Its Status and ReturnCode
 * are set by callers, as the file does no state checks.
 */
package com.ibm.flr.db;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the FRAPI.SEARCH_JOB table: the file searches of file restore sessions.
 */
@Entity
@Table(name = "FRAPI.SEARCH_JOB")
public class SearchJob implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ordered by key, so a task's searches come back in a stable order.
	 */
	public static final String SELECT_BY_TASKID = "SELECT j FROM SearchJob j WHERE j.taskID = :taskID ORDER BY j.ID";

	/**
	 * There is no ORDER BY, so if several rows share a contextID their order is whatever the
	 * database gives.
	 */
	public static final String SELECT_BY_CONTEXTID = "SELECT j FROM SearchJob j WHERE j.contextID = :contextID";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long ID;

	private String taskID;

	private String contextID;

	private String Status;

	private short ReturnCode;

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

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public short getReturnCode() {
		return ReturnCode;
	}

	public void setReturnCode(short returnCode) {
		this.ReturnCode = returnCode;
	}
}
