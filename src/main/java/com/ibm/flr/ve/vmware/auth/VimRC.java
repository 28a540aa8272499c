package com.ibm.flr.ve.vmware.auth;

/**
 * Outcome of a vCenter credential check.
 */
public enum VimRC {
	OK, INVALID_CREDENTIALS, FAILED_CREATE_CONNECTION, PERMISSION_DENIED
}
