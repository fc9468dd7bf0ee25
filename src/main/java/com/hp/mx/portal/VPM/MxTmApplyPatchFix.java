/*
 * Backs a wizard for applying patches and autofixes. It keeps one action-parameters object and an
 * XML file name, either created fresh or loaded from an existing task, and on save writes them as
 * XML and hands the wizard tool parameters that refer to that file. Separately, it reads encrypted
 * per-session files under the SIM home directory, decrypts them, and merges their vulnerabilities
 * or target systems into table models keyed by ID or system name. initBean must run first, because
 * every file path and the log depend on the base bean it stores.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.portal.taskandjob.MxTaskWizardInstance;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bean behind the apply patch/fix task wizard.
 * 
 * 		1. holds the MxTmApplyPatchFixActionParameters for a new or edited task
 *      2. generates the parameters file and passes it to the task for execution
 *      3. reads the scan session files to fill the vulnerabilities and systems tables
 *
 */
public class MxTmApplyPatchFix extends MxBean {
	protected static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_apply_patchfix"; 
	/**
	 * Names of files inside a scan session directory, or inside a node's copy of it; each is read
	 * encrypted.
	 */
	protected static final String FIXTOAPPLY_FILENAME          = "AutofixesToApply";
	protected static final String PATCHTOAPPLY_FILENAME        = "PatchesToApply";
	protected static final String FIXSYSTEMS_FILENAME          = "AutofixSystemList";
	protected static final String PATCHSYSTEMS_FILENAME        = "PatchSystemList";
	protected static final String VULNERABILITIES_FILENAME     = "VulnerabilitiesFound";
	
	/**
	 * Distinct bit values for the reboot policy; the default policy is to reboot and not to ask.
	 */
	public static final int REBOOTPOLICY_REBOOT                        = 0x01;
	public static final int REBOOTPOLICY_NOREBOOT     				   = 0x02;
	public static final int REBOOTPOLICY_DEFAULT = REBOOTPOLICY_REBOOT;
	public static final boolean REBOOTASK_DEFAULT = false;
	
	/**
	 * Supplies the SIM root and home paths and target details; stays null until initBean runs, so
	 * every enumerate method needs initBean first.
	 */
	private MxTmBase baseBean;
	private String xmlFilename;
	private MxTmApplyPatchFixActionParameters applyPatchFixParameters;
	
	/**
	 * Message for the page after generateParameters fails; null means nothing has been recorded
	 * yet.
	 */
	private String lastError = null;
	private MxTmLog log = null;
			
		
	public void initBean( HttpServletRequest request, HttpServletResponse response, MxLoginBean loginBean, MxTmBase base ) 
	{
		baseBean = base;
		// The log is created once per bean, so later initBean calls keep the first log even if
		// they pass a different base bean.
		if( log == null )
			log = MxTmLog.getDefaultLog( baseBean.getSIMRootDir() );

		// Hands the login bean and the resource bundle name to the inherited setup that
		// getResourceString uses.
		initialize( loginBean, RES_FILE );
	}
		
	public boolean haveError() 
	{ 
		return lastError != null && lastError.length() > 0; 
	}
	
	public String getLastError() 
	{ 
		// Hands back the stored message and leaves an empty string in its place, not null.
		String error = lastError;
		lastError = "";
		return error; 
	}

	protected void setLastError( String error )
	{ 
		lastError = error; 
	}
	
	public void initializeNew()
	{
		setParameters(new MxTmApplyPatchFixActionParameters());
		// Each new task gets its own file name starting with "apply_patchfix", so saving it does
		// not overwrite another task's parameters.
		setXmlFilename(  "apply_patchfix" + MxTmToolParameters.createUniqueFilename());
	}

