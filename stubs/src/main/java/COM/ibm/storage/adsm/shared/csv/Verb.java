/*
 * Stand-in for the base of the maker's verbs (COM.ibm.storage.adsm.shared.csv), which no registry
 * serves. A verb travels as a header (verb code and body length, four bytes each, big-endian)
 * followed by the body: its elements in the order they were added, then its data block if any.
 * The same element list writes the body (getVerb) and reads it back (setVerb). Data structures
 * travel in StructElements; getElements copies the one of the caller's class out, setElements in.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Verb {

	protected ElementList elementList = new ElementList();
	protected int version;
	protected DataBlock dataBlock;

	private final int verbCode;
	private final Map<String, Element> named = new LinkedHashMap<>();
	private final List<StructElement> structs = new ArrayList<>();

	public Verb(boolean unused, int verbCode) {
		this.verbCode = verbCode;
	}

	public int getVerbCode() {
		return verbCode;
	}

	public void addElement(String name, Object element) {
		elementList.addElement(element);
		named.put(name, (Element) element);
		if (element instanceof StructElement) {
			structs.add((StructElement) element);
		}
	}

	public Object getElement(String name) {
		return named.get(name);
	}

	/** The value of a OneByteInt, TwoByteInt or FourByteInt element. */
	public int getInt(String name) {
		Object e = named.get(name);
		if (e instanceof OneByteInt) {
			return ((OneByteInt) e).getInt();
		}
		return e instanceof TwoByteInt ? ((TwoByteInt) e).getInt() : ((FourByteInt) e).getInt();
	}

	public Date getDate(String name) {
		return ((VDate) named.get(name)).toDate();
	}

	public byte[] getContent(String name) {
		return ((VChar) named.get(name)).getContent();
	}

	/**
	 * Copies the carried data structure of out's class into out. Returns the verb's "resultCode"
	 * element when it has one, else 0.
	 */
	public short getElements(Object out) {
		StructElement.copy(struct(out).value, out);
		return named.containsKey("resultCode") ? (short) getInt("resultCode") : 0;
	}

	/** Copies in into the carried data structure of its class. */
	public void setElements(Object in) {
		StructElement.copy(in, struct(in).value);
	}

	private StructElement struct(Object of) {
		for (StructElement s : structs) {
			if (s.value.getClass() == of.getClass()) {
				return s;
			}
		}
		throw new IllegalArgumentException(of.getClass().getName());
	}

	/** Header and body of this verb. */
	public byte[] getVerb(long sessId) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			for (Element e : elementList) {
				e.write(out);
			}
			if (dataBlock != null) {
				out.write(dataBlock.data);
			}
			ByteArrayOutputStream verb = new ByteArrayOutputStream();
			DataOutputStream head = new DataOutputStream(verb);
			head.writeInt(verbCode);
			head.writeInt(body.size());
			body.writeTo(verb);
			return verb.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads a body of len bytes, whose header was read already, into the elements. */
	public short setVerb(BufferedInputStream in, int len, long sessId) throws IOException {
		byte[] body = new byte[len];
		new DataInputStream(in).readFully(body);
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
		for (Element e : elementList) {
			e.read(data);
		}
		byte[] rest = new byte[data.available()];
		data.readFully(rest);
		dataBlock = rest.length == 0 ? null : new DataBlock(rest);
		return 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + verbCode + ")" + named;
	}
}
