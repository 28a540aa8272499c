/*
 * Holds one file space entry as public fields with no behavior: the four strings start empty,
 * numbers at zero, booleans false, dirDelimiter at the null character, and fsInfo and every Date
 * null until set.
 */
package com.ibm.flr.java.api.dsm.csv.data;

import COM.ibm.storage.adsm.shared.comgui.FSInfo;

import java.util.Date;

/**
 * One file space of the correspondence table, as the server keeps it.
 */
public class corrEntry_t {

	public String nodeName = "";
	public String fileSpace = "";
	public String fsType = "";
	public String macHfsFsName = "";
	public int fsID;
	public int failOverWriteDelay;
	public int replStatusBackOp;
	public int replStatusArchOp;
	public int replStatusSpMgOp;
	public FSInfo fsInfo;
	public char dirDelimiter;
	public short codePage;
	public boolean isNAS;
	public boolean bIsFSCaseSensitive;
	public boolean bIsMacHfsFS;
	public Date backStartDate;
	public Date backCompleteDate;
	public Date lastReplStartDate;
	public Date lastReplCmpltDate;
	/**
	 * Backup, archive and space management each have a last operation date taken from the server
	 * and another taken locally.
	 */
	public Date lastBackOpDateFromServer;
	public Date lastArchOpDateFromServer;
	public Date lastSpMgOpDateFromServer;
	public Date lastBackOpDateFromLocal;
	public Date lastArchOpDateFromLocal;
	public Date lastSpMgOpDateFromLocal;
}
