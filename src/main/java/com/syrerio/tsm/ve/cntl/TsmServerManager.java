/*
 * Manages the connection settings for one backup server: it reads them from a tsmserver.props file
 * under a base directory or from the multi-server XML configuration, fills a missing password from
 * a platform password store, and writes the settings back. A singleton built by getInstance runs
 * Init, which loads the props file into the shared _server, and getServer hands out new TsmServer
 * objects built from it. All state is static, so any method that assigns _tsmPath or
 * _propsFileName changes where later calls find the props file, the truststores and the password
 * store. It also keeps JKS truststores (a per-server auto store, a shared handshake store whose
 * random password sits in the password store, and a legacy store) and picks an SSL mode and
 * truststore from them.
 */
package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.api.exceptions.FlrapiException;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.config.multiserver.BackupServerConfigBean;
import com.ibm.flr.java.api.config.multiserver.BackupServerConfigXml;
import com.ibm.flr.java.api.config.multiserver.BackupServerXml;
import com.ibm.flr.java.api.config.multiserver.DatacenterXml;
import com.ibm.flr.java.util.FlrDirectories;
import com.ibm.flr.java.util.FlrPasswordUtil;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.session.DCommUtils;
import com.syrerio.dsm.adminapi.session.encryption.DesCipher;
import com.syrerio.dsm.adminapi.util.TrustStoreManager;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class TsmServerManager
{
  /**
   * Created by the first getInstance call that does not throw; tsmPath values passed to later
   * getInstance calls are ignored.
   */
  private static TsmServerManager _manager = null;
  /**
   * Server loaded by Init from the props file, or null when the file is missing or lacks admin,
   * hla or lla; updateSSLModeProps changes this object in place.
   */
  private static TsmServer _server;
  private static String _adminIdInfo;
  /**
   * Base directory for the props file, the truststore directory and the Windows KeyDatabase; the
   * constructor, ReadProperties, ReadPropertiesXml and SaveProperties overwrite it, and
   * CreateAutoTrustStore sets a relative default when it is still null.
   */
  private static String _tsmPath;
  /**
   * JSON text of the values from the most recent load, including the password property exactly as
   * stored in the file; getProperties returns it.
   */
  private static String _properties;
  /**
   * Full path of the props file that LoadProperties, SavePropertiesToFile and updateSSLModeProps
   * read or write.
   */
  private static String _propsFileName = null;
  /**
   * Fallback key that CreateKey returns when DesCipher.encryptKey reports an error.
   */
  private static final int[] DEFAULT_KEY = { 0x00000000, 0x00000000 };
  /**
   * Lowercase hex digits indexed by nibble value for ToHexString; for example nibble 10 maps to
   * 'a'.
   */
  private static final char[] _hexChar =
  { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
      'f'

  };

  //Property Keys
  private static final String TSMSERVER_PROPS_FILE = "tsmserver.props";
  /**
   * Each key name is used both in the props file and as the field name in the _properties JSON.
   */
  private static final String TSMSERVER_HLA = "serverhla";
  private static final String TSMSERVER_LLA = "serverlla";
  private static final String TSMSERVER_ADMIN = "serveradmin";
  private static final String TSMSERVER_PSWD = "serverpswd";
  private static final String TSMSERVER_SSL = "serverssl";
  private static final String TSMSERVER_SSL_MODE = "serversslmode";

  //Valid SSL Modes
  public static final String SSL_MODE_LEGACY = "legacy";
  /**
   * getSSLCertificate tests only for the handshake and legacy modes, so a server in this mode
   * always gets the auto truststore.
   */
  public static final String SSL_MODE_812 = "812";

  //Valid SSL Modes
  public static final String SSL_MODE_HANDSHAKE = "handshake";

  //Multiserver Default Switch

  public static final String TSMSERVER_MULTI_DEFAULT = "YES";
  public static final String TSMSERVER_MULTI_NON_DEFAULT = "NO";

  /**
   * Result of CreateAutoTrustStore: the file name is null when creation failed, and the password
   * is set only when a new empty store was written, so it is null when an existing store was kept.
   */
  public static class TrustStoreInfo
  {
    String trustStoreFileName;
    String trustStorePassword;
  } //end of TrustStoreInfo

  /**
   * Set to true only for the duration of Init.
   */
  private static boolean _initInProgress = false;

  /**
   * Resets the shared state and runs Init; an exception from LoadProperties propagates, so
   * getInstance leaves _manager null and the next call tries again.
   */
  public TsmServerManager(String tsmPath) throws Exception
  {
    String method = "TsmServerManager() ";
    System.out.println(method + "PATH: " + tsmPath);
    // Cleared here so a failed Init does not leave the path from an earlier instance;
    // PreparePropsFile assigns the real path.
    _propsFileName = "";

    _tsmPath = tsmPath;
    _server = null;
    _adminIdInfo = null;
    Init();

    System.out.println(method + "exit");
  }

  /**
   * Class-level synchronization ensures at most one constructor runs, even when several threads
   * ask for the first instance at once.
   */
  public static synchronized TsmServerManager getInstance(String tsmPath) throws Exception
  {
    if (_manager == null)
    {
      _manager = new TsmServerManager(tsmPath);
    }
    return _manager;
  }

  /**
   * Returns null when Init found no usable props file; otherwise callers get a new TsmServer from
   * the copy constructor instead of the shared _server.
   */
  public static synchronized TsmServer getServer()
  {
    TsmServer server = null;
    String method = "getServer() ";

    if (_server != null)
    {
      //make a copy of the object to avoid overwritting the orignal one.
      server = new TsmServer(_server);
      System.out.println(method + "singleton server EXISTS, Admin id" + server.getAdminID());
    }
    else
    {
      System.out.println(method + "no server available");
    }
    System.out.println(method + "exit: server=" + server);
    return server;
  }

  /**
   * A missing props file is not an error and just leaves _server null, while an unreadable file
   * makes LoadProperties throw FlrapiException out through the constructor.
   */
  private static void Init() throws Exception
  {
    _initInProgress = true;
    if (PreparePropsFile())
    {
      _server = LoadProperties();
    }
    else
    {
      _server = null;
      _adminIdInfo = null;
    }
    _initInProgress = false;
  }

  /*
   * Set the props file name and report whether the file exists.
   */private static boolean PreparePropsFile()
  {
    boolean exists = true;
    // The file always sits directly in the base directory; for a base of "/opt/ve" the path is
    // "/opt/ve/tsmserver.props" on a platform with "/" as separator.
    _propsFileName = _tsmPath + File.separator + TSMSERVER_PROPS_FILE;

    if (!PropsFileExists(_propsFileName))
    {
      System.out.println("PreparePropsFile() NO FILE");
      exists = false;
    }
    System.out.println("PreparePropsFile() FILE: " + _propsFileName);
    return exists;
  }

  /*
   * Check to see of the properties file exists.
   */private static boolean PropsFileExists(String propsFile)
  {
    boolean exists = false;

    File cPath = new File(propsFile);
    System.out.println("Checking... " + cPath.getAbsolutePath());
    if (cPath.exists())
    {
      exists = true;
    }

    return exists;
  }

  /**
   * Reads the props file named by _propsFileName, decodes or looks up the password, and builds the
   * TsmServer only if admin, hla and lla are all non-blank; a complete result is written straight
   * back through SavePropertiesToFile.
   */
  private static synchronized TsmServer LoadProperties() throws Exception
  {
    Properties props = new Properties();
    TsmServer server = null;
    JSONObject jsonObj = new JSONObject();

    System.out.println("LoadProperties() entry");
    try
    {
      // Any read failure is turned into an FlrapiException that names the file, so Init and the
      // constructor fail rather than returning a null server.
      InputStream propsFile = new FileInputStream(_propsFileName);
      props.load(propsFile);
      propsFile.close();
    }
    catch (Exception e)
    {
      props = null;
      System.out.println("ERROR: Unable to read Properites for TSM server file: " + _propsFileName);
      throw new FlrapiException("ERROR: Unable to read Properites for TSM server file: " + _propsFileName);
    }

    if (props != null)
    {
      String hla = props.getProperty(TSMSERVER_HLA);
      String lla = props.getProperty(TSMSERVER_LLA);
      String admin = props.getProperty(TSMSERVER_ADMIN);
      String pswd = props.getProperty(TSMSERVER_PSWD);
      jsonObj.put(TSMSERVER_HLA, hla);
      jsonObj.put(TSMSERVER_LLA, lla);
      jsonObj.put(TSMSERVER_ADMIN, admin);
      jsonObj.put(TSMSERVER_PSWD, pswd);
      // Boolean.valueOf ignores case and yields false for a missing or unrecognised value, so
      // "TRUE" turns SSL on while an absent key turns it off.
      boolean ssl = Boolean.valueOf(props.getProperty(TSMSERVER_SSL));
      jsonObj.put(TSMSERVER_SSL, ssl);
      String sslMode = props.getProperty(TSMSERVER_SSL_MODE);
      // The JSON records the mode as read, possibly null, before the legacy default below is
      // applied.
      jsonObj.put(TSMSERVER_SSL_MODE, sslMode);
      if (sslMode == null)
      {
        sslMode = SSL_MODE_LEGACY;
      }

      // The stored value is hex text whose key is derived from the key name TSMSERVER_PSWD and the
      // admin id rather than from the server address; a blank value is left as is and, being
      // non-null, also skips the store lookup below.
      if ((pswd != null) && (pswd.trim().length() != 0))
      {
        pswd = DecodePassword(pswd, TSMSERVER_PSWD, admin);
      }

      //NULL Password.  Retrieve from keydatabase
      if ((pswd == null) && (hla != null))
      {
        if (ConfigUtils.isWindows())
        {
          final int DSMOPT_WINPASSWORDL   = 13;

          KeyDatabase		db = new KeyDatabase ( _tsmPath );

          if ( db != null )
            pswd = db.getPasswordDSMCUtil( DSMOPT_WINPASSWORDL + 1, admin, hla.trim() );
        }
        else
        {
          FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
          pswd = passwordUtil.GetPasswordByType(0, admin, hla.trim());
        }

      }//NULL Password

      // With admin, hla or lla missing or blank the method only logs, and returns null after
      // recording the partial JSON.
      if ((admin == null) || (admin.trim().length() == 0) || (hla == null) || (hla.trim().length() == 0) || (lla == null) || (lla.trim().length() == 0))
      {
        //We don't know Admin, Primary Address, and/or Port for sure, so Fail.
        String msg = "Server Props file is not complete...";
        FLRTrace.trace(msg);
        System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
      }
      else
      {
        FLRTrace.trace("Got all the info needed for server connection!!!");
        jsonObj.put("Complete", true);
        // The same lla value is passed as both the second and third constructor arguments; Connect
        // later reads the port through getServerSSLLLA.
        server = new TsmServer(hla, lla, lla, admin, pswd, ssl, sslMode);
        // The rewrite stores the password in the password store and writes a props file with no
        // serverpswd key, so later loads of that file take the password from the store instead.
        SavePropertiesToFile(server);
      }

      // Recorded even when the settings were incomplete, so getProperties also reflects a failed
      // load.
      _properties = jsonObj.toString();
      FLRTrace.trace(_properties);
    }

    return server;
  }

  /*
   * Verify the server hla, lla and adminId with that in the props file
   */public static synchronized boolean VerifyTSMserverProperties(String tsmPath, String SPAdmin, String SPServerAddr, String SPServerSSLPort)
  {
    String method = "VerifyTSMserverProperties() ";

    String tsmServerProps = tsmPath + File.separator + TSMSERVER_PROPS_FILE;
    Properties props = new Properties();

    try
    {
      FLRTrace.trace(method + "Analyzing TSM server properties file: " + tsmServerProps);
      InputStream propsFile = new FileInputStream(tsmServerProps);
      props.load(propsFile);
      propsFile.close();
    }
    catch (Exception e)
    {
      props = null;
      System.out.println("[ERROR   ] ANSxxxxxxE: TSM server properties file not found: " + tsmServerProps);
      return false;
    }

    if (props != null)
    {
      if (SPAdmin != null && SPAdmin.equals(props.getProperty(TSMSERVER_ADMIN)) && SPServerAddr != null && SPServerAddr.equals(props.getProperty(TSMSERVER_HLA)) && SPServerSSLPort != null && SPServerSSLPort.equals(props.getProperty(TSMSERVER_LLA)))
      {
        FLRTrace.trace(method + "TSM server properties file match login credentials!");
        return true;
      }
      else
      {
        System.out.println("[ERROR   ] ANSxxxxxxE: TSM server properties file doesn't match login credentials! ");
        return false;
      }
    }
    else
    {
      System.out.println("[ERROR   ] ANSxxxxxxE: TSM server properties file doesn't match login credentials! ");
      return false;
    }

  }

  /*
   * Load the missing information from the props file in the tsmPath directory.
   */public static synchronized TsmServer ReadProperties(String tsmPath) throws Exception
  {
    Properties props = new Properties();
    TsmServer server = null;
    JSONObject jsonObj = new JSONObject();

    FLRTrace.entry(new Object[]
    { "TsmServerManager.ReadProperties()", tsmPath });

    String method = "ReadProperties() ";
    _propsFileName = tsmPath + File.separator + TSMSERVER_PROPS_FILE;
    _tsmPath = tsmPath;

    try
    {
      InputStream propsFile = new FileInputStream(_propsFileName);
      props.load(propsFile);
      propsFile.close();
    }
    catch (FileNotFoundException e)
    {
      // A missing file is treated as "not configured": props stays null and the method returns a
      // null server without logging an error.
      props = null;
    }
    catch (Exception e)
    {
      props = null;
      String msg = "Unable to read Properties for TSM server file: " + _propsFileName;
      System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
      e.printStackTrace();
      // Every read error other than a missing file is rethrown as a plain Exception prefixed with
      // the method name.
      throw new Exception(method + msg);
    }

    if (props != null)
    {
      String hla = props.getProperty(TSMSERVER_HLA);
      String lla = props.getProperty(TSMSERVER_LLA);
      String admin = props.getProperty(TSMSERVER_ADMIN);
      String pswd = props.getProperty(TSMSERVER_PSWD);
      jsonObj.put(TSMSERVER_HLA, hla);
      jsonObj.put(TSMSERVER_LLA, lla);
      jsonObj.put(TSMSERVER_ADMIN, admin);
      jsonObj.put(TSMSERVER_PSWD, pswd);
      boolean ssl = Boolean.valueOf(props.getProperty(TSMSERVER_SSL));
      jsonObj.put(TSMSERVER_SSL, ssl);
      String sslMode = props.getProperty(TSMSERVER_SSL_MODE);
      jsonObj.put(TSMSERVER_SSL_MODE, sslMode);
      if (sslMode == null)
      {
        sslMode = SSL_MODE_LEGACY;
      }

      //Decode Password if it wasn't previously null
      if ((pswd != null) && (pswd.trim().length() != 0))
      {
        pswd = DecodePassword(pswd, TSMSERVER_PSWD, admin);
      }

      //NULL Password.  Retrieve from keydatabase
      if (pswd == null)
      {
        // The lookup uses the tsmPath argument, which the lines above have also just stored in
        // _tsmPath.
        if (ConfigUtils.isWindows())
        {
          final int DSMOPT_WINPASSWORDL   = 13;

          KeyDatabase		db = new KeyDatabase ( tsmPath );

          if ( db != null )
            pswd = db.getPasswordDSMCUtil( DSMOPT_WINPASSWORDL + 1, admin, hla.trim() );
        }
        else
        {
          FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
          pswd = passwordUtil.GetPasswordByType(0, admin, hla.trim());
        }
      }//NULL Password

      // An incomplete file leaves server null; unlike LoadProperties this path logs no error.
      if ((admin == null) || (admin.trim().length() == 0) || (hla == null) || (hla.trim().length() == 0) || (lla == null) || (lla.trim().length() == 0))
      {
      }
      else
      {
        FLRTrace.trace(method + "We got all the info needed for tsm server connection!!!");
        jsonObj.put("Complete", true);
        server = new TsmServer(hla, lla, lla, admin, pswd, ssl, sslMode);

      }
      _properties = jsonObj.toString();
      FLRTrace.trace(_properties);
    }
    return server;
  }

  /*
   * Load the missing information from the backup server XML configuration.
   */public static synchronized TsmServer ReadPropertiesXml(String tsmPath, String SPServerName) throws Exception
  {
    TsmServer server = null;
    JSONObject jsonObj = new JSONObject();

    System.out.println("ReadPropertiesXml() entry");

    _tsmPath = tsmPath;

    BackupServerXml props = LoadPropertiesXml(SPServerName);
    if (props != null)
    {
      String hla = props.getBackupServerName();
      String lla = props.getBackupServerSSLPort();
      String admin = props.getAdminUser();
      // The XML entry holds no password, so the store lookup below always runs.
      String pswd = null;
      jsonObj.put(TSMSERVER_HLA, hla);
      jsonObj.put(TSMSERVER_LLA, lla);
      jsonObj.put(TSMSERVER_ADMIN, admin);
      jsonObj.put(TSMSERVER_PSWD, pswd);
      // XML-configured servers are always treated as SSL connections.
      boolean ssl = true;
      jsonObj.put(TSMSERVER_SSL, ssl);
      // Taken as is with no legacy default, so the mode may be null here, unlike the props-file
      // loaders.
      String sslMode = props.getSSLMode();
      jsonObj.put(TSMSERVER_SSL_MODE, sslMode);

      //NULL Password.  Retrieve from keydatabase
      if (pswd == null)
      {
        if (ConfigUtils.isWindows())
        {
          final int DSMOPT_WINPASSWORDL   = 13;

          KeyDatabase		db = new KeyDatabase ( tsmPath );

          if ( db != null )
            pswd = db.getPasswordDSMCUtil( DSMOPT_WINPASSWORDL + 1, admin, hla.trim() );
        }
        else 
        {
          FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
          pswd = passwordUtil.GetPasswordByType(0, admin, hla.trim());
        }
      }//NULL Password

      if ((admin == null) || (admin.trim().length() == 0) || (hla == null) || (hla.trim().length() == 0) || (lla == null) || (lla.trim().length() == 0))
      {
      }
      else
      {
        FLRTrace.trace("We got all the info needed for tsm server connection!!!");
        jsonObj.put("Complete", true);
        server = new TsmServer(hla, lla, lla, admin, pswd, ssl, sslMode);
      }
      _properties = jsonObj.toString();
      FLRTrace.trace(_properties);
    }
    return server;
  }

  /*
   * Check whether enough information was retrieved from the props file to be able to connect to the server.
   */private static boolean CheckContent(JSONObject jsonObj)
  {
    if ((jsonObj.get(TSMSERVER_ADMIN) == null) || (jsonObj.get(TSMSERVER_ADMIN).toString().trim().length() == 0) || (jsonObj.get(TSMSERVER_HLA) == null) || (jsonObj.get(TSMSERVER_HLA).toString().trim().length() == 0) || (jsonObj.get(TSMSERVER_LLA) == null)
        || (jsonObj.get(TSMSERVER_LLA).toString().trim().length() == 0))
    {
      //We don't know the hostname, portNum, or Admin for sure, so Fail.
      String msg = "Server Props file is not complete...";
      FLRTrace.trace(msg);
      System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
      return false;
    }
    else
    {
      FLRTrace.trace("We got all the info needed for tsm server connection!!!");
      return true;
    }
  }

  /**
   * Instance accessor for static state, so it returns whatever the last LoadProperties,
   * ReadProperties or ReadPropertiesXml call recorded.
   */
  public String getProperties()
  {
    return _properties;
  }

  /**
   * Expects the keys "hla", "lla", "admin", "pswd", "ssl" and "sslMode"; a missing key throws
   * NullPointerException at toString, ssl counts as true only when the value equals Boolean.TRUE
   * (the string "true" gives false), and the method returns an empty string whenever Connect does
   * not throw.
   */
  public static String connectToServer(JSONObject jsonObj)
  {
    TsmConnection conn = null;
    TsmServer server = null;
    server = new TsmServer(jsonObj.get("hla").toString(), jsonObj.get("lla").toString(), jsonObj.get("lla").toString(), jsonObj.get("admin").toString(), jsonObj.get("pswd").toString(), (jsonObj.get("ssl").equals(Boolean.valueOf(true))), jsonObj.get("sslMode").toString());

    conn = Connect(server);
    return "";
  }

  /*
   * Creates an accessible location for the certificate store used to validate server SSL cert signatures.
   */public static String getSSLCertificate(String serverName, String serverPort, String sslMode)
  {
    String method = "getSSLCertificate() ";

    String configPath = FlrDirectories.getTsmVmGui() + java.io.File.separator + getTruststoreDir() + File.separator;

    String returnSSLCertificate = null;
    File cPath = null;
    if (sslMode.equals(SSL_MODE_HANDSHAKE))
    {
      //Use VE handshake store for this mode, which may include auto accepted cert
      returnSSLCertificate = getSSLHandshakeTruststoreFileName();
    }
    else if (sslMode.equals(SSL_MODE_LEGACY))
    {
      try
      {
        //Get the new truststore used for the legacy mode
        returnSSLCertificate = configPath + "tsm-ve-truststore.jks";
        cPath = new File(returnSSLCertificate);
        if (!cPath.exists())
        {
          returnSSLCertificate = null;
        }
      }
      catch (Exception e)
      {
        System.out.println("Exception caught in " + method + " legacy path.");
        e.printStackTrace();
      }
    }

    if (returnSSLCertificate == null)
    {
      //Fall back to the auto truststore for this server
      TrustStoreInfo tsInfo = CreateAutoTrustStore(serverName, serverPort);
      // The file name is null when CreateAutoTrustStore failed, for example on an invalid
      // hostname, so the method can return null.
      returnSSLCertificate = tsInfo.trustStoreFileName;
    }

    return returnSSLCertificate;
  } //end of getSSLCertificate

  /*
   * Returns the location of the legacy truststore file.
   */public static String getLegacySSLCertificate()
  {
    String configPath = FlrDirectories.getTsmVmGui() + java.io.File.separator + getTruststoreDir() + File.separator;

    String returnSSLCertificate = configPath + "tsm-ve-truststore.jks";

    return returnSSLCertificate;
  } //end of getLegacySSLCertificate

  /*
   * Returns the location of the handshake truststore file, or null if it does not exist
   */public static String getSSLHandshakeTruststoreFileName()
  {
    String truststoreFileName = _tsmPath + File.separator + getTruststoreDir() + File.separator + "tsm-ve-truststore-handshake.jks";
    File cPath = new File(truststoreFileName);
    cPath.getParentFile().mkdirs();
    if (!cPath.exists())
    {
      //Return null, if missing
      truststoreFileName = null;
    }
    return truststoreFileName;
  } //end of getSSLHandshakeTruststoreFileName

  /*
   * Returns the best SSL Mode for the server provided
   */
  public static String getBestSSLMode(String hla, String lla)
  {
    String sslMode = SSL_MODE_LEGACY;

    String truststoreFileName = _tsmPath + File.separator + getTruststoreDir() + File.separator + "tsm-ve-truststore-handshake.jks";
    File cPath = new File(truststoreFileName);
    cPath.getParentFile().mkdirs();
    if (cPath.exists())
    {
      try
      {
        TrustStoreManager tsMgr = loadHandshakeTrustStoreManager();
        if (tsMgr.isCertificateChainInStore(hla + "-" + lla))
        {
          sslMode = SSL_MODE_HANDSHAKE;
        }
      }
      catch (Exception ex)
      {
        System.out.println("EXCEPTION occurred in getBestSSLMode: " + ex);
        ex.printStackTrace();
      }
    }

    System.out.println("TsmServerManager: Best SSL Mode is " + sslMode);

    return sslMode;
  } //end of getBestSSLMode

  /*
   * Create the TsmVEGui auto truststore file for the server, if missing or empty
   */

  public static synchronized TrustStoreInfo CreateAutoTrustStore(String serverName, String serverPort)
  {
    TrustStoreInfo tsInfo = new TrustStoreInfo();
    tsInfo.trustStorePassword = null;
    tsInfo.trustStoreFileName = null;
    // Without a base directory the store is placed under the relative directory "tsmVmGUI",
    // resolved against the process working directory.
    if (_tsmPath == null) _tsmPath = "tsmVmGUI";
    try
    {
      // An invalid hostname throws inside the try, so it is caught and both TrustStoreInfo fields
      // stay null.
      String autoTrustStoreFile = getAutoTrustStoreFileName(serverName);
      File cPath = new File(autoTrustStoreFile);
      cPath.getParentFile().mkdirs();

      //Create or replace this empty auto save truststore... 
      if (!cPath.exists() || (cPath.length() < 600))
      {
        String password = generatePassword();
        KeyStore ks = KeyStore.getInstance("JKS");
        // Loading from a null stream creates an empty keystore, which store then writes out under
        // the new password.
        ks.load(null, password.toCharArray());
        FileOutputStream fos = new FileOutputStream(autoTrustStoreFile);
        ks.store(fos, password.toCharArray());
        fos.close();
        tsInfo.trustStorePassword = password;
      }
      tsInfo.trustStoreFileName = autoTrustStoreFile;
    }
    catch (Exception ex)
    {
      System.out.println("CreateAutoTrustStore Exception occurred: " + ex);
      ex.printStackTrace();
    }
    return tsInfo;
  } //end of CreateAutoTrustStore

  /**
   * The hostname check in getAutoTrustStoreFileName runs outside the try, so an invalid name
   * throws IllegalArgumentException to the caller; File.delete reports a missing file through a
   * false return, which is ignored.
   */
  public static void deleteAutoTrustStore(String serverName)
  {
    String autoTrustStoreFile = getAutoTrustStoreFileName(serverName);
    if (autoTrustStoreFile != null)
    {
      File cPath = new File(autoTrustStoreFile);
      try
      {
        cPath.delete();
      }
      catch (Exception ex)
      {
        System.out.println("Exception deleting truststore file: " + autoTrustStoreFile);
      }
    }
  }

  /*
   * Save the password using KeyDatabase.
   */static void SavePassword(TsmServer server)
  {
    System.out.println("SavePassword() entry");

    if (ConfigUtils.isWindows())
    {
      final int DSMOPT_WINPASSWORDL   = 13;

      KeyDatabase  db = new KeyDatabase ( _tsmPath );

      if ( db != null )
        db.setPasswordDSMCUtil(DSMOPT_WINPASSWORDL + 1, server.getAdminID(), server.getPassword(), server.getServerHLA());

    }
    else
    {
      FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
      passwordUtil.SavePasswordByType(14, server.getAdminID(), server.getServerHLA(), server.getPassword());
    }

  } //end SavePassword

  /*
   * Retrieves the password from KeyDatabase file
   */public static String LoadPassword(TsmServer server)
  {
    System.out.println("LoadPassword " + server);
    String result = null;

    if (ConfigUtils.isWindows())
    {
      final int DSMOPT_WINPASSWORDL   = 13;

      KeyDatabase		db = new KeyDatabase ( _tsmPath );

      if ( db != null )
        result = db.getPasswordDSMCUtil( DSMOPT_WINPASSWORDL + 1, server.getAdminID(), server.getServerHLA() );
    }
    else
    {
      FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
      result = passwordUtil.GetPasswordByType(14, server.getAdminID(), server.getServerHLA());
    }
    return result;
  } //end LoadPassword

  /*
   * Save the truststore password using KeyDatabase.
   */static void SaveTrustStorePassword(String password)
  {
    System.out.println("SavePassword for Truststore");

    if (ConfigUtils.isWindows())
    {
      final int DSMOPT_WINPASSWORDL =13;

      KeyDatabase		db = new KeyDatabase ( _tsmPath );

      if ( db != null )
      {
        db.setPasswordDSMCUtil(DSMOPT_WINPASSWORDL+1, "veguihandshake", password, "VEGUIHANDSHAKE");
      }

    }
    else
    {
      FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
      passwordUtil.SavePasswordByType(14, "veguihandshake", "VEGUIHANDSHAKE", password);
    }

  } //end SaveTrustStorePassword

  /*
   * Retrieves the password for truststore from KeyDatabase file
   */static String LoadTrustStorePassword()
  {
    System.out.println("LoadPassword for Truststore");
    String result = null;

    if (ConfigUtils.isWindows())
    {
      final int DSMOPT_WINPASSWORDL =13;

      KeyDatabase		db = new KeyDatabase ( _tsmPath );

      if ( db != null )
        result = db.getPasswordDSMCUtil( DSMOPT_WINPASSWORDL+1, "veguihandshake", "VEGUIHANDSHAKE" );
    }
    else
    {
      FlrPasswordUtil passwordUtil = new FlrPasswordUtil();
      result = passwordUtil.GetPasswordByType(101, "veguihandshake");
      if ((result == null) || (result.isEmpty()))
      {
        //Fall back to the password stored with the server/admin key
        result = passwordUtil.GetPasswordByType(14, "veguihandshake", "VEGUIHANDSHAKE");
      }
    }

    return result;

  } //end LoadTrustStorePassword
 
/*
 * Generate a complex alphanumeric default 64 character password
 */
static String generatePassword()
{
  System.out.println("Generate Password for Server Truststore");
  return generatePassword(64);
} //end of generatePassword()

/*
 * Generate a random alphanumeric string of the given length that starts with a letter
 */
static String generatePassword(int sizeOfPassword)
{
  String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
  String numbers = "0123456789";

  String validCharacters = letters + numbers;

  SecureRandom randomNumberGenerator = new SecureRandom();
  char[] text = new char[sizeOfPassword];
  //Ensure that the first random character is a letter
  text[0] = letters.charAt(randomNumberGenerator.nextInt(letters.length()));

  for (int i = 1; i < sizeOfPassword; i++)
  {
    text[i] = validCharacters.charAt(randomNumberGenerator.nextInt(validCharacters.length()));
  } //end of for()
  return new String(text);
} //end of generatePassword

/*
 * Generate a random alphanumeric string of the given length that starts with a letter
 */
public static String createRandomPassword(int sizeOfPassword)
{
  return generatePassword(sizeOfPassword);
} // end of createRandomPassword()

  /*
   * Set the properties programmatically for this server.
   */public static void SaveProperties(TsmServer server, String tsmPath)
  {
    String method = "SaveProperties() ";
    System.out.println(method + "entry: server=" + server+" path="+tsmPath);
    if (server != null)
    {
      _tsmPath = tsmPath;
      _propsFileName = _tsmPath + File.separator + TSMSERVER_PROPS_FILE;
      System.out.println(method + "Saving the tsmserver.props file ... ");
      SavePropertiesToFile(server);
    }
    else
    {
      System.out.println(method + "ERROR: Server is null. Cannot save the tsmserver.props file.");
    }
  } // TsmServerManager.SaveProperties()

  /*
   * Save the password of this server for Multi-server.
   */public static synchronized void SavePasswordMultiServer(TsmServer server)
  {
    System.out.println("SavePropertiesMultiServer() entry");

    if (server != null)
    {
      SavePassword(server);
    }
  } // TsmServerManager.SavePasswordMultiServer()

  /*
   * Save the properties of this server.
   */private static synchronized DsmApiRC SavePropertiesToFile(TsmServer server)
  {
    String admin = server.getAdminID();
    boolean ssl = server.getSSL();
    Properties props = new Properties();

    DsmApiRC rc = new DsmApiRC(0);

    System.out.println("SavePropertiesToFile() entry");

    // With multi-server mode on nothing at all is saved, not even the password, and the result is
    // still DsmApiRC(0).
    if (ConfigUtils.isMultiServerEnabled())
    {
      System.out.println("SavePropertiesToFile() MultiServer is enabled.  Skipping save.");

    }
    else
    {
      //Set properties from the server object
      props.setProperty(TSMSERVER_HLA, server.getServerHLA());
      props.setProperty(TSMSERVER_LLA, server.getServerLLA());
      props.setProperty(TSMSERVER_ADMIN, admin);
      props.setProperty(TSMSERVER_SSL, Boolean.toString(ssl));
      String sslMode;
      // A non-SSL server is always saved as legacy; an SSL server must carry a non-null mode and
      // hla, since Properties rejects null values.
      if (ssl == true)
      {
        sslMode = server.getSSLMode();
      }
      else
      {
        sslMode = SSL_MODE_LEGACY;
      }

      props.setProperty(TSMSERVER_SSL_MODE, sslMode);

      // The password store is updated before the file is written, so it changes even when the file
      // write then fails.
      SavePassword(server);

      try
      {
        OutputStream propsFile = new FileOutputStream(_propsFileName);
        props.store(propsFile, "TSM Server Properties File");
        propsFile.close();
        System.out.println("SavePropertiesToFile() - Saved TSM info into file: " + _propsFileName);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        System.out.println("SavePropertiesToFile() - ERROR: Failed to save TSM info into file: " + _propsFileName);
        rc = new DsmApiRC(403);
      }
  
    } //end of else block

    System.out.println("SavePropertiesToFile() exit rc=" + rc);
    return rc;
  }//SavePropertiesToFile

  /*
   * Save the SSLMode and SSLCertificate discovered for review
   */public static synchronized void updateSSLModeProps(String serverHLA, boolean ssl, String sslMode, String sslCertificate)
  {
    if ((_server != null) && (_server.getServerHLA().equals(serverHLA)))
    {
      if ((_propsFileName != null) && PropsFileExists(_propsFileName))
      {
        Properties props = new Properties();
        try
        {
          InputStream propsFile = new FileInputStream(_propsFileName);
          props.load(propsFile);
          propsFile.close();
          props.setProperty(TSMSERVER_SSL_MODE, sslMode);
          props.setProperty(TSMSERVER_SSL, Boolean.toString(ssl));
          OutputStream outFile = new FileOutputStream(_propsFileName);
          props.store(outFile, "Update SSL Mode to: " + sslMode);
          outFile.close();
        }
        catch (Exception e)
        {
          props = null;
          System.out.println("Exception caught in reading server props file.");
          e.printStackTrace();
        }
      } //end if _propsFileName
      //This update is only valid for existing managed server connection, not in use for yet to be managed server.
      //Set the props for the selected server
      _server.setSSLMode(sslMode);
      _server.setSSLCertificate(sslCertificate);
      _server.setSSL(ssl);
    } //end _server null
  } //end of updatedSSLModeProps

  /**
   * Ciphers the platform-default bytes of the password in place with a key from CreateKey and a
   * fixed chain, then returns them as lowercase hex, two characters per byte; when cipherData
   * returns nonzero the plain password is returned unchanged.
   */
  private static String EncodePassword(String password, String server, String admin)
  {
    String result = password;
    DesCipher cipher = new DesCipher();
    int[] chain =
    { 0x55555555, 0x55555555 };
    int rc = 0;
    int[] key = CreateKey(server, admin);
    byte[] pwdBuffer = password.getBytes();
    rc = cipher.cipherData(1, key, chain, pwdBuffer, pwdBuffer.length);
    if (rc == 0)
    {
      result = ToHexString(pwdBuffer);
    }
    System.out.println("EncodePassword() rc=" + rc);
    return result;
  }

  /*
   *Decrypt the string to retrieve the password
   */private static String DecodePassword(String inStr, String server, String admin)
  {
    String result = inStr;
    DesCipher cipher = new DesCipher();
    int[] chain =
    { 0x55555555, 0x55555555 };
    int rc = 0;
    int[] key = CreateKey(server, admin);

    byte[] buffer = HexToBytes(inStr);
    rc = cipher.cipherData(0, key, chain, buffer, buffer.length);

    if (rc == 0)
    {
      result = new String(buffer);
    }
    System.out.println("EncodePassword() rc=" + rc);
    return result;
  }

  /**
   * Feeds the 16-character string from GetShaker to DesCipher.encryptKey, which fills an 8-byte
   * key, and packs bytes 0 to 3 and 4 to 7 into two ints through DCommUtils.GetFour.
   */
  private static int[] CreateKey(String server, String admin)
  {
    String shaker = GetShaker(server, admin);
    byte[] pwd = shaker.getBytes();
    byte[] byteKey = new byte[8];
    DesCipher cipherObj = new DesCipher();
    int[] key = new int[2];
    int rc = 0;
    if ((rc = cipherObj.encryptKey(pwd, byteKey)) == 0)
    {
      key[0] = DCommUtils.GetFour(byteKey, 0);  //MSB
      key[1] = DCommUtils.GetFour(byteKey, 4); //LSB
    }
    else
    {
      System.out.println("CreateKey() encryptKey error: " + rc);
      key = DEFAULT_KEY;
    }
    System.out.println("CreateKey() key=" + key);
    return key;
  }

  /**
   * Builds a 16-character seed from the first four characters of each input. For server "abcd" and
   * admin "wxyz" the first loop gives "azbycxdw" (server forward, admin reversed) and the second
   * "wdxcybza" (admin forward, server reversed), so the result is "azbycxdwwdxcybza".
   */
  private static String GetShaker(String server, String admin)
  {
    //This assumes that both hostname and admin have been validated for length.

    char[] key = new char[16];

    char[] p2 = GetCharArray(admin);
    char[] p1 = GetCharArray(server);

    //Interleave the first four characters of both inputs, forward and reversed, into a 16 character seed

    int i = 0;
    int j = 0;
    int k = 3;
    while (i < 8)
    {
      key[i] = p1[j];
      key[i + 1] = p2[k];
      i += 2;
      j++;
      k--;
    }

    i = 8;
    j = 0;
    k = 3;
    while (i < 16)
    {
      key[i] = p2[j];
      key[i + 1] = p1[k];
      i += 2;
      j++;
      k--;
    }
    String result = new String(key);
    return result;
  }

  /**
   * Returns exactly four characters: longer input is cut, so "server1" gives "serv", and shorter
   * input is padded with its first character, so "ab" gives "abaa". An empty string throws
   * ArrayIndexOutOfBoundsException at temp[0].
   */
  private static char[] GetCharArray(String input)
  {
    int l = input.length();
    char[] temp;
    char[] result;
    int i;

    if (l < 4)
    {
      result = new char[4];
      temp = input.toCharArray();
      for (i = 0; i < l; i++)
      {
        result[i] = temp[i];
      }
      for (i = l; i < 4; i++)
      {
        result[i] = temp[0];
      }
    }
    else
    {
      result = input.substring(0, 4).toCharArray();
    }
    return result;
  }

  /**
   * Masking before the unsigned shift keeps sign extension out of the index: byte -1 gives (0xF0
   * >>> 4) = 15 and 0x0F = 15, so it is written as "ff".
   */
  private static String ToHexString(byte[] buffer)
  {
    StringBuffer sb = new StringBuffer(buffer.length * 2);
    for (byte element : buffer)
    {
      sb.append(_hexChar[(element & 0xF0) >>> 4]);
      sb.append(_hexChar[element & 0x0F]);
    }
    return sb.toString();
  }

  /**
   * Accepts either letter case and needs an even length; "0aFF" becomes the bytes 10 and -1.
   */
  private static byte[] HexToBytes(String s)
  {
    int stringLength = s.length();
    if ((stringLength & 0x1) != 0)
    {
      throw new IllegalArgumentException("GetIt2 even number");
    }
    byte[] b = new byte[stringLength / 2];
    for (int i = 0, j = 0; i < stringLength; i += 2, j++)
    {
      int high = CharToNibble(s.charAt(i));
      int low = CharToNibble(s.charAt(i + 1));
      b[j] = (byte) ((high << 4) | low);
    }
    return b;
  }

  /**
   * Maps one hex digit to its value, for example 'c' or 'C' to 12, and throws
   * IllegalArgumentException for any other character.
   */
  private static int CharToNibble(char c)
  {
    if ((('0' <= c) && (c <= '9')))
    {
      return c - '0';
    }
    if ((('a' <= c) && (c <= 'f')))
    {
      return c - 'a' + 10;
    }
    if ((('A' <= c) && (c <= 'F')))
    {
      return c - 'A' + 10;
    }
    throw new IllegalArgumentException("Invalid character: " + c);
  }

  /*
   * Create a connection to the TSM server
   */private static TsmConnection Connect(TsmServer server)
  {
    String method = "Connect() ";
    String hla = server.getServerHLA();
    String lla = server.getServerSSLLLA();
    String admin = server.getAdminID();
    String pswd = server.getPassword();
    boolean ssl = server.getSSL();
    String sslCertificate = server.getSSLCertificate();

    System.out.println(method + "server=" + hla + " port=" + lla);

    TsmConnection conn = TsmConnectionManager.createConnection(admin, pswd, hla, lla, ssl, sslCertificate, server);
    if (conn == null)
    {
      throw new NullPointerException("TsmServerManager: TsmConnection is null");
    }
    System.out.println(method + "conn: " + conn);
    return conn;
  }

  /*
   * Get File Name for the TsmVEGui auto truststore file
   */
  private static String getAutoTrustStoreFileName(String serverName)
  {
    if (!TsmServer.isServerHostnameValid(serverName))
    {
      throw new IllegalArgumentException("Invalid characters in server hostname");
    }
    return _tsmPath + File.separator + getTruststoreDir() + File.separator + serverName.toLowerCase() + ".tsm-ve-truststore-auto.jks";
  }

  /* 
   * Add the specified certificate chain to the VE truststore for SSL connections
   */
  public static DsmApiRC addHandshakeCertificateChain(String serverName, String serverPort, X509Certificate[] certChain)
  {
    String method = "addHandshakeCertificateChain() ";
    System.out.println(method + "entry: " + serverName + ":" + serverPort);
    DsmApiRC rc = new DsmApiRC(0);
    TrustStoreManager tsMgr = null;

    if (!TsmServer.isServerHostnameValid(serverName))
    {
      throw new IllegalArgumentException(method + "Invalid characters in server hostname");
    }

    // Used only for logging; loadHandshakeTrustStoreManager builds the same path itself.
    String truststoreFileName = _tsmPath + File.separator + getTruststoreDir() + File.separator + "tsm-ve-truststore-handshake.jks";
    System.out.println(method + "truststoreFileName=" + truststoreFileName);

    if (certChain != null)
    {
      try
      {
        tsMgr = loadHandshakeTrustStoreManager(); // Create or attach to the truststore
        tsMgr.addX509CertificateChain(serverName + "-" + serverPort, certChain);

        System.out.println(method + "Saving trusted store: " + truststoreFileName + " ... ");
        tsMgr.saveTrustStore();
      }
      catch (Exception e)
      {
        rc = new DsmApiRC(tsMgr == null ? 6426 : tsMgr.getLastRCError());
        System.out.println(method + "EXCEPTION occurred adding certificate chain: " + e);
        e.printStackTrace();
      }
    }
    else
    {
      System.out.println(method + "Cert Chain is null !!!!!!!!!!!!!!!!!");
      rc = new DsmApiRC(6426);
    }
    System.out.println(method + "exit: rc=" + rc.getRC());
    return rc;
  }

  /*
   * Load the truststore that stores delta of all trusted server handshake connection
   * Create or Attach to the truststore.
   */
  private static TrustStoreManager loadHandshakeTrustStoreManager()
  {
    String method = "loadHandshakeTrustStoreManager() ";
    TrustStoreManager tsMgr = null;
    String truststoreFileName = _tsmPath + File.separator + getTruststoreDir() + File.separator + "tsm-ve-truststore-handshake.jks";
    System.out.println(method + "truststoreFileName=" + truststoreFileName);
    File cPath = new File(truststoreFileName);
    cPath.getParentFile().mkdirs();
    String password = null;

    if (cPath.exists())
    {
      password = LoadTrustStorePassword();
      if ((password == null) || (password.isEmpty()))
      {
        throw new IllegalArgumentException("Null password for existing truststore file");
      }
    }
    else
    {
      password = generatePassword();
      SaveTrustStorePassword(password);
    }

    //Now attach the truststore with password
    try
    {
      tsMgr = new TrustStoreManager(truststoreFileName, password);
    }
    catch (Exception ex)
    {
      System.out.println("EXCEPTION occurred loading truststore: " + ex);
      ex.printStackTrace();
    }

    return tsMgr;
  }//end of loadHandshakeTrustStoreManager

  /*
   * The truststore directory is dependent on the hypervisor type - which is maintained with a property.
   */
  private static String getTruststoreDir()
  {
    if (ConfigUtils.hypervisorType != null && ConfigUtils.hypervisorType.equals("vmware"))
    {
      return "truststores-api";
    }
    return "truststores";
  }

  /*
   * Get a list of all available servers.
   */public synchronized static List<BackupServerXml> getAvailableServers()
      throws Exception
  {
    String method = "getAvailableServers()";
    System.out.println(method + " Enter. ");

    List<BackupServerXml> returnServers = null;
    BackupServerXml nextServer;
    Iterator<BackupServerXml> it;

    BackupServerConfigBean configBean = BackupServerConfigBean.getInstance();
    BackupServerConfigXml returnConfig = configBean.getBackupServerConfig();

    try
    {
      if (returnConfig == null)
      {
        System.out.println(method + "(): unable to get backup server information.");
        return null;
      }

      returnServers = returnConfig.getBackupServers();
      if (returnServers == null)
      {
        System.out
            .println(method + "(): unable to find backup server information.");
        return null;
      }

      it = returnServers.iterator();
      while (it.hasNext())
      {
        nextServer = (BackupServerXml) it.next();
        String serverAddr = nextServer.getBackupServerName().toUpperCase();
        String vc = nextServer.getVcNode().toUpperCase();
        String admin = nextServer.getAdminUser().toUpperCase();
        System.out.println(method + ": Found " + serverAddr + "/" + vc + "/"
            + admin);
        List<DatacenterXml> datacenterList = nextServer.getDatacenterList();
        Iterator<DatacenterXml> dcIt = datacenterList.iterator();
        while (dcIt.hasNext())
        {
          DatacenterXml dcXml = dcIt.next();
          String dc = dcXml.getDatacenterName();
          String dcn = dcXml.getDatacenterNode().toUpperCase();
          System.out
              .println("=================================> DC Info: " + dc  + "/" + dcn);
        }
      }
    }
    catch (Exception e)
    {
      System.out
          .println(method + " Exception occurred while processing the backup server config file.");
      e.printStackTrace();
    }
    return returnServers;
  }

  /*
   * Look up the named server in the backup server XML configuration.
   */private static BackupServerXml LoadPropertiesXml(String SPServerName)
  {
    BackupServerConfigBean configBean = BackupServerConfigBean.getInstance();
    BackupServerConfigXml returnConfig = configBean.getBackupServerConfig();
    List<BackupServerXml> currentList = null;

    currentList = returnConfig.getBackupServers();

    if (currentList != null && !currentList.isEmpty())
    {
      return returnConfig.getBackupServerByName(SPServerName);
    }

    return null;
  }

} //end of class
