package com.ibm.flr.java.util;

import java.util.ArrayList;

/**
 * JNI bridge whose library is loaded once, in the static block, and only on Windows. Elsewhere, or
 * when loading fails, every native method throws UnsatisfiedLinkError when called.
 */
public class DSMCUtil {

    static {
        // os.name can be null, which the check below guards against before upper-casing.
        String osName = System.getProperty("os.name");
        String tsmClientPath = "";

        // VM Centric TSM-client registry path only exist on Windows OS,
        // so it needs to check out the current operating system firstly.
        if ((osName != null) && (osName.toUpperCase().startsWith("WINDOWS"))) {
            // Get the absolute path of the tsm backup-archive client from the
            // registry. so that we can find and load the correct version of the
            // dsmcutil JNI shared library.
            RunExternCMD runner = new RunExternCMD();

            // The install path of the backup-archive client decides which copy of DsmcUtilDLL.dll
            // is loaded.
            runner.goCmdCommand("reg query HKLM\\Software\\IBM\\ADSM\\CurrentVersion\\BackupClient /v Path", true);
            tsmClientPath = runner.getLastPart("    ");
            // A trailing backslash is removed so the separator is not doubled, for example
            // "C:\dir\" becomes "C:\dir" and then "C:\dir\DsmcUtilDLL.dll".
            if (tsmClientPath != null && tsmClientPath.endsWith("\\")) {
                tsmClientPath = tsmClientPath.substring(0, tsmClientPath.length() - 1);
            }

            // An empty path is only reported; the load below is still attempted and its failure is
            // caught there.
            if ("".equals(tsmClientPath)) {
                System.out.print("ERROR: tsmPath is null.");
            }

            // Load failures are printed, not rethrown, so the class still initializes and callers
            // only notice when a native method is invoked.
            try {
                String DSMCUtilDLLPath = tsmClientPath + "\\DsmcUtilDLL.dll";
                System.load(DSMCUtilDLLPath);
            } catch (java.lang.NullPointerException npEx) {
                System.out.print("Null pointer exception--");
                System.out.println(npEx.getMessage());
            } catch (java.lang.SecurityException secEx) {
                System.out.print("Security exception--");
                System.out.println(secEx.getMessage());
            } catch (java.lang.UnsatisfiedLinkError unLinkEx) {
                System.out.print("Unsatisfied link error--");
                System.out.println(unLinkEx.getMessage());
            }
        }
    }

    /**
     * Placeholder logon that performs no action.
     * 
     * @return always 0
     */
    public int LogonUser() {
        int rc = 0;

        return rc;

    }

    public native long LogonUserJ(String userName, String password, String domain);

    public native boolean IsClusterRunning();

    // Get cluster name of current node
    public native String GetClusterName();

    // List each node name in a cluster
    public native ArrayList<String> GetClusterNodeNames();

    /**
     * Retrieves a service's password by Type/Server/Node/Owner/Name combination.
     * 
     * @param type
     *            Type of the password retrieved from TSM storage
     * @param serverNameBuf
     *            Name of the server instance
     * @param nodeNameBuf
     *            Name of the node
     * @param pswdDescription
     *            Name of the password to retrieve
     * @param ownerName
     *            Owner of the password entry
     * @param nameBuf
     *            Returned name of password entry.
     * @param ownerBuf
     *            Returned owner of password entry.
     */
    public native boolean getPasswordOfType(int type, StringBuffer serverNameBuf, StringBuffer nodeNameBuf, String pswdDescription, String ownerName, StringBuffer nameBuf,
            StringBuffer ownerBuf);

    /**
     * Forces the insertion of password data with the defined properties into the storage of passwords.
     * 
     * @param type
     *            Type of password to retrieve from TSM storage
     * @param serverName
     *            Name of the server instance
     * @param nodeName
     *            Name of the node associated with the password entry
     * @param pswdDescription
     *            Description that associates with the password entry
     * @param pswdValue
     *            Password value
     * @param ownerName
     *            Owner of the password entry
     * @param flags
     *            Defines the behaviour of the inserting process to TSM storage
     */
    public native boolean setPasswordOfType(int type, String serverName, String nodeName, String pswdDescription, String pswdValue, String ownerName, int flags);

    /**
     * Installs a service to the Service Control Manager database.
     */
    public native boolean InstallSPService(int type, String serverName, String nodeName, String ownerName, String serviceDescription, String password, String shortName, boolean bForce,
            boolean bSCS);

    /**
     * Deletes a specific service for the target computer.
     */
    public native boolean RemoveSPService(String shortName, int type, String serverName);

    public native boolean StartSPService(String shortName, int type, String serverName);

    public native long QuerySPService(String shortName, int type, String serverName);

}
