package com.ibm.flr.api.contracts;

/**
 * The result a task worker's call returns.
 */
public interface ITaskResult {

}
