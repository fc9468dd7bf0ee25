/*
 * Builds the row data for the patch status tables of a web portal: per-system and per-advisory
 * status counts, free search results, two drill-down lists, and the patch list of one node. Each
 * database-backed method reads the URL and credentials from the base bean and opens its own JDBC
 * connection. It runs a query that joins a device's product, release and patch rows to the
 * bulletin tables, appends each result row's cells to one flat list in column order, and hands
 * that list and the localized column names to the table model. On failure these methods log and
 * return false, leaving the model unchanged. Non-zero counts in the summary tables become links
 * carrying status codes 0 to 3, which the drill-down methods take back as their filter. The node
 * view parses patch entitlement XML from MxpiPEUtil instead, then fills descriptions from the
 * bulletin table; initBean must run before any of this.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Class that takes care of populating the data of the Patch Status view section.
 * 
 *
 */
public class MxTmViewPatchStatus extends MxBean
{
    /**
     * Resource name passed to initialize in initBean; the column headers and status labels used
     * below are fetched by key through getResourceString.
     */
    public static final String RES_FILE = "com.hp.mx.portal.VPM.res.tm_view_patch_status";
    /**
     * Supplies the database URL, user name and password read at the start of every query method,
     * and the SIM root directory used for the log and the vendor configuration file path.
     */
    private MxTmBase baseBean;
    /**
     * Created lazily in initBean, so a bean initialised twice keeps its first log; query methods
     * write their SQL at level 3 and failures at level 2.
     */
    private MxTmLog log = null;
    /**
     * Only its locale is read, by getDateString, to spell month names in the user's language.
     */
    private MxLoginBean loginBean;
    
    /**
     * Name of the XML file under the portal's VPM config folder that refreshPatchStatusByPatch2
     * reads to turn a vendor name into the text matched against the bulletin vendor column.
     */
    private static final String VIEW_REPOSITORY_PATCH_CONFIG = "acquirepatch.xml";
    /**
     * Vendor value that disables the vendor filter in refreshPatchStatusByPatch2; the
     * configuration lookup still runs for it, but its result is not used.
     */
    public static final String ALL_PATCHES = "All patches";
    /**
     * Element names of the entitlement XML are lower-cased before they are compared with these
     * tags, so element case does not matter; the attribute names Id and Type are looked up exactly
     * as written.
     */
    private static final String PEL_ROOT = "patchentitlementlist";
    private static final String PEL_SYSTEM = "patchedsystem";
    private static final String PEL_SYSTEM_NAME = "name";
    private static final String PEL_PATCH = "patch";
    private static final String PEL_PATCH_ID = "Id";
    private static final String PEL_OPERATION = "operation";
    private static final String PEL_OPERATION_TYPE = "Type";
    private static final String PEL_STATUS = "status";
    private static final String PEL_DATE = "date";
    private static final String PEL_ROLLBACK = "rollback";
    
    final static String RADIA_CONFIG = "config.xml";
    
    /**
     * Drill-down status codes: the count links built by the two summary tables carry one of these
     * four values, and both drill-down methods turn it back into a filter on the patch result
     * code.
     */
    public static final String INSTALLED = "0";
    public static final String NOT_INSTALLED = "1";
    public static final String OTHER = "2";
    public static final String TOTAL = "3";
    /**
     * Result code values that every query treats as installed and not installed; any other value
     * is reported as other, and in the SUM CASE expressions a NULL code also lands in other.
     */
    private static final String RADIA_COD_INSTALLED = "0";
    private static final String RADIA_COD_NOT_INSTALLED = "8";
    
    /**
     * Stores the beans that the other methods depend on; it must run before them, because they
     * read baseBean, loginBean and log without null checks.
     */
    public void initBean(HttpServletRequest request, HttpServletResponse response,MxLoginBean loginBean, MxTmBase baseBean) {
        this.baseBean = baseBean;
        this.loginBean = loginBean;
        // The log is fetched only once per instance, from the SIM root directory of the base bean.
        if (log == null)
            log = MxTmLog.getDefaultLog(baseBean.getSIMRootDir());

        initialize(loginBean, RES_FILE);
    }
    
    /**
     * Populate the model with the data for the view of the patches installed in an specific system.
     *  
     * @param patchConfigFile the XML file representation of the mapping between the patch and advisory.
     * @param model the table model to populate.
     * @param node the name of the node with the information.
     * @return if the populate was 'ok' or 'nok'.
     */
    public boolean refreshViewPatchStatusTableModel(MxTmConfigFiles patchConfigFile, MxTmTableModel model, String node) {
        //populate table with the "view patches installed" for an specified node       
         
        String[] col_names = {getResourceString("TBL_COL_PATCH_ADVISORY"), getResourceString("TBL_COL_PATCH_DESCRIPTION"), getResourceString("TBL_COL_PATCH_STATUS") };
        // Flat cell list: each patch appends exactly three cells (advisory link, description,
        // status), in the order of col_names.
        List rows = new ArrayList();
        List advisories = new ArrayList();
        // Null covers both a node with no entitlement data and a parse failure; either way the
        // method returns false and does not refresh the model.
        MxTmPatchInformation[] patches = getPatchesByNode(node);
        
        if(patches!=null && patches.length!=0) {
            
            // Replaces the empty descriptions set during parsing with bulletin titles and URLs
            // wherever the database has a matching ID; the array is non-empty here, which the IN
            // list built there requires.
            getDescriptionFromRadia(patches);
                        
            for(int i=0; i<patches.length; i++) {
                // Vulnerability details for this ID from the configuration file; they replace the
                // description only in the single-match case tested below.
                MxTmVulnerabilityEx[] vul = patchConfigFile.getVulDetailByAdvisory(patches[i].getId());
                
                // IDs containing MS-KB get the MSKB link type plus the bulletin URL filled in by
                // getDescriptionFromRadia; every other ID gets the advisory link type and a null
                // URL.
                rows.add(patchConfigFile.fillAdvisoryLink(patches[i].getId() != null && patches[i].getId().indexOf("MS-KB") >= 0 ? MxTmConfigFiles.LINK_TYPE_MSKB : MxTmConfigFiles.LINK_TYPE_ADVISORY, patches[i].getId(), patches[i].getId() != null && patches[i].getId().indexOf("MS-KB") >= 0? patches[i].getUrl():null));
                
                // The vulnerability name is used only when exactly one detail came back with both
                // an advisory and a name. With zero or two matches, for example, the bulletin
                // title is shown instead, or the empty string set while parsing if the database
                // had no row for the ID.
                if(vul==null || vul.length!=1 || vul[0]==null || vul[0].getAdvisory()==null || vul[0].getName()==null)                    
                    rows.add(patches[i].getDescription());
                else
                    rows.add(vul[0].getName());
                // Status text built while parsing: the operation type, a spaced dash, then the
                // status text; it stays null if the patch had no status element.
                rows.add(patches[i].getStatus());
            }
        } else {
            // No patches for the node: the model keeps whatever it showed before.
            return false;
        }
        model.refresh(col_names, rows);
        return true;
    }
    
