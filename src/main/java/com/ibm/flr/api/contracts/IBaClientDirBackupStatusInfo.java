package com.ibm.flr.api.contracts;

/**
 * The backup status of a selected directory.
 */
public interface IBaClientDirBackupStatusInfo {

}
