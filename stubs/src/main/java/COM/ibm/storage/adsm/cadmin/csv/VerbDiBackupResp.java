/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: an object a backup did not back up (185 excluded): its result code and an rCallBackData.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

public class VerbDiBackupResp extends Verb {

	public VerbDiBackupResp(VerbHeader header) {
		super(true, 75264);
		addElement("resultCode", new FourByteInt(0));
		addElement("data", new StructElement(new rCallBackData()));
	}
}
