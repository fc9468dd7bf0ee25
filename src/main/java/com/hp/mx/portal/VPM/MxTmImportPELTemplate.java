/*
 * Imports a patch-deployment XML template and turns it into patch entitlement requests. After
 * initBean supplies the log, setParameters stores the filename and base path and resets the error
 * list and the maps. loadXml then parses the file into three maps: patch lists and target lists
 * keyed by their ID attribute, and deploy entries that each pair one patch list with one target
 * list. verifyTargets resolves every distinct target named by a deploy entry into a target system
 * with an address and credentials. deploy then creates working directories for those systems and
 * sends one entitlement per target and patch over SOAP, while each step records localized messages
 * in the bean's error list that getErrors exposes.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bean class for import PEL Template page.
 * The PEL template (XML file) is parsed and its deploy entries are
 * turned into patch entitlements for the listed target systems.
 */
public class MxTmImportPELTemplate extends MxBean {
    /**
     * Resource bundle base name handed to initialize in initBean; the TXT_ keys used below are
     * looked up through getResourceString.
     */
    public static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_PELTemplate";
   
    // The name of the XML template file provided by the user.
    private String templateFilename = null;
    /**
     * Set by loadXml from the root element's VERSION and DESCRIPTION attributes, matched ignoring
     * case; VERSION is required, DESCRIPTION is optional.
     */
    private String xmlVersion;
    private String xmlDescription;
    
    // List of error messages from loading and validating the template.
    private List errorMessages;
    
    // HashMap containing all the PATCH information in the XML template file.
    private Map patchMap;
    
    // HashMap containing all the TARGETSYSTEM information in the XML template file.
    private Map targetMap;
 
    // HashMap containing all the DEPLOY information in the XML template file.
    private Map deployMap;

    // XML tag names present in the VPM deployment template file 
    private static final String ROOT_TAG = "vpmdeploypatchtemplate";
    /**
     * List element names are matched with case-sensitive equals in loadXml, while the PATCH,
     * SYSTEM and DEPLOY children and all attribute names are matched ignoring case.
     */
    private static final String PATCHLIST_TAG = "patchlist";
    private static final String TARGETLIST_TAG = "targetlist";
    private static final String DEPLOYLIST_TAG = "deploylist";
    private static final String PATCH_TAG = "PATCH";
    private static final String SYSTEM_TAG = "SYSTEM";
    private static final String DEPLOY_TAG = "DEPLOY";
    private static final String ID_TAG = "ID";
    private static final String VERSION_TAG = "VERSION";
    private static final String DESCRIPTION_TAG = "DESCRIPTION";
    private static final String PATCHLIST_ID_TAG = "PATCHLIST_ID";
    private static final String TARGETLIST_ID_TAG = "TARGETLIST_ID";

    // information for Web Services
    private String basePath;
    /**
     * Created fresh in each deploy call from basePath, then initialized and logged on before any
     * entitlement is built.
     */
    private MxTmSIMSOAPWrapper soapWrapper;
    /**
     * Filled by verifyTargets in getTargets order and read by deploy to create one directory per
     * target, so verifyTargets must have succeeded before deploy runs.
     */
    private MxTmTargetSystem[] targetSystems;
   
    /**
     * Comes from MxTmLog.getDefaultLog, which hands every caller the same instance; loadXml,
     * verifyTargets and deploy log through it without a null check, so initBean must run first.
     */
    private MxTmLog log;// Shared VPM log

    
    public void initBean(HttpServletRequest request, 
                         HttpServletResponse response, 
                         MxLoginBean loginBean,
                         MxTmBase mxtmBase) {
        // Always call initialize in initBean
        initialize(loginBean, RES_FILE);
        // The log is fetched only on the first initBean call; later calls keep the same one.
        if (log == null) {
            log = MxTmLog.getDefaultLog(mxtmBase.getSIMRootDir());
        }
    }
    
    /**
     * Returns the reference to the XML template file 
     * @return  templateFilename
     */
    public String getTemplateFilename() {
        return templateFilename;
    }
    
