package com.syrerio.tsm.unifrecov.jaxrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.api.models.FsInfo;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BackupsDataQueriesTest {

	/**
	 * The seeded VMs were last backed up in 2024: out of the default 24-hour policy. A custom
	 * interval of a million hours puts vm1 in policy; vm2 keeps the default.
	 */
	@Test
	public void customAtRiskIntervalDecidesThePolicyStatus() {
		TsmConnection conn = StandinConnection.open("backups");
		BackupsDataQueries res = new BackupsDataQueries("en-US", conn);
		// Before any change, vm1 has inPolicyStatus 2, the out-of-policy value under the default
		// 24-hour interval.
		assertEquals(Integer.valueOf(2), status(res).get("vm1").get("inPolicyStatus"));

		// The result holds one entry per FsInfo plus one per VM name in the last list: one file
		// space and vm3 give a size of 2, with vm3 second.
		JSONArray set = res.setAtRisk("DC1", "CUSTOM", "1000000", Arrays.asList(fs("vm1", "1")), Collections.singletonList("vm3"));
		assertEquals(2, set.size());
		assertEquals("vm3", ((JSONObject) set.get(1)).get("vmName"));

		Map<String, JSONObject> vms = status(res);
		// With 1000000 hours, more than a hundred years, the 2024 backup falls inside the
		// interval, so vm1 turns to status 1 and keeps the custom interval as a string.
		assertEquals(Integer.valueOf(1), vms.get("vm1").get("inPolicyStatus"));
		assertEquals("1000000", vms.get("vm1").get("fsAtRiskInterval"));
		assertEquals(Integer.valueOf(2), vms.get("vm2").get("inPolicyStatus"));
		assertEquals("24", vms.get("vm2").get("fsAtRiskInterval"));
	}

	@Test
	public void unknownFileSpaceReportsTheServerError() {
		TsmConnection conn = StandinConnection.open("backups");
		JSONArray set = new BackupsDataQueries("en-US", conn).setAtRisk("DC1", "DEFAULT", null, Arrays.asList(fs("vm9", "9")),
				Collections.<String>emptyList());
		assertTrue(((JSONObject) set.get(0)).get("messages").toString().contains("no such file space"));
	}

	/**
	 * Indexes the successfulBackups entries by vmName; a duplicate name keeps the later entry.
	 */
	private static Map<String, JSONObject> status(BackupsDataQueries res) {
		Map<String, JSONObject> vms = new HashMap<String, JSONObject>();
		for (Object vm : (JSONArray) res.getLastSuccessfulBackupStatus("DC1").get("successfulBackups")) {
			vms.put((String) ((JSONObject) vm).get("vmName"), (JSONObject) vm);
		}
		return vms;
	}

	private static FsInfo fs(String vmName, String fsId) {
		FsInfo fs = new FsInfo();
		fs.setVmName(vmName);
		fs.setFsId(fsId);
		return fs;
	}
}
