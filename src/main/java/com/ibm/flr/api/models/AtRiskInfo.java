package com.ibm.flr.api.models;

import com.ibm.json.java.JSONArray;

/**
 * The result of an at-risk setting, per file space.
 */
public class AtRiskInfo extends CommonResponse {

	private JSONArray result;

	public JSONArray getResult() {
		return result;
	}

	public void setResult(JSONArray result) {
		this.result = result;
	}
}
