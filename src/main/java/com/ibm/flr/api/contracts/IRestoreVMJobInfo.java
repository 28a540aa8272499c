package com.ibm.flr.api.contracts;

/**
 * A VM restore job as its DAO hands it out.
 */
public interface IRestoreVMJobInfo {

}
