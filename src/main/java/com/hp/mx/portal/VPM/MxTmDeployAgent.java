/*
 * Wizard bean for deploying the patch agent: it keeps one MxTmDeployAgentActionParameters, the
 * name of the XML file it is saved to, and whether the target list changed. initializeNew builds
 * parameters from the selected target names under a new unique filename; initializeEdit reloads
 * saved parameters named by the wizard's MxTmToolParameters and falls back to initializeNew.
 * generateParameters saves the parameters and hands the wizard a new MxTmToolParameters pointing
 * at that file. startDeployClient separately resolves node names on a background thread and
 * deploys the agent through MxTmTCLWrapper; initBean must run first because every method uses
 * baseBean or log.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.portal.taskandjob.MxTaskWizardInstance;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deploys the patch agent on target systems.
 */
public class MxTmDeployAgent extends MxBean {

    private MxTmBase baseBean;

    public static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_deploy_agent";
    /**
     * Created once in initBean and reused by the wizard methods, which therefore depend on
     * initBean having run.
     */
    private MxTmLog log = null;

    private MxTmDeployAgentActionParameters deployAgentParameters;
    private String xmlFilename;
    private boolean osEdited;
    /**
     * Filled from updateTargetList when editing; initializeNew resets it to null.
     */
    private MxTmTargetSystem[] editedOsTargetList;


    public void initBean(HttpServletRequest request,
                         HttpServletResponse response,
                         MxLoginBean loginBean,
                         MxTmBase base)
    {
        this.baseBean = base;

        if (log == null) {
            log = MxTmLog.getDefaultLog(baseBean.getSIMRootDir());
        }

        initialize(loginBean, RES_FILE);
    }

    //*****************************************************
    //getters and setters

    public String getXmlFilename() { return xmlFilename; }

    public void setXmlFilename(String value) { xmlFilename = value; }

    public boolean wasOsEdited() { return osEdited; }
    public void setOsEdited(boolean value) { osEdited = value; }

    public MxTmTargetSystem[] getEditedOsTargetList() { return editedOsTargetList; }
    public void setEditedOsTargetList(MxTmTargetSystem[] value) { editedOsTargetList = value; }

    public MxTmDeployAgentActionParameters getParameters() { return this.deployAgentParameters; }
    public void setParameters(MxTmDeployAgentActionParameters value) { this.deployAgentParameters = value; }


    /**
     * Reads the iterator to the end, so it cannot be reused by the caller.
     */
    public void initializeNew(Iterator selectedTargetNames, MxTmConfigFiles configFiles) {

        List selectedTargets = new ArrayList();

        while (selectedTargetNames.hasNext()) {

            String targetName = (String)selectedTargetNames.next();
            MxTmTargetSystem target = new MxTmTargetSystem(targetName);
            selectedTargets.add(target);
        }

        MxTmDeployAgentActionParameters newParameters = new MxTmDeployAgentActionParameters((MxTmTargetSystem[])selectedTargets.toArray(new MxTmTargetSystem[0]), configFiles,baseBean);

        //update Ui fields to use new objects
        setXmlFilename("deployAgent" + MxTmToolParameters.createUniqueFilename());
        setOsEdited(false);
        setEditedOsTargetList(null);
        setParameters(newParameters);

        log.addMessage(MxTmLog.LOG_LEVEL_INFO,"MxTmDeployAgent, initializeNew","Parameters XML file named: " + getXmlFilename());
    }

     //**************************************
    //functionality for wizard pages

    public void initializeEdit(MxTaskWizardInstance wizardInstance,
                               Iterator selectedTargetNames,
                               MxTmConfigFiles configFiles) {
        TaskUserParameters taskUserParameters = wizardInstance.getTaskUserParameters();
        if (taskUserParameters == null) {
        	log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmDeployAgent, initializeEdit","User parameters are null.");
        }
        if (taskUserParameters != null && taskUserParameters instanceof MxTmToolParameters) {
            MxTmToolParameters toolParameters = (MxTmToolParameters) taskUserParameters;
            try {
                MxTmDeployAgentActionParameters deployParameters = getParameters();
                // An existing parameters object is reused; loadXml then fills it from the saved
                // file.
                if (deployParameters == null) deployParameters = new MxTmDeployAgentActionParameters();

                String xmlFilename = toolParameters.getXmlFilename();

                //load the parameters
                log.addMessage(MxTmLog.LOG_LEVEL_INFO,"MxTmDeployAgent, initializeEdit","Loading parameters XML: " + xmlFilename);
                deployParameters.loadXml(MxTmToolParameters.getParametersDir(),xmlFilename);

                boolean osEdited = false;

                List selectedTargets = new ArrayList();

                while (selectedTargetNames.hasNext()) {
                    String targetName = (String)selectedTargetNames.next();
                    MxTmTargetSystem target = new MxTmTargetSystem(targetName);
                    selectedTargets.add(target);
                    // Flags a change when a currently selected name is not among the saved
                    // targets; this line only detects names added to the selection.
                    if (!deployParameters.findTargetByName(targetName)) osEdited = true;
                }

                editedOsTargetList = deployParameters.updateTargetList((MxTmTargetSystem[]) selectedTargets.toArray(new MxTmTargetSystem[0]),baseBean);

                setOsEdited(osEdited);

                //update the Ui fields to use loaded objects
                setXmlFilename(xmlFilename);
                setParameters(deployParameters);
                return;

            }
            catch (MxTmActionParametersException e) {
                log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmDeployAgent, initializeEdit",e.toString());
            }

        }
        // Reached when the wizard has no MxTmToolParameters or loading failed; the task then
        // starts over with fresh parameters.
        log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmDeployAgent, initializeEdit","Not possible to initializeEdit, initializing new.");
        initializeNew(selectedTargetNames,configFiles);
    }

