/*
 * Serves the /defender REST endpoints for logging in, logging off, querying VMs, restoring one VM
 * and backing up a list of VMs, and finds the local CAD services a login needs. Authenticate
 * validates the request, registers a new session context with the shared session manager, gives it
 * a security token and the referer, and hands the login to DefenderApi. On a successful login it
 * also starts one task-planning worker for each address:port pair. The other endpoints find that
 * session through the X-FLR-contextId header and check it with
 * AuthenticationHandler.isSecureRequest, which removes the session on failure, before delegating
 * to DefenderApi. Every reply is HTTP 200 with a status code in the body, except the 401 for a
 * failed secure check, and the per-thread log context is cleared in each finally block.
 */
package com.ibm.flr.rest.api;

import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;

import com.ibm.flr.api.contracts.IDefenderApi;
import com.ibm.flr.api.models.BaClientCADServiceInfo;
import com.ibm.flr.api.models.DefenderAuthenticationInfo;
import com.ibm.flr.api.models.DefenderAuthenticationRequest;
import com.ibm.flr.api.models.DefenderBackupRequest;
import com.ibm.flr.api.models.DefenderQueryVmInfo;
import com.ibm.flr.api.models.DefenderRestoreRequest;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.LogoutInfo;
import com.ibm.flr.api.models.ServiceParameters;
import com.ibm.flr.api.models.TaskInfo;
import com.ibm.flr.java.api.DefenderApi;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.DefenderTaskPlanerWorker;
import com.ibm.flr.java.authentication.AuthenticationHandler;
import com.ibm.flr.java.authentication.SecurityToken;
import com.ibm.flr.java.constants.APIAction;
import com.ibm.flr.java.util.FlrConfigUtils;
import com.ibm.flr.java.util.FlrNLS;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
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

@Stateless
@Path("/defender")

public class DefenderResource {
	
	/**
	 * Shared session registry: it keeps contexts by contextId, builds new ones in
	 * initializeSession, and hands out the planner worker for an address:port key.
	 */
	@EJB
	FlrSessionManager	sessionMgr;
	
	/**
	 * Passed to session initialisation and to every DefenderApi, and used by authenticate to
	 * submit the planner worker.
	 */
	@EJB
	FlrTaskManager    	taskMgr;
	
	/**
	 * Supplies the User-Agent and referer headers at login, and is passed to isSecureRequest on
	 * the later calls.
	 */
	@Context 
    HttpHeaders         httpHeaders;
	
    /**
     * Supplies the client's remote address, which goes into the message the login token is
     * generated from.
     */
    @Context 
    HttpServletRequest  httpRequest;
    
