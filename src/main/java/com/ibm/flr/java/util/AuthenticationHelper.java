/*
 * Handles a login request for file restore through three entry points that share one sequence:
 * build a session context in the request's locale, let the session manager initialize and register
 * it, set the log context, ask the Java API to authenticate, then record the VM name and browser
 * host on the context. A refused login removes the session and blanks the returned context id. An
 * exception removes the session only if no result came back, and the method then returns null. A
 * returned result gets the framework version, and the log context is cleared on every exit.
 */
package com.ibm.flr.java.util;

import com.ibm.flr.api.contracts.IFileRestoreJavaApi;
import com.ibm.flr.api.models.AuthenticationInfo;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.api.FileRestoreJavaApi;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;

import org.apache.logging.log4j.Level;

/**
 * This class contains important methods for the login process.
 * 
 */
public class AuthenticationHelper {

    /**
     * Supplied by the constructor and shared by every call; httpHeaders is read only to work out
     * the request locale.
     */
    FlrSessionManager sessionMgr;
    FlrTaskManager taskMgr;
    HttpHeaders httpHeaders;

    public AuthenticationHelper(FlrSessionManager in_sessionMgr, FlrTaskManager in_taskMgr, HttpHeaders in_httpHeaders) {
        this.sessionMgr = in_sessionMgr;
        this.taskMgr = in_taskMgr;
        this.httpHeaders = in_httpHeaders;
    }

    /**
     * Logs into VE and returns if the authentication succeeded or not.
     * 
     */
    public AuthenticationInfo getAuthenticatedHelper(String computerName, String userName, String userPassword, String browserHostIP, String vmName, String vmPlatform) {
        // Both start null so the catch block can tell how far the login got: a context with no
        // result means the failure came before authentication returned.
        FlrSessionContext taskCtx = null;
        AuthenticationInfo authInfo = null;

        try {
            taskCtx = new FlrSessionContext(computerName, null, userName, userPassword, "vmware", getRequestLocale());

            boolean isZUtil = false;
            // The context returned here, not the one built above, is the one registered and whose
            // id goes to the API.
            taskCtx = sessionMgr.initializeSession(taskCtx, taskMgr, null, isZUtil);

            sessionMgr.addSession(taskCtx);

            // Make the request context available for log filtering
            FLRLog.setLogContext(taskCtx, APIAction.LOGIN);

            IFileRestoreJavaApi api = FileRestoreJavaApi.create(sessionMgr, taskMgr);
            authInfo = api.getAuthenticated(taskCtx.getContextId(), computerName, userName, userPassword, vmName, vmPlatform);

            taskCtx.setVmName(authInfo.getVmName());
            taskCtx.setBrowserHostIP(browserHostIP);

            // A refused login is not an exception. The result is still returned, but its session
            // is gone and its context id is empty, so the caller holds no usable session.
            if (!authInfo.getAuthenticated()) {
                sessionMgr.removeSession(taskCtx.getContextId());
                taskCtx = null;
                authInfo.setContextId("");
            }

            String frameworkVersion = getFrameworkVersion();
            authInfo.setVeFrameworkVersion(frameworkVersion);
        } catch (Exception e) {
            // Once authentication has returned, the session is left in place and the partly filled
            // result is still returned; otherwise the result stays null.
            FLRLog.log(Level.ERROR, e);
            if (taskCtx != null && authInfo == null) {
                sessionMgr.removeSession(taskCtx.getContextId());
            }

        } finally {
            // Runs on success, refusal and exception alike, so log filtering never keeps this
            // request's context.
            FLRLog.removeLogContext();
        }
        return authInfo;
    }

    /**
     * Logs into VE and returns if the authentication succeeded or not using RestAPI.
     * 
     */
    public AuthenticationInfo getAuthenticatedHelperRestAPI(String computerName, String userName, String userPassword, String browserHostIP) {
        FlrSessionContext taskCtx = null;
        AuthenticationInfo authInfo = null;

        try {
            // A non-empty ComputerName environment variable overrides the caller's computer name;
            // when it is unset or empty the argument is kept.
            final String realComputerName = System.getenv("ComputerName");
            if (realComputerName != null && (!realComputerName.isEmpty())) {
                computerName = realComputerName;
            }
            taskCtx = new FlrSessionContext(computerName, null, userName, userPassword, "hyperv", getRequestLocale());

            boolean isZUtil = false;
            taskCtx = sessionMgr.initializeSession(taskCtx, taskMgr, null, isZUtil);

            sessionMgr.addSession(taskCtx);

            // Sets the shared hypervisor type to hyperv; the first entry point leaves this setting
            // unchanged.
            ConfigUtils.setHypervisorType("hyperv");

            // Make the request context available for log filtering
            FLRLog.setLogContext(taskCtx, APIAction.LOGIN);

            IFileRestoreJavaApi api = FileRestoreJavaApi.create(sessionMgr, taskMgr);
            authInfo = api.getAuthenticatedRestAPI(taskCtx.getContextId(), computerName, userName, userPassword);

            taskCtx.setVmName(authInfo.getVmName());
            taskCtx.setBrowserHostIP(browserHostIP);

            if (!authInfo.getAuthenticated()) {
                sessionMgr.removeSession(taskCtx.getContextId());
                taskCtx = null;
                authInfo.setContextId("");
            }

            String frameworkVersion = getFrameworkVersion();
            authInfo.setVeFrameworkVersion(frameworkVersion);
        } catch (Exception e) {
            FLRLog.log(Level.ERROR, e);
            if (taskCtx != null && authInfo == null) {
                sessionMgr.removeSession(taskCtx.getContextId());
            }

        } finally {
            FLRLog.removeLogContext();
        }
        return authInfo;
    }

