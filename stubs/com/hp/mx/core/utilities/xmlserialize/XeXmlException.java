/*
 * Stand-in for the portal host's XML serialization error.
 */
package com.hp.mx.core.utilities.xmlserialize;

public class XeXmlException extends Exception
{
	public XeXmlException(String message) { super(message); }
}
