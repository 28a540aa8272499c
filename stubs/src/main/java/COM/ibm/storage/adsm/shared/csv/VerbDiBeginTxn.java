/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the begin of a transaction: the verbs up to the agent's VerbDiEndTxn belong to it.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiBeginTxn extends Verb {

	public VerbDiBeginTxn() {
		super(true, 68352);
	}
}
