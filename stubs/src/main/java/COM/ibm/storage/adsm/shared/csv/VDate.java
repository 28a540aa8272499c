/*
 * Stand-in for the maker's date element (COM.ibm.storage.adsm.shared.csv): milliseconds since the
 * epoch as eight bytes, big-endian. An unset date travels as Long.MIN_VALUE and reads back as null.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public class VDate extends Element {

	private Date date;

	public VDate() {
	}

	public VDate(Date date) {
		this.date = date;
	}

	/** The eight bytes hold the milliseconds, big-endian. */
	public VDate(byte[] bytes) {
		this.date = new Date(ByteBuffer.wrap(bytes).getLong());
	}

	public Date toDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	void write(DataOutputStream out) throws IOException {
		out.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
	}

	@Override
	void read(DataInputStream in) throws IOException {
		long time = in.readLong();
		date = time == Long.MIN_VALUE ? null : new Date(time);
	}

	@Override
	public String toString() {
		return String.valueOf(date);
	}
}
