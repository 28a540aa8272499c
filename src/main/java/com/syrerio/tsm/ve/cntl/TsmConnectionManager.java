/*
 * Manages administrative sessions with a TSM server through DsmAdminAPI. A lazily created
 * singleton records the cache path, and every DsmAdminAPI built here uses that path. Until
 * getInstance runs, _cachePath is null and is passed as null. CreateConnection logs in, over plain
 * or SSL and optionally changing the password. It can fall back to an SSL retry or to fetching the
 * server certificate into an auto truststore, then reads server identity, clock offset and
 * version. The session helpers reuse the connection held in a FlrSessionContext or build one from
 * stored server properties. Further helpers identify a server without logging in, render
 * certificates as JSON or HTML text, and pass accepted certificate chains to TsmServerManager.
 */
package com.syrerio.tsm.ve.cntl;

import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrDirectories;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.api.DsmAdminAPI;
import com.syrerio.dsm.adminapi.api.DsmExecuteBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.DsmServerInfoBean;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;
import com.syrerio.tsm.ve.tsmsrv.ServerOptions;
import com.syrerio.tsm.ve.tsmsrv.ServerOptionsInfo;
import com.syrerio.tsm.ve.tsmsrv.TsmResultsUtils;
import com.syrerio.tsm.ve.tsmsrv.TsmServerCmds;
import com.syrerio.tsm.ve.tsmsrv.TsmServerVRMF;
import com.syrerio.tsm.ve.util.GmtOffset;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * All behaviour is in static members; the private constructor exists only so getInstance can set
 * the shared cache path.
 */
@SuppressWarnings("unchecked")
public class TsmConnectionManager implements DsmRC { 
	
	 /**
	  * Each row holds a substring to look for in the server's uppercased platform text, the
	  * normalized platform name and its numeric type. Rows are tried in order and the first hit
	  * wins, so "LINUX ON VM" gives LINUX/4 because the VM row is checked last.
	  */
	 private final static Object [][] _platforms = {
	        {"AIX", "AIX", 1},
			{"HP", "HP", 2},
			{"LINUX", "LINUX", 4},
			{"WINDOWS", "WINDOWS", 5},
			{"WIN", "WINDOWS", 5},
			{"SOLARIS", "SUN", 3},
			{"SUN", "SUN", 3},
			{"MVS", "MVS", 6},
			{"VM", "MVS", 6}
	    };
	  /**
	   * Millisecond units used by GetServerInfo to split the server's local-to-GMT difference into
	   * hours and minutes.
	   */
	  private static final long ONE_HOUR = 60 * 60 * 1000L;
	  private static final long ONE_MINUTE = 60 * 1000L;
	  
	  /**
	   * The instance is created on the first getInstance call and dropped by clearInstance.
	   */
	  private static TsmConnectionManager _connManager = null;
	  /**
	   * Read by every DsmAdminAPI constructor call in this class, so replacing it changes the
	   * cache location for all later connections.
	   */
	  private static String _cachePath;
	  /**
	   * CheckServerVersion rejects servers that compare lower than 6.1.3.0.
	   */
	  private static final TsmServerVRMF MINIMUM_SERVER_VERSION = new TsmServerVRMF(6, 1, 3, 0);

	/* ctor */
	private TsmConnectionManager(String cachePath) throws Exception {
		// Setting the static path here means a new instance changes the path for all static
		// methods as well.
		_cachePath = cachePath;
		// Built once so that any exception from the DsmAdminAPI constructor with this path
		// propagates out of getInstance.
		DsmAdminAPI api = new DsmAdminAPI(_cachePath);
		if (api == null) {
			throw new Exception("ERROR: Could not create DsmAdminAPI class");
		}			
	}
	
	/**
	 * Synchronized lazy initialisation; once an instance exists, the cachePath argument of later
	 * calls is ignored.
	 */
	public synchronized static TsmConnectionManager getInstance(String cachePath) throws Exception {
		if (_connManager == null) 
			_connManager = new TsmConnectionManager( cachePath);
		return _connManager;
	}	
	
	/**
	 * Clears both fields so the next getInstance call builds a new instance with the path it is
	 * then given.
	 */
	public static void clearInstance () {
		_cachePath = null;
		_connManager = null;
	}
	
	public synchronized static String getCachePath () { return _cachePath; }

	/**
	 * Passing a null new password makes CreateConnection use a plain login rather than a login
	 * that also changes the password.
	 */
	public synchronized static TsmConnection createConnection(String adminId, String pswd, String tcpAddress, String tcpPort, boolean ssl, String sslCertificate, TsmServer server) {
		FLRTrace.entry();
		TsmConnection conn = CreateConnection(adminId, pswd, tcpAddress, tcpPort, null,ssl, sslCertificate, server);
		FLRTrace.exit();
		return conn;		
	}	
	
