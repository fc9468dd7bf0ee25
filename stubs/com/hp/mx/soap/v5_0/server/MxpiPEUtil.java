/*
 * Stand-in for the portal host's patch entitlement service. Each node's patch entitlement list is
 * an XML file, hpwebadmin/webapps/ROOT/mxportal/home/STATScanner/Nodes/<node>/PatchEntitlementList
 * under the working directory:
 * <PatchEntitlementList><PatchedSystem name="node"><Patch Id="id"><Operation Type="Install">
 * <Status>..</Status><Date>..</Date><Rollback>..</Rollback></Operation></Patch></PatchedSystem>
 * </PatchEntitlementList>. Events handed to the event processor are kept in memory.
 */
package com.hp.mx.soap.v5_0.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MxpiPEUtil
{
	public static final String NODES_DIR = "hpwebadmin" + File.separator + "webapps" + File.separator + "ROOT" + File.separator + "mxportal" + File.separator + "home" + File.separator + "STATScanner" + File.separator + "Nodes";

	private static final List processedEvents = new ArrayList();

	private static File listFile(String node) { return new File(new File(NODES_DIR, node), "PatchEntitlementList"); }

	/** The node's patch entitlement list, or an empty string when the node has none. */
	public static String PEgetPatchEntitlementList(String node) throws IOException
	{
		File file = listFile(node);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static String childText(Element e, String name)
	{
		NodeList l = e.getElementsByTagName(name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/** Ids of the patches holding an operation of the type with that status and rollback state. */
	public static String[] PEfindPatchesByOperationByStatusByRollbackXML(String operation, String status, String rollback, byte[] xml) throws Exception
	{
		Set ids = new LinkedHashSet();
		if (xml == null || xml.length == 0) return new String[0];
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		NodeList ops = doc.getElementsByTagName("Operation");
		for (int i = 0; i < ops.getLength(); i++) {
			Element op = (Element) ops.item(i);
			if (op.getAttribute("Type").equalsIgnoreCase(operation) && childText(op, "Status").equalsIgnoreCase(status)
					&& childText(op, "Rollback").equalsIgnoreCase(rollback)) {
				ids.add(((Element) op.getParentNode()).getAttribute("Id"));
			}
		}
		return (String[]) ids.toArray(new String[0]);
	}

	/** Ids of the patches installed or reinstalled on any node that can still be rolled back. */
	public static String[] PEgetInstalledPatchesWithRollback() throws Exception
	{
		Set ids = new LinkedHashSet();
		String[] nodes = new File(NODES_DIR).list();
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			byte[] xml = PEgetPatchEntitlementList(nodes[i]).getBytes("UTF-8");
			ids.addAll(java.util.Arrays.asList(PEfindPatchesByOperationByStatusByRollbackXML("Install", "Successful", "Available", xml)));
			ids.addAll(java.util.Arrays.asList(PEfindPatchesByOperationByStatusByRollbackXML("Reinstall", "Successful", "Available", xml)));
		}
		return (String[]) ids.toArray(new String[0]);
	}

	/** Sets the state of one operation of a patch in the node's list, adding what is missing. */
	public static synchronized void PErecordOperation(String node, String patchId, String operation, String status, String date, String rollback) throws Exception
	{
		File file = listFile(node);
		Document doc;
		Element system;
		if (file.exists()) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			system = (Element) doc.getElementsByTagName("PatchedSystem").item(0);
		} else {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("PatchEntitlementList"));
			system = (Element) doc.getDocumentElement().appendChild(doc.createElement("PatchedSystem"));
			system.setAttribute("name", node);
		}
		Element patch = find(system, "Patch", "Id", patchId);
		if (patch == null) {
			patch = (Element) system.appendChild(doc.createElement("Patch"));
			patch.setAttribute("Id", patchId);
		}
		Element op = find(patch, "Operation", "Type", operation);
		if (op != null) patch.removeChild(op);
		op = (Element) patch.appendChild(doc.createElement("Operation"));
		op.setAttribute("Type", operation);
		String[][] values = {{"Status", status}, {"Date", date}, {"Rollback", rollback}};
		for (int i = 0; i < values.length; i++) op.appendChild(doc.createElement(values[i][0])).setTextContent(values[i][1]);
		file.getParentFile().mkdirs();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
	}

	private static Element find(Element parent, String tag, String attribute, String value)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag) && ((Element) n).getAttribute(attribute).equalsIgnoreCase(value)) return (Element) n;
		}
		return null;
	}

	public static synchronized void PEprocessEvent(byte[] event) throws Exception
	{
		processedEvents.add(new String(event, "UTF-8"));
	}

	public static synchronized List getProcessedEvents() { return new ArrayList(processedEvents); }
}
