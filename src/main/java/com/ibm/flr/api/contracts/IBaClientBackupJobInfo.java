package com.ibm.flr.api.contracts;

/**
 * A BA client backup or archive job as its DAO hands it out.
 */
public interface IBaClientBackupJobInfo {

}
