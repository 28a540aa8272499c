package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.csv.Authenticate;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientBackupObjectInfo;
import com.ibm.flr.api.models.DirEntriesInfo;
import com.ibm.flr.api.models.FileInfo;
import com.ibm.flr.api.models.VmVolumesInfo;
import com.ibm.flr.api.models.VolumeInfo;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntries;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntriesResp;
import com.ibm.flr.java.api.dsm.csv.data.imFLRGetDirEntriesRespRet;
import com.ibm.flr.java.api.dsm.data.RCObject;
import com.ibm.flr.java.util.FlrDateUtils;
import com.ibm.flr.java.util.WindowsReparseUtils;
import com.ibm.flr.log.FLRLog;
import com.ibm.flr.log.FLRTrace;
import com.syrerio.tsm.ve.util.TsmStringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;

/**
 * Each query runs as one transaction on sessObj: begin, send the request, then read verbs until
 * end-transaction arrives, answering each confirm along the way.
 */
public class DSMAPI extends IMAbstract implements IDSMAPI {
	private String userName = "";

	/**
	 * Appends one entry to results for each backup response verb. It returns 109 when nodename or
	 * filespace is null. On a failing rc, results may already hold some entries.
	 */
	private short imQueryBackups(String nodename, String filespace, short fsId, short codePage, String path,
			String filename, short objState, List<BaClientBackupObjectInfo> results) {
		FLRTrace.entry(nodename, filespace, path, filename);
		VerbDiBackQryResp verbDiBackQryResp = null;
		imBackQryRet outputData = null;
		int typeVal = 0;
		long objId = 0;
		long fileSizeBytes = 0;
		boolean done = false;
		short rc = 0;
		String isoDate = null;

		if ((nodename == null) || (filespace == null)) {
			return (short) 109;
		}

		/*
		 * Ensure our session is still valid.
		 */
		if ((rc = imCheckSess()) != 0) {
			// A failed session check only aborts the query when the CAD status is also bad.
			// Otherwise the query goes ahead with rc reset to 0.
			FLRTrace.trace("Issue with the session, rc = " + rc + ". Check TSM CAD again.");
			RCObject rcObj = new RCObject(getCADStatus());
			if (!rcObj.isOK()) {
				return rcObj.getRC();
			}
			rc = 0;
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		VerbDiBackQry verbDiBackQry = null;
		BufferedInputStream inputStream = null;
		byte[] verbStream = null;

		/*
		 * Step 1: Populate verb data info into the structure
		 */
		imBackQryIn inputData = new imBackQryIn();

		// Strings go out through convertUTF8toISO and come back through convertISOtoUTF8, so keep
		// the two conversions paired.
		inputData.hl = TsmStringUtils.convertUTF8toISO(path);
		inputData.ll = TsmStringUtils.convertUTF8toISO(filename);
		inputData.nodeName = nodename;

		inputData.objType = 5;
		inputData.fsName = TsmStringUtils.convertUTF8toISO(filespace);
		inputData.fsID = fsId;
		inputData.codePage = codePage;
		inputData.owner = sessObj.sessGetString((short) 39);
		// The owner is never sent as an empty string; "*" takes its place.
		if (inputData.owner.equals("")) {
			inputData.owner = "*";
		}

		inputData.objState = objState;
		inputData.defunct = 1;
		inputData.ordering = 1;
		inputData.copyGroup = 0;
		inputData.mgmtClass = 0;
		inputData.isNas = false;
		/*
		 * Case sensitivity follows the local platform.
		 */
		inputData.bIsFSCaseSensitive = !ConfigUtils.isWindows();
		inputData.bIsMacHfsFS = true;

		/*
		 * Convert the structure into verb data stream
		 */
		verbDiBackQry = new VerbDiBackQry(inputData, (short) 5);

		/*
		 * Verb header for verbDiBackQry, it will be used to receive multiple returning
		 * messages
		 */
		VerbHeader verbHeader = new VerbHeader(true, 122688);

		try {
			/* Step 2: Begin transaction */
			verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			// Begin-transaction goes out with flush off and the query with flush on, so both verbs
			// leave together. The confirm replies below reuse flushFlag, which is still true at
			// that point.
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return rc;
			}

			/* Step 3: Send DI_BACKQRY to server */
			verbStream = verbDiBackQry.getVerb(imGetSessID());
			flushFlag = true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return rc;
			}

			/*
			 * Step 4: Handle returning messages until it receives a DI_ENDTX to indicating
			 * the end of this transaction
			 */
			inputStream = sessObj.sessRecvVerb();

			// Only an end-transaction verb ends the loop. Any header or parse error returns at
			// once, and -51 or -60 also marks the session as having a comm error.
			do {
				/* Step 4.1: Parse verb header */
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {
					if ((rc == -51) || (rc == -60)) {
						/* comm error */
						sessObj.sessCommError = true;
					}
					return rc;
				}

				/* Step 4.2: Read other fields based on verb code */
				switch (verbHeader.getVerbCode()) {
				case 70656:
					verbDiBackQryResp = new VerbDiBackQryResp();
					if ((rc = verbDiBackQryResp.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Get elements from verb data structures */
					outputData = new imBackQryRet();
					outputData.sysObjType = inputData.sysObjType;

					verbDiBackQryResp.getElements(outputData);
					BaClientBackupObjectInfo backupObjectInfo = new BaClientBackupObjectInfo();

					// A reparse point is a link only for the two tags listed. Every other object
					// type is decided from the type bytes in objInfo.
					if (outputData.bIsWindowsReparsePoint == true) {
						if ((outputData.reparseTag == -1610612733)
								|| (outputData.reparseTag == -1610612724)) {
							backupObjectInfo.setIsLink(true);
						} else {
							backupObjectInfo.setIsLink(false);
						}
					} else {
						typeVal = ((outputData.objInfo[16] << 8) | outputData.objInfo[17]);
						// Only bits 0x10 and 0x20 decide the link flag, because bit 0x08 is masked
						// out. For example, typeVal 0x28 counts as a link and 0x08 does not.
						if (((typeVal & 0x38) & (~8)) != 0) {
							backupObjectInfo.setIsLink(true);
						} else {
							backupObjectInfo.setIsLink(false);
						}
					}

					backupObjectInfo.setName(TsmStringUtils.convertISOtoUTF8(outputData.ll));
					backupObjectInfo.setPath(TsmStringUtils.convertISOtoUTF8(outputData.hl));
					backupObjectInfo.setReparseTag(outputData.reparseTag);
					backupObjectInfo.setIsReparsePoint(outputData.bIsWindowsReparsePoint);

					if (outputData.bIsWindowsReparsePoint == true) {
						String reparseDesc = WindowsReparseUtils.getReparseTagDescription(outputData.reparseTag);
						backupObjectInfo.setReparseDescription(reparseDesc);
					}

					// ByteBuffer is big-endian, so versIdHi fills the upper 32 bits and versIdLo
					// the lower 32 bits, unsigned. For example, hi=1 and lo=-1 give 0x1FFFFFFFF =
					// 8589934591.
					objId = ByteBuffer.allocate(8).putInt(outputData.versIdHi).putInt(outputData.versIdLo).getLong(0);
					backupObjectInfo.setBackupId(objId);
					backupObjectInfo.setFileSpace(TsmStringUtils.convertISOtoUTF8(outputData.fsName));
					backupObjectInfo.setFsId(outputData.fsID);

					// For System State, use the insertion date instead of the backup date
					isoDate = null;
					if (outputData.fsName.indexOf("SystemState") != -1) {
						isoDate = FlrDateUtils.timeToISOFormat(outputData.insDate);
					} else {
						isoDate = FlrDateUtils.timeToISOFormat(outputData.backupDate);
					}
					backupObjectInfo.setBackupDate(isoDate);

					backupObjectInfo.setMcName(TsmStringUtils.convertISOtoUTF8(outputData.mcName));
					backupObjectInfo.setIsActiveBackup(outputData.objState == 1 ? true : false);
					backupObjectInfo.setIsDir(outputData.objType == 2 ? true : false);

					// fileSizeLo is a signed int holding the low 32 bits. A negative value gets
					// 2^32 added back so it counts as unsigned. For example, hi=1 and lo=-1 give
					// 2^32 + 2^32 - 1 = 8589934591.
					if (outputData.fileSizeLo >= 0) {
						fileSizeBytes = (long) (((long) (outputData.fileSizeHi) << 32) + outputData.fileSizeLo);
					} else {
						fileSizeBytes = (long) (((long) (outputData.fileSizeHi) << 32) + ((long) 1 << 32))
								+ outputData.fileSizeLo;
					}
					backupObjectInfo.setSize(fileSizeBytes);

					backupObjectInfo.objInfo = outputData.objInfo;
					backupObjectInfo.restoreOrder1 = outputData.restoreOrder1;
					backupObjectInfo.restoreOrder2 = outputData.restoreOrder2;
					backupObjectInfo.restoreOrder3 = outputData.restoreOrder3;
					backupObjectInfo.restoreOrder4 = outputData.restoreOrder4;
					backupObjectInfo.restoreOrder5 = outputData.restoreOrder5;
					// results grows only here, one entry per response verb, and it is never
					// cleared.
					results.add(backupObjectInfo);
					break;

				case 68608:
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}
					rc = verbDiEndTxn.getElements();
					done = true;
					break;

				case 68864:
					VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Handle DI_CONFIRM message */
					VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;

				// Any other verb code ends the call with 181 without reading the rest of the
				// stream.
				default:
					// Invalid message
					return 181;
				}

			} while (!done);
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			// An IOException is reported as -60, the same code the loop treats as a comm error.
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}

		// An end-transaction result of 121 counts as success for this query. Every other nonzero
		// rc is passed back to the caller.
		if (rc == 121) {
			rc = 0;
		}

		FLRTrace.exit(rc);
		return (rc);
	}

