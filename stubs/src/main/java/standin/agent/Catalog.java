/*
 * Part of the stand-in for the backup-archive client agent (see Agent): the catalog of what the
 * agent stores, <store>/catalog.tsv, UTF-8, one line per stored object version, tab-separated:
 * kind (B backup, A archive), node name, file space name, file space id, hl, ll, type (FILE or
 * DIR), state (ACTIVE_VERSION or INACTIVE_VERSION; archives are always active), insert date and
 * deactivate date (yyyy-MM-dd HH:mm:ss, local time; the latter empty while active), object id, size
 * in bytes, archive description (empty for backups). hl is the directory part inside the file
 * space ("" at its root), ll the last part; both start with the delimiter (a virtual machine backup
 * has hl \FULL and the machine name as ll). The file is rewritten through a temporary file and a
 * rename after each change. The stand-in admin server reads it.
 */
package standin.agent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Catalog {

	/** One stored object version. */
	static class Row {

		String kind;
		String node;
		String fs;
		int fsId;
		String hl;
		String ll;
		String type;
		String state;
		Date insDate;
		Date deactDate;
		long id;
		long size;
		String descr;

		boolean isActive() {
			return "ACTIVE_VERSION".equals(state);
		}

		boolean isDir() {
			return "DIR".equals(type);
		}
	}

	private final File file;
	private final List<Row> rows = new ArrayList<>();
	private long lastId;

	Catalog(File store) throws IOException {
		file = new File(store, "catalog.tsv");
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] c = line.split("\t", -1);
				Row r = new Row();
				r.kind = c[0];
				r.node = c[1];
				r.fs = c[2];
				r.fsId = Integer.parseInt(c[3]);
				r.hl = c[4];
				r.ll = c[5];
				r.type = c[6];
				r.state = c[7];
				r.insDate = parse(c[8]);
				r.deactDate = c[9].isEmpty() ? null : parse(c[9]);
				r.id = Long.parseLong(c[10]);
				r.size = Long.parseLong(c[11]);
				r.descr = c[12];
				rows.add(r);
				lastId = Math.max(lastId, r.id);
			}
		}
	}

	synchronized List<Row> select(Predicate<Row> filter) {
		List<Row> list = new ArrayList<>();
		for (Row r : rows) {
			if (filter.test(r)) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * Adds a version, active, with a new object id and the file space's id (a new one for a new
	 * file space of the node). A backup deactivates the active version of the same object.
	 */
	synchronized Row add(String kind, String node, String fs, String hl, String ll, String type, long size,
			String descr) {
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		Row r = new Row();
		r.kind = kind;
		r.node = node;
		r.fs = fs;
		int maxFsId = 0;
		for (Row o : rows) {
			if (o.node.equals(node)) {
				maxFsId = Math.max(maxFsId, o.fsId);
				r.fsId = o.fs.equals(fs) ? o.fsId : r.fsId;
			}
			if (kind.equals("B") && o.kind.equals("B") && o.isActive() && o.node.equals(node) && o.fs.equals(fs)
					&& o.hl.equals(hl) && o.ll.equals(ll)) {
				o.state = "INACTIVE_VERSION";
				o.deactDate = now;
			}
		}
		r.fsId = r.fsId > 0 ? r.fsId : maxFsId + 1;
		r.hl = hl;
		r.ll = ll;
		r.type = type;
		r.state = "ACTIVE_VERSION";
		r.insDate = now;
		r.id = ++lastId;
		r.size = size;
		r.descr = descr;
		rows.add(r);
		save();
		return r;
	}

	private void save() {
		StringBuilder text = new StringBuilder();
		for (Row r : rows) {
			text.append(String.join("\t", r.kind, r.node, r.fs, Integer.toString(r.fsId), r.hl, r.ll, r.type, r.state,
					format(r.insDate), r.deactDate == null ? "" : format(r.deactDate), Long.toString(r.id),
					Long.toString(r.size), r.descr)).append('\n');
		}
		try {
			File temp = new File(file.getPath() + ".tmp");
			Files.write(temp.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static Date parse(String date) throws IOException {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}
}
