package com.ibm.flr;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.apache.openejb.AppContext;
import org.apache.tomee.embedded.Configuration;
import org.apache.tomee.embedded.Container;

/**
 * Deploys target/FR_API.war once per test run in TomEE embedded, as the README's start command
 * does, and lets tests run the application's own classes inside it.
 */
public final class FrApiServer {

	private static Container container;
	private static AppContext app;

	private FrApiServer() {
	}

	public static synchronized AppContext start() throws Exception {
		if (app == null) {
			System.setProperty("derby.system.home", new File("target/test-data").getAbsolutePath());
			System.setProperty("frapi.log.dir", new File("target/test-data/logs").getAbsolutePath());
			container = new Container(new Configuration().randomHttpPort());
			app = container.deploy("FR_API", new File("target/FR_API.war"));
		}
		return app;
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
