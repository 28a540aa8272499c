/*
 * Stand-in helper of the maker's verb library (COM.ibm.storage.adsm.shared.csv), which no registry
 * serves: one element that carries a whole data structure (the im*In, im*Ret and status classes).
 * It writes the public fields of the structure it holds, sorted by name, and reads them back in the
 * same order into that structure. A nested structure or list item travels with its class name.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StructElement extends Element {

	final Object value;

	public StructElement(Object value) {
		this.value = value;
	}

	/** Copies every public field of from into to; both are of the same class. */
	static void copy(Object from, Object to) {
		try {
			for (Field f : fields(to.getClass())) {
				f.set(to, f.get(from));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	void write(DataOutputStream out) throws IOException {
		writeFields(out, value);
	}

	@Override
	void read(DataInputStream in) throws IOException {
		readFields(in, value);
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<>();
		for (Field f : type.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparing(Field::getName));
		return list;
	}

	private static void writeFields(DataOutputStream out, Object o) throws IOException {
		try {
			for (Field f : fields(o.getClass())) {
				writeValue(out, f.getType(), f.get(o));
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	private static void readFields(DataInputStream in, Object o) throws IOException {
		try {
			for (Field f : fields(o.getClass())) {
				f.set(o, readValue(in, f.getType()));
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	private static void writeValue(DataOutputStream out, Class<?> type, Object v) throws IOException {
		if (type == boolean.class) {
			out.writeBoolean((Boolean) v);
		} else if (type == byte.class) {
			out.writeByte((Byte) v);
		} else if (type == short.class) {
			out.writeShort((Short) v);
		} else if (type == char.class) {
			out.writeChar((Character) v);
		} else if (type == int.class) {
			out.writeInt((Integer) v);
		} else if (type == long.class) {
			out.writeLong((Long) v);
		} else if (type == double.class) {
			out.writeDouble((Double) v);
		} else {
			out.writeBoolean(v != null);
			if (v instanceof String) {
				writeBytes(out, ((String) v).getBytes(StandardCharsets.UTF_8));
			} else if (v instanceof byte[]) {
				writeBytes(out, (byte[]) v);
			} else if (v instanceof Date) {
				out.writeLong(((Date) v).getTime());
			} else if (v instanceof DFcgLinkedList) {
				DFcgLinkedList list = (DFcgLinkedList) v;
				out.writeInt(list.GetNumItems());
				for (int i = 0; i < list.GetNumItems(); i++) {
					writeValue(out, Object.class, list.GetItemAt(i).dataItem);
				}
			} else if (v != null) {
				out.writeUTF(v.getClass().getName());
				writeFields(out, v);
			}
		}
	}

	private static Object readValue(DataInputStream in, Class<?> type) throws IOException {
		if (type == boolean.class) {
			return in.readBoolean();
		} else if (type == byte.class) {
			return in.readByte();
		} else if (type == short.class) {
			return in.readShort();
		} else if (type == char.class) {
			return in.readChar();
		} else if (type == int.class) {
			return in.readInt();
		} else if (type == long.class) {
			return in.readLong();
		} else if (type == double.class) {
			return in.readDouble();
		} else if (!in.readBoolean()) {
			return null;
		} else if (type == String.class) {
			return new String(readBytes(in), StandardCharsets.UTF_8);
		} else if (type == byte[].class) {
			return readBytes(in);
		} else if (type == Date.class) {
			return new Date(in.readLong());
		} else if (type == DFcgLinkedList.class) {
			DFcgLinkedList list = new DFcgLinkedList(false);
			for (int n = in.readInt(); n > 0; n--) {
				list.AddItem(readValue(in, Object.class));
			}
			return list;
		}
		try {
			Object o = Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
			readFields(in, o);
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}
}
