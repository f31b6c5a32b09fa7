/*
 * Returns a class's direct superclass, which is null for Object, interfaces and primitives.
 */
package com.elravo.common.utils;

public class ClassUtils
{

	public static Class<?> getSuperclass(Class<?> clazz)
	{
		return clazz.getSuperclass();
	}
}
