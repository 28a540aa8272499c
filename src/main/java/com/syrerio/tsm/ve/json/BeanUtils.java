package com.syrerio.tsm.ve.json;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Bean properties by name (the name of getX/setX is x, of getVMcount VMcount), as the JSON keys and
 * SQL column labels name them.
 */
public class BeanUtils {

	/** @return the getter of each readable property, or null when the class cannot be inspected */
	public static HashMap<String, Method> getPropertyToGetMethods(Class<?> clazz) {
		return properties(clazz, true);
	}

	/** @return the setter of each writable property, or null when the class cannot be inspected */
	public static HashMap<String, Method> getPropertyToSetMethods(Class<?> clazz) {
		return properties(clazz, false);
	}

	private static HashMap<String, Method> properties(Class<?> clazz, boolean read) {
		try {
			HashMap<String, Method> methods = new HashMap<String, Method>();
			for (PropertyDescriptor property : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors()) {
				Method method = read ? property.getReadMethod() : property.getWriteMethod();
				if (method != null) {
					methods.put(property.getName(), method);
				}
			}
			return methods;
		} catch (Exception e) {
			return null;
		}
	}
}
