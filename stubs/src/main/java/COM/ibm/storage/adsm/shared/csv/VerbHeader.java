/*
 * Stand-in for the maker's verb header (COM.ibm.storage.adsm.shared.csv): reads the verb code and
 * the body length that start every verb (see Verb).
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VerbHeader {

	private int verbCode;
	private int length;

	/** verbCode is the code expected first; the code read by parseHeader replaces it. */
	public VerbHeader(boolean unused, int verbCode) {
		this.verbCode = verbCode;
	}

	/** Reads the next header; a closed stream throws EOFException. */
	public short parseHeader(BufferedInputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		verbCode = data.readInt();
		length = data.readInt();
		return 0;
	}

	public int getVerbCode() {
		return verbCode;
	}

	public int getLength() {
		return length;
	}
}
