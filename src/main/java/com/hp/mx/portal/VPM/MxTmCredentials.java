/*
 * Holds the connection settings for one server (host, IP, domain, user, password, readme and SOAP
 * URLs) and moves them to and from a small XML file. loadCredentialsFromXml parses the file,
 * matches each child of the root by lowercased element name, and fills a fresh instance; username
 * and password go through MxTmEncoding.decodeAndDecrypt. saveCredentialsToXml writes the same
 * element names by string concatenation, and encodes user and password with
 * MxTmEncoding.encryptAndEncode, so a saved file reads back through the loader. Neither method
 * throws: failures are logged through MxTmLog, load still returns its instance, and save returns
 * false.
 */
package com.hp.mx.portal.VPM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MxTmCredentials {
    /**
     * Every field starts as an empty string, so an element that is missing from the file leaves
     * that value empty rather than null.
     */
    private String user = "";
    private String password = "";
    private String server = "";
    private String serverIp = "";
    private String domain = "";
    private String readmeUrl = "";
    private String soapUrl = "";


    /**
     * Private, so the only way to obtain an instance in the code shown is loadCredentialsFromXml.
     */
    private MxTmCredentials() {
    }


    public String getUser() { return user; }

    public String getPassword() { return password; }

    public String getServer() { return server; }

    public String getServerIp() { return serverIp; }

    public String getDomain() { return domain; }

    public String getReadmeUrl() { return readmeUrl; }

    public String getSoapUrl() { return soapUrl; }


    public void setUser(String user) { this.user = user; }

    public void setPassword(String password) { this.password = password; }

    public void setServer(String server) { this.server = server; }

    public void setServerIp(String serverIP) { this.serverIp = serverIP; }

    public void setDomain(String domain) { this.domain = domain; }

    public void setReadmeUrl(String readmeUrl) { this.readmeUrl = readmeUrl; }

    public void setSoapUrl(String soapUrl) { this.soapUrl = soapUrl; }

    /**
     * Whatever goes wrong (missing file, bad XML, wrong root), the error is logged at level 2 and
     * the partly or wholly empty instance is still returned, so callers can only tell failure by
     * inspecting the values.
     */
    public static MxTmCredentials loadCredentialsFromXml(String  filename,
                                                         String  simRootDir) {
      MxTmLog log = MxTmLog.getDefaultLog(simRootDir);
      MxTmCredentials credentials = new MxTmCredentials();

      try {

         File xmlFile = new File(filename);
         // The existence check turns a missing path into a FileNotFoundException whose message is
         // the filename, which is what ends up in the log.
         if (!xmlFile.exists()) {
            throw new FileNotFoundException(filename);
         }

         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setValidating(false); //don't validate against the dtd
         dbf.setIgnoringComments(true);
         // This setting only takes effect with a validating parser and a DTD, so with validation
         // off the whitespace text between elements stays in the child list.
         dbf.setIgnoringElementContentWhitespace(true);
         //keep external entities out of the parsed document
         dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dbf.setExpandEntityReferences(false);

         DocumentBuilder db = dbf.newDocumentBuilder();
         Document doc = db.parse(xmlFile);
         Node     root = doc.getDocumentElement();
         // The root name is lowercased before comparing, so <Credentials> or <CREDENTIALS> are
         // accepted; throwing IOException sends a wrong root to the shared catch that logs and
         // returns the empty instance.
         if (!root.getNodeName().toLowerCase().equals("credentials")) {
           throw new IOException("Element credentials not found as the root element.");
         }

         // Besides elements, the children include whitespace text nodes named "#text"; they match
         // none of the tags below and are skipped.
         NodeList nodes = root.getChildNodes();
         for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);

            // Only the element's first child is read; an empty <server/> has no child and leaves
            // the field unchanged, and a repeated element overwrites the earlier value.
            if (node.getNodeName().toLowerCase().equals("server")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setServer(node.getFirstChild().getNodeValue());
               }
               catch (DOMException e) {}
            }

            if (node.getNodeName().toLowerCase().equals("server_ip")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setServerIp(node.getFirstChild().getNodeValue());
               }
               catch (DOMException e) {}
            }

            if (node.getNodeName().toLowerCase().equals("domain")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setDomain(node.getFirstChild().getNodeValue());
               }
               catch (DOMException e) {}
            }

            // User and password are stored encoded; if decodeAndDecrypt throws anything other than
            // DOMException, the outer catch ends the loop and elements after this one are not
            // read.
            if (node.getNodeName().toLowerCase().equals("username")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setUser(MxTmEncoding.decodeAndDecrypt(node.getFirstChild().getNodeValue()));
               }
               catch (DOMException e) {}
            }

            if (node.getNodeName().toLowerCase().equals("password")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setPassword(MxTmEncoding.decodeAndDecrypt(node.getFirstChild().getNodeValue()));
               }
               catch (DOMException e) {}
            }

            if (node.getNodeName().toLowerCase().equals("readmeurl")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setReadmeUrl(node.getFirstChild().getNodeValue());
               }
               catch (DOMException e) {}
            }

            if (node.getNodeName().toLowerCase().equals("soapurl")) {
               try {
                  if (node.getFirstChild() != null)
                     credentials.setSoapUrl(node.getFirstChild().getNodeValue());
               }
               catch (DOMException e) {}
            }
         }
     }
     catch (SAXException e)              { log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmCredentials,loadCredentialsFromXml",e.toString()); }
     catch (ParserConfigurationException e) { log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmCredentials,loadCredentialsFromXml",e.toString()); }
     catch (FileNotFoundException e)        { log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmCredentials,loadCredentialsFromXml",e.toString()); }
     catch (java.io.IOException e)          { log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmCredentials,loadCredentialsFromXml",e.toString()); }
     catch (Exception e)                    { log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmCredentials,loadCredentialsFromXml",e.toString()); }

   return credentials;
  }

  /**
   * Creates or overwrites the file, writing user and password encoded to match what the loader
   * decodes; returns false only on IOException, which is logged at level 1.
   */
  public static boolean saveCredentialsToXml(String  filename,
                                             MxTmCredentials credentials,
                                             String  simRootDir) {

      MxTmLog log = MxTmLog.getDefaultLog(simRootDir);
      boolean ok = true;

      try (FileWriter xmlwriter = new FileWriter(filename, StandardCharsets.UTF_8)) {
         xmlwriter.write("<credentials>\n");
         xmlwriter.write("  <server>" + MxTmAlert.escapeXml(credentials.getServer()) + "</server>\n");
         xmlwriter.write("  <server_ip>" + MxTmAlert.escapeXml(credentials.getServerIp()) + "</server_ip>\n");
         xmlwriter.write("  <domain>" + MxTmAlert.escapeXml(credentials.getDomain()) + "</domain>\n");
         xmlwriter.write("  <username>" + MxTmEncoding.encryptAndEncode(credentials.getUser()) + "</username>\n");
         xmlwriter.write("  <password>" + MxTmEncoding.encryptAndEncode(credentials.getPassword()) + "</password>\n");
         xmlwriter.write("  <soapurl>" + MxTmAlert.escapeXml(credentials.getSoapUrl()) + "</soapurl>\n");
         xmlwriter.write("  <readmeurl>" + MxTmAlert.escapeXml(credentials.getReadmeUrl()) + "</readmeurl>\n");
         xmlwriter.write("</credentials>\n");
      }
      catch (IOException e) {
          log.addMessage(MxTmLog.LOG_LEVEL_ERROR,"MxTmCredentials,saveCredentialsToXml",e.toString());
          ok = false;
      }

   return ok;
  }

  /**
   * Names for two separate credential files; neither method here uses them, the path is always
   * passed in.
   */
  public static final String STAT_CREDENTIALS_XML = "statcredentials.xml";
  public static final String SIM_CREDENTIALS_XML = "simcredentials.xml";
}
