/*
 * Stand-in for the portal host's alert states.
 */
package com.hp.mx.core.alertmanager;

public enum AlertState
{
	ACTIVE(1), CLEARED(2), INPROGRESS(3);

	private final int id;

	AlertState(int id) { this.id = id; }

	public int getEventStateId() { return id; }

	public String getEventStateIdStr() { return name(); }
}
