/*
 * Stand-in for the portal host's alert severities: a severity name gives its level.
 */
package com.hp.mx.core.alertmanager;

import java.util.Arrays;
import java.util.List;

public class AlertSeverity
{
	private static final List NAMES = Arrays.asList(new String[] {"OK", "INFORMATIONAL", "MINOR", "MAJOR", "CRITICAL"});

	public static int getSeverity(String name)
	{
		int level = NAMES.indexOf(name == null ? null : name.toUpperCase());
		if (level < 0) throw new IllegalArgumentException("unknown severity " + name);
		return level;
	}
}
