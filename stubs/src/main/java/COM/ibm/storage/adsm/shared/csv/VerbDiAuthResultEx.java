/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the result of the node sign-on: result code and last access date for the node and for the user
 * id.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiAuthResultEx extends Verb {

	public VerbDiAuthResultEx(VerbHeader header) {
		super(true, 82176);
		addElement("resultCodeNode", new FourByteInt(0));
		addElement("resultCodeUserid", new FourByteInt(0));
		addElement("lastAccessNode", new VDate());
		addElement("lastAccessUserid", new VDate());
	}
}
