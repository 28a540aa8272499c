/*
 * Stand-in for the maker's login data (COM.ibm.storage.adsm.shared.comgui), which no registry
 * serves: who signs on to the client agent and where the agent is (host, HTTP port of its web page,
 * TCP port of its verb protocol). An HTTP port of 0 or less means the TCP port is known already.
 */
package COM.ibm.storage.adsm.shared.comgui;

public class DcgLoginDataCommon {

	protected String loginID = "";
	protected String password = "";
	protected String sec_token = "";
	protected String hostIPAddr = "";
	protected String version = "";
	protected boolean isHsm;
	protected int httpp = -1;

	private int tcpPort;
	private String asNodeName = "";
	private String agentToken = "";
	private boolean applicationMode;

	public DcgLoginDataCommon() {
	}

	public DcgLoginDataCommon(int httpPort, String loginID, String password, String securityToken, String hostIPAddress,
			String version, boolean isHsm) {
		this.httpp = httpPort;
		this.loginID = loginID;
		this.password = password;
		this.sec_token = securityToken;
		this.hostIPAddr = hostIPAddress;
		this.version = version;
		this.isHsm = isHsm;
	}

	public String getLoginID() {
		return loginID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecurityToken() {
		return sec_token;
	}

	public String getVersion() {
		return version;
	}

	public boolean getIsHsm() {
		return isHsm;
	}

	public String getHostIPAddress() {
		return hostIPAddr;
	}

	public void setHostIPAddress(String hostIPAddress) {
		this.hostIPAddr = hostIPAddress;
	}

	public int getHttpPort() {
		return httpp;
	}

	public void setHttpPort(int httpPort) {
		this.httpp = httpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public String getAsNodeName() {
		return asNodeName;
	}

	public void setAsNodeName(String asNodeName) {
		this.asNodeName = asNodeName;
	}

	public void setAgentToken(String agentToken) {
		this.agentToken = agentToken;
	}

	public void setApplicationMode(boolean applicationMode) {
		this.applicationMode = applicationMode;
	}

	/** Restores from a local backup set are not offered by the stand-in agent. */
	public boolean isLocalBackupSet() {
		return false;
	}
}
