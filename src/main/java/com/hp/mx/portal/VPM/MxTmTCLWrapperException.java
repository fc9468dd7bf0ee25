/*
 * Checked exception that carries only a message text for MxTmTCLWrapper failures.
 */
package com.hp.mx.portal.VPM;

/**
 * Exception for the MxTmTCLWrapper class.
 */

public class MxTmTCLWrapperException extends Exception
{

	/** Constructs a MxTmTCLWrapperException with the specified detail message.
     * @param errorString The text of the exception.
     */
    public MxTmTCLWrapperException( String errorString ) 
    {
        // The text becomes the exception's detail message.
        super( errorString );
    }
}
