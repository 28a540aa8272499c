/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * one instant access virtual machine, a DcgVMNode.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.DcgVMNode;

public class VerbDiQueryVMInstantInfoResp extends Verb {

	public VerbDiQueryVMInstantInfoResp(VerbHeader header) {
		super(true, 122496);
		addElement("vm", new StructElement(new DcgVMNode()));
	}
}