	/**
	 * When newPassword is non-null, the login also changes the password, and the connection stores
	 * newPassword once the login succeeds.
	 */
	public synchronized static TsmConnection createConnection(String adminId, String pswd, String tcpAddress, String tcpPort, String newPswd, boolean ssl, String sslCertificate, TsmServer server) {
		FLRTrace.entry();
		TsmConnection conn = CreateConnection(adminId, pswd, tcpAddress, tcpPort, newPswd, ssl, sslCertificate, server);
		FLRTrace.exit();
		return conn;		
	}	
	
	/**
	 * Returns the status code only; any connection it creates is stored in the session so later
	 * calls can reuse it.
	 */
	public static DsmApiRC CheckTsmConnection(FlrSessionContext sessionCtx) {
		FLRTrace.entry();
		String method = "CheckTsmConnect() ";
		TsmConnection existingConn = sessionCtx.getTsmConnection();
		TsmConnection conn = null;
		TsmServer server = null;
		DsmApiRC rc = new DsmApiRC(0);
		
		try {
			// A stored connection is reused only if it holds a DsmAdminAPI; CreateConnection
			// attaches one only after login and the server checks succeed.
			if ((null != existingConn) && (null != existingConn.getDsmAdminApi()) ) {
				conn = existingConn;
				FLRTrace.trace (method + "TSM connection exists.");
				
			} else {
	
				/* Read some properties */
				server = TsmServerManager.ReadProperties (FlrDirectories.getTsmVmGui());
				if (null == server) {
					// Code 213 is returned when no server properties could be read, and no
					// connection is attempted.
					rc.setRC(213);
				} else {
	
					// The port argument is the server's SSL low-level address, which
					// CreateConnection parses as the TCP port.
					conn = createConnection(server.getAdminID(), server.getPassword(), server.getServerHLA(), server.getServerSSLLLA(), server.getSSL(), server.getSSLCertificate(), server);
		
					if (null != conn) {
						// The connection is kept in the session before its status is checked, so a
						// failed attempt is stored too.
						sessionCtx.setTsmConnection(conn);
						// The returned status is whatever error code the connection recorded
						// during CreateConnection.
						rc = conn.getLastErrCode();
						if (rc.getRC() == 0) {
							FLRTrace.trace( method + "Establish a TSM connection.");
							
							 ServerOptions worker = new ServerOptions(); 
							 /* Check with tsm server on what tcpport it is listening on */
							 ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
							 // The reported port replaces the server's LLA only when the server
							 // answers with a port that differs from the one just used.
							 if (opt != null) {
								 if (opt.getTcpPort() != null) {
									 if (!opt.getTcpPort().equals(server.getServerSSLLLA())) {
										 server.setServerLLA(opt.getTcpPort());
									 }
								 }
							 }
						 }
					}
				}
			}
		} catch (Exception e) {
			String msg = "Exception caught: " + TsmStringUtils.getStackTraceAsString(e);
			FLRTrace.trace( method + msg );
			System.out.println ("[ERROR   ] ANSxxxxxxE: " + msg);
		}

		FLRTrace.exit(rc);
		return rc;
	}
	
	
	/**
	 * Like CheckTsmConnection, but ties the session to the server named SPServerName, replacing a
	 * stored connection that points elsewhere.
	 */
	public static DsmApiRC CheckMultiServerTsmConnection(FlrSessionContext sessionCtx, String SPServerName) {
		FLRTrace.entry(new Object[] {sessionCtx, SPServerName});
		String method = "CheckTsmConnect() ";

		TsmConnection existingConn = sessionCtx.getTsmConnection();
		TsmConnection conn = null;
		TsmServer server = null;
		DsmApiRC rc = new DsmApiRC(0);
		
		try {
			if ((null != existingConn) && (null != existingConn.getDsmAdminApi()) ) {
				conn = existingConn;
				// Address and name are compared case-insensitively; a null SPServerName throws
				// here and ends in the catch block with rc 0.
				if (conn.getServerAddress().toUpperCase().equals(SPServerName.toUpperCase())) {
					FLRTrace.trace( method + "Existing connection matches: " + SPServerName.toUpperCase());
				} else {
					FLRTrace.trace( method + "Existing connection doesn't match. It is not to " + SPServerName.toUpperCase());
					// The mismatched connection is closed and dropped so the block below builds
					// one for the requested server.
					conn.close();
					conn = null;
				}
				
			}
			
			if (conn != null) {
				FLRTrace.trace (method + "Reusing existing TSM connection exists.");
			} else {

				FLRTrace.trace (method + "Creating new connection to: " + SPServerName.toUpperCase());

						
				/* Read some properties */
				server = TsmServerManager.ReadPropertiesXml(FlrDirectories.getTsmVmGui(), SPServerName);
				if (null == server) {
					rc.setRC(213);
				} else {
	
					// load the stored password if none is set
					if ((server.getPassword() == null) || (server.getPassword().isEmpty())) {
						String serverPassword = TsmServerManager.LoadPassword(server);
						server.setPassword(serverPassword);
					}
						
					// create tsm connection
					conn = createConnection(server.getAdminID(), server.getPassword(), server.getServerHLA(), server.getServerSSLLLA(), server.getSSL(), server.getSSLCertificate(), server);
		
					if (null != conn) {
						sessionCtx.setTsmConnection(conn);
						rc = conn.getLastErrCode();
						if (rc.getRC() == 0) {
							FLRTrace.trace( method + "Establish a TSM connection.");
							
							 ServerOptions worker = new ServerOptions(); 
							 /* Check with tsm server on what tcpport it is listening on */
							 ServerOptionsInfo opt = worker.performTcpPortQuery(conn);
							 if (opt != null) {
								 if (opt.getTcpPort() != null) {
									 if (!opt.getTcpPort().equals(server.getServerSSLLLA())) {
										 server.setServerLLA(opt.getTcpPort());
									 }
								 }
							 }
						 }
					}
				}
			}
		} catch (Exception e) {
			String msg = "Exception caught: " + TsmStringUtils.getStackTraceAsString(e);
			FLRTrace.trace( method + msg );
			System.out.println ("[ERROR   ] ANSxxxxxxE: " + msg);
		}

		FLRTrace.exit(rc);
		return rc;
	}
	
	
	/**
	 * Logs the server session off but leaves the DsmAdminAPI reference on the connection; conn
	 * must not be null.
	 */
	public synchronized static void closeConnection(TsmConnection conn) {
		FLRTrace.entry();
		
		DsmAdminAPI admin = conn.getDsmAdminApi();
		if (admin != null) {
			admin.logoff();
		}
		
		FLRTrace.exit();		
	}
	
