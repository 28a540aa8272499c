/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * one answer to a VerbDiQueryVMInfo: a DcgVMNode or an imQueryVMInfoResp.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.DcgVMNode;

public class VerbDiQueryVMInfoResp extends Verb {

	public VerbDiQueryVMInfoResp(VerbHeader header) {
		super(true, 122400);
		addElement("vm", new StructElement(new DcgVMNode()));
		addElement("verify", new StructElement(new imQueryVMInfoResp()));
	}
}
