package com.ibm.flr.api.models;

/**
 * Request of POST /ba/CMS/GetInfo: which log or option file.
 */
public class BaClientCmsInfoRequest {

	private String infoType;

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}
}
