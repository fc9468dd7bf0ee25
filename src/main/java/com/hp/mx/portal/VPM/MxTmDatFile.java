/*
 * Models a named vulnerability list stored as a <dat> element in a .vxml file: a description, the
 * base file it derives from, and the vulnerabilities excluded from that base. loadXml reads
 * description and base name and, when asked, enumerates every vulnerability of the base file
 * through MxTmConfigFiles and deselects the ones listed as excluded. saveXml writes back only the
 * entries that are not selected, so the selected flag is the shared state: selected means
 * included, deselected means excluded.
 */
package com.hp.mx.portal.VPM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MxTmDatFile {
  private String datFilename = null;
  private String datDescription = null;
  private String baseFilename = null;
  private boolean userDefined = false;
  /**
   * Holds MxTmVulnerabilityEx objects; saveXml casts every entry to that type, so a list given to
   * setVulnerabilities(List) must contain only those.
   */
  private List vulnerabilities = null;

  private static final String DAT_TAG = "dat";
  private static final String DAT_DESCRIPTION_TAG = "description";
  private static final String DAT_BASE_FILENAME_TAG = "basedatfilename";
  private static final String DAT_VULNERABILITIES_TAG = "excludedvulnerabilities";

  public MxTmDatFile(String datFilename,
                     String datDescription,
                     String baseFilename,
                     boolean userDefined) {
    this.datFilename = datFilename;
    this.datDescription = datDescription;
    this.baseFilename = baseFilename;
    this.userDefined = userDefined;
    this.vulnerabilities = new ArrayList();
  }

  public MxTmDatFile(String datFilename) {
    this(datFilename,"","",false);
  }

  public MxTmDatFile() {
    this("","","",false);
  }

  public String getDatFilename() { return datFilename; }

  public String getDatDescription() { return datDescription; }

  public String getBaseFilename() { return baseFilename; }

  public boolean isUserDefined() { return userDefined; }

  public List getVulnerabilities() { return vulnerabilities; }

  public void setDatFilename(String value) { datFilename = value; }

  public void setDatDescription(String value) { datDescription = value; }

  public void setBaseFilename(String value) { baseFilename = value; }

  public void setUserDefined(boolean value) { userDefined = value; }

  public void setVulnerabilities(List value) { vulnerabilities = value; }

  /**
   * Clears and refills the existing list instead of replacing it, so a list obtained earlier from
   * getVulnerabilities sees the new entries; each MxTmVulnerability is copied into a new
   * MxTmVulnerabilityEx.
   */
  public void setVulnerabilities(MxTmVulnerability[] vulns) {
    vulnerabilities.clear();
    for (int i = 0; i < vulns.length; ++i) {
      MxTmVulnerabilityEx vuln = new MxTmVulnerabilityEx(vulns[i].getID(),
                                                         vulns[i].getRisk(),
                                                         vulns[i].getName(),
                                                         vulns[i].getCategory(),
                                                         vulns[i].getAdvisory(),
                                                         vulns[i].isSelected());
      vulnerabilities.add(vuln);
    }
  }

  /**
   * Adds the array's own objects rather than copies, so setSelected on an array entry also changes
   * the entry held here.
   */
  public void setVulnerabilities(MxTmVulnerabilityEx[] vulns) {
    vulnerabilities.clear();
    vulnerabilities.addAll(Arrays.asList(vulns));
  }

  /**
   * Sets userDefined before reading, so it stays true even when the load then fails; returns false
   * if the document cannot be read, the root is not "dat", or any exception occurs.
   */
  public boolean loadXml(MxTmConfigFiles configFiles,
                         String dir,
                         String filename,
                         boolean loadVulnsFromBaseFile) {

    try {
      //Validate that the filename contains the extension, if not add it.
      if (filename.toLowerCase().indexOf(".vxml") == -1) {
        datFilename = filename;
        filename += ".vxml";
      }
      else
        datFilename = filename.substring(0,filename.toLowerCase().lastIndexOf(".vxml"));

      userDefined = true;

      // dir is concatenated directly, so it must end with a path separator; saveXml builds its
      // path the same way.
      Document doc = MxTmXMLHelper.getXMLDocument(dir+filename,false);
      if (doc == null) return false;

      Element docElement = doc.getDocumentElement();
      // Unlike the credentials loader, the root name check here is case-sensitive.
      if (!docElement.getNodeName().equals("dat") )
        return false;

      NodeList elements = docElement.getChildNodes();
      for (int i = 0; i < elements.getLength(); ++i) {
        Node element = elements.item(i);
        if (element.getNodeName().equals(DAT_DESCRIPTION_TAG)) {
          // An empty <description/> has no child and gives the empty text.
          datDescription = element.getTextContent();
        } else if (element.getNodeName().equals(DAT_BASE_FILENAME_TAG)) {
          baseFilename = element.getTextContent();
        } else if (element.getNodeName().equals(DAT_VULNERABILITIES_TAG)) {
          // Uses baseFilename read earlier in the loop, so basedatfilename must come before this
          // element; saveXml writes them in that order.
          if (loadVulnsFromBaseFile) {
            setVulnerabilities(configFiles.enumerateVulnerabilitiesInDatFile(baseFilename,false));
            // The array holds the same objects as the list, so deselecting an array entry
            // deselects it in vulnerabilities.
            MxTmVulnerabilityEx[] allVulns = (MxTmVulnerabilityEx[])
                                 vulnerabilities.toArray(new MxTmVulnerabilityEx[0]);

            NodeList childElements = element.getChildNodes();
            for (int j = 0; j < childElements.getLength(); ++j) {
              MxTmVulnerabilityEx vuln = new MxTmVulnerabilityEx();
              // A non-element child such as whitespace text is skipped.
              if (!(childElements.item(j) instanceof Element)) continue;
              vuln.readXml((Element) childElements.item(j));
              // IDs that are not found in the base file's list are ignored.
              if (vuln.getID() != null) {
                MxTmVulnerabilityEx vulnEx = MxTmVulnerabilityEx.findVulnById(allVulns,vuln.getID());
                if (vulnEx != null) vulnEx.setSelected(false);
              }
            }
          }

        }
      }
    }
    catch (Exception e) {
        return false;
    }

    return true;
  }

  /**
   * Writes dir + datFilename + ".vxml"; null description or base name becomes an empty element,
   * and any exception makes it return false.
   */
  public boolean saveXml(String dir) {
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document doc = builder.newDocument();
      Element root = doc.createElement(DAT_TAG);

      Element datDescriptionElem = doc.createElement(DAT_DESCRIPTION_TAG);
      if (datDescription != null)
        datDescriptionElem.appendChild(doc.createTextNode(datDescription));
      else
        datDescriptionElem.appendChild(doc.createTextNode(""));
      root.appendChild(datDescriptionElem);

      Element datBaseFilenameElem = doc.createElement(DAT_BASE_FILENAME_TAG);
      if (baseFilename != null)
        datBaseFilenameElem.appendChild(doc.createTextNode(baseFilename));
      else
        datBaseFilenameElem.appendChild(doc.createTextNode(""));
      root.appendChild(datBaseFilenameElem);

      Element datVulnerabilitiesElem = doc.createElement(DAT_VULNERABILITIES_TAG);
      Iterator vulnIter = vulnerabilities.iterator();
      while (vulnIter.hasNext()) {
        MxTmVulnerabilityEx vuln = (MxTmVulnerabilityEx) vulnIter.next();
        // Only deselected entries are written, the inverse of what loadXml does with the list, so
        // a save followed by a load restores the same selection.
        if (!vuln.isSelected())
          datVulnerabilitiesElem.appendChild(vuln.createXml(doc));
      }
      root.appendChild(datVulnerabilitiesElem);

      doc.appendChild(root);
      MxTmXMLHelper.setXMLDocument(dir + datFilename + ".vxml", doc);
    }
    catch (Exception e) {
        return false;
    }

    return true;

  }
}
