/*
 * Stand-in for the portal host's event receiver: keeps the XML document of each event by id.
 */
package com.hp.mx.core.alertmanager.receivers;

import java.util.HashMap;
import java.util.Map;

public class CpqEvent
{
	private static final Map eventXml = new HashMap();

	public static synchronized void storeEventXMLData(int eventId, String xml) { eventXml.put(new Integer(eventId), xml); }

	public static synchronized String getEventXMLData(int eventId) { return (String) eventXml.get(new Integer(eventId)); }
}
