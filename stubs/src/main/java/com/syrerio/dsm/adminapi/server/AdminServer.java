/*
 * Stand-in for the backup server behind the maker's admin client (com.syrerio.dsm.adminapi). It
 * runs inside the JVM of its client, on an embedded H2 database (DB2 mode) that holds the server
 * tables the project reads (schema.sql and seed.sql beside this class, run when the database is
 * new). H2 and not Derby: the project's SELECT statements use DB2 window functions (ROW_NUMBER()
 * OVER(PARTITION BY ... ORDER BY ...)) that Derby cannot run.
 *
 * Settings (system properties):
 *   standin.admin.db       database path (default: standin-admin/db under the working directory)
 *   standin.admin.address  address the server answers at (default: localhost)
 *   standin.admin.port     port the server answers at (default: 1500)
 *   standin.agent.store    store folder of the stand-in client agent; before each SELECT the
 *                          BACKUPS, ARCHIVES and FILESPACES rows are refreshed from its catalog.tsv
 *
 * A new database holds administrator ADMIN (password admin), policy domain STANDARD, target node
 * DC1 with data movers DC1_DM1 and DC1_DM2, VM schedule VM_DAILY and the VM file spaces of DC1.
 * SELECT statements run on the database as sent and come back as one table of string cells (the
 * rows of a page numbered with ROW_NUMBER() ... AS rownumber in that order), or as message 2034
 * when no row matches. The admin commands the project sends change the tables that
 * later selects read, and answer with a message; any other command fails with an error message.
 */
package com.syrerio.dsm.adminapi.server;

import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

public class AdminServer {

	/** Success of a command whose message number no caller reads. */
	private static final int MSG_DONE = 1;
	/** Failure of a command. */
	private static final int MSG_FAILED = 2;
	private static final int MSG_NO_MATCH = 2034;
	private static final int MSG_NODE_REGISTERED = 2060;
	private static final int MSG_NODE_UPDATED = 2063;
	private static final int MSG_PROXY_GRANTED = 140;
	private static final int MSG_SCHEDULE_UPDATED = 2502;
	private static final int MSG_ASSOCIATION_DEFINED = 2510;
	private static final int MSG_ASSOCIATION_DELETED = 2511;
	/** Schema of the server's SQL functions, as QUERY DB names it. */
	private static final String DB_SCHEMA = "TSMDB1";

	private static final Map<String, AdminServer> servers = new HashMap<String, AdminServer>();

	private final Connection db;
	private String catalogStamp;

	private AdminServer(String path) throws Exception {
		db = DriverManager.getConnection("jdbc:h2:file:" + new File(path).getAbsolutePath() + ";MODE=DB2");
		try (ResultSet rs = db.getMetaData().getTables(null, "PUBLIC", "STATUS", null)) {
			if (!rs.next()) {
				runScript("schema.sql");
				runScript("seed.sql");
			}
		}
	}

	/**
	 * The server at the given address and port, or null when no server answers there.
	 */
	public static synchronized AdminServer get(String address, int port) throws Exception {
		if (!address.equalsIgnoreCase(System.getProperty("standin.admin.address", "localhost"))
				|| port != Integer.parseInt(System.getProperty("standin.admin.port", "1500"))) {
			return null;
		}
		String path = System.getProperty("standin.admin.db", "standin-admin" + File.separator + "db");
		AdminServer server = servers.get(path);
		if (server == null) {
			server = new AdminServer(path);
			servers.put(path, server);
		}
		return server;
	}

