package com.ibm.flr.api.contracts;

/**
 * A file restore job as its DAO hands it out.
 */
public interface IRestoreJobInfo {

	Long getJobId();

}
