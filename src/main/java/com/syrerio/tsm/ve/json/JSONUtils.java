package com.syrerio.tsm.ve.json;

import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.tsm.ve.cntl.TsmConnection;
import com.syrerio.tsm.ve.cntl.TsmServer;
import com.syrerio.tsm.ve.tsmsrv.DsmApiRC;
import com.syrerio.tsm.ve.tsmsrv.TsmBaseServerCmds;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Static helpers that build the JSON replies. Each method wraps its work in FLRTrace entry and
 * exit, and most return the JSONObject typed as Object.
 */
public class JSONUtils {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private JSONUtils() {
		
	}
    /**
     * Formats information about a tsm connection as a JSONObject.
     * @param conn TsmConnection the tsm connection info to be formated
     * 
     * @return Object the JSONOBject containing information about a tsm connection
     */
    @SuppressWarnings("unchecked")
	public static final Object formatConnInfo(TsmConnection conn)
    {
        JSONObject jsonObject = new JSONObject();
        DsmApiRC rc = conn.getLastErrCode();
        FLRTrace.entry();

        jsonObject.put("servername", conn.getServerName());
        jsonObject.put("platform", conn.getActualServerPlatform());
        jsonObject.put("vrmf", conn.getServerVRMF());
        jsonObject.put("connuid", conn.getConnectionToken());
        jsonObject.put("lastError", rc.getRC());

        FLRTrace.exit(jsonObject);
        return jsonObject;
    }


    /**
     * Formats information about a tsm connection as a JSONObject.
     * @param server TsmServer the tsm server info to return
     * @param conn TsmConnection the tsm connection info to returned
     * @return Object the JSONObject containing information about a tsm connection
     */
    @SuppressWarnings("unchecked")
	public static final Object formatServerInfo(TsmServer server, TsmConnection conn) {
        JSONObject jsonObject = new JSONObject();

        FLRTrace.entry();

        jsonObject.put("serverHLA", server.getServerHLA());
        jsonObject.put("serverLLA", server.getServerLLA());
        jsonObject.put("adminID", server.getAdminID());
        // The password is always masked, so the real value never reaches the reply or the exit
        // trace.
        jsonObject.put("password", "********");
        jsonObject.put("ssl", server.getSSL());
        jsonObject.put("servername", conn.getServerName());
        jsonObject.put("platform", conn.getActualServerPlatform());
        jsonObject.put("vrmf", conn.getServerVRMF());
        // lastError is always 0 here, whatever state the connection holds.
        jsonObject.put("lastError", 0);

        FLRTrace.exit(jsonObject);
        return jsonObject;
    }

    /**
     * Formats information about a tsm connection as a JSONObject.
     * @param conn TsmConnection the tsm connection info to returned
     * @return TSM connection info in format: {servername":"HLA","status":"disconnected","connuid":"connection token"}
     */
    @SuppressWarnings("unchecked")
	public static final Object disconnected(TsmConnection conn) {
        JSONObject jsonObject = new JSONObject();

        FLRTrace.entry();

        jsonObject.put("servername", conn.getServerName());
        jsonObject.put("status", "disconnected");
        jsonObject.put("connuid", conn.getConnectionToken());
        FLRTrace.exit(jsonObject);
        
        return jsonObject;
    }

	/**
	 * Formats information about a tsm connection as a JSONObject.
	 * @param cmds TsmBaseServerCmds the tsm command info to return for formatting.
	 * @return TSM connection info in format: {"lastError":0,"servername":"server","lastSvrMsg":"ANS8553I command completed","procNumber":85293,"messages":"[]"}
	 */
    @SuppressWarnings("unchecked")
	public static final Object formatCmdsDetails(TsmBaseServerCmds cmds) {
        ArrayList<Object> msgBeans = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray msgs = new JSONArray();
        int lastError = cmds.getLastError();
        FLRTrace.entry();
        jsonObject.put("lastError", lastError);
        jsonObject.put("servername", cmds.getServerName());
        jsonObject.put("lastSvrMsg", cmds.getLastSvrMsg());
        jsonObject.put("procNumber", cmds.getProcNumber());

        // A zero code reports the success messages and any other code reports the error messages,
        // so only one set is ever returned.
        if (lastError == 0)
        {
            msgBeans = cmds.getRcOKMsgBeans();
        } else {
            msgBeans = cmds.getMsgBeans();
        }

        if (msgBeans != null) {
            for (int i = 0; i < msgBeans.size(); i++) {
                DsmMessageBean dsmMsg = (DsmMessageBean) msgBeans.get(i);
                msgs.add(dsmMsg.getDefault());
            }
        }
        // With no messages the value is the literal string "[]", not an empty JSONArray, so
        // readers of "messages" must accept both types.
        if (msgs.size() > 0) {
            jsonObject.put("messages", msgs);
        } else {
            jsonObject.put("messages", "[]");
        }
        FLRTrace.exit(jsonObject);
        return jsonObject;
    }

