/*
 * Backs the task wizard pages that build and edit a task showing whether targets need a reboot
 * after patching. initBean must run first, because it sets the log that the other methods write
 * to. initializeNew or initializeEdit then fills the target names and the reboot parameters.
 * refreshViewPatchRebootStatusTableModel queries each target's status for display, and
 * generateParameters saves the parameters XML and stores a matching MxTmToolParameters in the
 * wizard. The target lists, the parameters object and the XML filename live in fields that are
 * shared across these calls.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.taskandjob.MxTaskWizardInstance;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the tasks involved in creating, editing, and saving tasks that view the patch reboot status of targets.
 */
public class MxTmViewPatchRebootStatus extends MxBean {

	public static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_view_patch_rebootstatus";
	/**
	 * getRebootStatus yields only the first four labels; the table refresh drops any row whose
	 * status is Unknown.
	 */
	protected static final String REBOOT_STATUS_NEEDED = "Needed";
	protected static final String REBOOT_STATUS_NOTNEEDED = "Not Needed";
	protected static final String REBOOT_STATUS_PENDING = "Pending";
	protected static final String REBOOT_STATUS_NOPATCH = "No Patches Deployed";
	protected static final String REBOOT_STATUS_UNKNOWN = "Unknown";

	// Attributes
	private MxTmBase baseBean;
	private MxTmLog log = null;
	private String xmlFilename;
	/**
	 * The names shown in the table: the wizard's selection, plus on edit any saved target outside
	 * that selection.
	 */
	private List targetNames;
	/**
	 * Names already saved in the task being edited; their rows are always selectable.
	 */
	private List targetNamesEdited = new ArrayList();
	private MxTmViewPatchRebootStatusActionParameters rebootParameters;
	/**
	 * Both null and "" mean no error.
	 */
	private String lastError = null;

	public void initBean(HttpServletRequest request, HttpServletResponse response, MxLoginBean loginBean,
			MxTmBase base) {
		baseBean = base;

		// initialize log if needed
		if (log == null)
			log = MxTmLog.getDefaultLog(baseBean.getSIMRootDir());

		// load the bean's resource file
		initialize(loginBean, RES_FILE);
	}

	public boolean haveError() {
		return lastError != null && lastError.length() > 0;
	}
	
	public String getLastError() {
		// Reading the error resets it to "", so a second call returns "" and haveError turns
		// false.
		String lastErrorCopy = lastError;
		lastError = "";
		return lastErrorCopy;
	}
	
	protected void setLastError(String error) {
		lastError = error;
	}
	
