/*
 * Builds the authentication request as a verb with six named elements, each wrapped in a VChar or
 * a OneByteInt.
 */
package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.OneByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Authenticates a user of a virtual machine for file level restore. The agent answers with
 * VerbDiAuthVMForFLRResp.
 */
public class VerbDiAuthVMForFLR extends Verb {

	public VerbDiAuthVMForFLR(String computerName, String userName, byte[] password, boolean unused, String vmName,
			String vmPlatform) {
		super(true, 122704);
		// The password is set as raw bytes through setContent, rather than through the String
		// constructor used for the other text fields.
		VChar passwordElement = new VChar();
		passwordElement.setContent(password);
		addElement("computerName", new VChar(computerName));
		addElement("userName", new VChar(userName));
		addElement("password", passwordElement);
		// The boolean is sent as a one-byte integer: 1 for true, 0 for false.
		addElement("unused", new OneByteInt(unused ? 1 : 0));
		addElement("vmName", new VChar(vmName));
		addElement("vmPlatform", new VChar(vmPlatform));
	}
}
