/*
 * Serves log and message requests through a common response model. The log readers build a
 * CmsDMInfo by filling in the host name and asking ConfigUtils for a JSON result keyed by status,
 * filename, empty, contents and linesRead. They map that result to return code 0, to 104 with a
 * file-not-found message, or to -1 on any exception. The public node-less log methods and getInfo
 * all funnel into getLogContents, which picks a time-range read or a line/search read by whether a
 * start time is given. Return codes are turned into message IDs and localized text, with
 * checkMessage rejecting placeholder results, and the log-collection helpers walk the logs
 * directory while skipping the zip files that startProblemDeterminationInfo names there.
 */
package com.ibm.flr.java.api;

import COM.ibm.storage.adsm.framework.nls.DFcgMessage;
import COM.ibm.storage.adsm.framework.nls.DFcgNLS;
import COM.ibm.storage.adsm.framework.nls.DFcgNLSMsgs;
import COM.ibm.storage.adsm.shared.comgui.DcgRCMap;

import com.ibm.flr.api.contracts.ICmsJavaApi;
import com.ibm.flr.api.models.CmsDMInfo;
import com.ibm.flr.api.models.CmsGetMessageInfo;
import com.ibm.flr.api.models.CmsGetMessageRequest;
import com.ibm.flr.api.models.CmsMapRCtoMessageIDInfo;
import com.ibm.flr.api.models.CmsProblemDeterminationInfo;
import com.ibm.flr.api.models.CmsRCInfo;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.FlrNLS;
import com.ibm.flr.java.util.MapToGUIMessage;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.util.PathConstructor;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.Level;

public class CmsJavaApiDSM implements ICmsJavaApi {

    private FlrSessionManager sessionMgr;
    
    private FlrTaskManager taskMgr;
    
    /**
     * Keeps the two managers supplied by the caller; each request method below builds a fresh
     * ConfigUtils with a null argument on every call, so no file-reading state carries over
     * between calls.
     */
    public CmsJavaApiDSM(FlrSessionManager sessionMgr, FlrTaskManager taskMgr) {    
        this.sessionMgr = sessionMgr;
        this.taskMgr = taskMgr;       
    }
    
