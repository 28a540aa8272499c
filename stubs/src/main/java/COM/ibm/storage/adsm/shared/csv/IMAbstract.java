/*
 * Stand-in for the base of the maker's client API objects (COM.ibm.storage.adsm.shared.csv),
 * which no registry serves: the session to the client agent, the login data, and the session
 * checks. The first check signs the session on with a VerbDiSignOn verb (login id, password,
 * asnode name and session kind) and takes the server values from the agent's answer.
 */
package COM.ibm.storage.adsm.shared.csv;

import COM.ibm.storage.adsm.shared.comgui.DcgLoginDataCommon;

import java.io.BufferedInputStream;
import java.io.IOException;

public class IMAbstract {

	public Session sessObj;
	public DcgLoginDataCommon loginData;
	public DcgLoginDataCommon gsLoginObj;
	public Authenticate auth;
	public boolean isHSM;
	public boolean flushFlag;
	public Object appAgentInfo;

	private long sessID;

	public IMAbstract() {
	}

	public void setSessID() {
		sessID = sessObj.getSessID();
	}

	public long imGetSessID() {
		return sessID;
	}

	public Session imGetSess() {
		return sessObj;
	}

	/** -60 when there is no session or its connection broke, else 0. */
	public short imCheckSess() {
		if (sessObj == null || sessObj.sessCommError || sessObj.sessGetBool((short) 31)) {
			return -60;
		}
		return 0;
	}

	/** Signs the new session on; 0 or the agent's sign-on result. */
	public short imDoFirstCheckSess() {
		byte kind = (byte) (sessObj.sessGetBool((short) 105) ? 1 : sessObj.sessGetBool((short) 106) ? 2 : 3);
		VerbDiSignOn signOn = new VerbDiSignOn(loginData.getLoginID(), loginData.getPassword(),
				sessObj.sessGetString((short) 104), kind);
		short rc = exchange(signOn);
		if (rc == 0 && (rc = (short) signOn.getInt("resultCode")) == 0) {
			sessObj.sessSetString((short) 33, signOn.getElement("serverPlatform").toString());
			sessObj.sessSetString((short) 34, signOn.getElement("serverName").toString());
			sessObj.sessSetString((short) 65, signOn.getElement("nodeName").toString());
			sessObj.sessSetChar((short) 58, (char) signOn.getInt("dirDelimiter"));
			sessObj.sessSetBool((short) 63, signOn.getInt("caseInsensitive") != 0);
		}
		return rc;
	}

	/** 0 when the agent answers a VerbDiPing. */
	public short imPing() {
		short rc = imCheckSess();
		return rc != 0 ? rc : exchange(new VerbDiPing());
	}

	/** Sends verb and reads the answer, which must have the same code, into it. */
	private short exchange(Verb verb) {
		short rc = sessObj.sessSendVerb(true, verb.getVerb(sessID));
		if (rc != 0) {
			return rc;
		}
		try {
			BufferedInputStream in = sessObj.sessRecvVerb();
			VerbHeader header = new VerbHeader(true, verb.getVerbCode());
			header.parseHeader(in);
			if (header.getVerbCode() != verb.getVerbCode()) {
				return 181;
			}
			return verb.setVerb(in, header.getLength(), sessID);
		} catch (IOException e) {
			sessObj.sessSetBool((short) 31, true);
			return -60;
		}
	}
}
