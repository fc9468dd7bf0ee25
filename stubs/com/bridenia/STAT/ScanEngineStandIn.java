/*
 * Stand-in for the scanner service, hosted by Axis 1.4's SimpleAxisServer on this machine. It
 * answers ScanEngineSoap from the folder scanner/ under the stand-in data folder (system property
 * mx.data, default stubs/data) and scans no machine:
 *   configs/<name>.dat   a scan configuration: <vulns description="..."> with its vuln_desc summaries
 *   vulns.xml            the vulnerability details, <vulns> of vuln_desc with id and references
 *                        (type advisory, mskb or cve)
 *   sessions/<id>.properties  a scan session: status, hosts, fixes, fixes.<IP>
 *   fixes/<id>.properties     a recorded fix request
 * scanAndReport records its request as a session with status "pending" and returns its id; fix
 * records its request and returns its id. An unknown session has status "unknown"; a lookup that
 * finds nothing gives an empty <vulns/>.
 * Start: java com.bridenia.STAT.ScanEngineStandIn [port]; the client URL is
 * http://localhost:<port>/STATScanner/Soapbox.dll?Handler=ScanEngine.
 */
package com.bridenia.STAT;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.hp.mx.core.controllers.MxNodeController;

public class ScanEngineStandIn implements ScanEngineSoap {

    // Axis 1.4 reads the parameter names from this class's bytecode, which it can only parse
    // without invokedynamic: no string concatenation with + outside constants here.
    private static final String DEPLOYMENT =
        "<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
        + "<transport name='http'><requestFlow><handler type='java:org.apache.axis.handlers.http.URLMapper'/></requestFlow></transport>"
        + "<service name='ScanEngine' provider='java:RPC'>"
        + "<namespace>STATScanner/Soapbox.dll/ScanEngine</namespace>"
        + "<parameter name='className' value='com.bridenia.STAT.ScanEngineStandIn'/>"
        + "<parameter name='allowedMethods' value='*'/></service></deployment>";

    /** Starts the service on the port, in the background. */
    public static SimpleAxisServer start(int port) throws Exception {
        SimpleAxisServer server = new SimpleAxisServer();
        server.setMyConfig(new XMLStringProvider(DEPLOYMENT));
        server.setServerSocket(new ServerSocket(port));
        server.start(true);
        return server;
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8086";
        start(Integer.parseInt(port));
        System.out.println("Scanner stand-in listening on port ".concat(port));
    }

    private static File dir(String name) {
        return new File(new File(MxNodeController.getDataDir(), "scanner"), name);
    }

    private static Properties session(String id) throws RemoteException {
        return load(new File(dir("sessions"), id.concat(".properties")));
    }