	/**
	 * Queries a server's identity without logging in, so it works with only an address and port.
	 * Failures are recorded on the returned info object, and the local rc is used only for
	 * tracing.
	 */
	public synchronized static TsmIdentifyInfo getIdentifyInfo(String tcpAddress, String tcpPort) {
		FLRTrace.entry(new Object[] {"TsmConnectionManager.getIdentifyInfo", tcpAddress, tcpPort});
		
		String method = "getIdentifyInfo() ";
		DsmAdminAPI admin = null;
		int port = 0;
		int rc = 0;
		
		TsmIdentifyInfo info = new TsmIdentifyInfo(tcpAddress, tcpPort);
		if (info != null) {
			FLRTrace.trace(method + "cache path: " + _cachePath);
			
			admin = new DsmAdminAPI(_cachePath);
			if (admin == null) {
				rc = 5;
				info.setLastErrMsg( "ERROR: Could not create DsmAdminAPI class");
				info.setLastErrCode (rc);
				String msg =  "Could not create the DsmAdminAPI class. rc=" + rc;
				FLRTrace.trace( method + msg);
				System.out.println ("[ERROR   ] ANSxxxxxxE: " + msg);
			}
			
			if (rc == 0) {
				
				try {
					port = Integer.parseInt(tcpPort);
				} catch (NumberFormatException nfe) {
					// A non-numeric port records code 40 and skips the identify call.
					rc = 40;
					info.setLastErrMsg ("ERROR: Could not convert port to integer"); 
					info.setLastErrCode (rc);
				}
			}
			
			if (rc == 0) {
				FLRTrace.trace(method + "Attempt identify");

				// startIdentify must return 0 before the identify data is read, and endIdentify is
				// then always called on that path.
				rc = admin.startIdentify(tcpAddress, port);
				if (rc == 0) {
					DsmServerInfoBean dsmInfo = admin.getIdentifyInfo();
					if (dsmInfo == null) {
						info.setLastErrMsg ("ERROR: dsmInfo == null");
						// Code 205 marks an identify that started but returned no server
						// information.
						info.setLastErrCode(205); 						
					} else {
						rc = dsmInfo.getErrorCode();
						if (rc != 0) {
							info.setLastErrMsg ("ERROR: Unable to obtain server information.");
							info.setLastErrCode(rc); 
							String msg = "Unable to obtain server information. rc=" + rc;
							FLRTrace.trace( method + msg);
							System.out.println ("[ERROR   ] ANSxxxxxxE: " + msg);
						} else {
							
							/* Get platform */
							String actualPlatform = dsmInfo.getPlatform().trim();
							String platform = "UNKNOWN";
							int pType = 0;
							// The loop stops once pType becomes non-zero, and every table type is
							// non-zero, so the first matching row is kept. For example,
							// "Linux/x86_64" uppercases to a string containing LINUX, giving LINUX
							// and type 4.
							for ( int i = 0; (i < _platforms.length) && (pType == 0); i++ ) {
								//  ("AIX") is in ("IBM RS6000 AIX") 
								String abbrev = (String) _platforms[i][0]; 
								String upperCasePlatform = actualPlatform.toUpperCase( Locale.ENGLISH );
								if ( upperCasePlatform.indexOf(abbrev) != -1 ) {
									platform = (String) _platforms[i][1];
									pType = ((Integer) _platforms [i][2]).intValue();
								}
							}	
							
							// Trace the current server information
							System.out.println ("[AUDIT   ] ANSxxxxxxI: Platform: " + actualPlatform + " " + platform + " " + pType);
							System.out.println ("[AUDIT   ] ANSxxxxxxI: Server:   " + dsmInfo.getVersion() + "." + dsmInfo.getRelease() + "." + dsmInfo.getLevel() + "." + dsmInfo.getSublevel());							
							info.setServerInfo(dsmInfo.getServerName(), platform, actualPlatform, pType, 
									dsmInfo.getVersion(), dsmInfo.getRelease(), dsmInfo.getLevel(), dsmInfo.getSublevel(),
									dsmInfo.isExpress(), dsmInfo.isStorageAgent());
						}
					}
					// Runs whether or not the information bean was usable, ending each identify
					// that started successfully.
					admin.endIdentify();
				} else {
					String msg = "Error obtain IDENTIFY information for a given server. rc=" + rc;
					FLRTrace.trace(method + msg);
					System.out.println ("[ERROR   ] ANSxxxxxxE: "  + msg);
					info.setLastErrMsg("ERROR: IDENTIFY failed");
					info.setLastErrCode (rc);
				}
			}
		} else {
			String msg = "ERROR: conn == null";
			FLRTrace.trace(method + msg);
			System.out.println ("[ERROR   ] ANSxxxxxxE: "  + msg);
			rc = 5;
		}
		
		FLRTrace.exit(rc);
		return info;		
	}
	
