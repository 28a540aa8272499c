/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the agent asks whether to go on; the caller answers with a VerbDiResponse.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiConfirm extends Verb {

	public VerbDiConfirm() {
		super(true, 68864);
	}
}
