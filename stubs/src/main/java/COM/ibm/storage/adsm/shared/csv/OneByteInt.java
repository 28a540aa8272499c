/*
 * Stand-in for the maker's one-byte verb element (COM.ibm.storage.adsm.shared.csv): an unsigned
 * byte, used for flags and single-byte characters.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OneByteInt extends Element {

	private int value;

	public OneByteInt(int value) {
		this.value = value;
	}

	public int getInt() {
		return value;
	}

	public void setInt(int value) {
		this.value = value;
	}

	@Override
	void write(DataOutputStream out) throws IOException {
		out.writeByte(value);
	}

	@Override
	void read(DataInputStream in) throws IOException {
		value = in.readUnsignedByte();
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
