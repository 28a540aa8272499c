/*
 * Tries one vCenter login with fixed sample settings from main and prints whether it worked.
 * isVCenterUserValid turns the service URL text into a URL and calls
 * ServiceInstance.connectVerify. It returns true only when that call returns normally, and false
 * on any caught failure after printing its stack trace.
 */
package com.ibm.flr.ve.vmware.auth;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class VCenterConnectionTest {

	public static void main(String[] args ) {
		try {
			// Test just logging into vCenter
			// Make sure you pass in a valid user

			String mgmtServer = "https://vcenter.example:443/sdk";
			String user = "sampleuser@vsphere.local";
			String pwd = "<password>";

			VCenterConnectionTest testME = new VCenterConnectionTest();

			boolean success = testME.isVCenterUserValid(user, pwd, mgmtServer);
			System.out.println("I was successful or not: " + success);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isVCenterUserValid( String username, String pwd, String serviceUrl) {
		URL url = null;
		VimRC vimRC = VimRC.OK;
		System.out.println("Validating vCenter session: "+serviceUrl+", "+username);

		try {
			// URI.create and toURL can also throw IllegalArgumentException, for example on bad
			// syntax or a relative URI, and this block does not catch it.
			url = URI.create(serviceUrl).toURL();
		}
		catch (MalformedURLException mue) {
			mue.printStackTrace();
			return false;
		}
		try {
			vimRC = ServiceInstance.connectVerify(url, username, pwd, true);
			return true;
		}
		catch (java.lang.ExceptionInInitializerError ie) {
			ie.printStackTrace();
			return false;
		}
		catch (java.lang.NoClassDefFoundError ne) {
			ne.printStackTrace();
			return false;
		}
		catch (Exception e) {
			// classify the failure from the exception message
			e.printStackTrace();
			// String.valueOf turns a null message into the text "null", so the indexOf checks
			// below cannot throw.
			String message = String.valueOf(e.getMessage());
			System.out.println(message);
			
			// Credential faults are checked first, then transport, then permission; every branch
			// still returns false.
			if( (message.indexOf("InvalidLoginFaultMsg")!= -1)
					|| (message.indexOf("Authorize Exception")!= -1) ){
				vimRC = VimRC.INVALID_CREDENTIALS;
			}
			else if( (message.indexOf("ClientTransportException")!= -1) ){
				vimRC = VimRC.FAILED_CREATE_CONNECTION;
			}
			else if( message.indexOf("Permission to perform this operation was denied") != -1 ){
				vimRC = VimRC.PERMISSION_DENIED;
			}
			return false;
		}
	}
}
