/*
 * Holds the settings for a patch-acquire action and converts them to and from XML: three lists of
 * source, application and language descriptions, three lists of selected integer ids, and the
 * acquisition-path and proxy strings. createXml builds a DOM under an acquirepatchparameters root
 * and serializes it to a string. readXml parses a stream back into the same fields, using
 * readListFromXml to fill each list. The base class calls these two from saveXml and loadXml,
 * which handle the file and its encoding. Fields are set only by the constructors and readXml, and
 * the getters return the stored arrays themselves, not copies.
 */
package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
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
* Technology acquire patch actions parameters implementation.
*/
public class MxTmAcquirePatchActionParameters extends
		MxTmActionParameters {
	/**
	 * Root element name; readXml ignores any document whose root has a different name and leaves
	 * every field unchanged.
	 */
	private static final String EL_ACQUIRE_PARAMS = "acquirepatchparameters";
	private static final String EL_SOURCE_ELEMENTS = "sourceelements";
	private static final String EL_SOURCE = "source";
	private static final String EL_APP_ELEMENTS = "appelement";
	private static final String EL_APP = "app";
	private static final String EL_LANG_ELEMENTS = "langelement";
	private static final String EL_LANG = "lang";
	private static final String EL_ACQUIRE_TYPE = "acquireType";
	private static final String EL_ACQUIRE_PATH = "acquirePath";
	private static final String EL_ACQUIRE_PATH_USERNAME = "acquirePathUsername";
	private static final String EL_ACQUIRE_PATH_PASSWORD = "acquirePathPassword";
	private static final String EL_PROXY_HOSTNAME = "proxyHostname";
	private static final String EL_PROXY_PORT = "proxyPort";
	private static final String EL_PROXY_AUTHENTICATION = "proxyAuthentication";
	private static final String EL_PROXY_USERNAME = "proxyUsername";
	private static final String EL_PROXY_PASSWORD = "proxyPassword";
	/**
	 * Id lists use element names of their own, and each entry carries its value in an id attribute
	 * rather than a description attribute.
	 */
	private static final String EL_SOURCE_SEL_IDLIST = "idsourcelist";
	private static final String EL_SOURCE_ID = "idsource";
	private static final String EL_APP_SEL_IDLIST = "idapplist";
	private static final String EL_APP_ID = "idapp";
	private static final String EL_LANG_SEL_IDLIST = "idlanglist";
	private static final String EL_LANG_ID = "idlang";
	private static final String AT_DESCRIPTION = "description";
	private static final String AT_ID = "id";
	/**
	 * After readXml, each array holds the entries of its wrapper element, in document order.
	 */
	private String[] sourceElements;
	private String[] appElements;
	private String[] langElements;
	private Integer[] sourceSelIdList;
	private Integer[] appSelIdList;
	private Integer[] langSelIdList;
	/**
	 * Scalar settings stored as element text; a null value makes createXml leave that element out.
	 */
	private String acquireType;
	private String acquirePath;
	private String acquirePathUsername;
	private String acquirePathPassword;
	private String proxyHostname;
	private String proxyPort;
	private String proxyAuthentication;
	private String proxyUsername;
	private String proxyPassword;
	private MxTmLog log = null;

	/**
	 * Leaves every field null, so createXml on a fresh instance emits only an empty root element
	 * until readXml fills it.
	 */
	public MxTmAcquirePatchActionParameters() {
		super();
	}


	/**
	 * Stores the lists and acquire type; the eight path and proxy strings are set to empty strings
	 * rather than null, so createXml still writes each of them as an empty element.
	 */
	public MxTmAcquirePatchActionParameters(String[] sourceElements,
			String[] appElements,
			String[] langElements,
			Integer[] sourceSelIdList,
			Integer[] appSelIdList,
			Integer[] langSelIdList,
			String acquireType
	) {
		super();
		this.sourceElements = sourceElements;
		this.appElements = appElements;
		this.langElements = langElements;
		this.sourceSelIdList = sourceSelIdList;
		this.appSelIdList = appSelIdList;
		this.langSelIdList = langSelIdList;
		this.acquireType = acquireType;
		// Round trip example: "" here is written as an empty <acquirePath/>, which has no child,
		// so readXml into a no-argument instance leaves acquirePath null rather than "".
		this.acquirePath = "";
		this.acquirePathUsername = "";
		this.acquirePathPassword = "";
		this.proxyHostname = "";
		this.proxyPort = "";
		this.proxyAuthentication = "";
		this.proxyUsername = "";
		this.proxyPassword = "";

	}

	/**
	 * Stores every argument as given, with arrays by reference; any null argument makes createXml
	 * omit the matching element.
	 */
	public MxTmAcquirePatchActionParameters(String[] sourceElements,
			String[] appElements,
			String[] langElements,
			Integer[] sourceSelIdList,
			Integer[] appSelIdList,
			Integer[] langSelIdList,
			String acquireType,
			String acquirePath,
			String acquirePathUsername,
			String acquirePathPassword,
			String proxyHostname,
			String proxyPort,
			String proxyAuthentication,
			String proxyUsername,
			String proxyPassword
	) {
		super();
		this.sourceElements = sourceElements;
		this.appElements = appElements;
		this.langElements = langElements;
		this.sourceSelIdList = sourceSelIdList;
		this.appSelIdList = appSelIdList;
		this.langSelIdList = langSelIdList;
		this.acquireType = acquireType;
		this.acquirePath = acquirePath;
		this.acquirePathUsername = acquirePathUsername;
		this.acquirePathPassword = acquirePathPassword;
		this.proxyHostname = proxyHostname;
		this.proxyPort = proxyPort;
		this.proxyAuthentication = proxyAuthentication;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;

	}


	public String[] getSourceElements() {
		return sourceElements;
	}

	public String[] getAppElements() {
		return appElements;
	}

	public String[] getLangElements() {
		return langElements;
	}

	public Integer[] getSourceSelIdList() {
		return sourceSelIdList;
	}


	public Integer[] getAppSelIdList() {
		return appSelIdList;
	}


	public Integer[] getLangSelIdList() {
		return langSelIdList;
	}


	/**
	 * String forms of the id lists, built by toStrArray; a null list yields an empty array.
	 */
	public String[] getStrSourceSelIdList() {
		return toStrArray(sourceSelIdList);
	}

	public String[] getStrAppSelIdList() {
		return toStrArray(appSelIdList);
	}

	public String[] getStrLangSelIdList() {
		return toStrArray(langSelIdList);
	}


	/**
	 * Converts each Integer with toString, keeping positions: {3, 17} becomes {"3", "17"}.
	 */
	public String[] toStrArray(Integer[] arrayIn) {
		String[] arrayOut = null;

		if (arrayIn != null) {
			arrayOut = new String[arrayIn.length];
			for (int i = 0; i != arrayIn.length; i++) {
				// Each element is dereferenced, so every entry must be non-null, unlike createXml,
				// which skips null entries.
				arrayOut[i] = arrayIn[i].toString();
			}
		}
		else {
			// Empty array rather than null, so callers can loop over the result without a null
			// check.
			arrayOut = new String[0];
		}

		return arrayOut;

	}

	public String getAcquireType() {
		return acquireType;
	}

	public String getAcquirePath() {
		return acquirePath;
	}

	public String getAcquirePathUsername() {
		return acquirePathUsername;
	}

	public String getAcquirePathPassword() {
		return acquirePathPassword;
	}

	public String getProxyHostname() {
		return proxyHostname;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public String getProxyAuthentication() {
		return proxyAuthentication;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}



	/**
	* Serialize action parameters object into XML.
	*/
	protected String createXml() throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
		// Default factory; element names are written as plain names without namespaces.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();

		Element element = document.createElement(EL_ACQUIRE_PARAMS);


		//Source Elements
		Element sourceElementsElement;
		Element sourceElement;

		//Application Elements
		Element appElementsElement;
		Element appElement;

		//Language Elements
		Element langElementsElement;
		Element langElement;

		// Each list becomes a wrapper holding one child per non-null entry, with the value in a
		// description attribute. A null array omits the wrapper, while an empty array still writes
		// an empty wrapper. Example: {"A", null, "B"} gives <sourceelements><source
		// description="A"/><source description="B"/></sourceelements>.
		if (sourceElements!= null) {
			sourceElementsElement = document.createElement(EL_SOURCE_ELEMENTS);
			for (int i=0; i < sourceElements.length; i++) {
				if (sourceElements[i] != null) {
					sourceElement = document.createElement(EL_SOURCE);
					sourceElement.setAttribute(AT_DESCRIPTION, sourceElements[i]);
					sourceElementsElement.appendChild(sourceElement);
				}
			}
			element.appendChild(sourceElementsElement);
		}
		if (appElements!= null) {
			appElementsElement = document.createElement(EL_APP_ELEMENTS);
			for (int i=0; i < appElements.length; i++) {
				if (appElements[i] != null) {
					appElement = document.createElement(EL_APP);
					appElement.setAttribute(AT_DESCRIPTION, appElements[i]);
					appElementsElement.appendChild(appElement);
				}
			}
			element.appendChild(appElementsElement);
		}
		if (langElements!= null) {
			langElementsElement = document.createElement(EL_LANG_ELEMENTS);
			for (int i=0; i < langElements.length; i++) {
				if (langElements[i] != null) {
					langElement = document.createElement(EL_LANG);
					langElement.setAttribute(AT_DESCRIPTION, langElements[i]);
					langElementsElement.appendChild(langElement);
				}
			}
			element.appendChild(langElementsElement);
		}



		//Selected Element ID(s) list
		Element sourceIdListElement;
		Element sourceIdElement;

		Element appIdListElement;
		Element appIdElement;

		Element langIdListElement;
		Element langIdElement;


		// Same pattern for the id lists, using the id attribute: Integer 42 is written as id="42".
		if (sourceSelIdList != null) {
			sourceIdListElement = document.createElement(EL_SOURCE_SEL_IDLIST);
			for (int i=0; i < sourceSelIdList.length; i++) {
				if (sourceSelIdList[i] != null) {
					sourceIdElement = document.createElement(EL_SOURCE_ID);
					sourceIdElement.setAttribute(AT_ID, sourceSelIdList[i].toString());
					sourceIdListElement.appendChild(sourceIdElement);
				}
			}
			element.appendChild(sourceIdListElement);
		}


		if (appSelIdList != null) {
			appIdListElement = document.createElement(EL_APP_SEL_IDLIST);
			for (int i=0; i < appSelIdList.length; i++) {
				if (appSelIdList[i] != null) {
					appIdElement = document.createElement(EL_APP_ID);
					appIdElement.setAttribute(AT_ID, appSelIdList[i].toString());
					appIdListElement.appendChild(appIdElement);
				}
			}
			element.appendChild(appIdListElement);
		}


		if (langSelIdList != null) {
			langIdListElement = document.createElement(EL_LANG_SEL_IDLIST);
			for (int i=0; i < langSelIdList.length; i++) {
				if (langSelIdList[i] != null) {
					langIdElement = document.createElement(EL_LANG_ID);
					langIdElement.setAttribute(AT_ID, langSelIdList[i].toString());
					langIdListElement.appendChild(langIdElement);
				}
			}
			element.appendChild(langIdListElement);
		}


		//Acquisition and Proxy settings
		Element settingElement = null;

		// Each non-null string becomes an element with one text child; the serializer escapes
		// characters such as < and & in that text.
		if (acquireType != null) {
			settingElement = document.createElement(EL_ACQUIRE_TYPE);
			settingElement.appendChild(document.createTextNode(acquireType));
			element.appendChild(settingElement);
		}

		if (acquirePath != null) {
			settingElement = document.createElement(EL_ACQUIRE_PATH);
			settingElement.appendChild(document.createTextNode(acquirePath));
			element.appendChild(settingElement);
		}

		if (acquirePathUsername != null) {
			settingElement = document.createElement(EL_ACQUIRE_PATH_USERNAME);
			settingElement.appendChild(document.createTextNode(acquirePathUsername));
			element.appendChild(settingElement);
		}

		if (acquirePathPassword != null) {
			settingElement = document.createElement(EL_ACQUIRE_PATH_PASSWORD);
			settingElement.appendChild(document.createTextNode(acquirePathPassword));
			element.appendChild(settingElement);
		}

		if (proxyHostname != null) {
			settingElement = document.createElement(EL_PROXY_HOSTNAME);
			settingElement.appendChild(document.createTextNode(proxyHostname));
			element.appendChild(settingElement);
		}

		if (proxyPort != null) {
			settingElement = document.createElement(EL_PROXY_PORT);
			settingElement.appendChild(document.createTextNode(proxyPort));
			element.appendChild(settingElement);
		}

		if (proxyAuthentication != null) {
			settingElement = document.createElement(EL_PROXY_AUTHENTICATION);
			settingElement.appendChild(document.createTextNode(proxyAuthentication));
			element.appendChild(settingElement);
		}

		if (proxyUsername != null) {
			settingElement = document.createElement(EL_PROXY_USERNAME);
			settingElement.appendChild(document.createTextNode(proxyUsername));
			element.appendChild(settingElement);
		}

		if (proxyPassword != null) {
			settingElement = document.createElement(EL_PROXY_PASSWORD);
			settingElement.appendChild(document.createTextNode(proxyPassword));
			element.appendChild(settingElement);
		}


		// The root is attached after all its children are built, giving the document its single
		// top element.
		document.appendChild(element);

		DOMSource domSource = new DOMSource(document);
		StringWriter stringWriter = new StringWriter();
		StreamResult streamResult = new StreamResult(stringWriter);
		// A Transformer with default settings writes XML with a declaration and no indentation, so
		// no whitespace text nodes appear between elements when the output is parsed back.
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(domSource, streamResult);
		// The StringWriter's buffer holds the whole serialized document.
		return stringWriter.getBuffer().toString();
	}


	/**
	* Deserialize action parameters object of XML stream.
	*/
	protected void readXml(InputStream inStream) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The whitespace flag only affects element content declared by a DTD, and DOCTYPE is
		// refused below, so whitespace between elements still arrives as text nodes.
		factory.setValidating(false);
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);
		// Parameters files never carry a DOCTYPE; refusing it blocks external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Malformed input, including any DOCTYPE, throws SAXException here before any field
		// changes.
		Document document = builder.parse(inStream);
		Node root = document.getDocumentElement();
		if (!root.getNodeName().equals(EL_ACQUIRE_PARAMS))
			return;
		NodeList children = root.getChildNodes();
		Node nSubNode = null;
		NodeList listNodes = null;

		// Each direct child of the root is tested against every known name. Children with other
		// names, including text nodes, match nothing and are skipped. A repeated element
		// overwrites the earlier value.
		for (int i=0; i<children.getLength(); i++) {
			nSubNode = children.item(i);

			if (nSubNode.getNodeName().equals(EL_SOURCE_ELEMENTS)) {
				listNodes = nSubNode.getChildNodes();

				// The array is sized to the wrapper's child-node count, not to the number of
				// matching children, and readListFromXml cuts it to the entries. Example: a wrapper
				// with whitespace around two <source> children has 5 nodes, giving length 2.
				// With no children, the field keeps its previous array, and
				// readListFromXml loops zero times over it.
				if (listNodes.getLength() > 0) {
					sourceElements = new String[listNodes.getLength()];
				}

				// true stores the attribute text as String.
				sourceElements = readListFromXml(listNodes, EL_SOURCE, AT_DESCRIPTION, sourceElements, true);

			}


			if (nSubNode.getNodeName().equals(EL_APP_ELEMENTS)) {
				listNodes = nSubNode.getChildNodes();

				if (listNodes.getLength() > 0) {
					appElements = new String[listNodes.getLength()];
				}

				appElements = readListFromXml(listNodes, EL_APP, AT_DESCRIPTION, appElements, true);

			}


			if (nSubNode.getNodeName().equals(EL_LANG_ELEMENTS)) {
				listNodes = nSubNode.getChildNodes();

				if (listNodes.getLength() > 0) {
					langElements = new String[listNodes.getLength()];
				}

				langElements = readListFromXml(listNodes, EL_LANG, AT_DESCRIPTION, langElements, true);
			}



			if (nSubNode.getNodeName().equals(EL_SOURCE_SEL_IDLIST)) {
				listNodes = nSubNode.getChildNodes();

				if (listNodes.getLength() > 0) {
					sourceSelIdList = new Integer[listNodes.getLength()];
				}

				// false stores parsed Integer values, so the target array must be Integer[].
				sourceSelIdList = readListFromXml(listNodes, EL_SOURCE_ID, AT_ID, sourceSelIdList, false);

			}

			if (nSubNode.getNodeName().equals(EL_APP_SEL_IDLIST)) {
				listNodes = nSubNode.getChildNodes();

				if (listNodes.getLength() > 0) {
					appSelIdList = new Integer[listNodes.getLength()];
				}

				appSelIdList = readListFromXml(listNodes, EL_APP_ID, AT_ID, appSelIdList, false);

			}

			if (nSubNode.getNodeName().equals(EL_LANG_SEL_IDLIST)) {
				listNodes = nSubNode.getChildNodes();

				if (listNodes.getLength() > 0) {
					langSelIdList = new Integer[listNodes.getLength()];
				}

				langSelIdList = readListFromXml(listNodes, EL_LANG_ID, AT_ID, langSelIdList, false);

			}


			// A DOMException from reading the value is swallowed, so the field keeps whatever it
			// held before.
			if (nSubNode.getNodeName().equals(EL_ACQUIRE_TYPE)) {
				try {
					// Only the first child's value is taken; an empty element such as
					// <acquireType/> has no child and leaves the field unchanged.
					if (nSubNode.getFirstChild() != null) {
						acquireType = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_ACQUIRE_PATH)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						acquirePath = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_ACQUIRE_PATH_USERNAME)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						acquirePathUsername = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_ACQUIRE_PATH_PASSWORD)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						acquirePathPassword = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}


			if (nSubNode.getNodeName().equals(EL_PROXY_HOSTNAME)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						proxyHostname = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_PROXY_PORT)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						proxyPort = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_PROXY_AUTHENTICATION)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						proxyAuthentication = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}


			if (nSubNode.getNodeName().equals(EL_PROXY_USERNAME)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						proxyUsername = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

			if (nSubNode.getNodeName().equals(EL_PROXY_PASSWORD)) {
				try {
					if (nSubNode.getFirstChild() != null) {
						proxyPassword = nSubNode.getFirstChild().getNodeValue();
					}

				}
				catch (DOMException domEx) {
				}
			}

		}
	}


	/**
	 * Fills the caller's array in place: for each child named nodeName that has the
	 * attribute, the next slot receives the attribute text, or an Integer parsed from it when isString
	 * is false. The list must be at least as long as inputNodeList, which readXml's sizing
	 * ensures. Returns the filled slots, or list itself when there are no children.
	 */
	private <T> T[] readListFromXml(NodeList inputNodeList, String nodeName, String attribute, T[] list, boolean isString) {
		Node nSubNode = null;
		int count = 0;

		for (int i=0; i < inputNodeList.getLength(); i++) {
			nSubNode = inputNodeList.item(i);

			if (nSubNode.getNodeName().equals(nodeName)) {
				NamedNodeMap listNodeAttr = nSubNode.getAttributes();

				try {
					Node attrElement = listNodeAttr.getNamedItem(attribute);
					if (attrElement != null) {
						if (isString) {
							list[count++] = (T) attrElement.getNodeValue();
						}
						else {
							// Non-numeric id text throws NumberFormatException, which is not
							// caught here, so readXml stops with its fields partly filled.
							list[count++] = (T) new Integer(attrElement.getNodeValue());
						}

						attrElement = null;
					}

				}
				catch (DOMException domEx) {
				}
			}
		}
		return inputNodeList.getLength() > 0 ? Arrays.copyOf(list, count) : list;
	}
}
