/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the answer to a VerbDiConfirm: 1 go on, 2 cancel.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiResponse extends Verb {

	public VerbDiResponse(short response) {
		super(true, 69120);
		addElement("response", new TwoByteInt(response));
	}
}
