/*
 * Raises alerts for scan, patch, license and internal-error conditions, each one carried as a
 * small XML event document split into string pieces. A single shared instance is created by
 * getDefault from a base directory. It loads two credential sets from XML files under that
 * directory and holds the SOAP wrapper and log that every send uses. The inner classes each fix an
 * alert type name, a severity and the XML fields, run caller text through escapeXml, and hand the
 * pieces to the outer send. That send either writes the alert into the in-process alert store and
 * event processor, or submits it over SOAP between a logon and a logoff; any Exception there is
 * logged and reported as false.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.receivers.CpqEvent;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

/**
 * Inner classes are non-static, so each one is created from the shared instance, for example
 * alert.new ScanSubmitted(), and reads that instance's credentials when building its XML.
 */
public class MxTmAlert
{
  /**
   * State string that every inner class passes to send; send matches it without regard to case
   * against the alert library's state identifiers.
   */
  public static final String ALERT_STATE_ACTIVE           = "ACTIVE";
  
  /**
   * Severity names passed to send, which hands them to AlertSeverity.getSeverity on the in-process
   * path or to the SOAP call as they are.
   */
  public static final String ALERT_SEVERITY_OK            = "OK";
  public static final String ALERT_SEVERITY_CRITICAL      = "CRITICAL";
  public static final String ALERT_SEVERITY_MAJOR         = "MAJOR";
  public static final String ALERT_SEVERITY_MINOR         = "MINOR";
  public static final String ALERT_SEVERITY_INFORMATIONAL = "INFORMATIONAL";
  
  /**
   * Alert type names; the in-process path resolves each through AlertController.getAlertType, so a
   * name the controller does not know fails inside send's try block and yields false.
   */
  protected static final String ALERT_TYPE_PVAINT1        = "PVAInt1";
  protected static final String ALERT_TYPE_PVAINT5        = "PVAInt5";
  protected static final String ALERT_TYPE_PVAINT13       = "PVAInt13";
  protected static final String ALERT_TYPE_PVAINT15       = "PVAInt15";
  protected static final String ALERT_TYPE_PVAINT18       = "PVAInt18";
  protected static final String ALERT_TYPE_PVAINT19       = "PVAInt19";
  protected static final String ALERT_TYPE_PVAINT20       = "PVAInt20";
  protected static final String ALERT_TYPE_PVAINT21       = "PVAInt21";
  protected static final String ALERT_TYPE_PVAINT27       = "PVAInt27";
  protected static final String ALERT_TYPE_PVAINT28       = "PVAInt28";
  protected static final String ALERT_TYPE_PVAINT32       = "PVAInt32";

  protected static final String ALERT_TYPE_PVAINT35       = "PVAInt35";
  protected static final String ALERT_TYPE_PVAINT36       = "PVAInt36";
  protected static final String ALERT_TYPE_PVAINT37       = "PVAInt37";

  /**
   * Set once by getDefault and returned on every later call.
   */
  private static volatile MxTmAlert instance              = null;
  private String            simHome                       = null;
  /**
   * Its server name fills the system-name tags and is also the node looked up for the device key
   * on the in-process path.
   */
  private MxTmCredentials   simCredentials                = null;
  /**
   * Only its server name is used, in the PVASystemName tag of every event.
   */
  private MxTmCredentials   statCredentials               = null;
  /**
   * Used only when send takes the SOAP path.
   */
  private MxTmSIMSOAPWrapper soapWrapper                   = null;
  private MxTmLog           log                           = null;

  /**
   * A null simHome returns null and creates nothing. Once an instance exists, it is returned
   * whatever directory is passed later, so the first non-null simHome decides which credential
   * files are read.
   */
  public static MxTmAlert getDefault(String simHome)
  {
    if ( simHome != null )
    {
      // The unlocked check skips synchronization after creation; the second check inside the lock
      // keeps two racing first callers from both constructing.
      if ( instance == null )
      {
        synchronized(MxTmAlert.class)
        {
          if ( instance == null )
          {
            instance = new MxTmAlert(simHome);
          }
        }
      }

      // Returns the shared instance whether it was just built or already existed.
      return instance;
    }

    return null;
  }
  
