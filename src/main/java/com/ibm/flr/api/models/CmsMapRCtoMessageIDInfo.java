package com.ibm.flr.api.models;

/**
 * The message id of a return code.
 */
public class CmsMapRCtoMessageIDInfo extends AbstractResponse {

	private String messageID;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}
}
