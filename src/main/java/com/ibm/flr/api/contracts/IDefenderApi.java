/*
 * Declares the Defender service calls. authenticate returns a DefenderAuthenticationInfo, and
 * every other method takes a sessionId. Only backup and restore declare throws Exception and
 * return a TaskInfo, so callers of those two must handle checked exceptions.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.DefenderAuthenticationInfo;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderQueryVmInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.TaskInfo;

public interface IDefenderApi {

	DefenderAuthenticationInfo authenticate(String user, String password, String datacenter, String agent, String addr,
			Integer port, String apiVersion);

	LogoutInfo logout(String sessionId);

	DefenderQueryVmInfo queryVm(String sessionId, String vmName);

	TaskInfo backup(String sessionId, DefenderBackupRequest defenderBackupRequest) throws Exception;

	TaskInfo restore(String sessionId, DefenderRestoreRequest defenderRestoreRequest) throws Exception;

}