    /**
     * Populate the table model with the patches installed by node. the assignatures/mapping/reference are 
     * taken by the XML file parameter 'patchConfiguration'
     *  
     * @param patchConfiguration the XML file representation of the mapping between the patch and advisory.
     * @param model the table model to populate.
     * @return if the populate was 'ok' or 'nok'.
     */
    public boolean refreshPatchStatusBySystem(MxTmConfigFiles patchConfiguration, MxTmTableModel model) {
        //each row holds: target name, last patch scan, installed #, not installed #, other #, total
        List rows = new ArrayList();
    
        //creating the array of names of table columns in array of Strings, where each element represents the name of one column
        String[] col_names = {getResourceString("TBL_COL_PATCH_SYSTEM"), getResourceString("TBL_COL_PATCH_LAST_PATCH_SCAN"), 
                                getResourceString("TBL_COL_PATCH_INSTALLED"), getResourceString("TBL_COL_PATCH_NOT_INSTALLED"), 
                                getResourceString("TBL_COL_PATCH_OTHER"), getResourceString("TBL_COL_PATCH_TOTAL") };
      
        java.sql.Connection connDatabase = null;
        try {
            // Credentials are read on each call; if any of the three is missing the method returns
            // false before it tries to connect.
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            if (dburl == null || dbusr == null || dbpwd == null)
                return false;
            
            // A fresh connection is opened for each call through DriverManager and closed after
            // all rows are read.
            connDatabase = java.sql.DriverManager.getConnection(dburl, dbusr, dbpwd);
            java.sql.Statement stmSystems = connDatabase.createStatement();

            // Joins each device's product rows and release rows (domain PATCHMGR, classes PRODUCT
            // and RELEASE, code 0) to the release, service pack, patch and bulletin tables, then
            // to the device's PATCH rows for those patches. The WHERE clause keeps patches whose
            // superseded flag is not Y (a NULL flag fails that test as well), drops patch rows
            // with code 2 but keeps NULL codes, and needs a non-empty otype on both product and
            // service pack; {fn LENGTH} is the JDBC escape for string length.
            String sqlQuerySystemCount = "SELECT dbo.nvd_de2pr.nvd_zobjdev AS System, " +

                    "MAX(dbo.nvd_de2pa.nvd_zobjdate) AS LastPatchScan, " +

                    "SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                    "        WHEN 0 THEN 1 " +
                    "        ELSE 0 END)       AS Installed, " +

                    "SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                    "        WHEN 8 THEN 1 " +
                    "        ELSE 0 END)       AS NotInstalled, " +

                    "SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                    "        WHEN 0 THEN 0 " +
                    "        WHEN 8 THEN 0 " +
                    "        ELSE 1 END)       AS Other, " +
                    
                    "SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                    "        WHEN 0 THEN 1 " +
                    "        ELSE 1 END)       AS Total " +

                  "FROM dbo.nvd_de2pr " +
                  "   INNER JOIN dbo.nvd_product " +
                  "   ON dbo.nvd_product.nvd_zobjname = dbo.nvd_de2pr.nvd_zobjname " +
                  "   AND dbo.nvd_de2pr.nvd_zobjdomn = 'PATCHMGR' " +
                  "\tAND dbo.nvd_de2pr.nvd_zobjclas = 'PRODUCT' " +
                  "\tAND (dbo.nvd_de2pr.nvd_zobjrc = 0) " +
                  "        INNER JOIN dbo.nvd_de2re " +
                  "        ON  dbo.nvd_de2re.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2re.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2re.nvd_zobjclas = 'RELEASE' " +
                  "        AND (dbo.nvd_de2re.nvd_zobjrc = 0) " +
                  "        INNER JOIN dbo.nvd_release " +
                  "        ON dbo.nvd_release.nvd_product = dbo.nvd_de2pr.nvd_zobjname " +
                  "        AND dbo.nvd_de2re.nvd_zobjname = dbo.nvd_release.nvd_zobjname " +
                  "       INNER JOIN dbo.nvd_sp " +
                  "        ON dbo.nvd_release.nvd_sp = dbo.nvd_sp.nvd_zobjname " +
                  "        INNER JOIN dbo.nvd_patch " +
                  "        ON dbo.nvd_de2re.nvd_zobjname = dbo.nvd_patch.nvd_release " +
                  "        INNER JOIN dbo.nvd_bulletin " +
                  "        ON dbo.nvd_bulletin.nvd_zobjname = dbo.nvd_patch.nvd_bulletin " +
                  "        INNER JOIN dbo.nvd_de2pa " +
                  "        ON  dbo.nvd_de2pa.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2pa.nvd_zobjname = dbo.nvd_patch.nvd_zobjname " +
                  "        AND dbo.nvd_de2pa.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2pa.nvd_zobjclas = 'PATCH' " +
                  "WHERE dbo.nvd_patch.nvd_superced != 'Y' AND " + 
                  "\t(dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != 2) AND " + 
                  "\t( {fn LENGTH(dbo.nvd_product.nvd_otype)} > 0 AND {fn LENGTH(dbo.nvd_sp.nvd_otype)} > 0 ) " + 
                  "GROUP BY dbo.nvd_de2pr.nvd_zobjdev " +
                  "ORDER BY dbo.nvd_de2pr.nvd_zobjdev";

            // The full SQL text is logged at level 3 before it runs, so the exact query can be
            // read back from the log.
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchStatus,getPatchStatusBySystem", "Query: " + sqlQuerySystemCount);
            java.sql.ResultSet rsltSystemCount = stmSystems.executeQuery(sqlQuerySystemCount);

            String systemName = "";
            // Each device group yields six cells in column order: system name, formatted last scan
            // date, then the installed, not installed, other and total counts.
            while (rsltSystemCount.next()) {
                // The device name is kept because each of the four count links below needs it as
                // the link target.
                systemName = rsltSystemCount.getString("System");
                rows.add(systemName);

                //last patch scan with formating
                rows.add(getDateString(rsltSystemCount.getString("LastPatchScan")));

                //count of installed
                int installed = rsltSystemCount.getInt("Installed");
                // Installed adds 1 for code 0, NotInstalled for code 8, and Other for any other
                // value including NULL, because a simple CASE never matches NULL; codes 0, 0, 8
                // and 5 on one device give 2, 1 and 1. A non-zero count becomes a link carrying
                // the device name and code 0, which refreshViewPatchesOfTargetTableModel reads as
                // INSTALLED; a zero count stays plain text.
                if(installed > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchesOfTargetLink(systemName , INSTALLED, installed + ""));
                else
                    rows.add(installed + "");

                //count of not installed
                int notInstalled = rsltSystemCount.getInt("NotInstalled");
                // Code 1 in the link is NOT_INSTALLED, which the drill-down turns into a filter on
                // result code 8.
                if(notInstalled > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchesOfTargetLink(systemName , NOT_INSTALLED, notInstalled + ""));
                else
                    rows.add(notInstalled + "");

                //count of other
                int other = rsltSystemCount.getInt("Other");
                // Code 2 is OTHER, which the drill-down turns into a filter for result codes that
                // are neither 0 nor 8.
                if(other > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchesOfTargetLink(systemName , OTHER, other + ""));
                else
                    rows.add(other + "");
                
                //total, the link shows the sum of the three counts
                int total = rsltSystemCount.getInt("Total");
                // Total adds 1 for each grouped row whatever its code, so codes 0, 0, 8 and 5 give
                // 4. That is also the sum of the three counts, because each row falls into exactly
                // one of them, and the sum is the number shown. Code 3 asks the drill-down for no
                // status filter.
                if(total > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchesOfTargetLink(systemName , TOTAL, (installed + notInstalled + other) + ""));
                else
                    rows.add(total + "");
            }

            stmSystems.close();
            connDatabase.close();

        } catch(java.sql.SQLException ex) {
            // A failed connection or query is logged at level 2, and the model is left unchanged.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus,getPatchStatusBySystem", ex.toString());
            return false;
        } finally {
            MxTmBase.closeQuietly(connDatabase);
        }

        //calling the method to load up all patches data in an model and to manipulate them
        model.refresh(col_names, rows);
        return true;
    }
    
    /**
     * Populate the model with the data for the view of the status of the patches. this methid relays on another 
     * version of populate.
     * 
     * @param patchConfiguration the XML file representation of the mapping between the patch and advisory.
     * @param model the table model to populate.
     * @return if the populate was 'ok' or 'nok'.
     * 
     * @see MxTmViewPatchStatus#refreshPatchStatusByPatch2(MxTmConfigFiles, MxTmTableModel, String)
     */
    public boolean refreshPatchStatusByPatch(MxTmConfigFiles patchConfiguration, MxTmTableModel model) {
        // A null vendor skips both the configuration lookup and the vendor filter, so advisories
        // of every vendor are counted.
        return refreshPatchStatusByPatch2(patchConfiguration, model, null);
    }
    
