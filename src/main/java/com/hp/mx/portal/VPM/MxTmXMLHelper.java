/*
 * Reads and writes values in the XML settings files. A parameter is an element of a given tag,
 * anywhere in the document, picked by one attribute (e.g. name="log_level"), whose value is
 * another attribute (e.g. value="3"). bNew true lets a missing file start as an empty document.
 */
package com.hp.mx.portal.VPM;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* XML settings files helper.
*/
public class MxTmXMLHelper {

	/**
	 * Parses the file; a missing file gives a new document with a "settings" root when bNew is
	 * true.
	 */
	public static Document getXMLDocument(String path, boolean bNew) throws MxTmXMLHelperException {
		try {
			File file = new File(path);
			if (!file.exists() && bNew) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(doc.createElement("settings"));
				return doc;
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new MxTmXMLHelperException(path + ": " + e.getMessage());
		}
	}

	/**
	 * Writes the document to the file.
	 */
	public static void setXMLDocument(String path, Document doc) throws MxTmXMLHelperException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(new DOMSource(doc), new StreamResult(new File(path)));
		} catch (Exception e) {
			throw new MxTmXMLHelperException(path + ": " + e.getMessage());
		}
	}

	/**
	 * Text of the first element named tag, or null when there is none.
	 */
	public static String getParameter(String path, String tag) throws MxTmXMLHelperException {
		NodeList nodes = getXMLDocument(path, false).getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/**
	 * Attribute valueAttr of the first tag element whose keyAttr is key, or null when there is
	 * none.
	 */
	public static String getParameter(String path, String tag, boolean bNew, String keyAttr,
			String key, String valueAttr) throws MxTmXMLHelperException {
		Element element = findElement(getXMLDocument(path, bNew), tag, keyAttr, key);
		return element == null || !element.hasAttribute(valueAttr) ? null : element.getAttribute(valueAttr);
	}

	/**
	 * Adds a tag element with keyAttr=key and valueAttr=value under the root.
	 */
	public static void createParameter(String path, String tag, boolean bNew, String keyAttr,
			String key, String valueAttr, String value) throws MxTmXMLHelperException {
		Document doc = getXMLDocument(path, bNew);
		Element element = doc.createElement(tag);
		element.setAttribute(keyAttr, key);
		element.setAttribute(valueAttr, value);
		doc.getDocumentElement().appendChild(element);
		setXMLDocument(path, doc);
	}

	/**
	 * Overwrites valueAttr of the tag element whose keyAttr is key.
	 */
	public static void setParameter(String path, String tag, boolean bNew, String keyAttr,
			String key, String valueAttr, String value) throws MxTmXMLHelperException {
		Document doc = getXMLDocument(path, bNew);
		Element element = findElement(doc, tag, keyAttr, key);
		if (element == null)
			throw new MxTmXMLHelperException(path + ": no " + tag + " " + key);
		element.setAttribute(valueAttr, value);
		setXMLDocument(path, doc);
	}

	private static Element findElement(Document doc, String tag, String keyAttr, String key) {
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); ++i) {
			Element element = (Element) nodes.item(i);
			if (element.getAttribute(keyAttr).equals(key))
				return element;
		}
		return null;
	}
}
