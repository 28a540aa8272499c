package com.ibm.flr.api.contracts;

/**
 * The restore status of a selected file, or of a file that failed inside a selected directory.
 */
public interface IBaClientFileRestoreStatusInfo {

}
