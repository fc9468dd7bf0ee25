/*
 * Checked exception that carries only a message string.
 */
package com.hp.mx.portal.VPM;

public class MxTmTableModelException extends Exception
{
	public MxTmTableModelException(String msg) {
		super(msg);
	}
}