    /**
     * Populate the model with the status counts of the patches per advisory.
     * The patches can be filtered by vendor; if vendor is null all the vendors are used.
     * 
     * @param patchConfiguration XML configuration file
     * @param model TableModel Object
     * @param vendor String
     * @return true if the prepare data and instruction send to the model went fine or false for the opposite. 
     */    
    public boolean refreshPatchStatusByPatch2(MxTmConfigFiles patchConfiguration, MxTmTableModel model, String vendor) {
        //each row holds: advisory, description, installed #, not installed #, other #, total
        List rows = new ArrayList();
        
        //creating the array of names of table columns in array of Strings, where each element represents the name of one column
        String[] col_names ={getResourceString("TBL_COL_PATCH_ADVISORY"), getResourceString("TBL_COL_PATCH_DESCRIPTION"), getResourceString("TBL_COL_PATCH_INSTALLED"), 
                                getResourceString("TBL_COL_PATCH_NOT_INSTALLED"), getResourceString("TBL_COL_PATCH_OTHER"), getResourceString("TBL_COL_PATCH_TOTAL") };

        java.sql.Connection connDatabase = null;
        try {
            // Missing credentials return false before any connection or configuration lookup is
            // made.
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            if (dburl == null || dbusr == null || dbpwd == null)
                return false;
            
            connDatabase = java.sql.DriverManager.getConnection(dburl, dbusr, dbpwd);

            String vendorDescr = null;
            // The path is built from the SIM root with backslash separators and points at
            // acquirepatch.xml in the portal's VPM config folder. The helper gets the vendor
            // together with the literal names source, description and map, and its result is the
            // text matched against the bulletin vendor; a lookup failure arrives as
            // MxTmXMLHelperException, caught below.
            if (vendor != null)
                vendorDescr = MxTmXMLHelper.getParameter(baseBean.getSIMRootDir() + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config" + "\\" +
                        VIEW_REPOSITORY_PATCH_CONFIG, "source", false, "description", vendor, 
                        "map");
            
            java.sql.Statement stmCounts = connDatabase.createStatement();

            // One row per bulletin name, title and URL, with the same four counts as the
            // per-system query: Installed for code 0, NotInstalled for 8, Other for anything else
            // including NULL, and Total for every row. The joins and the base WHERE clause match
            // the per-system query, with the NOLOCK table hint on each table. The text ends before
            // GROUP BY so the optional vendor filter can still be appended.
            String sqlQueryCount = "SELECT DISTINCT dbo.nvd_bulletin.nvd_name AS Advisory, " +

                "       dbo.nvd_bulletin.nvd_url AS URL, " +
                "      dbo.nvd_bulletin.nvd_title AS Description, " +
                "       SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                "            WHEN 0 THEN 1 " +
                "            ELSE 0 END)                 AS Installed, " +
                "       SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                "            WHEN 8 THEN 1 " +
                "            ELSE 0 END)                 AS NotInstalled, " +
                "       SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                "            WHEN 0 THEN 0 " +
                "            WHEN 8 THEN 0 " +
                "            ELSE 1 END)                 AS Other, " +
                "       SUM(CASE dbo.nvd_de2pa.nvd_zobjrc " +
                  "          WHEN 0 THEN 1" +
                  "           ELSE 1 END)                   AS Total " +
                  "FROM dbo.nvd_de2pr with (NOLOCK) " +
                  "      INNER JOIN dbo.nvd_product with (NOLOCK) " +
                  "        ON dbo.nvd_product.nvd_zobjname = dbo.nvd_de2pr.nvd_zobjname " +
                  "\t     AND dbo.nvd_de2pr.nvd_zobjdomn = 'PATCHMGR' " +
                  "\t     AND dbo.nvd_de2pr.nvd_zobjclas = 'PRODUCT' " +
                  "        AND (dbo.nvd_de2pr.nvd_zobjrc = 0) " +
                  "      INNER JOIN dbo.nvd_de2re with (NOLOCK) " +
                  "        ON  dbo.nvd_de2re.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2re.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2re.nvd_zobjclas = 'RELEASE' " +
                  "        AND (dbo.nvd_de2re.nvd_zobjrc = 0) " +
                  "      INNER JOIN dbo.nvd_release with (NOLOCK) " +
                  "        ON dbo.nvd_release.nvd_product = dbo.nvd_de2pr.nvd_zobjname " +
                  "        AND dbo.nvd_de2re.nvd_zobjname = dbo.nvd_release.nvd_zobjname " +
                  "      INNER JOIN dbo.nvd_sp with (NOLOCK) " +
                  "        ON dbo.nvd_release.nvd_sp = dbo.nvd_sp.nvd_zobjname " +
                  "      INNER JOIN dbo.nvd_patch with (NOLOCK) " +
                  "        ON dbo.nvd_de2re.nvd_zobjname = dbo.nvd_patch.nvd_release " +
                  "      INNER JOIN dbo.nvd_bulletin with (NOLOCK) " +
                  "        ON dbo.nvd_bulletin.nvd_zobjname = dbo.nvd_patch.nvd_bulletin " +
                  "      INNER JOIN dbo.nvd_de2pa with (NOLOCK) " +
                  "        ON  dbo.nvd_de2pa.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2pa.nvd_zobjname = dbo.nvd_patch.nvd_zobjname " + 
                  "         AND dbo.nvd_de2pa.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2pa.nvd_zobjclas = 'PATCH' " +
                  "WHERE dbo.nvd_patch.nvd_superced != 'Y' AND " + 
                  "\t(dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != 2) AND  " + 
                  "\t( {fn LENGTH(dbo.nvd_product.nvd_otype)} > 0 AND {fn LENGTH(dbo.nvd_sp.nvd_otype)} > 0 ) ";

            // The vendor filter is appended only for a real vendor name. The looked-up text, with
            // its quotes doubled, may appear anywhere in the bulletin vendor, because LIKE with a
            // percent sign on both sides is a substring match.
            if (vendor != null && !vendor.equals(ALL_PATCHES))
                sqlQueryCount += " AND nvd_bulletin.nvd_vendor LIKE '%" + escapeSql(vendorDescr) + "%' ";
            
            // GROUP BY and ORDER BY are appended last, after any optional filter; advisories are
            // listed in descending name order.
            sqlQueryCount += "GROUP BY dbo.nvd_bulletin.nvd_name, " + 
                  "\tdbo.nvd_bulletin.nvd_title, " + 
                  "   dbo.nvd_bulletin.nvd_url " +
                  "ORDER BY Advisory desc";

            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchStatus,refreshPatchStatusByPatch2", "Query: " + sqlQueryCount);
            java.sql.ResultSet rsltCounts = stmCounts.executeQuery(sqlQueryCount);

            String advisory = "";
            // Each group adds six cells: advisory link, title, then the three counts and the
            // total. For MS-KB names the link also gets the URL; reading it as Url works although
            // the alias is URL, because JDBC column labels are matched without regard to case.
            while (rsltCounts.next()) {
                //patch ID
                advisory = rsltCounts.getString("Advisory");

                //patch ID formated to refer to it's advisory
                rows.add(patchConfiguration.fillAdvisoryLink(advisory != null && advisory.indexOf("MS-KB") >= 0 ? MxTmConfigFiles.LINK_TYPE_MSKB : MxTmConfigFiles.LINK_TYPE_ADVISORY, advisory, advisory != null && advisory.indexOf("MS-KB") >= 0? rsltCounts.getString("Url"):null));

                //patch description
                rows.add(rsltCounts.getString("Description"));

                //count of installed
                int installed = rsltCounts.getInt("Installed");
                // Non-zero counts link to the per-machine view of this advisory with codes 0 to 3,
                // the same codes used by the per-system table; a zero count is plain text.
                if(installed > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchStatusByMachineLink(advisory , INSTALLED, installed + ""));
                else
                    rows.add(installed + "");

                //count of not installed
                int notInstalled = rsltCounts.getInt("NotInstalled");
                if(notInstalled > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchStatusByMachineLink(advisory , NOT_INSTALLED, notInstalled + ""));
                else
                    rows.add(notInstalled + "");

                //count of other
                int other = rsltCounts.getInt("Other");
                if(other > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchStatusByMachineLink(advisory , OTHER, other + ""));
                else
                    rows.add(other + "");

                //total, the link shows the sum of the three counts
                int total = rsltCounts.getInt("Total");
                // As in the per-system table, the total link shows installed plus not installed
                // plus other, which equals Total because each row lands in exactly one of those
                // counts.
                if(total > 0)
                    rows.add(MxTmConfigFiles.fillViewPatchStatusByMachineLink(advisory, TOTAL, (installed + notInstalled + other) + ""));
                else
                    rows.add(total + "");   
            }

            stmCounts.close();
            connDatabase.close();

        } catch(java.sql.SQLException ex) {
            // Database errors and configuration lookup errors both end with false and an unchanged
            // model; the lookup error also logs its stack trace text.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus,refreshPatchStatusByPatch2", ex.toString());
            return false;
        } catch (MxTmXMLHelperException e) {
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus,refreshPatchStatusByPatch2", e.toString());
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus,refreshPatchStatusByPatch2", e.getStackTraceString());
            return false;
        } finally {
            MxTmBase.closeQuietly(connDatabase);
        }

        //calling the method to load up all patches data in an model and to manipulate them
        model.refresh(col_names, rows);
        return true;
    }
    
