/*
 * Stand-in for the maker's sign-on handshake helper (COM.ibm.storage.adsm.shared.csv), which no
 * registry serves. The stand-in agent and this library share no key, so nothing is encrypted:
 * keys travel as their UTF-8 bytes. Message 1 carries the caller's check sum, message 2 the
 * agent's challenge, message 3 returns that challenge so the agent can match it.
 */
package COM.ibm.storage.adsm.shared.csv;

import java.nio.charset.StandardCharsets;

public class Authenticate {

	private byte[] challenge = new byte[0];

	public Authenticate(short keyType) {
	}

	public byte[] auGenerateMsg1(Session sess, String checkSum) {
		return checkSum.getBytes(StandardCharsets.UTF_8);
	}

	public void auParseMsg2(Session sess, byte[] msg2, boolean unused) {
		challenge = msg2;
	}

	public byte[] auGenerateMsg3(Session sess, boolean unused) {
		return challenge;
	}

	/** data holds the key's bytes; len, the key's length in characters, is not needed. */
	public byte[] auEncryptKey(Session sess, byte[] data, int len) {
		return data.clone();
	}

	public byte[] auEncryptKey(Session sess, String key) {
		return key.getBytes(StandardCharsets.UTF_8);
	}

	public short auCompareValTokens(boolean unused) {
		return 0;
	}
}
