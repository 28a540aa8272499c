/*
 * Stand-in for the maker's data structure (COM.ibm.storage.adsm.cadmin.comgui), which no registry
 * serves: the input of a restore. restoreType 1 restore, 2 whole file space or directory, 3
 * retrieve, 36/48 virtual machine (VMware/Hyper-V), 43 instant access, 44 instant access clean-up,
 * 46 file restore mount, 47 dismount, 51 file restore, 52 file restore search; dsmObjectType 1
 * file, 2 directory, 4 file space; the version id is the object id split into versIdHi and
 * versIdLo.
 */
package COM.ibm.storage.adsm.cadmin.comgui;

import java.lang.reflect.Field;
import java.util.Date;

public class imRestoreIn {

	public String nodeName = "";
	public String fs = "";
	public String hl = "";
	public String ll = "";
	public String destination = "";
	public String description = "";
	public String objectSetName = "";
	public String groupPathName = "";
	public String wasInstanceName = "";
	public String domCfgPath = "";
	public String optFilePath = "";
	public String virtualFS = "";
	public String vituralHL = "";
	public String requestToken = "";
	public String vssRMSList = "";
	public String vssRestOpts = "";
	public String altDb2DbName = "";
	public String altDb2DbPath = "";
	public String altDb2DbLogPath = "";
	public String altDb2DbContPath = "";
	public String owner = "";
	public String vmDataStore = "";
	public String vmName = "";
	public String vmDataCenter = "";
	public String vmHost = "";
	public String vmIscsiAdapter = "";
	public String vmIscsiServerIp = "";
	public String vmTmpDataStore = "";
	public String veBackupNode = "";
	public String vmOsType = "";
	public String vmExportFs = "";
	public String vmExportParams = "";
	public String vmActualFsName = "";
	public String vmMountPoint = "";
	public String vmMountTag = "";
	public String vmMountUser = "";
	public String vmMountPassword = "";
	public String vmMountType = "";
	public String vmMountDatamoverHost = "";
	public String vmMountInitiatingHost = "";
	public String vmMountBrowserHost = "";
	public Date pitDate;
	public Date imageInsertDate;
	public Date insDate;
	public Date fromDate;
	public Date toDate;
	public byte[] objInfo;
	public byte[] baseObjInfo;
	public Object qryRespData;
	public boolean finished;
	public boolean fullyWildcarded;
	public boolean wildcarded;
	public boolean restEntireFileSpace;
	public boolean restoreVolInfo;
	public boolean restoreIfNewer;
	public boolean dirsOnly;
	public boolean filesOnly;
	public boolean skipNTSecurity;
	public boolean skipNTPermissions;
	public boolean tapePrompt;
	public boolean restoreRegistry;
	public boolean regActivate;
	public boolean imageIncremental;
	public boolean imageDeleteFiles;
	public boolean bsIsLocal;
	public boolean isGroupLeader;
	public boolean bIsWasFile;
	public boolean bActivatedb;
	public boolean bApplyLogs;
	public boolean isFromToSet;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
	public boolean bLockGroup;
	public boolean bIsolateGroup;
	public boolean bInplace;
	public boolean bInstantRestore;
	public int restoreType;
	public int dsmObjectType;
	public int fsID;
	public int versIdHi;
	public int versIdLo;
	public int restoreOrder1;
	public int restoreOrder2;
	public int restoreOrder3;
	public int restoreOrder4;
	public int restoreOrder5;
	public int objState;
	public int objType;
	public int procSubDirs;
	public int replaceFile;
	public int overwrite;
	public int preservePath;
	public int restHives;
	public int imageSizeHi;
	public int imageSizeLo;
	public int groupType;
	public int groupObjIdHi;
	public int groupObjIdLo;
	public int baseRestoreOrder1;
	public int baseRestoreOrder2;
	public int baseRestoreOrder3;
	public int baseRestoreOrder4;
	public int baseRestoreOrder5;
	public int tocSetToken;
	public int nlsMsgId;
	public int wasType;
	public int actionType;
	public int backDelType;
	public int eventType;
	public int vssBitMap;
	public int vmAutoStart;
	public int vmIscsiPort;
	public int vmDiskProvision;
	public int vmMountId;
	public int hypervisorType;

	/** Sets every field back to its initial value. */
	public void defaultInit() {
		imRestoreIn initial = new imRestoreIn();
		try {
			for (Field f : getClass().getFields()) {
				f.set(this, f.get(initial));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Takes the agent's restore options: the replace setting. */
	public void setAgentOptions(clientOptions options) {
		replaceFile = options.replace;
	}
}
