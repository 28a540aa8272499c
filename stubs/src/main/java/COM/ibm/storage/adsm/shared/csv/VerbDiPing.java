/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv): a ping that the agent
 * answers with the same verb.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiPing extends Verb {

	public VerbDiPing() {
		super(true, 66048);
	}
}
