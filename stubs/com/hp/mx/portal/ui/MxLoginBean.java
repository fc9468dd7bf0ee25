/*
 * Stand-in for the portal host's login bean: the signed-in user's session data. Only the locale
 * is read by the page beans.
 */
package com.hp.mx.portal.ui;

import java.util.Locale;

public class MxLoginBean
{
	private Locale locale = Locale.getDefault();

	public Locale getLocale() { return locale; }

	public void setLocale(Locale locale) { this.locale = locale; }
}
