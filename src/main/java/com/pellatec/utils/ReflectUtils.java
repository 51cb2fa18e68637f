/*
 * Looks up fields and getter- or setter-named methods by name across a class and all of its
 * superclasses. Each result is cached per class name in static HashMaps. The first call for a
 * class walks the hierarchy and fills its map, and later calls return the cached map.
 */
package com.pellatec.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {
	private static Map<String, Map<String, Method>> methodsMap = new HashMap<String, Map<String, Method>>();
	private static Map<String, Map<String, Field>> fieldsMap = new HashMap<String, Map<String, Field>>();

	public static Map<String, Field> getFields(Class<?> clazz) {
		Map<String, Field> fieldMap;
		String className = clazz.getName();
		fieldMap = fieldsMap.get(className);
		if (fieldMap == null) {
			fieldMap = new HashMap<String, Field>();
			// Walks from the class itself up to Object, including each level's private fields.
			while (true) {
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					// Fields named serialVersionUID or $change, and those starting with shadow$,
					// are left out of the map.
					if (!field.getName().startsWith("shadow$") && !"$change".equals(field.getName()) && !"serialVersionUID".equals(field.getName())) {
						// Fields are made accessible once, here, so callers can read private
						// fields without doing it themselves.
						field.setAccessible(true);
						// The walk goes from subclass to superclass; a superclass field with the
						// same name is hidden by the subclass entry, as in Java.
						if (!fieldMap.containsKey(field.getName())) {
							fieldMap.put(field.getName(), field);
						}
					}
				}
				if (clazz.getSuperclass() != null) {
					clazz = clazz.getSuperclass();
					continue;
				}
				break;
			}
			fieldsMap.put(className, fieldMap);
		}
		return fieldMap;
	}

	public static Field getField(Class<?> clazz, String name) {
		Map<String, Field> fields = getFields(clazz);
		// getFields never returns null, so a missing name gives null through get.
		return fields != null ? fields.get(name) : null;
	}

	public static Map<String, Method> getMethods(Class<?> clazz) {
		Map<String, Method> methodMap;
		String className = clazz.getName();
		methodMap = methodsMap.get(className);
		if (methodMap == null) {
			methodMap = new HashMap<String, Method>();
			while (true) {
				Method[] methods = clazz.getDeclaredMethods();
				for (Method method : methods) {
					// Only the name is kept, with no parameter types. For example, getName and
					// setName become two entries, and Object's getClass is included.
					if (method.getName().startsWith("get") || method.getName().startsWith("set")) {
						methodMap.put(method.getName(), method);
					}
				}
				if (clazz.getSuperclass() != null) {
					clazz = clazz.getSuperclass();
					continue;
				}
				break;
			}
			methodsMap.put(className, methodMap);
		}
		return methodMap;
	}

	public static Method getMethod(Class<?> clazz, String name) {
		Map<String, Method> methods = getMethods(clazz);
		return methods != null ? methods.get(name) : null;
	}
}
