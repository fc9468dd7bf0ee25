/*
 * Stand-in for the portal host's alert record.
 */
package com.hp.mx.core.alertmanager;

public class AlertObject
{
	private int type;
	private String[] extendedData;
	private int deviceKey;
	private int state = AlertState.ACTIVE.getEventStateId();
	private int severity;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String[] getExtendedData() { return extendedData; }
	public void setExtendedData(String[] extendedData) { this.extendedData = extendedData; }
	public int getDeviceKey() { return deviceKey; }
	public void setDeviceKey(int deviceKey) { this.deviceKey = deviceKey; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }
}
