/*
 * Collects the interfaces of a class found by name, walking its superclass chain and each
 * interface's superinterfaces. A LinkedHashSet keeps them in first-seen order and drops repeats,
 * and the public variant filters that list.
 */
package com.evromex.util;

import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

public class GvClassUtil {

	/**
	 * Every interface of the class, of its superclasses and their superinterfaces, each once.
	 */
	public static Class[] getInterfaces(String classname) throws ClassNotFoundException {
		Set<Class> interfaces = new LinkedHashSet<Class>();
		for (Class clas = Class.forName(classname); clas != null; clas = clas.getSuperclass())
			addInterfaces(clas, interfaces);
		return interfaces.toArray(new Class[0]);
	}

	protected static void addInterfaces(Class clas, Set<Class> interfaces) {
		// add returns false for an interface already seen, so its superinterfaces are not walked
		// twice.
		for (Class candidate: clas.getInterfaces())
			if (interfaces.add(candidate))
				addInterfaces(candidate, interfaces);
	}

	public static Class[] getPublicInterfaces(String classname) throws ClassNotFoundException {
		Set<Class> interfaces = new LinkedHashSet<Class>();
		for (Class candidate: getInterfaces(classname))
			if (Modifier.isPublic(candidate.getModifiers()))
				interfaces.add(candidate);
		return interfaces.toArray(new Class[0]);
	}
}
