/*
 * Keeps a short return code with a message, a detail and an exception; the message is either set
 * as text or rendered by DFcgNLS from a DFcgMessage, optionally looked up by code.
 */
package com.ibm.flr.java.api.dsm.data;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.shared.comgui.DcgRCMap;

/**
 * A return code with its message, an optional detail and the exception that caused it. Code 0 is
 * success.
 */
public class RCObject {

	private short rc;
	private String msg = "";
	/**
	 * Starts empty and only the constructors set it; toString leaves it out when it is null or
	 * empty.
	 */
	private String detail = "";
	private Exception exception;

	public RCObject(short rc) {
		this.rc = rc;
	}

	public RCObject(short rc, String msg) {
		this.rc = rc;
		this.msg = msg;
	}

	public RCObject(short rc, String msg, String detail) {
		this(rc, msg);
		this.detail = detail;
	}

	/**
	 * Copies code, message and detail; the exception reference is shared, not cloned.
	 */
	public RCObject(RCObject copy) {
		this(copy.rc, copy.msg, copy.detail);
		this.exception = copy.exception;
	}

	public boolean isOK() {
		return rc == 0;
	}

	public short getRC() {
		return rc;
	}

	/**
	 * Changes only the code, so msg keeps its old text, unlike setRCAndMapMsg.
	 */
	public void setRC(short rc) {
		this.rc = rc;
	}

	/**
	 * Sets the code and the message that the code maps to.
	 */
	public void setRCAndMapMsg(short rc) {
		this.rc = rc;
		// DcgRCMap.cgMap turns the code into a DFcgMessage, which DFcgNLS.nlmessage renders as
		// text.
		this.msg = DFcgNLS.nlmessage(DcgRCMap.cgMap(rc));
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setAllMsgs(DFcgMessage message) {
		this.msg = DFcgNLS.nlmessage(message);
	}

	public void setAllMsgs(DFcgMessage message, Object[] arguments) {
		this.msg = DFcgNLS.nlmessage(message, arguments);
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		// For rc 0 with empty msg and detail this gives "rc=0 msg="; with detail "x" it appends "
		// detail=x".
		return "rc=" + rc + " msg=" + msg + (detail == null || detail.isEmpty() ? "" : " detail=" + detail);
	}
}
