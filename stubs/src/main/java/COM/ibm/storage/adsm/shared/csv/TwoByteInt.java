/*
 * Stand-in for the maker's two-byte verb element (COM.ibm.storage.adsm.shared.csv): a signed
 * 16-bit integer.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TwoByteInt extends Element {

	private int value;

	public TwoByteInt(int value) {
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
		out.writeShort(value);
	}

	@Override
	void read(DataInputStream in) throws IOException {
		value = in.readShort();
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
