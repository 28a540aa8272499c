package com.ibm.flr.api.contracts;

/**
 * The restore status of a selected directory.
 */
public interface IBaClientDirRestoreStatusInfo {

}
