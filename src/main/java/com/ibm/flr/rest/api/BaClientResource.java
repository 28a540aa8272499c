/*
 * Exposes a REST resource under /ba that lets a browser client sign on to a backup/archive node
 * and then query, back up, archive, restore, retrieve and search its data, plus read log sections.
 * Every endpoint follows the same path: it checks the api-version query parameter, validates the
 * request fields, looks up the session by the X-FLR-contextId header in the shared
 * FlrSessionManager, runs AuthenticationHandler.isSecureRequest, sets the log context, and hands
 * the work to BaClientApi, BaClientServerSearchApi or CmsJavaApiDSM. Sign-on has to come first,
 * because it creates the session, the security token and the per-node plan worker that later calls
 * rely on. Errors are mostly reported as a status code inside an HTTP 200 body, with the context
 * ID echoed back in the response header.
 */
package com.ibm.flr.rest.api;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.contracts.IBaClientApi;
import com.ibm.flr.api.contracts.ICmsJavaApi;
import com.ibm.flr.api.contracts.ICommonResponse;
import com.ibm.flr.api.contracts.ITaskInfo;
import com.ibm.flr.api.models.BAClientCmsLogRequest;
import com.ibm.flr.api.models.BAClientCmsLogRequestByDateTime;
import com.ibm.flr.api.models.BaClientArchiveRequest;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientBackupRequest;
import com.ibm.flr.api.models.BaClientCADServiceInfo;
import com.ibm.flr.api.models.BaClientCADServicesInfo;
import com.ibm.flr.api.models.BaClientCmsInfoRequest;
import com.ibm.flr.api.models.BaClientExcludedObjectInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveDescriptionData;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespaceInfo;
import com.ibm.flr.api.models.BaClientQueryArchiveFilespacesRequest;
import com.ibm.flr.api.models.BaClientQueryArchiveObjectsRequest;
import com.ibm.flr.api.models.BaClientQueryArchiveObjectsResponse;
import com.ibm.flr.api.models.BaClientQueryBackupInfo;
import com.ibm.flr.api.models.BaClientQueryBackupRequest;
import com.ibm.flr.api.models.BaClientQueryDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryDirEntriesRequest;
import com.ibm.flr.api.models.BaClientQueryFilespacesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalDirEntriesInfo;
import com.ibm.flr.api.models.BaClientQueryLocalDirEntriesRequest;
import com.ibm.flr.api.models.BaClientQueryLocalFilesystemsInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.BaClientRestoreRequest;
import com.ibm.flr.api.models.BaClientRetrieveObject;
import com.ibm.flr.api.models.BaClientRetrieveRequest;
import com.ibm.flr.api.models.BaClientSearchArchiveInfo;
import com.ibm.flr.api.models.BaClientSearchArchiveRequest;
import com.ibm.flr.api.models.BaClientSearchInfo;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemResult;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsInfo;
import com.ibm.flr.api.models.BaClientSearchLocalFileSystemsRequest;
import com.ibm.flr.api.models.BaClientSearchRequest;
import com.ibm.flr.api.models.BaClientSignOnInfo;
import com.ibm.flr.api.models.BaClientSignOnRequest;
import com.ibm.flr.api.models.CmsDMInfo;
import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.ServiceParameters;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.java.api.BaClientApi;
import com.ibm.flr.java.api.BaClientServerSearchApi;
import com.ibm.flr.java.api.CmsJavaApiDSM;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.BaClientTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.authentication.AuthenticationHandler;
import com.ibm.flr.java.authentication.SecurityToken;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.logging.log4j.Level;

/**
 * Stateless EJB bound to the /ba path. The container may pool and reuse instances across requests,
 * so the only per-request state lives in the injected HttpHeaders and HttpServletRequest and in
 * method locals. Sessions, tasks, search status and cancellation flags are all kept in the
 * injected manager beans, not in this class.
 */
@Stateless
@Path("/ba")
public class BaClientResource {

	/**
	 * Shared session registry. It maps context IDs to FlrSessionContext objects and also holds the
	 * local file-system search status map, the archive-package query map and the per-node plan
	 * workers. Each endpoint passes it on to the API object it creates.
	 */
	@EJB
	FlrSessionManager sessionMgr;
	
	/**
	 * Shared task manager. It is handed to every API object and is also used directly in two
	 * places: sign-on submits the plan worker through it, and getExcludedObjects looks up tasks
	 * through it.
	 */
	@EJB 
	FlrTaskManager taskMgr;
	
	/**
	 * Injected per request. These headers and httpRequest feed the security-token binding at
	 * sign-on and every later isSecureRequest check, so both must describe the current call.
	 */
	@Context 
	HttpHeaders httpHeaders;
	@Context
	HttpServletRequest httpRequest;
	
    /**
     * Internal short code-page values. Client requests carry the string forms, and the endpoints
     * convert them with codePageToShort; -1 marks a string that matched neither name.
     */
    static final short codePageERROR_SHORT  = (short)-1;
    static final short codePageMBCS_SHORT   = (short)0;
    static final short codePageUCS2_SHORT   = (short)0x7000;
    
    public static final String codePageERROR_STRING = "";
    /**
     * The wire names that clients send in codePage fields. Matching against them is exact and
     * case-sensitive.
     */
    public static final String codePageMBCS_STRING  = "MBCS";
    public static final String codePageUCS2_STRING  = "UCS2";
    
    
    /**
     * Maps 0x7000 to "UCS2" and every other value, including 0 and -1, to "MBCS", so the result is
     * always one of the two valid names.
     */
    public static String codePageToString(short codePage) {
        if (codePage == codePageUCS2_SHORT)
            return codePageUCS2_STRING; 
        if (codePage == codePageMBCS_SHORT)
        	return codePageMBCS_STRING;
        else
            return codePageMBCS_STRING;
    }
    
    /**
     * Exact, case-sensitive match: "UCS2" gives 0x7000, "MBCS" gives 0, and anything else, for
     * example "ucs2" or "UTF8", gives -1. A null argument throws from equals; the endpoints catch
     * that and answer with rc 6911.
     */
    public static short codePageToShort(String codePage) {
        if (codePage.equals(codePageUCS2_STRING))
        	return codePageUCS2_SHORT;
        if (codePage.equals(codePageMBCS_STRING))
        	return codePageMBCS_SHORT;
        else
            return codePageERROR_SHORT;
    }
	
