/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: an object a restore could not restore: its result code and an rCallBackData.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiRestoreResp extends Verb {

	public VerbDiRestoreResp() {
		super(true, 72192);
		addElement("resultCode", new FourByteInt(0));
		addElement("data", new StructElement(new rCallBackData()));
	}
}