    private static Properties load(File file) throws RemoteException {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) { props.load(in); }
            catch (IOException e) { throw new RemoteException(file.getPath(), e); }
        }
        return props;
    }

    private static String record(String folder, String id, Properties props) throws RemoteException {
        dir(folder).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir(folder), id.concat(".properties")))) {
            props.store(out, null);
        } catch (IOException e) {
            throw new RemoteException(id, e);
        }
        return id;
    }

    private static String[] list(String value) {
        return value == null || value.length() == 0 ? new String[0] : value.split(",");
    }

    /** The vuln_desc elements of vulns.xml that have a reference of this type with this text. */
    private static String findVulns(String refType, String value) throws RemoteException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element result = doc.createElement("vulns");
            doc.appendChild(result);
            if (dir("vulns.xml").exists()) {
                NodeList vulns = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(dir("vulns.xml")).getElementsByTagName("vuln_desc");
                for (int i = 0; i < vulns.getLength(); i++) {
                    Element vuln = (Element) vulns.item(i);
                    boolean match = refType == null && vuln.getAttribute("id").equals(value);
                    NodeList refs = vuln.getElementsByTagName("reference");
                    for (int j = 0; j < refs.getLength(); j++) {
                        Element ref = (Element) refs.item(j);
                        match |= ref.getAttribute("type").equalsIgnoreCase(refType)
                            && ref.getTextContent().trim().equalsIgnoreCase(value);
                    }
                    if (match) result.appendChild(doc.importNode(vuln, true));
                }
            }
            StringWriter text = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
            return text.toString();
        } catch (Exception e) {
            throw new RemoteException("vulns.xml", e);
        }
    }

    /**
     * Only the hosts, ranges, categories, export method and time are kept. The authorization code,
     * credentials, licensed categories and profile settings are ignored, and no scan runs. Nothing
     * here rewrites the session, so getScanStatus reads pending on every poll.
     */
    public String scanAndReport(String authorizationCode, String webAccessName, String webAccessPassword, String exportMethod, String[] hostIDs, String[] IPRanges, String[] categoryIDs, String[] licensedCategoryIDs, String[] licensedCategroyIDs, String[] scanProfileSettings, String sessionName, String dateTime) throws RemoteException {
        Properties session = new Properties();
        session.setProperty("status", "pending");
        session.setProperty("hosts", String.join(",", hostIDs));
        session.setProperty("ipRanges", String.join(",", IPRanges));
        session.setProperty("categories", String.join(",", categoryIDs));
        session.setProperty("exportMethod", exportMethod);
        session.setProperty("dateTime", dateTime);
        return record("sessions", sessionName, session);
    }

    public String getScanStatus(String sessionID, String webAccessName, String webAccessPassword) throws RemoteException {
        return session(sessionID).getProperty("status", "unknown");
    }

    public String fix(String authorizationCode, String webAccessName, String webAccessPwd, String[] hosts, String[] WinFixIDsList, String[] secondaryLocalPassword, String[] unixCredsList, String[] preferredNicsList) throws RemoteException {
        Properties request = new Properties();
        request.setProperty("hosts", String.join(",", hosts));
        request.setProperty("fixes", String.join(",", WinFixIDsList));
        // No fix is applied: the request is stored under the current time in milliseconds, and
        // that time is also the id returned.
        return record("fixes", String.valueOf(System.currentTimeMillis()), request);
    }

    public String getVulnDetailByID(String authorizationCode, String webAccessName, String vulnID) throws RemoteException {
        return findVulns(null, vulnID);
    }

    public String getVulnDetailByCVE(String authorizationCode, String webAccessName, String vulnID) throws RemoteException {
        return findVulns("cve", vulnID);
    }

    public String getVulnDetailByAdvisoryMS(String authorizationCode, String webAccessName, String vulnID) throws RemoteException {
        return findVulns("advisory", vulnID);
    }

    /**
     * Uses the same reference type, advisory, as getVulnDetailByAdvisoryMS, so the two calls
     * return the same matches for the same text.
     */
    public String getVulnDetailByAdvisoryRH(String authorizationCode, String webAccessName, String vulnID) throws RemoteException {
        return findVulns("advisory", vulnID);
    }

    public String getVulnDetailByMSKB(String authorizationCode, String webAccessName, String vulnID) throws RemoteException {
        return findVulns("mskb", vulnID);
    }

    public String[] enumerateNodesBySession(String authorizationCode, String webAccessName, String sessionID) throws RemoteException {
        return list(session(sessionID).getProperty("hosts"));
    }

    /** Pairs of file name and description. */
    public String[] enumerateConfigFiles(String authorizationCode, String webAccessName) throws RemoteException {
        List<String> pairs = new ArrayList<String>();
        File[] files = dir("configs").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            pairs.add(files[i].getName());
            try {
                pairs.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[i])
                    .getDocumentElement().getAttribute("description"));
            } catch (Exception e) {
                throw new RemoteException(files[i].getName(), e);
            }
        }
        return pairs.toArray(new String[0]);
    }

    public String enumerateVulnSummaries(String authorizationCode, String webAccessName, String sessionID) throws RemoteException {
        File file = new File(dir("configs"), sessionID);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "<vulns/>";
        } catch (IOException e) {
            throw new RemoteException(sessionID, e);
        }
    }

    public String[] enumerateFixesByNode(String authorizationCode, String webAccessName, String sessionID, String IP) throws RemoteException {
        return list(session(sessionID).getProperty("fixes.".concat(IP)));
    }

    public String[] enumerateFixesBySession(String authorizationCode, String webAccessName, String sessionID) throws RemoteException {
        return list(session(sessionID).getProperty("fixes"));
    }
}
