/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * one local directory entry, an imDirEntriesRet.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.imDirEntriesRet;

public class VerbDiDirEntryResp extends Verb {

	public VerbDiDirEntryResp() {
		super(true, 73472);
		addElement("ret", new StructElement(new imDirEntriesRet()));
	}
}
