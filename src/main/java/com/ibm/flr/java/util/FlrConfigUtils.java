package com.ibm.flr.java.util;

import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.api.models.ServiceParameters;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.config.PasswordUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeSet;

import org.apache.logging.log4j.Level;

public class FlrConfigUtils { // FlrConfigUtils
    /** frConfig.props file name */
    public static final String FLR_CONFIG_PROPS_FILE = "frConfig.props";
    /** frConfig.props FR enabled prop name */
    public static final String ENABLE_FLR = "enable_filerestore";
    /** frConfig.props FR enabled on mock MP prop name */
    public static final String ENABLE_MOCK = "enable_mock";
    /** frConfig.props default MP node name prop name */
    public static final String MP_NODENAME = "default_mp_nodename";
    /** frConfig.props default MP address prop name */
    public static final String MP_ADDRESS = "default_mp_address";
    /** frConfig.props default MP httpport prop name */
    public static final String MP_HTTPPORT = "default_mp_httpport";
    /** frConfig.props default DM node name prop name */
    public static final String DM_NODENAME = "default_dm_nodename";
    /** frConfig.props default DM address prop name */
    public static final String DM_ADDRESS = "default_dm_address";
    /** frConfig.props default DM httpport prop name */
    public static final String DM_HTTPPORT = "default_dm_httpport";
    /** frConfig.props contact info prop name */
    public static final String CONTACT_INFO = "contact_info";
    /** frConfig.props enable contact info prop name */
    public static final String ENABLE_CONTACT_INFO = "enable_contact_info";
    /** Scheduler service string for 'Type' field of output of registry query */
    public static final String SCHED_TYPE = "Client Scheduler Service";
    /** registry 'Type' field for scheduler services installed by TSMVE (TSM Sched - schedule-name) */
    public static final String TSM_SCHED_BASE = "TSM Sched - ";
    /** registry 'Type' field for CAD services installed through the GUI (TSM CAD - node-name) */
    public static final String TSM_CAD_BASE = "TSM CAD - ";
    /** registry 'Type' field for agent services installed through the GUI (TSM Agent - node-name) */
    public static final String TSM_AGENT_BASE = "TSM Agent - ";
    /** registry 'Type' field for CAD on Windows */
    public static final String CAD_TYPE = "Client Acceptor Service";
    /** registry 'Type' field for CAD on Linux */
    public static final String CAD_TYPE_SHORT = "CAD";
    /** registry 'Type' field for agent services */
    public static final String AGENT_TYPE = "Remote Client Agent Service";
    /** registry string for http port parameter */
    public static final String HTTPPORT_KEY = "HttpPort";
    /** registry string for node name parameter */
    public static final String CLIENTNODENAME_KEY = "ClientNodeName";
    /** registry string for options file parameter */
    public static final String OPTIONSFILE_KEY = "OptionsFile";
    /** registry string for partner name parameter */
    public static final String PARTNERNAME_KEY = "PartnerName";
    /** registry string for service parameter */
    public static final String SERVICENAME_KEY = "ServiceName";

    public static final String MOUNT_SESSION_TIMEOUT_MINUTES = "mount_session_timeout_minutes";
    public static final String MAXIMUM_MOUNT_POINTS = "maximum_mount_points";
    public static final String BACKUP_INFO_DURATION_HOURS = "backup_info_duration_hours";
    public static final String RESTORE_INFO_DURATION_HOURS = "restore_info_duration_hours";
    public static final String DEFAULT_MOUNT_SESSION_TIMEOUT_MINUTES = "30";
    public static final String DEFAULT_MAXIMUM_MOUNT_POINTS = "2";
    public static final String DEFAULT_RESTORE_INFO_DURATION_HOURS = "48";
    public static final String DEFAULT_BACKUP_INFO_DURATION_HOURS = "48";
    public static final int MAX_MOUNT_SESSION_TIMEOUT_MINUTES = 480;
    public static final int MAX_MAXIMUM_MOUNT_POINTS = 256;
    public static final int MAX_RESTORE_INFO_DURATION_HOURS = 336;
    public static final int MAX_FLR_SESSIONS = 256;

