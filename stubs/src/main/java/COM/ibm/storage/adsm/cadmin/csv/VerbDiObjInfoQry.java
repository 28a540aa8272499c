/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: a query of the attributes of a stored object, an imObjInfoIn.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoIn;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiObjInfoQry extends Verb {

	public VerbDiObjInfoQry(imObjInfoIn in, short confirms) {
		super(true, 79872);
		addElement("in", new StructElement(in));
		addElement("confirms", new TwoByteInt(confirms));
	}
}
