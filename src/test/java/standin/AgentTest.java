package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.ibm.storage.adsm.shared.comgui.DcgLoginDataCommon;
import COM.ibm.storage.adsm.shared.csv.IMAbstract;
import COM.ibm.storage.adsm.shared.csv.Session;
import COM.ibm.storage.adsm.shared.csv.VerbHeader;

import com.ibm.flr.java.api.dsm.csv.VerbDiReadOption;
import com.ibm.flr.java.api.dsm.csv.VerbDiReadOptionResp;
import com.ibm.flr.java.api.dsm.csv.data.imReadOptionRespRet;
import com.ibm.flr.java.util.TCPPortFinder;

import java.io.BufferedInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.agent.Agent;

/**
 * The stand-in client agent as FR_API reaches it: the TCP port from its web page, and a session
 * that signs on and reads an option the way DSMAPI does.
 */
public class AgentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Agent agent;

	@Before
	public void startAgent() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("node", "node1");
		settings.setProperty("password", "secret");
		// Port 0 leaves the choice of port to the system, so the tests read the real ports back
		// through getHttpPort and getTcpPort.
		settings.setProperty("httpport", "0");
		settings.setProperty("tcpport", "0");
		settings.setProperty("store", folder.newFolder("store").getPath());
		settings.setProperty("dsminfodir", folder.getRoot().getPath());
		// Sets VMCHOST, which signedOnSessionReadsAnOption reads back as vcenter1.
		settings.setProperty("option.VMCHOST", "vcenter1");
		agent = Agent.start(settings);
	}

	@After
	public void stopAgent() {
		agent.stop();
	}

	@Test
	public void tcpPortComesFromTheAgentPage() throws Exception {
		assertEquals(agent.getTcpPort(), TCPPortFinder.getTCPPort("localhost", agent.getHttpPort(), ""));
		String dsmInfo = new String(Files.readAllBytes(agent.getDsmInfoFile().toPath()), StandardCharsets.UTF_8);
		// The node is configured as node1 but appears upper-case in the file as NODE1, and the
		// HTTP port is written as a bare number, not a quoted string.
		assertTrue(agent.getDsmInfoFile().getName().contains("CAD"));
		assertTrue(dsmInfo.contains("\"node\":\"NODE1\"") && dsmInfo.contains("\"httpport\":" + agent.getHttpPort()));
	}

	@Test
	public void signedOnSessionReadsAnOption() throws Exception {
		IMAbstract api = signOn("secret");
		assertEquals(0, api.imDoFirstCheckSess());
		assertEquals("NODE1", api.imGetSess().getAuthNodeName());
		assertEquals("vcenter1", readOption(api, "VMCHOST").getOptionValue());
		// TCPSERVERADDRESS is not set here; its option type still reads 99, the value the option
		// was built with.
		assertEquals(99, readOption(api, "TCPSERVERADDRESS").getOptionType());
	}

	@Test
	public void signOnWithWrongPasswordFails() throws Exception {
		// A wrong password makes the first session check return 137 instead of 0.
		assertEquals(137, signOn("wrong").imDoFirstCheckSess());
	}

	private IMAbstract signOn(String password) throws Exception {
		IMAbstract api = new IMAbstract();
		// setSessID comes last, after the login data, the Session and its REST API function are in
		// place; readOption passes imGetSessID with each verb.
		api.loginData = new DcgLoginDataCommon(-1, "node1", password, "", "localhost", "8.2.1.0", false);
		api.sessObj = new Session("localhost", agent.getTcpPort());
		api.sessObj.sessAddFuncBaRestApiSession();
		api.setSessID();
		return api;
	}

	/** As DSMAPI.imReadOption: the request flushed, one answer read into the option. */
	private static imReadOptionRespRet readOption(IMAbstract api, String name) throws Exception {
		// The option starts with no value and type 99, and resp.getElements fills it from the
		// answer.
		imReadOptionRespRet option = new imReadOptionRespRet(name, null, 99);
		assertEquals(0, api.imGetSess().sessSendVerb(true, new VerbDiReadOption(name).getVerb(api.imGetSessID())));
		BufferedInputStream in = api.imGetSess().sessRecvVerb();
		// The header is parsed with the expected code 103168 and checked again after parsing; its
		// length then tells setVerb how many bytes make up the response.
		VerbHeader header = new VerbHeader(true, 103168);
		header.parseHeader(in);
		assertEquals(103168, header.getVerbCode());
		VerbDiReadOptionResp resp = new VerbDiReadOptionResp(option);
		resp.setVerb(in, header.getLength(), api.imGetSessID());
		resp.getElements(option);
		return option;
	}
}
