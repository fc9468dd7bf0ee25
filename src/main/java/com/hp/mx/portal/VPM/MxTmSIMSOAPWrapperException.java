/*
 * Checked exception that MxTmSIMSOAPWrapper throws for all its failures, carrying only a message
 * string.
 */
package com.hp.mx.portal.VPM;

/**
 * Thrown to indicate an error from the <code>MxTmSIMSOAPWrapper</code> object member methods from the VPM plugin
 */

public class MxTmSIMSOAPWrapperException extends Exception{
	/**
	 * Constructor for the MxTmSIMSOAPWrapperException object
	 * @param  message Error message
	 */
	public MxTmSIMSOAPWrapperException(String message)
	{
		super(message);
	}
}
