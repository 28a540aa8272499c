/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: a query of the archive descriptions of a node, an imArchDescQryIn.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryIn;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiArchDescQry extends Verb {

	public VerbDiArchDescQry(String nodeName, String fsName, short confirms, imArchDescQryIn in) {
		super(true, 69888);
		addElement("nodeName", new VChar(nodeName));
		addElement("fsName", new VChar(fsName));
		addElement("confirms", new TwoByteInt(confirms));
		addElement("in", new StructElement(in));
	}
}
