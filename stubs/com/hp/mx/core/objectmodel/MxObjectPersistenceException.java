/*
 * Stand-in for the portal host's MxObjectPersistenceException.
 */
package com.hp.mx.core.objectmodel;

public class MxObjectPersistenceException extends Exception
{
	public MxObjectPersistenceException(String message) { super(message); }
}
