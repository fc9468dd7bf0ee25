/*
 * Serves the scan-configuration pages: it lists scan configuration files from the STAT web service
 * and from one config folder under the SIM root directory, reads vulnerability descriptions from
 * XML, adds patch data from a database, and builds table rows and HTML link cells. initBean must
 * run first, because every other method reads baseBean and log, and fillAdvisoryLink uses the link
 * templates it loads from settings.xml. Vulnerability data comes from web-service XML or
 * MxTmDatFile.loadXml and goes through readVulnsFromXml and readVulnFromXml into
 * MxTmVulnerabilityEx objects, optionally through fillPatchInformation. The refresh methods then
 * put it into MxTmTableModel rows, using fillIdLink and fillAdvisoryLink for the link columns. Old
 * serialized .dat files in the config folder are converted during enumerateScanDatFiles, and most
 * errors are logged and turned into null, false or empty results, often with an MxTmAlert.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>Manages the scan configuration (DAT) files and the
 * vulnerability details.</p>
 *
 */
public class MxTmConfigFiles extends MxBean {

    /**
    * Element for the vulnerabilities list
    */
   private static final String EL_VULNS    = "vulns";

   /**
    * Element for the vulnerability description
    */
   private static final String EL_VULN     = "vuln_desc";

   ///////////////////////////////////////////////////
   // Attributes for <vuln_desc>
   ///////////////////////////////////////////////////

   /**
    * Attribute holding vulnerability ID in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNID   = "id";

   /**
    * Attribute holding vulnerability Category in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNCATEGORY = "category";

   /**
    * Attribute holding vulnerability Name in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNNAME = "name";

   /**
    * Attribute holding vulnerability Obsolete in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNOBSOLETE = "obsolete";

   /**
    * Attribute holding vulnerability Risk in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNRISK = "risk";

   /**
    * Attribute holding vulnerability Type in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNTYPE = "type";

   /**
    * Attribute holding vulnerability Version in <vuln_desc></vuln_desc>
    */
   private static final String AT_VULNVERSION = "version";

   ///////////////////////////////////////////////////
   // Elements within <vuln_desc></vuln_desc>
   ///////////////////////////////////////////////////

   /**
    * Element for the vulnerability description
    */
   private static final String EL_DESCRIPTION  = "description";

   /**
    * Element for the vulnerability reference
    */
   private static final String EL_REFERENCE    = "reference";

   /**
    * Attribute holding vulnerability reference type
    */
   private static final String AT_REFTYPE      = "type";

   /**
    * Vulnerability advisory reference type constant
    */
   private static final String ATVL_ADVISORY   = "advisory";

   ///////////////////////////////////////////////////
   // Dat file manager constants
   ///////////////////////////////////////////////////

   /**
    * Holds the standard .dat file names that are accepted
    * from the STAT configuration file enumeration
    */
   protected static final Set allowedDatFiles = new HashSet();

   // Static initializer
   static {

      // Names are stored lower-cased so the membership test in enumerateScanDatFiles, which
      // lower-cases each name from the web service, ignores case; "CVE.dat" and "cve.DAT" both
      // match. Only files named in this 23-entry set are taken from the web service's list.
      allowedDatFiles.add("4_0.dat".toLowerCase());
      allowedDatFiles.add("Advisory.dat".toLowerCase());
      allowedDatFiles.add("AutoFix.dat".toLowerCase());
      allowedDatFiles.add("C2.dat".toLowerCase());
      allowedDatFiles.add("CIAC.dat".toLowerCase());
      allowedDatFiles.add("CrossPlatform.dat".toLowerCase());
      allowedDatFiles.add("CVE.dat".toLowerCase());
      allowedDatFiles.add("FedCIRC.dat".toLowerCase());
      allowedDatFiles.add("FileChecks.dat".toLowerCase());
      allowedDatFiles.add("FileCheck_KnownLocation.dat".toLowerCase());
      allowedDatFiles.add("FileCheck_UnknownLocation.dat".toLowerCase());
      allowedDatFiles.add("IE.dat".toLowerCase());
      allowedDatFiles.add("IIS.dat".toLowerCase());
      allowedDatFiles.add("Linux.dat".toLowerCase());
      allowedDatFiles.add("Malware.dat".toLowerCase());
      allowedDatFiles.add("Password.dat".toLowerCase());
      allowedDatFiles.add("PasswordChecker.dat".toLowerCase());
      allowedDatFiles.add("Policy.dat".toLowerCase());
      allowedDatFiles.add("SANS.dat".toLowerCase());
      allowedDatFiles.add("SqlServer.dat".toLowerCase());
      allowedDatFiles.add("W2K.dat".toLowerCase());
      allowedDatFiles.add("W2K3.dat".toLowerCase());
      allowedDatFiles.add("XP.dat".toLowerCase());
   }

  /**
   * Link for MS hot fixes
   */
  private String msBulletinLink = null;

  /**
   * Link for kB hot fixes
   */
  private String mskbBulletinLink = null;

  /**
   * Link for RH hot fixes
   */
  private String rhBulletinLink = null;

  /**
   * Link for CVE entries
   */
  private String cveBulletinLink = null;

  /**
   * Link for HP-UX entries
   */
  private String hpuxBulletinLink = null;

  /**
   * STAT link.
   */
  private static final String STAT_BULLETIN_LINK = "/mxportal/VPM/MxTmVulnDetails.jsp?HarrisID=";

  /**
   * link "View patches of target".
   */
  private static final String VIEW_PATCHES_OF_TARGET_LINK = "/mxportal/VPM/MxTmViewPatchesOfTarget.jsp";

  /**
   * link "View targets of patch".
   */
  private static final String VIEW_TARGETS_OF_PATCH_LINK = "/mxportal/VPM/MxTmViewTargetsOfPatch.jsp";

  /**
   * Tag replaced by the ID in the bulletin links
   */
  private static final String TAG_ID = "%ID%";

  /**
   * Resource bundle filename
   */
  protected static final String CONFIGFILES_RES_FILE
     = "com.hp.mx.portal.VPM.res.tm_configfiles";

  /**
   * Holds a reference to the VPM logger.
   */
  private MxTmLog log = null;

  /**
   * Holds a reference to the login bean.
   */
  private MxLoginBean loginBean;

  /**
   * Holds a reference to the VPM base bean
   */
  private MxTmBase baseBean;

  /**
   * Link type.
   */
  public static String LINK_TYPE_ADVISORY = "ADVISORY";

  /**
   * Link type.
   */
  public static String LINK_TYPE_MSKB = "MSKB";

  /**
   * Filename of the default DAT file name.
   */
  public static final String DEFAULT_DAT = "CrossPlatform";

  /**
   * Text file extension.
   */
  public static final String DAT_FILE_EXT = ".dat";

  /**
   * Custom configuration file extension in the old format.
   */
  public static final String DAT_FILE_CUSTOM_OLD_EXT = ".dat";

  /**
   * Custom configuration file extension in XML format.
   */
  public static final String DAT_FILE_CUSTOM_EXT = ".vxml";

  /**
   * Sets up the bean, reading the bulletin links from the
   * settings file.
   *
   * @param request the request object
   * @param response the response object
   * @param loginBean the login data
   * @param baseBean the VPM base bean
   */
  public void initBean(HttpServletRequest request,
                       HttpServletResponse response,
                       MxLoginBean loginBean,
                       MxTmBase baseBean) {

     // Initialize properties
     this.loginBean = loginBean;
     // baseBean must be assigned before the log is created below, because the log location comes
     // from baseBean.getSIMRootDir(); every other method also relies on both fields being set
     // here.
     this.baseBean = baseBean;

     // Initialize the log
     if (log == null) {
        // The log is created once per bean instance; later initBean calls keep the existing one.
        log = MxTmLog.getDefaultLog(baseBean.getSIMRootDir());
     }

      // The settings file is read again on each call while any of the five link templates is still
      // null; once all five are set, later calls skip the read.
      if (msBulletinLink == null ||
          mskbBulletinLink == null ||
          rhBulletinLink == null ||
          cveBulletinLink == null ||
          hpuxBulletinLink == null ) {

         try {
             // Builds the path of settings.xml in the VPM config folder under the SIM root, using
             // backslash separators.
             String filename = new StringBuffer()
                .append( baseBean.getSIMRootDir() )
                .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
                .append( "\\" )
                .append( "settings.xml" )
                .toString();
             msBulletinLink = MxTmXMLHelper.getParameter(filename, "parameter", false, "name", "ms_bulletin_link", "value");
             mskbBulletinLink = MxTmXMLHelper.getParameter(filename, "parameter", false, "name", "mskb_bulletin_link", "value");
             rhBulletinLink = MxTmXMLHelper.getParameter(filename, "parameter", false, "name", "rh_bulletin_link", "value");
             cveBulletinLink = MxTmXMLHelper.getParameter(filename, "parameter", false, "name", "cve_bulletin_link", "value");
             hpuxBulletinLink = MxTmXMLHelper.getParameter(filename, "parameter", false, "name", "hpux_bulletin_link", "value");
         } catch (MxTmXMLHelperException mtxhe) {
             // Failures are only logged, so any template not yet read stays null and
             // initialization goes on to the resource bundle.
             log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,initBean", mtxhe.toString());
         } catch (Exception e ) {
             log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,initBean", e.toString());
         }
     }

     // Hands the login data and this class's resource bundle name to the inherited initialize.
     initialize(loginBean, CONFIGFILES_RES_FILE);
  }

