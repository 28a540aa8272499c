/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a query of the instant access virtual machines (all, or only vmName when it is not empty).
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiQueryVMInstantInfo extends Verb {

	public VerbDiQueryVMInstantInfo(String purpose, String vmName) {
		super(true, 122480);
		addElement("purpose", new VChar(purpose));
		addElement("vmName", new VChar(vmName));
	}
}
