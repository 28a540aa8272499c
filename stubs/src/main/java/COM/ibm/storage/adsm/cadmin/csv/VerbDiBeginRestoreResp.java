/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: the agent's restore options, a clientOptions.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.clientOptions;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

public class VerbDiBeginRestoreResp extends Verb {

	public VerbDiBeginRestoreResp(VerbHeader header) {
		super(true, 71680);
		addElement("options", new StructElement(new clientOptions()));
	}
}
