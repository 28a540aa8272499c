/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.cadmin.csv), which no registry
 * serves: the agent's backup options, an imBeginBackupRet.
 */
package COM.ibm.storage.adsm.cadmin.csv;

import COM.ibm.storage.adsm.cadmin.comgui.imBeginBackupRet;
import COM.ibm.storage.adsm.shared.csv.StructElement;
import COM.ibm.storage.adsm.shared.csv.Verb;

public class VerbDiBeginBackupResp extends Verb {

	public VerbDiBeginBackupResp() {
		super(true, 74752);
		addElement("options", new StructElement(new imBeginBackupRet()));
	}
}
