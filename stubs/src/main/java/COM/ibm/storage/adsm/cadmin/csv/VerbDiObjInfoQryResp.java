/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: the attributes of a stored object, an imObjInfoQryRet.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imObjInfoQryRet;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiObjInfoQryResp extends Verb {

	public VerbDiObjInfoQryResp() {
		super(true, 80128);
		addElement("ret", new StructElement(new imObjInfoQryRet()));
	}
}
