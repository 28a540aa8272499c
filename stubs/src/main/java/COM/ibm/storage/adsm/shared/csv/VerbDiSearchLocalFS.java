/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a search of a local file system, an imSearchLocalFS; hits come as VerbDiDirEntryResp.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiSearchLocalFS extends Verb {

	public VerbDiSearchLocalFS(imSearchLocalFS in) {
		super(true, 73984);
		addElement("in", new StructElement(in));
	}
}
