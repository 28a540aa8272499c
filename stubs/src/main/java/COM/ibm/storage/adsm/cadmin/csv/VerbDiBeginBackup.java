/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: asks the agent for its backup options.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiBeginBackup extends Verb {

	public VerbDiBeginBackup() {
		super(true, 74496);
	}
}
