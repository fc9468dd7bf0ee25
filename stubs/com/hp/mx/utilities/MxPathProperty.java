/*
 * Stand-in for the portal host's path settings: a named path from the system properties or the
 * environment, the working directory when neither sets it.
 */
package com.hp.mx.utilities;

import java.io.File;

public class MxPathProperty
{
	public static File getExpandedPath(String name)
	{
		String value = System.getProperty(name);
		if (value == null) value = System.getenv(name);
		return new File(value == null ? "." : value);
	}
}
