/*
 * Stand-in for the portal host's credential store: credentials kept in memory per node and
 * protocol, and the ordered global default credentials per protocol.
 */
package com.hp.mx.nodesecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MxNodeAccessController
{
	private final Map nodeCredentials = new LinkedHashMap();
	private final Map defaultCredentials = new HashMap();

	private static String key(String node, String protocol) { return node.toLowerCase() + "|" + protocol.toLowerCase(); }

	public void setNodeCredential(String node, String protocol, MxCredential credential)
	{
		nodeCredentials.put(key(node, protocol), credential);
	}

	public MxCredential getNodeCredential(String node, String protocol) throws MxProtocolException
	{
		if (protocol == null) throw new MxProtocolException("no protocol");
		return node == null ? null : (MxCredential) nodeCredentials.get(key(node, protocol));
	}

	/** The protocols that hold a credential for the node, in the order they were set. */
	public List getNodeProtocols(String node)
	{
		List protocols = new ArrayList();
		for (Object k : nodeCredentials.keySet()) {
			String[] parts = ((String) k).split("\\|", 2);
			if (parts[0].equalsIgnoreCase(node)) protocols.add(parts[1]);
		}
		return protocols;
	}

	/** The default credentials of the protocol, in order; the list is kept, so adding to it sets them. */
	public List getDefaultNodeCredentialList(String protocol)
	{
		List list = (List) defaultCredentials.get(protocol.toLowerCase());
		if (list == null) defaultCredentials.put(protocol.toLowerCase(), list = new ArrayList());
		return list;
	}
}