	/**
	 * Always returns the connection object and reports failure through its last error code. Login
	 * runs first, then any fallbacks: an SSL retry on 217, truststore removal on 30, and the
	 * auto-truststore path on 222. If rc ends at 0, the server information and version checks run
	 * before the DsmAdminAPI is attached. server must be non-null, because every fallback and the
	 * final SSL data read it.
	 */
	private static TsmConnection CreateConnection(String adminId, String password, String tcpAddress, String tcpPort, 
			                String newPassword, boolean ssl, String sslCertificate, TsmServer server) {
		FLRTrace.entry(new Object[] {adminId, tcpAddress, tcpPort});
		String method = "CreateConnection() ";
		DsmAdminAPI admin = null;
		int nTcpPort = 0;
		int rc = 0;
        // Set when the server offered a handshake certificate chain. Later 205 or 222 results from
        // openConnectionForCertificate are then kept as 222 instead of being turned into 223.
        Boolean savedCertChain = false;
		
		// Holds the address, port, admin id and SSL settings that were requested; fallbacks below
		// may overwrite the SSL settings.
		TsmConnection conn = new TsmConnection(tcpAddress, tcpPort, adminId, ssl, sslCertificate);
		if (conn != null) {
			admin  = new DsmAdminAPI (_cachePath);
			
			if (rc == 0) {
				try {
					nTcpPort = Integer.parseInt(tcpPort);
				} catch (NumberFormatException nfe) {
					rc = 40;
					conn.setLastErrMsg ("ERROR: Could not convert port to integer");
					conn.setLastErrCode(rc);
				}
			}
			
			if (rc == 0) {
				
				if (ssl) {  
					
					// The truststore must be set on the API before the SSL login calls use it.
					admin.setTrustStoreName(sslCertificate);
					
					if (newPassword == null) {
						rc = admin.loginSSL(tcpAddress, nTcpPort, true, adminId, password);
					} else {
						rc = admin.logonAndUpdatePasswordSSL(tcpAddress, nTcpPort, true, adminId, password, newPassword);
					}
	
				} else {
					
					if (newPassword == null) {
						rc = admin.login(tcpAddress, nTcpPort, adminId, password);
					} else {
						rc = admin.logonAndUpdatePassword(tcpAddress, nTcpPort, adminId, password, newPassword);
					}
					
				}

			    // On 217, which the warning reports as SSL being required, the login is repeated
			    // over SSL with the same truststore even if ssl was false.
			    if (rc == 217) {
			    	System.out.println ("[WARNING ] ANSxxxxxxW: " + "Login failed because SSL is required! " +
			    			             "Retrying ISP server connection with default SSL mode and truststore. \n" +
			    			             "Prior to default SSL retry, " +
										 "ssl:" + ssl + " sslMode:" + server.getSSLMode() +
										 " truststore filename: " + sslCertificate +
										 "ISP Server:" + tcpAddress +	
										 " ISP Port:" + nTcpPort );
			    	// The first API instance is logged off and replaced, so the retry starts from
			    	// a fresh DsmAdminAPI.
			    	admin.logoff();
			    	
			    	// Create a new instance of DsmAdminAPI for the retry
			    	admin = new DsmAdminAPI (_cachePath);
			    	admin.setTrustStoreName(sslCertificate);
				    if (newPassword == null) {
						rc = admin.loginSSL(tcpAddress, nTcpPort, true, adminId, password);
					} else {
						rc = admin.logonAndUpdatePasswordSSL(tcpAddress, nTcpPort, true, adminId, password, newPassword);
					}
			    	
					if (rc == 0) {
						// Update the tsmServers and tsmConnection with the successful SSL settings
						TsmServerManager.updateSSLModeProps (tcpAddress, true, server.getSSLMode(), sslCertificate);
						server.updateSSLSettings (true, server.getSSLMode(), sslCertificate);
						conn.setSSLData(true, server.getSSLMode(), sslCertificate);
					} 
			    } else if (rc == 30) {
			    	// remove the auto truststore file for this server
			    	admin.logoff();
			    	TsmServerManager.deleteAutoTrustStore(tcpAddress);
			    }
			    
			    // Retry the ISP server connection with auto SSL
			    if (rc == 222) {
			         System.out.println ("[WARNING ] ANSxxxxxxW: " + "Retrying ISP server connection with auto SSL due to rc= " + rc);
					 System.out.println ("[AUDIT   ] ANSxxxxxxI: " + "Prior to retry, " +
							                 		       "ssl:" + ssl + " sslMode:" + server.getSSLMode() +
														   " truststore filename: " + sslCertificate +
														   "ISP Server:" + tcpAddress +	
														   " ISP Port:" + nTcpPort );
					
					// Save the handshake certificate chain before the retry
					conn.setCertChain(admin.getHandshakeCertChain());
					if (admin.getHandshakeCertChain() != null) {
						savedCertChain = true;
					}

					// The returned file name and password select the case. With a password, a new
					// store is filled by downloading the certificate. With no password, a null
					// name means no store was made. A name different from sslCertificate means an
					// existing store is tried. The same name means the login already failed with
					// it.
					TsmServerManager.TrustStoreInfo tsInfo = TsmServerManager.CreateAutoTrustStore(tcpAddress, tcpPort);
				    if (tsInfo.trustStorePassword != null) {
				    	
				    	admin.setTrustStoreName(tsInfo.trustStoreFileName);
						rc = admin.openConnectionForCertificate(tsInfo.trustStorePassword);  
						if (rc != 0) {
							// If ISP server returns 205 after it previously returned a 222, then still have good certificate chain to try again
							if ((savedCertChain) && (rc == 205)) {
								rc = 222;
								FLRTrace.trace(method + "DSM API reported rc=205 but have saved certificate, so converting to rc=222");
							} else
							// If already have certificate chain to use, ignore errors from call to openConnectionForCertificate()
							if ((rc == 222) && (savedCertChain)) {
							} 
							else {
								FLRTrace.trace(method + "Certificate download using 812 protocol failed, rc=" + rc + " - Converting to rc= 223");
                                // Use specific check for this problem instead of generic DSM API error
								rc = 223;								
						    }
						}
					} else {
						if (tsInfo.trustStoreFileName == null) { // Auto trustStore file was not created as don't allow certificates to be downloaded
							FLRTrace.trace(method +
									"Auto TrustStore file was not created for server: " + tcpAddress +
									" so not allowed to download certificate, connection will fail");
						} else if (!tsInfo.trustStoreFileName.equals(sslCertificate)){ // Non-Empty Auto TrustStore file already existed
							FLRTrace.trace(method + 
									"Trying SSL login using existing Auto TrustStore file for server: " + tcpAddress);
							admin.setTrustStoreName(tsInfo.trustStoreFileName);
							if (newPassword == null) {
									rc = admin.loginSSL(tcpAddress, nTcpPort, true, adminId, password);
							} else {
									rc = admin.logonAndUpdatePasswordSSL(tcpAddress, nTcpPort, true, adminId, password, newPassword);
							}
						} else { // Non-Empty Auto TrustStore file already existed
							FLRTrace.trace(method + 
								"Non-Empty Auto TrustStore file already existed for server: "+ tcpAddress +
								" and SSL login failed. Not allowed to download certificate again, so connection will fail." );
						}
					}
				    
				    // Retry using received certificate --------------------------------------------------------------------------------------------- 
				    if (rc == 0) { // If got certificate via rpc=222 OR Client is already configured with the received certificate - proceed to retry connection
				    	FLRTrace.trace(method + 
				    			                       "Retry of ISP SSL Login SUCCESSFUL!!, saving new SSL settings");
				        // Disconnect from the server before logging in again with the new settings
						admin.logoff();

						// Update the tsmServers and tsmConnection with the successful SSL settings
						TsmServerManager.updateSSLModeProps (tcpAddress, true, "812", tsInfo.trustStoreFileName);
						server.updateSSLSettings (true, "812", tsInfo.trustStoreFileName);
						conn.setSSLData (true, "812", tsInfo.trustStoreFileName);

						// Create a new instance of DsmAdminAPI for the retry
						admin = new DsmAdminAPI(_cachePath);
						admin.setTrustStoreName(tsInfo.trustStoreFileName);		
						if (newPassword == null) {
							rc = admin.loginSSL(tcpAddress, nTcpPort, true, adminId, password);
						} else {
							rc = admin.logonAndUpdatePasswordSSL(tcpAddress, nTcpPort, true, adminId, password, newPassword);
						}
						if (rc != 0) { 
							FLRTrace.trace(method + 
				    			                               "After SSL transition, ISP server SSL Login FAILED, rc=" + rc);
						}
					} else {
						// rc still holds the failure code, such as 222 or 223, which the final
						// block records on the connection.
						FLRTrace.trace(method + 
								"Call to openConnectionForCertificate() failed, rc" + rc);
					}
				 }
			
				if (rc == 0) {
					// Login alone is not enough; the server information and minimum version must
					// also pass before the API is attached.
					rc = GetServerInfo (admin, conn);
					if (rc == 0) {
						conn.setDsmAdminApi(admin);
						if (newPassword == null) {
							// The stored password is the one that is now valid: the old one, or
							// newPassword after a change.
							conn.setPassword(password);
						} else {
							conn.setPassword(newPassword);
						}
						// SSL data is read back from server, which carries any settings changed by
						// the fallbacks above.
						conn.setSSLData(server.getSSL(),  server.getSSLMode(), server.getSSLCertificate());
						conn.setConnectionToken (GenerateConnToken());
					} else {
						// On a server information or version failure, the error was already
						// recorded by GetServerInfo or CheckServerVersion, so only the logoff is
						// needed.
						admin.logoff();
					}
				} else {
					System.out.println("[ERROR   ] ANSxxxxxxE: " + "ERROR: login rc=" + rc);
					conn.setLastErrMsg ("ERROR: login failed"); 
					conn.setLastErrCode(rc);
				}
			}
			
		} else {
			System.out.println("[ERROR   ] ANSxxxxxxE: " + "ERROR: conn == null");
			rc = 5;
		}
		
		FLRTrace.exit(rc);
		return conn;
	}

