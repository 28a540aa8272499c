/*
 * Stand-in for the backup-archive client agent (the client acceptor, CAD, and its remote agent), a
 * host program that can't be had. It serves the acceptor's web page, whose line
 * <PARAM NAME=tcpp VALUE="n"> names the TCP port of the verb protocol, answers the verbs of the
 * stand-in verb library (COM.ibm.storage.adsm.*) on that port, and writes the acceptor's
 * <dsminfodir>/<node>_CAD_<httpport>.dsminfo file (JSON: node, displayname, httpport, optfile),
 * removed again on stop.
 *
 * Settings (a properties file or key=value arguments; system properties standin.agent.<key>):
 * node, password (of the node; the sign-on also accepts the id admin with it), vmpassword (of the
 * virtual machines' users, default password), httpport (1581), tcpport (1501; 0 picks free
 * ports), store (folder, default standin-store), dsminfodir (/var/log), servername (STANDIN),
 * option.<NAME> (the agent's options, e.g. option.VMCHOST, option.TCPSERVERADDRESS). An option
 * without a setting is read from its "NAME value" statement in the client's dsm.sys in folder
 * $DSM_DIR (the client's folder) when there is one.
 *
 * Local file systems are the real disk of this host. The store folder holds:
 *   catalog.tsv                  what the agent stores (see Catalog)
 *   data/<object id>             the content of a backed-up or archived file version
 *   vms/<vm name>/...            the virtual machines of this host, one folder each holding the
 *                                machine's files: a Linux machine has an etc folder, a Windows
 *                                machine one folder per drive letter (C, D, ...)
 *   vms/<vm name>.tags           the machine's schedule tags, one per line: a VM backup of the
 *                                name TAGSCHEDULE with -TAGSCHEDULE=<tag> in its vmOptOverride
 *                                backs up every machine that carries the tag (6500 when none does)
 *   vmbackups/<object id>/...    a backup of a machine: a copy of its folder, catalogued in file
 *                                space \VMFULL-<vm name> with hl \FULL and ll <vm name>
 *   vmbackups/<object id>.properties   full (true/false), hypervisor, sinceFull, disks
 *   dsmerror.log                 the agent's error log (lines "MM/dd/yyyy HH:mm:ss message"), kept in
 *                                the client's log folder $DSM_LOG instead when that is set
 * A backup (not an archive) leaves out the files that an EXCLUDE statement (a pattern of whole
 * paths with * and ?) of dsm.sys matches, and reports them as excluded. Backup queries answer by
 * object, the latest version first (state 1 active, 2 inactive, else both).
 * File restore mounts live while the agent runs: mount n of a backup shows volume v (0 for a Linux
 * machine's root, the drive letter for Windows) at /tsmmount/file_restore/<vm>/<n>/<v> (Windows:
 * C:\tsmmount\file_restore\<vm>\<n>\<v>); a file restore writes into the machine's folder.
 */
package standin.agent;

import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchDescQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryIn;
import COM.ibm.storage.adsm.cadmin.comgui.imArchQryRet;
import COM.ibm.storage.adsm.cadmin.comgui.imBackupIn;
import COM.ibm.storage.adsm.cadmin.comgui.imRestoreIn;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchDescQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQry;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiArchQryResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBackupResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackup;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginBackupResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiBeginRestoreResp;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestore;
import COM.ibm.storage.adsm.cadmin.csv.VerbDiRestoreResp;
import COM.ibm.storage.adsm.framework.ut.DFcgLinkedList;
import COM.ibm.storage.adsm.shared.comgui.Attrib;
import COM.ibm.storage.adsm.shared.comgui.DccMiniStat;
import COM.ibm.storage.adsm.shared.comgui.DccStatusBlock;
import COM.ibm.storage.adsm.shared.comgui.DcgVMNode;
import COM.ibm.storage.adsm.shared.comgui.imBackQryIn;
import COM.ibm.storage.adsm.shared.comgui.imBackQryRet;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesIn;
import COM.ibm.storage.adsm.shared.comgui.imDirEntriesRet;
import COM.ibm.storage.adsm.shared.comgui.rCallBackData;
import COM.ibm.storage.adsm.shared.csv.FourByteInt;
import COM.ibm.storage.adsm.shared.csv.OneByteInt;
import COM.ibm.storage.adsm.shared.csv.VChar;
import COM.ibm.storage.adsm.shared.csv.VDate;
import COM.ibm.storage.adsm.shared.csv.Verb;
import COM.ibm.storage.adsm.shared.csv.VerbDiAuthResultEx;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQry;
import COM.ibm.storage.adsm.shared.csv.VerbDiBackQryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiBeginTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiConfirm;
import COM.ibm.storage.adsm.shared.csv.VerbDiDirEntryResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiEndTxn;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetCorrTable;
import COM.ibm.storage.adsm.shared.csv.VerbDiGetDirEntries;
import COM.ibm.storage.adsm.shared.csv.VerbDiNewStats;
import COM.ibm.storage.adsm.shared.csv.VerbDiPing;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfo;
import COM.ibm.storage.adsm.shared.csv.VerbDiQueryVMInstantInfoResp;
import COM.ibm.storage.adsm.shared.csv.VerbDiResponse;
import COM.ibm.storage.adsm.shared.csv.VerbDiSearchLocalFS;
import COM.ibm.storage.adsm.shared.csv.VerbDiSignOn;
import COM.ibm.storage.adsm.shared.csv.VerbDiSignOnAuthEx;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;
import COM.ibm.storage.adsm.shared.csv.imQueryVMInfoResp;
import COM.ibm.storage.adsm.shared.csv.imSearchLocalFS;