    /**
     * Populate the table model with the patches that match the requierements passed by parameters.
     *  
     * @param patchConfiguration the XML file representation of the mapping between the patch and advisory.
     * @param model the table model to populate.
     * @param sysName system name filter.
     * @param patchID advisory filter.
     * @param status patch status filter.
     * @return if the populate was 'ok' or 'nok'.
     */
    public boolean refreshPatchStatusBySearch(MxTmConfigFiles patchConfiguration, MxTmTableModel model,
            String sysName, String patchID, String status) {
        //each row holds 5 values
        List rows = new ArrayList();
        
        //creating the array of names of table columns in array of Strings, where each element represents the name of one column
        String[] col_names ={getResourceString("TBL_COL_PATCH_SYSTEM"), getResourceString("TBL_COL_PATCH_ADVISORY"), 
                                getResourceString("TBL_COL_PATCH_DESCRIPTION"), getResourceString("TBL_COL_PATCH_STATUS"), 
                                getResourceString("TBL_COL_LAST_PATCH_VALIDATION") };
        
        java.sql.Connection connDatabase = null;
        try {
            // Missing credentials return false before any query is built.
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            if (dburl == null || dbusr == null || dbpwd == null)
                return false;
            
            connDatabase = java.sql.DriverManager.getConnection(dburl, dbusr, dbpwd);

            java.sql.Statement stmt = connDatabase.createStatement();

            // Lists one row per device and bulletin with the device's raw result code and
            // validation date, joined and filtered like the count queries. The LEFT JOIN to the
            // patch signature table keeps patches that have no signature but adds no selected
            // column.
            String query = "SELECT " + 
                  "   dbo.nvd_de2pr.nvd_zobjdev AS System, " + 
                  "\tdbo.nvd_bulletin.nvd_name AS Advisory, " + 
                  "\tdbo.nvd_bulletin.nvd_url AS Url, " + 
                  "\tdbo.nvd_bulletin.nvd_title AS Description, " + 
                  "\tdbo.nvd_de2pa.nvd_zobjrc as PatchStatus, " + 
                  "   dbo.nvd_de2pa.nvd_zobjdate AS LastPatchValidation " + 
                  "FROM dbo.nvd_de2pr with (NOLOCK) " +
                  "      INNER JOIN dbo.nvd_product with (NOLOCK) " +
                  "        ON dbo.nvd_product.nvd_zobjname = dbo.nvd_de2pr.nvd_zobjname " +
                  "\tAND dbo.nvd_de2pr.nvd_zobjdomn = 'PATCHMGR' " +
                  "\tAND dbo.nvd_de2pr.nvd_zobjclas = 'PRODUCT' " +
                  "\tAND (dbo.nvd_de2pr.nvd_zobjrc = 0) " +
                  "      INNER JOIN dbo.nvd_de2re with (NOLOCK) " +
                  "        ON  dbo.nvd_de2re.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2re.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2re.nvd_zobjclas = 'RELEASE' " +
                  "        AND (dbo.nvd_de2re.nvd_zobjrc = 0) " +
                  "      INNER JOIN dbo.nvd_release with (NOLOCK) " +
                  "        ON dbo.nvd_release.nvd_product = dbo.nvd_de2pr.nvd_zobjname " +
                  "        AND dbo.nvd_de2re.nvd_zobjname = dbo.nvd_release.nvd_zobjname " +
                  "      INNER JOIN dbo.nvd_sp with (NOLOCK) " +
                  "        ON dbo.nvd_release.nvd_sp           = dbo.nvd_sp.nvd_zobjname " +
                  "      INNER JOIN dbo.nvd_patch with (NOLOCK) " +
                  "        ON dbo.nvd_de2re.nvd_zobjname     = dbo.nvd_patch.nvd_release " +
                  "      INNER JOIN dbo.nvd_bulletin with (NOLOCK) " +
                  "        ON dbo.nvd_bulletin.nvd_zobjname    = dbo.nvd_patch.nvd_bulletin " +
                  "      INNER JOIN dbo.nvd_de2pa with (NOLOCK) " +
                  "        ON  dbo.nvd_de2pa.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                  "        AND dbo.nvd_de2pa.nvd_zobjname = dbo.nvd_patch.nvd_zobjname " +
                  "        AND dbo.nvd_de2pa.nvd_zobjdomn = 'PATCHMGR' " +
                  "        AND dbo.nvd_de2pa.nvd_zobjclas = 'PATCH' " +
                  "       LEFT JOIN dbo.nvd_patchsig with (NOLOCK) " +
                  "        ON dbo.nvd_patchsig.nvd_zobjname     = dbo.nvd_patch.nvd_patchsig " +
                  "WHERE dbo.nvd_patch.nvd_superced != 'Y' AND " + 
                  "\t(dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != 2) AND " + 
                  "\t( {fn LENGTH(dbo.nvd_product.nvd_otype)} > 0 AND {fn LENGTH(dbo.nvd_sp.nvd_otype)} > 0 ) ";

            // A null or empty system name adds no system filter. Otherwise the name is upper-cased
            // and quote-escaped and must equal the device name exactly, because the IN list holds
            // a single value.
            if (sysName != null && !sysName.equals(""))
                query += " AND ((dbo.nvd_de2pr.nvd_zobjdev in ('" + escapeSql(sysName.toUpperCase()) + "'))) ";
            // The advisory filter compares the upper-cased ID with the bulletin's object name, not
            // with its display name.
            if (patchID != null && !patchID.equals(""))
                query += " AND ( dbo.nvd_bulletin.nvd_zobjname = '" + escapeSql(patchID.toUpperCase()) + "' ) ";
            // Status arrives as a localized label, not as a code: it is compared with the same
            // resource strings used for the column headers. The all label, an empty or null value,
            // or a label matching none of the three adds no status filter.
            if (status != null && !status.equals("") && !status.equals(getResourceString("TBL_COL_PATCH_ALL"))) { 
                // Installed maps to code 0, not installed to 8, and other to any code besides
                // those two, NULL included.
                if (status.equals(getResourceString("TBL_COL_PATCH_INSTALLED")))
                    query += " AND (nvd_de2pa.nvd_zobjrc = 0) ";
                else if (status.equals(getResourceString("TBL_COL_PATCH_NOT_INSTALLED")))
                    query += " AND (nvd_de2pa.nvd_zobjrc = 8) ";
                else if (status.equals(getResourceString("TBL_COL_PATCH_OTHER")))
                    query += " AND (nvd_de2pa.nvd_zobjrc IS NULL OR nvd_de2pa.nvd_zobjrc != 8 and nvd_de2pa.nvd_zobjrc != 0) ";
            }

            // Grouping on every selected column collapses identical rows from the joins into one;
            // results are ordered by device name.
            query = query + "GROUP BY dbo.nvd_de2pr.nvd_zobjdev,  " +
                  "\tdbo.nvd_bulletin.nvd_name, " + 
                  "\tdbo.nvd_bulletin.nvd_title, " + 
                  "\tdbo.nvd_de2pa.nvd_zobjrc, " + 
                  "\tdbo.nvd_de2pa.nvd_zobjdate, " + 
                  "   dbo.nvd_bulletin.nvd_url " +
                  "ORDER BY dbo.nvd_de2pr.nvd_zobjdev asc";

            log.addMessage(MxTmLog.LOG_LEVEL_INFO , "MxTmViewPatchStatus,refreshPatchStatusBySearch", "Query: " + query);
            java.sql.ResultSet rslt = stmt.executeQuery(query);

            // Each row adds five cells in the order of col_names: system, advisory link, title,
            // status label and validation date.
            while (rslt.next()) {
                //machine's name
                rows.add(rslt.getString("System"));

                //patch ID
                String advisory = rslt.getString("Advisory"); 
                // IDs containing MS-KB use the MS-KB link type together with the row's URL; all
                // others use the advisory link type with no URL.
                rows.add(patchConfiguration.fillAdvisoryLink(advisory != null && advisory.indexOf("MS-KB") >= 0 ? MxTmConfigFiles.LINK_TYPE_MSKB : MxTmConfigFiles.LINK_TYPE_ADVISORY, advisory, advisory != null && advisory.indexOf("MS-KB") >= 0? rslt.getString("Url"):null));

                //description
                String description = rslt.getString("Description");
                rows.add(description);

                //patch status, needs pre-formating
                int resultCode = rslt.getInt("PatchStatus");
                // The numeric result code is shown as a label: 0 as installed, 8 as not installed,
                // anything else, NULL included, as other.
                if( resultCode == 0 && !rslt.wasNull()) {
                    rows.add(getResourceString("TBL_COL_PATCH_INSTALLED"));
                } else if (resultCode == 8) {
                    rows.add(getResourceString("TBL_COL_PATCH_NOT_INSTALLED"));
                } else {
                    rows.add(getResourceString("TBL_COL_PATCH_OTHER"));
                }

                //last patch validation, needs pre-formating
                rows.add(getDateString(rslt.getString("LastPatchValidation")));
            }

            stmt.close();
            connDatabase.close();

        } catch(java.sql.SQLException ex) {
            // Errors are logged at level 2 and the method returns false without touching the
            // model.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING , "MxTmViewPatchStatus,refreshPatchStatusBySearch" , ex.toString());
            return false;
        } finally {
            MxTmBase.closeQuietly(connDatabase);
        }

        //calling the method to load up all patches data in an model and to manipulate them
        model.refresh(col_names, rows);
        
        return true;
    }
    
