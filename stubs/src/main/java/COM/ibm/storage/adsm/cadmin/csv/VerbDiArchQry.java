/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: a query of the archived objects of a node, an imArchQryIn.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imArchQryIn;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiArchQry extends Verb {

	public VerbDiArchQry(imArchQryIn in, String nodeName, short confirms) {
		super(true, 69376);
		addElement("in", new StructElement(in));
		addElement("nodeName", new VChar(nodeName));
		addElement("confirms", new TwoByteInt(confirms));
	}
}
