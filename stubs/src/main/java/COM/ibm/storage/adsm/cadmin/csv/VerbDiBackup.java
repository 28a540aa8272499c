/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: a backup or archive of one object (or of one virtual machine), an imBackupIn.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imBackupIn;
import COM.ibm.storage.adsm.shared.csv.OneByteInt;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.TwoByteInt;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiBackup extends Verb {

	public VerbDiBackup(imBackupIn in, short confirms) {
		this(in, confirms, (byte) 0);
	}

	public VerbDiBackup(imBackupIn in, short confirms, byte diskProtection) {
		super(true, 75008);
		addElement("in", new StructElement(in));
		addElement("confirms", new TwoByteInt(confirms));
		addElement("diskProtection", new OneByteInt(diskProtection));
	}
}
