/*
 * Stand-in for the portal host's alert type: a registered name and its event type id.
 */
package com.hp.mx.core.alertmanager;

public class AlertTypeObject
{
	private String name;
	private int eventTypeId;

	public AlertTypeObject() {}

	public AlertTypeObject(String name, int eventTypeId)
	{
		this.name = name;
		this.eventTypeId = eventTypeId;
	}

	public String getName() { return name; }

	public int getEventTypeId() { return eventTypeId; }
}
