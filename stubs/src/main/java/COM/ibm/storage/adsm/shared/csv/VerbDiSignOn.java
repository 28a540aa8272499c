/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv): the sign-on of a new
 * session. The request carries the login id, password, asnode name and session kind (1 file
 * restore, 2 backup-archive REST, 3 Defender REST); the agent answers with the same verb, adding
 * the result code and the server values of the session.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiSignOn extends Verb {

	public VerbDiSignOn(String loginId, String password, String asNodeName, byte kind) {
		super(true, 65792);
		addElement("loginId", new VChar(loginId));
		addElement("password", new VChar(password));
		addElement("asNodeName", new VChar(asNodeName));
		addElement("kind", new OneByteInt(kind));
		addElement("resultCode", new FourByteInt(0));
		addElement("serverPlatform", new VChar());
		addElement("serverName", new VChar());
		addElement("nodeName", new VChar());
		addElement("dirDelimiter", new OneByteInt('/'));
		addElement("caseInsensitive", new OneByteInt(0));
	}
}
