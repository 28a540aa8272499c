/*
 * Stand-in for the maker's JSON classes (com.ibm.json.java): a JSON array is a List of the values
 * that JSONObject reads and writes.
 */
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		JSONObject.write(this, out);
		return out.toString();
	}
}
