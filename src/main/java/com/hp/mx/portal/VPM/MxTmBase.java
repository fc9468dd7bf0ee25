/*
 * Base bean for the VPM pages. initBean builds the Management Console paths and URLs from the
 * MX_BASE_DIR system property and the host name, loads the STAT and WBEM credentials from XML
 * files under the VPM config directory, and reads the database settings from config.xml. Call
 * initBean before any other member, because the log, login bean, resource bundle and credential
 * fields it sets are used by the rest of the class. The STAT SOAP proxy is built lazily and
 * checked with the stored credentials on first use; if that fails, an alert is sent and
 * MxTmSTATException is thrown. Target-system helpers find nodes through the node controller,
 * translate OS descriptions and pick WBEM credentials, and static helpers merge the license lists
 * of an lmBean.
 */
package com.hp.mx.portal.VPM;

import com.bridenia.STAT.ScanEngineLocator;
import com.bridenia.STAT.ScanEngineSoap;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.MxGetHostName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.xml.rpc.ServiceException;

/**
 * A base class for all the beans in the VPM module.
 * It extends the MxBean class and it also provides some common
 * facilities such as the database connection information, access to the
 * STAT web service, string bundles, etc.
 * It is generic enough to serve many different beans.
 * 
 * After instantiation, the initBean() method needs to
 * be called to set up internal variables.
 * 
 * The caller will most likely extend this class with its own
 * application specific functionality.
 */
public class MxTmBase extends MxBean {

	/** Default resource file */
	protected static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_base";

	// Generic items per page
	public static final int DEFAULT_TABLE_ITEMS_PERPAGE = 10;
	
	// Important files and folders created by the STAT
	final static String STAT_REPORTS_DIRNAME = "STATScanner";
	
	// VPM application directory on Mx root
	public final static String VPM_CONFIG_DIRNAME = "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config";

	// Important files and folders created by the STAT
	final static String BYSCANRESULTS_DIRNAME = "Sessions";
	final static String BYSYSTEMRESULTS_DIRNAME = "Nodes";

	// The location of the Management Console
	private String SIMRootDir = null;

	// UNC path to the Management Console root
	private String SIMRootUnc = null;

	// URL to the Management Console portal
	private String SIMRootUrl = null;

	// UNC path to the Home directory of Managemen Applications
	private String SIMHomeUnc = null;

	// URL to the Home directory of the Management Applications
	private String SIMHomeUrl = null;

	// Application References
	
	// USER, PASS, SERVER, DOMAIN for the SOAP Interface, including the STAT WSDL URL
	private MxTmCredentials statCredentials = null;

	// USER, PASS, SERVER, DOMAIN for the WBEM Interface
	private MxTmCredentials simCredentials = null;

	// The Web Service itself
	private ScanEngineSoap statWebService = null;

	// Database connection information for STAT reports (fileDetails)
	private String dbURL = null;
	/**
	 * Driver class name read from config.xml. Besides being loaded in initBean, its text decides
	 * dbVendor.
	 */
	private String dbClassName = null;
	private String dbUsername = null;
	private String dbPassword = null;
	/**
	 * Keeps DB_VENDOR_MSSQL until initBean reads a driver class name. It switches to
	 * DB_VENDOR_ORACLE when that name contains ORACLE in any case.
	 */
	private int dbVendor = DB_VENDOR_MSSQL;
	
	/**
	 * Vendor codes returned by getDBVendor; initBean assigns one of the two from the driver class
	 * name.
	 */
	public static final int DB_VENDOR_ORACLE = 0;
	public static final int DB_VENDOR_MSSQL  = 10;

	// Config.xml parameters
	private static final String CONFIG_DB_URL = "DB_URL";
	private static final String CONFIG_DB_CLASSNAME = "DB_CLASSNAME";
	
	/**
	 * Keys for the stored database user and password. The values found under them are passed
	 * through MxTmEncoding.decodeString before they are kept.
	 */
	private static final String CONFIG_DB_USERNAME = "DSN_USER";
	private static final String CONFIG_DB_PASSWORD = "DSN_PASS";

	// Configuration file name
	public static final String INSTALL_CONFIG_FILENAME = "config.xml";

	// Whether the STAT web service has been successfully contacted
	private boolean initialized = false;

	/**
	 * Created once by initBean from the console root. The methods below call it without a null
	 * check, so they need initBean to have run first.
	 */
	private MxTmLog log = null;

	// globally accessible variable that indicates if the bean was loaded
	// by a web module or by some other mean (for testing purposes)
	public static boolean loadedByWebModule = false;

