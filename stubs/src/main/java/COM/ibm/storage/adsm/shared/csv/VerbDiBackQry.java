/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a query of backed-up objects, an imBackQryIn.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;

public class VerbDiBackQry extends Verb {

	public VerbDiBackQry(imBackQryIn in, short confirms) {
		super(true, 70400);
		addElement("in", new StructElement(in));
		addElement("confirms", new TwoByteInt(confirms));
	}
}