	public void initializeEdit( MxTaskWizardInstance wizInst )
	{
		TaskUserParameters taskUserParameters = wizInst.getTaskUserParameters();
		// Returns silently when the wizard holds no parameters or parameters of another type,
		// leaving the bean's state unchanged.
		if ((taskUserParameters == null) || !(taskUserParameters instanceof MxTmToolParameters)) return;

		MxTmToolParameters params = (MxTmToolParameters)taskUserParameters;
		try 
		{
			MxTmApplyPatchFixActionParameters parameters = getParameters();
			// An existing parameters object is reused, so loadXml fills it in place instead of
			// replacing it.
			if (parameters == null) 
			{
				parameters = new MxTmApplyPatchFixActionParameters();
				setParameters(parameters);
			}
			String savedXmlFilename = params.getXmlFilename();
			// The file name is set before loading, so a later save writes back to the same file
			// even if this load fails.
			setXmlFilename(savedXmlFilename);
			parameters.loadXml(MxTmToolParameters.getParametersDir(), savedXmlFilename);
		}
		catch (MxTmActionParametersException e) 
		{
			// A load failure is only logged at level 2; the wizard goes on with whatever the
			// parameters object already held.
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "initializeEdit", e.getMessage() );
		}
	}
	
	/** Saves the action parameters as XML, builds the tool parameters referring to that file
	 *  and sets them on the wizard instance.
	 *  @return false if the parameters could not be created
	 */
	public boolean generateParameters( MxTaskWizardInstance wizInst, Locale resLocale)
	{
		MxTmApplyPatchFixActionParameters apfParams;
		MxTmToolParameters params;
		try {
			params = new MxTmToolParameters(resLocale);
			// Requires initializeNew or initializeEdit to have run, because the parameters are
			// used without a null check.
			apfParams = getParameters();
			// The XML is written before the tool parameters are built, so the file they name
			// already exists on disk.
			apfParams.saveXml( MxTmToolParameters.getParametersDir(), getXmlFilename());
			params.setXmlFilename( xmlFilename);	
			params.writeXeXmlDataString(); // set the XML data string of parameters
			// The wizard receives new parameters only when both the save and the data string
			// succeeded; on failure it keeps its previous ones.
			wizInst.setTaskUserParameters(params);
		} 
		catch (MxTmActionParametersException e) {
			// Joins the resource text and the exception text with an HTML line break, so the page
			// can show both.
			setLastError( getResourceString("TXT_ERROR_CREATE_PARAM") + "<br>" + e.getLocalizedMessage() );
			return false;
		}
		
		return true;
	}

	public String getXmlFilename() {
		return xmlFilename;
	}

	public void setXmlFilename(String xmlFilename) {
		this.xmlFilename = xmlFilename;
	}

	public MxTmApplyPatchFixActionParameters getParameters() {
		return applyPatchFixParameters;
	}

	public void setParameters(
			MxTmApplyPatchFixActionParameters applyPatchFixParameters) {
		this.applyPatchFixParameters = applyPatchFixParameters;
	}
	
	// The method to enumerate the vulnerabilities 
	public void refreshScanVulnsTableModel( MxTmConfigFiles files, MxTmTableModel scanVulnsTableModel, String sessionId )
	{
        Map<String, MxTmVulnerabilityEx> scanVulns = new HashMap<String, MxTmVulnerabilityEx>();
        
		MxTmVulnerabilityEx[] vulns = this.enumerateVulnerabilitiesToApply( files, sessionId, null );//get vulnerabilities from vulnerability found file
		MxTmVulnerabilityEx[] fixes = this.enumerateAutofixesToApply( files, sessionId, null ); //get vulnerabilities from fix file
		MxTmVulnerabilityEx[] patches = this.enumeratePatchesToApply( files, sessionId, null ); //get vulnerabilities from patch file
        
        // The three arrays are merged by ID, and each later put replaces an earlier one, so fixes
        // override plain findings and patches override both. For example, an ID listed in both
        // VulnerabilitiesFound and AutofixesToApply ends up with repair "fix".
        if( vulns != null && vulns.length != 0)
        	for( int i=0; i< vulns.length; i++ ) 
        	{
        		scanVulns.put( vulns[i].getID(), vulns[i] ); 
        	}
        if( fixes != null && fixes.length != 0)
        	for( int i=0; i< fixes.length; i++ ) 
        	{
        		scanVulns.put( fixes[i].getID(), fixes[i] ); // the repair mode is updated during enumerate fix functions
        	}
        if( patches != null && patches.length != 0)
        	for( int i=0; i< patches.length; i++ )
        	{
        		// A patch replaces an entry only when it has a non-empty advisory and a non-zero
        		// download date; otherwise any finding or fix with the same ID stays in the map.
        		if (patches[i].getAdvisory() != null && !patches[i].getAdvisory().equals("") && patches[i].getDownloadedDate() != 0  )
        		   scanVulns.put( patches[i].getID(), patches[i] );
        	}
        // Rows follow HashMap iteration order, not the order of the files.
        files.refreshPatchVulnerabilitiesTable( scanVulnsTableModel, new ArrayList<MxTmVulnerabilityEx>( scanVulns.values() ) );
	}
	
	/**
	 * Refreshes the scan systems table from the autofix and patch system lists of the session.
	 * @param systemsTableModel The model for the systems table
	 * @param sessionId The ID of the scan session, the name of its directory under STATScanner\Sessions
	 */
	public void refreshScanSystemsTableModel( MxTmTableModel systemsTableModel, String sessionId )
	{
		// Columns are added only while the model has none, so repeated refreshes clear and refill
		// the rows without duplicating headers.
		if (systemsTableModel.getColumnCount() == 0) {
			systemsTableModel.addColumn( getResourceString("TBL_COL_SYSTEMNAME"));
			systemsTableModel.addColumn( getResourceString("TBL_COL_SYSTEMTYPE"));
			systemsTableModel.addColumn( getResourceString("TBL_COL_SYSTEMADDRESS"));
			systemsTableModel.addColumn( getResourceString("TBL_COL_SYSTEMPRODUCTNAME"));
			systemsTableModel.addColumn( getResourceString("TBL_COL_OSNAME"));
		}
		systemsTableModel.clearData();
        // Keyed by system name, so a system in both lists appears once, and the patch-list entry
        // wins.
        Map<String, MxTmTargetSystem> scanSystems = new HashMap<String, MxTmTargetSystem>();

        MxTmTargetSystem[] autofixSystems = enumerateAutofixSystemList(sessionId);
        MxTmTargetSystem[] patchesSystems = enumeratePatchesSystemList(sessionId);
        
        if( autofixSystems != null && autofixSystems.length != 0)
        	for( int i=0; i< autofixSystems.length; i++ ) {
        		scanSystems.put( autofixSystems[i].getName(), autofixSystems[ i ] );        		
        	}
        if( patchesSystems != null && patchesSystems.length != 0)
        	for( int i=0; i< patchesSystems.length; i++ ) {
        		scanSystems.put( patchesSystems[i].getName(), patchesSystems[i] );        		
        	}
        
        for( MxTmTargetSystem targetSystem : scanSystems.values() )
        {
            // The cell values follow the same order as the five columns added above.
            Vector<Object> row = new Vector<Object>();
            row.add( targetSystem.getName() );
            row.add( targetSystem.getSystemType() );
            row.add( targetSystem.getIPAddress() );
            row.add( targetSystem.getProductName() );
            row.add( targetSystem.getOsType() );
            systemsTableModel.addRow(row);
        }
        systemsTableModel.fireTableDataChanged();		
	}

	
	/**
	 * @param sessionId The ID of the scan session, the name of its directory under STATScanner\Sessions
	 * @param nodeId  the node directory under STATScanner\Nodes, or null to read from the session directory
	 * @return array of autofixes stored in the AutofixesToApply file, marked as fixes not requiring a reboot;
	 * null if the file does not exist or cannot be read
	 */
	public MxTmVulnerabilityEx[] enumerateAutofixesToApply( MxTmConfigFiles files, String sessionId, String nodeId)
	{
		String resultsFileAbs = null;

		// Null is returned only when both IDs are null.
		if ((sessionId == null) && (nodeId == null)) return null;	
		// With nodeId null and sessionId "S1", the path is the SIM home followed by
		// STATScanner\Sessions\S1\AutofixesToApply; with nodeId "N1", it is
		// STATScanner\Nodes\N1\S1\AutofixesToApply. The home value is joined with no separator, so
		// it is expected to end in a backslash.
		if( nodeId == null )
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+ 
						sessionId + "\\"+ FIXTOAPPLY_FILENAME;
		else
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+ 
					nodeId + "\\" + sessionId + "\\"+ FIXTOAPPLY_FILENAME;			
		
		MxTmVulnerabilityEx[] autofixes = readVulnerabilitiesFile(resultsFileAbs, files );
		if( autofixes != null ){
			// Every entry is marked "fix" regardless of the repair value stored in the file.
			updateAllRepairType(autofixes, "fix");
			// Set all items in the autofix queue to require NO reboot.
			for (int i =0; i< autofixes.length; i++ )
			{
				autofixes[i].setRequiresReboot("No");
			}
		}
		return autofixes;
	}

	/**
	 * @param sessionId The ID of the scan session, the name of its directory under STATScanner\Sessions
	 * @param nodeId  the node directory under STATScanner\Nodes, or null to read from the session directory
	 * @return array of patches stored in the PatchesToApply file;
	 * null if the file does not exist or cannot be read
	 */
	public MxTmVulnerabilityEx[] enumeratePatchesToApply( MxTmConfigFiles files, String sessionId, String nodeId)
	{
		String resultsFileAbs = null;

		if ((sessionId == null) && (nodeId == null)) return null;	
		if( nodeId == null )
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+ 
						sessionId + "\\"+ PATCHTOAPPLY_FILENAME;
		else
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+ 
					nodeId + "\\" + sessionId + "\\"+ PATCHTOAPPLY_FILENAME;			
		
		MxTmVulnerabilityEx[] patches = readVulnerabilitiesFile(resultsFileAbs, files );
		if( patches != null ){
			// Unlike autofixes, patches keep whatever reboot requirement the file records.
			updateAllRepairType(patches, "patch");
		}
		return patches;
	}
	
	/**
	 * @param sessionId The ID of the scan session, the name of its directory under STATScanner\Sessions
	 * @param nodeId  the node directory under STATScanner\Nodes, or null to read from the session directory
	 * @return array of vulnerabilities stored in the VulnerabilitiesFound file;
	 * null if the file does not exist or cannot be read
	 */
	public MxTmVulnerabilityEx[] enumerateVulnerabilitiesToApply( MxTmConfigFiles files, String sessionId, String nodeId)
	{
		String resultsFileAbs = null;


		if ((sessionId == null) && (nodeId == null)) return null;	
		if( nodeId == null )
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+ 
						sessionId + "\\"+ VULNERABILITIES_FILENAME;
		else
			resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+ 
					nodeId + "\\" + sessionId + "\\"+ VULNERABILITIES_FILENAME;			
		
		MxTmVulnerabilityEx[] vuls = readVulnerabilitiesFile(resultsFileAbs, files );
		if( vuls != null ) {
			// "none" marks entries that were only found, with no fix or patch queued.
			updateAllRepairType(vuls, "none");
		}
		return vuls;
	}
	/**
	 * Changes the array's elements in place; a null array is ignored.
	 */
	private void updateAllRepairType(MxTmVulnerabilityEx[] vuls, String type) {
		if (vuls == null) return;
		for (int i =0; i< vuls.length; i++ )
		{
			vuls[i].setRepair(type);
		}
	}
	
	// get the Autofix System list of the session
	public MxTmTargetSystem[] enumerateAutofixSystemList( String sessionId ) 
	{
		// Only the session directory is read here; there is no per-node variant as for the
		// vulnerability files.
		String resultsFileAbs = null;
		if (sessionId == null)
			return null;
		resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+ 
				sessionId + "\\" + FIXSYSTEMS_FILENAME;
		return this.readTargetsFile(resultsFileAbs);
	}
	
	public MxTmTargetSystem[] enumeratePatchesSystemList( String sessionId ) 
	{
		String resultsFileAbs = null;
		if (sessionId == null)
			return null;
		resultsFileAbs = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+ 
				sessionId + "\\" + PATCHSYSTEMS_FILENAME;
		return this.readTargetsFile(resultsFileAbs);
	}
	
	private MxTmVulnerabilityEx[] readVulnerabilitiesFile( String filePath, MxTmConfigFiles files ) 
	{
		// Reads the whole file into one byte array sized by its length, decrypts it to a string,
		// and lets files parse the XML. The result is null when the path is null, the file is
		// missing, or reading fails; I/O errors are logged at level 2.
		MxTmVulnerabilityEx[] result = null;
		try {
			if (filePath == null)
				return null;
			
			File myInput = new File(filePath);
			if (!myInput.exists()) return null;

			FileInputStream infile = new FileInputStream( myInput );
		    byte[] bytes = new byte[ (int) myInput.length() ];
		    infile.read( bytes );
		    infile.close();

		    String decrypted = MxTmEncoding.decryptBytes(bytes);
		    // The decrypted text is re-encoded with the platform default charset before the XML is
		    // parsed.
		    result = files.readVulnsFromXml( new ByteArrayInputStream(decrypted.getBytes()) );
		}
		catch (FileNotFoundException fnfe) {
			log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "readVulnerabilitiesFile", fnfe.getMessage() );
		}
		catch (IOException ioe) {
			log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "readVulnerabilitiesFile", ioe.getMessage() );
		}
		return result;
	}//end readVulnerabilitiesFile

	// read the system names list file, then get the detail info of each system
	private MxTmTargetSystem[] readTargetsFile( String filePath) 
	{
		// Returns null, not an empty array, when the path is null, the file is missing, no host
		// has an address, or reading fails.
		MxTmTargetSystem[] result = null;
		try {
			if (filePath == null)
				return null;
			
			File myInput = new File(filePath);
			if (!myInput.exists()) return null;

			FileInputStream infile = new FileInputStream( myInput );
		    byte[] bytes = new byte[ (int) myInput.length() ];
		    infile.read( bytes );
		    infile.close();

		    String decrypted = MxTmEncoding.decryptBytes(bytes);
		    ArrayList<MxTmTargetSystem> targets = new ArrayList<MxTmTargetSystem>();
		    // The decrypted text is split on "\n", one host name per line; String.split drops
		    // trailing empty lines but keeps blank lines in the middle as empty names.
		    String[] hostNames = decrypted.split("\n");
		    for(int i = 0; i < hostNames.length; i++) {
		        if( hostNames[i] != null) {
		        	MxTmTargetSystem sys = new MxTmTargetSystem(hostNames[i]);
		        	// The base bean fills in the system's details before its address is checked on
		        	// the next line.
		        	baseBean.gatherTargetInfo(sys);
		        	if (sys.getIPAddress() != null) //add hosts that can resolve its address
		        		targets.add(sys);
		        }
	
		    }
		    // An empty list becomes null, so callers only need a null check to skip a session with
		    // no usable hosts.
		    if( targets.isEmpty())
		    	return null;
		    result = targets.toArray(new MxTmTargetSystem[0]);
		}
		catch (FileNotFoundException fnfe) {
			log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "readTargetsFile", fnfe.getMessage() );
		}
		catch (IOException ioe) {
			log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "readTargetsFile", ioe.getMessage() );
		}
		return result;
	}//end readTargetsFile

	
}
