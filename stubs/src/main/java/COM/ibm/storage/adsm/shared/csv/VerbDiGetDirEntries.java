/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a query of the entries of a local directory, an imDirEntriesIn.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.imDirEntriesIn;

public class VerbDiGetDirEntries extends Verb {

	public VerbDiGetDirEntries(imDirEntriesIn in, short confirms) {
		super(true, 73216);
		addElement("in", new StructElement(in));
		addElement("confirms", new TwoByteInt(confirms));
	}
}
