/*
 * Collects the result of checking a node. It holds the agent's own return code and error, then for
 * each of the Windows and Linux sides the error log location, computer name, platform, iSCSI
 * initiator name, iSCSI status and iSCSI return code. The Linux side also has a dmverify message,
 * status and code. Every field is a plain holder with no validation. The int return codes default
 * to 0 and the strings to null until set, so an unset code cannot be told apart from a code of 0.
 */
package com.ibm.flr.api.models;

/**
 * The result of a check of the data mover or mount proxy node: what its agent reports of its
 * Windows and Linux side.
 */
public class VerifyConfigInfo extends AbstractResponse {

	/**
	 * This is the agent-level result. The per-side codes below are kept separately, so the object
	 * can report an agent success while one side's check fails.
	 */
	private int agentRC;
	private String agentError;
	/**
	 * The fields ending in Win describe the Windows side and are set independently of the fields
	 * ending in Lnx.
	 */
	private String errorLogLocationWin;
	private String computerNameWin;
	private String platformWin;
	private String iscsiInitiatorNameWin;
	private String iscsiStatusWin;
	private int iscsiRCWin;
	/**
	 * The Linux fields mirror the Windows ones and add the three dmverify fields, which have no
	 * Windows counterpart.
	 */
	private String errorLogLocationLnx;
	private String computerNameLnx;
	private String platformLnx;
	private String dmverifyMessageLnx;
	private String dmverifyStatusLnx;
	/**
	 * Spelled with a lower-case lnx, in this field and in its accessors getDmverifyRClnx and
	 * setDmverifyRClnx. The property name built from those accessors therefore differs in case
	 * from iscsiRCLnx, and clients must match the exact spelling.
	 */
	private int dmverifyRClnx;
	private String iscsiInitiatorNameLnx;
	private String iscsiStatusLnx;
	private int iscsiRCLnx;
	/**
	 * Held apart from agentError and from the per-side status and message fields.
	 */
	private String errorMessage;
	/**
	 * A primitive boolean, so it reads false unless a check sets it to true. The getter uses the
	 * get prefix rather than is.
	 */
	private boolean CADRestarted;

	public int getAgentRC() {
		return agentRC;
	}

	public void setAgentRC(int agentRC) {
		this.agentRC = agentRC;
	}

	public String getAgentError() {
		return agentError;
	}

	public void setAgentError(String agentError) {
		this.agentError = agentError;
	}

	public String getErrorLogLocationWin() {
		return errorLogLocationWin;
	}

	public void setErrorLogLocationWin(String errorLogLocationWin) {
		this.errorLogLocationWin = errorLogLocationWin;
	}

	public String getComputerNameWin() {
		return computerNameWin;
	}

	public void setComputerNameWin(String computerNameWin) {
		this.computerNameWin = computerNameWin;
	}

	public String getPlatformWin() {
		return platformWin;
	}

	public void setPlatformWin(String platformWin) {
		this.platformWin = platformWin;
	}

	public String getIscsiInitiatorNameWin() {
		return iscsiInitiatorNameWin;
	}

	public void setIscsiInitiatorNameWin(String iscsiInitiatorNameWin) {
		this.iscsiInitiatorNameWin = iscsiInitiatorNameWin;
	}

	public String getIscsiStatusWin() {
		return iscsiStatusWin;
	}

	public void setIscsiStatusWin(String iscsiStatusWin) {
		this.iscsiStatusWin = iscsiStatusWin;
	}

	public int getIscsiRCWin() {
		return iscsiRCWin;
	}

	public void setIscsiRCWin(int iscsiRCWin) {
		this.iscsiRCWin = iscsiRCWin;
	}

	public String getErrorLogLocationLnx() {
		return errorLogLocationLnx;
	}

	public void setErrorLogLocationLnx(String errorLogLocationLnx) {
		this.errorLogLocationLnx = errorLogLocationLnx;
	}

	public String getComputerNameLnx() {
		return computerNameLnx;
	}

	public void setComputerNameLnx(String computerNameLnx) {
		this.computerNameLnx = computerNameLnx;
	}

	public String getPlatformLnx() {
		return platformLnx;
	}

	public void setPlatformLnx(String platformLnx) {
		this.platformLnx = platformLnx;
	}

	public String getDmverifyMessageLnx() {
		return dmverifyMessageLnx;
	}

	public void setDmverifyMessageLnx(String dmverifyMessageLnx) {
		this.dmverifyMessageLnx = dmverifyMessageLnx;
	}

	public String getDmverifyStatusLnx() {
		return dmverifyStatusLnx;
	}

	public void setDmverifyStatusLnx(String dmverifyStatusLnx) {
		this.dmverifyStatusLnx = dmverifyStatusLnx;
	}

	public int getDmverifyRClnx() {
		return dmverifyRClnx;
	}

	public void setDmverifyRClnx(int dmverifyRClnx) {
		this.dmverifyRClnx = dmverifyRClnx;
	}

	public String getIscsiInitiatorNameLnx() {
		return iscsiInitiatorNameLnx;
	}

	public void setIscsiInitiatorNameLnx(String iscsiInitiatorNameLnx) {
		this.iscsiInitiatorNameLnx = iscsiInitiatorNameLnx;
	}

	public String getIscsiStatusLnx() {
		return iscsiStatusLnx;
	}

	public void setIscsiStatusLnx(String iscsiStatusLnx) {
		this.iscsiStatusLnx = iscsiStatusLnx;
	}

	public int getIscsiRCLnx() {
		return iscsiRCLnx;
	}

	public void setIscsiRCLnx(int iscsiRCLnx) {
		this.iscsiRCLnx = iscsiRCLnx;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean getCADRestarted() {
		return CADRestarted;
	}

	public void setCADRestarted(boolean CADRestarted) {
		this.CADRestarted = CADRestarted;
	}
}