    /**
     * Fill the informaction of the description and URL for a patch depending on the RByte 
     * information (the repository)
     * 
     * @param patches array of patch information objects.
     */
    public void getDescriptionFromRadia(MxTmPatchInformation[] patches) {
        
        java.sql.Connection connDatabase = null;
        try 
        {
            
            // Missing credentials make the method return without doing anything, so the patches
            // keep the descriptions set while parsing.
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            if (dburl == null || dbusr == null || dbpwd == null)
                return;
            
            connDatabase = java.sql.DriverManager.getConnection(dburl, dbusr, dbpwd);
            java.sql.Statement stmt = connDatabase.createStatement();
            
            // Builds the IN list from the patch IDs, each quote-escaped. For IDs A and B the loop
            // produces an opening bracket with A and B quoted and comma-separated, and the closing
            // step adds the last quote and bracket. The array must hold at least one ID for the
            // list to be well formed.
            String idList = "";
            for (int i = 0; i < patches.length; i++) {
                if (idList.length() == 0)
                    idList += " ( '" + escapeSql(patches[i].getId());
                else
                    idList += "', '" + escapeSql(patches[i].getId());
            }
            idList += "') ";
            
            
            // Reads the name, title and URL of each listed bulletin without joins; IDs that have
            // no row in the bulletin table simply return nothing.
            String sqlQuery = " select" +
                " nvd_bulletin.nvd_zobjname Bulletin, " +
                "        nvd_bulletin.nvd_title Title, " +
                "       nvd_bulletin.nvd_url Url " +
                " from nvd_bulletin " +
                " where nvd_bulletin.nvd_zobjname in " + idList;

            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchStatus, getDescriptionFromRadia", "Query: " + sqlQuery);
            java.sql.ResultSet rslt = stmt.executeQuery(sqlQuery);

            String bulletin = "", title = "", url = "";
            // For each bulletin row, the first patch whose ID equals the bulletin name, ignoring
            // case and surrounding spaces, takes its title and URL. Patches without a matching row
            // keep their earlier values.
            while (rslt.next()) {
                bulletin = rslt.getString("Bulletin");
                title = rslt.getString("Title");
                url = rslt.getString("Url");

                for (int i = 0; i < patches.length; i++) {
                    if (patches[i].getId().trim().equalsIgnoreCase(bulletin.trim())) {
                        patches[i].setDescription(title);
                        patches[i].setUrl(url);
                        break;
                    }
                }
            }

            stmt.close();
            connDatabase.close();

        } catch(java.sql.SQLException ex) {
            // A query failure is only logged; the caller carries on with the descriptions it
            // already has.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getDescriptionFromRadia", ex.toString());
        } finally {
            MxTmBase.closeQuietly(connDatabase);
        }
    }
    