	/**
	 * Create a list of target machine names from the target object list
	 * 
	 * @param taskWizard
	 *            The wizard instance
	 * @param loginBean
	 *            Bean with user info
	 * @return The list of target host names
	 */
	protected List getSelectedTargetList(MxTaskWizardInstance taskWizard, MxLoginBean loginBean) {
		// The set drops duplicate names, so the order of the returned list is not fixed.
		Set names = new HashSet();
		try {
			MxObjList targetList = taskWizard.getMxObjNodeList();
			for (int i = 0; i < targetList.size(); i++) {
				String target = targetList.get(i).getMxNode().getObjectID().getObjectName().toString();
				names.add(target);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A bounds error ends the loop early, but the names gathered before it are still
			// returned.
			log.addMessage(MxTmLog.LOG_LEVEL_INFO,"getSelectedTargetList", e.getMessage());
		}
		
		// debug info
		log.addMessage(MxTmLog.LOG_LEVEL_INFO, "getSelectedTargetList", "Targets: " + names.toString());
		
		// A new mutable list, because initializeEdit appends saved targets to it.
		return new ArrayList(names);
	}

	public void initializeNew(MxTaskWizardInstance taskWizard, MxLoginBean loginBean) {

		// clear params and init target list
		setParameters(new MxTmViewPatchRebootStatusActionParameters());
		targetNames = getSelectedTargetList(taskWizard, loginBean);
		targetNamesEdited = new ArrayList();
		
		// init xml filename
		setXmlFilename("handle_reboot" + MxTmToolParameters.createUniqueFilename());
	}

	public void initializeEdit(MxTaskWizardInstance taskWizard, MxLoginBean loginBean) {
		
		// init target list
		targetNames = getSelectedTargetList(taskWizard, loginBean);

		// get the tools parameters
		TaskUserParameters taskUserParams = taskWizard.getTaskUserParameters();
		if (taskUserParams != null && taskUserParams instanceof MxTmToolParameters) {
			MxTmToolParameters parameters = (MxTmToolParameters) taskUserParams;
			try {
				MxTmViewPatchRebootStatusActionParameters params = getParameters();
				// Keeps parameters left from an earlier call and creates them only when none
				// exist.
				if (params == null) {
					params = new MxTmViewPatchRebootStatusActionParameters();
					setParameters(params);
				}

				// load the xml file for the selected task
				String currentXmlFilename = parameters.getXmlFilename();
				setXmlFilename(currentXmlFilename);
				// Loads the task's saved XML from the shared parameters directory; if that fails,
				// a warning is logged and editing goes on with only the wizard selection.
				params.loadXml(MxTmToolParameters.getParametersDir(), currentXmlFilename);

				// copy the existing target list and set not-refresh list
				targetNamesEdited = new ArrayList();
				List savedTargets = params.getTargets();
				Iterator savedIt = savedTargets.iterator();
				while ( savedIt.hasNext() ) {
					MxTmTargetSystem target = (MxTmTargetSystem)savedIt.next();
					// A saved target that is no longer selected is still added, so it keeps its
					// row in the table.
					if (!targetNames.contains(target.getName())) {
						targetNames.add(target.getName());
					}
					targetNamesEdited.add(target.getName());
				}
			} catch (MxTmActionParametersException e) {
				log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "initializeEdit", e.getMessage());
			}
		}
	}

	public boolean generateParameters(MxTaskWizardInstance taskWizard, Locale locale) {
		try {
			MxTmToolParameters parameters = new MxTmToolParameters(locale);

			// save the params XML file
			MxTmViewPatchRebootStatusActionParameters params = getParameters();
			// Uses the parameters set by initializeNew or initializeEdit, writing them under the
			// filename those methods chose.
			params.saveXml(MxTmToolParameters.getParametersDir(), getXmlFilename());
			parameters.setXmlFilename(xmlFilename);
			// Fills the argument list with filename, base directory, language and country before
			// the object is stored in the wizard.
			parameters.writeXeXmlDataString();

			// save the parameters into the tasking object
			taskWizard.setTaskUserParameters(parameters);
			
			return true;
		} catch (MxTmActionParametersException e) {
			// The message joins the resource text and the exception text with a line break; the
			// page reads it through getLastError.
			setLastError(getResourceString("TXT_ERROR_CREATE_PARAM")+"<br>"+e.getLocalizedMessage());
			return false;
		}
	}

	public String getXmlFilename() {
		return xmlFilename;
	}

	public void setXmlFilename(String xmlFilename) {
		this.xmlFilename = xmlFilename;
	}

	public MxTmViewPatchRebootStatusActionParameters getParameters() {
		return rebootParameters;
	}

	public void setParameters(MxTmViewPatchRebootStatusActionParameters params) {
		rebootParameters = params;
	}

