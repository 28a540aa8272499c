/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a query of the virtual machines of the host (answered with DcgVMNode), or with verify set, of
 * the data mover's own set-up (answered with imQueryVMInfoResp).
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiQueryVMInfo extends Verb {

	/** Lists the machines, or only vmName when it is not empty. */
	public VerbDiQueryVMInfo(boolean unused, byte detailLevel, String vmName) {
		super(true, 122384);
		addElements(detailLevel, vmName, false, false);
	}

	public VerbDiQueryVMInfo(boolean unused, boolean verify, boolean isMpNode) {
		super(true, 122384);
		addElements((byte) 0, "", verify, isMpNode);
	}

	private void addElements(byte detailLevel, String vmName, boolean verify, boolean isMpNode) {
		addElement("detailLevel", new OneByteInt(detailLevel));
		addElement("vmName", new VChar(vmName));
		addElement("verify", new OneByteInt(verify ? 1 : 0));
		addElement("isMpNode", new OneByteInt(isMpNode ? 1 : 0));
	}
}