	/**
	 * Reads server details after login and returns 0 only if both the information query and the
	 * version check pass. Code 4 marks a missing information bean.
	 */
	private static int GetServerInfo (DsmAdminAPI admin, TsmConnection conn) {
		
		String method = "GetServerInfo ";
		int rc = 0;

		DsmServerInfoBean dsmInfo = admin.getServerInfo();
		if (dsmInfo == null) {
			rc = 4;
			conn.setLastErrMsg("ERROR: dsmInfo == null");
			conn.setLastErrCode(rc);
		} else {
			rc = dsmInfo.getErrorCode();
			if (rc != 0) {
				System.out.println ("[ERROR   ] ANSxxxxxxE: " + "ERROR: Unable to obtain server information.");
				conn.setLastErrMsg ("ERROR: Unable to obtain server information.");
				conn.setLastErrCode(rc);
			} else {
				
				/* Get platform */
				String actualPlatform = dsmInfo.getPlatform().trim();
				String platform = "UNKNOWN";
				int pType = 0;
				for ( int i = 0; (i < _platforms.length) && (pType == 0); i++ ) {
					String abbrev = (String) _platforms[i][0]; 
					String upperCasePlatform = actualPlatform.toUpperCase( Locale.ENGLISH );
					if ( upperCasePlatform.indexOf(abbrev) != -1 ) {
						platform = (String) _platforms[i][1];
						pType = ((Integer) _platforms [i][2]).intValue();
					}
				}	
				
				Date servDateTime = dsmInfo.getServDateTime();
				
				Date servGmtDateTime = dsmInfo.getServGmtDateTime();
				int minutes = 0;
				int hours = 0;
				boolean plus = true;
				long milliseconds;
				
				// The sign is negative when GMT is ahead of server time. For example, local 10:30
				// against GMT 15:00 gives 16,200,000 ms, which is 4 hours and 30 minutes, with
				// plus false. Leftover seconds are dropped.
				if (servGmtDateTime.after (servDateTime)) {
					milliseconds = servGmtDateTime.getTime() - servDateTime.getTime();
					plus = false;
				} else {
					milliseconds = servDateTime.getTime() - servGmtDateTime.getTime();
				}
				
				hours = (int)(milliseconds / TsmConnectionManager.ONE_HOUR);
				milliseconds = milliseconds - (TsmConnectionManager.ONE_HOUR * hours);
				if (milliseconds > 0){
					minutes = (int) (milliseconds / TsmConnectionManager.ONE_MINUTE);
				}
				
				GmtOffset servGmtOffset = new GmtOffset(plus, hours, minutes);
				
				// Runs before setServerInfo so the offset object already carries its
				// daylight-saving flag when the connection stores it; the return value is not
				// used.
				ExtendedServerInfo(admin, conn, servGmtOffset);
				conn.setServerInfo(dsmInfo.getServerName(), platform, actualPlatform, servDateTime, servGmtDateTime, servGmtOffset, pType, 
						dsmInfo.getVersion(), dsmInfo.getRelease(), dsmInfo.getLevel(), dsmInfo.getSublevel());
			
				// The version check decides the final result even though the server information is
				// already stored on the connection.
				rc = CheckServerVersion (dsmInfo, conn);
			}
		}

		FLRTrace.trace(method + "exit: rc=" + rc);	
		return rc;
	}
	