    /**
     * Logs into VE and returns if the authentication succeeded or not using RestAPI for DpVm.
     * 
     */
    public AuthenticationInfo getAuthenticatedHelperDpVmRestAPI(String computerName, String VMCHost, String userName, String userPassword, String browserHostIP) {
        FlrSessionContext taskCtx = null;
        AuthenticationInfo authInfo = null;

        try {
            final String realComputerName = System.getenv("ComputerName");
            if (realComputerName != null && (!realComputerName.isEmpty())) {
                computerName = realComputerName;
            }
            // VMCHost becomes the context's second argument and is what the API authenticates
            // against, in place of the computer name.
            taskCtx = new FlrSessionContext(computerName, VMCHost, userName, userPassword, "vmware", getRequestLocale());

            boolean isZUtil = false;
            taskCtx = sessionMgr.initializeSession(taskCtx, taskMgr, null, isZUtil);

            sessionMgr.addSession(taskCtx);

            // Sets the shared hypervisor type to vmware for this entry point.
            ConfigUtils.setHypervisorType("vmware");

            // Make the request context available for log filtering
            FLRLog.setLogContext(taskCtx, APIAction.LOGIN);

            IFileRestoreJavaApi api = FileRestoreJavaApi.create(sessionMgr, taskMgr);
            authInfo = api.getAuthenticatedDpVmRestAPI(taskCtx.getContextId(), VMCHost, userName, userPassword);

            taskCtx.setVmName(authInfo.getVmName());
            taskCtx.setBrowserHostIP(browserHostIP);

            if (!authInfo.getAuthenticated()) {
                sessionMgr.removeSession(taskCtx.getContextId());
                taskCtx = null;
                authInfo.setContextId("");
            }

            String frameworkVersion = getFrameworkVersion();
            authInfo.setVeFrameworkVersion(frameworkVersion);
        } catch (Exception e) {
            FLRLog.log(Level.ERROR, e);
            if (taskCtx != null && authInfo == null) {
                sessionMgr.removeSession(taskCtx.getContextId());
            }

        } finally {
            FLRLog.removeLogContext();
        }
        return authInfo;
    }

    /*
     * Get the locale associated with the request.
     */
    private String getRequestLocale() {
        // Prefers the request's Content-Language, then the first Accept-Language entry; with
        // neither, lang stays null and getFLRLocale returns en_US, as it does for any locale
        // without a loaded bundle.
        FLRTrace.entry();
        // Get the list of languages in the http-header
        Locale lang = httpHeaders.getLanguage();
        if (null == lang) {
            List<Locale> locales = httpHeaders.getAcceptableLanguages();
            if (null != locales && locales.size() > 0) {
                lang = locales.get(0);
            } else {
                FLRTrace.trace("No languages found in HTTP header.");
            }
        }
        String localeString = FlrNLS.getFLRLocale(lang);
        FLRTrace.exit(localeString);
        return localeString;
    }

    private String getFrameworkVersion() {
        FLRTrace.entry();
        // Get current version from the registry
        String version = "";

        // On Windows the version is the last field of the reg query output, split on four spaces.
        // Elsewhere it is the cmdres value of a Linux utility call that reports a true status;
        // otherwise it stays empty.
        if (ConfigUtils.isWindows()) {
            RunExternCMD runner = new RunExternCMD();
            runner.goCmdCommand("reg query hklm\\software\\ibm\\spectrumprotect\\framework /v Version", true);
            version = runner.getLastPart("    ");
        } else // Linux
        {
            DSMCUtilLnx dsmcutillnx = new DSMCUtilLnx();
            JSONObject json = new JSONObject();
            json = dsmcutillnx.runDsmUtilCommand("getSPVersion");
            if ((Boolean) json.get("status")) {
                version = (String) json.get("cmdres");
            }
        }

        FLRTrace.exit(version);
        return version;
    }
}
