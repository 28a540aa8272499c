/*
 * Integration tests drive the REST server through FrApiServer.http, which takes a method, a path,
 * a context id and a body, and returns a Reply whose json, text and status the tests check. One
 * test signs on as a Defender node to get a context id and finds the task bound to that id. It
 * then shows that a second session cannot cancel that task, cancels and deletes it, and checks
 * that it has left the list. The other tests read session properties, do a property reset, and
 * send an unknown context id.
 */
package com.ibm.flr.rest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.flr.FrApiServer;
import com.ibm.flr.FrApiServer.Reply;

import javax.json.JsonObject;
import javax.json.JsonValue;

import org.junit.Test;

/**
 * The session's tasks and properties over HTTP.
 */
public class TasksAndPropertiesIT {

	@Test
	public void taskOfASessionIsListedReadCanceledAndRemoved() throws Exception {
		// A Defender session lists every task, its own plan task among them.
		Reply signOn = FrApiServer.http("POST", "/defender/authenticate", null, "{\"nodeId\":\"" + FrApiServer.NODE
				+ "\",\"nodeAdminId\":\"" + FrApiServer.NODE + "\",\"password\":\"" + FrApiServer.PASSWORD + "\",\"httpPort\":\""
				+ FrApiServer.AGENT_HTTP_PORT + "\"}");
		// The context id from the sign-on goes with every later request, and it also marks which
		// listed task belongs to this session.
		String contextId = signOn.json.getString("contextId");
		JsonObject planTask = null;
		// If several tasks carry this context id, the last one wins; if none does, planTask stays
		// null and the next line throws a NullPointerException.
		for (JsonValue task : FrApiServer.http("GET", "/Tasks", contextId, null).json.getJsonArray("taskInfoList")) {
			if (contextId.equals(task.asJsonObject().getString("contextId"))) {
				planTask = task.asJsonObject();
			}
		}
		assertEquals("VM-Taskplaner", planTask.getString("taskType"));
		String path = "/Tasks/" + planTask.getString("taskId");
		// a backup-archive session sees only its own tasks, so it cannot cancel this one
		String other = FrApiServer.signOn();
		// The refusal is checked against the raw text rather than the json, so the check holds
		// whatever form the refusal takes; the GET that follows proves the task still runs.
		assertFalse(FrApiServer.http("PUT", path, other, "{\"action\":\"cancel\"}").text.contains("Canceling"));
		assertEquals("Running", FrApiServer.http("GET", path, contextId, null).json.getString("taskState"));

		// The cancel answer carries the new state, and statusRC 0 from the DELETE marks success;
		// after that, the task id must be absent from the whole listing text.
		assertEquals("Canceling", FrApiServer.http("PUT", path, contextId, "{\"action\":\"cancel\"}").json.getString("taskState"));
		assertEquals(0, FrApiServer.http("DELETE", path, contextId, null).json.getInt("statusRC"));
		assertFalse(FrApiServer.http("GET", "/Tasks", contextId, null).json.toString().contains(planTask.getString("taskId")));
	}

	@Test
	public void propertiesAnswerFromTheSession() throws Exception {
		String contextId = FrApiServer.signOn();
		// TIMEOUTDELAY is only bounded to the range 1 to 30, while the other two properties must
		// match exact values.
		int timeout = Integer.parseInt(property(contextId, "TIMEOUTDELAY"));
		assertTrue(timeout > 0 && timeout <= 30);
		assertEquals("48", property(contextId, "RESTOREHISTORYDURATION"));
		assertEquals("2", property(contextId, "MAXUSERMOUNTS"));
		// a plain client's reset (any media type) gets the XML answer
		Reply reset = FrApiServer.http("POST", "/Properties/TIMEOUTDELAY/Reset", contextId, null, "*/*");
		assertEquals(200, reset.status);
		assertTrue(reset.text, reset.text.contains("<statusRC>0</statusRC>"));
	}

	@Test
	public void unknownContextIdGetsItsErrorCode() throws Exception {
		// An unknown context id gets a different statusRC for each resource: 6417 for the task
		// list and 14 for a property.
		assertEquals(6417, FrApiServer.http("GET", "/Tasks", "unknown", null).json.getInt("statusRC"));
		assertEquals(14, FrApiServer.http("GET", "/Properties/TIMEOUTDELAY", "unknown", null).json.getInt("statusRC"));
	}

	private static String property(String contextId, String name) throws Exception {
		// The value sits under properties, keyed by the same name that is used in the path.
		return FrApiServer.http("GET", "/Properties/" + name, contextId, null).json.getJsonObject("properties").getString(name);
	}
}
