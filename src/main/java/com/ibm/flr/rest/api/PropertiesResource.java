package com.ibm.flr.rest.api;

import com.ibm.flr.api.models.CommonResponse;
import com.ibm.flr.api.models.FlrSessionContext;
import com.ibm.flr.api.models.MountInfo;
import com.ibm.flr.api.models.PropertyInfo;
import com.ibm.flr.java.api.FlrMountObj;
import com.ibm.flr.java.api.FlrSessionManager;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Resource class for API object "Properties". This class describes operations
 * that can be done on the Properties API object and maps the operations to endpoints.
 */

@Stateless
@Path(value = "/Properties")
public class PropertiesResource {

	@EJB
	FlrSessionManager sessionMgr;

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @param propName
	 *            property name to get
	 * @return Response status of the operation:
	 *         <p>
	 *         When successful full response will include property name/value
	 *         pairs.
	 *         </p>
	 */

	@GET
	@Path("{propName}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getProperty(@DefaultValue("")  @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("propName") String propName) {
		PropertyInfo propertyInfo = null;
		try {
			if (!contextId.isEmpty()) {
				FlrSessionContext taskCtx = sessionMgr.getSession(contextId, false);
				propertyInfo = new PropertyInfo();
				
				if (null != taskCtx && null != propName && !propName.isEmpty()) {
					getPropertyHelper(taskCtx, propertyInfo, propName);
					propertyInfo.setStatusRC((short)0);
				}
				else {
					propertyInfo.setStatusRC((short)14);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (null == propertyInfo) {
			return Response.status(404).build();
		}
		else {
			return Response.status(200).header("X-FLR-contextId", contextId).entity(propertyInfo).build();
		}
	}
	
	/**
	 * @param taskCtx
	 *            resource taskCtx
	 * @param propertyInfo
	 *            object containing properties output
	 * @param propName
	 *            property name to get
	 */
	
	private void getPropertyHelper(FlrSessionContext taskCtx, PropertyInfo propertyInfo, String propName) {
		String value = new String("<unknown>");

		FlrMountObj.States mountState;
		FlrSessionContext context;

		MountInfo mountInfo;
		String contextId;
		switch (propName.toUpperCase()) {
			case "TIMEOUTDELAY":
				value = String.valueOf(taskCtx.getTimeoutDelay());
				propertyInfo.properties.put(propName, value);
				break;
			case "RESTOREHISTORYDURATION":
				value = String.valueOf(sessionMgr.getTaskInfoDuration());
				propertyInfo.properties.put(propName, value);
				break;
			case "MAXUSERMOUNTS":
				value = String.valueOf(sessionMgr.getMaxMountPoints());
				propertyInfo.properties.put(propName, value);
				break;
			case "ML":
				// List all mounts
				for (FlrMountObj obj : sessionMgr.getMounts()) {
					
					context = obj.getSession();
					contextId = (context != null ? context.getContextId().substring(0,8) : "null");
					mountInfo = obj.getMountInfo();
					propertyInfo.properties.put(mountInfo.getMountId(), 
						String.format("mountId:%s, vmName:%s, userName:%s, backupId:%s, dcNodeName:%s, backupDate:%s, sessionId:%s, mountState:%s, priority:%s", 
							mountInfo.getMountId(), mountInfo.getVmName(), mountInfo.getMountedByUser(), mountInfo.getBackupId(), 
							mountInfo.getDcNodeName(), mountInfo.getBackupDate(), contextId, 							
							obj.getStateString(), obj.getPriority().toString()));
				}
				break;
			case "SM":
				// List all sessions with their first active mount
				for (FlrSessionContext context1 : sessionMgr.getSessions()) {
					List<FlrMountObj> mountsForUser = sessionMgr.getMountsForContext(context1);
					String currentMount = "";
					for (FlrMountObj obj1 : mountsForUser) {
						mountState = obj1.getState();
						if (mountState == FlrMountObj.States.DISMOUNTING || mountState == FlrMountObj.States.PREPARING_TO_DISMOUNT || 
							mountState == FlrMountObj.States.DISCONNECTED) {
							continue;
						}

						currentMount = obj1.getMountInfo().getBackupId();
						break;
					}

					propertyInfo.properties.put(context1.getId().toString(), 
						String.format("sessionId:%s, vmName:%s, userName:%s, timeoutDelay:%s mins, currentMount:%s", 
							context1.getContextId().substring(0, 8), context1.getVmName(), context1.getUserName(), 
							Long.valueOf(context1.getTimeoutDelay()), currentMount.length() > 0 ? currentMount : "None"));
				}
				break;
			default:
				value = "<invalid property>";
				propertyInfo.properties.put(propName, value);
				break;
		}
	}

	/**
	 * @param contextId
	 *            session context ID provided in Restful request header
	 * @param propName
	 *            property name to reset
	 * @return Response status of the operation:
	 *         <p>
	 *         return code 0 if successful, 14 if the session or property name
	 *         is invalid
	 *         </p>
	 */
	@POST
	@Path("{propName}/Reset")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response postResetProperty(@DefaultValue("")  @HeaderParam("X-FLR-contextId") String contextId, @DefaultValue("") @PathParam("propName") String propName) {
		CommonResponse response = null;
		try {
			FlrSessionContext taskCtx = sessionMgr.getSession(contextId, false);
			response = new CommonResponse();
			response.setStatusRC(resetPropertyHelper(taskCtx, propName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (null == response) {
			return Response.status(404).build();
		}
		else {
			return Response.status(200).header("X-FLR-contextId", contextId).entity(response).build();
		}
	}
	
	/**
	 * @param taskCtx
	 *            resource taskCtx
	 * @param propName
	 *            property name to reset
	 * @return 0 if successful, 14 if the session or property name is invalid
	 */
	
	private short resetPropertyHelper(FlrSessionContext taskCtx, String propName) {
		if (null == taskCtx || null == propName || propName.isEmpty()) {
			return 14;
		}
		
		switch (propName.toUpperCase()) {
			case "TIMEOUTDELAY":
				taskCtx.resetTimeout();			// Reset timeout delay back to default for the specific context
				break;
			default:
				break;
		}

		return 0;
		
	}
}
