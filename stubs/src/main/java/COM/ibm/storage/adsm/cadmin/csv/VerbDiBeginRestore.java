/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: asks the agent for its restore options.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiBeginRestore extends Verb {

	public VerbDiBeginRestore() {
		super(true, 71424);
	}
}