	/**
	 * Issues SHOW TIME and marks daylight saving when the message that TsmResultsUtils returns for
	 * argument 3 starts with "DAYLIGHT SAVINGS" and ends with "YES", ignoring case. The method
	 * always returns 0.
	 */
	private static int ExtendedServerInfo(DsmAdminAPI admin, TsmConnection conn, GmtOffset servGmtOffset ) {
		
		String method = "ExtendedServerInfo() ";
		String [] cmds = {"SHOW TIME"};
		DsmResultBean dsmResults = null;
		int rc = 0;
		boolean isDst = false;
		
		if (admin != null) {
			DsmExecuteBean dsmExec = new DsmExecuteBean(2, cmds, false);
			String traceString = TsmServerCmds.TraceCmdStrings(cmds);
			if (traceString != null) {
				FLRTrace.trace("ADMIN CMD START: " + traceString);
			}

			// The start time is taken only to report how long the command took in the audit trace.
			long startTime = System.currentTimeMillis();
			dsmResults = admin.execute(dsmExec);
			if (traceString != null) {
				FLRTrace.trace(String.format("[AUDIT   ] ANSxxxxxxI: Executed command: %s, cmdtime=%d ms\r\n", traceString, System.currentTimeMillis() - startTime));
			}
			
			DsmMessageBean msgBean = TsmResultsUtils.getMessageBean(dsmResults, 3);
			if (msgBean != null) {
				String dstMsg = msgBean.getDefault();
				dstMsg = dstMsg.toUpperCase(Locale.ENGLISH);
				if (dstMsg.startsWith("DAYLIGHT SAVINGS") && dstMsg.endsWith("YES")) {
					isDst = true;
				}
			}
		} else {
			System.out.println ("[WARNING ] ANSxxxxxxW: No extended server information available because admin is not defined!");
		}
		
		// The flag is written even when false, so an admin of null or a missing message clears any
		// earlier value.
		servGmtOffset.setDaylightSavings(isDst);
		return rc;
	}
	
