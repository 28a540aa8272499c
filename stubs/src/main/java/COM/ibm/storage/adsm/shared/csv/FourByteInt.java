/*
 * Stand-in for the maker's four-byte verb element (COM.ibm.storage.adsm.shared.csv): a signed
 * 32-bit integer.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FourByteInt extends Element {

	private int value;

	public FourByteInt(int value) {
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
		out.writeInt(value);
	}

	@Override
	void read(DataInputStream in) throws IOException {
		value = in.readInt();
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
