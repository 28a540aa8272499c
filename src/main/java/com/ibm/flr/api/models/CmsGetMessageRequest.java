/*
 * Asks for one message by its id and a language, with four flags: whether to show the id, and
 * whether to include the explanation, the system action and the user response. The three include
 * flags match the three parts of the message info reply beyond its text. Each flag reads false
 * unless set.
 */
package com.ibm.flr.api.models;

/**
 * Request of a message text, with the parts of it wanted.
 */
public class CmsGetMessageRequest {

	private String language;
	private String messageID;
	private boolean showID;
	private boolean getExplanation;
	private boolean getSystemAction;
	private boolean getUserResponse;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public boolean getShowID() {
		return showID;
	}

	public void setShowID(boolean showID) {
		this.showID = showID;
	}

	public boolean getGetExplanation() {
		return getExplanation;
	}

	public void setGetExplanation(boolean getExplanation) {
		this.getExplanation = getExplanation;
	}

	public boolean getGetSystemAction() {
		return getSystemAction;
	}

	public void setGetSystemAction(boolean getSystemAction) {
		this.getSystemAction = getSystemAction;
	}

	public boolean getGetUserResponse() {
		return getUserResponse;
	}

	public void setGetUserResponse(boolean getUserResponse) {
		this.getUserResponse = getUserResponse;
	}
}
