package com.ibm.flr.java.api.dsm.csv;

import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.OneByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

/**
 * Lists a directory of a file level restore mount: the file space fs (a volume) and the path hl
 * below it. Each entry comes as VerbDiFLRGetDirEntriesResp.
 */
public class VerbDiFLRGetDirEntries extends Verb {

	public VerbDiFLRGetDirEntries(boolean isRemote, String fs, String hl, String ll, String userName, byte[] password,
			int mountId, String etcPath, String computerName, String unused, String actualFsName) {
		super(true, 122736);
		VChar passwordElement = new VChar();
		passwordElement.setContent(password);
		addElement("isRemote", new OneByteInt(isRemote ? 1 : 0));
		addElement("fs", new VChar(fs));
		addElement("hl", new VChar(hl));
		addElement("ll", new VChar(ll));
		addElement("userName", new VChar(userName));
		addElement("password", passwordElement);
		addElement("mountId", new FourByteInt(mountId));
		addElement("etcPath", new VChar(etcPath));
		addElement("computerName", new VChar(computerName));
		addElement("unused", new VChar(unused));
		addElement("actualFsName", new VChar(actualFsName));
	}
}