    /**
     * Backup and archive use this instead of a client-supplied value: "UCS2" on Windows and "MBCS"
     * everywhere else.
     */
    public static String getPlatformCodePageString() {
        if (ConfigUtils.isWindows())
            return codePageUCS2_STRING;
        else
            return codePageMBCS_STRING;		
    }
    
    
    /**
     * Short counterpart of getPlatformCodePageString. Passing the string form through
     * codePageToShort gives the same value, for example "UCS2" to 0x7000 on Windows.
     */
    public static short getPlatformCodePageShort() {
        if (ConfigUtils.isWindows())
            return codePageUCS2_SHORT;
        else
            return codePageMBCS_SHORT;		
    }
    
    
	 
	
	
	
	/**
	 * Builds a fresh list on each call, with no caching. findCADforNode and nodeHasCAD both call
	 * it, so every sign-on re-reads the Windows configuration or the /var/log files and sees
	 * services that started after the server did.
	 */
	public static List<BaClientCADServiceInfo> loadCADServices() {
		List<BaClientCADServiceInfo> infoList = new ArrayList<>();

		// On Windows the services come from FlrConfigUtils, and each ServiceParameters entry is
		// wrapped in a BaClientCADServiceInfo.
		if (ConfigUtils.isWindows()) {
			List<ServiceParameters> services = FlrConfigUtils.getCADServices();
			for (ServiceParameters iterObject : services) {
				BaClientCADServiceInfo info = new BaClientCADServiceInfo(iterObject);
				infoList.add(info);
			}
		} else {
			// On other platforms the CAD services are found by scanning one fixed directory for
			// descriptor files.
			File dir = new File("/var/log/");
			FilenameFilter filter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					// Both tests are case-sensitive. A name that contains "CAD" and ends in
					// ".dsminfo" matches; a name with "cad" in lower case does not.
					return name.contains("CAD") && name.endsWith(".dsminfo");
				}
			};
			// listFiles returns null when the directory cannot be listed. That case goes to the
			// else branch, which logs an access-denied message and returns an empty list.
			File [] matches = dir.listFiles(filter);
			if (null != matches) {
				for (File iterObject : matches) {
					FileInputStream dsmInfoFile = null;
					try {
						dsmInfoFile = new FileInputStream( iterObject.getAbsolutePath() );
						// Each descriptor is parsed as a JSON object. Its "node", "displayname",
						// "httpport" and "optfile" keys fill the service entry.
						JSONObject dsmInfo = JSONObject.parse( dsmInfoFile );
						BaClientCADServiceInfo info = new BaClientCADServiceInfo();
						info.setClientNodeName((String) dsmInfo.get("node"));
						info.setDisplayName((String) dsmInfo.get("displayname"));
						// httpport is turned into text with toString, so a JSON number 1600 and a
						// JSON string "1600" both give "1600". findCADforNode later compares ports
						// as text.
						info.setHttpPort(dsmInfo.get("httpport").toString());
						info.setOptionsFile((String)dsmInfo.get("optfile"));
						infoList.add(info);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closes the stream on every path, including after a parse failure, so
						// each descriptor's file handle is released before the next file is
						// opened.
						if (null != dsmInfoFile) {
							try {
								dsmInfoFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Reached only when listFiles returned null. The directory name is passed as the
				// message argument.
				FLRLog.log(Level.ERROR, DFcgNLSMsgs.DSI_RC_AccessDenied, new String[] {"/var/log"});
			}
		}
		return infoList;
	}	
	
	
	
	/**
	 * Returns the first service whose node name and port both match, ignoring case. Node "Node1"
	 * with port "1600" matches a descriptor holding "NODE1" and "1600". Ports are compared as
	 * text, so "01600" does not match "1600". Returns null when nothing matches.
	 */
	public static BaClientCADServiceInfo findCADforNode(String node, String httpPort) {
		List<BaClientCADServiceInfo> infoList = loadCADServices();
		for (BaClientCADServiceInfo iterObject : infoList) {
			if (iterObject.getClientNodeName().toUpperCase().equals(node.toUpperCase()) &&
				iterObject.getHttpPort().toUpperCase().equals(httpPort.toUpperCase()))
			{
				return iterObject;
			}
		}		
		return null;
	}

	
	
	/**
	 * Same case-insensitive node comparison as findCADforNode, but any port counts. signOn uses it
	 * to refuse nodes that have no CAD service on this machine.
	 */
	public static boolean nodeHasCAD(String node) {
		List<BaClientCADServiceInfo> infoList = loadCADServices();
		for (BaClientCADServiceInfo iterObject : infoList) {
			if (iterObject.getClientNodeName().toUpperCase().equals(node.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
	
	
	
	
	
	
	/**
	 * Lists the CAD services known on this host. It needs no session, and the api-version
	 * parameter is read but not checked, so the list is open to any caller of the endpoint.
	 */
	@GET
    @Path("/getCADServices")
    @Produces(MediaType.APPLICATION_JSON)
	public Response getCADServices(@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {

		BaClientCADServicesInfo retInfo = new BaClientCADServicesInfo();		
		retInfo.setServices(loadCADServices());		
		return Response.status(Status.OK).entity(retInfo).build();		
	}

	
	
	
	
	/**
	 * Validates the sign-on fields in a fixed order, registers a new session, binds a security
	 * token to the caller, then authenticates through BaClientApi. On success it returns the
	 * context ID, both in the body and in the X-FLR-contextId header, and makes sure the node's
	 * plan worker is running. Every later endpoint needs this context ID. Validation and
	 * authentication failures still answer HTTP 200, with the reason in statusRC.
	 */
	@POST
	@Path("/signon")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response signOn( BaClientSignOnRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {

		BaClientSignOnInfo retInfo = new BaClientSignOnInfo();
		retInfo.setAuthenticated(false);
		
		// The client address passed to the session and to the API is this fixed loopback string,
		// not the caller's address. The caller's address is used only in the token binding below.
		String client = "127.0.0.1";
		// Stays null until a session has been added, so the catch block knows whether it has a
		// half-built session to remove.
		String addedContextId = null;
		
		try {
			FLRTrace.trace("/ba/signon, api-version: " + apiVersion);
			
			// Only "1.1.0" is accepted, while the default is "1.0.0". A request without
			// api-version is therefore rejected with rc 2064.
			if (!apiVersion.equals("1.1.0")) {
				retInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();				
			}

			// The node ID must be 1 to 64 characters long. A 65-character ID gets rc 940.
			if (request.getNodeId().length() == 0 || request.getNodeId().length() > 64) {
				retInfo.setStatusRC((short)940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}

			// Checked before the admin ID, so a node with no local CAD service is rejected with rc
			// 6900 even if the remaining fields are also bad.
			if (!nodeHasCAD(request.getNodeId())) {
				retInfo.setStatusRC((short)6900, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CAD_NOT_RUNNING));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}
			
			if (request.getNodeAdminId().length() ==  0 || request.getNodeAdminId().length() > 64) {
				retInfo.setStatusRC((short)940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}
			
			// Only a maximum length is enforced. An empty password passes here and is left to
			// api.signOn.
			if (request.getPassword().length() > 63) {
				retInfo.setStatusRC((short)2103, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Password_Too_Long));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}
			
			// The port is required, because it selects which CAD service the sign-on talks to.
			if (null == request.getHttpPort() || request.getHttpPort().length() == 0) {
				retInfo.setStatusRC((short)940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}
			
			Integer portNumber;
			try {
				// Ports outside 1000 to 32767 get rc 940: for example, "80" and "40000" are both
				// rejected. Text that is not a number, such as "abc", throws NumberFormatException
				// and gets the same rc.
				portNumber = Integer.parseInt(request.getHttpPort());
				if (portNumber < 1000 || portNumber > 32767) {
					retInfo.setStatusRC((short)940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
					return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
				}
			} catch (NumberFormatException e) {
				retInfo.setStatusRC((short)940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
				return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
			}			
			
			
			//	---------------------------------------------------------------------------------------------------
			//	All common inputs are valid. At this point, create a session context.
			//
			FlrSessionContext taskCtx = new FlrSessionContext(client, null, "", request.getPassword(), "baclient", "");
			// initializeSession may return a different context object, so the returned one
			// replaces taskCtx for everything that follows.
			taskCtx = sessionMgr.initializeSession(taskCtx, taskMgr, request.getNodeId(), false);			
			// The session is registered before authentication so that api.signOn can find it by
			// ID. The failure branch and the catch block both remove it again.
			sessionMgr.addSession(taskCtx);			
			FLRLog.setLogContext(taskCtx, APIAction.BA);

			addedContextId = taskCtx.getContextId();
			// bind the security token to the remote address and user agent
			String message = httpRequest.getRemoteAddr() + "|" + (String)httpHeaders.getRequestHeader("User-Agent").get(0);
			String token = SecurityToken.generate(taskCtx.getContextId(), message);
			taskCtx.setSecurityToken(token);
			// The referer is stored on the session alongside the token, for use by later request
			// checks.
			String referer = (String) httpHeaders.getRequestHeader("referer").get(0);
			taskCtx.setReferer(referer);
			
			//
			//	Create a Backup/Archive API instance.
			//
			BaClientApi api = new BaClientApi(sessionMgr, taskMgr);
			
			// api.signOn returns a new result object, replacing the one set up at the start. Its
			// getAuthenticated value decides which branch below runs.
			retInfo = api.signOn(taskCtx.getContextId(), client, request.getNodeId(), request.getNodeAdminId(), request.getPassword(), portNumber);
			if (retInfo.getAuthenticated()) {
				// The context ID is set on the result only here, so the response header carries it
				// only after a successful authentication.
				retInfo.setContextId(taskCtx.getContextId());

				//
				//	Start the plan worker for this client if it has no task yet.
				//
				BaClientTaskPlanerWorker planWorker = sessionMgr.getBAClientPlanWorker(request.getNodeId());
				// Locking the shared worker stops two concurrent sign-ons for the same node from
				// both seeing a null task and submitting the worker twice.
				synchronized (planWorker) {
				if (null == planWorker.getTaskInfo()) 
				{
					TaskInfo taskInfo = new TaskInfo();
					// The worker is submitted as a restore-type task. Storing the returned
					// TaskInfo on the worker is what makes later sign-ons skip this block.
					taskInfo = taskMgr.submitTask(
							FlrTaskManager.TASK_TYPE_RESTORE, 
							planWorker, false, true
							);
					System.out.println("[AUDIT   ] ANSxxxxxxI: The task plan worker for node " + request.getNodeId() + " has started successfully.");
					planWorker.setTaskInfo(taskInfo);
				}
				}
				System.out.println("[AUDIT   ] ANSxxxxxxI: Sign-on has completed successfully.");
			} else {							
				// Authentication failed: the registered session is removed, and the context ID is
				// blanked so the response header and body carry an empty ID.
				sessionMgr.removeSession(taskCtx.getContextId());
				taskCtx = null;
				retInfo.setContextId("");
				String msg = "Sign-on failed! Message: '" + retInfo.getStatusMessage() + "' rc: " + retInfo.getStatusRC();
				FLRTrace.trace(msg);
				System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
			}
		} catch(Exception e) {
			// Any exception, whatever its cause, is reported as rc 6911, and a session already
			// registered is removed so that no session is left without authentication.
			if (null != addedContextId) {
				sessionMgr.removeSession(addedContextId);
			}
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			// Runs on every exit, including the early validation returns, so the log context set
			// during sign-on never leaks to the next request on this thread.
			FLRLog.removeLogContext();
		}

		return Response.status(Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
	}
	

    
    
	
	
	/**
	 * Ends a session through api.signOff. It needs api-version "1.0.0" but does not call
	 * isSecureRequest. An unknown or empty context ID gets rc 6417 with no message text.
	 */
	@GET
	@Path("/signoff")
	@Produces(MediaType.APPLICATION_JSON)
	public Response logout(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		LogoutInfo response = new LogoutInfo();

		try {
			FLRTrace.trace("/ba/signoff, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				response.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(response).build();				
			}
				
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				FLRLog.setLogContext(taskCtx, APIAction.LOGOUT);

				BaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				response = api.signOff(contextId);			
			} else {
				response.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			response.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(response).build();
	}
	
	
	
	
	
	/**
	 * Lists the filespaces of the signed-on node. Its steps are the same ones that most endpoints
	 * below repeat: check the version, find the session, check the request, set the log context,
	 * call the API, map any exception to rc 6911, and clear the log context in finally.
	 */
	@GET
	@Path("/query/filespaces")
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryFilespaces(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryFilespacesInfo retInfo = new BaClientQueryFilespacesInfo();

		try {
			FLRTrace.trace("/ba/query/filespaces, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				retInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();				
			}
				
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{	
				// A request that fails the security check also ends the session. The client gets
				// HTTP 401 and has to sign on again before any further call succeeds.
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
	
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				retInfo = api.queryFilespaces(taskCtx.getContextId());
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}		
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}

	
	
	
	
	@POST
	@Path("/query/direntries")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryFiles(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryDirEntriesRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryDirEntriesInfo queryResult = new BaClientQueryDirEntriesInfo();

		try {
			FLRTrace.trace("/ba/query/direntries, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				queryResult.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();				
			}

			// The filespace must be 1 to 1024 characters, and the path at most 6000. An empty path
			// is allowed.
			if (request.getFileSpace().length() ==  0 || request.getFileSpace().length() > 1024) {
				queryResult.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}

			// The client's code-page string is converted once, and the short value is stored on
			// request.codePageInternal as well as passed to the API call.
			short codePage = codePageToShort(request.getCodePage());
			if (codePage == codePageERROR_SHORT) {
				queryResult.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			request.codePageInternal = codePage;
			
			if (request.getPath().length() > 6000) {
				queryResult.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
						
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{	
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(queryResult).build();
				}
	
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				// The node name comes from the session's authentication info, not from the
				// request. A client can only query the node it signed on as.
				String node = taskCtx.getAuthenticationInfo().getUserName();
	
				String filespace = request.getFileSpace();
				short fsId = request.getFsId();
				String path = request.getPath();
				boolean inactive = request.getInactive();
				boolean latest = request.isLatest();
				boolean noRoot = request.isNoRoot();
	
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				// The delimiter character comes from the DSM session the context holds and is
				// compared with the first character of the filespace. If the delimiter were '/',
				// "/home" would pass and "home" would get rc 2016.
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				if (filespace.charAt(0) != dirDelimiter) {
					queryResult.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
				} else {						
					queryResult = api.queryDirEntries(taskCtx.getContextId(), node, filespace, fsId, codePage, path, inactive, latest);
					// The root-folder entry is stripped only from a successful result. A failed
					// query is returned unchanged even when noRoot is set.
					if (queryResult.getStatusRC() == 0 && noRoot) {						
						queryResult.removeRootFolder(dirDelimiter.toString());
					}					
				}
			} else {
				queryResult.setStatusRC((short)6417);
			}			
		} catch(Exception e) {
			queryResult.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}	

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
	}

	
	
	
	
	@POST
	@Path("/query/backups")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryBackups(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryBackupRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryBackupInfo queryResult = new BaClientQueryBackupInfo();

		try {
			FLRTrace.trace("/ba/query/backups, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				queryResult.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();				
			}

			if (request.getFileSpace().length() ==  0 || request.getFileSpace().length() > 1024) {
				queryResult.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}

			short codePage = codePageToShort(request.getCodePage());
			if (codePage == codePageERROR_SHORT) {
				queryResult.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			request.codePageInternal = codePage;			
			
			if (request.getPath().length() > 6000) {
				queryResult.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			
			// The name must be 1 to 512 characters. Together with the check at 600, a name must
			// start with the session delimiter, as in "/file.txt" when the delimiter is '/'.
			if (request.getName().length() ==  0 || request.getName().length() > 512) {
				queryResult.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}			
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(queryResult).build();
				}

				FLRLog.setLogContext(taskCtx, APIAction.BA);
				String node = taskCtx.getAuthenticationInfo().getUserName();
				
				String filespace = request.getFileSpace();
				short fsId = request.getFsId();
				String path = request.getPath();
				String filename = request.getName();
				
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				// The filespace is checked against the delimiter before the name, so a request
				// where both are bad reports rc 2016.
				if (filespace.charAt(0) != dirDelimiter) {
					queryResult.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
				} else if (filename.charAt(0) != dirDelimiter) {
					queryResult.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				} else {					
					IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
					queryResult = api.queryBackups(taskCtx.getContextId(), node, filespace, fsId, codePage, path, filename);					
				}			
			} else {
				queryResult.setStatusRC((short)6417);
			}			
		} catch(Exception e) {
			queryResult.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}		
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
	}
	
	
	
	
	@POST
	@Path("/backup")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response backupFile(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
							   BaClientBackupRequest request, 
							   @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		TaskInfo taskInfo = new TaskInfo();
		
		try {
			FLRTrace.trace("/ba/backup, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				taskInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
			}
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			
			if (taskCtx != null)
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}
				
				FLRLog.setLogContext(taskCtx, APIAction.BACKUP);
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				
				String backupType = request.getBackupType();
				// The type is matched ignoring case, so "Selective" is accepted, while "full" gets
				// rc 6906. The value is stored on each object exactly as received.
				if (backupType.compareToIgnoreCase("selective") != 0 &&
					backupType.compareToIgnoreCase("incremental") != 0 &&
					backupType.compareToIgnoreCase("incrementalByDate") != 0) {
						taskInfo.setStatusRC((short)6906, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_TYPE));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();	
				}
				
				// An empty list skips the loop and goes straight to api.backup. A null list throws
				// in the for-each, which the catch reports as rc 6911.
				List<BaClientBackupObject> objectList = request.getObjectList();
				
				for (BaClientBackupObject iterObject : objectList) {
					// Validation stops at the first bad object. Objects before it may already have
					// been modified in place, but the request is not sent on.
					if (iterObject.getFilesystem().length() ==  0 || iterObject.getFilesystem().length() > 1024) {
						taskInfo.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}

					// Backups always use the server platform's code page, not a client-supplied
					// one.
					String platformCodepage = getPlatformCodePageString();
					short codePage = codePageToShort(platformCodepage);
					if (codePage == codePageERROR_SHORT) {
						taskInfo.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					if (iterObject.getPath().length() > 6000) {
						taskInfo.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
					}
					
					if (iterObject.getName().length() == 0 || iterObject.getName().length() > 512) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					if (iterObject.getFilesystem().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					} else if (iterObject.getName().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					}
					
					// On Windows the drive letter is the character just before the first '$'. For
					// the filespace \\srv\c$ the '$' is at index 7, so index 6 gives 'c'.
					if (ConfigUtils.isWindows())
					{
						int index = iterObject.getFilesystem().indexOf("$", 0);
						iterObject.driveLetter = iterObject.getFilesystem().charAt(index-1);
					}
					
					// The backup type is copied onto each object, because api.backup receives the
					// same request object and reads these per-object fields.
					iterObject.backupType = backupType;
					
					// Echo the provided file space, path and name.
					System.out.println("Show the input filespace name");
					System.out.println(iterObject.getFilesystem());
					
					System.out.println("Show the input path");
					System.out.println(iterObject.getPath());
					
					System.out.println("Show the input name");
					System.out.println(iterObject.getName());
				} // end for
				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				// The raw header value is passed as the context ID, and the same value is set on
				// the returned TaskInfo so the client can match the task to its session.
				taskInfo = api.backup(contextId, request);
				taskInfo.setContextId(contextId);
			} else {
				taskInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {			
			taskInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		Response response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
		return response;
	}
	
	
	
	
	@POST
	@Path("/archive")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response archiveFile(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
							   BaClientArchiveRequest request, 
							   @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		TaskInfo taskInfo = new TaskInfo();
		
		try {
			FLRTrace.trace("/ba/archive, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				taskInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
			}
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			
			if (taskCtx != null)
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}
				
				FLRLog.setLogContext(taskCtx, APIAction.BACKUP);
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				
				// There is no type field to validate here; every object is tagged "archive".
				String backupType = "archive";
				String archiveDescription = request.getArchiveDescription();
				
				List<BaClientBackupObject> objectList = request.getObjectList();
				
				for (BaClientBackupObject iterObject : objectList) {
					if (iterObject.getFilesystem().length() ==  0 || iterObject.getFilesystem().length() > 1024) {
						taskInfo.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}

					String platformCodepage = getPlatformCodePageString();
					short codePage = codePageToShort(platformCodepage);
					if (codePage == codePageERROR_SHORT) {
						taskInfo.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					if (iterObject.getPath().length() > 6000) {
						taskInfo.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
					}
					
					if (iterObject.getName().length() == 0 || iterObject.getName().length() > 512) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					if (iterObject.getFilesystem().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					} else if (iterObject.getName().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					}
					
					if (ConfigUtils.isWindows())
					{
						int index = iterObject.getFilesystem().indexOf("$", 0);
						iterObject.driveLetter = iterObject.getFilesystem().charAt(index-1);
					}
					
					iterObject.backupType = backupType;
					// The description is copied onto each object as received; its length is not
					// checked by this method.
					iterObject.archiveDescription = archiveDescription;
					
					// Echo the provided file space, path and name.
					System.out.println("Show the input filespace name");
					System.out.println(iterObject.getFilesystem());
					
					System.out.println("Show the input path");
					System.out.println(iterObject.getPath());
					
					System.out.println("Show the input name");
					System.out.println(iterObject.getName());
				} // end for
				
				// A new backup request wraps the same object list, now carrying the per-object
				// archive fields, so the archive goes through api.backup.
				BaClientBackupRequest archiveRequest = new BaClientBackupRequest();
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				archiveRequest.setBackupType(backupType);
				archiveRequest.setObjectList(request.getObjectList());
				taskInfo = api.backup(contextId, archiveRequest);
				taskInfo.setContextId(contextId);
			} else {
				taskInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {			
			taskInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		Response response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
		return response;
	}
	

	
	
	
	@POST
	@Path("/restore")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response restoreFile(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
								BaClientRestoreRequest request, 
								@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
				
		// This 404 response is replaced at the end of the method by the 200 response; early
		// returns build their own responses.
		Response response = Response.status(HttpURLConnection.HTTP_NOT_FOUND).build();
		TaskInfo taskInfo = new TaskInfo();
		
		try {
			FLRTrace.trace("/ba/restore, api-version: " + apiVersion);
			if (!(apiVersion.equals("1.0.0") || apiVersion.equals("1.1.0"))) {
				taskInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
			}
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		
			if (taskCtx != null) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}
				
				FLRLog.setLogContext(taskCtx, APIAction.RESTORE);
			  	Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
			  	
				List<BaClientRestoreObject> objectList = request.getObjectList();
				for (BaClientRestoreObject iterObject : objectList) {
					if (iterObject.getFileSpace().length() ==  0 || iterObject.getFileSpace().length() > 1024) {
						taskInfo.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}

					short codePage = codePageToShort(iterObject.getCodePage());
					if (codePage == codePageERROR_SHORT) {
						taskInfo.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					// The converted code page is stored on each object, because api.restore reads
					// it from the objects rather than from a parameter.
					iterObject.codePageInternal = codePage;
					
					if (iterObject.getPath().length() > 6000) {
						taskInfo.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
				
					if (iterObject.getName().length() == 0 || iterObject.getName().length() > 512) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					if (iterObject.getFileSpace().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					}					

					// Unlike the query endpoints, the name check is a separate if rather than an
					// else-if. The order is the same either way: filespace first, then name.
					if (iterObject.getName().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					}
				}
				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				// The "restore" mode string is what distinguishes this call from retrieveFile,
				// which passes the same kind of request in "retrieve" mode.
				taskInfo = api.restore(contextId, request, "restore");
				taskInfo.setContextId(contextId);
			} else {
				taskInfo.setStatusRC((short)6417);
			}
		} catch (Exception e) {
			taskInfo.setStatusRC((short) 6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
		return response;

	}	
	
	
	
	
	@POST
	@Path("/search")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response search(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientSearchRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientSearchInfo result = new BaClientSearchInfo();

		try {
			FLRTrace.trace("/ba/search, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				result.setStatusRC((short) 2064,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			if (request.getFileSpace().length() == 0 || request.getFileSpace().length() > 1024) {
				result.setStatusRC((short) 6901,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			// Only a maximum is enforced for the start path, so an empty start path passes.
			if (request.getStartPath().length() > 6000) {
				result.setStatusRC((short) 6903,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			// The status must be exactly "ALL", "ACTIVE" or "INACTIVE". A lower-case "active" gets
			// rc 6905.
			if (!request.getStatus().equals("ALL") && !request.getStatus().equals("ACTIVE")
					&& !request.getStatus().equals("INACTIVE")) {
				result.setStatusRC((short) 6905,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_STATUS));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			// The type must be exactly "FILE", "DIR" or "ALL", with the same case sensitivity as
			// the status.
			if (!request.getType().equals("FILE") && !request.getType().equals("DIR")
					&& !request.getType().equals("ALL")) {
				result.setStatusRC((short) 6906,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_TYPE));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx) {
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(result).build();
				}

				FLRLog.setLogContext(taskCtx, APIAction.BA);
				// The server type string is read from the DSM session and copied into a new String
				// before being passed to the search API.
				String serverType = new String(((DSMAPI) (taskCtx.getDsmAPIInstance())).imGetSess()
						.sessGetString((short) 33));

				BaClientServerSearchApi api = new BaClientServerSearchApi(sessionMgr, taskMgr);
				result = api.searchBackup(taskCtx.getContextId(), request, serverType);

			} else {
				result.setStatusRC((short) 6417);
			}
		} catch (Exception e) {
			result.setStatusRC((short) 6911,
					FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
	}
	
	
	
	
	
	@POST
	@Path("/searcharchive")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response searchArchive(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientSearchArchiveRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientSearchArchiveInfo result = new BaClientSearchArchiveInfo();

		try {
			FLRTrace.trace("/ba/search, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				result.setStatusRC((short) 2064,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			if (request.getFileSpace().length() == 0 || request.getFileSpace().length() > 1024) {
				result.setStatusRC((short) 6901,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			if (request.getStartPath().length() > 6000) {
				result.setStatusRC((short) 6903,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}
			
			// The description must be 1 to 255 characters. An empty or over-long description gets
			// rc 924.
			if (request.getArchiveDescription().length() == 0 || request.getArchiveDescription().length() > 255) {
				result.setStatusRC((short) 924,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Archive_Descr_Invalid));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}
		
			if (!request.getType().equals("FILE") && !request.getType().equals("DIR")
					&& !request.getType().equals("ALL")) {
				result.setStatusRC((short) 6906,
						FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_TYPE));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
			}

			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx) {
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(result).build();
				}

				FLRLog.setLogContext(taskCtx, APIAction.BA);
				String serverType = new String(((DSMAPI) (taskCtx.getDsmAPIInstance())).imGetSess()
						.sessGetString((short) 33));

				BaClientServerSearchApi api = new BaClientServerSearchApi(sessionMgr, taskMgr);
				result = api.searchArchive(taskCtx.getContextId(), request, serverType);

			} else {
				result.setStatusRC((short) 6417);
			}
		} catch (Exception e) {
			result.setStatusRC((short) 6911,
					FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(result).build();
	}
	
	
	
	
	
	@GET 
	@Path("/search/localfilesystems") 
	@Produces(MediaType.APPLICATION_JSON)
	public Response searchLocalFileSystems(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientSearchLocalFileSystemsInfo retInfo = new BaClientSearchLocalFileSystemsInfo();
		
		try {
			FLRTrace.trace("/ba/search/localfilesystems, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				retInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(retInfo).build();				
			}				
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (taskCtx != null) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}				
				
				FLRLog.setLogContext(taskCtx, APIAction.SEARCHLOCALFILESYSTEM);
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				retInfo = api.getLocalFSSearchEntries(taskCtx.getContextId());			
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}
		
		return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}	
	
	
	
	
	@POST 
	@Path("/search/localfilesystems") 
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response searchLocalFileSystems(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientSearchLocalFileSystemsRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientSearchLocalFileSystemResult result = new BaClientSearchLocalFileSystemResult();
		
		try {
			FLRTrace.trace("/ba/search/localfilesystems, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				result.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();				
			}
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (taskCtx != null) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(result).build();
				}
				
				FLRLog.setLogContext(taskCtx, APIAction.SEARCHLOCALFILESYSTEM);
				// Writes the request object to standard output.
				System.out.println(request);				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);

				// Only a context with no stored status starts a new search. While a status exists,
				// the request body is ignored and the current status is returned.
				if (sessionMgr.localFSSearchStatusExists(contextId) == false) {
					result.setStatusMessage("");
					result.setSearchStatus("STARTED");
					result.setStatusRC((short) 0);
					// Validate input
					if(request.getFilterOnDate() != null && !request.getFilterOnDate().isEmpty()) {
						FLRTrace.trace("Local FS Search filter on date requested.");
						if(request.getBeginDate().isEmpty() || request.getEndDate().isEmpty()) {
							result.setSearchStatus("FAILED");
							result.setStatusRC((short) -1);
							result.setStatusMessage("Verify that beginDate and endDate are not empty.");
							FLRTrace.trace("Verify that beginDate and endDate are not empty.");
							return Response.status(HttpURLConnection.HTTP_BAD_REQUEST).header("X-FLR-contextId", contextId).entity(result).build();
						}					
						//Need to verify that endDate occurs after the startDate 
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date beginDate = sdf.parse(request.getBeginDate());
						Date endDate = sdf.parse(request.getEndDate());
						FLRTrace.trace("beginDate is: " + request.getBeginDate());
						FLRTrace.trace("endDate is: " + request.getEndDate());
						// Equal dates compare as 0 and are accepted. Only a begin date later than
						// the end date is rejected, with HTTP 400.
						if(beginDate.compareTo(endDate) > 0) {
							result.setSearchStatus("FAILED");
							result.setStatusRC((short) -1);
							result.setStatusMessage("endDate must occur after beginDate.");
							FLRTrace.trace("endDate must occur after beginDate.");
							return Response.status(HttpURLConnection.HTTP_BAD_REQUEST).header("X-FLR-contextId", contextId).entity(result).build();
						}						
					}
					else {
						FLRTrace.trace("Local FS Search filter on date not requested.");
						// Without the filter, both dates must be empty strings. A null date here
						// throws NullPointerException, which the first catch reports as FAILED.
						if(!request.getBeginDate().isEmpty() || !request.getEndDate().isEmpty()) {
							result.setSearchStatus("FAILED");
							result.setStatusRC((short) -1);
							result.setStatusMessage("beginDate and endDate must be empty when not requesting filterOnDate.");
							FLRTrace.trace("beginDate and endDate must be empty when not requesting filterOnDate.");
							return Response.status(HttpURLConnection.HTTP_BAD_REQUEST).header("X-FLR-contextId", contextId).entity(result).build();
						}
					}
					// The status is stored before the thread starts, so a poll arriving at once
					// finds it. The stored object is the same one returned in this response.
					sessionMgr.addToLocalFSSearchStatusMap(contextId, result);
					// The search runs on its own thread, outside the request, and this call
					// returns at once with STARTED. A request rejected during validation stores no
					// status, so the client can correct it and send it again.
					new Thread(() -> api.searchLocalFS(contextId, request)).start();
				} else {
					result = sessionMgr.getLocalFSSearchStatus(contextId);					
				}			
			} else {
				result.setStatusRC((short)6417);
			}
		} catch(NullPointerException e) {
			result.setSearchStatus("FAILED");
			result.setStatusRC((short) -1);
			result.setStatusMessage("An exception was caught. error: " + e.getMessage());
		} catch(Exception e) {
			result.setSearchStatus("FAILED");
			result.setStatusRC((short) -1);
			result.setStatusMessage("An exception was caught. Error: " + e.getMessage());
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}
		
		return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();
	}
	
    
    
    
    
    @DELETE 
    @Path("/search/localfilesystems") 
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteLocalFileSystemsSearch(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
    	
    	BaClientSearchLocalFileSystemResult result = new BaClientSearchLocalFileSystemResult();
		// With 1000 ms steps, the 120000 ms budget allows at most 120 polls.
		int maxWaitTime = 120000; //2 minute wait for the search thread to cancel
		int currentWait = 0;
		
		try {
		FLRTrace.trace("/ba/search/localfilesystems, api-version: " + apiVersion);
		if (!apiVersion.equals("1.0.0")) {
			result.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
			return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();				
		}
		
		FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		if (taskCtx != null) {

			if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
				sessionMgr.removeSession(taskCtx.getContextId());
				taskCtx = null;
				return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(result).build();
			}
			
			FLRLog.setLogContext(taskCtx, APIAction.SEARCHLOCALFILESYSTEM);
			// This entry is removed from the search map, which is separate from the status map
			// read on the next line and cleared at 1265.
			sessionMgr.removeFromLocalFSSearchMap(contextId);
			BaClientSearchLocalFileSystemResult searchStatus = sessionMgr.getLocalFSSearchStatus(contextId);
			if(searchStatus != null) {
				// Only a search whose status is STARTED or INPROGRESS, ignoring case, is waited
				// on. Any other stored status is marked COMPLETE straight away.
				if(searchStatus.getSearchStatus().equalsIgnoreCase("STARTED") || searchStatus.getSearchStatus().equalsIgnoreCase("INPROGRESS")) {
					searchStatus.setSearchStatus("CANCELPENDING");//Switch status to pending to indicate to threads that we are requesting termination
					// The loop ends when another thread changes the status away from
					// CANCELPENDING, or when the budget is used up.
					while(searchStatus.getSearchStatus().equalsIgnoreCase("CANCELPENDING") && currentWait < maxWaitTime) {
						try {
							Thread.sleep(1000);
							currentWait += 1000;
						} catch (InterruptedException ex) {
							// The interrupt flag is set again and the step still counts. Once the
							// flag is set, every later sleep throws at once, so the rest of the
							// budget is counted off without real waiting.
							Thread.currentThread().interrupt();
							currentWait += 1000;
						}
					}
					// Reaching the budget means the status never left CANCELPENDING. It is
					// reported as TIMEDOUT with rc 721.
					if(currentWait >= maxWaitTime) {
						searchStatus.setSearchStatus("TIMEDOUT");
						searchStatus.setStatusRC((short) 721);
						searchStatus.setStatusMessage("");						
					}
					else {
						searchStatus.setSearchStatus("CANCELLED");
						searchStatus.setStatusRC((short) 0);
						searchStatus.setStatusMessage("");
					}
				}
				else {//The search is no longer running, so mark it complete
					searchStatus.setSearchStatus("COMPLETE");
					searchStatus.setStatusRC((short) 0);
					searchStatus.setStatusMessage("");
				}
				result = searchStatus;
				// The status entry is removed once the final state has been read, so the next POST
				// for this context starts a new search.
				sessionMgr.removeFromLocalFSSearchStatusMap(contextId);
			}
			else {
				// No stored status means nothing is running, so the call reports COMPLETE with rc
				// 0.
				result.setStatusMessage("");
				result.setStatusRC((short) 0);
				result.setSearchStatus("COMPLETE");
			}
		} else {
			result.setStatusRC((short)6417);
		}
		} catch(Exception e) {
			result.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}
		return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();		
    }
	

    
	
	
	@GET 
	@Path("/query/localFilesystems") 
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryLocalFileSystems(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryLocalFilesystemsInfo retInfo = new BaClientQueryLocalFilesystemsInfo();
		
		try {
			FLRTrace.trace("/ba/query/localFilesystems, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				retInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();				
			}				
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				retInfo = api.queryLocalFilesystems(taskCtx.getContextId());				
			} else {
				retInfo.setStatusRC((short)6417);
			}	
			
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}	
	
	
	
	
	@POST
	@Path("/query/localDirentries")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryLocalDirEntries(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryLocalDirEntriesRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryLocalDirEntriesInfo queryResult = new BaClientQueryLocalDirEntriesInfo();

		try {
			FLRTrace.trace("/ba/query/localDirentries, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				queryResult.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();				
			}

			if (request.getLocalFileSystem().length() ==  0 || request.getLocalFileSystem().length() > 1024) {
				queryResult.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			
			if (request.getPath().length() > 6000) {
				queryResult.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
						
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{	
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(queryResult).build();
				}
	
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				String node = taskCtx.getAuthenticationInfo().getUserName();
	
				String filesystem = request.getLocalFileSystem();
				String path = request.getPath();
	
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				// The local file-system name must start with the session's delimiter, in the same
				// way as filespace names in the server queries.
				if (filesystem.charAt(0) != dirDelimiter) {
					queryResult.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
				} else {						
					queryResult = api.queryLocalDirEntries(taskCtx.getContextId(), node, filesystem, path, true);
				}
			} else {
				queryResult.setStatusRC((short)6417);
			}			
		} catch(Exception e) {
			queryResult.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}	

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
	}
	
	
	
	
	@POST
	@Path("/query/allLocalDirentries")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryAllLocalDirEntries(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryLocalDirEntriesRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryLocalDirEntriesInfo queryResult = new BaClientQueryLocalDirEntriesInfo();

		try {
			FLRTrace.trace("/ba/query/allLocalDirentries, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				queryResult.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();				
			}

			if (request.getLocalFileSystem().length() ==  0 || request.getLocalFileSystem().length() > 1024) {
				queryResult.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			
			if (request.getPath().length() > 6000) {
				queryResult.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
						
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{	
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(queryResult).build();
				}
	
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				String node = taskCtx.getAuthenticationInfo().getUserName();
	
				String filesystem = request.getLocalFileSystem();
				String path = request.getPath();
	
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				if (filesystem.charAt(0) != dirDelimiter) {
					queryResult.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
				} else {						
					queryResult = api.queryLocalDirEntries(taskCtx.getContextId(), node, filesystem, path, false);
				}
			} else {
				queryResult.setStatusRC((short)6417);
			}			
		} catch(Exception e) {
			queryResult.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}	

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
	}
	
	@POST
	@Path("/query/archiveFilespaces")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryArchiveFilespaces(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryArchiveFilespacesRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryArchiveFilespaceInfo archiveInfo = new BaClientQueryArchiveFilespaceInfo();

		try {
			FLRTrace.trace("/ba/query/archiveFilespaces, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				archiveInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(archiveInfo).build();				
			}

			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(archiveInfo).build();
				}
			
				// The description must be 1 to 255 characters; otherwise the response carries rc
				// 924.
				if ( request.getArchiveDescription().length() == 0 || request.getArchiveDescription().length() > 255) {
					archiveInfo.setStatusRC((short)924, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Archive_Descr_Invalid));
					return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(archiveInfo).build();
				}
				
				FLRLog.setLogContext(taskCtx, APIAction.BA);
				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				archiveInfo = api.queryArchiveFilespaces(taskCtx.getContextId(), request);			
			} else {
				archiveInfo.setStatusRC((short)6417);
			}			
		} catch(Exception e) {
			archiveInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}	

		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(archiveInfo).build();
	}
	
	
	
	
	@GET 
	@Path("/query/archivePackages") 
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryArchiveDescriptions(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryArchiveDescriptionData retInfo = new BaClientQueryArchiveDescriptionData();		
		
		try {
			FLRTrace.trace("/ba/query/archivePackages, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				retInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
			} else {
				FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
				if (taskCtx != null) {

					if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
						sessionMgr.removeSession(taskCtx.getContextId());
						taskCtx = null;
						return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
					}				
					
					FLRLog.setLogContext(taskCtx, APIAction.BA);
					// The context is registered before the query starts, so a DELETE arriving
					// during the query can find it.
					sessionMgr.addToQueryArchPackagesMap(contextId);						
					IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
					retInfo = api.queryArchiveDescriptions(taskCtx.getContextId());			
				} else {
					retInfo.setStatusRC((short)6417);
				}
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}
		
		// The map entry is removed after the try block on every path that reaches it. The 401
		// return skips this line, but it happens before the entry is added.
		sessionMgr.removeFromQueryArchPackagesMap(contextId);
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}
	
	
	
	@DELETE 
	@Path("/query/archivePackages") 
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteQueryArchiveDescriptions(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		CommonResponse result = new CommonResponse();
		int maxWaitTime = 120000; //2 minute wait for the query thread to cancel
		int currentWait = 0;
		
		try {
			FLRTrace.trace("/ba/query/archivePackages, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				result.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();				
			}	
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (taskCtx != null) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(result).build();
				}
				
				// This call only requests the cancellation; the loop below then waits for the
				// status entry to disappear.
				sessionMgr.requestQueryArchPackagesCancellation(contextId);
				
				// wait until the query status is gone or the wait time is used up
				FlrSessionManager.queryArchivePackageStatus qArchPkgStatus = sessionMgr.getQueryArchPackageStatus(contextId);
        		// The status is looked up again after each sleep. The loop stops once the entry is
        		// gone or the 120000 ms budget is used up.
        		while(qArchPkgStatus != null && currentWait < maxWaitTime)
        		{	
        			try{
        				Thread.sleep(1000);
        				currentWait += 1000;
        			}catch(InterruptedException ex){
        				// As in the search cancel loop, the interrupt flag is set again. Later
        				// sleeps then throw at once, and the remaining budget runs out quickly.
        				currentWait += 1000;
        				Thread.currentThread().interrupt();
        			}
        			qArchPkgStatus = sessionMgr.getQueryArchPackageStatus(contextId);
        		}	
				// The result is rc 0 whether the query ended or the wait timed out, so the client
				// cannot tell the two apart from this result.
				result.setStatusRC((short) 0);
			} else {
				result.setStatusRC((short)6417);
			}			
			
		} catch(Exception e) {
			result.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();	
		}		
		
		return Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(result).build();
	}	
	
	
	
	
	
	@POST
	@Path("/query/archiveobjects")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryArchiveObjects(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientQueryArchiveObjectsRequest request, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		BaClientQueryArchiveObjectsResponse queryResult = new BaClientQueryArchiveObjectsResponse();
		
		try {
			FLRTrace.trace("/ba/query/archiveobjects, api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				queryResult.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}

			short codePage = codePageToShort(request.getCodePage());
			if (codePage == codePageERROR_SHORT) {
				queryResult.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			request.codePageInternal = codePage;
			
			if (request.getPath().length() > 6000) {
				queryResult.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}
			
			if (request.getName().length() ==  0 || request.getName().length() > 512) {
				queryResult.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
			}			
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(queryResult).build();
				}

				FLRLog.setLogContext(taskCtx, APIAction.BA);
				String node = taskCtx.getAuthenticationInfo().getUserName();
				
				short fsId = (short) request.getFsId();
				String path = request.getPath();
				String filename = request.getName();
				String archiveDescription = request.getArchiveDescription();
				
				Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
				 // Only the name must start with the delimiter, for example "/file.txt" when the
				 // delimiter is '/'.
				 if (filename.charAt(0) != dirDelimiter) {
						queryResult.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				} else if ((archiveDescription.length() == 0) || (archiveDescription.length() > 255)) {
					queryResult.setStatusRC((short)924, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Archive_Descr_Invalid));
				} else {
					IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
					queryResult.setStatusRC((short) 0);
					queryResult = api.queryArchiveObjects(taskCtx.getContextId(), node, archiveDescription, fsId, codePage, path, filename);
				}
					
			} else {
				queryResult.setStatusRC((short)6417);
			}		
			
		} catch(Exception e) {
			queryResult.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}		
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(queryResult).build();
	}	
	
	
	
	
	@Path("/query/excludedObjects/{taskId}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getExcludedObjects(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("taskId") String taskId, @DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		// This 404 is returned unchanged for an unknown task ID, a session whose type is not
		// "baclient", a task that is neither backup nor archive, or a null API result.
		Response response = Response.status(HttpURLConnection.HTTP_NOT_FOUND).build();		
		BaClientExcludedObjectInfo excludedObjectInfo = new BaClientExcludedObjectInfo();
		
		try {
			FLRTrace.trace("/ba/query/getExcludedObjects/" + taskId + ", api-version: " + apiVersion);
			if (!apiVersion.equals("1.0.0")) {
				excludedObjectInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(excludedObjectInfo).build();
			}	
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			// A missing session gets a plain CommonResponse with rc 6417 in an HTTP 200 response,
			// not the excluded-object body.
			if (null == taskCtx)
			{
				ICommonResponse commonResponse = new CommonResponse();
				commonResponse.setStatusRC((short)6417);
				response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(commonResponse).build();
			} else {
				FLRLog.setLogContext(taskCtx, APIAction.TASK);
		
				ITaskInfo taskInfo = taskMgr.getTask(taskId);		
		
				// The session type is matched against "baclient" ignoring case. Any mismatch, like
				// an unknown task, returns the empty 404.
				if (null == taskInfo || !taskCtx.getHypervisorType().equalsIgnoreCase("baclient")) {
					return response;
				}			
		
				String taskType = taskInfo.getTaskType();
				// Only backup and archive tasks have excluded-object data to look up; other task
				// types keep the 404.
				if (taskType.equals(FlrTaskManager.TASK_TYPE_BACKUP) || taskType.equals(FlrTaskManager.TASK_TYPE_ARCHIVE)) {
					BaClientBackupDao dao = new BaClientBackupDao();
					BaClientApi api = new BaClientApi(sessionMgr, taskMgr);			
		
					// The lookup goes through a new BaClientBackupDao together with the session
					// and task IDs.
					excludedObjectInfo = api.getExcludedObjects(contextId, dao, taskId);
		
					if (null != excludedObjectInfo) {
						response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(excludedObjectInfo).build();
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are answered with a CommonResponse carrying rc 6911, replacing any
			// response built so far.
			ICommonResponse commonResponse = new CommonResponse();
			commonResponse.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
			response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(commonResponse).build();
		} finally {
			FLRLog.removeLogContext();
		}
		
		return response;
	}
	
	
	
	
	
	@POST
	@Path("/retrieve")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response retrieveFile(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
								BaClientRetrieveRequest request, 
								@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
				
		Response response = Response.status(HttpURLConnection.HTTP_NOT_FOUND).build();
		TaskInfo taskInfo = new TaskInfo();
		// This list collects the converted objects and becomes the object list of the new restore
		// request below.
		List<BaClientRestoreObject> restoreObjectList = new ArrayList<BaClientRestoreObject>();
		
		try {
			FLRTrace.trace("/ba/retrieve, api-version: " + apiVersion);
			if (!(apiVersion.equals("1.0.0") || apiVersion.equals("1.1.0"))) {
				taskInfo.setStatusRC((short)2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
				return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();				
			}
			
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
		
			
			if (taskCtx != null) {

				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}
								
				FLRLog.setLogContext(taskCtx, APIAction.RESTORE);
			  	Character dirDelimiter = ((DSMAPI)(taskCtx.getDsmAPIInstance())).imGetSess().sessGetChar((short) 58);
			  	
				List<BaClientRetrieveObject> objectList = request.getObjectList();
				for (BaClientRetrieveObject iterObject : objectList) {
					if (iterObject.getFileSpace().length() ==  0 || iterObject.getFileSpace().length() > 1024) {
						taskInfo.setStatusRC((short)6901, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_FILESPACE_LENGTH));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					// Each object needs its own archive description of 1 to 255 characters;
					// otherwise the request gets rc 924.
					if (iterObject.getArchiveDescription().length() == 0 || iterObject.getArchiveDescription().length() > 255) {
						taskInfo.setStatusRC((short)924, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Archive_Descr_Invalid));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();						

					}

					short codePage = codePageToShort(iterObject.getCodePage());
					if (codePage == codePageERROR_SHORT) {
						taskInfo.setStatusRC((short)6902, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CODEPAGE_INVALID));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
					}
					
					// A whole-filespace retrieve has no single object, so the path length, name
					// length and name delimiter checks apply only when the flag is false.
					if (!iterObject.getIsEntireFilespace()) {
						if (iterObject.getPath().length() > 6000) {
							taskInfo.setStatusRC((short)6903, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_PATH_TO_LONG));
							return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
						}
					
						if (iterObject.getName().length() == 0 || iterObject.getName().length() > 512) {
							taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
							return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
						}
	
						if (iterObject.getName().charAt(0) != dirDelimiter) {
							taskInfo.setStatusRC((short)6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
							return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
						}
					}					
					
					// The filespace delimiter check runs for every object, including
					// whole-filespace ones.
					if (iterObject.getFileSpace().charAt(0) != dirDelimiter) {
						taskInfo.setStatusRC((short)2016, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Invalid_Filespace_Name));
						return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();					
					}					
					
					BaClientRestoreObject restoreObject = new BaClientRestoreObject();
					// The short code page is handed to the copy method, which fills the restore
					// object with the retrieve object's data.
					iterObject.BaClientRetrieveObjectCopyToRestoreObject(restoreObject ,codePage);
					restoreObjectList.add(restoreObject);
					

				}
				
				// Only the overwrite flag and the converted objects go into the restore request;
				// no other field of the retrieve request is carried over.
				BaClientRestoreRequest restoreRequest = new BaClientRestoreRequest();
				restoreRequest.setOverwrite(request.getOverwrite());
				restoreRequest.setObjectList(restoreObjectList);				
				
				IBaClientApi api = new BaClientApi(sessionMgr, taskMgr);
				// The "retrieve" mode string is what sets this call apart from the restore
				// endpoint's "restore" mode.
				taskInfo = api.restore(contextId, restoreRequest, "retrieve");
				taskInfo.setContextId(contextId);
			} else {
				taskInfo.setStatusRC((short)6417);
			}
		} catch (Exception e) {
			taskInfo.setStatusRC((short) 6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		response = Response.status(HttpURLConnection.HTTP_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
		return response;
	}
	
	
	
	
	
	@POST
	@Path("/CMS/GetInfo")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getInfo(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, BaClientCmsInfoRequest request, 
			@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		
		CmsDMInfo retInfo = new CmsDMInfo();
		
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				FLRLog.setLogContext(taskCtx, APIAction.CMS);
				
				String infoType = request.getInfoType();
				
				ICmsJavaApi api = new CmsJavaApiDSM(sessionMgr, taskMgr);
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
				retInfo = api.getInfo(taskCtx.getContextId(), infoType);
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}

	
	
	
	
	@POST
	@Path("/CMS/GetLogSectionByDateTime")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getLogSectionByDateTime(@DefaultValue("") 
									@HeaderParam("X-FLR-contextId") String contextId, 
									BAClientCmsLogRequestByDateTime request, 
									@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		CmsDMInfo retInfo = new CmsDMInfo();
		
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				FLRLog.setLogContext(taskCtx, APIAction.CMS);
				
				String infoType = request.getInfoType();
				int lines = request.getLines();	
				// Text that FlrDateUtils cannot parse ends in the catch, which reports rc 6911.
				Date startTime = FlrDateUtils.timeFromISOFormat(request.getStartTime());
				Date endTime = FlrDateUtils.timeFromISOFormat(request.getEndTime());
				
				ICmsJavaApi api = new CmsJavaApiDSM(sessionMgr, taskMgr);			
				boolean bReverseData = true;
				int maxSize = 1024 * 1024;
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
				// The header context ID is passed here, where the other CMS calls pass
				// taskCtx.getContextId(); the session was found by this same value.
				retInfo = api.getLogSectionByDateTime(contextId, infoType, maxSize, bReverseData, lines, startTime, endTime);
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}

	
	@POST
	@Path("/CMS/GetLogSection")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getLogSection(@DefaultValue("") 
									@HeaderParam("X-FLR-contextId") String contextId, 
									BAClientCmsLogRequest request, 
									@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		CmsDMInfo retInfo = new CmsDMInfo();
		
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				FLRLog.setLogContext(taskCtx, APIAction.CMS);
				
				String infoType = request.getInfoType();
				int lines = request.getLines();	
				int startLine = request.getStartLine();
				
				ICmsJavaApi api = new CmsJavaApiDSM(sessionMgr, taskMgr);
				
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
				retInfo = api.getLogSection(taskCtx.getContextId(), infoType, lines, startLine);
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}
	
	
	
	@POST
	@Path("/CMS/GetLogSearch")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getLogSearch(@DefaultValue("") 
									@HeaderParam("X-FLR-contextId") String contextId, 
									BAClientCmsLogRequest request, 
									@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion) {
		CmsDMInfo retInfo = new CmsDMInfo();
		
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx)
			{
				FLRLog.setLogContext(taskCtx, APIAction.CMS);
				
				String infoType = request.getInfoType();
				int lines = request.getLines();	
				int startLine = request.getStartLine();
				String searchString = request.getSearchString();
				
				ICmsJavaApi api = new CmsJavaApiDSM(sessionMgr, taskMgr);
				
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) {
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED).header("X-FLR-contextId", contextId).entity(retInfo).build();
				}
				retInfo = api.getLogSearch(taskCtx.getContextId(), infoType, lines, startLine, searchString);
			} else {
				retInfo.setStatusRC((short)6417);
			}
		} catch(Exception e) {
			retInfo.setStatusRC((short)6911, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_JSON));
			FLRLog.log(Level.ERROR, e);
		} finally {
			FLRLog.removeLogContext();
		}
		
		return Response.status(Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
	}
}
