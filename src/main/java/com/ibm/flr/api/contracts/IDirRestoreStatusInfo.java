package com.ibm.flr.api.contracts;

/**
 * The restore status of a directory of a file restore.
 */
public interface IDirRestoreStatusInfo {

}
