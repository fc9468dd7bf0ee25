/*
 * Holds the settings for applying patch fixes (scan name, patch type, reboot policy and ask flag,
 * and lists of vulnerabilities and target systems) and converts them to and from an XML document
 * rooted at applyPatchFixParameters. Setters and add methods fill the fields, and addTarget can
 * use an MxTmBase to gather target details; it drops any target that has no IP address. createXml
 * builds a DOM from the current fields and serializes it to a string, and readXml parses a stream
 * back into the same fields. The scan name is kept in MxTmEncoding form throughout, so the XML
 * carries the encoded text and getScanName decodes it. setScanName with a scan must run before
 * addTarget for the scan's dat file to be used when gathering target info.
 */
package com.hp.mx.portal.VPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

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

public class MxTmApplyPatchFixActionParameters extends MxTmActionParameters {
    
    /**
     * Element and attribute names shared by createXml and readXml; renaming one changes both the
     * written XML and the XML that is accepted, so documents stored under the old name would no
     * longer be read.
     */
    private static final String EL_ROOT_PARAMS = "applyPatchFixParameters";

    private static final String EL_SCAN_NAME   = "scanName";
    private static final String EL_PATCH_TYPE  = "patchType";
    private static final String EL_REBOOT      = "reboot";
    private static final String AT_POLICY      = "policy";
    private static final String AT_ASK         = "ask";
    private static final String EL_VULN_LIST   = "vulnList";
    private static final String EL_VULN_OBJECT = "vuln";
    private static final String AT_VULN_ID         = "id";
    private static final String AT_VULN_NAME       = "name";
    private static final String AT_VULN_ADVISORY   = "advisory";
    private static final String AT_VULN_REPAIR     = "repair";
    private static final String EL_TARGET_LIST   = "targetList";
    private static final String EL_TARGET_OBJECT = "target";
    private static final String AT_TARGET_NAME     = "name";
    private static final String AT_TARGET_IP       = "ip";
    private static final String AT_TARGET_OS       = "os";
    private static final String AT_TARGET_USERNAME = "user";
    private static final String AT_TARGET_PASSWORD = "password";

    /**
     * Holds the scan name in MxTmEncoding form, not plain text; createXml writes it as is and
     * readXml stores the text node without decoding.
     */
    private String  scanName;
    /**
     * Set only when setScanName gets a non-null scan, so it stays null after the constructor;
     * addTarget reads from this file only when it is non-empty.
     */
    private String  scanDatFile;
    private String  patchType;
    private int     rebootPolicy;
    private boolean rebootAsk;
    /**
     * Raw lists of MxTmVulnerabilityEx and MxTmTargetSystem; the casts in the getters and in
     * createXml rely on only those types being added.
     */
    private List    vulnList   = new ArrayList();
    private List    targetList = new ArrayList();
    
    /**
     * A freshly built object serializes with these defaults and with no vuln or target list
     * elements; passing no scan leaves scanDatFile null.
     */
    public MxTmApplyPatchFixActionParameters () {
        setScanName("", null);
        setPatchType("All patches");
        setRebootPolicy(MxTmApplyPatchFix.REBOOTPOLICY_DEFAULT);
        setRebootAsk(false);
        
    }

    public String getScanName () {
        // Decodes the stored field and builds a String from the bytes with the platform default
        // charset, mirroring the getBytes call in setScanName.
        return new String(MxTmEncoding.decodeString(scanName));
    }

    public void setScanName (String scanName, MxTmScan scan) {
        // scanName must not be null, since getBytes is called on it. The dat file lookup uses the
        // plain name, and a null scan leaves any earlier scanDatFile in place.
        this.scanName = MxTmEncoding.encodeBytes(scanName.getBytes());
        if (scan != null) {
            scanDatFile = scan.getScanDatFile(scanName);
        }
    }

    public String getScanDatFile () {
        return scanDatFile;
    }

    public String getPatchType () {
        return patchType;
    }

    public void setPatchType (String patchType) {
        this.patchType = patchType;
    }

    public int getRebootPolicy () {
        return rebootPolicy;
    }

    public void setRebootPolicy (int rebootPolicy) {
        this.rebootPolicy = rebootPolicy;
    }

    public boolean getRebootAsk () {
        return rebootAsk;
    }

    public void setRebootAsk (boolean rebootAsk) {
        this.rebootAsk = rebootAsk;
    }

