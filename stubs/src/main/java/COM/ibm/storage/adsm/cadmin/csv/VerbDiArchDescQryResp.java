/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: one archive description, an imArchDescQryRet.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryRet;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiArchDescQryResp extends Verb {

	public VerbDiArchDescQryResp() {
		super(true, 70144);
		addElement("ret", new StructElement(new imArchDescQryRet()));
	}
}