    /**
     * Needs parameters from initializeNew or initializeEdit; the XML file is saved before the
     * wizard receives the tool parameters, and an MxTmActionParametersException makes it return
     * false.
     */
    public boolean generateParameters(MxTaskWizardInstance wizardInstance,
            Locale myLocale) {
        try {

            MxTmToolParameters toolParameters = new MxTmToolParameters(myLocale);

            //save the parameters XML
            getParameters().saveXml(MxTmToolParameters.getParametersDir(),getXmlFilename());

            toolParameters.setXmlFilename(getXmlFilename());
            toolParameters.writeXeXmlDataString();

            wizardInstance.setTaskUserParameters(toolParameters);

            log.addMessage(MxTmLog.LOG_LEVEL_INFO,"MxTmDeployAgent, generateParameters","Tool parameters set on task wizard instance.");
            return true;
        }
        catch (MxTmActionParametersException e) {
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmDeployAgent, generateParameters",e.toString());
            return false;
        }
    }


    //deploys the patch agent on the just licensed nodes in the background
    public void startDeployClient(final ListIterator justLicensedNodes) {

        // A local log for the background thread, separate from the field.
        final MxTmLog log = MxTmLog.getDefaultLog(baseBean.getSIMRootDir());
        
        // The caller returns at once while this thread reads the iterator, so the caller should
        // not touch the iterator afterwards and gets no result back.
        Thread deployThread = new Thread() {
      	  public void run() {
      	    
      	    ArrayList justLicensedNodesClean = new ArrayList();
      	    
            //collect IP addresses to compose list of target systems
            StringBuffer namesAndAddresses = new StringBuffer();
            namesAndAddresses.append("[");
            
            while (justLicensedNodes.hasNext()) {

                MxTmTargetSystem nextTarget = new MxTmTargetSystem((String)justLicensedNodes.next());
                // gatherTargetInfo fills in IP address and OS type; a node left without an IP
                // address is skipped.
                baseBean.gatherTargetInfo(nextTarget);

                //pick up nodes for which target system info was available (ip address is not null)
                if (nextTarget.getIPAddress() != null) {

                	//Windows variants and unknown OS types are treated as Windows.
                	if (nextTarget.getOsType().toLowerCase().matches(".*Windows.*".toLowerCase()) 
                		|| nextTarget.getOsType().equals("Unknown")) 
                	{
                		nextTarget.setOsType("Windows");
                	}
                	
                    justLicensedNodesClean.add(nextTarget);
                    // Builds a string like "[a:ipA, b:ipB, ]" used only in the log messages.
                    namesAndAddresses.append(nextTarget.getName()+":"+nextTarget.getIPAddress()+", ");
                }
            }
            namesAndAddresses.append("]");
            
            // Deploys only when at least one node has an IP address; otherwise a level 3 message
            // is logged.
            if (justLicensedNodesClean.size() > 0) {
              try {
                MxTmTargetSystem targetSystems[] =
                  (MxTmTargetSystem[]) justLicensedNodesClean.toArray(new MxTmTargetSystem[0]);
                
                MxTmTCLWrapper tcl = new MxTmTCLWrapper(baseBean.getSIMRootDir());
                log.addMessage(MxTmLog.LOG_LEVEL_INFO,"MxTmDeployAgent, startDeployClient","Deploying on "+namesAndAddresses);
                
                tcl.deployPatchAgent(targetSystems);
                targetSystems = null;
              } catch (MxTmTCLWrapperException e) {
                // A failed deployment is logged with the node list; there is no retry.
                log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmDeployAgent, startDeployClient","Deploying on "+namesAndAddresses+", Exception: "+e.getMessage());
              }
            }
            else {
              log.addMessage(MxTmLog.LOG_LEVEL_INFO,"MxTmDeployAgent, startDeployClient","There are no just licensed nodes or it was not possible to find IP address for all just licensed nodes.");
            }
      	  }
      	};
      	deployThread.start();    //this runs on a different thread.
    }
}
