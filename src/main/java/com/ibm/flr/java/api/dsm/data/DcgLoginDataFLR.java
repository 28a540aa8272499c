/*
 * Builds login data for the superclass in two ways: a default form with empty password and
 * security token, a fixed version, no HSM and application mode off, and a copy form that reads
 * each field from another login-data object through its getters.
 */
package com.ibm.flr.java.api.dsm.data;

import COM.ibm.storage.adsm.shared.comgui.DcgLoginDataCommon;

/**
 * Wrapper around {@link DcgLoginDataCommon}.
 */
public class DcgLoginDataFLR extends DcgLoginDataCommon {
    public DcgLoginDataFLR() {
        super();

        this.password = "";
        this.sec_token = "";
        this.version = "8.2.1.0";
        this.isHsm = false;
        setApplicationMode(false);
    }

    public DcgLoginDataFLR(DcgLoginDataCommon data) {
        super();

        this.loginID = data.getLoginID();
        this.password = data.getPassword();
        this.sec_token = data.getSecurityToken();
        this.version = data.getVersion();
        this.hostIPAddr = data.getHostIPAddress();
        this.httpp = data.getHttpPort();
        this.isHsm = data.getIsHsm();
        this.setTcpPort(data.getTcpPort());
        this.setAsNodeName(data.getAsNodeName());
    }
}
