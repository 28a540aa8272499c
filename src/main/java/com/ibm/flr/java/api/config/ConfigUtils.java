package com.ibm.flr.java.api.config;

import COM.ibm.storage.adsm.framework.nls.DFcgNLS;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.api.models.NodeInfo;
import com.ibm.flr.api.models.PolicyDomain;
import com.ibm.flr.api.models.ServiceParameters;
import com.ibm.flr.java.util.DSMCUtil;
import com.ibm.flr.java.util.DSMCUtilLnx;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrPasswordUtil;
import com.ibm.flr.java.util.RunExternCMD;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.tsm.sql.SqlUtils;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.json.JSONUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmCommand;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.util.PathConstructor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * Class containing utility functions for our Flr Provider
 *
 */
public class ConfigUtils
{
	/**
	 * Server connection used by every SQL query and server command here; registerNode throws if it
	 * is null, while the other methods pass it on or call it without a check.
	 */
	private TsmConnection	_conn				= null;
	
	/**
	 * Node type tags compared with the nodeType arguments; DMNODE and MPNODE choose the service
	 * set and option file layout, and DCNODE, OVDC and VMCLINODE are matched only in registerNode.
	 */
	public static final String DCNODE   = "DCNODE";
	public static final String OVDC     = "OVDC";
    public static final String DMNODE   = "DMNODE";
    public static final String MPNODE   = "MPNODE";
    public static final String VMCLINODE = "VMCLINODE";
    public static final String VCNODE = "VCNODE";
    
    /**
     * Name fragments: getTargetNodeName appends HV_TGT, and a proxy agent name containing MP_WIN
     * or MP_LNX makes getProxyNodes classify it as MPNODE.
     */
    public static final String HV_TGT   = "_HV_TGT";
    public static final String DM       = "_DM";
    public static final String MP_WIN   = "_MP_WIN";
    public static final String MP_LNX   = "_MP_LNX";
    
    /**
     * Minimum client version, release and level for canInstallServices. Each part is compared on
     * its own, so 8.1.0 and 9.1.0 pass, while 9.0.5 fails because its release 0 is below 1.
     */
    public static final int CONFIG_VERSION = 8;
    public static final int CONFIG_RELEASE = 1;            
    public static final int CONFIG_LEVEL   = 0;
    
    /**
     * Prefixes of the Windows service names, completed as prefix + " - " + node name, e.g. "TSM
     * CAD - DM1" for node DM1.
     */
    public static final String CAD_PREFIX = "TSM CAD";
    public static final String AGENT_PREFIX = "TSM Agent";
    public static final String SCHED_PREFIX = "TSM Sched";
    
    /**
     * Keys of the JSON object that getWinBAclientPathAndVersion returns.
     */
    public static final String TSMCLIENTPATH = "TSMCLIENTPATH";
    public static final String TSMCLIENTVER =  "TSMCLIENTVER";
    
	/**
	 * Option name prefixes matched with a case-sensitive startsWith against the first token of an
	 * option file line, so "NODename" matches "NOD" but "nodename" does not.
	 */
	private static final String OPT_NODENAME        = "NOD";
	private static final String OPT_TCPSERVER       = "TCPS";
	private static final String OPT_TCPPORT         = "TCPP";
    private static final String OPT_HTTPPORT        = "HTTPPORT";
    /**
     * Next candidate HTTP port for a new option file, shared by all instances. createDsmOptFile
     * moves it past ports in use and post-increments it after writing, so it ends one past the
     * port just written; createSysAndOptFiles and the returned httpport rely on httpPort - 1.
     */
    private static int httpPort = 1581;
    /**
     * Linux WEBPorts pair. After probing, webPort2 starts 100 above webPort1, e.g. 32401 and 32501
     * when both are free.
     */
    private static int webPort1 = 32401;
    private static int webPort2 = 32501;
	
	/**
	 * Token used as the password in the register admin command; registerNode and updateNode
	 * replace it with *** before putting command text into their results.
	 */
	public static final String TEMPPASS = "<TEMP_ADMIN_PASSWORD>";

	/**
	 * Column names for TsmResultsUtils.getColumnDesc; the returned desc array follows this order,
	 * so desc[0] is DOMAIN_NAME.
	 */
	private static String[] qnodeColIDs = {
		"DOMAIN_NAME"
	};
	/**
	 * Opening of the node domain select; queryNode closes the quoted node name with
	 * END_SINGLE_QUOTE.
	 */
	private final static String SQL_QUERY_NODE_CMD1 = "SELECT DOMAIN_NAME FROM NODES WHERE NODE_NAME='";
	private final static String END_SINGLE_QUOTE = "'";
	
	/**
	 * getProxyNodes reads only desc[0], the NODE_NAME column, from this list.
	 */
	private static final String[] qproxyColIDs = {
		"NODE_NAME", "TCP_NAME", "TCP_ADDRESS"
	};
	/**
	 * Fragments of the proxy select: CMD2 closes the target literal and opens the LIKE pattern,
	 * and CMD3 adds the _HV_ part with a wildcard.
	 */
	private final static String SQL_QUERY_PROXY_CMD1 = "SELECT NODE_NAME FROM NODES WHERE PROXY_TARGET='";
	private final static String SQL_QUERY_PROXY_CMD2 = "' AND NODE_NAME LIKE '";
	private final static String SQL_QUERY_PROXY_CMD3 = "_HV_%";
	
	private static final String[] qPolicyDomainColIDs = {
		"DOMAIN_NAME", "DEFMGMTCLASS", "DESCRIPTION", "BACKRETENTION", "ARCHRETENTION"
	};
	
	/**
	 * Selects every policy domain; the column order matches qPolicyDomainColIDs, which
	 * getPolicyDomain uses to index the row.
	 */
	private final static String SQL_QUERY_POLDOM_CMD1 = "SELECT DOMAIN_NAME, DEFMGMTCLASS, DESCRIPTION, BACKRETENTION, ARCHRETENTION FROM DOMAINS";

	protected final boolean useDsmcUtil = true;
	
	/**
	 * Cached client install path, shared by all instances; the constructor, restartCADService and
	 * the Linux branch of getBAclientPath fill it, and getBAclientPath returns it once set.
	 */
	private static String clientInstallPath = null;
	/**
	 * Hypervisor kind set by setHypervisorType and compared with "vmware" and "hyperv"; code that
	 * calls equals on it needs it to be set first.
	 */
	public static String hypervisorType = null;
	/**
	 * vCenter user, password and host set through the static setters; they are read when writing
	 * VMCHost, setting vm passwords and saving the Linux vCenter password.
	 */
	private static String vCenterUser = null;
	private static String vCenterPwd = null;
	private static String vCenter = null;
	
	/**
	 * Caches for getOptFileExtension and getOptFilePath; a null path result leaves the cache
	 * empty, so the next call computes it again.
	 */
	private static String optFileExtension = null;
	private static String optFileFilePath = null;
	
	/**
	 * ConfigUtils standard constructor
	 *
	 * @param conn   active TsmConnection
	 */
	public ConfigUtils(TsmConnection conn)
	{
		// Filling the static cache here lets later static calls reuse the path; on Windows
		// getBAclientPath does not store its own answer, so this assignment is what caches it.
		_conn = conn;
		clientInstallPath = getBAclientPath();
	}

	/**
	 * Query the server for the nodes that are proxy agents of the given target node
	 * 
	 * @param  proxyTarget   proxy target node name
	 * @param  hostName      optional host name used to filter the node names
	 * @param  nodesList     (passed by reference) receives the nodes found
	 * @param  nodePrefix    optional node name prefix
	 * @param  nodeSuffix    optional node name suffix
	 */
	public void getProxyNodes(String proxyTarget, String hostName, List <NodeInfo> nodesList, String nodePrefix, String nodeSuffix)
	{
		// The target is upper-cased and sanitized, and its quoted literal is left open so that
		// either END_SINGLE_QUOTE or the LIKE clause can close it.
		String qproxyCmd  = this.SQL_QUERY_PROXY_CMD1 + SqlUtils.sanitizeSqlParam(proxyTarget.toUpperCase());
		String hostCondition = "";
		// With a host name the agent name must match [prefix_]HOST_HV_%[_suffix]. For example
		// prefix "P", host "esx1" and suffix "S" give ... PROXY_TARGET='TGT' AND NODE_NAME LIKE
		// 'P_ESX1_HV_%_S'. Only the host is upper-cased, and nodePrefix and nodeSuffix must be
		// non-null because isEmpty is called on them.
		if(hostName != null && !hostName.equals("")) {
			if (nodePrefix.isEmpty()) {
				hostCondition = this.SQL_QUERY_PROXY_CMD2 + SqlUtils.sanitizeSqlParam(hostName.toUpperCase());
			} else {
				hostCondition = this.SQL_QUERY_PROXY_CMD2 + SqlUtils.sanitizeSqlParam(nodePrefix) + "_" + SqlUtils.sanitizeSqlParam(hostName.toUpperCase());
			}
			hostCondition += this.SQL_QUERY_PROXY_CMD3;
			
			if (!nodeSuffix.isEmpty()) {
				hostCondition += "_" + SqlUtils.sanitizeSqlParam(nodeSuffix);
			}
			
			qproxyCmd += hostCondition;
			qproxyCmd += this.END_SINGLE_QUOTE;
		} else {
			qproxyCmd += this.END_SINGLE_QUOTE;
		}
		TsmBaseServerCmds cmd = new TsmBaseServerCmds();
		DsmTableBean dsmTable = cmd.executeCmdTableBean(qproxyCmd, this._conn);
		// A null table leaves nodesList as it was.
		if (dsmTable != null) {
			Object[][] table = dsmTable.getTable();
			int desc[] = TsmResultsUtils.getColumnDesc(qproxyColIDs, dsmTable);
			// Rows are read from index 1, as in the other table queries here, so row 0 is never
			// turned into a node.
			for (int i = 1; i < table.length; i++) {
				String nodeName = TsmResultsUtils.getColumnValue(table[i], desc[0]);
				NodeInfo node = null;
				// The name is tested upper-cased: one containing _MP_WIN or _MP_LNX becomes an
				// MPNODE, any other agent a DMNODE.
				if (nodeName.toUpperCase().contains(ConfigUtils.MP_WIN) || nodeName.toUpperCase().contains(ConfigUtils.MP_LNX)) {
					node = new NodeInfo(nodeName, ConfigUtils.MPNODE);
				} else {
					node = new NodeInfo(nodeName, ConfigUtils.DMNODE);
				}
				// Nodes are appended; the caller's list is not cleared first, so repeated calls
				// accumulate entries.
				nodesList.add(node);
			}
		}
	}
	
	/**
	 * Check whether the CAD, agent and (for data mover nodes) scheduler services of a node are configured
	 * 
	 * @param  nodeName    data mover node name
	 * @param  type        DMNODE or MPNODE
	 * @param  serverHLA   Tsm Server High Level Address (ip address)
	 * @param  serverLLA   Tsm Server Low Level Address (ip port)
	 * @param  data        (passed by reference) receives tcpport and bCADRunning
	 * @return             true if the node is configured
	 */
	public Boolean isNodeConfigured(String nodeName, String type, String serverHLA, String serverLLA, JSONObject data)
	{
		// The result stays false unless every check at the end passes; the flags below collect the
		// single checks first.
		Boolean configured = false;	//assume the node is not configured
		boolean bCADRunning = false;
        boolean bCADOptFileValid = false;
        boolean bAgentOptFileValid = false;
        boolean bSchedInstalled = false;
        JSONObject result = null;
        ServiceParameters sched = null;
        
        // The service names are "TSM CAD - <nodename>", "TSM Agent - <nodename>" and "TSM Sched - <nodename>"
        ServiceParameters CAD    = FlrConfigUtils.getServiceParameters(nodeName, CAD_PREFIX+" - "+nodeName);
        ServiceParameters agent  = FlrConfigUtils.getServiceParameters(nodeName, AGENT_PREFIX+" - "+nodeName);
		// The scheduler service is looked up only for DMNODE; for other types sched stays null,
		// and the later DMNODE-only blocks are the only ones that touch it.
		if(type.equals(DMNODE))
		{
        	sched  = FlrConfigUtils.getServiceParameters(nodeName, SCHED_PREFIX+" - "+nodeName);  
		}
        
        // The CAD option file is validated only when all four service parameters are present; a
        // valid file copies its tcpport into data for the caller.
        if(null != CAD.getServiceName() && null != CAD.getNodeName() && null != CAD.getOptionsFile() && null != CAD.getPartnerName())
        {
            result = validateDsmOptFile(CAD.getOptionsFile(), CAD.getNodeName(), serverHLA, serverLLA);
            if((Boolean)result.get("status") == true)
            {
                bCADOptFileValid = true;
				data.put("tcpport", result.get("tcpport"));
            }

			// queryService returns 0 only for a started service; it ignores the path argument for
			// the lookup itself, so an empty one is passed.
			if (queryService(CAD.getServiceName(), "") == 0) {
                bCADRunning = true;
                System.out.println("The service " + CAD.getServiceName() + " is running.");
            }
            else 
            {
                System.out.println("The service " + CAD.getServiceName() + " exists but it is not started.");
            }
            // bCADRunning goes into data only when the CAD parameters were complete; otherwise
            // data gets neither tcpport nor bCADRunning.
            data.put("bCADRunning",bCADRunning);
            
        }
        else
        {
            System.out.println("isNodeConfigured(): Error getting service parameters for Remote Client Agent Service");
            if(       null == CAD.getServiceName() )   { System.out.println("isNodeConfigured() Cad Service Name is not set.");}
            if(       null == CAD.getNodeName()    )   { System.out.println("isNodeConfigured() Cad Node Name is not set.");}
            if(       null == CAD.getOptionsFile() )   { System.out.println("isNodeConfigured() Cad Option File is null");}
            if(       null == CAD.getPartnerName() )   { System.out.println("isNodeConfigured() Cad Partner Name is not set.");}
        }
        
        if(type.equals(DMNODE))
        {
            // The scheduler needs only a service name, node name and options file; no partner is
            // checked for it.
            if(       null != sched.getServiceName() && null != sched.getNodeName() && null != sched.getOptionsFile() )
            {
                bSchedInstalled = true;                
            }
            else
            {
                System.out.println("isNodeConfigured(): Error getting service parameters for Client Scheduler Service");
                if(      null == sched.getServiceName() )    { System.out.println("isNodeConfigured() Schedule Service Name is not set.");}
                if(      null == sched.getNodeName()    )    { System.out.println("isNodeConfigured() Schedule Node Name is not set.");}
                if(      null == sched.getOptionsFile() )    { System.out.println("isNodeConfigured() Schedule Option File is null");}
            }
        }
        
        // The agent must have all four parameters, like the CAD, and its option file must pass
        // validateDsmOptFile against the same server address and port.
        if(null != agent.getServiceName() && null != agent.getNodeName() && null != agent.getOptionsFile() && null != agent.getPartnerName())
        {
            result = validateDsmOptFile(agent.getOptionsFile(), agent.getNodeName(), serverHLA, serverLLA);
            if((Boolean)result.get("status") == true)
            {
                bAgentOptFileValid = true;
            }
        }
        else
        {
            System.out.println("isNodeConfigured(): Error getting service parameters for Remote Client Agent Service");
            if(      null == agent.getServiceName()   )     { System.out.println("isNodeConfigured() Agent Service Name is not set.");}
            if(      null == agent.getNodeName()      )     { System.out.println("isNodeConfigured() Agent Node Name is not set.");}
            if(      null == agent.getOptionsFile()   )     { System.out.println("isNodeConfigured() Agent Option File is null");}
            if(      null == agent.getPartnerName()   )     { System.out.println("isNodeConfigured() Agent Partner Name is not set.");}
        }
        
        // The flags for valid option files are set only when the partner names were non-null, so
        // the && order keeps the equalsIgnoreCase calls away from null. Both services must name
        // this node exactly, and each must list the other as its partner, ignoring case: a CAD
        // partner of "TSM Agent - DM1" must equal the agent's service name.
        if(   (bCADOptFileValid == true) 
           && (bAgentOptFileValid == true)
           && (nodeName.equals(CAD.getNodeName())   == true)   
           && (nodeName.equals(agent.getNodeName()) == true)
           && (CAD.getPartnerName().equalsIgnoreCase(agent.getServiceName()) == true)
           && (agent.getPartnerName().equalsIgnoreCase(CAD.getServiceName()) == true)  )
        {
            // DMNODE needs an installed scheduler; MPNODE needs a running CAD, and bSchedInstalled
            // is false for it because only DMNODE sets it. Any other type is never reported as
            // configured.
            if( (type.equals(DMNODE)) && (bSchedInstalled == true) )
            {
                configured = true;
            }
            else if( (type.equals(MPNODE)) && (bSchedInstalled == false) && (bCADRunning == true) )
            {
                configured = true;
            }
        }
        System.out.println("isNodeConfigured() " + nodeName + " configured: " + configured);
        
		return configured;
	}

	/**
	 * Removes "/client/ba/bin" from the install path, e.g. "/opt/tivoli/tsm/client/ba/bin/"
	 * becomes "/opt/tivoli/tsm/"; a path without that segment comes back unchanged.
	 */
	private static String getBAclientRoot()
    {
        String BAclientPath = getBAclientPath();
        String Path = BAclientPath.replace("/client/ba/bin","");
        return Path;
    }

	/**
	 * Windows uses .opt and every other system .sys; the first answer is kept for the life of the
	 * process.
	 */
	private static String getOptFileExtension() {
		String result = null;
		if(optFileExtension == null) {
			if (isWindows())
				result = ".opt";
			else
				result = ".sys";
			optFileExtension = result;
		} else {
			result = optFileExtension;
		}
		return result;
	}
	
	/**
	 * On Windows option files sit in the client install folder; elsewhere they go under a fixed
	 * subfolder of the client root, which is created on first use.
	 */
	private static String getOptFilePath() {
		String result = null;
		if(optFileFilePath == null) {
			if (isWindows()) {
				result = ConfigUtils.getBAclientPath();
			} else {
				String path = ConfigUtils.getBAclientRoot() + "/tdpvmware/common/webserver/usr/servers/veProfile/resources/frapifiles";
				File directory = new File(path);
				if (!directory.exists()) {
					try {
						// Only a SecurityException makes this method return null, and that null is
						// not cached, so the next call tries again.
						directory.mkdirs();
					} catch (SecurityException se) {
						se.printStackTrace();
						return null;
					} 
                }
				result = path;
			}
			optFileFilePath = result;
		} else {
			result = optFileFilePath;
		}
		return result;
	}
	
