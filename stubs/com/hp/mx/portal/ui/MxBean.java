/*
 * Stand-in for the portal host's page bean base class: keeps the login bean, loads the page's
 * resource bundle in the user's locale and collects error messages for the page.
 */
package com.hp.mx.portal.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MxBean
{
	protected MxLoginBean myLoginBean;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	private ResourceBundle bundle;
	private final List errorMessages = new ArrayList();

	public void jspInit(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public void initialize(MxLoginBean loginBean, String bundleName)
	{
		myLoginBean = loginBean;
		bundle = ResourceBundle.getBundle(bundleName, loginBean.getLocale());
	}

	public String getResourceString(String key)
	{
		return bundle.getString(key);
	}

	public void addErrorMessage(String message)
	{
		errorMessages.add(message);
	}

	public List getErrorMessages()
	{
		return errorMessages;
	}
}
