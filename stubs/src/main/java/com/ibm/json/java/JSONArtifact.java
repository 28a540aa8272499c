/*
 * Stand-in for the maker's JSON classes (com.ibm.json.java), which FR_API may not take from a
 * registry: the common type of JSONObject and JSONArray.
 */
package com.ibm.json.java;

public interface JSONArtifact {
}
