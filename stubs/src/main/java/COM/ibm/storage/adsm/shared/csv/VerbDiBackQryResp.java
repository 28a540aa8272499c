/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * one backed-up object found by a VerbDiBackQry, an imBackQryRet.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;

public class VerbDiBackQryResp extends Verb {

	public VerbDiBackQryResp() {
		super(true, 70656);
		addElement("ret", new StructElement(new imBackQryRet()));
	}
}
