/*
 * Describes one VM backup entry as get/set pairs: ids and date, VM identity and host, sizes and
 * disk counts, backup options, mcName and node name, a display string and flags.
 */
package com.ibm.flr.api.contracts;

public interface IDefenderQueryVmObjectInfo {

	  String getBackupDate();

	  void setBackupDate(String backupDate);

	  /**
	   * Backup and filespace ids are primitive long, so they can never be null, unlike the Boolean
	   * active-backup flag.
	   */
	  long getBackupId();

	  void setBackupId(long backupId);

	  long getFsId();

	  void setFsId(long fsId);

	  String getVmname();

	  void setVmname(String vmname);

	  long getVmSize();

	  void setVmSize(long vmSize);

	  String getVmId();

	  void setVmId(String vmId);

	  long getVmTotalBackupSize();

	  void setVmTotalBackupSize(long vmTotalBackupSize);

	  long getVmNumberOfDisks();

	  void setVmNumberOfDisks(long vmNumberOfDisks);

	  long getVmNumberVMDKsForVM();

	  void setVmNumberVMDKsForVM(long vmNumberVMDKsForVM);

	  String getVmComputerName();

	  void setVmComputerName(String vmComputerName);

	  String getVmHostServer();

	  void setVmHostServer(String vmHostServer);

	  String getVmBackupType();

	  void setVmBackupType(String vmBackupType);

	  boolean isVmCompression();

	  void setVmCompression(boolean vmCompression);

	  boolean isVmDeduplication();

	  void setVmDeduplication(boolean vmDeduplication);

	  String getVmInfoSnapshotType();

	  void setVmInfoSnapshotType(String vmInfoSnapshotType);
	    
	  /**
	   * The getter returns long but the setter takes int, so any value passed in must fit in int
	   * range, which tops out at 2,147,483,647.
	   */
	  long getVmInfoBackupsSinceFull();

	  void setVmInfoBackupsSinceFull(int vmInfoBackupsSinceFull);
	  
	  String getMcName();

	  void setMcName(String mcName);

	  String getNodeName();

	  void setNodeName(String nodeName);
	  
	  boolean isLocalBackup();
	  
	  void setLocalBackup(boolean isLocalBackup);

	  String getDisplayStr();
	
	  void setDisplayStr(String displayStr);

	  /**
	   * Boxed Boolean allows three states (true, false, null), while isLocalBackup is a primitive
	   * with only two.
	   */
	  Boolean getIsActiveBackup();

	  void setIsActiveBackup(Boolean isActiveBackup);

	}
