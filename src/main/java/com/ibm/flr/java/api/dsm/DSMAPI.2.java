package com.ibm.flr.java.api.dsm;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.comgui.DcgSharedBaseController;
import COM.ibm.storage.adsm.shared.csv.Authenticate;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.Session;
import COM.ibm.storage.adsm.shared.csv.VerbDiAuthResultEx;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiSignOnAuthEx;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLRResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRMountPointResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRResp;
import com.ibm.flr.java.api.dsm.csv.data.MountData;
import com.ibm.flr.java.api.dsm.csv.data.MountedVolumeData;
import com.ibm.flr.java.api.dsm.csv.data.imAuthVMForFLRRespRet;
import com.ibm.flr.java.api.dsm.data.AuthRCObject;
import com.ibm.flr.java.api.dsm.data.RCException;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.TCPPortFinder;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.Level;

/**
 * Implements IDSMAPI over a remote agent session started through CAD. The connection result is
 * cached in cadRC, and the session is rebuilt when a check fails.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {
    /**
     * Null until the first getCADStatus call. It is reused while isOK, and replaced by the next
     * startAgent result otherwise.
     */
    private RCObject cadRC = null;
    private String computerName = "";
    /**
     * When set and the cached connection failed with -60, used to authenticate again for fresh
     * host and port before restarting the agent.
     */
    private DSMAPI winDsmAPI = null;

    // File system type of a reserved volume that is not listed
    private static String SYSTEM_RESERVED_VOLUME = "SYSTEM";
    private static String VOLUME_STATUS_MOUNTED = "mounted";

    /**
     * Session kind: bNormalLogin false means FA probe. With bNormalLogin true, bDefenderLogin
     * picks Defender (true) or BA client REST API (false). bDefenderLogin is not read when
     * bNormalLogin is false.
     */
    private boolean bNormalLogin = false;
    private boolean bDefenderLogin = false;

    // Issue sign on to DSM
    private short imSignOnBaClientRestApi(String localNodeName, String localIPAddress, String nodeName, String nodePassword) {
        FLRTrace.entry(new Object[] { localNodeName, nodeName, "******" });
        short rc = 0;
        String checkSum = "BACLIENTRESTAPI";
        short sessKeyType = sessObj.sessGetShort((short) 87);
        short rcNode = 0;
        short rcUserid = 0;

        //Create send and receive verb objs
        VerbHeader verbHeader = new VerbHeader(true, 81920);
        // Stored in the inherited field, so the sign-on state stays available after this call.
        auth = new Authenticate(sessKeyType);
        byte[] authMsg = auth.auGenerateMsg1(sessObj, checkSum);

        // Must be upper case or node auth verifier will not be valid.
        nodeName = nodeName.toUpperCase();

        // This placeholder is always replaced by one of the two branches below.
        byte[] nodeNmToSend = { 0 }; // init to null;

        try {
            byte[] tempByte = nodeName.getBytes("UTF-8");
            nodeNmToSend = auth.auEncryptKey(sessObj, tempByte, nodeName.length());
        } catch (Exception utfEx) {
            // In this case we can't get good byte set, try without
            // charsetname and see what happens
            nodeNmToSend = auth.auEncryptKey(sessObj, nodeName);
        }

        VerbDiSignOnAuthEx verbDiSignOnAuthEx = new VerbDiSignOnAuthEx(authMsg, nodeNmToSend, sessObj
                .sessGetBool((short) 105));
        try {
            byte[] verbStream = verbDiSignOnAuthEx.getVerb(imGetSessID());
            // Flush now, because a reply is awaited right after.
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                FLRTrace.exit(rc);
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                // -51 and -60 mark the session as broken so later connection checks fail. -60 is
                // also what an IOException maps to below.
                if (rc == -51 || rc == -60) {
                    sessObj.sessCommError = true;
                }
                FLRTrace.exit(rc);
                return rc;
            }
            // The first reply must carry the same verb code as the expected header, 81920.
            // Anything else ends the exchange with 181.
            switch (verbHeader.getVerbCode()) {
            case 81920:
                if ((rc = verbDiSignOnAuthEx.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    FLRTrace.exit(rc);
                    return rc;
                }
                // The same auth instance must be used for messages 1 to 3 and for the final token
                // compare, because each step builds on the previous one.
                auth.auParseMsg2(sessObj, verbDiSignOnAuthEx.getContent("authMsgNode"), false);

                // The password is sent only after the server has answered the node name, and it is
                // carried with message 3.
                authMsg = auth.auGenerateMsg3(sessObj, false);

                byte[] nodePwdToSend = { 0 }; // init to null

                try {
                    byte[] tempByte = nodePassword.getBytes("UTF-8");
                    nodePwdToSend = auth.auEncryptKey(sessObj, tempByte, nodePassword.length());
                } catch (Exception utfEx) {
                    // In this case we can't get good byte set, try without
                    // charsetname and see what happens
                    nodePwdToSend = auth.auEncryptKey(sessObj, nodePassword);
                }
                verbDiSignOnAuthEx = new VerbDiSignOnAuthEx(authMsg, nodePwdToSend, sessObj
                        .sessGetBool((short) 105));

                verbStream = verbDiSignOnAuthEx.getVerb(imGetSessID());
                if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                    FLRTrace.exit(rc);
                    return rc;
                }

                inputStream = sessObj.sessRecvVerb();
                verbHeader = new VerbHeader(true, 82176);

                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    FLRTrace.exit(rc);
                    return rc;
                }

                switch (verbHeader.getVerbCode()) {
                case 82176:
                    VerbDiAuthResultEx verbDiAuthResultEx = new VerbDiAuthResultEx(verbHeader);
                    if ((rc = verbDiAuthResultEx.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        FLRTrace.exit(rc);
                        return rc;
                    }
                    Date lastAccessNode = verbDiAuthResultEx.getDate("lastAccessNode");
                    Date lastAccessUserid = verbDiAuthResultEx.getDate("lastAccessUserid");
                    short nodeAuthRc = (short) verbDiAuthResultEx.getInt("resultCodeNode");
                    short useridAuthRc = (short) verbDiAuthResultEx.getInt("resultCodeUserid");

                    // A reply code of 52 counts as success with a warning. Both 52 clears both and
                    // returns 52. A userid 52 clears the userid. A node 52 is cleared only when
                    // the userid also failed. For example, node=52 and userid=5 gives node=0,
                    // rc=52; node=52 and userid=0 stays as is, takes the userid branch below and
                    // keeps rc 0.
                    if (useridAuthRc == 52 && nodeAuthRc == 52) {
                        nodeAuthRc = 0;
                        useridAuthRc = 0;
                        rc = 52;
                    } else if (useridAuthRc == 52) {
                        useridAuthRc = 0;
                        rc = 52;
                    } else if (nodeAuthRc == 52 && useridAuthRc != 0) {
                        nodeAuthRc = 0;
                        rc = 52;
                    }
                    //Check for successful auth
                    if (nodeAuthRc == 0) {
                        sessObj.sessSetByte((short) 83, (byte) 3);
                        sessObj.sessSetDate((short) 30, lastAccessNode);
                    } else if (useridAuthRc == 0) {
                        sessObj.sessSetByte((short) 83, (byte) 2);
                        sessObj.sessSetDate((short) 30, lastAccessUserid);
                    } else {
                        // Reached only when both codes are still nonzero, so neither is 52 here
                        // and the node's code is the one returned.
                        if (nodeAuthRc != 71) {
                            rc = nodeAuthRc;
                        } else {
                            rc = 71;
                        }
                    }
                    rcNode = auth.auCompareValTokens(false);
                    if ((rcNode != 0) && (rcUserid != 0)) {
                        rc = 137;
                    }
                    break;
                default:
                    rc = 181;
                    break;
                }
                break;
            default:
                rc = 181;
                break;
            }
        } catch (IOException exc) {
            String stampedString = "SessID=" + Long.toString(imGetSessID()) + ", ";
            Date trDate = new Date();
            stampedString = stampedString.concat(trDate.toString());
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
        }
        FLRTrace.exit(rc);
        return rc;
    }

    /*
     ** Description:
     **   Get cached CAD status OR establish new CAD connection.
     **   Get a new agent if call failure indicates a broken connection.
     */
    private RCObject getCADStatus() {
        FLRTrace.entry();
        short rc = 0;

        // rc stays 0 when there is no cached OK status, so re-authentication below happens only
        // after a live check of an existing connection returned -60.
        if (cadRC != null && cadRC.isOK()) {
            FLRTrace.trace("Checking we still have a connection.");
            rc = imCheckSess();
            cadRC.setRCAndMapMsg(rc);
            if (!cadRC.isOK()) {
                FLRTrace.trace("Problem with existing connection: " + cadRC.toString());
                FLRLog.log(Level.ERROR, rc);
            }
        }

        if (cadRC == null || !cadRC.isOK()) {
            FLRTrace.trace("New connection initiated.");
            // On a comm failure, authenticate again to get updated client
            // connect info before starting an agent.
            if (winDsmAPI != null && rc == -60) {
                AuthRCObject authObj = winDsmAPI.getAuthenticated(winDsmAPI.getComputerName(), winDsmAPI.getUserName(),
                        winDsmAPI.getUserPassword(), winDsmAPI.getVMName(), winDsmAPI.getVMPlatform());

                if (authObj.isOK()) {
                    // We got client info. Take the mount point's connect info.
                    loginData.setHostIPAddress(authObj.getLnxMpIP());
                    // parseInt throws on a non-numeric port, and that is not caught here.
                    loginData.setTcpPort(Integer.parseInt(authObj.getLnxMpPort()));
                }
            }
            // Stored even on failure, so the next call tries a new agent again.
            cadRC = startAgent();
        }

        FLRTrace.exit(cadRC);
        return cadRC;
    }

    /*
     ** Description:
     **   Start a remote client agent session and check it.
     */
    private RCObject startAgent() {
        FLRTrace.entry();
        // Starts as a failure and becomes 0 only at the end of the try, so every exception path
        // returns a non-OK result.
        RCObject rcObject = new RCObject((short) -50);
        try {
            FLRTrace.trace("Attempting to contact CAD and start Remote Agent at " + loginData.getHostIPAddress() + ":"
                    + loginData.getHttpPort() + " using loginID: " + loginData.getLoginID());
            // A positive HTTP port means the TCP port is asked from CAD. Otherwise the tcpPort
            // already in loginData is used, which may come from re-authentication.
            if (loginData.getHttpPort() > 0) {
                int tcpPort = TCPPortFinder.getTCPPort(loginData.getHostIPAddress(), loginData.getHttpPort(),
                        computerName);
                FLRTrace.trace("CAD TCP port returned is " + tcpPort);
                loginData.setTcpPort(tcpPort);
            }
            sessObj = new Session(loginData.getHostIPAddress(), loginData.getTcpPort());
            if (false == bNormalLogin) {
                // FA probe parameters
                sessObj.sessAddFuncFlrSession();
            } else if (false == bDefenderLogin) {
                // BA Client REST API parameters
                sessObj.sessAddFuncBaRestApiSession();
            } else {
                // Defender REST API parameters
                sessObj.sessAddFuncDefenderRestApiSession();
            }
            setSessID();
            FLRTrace.trace("Session started with session id: " + sessObj.getSessID());
            if (false == bNormalLogin) {
                // FA probe parameters
                sessObj.sessSetBool((short) 105, true);
            } else if (false == bDefenderLogin) {
                // BA Client REST API parameters
                sessObj.sessSetBool((short) 106, true);
                sessObj.sessSetString((short) 38, loginData.getLoginID());
            } else {
                sessObj.sessSetBool((short) 107, true);
                // Defender sends the login ID only when no asnode is given. BA REST always sends
                // it.
                if((loginData.getAsNodeName() == null) || (loginData.getAsNodeName().length() == 0)) {
                    sessObj.sessSetString((short) 38, loginData.getLoginID());
                }
            }
            if (loginData.getAsNodeName() != null && loginData.getAsNodeName().length() > 0) {
                FLRTrace.trace("Setting session's asnode to " + loginData.getAsNodeName());
                // Set the proxy node session parameter
                sessObj.sessSetString((short) 104, loginData.getAsNodeName());
            }
            rcObject.setRCAndMapMsg((short) 0);
        } catch (SocketException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_SOCKETEXCEPTION, new Object[] { e.toString() });
            rcObject.setException(e);
        } catch (UnknownHostException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_UNKNOWNHOSTEXCEPTION);
            rcObject.setException(e);
        } catch (IOException e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_IOEXCEPTION);
            rcObject.setException(e);
        } catch (RCException e) {
            rcObject = e.getRC();
        } catch (Exception e) {
            rcObject.setAllMsgs(DFcgNLSMsgs.DSJ_CONNECT_EXCEPTION);
            rcObject.setException(e);
        }
        // Reset whether or not the session started.
        flushFlag = false;
        // Set the server level and capabilities
        appAgentInfo = DcgSharedBaseController.agentInfo;

        // Each step runs only if the previous one succeeded. Application mode is set for normal
        // logins before the second check.
        if (rcObject.isOK()) {
            // Do FA Sign on to DSM
            rcObject.setRCAndMapMsg(imDoFirstCheckSess());
        }

        if (rcObject.isOK()) {
            if (bNormalLogin) {
                loginData.setApplicationMode(true);
            }
            rcObject.setRCAndMapMsg(imCheckSess());
        }
        if (!rcObject.isOK()) {
            short rc = rcObject.getRC();
            FLRTrace.trace("Communications failure: " + rcObject.toString());
            FLRLog.log(Level.ERROR, rc, rcObject.getException());
            // 137 also comes from sign-on when the validation tokens do not match, and an extra
            // password-expired message is logged for it.
            if (rc == 137) {
                FLRLog.log(Level.ERROR, DFcgNLSMsgs.MSG_AUTH_PASSWORD_EXPIRED, new String[] { loginData.getLoginID() });
            }
        } else {
            FLRTrace.trace("Remote Agent started successfully.");
        }
        FLRTrace.exit(rcObject);
        return rcObject;
    }

    /**
     * Authenticates the user for file level restore of a virtual machine and
     * fills output with the server's response.
     */
    private short imAuthVMForFLR(String computerName, String userName, String userPassword, String vmName,
            String vmPlatform, imAuthVMForFLRRespRet output) {
        FLRTrace.entry(new Object[] { computerName, userName, "******", vmName, vmPlatform });
        short rc = 0;
        // get key type used in session
        Authenticate authUtil = new Authenticate(sessObj.sessGetShort((short) 87));
        byte[] passwordBytes = { 0 }; // init to null

        try {
            byte[] tempByte = userPassword.getBytes("UTF-8");
            passwordBytes = authUtil.auEncryptKey(sessObj, tempByte, userPassword.length());
        } catch (Exception utfEx) {
            // In this case we can't get good byte set, try without charsetname and see
            // what happens
            passwordBytes = authUtil.auEncryptKey(sessObj, userPassword);
        }

        VerbDiAuthVMForFLR verbDiAuthVMForFLR = new VerbDiAuthVMForFLR(computerName,
                userName, passwordBytes, false, vmName, vmPlatform);

        VerbHeader verbHeader = new VerbHeader(true, 122704);

        try {
            byte[] verbStream = verbDiAuthVMForFLR.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                if (rc == -51 || rc == -60) {
                    sessObj.sessCommError = true;
                }
                return rc;
            }

            switch (verbHeader.getVerbCode()) {
            // The response verb code differs from the header code passed above. Any other verb
            // returns 181.
            case 122720:
                VerbDiAuthVMForFLRResp verbDiAuthVMForFLRResp = new VerbDiAuthVMForFLRResp(verbHeader);
                if ((rc = verbDiAuthVMForFLRResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }

                // The code returned by getElements becomes this method's result.
                rc = verbDiAuthVMForFLRResp.getElements(output);

                break;
            default:
                rc = 181;
                return rc;
            }
        } catch (IOException exc) {
            FLRTrace.trace("Got exception=" + exc.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, exc);
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
            return rc;
        }
        FLRTrace.exit(rc);
        return rc;
    }

    /*
     ** Description: List all mounts, only those of userName when it is not empty.
     */
    @Override
    public RCObject doQueryMount(String vmName, String userName, String dcNode, ArrayList<MountInfo> data,
            String vmOsType) {
        FLRTrace.entry(new Object[] { data });
        FLRTrace.trace("Starting query for all mounts.");
        // Fails early if no agent connection can be obtained.
        RCObject qryFlrRCObject = new RCObject(getCADStatus());

        if (qryFlrRCObject.isOK()) {
            FLRTrace.trace("Connection OK, query existing mounts initiated.");
            ArrayList<MountData> mountData = new ArrayList<MountData>();
            qryFlrRCObject.setRCAndMapMsg(imQueryMount(vmName, dcNode, mountData, vmOsType));

            if (qryFlrRCObject.isOK()) {
                Iterator<MountData> it = mountData.iterator();
                FLRTrace.trace("FR VM query mount success.");
                while (null != it && it.hasNext()) {
                    MountData mount = it.next();
                    // userName must not be null. An empty name lists every mount, and otherwise
                    // only exact matches are kept.
                    if ((userName.isEmpty()) || (userName.equals(mount.mountUser))) {
                        MountInfo mountInfo = new MountInfo();
                        mountInfo.setBackupDate(FlrDateUtils.timeToISOFormat(mount.dateSnapShot));
                        mountInfo.setBackupId(Long.toString(mount.uiBackupID));
                        mountInfo.setVmName(mount.vmName);
                        mountInfo.setMountedByUser(mount.mountUser);
                        mountInfo.setMountType(mount.mountType);
                        mountInfo.setMountTime(FlrDateUtils.timeToISOFormat(mount.dateStart));
                        mountInfo.setMountId(Integer.toString(mount.uiMountID));
                        // Only 1 means multiple mounts are allowed, and any other value means
                        // false.
                        mountInfo.setIsMultipleMountsAllowed(mount.isMultipleMountsAllowed == 1 ? true : false);
                        // Set the dc node name
                        mountInfo.setDcNodeName(mount.dcNodeName);

                        Iterator<MountedVolumeData> volumes = mount.mountedVolumesList.iterator();
                        ArrayList<VolumeInfo> volumesList = new ArrayList<>();

                        while (null != volumes && volumes.hasNext()) {
                            MountedVolumeData vol = volumes.next();
                            VolumeInfo volumeInfo = new VolumeInfo(vol.name, vol.originalMountPoint, vol.volumeLabel);
                            volumesList.add(volumeInfo);
                        }
                        mountInfo.setMountedVolumes(volumesList);
                        // The same volume list is given as both the mounted volumes and the mount
                        // point.
                        mountInfo.setMountPoint(volumesList);
                        data.add(mountInfo);
                    }
                }
            } else {
                FLRTrace.trace("FR query mount failure: rc = " + qryFlrRCObject.toString());
                FLRLog.log(Level.ERROR, qryFlrRCObject.getRC());
            }
        } else {
            FLRTrace.trace("Error: getCADStatus() failed, rc = " + qryFlrRCObject.toString());
            FLRLog.log(Level.ERROR, qryFlrRCObject.getRC());
        }

        FLRTrace.exit(data);
        return qryFlrRCObject;
    }

    /*
     ** Description:
     **   Query for all mounted FR VM's. Each mount returned from CAD is added
     **   to data as a MountData object with its mounted volumes.
     */
    private short imQueryMount(String vmName, String dcNode, ArrayList<MountData> data, String vmOsType) {
        FLRTrace.entry(new Object[] { data });

        short rc = 0;
        boolean done = false;

        // The session is checked before the transaction begins, and a failure returns its code
        // without sending anything.
        if ((rc = imCheckSess()) != 0) {
            return rc;
        }
        VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
        VerbDiQueryFLR verbDiQueryFLR = new VerbDiQueryFLR(vmName, dcNode, 0);
        VerbHeader verbHeader = new VerbHeader(true, 122688);
        MountData outputData = null;
        try {
            byte[] verbStream = verbDiBeginTxn.getVerb(imGetSessID());
            // Not flushed: the begin-transaction verb waits in the buffer and goes out with the
            // query verb, which is sent with flush set.
            flushFlag = false;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            verbStream = verbDiQueryFLR.getVerb(imGetSessID());
            flushFlag = true;
            if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
                return rc;
            }

            BufferedInputStream inputStream = sessObj.sessRecvVerb();

            // Replies stream in until the end-transaction verb. A 122688 reply starts a new mount,
            // and each 122689 reply adds a volume to the most recent mount. A volume reply
            // therefore has to follow a mount reply.
            do {
                if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
                    if (rc == -51 || rc == -60) {
                        sessObj.sessCommError = true;
                    }
                    return rc;
                }
                switch (verbHeader.getVerbCode()) {
                case 68608:
                    // End of the transaction, no more responses follow
                    VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
                    if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    // The code carried by the end-transaction verb becomes the query's result.
                    rc = verbDiEndTxn.getElements();
                    done = true;
                    break;
                case 122688:
                    VerbDiQueryFLRResp verbDiQueryFLRResp = new VerbDiQueryFLRResp(verbHeader);
                    if ((rc = verbDiQueryFLRResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }

                    outputData = new MountData();

                    verbDiQueryFLRResp.getElements(outputData);

                    data.add(outputData);
                    // The list is attached after the add, which works because data holds the same
                    // object that later volume replies fill.
                    outputData.mountedVolumesList = new ArrayList<MountedVolumeData>();
                    break;
                case 122689:
                    VerbDiQueryFLRMountPointResp verbDiQueryFLRMountPointResp = new VerbDiQueryFLRMountPointResp(
                            verbHeader);
                    if ((rc = verbDiQueryFLRMountPointResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
                        if (rc == -51 || rc == -60) {
                            sessObj.sessCommError = true;
                        }
                        return rc;
                    }
                    MountedVolumeData volumeData = new MountedVolumeData();
                    
                    verbDiQueryFLRMountPointResp.getElements(volumeData);
                    
                    // Volumes whose file system type is SYSTEM are dropped. For a LINUX mount
                    // (taken from the mount reply, not the vmOsType argument) only volumes whose
                    // status is "mounted", in any case, are kept.
                    if (null != volumeData.fileSystemType && SYSTEM_RESERVED_VOLUME.equals(volumeData.fileSystemType)) {
                        volumeData = null;
                    } else if((outputData.vmOsType.equalsIgnoreCase("LINUX")) && !(VOLUME_STATUS_MOUNTED.equalsIgnoreCase(volumeData.status))) {
                        volumeData = null;
                    } else {
                        outputData.mountedVolumesList.add(volumeData);
                    }
                    
                    break;
                default:
                    // An unexpected verb ends the query with 181 at once, and the rest of the
                    // stream is left unread.
                    return 181;
                }
            } while (!done);
        } catch (IOException exc) {
            FLRTrace.trace("Got exception=" + exc.getMessage());
            FLRLog.log(Level.ERROR, (short) -60, exc);
            rc = -60;
            sessObj.sessSetBool((short) 31, true);
            return rc;
        }

        FLRTrace.exit(rc);
        return rc;
    }
}
