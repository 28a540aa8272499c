/*
 * Stand-in for the maker's agent session (COM.ibm.storage.adsm.shared.csv), which no registry
 * serves: a TCP connection to the client agent over which verbs are sent and received, and the
 * session values kept by id. Ids used: 1 wildcard character, 30 last access date, 31 connection
 * broken, 33 server platform, 34 server name, 38 login id, 39 owner, 58 directory delimiter,
 * 63 file names not case sensitive, 65 node name, 83 authentication state, 87 key type, 104 asnode
 * name, 105/106/107 session kind (file restore, backup-archive REST, Defender REST).
 */
package COM.ibm.storage.adsm.shared.csv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Session {

	public boolean sessCommError = false;

	private final Socket socket;
	private final BufferedInputStream in;
	private final BufferedOutputStream out;
	private final Map<Short, Object> values = new HashMap<>();

	public Session(String host, int tcpPort) throws IOException {
		socket = new Socket(host, tcpPort);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
		values.put((short) 1, '*');
		values.put((short) 58, '/');
	}

	/** The local port of the connection, which tells sessions apart. */
	public long getSessID() {
		return socket.getLocalPort();
	}

	public void sessAddFuncFlrSession() {
		sessSetBool((short) 105, true);
	}

	public void sessAddFuncBaRestApiSession() {
		sessSetBool((short) 106, true);
	}

	public void sessAddFuncDefenderRestApiSession() {
		sessSetBool((short) 107, true);
	}

	/** Writes the verb; flush sends everything written so far. Returns -60 on a broken connection. */
	public short sessSendVerb(boolean flush, byte[] verb) {
		try {
			out.write(verb);
			if (flush) {
				out.flush();
			}
			return 0;
		} catch (IOException e) {
			sessSetBool((short) 31, true);
			return -60;
		}
	}

	public BufferedInputStream sessRecvVerb() throws IOException {
		return in;
	}

	/** The agent ends a session when its connection closes, so there is nothing to send. */
	public short sessClose(long sessId) {
		return 0;
	}

	/** Closes the connection; the session then counts as broken, so a later check starts a new one. */
	public short sessTerminate() {
		try {
			sessSetBool((short) 31, true);
			socket.close();
			return 0;
		} catch (IOException e) {
			return -60;
		}
	}

	public String getAuthNodeName() {
		return sessGetString((short) 65);
	}

	public short sessGetShort(short id) {
		return (Short) values.getOrDefault(id, (short) 0);
	}

	public boolean sessGetBool(short id) {
		return (Boolean) values.getOrDefault(id, false);
	}

	public char sessGetChar(short id) {
		return (Character) values.getOrDefault(id, ' ');
	}

	public String sessGetString(short id) {
		return (String) values.getOrDefault(id, "");
	}

	public void sessSetBool(short id, boolean value) {
		values.put(id, value);
	}

	public void sessSetString(short id, String value) {
		values.put(id, value);
	}

	public void sessSetByte(short id, byte value) {
		values.put(id, value);
	}

	public void sessSetDate(short id, Date value) {
		values.put(id, value);
	}

	public void sessSetChar(short id, char value) {
		values.put(id, value);
	}
}