    /**
     * Format successful tsm call results into a json object. Format looks like:   {"lastError":0,"GroupBackupStorage":"@j@j@j55@j1872"}
     * @param name the command that was run
     * @param results String the command TSM result data
     * @return formated JSONObject
     */
    @SuppressWarnings("unchecked")
	public static final Object formatResults(String name, String results) {
        JSONObject jsonObject = new JSONObject();
        int lastError = 0;
        FLRTrace.entry(new Object[] {"name: " + name});
        jsonObject.put("lastError", lastError);
        // The key is the caller's name, written after lastError, so a name of "lastError" would
        // replace the code with the results string.
        jsonObject.put(name, results);
        FLRTrace.exit(jsonObject);
        return jsonObject;
    }


    /**
     * Format unsuccessful tsm call results into a json object. Format looks like:   {"lastError":0,"lastSvrError":"The command errored.\nCommand Error Message:................  ANR0813E Processing terminated due to an I/O error detected writing device VF_STG for volume /var/IBM/SpectrumProtect/volser/load/vol_save01.dat."}
     * @param lastError the error code to use
     * @param name the command that was run
     * @param results String the error message
     * @return formated JSONObject
     */
    @SuppressWarnings("unchecked")
	public static final Object formatError(int lastError, String name, String results) {
        JSONObject jsonObject = new JSONObject();
        FLRTrace.entry(new Object[] {"name: " + name});
        jsonObject.put("lastError", lastError);
        jsonObject.put(name, results);
        FLRTrace.exit(jsonObject);
        return jsonObject;
    }

    /**
     * Construct a jsonobject that display the DsmApiRC information
     * @param rc the DsmApiRC to process.
     * @return	a jsonObject containing the return response for the DsmApiRC
     */
    @SuppressWarnings("unchecked")
	public static final Object formatTsmRC(DsmApiRC rc) {
        JSONObject jsonObject = new JSONObject();
        FLRTrace.entry(new Object[] {"DsmApiRC: " + rc});
        jsonObject.put("lastError", rc.getRC());
        FLRTrace.exit(jsonObject);
        return jsonObject;
    }
	

    /**
     * Only a bean result survives; a Collection, which converts to a JSONArray, comes back as an
     * empty JSONObject.
     */
    public static JSONObject toJson(Object obj) {
    	JSONArtifact res = objectToJson(obj);
    	if(!(res instanceof JSONObject)) {
    		res = new JSONObject();
    	}
    	return (JSONObject)res;
    }
    @SuppressWarnings("unchecked")
	public static JSONArtifact objectToJson(Object obj) {
    	FLRTrace.entry();
    	JSONArtifact result = null;
    	// Collections are converted element by element through this same method. A null obj or a
    	// null element is not a Collection, so it reaches obj.getClass() and throws
    	// NullPointerException.
    	if (obj instanceof Collection) {
    		result = new JSONArray();
    		Collection col = (Collection)obj;
			Iterator it = col.iterator();
			while(it.hasNext()) {
				((JSONArray)result).add(objectToJson(it.next()));
			}
			return result;
    	} else {
	    	result = new JSONObject();
	    	HashMap<String, Method> getMap = BeanUtils.getPropertyToGetMethods(obj.getClass());
	    	if (getMap != null) {
				try {
			    	// HashMap order is unspecified and the first getter that throws ends the loop,
			    	// so which properties a partial result holds can vary.
			    	for(String property : getMap.keySet()) {
						Method method = getMap.get(property);
			    		if(method != null) {
			    			// Forcing access lets getters on non-public classes be invoked;
			    			// canAccess needs Java 9 or later.
			    			if(!method.canAccess(obj)) {
				    			method.setAccessible(true);
			    			}
			    			((JSONObject)result).put(property,  method.invoke(obj));
			    		}
			    	}
				} catch (Exception e) {
					// Properties that cannot be read stop the conversion; the partial result is returned
				}
	    	}
    	}
    	FLRTrace.exit();
    	return result;
    }


}
