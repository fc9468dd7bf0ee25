/*
 * Stand-in for the portal host's command tool parameters: the argument list a command-line tool is
 * started with, stored as XML. Arguments are numbered from 1.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommandToolParameters implements TaskUserParameters
{
	private List argumentValues = new ArrayList();

	public List getArgumentValues() { return argumentValues; }

	public void setArgumentValues(List values) { argumentValues = values; }

	public String getArgumentValue(int number) { return (String) argumentValues.get(number - 1); }

	public String writeXeXmlDataString()
	{
		StringBuffer xml = new StringBuffer("<CommandToolParameters>");
		for (int i = 0; i < argumentValues.size(); i++) {
			String value = String.valueOf(argumentValues.get(i));
			xml.append("<argument>").append(value.replaceAll("&", "&amp;").replaceAll("<", "&lt;")).append("</argument>");
		}
		return xml.append("</CommandToolParameters>").toString();
	}

	public void readXeXmlData(Node node) throws XeXmlException
	{
		if (!"CommandToolParameters".equals(node.getNodeName())) throw new XeXmlException("not command tool parameters: " + node.getNodeName());
		List values = new ArrayList();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if ("argument".equals(children.item(i).getNodeName())) values.add(children.item(i).getTextContent());
		}
		argumentValues = values;
	}
}
