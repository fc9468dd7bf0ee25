/*
 * Builds the two tables of the patch-removal page: installed patches that can be rolled back,
 * expanded into their vulnerability details, and the managed nodes on which chosen patches are
 * installed. initBean must run first, since it stores the base bean and creates the log that both
 * refresh methods use. refreshRemovePatchTableModel gets patch ids from MxpiPEUtil and turns them
 * into vulnerability rows through MxTmConfigFiles. refreshRemovePatchTargetsTableModel resolves
 * each patch id to nodes through the static scan of per-node entitlement data, then has the base
 * bean fill in each node's details.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Vulnerability and Patch Management module persistent bean
 */
public class MxTmRemovePatch extends MxBean
{
	/**
	 *  VPM resource file:  component(page) unique part 
	 */
	public final static String RES_FILE = "com.hp.mx.portal.VPM.res.tm_remove_patch" ;
	
	/**
	 *  Base bean reference
	 */
	private MxTmBase baseBean;
	
	/**
	 * Created from the SIM root directory on the first initBean call and kept for later calls;
	 * every failure path in the refresh methods writes here.
	 */
	private MxTmLog log = null;
	
	/**
	 *  Initialize bean
	 *  @param request JSP request object, <code>HttpServletRequest</code>
	 *  @param response JSP response object, <code>HttpServletResponse</code>
	 *  @param loginBean MxLoginBean reference to login info
	 *  @param base base bean reference
	 */
	public void initBean( HttpServletRequest request,
						  HttpServletResponse response,                           
						  MxLoginBean loginBean,
						  MxTmBase base )
	{
		// Stored before the log is built because the log location comes from this base bean.
		baseBean = base;
    	if (log == null)
    		log = MxTmLog.getDefaultLog(base.getSIMRootDir());
		initialize(loginBean,RES_FILE);		
	}
	
	/**
	 * Refreshes remove Patch Vulnerabilities Table Model
	 */
	public boolean refreshRemovePatchTableModel(MxTmTableModel model, MxTmConfigFiles configFiles)
	{		
		MxpiPEUtil peUtil = new MxpiPEUtil();
		String[] installedPatchIds; 			
		try {			
			// A null or empty result means there is nothing to roll back, so the table model is
			// not refreshed and false is returned; exceptions are logged at level 2 instead of 3.
			installedPatchIds = MxpiPEUtil.PEgetInstalledPatchesWithRollback();
        	if(installedPatchIds == null) {
                log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmRemovePatch,refreshRemovePatchTableModel", "Return of PEgetInstalledPatchesWithRollback is null.");
                return false;
        	}
			if (installedPatchIds.length == 0) {
				log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmRemovePatch,refreshRemovePatchTableModel", "Return of PEgetInstalledPatchesWithRollback is an empty array.");
				return false;
			}
			
		}
		catch (Exception e) {	
			log.addMessage(MxTmLog.LOG_LEVEL_WARNING,"MxTmRemovePatch,refreshRemovePatchTableModel", e.toString());			
			return false;
		}

        List vulnerabilities = new ArrayList();
		// Each installed patch id is looked up as an advisory, and all its vulnerability records
		// are appended in order; ids with no details are logged and skipped. For example, ids A
		// and B, where A yields two records and B yields null, leave two entries.
		for (int x = 0; x != installedPatchIds.length; x++) {			
			MxTmVulnerabilityEx[] vulList = configFiles.getVulDetailByAdvisory(installedPatchIds[x]);			
			if (vulList != null) {
				for (int i=0;i<vulList.length;i++) {
					vulnerabilities.add(vulList[i]);
				}	
			}
			else
				log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmRemovePatch,refreshRemovePatchTableModel", "Return of PEgetInstalledPatchesWithRollback is null.");
		}
		
		// Only an overall empty list fails, so a single id with details is enough for the table to
		// be refreshed.
		if(vulnerabilities.size() == 0) {
		    log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmRemovePatch,refreshRemovePatchTableModel", "Generated vulnerabilities list is empty.");
			return false;
		}
		
		configFiles.refreshPatchVulnerabilitiesTable(model,vulnerabilities);			
		return true;
	}

