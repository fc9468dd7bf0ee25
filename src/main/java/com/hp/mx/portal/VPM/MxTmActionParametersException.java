/*
 * Checked exception for parameter file failures, carrying a message; package-private constructor.
 */
package com.hp.mx.portal.VPM;

/**
* Technology actions parameters exception implementation.
*/
public class MxTmActionParametersException extends Exception {
	MxTmActionParametersException(String message) {
		super(message);
	}
}