     /**
      * Checks if there are custom defined scan configuration files
      * in the old format to convert to XML.
      *
      * @return the custom configuration files that should be converted
      */
     public String []haveCustomDATtoConvert() {

        // Same config folder that all the custom-file methods below rebuild from the SIM root
        // directory.
        File folder = new File(new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .toString());

        // File.list returns null if the folder does not exist or cannot be read, so callers must
        // check for null as well as an empty array. The filter drops subfolders and keeps any name
        // ending in .dat in any case, such as "Scan1.DAT"; each such file is treated as an
        // old-format custom file.
        return folder.list(new FilenameFilter() {
           public boolean accept(File folder, String name) {

              // Ignore folders
              if ((new File(folder, name)).isDirectory())
                 return false;

              // Get custom configuration files
              if (name.toLowerCase().endsWith(DAT_FILE_EXT)) {
                 return true;
              }

              return false;
           }
        });
     }

     /**
      * Converts a custom configuration file in the old format to
      * the new XML format. The old file is deleted.
      *
      * @param fileName the filename to convert
      * @return true if the files has been converted correctly;
      * false otherwise
      */
     public boolean convertCustomDATtoXML(String fileName) {

        FileInputStream fis = null;
        try {

           String filePath = new StringBuffer()
              .append( baseBean.getSIMRootDir() )
              .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
              .append( File.separator )
              .append( fileName )
              .toString();

           fis = new FileInputStream(filePath);
           ObjectInputStream ois = new ObjectInputStream(fis);

           // Old-format files are Java-serialized: two UTF strings, the base DAT file name and
           // then the description, followed by an MxTmVulnerability array. The reads must follow
           // exactly this order or readUTF and readObject fail.
           String baseFileName = ois.readUTF();
           String datDescription      = ois.readUTF();

           // Read vulnerabilities
           MxTmVulnerability []vulns =
              (MxTmVulnerability [])ois.readObject();

           // The stream, and with it the file, is closed before the delete below.
           ois.close();

           // The previous file, deleted once the new one is saved
           File oldFile = new File(filePath);
           // Removing the .dat keeps haveCustomDATtoConvert from listing it again on the next
           // enumeration. The new file's name is the old one up to its last ".dat" in any case, so
           // "MyScan.DAT" becomes "MyScan", and it is marked with true as the constructor's last
           // argument.

           // Create a new configuration file
           MxTmDatFile datFile =
              new MxTmDatFile(fileName.substring(0,
              fileName.toLowerCase().lastIndexOf(DAT_FILE_CUSTOM_OLD_EXT)),
              datDescription, baseFileName, true);

           // Set the vulnerabilities
           datFile.setVulnerabilities(vulns);

           // Call the save method which will write the new configuration file
           boolean saved = datFile.saveXml(new StringBuffer()
              .append( baseBean.getSIMRootDir() )
              .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
              .append( File.separator )
              .toString());
           if (saved) oldFile.delete();
           return saved;

        } catch (FileNotFoundException fnfe) {

           // Each failure is logged and reported as false; enumerateScanDatFiles then logs the
           // file name and continues with the next file.
           log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,convertCustomDATtoXML", fnfe.toString());
           return false;

        } catch (IOException ioe) {

           log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,convertCustomDATtoXML", ioe.toString());
           return false;

        } catch (ClassNotFoundException cnfe) {

           log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,convertCustomDATtoXML", cnfe.toString());
           return false;

        } finally {
           MxTmBase.closeQuietly(fis);
        }
     }

