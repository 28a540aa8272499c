/*
 * Loads and saves the multi-server backup configuration as XML through JAXB, using one shared
 * instance whose private constructor builds the static JAXBContext for BackupServerConfigXml.
 * getBackupServerConfig parses the file that PathConstructor names and stamps the result with the
 * file's modification time in milliseconds. hasServerConfigFileChanged later compares that stamp
 * with the file's current time to detect edits made after the read. saveBackupServerConfig writes
 * the file back. If building the context fails, the exception is printed and later reads and saves
 * fail inside their own catch blocks.
 */
package com.ibm.flr.java.api.config.multiserver;

import com.syrerio.tsm.ve.util.PathConstructor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class BackupServerConfigBean {
    private static BackupServerConfigBean instance;
    private static JAXBContext jaxbContext = null;
	
    private BackupServerConfigBean() {
        try { 
            jaxbContext = JAXBContext.newInstance(BackupServerConfigXml.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the single instance on first use; synchronized so that two concurrent first calls
     * cannot each build an instance and overwrite the shared context.
     */
    public static synchronized BackupServerConfigBean getInstance() {
        if (instance == null) {
            instance = new BackupServerConfigBean(); 
        }
        return instance; 
    }
    
    public synchronized boolean saveBackupServerConfig(BackupServerConfigXml saveConfig){
    	Marshaller jaxbMarshaller = null;
    	boolean success = false;
    	try {
    		jaxbMarshaller = jaxbContext.createMarshaller();
    		jaxbMarshaller.setProperty(jaxbMarshaller.JAXB_FORMATTED_OUTPUT, true);
       		// Writes the file first and then prints the same XML to standard output; the result is
       		// true only if both marshal calls finish without an exception.
       		jaxbMarshaller.marshal(saveConfig, PathConstructor.getBackupServerConfigFile());
       	
    		jaxbMarshaller.marshal(saveConfig, System.out);
    		success = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    		success = false;
    	}
    	return success;
    }
    
    public synchronized BackupServerConfigXml getBackupServerConfig(){
    	BackupServerConfigXml readConfig = null;
    	try {
    		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
    		File configFile = PathConstructor.getBackupServerConfigFile();
    		if (configFile != null && configFile.exists()) {
    			readConfig = (BackupServerConfigXml) unmarshaller.unmarshal(configFile);
    		} else {
    			throw new Exception("Unable to find existing file location");
    		}

    		// The modification time is read after parsing, so a failure here leaves a parsed
    		// config without a timestamp, and hasServerConfigFileChanged then reports a change for
    		// it.
    		Path pathObj = Paths.get(PathConstructor.getBackupServerConfigPath());
    		FileTime ft = Files.getLastModifiedTime(pathObj);
    		String setFT = new Long(ft.toMillis()).toString();
    		
    		readConfig.setLastModified(setFT);
    	} catch (Exception e) {
    		System.out.println("BackupFile config location not found: "+ PathConstructor.getBackupServerConfigFileName());
    	}
  	
    	// A missing file, unreadable XML or a missing context leaves readConfig null at this
    	// point, so callers get an empty config instead of null.
    	if (readConfig==null) {
    		readConfig = new BackupServerConfigXml();
    		System.out.println("BackupFile config location not found: creating new one: "+ PathConstructor.getBackupServerConfigFileName());
    	}
    	return readConfig;
    }

    
    /**
     * Returns true when the stored millisecond stamp differs from the file's current time, for
     * example a stamp of 1000 against a file time of 2000. It also returns true on any failure,
     * such as a null or non-numeric stamp or a missing file, so an unknown state counts as
     * changed.
     */
    public boolean hasServerConfigFileChanged(BackupServerConfigXml testConfig) {
    	boolean hasChanged = false;
    	try {
    		String testConfigMilli = testConfig.getLastModified();
    		Long timeLong = Long.valueOf(testConfigMilli);
    		
    		Path pathObj = Paths.get(PathConstructor.getBackupServerConfigPath());
    		FileTime currTime = Files.getLastModifiedTime(pathObj);
    		
    		long time1 = timeLong.longValue();
    		long time2 = currTime.toMillis();
    		
    		if (time1 != time2) {
    			hasChanged = true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		hasChanged = true;
    	}
    	return hasChanged;
    }
    
	private static JAXBContext getJAXBContext(){
		return jaxbContext;
	}

}