    /**
     * Returns the cached install path, or finds it: on Windows from the Path value of the backup
     * client registry key, on Linux from the dsmutil getSPLocation command with a default folder
     * as fallback. Only the Linux branch stores what it finds.
     */
    public static String getBAclientPath()
	{
		String tsmClientPath = null;
		if (clientInstallPath == null) {
			if(isWindows()) {
				RunExternCMD runner = new RunExternCMD();
				runner.goCmdCommand("reg query HKLM\\Software\\IBM\\ADSM\\CurrentVersion\\BackupClient /v Path", true);
				// The value is taken from the reg query output with getLastPart on a four-space
				// separator; a trailing backslash is then stripped, so e.g. "C:\Client\" becomes
				// "C:\Client" and callers add their own separator.
				tsmClientPath = runner.getLastPart("    ");
				if (tsmClientPath != null) {
					if (tsmClientPath.endsWith("\\")) {
						tsmClientPath = tsmClientPath.substring(0, tsmClientPath.length() - 1);
					}
				}
			} else {
				DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
                JSONObject json = new JSONObject();
                json = dsmcutillnx.runDsmUtilCommand("getSPLocation");
                // A failed getSPLocation falls back to the default folder, which keeps its
                // trailing slash.
                if (((Boolean) json.get("status")) == true) {
					clientInstallPath = (String) json.get("cmdres");
			    } else {
					String defaultPath = "/opt/tivoli/tsm/client/ba/bin/";
					clientInstallPath = defaultPath;
				}
				System.out.println("Linux: Install path " + clientInstallPath);
				tsmClientPath = clientInstallPath;
			}
		} else {
			tsmClientPath = clientInstallPath;
		}
		return tsmClientPath;
	}
    
    public JSONObject getWinBAclientPathAndVersion()
    {
        JSONObject jsonObj = new JSONObject();
        String tsmClientPath = getBAclientPath();
        String[] tsmVersion = null;
        jsonObj.put(TSMCLIENTPATH,tsmClientPath);
        
        if(isWindows())
        {
            RunExternCMD runner = new RunExternCMD();
            runner.goCmdCommand("reg query HKLM\\Software\\IBM\\ADSM\\CurrentVersion\\BackupClient /v PtfLevel", true);
            if(runner.getResult().indexOf("ERROR:") == -1 && runner.getLastPart("    ")!= null)
            {
                tsmVersion = runner.getLastPart("    ").split("\\.");
                jsonObj.put(TSMCLIENTVER,tsmVersion);
            }
        }
        
        return jsonObj;
    }
	
	/**
	 * Get the B/A Client version from the Windows Registry or, on Linux, from dsmutil
	 * 
	 * @param  none
	 * @return             String array containing result of command
	 */
	public String[] getBAclientVersion()
    {
        String[] tsmVersion = null;

        // On Windows the result stays null unless the PtfLevel query output has no "ERROR:" and a
        // value can be extracted.
        if(isWindows())
        {
            RunExternCMD runner = new RunExternCMD();
            runner.goCmdCommand("reg query HKLM\\Software\\IBM\\ADSM\\CurrentVersion\\BackupClient /v PtfLevel", true);
            if(runner.getResult().indexOf("ERROR:") == -1 && runner.getLastPart("    ")!= null)
            {
                tsmVersion = runner.getLastPart("    ").split("\\.");
            }
        }
		else
		{
			DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
			JSONObject json = new JSONObject();
			// On Linux the version comes from the dsmutil getSPVersion command; a failed command
			// leaves the result null.
			json = dsmcutillnx.runDsmUtilCommand("getSPVersion");
			if (((Boolean) json.get("status")) == true)
			{
				// The third part may carry trailing text after a space; keep only the level
				String cmdRes = (String) json.get("cmdres");
				tsmVersion = cmdRes.split("\\.");
				if(tsmVersion[2] != null)
				{
					// For example "8.1.11 text" splits into "8", "1" and "11 text", and the third
					// part is trimmed and cut at its first space to "11".
					String[] temp = tsmVersion[2].trim().split(" ");
					tsmVersion[2] = temp[0];
				}
			}
		}
        
        return tsmVersion;
    }
	
	   /**
     * Are we ready to Re-Install Services - tsm versions and files
     * 
     * @param  none
     * @return             boolean if services can be re-installed
     */
    public Boolean canInstallServices()
    {
        String[] tsmVersion = null;
        String tsmPath = null;
        Boolean bReady = false;
        
        if(isWindows())
        {
            tsmVersion = getBAclientVersion();
            tsmPath = getBAclientPath();
            // Every version part is compared separately with the CONFIG_ constants and every
            // listed Windows executable and DLL must exist in the install folder. A non-numeric
            // part makes Integer.parseInt throw a NumberFormatException out of this method.
            if(    ( null != tsmVersion )   &&   ( tsmVersion.length >= 3 ) 
                && ( null != tsmPath )
                && ( Integer.parseInt(tsmVersion[0]) >= CONFIG_VERSION )
                && ( Integer.parseInt(tsmVersion[1]) >= CONFIG_RELEASE  )
                && ( Integer.parseInt(tsmVersion[2]) >= CONFIG_LEVEL    )
                && ( new File(tsmPath + "\\dsmcutil.exe").exists()      )
                && ( new File(tsmPath + "\\dsmcutilDLL.dll").exists()   )
                && ( new File(tsmPath + "\\dsmagent.exe").exists()      )
                && ( new File(tsmPath + "\\dsmcad.exe").exists()      ) 
                && ( new File(tsmPath + "\\dsmc.exe"  ).exists()      ) 
                && ( new File(tsmPath + "\\dsmcsvc.exe"  ).exists()      )
                )
            { 
                 bReady = true; 
            }
        } else {
			tsmVersion = getBAclientVersion();
            tsmPath = getBAclientPath();
            // The Linux check uses executables without extensions, joined with File.separator, and
            // requires dsmutillnx instead of the Windows dsmcutil files.
            if(    ( null != tsmVersion )   &&   ( tsmVersion.length >= 3 ) 
                && ( null != tsmPath )
                && ( Integer.parseInt(tsmVersion[0]) >= CONFIG_VERSION )
                && ( Integer.parseInt(tsmVersion[1]) >= CONFIG_RELEASE  )
				&& ( Integer.parseInt(tsmVersion[2]) >= CONFIG_LEVEL    )
				&& ( new File(tsmPath + File.separator + "dsmagent").exists()      )
				&& ( new File(tsmPath + File.separator + "dsmcad").exists()      ) 
				&& ( new File(tsmPath + File.separator + "dsmutillnx").exists()   ) 
				&& ( new File(tsmPath + File.separator + "dsmc").exists()   )
                )
            { 
                 bReady = true; 
            }
		}

        return bReady;        
    }
	
   /**
    * Create or update B/A Services
    * 
    * @param  dmNodeName             data mover node name
    * @param  dmPassword   		     data mover password
    * @param  dmOptFile              data mover opt file
    * @param  nodeType               data mover node type
    * @param  httpport        	     http port
    */
   public JSONObject createBAServices(String dmNodeName, String dmPassword, String dmOptFile, String nodeType, String httpport) throws FlrapiException
   {
	   String agentName = new String(AGENT_PREFIX+" - " + dmNodeName);
	   String cadName = new String(CAD_PREFIX+" - " + dmNodeName);
	   String schedName = new String(SCHED_PREFIX+" - " + dmNodeName);
	   JSONObject results = new JSONObject();
	   JSONObject json = new JSONObject();
	   long svcStatus = -1;
	   boolean wasServicePwdUpdated = false;
	   
	   // Passwords are left out of the trace entry; dmPassword is passed only to the service and
	   // password calls.
	   FLRTrace.entry(dmNodeName, dmOptFile, nodeType, httpport);
   
	   // A null install path stops the method with an exception before any service is touched.
	   String tsmClientPath = ConfigUtils.getBAclientPath();
	   if(null == tsmClientPath)
	   {
		   FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
		   throw new FlrapiException("ERROR: tsmClientPath == null");
	   }
	   boolean status = false;
	   
	   // The scheduler is handled only for non-MPNODE types, and created only when queryService
	   // returns a negative status; an existing scheduler, started or not, is left alone.
	   if(!nodeType.equalsIgnoreCase(ConfigUtils.MPNODE)) {
			svcStatus = queryService(schedName, tsmClientPath);
			if(svcStatus < 0 ) {
				results = createSchedService(dmNodeName, dmPassword, dmOptFile, nodeType, httpport);
				// Each create method reports failure by including messageId, so containsKey is the
				// failure test used for all three services.
				status = results.containsKey("messageId");
				if(status) {
					System.out.println("Unable to install schedule service; calling remove: " + schedName);
					// Rollback widens with each step: a scheduler failure removes the scheduler, a
					// CAD failure removes scheduler and CAD, and an agent failure removes all
					// three, before returning the error with its service type.
					removeService(schedName, tsmClientPath);
					json.put("status", false);
					json.put("messageId", results.get("messageId").toString());
					json.put("type", "sched");
					return json;
				}
				// The service name is taken from the result; createSchedService returns the name
				// it installed.
				schedName = results.get("serviceName").toString();
				// Creating any service sets this flag, which skips the separate node password
				// update below.
				wasServicePwdUpdated = true;
			} else {
				System.out.println("Sched service exists. Do nothing.");
			}
		}
   
	   svcStatus = queryService(cadName, tsmClientPath);
	   // Any CAD status other than 0, including stopped, removes both the agent and the CAD and
	   // reinstalls the CAD; the agent is created with the CAD as its partner name.
	   if (svcStatus != 0) {
			System.out.println("We were not able to query the CAD service, lets clean up the services if it exists...");
			removeService(agentName, tsmClientPath);
			removeService(cadName, tsmClientPath);
			System.out.println("CAD and agent services were removed, lets create a new one");
			results = createCADService(dmNodeName, dmPassword, dmOptFile, nodeType, httpport);
			status = results.containsKey("messageId");
			
			if(status) {
				System.out.println("Unable to install cad service; calling remove: " + schedName + " and " + cadName);
				removeService(schedName, tsmClientPath);
				removeService(cadName, tsmClientPath);
				json.put("status", false);
				json.put("messageId", results.get("messageId").toString());
				json.put("type", "cad");
				return json;
			}
			cadName = results.get("serviceName").toString();
			wasServicePwdUpdated = true;
		 } else {
			System.out.println("CAD service is running. Do nothing.");
		}
		
	   // The agent is checked after the CAD step, so an agent removed there is reinstalled here; a
	   // started agent is left alone.
	   svcStatus = queryService(agentName, tsmClientPath);
		if(svcStatus != 0) {
			System.out.println("We were not able to query the agent service, lets clean up the agent services...");
			removeService(agentName, tsmClientPath);
			System.out.println("The agent was cleaned up... lets install it again");
			results = createAgentService(dmNodeName, dmPassword, dmOptFile, nodeType, httpport);
			status = results.containsKey("messageId");
			if(status) {
				System.out.println("Unable to install agent service; calling remove: " + schedName + ", " + cadName + " and " + agentName);
				removeService(schedName, tsmClientPath);
				removeService(cadName, tsmClientPath);
				removeService(agentName, tsmClientPath);
				json.put("status", false);
				json.put("messageId", results.get("messageId").toString());
				json.put("type", "agent");
				return json;
			}
			agentName = results.get("serviceName").toString();
			wasServicePwdUpdated = true;
		 } else {
			System.out.println("Agent service is running. Do nothing.");
		}
		
		// For vmware the vm password is set on the option file after the services exist; a failure
		// is only traced and does not stop the method. hypervisorType must be set, or equals
		// throws a NullPointerException.
		if(hypervisorType.equals("vmware")) {
			results = setDsmcVmPassword(dmOptFile, vCenterUser, vCenterPwd);
			if((Boolean)results.get("status") != true) {
				FLRTrace.trace(Level.ERROR, "Unable to set vCenter info for services: " + schedName + ", " + cadName + " and " + agentName);
			}
		}
		
	   // When no service was created, the node password is set directly for the server named by
	   // _conn; a failure is traced and copies messageId, but the method still ends with status
	   // true.
	   if(wasServicePwdUpdated) {
		   System.out.println("Services for node " + dmNodeName +" were " + "updated");
	   } else {
		   System.out.println("Services for node " + dmNodeName +" were NOT " + "updated");
		   System.out.println("Have to update local password for node " + dmNodeName);
		   
		   json = setDsmcPassword("node", dmOptFile, _conn.getServerName(), dmNodeName, dmPassword);
		   if((Boolean)json.get("status") != true) {
				System.out.println("Password file was NOT updated " + dmNodeName);
				   if (results.containsKey("messageId")) {
					   json.put("messageId", results.get("messageId").toString());
				   }
				   FLRTrace.trace(Level.ERROR, "Unable to set password for node " + dmNodeName + " " + schedName + ", " + cadName + " and " + agentName);
		   } else {
				System.out.println("Password was updated " + dmNodeName);		   
		   }
	   }
	   
	   // The CAD is started whether or not anything was installed, and the start result is not
	   // checked.
	   startService(cadName, tsmClientPath);
	   
		   // The scheduler rule is added first; only when it reports the string "true" are the CAD
		   // and agent rules added, and their results are ignored. This also runs for MPNODE,
		   // which has no scheduler service.
		   results = addFirewallRule("TSM Sched", "dsmsched.exe", tsmClientPath);
		   status = results.get("status").equals("true");
		   if(status) {
			   // Success clears messageId, but the check below puts back a warning returned with
			   // the scheduler rule together with its tsmPath.
			   json.put("messageId", "");
			   addFirewallRule("TSM CAD", "dsmcad.exe", tsmClientPath);
			   addFirewallRule("TSM Agent", "dsmagent.exe", tsmClientPath);
		   }
		   if(results.containsKey("messageId")) {
			   json.put("messageId", results.get("messageId").toString());
			   json.put("tsmPath", results.get("tsmPath").toString());
		   }
		   
		   if (nodeType.equalsIgnoreCase(MPNODE)) {
			   // Make sure the MS iSCSI initiator service is started
			   results = startiSCSI();
			   if(results.containsKey("messageId")) {
				   json.put("iSCSIMmessageId", results.get("messageId").toString());
			   }
		   }

	   // Reaching this point always returns status true with an empty type, even when the
	   // password, start or firewall steps failed.
	   json.put("type", "");
	   json.put("status", true);
	   FLRTrace.exit(json);
	   return json;
   }
   
	/**
	* Remove the B/A Services of a data mover node
	* 
	* @param  dmNodeName             data mover node name
	*/
	public JSONObject removeBAServices(String dmNodeName ) throws FlrapiException
	{
		JSONObject json = new JSONObject();
		String agentName = AGENT_PREFIX+" - " + dmNodeName;
		String cadName = CAD_PREFIX+" - " + dmNodeName;
		String schedName = SCHED_PREFIX+" - " + dmNodeName;
   
		FLRTrace.entry(dmNodeName);
   
		// Like createBAServices, the method throws before removing anything when no install path
		// is found.
		String tsmClientPath = ConfigUtils.getBAclientPath();
		if(null == tsmClientPath)
		{
			FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			throw new FlrapiException("ERROR: tsmClientPath == null");
		}
   
		// Removal results are ignored, so status is true even for services that did not exist; the
		// order is CAD, agent, scheduler.
		removeService(cadName, tsmClientPath);
		removeService(agentName, tsmClientPath);
		removeService(schedName, tsmClientPath);
		json.put("type", "remServices");
		json.put("status", true);
		FLRTrace.exit(json);
		return json;
	}
	
	/**
	* Delete the option file of a data mover node
	* 
	* @param  dmNodeName             data mover node name
	*/
	public JSONObject removeOptFile(String dmNodeName)
	{
		JSONObject json = new JSONObject();
		// The path is the option folder plus "dsm." and the node name, with the platform extension
		// added below, e.g. dsm.DM1.opt on Windows.
		StringBuffer optFileName = new StringBuffer(ConfigUtils.getOptFilePath());
		optFileName.append(File.separator).append("dsm.").append(dmNodeName);
		File optFile = new File(optFileName.toString()+ConfigUtils.getOptFileExtension());
   
		FLRTrace.entry(dmNodeName);
   
		try {
			// staysInFolder rejects node names whose file would resolve outside the option folder;
			// the file is deleted only if it exists, and when nothing is deleted no status key is
			// set.
			if(staysInFolder(ConfigUtils.getOptFilePath(), "dsm." + dmNodeName + ConfigUtils.getOptFileExtension()) && optFile.exists()) {
				// Deletes the file
				optFile.delete();
				json.put("status", true);
			}
		} catch (Exception e) {
			FLRTrace.trace(Level.ERROR, "Unable to delete opt file " + optFileName);
			json.put("status", false);
		} 
		json.put("type", "optfileDelete");
		FLRTrace.exit(json);
		return json;
	}
   
   /**
    * Create the B/A scheduler service
    * 
    * @param  dmNodeName             data mover node name
    * @param  dmPassword   		     data mover password
    * @param  dmOptFile              data mover opt file
    * @param  nodeType               data mover node type
    * @param  httpport        	     http port
    */
   public JSONObject createSchedService(String dmNodeName, String dmPassword, String dmOptFile, String nodeType, String httpport)
   {
	   JSONObject results = new JSONObject();
	   FLRTrace.entry(dmNodeName, dmOptFile, nodeType, httpport);
	   // With no install path the method returns an empty object, with neither status nor
	   // messageId.
	   String tsmPath = ConfigUtils.getBAclientPath();
	   if(null == tsmPath)
	   {
		   FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
		   return results;
	   }
	   String schedName = SCHED_PREFIX+" - " + dmNodeName;
	   System.out.println("Entry. Create " + "sched" + " Service " + schedName);	
	   DSMCUtil dsmcUtil = new DSMCUtil();
	
	   boolean installSvcRc = false;
	   try {
		  // The options file is joined to the install path with a backslash, so dmOptFile is a
		  // bare file name in that folder.
		  String svcOptFileName = tsmPath + "\\" + dmOptFile;
		  String partnerName = "";		
		  // Kind 0 is passed for the scheduler, while createCADService passes 1 and
		  // createAgentService 2; the scheduler gets an empty partner name.
		  installSvcRc = dsmcUtil.InstallSPService (0, schedName, dmNodeName, dmPassword, svcOptFileName, partnerName, httpport, false, false);
		  System.out.println("Install Service " + schedName + " returned " + installSvcRc);
			// For MPNODE the follow-up dsmcutil update command is skipped; other node types run it
			// in the install folder.
			if (nodeType.equalsIgnoreCase(MPNODE)) {
				//Not running below command on MP node
			} else	{
				String udpateSchedCmd = "dsmcutil update sched /name:\"" + schedName + "\"";
				System.out.println("Running command: " + udpateSchedCmd);
				RunExternCMD runner = new RunExternCMD();
				runner.goCmdCommand(udpateSchedCmd, tsmPath, true, "Updating schedule service");
				System.out.println(runner.getResult());
			}
	   } catch(NoSuchMethodError noMethod) { 
		System.out.print("no method error--");
		System.out.print(noMethod.getMessage());
	  } 
	  catch(ExceptionInInitializerError initEx) { 
		 System.out.print("Initializer error--");
		 System.out.print(initEx.getMessage());
	  }
	  catch(OutOfMemoryError noMemEx) { 
		 System.out.print("out of memory exception--");
		 System.out.print(noMemEx.getMessage());
	  } 
	  
	  // Status true carries the service name; false carries messageId GVM1265E, the key that
	  // createBAServices tests.
	  if(installSvcRc) {
			results.put("status", true);
			results.put("serviceName", schedName);
	  } else {
			results.put("status", false);
			results.put("messageId", "GVM1265E");
	  }
	  FLRTrace.exit(results);
	  dsmcUtil = null;
	  System.out.println("Exit. Create " + "sched" + " Service " + schedName + " result " + results);
	  return results;
  }
   
