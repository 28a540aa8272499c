/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: one archived object, an imArchQryRet.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imArchQryRet;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiArchQryResp extends Verb {

	public VerbDiArchQryResp() {
		super(true, 69632);
		addElement("ret", new StructElement(new imArchQryRet()));
	}
}
