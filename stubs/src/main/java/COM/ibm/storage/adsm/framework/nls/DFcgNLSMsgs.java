/*
 * Stand-in for the maker's message catalogue ids (COM.ibm.storage.adsm.framework.nls), which no
 * registry serves: one constant per id that FR_API uses.
 */
package COM.ibm.storage.adsm.framework.nls;

public class DFcgNLSMsgs {

	public static final DFcgMessage API_Invalid_Filespace_Name = new DFcgMessage("API_Invalid_Filespace_Name");
	public static final DFcgMessage API_Password_Too_Long = new DFcgMessage("API_Password_Too_Long");
	public static final DFcgMessage APP_VM_PWD_INCORRECT = new DFcgMessage("APP_VM_PWD_INCORRECT");
	public static final DFcgMessage BAREST_CAD_NOT_RUNNING = new DFcgMessage("BAREST_CAD_NOT_RUNNING");
	public static final DFcgMessage BAREST_CODEPAGE_INVALID = new DFcgMessage("BAREST_CODEPAGE_INVALID");
	public static final DFcgMessage BAREST_FILESPACE_LENGTH = new DFcgMessage("BAREST_FILESPACE_LENGTH");
	public static final DFcgMessage BAREST_INVALID_DATETIME = new DFcgMessage("BAREST_INVALID_DATETIME");
	public static final DFcgMessage BAREST_INVALID_JSON = new DFcgMessage("BAREST_INVALID_JSON");
	public static final DFcgMessage BAREST_INVALID_NAME = new DFcgMessage("BAREST_INVALID_NAME");
	public static final DFcgMessage BAREST_INVALID_STATUS = new DFcgMessage("BAREST_INVALID_STATUS");
	public static final DFcgMessage BAREST_INVALID_TYPE = new DFcgMessage("BAREST_INVALID_TYPE");
	public static final DFcgMessage BAREST_PATH_TO_LONG = new DFcgMessage("BAREST_PATH_TO_LONG");
	public static final DFcgMessage CAD_PORT_NOT_FOUND_ERROR = new DFcgMessage("CAD_PORT_NOT_FOUND_ERROR");
	public static final DFcgMessage CLI_Archive_Descr_Invalid = new DFcgMessage("CLI_Archive_Descr_Invalid");
	public static final DFcgMessage CLI_No_HyperV_VMname_found = new DFcgMessage("CLI_No_HyperV_VMname_found");
	public static final DFcgMessage CLI_No_HyperV_VMs_on_Server = new DFcgMessage("CLI_No_HyperV_VMs_on_Server");
	public static final DFcgMessage CLI_Server_DownLevel_func = new DFcgMessage("CLI_Server_DownLevel_func");
	public static final DFcgMessage CLI_VMBACKUP_No_VM_found_via_schedule_tag = new DFcgMessage("CLI_VMBACKUP_No_VM_found_via_schedule_tag");
	public static final DFcgMessage DSI_RC_AccessDenied = new DFcgMessage("DSI_RC_AccessDenied");
	public static final DFcgMessage DSI_RC_InvalidParm = new DFcgMessage("DSI_RC_InvalidParm");
	public static final DFcgMessage DSI_RC_VM_OPTION_MISSING = new DFcgMessage("DSI_RC_VM_OPTION_MISSING");
	public static final DFcgMessage DSJ_CONNECT_EXCEPTION = new DFcgMessage("DSJ_CONNECT_EXCEPTION");
	public static final DFcgMessage DSJ_CONNECT_IOEXCEPTION = new DFcgMessage("DSJ_CONNECT_IOEXCEPTION");
	public static final DFcgMessage DSJ_CONNECT_SOCKETEXCEPTION = new DFcgMessage("DSJ_CONNECT_SOCKETEXCEPTION");
	public static final DFcgMessage DSJ_CONNECT_UNKNOWNHOSTEXCEPTION = new DFcgMessage("DSJ_CONNECT_UNKNOWNHOSTEXCEPTION");
	public static final DFcgMessage FLR_CONTEXT_ID_NOT_FOUND = new DFcgMessage("FLR_CONTEXT_ID_NOT_FOUND");
	public static final DFcgMessage FLR_LOCALE_NOT_SUPPORTED = new DFcgMessage("FLR_LOCALE_NOT_SUPPORTED");
	public static final DFcgMessage FLR_MOUNT_ID_NOT_FOUND = new DFcgMessage("FLR_MOUNT_ID_NOT_FOUND");
	public static final DFcgMessage FLR_UNEXPECTED_ERROR_AUTHENTICATION = new DFcgMessage("FLR_UNEXPECTED_ERROR_AUTHENTICATION");
	public static final DFcgMessage FLR_UNEXPECTED_ERROR_RESTORE = new DFcgMessage("FLR_UNEXPECTED_ERROR_RESTORE");
	public static final DFcgMessage FRAPI_CAD_NOT_RUNNING = new DFcgMessage("FRAPI_CAD_NOT_RUNNING");
	public static final DFcgMessage FRAPI_CANNOT_RETRIEVE_CAD_TCPPORT = new DFcgMessage("FRAPI_CANNOT_RETRIEVE_CAD_TCPPORT");
	public static final DFcgMessage FRAPI_FILE_NOT_FOUND = new DFcgMessage("FRAPI_FILE_NOT_FOUND");
	public static final DFcgMessage FRAPI_INVALID_CAD_TCPPORT = new DFcgMessage("FRAPI_INVALID_CAD_TCPPORT");
	public static final DFcgMessage FRAPI_INVALID_DOMAIN = new DFcgMessage("FRAPI_INVALID_DOMAIN");
	public static final DFcgMessage FRAPI_MISSING_DOMAIN = new DFcgMessage("FRAPI_MISSING_DOMAIN");
	public static final DFcgMessage FRAPI_NO_CAD_TCPPORT = new DFcgMessage("FRAPI_NO_CAD_TCPPORT");
	public static final DFcgMessage FRAPI_TARGET_NODE_DOES_NOT_EXIST = new DFcgMessage("FRAPI_TARGET_NODE_DOES_NOT_EXIST");
	public static final DFcgMessage FRAPI_UNEXPECTED_TARGETNODE = new DFcgMessage("FRAPI_UNEXPECTED_TARGETNODE");
	public static final DFcgMessage GVM6163T = new DFcgMessage("GVM6163T");
	public static final DFcgMessage INVALID_VALUE_FOR_OPTION = new DFcgMessage("INVALID_VALUE_FOR_OPTION");
	public static final DFcgMessage MPNODE_INFO_NOT_AVAILABLE = new DFcgMessage("MPNODE_INFO_NOT_AVAILABLE");
	public static final DFcgMessage MSG_AUTH_PASSWORD_EXPIRED = new DFcgMessage("MSG_AUTH_PASSWORD_EXPIRED");
	public static final DFcgMessage MSG_GVM6013E = new DFcgMessage("MSG_GVM6013E");
	public static final DFcgMessage MSG_GVM6074E = new DFcgMessage("MSG_GVM6074E");
	public static final DFcgMessage MSG_GVM6148E = new DFcgMessage("MSG_GVM6148E");
	public static final DFcgMessage MSG_GVM6160E = new DFcgMessage("MSG_GVM6160E");
	public static final DFcgMessage MSG_GVM6162E = new DFcgMessage("MSG_GVM6162E");
	public static final DFcgMessage SERVICE_STARTED = new DFcgMessage("SERVICE_STARTED");
	public static final DFcgMessage SERVICE_STARTING = new DFcgMessage("SERVICE_STARTING");
	public static final DFcgMessage SESS_Reject_Id_Unknown = new DFcgMessage("SESS_Reject_Id_Unknown");
	public static final DFcgMessage SETTING_OPTION_TO_DEFAULT = new DFcgMessage("SETTING_OPTION_TO_DEFAULT");
	public static final DFcgMessage SHUTDOWN_IN_PROGRESS = new DFcgMessage("SHUTDOWN_IN_PROGRESS");
	public static final DFcgMessage SHUTTING_DOWN = new DFcgMessage("SHUTTING_DOWN");
	public static final DFcgMessage VMFL_MAX_MOUNT_COUNT_REACHED = new DFcgMessage("VMFL_MAX_MOUNT_COUNT_REACHED");
	public static final DFcgMessage dsmEvent_VM_Error_NotOnServer = new DFcgMessage("dsmEvent_VM_Error_NotOnServer");
}
