/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * the progress of a running operation, a DccStatusBlock.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;

public class VerbDiNewStats extends Verb {

	public VerbDiNewStats(VerbHeader header) {
		super(true, 80384);
		addElement("status", new StructElement(new DccStatusBlock()));
	}
}
