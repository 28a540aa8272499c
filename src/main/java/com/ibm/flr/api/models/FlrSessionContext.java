package com.ibm.flr.api.models;

import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.contracts.IFlrSessionContext;
import com.ibm.flr.java.api.FlrSessionManager;
import com.ibm.flr.java.api.FlrTaskManager;
import com.ibm.flr.java.api.dsm.BaClientTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.DSMAPI;
import com.ibm.flr.java.api.dsm.DefenderTaskPlanerWorker;
import com.ibm.flr.java.api.dsm.data.DcgLoginDataFLR;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * Http Session Object
 */
@Stateless
@Local(IFlrSessionContext.class)
@LocalBean
public class FlrSessionContext implements IFlrSessionContext {
  /**
   * setHypervisorType stores any string; nothing in this class checks it against these values.
   */
  public static final String HYPERVISOR_TYPE_BACLIENT = "baclient";
  public static final String HYPERVISOR_TYPE_VMWARE = "vmware";
  public static final String HYPERVISOR_TYPE_HYPERV = "hyperv";
  
  /**
   * Database store context ID
   */
  Integer id;

  /**
   * Unique context identifier 
   */
  private String contextId = "";
  
  /**
   * The Time and Date the user logged in
   */
  private Date loginTimestamp;

  /**
   * The Time and Date of the last activity by the user 
   */
  private Date activitiesTimestamp;

  /**
   * The users name as presented when logging in
   */
  private String userName = "";

  /**
   * The users password as presented when logging in
   */
  private String userPassword = "";

  /**
   * The VM name
   */
  private String vmName = "";

  /**
   * The VM host
   */
  private String VMCHost = "";

  /**
   * Specify the type of hypervisor
   */
  private String hypervisorType = "";

  /**
   * The locale being used
   */
  private String locale = "en_US";
  
  /**
   * The user's authentication information
   */
  private AuthenticationInfo authenticationInfo = null;

  /**
   * The REST API Instance
   */
  private IDSMAPI dsmAPIInstance = null;
  
  /**
   * The REST API Instance for Linux
   */
  private IDSMAPI dsmAPIInstanceLnx = null;

  /**
   * The IP address from which the request was initiated
   */
  private String browserHostIP = "";

  /**
   * The DSM Agent sessions associated with this session context 
   */
  private List<Integer> dsmAgentSessions = new Vector<Integer>();

  /**
   * A List of recovery point information for this backup 
   */
  private List<RecoveryPoint> recoveryPoints;

  /**
   * The scheduled task that cleans up this session
   */
  private ScheduledFuture<?> cleanupTask = null;
  
  /**
   * A FLR Session Manager pointer 
   */
  private FlrSessionManager flr = null;

  /**
   * A FLR Task Manager pointer 
   */
  private FlrTaskManager taskMgr = null;

  /** 
   * The session security token associated with this session 
   */
  private String token = "";

  /**
   * The HTTP referer for this session 
   */
  private String referer = "";

  /**
   * This flag indicates whether the hypervisor type is Defender or not.  
   */
  private Boolean isDefender = false;

  /**
   * A context specific task scheduler for BaClient tasks 
   */
  private BaClientTaskPlanerWorker baClientTaskPlaner = null;
  
  /**
   * A context specific task scheduler for Defender tasks 
   */
  private DefenderTaskPlanerWorker defenderTaskPlaner = null;
  
  /**
   * This is BA Client TSM Connection object holder
   */
  private TsmConnection tsmConnection = null;

  /**
   * A flag defining whether a context VM is at risk or not when a user
   * initiates an operation for an associated session 
   */
  private int defaultAtRisk;
  
  /**
   * Post PD info from advance backup service
   */
  private CmsProblemDeterminationInfo pdInfo = null;
  
  /**
   * PD file locations
   */
  private ArrayList<String> pdFiles = new ArrayList<String>();
  
  /**
   * The cached HTTP port
   */
  private Integer httpPort;
   
  /**
   * The default, empty constructor
   */
  public FlrSessionContext() {}
  
  /**
   * Get the flr session manager for the session.
   * @return flr the flr session manager object
   */
  public FlrSessionManager getSessionManager() {
    return flr;
  }

