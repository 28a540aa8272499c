package com.ibm.flr.java.api;

import com.ibm.flr.FrApiServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;

/**
 * Reaches the deployed app's file restore and configuration calls the way their callers do: the
 * app's FlrSessionManager and FlrTaskManager beans, AuthenticationHelper for the logins,
 * FileRestoreJavaApi.create for the file restore API and new ConfigJavaApiDSM for the
 * configuration. Runs the vCenter stand-in (port 443) the vCenter logins go to. Use inside
 * FrApiServer.inApp.
 */
final class FlrApp {

	static final String STORE = "target/test-data/store";
	static final String VC_USER = "vcadmin";
	static final String VC_PASSWORD = "vcsecret";

	private static Process vCenter;

	private FlrApp() {
	}

	/**
	 * Deploys the app and prepares what the calls read: frConfig.props (written by the app's own
	 * save method, the agent's node as data mover and mount proxy) and the vCenter stand-in.
	 */
	static synchronized void start() throws Exception {
		FrApiServer.start();
		if (vCenter == null) {
			FrApiServer.inApp(() -> call(load("com.ibm.flr.java.util.FlrConfigUtils"), "setFLRConfig", true, false,
					FrApiServer.NODE, "LOCALHOST", FrApiServer.NODE, "LOCALHOST", null, false, "", ""));
			vCenter = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes",
					"standin.vcenter.VCenter", "user=" + VC_USER, "password=" + VC_PASSWORD, "keystore=target/test-data/vcenter.p12")
					.redirectErrorStream(true).redirectOutput(new File("target/vcenter.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(vCenter::destroy));
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("localhost", 443)) {
					break;
				} catch (IOException e) {
					Thread.sleep(200);
				}
			}
		}
	}

	static Object sessionMgr() throws Exception {
		return new InitialContext().lookup("java:global/FR_API/FlrSessionManager!com.ibm.flr.java.api.FlrSessionManager");
	}

	static Object taskMgr() throws Exception {
		return new InitialContext().lookup("java:global/FR_API/FlrTaskManager!com.ibm.flr.java.api.FlrTaskManager");
	}

	/** FileRestoreJavaApi.create(sessionMgr, taskMgr), as TasksResource and AuthenticationHelper do. */
	static Object fileRestoreApi() throws Exception {
		return call(load("com.ibm.flr.java.api.FileRestoreJavaApi"), "create", sessionMgr(), taskMgr());
	}

	/** new ConfigJavaApiDSM(sessionMgr, taskMgr), as BaClientServerSearchApi does. */
	static Object configApi() throws Exception {
		return construct("com.ibm.flr.java.api.ConfigJavaApiDSM", sessionMgr(), taskMgr());
	}

	/** An AuthenticationHelper of a request without language headers. */
	static Object authHelper() throws Exception {
		Class<?> headers = load("javax.ws.rs.core.HttpHeaders");
		Object noHeaders = Proxy.newProxyInstance(headers.getClassLoader(), new Class<?>[] { headers },
				(proxy, method, args) -> method.getName().equals("getAcceptableLanguages") ? Collections.emptyList() : null);
		return construct("com.ibm.flr.java.util.AuthenticationHelper", sessionMgr(), taskMgr(), noHeaders);
	}

	/** Logs on to vCenter (AuthenticationHelper.getAuthenticatedHelperDpVmRestAPI); the context id. */
	static String vCenterLogin() throws Exception {
		return (String) call(call(authHelper(), "getAuthenticatedHelperDpVmRestAPI", "", "localhost", VC_USER, VC_PASSWORD,
				"127.0.0.1"), "getContextId");
	}

	/** Logs a user of a Linux virtual machine on (AuthenticationHelper.getAuthenticatedHelper). */
	static Object guestLogin(String vm, String user, String password) throws Exception {
		return call(authHelper(), "getAuthenticatedHelper", vm, user, password, "127.0.0.1", vm, "LINUX");
	}

	/** The session of a context id (no timer reset). */
	static Object session(String contextId) throws Exception {
		return call(sessionMgr(), "getSession", contextId, false);
	}

	/** Backs the virtual machine up (full) for the node from a vCenter session; the task's state. */
	static String backup(String contextId, String vm, String node) throws Exception {
		return await(call(fileRestoreApi(), "backup", contextId, list(vm), "VMWAREFULL", "IFFULL", false, 1, 1, (byte) 0, "",
				node, ""));
	}

	/** The backup ids of a virtual machine, oldest first. */
	static List<String> backupIds(String contextId, String vm) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (Object backup : (List<?>) call(call(fileRestoreApi(), "getVmBackups", contextId, vm, "", true), "getVmBackupList")) {
			ids.add(call(backup, "getBackupId").toString());
		}
		return ids;
	}

	static Class<?> load(String className) throws Exception {
		return FrApiServer.start().getClassLoader().loadClass(className);
	}

	static Object construct(String className, Object... args) throws Exception {
		for (Constructor<?> c : load(className).getConstructors()) {
			if (fits(c.getParameterTypes(), args)) {
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className);
	}

	/** Calls the public method (static when target is a Class) whose parameters take the arguments. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i] == int.class ? Integer.class : types[i] == long.class ? Long.class : types[i] == boolean.class
					? Boolean.class : types[i] == byte.class ? Byte.class : types[i] == short.class ? Short.class : types[i];
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	static <T> ArrayList<T> list(@SuppressWarnings("unchecked") T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	/** Writes a file of the agent's store (a virtual machine's file: vms/<vm>/<path>). */
	static File write(String path, String text) throws Exception {
		File file = new File(STORE, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Waits for the task to end (or to fail its set-up) and returns its state. */
	static String await(Object taskInfo) throws Exception {
		String taskId = (String) call(taskInfo, "getTaskId");
		for (int i = 0; i < 600; i++) {
			Object task = call(taskMgr(), "getTask", taskId);
			String state = (String) call(task, "getTaskState");
			if ((Short) call(task, "getStatusRC") != 0 || !state.equals("Running") && !state.equals("Starting") && !state.equals("Waiting")) {
				return state;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("task " + taskId + " did not end");
	}
}