  /**
   * Enumerates the DAT files available in the system.
   *
   * @return the list of vulnerability DAT files available
   * @throws MxTmSTATException if an error occurred during
   * the communication with STAT
   * @throws MxTmInternalException any other exception
   */
  public MxTmDatFile [] enumerateScanDatFiles()
        throws MxTmSTATException, MxTmInternalException {

     // Stays null only when an exception is thrown; on success it is the array built from datList,
     // possibly empty.
     MxTmDatFile [] datFiles = null;

     try {

        // Create a list to load available DAT files
        List datList = new ArrayList();

        // Traces the enumerateConfigFiles call with the account name before it is made.
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateScanDatFiles", "WSI,enumerateConfigFiles -> " +
           baseBean.getSTATDomainAndUser() + ", " + "********", baseBean.getSTATPassword());

        // Enumerate the configuration files
        String []configFiles = baseBean.getSTATWebService()
           .enumerateConfigFiles( baseBean.getSTATDomainAndUser(),
           baseBean.getSTATPassword() );

        // A null reply means no system files, but custom files are still gathered below. The size
        // check throws an IOException that the IOException handler at the end turns into
        // MxTmInternalException; replies of length 0 or 3 are both rejected.
        if ( configFiles != null ) {

           // The array holds pairs of file name and description
           if ((configFiles.length < 2) || ((configFiles.length % 2) != 0))
              throw new IOException(getResourceString("EXCP_DATFILES_CORRUPTED"));

           // Check the list
           for (int i = 0; i < configFiles.length; i += 2) {
              // Entries come in pairs: index i is a file name and i + 1 its description. An
              // accepted name is cut at its last ".dat", so ("CVE.dat", "desc") becomes an
              // MxTmDatFile named "CVE" with a null base file and false as the last argument,
              // where convertCustomDATtoXML passes true.
              if (allowedDatFiles.contains(
              configFiles[i].toLowerCase())) {
                 datList.add(new MxTmDatFile(
                    configFiles[i].substring(0,
                    configFiles[i].toLowerCase().lastIndexOf(DAT_FILE_EXT)),
                    configFiles[i + 1], null, false));
              }
           }
        }

        // Check if there are configuration files that need to be converted
        String []customFiles = haveCustomDATtoConvert();

        // Conversion runs before the .vxml listing below, so files written by it during this call
        // are visible to that listing. A failed conversion is only logged and the loop goes on.
        if ((customFiles != null) && (customFiles.length != 0)) {

           log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateScanDatFiles", "There are DAT files in old format to convert.");

           for (int i = 0; i < customFiles.length; i++) {

              log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateScanDatFiles", "Converting file: " + customFiles[i]);

              // Convert custom files
              if (convertCustomDATtoXML(customFiles[i])) {
                 log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateScanDatFiles", "File: " + customFiles[i] + " converted successfully");
              } else {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateScanDatFiles", "Error converting file: " + customFiles[i]);
              }
           }
        }

        // Enumerate the xml custom files
        File folder = new File(new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .toString());

        // Lists only non-folder entries ending in .vxml, in any case; null if the folder is
        // missing.
        customFiles = folder.list(new FilenameFilter() {
           public boolean accept(File folder, String name) {

              // Ignore folders
              if ((new File(folder, name)).isDirectory())
                 return false;

              // Get custom configuration files
              if (name.toLowerCase().endsWith(DAT_FILE_CUSTOM_EXT)) {
                 return true;
              }

              return false;
           }
        });

        if ( customFiles != null ) {
           for (int i = 0; i < customFiles.length; i++) {

              MxTmDatFile customFile = new MxTmDatFile();

              // Each file is loaded with false as loadXml's last argument. A file that fails to
              // load is left out, logged and reported through a MINOR generic-error alert naming
              // it, so one bad file does not stop the enumeration.
              if (customFile.loadXml(this, new StringBuffer()
                 .append( baseBean.getSIMRootDir() )
                 .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
                 .append( File.separator )
                 .toString(), customFiles[i], false)) {

                 datList.add( customFile );
              } else {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateScanDatFiles", "Error reading custom file: " + customFiles[i]);

                 String errorMsg = new StringBuffer()
                    .append( baseBean.getResourceString("EXCEPTION_HEADER_CONFIGFILES") )
                    .append( "'" )
                    .append( customFiles[i] )
                    .append( "'" )
                    .toString();

                 MxTmAlert.getDefault( baseBean.getSIMRootDir() ).new VPMGenericInternalError().send("MINOR", errorMsg);
              }
           }
        }

        // System files from the web service come first, then custom files in folder-listing order;
        // getScanDatFileByName returns the first name match in this order.
        datFiles = (MxTmDatFile [])
           datList.toArray(new MxTmDatFile[0]);

     } catch (RemoteException re) {

        // RemoteException is a subclass of IOException, so this handler must stay before the
        // IOException one. Web-service failures become MxTmSTATException after a STAT error alert;
        // other I/O failures become MxTmInternalException.
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateScanDatFiles", re.toString());
        MxTmBase.sendSTATErrorAlert( re, baseBean.getSIMRootDir() );

        throw new MxTmSTATException(
           baseBean.getResourceString("ERROR_STAT_GENERIC"));

     } catch (IOException ioe) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateScanDatFiles", ioe.toString());
        throw new MxTmInternalException(
           baseBean.getResourceString("ERROR_INTERNAL_CONFIGFILES"));
     }

     return datFiles;
  }

  /**
   * Enumerates the vulnerabilities in a particular DAT file.
   *
   * @param datName the name of the DAT file to enumerate
   * @param isCustom true if the DAT file is custom; false
   * if it is a HP SCM DAT file
   * @return an array of vulnerabilities contained in the DAT file
   * @throws MxTmSTATException if an error occurred during
   * the communication with STAT
   * @throws MxTmInternalException any other exception
   */
  public MxTmVulnerabilityEx [] enumerateVulnerabilitiesInDatFile(
        String datName, boolean isCustom)
        throws MxTmSTATException, MxTmInternalException {

     // For system files the vulnerabilities come from the web service as XML; for custom files
     // from the file in the config folder. A custom file that fails to load yields an empty array
     // and an alert rather than an exception.
     MxTmVulnerabilityEx [] vulnerabilities = null;

     try {

        List vulnList = new ArrayList();

        if ( !isCustom ) {

           log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateVulnerabilitiesInDatFile",
              "WSI,enumerateVulnSummaries -> " + baseBean.getSTATDomainAndUser() + ", " + "********"
              + ", " + datName + DAT_FILE_EXT, baseBean.getSTATPassword());

           // Enumerate the vulnerability summaries in a particular .dat
           String xml = baseBean.getSTATWebService().enumerateVulnSummaries(
              baseBean.getSTATDomainAndUser(),
              baseBean.getSTATPassword(),
              datName + DAT_FILE_EXT);

           // Parses without patch lookup (false), so no database query runs here; no answer, a
           // parse failure or an empty list gives null, which leaves vulnList empty.
           MxTmVulnerabilityEx [] vulns = xml == null ? null :
              readVulnsFromXml(new ByteArrayInputStream(xml.getBytes()), false);

           // Traverse the vulnerabilities
           if ( vulns != null ) {
              // Null entries are skipped, so the result holds no null elements.
              for (int j = 0; j < vulns.length; j++) {
                 if (vulns[j] != null) {
                    vulnList.add(vulns[j]);
                 }
              }
           }

        } else {

           log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,enumerateVulnerabilitiesInDatFile", "MxTmDatFile.loadXml -> " + datName);

           MxTmDatFile datFile = new MxTmDatFile();

           // Passes true as loadXml's last argument, as getDatExclusionList does before reading
           // getVulnerabilities; datName is used as the file name exactly as the caller gave it.
           if (datFile.loadXml(this, new StringBuffer()
              .append( baseBean.getSIMRootDir() )
              .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
              .append( File.separator )
              .toString(), datName, true)) {
              // Adds the file's vulnerabilities in file order; each element must be an
              // MxTmVulnerabilityEx for the typed array conversion below to succeed.
              vulnList.addAll( datFile.getVulnerabilities() );
           } else {
              log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateVulnerabilitiesInDatFile", "Error while reading custom file: " + datName);

              String errorMsg = new StringBuffer()
                 .append( baseBean.getResourceString("EXCEPTION_HEADER_CONFIGFILES") )
                 .append( "'" )
                 .append( datName )
                 .append( "'" )
                 .toString();

              MxTmAlert.getDefault( baseBean.getSIMRootDir() ).new VPMGenericInternalError().send("MINOR", errorMsg);
           }
        }

        // An empty list gives an empty array, not null.
        vulnerabilities = (MxTmVulnerabilityEx []) vulnList.toArray(new MxTmVulnerabilityEx[0]);

     } catch (RemoteException re) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateVulnerabilitiesInDatFile", re.toString());
        MxTmBase.sendSTATErrorAlert( re, baseBean.getSIMRootDir() );

        throw new MxTmSTATException(
           baseBean.getResourceString("ERROR_STAT_GENERIC"));

     } catch (IOException ioe) {

        // Besides logging, this path sends a MINOR alert naming the DAT file and the exception
        // before throwing MxTmInternalException; the RemoteException path alerts through
        // sendSTATErrorAlert instead.
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,enumerateVulnerabilitiesInDatFile", ioe.toString());

        String errorMsg = new StringBuffer()
           .append( baseBean.getResourceString("EXCEPTION_HEADER_CONFIGFILES") )
           .append( "'" )
           .append( datName )
           .append( "'" )
           .append( " : " )
           .append( ioe.toString() )
           .toString();

        MxTmAlert.getDefault( baseBean.getSIMRootDir() ).new VPMGenericInternalError().send("MINOR", errorMsg);

        throw new MxTmInternalException(
           baseBean.getResourceString("ERROR_INTERNAL_CONFIGFILES"));
     }

     return vulnerabilities;
  }

  /**
   * <p> Gets the MxTmVulnerabilityEx object corresponding to the vulnerability id.</p>
   *
   * @param vulId the id of the vulnerability as returned by getID.
   * @return the entire vulnerability object.
   */
   public MxTmVulnerabilityEx getVulDetailByID( String vulId )  {

   // Returns the vulnerability the web service describes for this ID, or null on a null reply, a
   // parse failure, an empty result or any exception. Patch information is filled because the
   // one-argument readVulnsFromXml is used.
   try {

         log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getVulDetailByID",
            "WSI,getVulnDetailByID -> " + baseBean.getSTATDomainAndUser() + ", " + "********"
            + ", " + vulId, baseBean.getSTATPassword() );

      // Obtain the vulnerability description for this ID
         String xml = baseBean.getSTATWebService().getVulnDetailByID(
            baseBean.getSTATDomainAndUser(),
             baseBean.getSTATPassword(),
             vulId );

         if ( xml == null ) {
             log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getVulDetailByID", "XML: is null " );
             return null;
          }


          log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getVulDetailByID", "XML: " + xml );


         MxTmVulnerabilityEx [] vulns =
              readVulnsFromXml( new ByteArrayInputStream( xml.getBytes() ) );



         if (  vulns == null ) {
             log.addMessage( MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,getVulDetailByID","null from readVulnsFromXml" );
             return null;
         }

         if ( vulns.length < 1 ) {
             log.addMessage( MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,getVulDetailByID","get less then 1 vuln from readVulnsFromXml" );
             return null;
         }

         // With several matches the first one is returned; this check only changes the log
         // message.
         if ( vulns.length > 1 ) {
             log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByID","get more then 1 vuln from readVulnsFromXml assuming the first one" );
             return vulns[0];
         }

         return vulns[0];


     } catch (RemoteException re) {

         // A remote failure also triggers the shared STAT error alert; the other handlers only
         // log.
         log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByID", re.toString());
        MxTmBase.sendSTATErrorAlert( re, baseBean.getSIMRootDir() );

        return null;

     } catch (MxTmSTATException mtxe ) {

         log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByID", mtxe.toString());

        return null;


     } catch ( Exception e ) {

         log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByID", e.toString());

        return null;
     }
   }

  /**
   * Gets the vulnerability description object corresponding
   * to the advisory ID
   *
   * @param advisory Advisory ID
   * @return the entire vulnerability object.
   */
  public MxTmVulnerabilityEx[] getVulDetailByAdvisory( String advisory ) {

    // Delegates with patch lookup enabled.
    return getVulDetailByAdvisory( advisory, true );
  }

  /**
   * Gets the vulnerability description object corresponding
   * to the advisory ID
   *
   * @param advisory Advisory ID
   * @param getPatchDetail true if patch information should be filled
   * @return the entire vulnerability object.
   */
  public MxTmVulnerabilityEx[] getVulDetailByAdvisory( String advisory, boolean getPatchDetail ) {

    // Stays null when the advisory matches no known prefix or the web-service call fails; the
    // second block then builds a placeholder result.
    String xml = null;

    try {
      // A null advisory makes trim throw NullPointerException, which the handlers below do not
      // catch, so it reaches the caller.
      advisory = advisory.trim();

      // The "ms-kb" test must come before the "ms" test, because every "ms-kb" advisory also
      // starts with "ms". Prefix matching ignores case.
      if ( advisory.toLowerCase().startsWith("ms-kb") ) {
            // Obtain the vulnerability description for this advisory
            int index = advisory.toUpperCase().indexOf("B");
            // The KB number is everything after the first "B" in any case: "MS-KB123456" and
            // "ms-kb123456" give "123456".
            String kb = advisory.substring( index + 1 );

            xml = baseBean.getSTATWebService().getVulnDetailByMSKB(
                  baseBean.getSTATDomainAndUser(),
                  baseBean.getSTATPassword(),
                  kb );

      } else {

          // Other advisories starting with "ms" are sent to the advisory lookup as trimmed text.
          if ( advisory.toLowerCase().startsWith("ms") ) {
                // Obtain the vulnerability description for this advisory
                xml = baseBean.getSTATWebService().getVulnDetailByAdvisoryMS(
                      baseBean.getSTATDomainAndUser(),
                      baseBean.getSTATPassword(),
                      advisory );

          } else {

              if ( advisory.toLowerCase().startsWith("rh") ) {
                    // Obtain the vulnerability description for this advisory
                    xml = baseBean.getSTATWebService().getVulnDetailByAdvisoryRH(
                          baseBean.getSTATDomainAndUser(),
                          baseBean.getSTATPassword(),
                          advisory );

              } else {

                  // Any other prefix, such as "CVE-", is not looked up; only a log entry is
                  // written.
                  log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByAdvisory",
                     "For the advisory " + advisory + " is not possible to obtain details." );
                  xml = null;
              }
          }
      }
    } catch (RemoteException re) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByAdvisory", re.toString());
      xml = null;

    } catch (MxTmSTATException mtxse) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByAdvisory", mtxse.toString());
      xml = null;

    }

    try {

      // Without XML the result is still a one-element array: an empty vulnerability when patch
      // detail is not wanted, or one carrying just the advisory plus whatever fillPatchInformation
      // finds for it in the database.
      if ( xml == null ) {
          log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getVulDetailByAdvisory", "XML: is null " );

          if ( !getPatchDetail ) {
            MxTmVulnerabilityEx[] vulns = new MxTmVulnerabilityEx[1];

            vulns[0] = new MxTmVulnerabilityEx();

            return vulns;
          } else {
            MxTmVulnerabilityEx vuln = new MxTmVulnerabilityEx();

            vuln.setAdvisory( advisory );

            List tempList = new ArrayList();
            tempList.add( vuln );

            this.fillPatchInformation( tempList );

            MxTmVulnerabilityEx[] vulns = new MxTmVulnerabilityEx[1];
            vulns[0] = vuln;

            return vulns;
          }
       }


       log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getVulDetailByAdvisory", "XML: " + xml );


      // Patch data is filled only when getPatchDetail is true.
      MxTmVulnerabilityEx [] vulns =
          readVulnsFromXml( new ByteArrayInputStream( xml.getBytes() ), getPatchDetail );



      // Null and empty results are both replaced by a one-element array holding an empty
      // vulnerability; every normal return of this method has at least one element.
      if (  vulns == null ) {
          log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,getVulDetailByAdvisory", "null from readVulnsFromXml" );


          MxTmVulnerabilityEx[] placeholder = new MxTmVulnerabilityEx[1];
          placeholder[0] = new MxTmVulnerabilityEx();

          return placeholder;
      }

      if ( vulns.length < 1 ) {
          log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,getVulDetailByAdvisory", "get less then 1 vuln from readVulnsFromXml" );

          MxTmVulnerabilityEx[] placeholder = new MxTmVulnerabilityEx[1];
          placeholder[0] = new MxTmVulnerabilityEx();

          return placeholder;
      }


     // Each returned vulnerability gets the requested advisory text, replacing any advisory
     // reference read from the XML.
     for( int i=0; i < vulns.length; i++) {
       vulns[i].setAdvisory( advisory );
     }

     return vulns;


    } catch ( Exception e ) {

      // Exceptions from parsing or from the placeholder path also end in the one-element
      // placeholder.
      log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getVulDetailByAdvisory", e.toString());

      MxTmVulnerabilityEx[] placeholder = new MxTmVulnerabilityEx[1];
      placeholder[0] = new MxTmVulnerabilityEx();

      return placeholder;
    }
  }

  /**
   * Saves a scan configuration file, writing the given
   * vulnerabilities to a custom XML file in the configuration
   * folder.
   *
   * @param datFile scan configuration file information to save
   * @param vulns vulnerabilities to include in the scan DAT file
   * @return true if the file has been correctly saved; false
   * otherwise
   */
  public boolean saveScanDatFile(MxTmDatFile datFile,
  MxTmVulnerabilityEx [] vulns) {

     // Creates the config folder if missing; mkdir makes only the last path level, so its parent
     // folders must already exist.
     try {

        // Check if the custom folder exists; if not, create it
        File datFolder = new File(new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .toString());

        if (!datFolder.exists())
           datFolder.mkdir();

        // Now set the vulnerabilities and save the file
        datFile.setVulnerabilities(vulns);
        // The given vulnerabilities are set on datFile before saveXml writes it to the config
        // folder.
        return datFile.saveXml(new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .append( File.separator )
           .toString());

     } catch (Exception e) {
        // Send an alert because an error has occurred
        MxTmAlert.getDefault(baseBean.getSIMRootDir()).
           new ScanConfigurationCreationFailure().send();
        // Any exception sends a ScanConfigurationCreationFailure alert and returns false; a false
        // result from saveXml itself sends no alert.
        return false;
     }
  }

  /**
   * Tries to delete a scan .vxml file.
   * Sends corresponding alerts to the SIM if an error
   * occurs.
   *
   * @param datFile the .vxml file to delete
   * @return true if the file has been deleted successfully;
   * false otherwise
   */
  public boolean deleteScanDatFile(MxTmDatFile datFile) {

     // The file removed is the DAT file name plus .vxml in the config folder. Both a false from
     // delete, as for a missing file, and an exception send a ScanConfigurationRemovalFailure
     // alert and return false.
     try {

        // Try to delete the file from the disk
        File deleteFile = new File( new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .append( File.separator )
           .append( datFile.getDatFilename() )
           .append( DAT_FILE_CUSTOM_EXT )
           .toString());

        if (deleteFile.delete())
           return true;
        else {
           // Send an alert because an error has occurred
           MxTmAlert.getDefault(baseBean.getSIMRootDir()).
              new ScanConfigurationRemovalFailure().send();
           return false;
        }

     } catch (Exception e) {
        // Send an alert because an error has occurred
        MxTmAlert.getDefault(baseBean.getSIMRootDir()).
           new ScanConfigurationRemovalFailure().send();
        return false;
     }
  }

  /**
   * Returns the base DAT filename contained within
   * a custom configuration file.
   *
   * @param fileName configuration file to read
   * @return the base DAT filename; null if not found
   */
  public String getBaseDatFilename(String fileName) {

     // Loads the custom file with false as loadXml's last argument, as enumerateScanDatFiles does,
     // and returns its base file name. A load failure is logged, alerted as MINOR and gives null;
     // an exception gives null with only a log entry.
     try {

        MxTmDatFile datFile = new MxTmDatFile();

        if (datFile.loadXml(this, new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .append( File.separator )
           .toString(), fileName, false)) {
           return datFile.getBaseFilename();

        } else {
           log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getBaseDatFilename", "Error while reading custom file: " + fileName);

           String errorMsg = new StringBuffer()
              .append( baseBean.getResourceString("EXCEPTION_HEADER_CONFIGFILES") )
              .append( "'" )
              .append( fileName )
              .append( "'" )
              .toString();

           MxTmAlert.getDefault( baseBean.getSIMRootDir() ).new VPMGenericInternalError().send("MINOR", errorMsg);
           return null;
        }

     } catch (Exception e) {
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getBaseDatFilename", e.toString());
        return null;
     }
  }

  /**
   * Returns the IDs of the vulnerabilities excluded
   * (not selected) in a custom DAT file.
   *
   * @param fileName file name to get the list from
   * @return a list of vulnerability IDs. Null if error
   */
  public String [] getDatExclusionList(String fileName) {

     // Null is returned after a load failure or an exception; an empty array means the file loaded
     // and every vulnerability was selected.
     String [] exclusionList = null;

     try {

        List excludedIds = new ArrayList();

        MxTmDatFile datFile = new MxTmDatFile();

        if (datFile.loadXml(this, new StringBuffer()
           .append( baseBean.getSIMRootDir() )
           .append( "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" )
           .append( File.separator )
           .toString(), fileName, true)) {

           // Get vulnerabilities from the file
           MxTmVulnerabilityEx [] vulns =
           (MxTmVulnerabilityEx [])datFile.
           getVulnerabilities().toArray(new MxTmVulnerabilityEx[0]);

           // Loop for all the vulnerabilities
           // and add the excluded ones to the list
           for (int i = 0; i < vulns.length; i++) {
              // Only unselected vulnerabilities are listed, in file order; IDs A, B and C with
              // only B unselected give [B].
              if (!vulns[i].isSelected())
                 excludedIds.add(vulns[i].getID());
           }

           exclusionList = (String [])excludedIds.
           toArray(new String[0]);

        } else {
           log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getDatExclusionList", "Error while reading custom file: " + fileName);

           String errorMsg = new StringBuffer()
              .append( baseBean.getResourceString("EXCEPTION_HEADER_CONFIGFILES") )
              .append( "'" )
              .append( fileName )
              .append( "'" )
              .toString();

           MxTmAlert.getDefault( baseBean.getSIMRootDir() ).new VPMGenericInternalError().send("MINOR", errorMsg);
        }

     } catch (Exception e) {
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getDatExclusionList", e.toString());
     }

     return exclusionList;
  }

  /**
   * Tries to refresh the table data with the vulnerability list
   * available for a particular scan .dat file.
   *
   * @param model table model object to load data to
   * @param datName scan configuration file to enumerate
   * vulnerabilities from
   * @param isCustom true if the file is a custom scan
   * configuration file; false otherwise
   * @throw MxTmSTATException if STAT cannot be contacted
   * @throw MxTmInternalException if an unrecoverable error occurs
   */
  public void refreshVulnsTableData(MxTmTableModel model,
  String datName, boolean isCustom)
  throws MxTmSTATException, MxTmInternalException {
     // Shows every vulnerability, selected or not.
     refreshVulnsTableData(model, datName, isCustom, false);
  }

  /**
   * Tries to refresh the table data with the vulnerability list
   * available for a particular scan .dat file.
   *
   * @param model table model object to load data to
   * @param datName scan configuration file to enumerate
   * vulnerabilities from
   * @param isCustom true if the file is a custom scan
   * configuration file; false otherwise
   * @param selectedOnly show only selected (true);
   * or all (false)
   * @throw MxTmSTATException if STAT cannot be contacted
   * @throw MxTmInternalException if an unrecoverable error occurs
   */
  public void refreshVulnsTableData(MxTmTableModel model,
  String datName, boolean isCustom, boolean selectedOnly)
     throws MxTmSTATException, MxTmInternalException {

     // Columns are added only when the model has none, so repeated refreshes keep the four columns
     // and replace only the rows.
     if (model.getColumnCount() == 0) {

        // This is the first time we use this model
        // so set the columns
        model.addColumn(
           baseBean.getResourceString("TBL_COL_RISK"));
        model.addColumn(
           baseBean.getResourceString("TBL_COL_VULNID"));
        model.addColumn(
           baseBean.getResourceString("TBL_COL_DESCRIPTION"));
        model.addColumn(
           baseBean.getResourceString("TBL_COL_ADVISORY"));
     }

     // Rows are cleared before the fetch, so if enumerateVulnerabilitiesInDatFile throws, the
     // table is left empty.
     model.clearData();

     // Get the vulnerabilities from the .dat
     MxTmVulnerabilityEx [] vulns =
        enumerateVulnerabilitiesInDatFile(datName, isCustom);

        // Check for errors
        if (vulns == null)
           return;

     // Fill up the model
     for (int i = 0; i < vulns.length; i++) {

        // If we just want the selected ones, continue
        if (selectedOnly && !vulns[i].isSelected())
           continue;

        List row = new ArrayList();

        // Each row holds risk, linked ID, name and advisory, in the order of the column headers
        // above.
        String risk = vulns[ i ].getRisk();
        String id = MxTmConfigFiles.fillIdLink(vulns[ i ].getID());
        String name = vulns[ i ].getName();
        // An advisory containing "MS-KB" (case-sensitive) gets an MSKB link whose URL comes from
        // getURLFromRadiaDB, which opens one database connection per such row; any other advisory
        // gets an ADVISORY link built from the settings templates.
        String advisory = fillAdvisoryLink(
           vulns[i].getAdvisory() != null &&
           vulns[i].getAdvisory().indexOf("MS-KB") >= 0 ? LINK_TYPE_MSKB : LINK_TYPE_ADVISORY,
           vulns[ i ].getAdvisory(),
           vulns[i].getAdvisory() != null &&
           vulns[i].getAdvisory().indexOf("MS-KB") >= 0 ? this.getURLFromRadiaDB( vulns[ i ].getAdvisory() ) : null );

        // Null values become empty strings, so no cell is null.
        row.add((risk != null && !risk.equals("")) ? risk : "");
        row.add((id != null && !id.equals("")) ? id : "");
        row.add((name != null && !name.equals("")) ? name : "");
        row.add((advisory != null && !advisory.equals("")) ? advisory : "");

        model.addRow(row);
     }

     // Listeners are notified once, after all rows are added.
     model.fireTableDataChanged();
  }

  /**
   * Remove the link tag and only returns the text inside.
   */
  public static String removeLink( String link ) {
    // Returns the text between the end of the second tag and "</a>", which fits the "<html><a
    // ...>text</a></html>" strings built by the fill methods: the result of fillIdLink("42") gives
    // back "42". A string without "</a>" makes substring throw.
    return link.substring( link.indexOf( '>', link.indexOf('>' )+1)+1, link.indexOf("</a>") );
  }

  /**
   * Generates the corresponding HTML for creating a link.
   */
  private static String createLink( String target, String link, String text ) {

    // Builds <a target="..." href="..." onclick="...">text</a>. The onclick climbs to the anchor's
    // grandparent, checking each parent for null, clicks it, and returns true so the browser still
    // follows the link.
    text = new StringBuffer()
       .append("<a target=\"")
       .append( target )
       .append("\" href=\"")
       .append( link )
       // need 2 parents refresh.
       .append("\" onclick=\"if ( this.parentNode){ if ( this.parentNode.parentNode ) {this.parentNode.parentNode.click();} } return true;\">")
       .append( text )
       .append("</a>")
       .toString();

  return text;
  }

  /**
   * Static method to fill the STAT link on an ID.
   */
  public static String fillIdLink( String id ) {
    // An empty ID is returned unchanged with no link; a null ID makes equals throw.
    if ( id.equals("") ) return id;

    // For "123" the result is <html><a target="statWin123"
    // href="/mxportal/VPM/MxTmVulnDetails.jsp?HarrisID=123" ...>123</a></html>; the per-ID window
    // name makes each ID reuse its own browser window.
    return  new StringBuffer()
       .append( "<html>")
       .append ( createLink( new StringBuffer()
           .append("statWin")
           .append( id )
           .toString(),
            new StringBuffer()
           .append( STAT_BULLETIN_LINK )
           .append( id )
           .toString(), id ) )
       .append( "</html>" )
       .toString();
  }

  /**
   * Static method to fill the "View patches of target".
   */
  public static String fillViewPatchesOfTargetLink( String machine, String type, String value ) {
    // The window name is machine followed by type, and both also go into the query string: machine
    // "srv1" and type "T" give target "srv1T" and href
    // "/mxportal/VPM/MxTmViewPatchesOfTarget.jsp?Machine=srv1&Type=T", with value as the link
    // text.
    return  new StringBuffer()
       .append( "<html>")
       .append ( createLink( new StringBuffer()
           .append(machine).append(type)
           .toString(),
            new StringBuffer()
           .append( VIEW_PATCHES_OF_TARGET_LINK )
           .append( "?Machine=" ).append(machine)
           .append( "&Type=" ).append(type)
           .toString(), value ) )
       .append( "</html>" )
       .toString();
  }

  /**
   * Static method to fill the "View Patch status of target".
   */
  public static String fillViewPatchStatusByMachineLink( String advisory, String type, String value ) {
    // Same shape as fillViewPatchesOfTargetLink, but keyed by advisory and pointing at the
    // targets-of-patch page with "?Advisory=<advisory>&Type=<type>".
    return  new StringBuffer()
       .append( "<html>")
       .append ( createLink( new StringBuffer()
           .append(advisory).append(type)
           .toString(),
            new StringBuffer()
           .append( VIEW_TARGETS_OF_PATCH_LINK )
           .append( "?Advisory=" ).append(advisory)
           .append( "&Type=" ).append(type)
           .toString(), value ) )
       .append( "</html>" )
       .toString();
  }

   /**
    * Used to get the URL of the MS Hotfix from the Radia's DB.
    */
   public String getURLFromRadiaDB(String ms_kb) {

      // Returns "" when the database settings are incomplete, no row matches or a SQLException
      // occurs; otherwise the Url column of the first matching nvd_bulletin row.
      String url = "";
      Connection conn = null;
      PreparedStatement stmt;
      ResultSet rs;

      try {

         String dsn = baseBean.getDBURL();
         String user = baseBean.getDBUsername();
         String pass = baseBean.getDBPassword();
         baseBean.getDBVendor();

         // All three connection settings must be non-null before a connection is tried; otherwise
         // only a log entry is written.
         if ( dsn != null && user != null && pass != null) {
            // A new connection is opened on every call.
            conn = DriverManager.getConnection( dsn,  user, pass );

            String query = new StringBuffer()
               .append(" SELECT nvd_bulletin.nvd_url AS Url ")
               .append(" FROM nvd_bulletin ")
               .append(" WHERE nvd_bulletin.nvd_zobjname LIKE ?")
               .toString();

            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,getURLFromRadiaDB", query);

            stmt = conn.prepareStatement(query);
            // The argument is wrapped in % wildcards for LIKE, so "MS-KB123" matches any
            // nvd_zobjname containing that text; with several matches only the first row returned
            // is used.
            stmt.setString(1, "%" + ms_kb + "%");
            rs = stmt.executeQuery();

            if (rs.next()) {
               url =  rs.getString("Url");
            }

            stmt.close();
            conn.close();

         } else {
            log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,getURLFromRadiaDB", "DSN information is null.");
         }
      } catch ( SQLException e ) {
         log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,getURLFromRadiaDB", e.toString());
      } finally {
         MxTmBase.closeQuietly(conn);
      }

      return url;
   }



  /**
   * Generates the corresponding HTML for the Advisory links.
   */
  public String fillAdvisoryLink(String linkType, String advisory, String msKBURL) {

    // Check the type of advisory
    if ( linkType.equals(LINK_TYPE_ADVISORY) ) {
        // For ADVISORY links the advisory is trimmed and dispatched on its case-insensitive
        // prefix: "ms", "rh", "cve" or "can", and "hp". Null and blank advisories give "". The
        // templates used here must already have been loaded by initBean.
        if ( advisory== null  ) return "";
        advisory = advisory.trim();

        if (advisory.equals("")) return advisory;

        if (advisory.toLowerCase().startsWith("ms")) {

          // Each %ID% in the template is replaced by the whole trimmed advisory, which is also the
          // link text.
          String link = this.msBulletinLink.replaceAll( TAG_ID, advisory );

          String windowName = new StringBuffer()
             .append("msWin").append(advisory).toString();

          return new StringBuffer()
             .append("<html>")
             .append( createLink( windowName, link, advisory ) )
             .append("</html>").toString();

        } else {

            if (advisory.toLowerCase().startsWith("rh")) {

               String rhBulletin = advisory;

               // ':' and '_' are turned into '-' and only the first three parts are kept for the
               // link ID: "RHSA-1111:222-03" becomes "RHSA-1111-222-03" and then "RHSA-1111-222".
               // The link text stays the original advisory.
               if (rhBulletin.indexOf(':') != -1)
                  rhBulletin = rhBulletin.replace(':', '-');
               if (rhBulletin.indexOf('_') != -1)
                  rhBulletin = rhBulletin.replace('_', '-');

               String parts[] = rhBulletin.split("-");

               if ( parts != null && parts.length>=3) {

                   rhBulletin = new StringBuffer()
                        .append( parts[0] ).append( "-" )
                        .append( parts[1] ).append( "-" )
                        .append( parts[2] )
                        .toString();

                 String link = this.rhBulletinLink.replaceAll( TAG_ID, rhBulletin );
                 String windowName = new StringBuffer().append("rhWin").append(rhBulletin).toString();

                 return new StringBuffer()
                    .append("<html>")
                    .append( createLink( windowName, link, advisory ) )
                    .append("</html>").toString();

               } else {

                  // With fewer than three parts, as in "RH-1", no link is made and the plain
                  // advisory is returned.
                  return advisory;
               }

            } else {

               if (advisory.toLowerCase().startsWith("cve") ||
                  advisory.toLowerCase().startsWith("can") ) {

                  // The first four characters are dropped for the link ID and window name, so
                  // "CVE-1111-2222" gives "1111-2222"; this fits four-character prefixes such as
                  // "CVE-" and "CAN-".
                  String link = this.cveBulletinLink.replaceAll( TAG_ID, advisory.substring(4) );
                  String windowName = new StringBuffer().append("cveWin").append(advisory.substring(4)).toString();

                  return new StringBuffer()
                     .append("<html>")
                     .append( createLink( windowName, link, advisory ) )
                     .append("</html>").toString();

               } else {
                  // HP-UX bulletin links.

                  if (advisory.toLowerCase().startsWith("hp")) {
                     // Every case-sensitive match of HPSB followed by letters, digits, '_' or '-'
                     // becomes a link. The prefix test above ignores case but this pattern does
                     // not, so an advisory such as "hpsb1" gets no link.
                     String regex = "(HPSB[-\\w]*)";
                     // Compile regular expression
                     Pattern pattern = Pattern.compile(regex);
                     // Replace all occurrences of pattern in input
                     StringBuffer linked = new StringBuffer();

                     // Get matcher
                     Matcher matcher = pattern.matcher(advisory);

                     while (matcher.find()) {
                         String link = createLink( new StringBuffer().append("hpWin")
                     .append(matcher.group()).toString(), this.hpuxBulletinLink.replaceAll( TAG_ID,  matcher.group() ), matcher.group() );
                        // Each match is replaced where it stands: "HPSBX1 rev" becomes "<a
                        // ...>HPSBX1</a> rev".
                        matcher.appendReplacement( linked, link );
                     }
                     String replaced = matcher.appendTail( linked ).toString();

                     // The <html> wrapper is added only if at least one link was inserted;
                     // otherwise the trimmed advisory comes back as plain text.
                     if ( !replaced.equals(advisory) ) {
                        replaced = new StringBuffer()
                           .append("<html>")
                           .append(replaced)
                           .append("</html>").toString();
                     }

                    return replaced;
                  }
               }
            }
        }
     }

     // Reached for MSKB links and for ADVISORY links whose prefix matched no branch above; the
     // latter fall through to the final return of the trimmed text. For MSKB a null URL gives an
     // empty href, and the advisory is used untrimmed.
     if ( linkType.equals( LINK_TYPE_MSKB ) ) {

         return new StringBuffer() 
           .append("<html>")
           .append( createLink( new StringBuffer().append("mskbWin").append(advisory).toString(), (msKBURL != null ? msKBURL : ""), advisory ) )
           .append("</html>").toString();
     }

    return advisory;
  }

  /**
   * Tries to refresh the table data with the scan configuration
   * files available in this device.
   *
   * @param model table model object to load data to
   * @param showOwner true to add the owner column
   * (custom or system) to the table; false otherwise
   * @throw MxTmSTATException if STAT cannot be contacted
   * @throw MxTmInternalException if an unrecoverable error occurs
   */
  public void refreshScansTableData(MxTmTableModel model,
  boolean showOwner)
     throws MxTmSTATException, MxTmInternalException {

     // The column set is fixed by the first call on an empty model, so the owner column exists
     // only if that first call passed showOwner true.
     if (model.getColumnCount() == 0) {

        // This is the first time we use this model
        // so set the columns
        model.addColumn(getResourceString("TBL_COL_SCAN_NAME"));
        model.addColumn(getResourceString("TBL_COL_SCAN_DESCRIPTION"));

        // Additional owner column
        if (showOwner)
           model.addColumn(getResourceString("TBL_COL_SCAN_OWNER"));
     }

     // Rows are cleared before enumerating, so a thrown exception leaves an empty table.
     model.clearData();

     // Refresh the table
     MxTmDatFile [] datFiles = enumerateScanDatFiles();

     if (datFiles == null)
        return;

     // Sort the files by name in descending order
     Arrays.sort(datFiles, new Comparator() {
        // Compares f2 to f1, giving descending, case-sensitive order: "CVE", "XP" and "W2K" sort
        // as XP, W2K, CVE, and names starting in lower case come before those starting in upper
        // case.
        public int compare(Object o1, Object o2) {
           MxTmDatFile f1 = (MxTmDatFile)o1;
           MxTmDatFile f2 = (MxTmDatFile)o2;
           return f2.getDatFilename().compareTo(f1.getDatFilename());
        }
     });

     // Each row holds the DAT file name and description, plus the owner label when
     // showOwner is true.
     for (int i = 0; i < datFiles.length; i++) {
        List row = new ArrayList();

        if ( !showOwner ) {
            row.add( datFiles[ i ].getDatFilename() );
        } else {
            row.add( datFiles[i].getDatFilename() );
         }

         row.add( datFiles[i].getDatDescription() );

         // Additional column... only show for customization
        if ( showOwner ) {
            // The owner cell takes the custom or system label from the resource bundle, depending
            // on isUserDefined.
            if (datFiles[i].isUserDefined())
               row.add(
                  getResourceString("TBL_ROW_SCAN_CUSTOM"));
            else
               row.add(
                  getResourceString("TBL_ROW_SCAN_SYSTEM"));
        }

        model.addRow(row);
     }

     model.fireTableDataChanged();
  }

  /**
   * Tries to refresh the table data with the scan configuration
   * files available in this device.
   *
   * @param model table model object to load data to
   * @throw MxTmSTATException if STAT cannot be contacted
   * @throw MxTmInternalException if an unrecoverable error occurs
   */
  public void refreshScansTableData(MxTmTableModel model)
     throws MxTmSTATException, MxTmInternalException {

     // Delegates without the owner column.
     refreshScansTableData(model, false);
  }

  /**
   * Gets a scan configuration file by name.
   *
   * @param datName scan configuration file name to find
   * @return the scan configuration file object.
   * @throw MxTmSTATException if STAT cannot be contacted
   * @throw MxTmInternalException if an unrecoverable error occurs
   */
  public MxTmDatFile getScanDatFileByName(String datName)
     throws MxTmSTATException, MxTmInternalException {

     // Calls the web service and reads the config folder on every lookup. Matching ignores case
     // and returns the first hit; since system files precede custom ones in that array, a system
     // file wins over a custom file of the same name. Null when nothing matches.
     MxTmDatFile [] datFiles = enumerateScanDatFiles();

     // Find the corresponding datFile
     for (int i = 0; i < datFiles.length; i++)
        if (datFiles[i].getDatFilename().equalsIgnoreCase(datName))
           return datFiles[i];

     return null;
  }

  /**
   * Reads the vulnerabilities from an XML input stream and
   * returns an array of those vulnerabilities, filling the
   * patch information.
   *
   * @param file file to read
   * @return array of vulnerabilities; null if an
   * error occurred during the reading
   */
  public MxTmVulnerabilityEx [] readVulnsFromXml(InputStream file) {
     // Delegates with patch information filled from the database.
     return readVulnsFromXml(file, true);
  }

  /**
   * Reads the vulnerabilities from an XML input stream and
   * returns an array of those vulnerabilities
   *
   * @param file file to read
   * @param fillPatchInformation true if patch information
   * should be filled from the database, false otherwise
   * @return array of vulnerabilities; null if an
   * error occurred during the reading
   */
  public MxTmVulnerabilityEx [] readVulnsFromXml(InputStream file, boolean fillPatchInformation) {

     // Parses a <vulns> document and turns each direct <vuln_desc> child into a vulnerability
     // through readVulnFromXml. Null is returned for a parse error, a different root element or a
     // document with no readable vulnerabilities, so callers cannot tell an empty list from an
     // error.
     try {

        // Get a document builder for parsing
        DocumentBuilderFactory dbf =
           DocumentBuilderFactory.newInstance();

        dbf.setValidating(false);
        dbf.setIgnoringComments(true);
        dbf.setIgnoringElementContentWhitespace(true);

        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // setFeature throws ParserConfigurationException when the parser does not support a
        // feature, which makes this method return null.
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        DocumentBuilder docBuilder = dbf.newDocumentBuilder();

        // Parse the document
        Document doc = docBuilder.parse(file);

        // Get the document element
        Element rootElement = doc.getDocumentElement();

        // The root name is lower-cased before comparison, so <VULNS> is accepted too; a document
        // whose root is <vuln_desc> returns null.
        if (!rootElement.getNodeName().toLowerCase().
           equals(MxTmConfigFiles.EL_VULNS))
           return null;

        // Get the list of vulnerabilities
        NodeList vulnList = rootElement.getChildNodes();

        List vulns = new ArrayList();

        // Loop for all the vulnerabilities
        for (int i = 0; i < vulnList.getLength(); i++) {

           // Only direct children are examined; text nodes and elements not named vuln_desc in any
           // case are skipped.
           Node vulNode = vulnList.item(i);

           // Skip if we have another thing different from
           // a vulnerability description node
           if (!vulNode.getNodeName().toLowerCase().
              equals(EL_VULN))
              continue;

           // A DOMException for one entry is logged and only that entry is lost; entries for which
           // readVulnFromXml returns null, such as those without an id attribute, are dropped
           // without a log entry here.
           try {

              MxTmVulnerabilityEx vuln =
                 readVulnFromXml(vulNode);

              if (vuln != null)
                 vulns.add(vuln);

           } catch (DOMException de) {
              log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,readVulnsFromXml", de.toString());
           }
        }

        if (vulns.size() == 0)
           return null;

        // Only vulnerabilities with a non-empty advisory go to the database query; the rest get an
        // empty reboot value. Three entries with advisories A, "" and B send [A, B] to
        // fillPatchInformation.
        if (fillPatchInformation) {

           List vulnsToFillPatchInformation = new ArrayList();

           for ( Iterator itV = vulns.iterator(); itV.hasNext(); ) {
              MxTmVulnerabilityEx vuln = (MxTmVulnerabilityEx) itV.next();

              if ( vuln.getAdvisory() != null && !vuln.getAdvisory().equals("") ) {
                 vulnsToFillPatchInformation.add( vuln );
              } else {
                 vuln.setRequiresReboot( "" );
              }
           }

           // Skipping the call when no advisory is present means no database connection is opened.
           if ( !vulnsToFillPatchInformation.isEmpty() ) {
              this.fillPatchInformation( vulnsToFillPatchInformation );
           }
        }

        // Returned in document order.
        return (MxTmVulnerabilityEx [])
           vulns.toArray(new MxTmVulnerabilityEx[0]);

     } catch (SAXException se) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnsFromXml", se.toString());
        return null;

     } catch (ParserConfigurationException pce) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnsFromXml", pce.toString());
        return null;

     } catch (IOException ioe) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnsFromXml", ioe.toString());
        return null;

     } catch (Exception e) {

      // Any other exception, including one raised in fillPatchInformation, also gives null and a
      // log entry.
      log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnsFromXml", e.toString());
        return null;
     }
  }

  /**
   * Reads an InputStream with vulnerability contents
   * and returns the vulnerability read.
   *
   * @param vulnFile vulnerability file in XML format
   * @return vulnerability described in the XML file;
   * null if an error occurred during the reading
   */
  public MxTmVulnerabilityEx readVulnFromXml(InputStream vulnFile) {

     // Parses a stream whose root element is itself a vuln_desc, with the same parser settings as
     // readVulnsFromXml, and fills no patch data. Errors go to the inherited addErrorMessage
     // instead of the log, and give null.
     try {

        // Get a document builder for parsing
        DocumentBuilderFactory dbf =
           DocumentBuilderFactory.newInstance();

        dbf.setValidating(false);
        dbf.setIgnoringComments(true);
        dbf.setIgnoringElementContentWhitespace(true);

        // Do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        DocumentBuilder docBuilder = dbf.newDocumentBuilder();

        Document doc = docBuilder.parse(vulnFile);
        // A root element with any other name gives null from the node overload.
        return readVulnFromXml(doc.getDocumentElement());

     } catch (SAXException se) {
        addErrorMessage("MxTmConfigFiles.readVulnsFromXml : " + se.getMessage());
        return null;
     } catch (ParserConfigurationException pce) {
        addErrorMessage("MxTmConfigFiles.readVulnFromXml : " + pce.getMessage());
        return null;
     } catch (IOException ioe) {
        addErrorMessage("MxTmConfigFiles.readVulnFromXml : " + ioe.getMessage());
        return null;
     } catch (Exception e) {
        addErrorMessage("MxTmConfigFiles.readVulnFromXml : " + e.getMessage());
        return null;
     }
  }

  /**
   * Reads a DOM Node with vulnerability contents and returns
   * the vulnerability read.
   *
   * @param vulnNode vulnerability DOM node to parse
   * @return vulnerability described in the DOM node;
   * null if an error occurred during the reading
   */
  public MxTmVulnerabilityEx readVulnFromXml(Node vulnNode) {

     // Names of the node, its attributes and its child elements are compared in lower case, so
     // "ID" and "id" are read alike. Only id is required; other attributes are optional, and
     // unknown attributes and children are ignored. Any exception not handled inside reaches the
     // outer handler and gives null.
     try {

        // Check if we have a vulnerability description node
        if (!vulnNode.getNodeName().toLowerCase().equals(
           EL_VULN))
           return null;

        String id = null;
        String category = null;
        String name = null;
        String obsolete = null;
        String risk = null;
        String type = null;
        String version = null;

        // Get all the properties
        NamedNodeMap attributes = vulnNode.getAttributes();
        NodeList nodeList = vulnNode.getChildNodes();

        // Loop for all the properties
        for (int i = 0; i < attributes.getLength(); i++) {

           Node atNode = attributes.item(i);

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNID)) {
              try {
                 id = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[id] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNCATEGORY)) {
              try {
                 category = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[category] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNNAME)) {
              try {
                 name = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[name] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNOBSOLETE)) {
              try {
                 obsolete = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[obsolete] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNRISK)) {
              try {
                 risk = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[risk] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNTYPE)) {
              try {
                 type = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[type] " + de.toString());
              }
           }

           if (atNode.getNodeName().toLowerCase().equals(
              MxTmConfigFiles.AT_VULNVERSION)) {
              try {
                 version = atNode.getNodeValue();
              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[version] " + de.toString());
              }
           }
        }

        // Check mandatory properties
        if (id == null) return null;

        // Setters run only for attributes that are present, so absent ones keep the constructor's
        // defaults.
        MxTmVulnerabilityEx newVuln =
           new MxTmVulnerabilityEx(id);

        // Set optional properties
        if (category != null)
           newVuln.setCategory(category);
        if (name != null)
           newVuln.setName(name);
        if (risk != null)
           newVuln.setRisk(risk);
        if (type != null)
           newVuln.setType(type);
        if (version != null)
           newVuln.setVersion(version);

        // Only the text "true", in any case, marks the vulnerability obsolete; values such as
        // "yes" or "1" leave it unchanged.
        if (obsolete != null &&
           obsolete.toLowerCase().equals("true"))
           newVuln.setObsoleted(true);

        // Load complex items (description and references)
        for (int i = 0; i < nodeList.getLength(); i++) {

           // Child elements are processed in document order, so with several <description>
           // elements the last one wins.
           Node childNode = nodeList.item(i);

           // Check if this is a description or a reference
           if (childNode.getNodeName().toLowerCase().equals(
              EL_DESCRIPTION)) {

              // Get the description and set it
              try {

                 // The description is the element's text; an empty <description/> gives "".
                 String description = childNode.getTextContent();

                 if (description != null)
                    newVuln.setDescription(description);

              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[description] " + de.toString());
              }
           }

           if (childNode.getNodeName().toLowerCase().equals(
              EL_REFERENCE)) {
              try {

                 // Get reference description, type and set it
                 String reference = null;
                 String refType = null;
                 // An empty <reference/> leaves the reference null.
                 if (childNode.hasChildNodes()) reference = childNode.getTextContent();

                 // Attributes
                 NamedNodeMap refAttribs = childNode.getAttributes();

                 // Check for the reference type
                 for (int j = 0; j < refAttribs.getLength(); j++) {

                    Node refNode = refAttribs.item(j);

                    // The reference type comes from its type attribute, matched
                    // case-insensitively.
                    if (refNode.getNodeName().toLowerCase().equals(
                       AT_REFTYPE)) {
                       try {
                          refType = refNode.getNodeValue();
                       } catch (DOMException de) {
                          log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", "[reftype] " + de.toString());
                       }
                    }
                 }

                 // A reference is stored only when both its text and type exist. A type of
                 // "advisory" in any case also sets the advisory, so the last advisory reference
                 // decides it: <reference type="Advisory">MS-01</reference> sets advisory "MS-01".
                 if (refType != null && reference != null) {

                    newVuln.setReference(refType, reference);

                    if (refType.toLowerCase().equals(
                       ATVL_ADVISORY))
                       newVuln.setAdvisory(reference);
                 }

              } catch (DOMException de) {
                 log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", de.toString());
              }
           }
        }

        return newVuln;

     } catch (Exception e) {

        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,readVulnFromXml", e.toString());
        return null;
     }
  }

  /**
   * Fills a list of vulnerabilities with patch information,
   * previously obtaining the details from the database.
   *
   * @param vulns list of vulnerabilities to process
   */
  public void fillPatchInformation(List vulns) {

     // Looks up every advisory of the list in one query, then copies vendor, downloaded date,
     // released date, reboot need and all-data flag onto each vulnerability whose advisory equals
     // a returned bulletin name, ignoring case and outer spaces. Nothing changes when the database
     // settings are incomplete, and a SQLException is only logged. Vulnerabilities without a
     // matching row keep their values.
     Connection conn = null;
     try {

        String dsn = baseBean.getDBURL();
        String user = baseBean.getDBUsername();
        String pass = baseBean.getDBPassword();
        int dbType = baseBean.getDBVendor();

        if ( dsn != null && user != null && pass != null ) {

           conn = DriverManager.getConnection( dsn,  user, pass );

           // One bind parameter per advisory
           String placeholders = "";

           // Builds one placeholder per list element: three elements give " ( ?, ?, ?" and, after
           // the closing parenthesis below, " ( ?, ?, ?) ". The count must equal the number of
           // setString calls further down, which loop over the same list.
           for ( Iterator it = vulns.iterator(); it.hasNext(); ) {
              it.next();

              if ( placeholders.length() == 0 ) { 
                 placeholders = new StringBuffer().append(placeholders)
                    .append(" ( ?").toString();
              } else {
                 placeholders = new StringBuffer().append(placeholders)
                    .append(", ?").toString();
              }
            }

            String placeholderList;

            if ( !placeholders.equals("") ) {
               placeholderList = new StringBuffer().append(placeholders)
                  .append(") ").toString();
            } else {
               // An empty list gives "()", with no placeholders.
               placeholderList = "()";
            }

            // The concatenation syntax depends on the database vendor
            String query = " SELECT nvd_bulletin.nvd_zobjname AS Bulletin, " +
                           "        MAX(nvd_patch.nvd_reboot) AS Reboot, " +
                           "        CASE nvd_bulletin.nvd_source ";

            // Oracle joins strings with CONCAT and any other vendor with '+'. For one fixed
            // nvd_source value the Source column becomes the vendor followed by '*'; otherwise it
            // is the source itself.
            if ( dbType == MxTmBase.DB_VENDOR_ORACLE ) {
               query += "          WHEN 'NOVADIGM' THEN CONCAT(nvd_bulletin.nvd_vendor,'*') ";
            } else {
               query += "          WHEN 'NOVADIGM' THEN nvd_bulletin.nvd_vendor+'*' ";
            }

                  query +=  "          ELSE nvd_bulletin.nvd_source " +
                            "        END AS Source, " +
                            "        nvd_bulletin.nvd_revised  AS Release, " +
                            "        nvd_bulletin.nvd_ctime    AS AcquiredOn, " +
                            "        nvd_bulletin.nvd_alldata  AS AllData " +
                            " FROM nvd_patch, nvd_bulletin " +
                            " WHERE nvd_bulletin.nvd_name = nvd_patch.nvd_bulletin " +
                            "   AND nvd_bulletin.nvd_zobjname IN " + placeholderList + " " +
                            " GROUP BY nvd_bulletin.nvd_zobjname, " +
                            "          nvd_bulletin.nvd_source, " +
                            "          nvd_bulletin.nvd_vendor, " +
                            "          nvd_bulletin.nvd_revised, " +
                            "          nvd_bulletin.nvd_ctime, " +
                            "          nvd_bulletin.nvd_alldata ";

               log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,fillPatchInformation", query);

            PreparedStatement stmt = conn.prepareStatement(query);

            // Binds each advisory in list order, starting at index 1 as JDBC requires.
            int paramIndex = 1;
            for ( Iterator it = vulns.iterator(); it.hasNext(); ) {
               MxTmVulnerabilityEx vuln = (MxTmVulnerabilityEx) it.next();
               stmt.setString(paramIndex++, vuln.getAdvisory());
            }

            ResultSet rs = stmt.executeQuery();

            // Each row is matched against the whole list, so duplicate advisories in the list all
            // get the same data, and a later row for the same bulletin overwrites an earlier one.
            while (rs.next()) {

               // Read the corresponding data
               String bulletin = rs.getString("Bulletin");
               String reboot = rs.getString("Reboot");
               String source = rs.getString("Source");

               // Initialize properties
               if (source == null)
                  source = "";

               // Get the patch bulletin's release date.
               String release = rs.getString("Release");
               // A missing release or source becomes "", and a missing all-data flag becomes "N".
               if (release == null)
                  release = "";

               // Get the date
               String acquiredOn = rs.getString("AcquiredOn");
               if (acquiredOn == null)
                  acquiredOn = "";

               // Get the All Data Flag
               String allData = rs.getString("AllData");
               if (allData == null)
                  allData = "N";

               log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,fillPatchInformation", "From DB: bulletin=" + bulletin + ", " +
                  " reboot=" + reboot + ", " +
                  " source=" + source + ", " +
                  " release=" + release + ", " +
                  " date=" + acquiredOn + ", "
                  + " alldata=" + allData);

               MxTmVulnerabilityEx vuln = null;

               for ( Iterator it = vulns.iterator(); it.hasNext(); ) {

                  vuln = (MxTmVulnerabilityEx) it.next();

                  // Every list element must have a non-null advisory; readVulnsFromXml passes only
                  // those with non-empty advisories, and getVulDetailByAdvisory passes one whose
                  // advisory it has just set.
                  if ( vuln.getAdvisory().trim().toLowerCase().equals(bulletin.trim().toLowerCase() )) {

                     log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,fillPatchInformation", "Updating: advisory=" + vuln.getAdvisory() );

                     // Update the vendor
                     vuln.setVendor( source );


                     Integer year, month, day;
                     Calendar date = new GregorianCalendar();
                     // A missing acquired-on value leaves the downloaded date unset.
                     if (!acquiredOn.equals("")) {
                        // First we get the year
                        year = new Integer(acquiredOn.substring(0, 4));
                        // Now get the month
                        month = new Integer(acquiredOn.substring(4, 6));
                        // Now get the day
                        day = new Integer(acquiredOn.substring(6, 8));
                        // Get the hours, minutes and seconds
                        Integer hour = new Integer(acquiredOn.substring(9, 11));
                        Integer minute = new Integer(acquiredOn.substring(12, 14));
                        Integer second = new Integer(acquiredOn.substring(15, 17));

                        // acquiredOn is read by fixed positions: characters 0-3 year, 4-5 month, 6-7
                        // day, 9-10 hour, 12-13 minute and 15-16 second, with positions 8, 11 and 14
                        // skipped, so it needs at least 17 characters.
                        // Calendar months count from 0, so a parsed month of 1 is passed as 0. A
                        // non-empty release is read the same way from its first eight characters
                        // (year, month, day); an empty release gives a released date of 0.
                        date.set(year.intValue(), month.intValue() - 1,
                        day.intValue(), hour.intValue(), minute.intValue(),
                        second.intValue());

                        // Downloaded Date
                        vuln.setDownloadedDate( date.getTimeInMillis() );
                     }

                     // Get Released Date
                     if (!release.equals("")) {
                        // First we get the year
                        year = new Integer(release.substring(0, 4));
                        // Now get the month
                        month = new Integer(release.substring(4, 6));
                        // Now get the day
                        day = new Integer(release.substring(6, 8));

                        // Set the date
                        date.set(year.intValue(), month.intValue() - 1,
                           day.intValue());

                        // Released date
                        vuln.setReleasedDate( date.getTimeInMillis() );

                     } else {

                        // No release date is available
                        vuln.setReleasedDate(0L);
                     }

                     // Only the exact value "Y" gives "Yes"; any other value, such as "N" or "y",
                     // gives "No".
                     if ("Y".equals(reboot))
                        vuln.setRequiresReboot("Yes");
                     else
                        vuln.setRequiresReboot("No");

                     // Distinguish between custom policies and patches
                     vuln.setAllData(allData);
                  }
               }
            }

            // close all connections
            stmt.close();
            conn.close();

        } else {

           log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmConfigFiles,fillPatchInformation", "MxTmConfigFiles.findRequiresReboot: DSN information is null."  );
        }

     } catch (SQLException e) {
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmConfigFiles,fillPatchInformation", e.toString());
     } finally {
        MxTmBase.closeQuietly(conn);
     }
  }

  /**
   * Checks if a particular scan configuration file exists.
   *
   * @param datFile file to check
   * @return true if file exists; false otherwise
   */
  public boolean scanDatFileExists(MxTmDatFile datFile) {
     // Builds the path from the DAT file name plus .vxml, the extension saveXml writes, in the
     // config folder.
     String filename = new StringBuffer().append(baseBean.getSIMRootDir())
        .append("hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config")
        .append(File.separator)
        .append(datFile.getDatFilename())
        .append(DAT_FILE_CUSTOM_EXT).toString();

     return (new File(filename)).exists();
  }

  /**
   * Refreshes a table with the vulnerabilities provided.
   * These are refreshed in order so they can be correctly
   * sorted afterwards.
   *
   * @param tableModel model where to load the data
   * @param vulns list with the vulnerabilities to load
   */
  public void refreshPatchVulnerabilitiesTable( MxTmTableModel tableModel, List vulns ) {

      // Seven headers; each row below adds seven cells to the flat data list in this same order,
      // so the two must change together.
      String [] headers = {
         baseBean.getResourceString( "TBL_COL_RISK"),
         baseBean.getResourceString( "TBL_COL_VULNID" ),
         baseBean.getResourceString( "TBL_COL_DESCRIPTION" ),
         baseBean.getResourceString( "TBL_COL_ADVISORY" ),
         baseBean.getResourceString( "TBL_COL_REQUIRES_REBOOT" ),
         baseBean.getResourceString( "TBL_COL_SOURCE" ),
         baseBean.getResourceString( "TBL_COL_DATE" )
      };


      // sort vuln.
     MxTmVulnerabilityEx[] sortedVulns = (MxTmVulnerabilityEx[])vulns.toArray(new MxTmVulnerabilityEx[0]);
     // The list is copied to an array and sorted with an MxTmVulnerabilityEx instance as the
     // Comparator; the caller's list keeps its own order.
     Arrays.sort( sortedVulns, new MxTmVulnerabilityEx() );


     // Get the length of the vector of vulnerabilities
     int requiredZeros = Integer.toString(sortedVulns.length).length();

     // zeros holds as many '0' characters as the row count has digits: 120 rows give 3 digits and
     // "000".
     String zeros = "";
     // Fill up with zeros
     for (int i = 0; i != requiredZeros; i++)
        zeros = zeros + "0";


     // All cells are added one after another to this list
     List data = new ArrayList();
     // One Boolean per row, in the same order as the rows in data.
     List selectableFlags = new ArrayList();

     // Refresh the table
     for (int i = 0; i != sortedVulns.length ; i++) {
       // Vulnerabilities and Patches
       MxTmVulnerabilityEx vuln = sortedVulns[i];

       // A row is selectable unless the vulnerability's repair value is "none".
       boolean selectable =  true;

       // Vulnerabilities with no patches cannot
       // be selected
       if (vuln.getRepair().equals("none"))
          selectable = false;

       selectableFlags.add(new Boolean(selectable));

       String risk = vuln.getRisk();
       data.add( (risk != null && !risk.equals("")) ? risk : "" );
       String id = MxTmConfigFiles.fillIdLink(vuln.getID());
       data.add( (id != null && !id.equals("")) ? id : "" );
       String desc = vuln.getName();
       data.add( (desc != null && !desc.equals("")) ? desc : "" );
       // Same advisory rule as refreshVulnsTableData: text containing "MS-KB" gets an MSKB link
       // with a URL looked up in the database, anything else an ADVISORY link; a null advisory
       // goes to fillAdvisoryLink, which returns "".
       String advisory = vuln.getAdvisory() != null &&
           vuln.getAdvisory().indexOf("MS-KB") >= 0 ? this.fillAdvisoryLink( LINK_TYPE_MSKB, vuln.getAdvisory(), this.getURLFromRadiaDB( vuln.getAdvisory() ) )
                                                    : this.fillAdvisoryLink( LINK_TYPE_ADVISORY, vuln.getAdvisory(), null );
       data.add( (advisory != null && !advisory.equals("")) ? advisory : "" );
       data.add( vuln.getRequiresReboot() );

       String source = vuln.getVendor();
       data.add( (source != null && !source.equals("")) ? source : "" );

       if ( vuln.getReleasedDate() != 0 ) {

         // Zero-padded row number used for sorting by date
         int currentZeros = requiredZeros - Integer.toString(i).length();
         // Pads the row index to the width of the row count: with 120 rows, row 7 gets "007" and
         // row 45 gets "045", so text order of the dc values equals sorted row order.
         String filledNumber = zeros.substring(0, currentZeros) + i;


         // Only rows with a non-zero released date get a date cell, formatted for the login bean's
         // locale and tagged with the padded row number in a dc attribute.
         data.add( "<html><span dc='" + filledNumber + "'>" + vuln.getReleasedDateString(loginBean.getLocale()) + "</span></html>");
       } else {
         data.add( "" );
       }
     }

     // Now load data in the table
     if ( tableModel instanceof MxTmTableModelSelectable ) {
         // Selectable models also get the per-row selection flags; plain models get only headers
         // and cells.
         log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmConfigFiles,refreshPatchVulnerabilitiesTable", "tableModel instanceof MxTmTableModelSelectable" );

         ((MxTmTableModelSelectable)tableModel).refresh( headers, data, selectableFlags );

     } else {

         tableModel.refresh( headers, data );
     }
  }

}
