/*
 * Wraps a list of DefenderQueryVmObjectInfo backup entries as a single get/set pair.
 */
package com.ibm.flr.api.contracts;

import com.ibm.flr.api.models.DefenderQueryVmObjectInfo;

import java.util.List;

public interface IDefenderQueryVmInfo {

	  List<DefenderQueryVmObjectInfo> getVmBackupList();
	  
	  void setVmBackupList(List<DefenderQueryVmObjectInfo> vmBackupList);
	
}