  	/**
 	* Create the B/A client acceptor (CAD) service
 	* 
 	* @param  dmNodeName             data mover node name
 	* @param  dmPassword   		     data mover password
 	* @param  dmOptFile              data mover opt file
 	* @param  nodeType               data mover node type
 	* @param  httpport        	     http port
 	*/
  public JSONObject createCADService(String dmNodeName, String dmPassword, String dmOptFile, String nodeType, String httpport)
  {
 	  JSONObject results = new JSONObject();
 	  FLRTrace.entry(dmNodeName, dmOptFile, nodeType, httpport);
 	  String tsmPath = ConfigUtils.getBAclientPath();
 	  if(null == tsmPath)
 	  {
 		  FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
 		  return results;
 	  }
 	  String schedName = SCHED_PREFIX+" - " + dmNodeName;
 	  String cadName = CAD_PREFIX+" - " + dmNodeName;
 	  System.out.println("Entry. Create " + "CAD" + " Service " + cadName);	
 	  DSMCUtil dsmcUtil = new DSMCUtil();
   
 	  boolean installSvcRc = false;
 	  try {
 		  String partnerName = "";
 		  String svcOptFileName = tsmPath + "\\" + dmOptFile;
 		  // A non-MPNODE CAD gets the scheduler as its partner, and the update command below also
 		  // sets cadschedname and httpport; an MPNODE CAD gets no partner and no update.
 		  if (!nodeType.equalsIgnoreCase(MPNODE)) {
 				partnerName = schedName;
 		  } else {
			  partnerName = "";
		  }
 		  // Kind 1 marks the CAD install; the same option file and HTTP port as the other services
 		  // are used.
 		  installSvcRc = dsmcUtil.InstallSPService (1, cadName, dmNodeName, dmPassword, svcOptFileName, partnerName, httpport, false, true);
		  System.out.println("Install Service " + cadName + " returned " + installSvcRc);
			
		  if (nodeType.equalsIgnoreCase(MPNODE)) {
			  //Not running udpdate command for MP node
			} else	{
			  String udpateCadCmd = "dsmcutil update cad /name:\"" + cadName + "\" /cadschedname:\"" + schedName + "\"" + " /httpport:" + httpport;
			  System.out.println("Running command: " + udpateCadCmd);
			  RunExternCMD runner = new RunExternCMD();
			  runner.goCmdCommand(udpateCadCmd, tsmPath, true, "Updating CAD service");
  			  System.out.println(runner.getResult());
			}
 	  } catch(NoSuchMethodError noMethod) { 
 			System.out.print("no method error--");
 			System.out.print(noMethod.getMessage());
 	  } 
 	  catch(ExceptionInInitializerError initEx) { 
 			 System.out.print("Initializer error--");
 			 System.out.print(initEx.getMessage());
 	  }
 	  catch(OutOfMemoryError noMemEx) { 
 			 System.out.print("out of memory exception--");
 			 System.out.print(noMemEx.getMessage());
 	  } 
 	  
 	  // The result has the same shape as createSchedService, so createBAServices handles all three
 	  // create methods alike.
 	  if(installSvcRc) {
 			results.put("status", true);
 			results.put("serviceName", cadName);
 	  } else {
 			results.put("status", false);
			results.put("messageId", "GVM1265E");
 	  }
 	  FLRTrace.exit(results);
 	  System.out.println("Exit. Create " + "CAD" + " Service " + cadName + " returns " + results);	
 	  dsmcUtil = null;
 	  return results;
   }
 	  
   	/**
 	* Create the B/A remote agent service
 	* 
 	* @param  dmNodeName             data mover node name
 	* @param  dmPassword   		     data mover password
 	* @param  dmOptFile              data mover opt file
 	* @param  nodeType               data mover node type
 	* @param  httpport        	     http port
 	*/
   public JSONObject createAgentService(String dmNodeName, String dmPassword, String dmOptFile, String nodeType, String httpport)
   {
 	  JSONObject results = new JSONObject();
 	  FLRTrace.entry(dmNodeName, dmOptFile, nodeType, httpport);
 	  String tsmPath = ConfigUtils.getBAclientPath();
 	  if(null == tsmPath)
 	  {
 		  FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
 		  return results;
 	  }	   
	  String cadName = CAD_PREFIX+" - " + dmNodeName;
      String agentName = AGENT_PREFIX+" - " + dmNodeName;
	  System.out.println("Entry. Create " + "agent" + " Service " + agentName);	   
	   DSMCUtil dsmcUtil = new DSMCUtil();
   
	   boolean installSvcRc = false;
	   try {
			String svcOptFileName = tsmPath + "\\" + dmOptFile;
			// The agent is installed with kind 2 and the CAD service name as its partner.
			installSvcRc = dsmcUtil.InstallSPService (2, agentName, dmNodeName, dmPassword, svcOptFileName, cadName, httpport, false, false);
			System.out.println("Install Service "+ agentName + " returned " + installSvcRc);
			
			if (nodeType.equalsIgnoreCase(MPNODE)) {
				//Not running below command on MP node
			} else	{
				// The command carries the password, but only the text without it is printed.
				String udpateCadCmd = "dsmcutil update REMOTEAgent /name:\"" + agentName + "\" /password:\"" + dmPassword + "\"";
				System.out.println("Running command: dsmcutil update REMOTEAgent /name:\"" + agentName + "\"");
				RunExternCMD runner = new RunExternCMD();
				runner.goCmdCommand(udpateCadCmd, tsmPath, true, "Updating Remote Agent service");
  				System.out.println(runner.getResult());
			}
	   } catch(NoSuchMethodError noMethod) { 
 			System.out.print("no method error--");
 			System.out.print(noMethod.getMessage());
 	  } 
 	  catch(ExceptionInInitializerError initEx) { 
 			 System.out.print("Initializer error--");
 			 System.out.print(initEx.getMessage());
 	  }
 	  catch(OutOfMemoryError noMemEx) { 
 			 System.out.print("out of memory exception--");
 			 System.out.print(noMemEx.getMessage());
 	  } 
	   
	   // Same result shape as the other create methods; GVM1265E on failure.
	   if(installSvcRc) {
		   results.put("status", true);
		   results.put("serviceName", agentName);
	   } else {
		   results.put("status", false);
			results.put("messageId", "GVM1265E");
	   }
	   dsmcUtil = null;
	   System.out.println(String.format( "Exit. Create %s Service %s results %s", "agent" , agentName, results ));
	   return results;
   }
    
   public static JSONObject startiSCSI() {
	   JSONObject json = new JSONObject();
	   FLRTrace.entry();
   
	   // Non-Windows systems get an empty object. On Windows the MSiSCSI service is set to start
	   // automatically and then started; both command results are ignored, so status is always
	   // true.
	   if (!System.getProperty("os.name").startsWith("Windows")) {
		   return json;
	   }
	
	   RunExternCMD runner = new RunExternCMD();
	   String name = "MSiSCSI";

	   runner.goCmdCommand("sc config "+name + " start=auto");
	   runner.goCmdCommand("net start "+name);

	   json.put("serviceName", name);
	   json.put("status", true);
   
	   FLRTrace.exit(json);
	   return json;
   }
    
   public static JSONObject installService(String name, String command, String path) {
	   // Public form that supplies a default altText for the command runner.
	   return installService(name, command, path, "<Unknown services being installed>");
   }
    
   /**
    * Runs an install command and reads its output. A success line, or "already exists" followed by
    * retries under numbered names until one is free, must be found, and then a password
    * authentication line is needed for status true.
    */
   private static JSONObject installService(String name, String command, String path, String altText) {
	   RunExternCMD runner = new RunExternCMD();
	   JSONObject json = new JSONObject();
	   String msgLine = null;
	   int count = 1;
	   FLRTrace.entry(name, path, altText);
   
	   // Only Windows runs the command; other systems get an empty object.
	   if (!System.getProperty("os.name").startsWith("Windows")) {
		   FLRTrace.exit("Linux OS - not supported.");
		   return json;
	   }
		
	   // A null name runs the command as given, as checkVStorService does; otherwise /name:"..."
	   // is appended to both the command and its alternative text.
	   if(name != null) {
		   runner.goCmdCommand(command+" /name:\""+name+"\"", path, true, altText+" /name:\""+name+"\"");
		   System.out.println("install service 1--"+command+" /name:\""+name+"\" path "+path);
	   } else {
		   runner.goCmdCommand(command, path, true, altText);
		   System.out.println("install service 2--"+command+" path "+path);
	   }
	   System.out.println(runner.getResult());
	   msgLine = runner.getResultLineStartsWith("The service was successfully installed.");
	   if(msgLine == null) {
		   msgLine = runner.getResultLineStartsWith("The specified service already exists");
		   if(msgLine == null) {
				json.put("status", false);
				json.put("serviceName", name);
				json.put("messageId", "GVM1265E");
				FLRTrace.exit(json);
				return json;
		   }
		   
			// The name is taken; retry with a numbered suffix until it is free
			String newName = "";
			// Suffixes count up from 1, giving NAME_1, NAME_2 and so on, with a new runner for
			// each attempt so each check reads only that attempt's output; the loop ends at the
			// first attempt without the "already exists" line.
			do {
				newName = name+"_"+count++;
				runner = new RunExternCMD();
			   runner.goCmdCommand(command+" /name:\""+newName+"\"", path, true, altText+" /name:\""+newName+"\"");
			   System.out.println("install service 3--"+command+" /name:\""+newName+"\"  path "+path);
			   System.out.println(runner.getResult());
			   msgLine = runner.getResultLineStartsWith("The specified service already exists");
			} while(msgLine != null);
			
			// The last attempt must then report a successful install; serviceName carries the
			// suffixed name either way.
			msgLine = runner.getResultLineStartsWith("The service was successfully installed.");
			json.put("serviceName", newName);
			if(msgLine == null) {
				json.put("status", false);
				json.put("messageId", "GVM1265E");
				FLRTrace.exit(json);
			   return json;
		   }
	   } else {
		   json.put("serviceName", name);
	   }
	   
	   // Both paths need this line for status true; after retries the runner checked is the one
	   // from the last attempt.
	   msgLine = runner.getResultLineStartsWith("Password authentication successful.");
	   if(msgLine == null) {
		   json.put("status", false);
		   json.put("messageId", "GVM1265E");
	   } else {
		   json.put("status", true);
	   }
   
	   FLRTrace.exit(json);
	   return json;
   }
    
   private JSONObject removeService(String name, String path) {
	   JSONObject json = new JSONObject();
	   
	   FLRTrace.entry(name, path);
	   
	   DSMCUtil dsmcUtil = new DSMCUtil();
	
	   String msgLine = null;
	   int rc = 0;
	   String err = "";
	
	   boolean removeSvcRc = false;
	   try {
		   // rc and err are passed by value, so they stay 0 and "" here; only the boolean result
		   // is used.
		   removeSvcRc = dsmcUtil.RemoveSPService(name, rc, err);
		   System.out.println("Remove Service returned " + removeSvcRc);
	   } catch(NoSuchMethodError noMethod) { 
 			System.out.print("no method error--");
 			System.out.print(noMethod.getMessage());
 	  } 
 	  catch(ExceptionInInitializerError initEx) { 
 			 System.out.print("Initializer error--");
 			 System.out.print(initEx.getMessage());
 	  }
 	  catch(OutOfMemoryError noMemEx) { 
 			 System.out.print("out of memory exception--");
 			 System.out.print(noMemEx.getMessage());
 	  } 
	   
	   // msgLine only feeds the success trace; failure returns GVM1265E with status false.
	   if(removeSvcRc) {
        	msgLine = "The service " + name + " was successfully removed.";
			json.put("status", true);
			FLRTrace.exit(msgLine);
        } else {
			json.put("messageId", "GVM1265E");
			msgLine = "Failed to remove the service " + name;
			json.put("status", false);
			FLRTrace.exit(json);			
        }
        dsmcUtil = null;
		return json;
   }
   
   private JSONObject startService(String name, String path) {
	   JSONObject json = new JSONObject();
	   DSMCUtil dsmcUtil = new DSMCUtil();

	   FLRTrace.entry(name, path);
	   System.out.println("Attempt to start service " + name + " path " + path);
	   
	   String msgLine = null;
	   int rc = 0;
	   String err = "";
	
	   boolean startSvcRc = false;
	   try {
		   // As in removeService, only the boolean result of StartSPService decides the outcome.
		   startSvcRc = dsmcUtil.StartSPService(name, rc, err);
		   System.out.println("Start Service " + name + " returned " + startSvcRc);
	   } catch(NoSuchMethodError noMethod) { 
 			System.out.print("no method error--");
 			System.out.print(noMethod.getMessage());
 	  } 
 	  catch(ExceptionInInitializerError initEx) { 
 			 System.out.print("Initializer error--");
 			 System.out.print(initEx.getMessage());
 	  }
 	  catch(OutOfMemoryError noMemEx) { 
 			 System.out.print("out of memory exception--");
 			 System.out.print(noMemEx.getMessage());
 	  } 
	   
	   // The failure result carries type "cad"; createBAServices and restartCADService, its
	   // callers here, both start CAD services.
	   if(startSvcRc) {
        	msgLine = "The service was successfully started.";
			json.put("status", true);
			FLRTrace.exit(msgLine);
        } else {
			json.put("messageId", "GVM1265E");
			json.put("type", "cad");
			json.put("status", false);
			FLRTrace.exit(json);			
        }
        dsmcUtil = null;
		return json;
   }
   
   /**
    * Returns status as the strings "true" or "false". It reads the private and public firewall
    * profile states, returns early with warning GVM1267W when both are off, and otherwise adds an
    * inbound rule for the program unless one with the same name exists.
    */
   private static JSONObject addFirewallRule(String serviceName, String exeName, String path) {
		RunExternCMD runner = new RunExternCMD();
		JSONObject json = new JSONObject();
		String msgLine = null;
		boolean bCheckFailed = false;
		FLRTrace.entry(serviceName, exeName, path);
		
		// tsmPath is always put, so createBAServices can copy it when a messageId is present.
		json.put("tsmPath", path);
		
		//Check for firewall status
		runner.goCmdCommand("chcp 437 & netsh advfirewall show private", path);
		
		// A missing State line marks the check as failed, which skips straight to adding the rule;
		// a line ending in OFF means the private profile is off and sets warning GVM1267W.
		msgLine = runner.getResultLineStartsWith("State");
		if(msgLine == null) {
			bCheckFailed = true;
		} else if(msgLine.endsWith("OFF")) {
			json.put("messageId", "GVM1267W");
		}
		
		if( !bCheckFailed ) {
			runner = new RunExternCMD();
			runner.goCmdCommand("chcp 437 & netsh advfirewall show public", path);
			
			msgLine = runner.getResultLineStartsWith("State");
			// With both profiles off the method returns status "true" with the warning and touches
			// no rule; with only the public profile off it sets the warning and goes on.
			if(msgLine != null && msgLine.endsWith("OFF")) {
				if(json.containsKey("messageId")) {
					json.put("status", "true");
					FLRTrace.exit(json);
				   return json;
				}
				json.put("messageId", "GVM1267W");
			}
					
			runner = new RunExternCMD();
			// An output line starting "No rules match the specified criteria." means the rule is
			// missing; msgLine null means a rule with this name exists.
			runner.goCmdCommand("chcp 437 & netsh advfirewall firewall show rule name=\""+serviceName+" inbound rule\"", path);
			msgLine = runner.getResultLineStartsWith("No rules match the specified criteria.");
		}
		// An existing rule ends here with status "true"; a missing rule or a failed state check
		// goes on to add one.
		if(msgLine == null && !bCheckFailed) {
			json.put("status", "true");
		} else {
			//Add firewall rule
			runner.goCmdCommand("chcp 437 & netsh advfirewall firewall add rule name=\""+serviceName+" inbound rule\" dir=in action=allow service=any description=\""+serviceName+" inbound firewall rule\" profile=any protocol=tcp program=\""+path+"\\"+exeName, path);
			
			// The add must print a line starting "Ok."; without it status is "false" with
			// GVM1266E, except after a failed state check, where status is "true" regardless.
			msgLine = runner.getResultLineStartsWith("Ok.");
			if(msgLine == null && !bCheckFailed) {
				json.put("status", "false");
				json.put("messageId", "GVM1266E");
			} else {
				json.put("status", "true");
			}
		}
		
		FLRTrace.exit(json);
		
		return json;
   }
    
    /**
     * Query the status of a service
     * 
     * @param  name     service name
     * @param  path     client install path
     * @return          service status code, negative if the query failed
     */
    public long queryService(String name, String path)
    {
        // Starting at -1 makes a caught Error return a negative status, the same as a failed
        // query.
        long querySvcRc = -1;
        FLRTrace.entry(name, path);
        DSMCUtil dsmcUtil = new DSMCUtil();
        System.out.println("Entry. Query Service " + name);

        int rc = 0;
        String err = "";
        try {
            querySvcRc = dsmcUtil.QuerySPService(name, rc, err);
            System.out.println("Query Service returned " + querySvcRc);
       } catch(NoSuchMethodError noMethod) { 
            System.out.print("no method error--");
            System.out.print(noMethod.getMessage());
      } 
      catch(ExceptionInInitializerError initEx) { 
             System.out.print("Initializer error--");
             System.out.print(initEx.getMessage());
      }
      catch(OutOfMemoryError noMemEx) { 
             System.out.print("out of memory exception--");
             System.out.print(noMemEx.getMessage());
      } 
 
       dsmcUtil = null;

       // Codes 0 to 6 are printed with service state names; createBAServices and checkVStorService
       // install a service when the code is negative, and isNodeConfigured treats only 0 as
       // running.
       switch((int)querySvcRc) {
       case 0:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_STARTED");
    	   break;
       case 1:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_START_PENDING");
    	   break;
       case 2:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_STOPPED");
    	   break;
       case 3:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_STOP_PENDING");
    	   break;
       case 4:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_PAUSED");
    	   break;
       case 5:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_PAUSE_PENDING");
    	   break;
       case 6:
    	   System.out.println("Exit. Query Service " + name + " returned " + querySvcRc + " SERVICE_STATUS_CONTINUE_PENDING");
    	   break;
       default:
           System.out.println("Exit. Query Service " + name + " returned " + querySvcRc);
           break;       
       }
        return querySvcRc;
    }
    