    /**
     * Provides a patch repository filter by node
     * @param nodeName System name for filtered
     * @return the patches found for the node, or null if there are none or on error.
     */
    public MxTmPatchInformation[] getPatchesByNode(String nodeName) {
        // Keyed by patch ID, so a later patch element with the same Id replaces the earlier one.
        // The returned array follows the map's iteration order, not document order.
        Map patchesHash = new HashMap();
        Document doc = null;

        try {
            new MxpiPEUtil();
            // Fetches the patch entitlement XML for the node as one string.
            String pelXml = MxpiPEUtil.PEgetPatchEntitlementList(nodeName);

            // Null or empty input returns null. Otherwise the first occurrence of the text UTF-8,
            // wherever it appears (for example in an encoding declaration), becomes iso-8859-1.
            // The parser then decodes the bytes from getBytes, which uses the platform default
            // charset, under that declared encoding.
            if(pelXml == null || pelXml.length() == 0)
                return null;
            else
                pelXml = pelXml.replaceFirst("UTF-8", "iso-8859-1");

            // Non-validating parser that drops comments. Ignorable whitespace is recognised only
            // against a DTD content model, so whitespace text nodes between elements may remain;
            // the name checks below skip them.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            factory.setIgnoringComments(true);
            factory.setIgnoringElementContentWhitespace(true);
            // external entities and DTDs are never loaded
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            ByteArrayInputStream pelStream = new ByteArrayInputStream(pelXml.getBytes());

            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(pelStream);

            org.w3c.dom.Element root = doc.getDocumentElement();
            String rootName = root.getNodeName();

            // The root element must be patchentitlementlist in any letter case; any other root is
            // rejected with null.
            if(!rootName.toLowerCase().equals(PEL_ROOT))
                return null;

            // is it a system tag
            NodeList patchedSystems = root.getChildNodes();
            // Walks the patchedsystem elements under the root. Their name attribute is never read,
            // so patches from every system element in the document are merged into one list.
            for(int idxPatchedSys = 0; idxPatchedSys < patchedSystems.getLength(); idxPatchedSys++) {
                Node patchedSystem = patchedSystems.item(idxPatchedSys);
                String patchedSystemName = patchedSystem.getNodeName();

                if(patchedSystemName.toLowerCase().equals(PEL_SYSTEM)) {
                    
                    NodeList patchNodes = patchedSystem.getChildNodes();

                    // process the patch tag
                    for (int idxPatches = 0; idxPatches < patchNodes.getLength(); idxPatches++) {
                        Node patchNode = patchNodes.item(idxPatches);
                        String patchNodeName = patchNode.getNodeName();

                        // Only patch elements that carry an attribute named exactly Id are used;
                        // patch elements without it are skipped entirely.
                        if (patchNodeName.toLowerCase().equals(PEL_PATCH)){
                            
                            // now get the attributes for this patch tag
                            NamedNodeMap patchAttributes = patchNode.getAttributes();

                            Node idAttribute = patchAttributes.getNamedItem(PEL_PATCH_ID);
                            
                            if (idAttribute != null) {

                                String patchID = idAttribute.getNodeValue();
                                
                                MxTmPatchInformation patch = new MxTmPatchInformation(patchID);
                                
                                // The description starts empty, so the node view has a value even
                                // when the bulletin lookup finds no match.
                                patch.setDescription("");
                                
                                NodeList operations = patchNode.getChildNodes();
                                // process the operation tag
                                for (int idxOperations = 0; idxOperations < operations.getLength(); idxOperations++) {
                                    Node operation = operations.item(idxOperations);
                                    String operationName = operation.getNodeName();
                                    
                                    // A patch is stored only once it has an operation element with
                                    // a Type attribute; a patch with no such operation never
                                    // reaches the map.
                                    if (operationName.toLowerCase().equals(PEL_OPERATION)){
                                        
                                        NamedNodeMap operationAttributes = operation.getAttributes();
                                    
                                        Node operationType = operationAttributes.getNamedItem(PEL_OPERATION_TYPE);
                                        
                                        if (operationType != null) {
                                            String type = operationType.getNodeValue();

                                            String status_msg = "";

                                            // The status text starts as the operation type
                                            // followed by a spaced dash, and the text of each
                                            // status element is appended. Type install with status
                                            // ok gives install - ok, and a second status element
                                            // is appended directly after the first, with no
                                            // separator.
                                            type = type + " - ";
                                            
                                            NodeList statusList = operation.getChildNodes();
                                            // append the text of each status tag to the status of the patch
                                            for (int idxStatus = 0; idxStatus < statusList.getLength(); idxStatus++) {
                                                Node status = statusList.item(idxStatus);
                                                String statusName = status.getNodeName();
                                                
                                                if (statusName.toLowerCase().equals(PEL_STATUS)) {
                                                    try {
                                                        // An empty status element adds the empty text.
                                                        status_msg = status.getTextContent();
                                                        type = type + status_msg;
                                                        // The status is reset after every append, so when a
                                                        // patch has several operations, the last one that
                                                        // has a status decides the patch status.
                                                        patch.setStatus(type);
                                                    } catch (DOMException ex) {
                                                        log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getPatchesByNode", ex.toString());
                                                    }
                                                }
                                            }

                                            // The same object is put again for each typed
                                            // operation, so the map still holds one entry per ID.
                                            patchesHash.put(patchID, patch);
                                            
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (ParserConfigurationException e) {
            // Parser setup, parse, I/O and any other failure are all logged at level 2 and return
            // null, the same result the caller gets when there is no data.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getPatchesByNode", e.toString());
            return null;
        } catch (SAXException e) {
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getPatchesByNode", e.toString());
            return null;
            
        } catch (java.io.IOException e) {
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getPatchesByNode", e.toString());
            return null;
        }catch (Exception e){
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchStatus, getPatchesByNode", e.toString());
            return null;
        }
        
        // An empty map also returns null, after a level 3 message.
        if (patchesHash.size() == 0) {
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchStatus, getPatchesByNode", "No patches found.");
            
            return null;
        } else {
            // Copies the map values into an array sized to the map, so its length is the number of
            // distinct patch IDs.
            int i = 0;
            MxTmPatchInformation[] patchesInfo = new MxTmPatchInformation[patchesHash.size()];
            for ( Iterator it = patchesHash.values().iterator(); it.hasNext(); )
                patchesInfo[i++] = (MxTmPatchInformation)it.next();
            
            return patchesInfo;
        }
    }

    /**
     * Provides information of a Target for a Patch by Target.
     * @param patchConfigurations XML file that has the equivalences between the patches and advisories
     * @param currentTableModel Table of selected Patches
     * @param targetName Target that it's selected to apply the filter in the table of patches by target
     * @param patchStatus 0 - Installed.
     *                    1 - Not Installed.
     *                    2 - Other.
     *                    3 - Status with any value
     * @return true if the model was refreshed, false on a database error.
     * @throws MxTmTableModelException if the database credentials are missing.
     */
    public boolean refreshViewPatchesOfTargetTableModel(MxTmConfigFiles patchConfigurations, 
                            MxTmTableModel currentTableModel, String targetName, String patchStatus) 
                            throws MxTmTableModelException 
    {
        // Flat cell list holding four cells per row in column order: advisory link, description,
        // status label and validation date.
        List data  = new ArrayList();
        String colNames[] = {getResourceString("TBL_COL_PATCH_ADVISORY"), getResourceString("TBL_COL_PATCH_DESCRIPTION"),     
                             getResourceString("TBL_COL_PATCH_STATUS"), getResourceString("TBL_COL_LAST_PATCH_VALIDATION")};
        java.sql.Connection connDatabase = null;
    
        try
        {   
            // Getting connection with the Radia database
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            // Unlike the summary methods, missing credentials throw here instead of returning
            // false.
            if (dburl == null || dbusr == null || dbpwd == null)
                throw new MxTmTableModelException("Database credentials information is missing (null).");
            
            connDatabase = java.sql.DriverManager.getConnection(dburl, dbusr, dbpwd);
          
            // Getting a statement from the Radia connection
            java.sql.Statement stmt  = connDatabase.createStatement();
 
            // Selects each patch of the target device with its bulletin, raw result code and
            // validation date, joined and filtered like the count queries. The target name is
            // quote-escaped and compared exactly, without the upper-casing used by the search.
            String query = "SELECT    dbo.nvd_bulletin.nvd_zobjname AS Advisory, " +
                           "\tdbo.nvd_bulletin.nvd_title AS Description, " +
                           "\tdbo.nvd_bulletin.nvd_url AS Url, " +
                           "\tdbo.nvd_de2pa.nvd_zobjrc as PatchStatus, "+
                           "   dbo.nvd_de2pa.nvd_zobjdate AS LastPatchValidation " +
                           "FROM dbo.nvd_de2pr with (NOLOCK) " +
                           "      INNER JOIN dbo.nvd_product with (NOLOCK) " +
                           "        ON dbo.nvd_product.nvd_zobjname = dbo.nvd_de2pr.nvd_zobjname " +
                           "\t     AND dbo.nvd_de2pr.nvd_zobjdomn = 'PATCHMGR' " +
                           "\t     AND dbo.nvd_de2pr.nvd_zobjclas = 'PRODUCT' " +
                           "\t     AND (dbo.nvd_de2pr.nvd_zobjrc = 0) " +
                           "      INNER JOIN dbo.nvd_de2re with (NOLOCK) " +
                           "        ON  dbo.nvd_de2re.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                           "        AND dbo.nvd_de2re.nvd_zobjdomn = 'PATCHMGR' " +
                           "        AND dbo.nvd_de2re.nvd_zobjclas = 'RELEASE' " +
                           "        AND (dbo.nvd_de2re.nvd_zobjrc = 0) " +
                           "      INNER JOIN dbo.nvd_release with (NOLOCK) " + 
                           "        ON dbo.nvd_release.nvd_product = dbo.nvd_de2pr.nvd_zobjname " +
                           "        AND dbo.nvd_de2re.nvd_zobjname = dbo.nvd_release.nvd_zobjname " +
                           "      INNER JOIN dbo.nvd_sp with (NOLOCK) " +
                           "        ON dbo.nvd_release.nvd_sp = dbo.nvd_sp.nvd_zobjname " +
                           "      INNER JOIN dbo.nvd_patch with (NOLOCK) " +
                           "        ON dbo.nvd_de2re.nvd_zobjname = dbo.nvd_patch.nvd_release " +
                           "      INNER JOIN dbo.nvd_bulletin with (NOLOCK) "+
                           "        ON dbo.nvd_bulletin.nvd_zobjname = dbo.nvd_patch.nvd_bulletin " +
                           "      INNER JOIN dbo.nvd_de2pa with (NOLOCK) " +
                           "        ON  dbo.nvd_de2pa.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " + 
                           "        AND dbo.nvd_de2pa.nvd_zobjname = dbo.nvd_patch.nvd_zobjname " + 
                           "        AND dbo.nvd_de2pa.nvd_zobjdomn = 'PATCHMGR' " +
                           "        AND dbo.nvd_de2pa.nvd_zobjclas = 'PATCH' " +
                           "WHERE dbo.nvd_patch.nvd_superced != 'Y' AND " +
                           "\t(dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != 2) AND " + 
                           "\t( {fn LENGTH(dbo.nvd_product.nvd_otype)} > 0 AND {fn LENGTH(dbo.nvd_sp.nvd_otype)} > 0 ) AND " +
                           "\t((dbo.nvd_de2pr.nvd_zobjdev in ('" + escapeSql(targetName) + "'))) ";

            // patchStatus must be one of the four codes. Code 0 filters on result code 0, 1 on
            // code 8, 2 on any code other than those two (NULL included, as in the
            // counts), and 3 adds no status filter. A null value throws NullPointerException at this
            // comparison.
            if ( patchStatus.equals(INSTALLED) )
               query += "AND dbo.nvd_de2pa.nvd_zobjrc = " + RADIA_COD_INSTALLED + " ";

            else if ( patchStatus.equals(NOT_INSTALLED) )
               query += "AND dbo.nvd_de2pa.nvd_zobjrc = " + RADIA_COD_NOT_INSTALLED + " ";
               
            else if ( patchStatus.equals(OTHER) )    
               query += "AND (dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != " + RADIA_COD_INSTALLED +
                        " and dbo.nvd_de2pa.nvd_zobjrc != " + RADIA_COD_NOT_INSTALLED +") ";
           
            else if( patchStatus.equals(TOTAL) ) {                
            }
                
            // Grouping on every selected column removes identical rows; results are ordered by
            // bulletin object name.
            query += "GROUP BY dbo.nvd_bulletin.nvd_zobjname, " + 
                     "\tdbo.nvd_bulletin.nvd_title, " + 
                     "   dbo.nvd_de2pa.nvd_zobjrc, "+ 
                     "  dbo.nvd_de2pa.nvd_zobjdate, " +
                     "   dbo.nvd_bulletin.nvd_url " +
                     "ORDER BY dbo.nvd_bulletin.nvd_zobjname";
            
            // Log entries from this method carry the tag MxTmViewPatchRepository,
            // refreshViewStatusPatchTableModel.
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchRepository, refreshViewStatusPatchTableModel", query);
            
            // Ejecuting the statement and getting the results are saved in the resultset
            java.sql.ResultSet rslt = stmt.executeQuery(query);  
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchRepository, refreshViewStatusPatchTableModel", "Fetching data from resultset rslt ...");
           
            // Reading all rows from the resultset and storing the information in an vector
            while ( rslt.next() ) {
               //   a) Column "Advisory"
              String advisory = rslt.getString("Advisory");
              // MS-KB bulletins get the MS-KB link type and their URL; others get the advisory
              // link type and no URL.
              data.add(patchConfigurations.fillAdvisoryLink(advisory != null && advisory.indexOf("MS-KB") >= 0 ? MxTmConfigFiles.LINK_TYPE_MSKB : MxTmConfigFiles.LINK_TYPE_ADVISORY, advisory, advisory != null && advisory.indexOf("MS-KB") >= 0? rslt.getString("Url"):null));

              //   b) Column "Description"
               data.add(rslt.getString("Description"));
               
               //   c) Column "Patch status"
               if ( patchStatus.equals(INSTALLED) )
                  data.add(getResourceString("TBL_COL_PATCH_INSTALLED"));

               else if ( patchStatus.equals(NOT_INSTALLED) )
                  data.add(getResourceString("TBL_COL_PATCH_NOT_INSTALLED"));

               else if ( patchStatus.equals(OTHER) )               
                  data.add(getResourceString("TBL_COL_PATCH_OTHER"));
               
               else if ( patchStatus.equals(TOTAL) ) {
                  // With code 3 there is no status filter, so the label comes from the row's own
                  // result code, compared in text form with 0 and 8. In the other three branches
                  // the filter has already fixed the code, so the label follows patchStatus
                  // directly.
                  if (RADIA_COD_INSTALLED.equals(rslt.getString("PatchStatus")))
                     data.add(getResourceString("TBL_COL_PATCH_INSTALLED"));
                 
                  else if (RADIA_COD_NOT_INSTALLED.equals(rslt.getString("PatchStatus")))
                     data.add(getResourceString("TBL_COL_PATCH_NOT_INSTALLED"));
                 
                  else
                     data.add(getResourceString("TBL_COL_PATCH_OTHER"));
               }    
                 
               //   d) Column "Last patch validation", needs pre-formating
               data.add(getDateString(rslt.getString("LastPatchValidation")));
            }
            
            stmt.close();
            connDatabase.close();
         } 
         catch(java.sql.SQLException sqlException){
            // Collects the exception's stack frames, one per line, to log after its message; 2048
            // is only the buffer's starting capacity.
            StringBuffer stackTrace = null;
            try {
               stackTrace = new StringBuffer(2048);
               
               // trying to print a stack trace...
               StackTraceElement[] stacks = sqlException.getStackTrace();
               for (int i = 0 ; i < stacks.length ; i++) {
                  stackTrace.append(stacks[i].toString());
                  stackTrace.append("\n");
               }
            } catch (Throwable e) {
               
            }
            // Both the message and the collected frames are logged at level 2, then false is
            // returned with the model unchanged.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRepository, refreshViewStatusPatchTableModel", sqlException.toString());
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRepository, refreshViewStatusPatchTableModel", stackTrace.toString());

            return false;
         }
         finally {
            MxTmBase.closeQuietly(connDatabase);
         }

        currentTableModel.refresh(colNames, data);
        return true;
    }
    
    /**
     * Provides information of a System for a specific Patch by targets
     * @param patchConfigurations XML file that has the equivalences between the patches and advisories
     * @param currentTableModel Table of targets
     * @param bullID Bulletin ID, patch that it's invoking the filter
     * @param patchStatus 0 - Installed
     *                    1 - Uninstalled
     *                    2 - Other
     *                    3 - Status with any value
     * @return true if the Model was refresh sucessfully and false if not
     * @throws MxTmTableModelException if the database credentials are missing.
     */
    public boolean refreshViewTargetsOfPatchTableModel(MxTmConfigFiles patchConfigurations, 
                                MxTmTableModel currentTableModel, String bullID, String patchStatus) 
                                throws MxTmTableModelException
    {
        // Five cells per row, in the order of colNames: system, advisory link, title, status label
        // and validation date.
        List data = new ArrayList();
        String colNames[] = {getResourceString("TBL_COL_PATCH_SYSTEM"), getResourceString("TBL_COL_PATCH_ADVISORY"), 
                             getResourceString("TBL_COL_PATCH_DESCRIPTION"),    getResourceString("TBL_COL_PATCH_STATUS"), 
                             getResourceString("TBL_COL_LAST_PATCH_VALIDATION") };
   
        java.sql.Connection connDatabase = null;
    
        try
        {   
            // Getting connection with the Radia database
            String dburl = baseBean.getDBURL();
            String dbusr = baseBean.getDBUsername();
            String dbpwd = baseBean.getDBPassword();
            
            // Missing credentials throw, as in the per-target drill-down.
            if (dburl == null || dbusr == null || dbpwd == null)
                throw new MxTmTableModelException("Database credentials information is missing (null).");
            
            connDatabase = java.sql.DriverManager.getConnection(dburl,dbusr,dbpwd);
       
            // Getting a statement from the Radia connection
            java.sql.Statement stmt  = connDatabase.createStatement();
 
            // Selects every device that has the given bulletin, matched on its object name with
            // quotes escaped, together with its raw result code and validation date; the joins and
            // base filters are the same as in the count queries.
            String query = "SELECT    dbo.nvd_de2pr.nvd_zobjdev AS System, " +
                           "   dbo.nvd_bulletin.nvd_zobjname AS Advisory, " +
                           "   dbo.nvd_bulletin.nvd_title AS Description, " +
                           "   dbo.nvd_bulletin.nvd_url AS Url, " +
                           "   dbo.nvd_de2pa.nvd_zobjrc as PatchStatus, "+
                           "   dbo.nvd_de2pa.nvd_zobjdate AS LastPatchValidation " +
                           "FROM dbo.nvd_de2pr with (NOLOCK) " +
                           "      INNER JOIN dbo.nvd_product with (NOLOCK) " +
                           "        ON dbo.nvd_product.nvd_zobjname = dbo.nvd_de2pr.nvd_zobjname " +
                           "\t     AND dbo.nvd_de2pr.nvd_zobjdomn = 'PATCHMGR' " +
                           "\t     AND dbo.nvd_de2pr.nvd_zobjclas = 'PRODUCT' " +
                           "\t     AND (dbo.nvd_de2pr.nvd_zobjrc = 0) " +
                           "      INNER JOIN dbo.nvd_de2re with (NOLOCK) " +
                           "        ON  dbo.nvd_de2re.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " +
                           "        AND dbo.nvd_de2re.nvd_zobjdomn = 'PATCHMGR'" +
                           "        AND dbo.nvd_de2re.nvd_zobjclas = 'RELEASE' " +
                           "        AND (dbo.nvd_de2re.nvd_zobjrc = 0) " +
                           "      INNER JOIN dbo.nvd_release with (NOLOCK) " + 
                           "        ON dbo.nvd_release.nvd_product = dbo.nvd_de2pr.nvd_zobjname " +
                           "        AND dbo.nvd_de2re.nvd_zobjname = dbo.nvd_release.nvd_zobjname " +
                           "      INNER JOIN dbo.nvd_sp with (NOLOCK) " +
                           "        ON dbo.nvd_release.nvd_sp  = dbo.nvd_sp.nvd_zobjname " +
                           "      INNER JOIN dbo.nvd_patch with (NOLOCK) " +
                           "        ON dbo.nvd_de2re.nvd_zobjname = dbo.nvd_patch.nvd_release " +
                           "      INNER JOIN dbo.nvd_bulletin with (NOLOCK) "+
                           "        ON dbo.nvd_bulletin.nvd_zobjname = dbo.nvd_patch.nvd_bulletin " +
                           "      INNER JOIN dbo.nvd_de2pa with (NOLOCK) " +
                           "        ON  dbo.nvd_de2pa.nvd_zobjdev = dbo.nvd_de2pr.nvd_zobjdev " + 
                           "        AND dbo.nvd_de2pa.nvd_zobjname = dbo.nvd_patch.nvd_zobjname " + 
                           "        AND dbo.nvd_de2pa.nvd_zobjdomn = 'PATCHMGR' " +
                           "        AND dbo.nvd_de2pa.nvd_zobjclas = 'PATCH' " +
                           "WHERE dbo.nvd_patch.nvd_superced != 'Y' AND " +
                           "   (dbo.nvd_de2pa.nvd_zobjrc IS NULL OR dbo.nvd_de2pa.nvd_zobjrc != 2) AND " + 
                           "   ( {fn LENGTH(dbo.nvd_product.nvd_otype)} > 0 AND {fn LENGTH(dbo.nvd_sp.nvd_otype)} > 0 ) AND " +     
                           "   dbo.nvd_bulletin.nvd_zobjname = '" + escapeSql(bullID) + "' ";
               
            // Same status codes as the per-target drill-down: 0 filters on result code 0, 1 on
            // code 8, 2 on any other code or NULL, and 3 adds no filter. A null patchStatus
            // throws NullPointerException here.
            if ( patchStatus.equals(INSTALLED) )   
               query += "AND nvd_de2pa.nvd_zobjrc = " + RADIA_COD_INSTALLED + " ";

            else if ( patchStatus.equals(NOT_INSTALLED) )  
               query += "AND nvd_de2pa.nvd_zobjrc = " + RADIA_COD_NOT_INSTALLED + " ";
            
            else if ( patchStatus.equals(OTHER) )
               query += "AND (nvd_de2pa.nvd_zobjrc IS NULL OR nvd_de2pa.nvd_zobjrc != " + RADIA_COD_INSTALLED + 
                        " and nvd_de2pa.nvd_zobjrc != " + RADIA_COD_NOT_INSTALLED + ") ";

            else if( patchStatus.equals(TOTAL) ) {                
            }
                
            // Grouping on every selected column removes identical rows. Rows are ordered by
            // bulletin object name, which is the same for every row here, so the order of devices
            // is left to the database.
            query += "GROUP BY dbo.nvd_de2pr.nvd_zobjdev, " +
                           "\tdbo.nvd_bulletin.nvd_zobjname, " +
                           "\tdbo.nvd_bulletin.nvd_title, " +
                           "\tdbo.nvd_de2pa.nvd_zobjrc, "+
                           "   dbo.nvd_de2pa.nvd_zobjdate, " +
                           "   dbo.nvd_bulletin.nvd_url " +
                           "ORDER BY dbo.nvd_bulletin.nvd_zobjname" ;
            
            log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchRepository, refreshViewTargetsOfPatchTableModel", query);
            
            // Ejecuting the statement and getting the results are saved in the resultset
            java.sql.ResultSet rslt = stmt.executeQuery(query);  
            
            // Reading all rows from the resultset and storing the information in an vector
            while ( rslt.next() )
            {
               // This progress message is written once for each fetched row, not once per query.
               log.addMessage(MxTmLog.LOG_LEVEL_INFO, "MxTmViewPatchRepository, refreshViewTargetsOfPatchTableModel", "Fetching data from resultset rslt ...");

               // Getting all fields values of each row, moving to the columns in the table
               data.add(rslt.getString("System"));
               //   a) Column "Advisory"
               String advisory = rslt.getString("Advisory");
               // MS-KB bulletins get the MS-KB link type and the row's URL; all others get the
               // advisory link type and no URL.
               data.add(patchConfigurations.fillAdvisoryLink(advisory != null && advisory.indexOf("MS-KB") >= 0 ? MxTmConfigFiles.LINK_TYPE_MSKB : MxTmConfigFiles.LINK_TYPE_ADVISORY, advisory, advisory != null && advisory.indexOf("MS-KB") >= 0? rslt.getString("Url"):null));

               //   b) Column "Description"
               data.add(rslt.getString("Description"));
               
               //   c) Column "Patch status"
               if ( patchStatus.equals(INSTALLED) )
                  data.add(getResourceString("TBL_COL_PATCH_INSTALLED"));

               else if ( patchStatus.equals(NOT_INSTALLED) )
                  data.add(getResourceString("TBL_COL_PATCH_NOT_INSTALLED"));

               else if ( patchStatus.equals(OTHER) )              
                  data.add(getResourceString("TBL_COL_PATCH_OTHER"));
               
               else if ( patchStatus.equals(TOTAL) ) {
                  // For code 3 the row's own result code, compared in text form with 0 and 8,
                  // picks the label; any other value is shown as other.
                  if (RADIA_COD_INSTALLED.equals(rslt.getString("PatchStatus")))
                     data.add(getResourceString("TBL_COL_PATCH_INSTALLED"));
                 
                  else if (RADIA_COD_NOT_INSTALLED.equals(rslt.getString("PatchStatus")))
                     data.add(getResourceString("TBL_COL_PATCH_NOT_INSTALLED"));
                 
                  else
                     data.add(getResourceString("TBL_COL_PATCH_OTHER"));
               }    
             
               //   d) Column "Last patch validation", needs pre-formating
               data.add(getDateString(rslt.getString("LastPatchValidation")));

            }
            stmt.close();
            connDatabase.close();
         } 
         catch(java.sql.SQLException sqlException){
            // Collects the stack frames as text, one per line, to log after the exception message.
            StringBuffer stackTrace = null;
            try {
               stackTrace = new StringBuffer(2048);
               
               // trying to print a stack trace...
               StackTraceElement[] stacks = sqlException.getStackTrace();
               for (int i = 0 ; i < stacks.length ; i++) {
                  stackTrace.append(stacks[i].toString());
                  stackTrace.append("\n");
               }
            } catch (Throwable e) {
               
            }
            // The message and the frames are logged at level 2, and false is returned with the
            // model unchanged.
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRepository, refreshViewTargetsOfPatchTableModel", sqlException.toString());
            log.addMessage(MxTmLog.LOG_LEVEL_WARNING, "MxTmViewPatchRepository, refreshViewTargetsOfPatchTableModel", stackTrace.toString());

            return false;
         }
         finally {
            MxTmBase.closeQuietly(connDatabase);
         }
        // Reached only after every row has been read; the new columns and cells replace the
        // model's previous contents.
        currentTableModel.refresh(colNames, data);
        return true;
    }  
    
    
    /**
     * Format a Date using the regional format.
     * 
     * @param date string wit a date.
     * @return a string with the date in a formated manner.
     */
    public String getDateString(String date) 
    {
        // The value must start with at least eight digits in year, month, day order. A null,
        // shorter or non-numeric value throws, and nothing in this method catches it.
        Integer year, month, day;
        year = new Integer(date.substring(0, 4));
        month = new Integer(date.substring(4, 6));
        day = new Integer(date.substring(6, 8));
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one. Only year, month and day are set,
        // so the time of day stays at the current time, which the format below does not show.
        cal.set(year.intValue(), month.intValue() - 1, day.intValue());
        long time = cal.getTimeInMillis();
        // Full month name, the day without leading zero, and a four-digit year, with the month
        // spelled in the login user's locale.
        SimpleDateFormat sdf = new SimpleDateFormat ("MMMM d, yyyy", loginBean.getLocale());
        // The instant is copied into a new Gregorian calendar and formatted from there; the output
        // contains only the date part.
        Calendar calDate = new GregorianCalendar();
        calDate.setTimeInMillis(time);
        return sdf.format(calDate.getTime());
    }

    /**
     * Doubles the single quotes of a value so it can be placed inside a SQL string literal.
     * 
     * @param value the value to quote.
     * @return the escaped value.
     */
    private static String escapeSql(String value)
    {
        // String.valueOf turns null into the text null. Each single quote becomes two, so it's
        // becomes it''s, which SQL reads back as a single quote inside a string literal.
        return String.valueOf(value).replace("'", "''");
    }
}
