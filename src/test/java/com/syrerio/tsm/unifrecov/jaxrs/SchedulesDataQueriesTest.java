package com.syrerio.tsm.unifrecov.jaxrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.java.api.config.ConfigUtils;
import com.syrerio.tsm.unifrecov.tags.server.TaggingSchedule;
import com.syrerio.tsm.ve.cntl.TsmConnection;

import java.util.Arrays;

import org.junit.Test;

public class SchedulesDataQueriesTest {

	/**
	 * As ConfigJavaApiDSM.setSchedule: the schedule of the target node's domain is read, the node is
	 * added as its as-node and a data mover associated; a new read shows both.
	 */
	@Test
	public void scheduleIsReadUpdatedAndAssociated() {
		TsmConnection conn = StandinConnection.open("schedules");
		String domain = new ConfigUtils(conn).queryNode("dc1");
		assertEquals("STANDARD", domain);

		// Lower-case names come back upper-case: vm_daily is read as VM_DAILY, and the data mover
		// is listed as DC1_DM1.
		TaggingSchedule sched = new SchedulesDataQueries("en-US", conn).getSchedule(domain, "dc1", "vm_daily");
		assertEquals("VM_DAILY", sched.getName());
		assertNull(sched.getAsNodeName());
		assertEquals(Arrays.asList("DC1_DM1"), sched.getProxyNodes());

		SchedulesDataQueries res = new SchedulesDataQueries("en-US", conn);
		// lastSvrMsg holds the server message number of each command: 2502 for the as-node update
		// and 2510 for the association.
		assertEquals("2502", res.updateScheduleAsnode(sched, "dc1", false).get("lastSvrMsg").toString());
		assertEquals("2510", res.defineAssociation(sched, "dc1_dm2").get("lastSvrMsg").toString());

		// Read again through a new instance, the schedule must now name DC1 as its as-node and
		// list both data movers.
		TaggingSchedule updated = new SchedulesDataQueries("en-US", conn).getSchedule(domain, "dc1", "vm_daily");
		assertEquals("DC1", updated.getAsNodeName());
		assertTrue(updated.getProxyNodes().containsAll(Arrays.asList("DC1_DM1", "DC1_DM2")));
	}

	@Test
	public void missingScheduleIsNotFound() {
		TsmConnection conn = StandinConnection.open("schedules");
		assertNull(new SchedulesDataQueries("en-US", conn).getSchedule("STANDARD", "dc1", "no_such"));
	}
}
