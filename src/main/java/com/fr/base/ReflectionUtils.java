package com.fr.base;

import java.lang.reflect.Field;
import java.util.logging.Level;

/**
 * Reads and writes fields by name, private ones included; the field is looked up in the class
 * of the object and then in its superclasses.
 */
public class ReflectionUtils {
	private ReflectionUtils() {
	}

	private static Field findField(Class clazz, String fieldName) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		return null;
	}

	/**
	 * @return the value, null when the object is null or has no such field.
	 */
	public static Object getPrivateFieldValue(Object obj, String fieldName) {
		if (obj == null) {
			return null;
		}
		Field field = findField(obj.getClass(), fieldName);
		if (field == null) {
			FRContext.getLogger().log(Level.WARNING, "No field " + fieldName + " in " + obj.getClass().getName());
			return null;
		}
		try {
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return true when the value was set.
	 */
	public static boolean setPrivateFieldValue(Object obj, String fieldName, Object value) {
		if (obj == null) {
			return false;
		}
		Field field = findField(obj.getClass(), fieldName);
		if (field == null) {
			FRContext.getLogger().log(Level.WARNING, "No field " + fieldName + " in " + obj.getClass().getName());
			return false;
		}
		try {
			field.setAccessible(true);
			field.set(obj, value);
			return true;
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		}
	}
}