    /**
     * Query the status of a service.
     * 
     * @param  name     service name
     * @param  path     client install path
     * @return service_status ("running" or "unknown") and status code
     */
    public JSONObject queryServiceStatus(String name, String path)
    {
        long querySvcRc = -1;
        JSONObject json = new JSONObject();
        
        FLRTrace.entry(name, path);
        System.out.println("Enter. Query Service " + name);
        DSMCUtil dsmcUtil = new DSMCUtil();

        int rc = 0;
        String err = "";
        try {
            querySvcRc = dsmcUtil.QuerySPService(name, rc, err);
            System.out.println("Query ServiceStatus returned " + querySvcRc);
       } catch(NoSuchMethodError noMethod) { 
            System.out.print("no method error--");
            System.out.print(noMethod.getMessage());
      } 
      catch(ExceptionInInitializerError initEx) { 
             System.out.print("Initializer error--");
             System.out.print(initEx.getMessage());
      }
      catch(OutOfMemoryError noMemEx) { 
             System.out.print("out of memory exception--");
             System.out.print(noMemEx.getMessage());
      } 

       // Only 0 maps to "running"; every other code, including the -1 left by a caught Error, is
       // "unknown", with the raw code under status.
       if(querySvcRc == 0) {
                  json.put("service_status", "running");
       } else {
               json.put("service_status", "unknown");
       }
       
       json.put("status", querySvcRc);
       dsmcUtil = null;

       FLRTrace.exit(json);      
       System.out.println("Exit. Query Service " + name + " returned " + json);
       return json;

    }
    
    
    /**
     * Check with dsmcutil whether a service is started.
     * 
     * @param  name     service name
     * @return true if started, false if not, null if the service was not found
     */
    public Boolean isSPServiceRunning(String name)
    {

    	RunExternCMD runner = new RunExternCMD();
        Boolean running = null;

        String tsmPath = ConfigUtils.getBAclientPath();
        // Reads the text after the first colon of the "Current Status" line, e.g. "Current Status
        // : Started" gives true and any other word false; with no such line the result is null.
        runner.goCmdCommand("dsmcutil query /name:\"" + name + "\"", tsmPath);
        String msgLine = runner.getResultLineStartsWith("Current Status");
        int idx = -1;
        if (msgLine != null) {
            idx = msgLine.indexOf(":");
            msgLine = msgLine.substring((idx+1)).trim();
            if(msgLine.equalsIgnoreCase("Started")) {
                running = true;
            } else {
                running = false;
            }
            System.out.println("The service " + name + " current status is " + msgLine);
        } else {
            System.out.println("Coult not find the service " + name);
        } 
        return running;
    }
    
    public JSONObject checkVStorService(String tsmPath)
    {
        JSONObject json = new JSONObject();
        // The VMWAREtools install runs only when a path is given and the vstor2-mntapi20-shared
        // query is negative; otherwise an empty object is returned.
        if (tsmPath != null && queryService("vstor2-mntapi20-shared", tsmPath) < 0) {
            json = installService(null, "dsmcutil install VMWAREtools", tsmPath);
        }
        return json;
    }
    
    /**
     * createDsmServices creates or updates data mover Windows services
     * 
     * @param  dmNodeName               data mover node name
     * @param  dmPassword               data mover password
     * @param  dmOptFile                data mover opt file
     * @param  tsmServerAddress         local tsm server HLA
     * @param  tsmServerPort            local tsm server LLA
     * @param  dcNodeNames              array of data mover node strings
     * @param  nodeType                 DMNODE or MPNODE
     * @param  httpport                 http port
     * @return result of the operation
     */
    public JSONObject createDsmServices(String dmNodeName, String dmPassword, String dmOptFile, String tsmServerAddress, 
							String tsmServerPort, String[] dcNodeNames, String nodeType, String httpport) throws FlrapiException
    {
		JSONObject result = null;
		String iSCSIMessageId = null;
		FLRTrace.entry(dmNodeName, dmOptFile, tsmServerAddress, tsmServerPort, dcNodeNames, nodeType, httpport);
		try
		{
			// The iSCSI message is saved first because the MPNODE step below may replace result,
			// and it is put back afterwards.
			result = createBAServices(dmNodeName, dmPassword, dmOptFile, nodeType, httpport);
			if (result.containsKey("iSCSIMmessageId")) {
			    iSCSIMessageId = result.get("iSCSIMmessageId").toString();
			}
			if(nodeType.equals(MPNODE)) {
				// For MPNODE with a successful service step and at least one data mover entry, the
				// mount configuration file result becomes the returned result.
				if ( result.get("status").toString().equals("true") && dcNodeNames != null && dcNodeNames.length > 0) {
					result = createMountConfFile(tsmServerAddress, tsmServerPort, dcNodeNames);	
				}
			}
			if (null != iSCSIMessageId) {
			    result.put("iSCSIMmessageId", iSCSIMessageId);
			}
		}
		catch(FlrapiException fae)
		{
			throw fae;
		}
		FLRTrace.exit(result);
		return result;
    }
     
	  /**
	   * Lists node names registered under the client's Nodes registry key, taking each output
	   * line's text after its last backslash; lines without a backslash are skipped.
	   */
	  private ArrayList<String> getLocalNodes() {	
		
		RunExternCMD runner = new RunExternCMD();
		ArrayList<String> nodeList = new ArrayList<String>();
		FLRTrace.entry();

		runner.goCmdCommand("reg query HKLM\\Software\\IBM\\ADSM\\CurrentVersion\\Nodes", true);
        System.out.println(runner.getResult());
		// The output is split on CRLF, the Windows line break.
		String[] result = runner.getResult().split("\\r\\n");
		
		for(String line:result) { 
			//e.g. HKEY_LOCAL_MACHINE\SOFTWARE\IBM\ADSM\CurrentVersion\Nodes\<NODENAME>
		    int x = line.lastIndexOf("\\");
        	if(x != -1) {
        		nodeList.add(line.substring(x+1));
        	} 
        } 
		FLRTrace.exit("nodeList: " + nodeList.toString());
		return nodeList;
    }
   