    public MxTmVulnerabilityEx[] getVulnerabilities () {
        // Returns null rather than an empty array when nothing is held, so callers must check for
        // null; setVulnerabilities with null and with an empty array both lead here.
        if (vulnList.isEmpty()) {
            return null;
        }
        else {
            return (MxTmVulnerabilityEx[])vulnList.toArray(new MxTmVulnerabilityEx[0]);
        }
    }

    public void setVulnerabilities (MxTmVulnerabilityEx[] vulns) {
        // Replaces rather than merges: the list is cleared even when vulns is null, which leaves
        // it empty.
        vulnList.clear();
        if (vulns != null) {
            for (int i = 0; i < vulns.length; i++) {
                addVulnerability(vulns[i]);
            }
        }
    }

    public void clearVulnerabilities () {
        vulnList.clear();
    }

    public void addVulnerability (MxTmVulnerabilityEx vuln) {
        vulnList.add(vuln);
    }

    public MxTmTargetSystem[] getTargets () {
        // As with vulnerabilities, an empty list gives null rather than an empty array.
        if (targetList.isEmpty()) {
            return null;
        }
        else {
            return (MxTmTargetSystem[])targetList.toArray(new MxTmTargetSystem[0]);
        }
    }

    public void setTargets (MxTmTargetSystem[] targets, MxTmBase base) {
        // Each target passes through addTarget, so targets still without an IP address after
        // gathering are left out, and the stored list can be shorter than the input.
        targetList.clear();
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                addTarget(targets[i], base);
            }
        }
    }

    public void clearTargets () {
        targetList.clear();
    }

    public void addTarget (MxTmTargetSystem target, MxTmBase base) {
         // With no MxTmBase, no target info is gathered and the target is kept or dropped on the
         // IP address it already has; readXml relies on this by passing null.
         if (base != null) {
            // A non-empty dat file, set by an earlier setScanName with a scan, selects the
            // overload that reads target info from that file.
            if ((scanDatFile != null) && (!scanDatFile.equals(""))) {
                // use the scan's dat file to gather target info
                base.gatherTargetInfo(target, scanDatFile);
            }
            else {
                base.gatherTargetInfo(target);
            }
        }

        // only targets with a known IP address are kept
        if (target.getIPAddress() != null) {
            // The OS is inferred from the scan only when gathering was possible and the OS type
            // reads as unknown in any letter case, e.g. "UNKNOWN" or "unknown".
            if ((base != null) && (target.getOsType().toLowerCase().equals("Unknown".toLowerCase()))) {
                // The check is on the encoded field, while the lookup below uses the decoded name
                // from getScanName.
                if ((scanName != null) && (!scanName.equals(""))) {
                    String scanFilename = base.getScanDatFilename(getScanName());
                    String os = base.guessOsByDatFilename(scanFilename.toLowerCase());
                    // A guessed OS that begins with windows in any letter case re-sets the user
                    // through setUser, passing getUserWithoutLocalDomain and that OS; any other
                    // guess, or null, leaves the user as it was.
                    if ((os != null) && (os.toLowerCase().startsWith("Windows".toLowerCase()))) {
                        target.setUser(target.getUserWithoutLocalDomain(), os);
                    }
                }
            }
        
            // Duplicates are not checked, so adding the same target twice keeps both entries.
            targetList.add(target);
        }
    }

    protected String createXml () 
    throws ParserConfigurationException, TransformerConfigurationException, TransformerException {
        // A new empty document is built on each call, and nothing is kept between calls.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document xmlDoc = builder.newDocument();
        
        Element params = xmlDoc.createElement(EL_ROOT_PARAMS);
    
        Element scanNameElem = xmlDoc.createElement(EL_SCAN_NAME);
        // Writes the encoded scan name, which readXml reads back into the field unchanged, so the
        // encoding round-trips.
        scanNameElem.appendChild(xmlDoc.createTextNode(scanName));
        params.appendChild(scanNameElem);

        Element patchTypeElem = xmlDoc.createElement(EL_PATCH_TYPE);
        patchTypeElem.appendChild(xmlDoc.createTextNode(patchType));
        params.appendChild(patchTypeElem);
    
        Element rebootElem = xmlDoc.createElement(EL_REBOOT);
        // Both reboot settings are attributes of one element; for example, policy 1 and ask false
        // give policy="1" and ask="false".
        rebootElem.setAttribute(AT_POLICY, new Integer(rebootPolicy).toString());
        rebootElem.setAttribute(AT_ASK, new Boolean(rebootAsk).toString());
        params.appendChild(rebootElem);
    
        // A list element is written only when the list is non-empty; readXml treats a missing list
        // as having no entries.
        if (!vulnList.isEmpty()) {
            Element vulnListElem = xmlDoc.createElement(EL_VULN_LIST);
            for (int i = 0; i < vulnList.size(); i++) {
                MxTmVulnerabilityEx vuln = (MxTmVulnerabilityEx)vulnList.get(i);
                Element vulnObjectElem = xmlDoc.createElement(EL_VULN_OBJECT);
                // Each vuln carries id, name, advisory and repair; on reading, only id is
                // required.
                vulnObjectElem.setAttribute(AT_VULN_ID, vuln.getID());
                vulnObjectElem.setAttribute(AT_VULN_NAME, vuln.getName());
                vulnObjectElem.setAttribute(AT_VULN_ADVISORY, vuln.getAdvisory());
                vulnObjectElem.setAttribute(AT_VULN_REPAIR, vuln.getRepair());
                vulnListElem.appendChild(vulnObjectElem);
            }
            params.appendChild(vulnListElem);
        }

        if (!targetList.isEmpty()) {
            Element targetListElem = xmlDoc.createElement(EL_TARGET_LIST);
            for (int i = 0; i < targetList.size(); i++) {
                MxTmTargetSystem target = (MxTmTargetSystem)targetList.get(i);
                Element targetObjectElem = xmlDoc.createElement(EL_TARGET_OBJECT);
                // On reading, name is required and a target without an ip attribute is dropped, so
                // both matter for a round trip.
                targetObjectElem.setAttribute(AT_TARGET_NAME, target.getName());
                targetObjectElem.setAttribute(AT_TARGET_IP, target.getIPAddress());
                targetObjectElem.setAttribute(AT_TARGET_OS, target.getOsType());
                targetObjectElem.setAttribute(AT_TARGET_USERNAME, target.getUser());
                targetObjectElem.setAttribute(AT_TARGET_PASSWORD, target.getPassword());
                targetListElem.appendChild(targetObjectElem);
            }
            params.appendChild(targetListElem);
        }
            
        // The root is attached after all of its children are built.
        xmlDoc.appendChild(params);
        
        DOMSource source = new DOMSource(xmlDoc);
        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);
        TransformerFactory factory = TransformerFactory.newInstance();
        // A Transformer from newTransformer with no stylesheet copies the DOM unchanged into the
        // StringWriter, so the returned string is the serialized document.
        Transformer transf = factory.newTransformer();
    
        transf.transform(source, result);

        return stringWriter.getBuffer().toString();
    }

    protected void readXml (InputStream resultXmlInputStream) 
    throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without validation the parser has no grammar to tell it what counts as element content,
        // so whitespace text nodes can still appear among the children; the loops below skip them
        // by matching on node names.
        dbf.setValidating(false);
        dbf.setIgnoringComments(true);
        dbf.setIgnoringElementContentWhitespace(true);
        // reject DTDs so no external entities get resolved
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(resultXmlInputStream);
        
        Node root = doc.getDocumentElement();
        // A document with any other root is ignored without error, and every field keeps its
        // value.
        if (!root.getNodeName().equals(EL_ROOT_PARAMS)) {
            return;
        }

        // Fields are not reset first: the lists are appended to, and values absent from the XML
        // keep their current values, so reading into an object that is already filled merges the
        // two.
        NodeList rootLevelNodes = root.getChildNodes();
        for (int i = 0; i < rootLevelNodes.getLength(); i++) {
            Node rootLevelNode = rootLevelNodes.item(i);
        
            // The first child's text is taken as the already-encoded scan name; an empty element
            // leaves the old value.
            if (rootLevelNode.getNodeName().equals(EL_SCAN_NAME)) {
                try {
                    if (rootLevelNode.getFirstChild() != null) {
                        scanName = rootLevelNode.getFirstChild().getNodeValue();
                    }
                }
                catch (DOMException e) { 
                }
            }
    
            if (rootLevelNode.getNodeName().equals(EL_PATCH_TYPE)) {
                try {
                    if (rootLevelNode.getFirstChild() != null) {
                        patchType = rootLevelNode.getFirstChild().getNodeValue();
                    }
                }
                catch (DOMException e) { 
                }
            }
    
            if (rootLevelNode.getNodeName().equals(EL_REBOOT)) {
                try {
                    NamedNodeMap namedAttr = rootLevelNode.getAttributes();
                    String str;
                    // The policy is parsed before ask is read, so a non-numeric policy such as "x"
                    // throws NumberFormatException, which is swallowed, and ask is then never
                    // read.
                    str = namedAttr.getNamedItem(AT_POLICY).getNodeValue();
                    setRebootPolicy(Integer.parseInt(str));
                    str = namedAttr.getNamedItem(AT_ASK).getNodeValue();
                    // Any value starting with true in any letter case, e.g. "TRUE", turns ask on;
                    // no value turns it off, so an earlier true stays.
                    if (str.toLowerCase().startsWith("true")) {
                        setRebootAsk(true);
                    }
                }
                catch (DOMException e) { 
                }
                catch (NumberFormatException e) { 
                }
            }
    
            if (rootLevelNode.getNodeName().equals(EL_VULN_LIST)) {
                NodeList vulnListNodes = rootLevelNode.getChildNodes();
                for (int j = 0; j < vulnListNodes.getLength(); j++) {
                    Node vulnListNode = vulnListNodes.item(j);
                    if (vulnListNode.getNodeName().equals(EL_VULN_OBJECT)) {

                        NamedNodeMap namedAttr = vulnListNode.getAttributes();
                        
                        try {
                            // A vuln without an id is skipped; the other attributes are optional
                            // and are left unset when missing.
                            Node id = namedAttr.getNamedItem(AT_VULN_ID);
                            if (id == null) {
                                continue;
                            }
                            MxTmVulnerabilityEx vuln = new MxTmVulnerabilityEx(id.getNodeValue());
                            id = null;
                            
                            Node name = namedAttr.getNamedItem(AT_VULN_NAME);
                            if (name != null) {
                                vuln.setName(name.getNodeValue());
                            }
                            name = null;
                            
                            Node advisory = namedAttr.getNamedItem(AT_VULN_ADVISORY);
                            if (advisory != null) {
                                vuln.setAdvisory(advisory.getNodeValue());
                            }
                            advisory = null;
                            
                            Node repair = namedAttr.getNamedItem(AT_VULN_REPAIR);
                            if (repair != null) {
                                vuln.setRepair(repair.getNodeValue());
                            }
                            repair = null;
                            
                            addVulnerability(vuln);
                        }
                        catch (DOMException e) {
                        }
                    }
                }
            }

            if (rootLevelNode.getNodeName().equals(EL_TARGET_LIST)) {
                NodeList targetListNodes = rootLevelNode.getChildNodes();
                for (int j = 0; j < targetListNodes.getLength(); j++) {
                    Node targetListNode = targetListNodes.item(j);
                    if (targetListNode.getNodeName().equals(EL_TARGET_OBJECT)) {

                        NamedNodeMap namedAttr = targetListNode.getAttributes();
                        
                        try {
                            // A target without a name is skipped; ip, os, user and password are
                            // optional.
                            Node name = namedAttr.getNamedItem(AT_TARGET_NAME);
                            if (name == null) {
                                continue;
                            }
                            MxTmTargetSystem target = new MxTmTargetSystem(name.getNodeValue());
                            name = null;
                            
                            Node ip = namedAttr.getNamedItem(AT_TARGET_IP);
                            if (ip != null) {
                                target.setIPAddress(ip.getNodeValue());
                            }
                            ip = null;
                            
                            Node os = namedAttr.getNamedItem(AT_TARGET_OS);
                            if (os != null) {
                                target.setOsType(os.getNodeValue());
                            }
                            os = null;
                            
                            Node user = namedAttr.getNamedItem(AT_TARGET_USERNAME);
                            if (user != null) {
                                target.setUser(user.getNodeValue());
                            }
                            user = null;
                            
                            Node pw = namedAttr.getNamedItem(AT_TARGET_PASSWORD);
                            if (pw != null) {
                                target.setPassword(pw.getNodeValue());
                            }
                            pw = null;
                            
                            // Passing null skips info gathering, so the IP check is the only
                            // filter: a target with no ip attribute is not added.
                            addTarget(target, null);
                        }
                        catch (DOMException e) {
                        }
                    }
                }
            }
        }
    }
}
