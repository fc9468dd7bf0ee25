/*
 * Stand-in for the portal host's global default credential of a protocol.
 */
package com.hp.mx.nodesecurity;

public class MxDefaultCredential extends MxCredential
{
	public MxDefaultCredential(String username, String password) { super(username, password); }
}