	/**
	 * Check the server version for the minimum supported level
	 * 
	 * @param dsmInfo
	 */
	private final static int CheckServerVersion (DsmServerInfoBean dsmInfo, TsmConnection conn) {
		FLRTrace.entry();

		int rc = 0;
		
		TsmServerVRMF svrVRMF = new TsmServerVRMF(dsmInfo.getVersion(), dsmInfo.getRelease(), 
				dsmInfo.getLevel(), dsmInfo.getSublevel());
		// A negative result, meaning the server sorts below MINIMUM_SERVER_VERSION, records code
		// 38 on the connection.
		int compared = svrVRMF.compareTo(MINIMUM_SERVER_VERSION);
		if (compared < 0) {
			rc = 38;
			conn.setLastErrMsg ("ERROR: TSM server is down level");
			conn.setLastErrCode (rc);
		}
		
		FLRTrace.exit(rc);
		return rc;
		
	}
	
	 /**
	  * The token is 32 uppercase hexadecimal characters, unique to each successful connection.
	  */
	 private static String GenerateConnToken () {
		 String token = getHexUID();
		 return token;
	 }
	 
	 /**
	  * A random UUID's 36-character text loses its four hyphens and is uppercased, giving 32 hex
	  * characters.
	  */
	 public final static String getHexUID() {
		  	UUID id = UUID.randomUUID();
		    String results = id.toString().replaceAll("-", "");
		    return results.toUpperCase();
		}

	 
	 
