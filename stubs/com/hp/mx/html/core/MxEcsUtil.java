/*
 * Stand-in for the portal host's ECS helpers: script blocks and finding parts of a built table.
 */
package com.hp.mx.html.core;

import java.util.Enumeration;
import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.Table;

public class MxEcsUtil
{
	public static Script getScriptBlock()
	{
		return new Script().setType("text/javascript");
	}

	/** The table with that id anywhere under the element, or null. */
	public static Element findTableById(ConcreteElement parent, String id)
	{
		for (Enumeration keys = parent.keys(); keys.hasMoreElements();) {
			ConcreteElement child = parent.getElement((String) keys.nextElement());
			if (child instanceof Table && id.equals(child.getAttribute("id"))) return child;
			Element found = child == null ? null : findTableById(child, id);
			if (found != null) return found;
		}
		return null;
	}

	public static TBody getTableBody(Table table)
	{
		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
			Element child = table.getElement((String) keys.nextElement());
			if (child instanceof TBody) return (TBody) child;
		}
		return null;
	}
}
