/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: a restore, retrieve, virtual machine restore, or file restore mount, dismount, restore
 * or search, an imRestoreIn. The restores of one transaction are answered after the one marked
 * finished.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiRestore extends Verb {

	public VerbDiRestore(imRestoreIn in, short confirms) {
		super(true, 71936);
		addElement("in", new StructElement(in));
		addElement("confirms", new TwoByteInt(confirms));
	}
}