	public JSONObject createMountConfFile(String tsmServerAddress, String tsmServerPort, String[] dcNodeStrings) {
		final String method = "createMountConfFile";
		JSONObject responseJson = new JSONObject();
		ArrayList<String> nodeList = null;
		FileOutputStream iFileOutStream = null;
		PrintWriter iFileOutputWriter = null;
		boolean bSuccess = true;
		
		FLRTrace.entry(method, tsmServerAddress, tsmServerPort, dcNodeStrings);
		
		// The folder is built under ALLUSERSPROFILE and created if missing; if mkdirs fails, the
		// error names the conf path that would have been written.
		String mountPath = System.getenv("ALLUSERSPROFILE");
		mountPath += "\\Tivoli\\TSM\\RecoveryAgent\\mount";
	    File configPath = new File(mountPath);
		if( !configPath.exists() ) {
			bSuccess = configPath.mkdirs();
		}

		if(!bSuccess) {
	   	 	responseJson.put("status", false);
        	responseJson.put("messageId", "GVM1264E");
        	responseJson.put("optFile", mountPath + "\\RecoveryAgentDMNodes.conf");
		} else {
			File configFile = new File(mountPath + "\\RecoveryAgentDMNodes.conf");
			nodeList = getLocalNodes();

			try {							
				iFileOutStream = new FileOutputStream(configFile);
				iFileOutputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(iFileOutStream)));
				
				int dmCount = 0;
				ArrayList<String> list = new ArrayList<String>();
				// Only entries with a colon are considered; they are numbered in input order. For
				// example entries "dm1:x" and "zz:y" with local node DM1 give the single line
				// DM1=dm1:x and DataMoverCount=1.
				for(String line:dcNodeStrings) {
					int mark = line.indexOf(":");
					if(mark != -1) {
						 // the node name precedes the colon; keep only nodes known locally
						 String key = line.substring(0,mark);
						 if(nodeList.contains(key.toUpperCase())) {
							 dmCount++;
							 list.add("DM" + dmCount + "=" + line);
						 }
					}
				}
				
				// The file holds a [address:port] header, the data mover count and then the
				// numbered entries; the list is collected first so the count can come before the
				// entries.
				iFileOutputWriter.println("[" + tsmServerAddress + ":" + tsmServerPort + "]");
				iFileOutputWriter.println("DataMoverCount=" + dmCount);
			    for(String line:list) {
			    	iFileOutputWriter.println(line);
			    }
			    
			    iFileOutputWriter.flush();
				// The file is rewritten on each call; only a FileNotFoundException on opening it
				// turns into error GVM1264E.
				iFileOutputWriter.close();			
				responseJson.put("status", true);
				responseJson.put("messageId", "");
				responseJson.put("optFile", configFile.getName());
			} catch(FileNotFoundException fnf) {
				responseJson.put("status", false);
				responseJson.put("messageId", "GVM1264E");
				responseJson.put("optFile", configFile.getName());
				FLRTrace.trace(Level.ERROR, "Something went wrong creating " + configFile.getName());
				fnf.printStackTrace();
			}
		}

		FLRTrace.exit(responseJson);
		return responseJson;
	}    
    
    public static String queryServiceForOptFile(String name, String path)
    {
        RunExternCMD runner = new RunExternCMD();
        FLRTrace.entry(name, path);
        runner.goCmdCommand("dsmcutil query /name:\"" + name + "\"", path);
        // Returns the text after the first "=" of the "Options file" line, trimmed, or null when
        // dsmcutil prints no such line.
        String msgLine = runner.getResultLineStartsWith("Options file");
        int idx = -1;
        if (msgLine != null) {
            idx = msgLine.indexOf("=");
            msgLine = msgLine.substring((idx+1)).trim();
        }
        FLRTrace.exit("opt file: " + msgLine);
        return msgLine;
    }
    
    /**
     * Look up in the registry the scheduler service of the given type that belongs to a node
     * 
     * @param  nodeName    node name
     * @param  type        text the service entry must contain
     * @return             service name or null if not found
     */
    public static String findServiceName(String nodeName, String type)
    {
        String serviceName = null;
        FLRTrace.entry(nodeName, type);
        // Scans the scheduler service list in the registry for lines containing both type and
        // REG_SZ; for each candidate it reads the ClientNodeName parameter and returns the first
        // service whose node name matches exactly, case included.
        String output = FlrConfigUtils.readRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\ADSM\\CurrentVersion\\BackupClient\\Scheduler Service", null);
        String[] lines = output.split("\r?\n");
        for (String line : lines) {
            int idx = line.indexOf("REG_SZ");
            if (line.indexOf(type) >= 0 && idx > 0) {
                String name = "";
                String nname = "";
                // The service name is the text before REG_SZ, without the character just before
                // it, trimmed.
                name = line.substring(0, idx - 1).trim();
                output = FlrConfigUtils.readRegistry(String.format("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\%s\\Parameters", name), "ClientNodeName");
                int idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                if (idx2 >= 0) {
                    idx2 += 6;	// skip past "REG_SZ"
                    nname = output.substring(idx2).trim();
                }
                if (nname.equals(nodeName)) {
                    serviceName = name;
                    System.out.println("Service found: " + serviceName);
                    break;
                }
            }
        }
        FLRTrace.exit("serviceName: " + serviceName);
        return serviceName;
    }
    
    public static JSONObject setDsmcPassword(String type, String optFile, String vc, String id, String pw) throws FlrapiException
    {
        FLRTrace.entry(type, optFile, vc, id);
        JSONObject json = new JSONObject();
        boolean setPwdRc = false;
        DSMCUtil dsmcUtil = new DSMCUtil();
        System.out.println("Setting password of type " + type + " for node " + id);
        try {
            // type picks what is passed to setPasswordOfType: "domain" uses kind 11 with
            // LOCALHOST, "vc" and "vm" use kind 4 with the upper-cased vCenter host, so setVMCHost
            // must have been called, and any other type uses kind 0 with vc as the server name.
            if (type.equals("domain")) {
                setPwdRc = dsmcUtil.setPasswordOfType(11, id, pw, "LOCALHOST", optFile, "errMsg", 0);
            } else if (!type.equals("vc") && !type.equals("vm")) {
                System.out.println("Setting password for node " + id + " server: " + vc);
                setPwdRc = dsmcUtil.setPasswordOfType(0, id, pw, vc, optFile, "errMsg", 0);
            } else {
                setPwdRc = dsmcUtil.setPasswordOfType(4, id, pw, vCenter.toUpperCase(), optFile, "errMsg", 0);
            }
            System.out.println("Set password returned " + setPwdRc);
        } catch(NoSuchMethodError noMethod) { 
            System.out.print("no method error--");
            System.out.print(noMethod.getMessage());
        } 
        catch(ExceptionInInitializerError initEx) { 
            System.out.print("Initializer error--");
            System.out.print(initEx.getMessage());
        }
        catch(OutOfMemoryError noMemEx) { 
            System.out.print("out of memory exception--");
            System.out.print(noMemEx.getMessage());
        } 
        
        // Failure returns lastError 137 as a short; as in the service methods, a caught Error ends
        // up on this path.
        if(setPwdRc) {
            json.put("status", true);
        } else {
            json.put("status", false);
            json.put("lastError", (short) 137);
        }
        dsmcUtil = null;
        FLRTrace.exit(json);
        return json;
    }
    
    /**
     * Create the option file of a node, or validate and update an existing one
     * 
     * @param  dcNodeNames       data mover node strings
     * @param  nodeName          node name
     * @param  nodeType          DMNODE or MPNODE
     * @param  tsmServerAddress  tsm server HLA
     * @param  tsmServerPort     tsm server LLA
     * @param  bUpdate           update an existing option file if it is not valid
     * @param  bTaggingMode      tagging mode
     * @param  defaultDMforDC    default data mover for the data center
     * @return result of the operation
     */
    public JSONObject createDsmOptFile(String[] dcNodeNames, String nodeName, String nodeType, String tsmServerAddress,
    		String tsmServerPort, boolean bUpdate, boolean bTaggingMode, String defaultDMforDC) throws FlrapiException
    {
        JSONObject responseJson = null;
        FileOutputStream iFileOutStream = null;
        PrintWriter iFileOutputWriter = null;
        String errorLog = null;
        String schedLog = null;
        String dcNodeName = "";
        String tsmClientPath = null;
        String indent = "";
        FLRTrace.entry(dcNodeName, nodeName, nodeType, tsmServerAddress, tsmServerPort,
                Boolean.valueOf(bUpdate), Boolean.valueOf(bTaggingMode), defaultDMforDC);
        tsmClientPath = ConfigUtils.getBAclientPath();
        if (tsmClientPath == null) {
            FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
            throw new FlrapiException("ERROR: tsmClientPath == null");
        }
        StringBuffer optFileName = new StringBuffer(ConfigUtils.getOptFilePath());
        optFileName.append(File.separator).append("dsm.").append(nodeName);
        File optFile = new File(optFileName.toString() + ConfigUtils.getOptFileExtension());
        // An existing file is validated first; with bUpdate a file that fails validation is
        // rewritten by updateDsmOptFile, and without bUpdate the validation result is returned as
        // is.
        if (optFile.exists()) {
            responseJson = validateDsmOptFile(optFile.getPath(), nodeName, tsmServerAddress, tsmServerPort);
            if (bUpdate) {
                if ((Boolean) responseJson.get("status")) {
                    FLRTrace.trace("Option file '" + optFile.getPath() + "' exists, bUpdate=true, option file found valid.");
                } else {
                    responseJson = updateDsmOptFile(optFile.getPath(), nodeName, tsmServerAddress, tsmServerPort);
                    FLRTrace.trace("Option file '" + optFile.getPath() + "' exists, bUpdate=true, option file was updated.");
                }
            } else {
                FLRTrace.trace("Option file '" + optFile.getName() + "' exists and no bUpdate=false");
            }
        } else {
            // A new file gets the first port from httpPort upward that accepts no local
            // connection; with 1581 in use and 1582 free, HTTPPORT 1582 is written and httpPort
            // becomes 1583.
            while (checkPortInUse(httpPort)) {
                httpPort++;
            }
            // Log names are quoted full paths in the install folder, e.g.
            // "<path>/dsmerror.DM1.log"; a scheduler log is set only for non-MPNODE types.
            errorLog = "\"" + tsmClientPath + File.separator + "dsmerror." + nodeName + ".log\"";
            if (!nodeType.equalsIgnoreCase(MPNODE)) {
                schedLog = "\"" + tsmClientPath + File.separator + "dsmsched." + nodeName + ".log\"";
            }
            try {
                responseJson = new JSONObject();
                iFileOutStream = new FileOutputStream(optFile);
                iFileOutputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(iFileOutStream)));
                // A Linux file is a stanza: a SErvername line with the node name opens it, the
                // options below it are tab-indented, and checkPortInUseLinux may move the port
                // further.
                if (isLinux()) {
                    httpPort = checkPortInUseLinux(httpPort);
                    iFileOutputWriter.println("SErvername\t\t" + nodeName);
                    indent = "\t";
                }
                iFileOutputWriter.println(indent + "NODename\t\t" + nodeName);
                iFileOutputWriter.println(indent + "PASSWORDAccess\t\tgenerate");
                // VMCHost is written only when setVMCHost has supplied a host.
                if (null != vCenter) {
                    iFileOutputWriter.println(indent + "VMCHost\t\t\t" + vCenter);
                }
                // Only non-MPNODE nodes get managed schedule and web client services, which the
                // scheduler and CAD services depend on.
                if (!nodeType.equalsIgnoreCase(MPNODE)) {
                    iFileOutputWriter.println(indent + "MANAGEDServices\t\tschedule webclient");
                }
                iFileOutputWriter.println(indent + "TCPServeraddress\t" + tsmServerAddress);
                iFileOutputWriter.println(indent + "TCPPort\t\t\t" + tsmServerPort);
                // The post-increment writes the current port and leaves httpPort one past it; the
                // result below and createSysAndOptFiles use httpPort - 1 to get the written value.
                iFileOutputWriter.println(indent + "HTTPPORT\t\t" + httpPort++);
                iFileOutputWriter.println(indent + "COMMMethod\t\ttcpip");
                if (isLinux()) {
                    // webPort1 is not advanced after use, so the next file starts probing from its
                    // current value; webPort2 is reset to webPort1 + 100 each time and probed
                    // upward.
                    while (checkPortInUse(webPort1)) {
                        webPort1++;
                    }
                    webPort1 = checkPortInUseLinux(webPort1);
                    webPort2 = webPort1 + 100;
                    while (checkPortInUse(webPort2)) {
                        webPort2++;
                    }
                    webPort2 = checkPortInUseLinux(webPort2);
                    iFileOutputWriter.println(indent + "WEBPorts\t\t" + webPort1 + " " + webPort2);
                }
                iFileOutputWriter.println(indent + "ERRORLOGName\t\t" + errorLog);
                if (!nodeType.equalsIgnoreCase(MPNODE)) {
                    iFileOutputWriter.println(indent + "SCHEDLOGName\t\t" + schedLog);
                }
                iFileOutputWriter.println(" ");
                // hypervisorType must be set here: "vmware" gets performance, transport and disk
                // handling lines, while any other value gets only the parallel and restore
                // settings.
                if (hypervisorType.equals("vmware")) {
                    iFileOutputWriter.println(indent + "*Performance Options");
                    iFileOutputWriter.println(indent + "VMMAXParallel\t\t8");
                    iFileOutputWriter.println(indent + "VMLIMITPERHost\t\t8");
                    iFileOutputWriter.println(indent + "VMLIMITPERDatastore\t\t4");
                    iFileOutputWriter.println(indent + "VMMAXVIRTUALDISKS\t\t8");
                    iFileOutputWriter.println(indent + "VMMAXBACKUPSession\t\t8");
                    iFileOutputWriter.println(" ");
                    iFileOutputWriter.println(indent + "VMMAXRESTORESession\t\t8");
                    iFileOutputWriter.println(indent + "VMMAXRESTOREPARALLELVMS\t\t2");
                    iFileOutputWriter.println(indent + "VMMAXRESTOREPARALLELDISKS\t2");
                    iFileOutputWriter.println(" ");
                    iFileOutputWriter.println(indent + "*Data Mover Transport Options");
                    iFileOutputWriter.println(indent + "*VMVSTORTRANSPORT\t\tsan:hotadd:nbdssl:nbd");
                    iFileOutputWriter.println(" ");
                    iFileOutputWriter.println(indent + "*Continue VM Backup Skipping Unsupported Disk");
                    iFileOutputWriter.println(indent + "*VMSKIPMAXVIRTUALDISK\t\tNO");
                    iFileOutputWriter.println(indent + "*VMPROCESSVMWITHPRDM\t\tNO");
                    iFileOutputWriter.println(indent + "*VMPROCESSVMWITHINDEPENDENT\tNO");
                    iFileOutputWriter.println(" ");
                } else {
                    iFileOutputWriter.println(indent + "VMMAXParallel\t\t8");
                    iFileOutputWriter.println(" ");
                    iFileOutputWriter.println(indent + "VMMAXRESTORESession\t\t8");
                    iFileOutputWriter.println(indent + "VMMAXRESTOREPARALLELVMS\t\t2");
                    iFileOutputWriter.println(indent + "VMMAXRESTOREPARALLELDISKS\t2");
                    iFileOutputWriter.println(" ");
                }
                // Deduplication, compression and the full backup type are written only for a
                // DMNODE with "hyperv" outside tagging mode.
                if (!bTaggingMode && nodeType.equalsIgnoreCase(DMNODE) && hypervisorType.equals("hyperv")) {
                    iFileOutputWriter.println(indent + "DEDUPLication\t\tYES");
                    iFileOutputWriter.println(indent + "COMPRESSIon\t\tYES");
                    iFileOutputWriter.println(indent + "VMBACKUPTYPE\t\tHYPERVFULL");
                }
                if (hypervisorType.equals("vmware")) {
                    // In tagging mode the node is marked as a tagged data mover and, when given,
                    // the default data mover is named; otherwise tagging is set to No.
                    if (bTaggingMode) {
                        iFileOutputWriter.println(indent + "VMTAGDATAMOVER\t\tYes");
                        if (defaultDMforDC != null && !defaultDMforDC.equals("")) {
                            iFileOutputWriter.println(indent + "VMTAGDEFAULTDATAMOVER\t\t" + defaultDMforDC);
                        }
                    } else {
                        iFileOutputWriter.println(indent + "VMTAGDATAMOVER\t\tNo");
                    }
                }
                iFileOutputWriter.println(" ");
                iFileOutputWriter.flush();
                iFileOutputWriter.close();
                responseJson.put("status", true);
                responseJson.put("messageId", "");
                responseJson.put("optFile", optFile.getName());
                // httpport is one less than httpPort because of the post-increment above.
                responseJson.put("httpport", httpPort - 1);
                // On Linux the companion .opt file, the sys stanza and the firewall setup must
                // also succeed, or the result turns into GVM1264E although the file is already
                // written.
                if (isLinux() && !createSysAndOptFiles(nodeName, optFileName)) {
                    responseJson.put("status", false);
                    responseJson.put("messageId", "GVM1264E");
                    responseJson.put("optFile", optFile.getName());
                    System.out.println("Something went wrong creating " + optFile.getName());
                }
            } catch(FileNotFoundException fnf) {
                responseJson.put("status", false);
                responseJson.put("messageId", "GVM1264E");
                responseJson.put("optFile", optFile.getName());
                System.out.println("Something went wrong creating " + optFile.getName());
            }
        }
        FLRTrace.exit(responseJson);
        return responseJson;
    }
    
	/**
	 * Asks dsmutil checkPortUsed about inPort; every "." is removed from the reply before parsing,
	 * so text "1.582" gives 1582. A failed command returns inPort unchanged.
	 */
	private int checkPortInUseLinux(int inPort)
	{	   
		int outPort = inPort;
		String[] strOutPort = null;
	   DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
	   JSONObject jsonResult = new JSONObject();
	   Vector <String> vArgs = new Vector <String>();
	   vArgs.add(ConfigUtils.getBAclientPath());
	   vArgs.add(Integer.toString(outPort));
   
	   jsonResult = dsmcutillnx.runDsmUtilCommand("checkPortUsed", vArgs);
	   if (((Boolean) jsonResult.get("status")) == true) {
		   String cmdRes = (String) jsonResult.get("cmdres");
		   strOutPort = cmdRes.split("\\.");
		   String strTemp = String.join("",  strOutPort);
		   outPort = Integer.parseInt(strTemp);
	   }
	   return outPort;
	}

	/**
	 * Returns -1 when the dsmutil getHttpPort command fails; otherwise the reply is parsed as an
	 * integer, and a non-numeric reply throws NumberFormatException.
	 */
	public static int getHttpPortLinux(String nodeName) 
	{
		int httpPort = -1;	   
		DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
		JSONObject jsonResult = new JSONObject();
		Vector <String> vArgs = new Vector <String>();
		String strTemp = null;
		
		vArgs.add(nodeName);
		
		jsonResult = dsmcutillnx.runDsmUtilCommand("getHttpPort", vArgs);
		if (((Boolean) jsonResult.get("status")) == true) {
		    String cmdRes = (String) jsonResult.get("cmdres");
		    strTemp = String.join("",  cmdRes);
			httpPort = Integer.parseInt(strTemp);			
		} 
		return httpPort;
	}
	private boolean createSysAndOptFiles(String nodeName, StringBuffer sysFileName) {
		// sysFileName is the base path built by createDsmOptFile, without extension; the companion
		// .opt holds only the SErvername line and commented trace options, and an existing one is
		// never overwritten.
		File optFile = new File(sysFileName + ".opt");
    	try {
	    	// User specific option file
        	if(!optFile.exists()) {
                FileOutputStream iFileOutStream = new FileOutputStream(optFile);
			    PrintWriter iFileOutputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(iFileOutStream)));
                iFileOutputWriter.println("SErvername\t\t" + nodeName);
                iFileOutputWriter.println(" ");
                iFileOutputWriter.println("*TRACEFILE trace_" + nodeName + ".txt");
                iFileOutputWriter.println("*TRACEFLAG service");
                iFileOutputWriter.println(" ");
                iFileOutputWriter.flush();
                iFileOutputWriter.close();
			}

			DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
			JSONObject jsonResult = new JSONObject();
			Vector <String> vArgs = new Vector <String>();
			vArgs.add(ConfigUtils.getOptFilePath());
			vArgs.add(ConfigUtils.getBAclientPath());
			vArgs.add(nodeName);
		
			// dsmutil createSysFile receives the option folder, install path and node name; a
			// failure ends the method with false before the firewall step.
			jsonResult = dsmcutillnx.runDsmUtilCommand("createSysFile", vArgs);
			if (((Boolean) jsonResult.get("status")) != true) {
					System.out.println("Could not create the sys file for node " + nodeName);
					return false;
			}
        
			//Now just need to add the firewall rule
			vArgs.clear();
			// The firewall setup uses httpPort - 1, the port just written, and the current web
			// ports, so this must run right after createDsmOptFile writes the file and before
			// httpPort changes again.
			vArgs.add(Integer.toString(httpPort-1));
			vArgs.add(Integer.toString(webPort1));
        	vArgs.add(Integer.toString(webPort2));
			jsonResult = dsmcutillnx.runDsmUtilCommand("cadFirewallSetup", vArgs);
			if (((Boolean) jsonResult.get("status")) != true) {
					System.out.println("Could not setup the firewall for node " + nodeName);
					return false;
			}
		} catch(FileNotFoundException fnf) {
			System.out.println("Could not create option file " + optFile.getName());
			fnf.printStackTrace();
			return false;
		}
		return true;
	}
    
	 private boolean checkPortInUse(int port) {
		 FLRTrace.entry(port);
		 try {
			 Socket testSock = new Socket("127.0.0.1", port);
			 testSock.close();
		} catch(Exception e) {
			FLRTrace.trace("port: " + port);
			return false;
		}
 		FLRTrace.exit("port: " + port);
 		return true;
 	}
  

   /**
    * ValidateDsmOpt: validates dsm opt file
    * 
    * @param  fileName  opt file fullname, path, filename
    * @param  nodeName  must match opt file nodename
    * @param  serverHLA must match opt file servername
    * @param  serverLLA must match opt file tcpport
    * @return responseJson contains errors and messages
    */ 
    private JSONObject validateDsmOptFile(String fileName, String nodeName, String serverHLA, String serverLLA)
    {

    	// Needs NOD, TCPS and TCPP values equal, ignoring case, to nodeName, serverHLA and
    	// serverLLA, plus any HTTPPORT line, before status becomes true.
    	FLRTrace.entry(fileName, nodeName, serverHLA, serverLLA);
    	Boolean validNode = false;
    	Boolean validTcps = false;
    	Boolean validTcpp = false;
		Boolean gotHttpport = false;
    	
		File optfile = new File(fileName);
		String httpport = "";
		String tcpserver = "";
		String tcpport = "";
		String nodename = "";
	
		JSONObject responseJson = new JSONObject();
		responseJson.put("status", false);
		
        try {
        	FileInputStream fis = new FileInputStream( optfile );
            BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );
       		String line;
			
			System.out.println("validateDsmOptFile: '" + fileName + "'");
			while ((line = br.readLine()) != null) {
				
				FLRTrace.trace("line '" + line + "'");
				// Tabs become spaces and the line is trimmed, so the indented options of a Linux
				// stanza parse like Windows ones.
				String newLine = line.replaceAll("\t"," ");
				newLine = newLine.trim();
				if(newLine.length() == 0) {
					continue;
				}
				
				StringTokenizer st = new StringTokenizer(newLine," ");
				// Only the second token is kept, so a value with spaces is cut at the first space;
				// the compared values and HTTPPORT are expected as single tokens.
				String option = st.nextToken();
				String value = "";
				if(st.hasMoreTokens()) {
					value = st.nextToken();
				}
				
				FLRTrace.trace("value = '" + value + "'");
		
				// startsWith lets the short prefixes match the full option names; a Linux
				// SErvername line matches none of them.
				if(option.startsWith(OPT_NODENAME)) {
					if(value.equalsIgnoreCase(nodeName)) {
						validNode = true;
						nodename = value;
					}
				}
				else if(option.startsWith(OPT_TCPSERVER)) {
					if(value.equalsIgnoreCase(serverHLA)) {
						validTcps = true;
						tcpserver = value;
					}
				}
				else if(option.startsWith(OPT_TCPPORT)) {
					if(value.equalsIgnoreCase(serverLLA)) { 
						validTcpp = true;
						tcpport = value;
					}
				}
				else if(option.startsWith(OPT_HTTPPORT)) {
					httpport = value;
					gotHttpport = true;
				}
				
				// The first line at which all four have been seen ends the loop with status true;
				// every other line resets status to false and messageId to ERROR, so a file that
				// never gathers all four ends invalid.
				if (validNode && validTcps && validTcpp && gotHttpport) {
					FLRTrace.trace("Option file '" + fileName + "' is verified.");
					responseJson.put("status", true);
					responseJson.put("messageId", "");
					break;
				}
				responseJson.put("status", false);
				responseJson.put("messageId", "ERROR");
				String msg = "nodename=" + nodename + " tcpserver=" + tcpserver + " tcpport=" + tcpport;
				FLRTrace.trace("Option file '" + fileName + "' is not valid. " + msg);
			}
			br.close();
			fis.close();
        } catch(FileNotFoundException ex) {
        	responseJson.put("status", false);
			responseJson.put("messageId", "ERROR");
        	FLRTrace.trace("Option file '" + fileName + "' not found.");
		} catch( IOException ex ) {
	    	responseJson.put("status", false);
			responseJson.put("messageId", "ERROR");
        	FLRTrace.trace("Read option file '" + fileName + "' exception.");
		}
		
		// httpport and tcpport are what was found, or empty strings; tcpport is set only when it
		// matched serverLLA.
		responseJson.put("optFile", optfile.getName());
		responseJson.put("httpport", httpport);
		responseJson.put("tcpport", tcpport);
		FLRTrace.exit(responseJson);
        return responseJson;
	}
	
   /**
    * Replace nodeName serverHLA serverLLA
    * 
    * @param  fileName  opt file fullname, path, filename
    * @param  nodeName  must match opt file nodename
    * @param  serverHLA must match opt file servername
    * @param  serverLLA must match opt file tcpport
    */ 
    private static JSONObject updateDsmOptFile(String fileName, String nodeName, String serverHLA, String serverLLA)
    {

    	// Rewrites the file line by line: NOD, TCPS and TCPP lines are replaced with the given
    	// node, address and port in the standard layout, every other line, blank ones included, is
    	// kept as read, and the HTTPPORT value is only read.
    	FLRTrace.entry(fileName, nodeName, serverHLA, serverLLA);
    	File optfile = new File(fileName);
		JSONObject responseJson = new JSONObject();
		Vector <String> fileContents = new Vector<String>();
		String httpport = null;
		
        try {
        	FileInputStream fis = new FileInputStream( optfile );
          	BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );
       		String line;
			String indent = "";
			
			// On Linux replaced lines get the tab indent used inside a stanza.
			if(ConfigUtils.isLinux()) {
				indent = "\t";
			}
			
			while ((line = br.readLine()) != null) {	
				
				String newLine = line.replaceAll("\t"," ");
				newLine = newLine.trim();
				if(newLine.length() == 0) {
					fileContents.add(line);	
					continue;
				}
				
				StringTokenizer st = new StringTokenizer(newLine," ");
				String option = st.nextToken();

				if(option.startsWith(OPT_NODENAME)) {
						line = indent + "NODename\t\t" + nodeName;
				}
				else if(option.startsWith(OPT_TCPSERVER)) {
						line = indent + "TCPServeraddress\t" + serverHLA;
				}
				else if(option.startsWith(OPT_TCPPORT)) {
						line = indent + "TCPPort\t\t\t" + serverLLA;
				}
				else if(option.startsWith(OPT_HTTPPORT)) {
					httpport = st.nextToken();
				}
				
				fileContents.add(line);	
			}
			// Reading finishes and the reader is closed before the same file is reopened for
			// writing, which truncates it; the kept lines are then written back with the platform
			// line separator.
			br.close();
			fis.close();

			//Write new contents
			FileOutputStream fos = new FileOutputStream(optfile);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			for (String fileContent : fileContents) {
			    bw.write(fileContent);
			    bw.newLine();
			    bw.flush();
			}
			bw.close();
			fos.close();
			responseJson.put("status", true);
			
        } catch(FileNotFoundException ex) {
               	FLRTrace.trace("Option file '" + fileName + "' not found.");
               	responseJson.put("status", false);
               	responseJson.put("messageId", "");
        } catch( IOException ex ) {
            	FLRTrace.trace("Read option file '" + fileName + "' exception.");
	    		responseJson.put("status", false);
    	    	responseJson.put("messageId", "");
        }
    
        // httpport stays null when the file has no HTTPPORT line.
        responseJson.put("optFile", optfile.getName());
        responseJson.put("httpport", httpport);

		FLRTrace.exit(responseJson);
        return responseJson;
    }

	/**
	 * performs various commands to register node, create the option file and services
	 * 
	 * @param  cmd         register node command
	 * @param  nodeType    NODE type
	 * @return             result of the last action performed
	 */
	public JSONObject doNodeAndServicesTasks(String cmd, boolean bCreateSvc, boolean bTaggingMode, String defaultDMforDC,
											String[] dcNodeNames, String nodeName, String password, String nodeType, boolean bRegisterNodeAdmin)
			                                throws FlrapiException
	{
		// Each step replaces json, so the result is that of the last step run, tagged with its
		// action: REGNODE, OPTFILE or SERVICES.
		FLRTrace.entry(cmd);
		JSONObject json = new JSONObject();
		String optFile = null;
		String httpport = null;
		
		try {
			FLRTrace.trace("Attempting to register node " + nodeName);
			// Any exception from registerNode is wrapped in an FlrapiException.
			json = registerNode(cmd, nodeType, nodeName, bRegisterNodeAdmin);
			json.put("action", "REGNODE");
		} catch (Exception e) {
			FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			throw new FlrapiException("ERROR: tsmClientPath == null", e);
		}
        // Server results other than 2099 and 2147 stop here with status false and the registration
        // details.
        if(!json.get("lastSvrMsg").toString().equals("2099") && !json.get("lastSvrMsg").toString().equals("2147"))
		{
            json.put("status", false);
			FLRTrace.exit(json);
			return json;
		}

		if(bCreateSvc && ConfigUtils.isWindows()) {
			try {			
				FLRTrace.trace("Attempting to create options file.");
				// bUpdate is passed as true, so an existing option file that fails validation is
				// rewritten with this connection's server address and port.
				json = this.createDsmOptFile(dcNodeNames, nodeName, nodeType, _conn.getServerAddress(), _conn.getServerPort(), true, bTaggingMode, defaultDMforDC);
				json.put("action", "OPTFILE");			
				optFile = json.get("optFile").toString();
				httpport = json.get("httpport").toString();
			} catch (Exception e) {
				FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
				throw new FlrapiException("ERROR: create or update option file failed.", e);
			}
			
			if (json.get("status").toString().equals("true") && bCreateSvc && ConfigUtils.isWindows()) {
				try {
					FLRTrace.trace("Attempting to create TSM Services.");
					// When canInstallServices refuses, json stays the option file result with
					// action OPTFILE.
					if(this.canInstallServices())
					{
						json = this.createDsmServices(nodeName, password, optFile, _conn.getServerAddress(), 
								 						_conn.getServerPort(), dcNodeNames, nodeType, httpport);
						json.put("action", "SERVICES");
					}
				} catch (Exception e) {
					FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
					throw new FlrapiException("ERROR: create service failed.", e);
				}
			}
			// A false status from the option file or service step gets GVM1268E and the node name.
			if(json.get("status").toString().equals("false")) {
				json.put("messageId", "GVM1268E");
				json.put("nodeName", nodeName);
			}
			FLRTrace.exit(json);
			return json;
		}
		// On non-Windows systems, or without bCreateSvc, the registration result is returned with
		// status true.
		json.put("status", true);
		FLRTrace.exit(json);
		return json;
     }
    
	 public JSONObject registerNode(String cmd, String nodeType, String nodeName, boolean bRegisterNodeAdmin) throws Exception
	 {
		 final String method = "registerNode()";
		 String regAdminCmd = null;
		 String grantAuthCmd = null;
		 FLRTrace.entry(cmd, nodeType);
		 if (this._conn == null) {
            throw new java.lang.NullPointerException("ConfigUtils:" + method + ": TsmConnection is null");
		 }

         // backdel=yes is always added; the other options depend on nodeType, matched ignoring
         // case.
         cmd += " backdel=yes";
         if(nodeType != null && nodeType.length() > 0)
         {
             // VMNODE and VMCLINODE get passexp=0. The server check compares release and level
             // separately, so 6.4.1 gets no local authentication because level 1 is below 3, while
             // 7.1.0 does.
             if(nodeType.equalsIgnoreCase("VMNODE") || nodeType.equalsIgnoreCase(VMCLINODE))
             {
                 cmd += " passexp=0";
				 if (_conn.getVersion() > 6 || 
					 (_conn.getVersion() == 6 && (_conn.getRelease() >= 3) && (_conn.getLevel() >= 3))) {
					//assume that TSM server version >= 6.3.3 supports local authentication for nodes
					cmd += " auth=local sslreq=no";
				 }
			 }
             else if(nodeType.equalsIgnoreCase(DMNODE) || nodeType.equalsIgnoreCase(MPNODE)
							|| nodeType.equalsIgnoreCase(DCNODE) || nodeType.equalsIgnoreCase(OVDC))
             {
                 // Data mover, mount proxy, DCNODE and OVDC nodes get maxnummp=20 forcep=yes
                 // userid=none; with bRegisterNodeAdmin an admin of the same name is prepared with
                 // TEMPPASS and owner authority over the node.
                 cmd += " maxnummp=20 forcep=yes userid=none";
				 
				// Optionally register an admin that owns the node
				if (bRegisterNodeAdmin)	{
					regAdminCmd = "register admin '" + nodeName + "' '" + TEMPPASS + "' passexp=0";
                    grantAuthCmd = "grant authority '" + nodeName + "' classes=node authority=owner node='" + nodeName + "'";
				}
			 }
         }
         JSONObject json = sendCmdToServer(cmd);
         // TEMPPASS is masked before the command text goes into the result.
         cmd = cmd.replace(TEMPPASS,"***");
         json.put("cmd", cmd);
		 
         // Register the node admin only for these server results
         if ((json.get("lastSvrMsg").toString().equals("2060") || json.get("lastSvrMsg").toString().equals("4200")) 
			 && (regAdminCmd != null) && (grantAuthCmd != null)) {
            // Both admin commands go to the server in one batch; their result is nested under
            // regAdmin, with the password masked in cmd1.
            String[] cmds = { regAdminCmd, grantAuthCmd };
			JSONObject jsonTmp = sendCmdToServer(cmds);
			regAdminCmd = regAdminCmd.replace(TEMPPASS,"***");
			jsonTmp.put("cmd1", regAdminCmd);
			jsonTmp.put("cmd2", grantAuthCmd);
			json.put("regAdmin", jsonTmp);
		}
         return json;
     }    

    
    public JSONObject updateNode(String cmd) {
        FLRTrace.entry();
       	// The command is sent as is; only the copy returned in cmd has TEMPPASS masked.
       	JSONObject json = sendCmdToServer(cmd);
        cmd = cmd.replace(TEMPPASS,"***");
        json.put("cmd", cmd);
        FLRTrace.exit(json);
        return json;
    }
    
    public String queryNode(String nodeName)
    {
        String domainName = null;
        // The node name is upper-cased for the lookup; with several rows the last one wins, and
        // with no rows or a null table the result is null.
        String qproxyCmd  = SQL_QUERY_NODE_CMD1 + SqlUtils.sanitizeSqlParam(nodeName.toUpperCase()) + END_SINGLE_QUOTE;
        TsmBaseServerCmds cmd = new TsmBaseServerCmds();
        DsmTableBean dsmTable = cmd.executeCmdTableBean(qproxyCmd, this._conn);
	if (dsmTable != null) {
		Object[][] table = dsmTable.getTable();
		int desc[] = TsmResultsUtils.getColumnDesc(qnodeColIDs, dsmTable);
		for (int i = 1; i < table.length; i++) {
		    domainName = TsmResultsUtils.getColumnValue(table[i], desc[0]);
		}
	}
	return domainName;
    }

     public JSONObject grantProxyNode(String targetNode, String agentNode)
     {
        // Only the target is upper-cased; the agent name goes into the command as given.
        String cmd = "grant proxynode target=" + targetNode.toUpperCase() + " agent=" + agentNode;
        JSONObject result = null;
        result = sendCmdToServer(cmd);
        result.put("cmd", cmd);
        return result;
    }

    // Returns the policy domains defined on the server
    public List <PolicyDomain> getPolicyDomain()
    {
        List<PolicyDomain> pdList = new ArrayList<PolicyDomain>();
        TsmBaseServerCmds cmd = new TsmBaseServerCmds();
        DsmTableBean dsmTable = cmd.executeCmdTableBean(SQL_QUERY_POLDOM_CMD1, this._conn);
	if (dsmTable != null) {
		Object[][] table = dsmTable.getTable();
		int desc[] = TsmResultsUtils.getColumnDesc(qPolicyDomainColIDs, dsmTable);
		for (int i = 1; i < table.length; i++) {
			// Retentions default to 0; when the backup value does not parse both stay 0, and when
			// only the archive value fails the backup value is kept.
			Short backRetention = 0;
			Short archRetention = 0;
			try {
			    backRetention = Short.parseShort(TsmResultsUtils.getColumnValue(table[i], desc[3]));
			    archRetention = Short.parseShort(TsmResultsUtils.getColumnValue(table[i], desc[4]));
			} catch (java.lang.NumberFormatException e) {
			    System.out.println("getPolicyDomain() Invalid retention backRetention=" + TsmResultsUtils.getColumnValue(table[i], desc[3]) + " archRetention=" + TsmResultsUtils.getColumnValue(table[i], desc[4]));
			}
		    // A null management class or description becomes an empty string; the domain name is
		    // passed as read.
		    PolicyDomain domain = new PolicyDomain(TsmResultsUtils.getColumnValue(table[i], desc[0]), 
                                                          TsmResultsUtils.getColumnValue(table[i], desc[1])==null? "" : TsmResultsUtils.getColumnValue(table[i], desc[1]), 
                                                          TsmResultsUtils.getColumnValue(table[i], desc[2])==null? "" : TsmResultsUtils.getColumnValue(table[i], desc[2]), 
							                              backRetention, archRetention);
		    pdList.add(domain);
		}
	}
	return pdList;
    }

	private JSONObject sendCmdToServer(String cmd)
	{
		Object opResult = null;
		// Runs one command through executeAction and converts the command details to a JSON
		// object.
		TsmCommand command = new TsmCommand();
		command.executeAction(cmd, _conn);
		opResult = JSONUtils.formatCmdsDetails(command);
		return (JSONObject) opResult;
	}

	private JSONObject sendCmdToServer(String[] cmds)
	{
		Object opResult = null;
		// Runs the commands in one call to execute, as registerNode does for the admin pair.
		TsmCommand command = new TsmCommand();
		command.execute(cmds, _conn);
		opResult = JSONUtils.formatCmdsDetails(command);
		return (JSONObject) opResult;
	}

	/**
	 * check underlying OS
	 *
	 * @return             true if windows OS
	 */
	public static boolean isWindows()
	{
		boolean result = false;
		String osName = System.getProperty("os.name");
		// Case-insensitive prefix test on os.name; a missing property counts as not Windows.
		if(osName != null && osName.toUpperCase().startsWith("WINDOWS")) {
			result = true;
		}
		return result;
	}
   
	public static boolean isLinux()
	{
		boolean result = false;
		String osName = System.getProperty("os.name");
		// Same test for LINUX; on other systems both isWindows and isLinux are false, and code
		// that checks only isWindows takes its non-Windows path there.
		if(osName != null && osName.toUpperCase().startsWith("LINUX")) {
			result = true;
		}
		return result;
	}
    
    public static boolean isWindows2016OrGreater() {
        boolean bWindows2016OrGreater = false;
        if(isWindows()) {
	        String productName = "";
	        RunExternCMD runner = new RunExternCMD();
	        runner.goCmdCommand("wmic os get Caption /value");
	        // Uses the Caption value after the last "="; only captions containing "Server" and
	        // either 2016 or 2019 return true.
	        productName = runner.getLastPart("=");
	        if(productName.contains("Server") && (productName.contains("2016") || productName.contains("2019")) ) {
	        	bWindows2016OrGreater = true;
	        }
        }
        return bWindows2016OrGreater;
    }
    
    public static String getWindowsProductName() {
        // Non-Windows systems get "LINUX"; on Windows the ProductName registry value is returned.
        String productName = "LINUX";
        if(isWindows()) {
	        RunExternCMD runner = new RunExternCMD();
	        runner.goCmdCommand("reg query \"HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\" /v ProductName", true);
	        productName = runner.getLastPart("    ");
        }
        return productName;
    }

	public static JSONObject setDsmcVmPassword(String optFile, String vcUser, String vcPwd) throws FlrapiException {
		JSONObject json = new JSONObject();
		// Type "vm" makes setDsmcPassword store the password for the upper-cased vCenter host, so
		// setVMCHost must have been called first.
		json = setDsmcPassword("vm", optFile, vCenter, vcUser, vcPwd);
		return json;
	}
	
	public static void setHypervisorType(String type) {
		// These static setters change shared state read by every instance and by later option file
		// and service calls.
		hypervisorType = type;
	}
	
	public static void setVcUser(String user) {
		vCenterUser = user;
	}
	
	public static void setVcPassword(String pwd) {
		vCenterPwd = pwd;
	}

	public static void setVMCHost(String host) {
		vCenter = host;
	}
	
	/**
	 * Builds [prefix_]hostname_HV_TGT[_suffix] upper-cased, e.g. ("esx1", "p", "") gives
	 * P_ESX1_HV_TGT; prefix and suffix must be non-null.
	 */
	public static String getTargetNodeName(String hostname, String prefix, String suffix) {
	   String name = "";
	   if (!prefix.isEmpty()) {
		   name = prefix + "_";
	   }
	   name += hostname;
	   name += ConfigUtils.HV_TGT;
	   
	   if (!suffix.isEmpty()) {
		   name += ("_");
		   name += suffix;
	   }
					 
	   return name.toUpperCase();
	}

	public JSONObject restartCADService(String nodeName) throws FlrapiException {
		System.out.println("restartCADService() " + nodeName);
		JSONObject json = new JSONObject();
		// The node's CAD is searched under "Client Acceptor Service", then "CAD", and otherwise
		// the default CAD_PREFIX name is used, so cadName is never null after this.
		String cadName = findServiceName(nodeName, "Client Acceptor Service");
		if (cadName == null) {
			cadName = findServiceName(nodeName, "CAD");
		}
		if (cadName == null) {
			//Just use the default
			cadName = ConfigUtils.CAD_PREFIX+" - " + nodeName;
		}
		if (cadName != null) {
			// The static install path cache is refilled when empty; on Windows this is also what
			// stores it.
			if (this.clientInstallPath == null || this.clientInstallPath.isEmpty()) {
				this.clientInstallPath = ConfigUtils.getBAclientPath();
			}
			if(null == clientInstallPath)
			{
				FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
				throw new FlrapiException("ERROR: tsmClientPath == null");
			}
			// Only startService is called; no stop is issued first.
			json = startService(cadName, clientInstallPath);
		}
		System.out.println("restartCADService() exit: " + json.toString());
		return json;
	}

	public JSONObject createBAServicesLinux(String nodeName, String dmPassword, String serverName) throws FlrapiException  {
		FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
		String tsmClientPath = ConfigUtils.getBAclientPath();
		JSONObject responseJson = new JSONObject();
		responseJson.put("status", false);
		if(null == tsmClientPath)
		{
			FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			throw new FlrapiException("ERROR: tsmClientPath == null");
		}
		// The steps run in order and the first failure ends the chain with status false: service
		// file, node password, vCenter password, then serviceSetup.
		responseJson = createBAServiceFileLinux(nodeName, tsmClientPath);
		if ( ((Boolean)responseJson.get("status")) == false )
		{
			FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			System.out.println("ERROR: Failed to create the service file.");
		} else if (passwordUtil.SavePasswordByType(0, nodeName, nodeName, nodeName, dmPassword) == "")  {
				responseJson.put("status", false);
				FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
				System.out.println("ERROR: Could not set node password.");
          }
          else if (passwordUtil.SavePasswordByType(4, vCenterUser, vCenter.toUpperCase(), vCenterPwd) == "") {
                responseJson.put("status", false);
				FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			    System.out.println("ERROR: Could not set vCenter password.");
          } else if (startServiceLinux(nodeName) == false) {
                responseJson.put("status", false);
				FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
			    System.out.println("ERROR: Could not start service.");
        	} else {			
				responseJson.put("type","");
				responseJson.put("status", true);
		}
		return responseJson;
	}

	private boolean startServiceLinux(String nodeName) {
		  DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
		  JSONObject jsonResult = new JSONObject();
		  Vector <String> vArgs = new Vector <String>();
		  vArgs.add(nodeName);
		  
		  // Runs dsmutil serviceSetup with the node name; any status other than true is reported
		  // as false.
		  jsonResult = dsmcutillnx.runDsmUtilCommand("serviceSetup", vArgs);
		  if (((Boolean) jsonResult.get("status")) != true) {
			  System.out.println("Could not start the service for node " + nodeName);
			  return false;
		  }
		  return true;
	}

	private JSONObject createBAServiceFileLinux(String nodeName, String tsmClientPath) 
	{   
		JSONObject responseJson = new JSONObject();
        PrintWriter iFileOutputWriter = null;
		// Without /etc/systemd an init script dsmcad.<node> is written and copied to /etc/init.d;
		// with it, a templated unit dsmcad@.service is written and copied to /etc/systemd/system.
		// Both are first written to the option folder and then copied by dsmutil copyFile.
		File systemdDir = new File("/etc/systemd");
		
		if(!systemdDir.exists()) {	
    		StringBuffer serviceFileName = new StringBuffer(ConfigUtils.getOptFilePath());
    		serviceFileName.append(File.separator).append("dsmcad." + nodeName);
    		File serviceFile = new File(serviceFileName.toString());
    		try { 
        		FileOutputStream iFileOutStream = new FileOutputStream(serviceFile);
			    iFileOutputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(iFileOutStream)));
			    
			    iFileOutputWriter.println("#!/bin/bash");
			    iFileOutputWriter.println("#");
			    iFileOutputWriter.println("# (C) Copyright IBM Corporation 2018");
			    iFileOutputWriter.println("#");
			    iFileOutputWriter.println("# chkconfig: 35 95 5");
			    iFileOutputWriter.println("# description: IBM Spectrum Protect Client Acceptor Daemon");
			    iFileOutputWriter.println("#");
			    iFileOutputWriter.println("### BEGIN INIT INFO");
			    iFileOutputWriter.println("# Provides: dsmcad");
			    iFileOutputWriter.println("# Required-Start: $local_fs $remote_fs $network $syslog");
			    iFileOutputWriter.println("# Required-Stop:");
			    iFileOutputWriter.println("# Default-Start: 3 5");
			    iFileOutputWriter.println("# Default-Stop: 0 1 2 6");
			    iFileOutputWriter.println("# Short-Description: IBM Spectrum Protect Client Acceptor Daemon");
			    iFileOutputWriter.println("# Description: Start dsmcad to enable scheduler and Web GUI.");
			    iFileOutputWriter.println("### END INIT INFO");
			    iFileOutputWriter.println("# SERVERNAME referenced in dsm.$SERVERNAME.opt and dsm.sys");
			    // SERVERNAME is the node name, matching the SErvername stanza and the
			    // dsm.<node>.opt file that the script passes to dsmcad.
			    iFileOutputWriter.println("SERVERNAME=" + nodeName);
			    iFileOutputWriter.println("DSMCAD_DIR=/opt/tivoli/tsm/client/ba/bin");
			    iFileOutputWriter.println("DSMCAD_BIN=$DSMCAD_DIR/dsmcad");
			    iFileOutputWriter.println("OPTION_FILE=$DSMCAD_DIR/dsm.$SERVERNAME.opt");
			    iFileOutputWriter.println("PID_FILE=/var/run/dsmcad-$SERVERNAME.pid");
			    iFileOutputWriter.println("export JAVA_HOME=" + ConfigUtils.getBAclientRoot() + "/tdpvmware/common/jre/jre");
                iFileOutputWriter.println("export LD_LIBRARY_PATH=$DSMCAD_DIR:$JAVA_HOME/lib/amd64/classic");
			    iFileOutputWriter.println("export PATH=$JAVA_HOME/bin:$PATH");
                // The generated createPidFile writes the second pgrep match to the pid file when
                // there is one, otherwise the first.
                iFileOutputWriter.println("createPidFile()");
			    iFileOutputWriter.println("{");
				iFileOutputWriter.println("  pid=`pgrep -f $OPTION_FILE`");
				iFileOutputWriter.println("  pidarr=($pid)");
				iFileOutputWriter.println("    if [ -n \"${pidarr[1]}\" ]");
				iFileOutputWriter.println("    then");
				iFileOutputWriter.println("       echo ${pidarr[1]} > $PID_FILE");
				iFileOutputWriter.println("    else");
				iFileOutputWriter.println("      echo ${pidarr[0]} > $PID_FILE");
				iFileOutputWriter.println("    fi");
                iFileOutputWriter.println("}");
                iFileOutputWriter.println("removePidFile()");
			    iFileOutputWriter.println("{");
                iFileOutputWriter.println("  if [ -f $PID_FILE ]");
                iFileOutputWriter.println("  then");
                iFileOutputWriter.println("    rm -f $PID_FILE");
			    iFileOutputWriter.println("  fi");
				iFileOutputWriter.println("}");
				// The generated isDsmcadRunning returns 1 when a process using this option file
				// exists, so start_ returns without starting a second daemon.
				iFileOutputWriter.println("isDsmcadRunning()");
                iFileOutputWriter.println("{");
				iFileOutputWriter.println("  pid=`pgrep -f $OPTION_FILE`");
				iFileOutputWriter.println("  if [ -n \"$pid\" ]");
				iFileOutputWriter.println("  then");
				iFileOutputWriter.println("    echo \"Already Running, pid $pid\"");
				iFileOutputWriter.println("    return 1;" );
				iFileOutputWriter.println("  fi");
				iFileOutputWriter.println("  return 0;" );
				iFileOutputWriter.println("}");
			    iFileOutputWriter.println("if [ ! -x $DSMCAD_BIN ]");
			    iFileOutputWriter.println("then");
			    iFileOutputWriter.println("  echo \"$DSMCAD_BIN is not installed\"");
			    iFileOutputWriter.println("  if [ \"$1\" = \"stop\" ]");
			    iFileOutputWriter.println("  then");
				iFileOutputWriter.println("    exit 0");
				iFileOutputWriter.println("  else");
				iFileOutputWriter.println("    exit 5");
				iFileOutputWriter.println("  fi");
				iFileOutputWriter.println("fi");
				// Only systems with /etc/redhat-release or /etc/SuSE-release get start, stop and
				// status functions; any other exits with code 2.
				iFileOutputWriter.println("if [ -f /etc/redhat-release ]");
				iFileOutputWriter.println("then");
			    iFileOutputWriter.println("  SYSTEMCTL_SKIP_REDIRECT=1");
			    iFileOutputWriter.println("  . /etc/init.d/functions");
			    iFileOutputWriter.println("  start_()");
				iFileOutputWriter.println("  {");
			 	iFileOutputWriter.println("    echo -n \"Starting dsmcad $SERVERNAME: \"");
			 	iFileOutputWriter.println("    isDsmcadRunning;" );
			 	iFileOutputWriter.println("    dsmcad_running=$?" );
			 	iFileOutputWriter.println("    if  test ${dsmcad_running} -ne 0; then" );
			 	iFileOutputWriter.println("      return 1;" );
			 	iFileOutputWriter.println("    fi" );
				iFileOutputWriter.println("    cd $DSMCAD_DIR");
				iFileOutputWriter.println("    daemon --pidfile $PID_FILE $DSMCAD_BIN -servername=$SERVERNAME -optfile=$OPTION_FILE");
                iFileOutputWriter.println("    createPidFile;");
				iFileOutputWriter.println("    echo");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("  stop_()");
				iFileOutputWriter.println("  {");
				iFileOutputWriter.println("    echo -n \"Stopping dsmcad $SERVERNAME: \"");
				iFileOutputWriter.println("    killproc -p $PID_FILE -d 10");
				iFileOutputWriter.println("    echo");
				iFileOutputWriter.println("    removePidFile;");
				iFileOutputWriter.println("    return $?");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("  status_()");
				iFileOutputWriter.println("  {");
				iFileOutputWriter.println("    echo -n \"Checking dsmcad $SERVERNAME:\"");
				iFileOutputWriter.println("    status -p $PID_FILE");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("elif [ -f /etc/SuSE-release ]");
				iFileOutputWriter.println("then");
				iFileOutputWriter.println("  SYSTEMD_NO_WRAP=1");
				iFileOutputWriter.println("  . /etc/rc.status");
				iFileOutputWriter.println("  rc_reset");
				iFileOutputWriter.println("  export LANG=en_US.UTF-8");
				iFileOutputWriter.println("  export LC_ALL=en_US.UTF-8");
				iFileOutputWriter.println("  start_()");
				iFileOutputWriter.println("  {");
				iFileOutputWriter.println("    echo -n \"Starting dsmcad $SERVERNAME: \"");
			 	iFileOutputWriter.println("    isDsmcadRunning;" );
			 	iFileOutputWriter.println("    dsmcad_running=$?" );
			 	iFileOutputWriter.println("    if  test ${dsmcad_running} -ne 0; then" );
			 	iFileOutputWriter.println("      rc_status -v" );
			 	iFileOutputWriter.println("      exit 1;" );
			 	iFileOutputWriter.println("    fi" );
				iFileOutputWriter.println("    cd $DSMCAD_DIR");
				iFileOutputWriter.println("    startproc -p $PID_FILE $DSMCAD_BIN -servername=$SERVERNAME -optfile=$OPTION_FILE");
				iFileOutputWriter.println("    rc_status -v");
				iFileOutputWriter.println("    createPidFile;");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("  stop_()");
				iFileOutputWriter.println("  {");
				iFileOutputWriter.println("    echo -n \"Stopping dsmcad $SERVERNAME: \"");
				iFileOutputWriter.println("    killproc -p $PID_FILE $DSMCAD_BIN");
				iFileOutputWriter.println("    rc_status -v");
                iFileOutputWriter.println("    removePidFile;");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("  status_()");
				iFileOutputWriter.println("  {");
				iFileOutputWriter.println("    echo -n \"Checking dsmcad $SERVERNAME: \"");
                iFileOutputWriter.println("    checkproc -p $PID_FILE $DSMCAD_BIN");
				iFileOutputWriter.println("    rc_status -v");
				iFileOutputWriter.println("  }");
				iFileOutputWriter.println("else");
				iFileOutputWriter.println("  echo \"This distribution is not supported\"");
				iFileOutputWriter.println("  exit 2");
				iFileOutputWriter.println("fi");
				// The case block maps start, stop, restart (stop, wait 2 seconds, start) and
				// status; any other argument prints the usage text and exits with 1.
				iFileOutputWriter.println("case \"$1\" in");
				iFileOutputWriter.println("  start)");
				iFileOutputWriter.println("    start_");
				iFileOutputWriter.println("  ;;");
				iFileOutputWriter.println("  stop)");
				iFileOutputWriter.println("    stop_");
				iFileOutputWriter.println("  ;;");
			    iFileOutputWriter.println("  restart)");
			    iFileOutputWriter.println("    stop_");
			    iFileOutputWriter.println("    sleep 2");
			    iFileOutputWriter.println("    start_");
			    iFileOutputWriter.println("  ;;");
				iFileOutputWriter.println("  status)");
				iFileOutputWriter.println("    status_");
				iFileOutputWriter.println("  ;;");
				iFileOutputWriter.println("  *)");
			    iFileOutputWriter.println("    echo \"Usage: $0 {start|stop|restart|status}\"");
			    iFileOutputWriter.println("    exit 1");
			    iFileOutputWriter.println("  ;;");
				iFileOutputWriter.println("esac");
			    iFileOutputWriter.flush();
				iFileOutputWriter.close();
			
				DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
				JSONObject jsonResult = new JSONObject();
				Vector <String> vArgs = new Vector <String>();
				vArgs.add(serviceFileName.toString());
				vArgs.add("/etc/init.d/dsmcad." + nodeName);
				jsonResult = dsmcutillnx.runDsmUtilCommand("copyFile", vArgs);
				// Only a successful copy into /etc/init.d gives status true; writing the local
				// file alone is not enough.
				if (((Boolean) jsonResult.get("status")) == true) {
					responseJson.put("status", true);
					responseJson.put("messageId", "");
				} else {
					responseJson.put("status", false);
					responseJson.put("messageId", "GVM1264E");
					responseJson.put("optFile", serviceFile.getName());
					System.out.println("Something went wrong creating " + serviceFile.getName());
				}

			} catch(FileNotFoundException fnf) {
				responseJson.put("status", false);
				responseJson.put("messageId", "GVM1264E");
				responseJson.put("optFile", serviceFile.getName());
				System.out.println("Something went wrong creating " + serviceFile.getName());
				fnf.printStackTrace();
			} 
    	} else {
    		StringBuffer serviceFileName = new StringBuffer(ConfigUtils.getOptFilePath());
    		serviceFileName.append(File.separator).append("dsmcad@.service");
    		File serviceFile = new File(serviceFileName.toString());

    		try { 
        		FileOutputStream iFileOutStream = new FileOutputStream(serviceFile);
			    iFileOutputWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(iFileOutStream)));
			    
			    iFileOutputWriter.println("[Unit]");
			    iFileOutputWriter.println("Description=IBM Spectrum Protect Client dsmcad systemd-style service.");
			    iFileOutputWriter.println("After=local-fs.target network.target network-online.target");
			    iFileOutputWriter.println(" ");
			    iFileOutputWriter.println("[Service]");
			    iFileOutputWriter.println("Type=forking");
				iFileOutputWriter.println("GuessMainPID=no");
				iFileOutputWriter.println("Environment=\"DSM_LOG=" + tsmClientPath + "\""); 
				iFileOutputWriter.println("Environment=\"JAVA_HOME=" + ConfigUtils.getBAclientRoot() + "/tdpvmware/common/jre/jre\""); 
                iFileOutputWriter.println("Environment=\"LD_LIBRARY_PATH=" + tsmClientPath + ":" + ConfigUtils.getBAclientRoot() + "/tdpvmware/common/jre/jre/lib/amd64/classic\"");
				iFileOutputWriter.println("Environment=\"PATH=" + ConfigUtils.getBAclientRoot() + "/tdpvmware/common/jre/jre/bin:/sbin:/usr/sbin:/usr/local/sbin:/root/bin:/usr/local/bin:/usr/bin:/bin\"");

				iFileOutputWriter.println("TimeoutStartSec=30s");
			    // %i is the unit instance, so dsmcad@DM1 starts dsmcad with -servername=DM1 and
			    // the option file dsm.DM1.opt in the install path.
			    iFileOutputWriter.println("ExecStart=/usr/bin/dsmcad -servername=%i -optfile=" + tsmClientPath + "/dsm.%i.opt");
				// After a stop the unit waits while a process whose command name matches the
				// instance is still listed, for at most 11 one-second rounds.
				iFileOutputWriter.println("ExecStopPost=/bin/bash -c 'let cnt=0; while [[ (-n \"$(ps -eo comm | grep %i)\") && ($cnt -le 10) ]]; do let cnt++; sleep 1; done'");
			    iFileOutputWriter.println("RestartSec=60s");
			    // A failed daemon is restarted after 60 seconds.
			    iFileOutputWriter.println("Restart=on-failure");
			    iFileOutputWriter.println(" ");
			    iFileOutputWriter.println("[Install]");
			    iFileOutputWriter.println("WantedBy=multi-user.target");
			    iFileOutputWriter.println(" ");
                iFileOutputWriter.flush();
			    iFileOutputWriter.close();   

				DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
				JSONObject jsonResult = new JSONObject();
				Vector <String> vArgs = new Vector <String>();
				vArgs.add(serviceFileName.toString());
				vArgs.add("/etc/systemd/system/dsmcad@.service");
				jsonResult = dsmcutillnx.runDsmUtilCommand("copyFile", vArgs);
				// As with the init script, status true needs the copy into /etc/systemd/system to
				// succeed.
				if (((Boolean) jsonResult.get("status")) == true) {
					responseJson.put("status", true);
					responseJson.put("messageId", "");
				} else {
					responseJson.put("status", false);
					responseJson.put("messageId", "GVM1264E");
					responseJson.put("optFile", serviceFile.getName());
					System.out.println("Something went wrong creating " + serviceFile.getName());
				}

			} catch(FileNotFoundException fnf) {
				responseJson.put("status", false);
				responseJson.put("messageId", "GVM1264E");
				responseJson.put("optFile", serviceFile.getName());
				System.out.println("Something went wrong creating " + serviceFile.getName());
				fnf.printStackTrace();
			}
		}
		return responseJson;
	}

	// Read a data mover file (log, option or system file)
	public JSONObject handleGetDMInfo(String nodeName, String infoType, int maxSize)
	{
		JSONObject result = new JSONObject();
		result = handleGetDMInfo(nodeName, infoType, maxSize, 0, 0, "");
		return result;
	}
	
	public JSONObject handleGetDMInfo(String nodeName, String infoType, int maxSize, int lines, int startLine)
	{
		JSONObject result = new JSONObject();
		// Same as the six-argument form with the empty string literal as search text.
		result = handleGetDMInfo(nodeName, infoType, maxSize, lines, startLine, "");
		return result;
	}

	public JSONObject handleGetDMInfo(String nodeName, String infoType, int maxSize, int lines, int startLine, String searchString)
	{
		JSONObject result = new JSONObject();
		JSONObject nameRes = new JSONObject();
		boolean bReverseData = false; //line order flag passed to getFileContents
		
		// The path comes from getFilePathAndName; DMDSMSYS reads only the node's stanza of
		// dsm.sys, while every other type goes to getFileContents.
		nameRes = getFilePathAndName(nodeName, infoType);
		
		String fullName = (String) nameRes.get("fullname");
		
		if (infoType.equals("DMDSMSYS")) {
			result = getSysFileContentsByNode(fullName, maxSize, nodeName);
		} else {
			if (infoType.equals("DMDSMOPT")) {
				bReverseData = false;
			}
			// An empty fullname, which getFilePathAndName returns when the file would leave its
			// folder, gives status false.
			if(!fullName.isEmpty()) {
				result = getFileContents(fullName, maxSize, bReverseData, lines, startLine, searchString);
			} else {
				result.put("status", false);
			}
		}		
		return result;
	}

	public JSONObject handleGetDMInfo(String nodeName, String infoType, int maxSize, 
										boolean bReverseData, int lines, 
										Date startTime, Date endTime)
	{
		JSONObject result = new JSONObject();
		JSONObject nameRes = new JSONObject();
		result.put("status", false);
		
		nameRes = getFilePathAndName(nodeName, infoType);
		String fullName = (String) nameRes.get("fullname");
		// Date range variant: without a resolved path the result keeps status false.
		if(!fullName.isEmpty()) {
			result = getFileContentsByDateTime(fullName, maxSize, bReverseData, lines, startTime, endTime);
		}
		return result;
	}

	
	/**
	 * Returns the text around a search match, the whole file, or a block of lines counted from the
	 * end. Status false means the file is missing or unreadable, empty true marks a missing or
	 * zero-length file, and size is false in every branch that sets it.
	 */
	public JSONObject getFileContents(String fileName, int maxSize, boolean bReverseData, int lines, int startLine, String searchString)
	{
		FLRTrace.entry(fileName, maxSize);
		File file = null;
		JSONObject responseJson = new JSONObject();
		responseJson.put("status", false);
		
		try {
			file = new File(fileName);
			responseJson.put("filename", fileName);
			
			if(file.exists()) {
				if (file.length() > 0) {
					String contents = "";
					
					if (searchString != "" )
					{
						JSONObject sectionJson = new JSONObject();
						sectionJson = getFileSectionBySearch(file, maxSize, lines, startLine, bReverseData, searchString);
						if ((String)sectionJson.get("contents") != "") {
							responseJson.put("contents", sectionJson.get("contents"));
							responseJson.put("status", true);
							responseJson.put("size", false);
							responseJson.put("empty", false);
							responseJson.put("linesRead", sectionJson.get("linesRead"));
						}
					}
					else if (lines == 0 && startLine == 0) {
						// A file longer than maxSize with no line range returns status true but no
						// contents.
						if (file.length() > maxSize) {
							responseJson.put("status", true);
							responseJson.put("size", false);
							responseJson.put("empty", false);
						} else {
							Path path = Paths.get(fileName);
							// Files.readAllLines decodes as UTF-8 and throws an IOException on
							// malformed input, which ends in the ERROR result below.
							List<String> lineList = Files.readAllLines(path);
							if (bReverseData)
							{
								java.util.Collections.reverse(lineList);
							}
							ListIterator<String> lineIterator = lineList.listIterator(0);
							while (lineIterator.hasNext())
							{
								// Line breaks are rebuilt as "\n", so a CRLF file comes back with
								// LF only.
								contents += lineIterator.next() + "\n";
							}
							
							responseJson.put("contents", contents);
							responseJson.put("status", true);
							responseJson.put("size", false);
							responseJson.put("empty", false);
							responseJson.put("linesRead", Integer.toString(lineList.size()));
						}						
					} 
					else
					{
						JSONObject sectionJson = new JSONObject();
						// A block counted from the end: up to lines lines after skipping back past
						// startLine line breaks, limited by maxSize.
						sectionJson = getFileSection(file, maxSize, lines, startLine, bReverseData);
						if ((String)sectionJson.get("contents") != "") {
							responseJson.put("contents", sectionJson.get("contents"));
							responseJson.put("status", true);
							responseJson.put("size", false);
							responseJson.put("empty", false);
							responseJson.put("linesRead", sectionJson.get("linesRead"));
						}					
					}				
				} else {
					responseJson.put("status", true);
					responseJson.put("size", false);
					responseJson.put("empty", true);
				}
			} else {
				responseJson.put("status", false);
				responseJson.put("size", false);
				responseJson.put("empty", true);
			}
		} catch(FileNotFoundException ex) {
			responseJson.put("status", false);
			responseJson.put("messageId", "ERROR");
			FLRTrace.trace("File '" + fileName + "' not found.");
		} catch( IOException ex ) {
			responseJson.put("status", false);
			responseJson.put("messageId", "ERROR");
			FLRTrace.trace("Read file '" + fileName + "' exception.");
		}
		
		responseJson.put("optFile", file.getName());
		FLRTrace.exit(responseJson);
		return responseJson;
	}

	public JSONObject getFileContentsByDateTime(String fileName, int maxSize, 
										boolean bReverseData, int lines, 
										Date startTime, Date endTime)
	{
		FLRTrace.entry(fileName, maxSize);
		File file = null;
		JSONObject responseJson = new JSONObject();
		responseJson.put("status", false);
			
		file = new File(fileName);
		responseJson.put("filename", fileName);
		// Same status and empty rules as getFileContents; when no line falls in the range,
		// contents stays the empty string and status stays false.
		if(!file.exists()) {
			responseJson.put("status", false);
			responseJson.put("size", false);
			responseJson.put("empty", true);
		} else if (file.length() <= 0) {
			responseJson.put("status", true);
			responseJson.put("size", false);
			responseJson.put("empty", true);				
		} else {
			JSONObject sectionJson = new JSONObject();
			sectionJson = getFileSectionByDateTime(file, maxSize, bReverseData, lines, startTime, endTime);
			if ((String)sectionJson.get("contents") != "") {
				responseJson.put("contents", sectionJson.get("contents"));
				responseJson.put("status", true);
				responseJson.put("size", false);
				responseJson.put("empty", false);
				responseJson.put("linesRead", sectionJson.get("linesRead"));
			}
		} 
	
		responseJson.put("optFile", file.getName());
		FLRTrace.exit(responseJson);
		return responseJson;
	}
	
	public JSONObject getSysFileContentsByNode(String fileName, int maxSize, String nodeName)
	{
		FLRTrace.entry(fileName, maxSize);
		File file = null;
		JSONObject responseJson = new JSONObject();
		responseJson.put("status", false);
		
		try {
			file = new File(fileName);
			int linesRead = 0;
		
			responseJson.put("filename", fileName);
			if(file.exists()) {
				if (file.length() > 0) {
					// A file over maxSize returns status true with no contents.
					if (file.length() > maxSize) {
						responseJson.put("status", true);
						responseJson.put("size", false);
						responseJson.put("empty", false);
					} else {						
						String contents = "";
						Scanner scanner = new Scanner(file);
						while(scanner.hasNextLine()) {
							String line = scanner.nextLine();
							
							// A stanza starts at a line containing the node name anywhere,
							// case-sensitive, and "servername" in any case; because contains is
							// used, node DM1 also matches a stanza for DM10. The servername line
							// that ends a stanza has already been read by the inner loop, so it is
							// not checked as the start of another.
							if(line.contains(nodeName) && line.toLowerCase().contains("servername")) {
								contents += line + "\n";
								linesRead++;
						
								// collect the node's stanza up to the next servername
								while(scanner.hasNextLine()) {
									line = scanner.nextLine();
									if(line.toLowerCase().contains("servername")) {
										break;
									} 
									contents = contents + line + "\n";
									linesRead++;
								}
							}	
						}
						scanner.close();
						responseJson.put("contents", contents);
						responseJson.put("status", true);
						responseJson.put("size", false);
						responseJson.put("empty", false);
						responseJson.put("linesRead", Integer.toString(linesRead));		
					}
				} else {
					responseJson.put("status", true);
					responseJson.put("size", false);
					responseJson.put("empty", true);
				}
			} else {
				responseJson.put("status", false);
				responseJson.put("size", false);
				responseJson.put("empty", true);
			}
		} catch(FileNotFoundException ex) {
			responseJson.put("status", false);
			responseJson.put("messageId", "ERROR");
			FLRTrace.trace("File '" + fileName + "' not found.");
		} 
		responseJson.put("optFile", file.getName());
		FLRTrace.exit(responseJson);
		return responseJson;
	}	
	
	/**
	 * Reads the file backwards one byte at a time: it first skips back past startLine line breaks,
	 * then collects whole lines until it has lines lines or more than maxSize characters. Each
	 * line keeps its own trailing newline.
	 */
	private JSONObject getFileSection(File file, int maxSize, int lines, int startLine, boolean bReverseData)
	{
		JSONObject sectionJson = new JSONObject();
		sectionJson.put("contents", "");
		sectionJson.put("linesRead", "0");
		
		String contents = "";
		
		RandomAccessFile fileHandler = null;
		try {
			fileHandler = new RandomAccessFile(file, "r");
			// fileLength is the index of the last byte; a newline there is not counted as a break,
			// so a file ending in "\n" gives no empty last line.
			long fileLength = fileHandler.length() - 1;
			long filePointer = fileLength;
			int line = 0;
			int charCount = 0;
			List<Byte> byteList = new ArrayList<Byte>();
			List<String> lineList = new ArrayList<String>();
			
			if (startLine > 0) {
				//get to the start line and then collect data
				while (filePointer != -1) {
					fileHandler.seek(filePointer);
					int readByte = fileHandler.readByte();
					
					if (readByte == 0xA) {
						if (filePointer < fileLength) {
							line = line + 1;
						}
					}								
					// The skip loop stops on the newline that makes the count exceed startLine,
					// and collection starts at that byte.
					if (line > startLine) {
						break;
					}						
					filePointer--;
				}
			}
			
			while (filePointer != -1) {
				fileHandler.seek(filePointer);
				byte readByte = fileHandler.readByte();
								
				// Java precedence reads this as (newline before the last byte) or (first byte
				// reached); at byte 0 the byte is added first, since no newline comes before the
				// first line.
				if(readByte == 0xA && filePointer < fileLength || filePointer == 0) {
					if (filePointer == 0) {
						byteList.add(readByte);
					}
					
					String newLine = convertByteList2String(byteList);
					charCount += newLine.length();
					
					lineList.add(newLine);
					byteList.clear();
					if (filePointer == 0) {
						break;
					}
				}
				// Checked after each completed line and before each byte is kept, so collection
				// stops at exactly lines lines, or as soon as the collected lines exceed maxSize
				// characters; the line that crosses maxSize is kept.
				if (lineList.size() == lines || charCount > maxSize)
				{
					break;
				}
				byteList.add(readByte);
			
				filePointer--;
			}
			
			fileHandler.close();
			
			// Lines were gathered last line first, so they are turned back to file order unless
			// bReverseData keeps the last line first.
			if (!bReverseData)
			{
				java.util.Collections.reverse(lineList);
			}
			
			ListIterator<String> lineIterator = lineList.listIterator(0);
			while (lineIterator.hasNext())
			{
				contents += lineIterator.next();
			}
			
			sectionJson.put("contents", contents);
			sectionJson.put("linesRead", Integer.toString(lineList.size()));
			
			System.out.println("GetFileSection: lines read:" + lineList.size() + " contents.length():" + contents.length());
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return sectionJson;
	}

	/**
	 * Gets the short and full name of a data mover log or option file.
	 *
	 * @param  nodeName    data mover node name
	 * @param  infoType    kind of file
	 * @return             JSONObject with the file names or an error if it fails
	 */
	public JSONObject handleGetDMLog(String nodeName, String infoType)
	{
		JSONObject result = new JSONObject();
		JSONObject nameRes = new JSONObject();
		result.put("contents", "");
		result.put("size", false);
		
		// Only resolves names; status true needs both a short name and a full path, and no file
		// content is read.
		nameRes = getFilePathAndName(nodeName, infoType);
		String fileName = (String) nameRes.get("filename");
		String fullName = (String) nameRes.get("fullname");

		if(!fileName.isEmpty() && !fullName.isEmpty()) { 
			result.put("shortfilename", fileName);
			result.put("filename", fullName);
			result.put("empty", false);
			result.put("status", true);
		} else {
			result.put("empty", true);
			result.put("status", false);
		}
   
		   return result;
	   }
   	
	/**
	 * Like getFileSection, but collection is anchored on the last line containing searchString.
	 * Reading backwards it keeps a rolling window of lines read before the match, then after the
	 * match adds lines until linesToRead in total; without a match it falls back to
	 * getFileSection.
	 */
	private JSONObject getFileSectionBySearch(File file, int maxSize, int lines, int startLine, boolean bReverseData, String searchString)
	{
		JSONObject sectionJson = new JSONObject();
		sectionJson.put("contents", "");
		sectionJson.put("linesRead", "0");
		
		String contents = "";
		// Size of the window of lines kept from before the match.
		int preStartNumber = 10;
		int linesToRead = lines;
		
		RandomAccessFile fileHandler = null;
		try {
			fileHandler = new RandomAccessFile(file, "r");
			long fileLength = fileHandler.length() - 1;
			long filePointer = fileLength;
			int line = 0;
			int charCount = 0;
			List<Byte> byteList = new ArrayList<Byte>();
			List<String> lineList = new ArrayList<String>();
			
			// A line count of 0 means 30 lines.
			if (linesToRead == 0) {
				linesToRead = 30;
			}
			if (startLine > 0) {
				//get to the start line and then collect data
				while (filePointer != -1) {
					fileHandler.seek(filePointer);
					int readByte = fileHandler.readByte();
					
					if (readByte == 0xA) {
						if (filePointer < fileLength) {
							line = line + 1;
						}
					}								
					if (line > startLine) {
						break;
					}						
					filePointer--;
				}
			}
			int preLines = 0;
			boolean bFound = false;
			while (filePointer != -1) {
				fileHandler.seek(filePointer);
				byte readByte = fileHandler.readByte();
				
				if(readByte == 0xA && filePointer < fileLength || filePointer == 0) {
					if (filePointer == 0) {
						byteList.add(readByte);
					}
					
					String newLine = convertByteList2String(byteList);
					byteList.clear();
									
					if (!bFound && newLine.contains(searchString)) {
						bFound = true;
						line = preStartNumber;
					}
					if (bFound) {
						charCount += newLine.length();
						lineList.add(newLine);
					} else {
						// keep only the last few lines before a match
						charCount += newLine.length();
						lineList.add(newLine);
						// preLines counts lines read before the match; from the 11th on, the
						// oldest is dropped, so at most 10 lines that follow the match in the file
						// are kept.
						if (preLines++ >= preStartNumber) {
							charCount -= lineList.get(0).length();
							lineList.remove(0);
						}
					}
					
					if (filePointer == 0) {
						break;
					}
				}
				// The window counts toward the total: with 30 lines and a full window of 10, the
				// match and 19 lines above it are added.
				if (lineList.size() == linesToRead || charCount > maxSize)
				{
					break;
				}
				byteList.add(readByte);
			
				filePointer--;
			}
			
			fileHandler.close();
			
			// Lines are in file order unless bReverseData, as in getFileSection.
			if (bFound) {
			
				if (!bReverseData)
				{
					java.util.Collections.reverse(lineList);
				}
				
				ListIterator<String> lineIterator = lineList.listIterator(0);
				while (lineIterator.hasNext())
				{
					contents += lineIterator.next();
				}
				
				sectionJson.put("contents", contents);
				sectionJson.put("linesRead", Integer.toString(lineList.size()));
				
				System.out.println("getFileSectionBySearch: lines read:" + lineList.size() + " contents.length():" + contents.length());
				return sectionJson;
			} else {
				// Without a match the plain section is returned, using linesToRead so that a 0
				// line count still reads 30 lines.
				sectionJson = getFileSection(file, maxSize, linesToRead, startLine, bReverseData);
				return sectionJson;
			}
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return sectionJson;
	}
	
	/**
	 * Walks backwards like getFileSection, without a start offset. Each completed line's leading
	 * time stamp switches an inRange flag, and only lines read while it is on are kept, so an
	 * undated line follows the state of the dated line below it in the file.
	 */
	private JSONObject getFileSectionByDateTime(File file, int maxChars, 
												boolean bReverseData, int maxLines, 
												Date startTime, Date endTime)
	{
		JSONObject sectionJson = new JSONObject();
		sectionJson.put("contents", "");
		sectionJson.put("linesRead", "0");
		
		String contents = "";
		
		RandomAccessFile fileHandler = null;
		try {
			fileHandler = new RandomAccessFile(file, "r");
			long fileLength = fileHandler.length() - 1;
			long filePointer = fileLength;
			int charCount = 0;
			boolean inRange = false;
			List<Byte> byteList = new ArrayList<Byte>();
			List<String> lineList = new ArrayList<String>();

			// Prepares DFcgNLS.dateTimeFormatter, which lineInTimeRange parses with, so it must
			// run before the loop.
			DFcgNLS.initDateTimeFormatter((byte) 1, (byte) 1);
			
			while (filePointer != -1) {
				fileHandler.seek(filePointer);
				byte readByte = fileHandler.readByte();
								
				if(readByte == 0xA && filePointer < fileLength || filePointer == 0) {
					if (filePointer == 0) {
						byteList.add(readByte);
					}
					
					String newLine = convertByteList2String(byteList);
					byteList.clear();
					//Check to see if line is in date/time range
					int lineInRange = lineInTimeRange(newLine, startTime, endTime);
					switch(lineInRange) {
						case -1:	//line is outside the range
										inRange = false;
										break;
						case 0:		//line has no time stamp, keep the current state
										break;
						case 1:		//line is in proper range, add to collection
										inRange = true;
										break;
					}
					if (inRange) {
						lineList.add(newLine);
						charCount += newLine.length();
					}
					if (filePointer == 0) {
						break;
					}
				}
				// Only kept lines and their characters count toward maxLines and maxChars; lines
				// outside the range do not.
				if (lineList.size() == maxLines || charCount > maxChars)
				{
					break;
				}
				byteList.add(readByte);
			
				filePointer--;
			}
			
			fileHandler.close();
			
			if (!bReverseData)
			{
				java.util.Collections.reverse(lineList);
			}
			
			ListIterator<String> lineIterator = lineList.listIterator(0);
			while (lineIterator.hasNext())
			{
				contents += lineIterator.next();
			}
			
			sectionJson.put("contents", contents);
			sectionJson.put("linesRead", Integer.toString(lineList.size()));
			
			System.out.println("getFileSectionByDateTime: lines read:" + lineList.size() + " contents.length():" + contents.length());
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		
		return sectionJson;
	}
	
	private int lineInTimeRange(String line, Date startTime, Date endTime)
	{
		int inRange = 0;	//not enough information to know
		// Only the first 19 characters, the length of the sample stamp literal, are parsed;
		// shorter lines, or a prefix that does not parse, return 0.
		int dateTimeLen = "09/25/2018 00:17:12".length();
		Date dateTime = null;
		String tmpDate = "";
		
		if (line.length() >= dateTimeLen) {
			tmpDate = line.substring(0, dateTimeLen);
			try {
				dateTime = DFcgNLS.dateTimeFormatter.parse(tmpDate);
				// Start and end are inclusive: a stamp equal to either bound returns 1, and any
				// other parsed stamp outside them returns -1.
				inRange = dateTime.compareTo(startTime) >= 0 && dateTime.compareTo(endTime) <= 0 ? 1 : -1;
			} catch(ParseException e) {
				inRange = 0;
			}
		}		
		return inRange;
	}
	
	private String convertByteList2String(List<Byte> byteList)
	{
		int i = 0;	
		try
		{
			// bytes were collected while reading backwards
			Collections.reverse(byteList);
			// The list is reversed in place, so each caller clears it afterwards, as all callers
			// here do; multi-byte UTF-8 characters survive because the whole byte sequence is back
			// in file order before decoding.
			byte[] outArray = new byte[byteList.size()];
			for (Byte current : byteList)
			{
			    outArray[i++] = current;
			}
			
			String strResult = new String(outArray, "UTF8");
			return strResult;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return null;
	}

	/**
	 * Maps infoType to a file. Error and schedule logs are first looked up in an option file, the
	 * node's for DM types and the default one for BA types, and otherwise get a default name in
	 * the install folder; messages logs come from the logs folder returned by PathConstructor. An
	 * unknown type keeps an empty short name.
	 */
	public JSONObject getFilePathAndName(String nodeName, String infoType) {
   	   JSONObject result = new JSONObject();
   	   
   	   result.put("filename", "");
   	   result.put("fullname", "");
   
   	   String fileName = "";
   	   String fullName = "";
   	   String path = ConfigUtils.getBAclientPath();

   	   if (infoType.equals("DMERRORLOG")) {
   		// The prefix ERRORLOGN matches an ERRORLOGName option; a value found there is used as the
   		// full path as written, without a folder check.
   		fullName = parseOptionFile(nodeName, "ERRORLOGN");		
   		if (fullName.isEmpty()) {
   			fileName = new String("dsmerror." + nodeName + ".log");
   		} 
       } else if (infoType.equals("BAERRORLOG")) {
       	fullName = parseOptionFile("", "ERRORLOGN");
		if (fullName.isEmpty()) {
			fileName = new String("dsmerror.log");
		} 
       } else if (infoType.equals("DMSCHEDLOG")) {
       	fullName = parseOptionFile(nodeName, "SCHEDLOGN");
		if (fullName.isEmpty()) {
			fileName = new String("dsmsched." + nodeName + ".log");
		} 
       } else if (infoType.equals("BASCHEDLOG")) {
       	fullName = parseOptionFile("", "SCHEDLOGN");
		if (fullName.isEmpty()) {
			fileName = new String("dsmsched.log");
		} 
       } else if (infoType.equals("DMDSMSYS") || infoType.equals("BADSMSYS")) {
       	 fileName = new String("dsm.sys");
       } else if (infoType.equals("DMDSMOPT")) {
     	 fileName = new String("dsm." + nodeName + ".opt");
       } else if (infoType.equals("BADSMOPT")) {
       	 fileName = new String("dsm.opt");
       } else if (infoType.equals("DMWEBCLLOG")){
         fileName = new String("dsmwebcl." + nodeName + ".log");
       } else if (infoType.equals("BAWEBCLLOG")) {
         fileName = new String("dsmwebcl.log");
       } else if (infoType.equals("DMMESSAGESLOG") || infoType.equals("BAMESSAGESLOG")) {
		 // Messages logs are taken from PathConstructor.getLibertyLogsDir instead of the client
		 // folder.
		 File logDir = PathConstructor.getLibertyLogsDir();
		 path = logDir.toString();
		 fileName = new String("messages.log");
   	   }
   	   
   	   if (fullName.isEmpty()) {
   		   // A name whose resolved file would leave path clears the short name and leaves fullname
   		   // empty, which the callers treat as not found.
   		   if (staysInFolder(path, fileName)) {
   			   fullName = new String(path + File.separator + fileName);
   		   } else {
   			   fileName = "";
   		   }
   	   }
   	   
   	   // For a full name taken from an option file, the short name is the part after the last
   	   // separator, e.g. C:\logs\dsmerror.DM1.log gives dsmerror.DM1.log.
   	   if (fileName.isEmpty() && !fullName.isEmpty()) {
   		   int index = fullName.lastIndexOf(File.separator);
   		   fileName = fullName.substring(index+1);
   	   }
   	   
   	   result.put("filename", fileName);
   	   result.put("fullname", fullName);
   	   
   	   return result;
	}

	/**
	 * On Linux it reads the node's stanza of dsm.sys; elsewhere it reads dsm.<node>.opt, or
	 * dsm.opt for an empty nodeName. The value is everything after the option's first token,
	 * trimmed and with surrounding double quotes removed, and a missing file or option gives an
	 * empty string.
	 */
	public String parseOptionFile(String nodeName, String option) {
		String path = ConfigUtils.getBAclientPath();
		String value = "";
		
		try {
			if (isLinux()) {
				Scanner sc = new Scanner(new File(path + File.separator + "dsm.sys"));
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					// With an empty nodeName every line contains it, so the first SERVERNAME
					// stanza is read.
					if (line.contains(nodeName) && line.trim().toUpperCase().startsWith("SERVERNAME")) {
						while (sc.hasNextLine()) {
							line = sc.nextLine();
							// The next SERVERNAME line closes the stanza; the outer loop does not
							// check it as a new start.
							if (line.trim().toUpperCase().startsWith("SERVERNAME")) {
								break;
							}

							// Prefix match, so option "ERRORLOGN" matches an ERRORLOGName line;
							// the first matching line with a value wins.
							if (line.trim().toUpperCase().startsWith(option.toUpperCase())) {
								//The value is everything after the option name
								line = line.trim();
								String[] tokens = line.split("\\s+");
								if (tokens.length >= 2) {
									// Everything after the first token is kept, so a value with
									// spaces stays whole, e.g. ERRORLOGName "/tmp/dm 1.log" gives
									// /tmp/dm 1.log once the quotes are removed.
									value = line.substring(tokens[0].length()).trim();
									break;
								}
							}
						}
					}
					
					if (!value.isEmpty()) {
						break;
					}
				}
				sc.close();				
			} else {
				String optFileName = "dsm.opt";
				
				if (!nodeName.isEmpty()) {
					optFileName = "dsm." + nodeName + ".opt";
				}
				// The Windows file name is checked with staysInFolder before it is opened; Linux
				// always reads the fixed dsm.sys.
				if (!staysInFolder(path, optFileName)) {
					return value;
				}
				Scanner sc = new Scanner(new File(path + File.separator + optFileName));
				while (sc.hasNextLine()) {
					String line = sc.nextLine();
					if (!line.trim().toUpperCase().startsWith(option.toUpperCase())) {
						continue;
					}
					//The value is everything after the option name
					line = line.trim();
					String[] tokens = line.split("\\s+");
					if (tokens.length >= 2) {
						value = line.substring(tokens[0].length()).trim();
						break;
					}
				}
				sc.close();
			}
		} catch (FileNotFoundException e) {
		    // A missing file is printed and leaves the empty value.
		    e.printStackTrace();
		}

		if (!value.isEmpty()) {
			//Remove begining and ending quotation marks (") if there are any.
			value = value.replaceAll("^\"|\"$", "");
		}
		
		return value;
	}
	
	/**
	 * Resolves fileName against the absolute, normalized folder and accepts it only if the
	 * normalized result is still under that folder; with folder /a, "../b" becomes /b and fails
	 * while "x/../y" stays. Path.startsWith compares whole name elements, so /ab is not under /a.
	 * A null folder means the current directory, and an invalid path fails.
	 */
	private static boolean staysInFolder(String folder, String fileName) {
		try {
			Path base = Paths.get(folder == null ? "" : folder).toAbsolutePath().normalize();
			Path target = base.resolve(fileName).normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public static boolean isMultiServerEnabled() {
		boolean bExists = false;
		
		// True only when the backup server configuration file named by PathConstructor exists; any
		// exception, such as a null file name, gives false.
		String backupServerXmlFile = PathConstructor.getBackupServerConfigFileName();

	    try {
	    	File xml = new File(backupServerXmlFile);
	    	if ((xml != null) && (xml.exists())) {
	    		bExists = true;
	    	} else {
	    		bExists = false;
	    	}
	    } catch (Exception e) {
	    	bExists = false;
	    }		

	    return bExists;
	}

}
