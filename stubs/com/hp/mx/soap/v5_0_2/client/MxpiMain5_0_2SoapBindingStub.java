/*
 * Stand-in for the portal's SOAP API, answered in process instead of over the network: logon
 * hands a token to any user with a password, entitlement rows go to the node's patch entitlement
 * list (MxpiPEUtil), credentials to the host's credential store, events and patch states are kept
 * in memory. The licence query always refuses.
 */
package com.hp.mx.soap.v5_0_2.client;

import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tokens, events and patch states sit in static collections, so every instance shares them and a
 * token from one instance's logon is accepted by another. Every method that takes a token, except
 * logoff, first passes it to check, which throws IllegalStateException for a token that logon did
 * not issue or that logoff has removed. The static getldStatus and getEvents let callers read back
 * what was recorded, and getEvents returns a copy taken under the lock.
 */
public class MxpiMain5_0_2SoapBindingStub implements MxpiMain
{
	private static final Set tokens = new HashSet();
	private static final List events = new ArrayList();
	private static final Map patchStates = new HashMap();
	private final String server;
	private final int port;
	private int timeout;

	public MxpiMain5_0_2SoapBindingStub(String server, int port)
	{
		this.server = server;
		this.port = port;
	}

	public void setTimeout(int timeout) { this.timeout = timeout; }

	private static void check(String token)
	{
		synchronized (tokens) {
			if (!tokens.contains(token)) throw new IllegalStateException("not logged on");
		}
	}

	public String logon(String username, String password)
	{
		if (username == null || username.length() == 0 || password == null) throw new IllegalArgumentException("logon refused");
		String token = username + "@" + server + ":" + port + "#" + System.nanoTime();
		synchronized (tokens) { tokens.add(token); }
		return token;
	}

	public void logoff(String token)
	{
		synchronized (tokens) { tokens.remove(token); }
	}

	public String buildPatchEntitlementList(String token, String node, String patchId, String operation, String status, String date, String rollback) throws Exception
	{
		check(token);
		MxpiPEUtil.PErecordOperation(node, patchId, operation, status, date, rollback);
		return null;
	}

	public String[] setldStatusColumnState(String token, String[] names, String[] a2, String[] a3, String[] a4, String[] a5, String[] a6,
			String[] a7, String[] a8, String[] a9, String[] a10, String[] a11, String[] a12, String[] a13, String[] a14, String[] a15,
			String[] a16, String[] a17, String[] status, String[] a19, String[] a20)
	{
		check(token);
		synchronized (patchStates) {
			for (int i = 0; i < names.length; i++) patchStates.put(names[i], status[i]);
		}
		return null;
	}

	public static String getldStatus(String name)
	{
		synchronized (patchStates) { return (String) patchStates.get(name); }
	}

	public String addEvent(String token, String node, String type, String severity, String state, String[] eventData)
	{
		check(token);
		synchronized (events) { events.add(new Object[] {node, type, severity, state, eventData}); }
		return "event added";
	}

	public static List getEvents()
	{
		synchronized (events) { return new ArrayList(events); }
	}

	public String[] lmIsLicensed(String token, String product, String node, String pNameCode, String pVerCode, String pName, String pVersion,
			String a7, String a8, String a9, String a10)
	{
		check(token);
		return new String[] {"false"};
	}

	public void setNodeCredentials(String token, MxpiCredential[] credentials)
	{
		check(token);
		MxNodeAccessController store = MxNodeAccessControllerFactory.getNodeAccessController();
		for (int i = 0; i < credentials.length; i++) {
			store.setNodeCredential(credentials[i].getHost(), credentials[i].getProtocol(), new MxCredential(credentials[i].getUsername(), credentials[i].getPassword()));
		}
	}

	public MxpiCredential[] getNodeCredentials(String token, String node, String protocol) throws Exception
	{
		check(token);
		MxNodeAccessController store = MxNodeAccessControllerFactory.getNodeAccessController();
		List protocols = new ArrayList();
		if (protocol == null) protocols.addAll(store.getNodeProtocols(node));
		else if (store.getNodeCredential(node, protocol) != null) protocols.add(protocol);
		MxpiCredential[] result = new MxpiCredential[protocols.size()];
		for (int i = 0; i < result.length; i++) {
			MxCredential c = store.getNodeCredential(node, (String) protocols.get(i));
			result[i] = new MxpiCredential();
			result[i].setHost(node);
			result[i].setProtocol((String) protocols.get(i));
			result[i].setUsername(c.getUsername());
			result[i].setPassword(c.getPassword());
		}
		return result;
	}
}