    /**
     * Reads the node's log of the given info type, capped at 1 MiB (1048576 = 1024 * 1024 bytes).
     * The outcome code is settled only after the try block, so a failure can still turn an earlier
     * true status into -1.
     */
    @Override
    public CmsDMInfo getDMInfo(String contextId, String node, String infoType) {

        String method = "getDMInfo() ";
        System.out.println(method + "entry: " + node);
        CmsDMInfo response = new CmsDMInfo();
        int errorRc = 0;
        JSONObject json = new JSONObject();
        json.put("status", false);

        // Set the host name; fall back to the environment if the local host cannot be resolved.
        try {
            // When the local host resolves, only the host name is filled in and the OS type stays
            // unset; the OS type is recorded only on the fallback path below.
            response.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e1) {
            // On Windows the COMPUTERNAME variable holds the name and elsewhere HOSTNAME; an unset
            // variable leaves the host name null.
            if (ConfigUtils.isWindows()) {
                response.setVmOsType("WINDOWS");
                response.setHostName(System.getenv("COMPUTERNAME"));
            } else {
                response.setVmOsType("LINUX");
                response.setHostName(System.getenv("HOSTNAME"));
            }
        }

        try {
          ConfigUtils config = new ConfigUtils(null);
          // Constrain the logs to 1MB in size
          int maxSize = 1048576;
          
          // A null node throws here and lands in the NullPointerException handler with -1. An
          // empty node skips the read entirely, so status stays false, errorRc stays 0 and the
          // final step gives -1.
          if (!node.isEmpty()) {
            json = config.handleGetDMInfo(node, infoType, maxSize);
            
            if ((boolean) json.get("status")) {
              response.setFileName( (String) json.get("filename"));
              // A true status without an empty key makes this unboxing throw, and the handler then
              // turns the call into -1.
              if (!(boolean) json.get("empty")) {
                response.setFileContents( (String) json.get("contents"));
                response.setLinesRead((String) json.get("linesRead"));
              } else {
                response.setFileContents("Empty");
              }
            } else {
              String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{json.get("filename")});
              // 104 carries the localized not-found text naming the file; errorRc remembers it so
              // the final step does not overwrite it with -1.
              response.setStatusRC((short) 104, msg);
              errorRc = 104;
              System.out.println("File Not Found - " + json.get("filename"));
            }
          }
        } catch (NullPointerException e) {
          // Forcing status back to false is what makes the final check report -1 when the failure
          // came after a true status had already been returned.
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } catch (Exception e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        }  
        // Final mapping: status true gives 0; status false with errorRc 104 keeps the not-found
        // code and message; any other false gives -1.
        if ((boolean) json.get("status")) {
            response.setStatusRC((short) 0);
        } else {
            if (errorRc == 0)
                response.setStatusRC((short) -1);
        }
        System.out.println(method + "exit: " + response);
      return response;
     }

    /**
     * Maps the return code to a message key through DcgRCMap and formats it with no insert values;
     * the original int is echoed back while the lookup uses a short.
     */
    @Override
    public CmsRCInfo getRCInfo(String contextId, int rc) {
      
        String method = "getRCInfo() ";
        System.out.println(method + "entry: " + rc);
        CmsRCInfo response = new CmsRCInfo();
        JSONObject json = new JSONObject();
        json.put("status", false);

        try {
            // The cast keeps only 16 bits, so codes outside the short range wrap: 70000 is looked
            // up as 70000 - 65536 = 4464.
            DFcgMessage msgName = DcgRCMap.cgMap((short) rc);
            String msg = DFcgNLS.nlmessage(msgName, new Object[0]);
            // Everything looks good
            response.setRC(rc);
            response.setMessage(msg);
            response.setStatusRC((short) 0);
          
        } catch (NullPointerException e) {
            response.setStatusRC((short) -1);
            System.out.println("Exception caught in " + method);
            e.printStackTrace();
        } catch (Exception e) {
            response.setStatusRC((short) -1);
            System.out.println("Exception caught in " + method);
            e.printStackTrace();
        }  
        System.out.println(method + "exit: " + response);
        return response;
      }

    /**
     * Same flow and outcome rules as getDMInfo, but a line count and start line go to the section
     * read, still under the 1 MiB cap.
     */
    @Override
    public CmsDMInfo GetDMLogSection(String contextId, String node, String infoType, int lines, int startLine) {

        String method = "GetDMLogSection() ";
        System.out.println(method + "entry: " + node);
        CmsDMInfo response = new CmsDMInfo();
        int errorRc = 0;
        JSONObject json = new JSONObject();
        json.put("status", false);

        // Set the host name; fall back to the environment if the local host cannot be resolved.
        try {
            response.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e1) {
            if (ConfigUtils.isWindows()) {
                response.setVmOsType("WINDOWS");
                response.setHostName(System.getenv("COMPUTERNAME"));
            } else {
                response.setVmOsType("LINUX");
                response.setHostName(System.getenv("HOSTNAME"));
            }
        }

        try {
          ConfigUtils config = new ConfigUtils(null);
          // Constrain the logs to 1MB in size
          int maxSize = 1048576;
          
          if (!node.isEmpty()) {
            json = config.handleGetDMInfo(node, infoType, maxSize, lines, startLine);
            
            if ((boolean) json.get("status")) {
              response.setFileName( (String) json.get("filename"));
              if (!(boolean) json.get("empty")) {
                response.setFileContents( (String) json.get("contents"));
                response.setLinesRead((String) json.get("linesRead"));
              } else {
                response.setFileContents("Empty");
              }
            } else {
              String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{json.get("filename")});
              response.setStatusRC((short) 104, msg);
              errorRc = 104;
              System.out.println("File Not Found - " + json.get("filename"));
            }
          }
        } catch (NullPointerException e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } catch (Exception e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        }  
        if ((boolean) json.get("status")) {
            response.setStatusRC((short) 0);
        } else {
            if (errorRc == 0)
                response.setStatusRC((short) -1);
        }
        System.out.println(method + "exit: " + response);
      return response;
     }

    /**
     * Locates the node's log rather than reading it. Only the full and short file names are
     * returned, and contents are set solely to the literal Empty marker for an empty file; no host
     * name or size cap is involved.
     */
    @Override
    public CmsDMInfo getDMLog(String node, String infoType) {

        String method = "getDMLog() ";
        System.out.println(method + "entry: " + node);
        CmsDMInfo response = new CmsDMInfo();
        int errorRc = 0;
        JSONObject json = new JSONObject();
        json.put("status", false);
  
        try {
              ConfigUtils config = new ConfigUtils(null);
          
              if (!node.isEmpty()) {
                json = config.handleGetDMLog(node, infoType);
              
                if ((boolean) json.get("status")) {
                  response.setFileName((String) json.get("filename"));
                  response.setShortFileName((String) json.get("shortfilename"));
                  // Unlike the reader methods, a non-empty file leaves contents unset here.
                  if ((boolean) json.get("empty")) {
                    response.setFileContents("Empty");
                  }
                } else {
                    String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{json.get("filename")});
                    response.setStatusRC((short) 104, msg);
                    errorRc = 104;
                    System.out.println("File Not Found - " + json.get("filename"));
                }
            }
        } catch (NullPointerException e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } catch (Exception e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } 
       
        
        if ((boolean) json.get("status")) {
            response.setStatusRC((short) 0);
        } else {
            if (errorRc == 0)
                response.setStatusRC((short) -1);
        }
        System.out.println(method + "exit: " + response);
        return response;
    }

    /**
     * Like GetDMLogSection with a search string added, which goes to the six-argument read; the
     * same 0/104/-1 outcome rules apply.
     */
    @Override
    public CmsDMInfo getDMLogSearch(String contextId, String node, String infoType, int lines, int startLine, String searchString) {

        String method = "getDMLogSearch() ";
        System.out.println(method + "entry: " + node);
        CmsDMInfo response = new CmsDMInfo();
        int errorRc = 0;
        JSONObject json = new JSONObject();
        json.put("status", false);

        // Set the host name; fall back to the environment if the local host cannot be resolved.
        try {
            response.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e1) {
            if (ConfigUtils.isWindows()) {
                response.setVmOsType("WINDOWS");
                response.setHostName(System.getenv("COMPUTERNAME"));
            } else {
                response.setVmOsType("LINUX");
                response.setHostName(System.getenv("HOSTNAME"));
            }
        }

        try {
          ConfigUtils config = new ConfigUtils(null);
          // Constrain the logs to 1MB in size
          int maxSize = 1048576;
          
          if (!node.isEmpty()) {
            json = config.handleGetDMInfo(node, infoType, maxSize, lines, startLine, searchString);
            
            if ((boolean) json.get("status")) {
              response.setFileName( (String) json.get("filename"));
              if (!(boolean) json.get("empty")) {
                response.setFileContents( (String) json.get("contents"));
                response.setLinesRead((String) json.get("linesRead"));
              } else {
                response.setFileContents("Empty");
              }
            } else {
              String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{json.get("filename")});
              response.setStatusRC((short) 104, msg);
              errorRc = 104;
              System.out.println("File Not Found - " + json.get("filename"));
            }
          }
        } catch (NullPointerException e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } catch (Exception e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } 
        
        if ((boolean) json.get("status")) {
            response.setStatusRC((short) 0);
        } else {
            if (errorRc == 0)
                response.setStatusRC((short) -1);
        }
        System.out.println(method + "exit: " + response);
        return response;
    }
    
    /**
     * The caller supplies the size cap, a reverse flag and a start/end time window in place of a
     * start line, and the seven-argument overload does the read.
     */
    @Override
    public CmsDMInfo getDMLogSectionByDateTime(String contextId, String node, String infoType, int maxSize, boolean bReverseData, int lines, Date startTime, Date endTime) {

        String method = "getDMLogSectionByDateTime() ";
        System.out.println(method + "entry: " + node);
        CmsDMInfo response = new CmsDMInfo();
        int errorRc = 0;
        JSONObject json = new JSONObject();
        json.put("status", false);

        // Set the host name; fall back to the environment if the local host cannot be resolved.
        try {
            response.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e1) {
            if (ConfigUtils.isWindows()) {
                response.setVmOsType("WINDOWS");
                response.setHostName(System.getenv("COMPUTERNAME"));
            } else {
                response.setVmOsType("LINUX");
                response.setHostName(System.getenv("HOSTNAME"));
            }
        }

        try {
          ConfigUtils config = new ConfigUtils(null);
          
          if (!node.isEmpty()) {
            json = config.handleGetDMInfo(node, infoType, maxSize, bReverseData, lines, startTime, endTime);
            
            if ((boolean) json.get("status")) {
              response.setFileName( (String) json.get("filename"));
              if (!(boolean) json.get("empty")) {
                response.setFileContents( (String) json.get("contents"));
                response.setLinesRead((String) json.get("linesRead"));
              } else {
                response.setFileContents("Empty");
              }
            } else {
              String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{json.get("filename")});
              response.setStatusRC((short) 104, msg);
              errorRc = 104;
              System.out.println("File Not Found - " + json.get("filename"));
            }
          }
        } catch (NullPointerException e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        } catch (Exception e) {
          json.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
        }  
        if ((boolean) json.get("status")) {
            response.setStatusRC((short) 0);
        } else {
            if (errorRc == 0)
                response.setStatusRC((short) -1);
        }
        System.out.println(method + "exit: " + response);
      return response;
     }
    
    /**
     * Node-less search over the local log with the standard 1 MiB cap; the null times send
     * getLogContents down the line/search path.
     */
    @Override
    public CmsDMInfo getLogSearch(String contextId, String infoType, int lines, int startLine, String searchString) {
      return getLogContents(contextId, infoType, lines, startLine, 1048576, false, null, null, searchString);    
    }

    @Override
    public CmsDMInfo getLogSection(String contextId, String infoType, int lines, int startLine) {
      // Identical to getLogSearch except for the empty search string.
      return getLogContents(contextId, infoType, lines, startLine, 1048576, false, null, null, "");
    }

    @Override
    public CmsDMInfo getLogSectionByDateTime(String contextId, String infoType, int maxSize, boolean bReverseData, int lines, Date startTime, Date endTime) {
      // startLine is fixed at 0 and the search is empty. A non-null startTime makes getLogContents
      // use the time-range read; a null one falls back to the line read with the caller's line
      // count.
      return getLogContents(contextId, infoType, lines, 0, maxSize, bReverseData, startTime, endTime, "");
    }

    @Override
    public CmsDMInfo getInfo(String contextId, String infoType) {
      
      String method = "getDMInfo() ";
      System.out.println(method + "entry");
      // Zero lines and start line, the 1 MiB cap, and no times or search string; the result is
      // exactly what getLogContents builds.
      CmsDMInfo response = getLogContents(contextId, infoType, 0, 0, 1048576, false, null, null, "");
      System.out.println(method + "exit: " + response);
      return response;
    }
    
    /**
     * Shared reader for the node-less APIs. It fills the host name, calls ConfigUtils with an
     * empty node, and maps the JSON result to 0, 104 or -1 as the per-node methods do, except that
     * no OS type is recorded on the fallback.
     */
    private CmsDMInfo getLogContents(String contextId, String infoType, int lines, int startLine, int maxSize, boolean bReverseData, Date startTime, Date endTime, String searchString) {

      String method = "getLogContents() ";
      System.out.println(method + "entry: ");
      CmsDMInfo response = new CmsDMInfo();
      int errorRc = 0;
      JSONObject getFileContentsResult = new JSONObject();
      getFileContentsResult.put("status", false);
  

      try {
        response.setHostName(InetAddress.getLocalHost().getHostName());
      } catch (UnknownHostException e1) {
        if (ConfigUtils.isWindows()) {
          response.setHostName(System.getenv("COMPUTERNAME"));
          } else {
            response.setHostName(System.getenv("HOSTNAME"));
          }
      }
      
      try {        
       ConfigUtils config = new ConfigUtils(null);
       
       // Only startTime selects the path. bReverseData and endTime, which may be null, matter only
       // on the time path; startLine and searchString matter only on the other.
       if (Optional.ofNullable(startTime).isPresent()) {
         getFileContentsResult = config.handleGetDMInfo("", infoType, maxSize, bReverseData, lines, startTime, endTime);
       } else {
         getFileContentsResult = config.handleGetDMInfo("", infoType, maxSize, lines, startLine, searchString);
       }
       
       // Same key contract as the per-node readers: a true status with no empty key throws on
       // unboxing and ends in -1 through the handler.
       if ((boolean) getFileContentsResult.get("status")) {
         response.setFileName((String) getFileContentsResult.get("filename"));
         if (!(boolean) getFileContentsResult.get("empty")) {
           response.setFileContents( (String) getFileContentsResult.get("contents"));
           response.setLinesRead((String) getFileContentsResult.get("linesRead"));
         } else {
           response.setFileContents("Empty");
         }
       } else {
         String msg = DFcgNLS.nlmessage(DFcgNLSMsgs.FRAPI_FILE_NOT_FOUND, new Object[]{getFileContentsResult.get("filename")});
         response.setStatusRC((short) 104, msg);
         errorRc = 104;
         System.out.println("File Not Found - " + getFileContentsResult.get("filename"));
       }
      } catch (NullPointerException e) {
          getFileContentsResult.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
      } catch (Exception e) {
          getFileContentsResult.put("status", false); // Fail safe
          response.setStatusRC((short) -1);
          System.out.println("Exception caught in " + method);
          e.printStackTrace();
      } 
          
      // For example, a missing file leaves status false with errorRc 104, so the 104 code and its
      // message survive this step.
      if ((boolean) getFileContentsResult.get("status")) {
          response.setStatusRC((short) 0);
      } else {
          if (errorRc == 0)
            response.setStatusRC((short) -1);
      }
      System.out.println(method + "exit: " + response);
      return response;
  
    }

    /**
     * Chooses a mapping table by type and returns only the message key, not its text.
     */
    @Override
    public CmsMapRCtoMessageIDInfo mapRCtoMessageID(String contextId, int rc, String type) {
     
      String method = "mapRCtoMessageID() ";
      CmsMapRCtoMessageIDInfo response = new CmsMapRCtoMessageIDInfo();
      try
      {
        DFcgMessage msgName;
        // A null type throws here and yields -1; unrecognized types fall through to the same table
        // as DEFAULT and BA.
        if (type.equals("DEFAULT") || type.equals("BA")) {
          msgName = DcgRCMap.cgMap((short) rc);
        } else if (type.equals("FLRGUI")) {
          msgName = MapToGUIMessage.map((short) rc, null);
        } else if (type.equals("FLRRESTORE")) {
          msgName = MapToGUIMessage.mapRestoreMsg((short) rc);
        } else if (type.equals("BAGUI")) {
          msgName = MapToGUIMessage.mapBaClientMsg((short) rc);
        } else {
          // Use default
          msgName = DcgRCMap.cgMap((short) rc);
        }
        
        // Everything looks good
        response.setStatusRC((short) 0);
        // Status is set to 0 before the key is read, so if a mapping returns null, the getString
        // call throws and the handler replaces the 0 with -1.
        response.setMessageID(msgName.getString());
      }
      catch (NullPointerException e)
      {
        response.setStatusRC((short) -1);
        System.out.println("Exception caught in " + method);
        e.printStackTrace();
      }
      catch (Exception e)
      {
        response.setStatusRC((short) -1);
        System.out.println("Exception caught in " + method);
        e.printStackTrace();
      }  
      return response;
    }

    /**
     * Also applied to the explanation, system action and user response texts, which are simply
     * left out when they fail; a null message throws and surfaces as 115 in getMessage.
     */
    private boolean checkMessage(String message) {
      // A missing message may come back as a run of question marks;
      // treat any message containing "?????" as not found
      if (message.contains("?????")) {
        return false;
      } else {
        return true;
      }
    }
    
    /**
     * Resolves the message text in the locale derived from the request's language tag. It then
     * optionally adds the explanation, system action and user response stored under the ID with
     * _EXPLANATION, _SYSACT or _URESP appended.
     */
    @Override
    public CmsGetMessageInfo getMessage(String contextId, CmsGetMessageRequest request) {
      FLRTrace.entry(new Object[]{request});
      CmsGetMessageInfo response = new CmsGetMessageInfo();
      try {
        // The language tag becomes the locale string that the FlrNLS lookups take; a null language
        // makes forLanguageTag throw, which ends in 115.
        String nlsLocale = FlrNLS.getFLRLocale(Locale.forLanguageTag(request.getLanguage()));
        String message = null;
        // showID selects the lookup that keeps the prefix; the other variant is also trimmed of
        // surrounding whitespace.
        if (request.getShowID())
          message = FlrNLS.nlmessageFromLocale(new DFcgMessage(request.getMessageID()), nlsLocale);
        else
          message = FlrNLS.nlmessageFromLocaleWithoutPrefix(new DFcgMessage(request.getMessageID()), nlsLocale).trim();
        
        // Only the main message decides the outcome: 633 with Message not found if it fails the
        // check, while a failing sub-text is just omitted.
        if (checkMessage(message)) {
          response.setMessage(message);
          if (request.getGetExplanation()) {
            // The sub-texts always use the prefixed lookup and are not trimmed, whatever showID is
            // set to.
            String explanation = FlrNLS.nlmessageFromLocale(new DFcgMessage(request.getMessageID()+"_EXPLANATION"), nlsLocale);
            if (checkMessage(explanation)) {
              response.setExplanation(explanation);
            }
          }
          if (request.getGetSystemAction()) {
            String systemAction = FlrNLS.nlmessageFromLocale(new DFcgMessage(request.getMessageID()+"_SYSACT"), nlsLocale);
            if (checkMessage(systemAction)) {
              response.setSystemAction(systemAction);
            }
          }
          if (request.getGetUserResponse()) {
            String userResponse = FlrNLS.nlmessageFromLocale(new DFcgMessage(request.getMessageID()+"_URESP"), nlsLocale);
            if (checkMessage(userResponse)) {
              response.setUserResponse(userResponse);
            }
          }
        } else {
          response.setStatusRC((short) 633, "Message not found");
        }
      } catch (Exception e) {
          // Any exception, such as one from a null language, becomes 115 and is logged at ERROR
          // level with that code.
          response.setStatusRC((short) 115);
          FLRTrace.trace("Got exception=" + e.getMessage());
          FLRLog.log(Level.ERROR, Short.valueOf((short) 115), e);
      }
      FLRTrace.exit(response);
      return response;
    }
    
    /**
     * Recursively lists a directory tree. Each level first adds every entry, files and directories
     * alike, whose name lacks the TIV-logs-TSM_CAD- prefix, then appends what it finds in each
     * subdirectory. The prefix matches the zip names built by startProblemDeterminationInfo, so
     * earlier log bundles are left out.
     */
    private static List<File> scanFiles(File directory) {
      List<File> resultList = new ArrayList<File>();

      // get all the files from a directory
      File[] fList = directory.listFiles();
      // listFiles returns null for a non-directory or an I/O error, so such input yields an empty
      // list instead of an exception.
      if (fList == null) {
        return resultList;
      }
      for (File f : Arrays.asList(fList)) {
        if (!f.getName().startsWith("TIV-logs-TSM_CAD-"))
          resultList.add(f);
      }
      // Recursion walks the unfiltered array, so a subdirectory with the skipped prefix is left
      // out itself but its contents are still collected.
      for (File file : fList) {
          if (file.isDirectory()) {
              resultList.addAll(scanFiles(file));
          }
      }
      return resultList;
    }
    
    /**
     * Builds two parallel lists for zipping the logs: index i in the first holds a file's absolute
     * path, and index i in the second holds its entry name inside the archive.
     */
    public static ArrayList<String>[] CreateListOfLogObjects() {

      // Create two arrays:
      // The first array is all absolute file paths
      ArrayList<String> listOfFiles = new ArrayList<String>();

      // The second array is the path in the zip file:
      ArrayList<String> listOfNamesInZIP = new ArrayList<String>();

      // We may have x number of subdirectories and files
      // We have to preserve the directory structure in the returned zip.
      File logDir = PathConstructor.getLibertyLogsDir();
      // If the configured directory is absent, a fixed per-OS install path is used; if that is
      // also absent, scanFiles returns nothing and both lists come back empty.
      if (!logDir.isDirectory()) {
        // Fall back to the default install location
        if (ConfigUtils.isWindows()) {
          logDir = new File("C:\\IBM\\SpectrumProtect\\webserver\\usr\\servers\\veProfile\\logs");
        } else {
          logDir = new File("/opt/tivoli/tsm/tdpvmware/common/webserver/usr/servers/veProfile/logs");
        }
      }
      List<File> allFiles = scanFiles(logDir);
      for (File file: allFiles) {
        // scanFiles returns directories too; only regular files become zip entries.
        if (file.isFile()) {
          listOfFiles.add(file.getAbsolutePath());
          // The entry name replaces the logs directory prefix with liberty_logs and keeps
          // subfolders. With logs at /a/logs, the file /a/logs/sub/x.log becomes
          // liberty_logs/sub/x.log, using the platform's separator.
          listOfNamesInZIP.add("liberty_logs" +  file.getAbsolutePath().substring(logDir.getAbsolutePath().length()));
        }
      }
      // Java cannot create a generic array directly, so a raw ArrayList array is made and cast on
      // return.
      ArrayList<?>[] result = new ArrayList[2];
      result[0] = listOfFiles;
      result[1] = listOfNamesInZIP;
      return (ArrayList<String>[]) result;
    }

    /**
     * Prepares a log-bundle download. It names the zip from the upper-cased user name and a dashed
     * timestamp, places it in the logs directory, and returns both names with a random token in
     * state INITIALIZED; no file is written here.
     */
    @Override
    public CmsProblemDeterminationInfo startProblemDeterminationInfo(String contextId, String clientType, String userName, String detailLevel) {

      FLRTrace.entry(new Object[]{clientType});
      CmsProblemDeterminationInfo response = new CmsProblemDeterminationInfo();
      // The file name is always: TIV-logs-<PRODUCT>-<USERNAME>-<TIMESTAMP>.zip
      
       try {
        String sDate = FlrDateUtils.timeToDashedFormat(new Date());
        // A null userName throws here and ends in 115; the TIV-logs-TSM_CAD- prefix is the one
        // scanFiles skips, keeping these bundles out of later log collections.
        String downloadFileName = "TIV-logs-TSM_CAD-" + userName.toUpperCase() + "-" + sDate + ".zip";
        String localFileName = "";
        
        // The zip file is placed in the Liberty logs directory
        File logDir = PathConstructor.getLibertyLogsDir();
        if (!logDir.isDirectory()) {
          // Fall back to the default install location
          if (ConfigUtils.isWindows()) {
            logDir = new File("C:\\IBM\\SpectrumProtect\\webserver\\usr\\servers\\veProfile\\logs");
          } else {
            logDir = new File("/opt/tivoli/tsm/tdpvmware/common/webserver/usr/servers/veProfile/logs");
          }
        }
        File zipFile = new File(logDir, downloadFileName);
        // Comparing canonical paths rejects user names containing a separator. For example, a/b
        // gives TIV-logs-TSM_CAD-A/B-<date>.zip, whose parent is a subfolder rather than logDir,
        // so this throws and the call returns 115.
        if (!logDir.getCanonicalFile().equals(zipFile.getCanonicalFile().getParentFile())) {
          throw new IllegalArgumentException("Invalid user name: " + userName);
        }
        // The local name joins the absolute logs path and the zip name with the platform
        // separator.
        localFileName = logDir.getAbsolutePath() + File.separator.toString() + downloadFileName;
        
        // Generate a random token
        response.setDownloadFileName(downloadFileName);
        response.setLocalFileName(localFileName);
        // Each call gets a fresh random UUID string that is independent of both file names.
        response.setDownloadToken(UUID.randomUUID().toString());
        response.setDownloadState("INITIALIZED");
        response.setStatusRC((short) 0);
        
      } catch (Exception e) {
          response.setStatusRC((short) 115);
          FLRTrace.trace("Got exception=" + e.getMessage());
          FLRLog.log(Level.ERROR, Short.valueOf((short) 115), e);
      }
      FLRTrace.exit(response);
      return response;
    }  
}
