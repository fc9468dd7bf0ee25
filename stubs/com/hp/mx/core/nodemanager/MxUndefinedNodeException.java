/*
 * Stand-in for the portal host's MxUndefinedNodeException.
 */
package com.hp.mx.core.nodemanager;

public class MxUndefinedNodeException extends Exception
{
	public MxUndefinedNodeException(String message) { super(message); }
}