import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiAuthVMForFLRResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiCorrTableEntry;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntries;
import com.ibm.flr.java.api.dsm.csv.VerbDiFLRGetDirEntriesResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumes;
import com.ibm.flr.java.api.dsm.csv.VerbDiGetVmVolumesResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLR;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRMountPointResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiQueryFLRResp;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOption;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOptionResp;
import com.ibm.flr.java.api.dsm.csv.data.MountData;
import com.ibm.flr.java.api.dsm.csv.data.MountedVolumeData;
import com.ibm.flr.java.api.dsm.csv.data.imAuthVMForFLRRespRet;
import com.ibm.flr.java.api.dsm.csv.data.imFLRGetDirEntriesRespRet;
import com.ibm.flr.java.api.dsm.csv.data.imGetVmVolumesRespRet;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.api.dsm.data.VmObjInfo;
import com.ibm.flr.java.util.FlrDateUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Agent {

	private static final String VMFS = "\\VMFULL-";
	private static final String FLR_ROOT = "/tsmmount/file_restore/";

	private final Properties settings;
	private final File store;
	private final String node;
	private final String password;
	private final Catalog catalog;
	private final ServerSocket verbs;
	private final HttpServer http;
	private final File dsmInfo;
	private final Map<Integer, Mount> mounts = new TreeMap<>();
	private final Map<String, String> instantVms = new TreeMap<>();
	private int lastMountId;
	private Date lastSignOn;

	/** A file restore mount of a virtual machine backup. */
	private static class Mount {

		int id;
		Catalog.Row backup;
		String user;
		Date start;
		String os;
	}

	/** A path on a file restore mount: the volume's folder and the file in it. */
	private static class FlrPath {

		File root;
		File file;
	}

	/** A VerbDiCorrTableEntry that carries one local file system (positions as in its class). */
	private static class CorrEntry extends VerbDiCorrTableEntry {

		CorrEntry(String nodeName, String fs, String type, long capacity, long occupancy, boolean remote) {
			((VChar) elementList.getElement(1)).setString(nodeName);
			((VChar) elementList.getElement(2)).setString(fs);
			((VChar) elementList.getElement(5)).setString(type);
			((OneByteInt) elementList.getElement(7)).setInt(File.separatorChar);
			((FourByteInt) elementList.getElement(11)).setInt((int) (occupancy >>> 32));
			((FourByteInt) elementList.getElement(12)).setInt((int) occupancy);
			((FourByteInt) elementList.getElement(13)).setInt((int) (capacity >>> 32));
			((FourByteInt) elementList.getElement(14)).setInt((int) capacity);
			((OneByteInt) elementList.getElement(16)).setInt(remote ? 1 : 0);
			((OneByteInt) elementList.getElement(18)).setInt(1);
			((OneByteInt) elementList.getElement(34)).setInt(File.separatorChar == '/' ? 1 : 0);
		}
	}

	private Agent(Properties settings) throws IOException {
		this.settings = settings;
		store = new File(settings.getProperty("store", "standin-store"));
		new File(store, "data").mkdirs();
		new File(store, "vms").mkdirs();
		new File(store, "vmbackups").mkdirs();
		node = settings.getProperty("node", "STANDIN").toUpperCase();
		password = settings.getProperty("password", "");
		catalog = new Catalog(store);
		verbs = new ServerSocket(Integer.parseInt(settings.getProperty("tcpport", "1501")));
		http = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("httpport", "1581"))), 0);
		http.createContext("/", this::page);
		http.start();
		Thread accept = new Thread(this::accept, "standin-agent");
		accept.setDaemon(true);
		accept.start();
		dsmInfo = new File(settings.getProperty("dsminfodir", "/var/log"), node + "_CAD_" + getHttpPort() + ".dsminfo");
		try (Writer w = new OutputStreamWriter(new FileOutputStream(dsmInfo), StandardCharsets.UTF_8)) {
			w.write("{\"node\":\"" + json(node) + "\",\"displayname\":\"Client Acceptor " + json(node) + "\",\"httpport\":"
					+ getHttpPort() + ",\"optfile\":\"" + json(settings.getProperty("optfile", "")) + "\"}\n");
		}
	}

	/** Starts an agent with the given settings (see the top of this file). */
	public static Agent start(Properties settings) throws IOException {
		return new Agent(settings);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getTcpPort() {
		return verbs.getLocalPort();
	}

	public File getDsmInfoFile() {
		return dsmInfo;
	}

	public void stop() {
		http.stop(0);
		try {
			verbs.close();
		} catch (IOException e) {
			error("close: " + e);
		}
		dsmInfo.delete();
	}

	/**
	 * Runs the agent until killed. Each argument is key=value or a properties file; system
	 * properties standin.agent.<key> come first.
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("standin.agent.")) {
				settings.setProperty(key.substring(14), System.getProperty(key));
			}
		}
		for (String arg : args) {
			if (arg.contains("=")) {
				settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				try (InputStream in = new FileInputStream(arg)) {
					settings.load(in);
				}
				settings.setProperty("optfile", new File(arg).getAbsolutePath());
			}
		}
		Agent agent = start(settings);
		Runtime.getRuntime().addShutdownHook(new Thread(agent::stop));
		System.out.println("Stand-in client agent of node " + agent.node + ": HTTP port " + agent.getHttpPort()
				+ ", TCP port " + agent.getTcpPort() + ", store " + agent.store.getAbsolutePath());
		Thread.currentThread().join();
	}

	private void page(HttpExchange exchange) throws IOException {
		byte[] body = ("<HTML><HEAD><TITLE>Client Acceptor " + node + "</TITLE></HEAD><BODY>\n<PARAM NAME=tcpp VALUE=\""
				+ getTcpPort() + "\">\n</BODY></HTML>\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void accept() {
		while (!verbs.isClosed()) {
			try {
				Thread session = new Thread(new Conn(verbs.accept()), "standin-agent-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/** The error log: dsmerror.log in the client's log folder $DSM_LOG, else in the store. */
	private File errorLog() {
		return new File(System.getenv("DSM_LOG") == null ? store.getPath() : System.getenv("DSM_LOG"), "dsmerror.log");
	}

	/** The values of the option's statements ("NAME value" lines) in the client's dsm.sys in $DSM_DIR. */
	private static List<String> sysOptions(String name) throws IOException {
		List<String> list = new ArrayList<>();
		File sys = System.getenv("DSM_DIR") == null ? null : new File(System.getenv("DSM_DIR"), "dsm.sys");
		for (String line : sys != null && sys.isFile() ? Files.readAllLines(sys.toPath()) : new ArrayList<String>()) {
			String[] words = line.trim().split("\\s+", 2);
			if (words.length == 2 && words[0].equalsIgnoreCase(name)) {
				list.add(words[1]);
			}
		}
		return list;
	}

	/** The EXCLUDE statements of dsm.sys, as patterns of whole paths. */
	private static List<Pattern> excludes() throws IOException {
		return sysOptions("EXCLUDE").stream().map(p -> glob(p, File.separatorChar == '\\')).collect(Collectors.toList());
	}

	private synchronized void error(String message) {
		errorLog().getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(errorLog(), true), StandardCharsets.UTF_8)) {
			w.write(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()) + " " + message + "\n");
		} catch (IOException e) {
			System.err.println(message);
		}
	}

	/** One session with a caller: reads its verbs and answers them. */
	private class Conn implements Runnable {

		private final Socket socket;
		private final BufferedInputStream in;
		private final BufferedOutputStream out;
		private final VerbHeader header = new VerbHeader(true, 0);
		private String sessionNode = node;
		private String signOnName = "";
		private byte[] challenge = new byte[0];
		private DccStatusBlock series = new DccStatusBlock();
		private List<Pattern> excluded = new ArrayList<>();

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				while (true) {
					header.parseHeader(in);
					answer();
					out.flush();
				}
			} catch (IOException e) {
				// the caller closed the session
			} catch (RuntimeException e) {
				error("session ended: " + e);
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					error("close: " + e);
				}
			}
		}

		private <V extends Verb> V read(V verb) throws IOException {
			verb.setVerb(in, header.getLength(), 0);
			return verb;
		}

		private void send(Verb verb) throws IOException {
			out.write(verb.getVerb(0));
		}

		/** Asks the caller whether to go on; false when it cancels. */
		private boolean goOn() throws IOException {
			send(new VerbDiConfirm());
			out.flush();
			header.parseHeader(in);
			return read(new VerbDiResponse((short) 0)).getInt("response") != 2;
		}

		private void answer() throws IOException {
			switch (header.getVerbCode()) {
			case 65792:
				signOn(read(new VerbDiSignOn("", "", "", (byte) 0)));
				break;
			case 66048:
				send(read(new VerbDiPing()));
				break;
			case 81920:
				signOnAuth(read(new VerbDiSignOnAuthEx(new byte[0], new byte[0], false)));
				break;
			case 122704:
				authVm(read(new VerbDiAuthVMForFLR("", "", new byte[0], false, "", "")));
				break;
			case 102912:
				String name = read(new VerbDiReadOption("")).getElement("name").toString();
				String value = settings.getProperty("option." + name.toUpperCase(), sysOptions(name).stream().findFirst().orElse(null));
				send(new VerbDiReadOptionResp(new imReadOptionRespRet(name, value == null ? "" : value,
						value == null ? 99 : value.matches("\\d+") ? 0 : 2)));
				break;
			case 74496:
				read(new VerbDiBeginBackup());
				series = new DccStatusBlock();
				send(new VerbDiBeginBackupResp());
				break;
			case 71424:
				read(new VerbDiBeginRestore());
				send(new VerbDiBeginRestoreResp(null));
				break;
			case 68352:
				read(new VerbDiBeginTxn());
				header.parseHeader(in);
				int rc = transaction();
				VerbDiEndTxn end = new VerbDiEndTxn(null);
				set(end, "rc", rc);
				send(end);
				break;
			default:
				new DataInputStream(in).readFully(new byte[header.getLength()]);
				error("unknown verb " + header.getVerbCode());
			}
		}

		/** Answers the request of a transaction; returns the transaction's result code. */
		private int transaction() throws IOException {
			switch (header.getVerbCode()) {
			case 70400:
				imBackQryIn backQuery = new imBackQryIn();
				read(new VerbDiBackQry(backQuery, (short) 0));
				return backQuery(backQuery);
			case 69376:
				imArchQryIn archQuery = new imArchQryIn();
				return archQuery(archQuery, read(new VerbDiArchQry(archQuery, "", (short) 0)).getElement("nodeName").toString());
			case 69888:
				imArchDescQryIn descQuery = new imArchDescQryIn();
				return archDescQuery(descQuery,
						read(new VerbDiArchDescQry("", "", (short) 0, descQuery)).getElement("nodeName").toString());
			case 70912:
				return fileSystems(read(new VerbDiGetCorrTable((byte) 0, "", (short) 0, "", (short) 0, 0)).getInt("fsQueryType") == 2);
			case 73216:
				imDirEntriesIn dirQuery = new imDirEntriesIn();
				read(new VerbDiGetDirEntries(dirQuery, (short) 0));
				return dirEntries(dirQuery);
			case 73984:
				imSearchLocalFS search = new imSearchLocalFS();
				read(new VerbDiSearchLocalFS(search));
				Pattern pattern = glob(search.pattern.substring(1), File.separatorChar == '\\');
				int[] hits = { 0 };
				return search(search, pattern, local(search.fs, trim(search.startdir), ""), hits);
			case 75008:
				imBackupIn backup = new imBackupIn();
				read(new VerbDiBackup(backup, (short) 0));
				int rc = backup.backupType >= 47 ? vmBackup(backup) : backup(backup);
				if (backup.finished) {
					series = new DccStatusBlock();
				}
				return rc;
			case 71936:
				return restore();
			case 122384:
				return queryVms(read(new VerbDiQueryVMInfo(true, (byte) 0, "")));
			case 122480:
				String vm = read(new VerbDiQueryVMInstantInfo("", "")).getElement("vmName").toString();
				synchronized (instantVms) {
					for (Map.Entry<String, String> e : instantVms.entrySet()) {
						if (vm.isEmpty() || vm.equalsIgnoreCase(e.getKey())) {
							DcgVMNode n = new DcgVMNode();
							n.vmHostName = host();
							n.vmDisplayName = e.getKey();
							n.vmName = e.getValue();
							n.restoreType = "InstantAccess";
							VerbDiQueryVMInstantInfoResp v = new VerbDiQueryVMInstantInfoResp(null);
							v.setElements(n);
							send(v);
						}
					}
				}
				return 0;
			case 122672:
				VerbDiQueryFLR query = read(new VerbDiQueryFLR("", "", 0));
				return queryMounts(query.getElement("vmName").toString(), query.getElement("dcNodeName").toString());
			case 122736:
				VerbDiFLRGetDirEntries dir = read(new VerbDiFLRGetDirEntries(false, "", "", "", "", new byte[0], 0, "", "", "", ""));
				return flrDirEntries(flrPath(dir.getElement("fs").toString() + dir.getElement("hl"), dir.getInt("mountId")));
			case 122800:
				return vmVolumes(read(new VerbDiGetVmVolumes("")).getElement("hostName").toString());
			default:
				new DataInputStream(in).readFully(new byte[header.getLength()]);
				error("unknown request " + header.getVerbCode());
				return 109;
			}
		}

		/** Signs a session on: a file restore session as the agent's node, others with node and password. */
		private void signOn(VerbDiSignOn v) throws IOException {
			String login = v.getElement("loginId").toString();
			String asNode = v.getElement("asNodeName").toString();
			boolean flr = v.getInt("kind") == 1;
			boolean ok = flr || login.equalsIgnoreCase(node) && v.getElement("password").toString().equals(password);
			sessionNode = (flr || login.isEmpty() ? asNode.isEmpty() ? node : asNode : login).toUpperCase();
			set(v, "resultCode", ok ? 0 : 137);
			set(v, "serverPlatform", System.getProperty("os.name"));
			set(v, "serverName", settings.getProperty("servername", "STANDIN"));
			set(v, "nodeName", sessionNode);
			set(v, "dirDelimiter", (int) File.separatorChar);
			set(v, "caseInsensitive", File.separatorChar == '\\' ? 1 : 0);
			send(v);
		}

		/** Message 1 (name) gets a challenge; message 3 (challenge, password) gets the result. */
		private void signOnAuth(VerbDiSignOnAuthEx v) throws IOException {
			String key = new String(v.getContent("key"), StandardCharsets.UTF_8);
			if (challenge.length == 0) {
				signOnName = key;
				challenge = new byte[16];
				new SecureRandom().nextBytes(challenge);
				((VChar) v.getElement("authMsgNode")).setContent(challenge);
				send(v);
				return;
			}
			boolean ok = Arrays.equals(challenge, v.getContent("authMsgNode")) && key.equals(password)
					&& (signOnName.equalsIgnoreCase(node) || signOnName.equalsIgnoreCase(settings.getProperty("admin", node)));
			challenge = new byte[0];
			VerbDiAuthResultEx result = new VerbDiAuthResultEx(null);
			set(result, "resultCodeNode", ok ? 0 : 137);
			set(result, "resultCodeUserid", ok ? 0 : 137);
			set(result, "lastAccessNode", lastSignOn);
			set(result, "lastAccessUserid", lastSignOn);
			lastSignOn = ok ? new Date() : lastSignOn;
			send(result);
		}

		/** A user of a virtual machine with backups: the machine's OS, node and this agent as mount proxy. */
		private void authVm(VerbDiAuthVMForFLR v) throws IOException {
			String vm = v.getElement("vmName").toString();
			List<Catalog.Row> backups = catalog.select(r -> r.fs.equalsIgnoreCase(VMFS + vm));
			int rc = backups.isEmpty() ? 124
					: new String(v.getContent("password"), StandardCharsets.UTF_8).equals(settings.getProperty("vmpassword", password))
							? 0 : 6516;
			imAuthVMForFLRRespRet ret = new imAuthVMForFLRRespRet();
			if (rc == 0) {
				Catalog.Row last = backups.get(backups.size() - 1);
				ret.vmName = last.ll;
				ret.vmOsType = os(backupDir(last.id));
				ret.dcNodeName = last.node;
				ret.lnxMpNodeName = node;
				ret.lnxMpIP = socket.getLocalAddress().getHostAddress();
				ret.lnxMpPort = Integer.toString(getTcpPort());
			}
			VerbDiAuthVMForFLRResp resp = new VerbDiAuthVMForFLRResp(null);
			set(resp, "resultCode", rc);
			resp.setElements(ret);
			send(resp);
		}

		/** File spaces, virtual machine backups or objects of a node's backups. */
		private int backQuery(imBackQryIn q) throws IOException {
			String qNode = q.nodeName == null || q.nodeName.isEmpty() ? sessionNode : q.nodeName.toUpperCase();
			boolean vms = q.objType == 20;
			if ("NODETAIL_FSONLY".equals(q.requestToken)) {
				Map<String, Catalog.Row> spaces = new TreeMap<>();
				for (Catalog.Row r : catalog.select(r -> r.node.equals(qNode) && r.fs.startsWith(VMFS) == vms)) {
					spaces.putIfAbsent(r.fs, r);
				}
				for (Catalog.Row r : spaces.values()) {
					imBackQryRet ret = new imBackQryRet();
					ret.fsName = iso(r.fs);
					ret.fsID = (short) r.fsId;
					ret.displayStr = iso(vms ? "VMFULL" : fsType(r.fs));
					send(backQueryResp(ret, q));
				}
				return 0;
			}
			boolean ignoreCase = !q.bIsFSCaseSensitive;
			Pattern fs = glob(vms || "*".equals(q.fsName) ? "*" : utf(q.fsName), ignoreCase);
			Pattern hl = glob(vms ? "*" : trim(utf(q.hl)), ignoreCase);
			Pattern ll = glob(utf(q.ll), ignoreCase);
			List<Catalog.Row> rows = catalog.select(r -> r.kind.equals("B") && r.node.equals(qNode) && r.fs.startsWith(VMFS) == vms
					&& fs.matcher(r.fs).matches() && hl.matcher(r.hl).matches() && ll.matcher(r.ll).matches()
					&& (q.objState == 1 ? r.isActive() : q.objState != 2 || !r.isActive()));
			if (!vms) {
				// by object, the versions of each together and the latest first
				rows.sort(Comparator.comparing((Catalog.Row r) -> r.fs).thenComparing(r -> r.hl).thenComparing(r -> r.ll)
						.thenComparingLong(r -> -r.id));
			}
			for (Catalog.Row r : rows) {
				imBackQryRet ret = new imBackQryRet();
				ret.fsName = iso(r.fs);
				ret.fsID = (short) r.fsId;
				ret.hl = iso(r.hl);
				ret.ll = iso(r.ll);
				ret.objType = (short) (r.isDir() ? 2 : 1);
				ret.objState = r.isActive() ? 1 : 2;
				ret.versIdHi = (int) (r.id >>> 32);
				ret.versIdLo = (int) r.id;
				ret.fileSizeHi = (int) (r.size >>> 32);
				ret.fileSizeLo = (int) r.size;
				ret.insDate = r.insDate;
				ret.backupDate = r.insDate;
				ret.mcName = "DEFAULT";
				ret.nodeName = r.node;
				ret.objInfo = new byte[32];
				if (vms) {
					Properties kind = backupKind(r.id);
					VmObjInfo info = new VmObjInfo();
					info.vmInfoBackupOrigin = 1;
					info.vmInfoBackupsSinceFull = Integer.parseInt(kind.getProperty("sinceFull"));
					info.vmNumVMDKsForVM = Integer.parseInt(kind.getProperty("disks"));
					info.vmTotalIncrementalSize = r.size;
					ret.objInfo = info.getBytes();
					ret.vmNumDisks = info.vmNumVMDKsForVM;
					ret.requestToken = Long.toString(r.id);
					ret.displayStr = String.join("\\", "", "1", "", "", "", "", r.ll, host(), Long.toString(r.size),
							UUID.nameUUIDFromBytes(r.ll.getBytes(StandardCharsets.UTF_8)).toString(),
							"true".equals(kind.getProperty("full")) ? "FULL" : "INCREMENTAL");
				}
				send(backQueryResp(ret, q));
			}
			return 0;
		}

		private VerbDiBackQryResp backQueryResp(imBackQryRet ret, imBackQryIn q) {
			ret.sysObjType = q.sysObjType;
			VerbDiBackQryResp resp = new VerbDiBackQryResp();
			resp.setElements(ret);
			return resp;
		}

		private int archQuery(imArchQryIn q, String nodeName) throws IOException {
			boolean ignoreCase = !q.bIsFSCaseSensitive;
			Pattern descr = glob(q.descr == null ? "*" : q.descr, false);
			Pattern hl = glob(trim(utf(q.hl)), ignoreCase);
			Pattern ll = glob(utf(q.ll), ignoreCase);
			for (Catalog.Row r : catalog.select(r -> r.kind.equals("A") && r.node.equalsIgnoreCase(nodeName)
					&& (q.fsID == 0 || r.fsId == q.fsID) && descr.matcher(r.descr).matches() && hl.matcher(r.hl).matches()
					&& ll.matcher(r.ll).matches() && !r.insDate.before(q.insDateLowerBound) && !r.insDate.after(q.insDateUpperBound))) {
				imArchQryRet ret = new imArchQryRet();
				ret.descr = iso(r.descr);
				ret.hl = iso(r.hl);
				ret.ll = iso(r.ll);
				ret.fsID = (short) r.fsId;
				ret.objType = r.isDir() ? 2 : 1;
				ret.versIdHi = (int) (r.id >>> 32);
				ret.versIdLo = (int) r.id;
				ret.fileSizeHi = (int) (r.size >>> 32);
				ret.fileSizeLo = (int) r.size;
				ret.insDate = r.insDate;
				ret.objInfo = new byte[32];
				VerbDiArchQryResp resp = new VerbDiArchQryResp();
				resp.setElements(ret);
				send(resp);
			}
			return 0;
		}

		/**
		 * Every description ("*"), or the file spaces of one description, with their first archive
		 * date; the caller confirms each one, and a cancel ends the query with 101.
		 */
		private int archDescQuery(imArchDescQryIn q, String nodeName) throws IOException {
			boolean all = "*".equals(q.descr);
			Map<String, imArchDescQryRet> found = new TreeMap<>();
			for (Catalog.Row r : catalog.select(r -> r.kind.equals("A") && r.node.equalsIgnoreCase(nodeName)
					&& (all || r.descr.equals(q.descr)))) {
				imArchDescQryRet ret = found.computeIfAbsent(all ? r.descr : r.fs, k -> new imArchDescQryRet());
				ret.descr = r.descr;
				ret.fsName = all ? "" : r.fs;
				ret.fsID = (short) (all ? 0 : r.fsId);
				ret.insDate = ret.insDate == null || r.insDate.before(ret.insDate) ? r.insDate : ret.insDate;
			}
			for (imArchDescQryRet ret : found.values()) {
				VerbDiArchDescQryResp resp = new VerbDiArchDescQryResp();
				resp.setElements(ret);
				send(resp);
				if (!goOn()) {
					return 101;
				}
			}
			return 0;
		}

		private int fileSystems(boolean network) throws IOException {
			for (String[] fs : localFileSystems()) {
				boolean remote = fs[1].matches("nfs.*|cifs|smb.*");
				if (remote == network) {
					File root = new File(fs[0]);
					send(new CorrEntry(sessionNode, fs[0], fs[1], root.getTotalSpace(), root.getTotalSpace() - root.getFreeSpace(),
							remote));
				}
			}
			return 0;
		}

		private int dirEntries(imDirEntriesIn q) throws IOException {
			String hl = trim(q.hl);
			File[] children = local(q.fs, hl, "").listFiles();
			if (children == null) {
				return 115;
			}
			Arrays.sort(children);
			for (File child : children) {
				if (!(q.dirsOnly && !child.isDirectory() || q.filesOnly && child.isDirectory())) {
					send(dirEntry(q.fs, hl, child));
				}
			}
			return 0;
		}

		private VerbDiDirEntryResp dirEntry(String fs, String hl, File file) {
			imDirEntriesRet ret = new imDirEntriesRet();
			ret.fs = iso(fs);
			ret.hl = iso(hl);
			ret.ll = iso(File.separator + file.getName());
			String[] inside = file.list();
			ret.dirEmpty = inside != null && inside.length == 0;
			ret.retAttrib = new Attrib();
			ret.retAttrib.type = (file.isDirectory() ? 2 : 1) | (Files.isSymbolicLink(file.toPath()) ? 0x10 : 0);
			ret.retAttrib.fileSize = file.length();
			ret.retAttrib.fileModified = new Date(file.lastModified());
			ret.retAttrib.objInfo = new byte[32];
			VerbDiDirEntryResp resp = new VerbDiDirEntryResp();
			resp.setElements(ret);
			return resp;
		}

		/** Searches dir; 121 when done, 720 at the result limit, 101 when canceled. */
		private int search(imSearchLocalFS q, Pattern pattern, File dir, int[] hits) throws IOException {
			File[] children = dir.listFiles();
			Arrays.sort(children == null ? new File[0] : children);
			for (File child : children == null ? new File[0] : children) {
				if (pattern.matcher(child.getName()).matches() && !(q.filesOnly && child.isDirectory())
						&& !(q.dirsOnly && !child.isDirectory()) && (q.searchMask != 1
								|| child.lastModified() >= q.searchDate1.getTime() && child.lastModified() <= q.searchDate2.getTime())) {
					send(dirEntry(q.fs, inside(q.fs, dir), child));
					if (++hits[0] >= q.maxSearchResults && q.maxSearchResults > 0) {
						return 720;
					}
					if (hits[0] % Math.max(q.confirms, 1) == 0 && !goOn()) {
						return 101;
					}
				}
				if (q.traverseSubdirs && child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
					int rc = search(q, pattern, child, hits);
					if (rc != 121) {
						return rc;
					}
				}
			}
			return 121;
		}

		/** Backs up or archives a file, or a directory with its content. */
		private int backup(imBackupIn b) throws IOException {
			String fs = utf(b.fs);
			String hl = trim(utf(b.hl));
			String ll = utf(b.ll);
			String nodeName = (b.node == null || b.node.isEmpty() ? sessionNode : b.node).toUpperCase();
			String descr = b.backupType != 4 ? ""
					: b.archDescription.isEmpty() ? "Archive Date: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
							: b.archDescription;
			File file = b.objectType == 2 ? local(fs, hl, "") : local(fs, hl, ll);
			excluded = b.backupType == 4 ? new ArrayList<>() : excludes();
			if (!file.exists()) {
				series.objectsFailed++;
				backupFailed(2, b.fs, b.hl, b.ll);
				error("Error processing '" + file + "': file not found");
				stats(series, null);
				return 0;
			}
			return backupTree(file, fs, nodeName, b, descr, b.objectType == 2 && ll.endsWith("*")) ? 0 : 101;
		}

		/**
		 * Backs up file, and with content what is in it (its subdirectories when included). Special
		 * files are left out; a backup (not an archive) skips what its active version still matches.
		 */
		private boolean backupTree(File file, String fs, String nodeName, imBackupIn b, String descr, boolean content)
				throws IOException {
			if (!file.isDirectory() && !file.isFile()) {
				return true;
			}
			if (!goOn()) {
				return false;
			}
			String kind = b.backupType == 4 ? "A" : "B";
			String hl = inside(fs, file.getParentFile());
			String ll = File.separator + file.getName();
			if (file.isFile() && excluded.stream().anyMatch(p -> p.matcher(file.getPath()).matches())) {
				backupFailed(185, iso(fs), iso(hl), iso(ll));
				return true;
			}
			List<Catalog.Row> active = catalog.select(r -> r.kind.equals("B") && r.isActive() && r.node.equals(nodeName)
					&& r.fs.equals(fs) && r.hl.equals(hl) && r.ll.equals(ll));
			series.objectsExamined++;
			series.totalBytesInspected += file.isDirectory() ? 0 : file.length();
			boolean unchanged = kind.equals("B") && !active.isEmpty() && (file.isDirectory() || b.backupType != 2
					&& active.get(0).size == file.length() && file.lastModified() < active.get(0).insDate.getTime() + 1000);
			try {
				if (!unchanged && file.isDirectory()) {
					catalog.add(kind, nodeName, fs, hl, ll, "DIR", 0, descr);
					series.objectsCompleted++;
				} else if (!unchanged) {
					// Backed-up content lands in the store's data folder on this host, whereas the
					// real client sends it over the session to its server; the temp-file copy
					// followed by a move means a failed copy adds no catalog row for it.
					File temp = new File(store, "data/new-" + Thread.currentThread().getId());
					Files.copy(file.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
					Catalog.Row r = catalog.add(kind, nodeName, fs, hl, ll, "FILE", temp.length(), descr);
					Files.move(temp.toPath(), data(r.id).toPath(), StandardCopyOption.REPLACE_EXISTING);
					series.objectsCompleted++;
					series.totalBytes += r.size;
				}
			} catch (IOException e) {
				series.objectsFailed++;
				backupFailed(2, iso(fs), iso(hl), iso(ll));
				error("backup of " + file + ": " + e);
			}
			stats(series, stat(fs, hl, ll, file.length(), ""));
			File[] children = content ? file.listFiles() : null;
			Arrays.sort(children == null ? new File[0] : children);
			for (File child : children == null ? new File[0] : children) {
				if (!backupTree(child, fs, nodeName, b, descr, b.isSubdirsIncluded && !Files.isSymbolicLink(child.toPath()))) {
					return false;
				}
			}
			return true;
		}

		private void backupFailed(int rc, String fs, String hl, String ll) throws IOException {
			rCallBackData d = new rCallBackData();
			d.fs = fs;
			d.hl = hl;
			d.ll = ll;
			VerbDiBackupResp resp = new VerbDiBackupResp(null);
			set(resp, "resultCode", rc);
			resp.setElements(d);
			send(resp);
		}

		/**
		 * Backs up a machine of vms/ as a new version in file space \VMFULL-<name> of the node; the
		 * name TAGSCHEDULE backs up the machines tagged with the -TAGSCHEDULE=<tag> of vmOptOverride.
		 */
		private int vmBackup(imBackupIn b) throws IOException {
			String vm = b.fs;
			int at = b.vmOptOverride.indexOf("-TAGSCHEDULE=");
			if ("TAGSCHEDULE".equals(vm) && at >= 0) {
				String tag = b.vmOptOverride.substring(at + 13).trim();
				List<String> tagged = new ArrayList<>();
				for (File machine : new File(store, "vms").listFiles(File::isDirectory)) {
					File tags = new File(store, "vms/" + machine.getName() + ".tags");
					if (tags.isFile() && Files.readAllLines(tags.toPath()).stream().map(String::trim).anyMatch(tag::equals)) {
						tagged.add(machine.getName());
					}
				}
				Collections.sort(tagged);
				int rc = 0;
				for (int i = 0; i < tagged.size() && rc == 0; i++) {
					b.fs = b.ll = tagged.get(i);
					rc = vmBackup(b);
				}
				if (!tagged.isEmpty()) {
					return rc;
				}
			}
			String nodeName = (b.node == null || b.node.isEmpty() ? sessionNode : b.node).toUpperCase();
			File machine = new File(store, "vms/" + vm);
			if (!goOn()) {
				return 101;
			}
			if (!machine.isDirectory()) {
				series.objectsFailed++;
				series.lastErrMsg = "No virtual machine " + vm;
				backupFailed("TAGSCHEDULE".equals(vm) ? 6500 : 7107, b.fs, b.hl, b.ll);
				stats(series, null);
				return 0;
			}
			List<Catalog.Row> earlier = catalog.select(r -> r.node.equals(nodeName) && r.fs.equals(VMFS + vm));
			boolean full = b.backupType == 47 || b.backupType == 53 || earlier.isEmpty();
			File temp = new File(store, "vmbackups/new-" + Thread.currentThread().getId());
			delete(temp);
			// In this stub an incremental backup still copies the machine's whole folder, and only
			// the "full" property marks it incremental; the real client reads the machine's disks
			// through the hypervisor and sends just the changed blocks for an incremental.
			long bytes = copyTree(machine, temp);
			Catalog.Row r = catalog.add("B", nodeName, VMFS + vm, "\\FULL", vm, "FILE", bytes, "");
			Files.move(temp.toPath(), backupDir(r.id).toPath());
			Properties kind = new Properties();
			kind.setProperty("full", Boolean.toString(full));
			kind.setProperty("hypervisor", b.backupType < 53 ? "vmware" : "hyperv");
			kind.setProperty("sinceFull", full || earlier.isEmpty() ? "0"
					: Integer.toString(Integer.parseInt(backupKind(earlier.get(earlier.size() - 1).id).getProperty("sinceFull")) + 1));
			kind.setProperty("disks", Integer.toString(volumes(machine).size()));
			try (OutputStream o = new FileOutputStream(new File(store, "vmbackups/" + r.id + ".properties"))) {
				kind.store(o, null);
			}
			series.objectsExamined++;
			series.objectsCompleted++;
			series.totalBytesInspected += bytes;
			series.totalBytes += bytes;
			stats(series, stat(VMFS + vm, "\\FULL", vm, bytes, "Backup of virtual machine " + vm + " completed: " + bytes + " bytes"));
			return 0;
		}

		/** Reads the restores of the transaction up to the one marked finished and carries them out. */
		private int restore() throws IOException {
			List<imRestoreIn> list = new ArrayList<>();
			while (true) {
				imRestoreIn r = new imRestoreIn();
				read(new VerbDiRestore(r, (short) 0));
				list.add(r);
				if (r.finished) {
					break;
				}
				header.parseHeader(in);
			}
			imRestoreIn first = list.get(0);
			switch (first.restoreType) {
			case 46:
				return mount(first);
			case 47:
				long id = versionId(first);
				boolean removed;
				synchronized (mounts) {
					removed = mounts.values().removeIf(m -> m.id == first.vmMountId || first.vmMountId == 0 && m.backup.id == id);
				}
				stats(new DccStatusBlock(), progress());
				return removed ? 0 : 115;
			case 52:
				FlrPath where = flrPath(first.fs + first.hl, first.vmMountId);
				return where == null ? 115
						: flrSearch(where.root, where.file, glob(first.ll.substring(1), false), first.fs, new DccStatusBlock()) ? 0 : 101;
			case 36:
			case 43:
			case 44:
			case 48:
				return vmRestore(first);
			case 51:
				return flrRestore(list);
			default:
				return fileRestore(list);
			}
		}

		/** Restores or retrieves files, directories (their content) or whole file spaces. */
		private int fileRestore(List<imRestoreIn> list) throws IOException {
			DccStatusBlock s = new DccStatusBlock();
			for (imRestoreIn r : list) {
				String fs = utf(r.fs);
				String hl = trim(utf(r.hl));
				String dest = utf(r.destination);
				String kind = r.restoreType == 3 ? "A" : "B";
				Date pit = r.pitDate == null || r.pitDate.getTime() == Long.MIN_VALUE ? null : r.pitDate;
				long id = versionId(r);
				boolean one = r.dsmObjectType == 1;
				String base = one ? hl : r.dsmObjectType == 4 ? "" : hl.substring(0, Math.max(hl.lastIndexOf(File.separatorChar), 0));
				List<Catalog.Row> rows = catalog.select(x -> x.kind.equals(kind) && x.node.equalsIgnoreCase(r.nodeName) && x.fs.equals(fs)
						&& (one ? x.id == id
								: (x.hl.equals(hl) || r.procSubDirs == 1 && x.hl.startsWith(hl + File.separator) || hl.isEmpty())
										&& (kind.equals("A") ? x.descr.equals(r.description)
												: pit == null ? x.isActive()
														: !x.insDate.after(pit) && (x.deactDate == null || x.deactDate.after(pit)))));
				if (rows.isEmpty()) {
					s.objectsFailed++;
					restoreFailed(2, r.fs, r.hl, r.ll, 0);
				}
				for (Catalog.Row x : rows) {
					// Restored content is read back from the store's data folder by object id, not
					// fetched from a server as the real client does.
					File target = dest.isEmpty() ? local(fs, x.hl, x.ll) : new File(dest, (x.hl + x.ll).substring(base.length()));
					if (x.isDir()) {
						target.mkdirs();
					} else if (!restoreFile(data(x.id), target, r.replaceFile == 4, s, stat(fs, x.hl, x.ll, x.size, ""),
							iso(fs), iso(x.hl), iso(x.ll))) {
						return 101;
					}
				}
			}
			return 0;
		}

		/** Copies one file with statistics and a response on failure; false when canceled. */
		private boolean restoreFile(File source, File target, boolean replace, DccStatusBlock s, DccMiniStat stat, String fs,
				String hl, String ll) throws IOException {
			if (!goOn()) {
				return false;
			}
			s.objectsExamined++;
			s.totalBytesInspected += source.length();
			if (target.exists() && !replace) {
				s.objectsSkipped++;
			} else {
				try {
					target.getParentFile().mkdirs();
					Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					s.objectsCompleted++;
					s.totalBytes += source.length();
				} catch (IOException e) {
					s.objectsFailed++;
					restoreFailed(2, fs, hl, ll, source.length());
					error("restore of " + target + ": " + e);
				}
			}
			stats(s, stat);
			return true;
		}

		private void restoreFailed(int rc, String fs, String hl, String ll, long size) throws IOException {
			rCallBackData d = new rCallBackData();
			d.destFS = fs;
			d.destHL = hl;
			d.destLL = ll;
			d.destFileSizeHi = (int) (size >>> 32);
			d.destFileSizeLo = (int) size;
			VerbDiRestoreResp resp = new VerbDiRestoreResp();
			set(resp, "resultCode", rc);
			resp.setElements(d);
			send(resp);
		}

		/** Restores a machine backup into vms/ (under its new name), or removes an instant access one. */
		private int vmRestore(imRestoreIn r) throws IOException {
			long id = versionId(r);
			List<Catalog.Row> rows = catalog.select(x -> x.id == id && x.fs.startsWith(VMFS));
			if (!goOn()) {
				return 101;
			}
			DccStatusBlock s = new DccStatusBlock();
			String name = rows.isEmpty() || !r.vmName.isEmpty() ? r.vmName : rows.get(0).ll;
			File machine = new File(store, "vms/" + name);
			String original;
			synchronized (instantVms) {
				original = r.restoreType == 44 ? instantVms.remove(name) : null;
			}
			if (rows.isEmpty() || r.restoreType == 44 && original == null) {
				s.objectsFailed++;
				restoreFailed(124, r.fs, r.hl, r.ll, 0);
			} else if (r.restoreType == 44) {
				delete(machine);
				s.objectsCompleted++;
			} else {
				// Every restore type handled here, instant access (43) included, makes a full
				// folder copy into vms/; the real client's instant access runs the machine from
				// the backup storage without first copying it.
				delete(machine);
				s.totalBytes = copyTree(backupDir(id), machine);
				s.objectsCompleted++;
				if (r.restoreType == 43) {
					synchronized (instantVms) {
						instantVms.put(name, rows.get(0).ll);
					}
				}
			}
			stats(s, stat(r.fs, r.hl, name, s.totalBytes, s.objectsCompleted == 0 ? ""
					: r.restoreType == 44 ? "Instant access machine " + name + " removed"
							: "Restore of virtual machine " + name + " completed: " + s.totalBytes + " bytes"));
			return 0;
		}

		private int mount(imRestoreIn r) throws IOException {
			long id = versionId(r);
			List<Catalog.Row> rows = catalog.select(x -> x.id == id && x.fs.startsWith(VMFS));
			if (rows.isEmpty()) {
				return 6841;
			}
			Mount m = new Mount();
			m.backup = rows.get(0);
			m.user = r.vmMountUser;
			m.start = new Date();
			m.os = os(backupDir(id));
			// No file system is mounted in this stub: the mount is only an entry in this map, lost
			// when the agent stops, and flrPath maps its paths onto the backup's folder copy,
			// unlike the real client, which attaches the backed-up disks and mounts their volumes.
			synchronized (mounts) {
				m.id = ++lastMountId;
				mounts.put(m.id, m);
			}
			stats(new DccStatusBlock(), progress());
			return 0;
		}

		private int queryMounts(String vm, String dcNode) throws IOException {
			List<Mount> list;
			synchronized (mounts) {
				list = new ArrayList<>(mounts.values());
			}
			for (Mount m : list) {
				if ((vm.isEmpty() || vm.equalsIgnoreCase(m.backup.ll)) && (dcNode.isEmpty() || dcNode.equalsIgnoreCase(m.backup.node))) {
					MountData d = new MountData();
					d.uiMountID = m.id;
					d.uiBackupID = m.backup.id;
					d.vmName = m.backup.ll;
					d.vmOsType = m.os;
					d.dcNodeName = m.backup.node;
					d.mountUser = m.user;
					d.mountType = "FILERESTORE";
					d.isMultipleMountsAllowed = 1;
					d.dateSnapShot = m.backup.insDate;
					d.dateStart = m.start;
					VerbDiQueryFLRResp resp = new VerbDiQueryFLRResp(null);
					resp.setElements(d);
					send(resp);
					for (String volume : volumes(backupDir(m.backup.id))) {
						MountedVolumeData v = new MountedVolumeData();
						v.name = m.os.equals("LINUX") ? FLR_ROOT + d.vmName + "/" + m.id + "/" + volume
								: "C:" + (FLR_ROOT + d.vmName + "/" + m.id + "/" + volume).replace('/', '\\');
						v.originalMountPoint = volume.equals("0") ? "/" : volume;
						v.status = "mounted";
						VerbDiQueryFLRMountPointResp point = new VerbDiQueryFLRMountPointResp(null);
						point.setElements(v);
						send(point);
					}
				}
			}
			return 0;
		}

		private int flrDirEntries(FlrPath p) throws IOException {
			File[] children = p == null ? null : p.file.listFiles();
			if (children == null) {
				return 115;
			}
			Arrays.sort(children);
			for (File child : children) {
				imFLRGetDirEntriesRespRet e = new imFLRGetDirEntriesRespRet();
				e.name = child.getName();
				e.isDir = child.isDirectory() ? 1 : 0;
				e.fileSizeHi = (int) (child.length() >>> 32);
				e.fileSizeLo = (int) child.length();
				e.lastModifiedDate = new Date(child.lastModified());
				e.fileUser = owner(child)[0];
				e.fileGroup = owner(child)[1];
				VerbDiFLRGetDirEntriesResp resp = new VerbDiFLRGetDirEntriesResp(null);
				resp.setElements(e);
				send(resp);
			}
			return 0;
		}

		/** Restores mounted files or directories into the machine's folder (paths inside the machine). */
		private int flrRestore(List<imRestoreIn> list) throws IOException {
			DccStatusBlock s = new DccStatusBlock();
			for (imRestoreIn r : list) {
				FlrPath p = flrPath(r.fs + r.hl + (r.dsmObjectType == 2 ? "" : r.ll), r.vmMountId);
				File target = new File(new File(store, "vms/" + r.vmName), r.destination);
				if (p == null || !p.file.exists()) {
					s.objectsFailed++;
					restoreFailed(2, r.fs, r.hl, r.ll, 0);
					continue;
				}
				try (Stream<Path> walk = Files.walk(p.file.toPath())) {
					for (Path source : walk.sorted().collect(Collectors.toList())) {
						File to = r.dsmObjectType == 2 ? target.toPath().resolve(p.file.toPath().relativize(source)).toFile() : target;
						String rel = dirName(p.root, source.toFile().getParentFile());
						if (source.toFile().isDirectory()) {
							to.mkdirs();
						} else if (!restoreFile(source.toFile(), to, r.replaceFile == 4, s,
								stat(r.fs, rel, source.toFile().getName(), source.toFile().length(), ""), r.fs, rel,
								source.toFile().getName())) {
							return 101;
						}
					}
				}
			}
			return 0;
		}

		/** Reports each match below dir as a statistics verb; false when canceled. */
		private boolean flrSearch(File root, File dir, Pattern pattern, String fs, DccStatusBlock s) throws IOException {
			File[] children = dir.listFiles();
			Arrays.sort(children == null ? new File[0] : children);
			for (File child : children == null ? new File[0] : children) {
				s.objectsExamined++;
				if (pattern.matcher(child.getName()).matches()) {
					s.objectsCompleted++;
					String[] owner = owner(child);
					stats(s, stat(fs, dirName(root, dir), child.getName(), child.length(), "FLR|"
							+ FlrDateUtils.timeToISOFormat(new Date(child.lastModified())) + "|" + (child.isDirectory() ? 1 : 0) + "|"
							+ owner[0] + "|" + owner[1]));
					if (!goOn()) {
						return false;
					}
				}
				if (child.isDirectory() && !Files.isSymbolicLink(child.toPath()) && !flrSearch(root, child, pattern, fs, s)) {
					return false;
				}
			}
			return true;
		}

		/** The machines of vms/, or their data mover set-up (verify). */
		private int queryVms(VerbDiQueryVMInfo q) throws IOException {
			VerbDiQueryVMInfoResp resp = new VerbDiQueryVMInfoResp(null);
			if (q.getInt("verify") == 1) {
				imQueryVMInfoResp v = new imQueryVMInfoResp();
				File iscsi = new File("/etc/iscsi/initiatorname.iscsi");
				String initiator = iscsi.canRead() ? new String(Files.readAllBytes(iscsi.toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?s).*InitiatorName=(\\S*).*", "$1") : "";
				boolean linux = File.separatorChar == '/';
				v.errorLogLocationLnx = linux ? errorLog().getAbsolutePath() : "";
				v.dmComputerNameLnx = linux ? InetAddress.getLocalHost().getHostName() : "";
				v.dmPlatformLnx = linux ? System.getProperty("os.name") : "";
				v.dmverifyStatusLnx = linux ? "Running" : "";
				v.iscsiInitiatorNameLnx = initiator;
				v.iscsiStatusLnx = initiator.isEmpty() ? "Not installed" : "Running";
				v.iscsiRCLnx = initiator.isEmpty() ? 1 : 0;
				v.errorLogLocationWin = linux ? "" : errorLog().getAbsolutePath();
				v.dmComputerNameWin = linux ? "" : InetAddress.getLocalHost().getHostName();
				v.dmPlatformWin = linux ? "" : System.getProperty("os.name");
				resp.setElements(v);
				send(resp);
				return 0;
			}
			String vm = q.getElement("vmName").toString();
			File[] machines = new File(store, "vms").listFiles(File::isDirectory);
			Arrays.sort(machines == null ? new File[0] : machines);
			for (File machine : machines == null ? new File[0] : machines) {
				if (vm.isEmpty() || vm.equalsIgnoreCase(machine.getName())) {
					DcgVMNode n = new DcgVMNode();
					n.name = machine.getName();
					n.vmName = machine.getName();
					n.vmDisplayName = machine.getName();
					n.vmHostName = machine.getName();
					n.vmHostServer = host();
					n.vmID = UUID.nameUUIDFromBytes(machine.getName().getBytes(StandardCharsets.UTF_8)).toString();
					// The state is fixed: every machine folder is reported running, whereas the
					// real client reports the state that the hypervisor gives.
					n.status = "Running";
					n.guestOS = os(machine);
					resp.setElements(n);
					send(resp);
				}
			}
			return 0;
		}

		private int vmVolumes(String hostName) throws IOException {
			File machine = new File(store, "vms/" + hostName);
			if (!machine.isDirectory()) {
				return 115;
			}
			for (String volume : volumes(machine)) {
				imGetVmVolumesRespRet v = new imGetVmVolumesRespRet();
				v.mountPoint = volume.equals("0") ? "/" : "\\\\" + hostName + "\\" + volume + "$";
				v.originalMountPoint = volume.equals("0") ? "/" : volume + ":";
				VerbDiGetVmVolumesResp resp = new VerbDiGetVmVolumesResp(null);
				resp.setElements(v);
				send(resp);
			}
			return 0;
		}

		private void stats(DccStatusBlock s, DccMiniStat stat) throws IOException {
			s.miniStatList = new DFcgLinkedList(false);
			if (stat != null) {
				s.miniStatList.AddItem(stat);
			}
			VerbDiNewStats v = new VerbDiNewStats(null);
			v.setElements(s);
			send(v);
		}
	}

	/** A file restore path: a mount path, or with mountId a path inside the mounted machine. */
	private FlrPath flrPath(String path, int mountId) {
		String p = path.replace('\\', '/');
		int at = p.indexOf(FLR_ROOT);
		String[] parts = at < 0 ? null : p.substring(at + FLR_ROOT.length()).split("/", 4);
		boolean drive = p.length() > 1 && p.charAt(1) == ':';
		String volume = at >= 0 ? parts.length > 2 ? parts[2] : null : drive ? p.substring(0, 1) : "0";
		Mount m;
		synchronized (mounts) {
			m = mounts.get(at < 0 ? mountId : parts.length > 2 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : -1);
		}
		if (m == null) {
			return null;
		}
		FlrPath f = new FlrPath();
		f.root = volume.equals("0") ? backupDir(m.backup.id) : new File(backupDir(m.backup.id), volume);
		f.file = new File(f.root, at >= 0 ? parts.length > 3 ? parts[3] : "" : drive ? p.substring(2) : p);
		return f;
	}

	private File data(long id) {
		return new File(store, "data/" + id);
	}

	private File backupDir(long id) {
		return new File(store, "vmbackups/" + id);
	}

	private Properties backupKind(long id) throws IOException {
		Properties kind = new Properties();
		try (InputStream in = new FileInputStream(new File(store, "vmbackups/" + id + ".properties"))) {
			kind.load(in);
		}
		return kind;
	}

	/** The host of the virtual machines: option VMCHOST, else this host. */
	private String host() throws IOException {
		return settings.getProperty("option.VMCHOST", InetAddress.getLocalHost().getHostName());
	}

	/** LINUX for a machine folder with an etc folder, else WINDOWS. */
	private static String os(File machine) {
		return new File(machine, "etc").isDirectory() ? "LINUX" : "WINDOWS";
	}

	/** The volumes of a machine folder: 0 for a Linux root, else its drive letter folders. */
	private static List<String> volumes(File machine) {
		List<String> list = new ArrayList<>();
		File[] drives = os(machine).equals("LINUX") ? null : machine.listFiles(f -> f.isDirectory() && f.getName().matches("[A-Za-z]"));
		for (File drive : drives == null ? new File[0] : drives) {
			list.add(drive.getName());
		}
		Collections.sort(list);
		if (os(machine).equals("LINUX")) {
			list.add("0");
		}
		return list;
	}

	private static long versionId(imRestoreIn r) {
		return ((long) r.versIdHi << 32) | (r.versIdLo & 0xFFFFFFFFL);
	}

	private static DccMiniStat stat(String fileSpace, String pathName, String fileName, long size, String message) {
		DccMiniStat stat = new DccMiniStat();
		stat.fileSpace = fileSpace;
		stat.pathName = pathName;
		stat.fileName = fileName;
		stat.fileSize = size;
		stat.statusMsg = message;
		return stat;
	}

	private static DccMiniStat progress() {
		DccMiniStat stat = new DccMiniStat();
		stat.progPercent = 100;
		return stat;
	}

	/** Sets an element of a verb to be answered. */
	private static void set(Verb verb, String name, Object value) {
		Object e = verb.getElement(name);
		if (e instanceof VChar) {
			((VChar) e).setString((String) value);
		} else if (e instanceof VDate) {
			((VDate) e).setDate((Date) value);
		} else if (e instanceof OneByteInt) {
			((OneByteInt) e).setInt((Integer) value);
		} else {
			((FourByteInt) e).setInt((Integer) value);
		}
	}

	/** The local file of a file space, hl and ll. */
	private static File local(String fs, String hl, String ll) {
		return new File((fs.equals(File.separator) ? "" : fs) + hl + ll);
	}

	/** The path of a local file inside file space fs ("" for its root). */
	private static String inside(String fs, File file) {
		String path = file.getPath();
		return fs.equals(File.separator) ? path.equals(File.separator) ? "" : path : path.substring(Math.min(fs.length(), path.length()));
	}

	/** A directory below root as "/" or "/a/b/". */
	private static String dirName(File root, File dir) {
		String rel = root.toPath().relativize(dir.toPath()).toString();
		return rel.isEmpty() ? "/" : "/" + rel + "/";
	}

	/** A path without its last delimiter: "/" is the root "". */
	private static String trim(String path) {
		return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
	}

	/** A pattern with * and ? wildcards. */
	private static Pattern glob(String pattern, boolean ignoreCase) {
		StringBuilder regex = new StringBuilder();
		for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
			regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
		}
		return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}

	/** A name in the caller's ISO form, as it converts names it receives back to UTF-8. */
	private static String iso(String name) {
		return new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	/** A name the caller may have sent in ISO form (its UTF-8 bytes as characters), as text. */
	private static String utf(String name) {
		if (name == null) {
			return "";
		}
		try {
			return name.chars().allMatch(c -> c < 256) ? StandardCharsets.UTF_8.newDecoder()
					.decode(ByteBuffer.wrap(name.getBytes(StandardCharsets.ISO_8859_1))).toString() : name;
		} catch (CharacterCodingException e) {
			return name;
		}
	}

	/** Owner and group of a file ("" where the file system has none). */
	private static String[] owner(File file) {
		try {
			PosixFileAttributes a = Files.readAttributes(file.toPath(), PosixFileAttributes.class);
			return new String[] { a.owner().getName(), a.group().getName() };
		} catch (IOException | UnsupportedOperationException e) {
			return new String[] { "", "" };
		}
	}

	/** The local file systems (mount point, type): block devices, network ones and the root. */
	private static List<String[]> localFileSystems() throws IOException {
		List<String[]> list = new ArrayList<>();
		File mtab = new File("/proc/mounts");
		if (!mtab.canRead()) {
			for (File root : File.listRoots()) {
				list.add(new String[] { root.getPath(), "" });
			}
			return list;
		}
		for (String line : Files.readAllLines(mtab.toPath())) {
			String[] c = line.split(" ");
			String point = c[1].replace("\\040", " ");
			if ((c[0].startsWith("/") || c[1].equals("/") || c[2].matches("nfs.*|cifs|smb.*")) && new File(point).isDirectory()
					&& list.stream().noneMatch(fs -> fs[0].equals(point))) {
				list.add(new String[] { point, c[2] });
			}
		}
		return list;
	}

	private static String fsType(String fs) throws IOException {
		for (String[] local : localFileSystems()) {
			if (local[0].equals(fs)) {
				return local[1].toUpperCase();
			}
		}
		return "";
	}

	private static long copyTree(File from, File to) throws IOException {
		long bytes = 0;
		try (Stream<Path> walk = Files.walk(from.toPath())) {
			for (Path source : walk.collect(Collectors.toList())) {
				Path target = to.toPath().resolve(from.toPath().relativize(source));
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
					bytes += Files.size(source);
				}
			}
		}
		return bytes;
	}

	private static void delete(File tree) throws IOException {
		if (tree.exists()) {
			try (Stream<Path> walk = Files.walk(tree.toPath())) {
				for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
					Files.delete(p);
				}
			}
		}
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
