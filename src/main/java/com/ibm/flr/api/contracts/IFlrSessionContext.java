/*
 * Describes the per-session state that calls share between requests. A session has both an Integer
 * id and a String contextId, and the API interfaces key their calls by the contextId. The state
 * includes the logon result, the agent session numbers, the recovery points kept between calls, a
 * server connection, and problem determination data and files.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.CmsProblemDeterminationInfo;
import com.ibm.flr.api.models.RecoveryPoint;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The state of one session: who signed on, its security token, its agent sessions and what it
 * keeps between calls.
 */
public interface IFlrSessionContext {

	/**
	 * This Integer id is kept apart from the string contextId that the API interfaces take.
	 */
	Integer getId();

	void setId(Integer id);

	String getContextId();

	void setContextId(String id);

	String getSecurityToken();

	void setSecurityToken(String token);

	String getReferer();

	void setReferer(String referer);

	Date getLoginTimestamp();

	void setLoginTimestamp(Date timestamp);

	/**
	 * Kept apart from the login time, so the two can differ once the session has been used.
	 */
	Date getActivitiesTimestamp();

	void setActivitiesTimestamp(Date timestamp);

	String getUserName();

	void setUserName(String userName);

	String getUserPassword();

	void setUserPassword(String userPassword);

	String getVmName();

	void setVmName(String vmName);

	String getVMCHost();

	void setVMCHost(String VMCHost);

	String getHypervisorType();

	void setHypervisorType(String hypervisorType);

	String getLocale();

	void setLocale(String locale);

	AuthenticationInfo getAuthenticationInfo();

	void setAuthenticationInfo(AuthenticationInfo authenticationInfo);

	List<Integer> getDsmAgentSessions();

	void setDsmAgentSessions(List<Integer> sessions);

	List<RecoveryPoint> getRecoveryPoints();

	void setRecoveryPoints(List<RecoveryPoint> recoveryPoints);

	TsmConnection getTsmConnection();

	void setTsmConnection(TsmConnection tsmConnection);

	CmsProblemDeterminationInfo getPdInfo();

	void setPdInfo(CmsProblemDeterminationInfo pdInfo);

	ArrayList<String> getPdFiles();

	void setPdFiles(ArrayList<String> pdFiles);

	/**
	 * Boxed like signOn's iHttpPort, so it may hold null.
	 */
	Integer getHttpPort();

	void setHttpPort(Integer httpPort);

}
