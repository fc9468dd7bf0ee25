/*
 * Stand-in for the portal host's host name utility: the name of this machine.
 */
package com.hp.mx.utilities;

import java.net.InetAddress;

public class MxGetHostName
{
	public static String getHostname()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