  /**
   * Sets the manager for the session
   * @param flr the manager for the session
   */
  public void setSessionManager(FlrSessionManager flr) {
    this.flr = flr;
  }

  /**
   * Get the flr task manager for the session.
   * @return the flr task manager object
   */
  public FlrTaskManager getTaskManager() {
    return taskMgr;
  }

  /**
   * Sets the task manager for the session
   * @param task the task manager for the session
   */
  public void setTaskManager(FlrTaskManager task) {
    this.taskMgr = task;
  }
  
  /**
   * The default initializer
   */
  public void initialize() {
    // setSessionManager must be called first, since both the ID and the context ID come from flr.
    // A non-null context ID does not trigger a timeout reset in setContextId.
    this.setId(flr.getSessionContextId());
    this.setContextId(flr.generateGUIDString());
  }
  
  /**
   * Create a session context by passing in the session values 
   * 
   * @param vmName The VM name
   * @param VMCHost The VM Host 
   * @param userName The user's name
   * @param userPassword The user's password
   * @param hypervisorType The type of hypervisor
   * @param locale The locale name 
   */
  public FlrSessionContext(String vmName, String VMCHost, String userName, 
      String userPassword, String hypervisorType, String locale) {
    // The values go through the setters, so a null locale leaves the en_US default in place. The
    // login time is the moment of construction. flr stays null here, so setSessionManager must be
    // called before initialize, resetTimeout, or setAuthenticationInfo with an authenticated user.
    this.setVmName(vmName);
    this.setVMCHost(VMCHost);
    this.setUserName(userName);
    this.setUserPassword(userPassword);
    this.setHypervisorType(hypervisorType);
    this.setLocale(locale);
    this.setLoginTimestamp(new Date());
  }

  /**
   * Create a session context by cloning a copy of the session context
   * passed to this method
   * 
   * @param copy the context to copy
   */
  public FlrSessionContext(FlrSessionContext copy) {
    // A null copy yields a context with the same defaults as the no-argument constructor. Fields
    // not assigned below keep their defaults: taskMgr, token, referer, isDefender, defaultAtRisk
    // and both task planers.
    if(copy != null) {
      this.flr = copy.flr;
      this.id = copy.id;
      this.contextId = copy.contextId;
      this.loginTimestamp = copy.loginTimestamp;
      this.activitiesTimestamp = copy.activitiesTimestamp;
      this.userName = copy.userName;
      this.userPassword = copy.userPassword;
      this.vmName = copy.vmName;
      this.VMCHost = copy.VMCHost;
      this.hypervisorType = copy.hypervisorType;
      this.locale = copy.locale;
      // authenticationInfo, dsmAgentSessions, recoveryPoints, cleanupTask, tsmConnection and
      // pdInfo are shared by reference. A change made through either context therefore shows in
      // the other.
      this.authenticationInfo = copy.authenticationInfo;
      // Both DSM instances must be DSMAPI objects or null; any other IDSMAPI implementation fails
      // the cast with a ClassCastException.
      this.dsmAPIInstance = copyDsmAPIInstance((DSMAPI)copy.dsmAPIInstance);
      this.dsmAPIInstanceLnx = copyDsmAPIInstance((DSMAPI)copy.dsmAPIInstanceLnx);
      this.browserHostIP = copy.browserHostIP;
      this.dsmAgentSessions = copy.dsmAgentSessions;
      this.recoveryPoints = copy.recoveryPoints;
      this.cleanupTask = copy.cleanupTask;
      this.tsmConnection = copy.tsmConnection;
      this.pdInfo = copy.pdInfo;
      // pdFiles gets its own list holding the same strings, so adding or removing a file in one
      // context leaves the other unchanged. copy.pdFiles must not be null, although setPdFiles
      // accepts null.
      for(String string : copy.pdFiles) {
        this.pdFiles.add(string);
      }
      this.httpPort = copy.httpPort;
    }
  }

  /**
   * Resets the current timeout delay
   */
  public void resetTimeout() {
    // flr must be set. The manager receives 1 when the context ID is null and 0 otherwise.
    this.flr.resetTimeout(this, null == this.contextId ? 1L : 0L);
  }
  