	/**
	 * Refreshes remove Patch Targets Table Model
	 */
	public boolean refreshRemovePatchTargetsTableModel(MxTmTableModel model, String[] patchIds) 
	{
		// Header order here fixes the meaning of the flat list built below: five values per node,
		// in this same order.
		String[] columns =
		{
			getResourceString("TBL_COL_SYSTEMNAME"),
			getResourceString("TBL_COL_SYSTEMTYPE"),
			getResourceString("TBL_COL_SYSTEMADDRESS"),
			getResourceString("TBL_COL_SYSTEMPRODUCTNAME"),
			getResourceString("TBL_COL_OSNAME")
		};

		MxpiPEUtil peUtil = new MxpiPEUtil();
		String[] patchedNodes;

		// Flat list rather than a list of rows: each node adds name, type, address, product name
		// and OS type in sequence, matching the five columns.
		ArrayList targetList = new ArrayList(); //targets added to the same list

        for (int i = 0; i != patchIds.length; i++) {
            //get list of patched nodes for ID
            try {
                patchedNodes = PEgetPatchedNodesWithRollbackByPatchId(patchIds[i]);

                for (int j = 0; j != patchedNodes.length; j++) {
                    //get target info
                    if (!targetList.contains(patchedNodes[j])) {
                        MxTmTargetSystem target =
                            new MxTmTargetSystem(patchedNodes[j]);

                        // Fills in the node's type, address, product and OS before they are read
                        // into the list.
                        baseBean.gatherTargetInfo(target);

                        targetList.add(target.getName());
                        targetList.add(target.getSystemType());
                        targetList.add(target.getIPAddress());
                        targetList.add(target.getProductName());
                        targetList.add(target.getOsType());
                    }
                }
                if (patchedNodes == null) {
                    return false;
                }
                // A patch id installed on no node aborts the whole refresh and discards rows
                // already gathered, because tm.refresh is reached only after every id has been
                // handled.
                if (!(patchedNodes.length > 0)) {
                    return false;
                }
            } catch (Exception e) {
                log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmRemovePatch,refreshRemovePatchTableModel", e.getMessage());
                return false;
            }
        }
		model.refresh(columns, targetList);
		return true;
	}
	
	/**
	 * Returns list of patched nodes by Patch ID
	 */
	public static String[] PEgetPatchedNodesWithRollbackByPatchId(String patchId) throws Exception
	{
		MxpiPEUtil peUtil = new MxpiPEUtil();

		// Nodes on which the patch is installed.
		LinkedList patchedNodes = new LinkedList();

		String rootDir = null;

		// Relative path, so it resolves against the process working directory; each subdirectory
		// of Nodes names one managed node.
		rootDir = "hpwebadmin"+File.separator+"webapps"+File.separator+"ROOT"+File.separator+"mxportal"+File.separator+"home"+File.separator+"STATScanner"+File.separator+"Nodes"+File.separator;

		File rootDirFile = new File(rootDir);
		String[] rootDirList = rootDirFile.list();

		//get nodes from a directory
		for (int x = 0; x < rootDirList.length; x++) {
			File file = null;
			String currentPath = null;
			String pelXml = null;
			if (!new File(rootDir + File.separator + rootDirList[x]).isDirectory())
			    continue;
			currentPath = rootDir + rootDirList[x] + File.separator;
			file = new File(
				currentPath
					+ "PatchEntitlementList");
			// Nodes without a PatchEntitlementList file are skipped; the XML itself is then
			// fetched through MxpiPEUtil by node name, not read from this file.
			if (!file.exists())
				continue;
			byte[] pelBytes = null;
			pelXml = MxpiPEUtil.PEgetPatchEntitlementList(rootDirList[x]);				
			pelBytes = pelXml.getBytes();				

			String operation = "Install";
			String status = "Successful";
			String rollback = "Available";

			// Asks for patches whose Install operation was Successful and which are still
			// Available; the same query is repeated below for Reinstall, so a node counts if
			// either operation installed the patch.
			String[] installedPatchIds =
				MxpiPEUtil.PEfindPatchesByOperationByStatusByRollbackXML(
					operation,
					status,
					rollback,
					pelBytes);

			//do we have the patchId in the installed list?
			for (int y = 0; y < installedPatchIds.length; y++) {
				String installedPatchId = installedPatchIds[y];
				// Matching ignores case, so an id of ab-1 matches AB-1. The contains check keeps a
				// node from being listed twice when the id appears under both Install and
				// Reinstall.
				if (installedPatchId.equalsIgnoreCase(patchId) && !patchedNodes.contains(rootDirList[x])) {
					patchedNodes.add(rootDirList[x]);
				}
			}

			operation = "Reinstall";
			status = "Successful";
			rollback = "Available";
			installedPatchIds =
				MxpiPEUtil.PEfindPatchesByOperationByStatusByRollbackXML(
					operation,
					status,
					rollback,
					pelBytes);
			//do we have the patchId in the reinstalled list?
			for (int y = 0; y < installedPatchIds.length; y++) {
				String installedPatchId = installedPatchIds[y];
				if (installedPatchId.equalsIgnoreCase(patchId) && !patchedNodes.contains(rootDirList[x])) {
					patchedNodes.add(rootDirList[x]);
				}
			}
		}

		// Node directory names come back in listing order, or as an empty array when no node has
		// the patch.
		return (String[]) patchedNodes.toArray(new String[0]); 
	}
	
}
