/*
 * Holds the parts of one message: its text, explanation, system action and user response. Each
 * part is a separate string, so a part the request did not ask for may be left unset.
 */
package com.ibm.flr.api.models;

/**
 * A message text with its explanation, system action and user response.
 */
public class CmsGetMessageInfo extends AbstractResponse {

	private String message;
	private String explanation;
	private String systemAction;
	private String userResponse;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getSystemAction() {
		return systemAction;
	}

	public void setSystemAction(String systemAction) {
		this.systemAction = systemAction;
	}

	public String getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}
}
