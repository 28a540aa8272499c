/*
 * Stand-in verb of the maker's library (COM.ibm.storage.adsm.shared.csv), which no registry serves:
 * a step of the node sign-on (see Authenticate). The caller sends message 1 with the node name,
 * the agent answers with message 2 in the same verb, the caller sends message 3 with the password;
 * the agent then answers with VerbDiAuthResultEx.
 */
package COM.ibm.storage.adsm.shared.csv;

public class VerbDiSignOnAuthEx extends Verb {

	public VerbDiSignOnAuthEx(byte[] authMsg, byte[] key, boolean isFlrSession) {
		super(true, 81920);
		VChar msg = new VChar();
		msg.setContent(authMsg);
		VChar keyElement = new VChar();
		keyElement.setContent(key);
		addElement("authMsgNode", msg);
		addElement("key", keyElement);
		addElement("isFlrSession", new OneByteInt(isFlrSession ? 1 : 0));
	}
}
