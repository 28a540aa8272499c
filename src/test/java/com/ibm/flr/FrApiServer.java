package com.ibm.flr;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.json.Json;
import javax.json.JsonObject;

import org.apache.openejb.AppContext;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Deploys target/FR_API.war once per test run in TomEE embedded, as the README's start command
 * does, and lets tests run the application's own classes inside it.
 */
public final class FrApiServer {

	/** The test agent's node and HTTP port (-Dfrapi.test.node, -Dfrapi.test.agentport). */
	public static final String NODE = System.getProperty("frapi.test.node", "TESTNODE");
	public static final String PASSWORD = "secret";
	public static final String AGENT_HTTP_PORT = System.getProperty("frapi.test.agentport", "1591");

	private static Container container;
	private static AppContext app;
	private static final List<Process> agents = new ArrayList<Process>();

	private FrApiServer() {
	}

	public static synchronized AppContext start() throws Exception {
		if (app == null) {
			System.setProperty("derby.system.home", new File("target/test-data").getAbsolutePath());
			System.setProperty("frapi.log.dir", new File("target/test-data/logs").getAbsolutePath());
			System.setProperty("frapi.tsmvmgui.dir", new File("target/test-data/tsmVmGUI").getAbsolutePath());
			System.setProperty("frapi.keydb.dir", new File("target/test-data/keydb").getAbsolutePath());
			new File("target/test-data/tsmVmGUI").mkdirs();
			new File("target/test-data/keydb").mkdirs();
			System.setProperty("frapi.dsmutillnx", new File("stubs/bin/dsmutillnx").getAbsolutePath());
			System.setProperty("standin.admin.db", new File("target/test-data/admin/db").getAbsolutePath());
			System.setProperty("standin.agent.store", new File("target/test-data/store").getAbsolutePath());
			startAgent("node=" + NODE, "password=" + PASSWORD, "httpport=" + AGENT_HTTP_PORT, "tcpport=0",
					"store=target/test-data/store", "option.VMCHOST=vc.local");
			container = new Container(new Configuration().randomHttpPort());
			app = container.deploy("FR_API", new File("target/FR_API.war"));
		}
		return app;
	}

	/**
	 * Starts the stand-in client agent (README) with the given settings, until the tests end, and
	 * waits until it has finished starting (its start line is in its log): it has then written its
	 * dsminfo file to /var/log, where the resources look.
	 */
	public static synchronized void startAgent(String... settings) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes", "standin.agent.Agent"));
		command.addAll(Arrays.asList(settings));
		File log = new File("target/agent-" + agents.size() + ".log");
		Process agent = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		if (agents.isEmpty()) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> agents.forEach(Process::destroy)));
		}
		agents.add(agent);
		for (int i = 0; i < 150 && agent.isAlive(); i++) {
			if (new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Stand-in client agent of node")) {
				return;
			}
			Thread.sleep(200);
		}
	}

	/** The reply of a request: its HTTP status, body and JSON body (null when there is none). */
	public static final class Reply {
		public final int status;
		public final String text;
		public final JsonObject json;

		Reply(int status, String text, JsonObject json) {
			this.status = status;
			this.text = text;
			this.json = json;
		}
	}

	/** Sends a request to FR_API as a browser session would (user agent, referer, context id header). */
	public static Reply http(String method, String path, String contextId, String body) throws Exception {
		return http(method, path, contextId, body, "application/json");
	}

	/** Sends a request that accepts the given media types. */
	public static Reply http(String method, String path, String contextId, String body, String accept) throws Exception {
		start();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port() + "/FR_API" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("User-Agent", "FrApiTest");
		connection.setRequestProperty("Referer", "http://localhost/ui/index.html");
		connection.setRequestProperty("Accept", accept);
		if (contextId != null) {
			connection.setRequestProperty("X-FLR-contextId", contextId);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new Reply(status, text, text.startsWith("{") ? Json.createReader(new StringReader(text)).readObject() : null);
		}
	}

	/** Waits until the task ends (GET /Tasks/{id} shows an end time) and returns its task info. */
	public static JsonObject finish(String contextId, String taskId) throws Exception {
		for (int i = 0; i < 120; i++) {
			JsonObject task = http("GET", "/Tasks/" + taskId, contextId, null).json;
			if (!task.getString("endTime").isEmpty()) {
				return task;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("task " + taskId + " did not end");
	}

	/** Signs on to the test agent's node (POST /ba/signon) and returns the context id. */
	public static String signOn() throws Exception {
		Reply reply = http("POST", "/ba/signon?api-version=1.1.0", null, "{\"nodeId\":\"" + NODE + "\",\"nodeAdminId\":\"" + NODE
				+ "\",\"password\":\"" + PASSWORD + "\",\"httpPort\":\"" + AGENT_HTTP_PORT + "\"}");
		return reply.json.getString("contextId");
	}

	public static int port() {
		return container.getConfiguration().getHttpPort();
	}

	/** Runs work with the application's class loader as the thread's context class loader. */
	public static <T> T inApp(Callable<T> work) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(start().getClassLoader());
		try {
			return work.call();
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/** Creates an instance of an application class with its no-argument constructor. */
	public static Object create(String className) throws Exception {
		return start().getClassLoader().loadClass(className).getConstructor().newInstance();
	}

	/** Calls the public method of that name and number of arguments. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
