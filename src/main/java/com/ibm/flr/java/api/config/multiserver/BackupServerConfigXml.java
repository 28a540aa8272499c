/*
 * JAXB root element BackupServerConfig that holds the list of backup servers. It provides lookups
 * and an insert-or-replace, all matching server names without regard to case.
 * BackupServerConfigBean stores the file's modification time in it through setLastModified.
 * buildJSON turns the list into JSON by calling BackupServerXml.buildJSON on each entry.
 */
package com.ibm.flr.java.api.config.multiserver;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "BackupServerConfig")
public class BackupServerConfigXml {
	List<BackupServerXml> backupServers;
	
	@XmlTransient
	String timeModified;
	
	public List<BackupServerXml> getBackupServers() {
		return backupServers;
	}

	@XmlElement(name = "BackupServers")
	public void setBackupServers(List<BackupServerXml> backupServers) {
		this.backupServers = backupServers;
	}

    /**
     * Removes the first entry whose name matches ignoring case and then appends the new one, so an
     * updated server moves to the end of the list. At most one old entry is dropped because the
     * loop stops at the first match, and a list that was never set is created here.
     */
    public void add(BackupServerXml backupServer) {
    	if (backupServers==null) {
    		backupServers = new ArrayList<BackupServerXml>();
    	}

    	Iterator<BackupServerXml> it = backupServers.iterator();
    	while (it.hasNext()) {
    		BackupServerXml entry = it.next();
    		if (entry.getBackupServerName().equalsIgnoreCase(backupServer.getBackupServerName())) {
    			// found it remove it from the list, then add the new one back into the list
    			it.remove();
    			break;
    		}
    	}
    	backupServers.add(backupServer);

    }
	
    /**
     * Removes only the first entry whose name matches ignoring case and skips null entries; it
     * does nothing when the list was never set.
     */
    public void remove(BackupServerXml backupServer) {
    	if (this.backupServers == null) return;

    	Iterator<BackupServerXml> it = backupServers.iterator();
    	while (it.hasNext()) {
    		BackupServerXml entry = it.next();
    		if (entry != null && entry.getBackupServerName().equalsIgnoreCase(backupServer.getBackupServerName())) {
    			it.remove();
    			break;
    		}
    	} 	
    }
    
    public String getLastModified() {
    	return timeModified;
    }
    
    public void setLastModified(String modify) {
    	timeModified = modify;
    }

    /**
     * Returns the first server whose name equals serverName ignoring case, or null when nothing
     * matches, when the list is unset or when serverName is null.
     */
    public BackupServerXml getBackupServerByName(String serverName) {
    	BackupServerXml returnServer= null;
    	if (backupServers != null && serverName != null) {
    		Iterator<BackupServerXml> it = backupServers.iterator();
    		while (it.hasNext()) {
    			BackupServerXml currServer = it.next();
    			if (currServer.getBackupServerName().equalsIgnoreCase(serverName)) {
    				return currServer;
    			}
    		}
    	}
    	return returnServer;
    }
    
    /**
     * Searches the datacenters of every server in list order and returns the first server that
     * owns a datacenter whose node matches ignoring case. Datacenters with a null node are
     * skipped, and the result is null when nothing matches.
     */
    public BackupServerXml getBackupServerByDatacenterNode(String datacenterNode) {
    	BackupServerXml returnServer= null;
    	if (backupServers != null && datacenterNode != null) {
    		Iterator<BackupServerXml> it = backupServers.iterator();
    		while (it.hasNext()) {
    			BackupServerXml currServer = it.next();
    			List<DatacenterXml> dcList = currServer.getDatacenterList();
    			if (dcList != null && !dcList.isEmpty()) {
    				Iterator<DatacenterXml> itList = dcList.iterator();
    				while (itList.hasNext()) {
    					DatacenterXml dc = itList.next();
    	    			if (dc.getDatacenterNode() != null && dc.getDatacenterNode().equalsIgnoreCase(datacenterNode)) {
    	    				return currServer;
    	    			}
    				}
    			}
    		}
    	}
    	return returnServer;
    }
    
    /**
     * Produces {"BackupServers": [...]} with one element for each server, in list order.
     */
    public JSONObject buildJSON() {
    	JSONObject returnObject = new JSONObject();
    	
    	JSONArray bsArray = new JSONArray();
    	
		Iterator<BackupServerXml> it = getBackupServers().iterator();
		while(it.hasNext()) {
			BackupServerXml outer = (BackupServerXml)it.next();
			bsArray.add(outer.buildJSON());
		}
		returnObject.put("BackupServers", bsArray);

		return returnObject;

    }
	
	@Override public String toString() {
		
		return "backupServerXml{\n " +
				"backupServers: " + backupServers;
	}
	
}
