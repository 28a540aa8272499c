/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the end of a transaction, with its result code.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiEndTxn extends Verb {

	public VerbDiEndTxn(VerbHeader header) {
		super(true, 68608);
		addElement("rc", new FourByteInt(0));
	}

	/** The transaction's result code. */
	public short getElements() {
		return (short) getInt("rc");
	}
}