	/**
	 * HEXSTRING2VARCHAR of the server's SQL: the UTF-8 text of a string of hex digits.
	 */
	public static String hexToString(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private void runScript(String name) throws Exception {
		try (InputStream in = AdminServer.class.getResourceAsStream(name); Statement st = db.createStatement()) {
			String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?m)^--.*$", "");
			for (String sql : script.split(";\\s*\n")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}

	/**
	 * @return true when the administrator exists and the password is his
	 */
	public synchronized boolean logon(String admin, String password) throws SQLException {
		String stored = queryValue("SELECT PASSWORD FROM ADMINS WHERE ADMIN_NAME=?", admin.toUpperCase());
		return stored != null && stored.equals(password);
	}

	public synchronized void updatePassword(String admin, String password) throws SQLException {
		update("UPDATE ADMINS SET PASSWORD=? WHERE ADMIN_NAME=?", password, admin.toUpperCase());
	}

	/**
	 * @return server name, platform, version, release, level and sublevel
	 */
	public synchronized Object[] getStatus() throws SQLException {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM STATUS")) {
			rs.next();
			return new Object[] { rs.getString(1), rs.getString(2), new int[] { rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getInt(6) } };
		}
	}

	/**
	 * Runs one command of an administrator and returns its tables and messages.
	 */
	public synchronized List<Object> run(String command) {
		List<Object> out = new ArrayList<Object>();
		try {
			if (command.trim().toUpperCase().startsWith("SELECT")) {
				refreshCatalog();
				select(command, out);
			} else {
				command(command, out);
			}
		} catch (Exception e) {
			out.add(message(MSG_FAILED, 4, e.getMessage()));
		}
		return out;
	}

	private void select(String sql, List<Object> out) throws SQLException {
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			List<Object[]> rows = new ArrayList<Object[]>();
			Object[] header = new Object[md.getColumnCount()];
			for (int i = 0; i < header.length; i++) {
				header[i] = new DsmMessageBean(0, md.getColumnLabel(i + 1), 0);
			}
			rows.add(header);
			while (rs.next()) {
				Object[] row = new Object[header.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = new DsmColumnBean(1, text(rs.getObject(i + 1)), md.getColumnLabel(i + 1));
				}
				rows.add(row);
			}
			// A numbered page (ROW_NUMBER() ... AS rownumber) comes in its numbers' order, as the server sends it.
			for (int i = 0; i < header.length; i++) {
				final int n = i;
				if (md.getColumnLabel(i + 1).equalsIgnoreCase("ROWNUMBER")) {
					rows.subList(1, rows.size()).sort(Comparator.comparingLong(r -> Long.parseLong((String) ((DsmColumnBean) r[n]).getValue())));
				}
			}
			if (rows.size() == 1) {
				out.add(message(MSG_NO_MATCH, 2, "SELECT: no row matches."));
			} else {
				out.add(new DsmTableBean(rows.toArray(new Object[0][])));
			}
		}
	}

