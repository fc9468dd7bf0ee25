/*
 * Checked exception for settings XML files that can't be read, parsed or written.
 */
package com.hp.mx.portal.VPM;

/**
* XML helper exception implementation.
*/
public class MxTmXMLHelperException extends Exception {
	MxTmXMLHelperException(String message) {
		super(message);
	}

	/**
	 * The stack trace as text, for the log.
	 */
	public String getStackTraceString() {
		java.io.StringWriter text = new java.io.StringWriter();
		printStackTrace(new java.io.PrintWriter(text));
		return text.toString();
	}
}
