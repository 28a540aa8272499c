/*
 * Stand-in for the maker's verb data block (COM.ibm.storage.adsm.shared.csv): the raw bytes that
 * follow a verb's elements.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.util.Arrays;

public class DataBlock {

	final byte[] data;

	public DataBlock(byte[] data) {
		this.data = data;
	}

	/** The first length bytes of the block. */
	public byte[] getBytes(int length) {
		return Arrays.copyOf(data, length);
	}
}
