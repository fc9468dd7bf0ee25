/*
 * Stand-in for the portal host's credential protocol error.
 */
package com.hp.mx.nodesecurity;

public class MxProtocolException extends Exception
{
	public MxProtocolException(String message) { super(message); }
}