    /**
     * Builds a new list on every call, with no caching, so each nodeHasCAD or findCADforNode call
     * scans again. On Windows the entries come from FlrConfigUtils.getCADServices; on other
     * systems they come from JSON files in /var/log.
     */
    public static List<BaClientCADServiceInfo> loadCADServices()
    {
        List<BaClientCADServiceInfo> infoList = new ArrayList<BaClientCADServiceInfo>();

        if(ConfigUtils.isWindows())
        {
            List<ServiceParameters> services = FlrConfigUtils.getCADServices();
            for (ServiceParameters iterObject : services) 
            {
                BaClientCADServiceInfo info = new BaClientCADServiceInfo(iterObject);
                infoList.add(info);
            } 
        }
        else
        {
            // The filter is case-sensitive and needs both parts: "xCAD.dsminfo" matches, but
            // "xcad.dsminfo" and "xCAD.info" do not.
            File dir = new File("/var/log/");
            File[] matches = dir.listFiles(new FilenameFilter() 
            {
                public boolean accept(File dir, String name) 
                {
                     return name.contains("CAD") && name.endsWith(".dsminfo");
                }
            });
            // listFiles returns null when /var/log cannot be listed. That case is logged as access
            // denied, and the empty list is returned.
            if(matches != null)
            {
                for (File iterObject : matches) 
                {
                    FileInputStream dsmInfoFile = null;
                    try 
                    {
                        dsmInfoFile = new FileInputStream(iterObject.getAbsolutePath());
                        // Each file holds one JSON object with the keys node, displayname,
                        // httpport and optfile. httpport is read through toString, so a JSON
                        // number and a JSON string both become the port text.
                        JSONObject dsmInfo = JSONObject.parse(dsmInfoFile);
                        BaClientCADServiceInfo info = new BaClientCADServiceInfo();
                        info.setClientNodeName((String)dsmInfo.get("node"));
                        info.setDisplayName((String)dsmInfo.get("displayname"));
                        info.setHttpPort(dsmInfo.get("httpport").toString());
                        info.setOptionsFile((String)dsmInfo.get("optfile"));
                        infoList.add(info);
                    } 
                    catch (FileNotFoundException e) 
                    {
                        // A file that cannot be opened or read is skipped after its stack trace is
                        // printed, and the loop goes on with the remaining files.
                        e.printStackTrace();
                    } 
                    catch (IOException e) 
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs whether the parse succeeded or not, so the stream opened for this
                        // file is closed before the next file is tried.
                        if (dsmInfoFile != null)
                        {
                            try { dsmInfoFile.close(); } catch (IOException e) { e.printStackTrace(); }
                        }
                    }
                } 
            }
            else
            {
                FLRLog.log(Level.ERROR, DFcgNLSMsgs.DSI_RC_AccessDenied, new String[]{"/var/log"});
            }
        }
        return infoList;
    }
    
    /**
     * Returns the first entry whose node name and port both match, ignoring case, or null when
     * none does. For example, node "vm01" with port "1581" matches an entry holding "VM01" and
     * "1581".
     */
    public static BaClientCADServiceInfo findCADforNode(String node, String httpPort)
    {
        List<BaClientCADServiceInfo> infoList = loadCADServices();
        for (BaClientCADServiceInfo iterObject : infoList) 
        {
            if (iterObject.getClientNodeName().toUpperCase().equals(node.toUpperCase()))
            {
                if(iterObject.getHttpPort().toUpperCase().equals(httpPort.toUpperCase()))
                {
                    return iterObject;
                }
            }
        }
        return null;
    }
    
    /**
     * Compares only the node name, ignoring case, so any port counts. Authenticate uses this to
     * require a local CAD service when the login address is loopback.
     */
    public static boolean nodeHasCAD(String node)
    {
        List<BaClientCADServiceInfo> infoList = loadCADServices();
        for (BaClientCADServiceInfo iterObject : infoList) 
        {   
            if (iterObject.getClientNodeName().toUpperCase().equals(node.toUpperCase()))
            {
                return true;
            }     
        } 
        return false;
    }
    
    /**
     * Validates the login fields in a fixed order, so the first failing rule decides the status.
     * It then builds and registers a session, binds a token and the referer to it, and calls
     * DefenderApi.authenticate. A successful login also starts the shared planner worker for
     * address:port if it is not running yet.
     */
    @POST
    @Path("/authenticate")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response authenticate(DefenderAuthenticationRequest request,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
        // Starts as not authenticated. Each early rejection returns it as HTTP 200 with a status
        // code, and the header carries whatever contextId it holds at that point.
        DefenderAuthenticationInfo retInfo = new DefenderAuthenticationInfo();
        retInfo.setAuthenticated(false);
        FlrSessionContext taskCtx = null;
        try
        {
            FLRTrace.trace("/defender/authenticate, api-version: " + apiVersion);
            // Only the exact string "1.0.0" is accepted. The @DefaultValue supplies it when the
            // query parameter is left out.
            if(!apiVersion.equals("1.0.0"))
            {
                retInfo.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // The node id must be 1 to 64 characters long. Anything else gets status 940 with the
            // unknown-id message.
            if(request.getNodeId().length() == 0 || request.getNodeId().length() > 64){
                retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // A missing or empty address defaults to loopback, so the local CAD check below then
            // applies.
            if(request.getTcpaddress() == null || request.getTcpaddress().isEmpty())
            {
            	request.setTcpaddress("127.0.0.1");
            }
            
            // Only loopback logins need a CAD service for the node found on this machine. Any
            // other address skips the check.
            if(request.getTcpaddress().equals("127.0.0.1") && !nodeHasCAD(request.getNodeId()))
            {
                retInfo.setStatusRC((short) 6900, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_CAD_NOT_RUNNING));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // The admin id follows the same 1 to 64 character rule as the node id.
            if(request.getNodeAdminId().length() == 0 || request.getNodeAdminId().length() > 64){
                retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // The password may be at most 63 characters. An empty password is not rejected here.
            if(request.getPassword().length() > 63){
                retInfo.setStatusRC((short) 2103, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.API_Password_Too_Long));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // A null or empty port is rejected here, before it is parsed below.
            if(request.getHttpPort() == null || request.getHttpPort().length() == 0){
                retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // Any value other than the exact, lower-case "hyperv" is treated as vmware, including
            // null and "HyperV".
            String hypervisorType = "vmware";
            if(request.getHypervisorType() != null && "hyperv".equals(request.getHypervisorType()))
            {
            	hypervisorType = "hyperv";
            }
            
            // A null datacenter node name becomes empty, so the length test below never sees null.
            if(request.getDatacenterNodeName() == null)
            {
            	request.setDatacenterNodeName("");
            }
            
            // A datacenter node name longer than 64 characters is rejected with status 940.
            if((request.getDatacenterNodeName() != null || request.getDatacenterNodeName().length() > 0) && request.getDatacenterNodeName().length() > 64){
                retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            Integer portNumber;
            try
            {
                // "8080" parses and passes. "999" and "40000" fail the 1000 to 32767 range, and
                // "abc" throws NumberFormatException. Both kinds of failure give status 940.
                portNumber = Integer.parseInt(request.getHttpPort());
                if (portNumber < 1000 || portNumber > 32767) 
                {
                	retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                	return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
                }
            }
            catch (NumberFormatException e)
            {
            	retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
            	return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            
            // The context holds the address, the password and the hypervisor type; the other
            // arguments are null or empty here.
            taskCtx = new FlrSessionContext(request.getTcpaddress(), null, "" , request.getPassword(), hypervisorType, "");
            
            taskCtx = sessionMgr.initializeSession(taskCtx, taskMgr, request.getTcpaddress() + ":" + portNumber, true);
            // Registered before the token and referer are set, which is why every later failure
            // path has to remove it again.
            sessionMgr.addSession(taskCtx);
            FLRLog.setLogContext(taskCtx, APIAction.BA);
            
            
            // The token message joins the remote address and the first User-Agent value with "|".
            // The token is generated from this message and the contextId, then stored on the
            // context.
            String message = httpRequest.getRemoteAddr() + "|" + httpHeaders.getRequestHeader("User-Agent").get(0);
            
            String token = SecurityToken.generate(taskCtx.getContextId(), message);
            taskCtx.setSecurityToken(token);
            
            // A login without a referer header is rejected, and the session registered above is
            // removed.
            if(httpHeaders.getRequestHeader("referer") == null)
            {
                System.out.println("[AUDIT   ] ANSxxxxxxE: referer is missing.");
                sessionMgr.removeSession(taskCtx.getContextId());
                retInfo.setStatusRC((short) 940, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.SESS_Reject_Id_Unknown));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
            }
            // Only the first referer value is kept on the context.
            String referer = httpHeaders.getRequestHeader("referer").get(0);
            taskCtx.setReferer(referer);
            
            DefenderApi api = new DefenderApi(sessionMgr, taskMgr);
            // DefenderApi performs the actual login. Its result replaces retInfo, so the status
            // and authenticated flag from here on come from that call.
            retInfo = api.authenticate(taskCtx.getContextId(), request.getTcpaddress(), request.getNodeId(), request.getNodeAdminId(), request.getPassword(), portNumber, request.getDatacenterNodeName());
            
            if ((retInfo.getAuthenticated())) 
            {                
                // The contextId is put in the reply only when the login succeeds. The failure
                // branches clear it to an empty string.
                retInfo.setContextId(taskCtx.getContextId());
                System.out.println("[AUDIT   ] ANSxxxxxxI: defender authentication has completed successfully.");
                
                // For vmware sessions, a successful login is still turned into a failure when the
                // context has no VMC host. The session is then removed and status 4372 is
                // returned.
                if(hypervisorType == "vmware")
                {
	                if(taskCtx.getVMCHost() == null || taskCtx.getVMCHost().isEmpty())
	                {
	                    sessionMgr.removeSession(taskCtx.getContextId());
	                    taskCtx = null;
	                    retInfo.setContextId("");
	                    retInfo.setStatusRC((short) 4372, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.DSI_RC_VM_OPTION_MISSING));
	                    String msg = "Defender authentication failed! Message: '" + retInfo.getStatusMessage() + "' rc: " + retInfo.getStatusRC();
	                    FLRTrace.trace(msg);
	                    System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
	                    retInfo.setAuthenticated(false);
	                    return Response.status(Response.Status.OK).header("X-FLR-contextId", retInfo.getContextId()).entity(retInfo).build();
	                }
                }
                
                
                // Get the session planning worker
                DefenderTaskPlanerWorker planWorker = sessionMgr.getDefenderPlanWorker(request.getTcpaddress() + ":" + portNumber);
                // Locks the shared worker so that two logins for the same address:port cannot both
                // see null task info and submit the planner twice. Non-null task info marks the
                // worker as already started.
                synchronized (planWorker)
                {
                if(planWorker.getTaskInfo() == null)
                {
                    // Init and start task planning worker thread
                    // create the task process worker pool and start task planning.
                    TaskInfo taskInfo = new TaskInfo();
                    
                    // Submits the worker as the VM task-planner task type. The returned TaskInfo
                    // is stored on the worker, which makes later logins skip this block.
                    taskInfo = taskMgr.submitTask(FlrTaskManager.TASK_TYPE_VM_TASK_PLANER, planWorker, false, true);
                    System.out.println("[AUDIT   ] ANSxxxxxxI: The task plan worker for session " + request.getTcpaddress() + ":" + request.getHttpPort() + " has started successfully.");
    
                    planWorker.setTaskInfo(taskInfo);
                }
                }
            } 
            else 
            {
                // On a failed login the session is removed, the reply carries an empty contextId,
                // and the DefenderApi message and status are traced.
                sessionMgr.removeSession(taskCtx.getContextId());
                taskCtx = null;
                retInfo.setContextId("");
                String msg = "Defender authentication failed! Message: '" + retInfo.getStatusMessage() + "' rc: " + retInfo.getStatusRC();
                FLRTrace.trace(msg);
                System.out.println("[ERROR   ] ANSxxxxxxE: " + msg);
            }
        }
        catch(Exception e)
        {
            // On any exception the session is removed if it was already created, and status 6911
            // is set with the invalid-JSON message. The method then falls through to the normal
            // 200 reply.
            if (taskCtx != null)
            {
                sessionMgr.removeSession(taskCtx.getContextId());
            }
        	retInfo.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
       
        finally
        {
            // Clears the log context on every path, including the early returns above.
            FLRLog.removeLogContext();
        }

        return Response.status(Response.Status.OK)
       		    .header("X-FLR-contextId", retInfo.getContextId())
       		    .entity(retInfo).build();
    }
    
    /**
     * Needs only a contextId that is still registered. Unlike the query, restore and backup calls,
     * it runs no secure-request check before DefenderApi.logout.
     */
    @GET
    @Path("/logoff")
    @Produces(MediaType.APPLICATION_JSON)
    public Response logout(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
    	LogoutInfo response = new LogoutInfo();
    	
    	try
    	{
    		FLRTrace.trace("/defender/logout, api-version: " + apiVersion);
            if(!apiVersion.equals("1.0.0"))
            {
                response.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(response).build();
            }
            
            // A contextId that is missing or unknown leaves taskCtx null, and the reply gets
            // status 6417.
            FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    		if (null != taskCtx) {
    			
    			FLRLog.setLogContext(taskCtx, APIAction.LOGOUT);

    			DefenderApi api = new DefenderApi(sessionMgr, taskMgr);

    			// The logout result from DefenderApi replaces the local LogoutInfo and is sent
    			// back as it is.
    			response = api.logout(contextId);
    		} 
    		else 
    		{
    			response.setStatusRC((short) 6417);
    		}
    	}
    	catch(Exception e)
        {
    		response.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
    	
    	finally 
        {
            FLRLog.removeLogContext();
        }
    	return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(response).build();
    }
    
    /**
     * Lists VMs for the session by passing a null VM name to DefenderApi.queryVm. queryVmDetails
     * passes a specific name to the same call.
     */
    @GET
    @Path("/query/vm")
    @Produces(MediaType.APPLICATION_JSON)
    public Response queryVM(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
    	
    	DefenderQueryVmInfo retInfo = new DefenderQueryVmInfo();
    	
    	try
    	{
    		FLRTrace.trace("/defender/query/vm, api-version: " + apiVersion);
            if(!apiVersion.equals("1.0.0"))
            {
                retInfo.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
            }
            
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx) 
			{
				// A failed secure check removes the session, so the client must log in again. The
				// reply is 401 with an empty entity.
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) 
				{
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED)
							.header("X-FLR-contextId", contextId).entity(retInfo).build();
				}

				IDefenderApi api = new DefenderApi(sessionMgr, taskMgr);
				FLRLog.setLogContext(taskCtx, APIAction.BA);

				// Uses the contextId stored on the context, which is the one that matched the
				// header lookup.
				retInfo = api.queryVm(taskCtx.getContextId(), null);
			} 
			else 
			{
				retInfo.setStatusRC((short) 6417);
			}
    	}
    	catch(Exception e)
        {
    		retInfo.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
    	
    	finally 
        {
            FLRLog.removeLogContext();
        }
    	return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
    }
    
    /**
     * Same flow as queryVM, but the path name is first checked for a length of 1 to 75 characters.
     */
    @GET
    @Path("/query/vm/{vmname}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response queryVmDetails(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
    		@DefaultValue("") @PathParam("vmname") String vmname,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
    	DefenderQueryVmInfo retInfo = new DefenderQueryVmInfo();
    	
    	try
    	{
    		FLRTrace.trace("/defender/query/vm/{vmname} , api-version: " + apiVersion);
            if(!apiVersion.equals("1.0.0"))
            {
                retInfo.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
            }
            
            // An empty name (the @DefaultValue) or one longer than 75 characters gives status 6904
            // before any session lookup.
            if( vmname.length() < 1 || vmname.length() > 75){
                retInfo.setStatusRC((short) 6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
            }
            
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
			if (null != taskCtx) 
			{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) 
				{
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED)
							.header("X-FLR-contextId", contextId)
							.entity(retInfo).build();
				}

				IDefenderApi api = new DefenderApi(sessionMgr, taskMgr);
				FLRLog.setLogContext(taskCtx, APIAction.BA);

				retInfo = api.queryVm(taskCtx.getContextId(), vmname);
			} 
			else 
			{
				retInfo.setStatusRC((short) 6417);
			}
    	}
    	catch(Exception e)
        {
    		retInfo.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
    	
    	finally 
        {
            FLRLog.removeLogContext();
        }
    	return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(retInfo).build();
    }
    
    /**
     * Validates the names and the restore type, then hands the request to DefenderApi.restore.
     * Validation failures still return HTTP 200 with status 6904 or 906 in the TaskInfo.
     */
    @POST
    @Path("/restore")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response restoreVm(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
    		DefenderRestoreRequest request,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
    	Response response = Response.status(404).build();
    	TaskInfo taskInfo = new TaskInfo();
    	
    	try 
    	{
    		FLRTrace.trace("/defender/restore, api-version: " + apiVersion);
            if(!apiVersion.equals("1.0.0"))
            {
                taskInfo.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
            }
            FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    		if ( null != taskCtx ) 
    		{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) 
				{
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED)
							.header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}

				// Validation is logged under RESTORE. After the API call the log context is
				// switched to BA.
				FLRLog.setLogContext(taskCtx, APIAction.RESTORE);
				
				// The source VM name must be 2 to 75 characters long. The new name is optional: an
				// empty one skips the check, and otherwise it must also be 2 to 75 characters.
				if (request.getVmName().length() < 2 || request.getVmName().length() > 75){
					FLRTrace.trace("vmname has to be between 2 and 75 characters long");
 		    		taskInfo.setStatusRC((short) 6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
 		    	}
				else if (!request.getNewVmName().isEmpty() && (request.getNewVmName().length() < 2 || request.getNewVmName().length() > 75)) 
				{	
					FLRTrace.trace("newvmname has to be between 2 and 75 characters long");
 		    		taskInfo.setStatusRC((short) 6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				}
				else
				{	
					// A missing restore type defaults to NONINSTANT. The comparison ignores case,
					// so "noninstant" is accepted, and any other type gets status 906.
					if(request.getVmRestoreType() == null || request.getVmRestoreType().isEmpty())
					{
						request.setVmRestoreType("NONINSTANT");
					}
					
					if (!request.getVmRestoreType().equalsIgnoreCase("NONINSTANT"))
					{
						FLRTrace.trace("vmRestoreType only NONINSTANT is supported for now");
						taskInfo.setStatusRC((short) 906, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.DSI_RC_InvalidParm));
					}
					else
					{
					
						IDefenderApi api = new DefenderApi(sessionMgr, taskMgr);
	
						// The header contextId is passed on and also written into the returned
						// TaskInfo, so the client can connect the task to its session.
						taskInfo = api.restore(contextId, request);
						FLRLog.setLogContext(taskCtx, APIAction.BA);
						taskInfo.setContextId(contextId);
					}	
				}
	    	} 
    		else 
    		{
    			taskInfo.setStatusRC((short) 6417);
    		}
    	}
    	catch(Exception e)
        {
    		taskInfo.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
    	
    	finally 
        {
            FLRLog.removeLogContext();
        }
    	
    	response = Response.status(HttpServletResponse.SC_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
    	return response;
    }
    
    /**
     * Checks that the VM list is not empty, then checks the length of each name. It fills in the
     * backup type and mode when missing, then calls DefenderApi.backup.
     */
    @POST
    @Path("/backup")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response backupVms(@DefaultValue("") @HeaderParam("X-FLR-contextId") String contextId, 
    		DefenderBackupRequest request,
    		@DefaultValue("1.0.0") @QueryParam("api-version") String apiVersion)
    {
    	Response response = Response.status(404).build();
    	TaskInfo taskInfo = new TaskInfo();
    	
    	try 
    	{
    		FLRTrace.trace("/defender/backup, api-version: " + apiVersion);
            if(!apiVersion.equals("1.0.0"))
            {
                taskInfo.setStatusRC((short) 2064, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.CLI_Server_DownLevel_func));
                return Response.status(Response.Status.OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
            }
            FlrSessionContext taskCtx = sessionMgr.getSession(contextId);
    		if ( null != taskCtx ) 
    		{
				if (!AuthenticationHandler.isSecureRequest(taskCtx, httpHeaders, httpRequest)) 
				{
					sessionMgr.removeSession(taskCtx.getContextId());
					taskCtx = null;
					return Response.status(Status.UNAUTHORIZED)
							.header("X-FLR-contextId", contextId).entity(taskInfo).build();
				}

				// Logged under the RESTORE action during validation, and switched to BA after the
				// backup call.
				FLRLog.setLogContext(taskCtx, APIAction.RESTORE);
				
				// A null or empty list gives status 6904 and no backup.
				if(request.getVmNameList() == null || request.getVmNameList().size() == 0)
				{
					FLRTrace.trace("vm name list is empty.");
		    		taskInfo.setStatusRC((short) 6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
				}
				else
				{
					// The first name outside 2 to 75 characters ends the call right away with
					// status 6904, so no VM in the list is backed up. The finally block still
					// clears the log context.
					for(String vmName: request.getVmNameList())
					{
						if (vmName.length() < 2 || vmName.length() > 75){
							FLRTrace.trace("vmname has to be between 2 and 75 characters long");
							taskInfo.setStatusRC((short) 6904, FlrNLS.nlmessageWithPrefix(DFcgNLSMsgs.BAREST_INVALID_NAME));
							return Response.status(HttpServletResponse.SC_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
						}
					}
					
					// Defaults: the backup type becomes VMWAREFULL and the mode becomes
					// IFINCREMENTAL when they are null or empty. Values the client supplies are
					// passed on unchecked.
					if(request.getBackupType() == null || request.getBackupType().isEmpty()){
						request.setBackupType("VMWAREFULL");
					}
					
					if (request.getMode() == null || request.getMode().isEmpty()) {
							request.setMode("IFINCREMENTAL");
					}
										
					IDefenderApi api = new DefenderApi(sessionMgr, taskMgr);
	
					taskInfo = api.backup(contextId, request);
					FLRLog.setLogContext(taskCtx, APIAction.BA);
					taskInfo.setContextId(contextId);	
				}
	    	} 
    		else 
    		{
    			taskInfo.setStatusRC((short) 6417);
    		}
    	}
    	catch(Exception e)
        {
    		taskInfo.setStatusRC( (short) 6911,
                    FlrNLS.nlmessageWithPrefix( DFcgNLSMsgs.BAREST_INVALID_JSON ));
        	FLRLog.log(Level.ERROR, e);
        }
    	
    	finally 
        {
            FLRLog.removeLogContext();
        }
    	// The 200 reply carries either the TaskInfo from DefenderApi or the local one holding a
    	// validation, session or exception status.
    	response = Response.status(HttpServletResponse.SC_OK).header("X-FLR-contextId", contextId).entity(taskInfo).build();
    	return response;
    }
}
