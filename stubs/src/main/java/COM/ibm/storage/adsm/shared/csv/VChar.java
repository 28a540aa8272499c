/*
 * Stand-in for the maker's variable-length text element (COM.ibm.storage.adsm.shared.csv): the
 * text travels as its UTF-8 bytes after a four-byte length.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VChar extends Element {

	private byte[] content = new byte[0];

	public VChar() {
	}

	public VChar(String text) {
		setString(text);
	}

	public byte[] getContent() {
		return content;
	}

	/** A null text is sent as empty. */
	public void setString(String text) {
		content = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	public void setContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	@Override
	void write(DataOutputStream out) throws IOException {
		out.writeInt(content.length);
		out.write(content);
	}

	@Override
	void read(DataInputStream in) throws IOException {
		content = new byte[in.readInt()];
		in.readFully(content);
	}

	@Override
	public String toString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
