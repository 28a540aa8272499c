package com.ibm.flr.java.api.dsm;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import com.ibm.flr.api.contracts.IBaClientDirBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientDirRestoreStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileBackupStatusInfo;
import com.ibm.flr.api.contracts.IBaClientFileRestoreStatusInfo;
import com.ibm.flr.api.contracts.IDSMAPI;
import com.ibm.flr.api.models.BaClientBackupJobInfo;
import com.ibm.flr.api.models.BaClientBackupObject;
import com.ibm.flr.api.models.BaClientDirBackupStatusInfo;
import com.ibm.flr.api.models.BaClientDirRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientFileBackupStatusInfo;
import com.ibm.flr.api.models.BaClientFileRestoreStatusInfo;
import com.ibm.flr.api.models.BaClientRestoreObject;
import com.ibm.flr.api.models.RestoreJobInfo;
import com.ibm.flr.db.dao.BaClientBackupDao;
import com.ibm.flr.db.dao.RestoreDao;
import com.ibm.flr.java.api.config.ConfigUtils;
import com.ibm.flr.log.FLRTrace;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DSMAPI extends IMAbstract implements IDSMAPI {

    private boolean bTerminateBaClientOp = false;

    /**
     * Returns the first root object in the set that holds the item, or null. HashSet order is not
     * fixed, so when several roots match, which one wins may vary.
     */
    private RestoreRootObject findBaClientRestoreFSParentObject(
    		HashSet<RestoreRootObject> rootObjSet,
    		BaClientRestoreObject fileInfo,
    		boolean alternateRestore,
    		String alternateLocation
    		) {
    	// A plain file root can only hold an item that sits directly at the root. In a normal
    	// restore that means an empty or null path; in an alternate restore it means the path
    	// equals the alternate location.
    	boolean isFileAtRoot = false;
    	if(alternateRestore) {
    		if(filenameEquals(fileInfo.getPath(), alternateLocation)) {
    			isFileAtRoot = true;
    		}
    	} else {
    		if(fileInfo.getPath() == null || fileInfo.getPath().equals("")) {
    			isFileAtRoot = true;
    		}
    	}
    	RestoreRootObject retObj = null;
    	theLoop:
    	for(RestoreRootObject rootObj : rootObjSet) {
    		if(rootObj.getIsDir()) {
    			if(alternateRestore) {
    				if(filenameContains(fileInfo.getPath(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			} else {
    				if(filenameStartWith(fileInfo.getPath(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			}
    		} else {
    			if(isFileAtRoot) {
    				if(filenameEquals(fileInfo.getName(), rootObj.getName())) {
    					retObj = rootObj;
    					break theLoop;
    				}
    			}
    		}
    	}
    	return retObj;
    }

    // search through the list of directories stored in the local DB
    // for the directory that matches the item
    private BaClientDirRestoreStatusInfo getBaClientDirRestoreStatusInfo(
    		RestoreDao dbService,
    		RestoreJobInfo rstJob,
    		BaClientRestoreObject fileInfo,
            boolean exactMatch,
            boolean alternateRestore,
            HashSet<RestoreRootObject> rootObjSet,
    		boolean getFailedItems) {
        BaClientDirRestoreStatusInfo result = null;
        FLRTrace.entry(new Object[]{fileInfo});

        List<IBaClientDirRestoreStatusInfo> list = dbService.getBaClientRestoreDirectoriesFromJobInfo(rstJob, getFailedItems);
        for (Iterator<IBaClientDirRestoreStatusInfo> iterator = list.iterator(); iterator.hasNext();) {
            BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
            BaClientRestoreObject f = drsi.getFileItem();
            // An entry with empty path and name is the filespace entry itself. It matches only an
            // item that is also a filespace entry on the same filespace, even when exactMatch is
            // set.
            if((f.getPath() == null || f.getPath().equals("")) && (f.getName() == null || f.getName().equals(""))) {
            	if((fileInfo.getPath() == null || fileInfo.getPath().equals("")) && (fileInfo.getName() == null || fileInfo.getName().equals(""))) {
	                if (filenameEquals(f.getFileSpace(), fileInfo.getFileSpace())) {
	                	result = drsi;
	                	break;
	                }
            	}
            } else if (exactMatch) {
                if (filenameEquals(f.getPath(), fileInfo.getPath()) && filenameEquals(f.getName(), fileInfo.getName())) {
                    result = drsi;
                    break;
                }
            } else {
            	if(alternateRestore) {
            		// alternate location restore
            		if(filenameContains(fileInfo.getPath(), f.getName())) {
            			result = drsi;
            			break;
            		}
            	} else {
            		// the item's path starts with the directory's full path
                    if (filenameStartWith(fileInfo.getPath(), f.getPath() + f.getName())) {
                        result = drsi;
                        break;
                    }
            	}
            }
        }
        // An exact lookup never falls back; only a loose lookup goes on to the filespace entry.
        if(result == null && !exactMatch) {
        	// no direct match: fall back to the filespace entry
        	// of the root object that holds the item
        	String altHl = ""; // high-level alternate path
        	if(alternateRestore) {
        		String alternateRestorePath = rstJob.getAlternateRestoreDirectory();
        		if(ConfigUtils.isWindows()) {
        			// remove the high-level qualifier
        			if(alternateRestorePath.startsWith("\\\\")) {
        				// With no '$' or ':', indexOf gives -1 and the whole path is kept.
        				// Examples: "\\\\host\\d$\\rst\\" becomes "\\rst\\", and "C:\\rst\\"
        				// becomes "\\rst\\".
        				altHl = alternateRestorePath.substring(alternateRestorePath.indexOf('$') + 1);
        			} else {
        				altHl = alternateRestorePath.substring(alternateRestorePath.indexOf(':') + 1);
        			}
        			// if last char is a path separator
        			if(altHl.endsWith("\\")) {
        				// Drop one trailing separator so "\\rst\\" becomes "\\rst" and matches the
        				// item's path as stored.
        				altHl = altHl.substring(0, altHl.length() - 1);
        			}
        		} else {
        			altHl = alternateRestorePath;
        			// if last char is a path separator
        			if(altHl.endsWith("/")) {
        				altHl = altHl.substring(0, altHl.length() - 1);
        			}
        		}
        	}
        	// find the root object (filespace) in the list of root objects
        	// that stores this item
        	RestoreRootObject rootObj = findBaClientRestoreFSParentObject(rootObjSet, fileInfo, alternateRestore, altHl);
        	if(rootObj != null) {
	            for (Iterator<IBaClientDirRestoreStatusInfo> iterator = list.iterator(); iterator.hasNext();) {
	                BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
	                BaClientRestoreObject f = drsi.getFileItem();
	                if((f.getPath() == null || f.getPath().equals("")) && (f.getName() == null || f.getName().equals(""))) {
		                if (filenameEquals(f.getFileSpace(), rootObj.getFS())) {
		                	result = drsi;
		                	break;
		                }
	                }
	            }
        	}
        }
        
        FLRTrace.exit(result);
        return result;
    }
    
    private short setJobToFailed(short rc, RestoreDao dbService, RestoreJobInfo restoreJob, int totalFiles, long totalBytes, int totalFailed) {
        //set all files and directories that are still running to failed status
        FLRTrace.trace("Restore general error rc=" + rc);

        BaClientFileRestoreStatusInfo frsi = new BaClientFileRestoreStatusInfo();
        frsi.setFileItem(new BaClientRestoreObject("", "", "", false, (long)0, "", true, "", (long)0));
        frsi.setReturnCode(rc);
        frsi.setStatus("Failed");
        // This record carries the raw rc, while running items below get the remapped code. It is
        // saved as Failed, so the loop below skips it and it is not counted.
        dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);

        List<IBaClientFileRestoreStatusInfo> listFile = dbService.getBaClientRestoreFilesFromJobInfo(restoreJob);
        for (Iterator<IBaClientFileRestoreStatusInfo> iterator = listFile.iterator(); iterator.hasNext();) {
            frsi = (BaClientFileRestoreStatusInfo) iterator.next();
            if (frsi.getStatus().equals("Running")) {
                frsi.setReturnCode(reMapErrorCodes(rc));
                frsi.setStatus("Failed");
                // The count covers both files and directories. It starts from the caller's value
                // and is stored on the job afterwards.
                totalFailed++;
                dbService.saveBaClientRestoreFileStatusInfo(frsi, restoreJob);
            }
        }

        // Passing true also returns failed directories. Only those still Running are changed.
        List<IBaClientDirRestoreStatusInfo> listDir = dbService.getBaClientRestoreDirectoriesFromJobInfo(restoreJob, true);
        for (Iterator<IBaClientDirRestoreStatusInfo> iterator = listDir.iterator(); iterator.hasNext();) {
            BaClientDirRestoreStatusInfo drsi = (BaClientDirRestoreStatusInfo) iterator.next();
            if (drsi.getStatus().equals("Running")) {
                drsi.setReturnCode(reMapErrorCodes(rc));
                drsi.setStatus("Failed");
                totalFailed++;
                dbService.saveBaClientRestoreDirStatusInfo(drsi, restoreJob);
            }
        }
        
        restoreJob.setTotalFailedFiles(totalFailed);
        // The job is closed at 100 percent with the remapped code. The method still returns the
        // raw rc.
        updateRestoreJobInDb(dbService, restoreJob, 100, "Failed", reMapErrorCodes(rc), true, totalFiles, totalBytes);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }
    
    //returns return code
    private short setBaClientBackupJobToFailed(short rc, BaClientBackupDao dbService, BaClientBackupJobInfo backupJob) {
        //set all files and directories that are still running to failed status
        FLRTrace.trace("Backup general error rc=" + rc);

        // An empty placeholder record holding the general error code. It is saved as Failed, so
        // the loop below does not count it.
        BaClientFileBackupStatusInfo fbsi = new BaClientFileBackupStatusInfo();
        fbsi.setFileItem(new BaClientBackupObject("", "", "", false));
        fbsi.setReturnCode(rc);
        fbsi.setStatus("Failed");
        dbService.saveBackupFileStatusInfo(fbsi, backupJob);

        List<IBaClientFileBackupStatusInfo> listFile = dbService.getBackupFilesFromJobInfo(backupJob);
        for (Iterator<IBaClientFileBackupStatusInfo> iterator = listFile.iterator(); iterator.hasNext();) {
            fbsi = (BaClientFileBackupStatusInfo) iterator.next();
            if (fbsi.getStatus().equals("Running")) {
                fbsi.setReturnCode(reMapErrorCodes(rc));
                fbsi.setStatus("Failed");
                dbService.saveBackupFileStatusInfo(fbsi, backupJob);
                backupJob.setTotalFailedFiles(backupJob.getTotalFailedFiles() + 1L);
            }
        }

        List<IBaClientDirBackupStatusInfo> listDir = dbService.getBackupDirectoriesFromJobInfo(backupJob, true);
        for (Iterator<IBaClientDirBackupStatusInfo> iterator = listDir.iterator(); iterator.hasNext();) {
            BaClientDirBackupStatusInfo dbsi = (BaClientDirBackupStatusInfo) iterator.next();
            if (dbsi.getStatus().equals("Running")) {
                dbsi.setReturnCode(reMapErrorCodes(rc));
                dbsi.setStatus("Failed");
                dbService.saveBackupDirStatusInfo(dbsi, backupJob);
                // Failed directories add to the same failed-files total as files do.
                backupJob.setTotalFailedFiles(backupJob.getTotalFailedFiles() + 1L);
            }
        }
        
        backupJob.setRC(rc);
        backupJob.setStatus("Failed");
        updateBaClientBackupJobInDb(dbService, backupJob, true);
        FLRTrace.exit(Short.valueOf(rc));
        return rc;
    }
    
    /**
     * Only 124 is translated. Any other value is cast to short unchanged, so a value outside the
     * short range wraps.
     */
    private short reMapErrorCodes(int rc) {
    	switch(rc) {
    	case 124:
    		return 266;
    	default:
    		return (short) rc;
    	}
    }
    
    /**
     * This is the only place that sets the flag, and nothing here clears it.
     */
    public void terminateBaClientOp() {
        bTerminateBaClientOp = true;
    }

}
