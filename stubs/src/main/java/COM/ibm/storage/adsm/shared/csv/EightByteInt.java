/*
 * Stand-in for the maker's eight-byte integer (COM.ibm.storage.adsm.shared.csv): a 64-bit value
 * joined from a high and a low four-byte element.
 */
package COM.ibm.storage.adsm.shared.csv;

public class EightByteInt {

	private final long value;

	public EightByteInt(FourByteInt hi, FourByteInt lo) {
		value = ((long) hi.getInt() << 32) | (lo.getInt() & 0xFFFFFFFFL);
	}

	public long getLong() {
		return value;
	}
}