  /**
   * Gets the current timeout delay of the session timeout
   * 
   * @return The current timeout delay in minutes as a long or -1 if there
   *         is no timeout
   */
  public long getTimeoutDelay() {
    // getDelay truncates to whole minutes: 150 seconds left gives 2, and under a minute gives 0.
    // Once the task's time has passed, getDelay returns zero or a negative value.
    if( null == this.cleanupTask) {
      return -1L;
    } else {
      return this.cleanupTask.getDelay(TimeUnit.MINUTES);
    }
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getId()
   */
  @Override
  public Integer getId() { return id; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setId(java.lang.Integer)
   */
  @Override
  public void setId(Integer id) { this.id = id; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext
   *          #getContextId()
   */
  @Override
  public String getContextId() { return contextId; }
  
  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setContextId(java.lang.String)
   */
  @Override
  public void setContextId(String id) { 
    contextId = id;

    // Clearing the context ID resets the timeout, so flr must be set before null is passed. The ID
    // is stored first so that resetTimeout sees it as null.
    if(null == id) {
      this.resetTimeout();
    }
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext
   *          #getSecurityToken()
   */
  @Override
  public String getSecurityToken() {
    return this.token;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setSecurityToken(java.lang.String)
   */
  @Override
  public void setSecurityToken(String token) {
    this.token = token;
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getReferer()
   */
  @Override
  public String getReferer() {
    return this.referer;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setReferer(java.lang.String)
   */
  @Override
  public void setReferer(String referer) {
    this.referer = referer;
  }
  
  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getLoginTimestamp()
   */
  @Override
  public Date getLoginTimestamp() { return loginTimestamp; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext
   *          #setLoginTimestamp(java.util.Date)
   */
  @Override
  public void setLoginTimestamp(Date timestamp) {
    this.loginTimestamp = timestamp;
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getActivitiesTimestamp()
   */
  @Override
  public Date getActivitiesTimestamp() { return activitiesTimestamp; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext
   *          #setActivitiesTimestamp(java.util.Date)
   */
  @Override
  public void setActivitiesTimestamp(Date timestamp) {
    this.activitiesTimestamp = timestamp;
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getUserName()
   */
  @Override
  public String getUserName() { return userName; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setUserName(java.lang.String)
   */
  @Override
  public void setUserName(String userName) { this.userName = userName; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getUserPassword()
   */
  @Override
  public String getUserPassword() { return userPassword; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setUserPassword(java.lang.String)
   */
  @Override
  public void setUserPassword(String userPassword) { this.userPassword = userPassword; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getVmName()
   */
  @Override
  public String getVmName() { return vmName; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setVmName(java.lang.String)
   */
  @Override
  public void setVmName(String vmName) { this.vmName = vmName; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getVMCHost()
   */
  @Override
  public String getVMCHost() { return VMCHost; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setVMCHost(java.lang.String)
   */
  @Override
  public void setVMCHost(String VMCHost) { this.VMCHost = VMCHost; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getHypervisorType()
   */
  @Override
  public String getHypervisorType() { return hypervisorType; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext
   *          #setHypervisorType(java.lang.String)
   */
  @Override
  public void setHypervisorType(String hypervisorType) {
    this.hypervisorType = hypervisorType;
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getLocale()
   */
  @Override
  public String getLocale() { return locale; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setLocale(java.lang.String)
   */
  @Override
  public void setLocale(String locale) {
    // A null locale is ignored and the previous value, initially en_US, is kept.
    if(null != locale) {
      this.locale = locale;
    }
  }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#getAuthenticationInfo()
   */
  @Override
  public AuthenticationInfo getAuthenticationInfo() { return authenticationInfo; }

  /**
   * @see com.ibm.flr.api.contracts.IFlrSessionContext#setAuthenticationInfo
   *          (com.ibm.flr.api.models.AuthenticationInfo)
   */
  @Override
  public void setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
    // authenticationInfo must not be null, since getAuthenticated is called on it. flr must be set
    // when the user is authenticated. An unauthenticated value is stored without starting the
    // timer.
    this.authenticationInfo = authenticationInfo;

    // Start the session timeout counter now that the user
    // has been authenticated 
    if(authenticationInfo.getAuthenticated()) {
      this.flr.startTimeoutTimer(this);
    }
  }

  /**
   * Get the DSM REST API instance.
   */
  public IDSMAPI getDsmAPIInstance() { return dsmAPIInstance; }
  
  /**
   * Get the DSM REST API instance for the given type; "LINUX" selects
   * the Linux instance.
   */
  public IDSMAPI getDsmAPIInstance(String type) { 
    // The match is exact and case-sensitive: "linux" or null falls through to the default
    // instance, which may itself be null.
    if(type != null && type.equals("LINUX")) {
      return dsmAPIInstanceLnx;
    } else {
      return dsmAPIInstance;
    }
  }

  /**
   * Set the DSM REST API instance.
   * @param dsmAPIInstance
   */
  public void setDsmAPIInstance(IDSMAPI dsmAPIInstance) {
    this.dsmAPIInstance = dsmAPIInstance;
  }

  /**
   * Set the DSM REST API instance for Linux cases.
   * @param dsmAPIInstance
   */
  public void setDsmAPIInstanceLnx(IDSMAPI dsmAPIInstance) {
    this.dsmAPIInstanceLnx = dsmAPIInstance;
  }
  
  /**
   * Manual deep copy of the DSMAPI object
   * 
   * @param dsmAPIInstance DSM REST API instance to copy
   * 
   * @return a copy of the DSM REST API instance, or null if none was given
   */
  public IDSMAPI copyDsmAPIInstance(DSMAPI dsmAPIInstance) {
    if(dsmAPIInstance == null) {
      return null;
    }
    // The third constructor argument is passed as null. auth is shared with the source, while
    // loginData is a new DcgLoginDataFLR built from the source's.
    DSMAPI newDSM = new DSMAPI(dsmAPIInstance.getHostIPAddress(), 
        dsmAPIInstance.getHttpPort(), null);
    newDSM.auth = dsmAPIInstance.auth;
    newDSM.loginData = new DcgLoginDataFLR(dsmAPIInstance.loginData);
    
    return newDSM;
  }
 
  /**
   * Get the IP address from which the request was initiated.
   */
  public String getBrowserHostIP() { return browserHostIP; }

  /**
   * Set the IP address from which the request was initiated; null is
   * stored as an empty string.
   */
  public void setBrowserHostIP(String browserHostIP) {
    if(browserHostIP != null) {
      this.browserHostIP = browserHostIP;
    } else {
      this.browserHostIP = "";
    }
  }

  /**
   * @see
   *    com.ibm.flr.api.contracts.IFlrSessionContext#getDsmAgentSessions()
   */
  @Override
  public List<Integer> getDsmAgentSessions() {
    // This returns the live list, so callers that add or remove sessions change this context
    // directly. The initial list is a Vector, whose methods are synchronized; setDsmAgentSessions
    // may replace it with any list.
    return dsmAgentSessions;
  }

  /**
   * @see
   *    com.ibm.flr.api.contracts.IFlrSessionContext#setDsmAgentSessions
   *    (java.util.List<Integer>)
   */
  @Override
  public void setDsmAgentSessions(List<Integer> sessions) {
    this.dsmAgentSessions = sessions;
  }

  /**
   * @see
   *    com.ibm.flr.api.contracts.IFlrSessionContext#getRecoveryPoints()
   */
  @Override
  public List<RecoveryPoint> getRecoveryPoints() {
    return recoveryPoints;
  }

  /**
   * @see
   *    com.ibm.flr.api.contracts.IFlrSessionContext
   *    #setRecoveryPoints(java.util.List<RecoveryPoint>)
   */
  @Override
  public void setRecoveryPoints(List<RecoveryPoint> recoveryPoints) {
    this.recoveryPoints = recoveryPoints;
  }

  /**
   * Gets the handler to the scheduled service that cleans up session 
   * objects once the timeout period has passed
   */
  public ScheduledFuture<?> getCleanupTask() {
    return this.cleanupTask;
  }
  
  /**
   * Sets the handler to the scheduled service that cleans up session 
   * objects once the timeout period has passed
   * 
   * @param task The handler to the scheduled service task
   */
  public void setCleanupTask(ScheduledFuture<?> task ) {
    this.cleanupTask = task;
  }

  /**
   * Get the TSM Connection 
   * 
   * @return tsmConnection 
   */
  @Override
	public TsmConnection getTsmConnection() {
		return tsmConnection;
	}

  /**
   * Set the TSM Connection 
   * 
   * @param tsmConnection 
   */
	@Override
	public void setTsmConnection(TsmConnection tsmConnection) {
		this.tsmConnection = tsmConnection;
	}
	
	 /**
   * Get the post PD info of advance backup 
   * 
   * @return pdInfo 
   */
  @Override
  public CmsProblemDeterminationInfo getPdInfo() {
    return pdInfo;
  }

  /**
   * Set the FLR-CMS post PD info 
   * 
   * @param pdInfo
   */
  @Override
  public void setPdInfo(CmsProblemDeterminationInfo pdInfo) {
    this.pdInfo = pdInfo;
  }
  
  /**
   * Get the post PD files locations
   * 
   * @return pdFiles 
   */
  @Override
  public ArrayList<String> getPdFiles() {
    // This returns the live list, so callers that add or remove files change this context
    // directly.
    return pdFiles;
  }

  /**
   * Set the post PD file locations 
   * 
   * @param pdFiles
   */
  @Override
  public void setPdFiles(ArrayList<String> pdFiles) {
    this.pdFiles = pdFiles;
  }
  
  /**
   * Get the default at risk flag.
   * 
   * @return defaultAtRisk A flag indicate the VM state
   */
  public int getDefaultAtRisk() {
    return this.defaultAtRisk;
  }

  /**
   * Sets the default at risk flag.
   * 
   * @param defaultAtRisk A flag indicate the VM State
   */
  public void setDefaultAtRisk(int defaultAtRisk) {
    this.defaultAtRisk = defaultAtRisk;
  }

  /**
   * Gets a string representation of this object
   * 
   * @return a string representing this object
   */
  @Override
  public String toString() {
    // The password and security token are left out, as are the referer and the PD data.
    String returnString = " ID:  " +  getId() +
        " ContextId: " +  getContextId() + 
        " LoginTimestamp: " + getLoginTimestamp() + 
        " ActivitiesTimestamp: " + getActivitiesTimestamp() +
        " UserName: " + getUserName() + 
        " VmName: " + getVmName() + 
        " HypervisorType: " + getHypervisorType() + 
        " Locale: " + getLocale()+
        " BrowserHostIP: " + getBrowserHostIP() +
        " DsmAgentSessions: " + getDsmAgentSessions() +
        " RecoveryPoints: " + getRecoveryPoints() +
        " DefaultAtRisk: " + getDefaultAtRisk();

    return returnString;
  }

  /**
   * Get the context specific task scheduler for BaClient tasks
   */
  public BaClientTaskPlanerWorker getBaClientTaskPlaner() {
    return this.baClientTaskPlaner;
  }

  /**
   * Set the context specific task scheduler for BaClient tasks
   */
  public void setBaClientTaskPlaner(
      BaClientTaskPlanerWorker baClientTaskPlaner) {
    this.baClientTaskPlaner = baClientTaskPlaner;
  }

  /**
   * Get the context specific task scheduler for Defender tasks
   */
  public DefenderTaskPlanerWorker getDefenderTaskPlaner() {
    return this.defenderTaskPlaner;
  }

  /**
   * Set the context specific task scheduler for Defender tasks
   */
  public void setDefenderTaskPlaner(
      DefenderTaskPlanerWorker defenderTaskPlaner) {
    this.defenderTaskPlaner = defenderTaskPlaner;
  }
  
  /**
   *  Return the HTTP port to be used for the session
   */
  @Override
  public Integer getHttpPort() {
    // Null until set, since this field has no default value.
    return this.httpPort;
  }
  
  /**
   * Set the HTTP port of the session
   * 
   * @param httpPort The HTTP port to use
   */
  @Override
  public void setHttpPort(Integer httpPort) {
    this.httpPort = httpPort;
  }
  
  /**
   *  Return the isDefender flag to be used for the session
   */
  public Boolean getIsDefender() {
    // The flag starts as false, but setIsDefender accepts null, so unboxing the result in a
    // condition can throw a NullPointerException.
    return this.isDefender;
  }
  
  /**
   * Set the isDefender flag for the session
   * 
   * @param isDefender True for Defender sessions and False for TSM sessions
   */
  public void setIsDefender(Boolean isDefender) {
    this.isDefender = isDefender;
  }

}
