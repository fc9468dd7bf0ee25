/*
 * Reads the STAT scanner's on-disk layout under the SIM home share to list scans, read their
 * target lists and DAT file names, and report each scan's status to the portal. Scans live as
 * folders under STATScanner\Sessions\<scan> and, per node, STATScanner\Nodes\<node>\<scan>, and a
 * ScanStatus_Completed marker file in such a folder marks a finished scan. getScanStatus checks
 * the markers first, then polls the STAT web service and writes markers once STAT reports
 * completion, so later checks stay local. initBean must run first, because the other instance
 * methods take their paths, log and STAT service from the base bean it stores.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MxTmScan extends MxBean {
    
    /** Scan status when scan is scheduled */
    public static final String SCANSTATUS_PENDING      = "pending";  // Scan scheduled to run at a later time
    
    /** Scan status when scan is running */
    public static final String SCANSTATUS_SCANNING     = "scanning";
    
    /** Scan status when scan is completed successfully */
    public static final String SCANSTATUS_COMPLETED    = "completed";
    
    /** Scan status when scan was aborted, i.e started but did not complete successfully */
    public static final String SCANSTATUS_ABORTED      = "aborted";
    
    /** Scan status when a scan could not be found */
    private static final String SCANSTATUS_UNKNOWN      = "unknown";
    
    /** Name of file that when present indicates scan is complete */
    private static final String SCANSTATUS_COMPLETED_FILE   = "ScanStatus_Completed";
    
    /** Name of STAT's scan exclusion file */
    static final String SCAN_EXCLUSIONLIST_FILE          = "ScanExclusionCheckList";
    
    /** Name of STAT's scan targets file */
    static final String SCAN_TARGETSLIST_FILE            = "SystemList";
    
    // MxBean resource bundle
    private static final String SCAN_RES_FILE = "com.hp.mx.portal.VPM.res.tm_scan";
    
    // ref. to base bean
    private MxTmBase baseBean;
    
    private MxTmLog log = null;
    
    public void initBean(HttpServletRequest req, HttpServletResponse res,
    MxLoginBean login, MxTmBase baseBean) {
        this.baseBean = baseBean;
        
        // The log is created once, on the first initBean call, and kept across later calls.
        if( log == null ){
            log = MxTmLog.getDefaultLog( baseBean.getSIMRootDir() );
        }
        
        initialize(login, SCAN_RES_FILE);
    }
    
    /**
     * Create a scan name prefix
     * @return scan name prefix which currently is the current time
     */
    public static String createScanNamePrefix() {
        // The pattern is a zero-padded year-month-day, then hour-minute in 24-hour form, each
        // followed by an underscore. Names built on this prefix therefore sort by time as plain
        // strings, and two prefixes made in the same minute are equal.
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm_").format(date);
    }
    
    /**
     * enumerate all available scans on selected node or the entire system (specify null)
     * @param nodeName Name of node whose scans to return. Specify null for Software Update (or Local Depot) node which will return all scans of all nodes
     * @return array of session names if successef, null if no scans detected
     */
    public String[] enumerateAvailableScans(String nodeName) {
        String[] sessionsList;
        // The SIM home path is joined without a separator, so it must already end in one. A
        // missing STATScanner folder means no scans at all.
        String scannerPath = baseBean.getSIMHomeUnc() + "STATScanner";
        File fSTATScanner = new File(scannerPath);
        if( !fSTATScanner.exists() ){
            return null;
        }
        
        // Scan ID per node returned
        if (nodeName==null) {
            // Node is Software Update (or Local Depot) Node so we will scan entire Session folder for all scan IDs
            File scansFolder = new File(fSTATScanner.getPath()+"\\"+"Sessions");
            if( !scansFolder.exists() ){
                return null;
            }
            // With no node, every entry of the Sessions folder is returned, files as well as
            // folders.
            sessionsList = scansFolder.list();
        }
        else {
            File scansFolder = new File(fSTATScanner.getPath()+"\\"+"Nodes"+"\\"+nodeName);
            if (!scansFolder.exists()) {
                return null;
            }
            // For a node, only subfolders of its Nodes folder count as scans, so loose files there
            // are skipped.
            File[] files = scansFolder.listFiles(new FileFilter () {
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            List list = new ArrayList();
            for (int i=0; i<files.length; i++) {
                list.add(files[i].getName());
            }
            sessionsList= (String[]) list.toArray( new String[0] );
        }
        
        // An empty result yields null just like a missing folder, so callers only need to test for
        // null.
        if( sessionsList==null || sessionsList.length==0){
            return null;
        }
        return sessionsList;
    }
    
    /**
     * Determine if a scan with the given name exist.
     * @param scanName scan name
     * @return true if scan exist, false otherwise
     */
    public boolean existsScan(String scanName) {
        String scannerPath =  baseBean.getSIMHomeUnc() + "STATScanner";
        File fSTATScanner = new File(scannerPath);
        if( !fSTATScanner.exists() ){
            return false;
        }
        File sessions = new File(fSTATScanner.getPath()+"\\"+"Sessions");
        if( !sessions.exists() ){
            return false;
        }
        // Only the central Sessions folder is consulted, so a scan that exists only under a node
        // folder is reported as absent.
        File scan = new File(sessions.getPath()+"\\"+scanName);
        if( !scan.exists() ){
            return false;
        }
        return true;
    }
    
    /**
     * Get status of a scan
     * @param scanName scan ID
     * @return scan status, one of:
     *  "pending"   - Scan scheduled to run at a later time
     *  "scanning"  - Scan currently under way
     *  "completed" - Scan completed successfully
     *  "aborted"   - Scan did not complete successfully
     */
    public String getScanStatus(String scanName) {
        // With no node, only the central Sessions marker and STAT itself are consulted.
        return getScanStatus(scanName, null);
    }
    
    /**
     * Get status of a scan
     * @param scanName scan ID
     * @param nodeName name of node or use null for MxS
     * @return scan status, one of:
     *  "pending"   - Scan scheduled to run at a later time
     *  "scanning"  - Scan currently under way
     *  "completed" - Scan completed successfully
     *  "aborted"   - Scan did not complete successfully
     */
    public String getScanStatus(String scanName, String nodeName) {
        String ret = null;
        try {
            // In this version of scan status checking we need to do the following:
            //   1. Check for "ScanStatus_Completed" in the Sessions folder or Nodes folder (depending if scanning MxS or remote node
            //   2. If none found, then poll the STAT status
            //   3. If STAT polling says scan is completed, we mark the scan centrally as completed and as well on all
            //      scan targets (if any) whose node folder exists, or on the given node if there are no targets
            File sessionsScanID = null, sessionsScanIDCompleted=null;
            File nodesScanID = null, nodesScanIDCompleted=null;
            
            // If remote node being scanned, check first for node scan completed
            if (nodeName!=null) {
                // For a node, that node's own marker is checked first and wins over everything
                // else.
                nodesScanID = new File(baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+nodeName+"\\"+scanName);
                nodesScanIDCompleted = new File(nodesScanID.getPath()+"\\"+SCANSTATUS_COMPLETED_FILE);
                if (nodesScanID.exists() && nodesScanIDCompleted.exists()) {
                    return SCANSTATUS_COMPLETED;
                }
            }
            // Now check if MxS scanning complete
            sessionsScanID = new File(baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+scanName);
            sessionsScanIDCompleted = new File(sessionsScanID.getPath()+"\\"+SCANSTATUS_COMPLETED_FILE);
            // A central marker also counts as completion for the node. Its marker is copied into
            // the node's scan folder when that folder exists, so the next check stops at the node
            // test.
            if (sessionsScanID.exists() && sessionsScanIDCompleted.exists()) {
                if (nodesScanIDCompleted!=null && nodesScanID.exists())
                    nodesScanIDCompleted.createNewFile();
                return SCANSTATUS_COMPLETED;
            }
            
            // Finally, let's poll STAT to check status of the scan
            log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmScan,getScanStatus","WSI,enumerateConfigFiles -> "+baseBean.getSTATDomainAndUser()+", ********"+", "+scanName, baseBean.getSTATPassword() );
            // Reached only when no marker was found. Each such check is a remote call to the STAT
            // web service.
            ret = baseBean.getSTATWebService().getScanStatus(scanName, baseBean.getSTATDomainAndUser(), baseBean.getSTATPassword());
            // Compared ignoring case. A null reply fails here and falls to the generic catch,
            // which reports aborted.
            if (ret.toLowerCase().equals(SCANSTATUS_COMPLETED.toLowerCase())) {
                // Writing the central marker lets the next call return from the marker check
                // without polling STAT; createNewFile leaves an existing marker as it is.
                if (sessionsScanID.exists())
                    sessionsScanIDCompleted.createNewFile();
                // The target list decides which node folders are marked. With no targets only the
                // given node is marked; otherwise each listed target whose scan folder exists gets
                // a marker, e.g. targets A and B with only Nodes\A\<scan> present mark A alone.
                List targetsList = getScanTargetsList(scanName, nodeName); // check all targets
                if (targetsList.size()==0){
                    if (nodesScanIDCompleted!=null && nodesScanID.exists())
                        nodesScanIDCompleted.createNewFile();
                } else {
                    for (Iterator i=targetsList.iterator(); i.hasNext(); ) {
                        String targetName = ((String)i.next());
                        File nodesScan = new File(baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+targetName+"\\"+scanName);
                        File nodesScanCompleted = new File(nodesScan.getPath()+"\\"+SCANSTATUS_COMPLETED_FILE);
                        if (nodesScan.exists()) {
                            nodesScanCompleted.createNewFile();
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "MxTmScan,getScanStatus",e.toString());
            MxTmBase.sendSTATErrorAlert(e, baseBean.getSIMRootDir());
            ret = SCANSTATUS_ABORTED;
        } catch (Exception e) {
            log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "MxTmScan,getScanStatus",e.toString());
            ret = SCANSTATUS_ABORTED;
        }
        // A null or unknown status is reported as aborted, so callers never see unknown. Any other
        // STAT reply is passed back as returned.
        if (ret == null || ret.equalsIgnoreCase(SCANSTATUS_UNKNOWN))
            ret = SCANSTATUS_ABORTED;
        return ret;
    }
    
    /**
     * return the name of the scan's DAT file, read from the scan exclusion file
     * @param scanName scan name
     * @return the scan DAT file or empty string on error
     */
    public String getScanDatFile(String scanName) {
        String sessionsFolder = baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+scanName;
        String exclusionsFile = sessionsFolder+"\\"+MxTmScan.SCAN_EXCLUSIONLIST_FILE;
        String ret = "";
        FileInputStream fi = null;
        try {
            File f = new File(exclusionsFile);
            fi = new FileInputStream(f);
            // The whole exclusion file is read with one read call into a buffer of its length,
            // then decrypted with MxTmEncoding.
            byte[] bytes = new byte[(int)f.length()];
            fi.read(bytes);
            fi.close();
            String data = MxTmEncoding.decryptBytes(bytes);
            // The DAT name is the text between the last backslash before the first comma and that
            // comma, e.g. a first field C:\scans\x.dat yields x.dat. With no backslash, the text
            // from the start up to the comma is taken; with no comma the result stays empty.
            int iCommaPos = data.indexOf(',');
            int iBackslashPos = data.lastIndexOf('\\', iCommaPos);
            if (iCommaPos >= 0) ret = data.substring(iBackslashPos + 1, iCommaPos);
        } catch (IOException e) {
            log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "MxTmScan,getScanDatFile",e.toString() );
        } finally {
            MxTmBase.closeQuietly(fi);
        }
        return ret;
    }
    
    /**
     * gets a list of targets for a specified scan
     * @param scanName scan name
     * @param nodeName node name or null for MxS
     * @return a list of targets (one per line of the targets file) or empty list
     */
    public List getScanTargetsList(String scanName, String nodeName) {
        List result = new ArrayList();
        try {
            // The central Sessions copy of the targets file is preferred. The node's own copy is
            // used only when the central one is missing and a node was given.
            File f = new File(baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Sessions"+"\\"+scanName+"\\"+SCAN_TARGETSLIST_FILE);
            if (!f.exists() && nodeName!=null) {
                f = new File(baseBean.getSIMHomeUnc()+"STATScanner"+"\\"+"Nodes"+"\\"+nodeName+"\\"+scanName+"\\"+SCAN_TARGETSLIST_FILE);
            }
            // A missing targets file gives an empty list, which getScanStatus treats as marking
            // only the given node.
            if (!f.exists()) return result;
            byte[] bytes = new byte[(int)f.length()];
            try (FileInputStream fi = new FileInputStream(f)) {
                fi.read(bytes);
            }
            String data = MxTmEncoding.decryptBytes(bytes);
            // Each line is one target, and split drops trailing empty strings, e.g. "A\nB\n" gives
            // [A, B].
            String[] lines = data.split("\n");
            result.addAll(Arrays.asList(lines));
            log.addMessage( MxTmLog.LOG_LEVEL_INFO, "MxTmScan,getTargetsList","Target List: " + result.toString() );
        } catch (IOException e) {
            log.addMessage( MxTmLog.LOG_LEVEL_WARNING, "MxTmScan,getTargetsList",e.toString() );
        }
        return result;
    }
    
    /**
     * Refresh scans table model
     * @param tableModel model of table to update
     */
    public void refreshScansTableModel(MxTmTableModel tableModel) {
        refreshScansTableModel(tableModel, null);
    }
    
    /**
     * Refresh scans table model
     * @param tableModel model of table to update
     * @param nodeName Name of node to list scans of. Specify null to list scans of MxS.
     */
    public void refreshScansTableModel(MxTmTableModel tableModel, String nodeName) {
        // Columns are added only on the first refresh, so a reused model keeps its two columns
        // while its rows are cleared each time.
        if (tableModel.getColumnCount()==0) {
            tableModel.addColumn(getResourceString("TBL_COL_SCANNAME"));
            tableModel.addColumn(getResourceString("TBL_COL_SCANSTATUS"));
        }
        
        tableModel.clearData();
        
        String[] scans = enumerateAvailableScans( nodeName );
        if( scans==null ){
            return;
        }
        // Sort scans newest first
        Arrays.sort(scans, Collections.reverseOrder());
        for( int x=0; x<scans.length; x++ ) {
            Vector row = new Vector();
            row.add( scans[x] );
            // Status is resolved per row, which may poll STAT and write marker files for each scan
            // that has no marker yet.
            row.add( getScanStatus(scans[x], nodeName) );
            tableModel.addRow(row);
        }
        // Listeners are notified once, after all rows are added. On the early return above, the
        // cleared model gets no such notice.
        tableModel.fireTableDataChanged();
    }
}
