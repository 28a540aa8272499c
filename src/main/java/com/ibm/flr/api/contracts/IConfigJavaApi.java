/*
 * Declares the configuration calls that connect the program to a backup server and set up hosts
 * and data movers. Each takes the contextId first. Server details arrive as separate strings,
 * including the SSL port, and node sets arrive as lists of NodeInfo. setSpMultiServer extends what
 * setSpServer takes with a domain, a prefix, a node list and a persist flag.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.AtRiskInfo;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.ConfigHostInfo;
import com.ibm.flr.api.models.ConfigSPMultiServerInfo;
import com.ibm.flr.api.models.ConfigSPServerInfo;
import com.ibm.flr.api.models.FsInfo;
import com.ibm.flr.api.models.InquireConfigInfo;
import com.ibm.flr.api.models.NodeInfo;
import com.ibm.flr.api.models.PolicyDomainInfo;
import com.ibm.flr.api.models.VerifyConfigInfo;

import java.util.List;

/**
 * Configuration calls: the backup server connection, host and data mover setup, schedules and
 * at-risk settings.
 */
public interface IConfigJavaApi {

	InquireConfigInfo inquireConfig(String contextId);

	/**
	 * The SSL port is a string, not a number; acceptCertificate is a boxed Boolean, so null is a
	 * possible value distinct from false.
	 */
	ConfigSPServerInfo setSpServer(String contextId, String SPServerAddr, String SPServerSSLPort, String SPAdmin,
			String SPAdminPwd, Boolean acceptCertificate);

	ConfigSPMultiServerInfo setSpMultiServer(String contextId, String SPServerAddr, String SPServerSSLPort,
			String SPAdmin, String SPAdminPwd, String domain, String prefix, List<NodeInfo> nodesList, Boolean persist,
			Boolean acceptCertificate);

	ConfigHostInfo configHost(String contextId, Boolean registerTargetNode, String targetNode,
			String policyDomain, Boolean enableFR, String FRDomainUser, String FRDomainPwd, List<NodeInfo> nodesList);

	ConfigHostInfo removeHost(String contextId, String dmNodeName);

	ConfigHostInfo configDMOnSpServer(String contextId, Boolean registerTargetNode, String targetNode,
			String policyDomain, List<NodeInfo> nodesList, String SPServerName);

	ConfigHostInfo configDMOnHost(String contextId, String targetNode, String policyDomain, Boolean enableFR,
			String FRDomainUser, String FRDomainPwd, String spServerAddress, String spServerPort,
			List<NodeInfo> nodesList);

	PolicyDomainInfo getPolicyDomain(String contextId);

	/**
	 * dmNodesList is a single string, unlike the NodeInfo lists the other calls take, and
	 * operation is a boxed Short that may be null.
	 */
	CommonResponse setSchedule(String contextId, String scheduleName, String dmNodesList, Short operation);

	/**
	 * atRiskInterval is a string, and the result comes back as the JSON array that AtRiskInfo
	 * holds.
	 */
	AtRiskInfo setAtRisk(String contextId, String atRiskType, String atRiskInterval, List<FsInfo> fsList);

	VerifyConfigInfo startCAD(String contextId, String nodeName);

}