	/**
	 * Like the other STAT getters, this returns an empty string instead of failing while
	 * statCredentials has not been loaded.
	 */
	public String getSTATUser() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getUser();
	}

	public String getSTATPassword() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getPassword();
	}

	public String getSTATServer() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getServer();
	}

	public String getSTATDomain() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getDomain();
	}

	public String getSTATReadmeUrl() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getReadmeUrl();
	}

	public String getSTATSoapUrl() {
		if (statCredentials == null)
			return "";
		else
			return statCredentials.getSoapUrl();
	}

	/**
	 * Joins domain and user with a backslash, or returns the user alone when the domain is empty.
	 * For example, domain CORP and user scan give CORP\scan, while an empty domain gives scan.
	 * With no credentials loaded it returns an empty string.
	 */
	public String getSTATDomainAndUser() {
		if (statCredentials == null)
			return "";
		else if (statCredentials.getDomain().equalsIgnoreCase(""))
			return statCredentials.getUser();
		else
			return statCredentials.getDomain() + "\\" + statCredentials.getUser();
	}

	/**
	 * Obtains a reference to the STAT Web Service.
	 * If it doesn't exist, it will be initialized from the SOAP URL found
	 * in the credentials file.
	 * 
	 * @throws MxTmSTATException
	 *             if the service cannot be reached or rejects the credentials
	 * @return Web Service Reference Object
	 */
	public ScanEngineSoap getSTATWebService() throws MxTmSTATException {
		// Runs the lazy connect-and-check on every call. Once a check has succeeded, the cached
		// proxy is returned without contacting the service again.
		initSTATWebService();
		return statWebService;
	}

	public String getSIMServer() {
		// Unlike the STAT getters this has no null guard, so simCredentials must already have been
		// loaded by initBean.
		return simCredentials.getServer();
	}

	/** Returns a UNC path to the Management Console root (that includes the dollar sign) */
	public String getSIMRootUnc() {
		return SIMRootUnc;
	}

	/** Returns the URL to the Management Console portal */
	public String getSIMRootUrl() {
		return SIMRootUrl;
	}

	/** Returns the local path to the Management Console root (the '\' ending is assured) */
	public String getSIMRootDir() {
		return this.SIMRootDir;
	}

	public String getSIMHomeUnc() {
		return SIMHomeUnc;
	}

	public String getSIMHomeUrl() {
		return SIMHomeUrl;
	}

	/** Returns the database URL */
	public String getDBURL() {
		return dbURL;
	}

	/** Returns the database driver Class */
	public String getDBClassName() {
		return dbClassName;
	}

	/** Returns the database Username */
	public String getDBUsername() {
		return dbUsername;
	}

	/** Returns the database Password */
	public String getDBPassword() {
		return dbPassword;
	}
	
	public int getDBVendor() {
		return dbVendor;
	}
	
	/** Closes a connection, stream or session that an error may have left open; null is skipped. */
	static void closeQuietly(AutoCloseable resource) {
		try {
			if (resource != null) resource.close();
		} catch (Exception e) {
			// the error that left it open is the one reported
		}
	}
	

	/**
	 * Wraps the message in a red, centered, bold italic block. An IOException from the writer is
	 * swallowed, so page rendering goes on.
	 */
	public void printJspError(final JspWriter out, final String strError) {
		try {
			out.print("<center><b><i><font color=\"red\">");
			out.print(strError);
			out.print("</font></i></b></center>");
		} catch (IOException ex) {
		}
	}

	public void printJspNotes(final JspWriter out, final String[] astrNotes) {
		final StringBuffer buffer = new StringBuffer();

		try {
			// Make sure no null pointers here
			if ((out == null) || (astrNotes == null) || (astrNotes.length == 0))
				return;

			// Picks the singular or plural heading from the resource bundle by the number of
			// notes. One note uses TXT_NOTE; two or more use TXT_NOTES. A null writer, a null
			// array or an empty array prints nothing.
			if (astrNotes.length == 1) {
				buffer.append("<i>").append(this.getResourceString("TXT_NOTE")).append("</i><br>");
			} else {
				buffer.append("<i>").append(this.getResourceString("TXT_NOTES")).append("</i><br>");
			}

			out.print(buffer.toString());
			buffer.setLength(0);

			out.print("<ul>");
			// Each note becomes one italic list item, printed as given.
			for (int x = 0; x < astrNotes.length; x++) {
				out.print("<li><i>");
				out.print(astrNotes[x]);
				out.print("</i></li>");
			}

			out.print("</ul>");
		} catch (IOException e) {
		}
	}

	/**
	 * Initializes all members with the default values obtained from the
	 * system properties and the VPM configuration files. Also loads the
	 * credential files and the database connection information.
	 */
	public void initBean(HttpServletRequest request, HttpServletResponse response,
			MxLoginBean loginBean) {

		// ---------------------------------
		// Get reference to MxBean()
		// ---------------------------------
		super.jspInit(request, response);
		// Stored so later members can reach it; getHelpUrl reads the user's locale from this login
		// bean.
		this.myLoginBean = loginBean;
		// This field is static, so setting it here marks the bean as web-loaded for every instance
		// in the JVM.
		loadedByWebModule = true;

		// ---------------------------------
		// Initiaize Members
		// ---------------------------------
		SIMRootDir = System.getProperty("MX_BASE_DIR")+"\\";
		// Turns the drive colon into a dollar share on this host. For example, MX_BASE_DIR C:\mx
		// on host h1 gives the root dir C:\mx\ and the UNC path \\h1\C$\mx\.
		SIMRootUnc = "\\\\" + MxGetHostName.getHostname()+"\\" + SIMRootDir.replace(':', '$');
		SIMHomeUnc = "hpwebadmin\\webapps\\ROOT\\mxportal\\home\\";
		SIMRootUrl = "https://" + MxGetHostName.getHostname()+ ":" + "50000" + "/"+"mxportal"+"/";	
		SIMHomeUrl = "home/";
		
		//Create an instance of the logger only if it's not already created
		if (null==log){
			// Created only on the first initBean call, so calling it again reuses the same log.
			log = MxTmLog.getDefaultLog(getSIMRootDir());
		}
		
		//---------------------------------
		// RES BUNDLE
		//---------------------------------
		this.initialize(myLoginBean, RES_FILE);
		
		// ---------------------------------
		// Load Credential files
		// ---------------------------------

		// STAt Credentials
		if (statCredentials == null)
			statCredentials = MxTmCredentials.loadCredentialsFromXml(
		    		getSIMRootDir() + VPM_CONFIG_DIRNAME + "\\" + "statcredentials.xml", this.getSIMRootDir());

		
		// MAIN MSA Credentials
		if (simCredentials == null) 
			simCredentials = MxTmCredentials.loadCredentialsFromXml(
					getSIMRootDir() + VPM_CONFIG_DIRNAME + "\\" + "simcredentials.xml", this.getSIMRootDir());
		
		
		// DB connection
		if (dbURL == null || dbClassName == null) {
			// Log entry
			log.addMessage(MxTmLog.LOG_LEVEL_INFO,
					"MxTmBase,initBase",
					"Loading database information.");
			
			
		    // Each value is fetched from config.xml through MxTmXMLHelper.getParameter with the
		    // parameter, name and value arguments shown. An MxTmXMLHelperException skips the
		    // remaining reads and is logged at level 1; fields not yet reached stay null, so the
		    // next initBean tries again.
		    try {
		      // Get the configuration file location;
		      String configPath = getSIMRootDir() + VPM_CONFIG_DIRNAME +
		                             "\\" + INSTALL_CONFIG_FILENAME;
			
		      // Get database information
		      this.dbURL = MxTmXMLHelper.getParameter(configPath, "parameter", false,
		                                              "name", CONFIG_DB_URL, "value");
	
		      this.dbClassName = MxTmXMLHelper.getParameter(configPath, "parameter", false,
		                                                    "name", CONFIG_DB_CLASSNAME, "value");
		      
		      // Case-insensitive vendor test. A class name such as oracle.jdbc.OracleDriver
		      // contains ORACLE once upper-cased, so it gives DB_VENDOR_ORACLE; any other name
		      // gives DB_VENDOR_MSSQL.
		      if(this.dbClassName != null && this.dbClassName.toUpperCase().indexOf("ORACLE") >  -1)
		    	  this.dbVendor = DB_VENDOR_ORACLE;
		      else
		    	  this.dbVendor = DB_VENDOR_MSSQL;
		      
		      this.dbUsername = MxTmXMLHelper.getParameter(configPath, "parameter", false,
			              "name", CONFIG_DB_USERNAME, "value");
		      // The user and password are stored in encoded form. Each is decoded right after it
		      // is read, so the fields hold plain text.
		      this.dbUsername = new String(MxTmEncoding.decodeString(this.dbUsername));
		      
		      this.dbPassword = MxTmXMLHelper.getParameter(configPath, "parameter", false,
			              "name", CONFIG_DB_PASSWORD, "value");
		      this.dbPassword = new String(MxTmEncoding.decodeString(this.dbPassword));
		      
		      
		      // Logs URL, driver class and user at level 3; the password is left out of this
		      // message.
		      log.addMessage(MxTmLog.LOG_LEVEL_INFO,
		    		  		"MxTmBase,initBase",
		    		  		this.dbURL + ", " + this.dbClassName + ", " +
		    		  		"USER:" + this.dbUsername);
		      
		      // Loads the driver class by name so it is registered for later connections. A
		      // ClassNotFoundException is logged at level 2 and leaves the fields as they were
		      // read.
		      if (this.dbClassName != null) 
		        Class.forName(this.dbClassName);
		      else {
		        this.dbURL = null;
		        this.dbUsername = null;
		        this.dbPassword = null;
		      }
		    } catch (MxTmXMLHelperException ex) { 
		      log.addMessage(MxTmLog.LOG_LEVEL_ERROR,
					"MxTmBase,initBase",
					ex.toString());
		    	
		    } catch (ClassNotFoundException x) {
		    	log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
						"MxTmBase,initBase",
						x.toString());
		    }
		    
		}

	}

	/*
	 * ************************************************************************************************************
	 * ** ** M A I N T A S K S ** **
	 * ************************************************************************************************************
	 */



	/**
	 * Obtains the IP address, network name, OS type, and SysManage credentials
	 * of the given <code>systemInfo</code> object.
	 * 
	 * @param systemInfo -
	 *            Target system whose status is being retrieved. It must not be
	 *            null.
	 */
	public void gatherTargetInfo(MxTmTargetSystem systemInfo) {
		// Uses no dat file and turns OS discovery on.
		gatherTargetInfo(systemInfo, null, true);
	}

	/**
	 * Obtains the IP address, network name, OS type, and SysManage credentials
	 * of the given <code>systemInfo</code> object.
	 * 
	 * @param systemInfo -
	 *            Target system whose status is being retrieved. It must not be
	 *            null.
	 * @param discoverOs -yes/no should the operating system be gathered.
	 */
	public void gatherTargetInfo(MxTmTargetSystem systemInfo, boolean discoverOs) {
		// Uses no dat file, so the OS can only come from discovery or stay as already set.
		gatherTargetInfo(systemInfo, null, discoverOs);
	}

	/**
	 * Obtains the IP address, network name, OS type, and SysManage credentials
	 * of the given <code>systemInfo</code> object.
	 * 
	 * @param systemInfo -
	 *            Target system whose status is being retrieved. It must not be
	 *            null.
	 * @param datFileName -
	 *            Used to help guess the O.S. Could be null.
	 */
	public void gatherTargetInfo(MxTmTargetSystem systemInfo, String datFileName) {
		// Turns OS discovery on; the dat file name is only used to guess the OS when discovery
		// yields none.
		gatherTargetInfo(systemInfo, datFileName, true);
	}

	/**
	 * Obtains the IP address, network name, OS type, and SysManage credentials
	 * of the given <code>systemInfo</code> object.
	 * 
	 * @param systemInfo -
	 *            Target system whose status is being retrieved. It must not be
	 *            null.
	 * @param datFileName -
	 *            Used to help guess the O.S. Could be null.
	 * @param discoverOs -
	 *            yes/no should operating system be gathered
	 */
	public void gatherTargetInfo(MxTmTargetSystem systemInfo, String datFileName, boolean discoverOs) {
		MxNode node = null;
		MxNodeController controller = null;

		try {

			log.addMessage(MxTmLog.LOG_LEVEL_INFO,
					"MxTmBase,gatherTargetInfo",
					"TRYING TO FIND: " + systemInfo.getName());
			// Three lookups follow in order, each run only while node is still null. A failed
			// lookup is logged at level 3 and treated as not found. For example, a dotted address
			// that matches no host or node name reaches getNodeByIPAddress.
			controller = MxNodeController.getDefaultController();

			// Look the node up by host name, then by node or host name, then by IP address
			try {
				node = controller.getNodeByHostname(systemInfo.getName());
			} catch (MxUndefinedNodeException ex) {
				this.log.addMessage(MxTmLog.LOG_LEVEL_INFO,
									"MxTmBase,gatherTargetInfo",
									ex.toString());
			}

			if (null == node)
				try {
					node = controller.getNodeByNodeOrHostName(systemInfo.getName());
				} catch (MxInvalidNodeNameException ex) {
					this.log.addMessage(MxTmLog.LOG_LEVEL_INFO,
							"MxTmBase,gatherTargetInfo",
							ex.toString());
				} catch (MxUndefinedNodeException ex) {
					this.log.addMessage(MxTmLog.LOG_LEVEL_INFO,
							"MxTmBase,gatherTargetInfo",
							ex.toString());
				}
				

			if (null == node)
				try {
					node = controller.getNodeByIPAddress(systemInfo.getName());
				} catch (MxUndefinedNodeException ex) {
					this.log.addMessage(MxTmLog.LOG_LEVEL_INFO,
											"MxTmBase,gatherTargetInfo",
											ex.toString());
				}

			// With no matching node, the IP address, system type, user and password are cleared;
			// the OS type is cleared only when discoverOs is true. Nothing more is looked up.
			if (null == node) {
				systemInfo.setIPAddress(null);
				if (discoverOs)
					systemInfo.setOsType(null);
				systemInfo.setSystemType(null);
				systemInfo.setUser(null, null);
				systemInfo.setPassword(null);
				return;
			}

			// Only the first address is kept. An empty array leaves the target's existing IP
			// address unchanged.
			String[] listOfAddresses = node.getIPAddressArray();
			if (listOfAddresses.length > 0)
				systemInfo.setIPAddress(listOfAddresses[0]);

			this.log.addMessage(MxTmLog.LOG_LEVEL_INFO,
					"MxTmBase,gatherTargetInfo",
					"IP FOUND: " + systemInfo.getIPAddress());

			// Gather additional information about this particular system
			systemInfo.setSystemType(node.getDeviceType());
			systemInfo.setProductName(node.getModel());
			if (discoverOs)
				this.fillOsType(node, systemInfo);
			// fillOsType runs first so fillWBemAuthorization can read the OS type it set. Without
			// discovery, the target's existing OS type is used, or a guess from datFileName when
			// that type is null or Unknown.
			this.fillWBemAuthorization(node, systemInfo, datFileName);

		} catch (MxObjectPersistenceException x) {
			// Persistence failures from the controller are only logged, and the target keeps
			// whatever was already filled in.
			this.log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmBase,gatherTargetInfo", x.toString());
		}

	}

	/**
	 * Gets the URL for the help file that will appear when the user presses the
	 * help button on any of the pages of VPM.
	 * 
	 * @return A URL as described above
	 */
	public String getHelpUrl() {

		String strUrl;
		// Help path per language: a French locale, for example, gives /mxportal/VPM/help/fr/. Only
		// a locale equal to new Locale("en_US") is sent to the en folder.
		Locale locale = myLoginBean.getLocale();
		String locLang = locale.getLanguage();

		strUrl = "/mxportal";
		strUrl += "/VPM/help";

		String strResult = "";
		if (locale.equals(new Locale("en_US")))
			strResult = strUrl + "/en/";
		else 
			strResult = strUrl + "/" + locLang + "/";

		return strResult;
	}

	/**
	 * Translates a lowercase OS description into one of the OS names we
	 * recognize.
	 * 
	 * @param OSName
	 * 		  To be translated, if it is one of the ones we recognize.
	 * @return Translated OS if a match can be made, else null.
	 */
	private String translateOsDescription(String OSName) { 
		// Expects lower-case input. Every pattern is lower-cased, and String.matches must match
		// the whole string, hence the surrounding .* in each pattern. For example, microsoft
		// windows 2000 advanced server passes windows, fails 95, 98, me, xp and nt, then matches
		// 2000 and advanced.server. A description that fails all four families returns null.
		if (OSName.matches(".*Solaris.*".toLowerCase()))
			return "Solaris";
		else if (OSName.matches(".*HP.UX.*".toLowerCase())) 
			return "HP-UX";
		else if (OSName.matches(".*Linux.*".toLowerCase())) 
			return "Linux";
		else if (OSName.matches(".*Windows.*".toLowerCase())) {
			// Versions are tested in this order, so a description that contains both nt and 2000
			// is reported as Windows NT.
			if (OSName.matches(".*95.*".toLowerCase()))
				return "Windows 95";
			else if (OSName.matches(".*98.*".toLowerCase()))
				return "Windows 98";
			else if (OSName.matches(".*Windows.Me.*".toLowerCase()))
				return "Windows Me";
			else if (OSName.matches(".*Windows.XP.*".toLowerCase()))
				return "Windows XP";
			else if (OSName.matches(".*Windows.NT.*".toLowerCase())) {
				if (OSName.matches(".*Workstation.*".toLowerCase()))
					return "Windows NT Workstation";
				else if (OSName.matches(".*Server.*".toLowerCase()))
					return "Windows NT Server";
				else 
					return "Windows NT";
			} else if (OSName.matches(".*2000.*".toLowerCase())) {
				// Advanced Server is tested before Server because every advanced server
				// description also matches .*server.*.
				if (OSName.matches(".*Professional.*".toLowerCase()))
					return "Windows 2000 Professional";
				else if (OSName.matches(".*Advanced.Server.*".toLowerCase()))
					return "Windows 2000 Advanced Server";
				else if (OSName.matches(".*Server.*".toLowerCase()))
					return "Windows 2000 Server";
				else
					return "Windows 2000";
			} else if (OSName.matches(".*2003.*".toLowerCase()))
				return "Windows 2003 Server";
			else return "Windows";
		}
		// If we get here, then we did not find a valid match in the list, 
		// We do not have OSName, and will need to set it through other means
		// (DAT File, etc.) if possible.
		return null;
	}

	/**
	 * Tries to guess what OS with the given <code>datfilename</code>. If
	 * the operating system cannot be determined, it returns null.
	 * 
	 * @param datfilename -
	 *            Used to guess the OS.
	 */
	public String guessOsByDatFilename(String datfilename) {
		// A known OS description in the name wins first. Otherwise the file-name hints below are
		// tried in order and the first match decides. For example, iis.dat fails every description
		// test, then matches ^iis.dat$ and gives Windows. Input must be lower case, as
		// fillWBemAuthorization supplies it.
		String OSName = translateOsDescription(datfilename);
		
		if (OSName == null) {
			// A name containing unix is mapped to Linux. Because of the order, it is decided
			// before any Windows hint is looked at.
			if (datfilename.matches(".*UNIX.*".toLowerCase()))
				return "Linux";
			else if (datfilename.matches(".*HP.?UX.*".toLowerCase()))
				return "HP-UX";

			else if (datfilename.matches("^IE.dat$".toLowerCase()))
				return "Windows";
			else if (datfilename.matches("^IIS.dat$".toLowerCase()))
				return "Windows";
			else if (datfilename.matches(".*SqlServer.*".toLowerCase()))
				return "Windows";
			else if (datfilename.matches(".*Advisory.*".toLowerCase()))
				return "Windows";
			else if (datfilename.matches(".*CrossPlatform.*".toLowerCase()))
				return "Windows";
			
			else if (datfilename.matches(".*W2K(?!3).*".toLowerCase()))
				return "Windows 2000";
			else if (datfilename.matches(".*W2K3.*".toLowerCase()))
				return "Windows Server 2003";
			else if (datfilename.matches(".*XP.*".toLowerCase()))
				return "Windows XP";
			else if (datfilename.matches(".*win.*".toLowerCase())) {
				// Inside the win branch only the listed fragments give a result. Any other name
				// containing win falls through and returns null.
				if (datfilename.matches(".*win95.*".toLowerCase()))
					return "Windows 95";
				else if (datfilename.matches(".*win98.*".toLowerCase()))
					return "Windows 98";
				else if (datfilename.matches(".*winME.*".toLowerCase()))
					return "Windows Me";
				else if (datfilename.matches(".*win9x.*".toLowerCase()))
					return "Windows";
			} 

		}
		// if all else fails, return a null
		return OSName;
	}

	/**
	 * Gets the filename of the SCAN dat file from the encrypted
	 * ScanExclusionCheckList file of the given session. If there is an error
	 * or the file does not exist, null is returned.
	 * 
	 * @param sessionId -
	 *            Scan session whose dat file name is wanted.
	 */
	public String getScanDatFilename(String sessionId) {
		// Any exception, including I/O and decryption errors, is logged at level 2 and turns into
		// a null result.
		try { // to create access the ScanExclusionCheckList file

			String strFilename = null;
			
			// stored in this Sessions directory.
			strFilename = getSIMHomeUnc() + STAT_REPORTS_DIRNAME + "\\"
					+ BYSCANRESULTS_DIRNAME + "\\" + sessionId + "\\"
					+ "ScanExclusionCheckList";
			
			// Both paths are made canonical, so the prefix test returns null for a sessionId that
			// leads outside the Sessions directory, for example one containing .., before anything
			// is read.
			// The backslashes count as separators here, as they do on Windows.
			File baseDir = new File((getSIMHomeUnc() + STAT_REPORTS_DIRNAME + "\\"
					+ BYSCANRESULTS_DIRNAME).replace('\\', File.separatorChar)).getCanonicalFile();
			File file = new File(strFilename);
			if (!new File(strFilename.replace('\\', File.separatorChar)).getCanonicalPath().startsWith(baseDir.getPath() + File.separator))
				return null;
			if (!file.exists())
				return null;
			
			// Buffer sized from the file length; the bytes read are decrypted as one block.
			byte[] data = new byte[(int) file.length()];
			try (FileInputStream fis = new FileInputStream(file)) {
				fis.read(data);
			}

			// The decrypted text holds a path. The next step keeps the part after the last
			// backslash up to the first .dat, then adds .dat back, so x\scans\w2k.dat gives
			// w2k.dat. Text without .dat makes substring throw, which the catch turns into null.
			String strText = MxTmEncoding.decryptBytes(data);

			/*
			 * Remove the directoryName up to the datFileName
			 */
			strText = strText.substring(strText.lastIndexOf('\\') + 1, strText
					.indexOf(".dat"));

			strText += ".dat";

			return strText;
		} catch (Exception x) {
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmScan,getScanDatFilename" , x.toString());
			return null;
		}
	}

	/**
	 * Translates the node's operating system name into one of the OS types
	 * we recognize and sets it on the target system ("Unknown" if none
	 * matches).
	 * 
	 * @param node Handle to the node to obtain OS info from.
	 * @param systemInfo -
	 *            Target system that will have the translated OS type set.
	 */
	private void fillOsType(MxNode node, MxTmTargetSystem systemInfo) {
		// The node's OS name is lower-cased to suit the lower-case patterns. A name that matches
		// nothing is stored as Unknown rather than null.
		String OSName = node.getOSNameStr();
		String OSType = translateOsDescription(OSName.toLowerCase());

		if (OSType == null)
			OSType = "Unknown";

		// Set the current target system's OS type
		systemInfo.setOsType(OSType);
	}

	/**
	 * Obtains this system's credentials. This function will set up the
	 * appropriate values in the given <code>systemInfo</code> object.
	 * The implicit assumption is that the Target system has been set up
	 * correctly.
	 * @param node
	 *            Handle to the node to obtain OS info from.
	 * @param systemInfo -
	 *            Target system whose username and password for SysManage
	 *            credentials will be set.
	 * @param datFileName -
	 *            Used to guess the O.S. when it is not known
	 */
	private void fillWBemAuthorization(MxNode node, MxTmTargetSystem systemInfo, String datFileName) {

		MxCredential credential = null;
		MxDefaultCredential genericCredential = null;
		MxNodeAccessController nodeAccessController = null;

		boolean useDefaultCredentials = false;

		// Create the O.S. value
		String osName = systemInfo.getOsType();

		// User has not set the value, get from guessing.
		if ((osName == null || osName.equalsIgnoreCase("Unknown")) && datFileName != null) {
			// Guesses only when the OS is missing or Unknown and a dat file name is given. The
			// name is lower-cased first, because guessOsByDatFilename matches lower-case patterns.
			osName = guessOsByDatFilename(datFileName.toLowerCase());

		}
		// A null result becomes Unknown, which later selects the first default credential. A linux
		// result in any case is written back to the target as Linux.
		if(osName == null){
			osName = "Unknown";
		}else if(osName.equalsIgnoreCase("Linux")){
			// Normalize the target's OS type to the canonical spelling
			systemInfo.setOsType("Linux");
			
		}
		
		/*
		 * Node specific credentials are only looked up when the node does not
		 * use both the default WBEM username and password; otherwise the
		 * global default credentials are used.
		 */
		if (node.getDefaultsMask(128)
				&& node.getDefaultsMask(64))
			useDefaultCredentials = true;

		// Search first for a credential matching the network name, then the system name
		try {
			// A factory instance is constructed and discarded before the static getter is called.
			new MxNodeAccessControllerFactory();
			nodeAccessController = MxNodeAccessControllerFactory.getNodeAccessController();
			if (!useDefaultCredentials) {
				// First, try to obtain the credential from the network name
				log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
						"MxTmBase,fillWBemAuthorization",
						"Getting the system specific credentials.");
				
				// By network ID
				credential = nodeAccessController.getNodeCredential(node.getNetworkName(), "wbem");
				// A credential found by network name counts only if its username is non-empty. A
				// credential without one is dropped and the lookup moves on to the system name.
				if (credential != null) {
					log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
							"MxTmBase,fillWBemAuthorization",
							"getNodeCredential (NetworkName,WBEM) FOUND");
					
					if (credential.getUsername() != null
							&& !credential.getUsername().equals("")) {
						systemInfo.setUser(credential.getUsername(), osName);
						systemInfo.setPassword(credential.getPassword());
						return;
					}

					// A credential without a username is of no use
					credential = null;
					genericCredential = null;
				}

				// If we get here, we did not find one, so, try again with
				// Systems hardware name
				// By system name (hardware)
				credential = nodeAccessController.getNodeCredential(systemInfo.getName(), "wbem");
				// Same non-empty username rule for the lookup by the target's name. If it fails
				// too, the OS default list is used.
				if (credential != null) {
					log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
							"MxTmBase,fillWBemAuthorization",
							"getNodeCredential (Name,WBEM) FOUND");
					
					if (credential.getUsername() != null
							&& !credential.getUsername().equals("")) {
						systemInfo.setUser(credential.getUsername(), osName);
						systemInfo.setPassword(credential.getPassword());
						return;
					}

					// A credential without a username is of no use
					credential = null;
					genericCredential = null;
				}
				
				// if we get here, we found none.
			}

			// Get the OS specific default account
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
					"MxTmBase,fillWBemAuthorization",
					"Getting Default Credentials (osName:"+osName+")");
			Iterator iteratorDefaults = null;

			// Position of the wanted entry in the WBEM default list, counted from 1. Windows or
			// Unknown uses 1, a name containing linux uses 2, and one matching hp.ux, such as
			// hp-ux, uses 3.
			int defaultCredIndex = 1; // Windows
						
			// Try to determine the account we want to use based on the OS
			if (osName.toLowerCase().matches(".*linux.*"))
				defaultCredIndex = 2;
			else if (osName.toLowerCase().matches(".*hp.ux.*"))
				defaultCredIndex = 3;
			
			int index = 0;

			// Walks the default list, counting from 1, and takes the entry at defaultCredIndex.
			// For example, HP-UX with a three-entry list takes the third entry. A list shorter
			// than the index leaves genericCredential null.
			iteratorDefaults = nodeAccessController.getDefaultNodeCredentialList("wbem")
					.iterator();

			MxDefaultCredential current;
			while (iteratorDefaults.hasNext()) {
				// The credential index is 1-based
				if (++index == defaultCredIndex) {
					current = (MxDefaultCredential) iteratorDefaults.next();
					log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
							"MxTmBase,fillWBemAuthorization",
							"Found Global Credential for OS "+defaultCredIndex+", "+
							"User:"+current.getUsername(), current.getPassword());
					
					genericCredential = current;
					break;
				} else {
					iteratorDefaults.next();
				}
			}

			// If no credential of any kind is found, the target's user and password stay as they
			// were.
			if (genericCredential != null) {// need to explicitly check for
											// nullness
				systemInfo.setUser(genericCredential.getUsername(), osName);
				systemInfo.setPassword(genericCredential.getPassword());
				return;
			}

		} catch (MxProtocolException x) {
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmBase,fillWBemAuthorization", x.toString());
		} catch (Exception x) {
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmBase,fillWBemAuthorization", x.toString());
		}

	}

	/*************************************************************************
	 * SOAP - STAT-related functions
	 ************************************************************************/
	/**
	 * This function will be triggered each time we call upon the STAT Web
	 * Service.
	 * 
	 * @throws MxTmSTATException
	 *             if the service cannot be reached or rejects the credentials
	 */
	private void initSTATWebService() throws MxTmSTATException {
		// Check if the object as already been created otherwise create it
		if (statWebService == null) {
			// A missing proxy forces a fresh connect, even if an earlier check succeeded.
			this.initialized = false;
		}
		// Connects only until one check succeeds. Credentials are read from statcredentials.xml
		// only if they were never loaded, so in-memory values set by saveSTATCredentials are kept.
		if (!this.initialized) {

			if (statCredentials == null) {
				// Re-load the credentials
				// Load STAT Credentials
				statCredentials = MxTmCredentials.loadCredentialsFromXml(
			    		getSIMRootDir() + VPM_CONFIG_DIRNAME + "\\" + "statcredentials.xml", this.getSIMRootDir());
			}
			
			// try to connect to the service
			try {
				
				// An empty SOAP URL is handled like a malformed one, so it gets the same
				// unreachable alert and exception.
				if(getSTATSoapUrl().equals(""))
					throw new MalformedURLException(getSTATSoapUrl());
				
				// The proxy is assigned before the check. After a failed check it stays set, but
				// initialized stays false, so the next call connects and checks again.
				statWebService = new ScanEngineLocator().getScanEngineSoap(
														new URL(getSTATSoapUrl()));
				try {
					log.addMessage(MxTmLog.LOG_LEVEL_INFO,
							"MxTmBase,initSTATWebService",
							"WSI,enumerateConfigFiles -> " + getSTATDomainAndUser(),
							getSTATPassword());

					statWebService.enumerateConfigFiles(getSTATDomainAndUser(),
														getSTATPassword());
					this.initialized = true;

				} catch (RemoteException x) {
					log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
							"MxTmBase,initSTATWebService",
							x.toString());
					// The remote error text decides which alert is sent, while the caller only
					// gets the generic localized message.
					sendSTATErrorAlert(x, this.getSIMRootDir());
					throw new MxTmSTATException(getResourceString("ERROR_STAT_GENERIC"));
				}
			} catch (MalformedURLException ex) {
				log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
						"MxTmBase,initSTATWebService",
						ex.toString());
				
				// Both a bad URL and a proxy creation failure send the scanner-unreachable alert
				// before throwing.
				MxTmAlert.getDefault(this.getSIMRootDir())
						 .new ScannerServiceUnreachable()
						 .send();
				throw new MxTmSTATException(getResourceString("ERROR_STAT_GENERIC"));
			} catch (ServiceException ex) {
				log.addMessage(MxTmLog.LOG_LEVEL_WARNING,
						"MxTmBase,initSTATWebService",
						ex.toString());
				
				MxTmAlert.getDefault(this.getSIMRootDir())
						 .new ScannerServiceUnreachable()
						 .send();
				throw new MxTmSTATException(getResourceString("ERROR_STAT_GENERIC"));
			}
		}
	}

	/**
	 * Set the global STAT credentials in XML and in the program memory.
	 * 
	 * If the specified password is correct, save the given STAT credentials in
	 * memory and then save them to disk.
	 * 
	 * @param strDomain -
	 *            New STAT domain.
	 * @param strPassword -
	 *            Current password used to save the new credentials.
	 * @param strUser -
	 *            New STAT user.
	 * @param strNewPassword -
	 *            New password for the new credentials.
	 */
	public boolean saveSTATCredentials(String strDomain, String strPassword,
			String strUser, String strNewPassword) {
		// Was the password correct?
		if (!strPassword.equals(this.statCredentials.getPassword()))
			return false;

		// Set the new values in memory
		this.statCredentials.setDomain(strDomain);
		// The new values are set in memory before the write, so they stay in place even when
		// saveCredentialsToXml returns false. A wrong current password returns false and changes
		// nothing.
		this.statCredentials.setUser(strUser);
		this.statCredentials.setPassword(strNewPassword);

		// Writes to the same statcredentials.xml path that initBean and initSTATWebService read,
		// and returns the result of that write.
		return MxTmCredentials.saveCredentialsToXml(
													getSIMRootDir()
													+ VPM_CONFIG_DIRNAME
													+ "\\" + "statcredentials.xml",
													this.statCredentials, 
													this.getSIMRootDir());
	}

	/*************************************************************************
	 * Useful Function Shared by Many Bean Classes
	 ************************************************************************/
	/**
	 * Sends the appropriate security access violation alert if the wrong
	 * credentials were given, or a generic STAT error alert otherwise.
	 * 
	 * @param x
	 *            remote exception containing STAT-related error information.
	 * @param rootDir
	 *            Management Console root directory.
	 */
	public static void sendSTATErrorAlert(RemoteException x, String rootDir) {
		// Matches the exception text without regard to case. Unauthorized access sends a security
		// violation alert, unknown vendor advisory sends nothing, and any other text sends a
		// generic internal error carrying that text.
		if (x.toString().toLowerCase().indexOf(
				"Unauthorized access".toLowerCase()) != -1) {
			MxTmAlert.getDefault(rootDir).new SecurityAccessViolation().send();
		} else if (x.toString().toLowerCase().indexOf(
				"Unknown vendor advisory".toLowerCase()) != -1) {
			// STOCK STAT ERROR, JUST IGNORE IT
		} else {
			MxTmAlert.getDefault(rootDir).new VPMGenericSTATInternalError()
					.send(x.toString());
		}
	}

	/*************************************************************************
	 * Getter Functions
	 ************************************************************************/
	
	/** 
	 * Obtains a List representing all the licensed nodes 
	 * available in this instance of HP SIM. 
	 */
	public static List getLicensedNodes(lmBean myBean) {
		// Appends the first license list, then the second. Each list is added only when its
		// matching count is nonzero.
		List toReturn = new ArrayList();
		if (myBean.getLicensedCount() != 0)
			toReturn.addAll(myBean.getLicenseList());
				
		if (myBean.getLicensedCount2() != 0)
			toReturn.addAll(myBean.getLicenseList2());
		
		return toReturn;
	}
	
	/** Gets the list of just licensed nodes */
	public static List getJustLicensedNodes(lmBean myBean) {
		// Same two-part merge for the just-licensed lists, each guarded by its own count.
		List toReturn = new ArrayList();
		
		if (myBean.getJustLicensedCount() != 0)
			toReturn.addAll(myBean.getJustLicensedList());

		if (myBean.getJustLicensedCount2() != 0)
			toReturn.addAll(myBean.getJustLicensedList2());
		
		return toReturn;		
	}
	
	/** Obtains the total count of nodes that were not able to get licensed */
	public static int getNotLicensedCount(lmBean myBean) {
		// Sum of the two not-licensed counters that the bean keeps.
		return myBean.getNotLicensedCount() + myBean.getNotLicensedCount2();
	}

}