	/**
	 * Produces display fields for one certificate. Subject and issuer names are split on commas,
	 * since the default getName() form puts no spaces after them. Only CN, OU, O and C are kept,
	 * each value being the text after the first "=".
	 */
	public static JSONObject formatCertJSON (X509Certificate cert) {
		
		JSONObject certObj = new JSONObject();
		
		// Certificate should have String similar to: "CN=logger, OU=tsm, O=Tivoli, L=SanJose, ST=California, C=US"
		String[] certSplit = cert.getSubjectX500Principal().getName().split(",");
		for (String field : certSplit) {
			if (field.startsWith("CN=")) {
				certObj.put("toCommonName", field.split("=")[1]);
			} else if (field.startsWith("OU=")) {
				certObj.put("toOrgUnit", field.split("=")[1]);
			} else if (field.startsWith("O=")) {
				certObj.put("toOrg", field.split("=")[1]);
			} else if (field.startsWith("C=")) {
				certObj.put("toCountry", field.split("=")[1]);
			}
		}
		
		// The serial number is stored as its decimal string.
		certObj.put("serialNum", cert.getSerialNumber().toString());
		
		certSplit = cert.getIssuerX500Principal().getName().split(",");
		for (String field : certSplit) {
			if (field.startsWith("CN=")) {
				certObj.put("byCommonName", field.split("=")[1]);
			} else if (field.startsWith("OU=")) {
				certObj.put("byOrgUnit", field.split("=")[1]);
			} else if (field.startsWith("O=")) {
				certObj.put("byOrg", field.split("=")[1]);
			} else if (field.startsWith("C=")) {
				certObj.put("byCountry", field.split("=")[1]);
			}
		}
		
		certObj.put("valBegins", FlrDateUtils.timeToISOFormat(cert.getNotBefore()));
		certObj.put("valEnds", FlrDateUtils.timeToISOFormat(cert.getNotAfter()));
		
		certObj.put("sigAlgorName", cert.getSigAlgName());

		// Get SHA-1 and SHA-256 thumbprints
		try {
			String sha1 = DigestUtils.sha1Hex(cert.getEncoded()).toUpperCase();
			// Inserts a colon after every pair except the last, so 40 hex digits become 59
			// characters. The first 30 hold 10 pairs ending in a colon, and the remaining 29 hold
			// the other 10.
			sha1 = sha1.replaceAll("..(?!$)", "$0:");
			// Could use GUI to space characters, but for now just split into multiple lines here
			String sha1_p1 = sha1.substring(0,30);
			String sha1_p2 = sha1.substring(30,sha1.length());
			
			// Generate SHA-2 256 thumbprint
			String sha256 = DigestUtils.sha256Hex(cert.getEncoded()).toUpperCase();
			// The 64 hex digits become 95 characters; the first 48 hold 16 pairs ending in a
			// colon, and the remaining 47 hold the other 16.
			sha256 = sha256.replaceAll("..(?!$)", "$0:");
			// Could use GUI to space characters, but for now just split into multiple lines here
			String sha256_p1 = sha256.substring(0,48);
			String sha256_p2 = sha256.substring(48,sha256.length());
			
			if(sha1_p1 != null && sha1_p2 != null) {
				certObj.put("sha1Finger_Part1", sha1_p1);
				certObj.put("sha1Finger_Part2", sha1_p2);
			}
			
			if(sha256_p1 != null && sha256_p2 != null) {
				certObj.put("sha256Finger_Part1", sha256_p1);
				certObj.put("sha256Finger_Part2", sha256_p2);
			}
		} catch (CertificateEncodingException e) {
			System.out.println ("[ERROR   ] ANSxxxxxxE: "  + "Certificate Encoding Exception caught. " + TsmStringUtils.getStackTraceAsString(e));
		}
		
		return certObj;
	}
	 
	 
	 /**
	  * Builds HTML text that puts each name component on its own line. multipleCerts must not be
	  * null because it is unboxed. Dates use Date.toString, and the signature is written as
	  * lowercase hex.
	  */
	 public static String formatCert(X509Certificate cert, Boolean multipleCerts, int certNum) {
		 String certIssued = "<b>Issued To</b><br>" + cert.getSubjectX500Principal().getName().replaceAll(",", "<br>");
		 String certString;
		 
		 // The number label is followed directly by the "Issued To" heading with no separator.
		 if(multipleCerts) {
			 certString = "Certificate Number " + certNum;
			 certString += certIssued;
		 } else {
			 certString = certIssued;
		 }
		 certString += "<br>Serial number: " + cert.getSerialNumber().toString();
		 certString += "<br><b>Issued By</b><br>" + cert.getIssuerX500Principal().getName().replaceAll(",", "<br>");
		 certString += "<br>" + "<b>Validity Period</b><br>";
		 certString += "Begins On: " + cert.getNotBefore().toString();
		 certString += "<br>Expires On:" + cert.getNotAfter().toString();
		 certString += "<br>Signature Algorithm: " + cert.getSigAlgName();
		 certString += "<br>Signature Value:<br>" + Hex.encodeHexString(cert.getSignature());
		 
		 return certString;
	 }
	/**
	 * Delegates to TsmServerManager to add the chain to the handshake truststore, prints an error
	 * when the result is non-zero, and returns the result unchanged.
	 */
	public static DsmApiRC AcceptCertificate(String SPServerAddr, String SPServerSSLPort, X509Certificate [] certChain) {
	        FLRTrace.entry(new Object[] {SPServerAddr, SPServerSSLPort});
	
			String method = "AcceptCertificate() ";		
			
			 FLRTrace.trace(method + " adding certificate for server: " + SPServerAddr + " port:" + SPServerSSLPort +" to handshake truststore");	
			 DsmApiRC handshakeRC = TsmServerManager.addHandshakeCertificateChain (SPServerAddr, SPServerSSLPort,certChain);
			 if (handshakeRC.getRC() != 0) {
				 System.out.println ("[ERROR   ] ANSxxxxxxE: "  + "Error adding handshake certificate chain, rc=" + handshakeRC);
			 }
			 FLRTrace.exit(handshakeRC.getRC());
			 return handshakeRC;

	}
}