    /**
     * Sets the reference to the XML template file 
     * @param templateFilename  the XML template file name
     */
    public void setParameters(String templateFilename, String basePath) {
        // Besides storing the inputs, this clears the error list and all three maps, so it must
        // run before each loadXml; deploy appends a relative path directly to basePath, so
        // basePath is expected to end with a separator.
        this.templateFilename = templateFilename;
        this.basePath = basePath;

        errorMessages = new ArrayList();
        patchMap = new HashMap();
        targetMap = new HashMap();
        deployMap = new HashMap();
    }
    
    /**
     * Loads/parses the XML template file 
     * @return  true, if loading succeeded, otherwise false
     */
    public boolean loadXml() {
        int j;
        Document doc = null;
        Node topElement;
        NodeList nodeList, deployNodes;
        String listId;
        String patchlist_id,description,id,targetlist_id;
        NamedNodeMap attr;
        boolean hasVersion, hasPatchlistId, hasTargetlistId;
        
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,loadXML", "loading XML template file");
        // Only the error list is reset here; the three maps keep entries from earlier calls unless
        // setParameters ran in between.
        errorMessages = new ArrayList();
        
        try {
            //get the factory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            
            dbf.setValidating(false);
            dbf.setIgnoringComments(true);
            dbf.setIgnoringElementContentWhitespace(true);
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            
            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            //parse using builder to get DOM representation of the XML file
            doc = db.parse(templateFilename);
            
            /** check the XML node structure */
            topElement = doc.getDocumentElement();
            
            // check root node
            if ((topElement.getNodeName() != null) && (!topElement.getNodeName().equalsIgnoreCase(ROOT_TAG))) {
                // A wrong root name is recorded but parsing continues, so later structural errors
                // are reported together with it.
                errorMessages.add(getResourceString("TXT_ROOT_TAG_NOT_FOUND_ERROR"));
            }
            
            // check node attributes
            hasVersion = false;
            // A missing attribute map reports the version error here; the check after the loop
            // then skips adding it a second time.
            if (topElement.getAttributes() == null) {
                errorMessages.add(getResourceString("TXT_VERSION_TAG_NOT_FOUND_ERROR"));
            } else {
                attr = topElement.getAttributes();
                for (j = 0; j < attr.getLength(); j++) {
                    if (attr.item(j).getNodeName().equalsIgnoreCase(VERSION_TAG)) {
                        xmlVersion = attr.item(j).getNodeValue();
                        hasVersion = true;
                    }
                    else if (attr.item(j).getNodeName().equalsIgnoreCase(DESCRIPTION_TAG)) {
                        xmlDescription = attr.item(j).getNodeValue();
                    }
                }
            }
            
            if (!hasVersion) {
                // The contains check keeps the version error from being listed twice when the
                // attribute map was null.
                if (!errorMessages.contains(getResourceString("TXT_VERSION_TAG_NOT_FOUND_ERROR")))
                    errorMessages.add(getResourceString("TXT_VERSION_TAG_NOT_FOUND_ERROR"));
            }

            // check node structure
            nodeList = topElement.getChildNodes();
            
            // Only direct children of the root are examined; other names, text and comment nodes
            // fall through all three branches and are ignored.
            for (int k = 0; k < nodeList.getLength(); k++) {
                Node item = nodeList.item(k);
                int idIndex = 0;
                for (j = 0; item.hasAttributes() && j < item.getAttributes().getLength(); j++) {
                    if (item.getAttributes().item(j).getNodeName().equalsIgnoreCase(ID_TAG)) idIndex = j;
                }
                                    
                if ((item.getNodeName()).equals(PATCHLIST_TAG)) {
                    // The list is accepted only when one of its attributes, the one at idIndex,
                    // is named ID in any case. The missing-ID
                    // error is listed at most once however many lists lack it.
                    if ((item.getAttributes() == null) || (item.getAttributes().item(idIndex) == null) || (!(item.getAttributes().item(idIndex).getNodeName()).equalsIgnoreCase(ID_TAG))) {
                            if (!errorMessages.contains(getResourceString("TXT_ID_OF_PATCHLIST_TAG_NOT_FOUND_ERROR")))
                                errorMessages.add(getResourceString("TXT_ID_OF_PATCHLIST_TAG_NOT_FOUND_ERROR"));
                                                             
                    } else {
                        listId = item.getAttributes().item(idIndex).getNodeValue();
                        
                        // A repeated ID is reported, but the put below still runs, so the later
                        // list replaces the earlier one in patchMap.
                        if (patchMap.containsKey(listId)) {
                            errorMessages.add(getResourceString("TXT_PATCHLIST_ALREADY_DEFINED_ERROR")+" "+item.getAttributes().item(idIndex).toString()+" "+getResourceString("TXT_ALREADY_DEFINED_ERROR"));
                        }
                        
                        List patchIds = new ArrayList();
                        
                        NodeList patchNodes = item.getChildNodes();
                        for (int l = 0; l < patchNodes.getLength(); l++) {
                            Node child = patchNodes.item(l);
                                                            
                            // A PATCH child contributes the value of its first child node,
                            // normally its text, and empty PATCH elements are skipped; for example
                            // <PATCH>P1</PATCH><PATCH/> yields the list [P1].
                            if (((child.getChildNodes()).item(0) != null) && (child.getNodeName().equalsIgnoreCase(PATCH_TAG))) {
                                patchIds.add(((child.getChildNodes()).item(0)).getNodeValue());
                            }
                        }
                        
                        // An empty list is reported with the list's ID attribute in the message
                        // but is still stored, so later lookups find an empty list rather than
                        // null.
                        if ((patchIds.size() < 1) && (!errorMessages.contains(getResourceString("TXT_PATCHLIST_MIN_OCCUR")))) {
                            errorMessages.add(getResourceString("TXT_PATCHLIST_MIN_OCCUR1")+" "+item.getAttributes().item(idIndex).toString()+" "+getResourceString("TXT_PATCHLIST_MIN_OCCUR2"));
                        }
                        patchMap.put(listId, patchIds);
                    }
                    
                } else if ((item.getNodeName()).equals(TARGETLIST_TAG)) {
                    // Same ID rule as for patch lists, with its own error key listed at
                    // most once.
                    if ((item.getAttributes() == null) || (item.getAttributes().item(idIndex) == null) || (!(item.getAttributes().item(idIndex).getNodeName()).equalsIgnoreCase(ID_TAG))) {
                            if (!errorMessages.contains(getResourceString("TXT_ID_OF_TARGETLIST_NOT_FOUND_ERROR")))
                                errorMessages.add(getResourceString("TXT_ID_OF_TARGETLIST_NOT_FOUND_ERROR"));                                           
                    } else {
                        listId = item.getAttributes().item(idIndex).getNodeValue();
                        
                        // Duplicate target list IDs are reported and the later list replaces the
                        // earlier one.
                        if (targetMap.containsKey(listId)) {
                            errorMessages.add(getResourceString("TXT_TARGETLIST_ALREADY_DEFINED_ERROR")+" "+item.getAttributes().item(idIndex).toString()+" "+getResourceString("TXT_ALREADY_DEFINED_ERROR"));
                        }
                        
                        List targetNames = new ArrayList();
                        
                        NodeList targetNodes = item.getChildNodes();
                        for (int l = 0; l < targetNodes.getLength(); l++) {
                            Node child = targetNodes.item(l);
                            // Each SYSTEM child with content adds its text as a target system
                            // name; empty SYSTEM elements add nothing.
                            if (((child.getChildNodes()).item(0) != null) && (child.getNodeName().equalsIgnoreCase(SYSTEM_TAG))) {
                                targetNames.add(((child.getChildNodes()).item(0)).getNodeValue());
                            }
                        }
                        
                        if ((targetNames.size() < 1) && (!errorMessages.contains(getResourceString("TXT_TARGETLIST_MIN_OCCUR")))) {
                            errorMessages.add(getResourceString("TXT_TARGETLIST_MIN_OCCUR1")+" "+item.getAttributes().item(idIndex).toString()+" "+getResourceString("TXT_TARGETLIST_MIN_OCCUR2"));
                        }
                        targetMap.put(listId, targetNames);
                    }
                    
                }  else if ((item.getNodeName()).equals(DEPLOYLIST_TAG)) {                        
                    deployNodes = item.getChildNodes();
                    
                    // Each DEPLOY child becomes one DeployPatch; loadXml does not check that the
                    // referenced list IDs exist, since those references are resolved only in
                    // getTargets and deploy.
                    for (int i = 0; i < deployNodes.getLength(); i++) {
                        Node child = deployNodes.item(i);
                        // getAttributes returns null for text and comment nodes, so only elements
                        // pass, and of those only DEPLOY in any case.
                        if ((child.getAttributes() != null) && (child.getNodeName().equalsIgnoreCase(DEPLOY_TAG))) {
                            id = description = patchlist_id = targetlist_id = "";
                            
                            hasPatchlistId = false;
                            hasTargetlistId = false;
                            
                            attr = child.getAttributes();
                            for (j = 0; j < attr.getLength(); j++) {
                                if (attr.item(j).getNodeName().equalsIgnoreCase(ID_TAG)) {
                                        id = (attr.item(j).getNodeValue());
                                }
                                else if (attr.item(j).getNodeName().equalsIgnoreCase(DESCRIPTION_TAG)) {
                                    description = (attr.item(j).getNodeValue());
                                }
                                else if (attr.item(j).getNodeName().equalsIgnoreCase(PATCHLIST_ID_TAG)) {
                                    listId = (attr.item(j).getNodeValue());
                                    patchlist_id = listId;
                                    hasPatchlistId = true;
                                }
                                else if (attr.item(j).getNodeName().equalsIgnoreCase(TARGETLIST_ID_TAG)) {
                                    listId = (attr.item(j).getNodeValue());
                                    targetlist_id = listId;
                                    hasTargetlistId = true;
                                }
                            }
                            
                            
                            // A missing PATCHLIST_ID or TARGETLIST_ID is listed once as an error,
                            // yet the entry is still stored below.
                            if(!hasTargetlistId) {
                                if (!errorMessages.contains(getResourceString("TXT_TARGETLIST_ID_TAG_NOT_FOUND_ERROR"))) {
                                    errorMessages.add(getResourceString("TXT_TARGETLIST_ID_TAG_NOT_FOUND_ERROR"));
                                }
                            }
                            if(!hasPatchlistId) {
                                if (!errorMessages.contains(getResourceString("TXT_PATCHLIST_ID_TAG_NOT_FOUND_ERROR"))) {
                                    errorMessages.add(getResourceString("TXT_PATCHLIST_ID_TAG_NOT_FOUND_ERROR"));
                                }
                            }
                            
                            DeployPatch deployPatch = new DeployPatch(id, description, patchlist_id, targetlist_id);
                            // The key is the entry's number across all deploylists, e.g. "3" for
                            // the fourth DEPLOY; deployMap is a HashMap, so deploy and getTargets
                            // visit entries in hash order, not document order.
                            deployMap.put((new Integer(deployMap.size())).toString(), deployPatch);
                        }
                    }
                }                    
            }
            
            // A template without deploy entries gets both this error and the general minimum error
            // below.
            if(deployMap.size() < 1) {
                errorMessages.add(getResourceString("TXT_DEPLOYLIST_MIN_OCCUR_ERROR"));
            }
            // All three maps need at least one entry; any empty one adds this single general
            // error.
            if ((patchMap.size() < 1) || (targetMap.size() < 1) || (deployMap.size() < 1)) {
                errorMessages.add(getResourceString("TXT_MIN_OCCUR_ERROR"));
            }
        } catch(Exception exc) {
            // Any parse or runtime failure, such as an unreadable file or malformed XML, is logged
            // at info level and adds one invalid-file error; errors collected before the exception
            // stay in the list.
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,loadXML", exc.toString());
            errorMessages.add(getResourceString("TXT_INVALID_XML_FILE_ERROR"));
            return false;
        }

        // The template counts as loaded only when no error of any kind was collected.
        if (errorMessages.size() > 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if all target systems of the template
     * - have a known IP address 
     * - provide stored credentials
     * @return true if check was succesful otherwise false
     */
    public boolean verifyTargets(MxTmBase mxtmBase) {
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,verifyTargets", "Verifying targets of XML template file");
        try {
            // getTargets looks up each deploy entry's lists; an unknown TARGETLIST_ID or
            // PATCHLIST_ID throws, and the exception is caught below as a validation error.
            String targets[] = getTargets();
            MxTmTargetSystem target;
            targetSystems = new MxTmTargetSystem[targets.length];
            for (int i=0; i<targets.length; i++) {
                target = new MxTmTargetSystem(targets[i]);
                mxtmBase.gatherTargetInfo(target);
                // A null IP address after gatherTargetInfo counts as an unknown system; checking
                // stops at the first failing target, leaving later slots of targetSystems null.
                if (target.getIPAddress() == null) {
                    errorMessages.add(getResourceString("TXT_UNKNOWN_TARGET_SYSTEM")+targets[i]);
                    return false;
                }
                // Credentials count as missing only when both user and password are null or empty,
                // so a user of "admin" with an empty password passes.
                if (((target.getUser() == null) || (target.getUser().equals("")))  
                        && ((target.getPassword() == null) || (target.getPassword().equals("")))) {
                    errorMessages.add(getResourceString("TXT_NO_CREDENTIALS_FOUND")+targets[i]);
                    return false;
                }
                // Only targets that passed both checks are stored.
                targetSystems[i] = target;
            }
            // no errors
            return true;
        } catch (Exception exc) {
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,verifyTargets", exc.toString());
            errorMessages.add(getResourceString("TXT_ERROR_DURING_TARGET_VALIDATION"));
        }
        return false;
    }
    
    /**
     * Deploy patches into the targets defined in the XML template file.
     * For every target and patch of a deploy entry a patch entitlement
     * is built through the SOAP wrapper.
     */
    public boolean deploy() {
        log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,deploy", "Deploying patches into targets...");
        String dirPath,targetName;
        File dir, subDir;
        List targetList,patchList;
        DeployPatch deployPatch; 

        // create temp directory
        dirPath = basePath+"hpwebadmin\\webapps\\ROOT\\mxportal\\home\\"+"STATScanner"+"\\";
        // The path is built with backslashes onto basePath, e.g. a basePath of C:\sim\ gives
        // C:\sim\hpwebadmin\webapps\ROOT\mxportal\home\STATScanner\; mkdirs also creates any
        // missing parent directories.
        dir = new File(dirPath);
        if (!dir.exists()) {
            // Each directory step returns false on its first mkdirs failure, before any web
            // service call is made.
            if (!dir.mkdirs()) {
                errorMessages.add(getResourceString("TXT_DIRECTORY_STRUCTURE_ERROR"));
                return false;
            }
        }
        // create sub temp directory
        subDir = new File(dir.getPath()+"\\"+"Sessions");
        if (!subDir.exists()) {
            if (!subDir.mkdirs()) {
                errorMessages.add(getResourceString("TXT_DIRECTORY_STRUCTURE_ERROR"));
                return false;
            }
        }
        // create temp directory for target systems
        subDir = new File(dir.getPath()+"\\"+"Nodes");
        if (!subDir.exists()) {
            if (!subDir.mkdirs()) {
                errorMessages.add(getResourceString("TXT_DIRECTORY_STRUCTURE_ERROR"));
                return false;
            }
        }
        // create temp directory for each target system
        for (int i = 0; i < targetSystems.length; i++) {
            // One directory per verified target name under Nodes; every slot is dereferenced here,
            // outside the try block, which requires a successful verifyTargets beforehand.
            subDir = new File(dir.getPath()+"\\"+"Nodes"+"\\"+ targetSystems[i].getName());
            if (!subDir.exists()) {
                if (!subDir.mkdirs()) {
                    errorMessages.add(getResourceString("TXT_DIRECTORY_STRUCTURE_ERROR"));
                    return false;
                }
            }  
        }       
        
        // initialize web service
        soapWrapper = new MxTmSIMSOAPWrapper(basePath);

        // initialize and logon must succeed before entitlements are built; a failure in either
        // goes to the catch block, which logs off a session that is still open.
        try {
            // initialize soap
            soapWrapper.initialize();
            // logon to web service
            soapWrapper.logon(); 

            // get "now" date
            Date now = new Date();
            // One timestamp is shared by every entitlement of this call: day, abbreviated month in
            // the default locale, year, time, the literal GMT and a numeric zone offset.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy, HH:mm:ss 'GMT' Z");
            String currentDate = df.format(now);

            //iterate through deployList array list
            Iterator it = deployMap.keySet().iterator();
            
            while (it.hasNext()){
                String key = it.next().toString();
                
                deployPatch = (DeployPatch)deployMap.get(key);
                
                // An ID with no matching list yields null, and the listIterator call then throws,
                // ending the run with TXT_DEPLOY_ERROR after any earlier entitlements were already
                // built.
                targetList = (List)targetMap.get(deployPatch.targetlist_id);
                
                patchList = (List)patchMap.get(deployPatch.patchlist_id);
                
                ListIterator targetIt = targetList.listIterator();
                
                // Every target of the entry is paired with every patch: a target list of 2 names
                // and a patch list of 3 IDs give 6 buildPatchEntitlementList calls.
                while (targetIt.hasNext()) {
                    targetName = (String)targetIt.next();
                    
                    ListIterator patchIt = patchList.listIterator();
                    
                    while (patchIt.hasNext()) {                   
                        String patchID = (String)patchIt.next();
                        // Each entitlement uses the same fixed operation, status and
                        // rollback values.
                        String status = "Requested";
                        String rollback = "Not Available";
                        String operation = "Install";

                        soapWrapper.buildPatchEntitlementList(targetName, patchID, operation, status, currentDate, rollback);
                    }
                }
            }
            // Logoff from web service
            soapWrapper.logoff();
            // Targets passed above are the raw names from the template's target lists, not the
            // entries of targetSystems; true is returned only after logoff.
            return true;
        } catch (Exception exc) {
            // Error
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmImportPELTemplate,deploy", exc.toString());
            // The exception text is logged at info level, and the caller sees only this single
            // deploy error.
            errorMessages.add(getResourceString("TXT_DEPLOY_ERROR"));
            MxTmBase.closeQuietly(soapWrapper::logoff);
        }
        return false;          
    }
    
    /**
     * Retrieves the distinct target system names referenced by the deploy entries.
     * @return String array of target system names 
     */
    public String[] getTargets() {
        List resultList = new ArrayList();
        
        List targetList;
        String targetName;
        
        //iterate through deployList array list
        Iterator it = deployMap.keySet().iterator();
        
        // Names are collected in first-seen order while walking deploy entries in hash order; the
        // contains check drops duplicates within and across target lists, e.g. lists [a, b] and
        // [b, c] give [a, b, c].
        while (it.hasNext()){
            String key = it.next().toString();
            
            // retrieve object
            DeployPatch deployPatch = (DeployPatch)deployMap.get(key);
            
            // An unknown TARGETLIST_ID gives null here, and the exception from listIterator
            // propagates to the caller, as does an unknown PATCHLIST_ID.
            targetList = (List)targetMap.get(deployPatch.targetlist_id);
            if (!patchMap.containsKey(deployPatch.patchlist_id)) throw new IllegalArgumentException("Unknown patch list " + deployPatch.patchlist_id);

            ListIterator targetIt = targetList.listIterator();
            while (targetIt.hasNext()) {
                targetName = (String)targetIt.next();
                
                // add only if not contained yet
                if (resultList.contains(targetName) == false) {
                    resultList.add(targetName);
                }
            }
        }

        // Passing a zero-length array makes toArray allocate a String array of the exact size;
        // with no deploy entries the result is empty.
        String[] result = new String[0];
        return (String[])resultList.toArray(result);
     }

    /**
     * Returns the errors detected during the xml Loading phase.
     * @return List
     */
   public List getErrors() {
      // Returns the list itself, so callers also see errors added by later calls.
      return errorMessages;
   }
   
       /**
        * Inner class holding one deploy entry's attribute values; deploy and getTargets read only
        * the two list IDs, to look up patchMap and targetMap.
        */
       private class DeployPatch {
        private String id;
        private String description;
        private String patchlist_id;
        private String targetlist_id;
        
        public DeployPatch(String id,String description,String patchlist_id,String targetlist_id) {
            this.id = id;
            this.description = description;
            this.patchlist_id = patchlist_id;
            this.targetlist_id = targetlist_id;
        }
    }
}