    /** vmcliconfiguration.xml file*/
    public static final String VMCLI_CONFIGURATION_FILE = "vmcliConfiguration.xml";

    //This option decides whether alert message should be listed for backups which failed due to exclusion of backup item.
    public static final String OMIT_EXCLUDED_ITEM = "omit_excluded_item";

    public static final String CAD_REGPATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\ADSM\\CurrentVersion\\BackupClient\\Scheduler Service";
    public static final String SERVICE_REGPATH = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\%s\\Parameters";
    public static final String BASE_SERVICE_REGPATH = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\services\\%s";

    /** registry string for node name parameter */
    public static final String NODENAME_KEY = "ClientNodeName";

    /** registry string for display name parameter */
    public static final String DISPLAYNAME_KEY = "DisplayName";

    //Option for download error logs
    public static final String ENABLE_DOWNLOAD_LOGS = "enable_download_logs";

    //disabled by default
    public static final String DEFAULT_ENABLE_DOWNLOAD_LOGS = "false";

    /**
     * getFLRConfig()
     * <br>
     * Read the file restore configuration file and pass back as json object.
     * @return - json object containing the data
     */
    public static String getFLRConfig() {
        JSONObject json = new JSONObject();
        String configFileName = FlrDirectories.getTsmVmGui() + File.separator
                + FLR_CONFIG_PROPS_FILE;
        Properties props = new Properties();
        FLRTrace.entry();
        try {
            try (FileInputStream propsFile = new FileInputStream(configFileName)) {
                props.load(propsFile);
            }
        } catch (FileNotFoundException ex) {
            props = null;
            json.put("status", true);
            json.put(ENABLE_FLR, false);
            json.put(ENABLE_MOCK, false);
            json.put(MP_NODENAME, "");
            json.put(MP_ADDRESS, "");
            json.put(MP_HTTPPORT, "");
            json.put(DM_NODENAME, "");
            json.put(DM_ADDRESS, "");
            json.put(DM_HTTPPORT, "");
            json.put(CONTACT_INFO, "");
            json.put(ENABLE_CONTACT_INFO, false);
            json.put(ENABLE_DOWNLOAD_LOGS, false);
        } catch (IOException ex) {
            props = null;
            json.put("status", false);
            json.put("messages", DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6162E));
            json.put("lastError", (short) 6428);
        }
        if (props != null) {
            json.put("status", true);
            json.put(ENABLE_FLR, Boolean.valueOf(
                    props.getProperty(ENABLE_FLR)).booleanValue());
            json.put(ENABLE_MOCK, Boolean.valueOf(
                    props.getProperty(ENABLE_MOCK)).booleanValue());
            json.put(ENABLE_CONTACT_INFO, Boolean.valueOf(
                    props.getProperty(ENABLE_CONTACT_INFO)).booleanValue());
            String temp = props.getProperty(MP_NODENAME);
            if (null != temp) {
                json.put(MP_NODENAME, temp.trim());
            }
            temp = props.getProperty(MP_ADDRESS);
            if (null != temp) {
                json.put(MP_ADDRESS, temp.trim());
            }
            temp = props.getProperty(MP_HTTPPORT);
            if (null != temp) {
                json.put(MP_HTTPPORT, temp.trim());
            }
            temp = props.getProperty(DM_NODENAME);
            if (null != temp) {
                json.put(DM_NODENAME, temp.trim());
            }
            temp = props.getProperty(DM_ADDRESS);
            if (null != temp) {
                json.put(DM_ADDRESS, temp.trim());
            }
            temp = props.getProperty(DM_HTTPPORT);
            if (null != temp) {
                json.put(DM_HTTPPORT, temp.trim());
            }
            temp = props.getProperty(CONTACT_INFO);
            if (null != temp) {
                json.put(CONTACT_INFO, temp.trim());
            }
            temp = props.getProperty(MOUNT_SESSION_TIMEOUT_MINUTES,
                    DEFAULT_MOUNT_SESSION_TIMEOUT_MINUTES);
            if (null != temp) {
                json.put(MOUNT_SESSION_TIMEOUT_MINUTES, temp.trim());
            }
            temp = props.getProperty(MAXIMUM_MOUNT_POINTS,
                    DEFAULT_MAXIMUM_MOUNT_POINTS);
            if (null != temp) {
                json.put(MAXIMUM_MOUNT_POINTS, temp.trim());
            }
            temp = props.getProperty(RESTORE_INFO_DURATION_HOURS,
                    DEFAULT_RESTORE_INFO_DURATION_HOURS);
            if (null != temp) {
                json.put(RESTORE_INFO_DURATION_HOURS, temp.trim());
            }
            temp = props.getProperty(BACKUP_INFO_DURATION_HOURS,
                    DEFAULT_BACKUP_INFO_DURATION_HOURS);
            if (null != temp) {
                json.put(BACKUP_INFO_DURATION_HOURS, temp.trim());
            }
            temp = props.getProperty(ENABLE_DOWNLOAD_LOGS, DEFAULT_ENABLE_DOWNLOAD_LOGS);
            if (null != temp) {
                json.put(ENABLE_DOWNLOAD_LOGS, Boolean.valueOf(
                        props.getProperty(ENABLE_DOWNLOAD_LOGS)).booleanValue());
            }
            temp = props.getProperty(OMIT_EXCLUDED_ITEM, "false");
            if (null != temp) {
                json.put(OMIT_EXCLUDED_ITEM, Boolean.valueOf(
                        props.getProperty(OMIT_EXCLUDED_ITEM)).booleanValue());
            }
        }

