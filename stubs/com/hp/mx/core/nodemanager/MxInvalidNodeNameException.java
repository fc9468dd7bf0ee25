/*
 * Stand-in for the portal host's MxInvalidNodeNameException.
 */
package com.hp.mx.core.nodemanager;

public class MxInvalidNodeNameException extends Exception
{
	public MxInvalidNodeNameException(String message) { super(message); }
}
