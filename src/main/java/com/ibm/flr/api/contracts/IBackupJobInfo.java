package com.ibm.flr.api.contracts;

/**
 * A VM backup job as its DAO hands it out.
 */
public interface IBackupJobInfo {

}