	/** Values are sent as text, timestamps in the server's form "2017-05-23 07:57:01.000000". */
	private static String text(Object value) {
		if (value instanceof Timestamp) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) + String.format(".%06d", ((Timestamp) value).getNanos() / 1000);
		}
		return value == null ? null : value.toString();
	}

	private void command(String command, List<Object> out) throws Exception {
		List<String> args = new ArrayList<String>();
		Map<String, String> keys = new HashMap<String, String>();
		parse(command, args, keys);
		String verb = args.remove(0).toUpperCase() + (args.isEmpty() ? "" : " " + args.remove(0).toUpperCase());
		switch (verb) {
		case "SHOW TIME":
			Date now = new Date();
			TimeZone zone = TimeZone.getDefault();
			out.add(new DsmMessageBean(MSG_DONE, "Server local time: " + now, 0));
			out.add(new DsmMessageBean(MSG_DONE, "GMT offset in minutes: " + zone.getOffset(now.getTime()) / 60000, 0));
			out.add(new DsmMessageBean(MSG_DONE, "Daylight Savings Time in effect: " + (zone.inDaylightTime(now) ? "YES" : "NO"), 0));
			break;
		case "QUERY DB":
			out.add(new DsmTableBean(new Object[][] { { new DsmMessageBean(0, "Database Schema", 0) },
					{ new DsmColumnBean(1, DB_SCHEMA, "Database Schema") } }));
			break;
		case "REGISTER NODE":
			update("INSERT INTO NODES (NODE_NAME, DOMAIN_NAME) VALUES (?, ?)", args.get(0).toUpperCase(), domain(keys));
			out.add(message(MSG_NODE_REGISTERED, 0, "Node " + args.get(0).toUpperCase() + " registered in policy domain " + domain(keys) + "."));
			break;
		case "REGISTER ADMIN":
			update("INSERT INTO ADMINS VALUES (?, ?)", args.get(0).toUpperCase(), args.get(1));
			out.add(message(MSG_DONE, 0, "Administrator " + args.get(0).toUpperCase() + " registered."));
			break;
		case "GRANT AUTHORITY":
			out.add(message(MSG_DONE, 0, "Authority granted to " + args.get(0).toUpperCase() + "."));
			break;
		case "UPDATE NODE":
			if (keys.containsKey("DOMAIN")) {
				check(update("UPDATE NODES SET DOMAIN_NAME=? WHERE NODE_NAME=?", domain(keys), args.get(0).toUpperCase()), "node");
			}
			check(queryValue("SELECT NODE_NAME FROM NODES WHERE NODE_NAME=?", args.get(0).toUpperCase()) == null ? 0 : 1, "node");
			out.add(message(MSG_NODE_UPDATED, 0, "Node " + args.get(0).toUpperCase() + " updated."));
			break;
		case "GRANT PROXYNODE":
			for (String agent : keys.get("AGENT").split(",")) {
				check(update("UPDATE NODES SET PROXY_TARGET=? WHERE NODE_NAME=?", keys.get("TARGET").toUpperCase(), agent.trim().toUpperCase()), "agent node");
			}
			out.add(message(MSG_PROXY_GRANTED, 0, "Proxy node " + keys.get("AGENT") + " granted to " + keys.get("TARGET") + "."));
			break;
		case "UPDATE SCHEDULE":
			check(update("UPDATE CLIENT_SCHEDULES SET OPTIONS=? WHERE DOMAIN_NAME=? AND SCHEDULE_NAME=?", keys.get("OPTIONS"),
					args.get(0).toUpperCase(), args.get(1).toUpperCase()), "schedule");
			out.add(message(MSG_SCHEDULE_UPDATED, 0, "Schedule " + args.get(1).toUpperCase() + " updated in policy domain " + args.get(0).toUpperCase() + "."));
			break;
		case "DEFINE ASSOCIATION":
		case "DELETE ASSOCIATION":
			check(queryValue("SELECT SCHEDULE_NAME FROM CLIENT_SCHEDULES WHERE DOMAIN_NAME=? AND SCHEDULE_NAME=?", args.get(0).toUpperCase(),
					args.get(1).toUpperCase()) == null ? 0 : 1, "schedule");
			for (String node : args.get(2).split(",")) {
				boolean define = verb.startsWith("DEFINE");
				check(update(define ? "INSERT INTO ASSOCIATIONS VALUES (?, ?, ?)" : "DELETE FROM ASSOCIATIONS WHERE DOMAIN_NAME=? AND SCHEDULE_NAME=? AND NODE_NAME=?",
						args.get(0).toUpperCase(), args.get(1).toUpperCase(), node.trim().toUpperCase()), "association");
			}
			out.add(verb.startsWith("DEFINE") ? message(MSG_ASSOCIATION_DEFINED, 0, "Node(s) " + args.get(2) + " associated with schedule " + args.get(1) + ".")
					: message(MSG_ASSOCIATION_DELETED, 0, "Node(s) " + args.get(2) + " removed from schedule " + args.get(1) + "."));
			break;
		case "SET VMATRISKINTERVAL":
			String type = String.valueOf(java.util.Arrays.asList("BYPASSED", "CUSTOM", "DEFAULT").indexOf(keys.get("TYPE").toUpperCase()));
			check(type.equals("-1") ? 0 : 1, "at-risk type");
			check(update("UPDATE FILESPACES SET ATRISK_TYPE=?, ATRISK_INTERVAL=? WHERE NODE_NAME=? AND FILESPACE_ID=?", type,
					keys.containsKey("INTERVAL") ? Integer.valueOf(keys.get("INTERVAL")) : null, args.get(0).toUpperCase(), Integer.valueOf(args.get(1))), "file space");
			out.add(message(MSG_DONE, 0, "At-risk type of file space " + args.get(1) + " of node " + args.get(0).toUpperCase() + " set to " + keys.get("TYPE") + "."));
			break;
		default:
			out.add(message(MSG_FAILED, 4, "Unknown command: " + verb));
		}
	}

	/** Splits a command into its positional values and its KEY=value values; quotes are removed. */
	private static void parse(String command, List<String> args, Map<String, String> keys) {
		StringBuilder token = new StringBuilder();
		String key = null;
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i <= command.length(); i++) {
			char c = i < command.length() ? command.charAt(i) : ' ';
			if (c == '\'') {
				if (quoted && i + 1 < command.length() && command.charAt(i + 1) == '\'') {
					token.append(c);
					i++;
				} else {
					quoted = !quoted;
				}
				any = true;
			} else if (c == '=' && !quoted && key == null && !any) {
				key = token.toString().toUpperCase();
				token.setLength(0);
			} else if (Character.isWhitespace(c) && !quoted) {
				if (key != null) {
					keys.put(key, token.toString());
				} else if (token.length() > 0 || any) {
					args.add(token.toString());
				}
				token.setLength(0);
				key = null;
				any = false;
			} else {
				token.append(c);
			}
		}
	}

	private static String domain(Map<String, String> keys) {
		return keys.containsKey("DOMAIN") ? keys.get("DOMAIN").toUpperCase() : "STANDARD";
	}

	private static void check(int count, String what) throws SQLException {
		if (count == 0) {
			throw new SQLException("no such " + what);
		}
	}

	private static DsmMessageBean message(int number, int severity, String text) {
		return new DsmMessageBean(number, String.format(Locale.ENGLISH, "ANR%04d%s %s", number, severity >= 4 ? "E" : severity > 0 ? "W" : "I", text), severity);
	}

	private String queryValue(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private int update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(sql, values)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	/**
	 * Replaces the BACKUPS and ARCHIVES rows with the objects of the stand-in client agent's catalog
	 * (tab-separated: kind B or A, node, file space, file space id, hl, ll, type, state, insert date,
	 * deactivate date, object id, size, archive description) and adds its file spaces, when the
	 * catalog was rewritten since the last refresh.
	 */
	private void refreshCatalog() throws Exception {
		String store = System.getProperty("standin.agent.store");
		File catalog = store == null ? null : new File(store, "catalog.tsv");
		if (catalog == null || !catalog.isFile()) {
			return;
		}
		BasicFileAttributes file = Files.readAttributes(catalog.toPath(), BasicFileAttributes.class);
		String stamp = file.fileKey() + "/" + file.lastModifiedTime();
		if (stamp.equals(catalogStamp)) {
			return;
		}
		catalogStamp = stamp;
		db.setAutoCommit(false);
		try (Statement st = db.createStatement();
				PreparedStatement backup = db.prepareStatement("INSERT INTO BACKUPS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				PreparedStatement archive = db.prepareStatement("INSERT INTO ARCHIVES VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
				PreparedStatement filespace = db.prepareStatement("MERGE INTO FILESPACES (NODE_NAME, FILESPACE_NAME, FILESPACE_ID) KEY (NODE_NAME, FILESPACE_ID) VALUES (?, ?, ?)")) {
			st.execute("DELETE FROM BACKUPS");
			st.execute("DELETE FROM ARCHIVES");
			for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", -1);
				if (f.length < 13) {
					continue;
				}
				Object fsId = Integer.valueOf(f[3]);
				Object[] values = f[0].equals("B")
						? new Object[] { f[1], f[2], fsId, f[7], f[6], f[4], f[5], Long.valueOf(f[10]), Timestamp.valueOf(f[8]), f[9].isEmpty() ? null : Timestamp.valueOf(f[9]) }
						: new Object[] { f[1], f[2], fsId, f[6], f[4], f[5], Long.valueOf(f[10]), Timestamp.valueOf(f[8]), f[12] };
				PreparedStatement ps = f[0].equals("B") ? backup : archive;
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				ps.executeUpdate();
				filespace.setString(1, f[1]);
				filespace.setString(2, f[2]);
				filespace.setObject(3, fsId);
				filespace.executeUpdate();
			}
			db.commit();
		} catch (Exception e) {
			db.rollback();
			throw e;
		} finally {
			db.setAutoCommit(true);
		}
	}
}
