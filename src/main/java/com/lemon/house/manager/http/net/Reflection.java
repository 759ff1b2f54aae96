/*
 * Looks up a class by name with Class.forName, then finds a public field, static method,
 * constructor or instance method on it, building the parameter types from argClasses, and invokes
 * it.
 */
package com.lemon.house.manager.http.net;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches classes and members by name. The parameter types are the classes of the given
 * arguments.
 */
public class Reflection {

	public Object getStaticProperty(String className, String fieldName) throws Exception {
		Class<?> ownerClass = Class.forName(className);
		Field field = ownerClass.getField(fieldName);
		// Field.get ignores its argument when the field is static.
		return field.get(ownerClass);
	}

	public Object invokeStaticMethod(String className, String methodName, Object[] args)
			throws Exception {
		Class<?> ownerClass = Class.forName(className);
		Method method = ownerClass.getMethod(methodName, argClasses(args));
		// A null receiver, since a static method needs none.
		return method.invoke(null, args);
	}

	public Object newInstance(String className, Object[] args) throws Exception {
		Class<?> newClass = Class.forName(className);
		Constructor<?> cons = newClass.getConstructor(argClasses(args));
		return cons.newInstance(args);
	}

	public Object invokeMethod(Object owner, String methodName, Object[] args) throws Exception {
		Class<?> ownerClass = owner.getClass();
		Method method = ownerClass.getMethod(methodName, argClasses(args));
		return method.invoke(owner, args);
	}

	/**
	 * Callers must pass arguments whose runtime classes equal the declared parameter types
	 * exactly, because getMethod and getConstructor look up by exact types; an Integer argument,
	 * for example, matches an Integer parameter but not an int one.
	 */
	private static Class<?>[] argClasses(Object[] args) {
		Class<?>[] argsClass = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			argsClass[i] = args[i].getClass();
		}
		return argsClass;
	}
}
