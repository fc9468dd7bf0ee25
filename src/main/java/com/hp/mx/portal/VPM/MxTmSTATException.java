/*
 * Checked exception carrying only a message string, which is passed unchanged to Exception.
 */
package com.hp.mx.portal.VPM;

/**
 * Thrown to indicate an error from the <code>MxTmSTAT</code> object member methods.
 */

public class MxTmSTATException extends Exception{
	/**
	 * Constructor for the MxTmSTATException object
	 * @param  message Error message
	 */
	public MxTmSTATException(String message)
	{
		super(message);
	}
}