	/**
	 * Queries the server only when the CAD status is OK; otherwise the CAD rc is returned as is.
	 * computerName must not be null, and mountId must parse as an int or parseInt throws.
	 */
	@Override
	public RCObject getFLRDirEntries(DirEntriesInfo entryList, String user, String password, String mountId, String computerName, String vmOsType, String etcPath, List<VolumeInfo> mountedVolumes, List<VolumeInfo> vmVolumes, String guestVMhostName) {
		short rc = 0;
		FLRTrace.entry(entryList);
		FLRTrace.trace("Begin Dir/Files Query for user: " + user + ", path: " + entryList.getQueryPath());
		if (!computerName.isEmpty()) {
			FLRTrace.trace("Querying guest VM: " + computerName);
		}

		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, VM authentication initiated.");
			int mntID = Integer.parseInt(mountId);
			rc = imFLRGetDirEntries(entryList, user, password, mntID, etcPath, computerName, vmOsType, mountedVolumes, vmVolumes, guestVMhostName);
			rcObj.setRC(rc);
			if (rcObj.isOK()) {
				FLRTrace.trace("Query Dir/Files success for " + entryList.getQueryPath());
			} else {
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Query Dir/Files failed with rc=" + rc);
			}
		}
		FLRTrace.exit(rcObj);
		return rcObj;
	}

	/**
	 * Splits the query path into a file space (fs) and a path below it (hl), then sends one
	 * directory query. Each response verb adds one FileInfo to the list.
	 */
	private short imFLRGetDirEntries(DirEntriesInfo entries, String user, String password, int mountID, String etcPath, String computerName, String vmOsType, List<VolumeInfo> mountedVolumes, List<VolumeInfo> vmVolumes, String guestVMhostName) {
		VerbDiFLRGetDirEntries verbDiFLRGetDirEntries;
		VerbDiFLRGetDirEntriesResp verbDiFLRGetDirEntriesResp;

		FLRTrace.entry(entries, user, mountID, etcPath, computerName);

		boolean done = false;
		boolean isRemote = false;
		short rc = 0;

		String path = entries.getQueryPath();

		FileInfo fileInfo = null;
		ArrayList<FileInfo> list = new ArrayList<>();

		String fs="";	//Share
		String hl="";	//Viewpath, relative to share
		String ll = "";
		String origMp = "";
		String actualFsName = "";

		if ((null != vmOsType) && (vmOsType.equalsIgnoreCase("LINUX"))) {
			// Linux query paths must be absolute; any other form fails with 115.
			if (!path.startsWith("/")) {
				// Something went terribly wrong. Log and fail request
				FLRLog.log(Level.ERROR, (short) 115);
				FLRTrace.trace("Unexpected error - invalid Linux query path: " + path);
				FLRTrace.exit((short) 115);
				return 115;
			}

			if (computerName.isEmpty()) {
				// No guest computer: query relative to the root file system
				fs = "/";
				// For example, "/home/a" gives fs "/" and hl "home/a", with no leading slash.
				hl = path.substring(fs.length());
			} else {
				// Find the volume where the path is from, then cut off the mount point to get the faux HL
				VolumeInfo volume = findVolume(mountedVolumes, path, true);
				// An empty original mount point falls back to "/". For example, mount "/data" and
				// path "/data/x" give hl "/x".
				fs = volume.getOriginalMountPoint();
				if (fs.isEmpty())
					fs = "/";
				hl = path.substring(fs.length());
			}
		} else {
			// Windows can have several VM filesystems; compare the query path with all the "VM volumes" to see if it's an fs root
			if (null != vmVolumes) {
				// The first share whose path is a case-insensitive prefix wins. When the path
				// equals the share exactly, hl stays "".
				for (VolumeInfo vm : vmVolumes) {
					String vmSharePath = vm.getOriginalMountPoint();
					// Share names are compared case-insensitively
					if (path.toUpperCase().startsWith(vmSharePath.toUpperCase())) {
						isRemote = vm.getIsRemote();
						fs = vmSharePath;
						if (!vmSharePath.equalsIgnoreCase(path))
							hl = path.substring(vmSharePath.length());

						break;
					}
				}
			}

		//Not a remote share: split the path at the drive letter, admin share or \\?\ volume prefix
			if (!isRemote) {
				int index =0;
				index = path.indexOf(':');
				if (index ==-1)
					index = path.indexOf('$');
				//Path of the form \\?\<volume>\...
				if(index ==-1) {
					index = path.indexOf('?');
					// Skips "?\" after the '?'. For example, "\\?\Vol\a\b" gives fs "\\?\Vol" and
					// hl "\a\b".
					String tempPath = path.substring(index+2);
					int index2 = tempPath.indexOf(File.separator);

					//No separator: the path is the volume itself
					if(index2 ==-1) {
						fs = path;
					}
					//Path inside the volume
					else{
						fs = "\\\\?\\"+tempPath.substring(0, index2);
						hl = tempPath.substring(index2, tempPath.length());
					}

					origMp = getOriginalMountPoint(mountedVolumes, fs);
					// The original mount point must be exactly one character long, because it
					// becomes the name before "$" in actualFsName.
					if (origMp.length() != 1) {
						// Something went terribly wrong. Log and fail request
						FLRLog.log(Level.ERROR, (short) 115);
						FLRTrace.trace("Unexpected error - invalid Windows restore source: " + path);
						FLRTrace.exit((short) 115);
						return 115;
					}

					actualFsName = "\\\\" + guestVMhostName + File.separator + origMp + "$";
				}
				else{
					if ( (null == computerName || computerName.isEmpty()) || isRemote) {
						fs = path.substring(0, index+1);
					} else {
						fs = "\\\\" + computerName + File.separator + path.substring(0, index) + "$";
					}
					hl = path.substring(index+1, path.length());
				}
				
			}
		}

		VerbDiBeginTxn verbDiBeginTxn = new VerbDiBeginTxn();
		BufferedInputStream inputStream = null;
		byte[] verbStream = null;

		Authenticate authUtil = new Authenticate(sessObj.sessGetShort((short) 87));
		byte encryptedPassword[] = { 0 };

		try {
			// The UTF-8 bytes are tried first. If that throws, the string form of auEncryptKey is
			// used instead.
			byte[] tmpByte = password.getBytes("UTF-8");
			encryptedPassword = authUtil.auEncryptKey(sessObj, tmpByte, password.length());
		} catch (Exception e) {
			encryptedPassword = authUtil.auEncryptKey(sessObj, password);
		}

		verbDiFLRGetDirEntries = new VerbDiFLRGetDirEntries(isRemote, fs, hl, ll,
				user, encryptedPassword, mountID, etcPath, computerName, "", actualFsName);

		/*
		 * Verb header for verbDiFLRGetDirEntries, it will be used to receive multiple returning
		 * messages
		 */
		VerbHeader verbHeader = new VerbHeader(true, 122736);

		try {
			/* Step 2: Begin transaction */
			verbStream = verbDiBeginTxn.getVerb(imGetSessID());
			flushFlag = false;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return (rc);
			}

			/* Step 3: Send the directory entries query to server */
			verbStream = verbDiFLRGetDirEntries.getVerb(imGetSessID());
			flushFlag = true;
			if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
				return (rc);
			}

			/*
			 * Step 4: Handle returning messages until it receives a DI_ENDTX to indicating
			 * the end of this transaction
			 */
			inputStream = sessObj.sessRecvVerb();
			do {
				/* Step 4.1: Parse verb header */
				if ((rc = verbHeader.parseHeader(inputStream)) != 0) {

					if ((rc == -51) || (rc == -60)) {
						/* comm error */
						sessObj.sessCommError = true;
					}
					return rc;
				}

				/* Step 4.2: Read other fields based on verb code */
				switch (verbHeader.getVerbCode()) {
				case 122752:
					verbDiFLRGetDirEntriesResp = new VerbDiFLRGetDirEntriesResp(verbHeader);
					if ((rc = verbDiFLRGetDirEntriesResp.setVerb(inputStream, verbHeader.getLength(),
							imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Get elements from verb data structures */
					imFLRGetDirEntriesRespRet outputData = new imFLRGetDirEntriesRespRet();
					rc = verbDiFLRGetDirEntriesResp.getElements(outputData);
					long fileSizeBytes = 0;

					// Same unsigned rebuild of the 64-bit size as in imQueryBackups. For example,
					// hi=0 and lo=-2 give 4294967294.
					if (outputData.fileSizeLo >= 0) {
						fileSizeBytes = ((long) (outputData.fileSizeHi) << 32) + outputData.fileSizeLo;
					} else {
						fileSizeBytes = ((long) (outputData.fileSizeHi) << 32) + ((long) 1 << 32) + outputData.fileSizeLo;
					}

					String isoDate = FlrDateUtils.timeToISOFormat(outputData.lastModifiedDate);

					// Every entry is recorded with the query path as its parent, plus the name
					// returned by the server.
					fileInfo = new FileInfo(path, outputData.name, outputData.isDir == 1, isoDate, fileSizeBytes, outputData.fileUser, outputData.fileGroup);
					list.add(fileInfo);

					break;

				case 68608:
					VerbDiEndTxn verbDiEndTxn = new VerbDiEndTxn(verbHeader);
					if ((rc = verbDiEndTxn.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}
					rc = verbDiEndTxn.getElements();
					done = true;
					break;

				case 68864:
					VerbDiConfirm verbDiConfirm = new VerbDiConfirm();
					if ((rc = verbDiConfirm.setVerb(inputStream, verbHeader.getLength(), imGetSessID())) != 0) {
						if ((rc == -51) || (rc == -60)) {
							/* comm error */
							sessObj.sessCommError = true;
						}
						return rc;
					}

					/* Handle DI_CONFIRM message */
					VerbDiResponse verbDiResponse = new VerbDiResponse((short) 1);
					verbStream = verbDiResponse.getVerb(imGetSessID());
					if ((rc = sessObj.sessSendVerb(flushFlag, verbStream)) != 0) {
						return rc;
					}
					break;

				default:
					// Invalid message
					return (181);
				}

			} while (!done);
			// The file list is stored only after the end-transaction verb. Early returns leave
			// entries unchanged.
			entries.setFilesList(list);
		} catch (IOException e) {
			FLRTrace.trace("Got exception=" + e.getMessage());
			FLRLog.log(Level.ERROR, (short) -60, e);
			sessObj.sessSetBool((short) 31, true);
			return (-60);
		}
		FLRTrace.exit(rc);
		// Unlike imQueryBackups, the end-transaction result is returned unchanged here. Any rc
		// from a response's getElements is overwritten by the end-transaction rc.
		return rc;
	}

	/**
	 * Runs imGetVmVolumes only when the CAD status is OK, and reports its rc through the returned
	 * RCObject.
	 */
	@Override
	public RCObject getVmVolumes(VmVolumesInfo response, String hostName, String vmOsType) {
		short rc = 0;
		FLRTrace.entry(hostName, userName, vmOsType);
		FLRTrace.trace("Begin get volumes for host: " + hostName);

		RCObject rcObj = new RCObject(getCADStatus().getRC());

		if (rcObj.isOK()) {
			FLRTrace.trace("Connection OK, query volumes initiated.");
			rc = imGetVmVolumes(response, hostName, vmOsType);
			rcObj.setRC(rc);
			if (rcObj.isOK()) {
				FLRTrace.trace("Get volumes for " + hostName + " success.");
			} else {
				FLRLog.log(Level.ERROR, rc);
				FLRTrace.trace("Get volumes for " + hostName + " failed with rc=" + rc);
			}
		}

		FLRTrace.exit(rcObj);
		return rcObj;
	}
}
