package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An xml data driven implementation of MxTmActionParameters.
 */
public class MxTmViewPatchRebootStatusActionParameters extends MxTmActionParameters {
	// basic data used in xml file
	private boolean rebootAsk = false;
	private List targetList = new ArrayList();

	// XML hierarchy label constants
	private static final String EL_REBOOT_PARAMS = "rebootParameters";
	private static final String EL_REBOOT_ASK = "rebootAsk";
	private static final String EL_TARGET_LIST = "targetList";
	private static final String EL_TARGET_OBJECT = "target";
	private static final String AT_TARGET_NAME = "name";
	private static final String AT_TARGET_IP = "ip";
	private static final String AT_TARGET_OS = "os";
	private static final String AT_TARGET_USERNAME = "user";
	private static final String AT_TARGET_PASSWORD = "password";
	
	public boolean getRebootAsk() {
		return rebootAsk;
	}

	public void setRebootAsk(boolean needToAsk) {
		rebootAsk = needToAsk;
	}

	public List getTargets() {
		return targetList;
	}

	public void setTargets(MxTmTargetSystem[] targets, MxTmBase base) {
		// clear then add all new
		targetList.clear();

		if (targets != null) {
			for (int i = 0; i < targets.length; i++)
				addTarget(targets[i], base);
		}
	}

	public void clearTargets() {
		targetList.clear();
	}
	
	public void addTarget(MxTmTargetSystem target, MxTmBase base) {
		if( base != null )
			base.gatherTargetInfo(target);
		
		if( target.getIPAddress() != null )
			targetList.add(target);
	}

	/**
	 * Creates an XML document from the action parameters.
	 */
	protected String createXml() throws ParserConfigurationException, TransformerConfigurationException,
			TransformerException {
		DocumentBuilderFactory myDocBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder myDocBuilder = myDocBuilderFactory.newDocumentBuilder();
		Document myDoc = myDocBuilder.newDocument();

		// create the root element
		Element rootElem = myDoc.createElement(EL_REBOOT_PARAMS);

		// append the boolean rebootAsk element
		Element rebootAskElem = myDoc.createElement(EL_REBOOT_ASK);
		rebootAskElem.appendChild(myDoc.createTextNode(Boolean.toString(rebootAsk)));
		rootElem.appendChild(rebootAskElem);

		// append target list
		if (!targetList.isEmpty()) {
			Element targetListElem = myDoc.createElement(EL_TARGET_LIST);

			// build each individual target entry
			Iterator targetListIt = targetList.iterator();
			while (targetListIt.hasNext()) {
				MxTmTargetSystem target = (MxTmTargetSystem) targetListIt.next();

				// write the target entry
				Element targetElem = myDoc.createElement(EL_TARGET_OBJECT);
				targetElem.setAttribute(AT_TARGET_NAME, target.getName());
				targetElem.setAttribute(AT_TARGET_IP, target.getIPAddress());
				targetElem.setAttribute(AT_TARGET_OS, target.getOsType());
				targetElem.setAttribute(AT_TARGET_USERNAME, target.getUser());
				targetElem.setAttribute(AT_TARGET_PASSWORD, target.getPassword());

				// append new target to list
				targetListElem.appendChild(targetElem);
			}

			// append list of targets
			rootElem.appendChild(targetListElem);
		}

		// apppend the element tree to the document
		myDoc.appendChild(rootElem);

		// transform dom into string
		DOMSource domSource = new DOMSource(myDoc);
		StringWriter xmlBuffer = new StringWriter();
		StreamResult streamResult = new StreamResult(xmlBuffer);
		TransformerFactory factory = TransformerFactory.newInstance();
		javax.xml.transform.Transformer transformer = factory.newTransformer();
		transformer.transform(domSource, streamResult);

		// return the string form
		return xmlBuffer.getBuffer().toString();
	}

	/**
	 * Reads the action parameters from an XML stream.
	 */
	protected void readXml(InputStream inStream) throws IOException, ParserConfigurationException, SAXException {
		Document doc;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		// refuse DTDs so no external entities get resolved
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		doc = dbf.newDocumentBuilder().parse(inStream);

		// get the document root
		Node root = doc.getDocumentElement();
		if (!root.getNodeName().equals(EL_REBOOT_PARAMS)) {
			return;
		}

		// loop through the parameters and extract each task object entry
		NodeList rootList = root.getChildNodes();
		for (int i = 0; i < rootList.getLength(); ++i) {
			Node nodeElement = rootList.item(i);
			if (nodeElement.getNodeName().equals(EL_REBOOT_ASK)) {
				// deal with boolean reboot ask node
				try {
					Node askElem = nodeElement.getFirstChild();
					if (askElem != null) {
						rebootAsk = Boolean.valueOf(nodeElement.getFirstChild().getNodeValue()).booleanValue();
					}
				} catch (DOMException domException) {
					// rebootAsk keeps its value
				}
			}

			// check for target list
			if (nodeElement.getNodeName().equals(EL_TARGET_LIST)) {
				// wipe the current targets out
				clearTargets();
				NodeList targetList = nodeElement.getChildNodes();
				for (int j = 0; j < targetList.getLength(); ++j) {
					Node targetNode = targetList.item(j);
					if (targetNode.getNodeName().equals(EL_TARGET_OBJECT)) {
						NamedNodeMap targetAttributes = targetNode.getAttributes();

						// prepare to extract target information
						String name = null;
						String ip = null;
						String osType = null;
						String user = null;
						String password = null;
						Node attribElem = null;
						try {
							attribElem = targetAttributes.getNamedItem(AT_TARGET_NAME);
							if (attribElem != null) {
								name = attribElem.getNodeValue();
								MxTmTargetSystem target = new MxTmTargetSystem(name);

								// add the remaining data to the object
								attribElem = targetAttributes.getNamedItem(AT_TARGET_IP);
								if (attribElem != null) {
									ip = attribElem.getNodeValue();
									target.setIPAddress(ip);
								}
								attribElem = targetAttributes.getNamedItem(AT_TARGET_OS);
								if (attribElem != null) {
									osType = attribElem.getNodeValue();
									target.setOsType(osType);
								}
								attribElem = targetAttributes.getNamedItem(AT_TARGET_USERNAME);
								if (attribElem != null) {
									user = attribElem.getNodeValue();
									target.setUser(user);
								}
								attribElem = targetAttributes.getNamedItem(AT_TARGET_PASSWORD);
								if (attribElem != null) {
									password = attribElem.getNodeValue();
									target.setPassword(password);
								}

								// add the new target object to the list
								addTarget(target, null);
							}
						} catch (DOMException domException) {
							// just skip any nodes that aren't valid attributes of a target element
						}
					}
				}
			}
		}
	}

}
