/*
 * Runs an external Tcl client: each operation writes a temporary settings or target-list file
 * under the patch directory, builds a launcher command with a task name, and waits for the process
 * to finish. acquirePatch builds a brace-delimited init block from the XML settings files, plus
 * proxy credentials fetched through the SOAP wrapper, and runs the publish task. removePatch and
 * applyPatch first record entitlement rows through the SOAP wrapper, then go through the shared
 * five-argument notifyPatch, which also serves wakeUpAgent and handleReboot. Each launch passes
 * through executeTCLTask and waitForTCLTask, which turn a nonzero exit code into an exception. The
 * SOAP wrapper is used in the order initialize, logon, calls, logoff.
 */
package com.hp.mx.portal.VPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class MxTmTCLWrapper {
	// member for call SOAP generated stub class
	private MxTmSIMSOAPWrapper soapWrapper = null;

	// members for logging
	private MxTmLog log = null;

	// members for call Tcl script to deploy, notify, etc.
	private static final String TCL_LAUNCHER = "Nvdkit.exe";
	private static final String TCL_SCRIPT = "vpmclient.tcl";
	private static final String TCL_RMP_SERVER_PORT = "3466";
	private static final String TCL_RCS_SERVER_PORT = "3464";
	private static final String TCL_TASK_INSTALLCLIENT = "installclient";
	private static final String TCL_TASK_UNINSTALLCLIENT = "uninstallclient";
	private static final String TCL_TASK_NOTIFY = "notify";
	private static final String TCL_TASK_PUBLISH = "publish";
	private static final String TCL_TASK_WAKEUPAGENT = "wakeupagent";
	/**
	 * These parameter strings carry leading and trailing spaces; notifyPatch trims and splits them
	 * on a single space, so each becomes two separate command arguments.
	 */
	private static final String TCL_PARAM_HREBOOT_N = " -hreboot n ";
	private static final String TCL_PARAM_REBOOTASK_Y = " -ask y ";
	private static final String TCL_PARAM_REBOOTASK_N = " -ask n ";
	private static final String TCL_TARGET_XML	= "targetlist.xml";
	private static final String TCL_PATCH_CFG = "patch.cfg";	
	private static final String TCL_HPSIM_CFG = "hpsim.cfg";
	private static final String NODE_SECURITY_CFG = "nodesecurity.xml";
	/**
	 * Set once by the constructor; the three directory paths end with a backslash so file names
	 * can be appended directly, while NODE_SECURITY_PATH holds a full file path.
	 */
	private String TCL_PATH = "";
	private String SETTINGS_PATH = "";
	private String REPORTS_PATH = "";
	private String NODE_SECURITY_PATH = "";
	
    /**
     * Values stored in the entitlement rows that removePatch and applyPatch send through
     * buildPatchEntitlementList.
     */
    static final String PATCHENTITLEMENTLIST_OPERATION_INSTALL		= "Install";     // Install/Uninstall an Advisory ID
    static final String PATCHENTITLEMENTLIST_OPERATION_UNINSTALL	= "Uninstall";
    static final String PATCHENTITLEMENTLIST_STATUS_REQUESTED		= "Requested";

    static final String PATCHENTITLEMENTLIST_ROLLBACK_NOTAVAILABLE	= "Not Available";  
    static final String PATCHENTITLEMENTLIST_REBOOT_REQUIRED		= "Reboot Required";
    static final String PATCHENTITLEMENTLIST_PENDING				= "Pending";
    
    /**
     * Used by getDate; it gives day, abbreviated month, year, 24-hour time, the literal text GMT
     * and a numeric zone offset such as +0000.
     */
    private String PATCHENTITLEMENTLIST_DATE_FORMAT = "dd-MMM-yyyy, HH:mm:ss 'GMT' Z";
	
	public MxTmTCLWrapper(String tomcat_basedir) 
	{
		// Passing null makes the two-argument constructor create its own SOAP wrapper from the
		// same base directory.
		this(tomcat_basedir, null);
	} // MxTmTCLWrapper()
	
	public MxTmTCLWrapper(String tomcat_basedir, MxTmSIMSOAPWrapper soapWrapper) 
	{
		// tomcat_basedir is concatenated without a separator, so it must already end with one; all
		// derived paths use Windows backslashes.
		TCL_PATH =  tomcat_basedir + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\patch\\";
		SETTINGS_PATH =  tomcat_basedir + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\";
		REPORTS_PATH =  tomcat_basedir + "hpwebadmin\\webapps\\ROOT\\mxportal\\home\\"+ "STATScanner" + "\\";
		NODE_SECURITY_PATH = tomcat_basedir + "config\\" + NODE_SECURITY_CFG;
		// A caller-supplied wrapper is shared as is; otherwise a new one is built for this
		// instance.
		if(soapWrapper == null){
			this.soapWrapper = new MxTmSIMSOAPWrapper(tomcat_basedir);
		} else{
			this.soapWrapper = soapWrapper;
		}
		
		log = MxTmLog.getDefaultLog(tomcat_basedir);
		
	} // MxTmTCLWrapper()
	
	// call tcl client to acquire and publish patch
	public void acquirePatch(String[] sourceIds, String[] appIDs, String[] languageIDs, String acquireType, String path) throws MxTmTCLWrapperException 
	{
		// The job id comes from a fresh unique file name with its first character dropped; every
		// single-argument overload and checkJobId use this same expression.
		acquirePatch(sourceIds, appIDs, languageIDs, acquireType, path, MxTmToolParameters.createUniqueFilename().substring(1));  
	}

	/**
	 * Writes a temporary config file shaped as a patch::init block of "KEY {value}" lines, then
	 * runs the publish task with that file and the job id.
	 */
	public void acquirePatch(String[] sourceIds, String[] appIDs,
			String[] languageIDs, String acquireType, String path, String jobId) throws MxTmTCLWrapperException {
		FileWriter f = null;
		try{
			String strParameter = null;												
			String configXML 	= SETTINGS_PATH + "acquirepatch.xml";
			String settingsXML 		= SETTINGS_PATH + "settings.xml";
			// The unique suffix gives each call its own config file, so concurrent calls do not
			// overwrite each other's settings.
			String tempCfg 		= TCL_PATH +  TCL_HPSIM_CFG + MxTmToolParameters.createUniqueFilename();			
								
			f = new FileWriter(tempCfg);			
			f.write("patch::init {\n");
			
			// acquireType must be non-null; only "INTERNET" triggers the proxy lookup and only "PATH"
			// adds the local data-directory lines further down.
			if (acquireType.equals("INTERNET")){				
				String[] proxyCredentials = null;
								
				//getting HP SIM credentials to establish a connection
				try	{	
					// A failure anywhere in this SOAP sequence is logged at level 3 and the proxy
					// lines are left out; publishing still goes ahead.
					soapWrapper.initialize();	
					soapWrapper.logon();	
					proxyCredentials = soapWrapper.getProxyCredentials();
					soapWrapper.logoff();
				} 
				catch (Exception e){
					log.addMessage(
						MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::acquirePatch", 
						"getting node credentials from HP SIM" +
						e.toString());
				}
				// The array is read as URL, user and password in slots 0 to 2; user and password
				// are written only when a non-empty URL is present.
				if (proxyCredentials != null && proxyCredentials[0] != null && proxyCredentials[0].length() > 0){
					f.write("  HTTP_PROXY_URL {" + proxyCredentials[0] + "}\n");
					if (proxyCredentials[1] != null && proxyCredentials[1].length() > 0)
						f.write("  HTTP_PROXY_USER {" + proxyCredentials[1] + "}\n");
					if (proxyCredentials[2] != null && proxyCredentials[2].length() > 0)
						f.write("  HTTP_PROXY_PASS {" + proxyCredentials[2] + "}\n");
				}							
			}
			
			strParameter = MxTmXMLHelper.getParameter(settingsXML, 
					"parameter", false, "name", "microsoft_sus_url", "value");							
			// The SUS URL line is written only when settings.xml has a non-empty value.
			if (strParameter != null && strParameter.length() > 0)
				f.write("  MICROSOFT_SUS_URL {" + strParameter + "}\n");
			
			//Gets vendors to be retrieved.
			String strIncludes = "{HP_VPM";
			
			if (sourceIds != null && sourceIds.length > 0){				
				for (int i = 0; i < sourceIds.length; ++i) {					
					//Reads vendors.
					strParameter = MxTmXMLHelper.getParameter(configXML, 
							"source", false, "id", sourceIds[i], "map");
					// For vendors whose map matches this case-insensitive substring, an OS filter
					// is built from the selected apps that refer back to this source.
					if (strParameter.toLowerCase().indexOf("redhat") >= 0 ){
						String osFilters = "";
						// Each app whose referid equals the current source adds its osfiltermap
						// plus a comma; for maps a and b this gives "a,b,", written below as
						// "{a,b}". A VENDOROSFILTER line can be written once per matching
						// source.
						for (int j = 0; j < appIDs.length; j++){
							String appOsFilter = MxTmXMLHelper.getParameter(configXML, "app", false, "id", appIDs[j], "osfiltermap");
							String referid = MxTmXMLHelper.getParameter(configXML, "app", false, "id", appIDs[j], "referid");
							if (referid != null && referid.equals(sourceIds[i])){
								osFilters += appOsFilter + ",";
							}
						}
						if (osFilters != null && osFilters.length() != 0){
							String osFilterList = "{" + osFilters.substring(0, osFilters.length()-1) + "}";
							f.write("  VENDOROSFILTER " + osFilterList + "\n");
						}
					}
					// For two sources mapped to X and Y the list grows to "{<first>,X,Y" and is
					// closed with a brace below.
					strIncludes += "," + strParameter;
				} // for
			}
						
			f.write("  VENDORS " + strIncludes + "}\n");
			
			//Gets languages to retrieve.
			if (languageIDs != null && languageIDs.length > 0){
				// For languages mapped to en and fr this builds "{en,fr," and the trailing comma
				// is replaced by the closing brace; no LANG line is written when languageIDs is
				// null or empty.
				strIncludes = "{"; 
				for (int i = 0; i < languageIDs.length; ++i)
				{				
					//Reads languages.
					strParameter = MxTmXMLHelper.getParameter(configXML, 
						"language", false, "id", languageIDs[i], "map");

					strIncludes = strIncludes + strParameter + ",";
				} // for
				
				f.write("  LANG " + strIncludes.substring(0, strIncludes.length()-1) + "}\n");
			}
								
			// From here strIncludes collects PRODUCT entries and strExcludes collects RETIRE
			// entries.
			strIncludes = "";

			String strExcludes = "";
							
			int appListSize = 0;

			int exclusionListSize = 0;
							
			// The app list size tells how many app entries exist; their ids are expected to be the
			// strings "0" up to size minus one.
			strParameter = MxTmXMLHelper.getParameter(configXML, 
									"listsize", false, "type", "app", "value");
						
			if (appIDs != null && appIDs.length > 0 && strParameter != null && 
				strParameter.length() != 0) 
			{
				appListSize = Integer.parseInt(strParameter);								

				// Sorting is required by the binarySearch below and reorders the caller's array in
				// place; the string order it uses ("10" before "2") matches the search, so lookups
				// stay correct.
				Arrays.sort(appIDs);
				
				for (int i = 0; i < appListSize; ++i) 
				{
					strParameter = MxTmXMLHelper.getParameter(configXML, 
						"app", false, "id", String.valueOf(i), "maptype");

					String strProduct = MxTmXMLHelper.getParameter(configXML, 
						"app", false, "id", String.valueOf(i), "productmap");
					
					// A '#' in the configured product map becomes a double quote, letting the XML
					// carry quotes.
					strProduct = strProduct.replace('#', '\"');
					
					// Selected apps contribute their product unless their maptype is "exclude";
					// unselected apps contribute only when their maptype is "exclude". With apps 0
					// (include), 1 (exclude) and only 0 selected, both 0 and 1 are added.
					if (Arrays.binarySearch(appIDs, String.valueOf(i)) >= 0) {
						if (!strParameter.equals("exclude")) { 
							strIncludes += strProduct + ",";
						} // if
					} // if
					
					else if (strParameter.equals("exclude")) { 
						strIncludes += strProduct + ",";
					} // if
				} // for				
			} // if
							
			strParameter = MxTmXMLHelper.getParameter(configXML, 
					"listsize", false, "type", "exclusion", "value");
						
			// Each exclusion entry of type product feeds PRODUCT, type bulletin feeds RETIRE, and
			// any other type is skipped.
			if (strParameter != null && strParameter.length() != 0) {
			
				exclusionListSize = Integer.parseInt(strParameter);

				for (int i = 0; i < exclusionListSize; ++i) {
					String strProduct = MxTmXMLHelper.getParameter(configXML, 
						"exclusion", false, "id", String.valueOf(i), "productmap");
					strProduct = strProduct.replace('#', '\"');
					strParameter = MxTmXMLHelper.getParameter(configXML, 
						"exclusion", false, "id", String.valueOf(i), "type");
					if (strParameter.equalsIgnoreCase("product")){
						strIncludes += strProduct + ",";						
					}
					else if (strParameter.equalsIgnoreCase("bulletin")){
						strExcludes += strProduct + ",";				
					}
				}
			}
			
			// The trailing comma is dropped and the list wrapped in braces; no PRODUCT line is
			// written when nothing was collected.
			if (!(strIncludes == null || strIncludes.length() == 0 )) 
			{
			strIncludes = "{" + strIncludes.substring(0, strIncludes.length()-1) + "}";
				f.write("  PRODUCT " + strIncludes + "\n");
			}
				
			if (!(strExcludes == null || strExcludes.length() == 0 )) 
			{
				strExcludes = "{" + strExcludes.substring(0, strExcludes.length()-1) + "}";				
				f.write("  RETIRE " + strExcludes + "\n");	
			}
			
			strParameter = MxTmXMLHelper.getParameter(settingsXML, 
						"parameter", false, "name", "hp_vpm_url", "value");

			f.write("  HP_VPM_URL {" + strParameter + "}\n");
			
			strParameter = MxTmXMLHelper.getParameter(settingsXML, 
						"parameter", false, "name", "hp_vpm_data_url", "value");

			f.write("  HP_VPM_DATA_URL {" + strParameter + "}\n");
			
			//read hp_vpm_version_url element from settings.xml, creating it with a default when missing
			strParameter = MxTmXMLHelper.getParameter(settingsXML, 
						"parameter", false, "name", "hp_vpm_version_url", "value");
			
			// When settings.xml lacks the version URL, the default is written into that file so
			// later calls find it, and is also used for this run.
			if (strParameter == null) {
				String strDefaultValue = "https://vendor.example/pub/essentials/vpm/versions.xml";
				MxTmXMLHelper.createParameter(settingsXML, 
						"parameter", false, "name", "hp_vpm_version_url", "value",
						strDefaultValue);
				strParameter = strDefaultValue;
			} // if
			
			f.write("  HP_VPM_VERSION_URL {" + strParameter + "}\n");
			 
			// A local source turns off internet access and points the client at the given data
			// directory, adding credentials from settings.xml when present.
			if (acquireType.equals("PATH")){
				//user entered PATH as source
				f.write("  SYNC {rcs,agent}\n");
				f.write("  INTERNET {NO}\n");
		
				f.write("  DATA_DIR {" + path + "}\n");
				
				//add credentials to DATA_DIR access, when available
				strParameter = MxTmXMLHelper.getParameter(settingsXML, 
						"parameter", false, "name", "username", "value");							
				if (strParameter != null && strParameter.length() > 0)
					f.write("  DATA_DIR_USER {" + strParameter + "}\n");

				//add credentials to DATA_DIR access, when available
				strParameter = MxTmXMLHelper.getParameter(settingsXML, 
						"parameter", false, "name", "password", "value");							
				if (strParameter != null && strParameter.length() > 0)
					f.write("  DATA_DIR_PASS {" + strParameter + "}\n");	
			}
			// The closing brace ends the init block; the file must be closed before the launched
			// process reads it.
			f.write("}\n");
			f.close();
				    				    		
    		// An empty or null job id is replaced with a generated one.
    		jobId = checkJobId(jobId);
    		// Passing an array keeps each value, such as a config path with spaces, as one
    		// argument.
    		String[] command = new String[] {
    				TCL_PATH + TCL_LAUNCHER,
    				TCL_PATH + TCL_SCRIPT,
    				"-task", MxTmTCLWrapper.TCL_TASK_PUBLISH,
    				"-cfgfile", tempCfg,
    				"-url", "http://" + getRMPHostName() + ":" + MxTmTCLWrapper.TCL_RMP_SERVER_PORT,
    				"-id", jobId};
    		log.addMessage(
    				MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::acquirePatch", 
    				"TCL call: " + joinCommand(command));
    		executeTCLTask(command);
		
		} // try 
		catch (NumberFormatException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.acquirePatch: " + e.toString());
		}
		catch (MxTmXMLHelperException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.acquirePatch: " + e.toString());
		}
		catch (IOException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.acquirePatch: " + e.toString());
		}
		catch (InterruptedException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.acquirePatch: " + e.toString());
		}		
		finally {
			MxTmBase.closeQuietly(f);
		}
	} 
	
	// call tcl client to remove patch
	public void removePatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems) throws MxTmTCLWrapperException, MxTmSIMSOAPWrapperException, MxTmXMLHelperException {
		removePatch(advisoryIds, targetSystems, MxTmToolParameters.createUniqueFilename().substring(1));  
	}
	
	/**
	 * Records an Uninstall row for every target and every valid advisory, then runs a single
	 * notify for all targets with the no-reboot, no-ask options.
	 */
	public void removePatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems, String jobID) throws MxTmTCLWrapperException, MxTmSIMSOAPWrapperException, MxTmXMLHelperException {
		try {
			
			int targetSystemsIndex = 0; 
			
			// One logon covers the entitlement updates for all targets.
			soapWrapper.initialize();
			soapWrapper.logon();
			while (targetSystemsIndex < targetSystems.length){
				for (int i=0; i<advisoryIds.length; i++){
					String advisoryIdNorm = normalizePatchId(advisoryIds[i]);                            
					// Ids that normalizePatchId rejects are logged at level 2 and get no
					// entitlement row.
					if (advisoryIdNorm != null) {
						soapWrapper.buildPatchEntitlementList(targetSystems[targetSystemsIndex].getName(),
							  advisoryIdNorm,
							  PATCHENTITLEMENTLIST_OPERATION_UNINSTALL,
							  PATCHENTITLEMENTLIST_STATUS_REQUESTED, 
							  getDate(), PATCHENTITLEMENTLIST_ROLLBACK_NOTAVAILABLE);
					} else {
						log.addMessage(
							MxTmLog.LOG_LEVEL_WARNING, "MxTmTCLWrapper::removePath", 
							"Invalid input Advisory ID format: " + advisoryIds[i]);
					}
				}				
				targetSystemsIndex++;
			}
			soapWrapper.logoff();
			notifyPatch(advisoryIds, targetSystems, MxTmApplyPatchFix.REBOOTPOLICY_NOREBOOT, false, jobID);
		} // try
		
		catch (MxTmXMLHelperException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.removePatch (MxTmXMLHelperException): " + e.getMessage());
		}
		catch (IOException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.removePatch (IOException): " + e.getMessage());
		}
		catch (SAXException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.removePatch (SAXException): " + e.getMessage());
		}
		catch (InterruptedException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.removePatch (InterruptedException): " + e.getMessage());
		}
	}

	public void applyPatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems, int reboot, boolean ask)
			throws MxTmTCLWrapperException, MxTmSIMSOAPWrapperException, MxTmXMLHelperException {
		applyPatch(advisoryIds, targetSystems, reboot, ask, 
				MxTmToolParameters.createUniqueFilename().substring(1));  
	}
	
	/**
	 * Processes targets one at a time: logon, record Install rows, logoff, then notify that target
	 * alone, so the Tcl client runs once per target and an exception from any run stops the
	 * remaining targets.
	 */
	public void applyPatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems, int reboot, boolean ask, String jobID)
		throws MxTmTCLWrapperException, MxTmSIMSOAPWrapperException, MxTmXMLHelperException {
		
		// Report directories for all targets are created before any target is processed, and a
		// failure there aborts the whole call.
		createResultStructure(targetSystems);
		soapWrapper.initialize();
		
		for (int targetSystemIndex = 0; 
			targetSystemIndex < targetSystems.length; ++targetSystemIndex)
		{
			log.addMessage(
					MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper,applyPatch", 
					"Processing target " + (targetSystemIndex + 1) + " of " 
					+ targetSystems.length + ". Applying " + advisoryIds.length + " patches.");


			soapWrapper.logon();
			
			try {
				// save PatchEntitlementList Install requested
	    		for (int i=0; i < advisoryIds.length; i++) {
					String advisoryIdNorm = normalizePatchId(advisoryIds[i]);                            
					if (advisoryIdNorm != null) {
						soapWrapper.buildPatchEntitlementList(targetSystems[targetSystemIndex].getName(),
								  advisoryIdNorm,
								  PATCHENTITLEMENTLIST_OPERATION_INSTALL,
								  PATCHENTITLEMENTLIST_STATUS_REQUESTED, 
								  getDate(), PATCHENTITLEMENTLIST_ROLLBACK_NOTAVAILABLE);
					} else {
						log.addMessage(
						MxTmLog.LOG_LEVEL_WARNING, "MxTmTCLWrapper,applyPatch", 
						"Invalid input Advisory ID format: " + advisoryIds[i]);
					}
				}  
	    		
			} // try
			catch (MxTmSIMSOAPWrapperException e1) {
				log.addMessage(
						MxTmLog.LOG_LEVEL_WARNING, "MxTmTCLWrapper,applyPatch", 
						"Updating PatchEntitlementList for target " 
						+ targetSystems[targetSystemIndex].getName() + " failed: " + e1.toString());
			}

			
			soapWrapper.logoff();
			try {
				// A one-element array limits the notify to the current target.
				notifyPatch(advisoryIds, new MxTmTargetSystem[]{targetSystems[targetSystemIndex]}, reboot, ask, jobID);
			}
			
			catch (MxTmXMLHelperException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.applyPatch (MxTmXMLHelperException): " + e.getMessage());
			}
			catch (IOException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.applyPatch (IOException): " + e.getMessage());
			}
			catch (SAXException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.applyPatch (SAXException): " + e.getMessage());
			}
			catch (InterruptedException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.applyPatch (InterruptedException): " + e.getMessage());
			}
		} // for
	}
	
	public void deployPatchAgent(MxTmTargetSystem[] targetSystems) throws MxTmTCLWrapperException {
		deployPatchAgent(targetSystems, MxTmToolParameters.createUniqueFilename().substring(1));  
	}
	
	// call tool client to deploy patch agent
	public void deployPatchAgent(MxTmTargetSystem[] targetSystems, String jobID) throws MxTmTCLWrapperException {
		try {
			// create temporary target list file
			String targetListXml = buildTargetsXML(targetSystems);
			String tempXML = TCL_PATH + TCL_TARGET_XML + MxTmToolParameters.createUniqueFilename();
			FileWriter f = new FileWriter(tempXML);
			f.write(targetListXml);							
			f.close();
			
			String[] command = new String[] {
							 TCL_PATH + TCL_LAUNCHER,
							 TCL_PATH + TCL_SCRIPT,
							 "-task", MxTmTCLWrapper.TCL_TASK_INSTALLCLIENT,
							 "-clients", tempXML,
							 "-url", "http://" + getRMPHostName() + ":" + MxTmTCLWrapper.TCL_RMP_SERVER_PORT,
							 "-rcshost", getRCSHostName(),
							 "-rcsport", MxTmTCLWrapper.TCL_RCS_SERVER_PORT,
							 "-id", checkJobId(jobID)};
			log.addMessage(
					MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::deployPatchAgent", 
					"TCL call: " + joinCommand(command));
			executeTCLTask(command);
		} // try
		catch (MxTmXMLHelperException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.deployPatchAgent (MxTmXMLHelperException): " + e.getMessage());
		}
		catch (IOException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.deployPatchAgent (IOException): " + e.getMessage());
		}
		catch (InterruptedException e) {
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.deployPatchAgent (InterruptedException): " + e.getMessage());
		}
		
	} 
	
	public void wakeUpAgent(MxTmTargetSystem[] targetSystems) throws MxTmTCLWrapperException{
		wakeUpAgent(targetSystems, MxTmToolParameters.createUniqueFilename().substring(1));
	}
	
	
	// call tool client to notify target systems to sync with rcs server
	public void wakeUpAgent(MxTmTargetSystem[] targetSystems, String jobID) throws MxTmTCLWrapperException {

		// get Wbem credentials from HP SIM server for targetSystems, since the notify task
		//  is called with -clients value, which needs user and password info
		try {
			// Each target's user and password are replaced by slots 1 and 2 of its credentials; a
			// null result leaves that target unchanged.
			soapWrapper.initialize();	
			soapWrapper.logon();

			for (int i = 0; i < targetSystems.length; i++) {
				String[] creds = soapWrapper.getWbemCredentials(targetSystems[i].getName());
				
				if (creds != null) {
					targetSystems[i].setUser(creds[1]);
					targetSystems[i].setPassword(creds[2]);
				} //if
			} // for
			soapWrapper.logoff();
		} // try 
		
		catch (Exception e1) {
			log.addMessage(
					MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::wakeUpAgent", 
					"SOAP CALL getWbemCredentials error: " + e1.toString());
			// Clearing the array marks the failure, so the else branch below throws instead of
			// notifying.
			targetSystems = null;
		}
		
		if (targetSystems != null){
			try {
				// REBOOTPOLICY_NOREBOOT adds the no-reboot and no-ask options.
				notifyPatch(MxTmApplyPatchFix.REBOOTPOLICY_NOREBOOT, false, targetSystems, jobID);
			} // try
			catch (MxTmXMLHelperException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (MxTmXMLHelperException): " + e.getMessage());
			}
			catch (IOException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (IOException): " + e.getMessage());
			}
			catch (InterruptedException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (InterruptedException): " + e.getMessage());
			}
			catch (SAXException e) {
				throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (SAXException): " + e.getMessage());
			}
		}
		else
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent: " +
				"an error occured while loading target credentials.");
	} 

	// call tool client to notify target systems for their reboot policy
	public void handleReboot(boolean ask, MxTmTargetSystem[] targetSystems) throws MxTmTCLWrapperException {
		handleReboot(ask, targetSystems, 
			MxTmToolParameters.createUniqueFilename().substring(1));
	} 

	public void handleReboot(boolean ask, MxTmTargetSystem[] targetSystems, String jobID) throws MxTmTCLWrapperException {

		try{
			// REBOOTPOLICY_REBOOT adds only the ask option, set from the ask flag.
			notifyPatch(MxTmApplyPatchFix.REBOOTPOLICY_REBOOT, ask, targetSystems, jobID);
		}
		catch(MxTmXMLHelperException e){
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (MxTmXMLHelperException): " + e.getMessage());
		}
		catch(IOException e){
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (IOException): " + e.getMessage());
		}
		catch(InterruptedException e){
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (InterruptedException): " + e.getMessage());
		}
		catch(SAXException e){
			throw new MxTmTCLWrapperException("MxTmTCLWrapper.wakeUpAgent (SAXException): " + e.getMessage());
		}
	} 

	// call tool client to notify target systems for their patch advisory
	private void notifyPatch(MxTmTargetSystem[] targetSystems, String jobID) throws SAXException, IOException, InterruptedException, MxTmTCLWrapperException, MxTmXMLHelperException {
		// A null advisory list and the defaults of the overload below give REBOOTPOLICY_REBOOT with ask
		// false.
		notifyPatch(null, targetSystems, jobID);
	}
	
	// call tool client to notify target systems when rcs server get a new patch or targetSystems' advisory changed
	private void notifyPatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems, String jobID) 
		throws SAXException, IOException, InterruptedException, MxTmTCLWrapperException, MxTmXMLHelperException {
		
		notifyPatch(advisoryIds, targetSystems, MxTmApplyPatchFix.REBOOTPOLICY_REBOOT, false, jobID);
	}

	private void notifyPatch(int rebootValue, boolean ask, MxTmTargetSystem[] targetSystems, String jobID) 
		throws SAXException, IOException, InterruptedException, MxTmTCLWrapperException, MxTmXMLHelperException {

		notifyPatch(null, targetSystems, rebootValue, ask, jobID);
	}

	// REBOOTPOLICY_REBOOT: pass the reboot ask option; REBOOTPOLICY_NOREBOOT: no reboot and no ask
	private void notifyPatch(String[] advisoryIds, MxTmTargetSystem[] targetSystems, int rebootValue, boolean ask, String jobID) 
		throws SAXException, IOException, InterruptedException, MxTmTCLWrapperException, MxTmXMLHelperException {

		// create temporary target list file to do individual reboot for each target.
		String targetListXml = buildTargetsXML(targetSystems);
		String tempXML = TCL_PATH + TCL_TARGET_XML + MxTmToolParameters.createUniqueFilename();
		FileWriter f = new FileWriter(tempXML);
		f.write(targetListXml);							
		f.close();
		jobID = checkJobId(jobID);

		StringBuffer sname = new StringBuffer("");
		if (advisoryIds != null && advisoryIds.length != 0) {
			for (int i = 0; i < advisoryIds.length; i++){
				if (i == 0){
					sname.append(advisoryIds[i]);
				}
				else{
					sname.append("," + advisoryIds[i]);
				}
			}
		}
		
		List<String> commandList = new ArrayList<String>();
		commandList.add(TCL_PATH + TCL_LAUNCHER);
		commandList.add(TCL_PATH + TCL_SCRIPT);
		commandList.add("-task");
		commandList.add(MxTmTCLWrapper.TCL_TASK_NOTIFY);
		commandList.add("-url");
		commandList.add("http://" + getRMPHostName() + ":" + MxTmTCLWrapper.TCL_RMP_SERVER_PORT);
		commandList.add("-rcshost");
		commandList.add(getRCSHostName());
		commandList.add("-clients");
		commandList.add(tempXML);
		if (sname.length() != 0) {
			commandList.add("-sname");
			commandList.add(sname.toString());
		}

		// With ask true, " -ask y " is trimmed to "-ask y" and split into the two
		// arguments "-ask" and "y".
		if (rebootValue == MxTmApplyPatchFix.REBOOTPOLICY_REBOOT){
			if (ask){
				commandList.addAll(Arrays.asList(TCL_PARAM_REBOOTASK_Y.trim().split(" "))); 
			}else{
				commandList.addAll(Arrays.asList(TCL_PARAM_REBOOTASK_N.trim().split(" "))); 
			} // if
		} // if
		else if (rebootValue == MxTmApplyPatchFix.REBOOTPOLICY_NOREBOOT){
			commandList.addAll(Arrays.asList(TCL_PARAM_HREBOOT_N.trim().split(" ")));
			commandList.addAll(Arrays.asList(TCL_PARAM_REBOOTASK_N.trim().split(" ")));
		}
		
		//-id support
		commandList.add("-id");
		commandList.add(jobID);

		String[] command = commandList.toArray(new String[commandList.size()]);
							
		log.addMessage(
				MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::notifyPatch", 
				"TCL call: " + joinCommand(command));
		executeTCLTask(command);							
	}
	
	/**
	 * User and password are encrypted and encoded before embedding, while hostname and OS type are
	 * inserted as they are and the install directory is left empty; a null array yields an empty
	 * device list.
	 */
	private String buildTargetsXML (MxTmTargetSystem[] targetSystems){
		
		String xml = "";
	
		xml = xml + "<VpmTargetList>\n";
		xml = xml + "  <devices>\n";
	
		if (targetSystems != null) {
			for (int i = 0; i < targetSystems.length; i ++){
				String user, password, hostname, ostype;
			  
				user = targetSystems[i].getUserWithoutLocalDomain();				
				password = targetSystems[i].getPassword();
				hostname = targetSystems[i].getName();
				ostype = targetSystems[i].getOsType();
	
				String encodedUser = MxTmEncoding.encryptAndEncode(user);
				String encodedPassword = MxTmEncoding.encryptAndEncode(password);
				
				xml = xml + "    <device>\n";
				xml = xml + "      <user>" + encodedUser + "</user>\n";
				xml = xml + "      <password>" + encodedPassword + "</password>\n";
				xml = xml + "      <hostname>" + hostname + "</hostname>\n";
				xml = xml + "      <operatingsystem>" + ostype + "</operatingsystem>\n";
				xml = xml + "      <installdir>" + "" + "</installdir>\n";
				xml = xml + "    </device>\n";
			}
		}
		
		xml = xml + "</devices>\n";
		xml = xml + "</VpmTargetList>\n";
		
		return xml;
	}
	
	private void executeTCLTask(String command) 
		throws IOException, InterruptedException, MxTmTCLWrapperException {
		
		Process process = Runtime.getRuntime().exec(command);    
		waitForTCLTask(process, command);
	}

	private void executeTCLTask(String[] cmdarray) 
		throws IOException, InterruptedException, MxTmTCLWrapperException {
		
		// The array form hands each element to the process as a separate argument, without shell
		// parsing.
		Process process = Runtime.getRuntime().exec(cmdarray);
		waitForTCLTask(process, joinCommand(cmdarray));
	}

	/**
	 * Builds a space-separated string of the command for the log messages.
	 */
	private String joinCommand(String[] cmdarray) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cmdarray.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(cmdarray[i]);
		}
		return sb.toString();
	}

	private void waitForTCLTask(Process process, String command) 
		throws IOException, InterruptedException, MxTmTCLWrapperException {
		
		log.addMessage(
				MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::executeTCLTask", 
				"RUNNING: " + command);
    	
    	// The error stream is read to its end before waiting, so the process cannot stall on a
    	// full error pipe; its lines are joined without separators and become the exception
    	// message.
    	BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
    	String msg, line;
    	msg = "";
    	line = null;
    	while ((line = in.readLine()) != null){
    		msg = msg + line;    					
    	}

    	// wait for the task to finish before reading its exit value
		process.waitFor();
		log.addMessage(
				MxTmLog.LOG_LEVEL_INFO, "MxTmTCLWrapper::executeTCLTask", 
				"TASK-EXIT-VALUE: " + process.exitValue());
		// Any nonzero exit code fails the task, even when the error text is empty.
		if (process.exitValue() != 0){
			throw new MxTmTCLWrapperException(msg);
		}

	}

	/**
	 * The RMP and RCS host names both resolve to the same server entry in statcredentials.xml.
	 */
	private String getRMPHostName() throws MxTmXMLHelperException {
		
		return getSTATServerName();		
	}
	
	private String getRCSHostName() throws MxTmXMLHelperException {
		return getSTATServerName();
	}
	
	private String getSTATServerName() throws MxTmXMLHelperException {
		return MxTmXMLHelper.getParameter(SETTINGS_PATH 
			+ "statcredentials.xml", "server");
	}
	
	private String getSTATServerIp() throws MxTmXMLHelperException {
		return MxTmXMLHelper.getParameter(SETTINGS_PATH 
			+ "statcredentials.xml", "server_ip");
	}
	
	private String getDate() {
 		Date date = new Date();
		// A new formatter per call uses the default time zone and locale, which set the offset and
		// the month abbreviation.
		SimpleDateFormat sdf = new SimpleDateFormat(PATCHENTITLEMENTLIST_DATE_FORMAT);
		return sdf.format(date);
	}
	
	/**
	 * Ensures the reports directory, its Sessions and Nodes subdirectories and one Nodes
	 * subdirectory per target exist; existing directories are left alone and any failed mkdirs
	 * throws.
	 */
	private void createResultStructure (MxTmTargetSystem[] targetSystems) 
		throws MxTmTCLWrapperException {
				
			String strPath = REPORTS_PATH;
 			 		
	 		File 
				currentFile = new File(strPath);
	 		
			if (!currentFile.exists())
				if (!currentFile.mkdirs())
					throw new MxTmTCLWrapperException("Not possible to create " + "STATScanner" + " directory.");
			
			File
				sessionsFile = new File(currentFile.getPath() + "\\" + "Sessions"); 
			if (!sessionsFile.exists())
				if (!sessionsFile.mkdirs())
					throw new MxTmTCLWrapperException("Not possible to create " + "Sessions" + " directory.");
			
			File
				nodesFile = new File(currentFile.getPath() + "\\" + "Nodes"); 
			if (!nodesFile.exists())
				if (!nodesFile.mkdirs())
					throw new MxTmTCLWrapperException("Not possible to create " + "Nodes" + " directory.");
			
			for(int n = 0; n < targetSystems.length; ++n){
	 						
				File
					currentNodeFile = new File(nodesFile.getPath() + "\\" + targetSystems[n].getName());
				if (!currentNodeFile.exists())
					if (!currentNodeFile.mkdirs())
						throw new MxTmTCLWrapperException("Not possible to create " + "Nodes" + "/" + targetSystems[n].getName() + " directory.");
			}
	}
		
	/**
	 * Ids starting with "rh" in any case get ':' and '_' replaced by '-' and keep only their first
	 * three dash-separated tokens; other ids are returned unchanged, and patchId must be non-null.
	 */
	private String normalizePatchId(String patchId) {
	    
	    String normalizedPatchId = "";
	    String delimiter = "-";	    
	    if (patchId.toLowerCase().startsWith("rh")) {				
	        
	        String [] patchIdTokens;
	        normalizedPatchId = patchId;
	        
	        if (normalizedPatchId.indexOf(':') != -1){
	            normalizedPatchId = normalizedPatchId.replace(':', '-');
	        }
	        
	        if (normalizedPatchId.indexOf('_') != -1){
	            normalizedPatchId = normalizedPatchId.replace('_', '-');
	        }
	        
	        // For "rhxx:ab_cd-ef" the tokens are rhxx, ab, cd and ef, giving "rhxx-ab-cd"; "rh-1"
	        // has only two tokens and yields null.
	        patchIdTokens = normalizedPatchId.split(delimiter);
	        	
	        if (patchIdTokens != null && patchIdTokens.length >= 3) {
		    	normalizedPatchId = patchIdTokens[0] +	"-" + patchIdTokens[1] + 
		    	"-" + patchIdTokens[2];				    
	        }
	        else{
	            return null;
	        }				
	    }
	    else{
	        normalizedPatchId = patchId;
	    }
	    
	    return normalizedPatchId;
	}
		
	/**
	 * Returns the given id unless it is null or empty, in which case a generated one is returned.
	 */
	private String checkJobId(String jobID) { 		
		if (jobID == null || jobID.equals("")) { 			
			return MxTmToolParameters.createUniqueFilename().substring(1); 
		} else { 
			return jobID; 
		} 
	}
}