  /**
   * Private so that instances come only through getDefault.
   */
  private MxTmAlert(String simHome)
  {
    // The relative path is appended directly to simHome with no separator added, so simHome must
    // already end in a backslash for the file to be found.
    simCredentials  = MxTmCredentials.loadCredentialsFromXml(simHome + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\"  + "simcredentials.xml", simHome);
    statCredentials = MxTmCredentials.loadCredentialsFromXml(simHome + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\"  + "statcredentials.xml", simHome);
    // The wrapper and the log are both built from the same base directory as the credential files.
    soapWrapper     = new MxTmSIMSOAPWrapper(simHome);
    log = MxTmLog.getDefaultLog(simHome);
  }

  /**
   * Replaces the five characters that are special in XML text and attributes with entity
   * references, leaving every other character as it is. For example a<b & 'c' becomes a&lt;b &amp;
   * &apos;c&apos;.
   */
  static String escapeXml(String value)
  {
    if ( value == null )
    {
      // Null stays null, so a caller concatenating the result into a tag gets the literal text
      // null between the tags.
      return null;
    }

    // Sized to the input length; the buffer grows by itself when entities make the result longer.
    StringBuffer escaped = new StringBuffer(value.length());

    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt(i);

      switch ( c )
      {
        case '&':  escaped.append("&amp;");  break;
        case '<':  escaped.append("&lt;");   break;
        case '>':  escaped.append("&gt;");   break;
        case '"':  escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default:   escaped.append(c);
      }
    }

    return escaped.toString();
  }

  /**
   * Returns true only when every step, including the logging, finished without an Exception. The
   * in-process branch adds the alert and then feeds the XML to the event processor. The SOAP
   * branch needs initialize, logon, addEvent and logoff in that order.
   */
  public boolean send(String type, String severity, String state, String[] eventData)
  {
    try
    {
      // The flag on MxTmBase picks the path: in-process alert API calls when it is set, the remote
      // SOAP interface otherwise.
      if ( MxTmBase.loadedByWebModule )
      {
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmAlert,send", "Sending event through SIM API.");
        
        AlertController    alertController = AlertController.getDefaultController();
        AlertObject        alertObject     = new AlertObject();
        AlertTypeObject    alertTypeObject = new AlertTypeObject();
        
        // The type name is turned into the controller's numeric event type id; an unknown name
        // surfaces as an exception caught below.
        alertObject.setType(alertController.getAlertType(type).getEventTypeId());
        alertObject.setExtendedData(eventData);
        // The alert is attached to the node found by the SIM credentials' server name, so every
        // alert from this class is filed against that one server rather than a scanned system.
        alertObject.setDeviceKey(MxNodeController.getDefaultController().getNodeByNodeOrHostName(simCredentials.getServer()).getDeviceKey());
        
        // Compared case-insensitively with the three known state strings; a state matching none of
        // them leaves setState uncalled, so the object keeps whatever state it was built with.
        if ( state.compareToIgnoreCase(AlertState.ACTIVE.getEventStateIdStr()) == 0 )
        {
          alertObject.setState(AlertState.ACTIVE.getEventStateId());
        }
        else if ( state.compareToIgnoreCase(AlertState.CLEARED.getEventStateIdStr()) == 0 )
        {
          alertObject.setState(AlertState.CLEARED.getEventStateId());
        }
        else if ( state.compareToIgnoreCase(AlertState.INPROGRESS.getEventStateIdStr()) == 0 )
        {
          alertObject.setState(AlertState.INPROGRESS.getEventStateId());
        }

        alertObject.setSeverity(AlertSeverity.getSeverity(severity));
        
        // The id returned here ties the stored XML below to this alert.
        int eventID = alertController.addAlert(alertObject);
        
        // Every inner class passes the XML declaration as the first piece, so alerts built by this
        // class always reach this block; callers passing null, an empty array or an empty first
        // piece get only the alert record.
        if ( eventData != null && eventData.length > 0 && eventData[0] != null && eventData[0].length() > 0 )
        {
          MxpiPEUtil pe = new MxpiPEUtil();
          String eventString = "";
          
          for ( int x = 0; x < eventData.length; x++ )
          {
            // Pieces are joined with no separator. Empty-string pieces, used by the optional tags,
            // add nothing, and a null piece would add the text null.
            eventString += eventData[x];
          }
          
          // The event processor receives the whole document as UTF-8 bytes, matching the encoding
          // named in its XML declaration.
          pe.PEprocessEvent(eventString.getBytes("UTF-8"));
          // The same joined string is stored against the event id from addAlert.
          CpqEvent.storeEventXMLData(eventID, eventString);
        }
      }
      else
      {
        // The SOAP path sends type, severity and state as strings, leaving lookup and state
        // matching to the remote side.
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmAlert,send", "Sending event through SOAP.");
        
        // The wrapper is initialized and logged on afresh for every alert, and logged off right
        // after the event is added.
        soapWrapper.initialize();
        soapWrapper.logon();
        
        try
        {
          soapWrapper.addEvent(simCredentials.getServer(), type, severity, state, eventData);
        }
        finally
        {
          soapWrapper.logoff();
        }
      }
      
      // Logged only on success, so a failed send leaves just the level-1 error line below.
      log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmAlert,send", "Params: [" + "type=" + type + ", severity=" + severity + ", state="+ state + "]");

      return true;
    }
    catch(Exception e)
    {
      // The exception text is logged at level 1 and the caller gets false instead of the
      // exception.
      log.addMessage(MxTmLog.LOG_LEVEL_ERROR, "MxTmAlert,send", e.toString());
      return false;
    }
  }

  /**
   * Sends a fixed CRITICAL PVAInt36 alert whose descriptions need no caller input.
   */
  public class VPMGenericSTATError
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT36,
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Generic STAT Error</sysShortDescription>",
                                  "<sysLongDescription>An error has been detected in the STAT Scanner component of VPM</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * Overrides the one-argument send to put a prefix before the message. The inherited two-argument
   * send is not overridden, so calling it directly sends the message without the prefix.
   */
  public class VPMGenericSTATInternalError extends VPMGenericInternalError
  {
    public boolean send(String message)
    {
      // The quotes are added before escaping, so they reach the XML as &quot;. For example the
      // message timeout becomes Unable to connnect to VPM scanner: &quot;timeout&quot;.
      return super.send("Unable to connnect to VPM scanner: \"" + message + "\"");
    }
  }
  
  /**
   * Sends a PVAInt37 alert whose long description is the caller's message, escaped.
   */
  public class VPMGenericInternalError
  {
    public boolean send(String message)
    {
      // Defaults the severity to CRITICAL and delegates to the two-argument form, which a subclass
      // can reuse without its own override.
      return send(ALERT_SEVERITY_CRITICAL, message);
    }
    
    public boolean send(String severity, String message)
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT37, 
                                 severity, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 {
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Generic Internal Error</sysShortDescription>",
                                  "<sysLongDescription>" + escapeXml(message) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * Unlike the other classes, the caller chooses the alert type and the system name, so a license
   * warning can be raised against any server name at MINOR severity.
   */
  public class InvalidLicenseWarning
  {
    /**
     * serverName replaces the SIM server in sysName and is escaped; a null name shows as the text
     * null.
     */
    public boolean send(String alertType, String serverName, String message)
    {
      return MxTmAlert.this.send(alertType, 
                                  ALERT_SEVERITY_MINOR, 
                                  ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + escapeXml(serverName) + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>Invalid License Warning</sysShortDescription>",
                                  "<sysLongDescription>" + escapeXml(message) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * The caller chooses the alert type, while sysName stays the SIM server and the severity is
   * CRITICAL.
   */
  public class InvalidLicenseError
  {
    public boolean send(String alertType, String message)
    {
      return MxTmAlert.this.send(alertType, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>Invalid License Error</sysShortDescription>",
                                  "<sysLongDescription>" + escapeXml(message) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * Same PVAInt1 type as StartedVpmScanForSystemError, but it lists the scanned systems in
   * sysSystemsToScan instead of giving a sysName.
   */
  public class StartedVpmScanForSystemWarning
  {
    public boolean send(String systems, String message)
    {
      // Defaults the severity to MINOR.
      return send(systems, ALERT_SEVERITY_MINOR, message);
    }

    public boolean send(String systems, String severity, String message)
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT1, 
                                 severity, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysSystemsToScan>" + escapeXml(systems) + "</sysSystemsToScan>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>Started VPM Scan for System</sysShortDescription>",
                                  "<sysLongDescription>" + escapeXml(message) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * Shares the PVAInt1 type with the warning above but defaults to CRITICAL and names the SIM
   * server instead of the scanned systems.
   */
  public class StartedVpmScanForSystemError
  {
    public boolean send(String message)
    {
      return send(ALERT_SEVERITY_CRITICAL, message);
    }

    public boolean send(String severity, String message)
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT1, 
                                 severity, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>Started VPM Scan for System</sysShortDescription>",
                                  "<sysLongDescription>" + escapeXml(message) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * The scan name is escaped separately for each of the two descriptions and gives the same text
   * in both.
   */
  public class ReportRemovalFailure
  {
    public boolean send(String scanName)
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT13, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>HP SIM / VPM " + "Report Removal failed for Scan " + escapeXml(scanName) + "</sysShortDescription>",
                                  "<sysLongDescription>VPM failed to remove the following vulnerablity scan: " + escapeXml(scanName) + "</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * The alerts from here to ResultsStructureCreationFailure take no arguments; each only fixes its
   * type name and description text, all at CRITICAL.
   */
  public class SecurityAccessViolation
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT15, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>HP SIM / VPM " + "Security Access Violation</sysShortDescription>",
                                  "<sysLongDescription>VPM had detected a Security Access Violation</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  public class ScanConfigurationCreationFailure
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT18, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Scan Configuration Creation Failure</sysShortDescription>",
                                  "<sysLongDescription>VPM had detected a Scan Configuration Creation Failure</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  public class ScanConfigurationRemovalFailure
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT19, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Scan Configuration Removal Failure</sysShortDescription>",
                                  "<sysLongDescription>VPM had detected a Scan Configuration Removal Failure</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  public class ScannerServiceUnreachable
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT20, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Scan Service Unreachable</sysShortDescription>",
                                  "<sysLongDescription>VPM had detected that the Scan Service is Unreachable</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }
  
  public class ResultsStructureCreationFailure
  {
    public boolean send()
    {
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT21, 
                                 ALERT_SEVERITY_CRITICAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<sysName>" + simCredentials.getServer() + "</sysName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysShortDescription>VPM Results Structure Creation Failure</sysShortDescription>",
                                  "<sysLongDescription>VPM had detected a Results Structure Creation Failure</sysLongDescription>",
                                  "</event>"
                                 });
    }
  }

  /**
   * Informational PVAInt27 alert listing the session name and, when any are given, the systems to
   * scan.
   */
  public class ScanSubmitted
  {
    public boolean send(String scanSessionName, String[] systemsToScan)
    {
      // This loop runs before the outer send is called and outside its try block, so a null array
      // throws to the caller instead of returning false.
      String systemsToScanStr = "";
      
      for ( int x = 0; x < systemsToScan.length; x++ )
      {
        // Each name is escaped, then joined with a comma and space except after the last. For
        // example a and b&c give a, b&amp;c.
        systemsToScanStr += escapeXml(systemsToScan[x]) + (x < systemsToScan.length-1 ? ", " : "");
      }
      
      // An empty array leaves the joined string empty, and the systems tag is then replaced by an
      // empty piece that adds nothing to the joined XML.
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT27, 
                                 ALERT_SEVERITY_INFORMATIONAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 { 
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  !(systemsToScanStr.equals("")) ? "<sysSystemsToScan>" + systemsToScanStr + "</sysSystemsToScan>" : "",
                                  "<sysScanSessionName>" + escapeXml(scanSessionName) + "</sysScanSessionName>",
                                  "</event>"
                                 });
    }
  }
  
  /**
   * Informational PVAInt28 alert; the patch label is always present, while the systems and session
   * tags are left out when empty.
   */
  public class PatchAndFixSubmitted
  {
    /**
     * As in ScanSubmitted, a null systemsToPatch array throws here before any alert is attempted.
     */
    public boolean send(String patchAndFixSessionName, String[] systemsToPatch)
    {
      String systemsToPatchStr = "";
      
      for ( int x = 0; x < systemsToPatch.length; x++ )
      {
        systemsToPatchStr += escapeXml(systemsToPatch[x]) + (x < systemsToPatch.length-1 ? ", " : "");
      }
      
      // The session tag is left out for both null and empty names; escapeXml would otherwise turn
      // null into the text null.
      return MxTmAlert.this.send(ALERT_TYPE_PVAINT28, 
                                 ALERT_SEVERITY_INFORMATIONAL, 
                                 ALERT_STATE_ACTIVE, 
                                 new String[] 
                                 {
                                  "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                                  "<event>",
                                  "<labelTitle>Vulnerability and Patch Event Details</labelTitle>",
                                  "<labelNimbusName>HP SIM Server</labelNimbusName>",
                                  "<sysNimbusName>" + simCredentials.getServer() + "</sysNimbusName>",
                                  "<sysPVASystemName>" + statCredentials.getServer() + "</sysPVASystemName>",
                                  "<labelPVMPatchDetails>Systems to Patch</labelPVMPatchDetails>",
                                  !(systemsToPatchStr.equals("")) ? "<sysPVMPatchDetails>" + systemsToPatchStr + "</sysPVMPatchDetails>" : "",
                                  !(patchAndFixSessionName == null || patchAndFixSessionName.equals("")) ? "<sysScanSessionName>" + escapeXml(patchAndFixSessionName) + "</sysScanSessionName>" : "",
                                  "</event>"
                                 });
    }
  }
}
