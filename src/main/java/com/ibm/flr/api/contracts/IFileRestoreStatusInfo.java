package com.ibm.flr.api.contracts;

/**
 * The restore status of a file of a file restore.
 */
public interface IFileRestoreStatusInfo {

}
