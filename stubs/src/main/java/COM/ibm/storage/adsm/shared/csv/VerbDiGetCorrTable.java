/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a query of the local file systems (table type 1, file system type 1 local, 2 network); each one
 * comes as a VerbDiCorrTableEntry.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiGetCorrTable extends Verb {

	public VerbDiGetCorrTable(byte tableType, String nodeName, short confirms, String fsName, short fsQueryType,
			int tocSetToken) {
		super(true, 70912);
		addElement("tableType", new OneByteInt(tableType));
		addElement("nodeName", new VChar(nodeName));
		addElement("confirms", new TwoByteInt(confirms));
		addElement("fsName", new VChar(fsName));
		addElement("fsQueryType", new TwoByteInt(fsQueryType));
		addElement("tocSetToken", new FourByteInt(tocSetToken));
	}
}