	/**
	 * Builds a flat data list holding name then status for each row, plus a parallel list with one
	 * selectable flag per row.
	 */
	public boolean refreshViewPatchRebootStatusTableModel(MxTmTableModel model) {
		// get the target list and generate table and selected-state rows
		String[] columnNames = { getResourceString("TBL_COL_SYSTEM_SYSTEMNAME"),
				getResourceString("TBL_COL_SYSTEM_REBOOTSTATUS") };
		List data = new ArrayList();
		List selectableFlags = new ArrayList();

		List unsortedStatus = new ArrayList();
		
		// Serves both as a row holder and, through the no-argument instance, as the comparator for
		// sorting.
		class RebootStatus implements Comparator {
			public String target;

			public String status;

			public Boolean select;

			public RebootStatus(){
				
			}
		

			public RebootStatus(String target, String status){
				// The status is wrapped in a span whose dc digit gives its sort order; for example
				// "Needed" becomes `<html><span dc="0">Needed</span></html>` with select true. A
				// wrapped string no longer matches any later check, and select stays null for a
				// status outside the four.
				if( status.equals( REBOOT_STATUS_NEEDED )) {
					status = "<html><span dc=\"0\">" + status +"</span></html>";
					select = new Boolean(true);
				}
				if( status.equals( REBOOT_STATUS_NOTNEEDED )) {
					status = "<html><span dc=\"1\">" + status +"</span></html>";
					select = new Boolean(false);
				}
				if( status.equals( REBOOT_STATUS_PENDING )) {
					status = "<html><span dc=\"2\">" + status +"</span></html>";
					select = new Boolean(false);
				}
				if( status.equals( REBOOT_STATUS_NOPATCH )) {
					status = "<html><span dc=\"3\">" + status +"</span></html>";
					select = new Boolean(false);
				}
				this.target = target;
				this.status = status;
			}
			
			public int compare(Object o1, Object o2) {
				RebootStatus obj1 = (RebootStatus) o1;
				RebootStatus obj2 = (RebootStatus) o2;
				// Compares the wrapped strings, which differ first at the dc digit, so the order
				// is Needed, Not Needed, Pending, then No Patches Deployed.
				int statusCompare = obj1.status.compareTo(obj2.status);
				if (statusCompare == 0)
				{
					// Rows with the same status fall back to sorting by target name.
					return obj1.target.compareTo(obj2.target);
				}
				return statusCompare;
			}

			
		}

		
		
		Iterator targetIt = targetNames.iterator();
		while (targetIt.hasNext()) {
			String targetName = (String) targetIt.next();
			String status = getRebootStatus(targetName);
			log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchRebootStatus,refreshViewPatchRebootStatusTableModel","Target: " + targetName + " - Status: " + status);
			if( status.equals( REBOOT_STATUS_UNKNOWN ))
			{
				continue;
			}
			unsortedStatus.add(new RebootStatus(targetName,status));
		}
		
		Collections.sort(unsortedStatus, new RebootStatus());
		
		Iterator statusIt = unsortedStatus.iterator();
		while( statusIt.hasNext())
		{
			RebootStatus status = (RebootStatus) statusIt.next();
			data.add(status.target);
			data.add(status.status);
			// A target already saved in the task stays selectable; any other target is selectable
			// only when it needs a reboot.
			if (targetNamesEdited.contains(status.target)) {
				selectableFlags.add(new Boolean(true));
			} else {
				selectableFlags.add(status.select);
			}
		}

		// Only a selectable model receives the flags; a plain model gets just the columns and the
		// data.
		if (model instanceof MxTmTableModelSelectable) {
			MxTmTableModelSelectable myModel = (MxTmTableModelSelectable) model;
			myModel.refresh(columnNames, data, selectableFlags);
		} else {
			model.refresh(columnNames, data);
		}

		return true;
	}
	
	/**
	 * Retrieve the reboot status for a target.
	 * @param targetName name of the target
	 * @return The reboot status
	 */
	protected String getRebootStatus(String targetName){
		// The checks run in order, so a reply containing both "Reboot Required" and "Pending" maps
		// to Needed; a null or empty reply maps to No Patches Deployed.
		String status = null;
		try{
			MxpiPEUtil peUtil = new MxpiPEUtil();
			status = peUtil.PEgetPatchEntitlementList(targetName);
			if( status == null || status.length() == 0 ){
				status = REBOOT_STATUS_NOPATCH;
			}
			else if( status.indexOf("Reboot Required") != -1 ){
				status = REBOOT_STATUS_NEEDED;
			}
			else if( status.indexOf("Pending") != -1 ){
				status = REBOOT_STATUS_PENDING;
			}
			else{
				status = REBOOT_STATUS_NOTNEEDED;
			}
		}catch(IOException ioExcpt){
			// A failed query is shown as No Patches Deployed and logged as a warning, not passed
			// to the caller.
			status = REBOOT_STATUS_NOPATCH;
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRebootStatus,getRebootStatus",ioExcpt.toString());
		}catch(Exception e){
			status = REBOOT_STATUS_NOPATCH;
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRebootStatus,getRebootStatus",e.toString());
		}
		
		return status;
	}
}
