package com.ibm.flr.java.api.dsm;

import com.ibm.flr.java.api.config.ConfigUtils;

/**
 * Helper sub-class to make sure that only restore root objects
 * which are necessary to restore a selected item will be added to the
 * restore request. 
 */
public class RestoreRootObject {

    private String fs = "";
    private String name = "";
    private boolean isDir = false;
        
    /**
     * fs and name must be non-null, because hashCode and equals call methods on them.
     */
    RestoreRootObject(String fs, String name, boolean isDir) {
        this.fs = fs;
        this.name = name;
        this.isDir = isDir;
    }

    public String getFS() {
        return(this.fs);
    }

    public String getName() {
        return(this.name);
    }

    public boolean getIsDir() {
        return(this.isDir);
    }
    
    // implementing the equalsIgnoreCase for the HashSet
    // in a not case sensitive OS environment
    @Override
    public int hashCode() {
        // On Windows fs and name are lower-cased so objects equal ignoring case hash alike, as
        // equals requires; "C:" and "c:" give the same hash.
        String sig = "";
        if(ConfigUtils.isWindows()) {
            sig = fs.toLowerCase() + "_" + name.toLowerCase() + "_"+ String.valueOf(isDir).toLowerCase();
        }
        else {
            sig = fs + "_" + name + "_"+ String.valueOf(isDir).toLowerCase();
        }
        return(sig.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RestoreRootObject) {
            RestoreRootObject restoreObj = (RestoreRootObject)obj;
            boolean ret = false;

            if(ConfigUtils.isWindows()) {
                ret = restoreObj.getFS().equalsIgnoreCase(this.fs) &&
                      restoreObj.getName().equalsIgnoreCase(this.name) &&
                      restoreObj.getIsDir() == this.isDir;
            }
            else {
                ret = restoreObj.getFS().equals(this.fs) &&
                      restoreObj.getName().equals(this.name) &&
                      restoreObj.getIsDir() == this.isDir;
            }
            return(ret);
        }
        // Any object that is not a RestoreRootObject, including null, is unequal, since it cannot
        // be this object.
        return super.equals(obj);
    }

}
