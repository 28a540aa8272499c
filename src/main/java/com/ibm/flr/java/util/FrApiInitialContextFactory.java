package com.ibm.flr.java.util;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

/**
 * The application's default naming context (named in jndi.properties): a plain resource name such
 * as "concurrent/managedExecutor" is the resource of that name in the application's environment
 * (java:comp/env); names with a scheme resolve as they are.
 */
public class FrApiInitialContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Context java = (Context) NamingManager.getURLContext("java", environment);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("lookup") && args[0] instanceof String && !((String) args[0]).contains(":")) {
						args[0] = "java:comp/env/" + args[0];
					}
					try {
						return method.invoke(java, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