        FLRTrace.exit(json);
        return json.toString();
    }

    /**
     * setFLRConfig()
     * <br>
     * Set the data in the file restore configuration file.
     * @param bEnable     - enable/disable file restore
     * @param bHasWindowsMP  - has windows media agent
     * @param mpNode  - media agent node name
     * @param mpAddress  - media agent address (IP address or host name)
     * @return json object indicating success/failure
     */
    public static JSONObject setFLRConfig(Boolean bEnable, Boolean bHasWindowsMP,
            String dmNode, String dmAddress, // values from incoming parameters
            String mpNode, String mpAddress, String contactInfo, Boolean bEnableContactInfo, // values from incoming parameters
            String domainId, String domainPw) { // values from incoming parameters
        FLRTrace.entry(new Object[]{bEnable, bHasWindowsMP, dmNode, mpNode, mpAddress, domainId});
        JSONObject json = new JSONObject();
        String configFileName = FlrDirectories.getTsmVmGui() + File.separator
                + FLR_CONFIG_PROPS_FILE;
        Properties props = new Properties() {
            // to sort the file in a fixed order
            private static final long serialVersionUID = 1L;
            @Override
            public synchronized Enumeration<Object> keys() {
                return Collections.enumeration(new TreeSet<>(super.keySet()));
            }
        };
        Properties existingProps = new Properties();
        String options = ENABLE_FLR + ", "
                + ENABLE_CONTACT_INFO + ", "
                + CONTACT_INFO + ", "
                + MP_NODENAME + ", "
                + MP_ADDRESS + ", "
                + DM_NODENAME + " & "
                + DM_ADDRESS;
        String comment = DFcgNLS.nlmessage(DFcgNLSMsgs.GVM6163T, new Object[]{options});
        System.out.println("Enter setFLRConfig() bEnable=" + (bEnable? "true" : "false") +
                " dmNode=" + dmNode + " mpNode=" + mpNode + " mpAddress=" + mpAddress +
                " bEnableContactInfo=" + (bEnableContactInfo? "true" : "false") +
                " domainId=" + domainId + " domainPw=***");
        props.setProperty(ENABLE_FLR, bEnable.toString());
        props.setProperty(ENABLE_CONTACT_INFO, bEnableContactInfo.toString());
        if (dmNode != null && !dmNode.isEmpty()) {
            props.setProperty(DM_NODENAME, dmNode.trim());
        } else {
            props.setProperty(DM_NODENAME, "");
        }
        if (dmAddress != null) {
            props.setProperty(DM_ADDRESS, dmAddress.trim().toUpperCase());
        } else {
            props.setProperty(DM_ADDRESS, "");
        }
        if (mpNode != null && bEnable) {
            props.setProperty(MP_NODENAME, mpNode.trim());
        } else {
            props.setProperty(MP_NODENAME, "");
        }
        if (mpAddress != null && bEnable) {
            props.setProperty(MP_ADDRESS, mpAddress.trim().toUpperCase());
        } else {
            props.setProperty(MP_ADDRESS, "");
        }
        if (contactInfo != null) {
            props.setProperty(CONTACT_INFO, contactInfo.trim());
        } else {
            props.setProperty(CONTACT_INFO, "");
        }
        try {
            try (FileInputStream propsFile = new FileInputStream(configFileName)) {
                existingProps.load(propsFile);
            }
        } catch (FileNotFoundException ex) {
            System.out.println("file restore config file not found");
            existingProps = null;
        } catch (IOException ex) {
            existingProps = null;
            System.out.println("Exception reading file restore config file");
            FLRTrace.trace("ERROR: Exception reading props " + configFileName);
            FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
        }

        // if we have a pre-existing Properties, try and preserve the 
        // MOUNT_SESSION_TIMEOUT_MINUTES, MAXIMUM_MOUNT_POINTS, 
        // RESTORE_INFO_DURATION_HOURS and BACKUP_INFO_DURATION_HOURS properties, 
        // otherwise set with default value
        if (existingProps != null) {
            String temp = existingProps.getProperty(MOUNT_SESSION_TIMEOUT_MINUTES,
                         DEFAULT_MOUNT_SESSION_TIMEOUT_MINUTES);
            System.out.println("setFLRConfig(): MOUNT_SESSION_TIMEOUT_MINUTES = " + temp);
            props.setProperty(MOUNT_SESSION_TIMEOUT_MINUTES, temp.trim());
            temp = existingProps.getProperty(MAXIMUM_MOUNT_POINTS,
                         DEFAULT_MAXIMUM_MOUNT_POINTS);
            System.out.println("setFLRConfig(): MAXIMUM_MOUNT_POINTS = " + temp);
            props.setProperty(MAXIMUM_MOUNT_POINTS, temp.trim());
            temp = existingProps.getProperty(RESTORE_INFO_DURATION_HOURS,
                         DEFAULT_RESTORE_INFO_DURATION_HOURS);
            System.out.println("setFLRConfig(): RESTORE_INFO_DURATION_HOURS = " + temp);
            props.setProperty(RESTORE_INFO_DURATION_HOURS, temp.trim());
            temp = existingProps.getProperty(BACKUP_INFO_DURATION_HOURS,
                         DEFAULT_BACKUP_INFO_DURATION_HOURS);
            System.out.println("setFLRConfig(): BACKUP_INFO_DURATION_HOURS = " + temp);
            props.setProperty(BACKUP_INFO_DURATION_HOURS, temp.trim());
            temp = existingProps.getProperty(MP_NODENAME, "");
            if (!temp.isEmpty() && null != mpNode && mpNode.trim().isEmpty()) {
                props.setProperty(MP_NODENAME, temp);
            }
            temp = existingProps.getProperty(DM_NODENAME, "");
            if (!temp.isEmpty() && null != dmNode && dmNode.trim().isEmpty()) {
                props.setProperty(DM_NODENAME, temp);
            }
            // adding the omit_excluded_item setting from the file.
            temp = existingProps.getProperty(OMIT_EXCLUDED_ITEM, "");
            if (!temp.isEmpty()) {
                System.out.println("setFLRConfig(): OMIT_EXCLUDED_ITEM = " + temp);
                props.setProperty(OMIT_EXCLUDED_ITEM, temp);
            }
        } else {
            // no backup props exist so set to default values
            props.setProperty(MOUNT_SESSION_TIMEOUT_MINUTES,
                    DEFAULT_MOUNT_SESSION_TIMEOUT_MINUTES);
            props.setProperty(MAXIMUM_MOUNT_POINTS,
                    DEFAULT_MAXIMUM_MOUNT_POINTS);
            props.setProperty(RESTORE_INFO_DURATION_HOURS,
                    DEFAULT_RESTORE_INFO_DURATION_HOURS);
            props.setProperty(BACKUP_INFO_DURATION_HOURS,
                    DEFAULT_BACKUP_INFO_DURATION_HOURS);
        }

        try {
            try (FileOutputStream propsFile = new FileOutputStream(configFileName)) {
                props.store(propsFile, comment);
            }
            json.put("status", true);
        } catch (IOException e) {
            props = null;
            json.put("status", false);
            json.put("messages", DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6160E));
            json.put("lastError", (short) 6429);
            System.out.println("Exception writing file restore config file");
            FLRTrace.trace("ERROR: Exception writing props " + configFileName);
            FLRLog.log(Level.ERROR, Short.valueOf((short) -1));
        }

        // if we have a windows mp then update the dsm.opt file with the domainId/pw
        if (bHasWindowsMP) {
            String optFilename = null;
            String tsmPath = ConfigUtils.getBAclientPath();
            if (tsmPath == null) {
                FLRTrace.trace("ERROR: tsmPath is null.");
            }
            // may not be set up yet
            String cadName = ConfigUtils.findServiceName(mpNode, CAD_TYPE);
            if (cadName == null) {
                cadName = TSM_CAD_BASE + mpNode;
            }
            optFilename = ConfigUtils.queryServiceForOptFile(cadName, tsmPath);
            setHttpPortValuesInRegistry(cadName, optFilename);
            // set the domain id/pw - trim the input
            domainId = domainId.trim();
            domainPw = domainPw.trim();
            if (((Boolean)json.get("status")).booleanValue() &&
                    !domainId.isEmpty() && !domainPw.isEmpty()) {
                // windows... append leading backslash...
                if (domainId.indexOf('\\') == -1) {
                    domainId = '\\' + domainId;
                }
                String adminId = PasswordUtils.getDomainUser();
                if (null != adminId && !adminId.equals(domainId)
                    || !domainPw.isEmpty()) {
                    try {
                        json = ConfigUtils.setDsmcPassword("domain", optFilename,
                                null, domainId, domainPw);
                    } catch (FlrapiException e) {
                        e.printStackTrace();
                        json.put("status", false);
                        json.put("messages", DFcgNLS.nlmessage(DFcgNLSMsgs.MSG_GVM6148E));
                        json.put("lastError", (short) 6430);
                    }
                }
            }
        }
        System.out.println("Exit setFLRConfig() json=" + json);
        FLRTrace.exit(json);
        return json;
    }

    /**
     * findServiceParameter()
     * <br>
     * Find a registry parameter
     * @param nodeName - the current node name
     * @param type - the service type (CAD or agent)
     * @param paramKey - the parameter key
     * @return - the parameter value
     */
    public static String findServiceParameter(String nodeName, String type, String paramKey) {
        String paramVal = null;
        String name = "";
        String nname = "";
        if (ConfigUtils.isWindows()) {
            String output = readRegistry(CAD_REGPATH, null);
            String[] lines = output.split("\r?\n");
            FLRTrace.entry(new Object[]{nodeName, type, paramKey});
            int idx;

            for (String line : lines) {
                if (line.indexOf(type) >= 0) {
                    if ((idx = line.indexOf("REG_SZ")) > 0) {
                        // got one...
                        name = "";
                        nname = "";
                        name = line.substring(0, idx - 1).trim();
                        String path = String.format(SERVICE_REGPATH, name);
                        output = readRegistry(path, CLIENTNODENAME_KEY);
                        int idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            nname = output.substring(idx2).trim();
                        }
                        // is it for the right node?
                        if (nname.equals(nodeName)) {
                            // yes
                            output = readRegistry(path, paramKey);
                            idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                            if (idx2 >= 0) {
                                idx2 += 6;
                                paramVal = output.substring(idx2).trim();
                            }
                            FLRTrace.trace("Service Param found: " + paramVal);
                            break;
                        }
                    }
                }
            }
        } else if (ConfigUtils.isLinux()) {
            // not yet
            FLRTrace.trace("Service Param not found");
        }

        FLRTrace.exit(paramVal);
        return paramVal;
    }
    /**
     * readRegistry()
     * <br>
     * Perform a registry reg query and return a string of the result.
     * @param location - windows registry path to read
     * @param key - value name to query, or null for the whole key
     * @return registry values separated by '\n'.
     */
    public static final String readRegistry(String location, String key) {
        String command = "";

        FLRTrace.entry(new Object[]{location, key});
        if (key == null) {
            // no value name
            command = "reg query \"" + location + "\"";
        } else {
            // with value name
            command = "reg query \"" + location + "\" /v " + key;
        }

        RunExternCMD runner = new RunExternCMD();
        runner.goCmdCommand(command, true);
        String output = "";
        if (key == null) {
            output = runner.getResult();
        } else {
            output = runner.getResultLineStartsWith(key);
        }

        FLRTrace.exit(output);
        return output;
    }

    /**
     * FRConfigFileExists()
     * <br>
     * Perform a File Exists check for the frConfig.props file.
     * @return true if exists
     */
    public static boolean FRConfigFileExists() {
        boolean exists = false;
        File cPath;
        String propsFile = FlrDirectories.getTsmVmGui() + File.separator
                + FLR_CONFIG_PROPS_FILE;
        cPath = new File(propsFile);
        if (cPath.exists()) {
            exists = true;
        }
        return exists;
    }

    public static Boolean isFREnabled() {
        String configFileName = FlrDirectories.getTsmVmGui() + File.separator
                + FLR_CONFIG_PROPS_FILE;
        Properties props = new Properties();
        Boolean enabled = false;

        FLRTrace.entry();
        try {
            try (FileInputStream propsFile = new FileInputStream(configFileName)) {
                props.load(propsFile);
            }
        } catch (FileNotFoundException ex) {
            props = null;
        } catch (IOException ex) {
            props = null;
        }
        if (props != null) {
            enabled = Boolean.valueOf(props.getProperty(ENABLE_FLR));
        }

        FLRTrace.exit(enabled);
        return enabled;
    }

    /**
     * getServiceParameters()
     * <br>
     * Read the service parameters for the service matching the input parameters.
     * @param nodeName - the current node name
     * @param type - the service type (CAD or agent)
     * @return - a ServiceParameters object containing the result.
     */
    public static ServiceParameters getServiceParameters(String nodeName, String type) {
        ServiceParameters parms = new ServiceParameters();
        boolean bFoundLine = false;
        String output = readRegistry(CAD_REGPATH, null);
        String[] lines = output.split("\r?\n");
        FLRTrace.entry(new Object[]{nodeName, type});
        for (String line : lines) {
            if (line.indexOf(type) >= 0) {
                bFoundLine = true; // type found for one of the lines so not in the registry if false
                int idx;
                if ((idx = line.indexOf("REG_SZ")) > 0) {
                    // got one...
                    String name = "";
                    String nname = "";
                    String clientNode = "";
                    String optionsFile = "";
                    String partnerName = "";
                    name = line.substring(0, idx - 1).trim();
                    String path = String.format(SERVICE_REGPATH, name);
                    output = readRegistry(path, CLIENTNODENAME_KEY);
                    int idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                    if (idx2 >= 0) {
                        idx2 += 6;
                        nname = output.substring(idx2).trim();
                    }
                    // is it for the right node?
                    if (nname.equals(nodeName)) {
                        // yes
                        output = readRegistry(path, CLIENTNODENAME_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            clientNode = output.substring(idx2).trim();
                        }
                        output = readRegistry(path, OPTIONSFILE_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            optionsFile = output.substring(idx2).trim();
                        }
                        output = readRegistry(path, PARTNERNAME_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            partnerName = output.substring(idx2).trim();
                        }
                        parms = new ServiceParameters(name, clientNode, optionsFile, partnerName);
                        break;
                    }
                }
            }
        }
        if (!bFoundLine) {
            System.out.println("getServiceParameters() Did not find '" + type +
                    "' in the registry output: " + output);
        }
        FLRTrace.exit(parms);
        return parms;
    }

    /**
     * getCADServices()
     * <br>
     * Read the service parameters for the CAD services.
     * @return - a List of CAD ServiceParameters object.
     */
    public static List<ServiceParameters> getCADServices() {
        List<ServiceParameters> parms = new ArrayList<>();
        String output = readRegistry(CAD_REGPATH, null);
        String[] lines = output.split("\r?\n");
        FLRTrace.entry(new Object[0]);
        for (String line : lines) {
            int idx;
            if (line.indexOf(CAD_TYPE) >= 0) {
                if ((idx = line.indexOf("REG_SZ")) > 0) {
                    // got one...
                    String name = "";
                    String nname = "";
                    String clientNode = "";
                    String optionsFile = "";
                    String partnerName = "";
                    String httpPort = "";
                    name = line.substring(0, idx - 1).trim();
                    String path = String.format(BASE_SERVICE_REGPATH, name);
                    output = readRegistry(path, DISPLAYNAME_KEY);
                    int idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                    if (idx2 >= 0) {
                        idx2 += 6;
                        nname = output.substring(idx2).trim();
                        path = String.format(SERVICE_REGPATH, name);
                        output = readRegistry(path, CLIENTNODENAME_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            clientNode = output.substring(idx2).trim();
                        }
                        output = readRegistry(path, OPTIONSFILE_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            optionsFile = output.substring(idx2).trim();
                        }
                        output = readRegistry(path, PARTNERNAME_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            partnerName = output.substring(idx2).trim();
                        }
                        output = readRegistry(path, HTTPPORT_KEY);
                        idx2 = output != null ? output.indexOf("REG_SZ") : -1;
                        if (idx2 >= 0) {
                            idx2 += 6;
                            httpPort = output.substring(idx2).trim();
                        }
                        parms.add(new ServiceParameters(nname, clientNode, optionsFile, partnerName, httpPort));
                    }
                }
            }
        }
        FLRTrace.exit(parms);
        return parms;
    }

    /**
     * setHttpPortValuesInRegistry()
     * <br>
     * Extract the HttpPort parameter value from the options file and place it in the windows registry.
     * @param cadName - the name of the CAD service for which to set the parameter in the registry
     * @param optFilename - the name of the options file from which to extract the parameter value
     */
    public static void setHttpPortValuesInRegistry(String cadName, String optFilename) {
        // read the options file for the HTTPPORT setting
        Scanner sc;
        try {
            sc = new Scanner(new File(optFilename));
            String httpport = "";
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                if (line.trim().toUpperCase().startsWith("HTTP")) {
                    // found it
                    String[] tokens = line.split("\\s+");
                    if (tokens.length >= 2) {
                        httpport = tokens[1].trim();
                    }
                    if (!httpport.isEmpty()) {
                        // get out
                        break;
                    }
                }
            }
            sc.close();
            // go get the registry settings
            String key = String.format(SERVICE_REGPATH, cadName);
            if (!httpport.isEmpty() && readRegistry(key, CLIENTNODENAME_KEY).contains(CLIENTNODENAME_KEY)) {
                // then set the HTTPPORT attribute (if needed)
                addRegistry(key, HTTPPORT_KEY, httpport);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final static void addRegistry(final String key, final String value, final String data) {
        if (!ConfigUtils.isWindows()) {
            // not windows, too easy
            return;
        }
        String command = String.format("reg add \"%s\" /v %s /d %s /f", key, value, data);
        RunExternCMD runner = new RunExternCMD();
        runner.goCmdCommand(command);
    }
    
    /**
     * getVmcliConfigurationFile()
     * <br>
     * puts together the name of the vmcli configuration xml file.
     * @return - v the name of the vmcli configuration xml file.
     */
    public static String getVmcliConfigurationFile() {
        String configFileName = FlrDirectories.getTsmVmGui() + File.separator
                + VMCLI_CONFIGURATION_FILE;
        return configFileName;
    }

    /**
     * Parse the XML configuration file and retrieve the parameter(s) which contain the
     * keywords present in parms.
     *
     * @param configPath  - The fully qualified path to the XML configuration file
     * @param parms - The query parameters used to find the matching parmeters in the XML file.
     *
     * @return A <String,String> Map<> populated with the key-value pairs for the parameter(s)
     * matching the key words found in the configuration file, or null if the file does not exist.
     */
     public static HashMap<String, String> GetConfigParms(String configPath, String[] parms) {
        final String method = "getConfigParms";

        FLRTrace.entry(new Object[]{method, "configPath: " + configPath});
        List<String> list = new ArrayList<String>();
        for (String parm : parms) {
            list.add(parm);
        }
        HashMap<String, String> results_map = null;

        if (configPath != null && new File(configPath).exists()) {
            results_map = XMLTool.getParameterFromXml(configPath, list);
        }

        FLRTrace.exit(method);      
        System.out.println(String.valueOf(results_map));

        return results_map;
    }
     
    /**
     * Returns server name portion of vCenter URL
     * as .../GetConfigParms("vcenter_url") using format http://server:port/...
     * @return the server portion of the vCenter URL, or null if it cannot be determined
     */
    public static String getVMCHost() {
        final String method = "getVMCHost";
        FLRTrace.entry(new Object[]{method});
        String vmcHost = null;
        try {
            HashMap<String, String> parms = GetConfigParms(getVmcliConfigurationFile(), new String[]{"vcenter_url"});
            if (parms != null && parms.containsKey("vcenter_url")) {
                String vCenterURL = parms.get("vcenter_url");
                if (vCenterURL != null) {
                    int indexStart = vCenterURL.indexOf("//");
                    int indexEnd = vCenterURL.indexOf("/", indexStart + 2);
                    if (indexStart != -1 && indexEnd != -1) {
                        vmcHost = vCenterURL.substring(indexStart + 2, indexEnd);
                    } else {
                        FLRTrace.trace(Level.ERROR, method + ": vCenter service URL is invalid: " + vCenterURL);
                    }
                } else {
                    FLRTrace.trace(Level.ERROR, method + ": vCenter service URL is null");
                }
            } else {
                FLRTrace.trace(Level.ERROR, method + ": Following entry was not found: vcenter_url");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FLRTrace.trace(Level.ERROR, method + ": " + e.getLocalizedMessage());
        }

        FLRTrace.exit(method + ": vmcHost: " + vmcHost);
        return vmcHost;
    }
}//FlrConfigUtils
