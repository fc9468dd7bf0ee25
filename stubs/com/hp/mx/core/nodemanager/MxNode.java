/*
 * Stand-in for the portal host's managed node, read from one line of the node file (see
 * MxNodeController): name|host name|addresses (comma separated)|device type|model|OS name|
 * network name|defaults mask.
 */
package com.hp.mx.core.nodemanager;

public class MxNode
{
	private final String[] fields;
	private final int deviceKey;

	public MxNode(String line, int deviceKey)
	{
		this.fields = line.split("\\|", -1);
		this.deviceKey = deviceKey;
	}

	public String getName() { return fields[0]; }

	public String getHostName() { return fields[1]; }

	public String[] getIPAddressArray() { return fields[2].length() == 0 ? new String[0] : fields[2].split(","); }

	public String getDeviceType() { return fields[3]; }

	public String getModel() { return fields[4]; }

	public String getOSNameStr() { return fields[5]; }

	public String getNetworkName() { return fields[6]; }

	public boolean getDefaultsMask(int flag) { return (Integer.parseInt(fields[7]) & flag) != 0; }

	public int getDeviceKey() { return deviceKey; }

	public ObjectID getObjectID() { return new ObjectID(getName()); }

	public static class ObjectID
	{
		private final String name;

		ObjectID(String name) { this.name = name; }

		public String getObjectName() { return name; }
	}
}
