package com.ibm.flr.java.api.dsm.csv.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * One file level restore mount of a virtual machine backup (uiBackupID) and its mounted volumes.
 */
public class MountData {

	public long uiBackupID;
	public int uiMountID;
	public int isMultipleMountsAllowed;
	public String vmName = "";
	public String vmOsType = "";
	public String dcNodeName = "";
	public String mountUser = "";
	public String mountType = "";
	public Date dateSnapShot;
	public Date dateStart;
	public ArrayList<MountedVolumeData> mountedVolumesList;

	@Override
	public String toString() {
		return "mount " + uiMountID + " of backup " + uiBackupID + " of " + vmName + " by " + mountUser + " (" + mountType
				+ ")";
	}
}
