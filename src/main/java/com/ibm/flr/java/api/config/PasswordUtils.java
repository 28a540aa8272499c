/*
 * Reads a domain user name and checks whether a domain password is stored, using KeyDatabase
 * lookups that pass the fixed argument 11 and "LOCALHOST". Each method creates its own
 * KeyDatabase, prints whether the lookup gave null, a blank string or a value, and keeps no state
 * between calls.
 */
package com.ibm.flr.java.api.config;

import com.syrerio.tsm.ve.cntl.KeyDatabase;

import java.util.Objects;

public class PasswordUtils	{ 

	private static final String DOMAIN_CRED_REGPATH="HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Nodes\\(DOMAIN)\\LOCALHOST";
	
	/**
	 * Returns the lookup result unchanged, so callers must handle null and an empty string as well
	 * as a real name; the printed messages only tell those three cases apart.
	 */
	public static String getDomainUser() {
		String method="getDomainUser";

		String domainUser = null;

		System.out.println("using GSKit path");
		KeyDatabase keyDb = new KeyDatabase(null);

		if (keyDb != null) {
			domainUser = keyDb.getUserDSMCUtil(11, "*", "LOCALHOST");
		}

		if (domainUser == null) {
		    
		    System.out.println(method+": returning null");
		} else if (domainUser.equals("")) {
		    
		    System.out.println(method+": returning blank string");
		} else {
		   
		    System.out.println(method+": returning value");
		}

		return domainUser;
	}

	/** 
	 * Checks whether a non-empty domain password is stored for the given user.
	 */

	public static Boolean domainPwdExists(String user) {
		String method="getDomainPwd";

		String pswd = null;
		// Starts false so that both a null and an empty password report that no password exists;
		// only a non-empty result sets it to true.
		Boolean exists = false;

		if (pswd == null) {

			System.out.println("using GSKit path");

			KeyDatabase db = new KeyDatabase(null);
			if (db != null) {
			    pswd = db.getPasswordDSMCUtil(11, user, "LOCALHOST");
			}
		}

		if (pswd == null) {
		    
		    System.out.println(method+": returning null");
		} else if (pswd.equals("")) {
		    
		    System.out.println(method+": returning blank string");
		} else {
		    exists = true;
		    
		    System.out.println(method+": returning value");
		}

		return exists;
	}

}
