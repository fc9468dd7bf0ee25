/*
 * Supplies the report-type choices for the scan report page, builds the URL and file-system base
 * folders where scan reports live, and deletes a scan's or a node's report folder. initBean must
 * run before the other methods, because it stores the base bean that supplies the SIM home folder
 * and root directory. Both delete methods first confirm that the folder resolves inside its
 * expected parent, then delete the folder's files and then the folder. They send a
 * ReportRemovalFailure alert when the check fails, a delete is refused or an exception occurs.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Vulnerability and Patch Management module persistent bean
 *  User controlled filedata manager
 */
public class MxTmReport extends MxBean
{
	/**
	 *  VPM resource file for the report page
	 */
	public final static String REPORT_RES_FILE = "com.hp.mx.portal.VPM.res.tm_report" ;
	
	/**
	 *  Base bean reference
	 */
	private MxTmBase baseBean;
	
	/**
     *  Report type options
     */
	public static final String REPORT_TYPE_EXECUTIVE = "ExecutiveSummary.pdf";
	/**
	 * Each constant is the PDF file name of one report type; enumerateReportTypes pairs them with
	 * localized labels.
	 */
	public static final String REPORT_TYPE_DETAILED = "DetailedListing.pdf";
	public static final String REPORT_TYPE_SIMPLE = "SimpleListing.pdf";
	public static final String REPORT_TYPE_SUMMARY = "ScanSummary.pdf";
	public static final String REPORT_TYPE_PORTS = "PortsAndServices.pdf";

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
		baseBean = base;
		initialize(loginBean,REPORT_RES_FILE);
	}
	
	/**
	 * Enumerate available report types 
	 */
	public MxTmScanReport[] enumerateReportTypes ()
	{
		// Fixed order of five entries: executive, detailed, simple, summary, ports. Each label is
		// looked up by resource key through getResourceString.
		MxTmScanReport[] reportTypes;
		
		reportTypes = new MxTmScanReport[5];
		reportTypes[0] = new MxTmScanReport(MxTmReport.REPORT_TYPE_EXECUTIVE, 
									   getResourceString("ITEM_REPORT_TYPE_EXECUTIVE"));
		reportTypes[1] = new MxTmScanReport(MxTmReport.REPORT_TYPE_DETAILED, 
									   getResourceString("ITEM_REPORT_TYPE_DETAILED"));
		reportTypes[2] = new MxTmScanReport(MxTmReport.REPORT_TYPE_SIMPLE, 
									   getResourceString("ITEM_REPORT_TYPE_SIMPLE"));
		reportTypes[3] = new MxTmScanReport(MxTmReport.REPORT_TYPE_SUMMARY, 
									   getResourceString("ITEM_REPORT_TYPE_SUMMARY"));
		reportTypes[4] = new MxTmScanReport(MxTmReport.REPORT_TYPE_PORTS, 
									   getResourceString("ITEM_REPORT_TYPE_PORTS"));
		
		
		return reportTypes;
	}
	
	/**
	 * Delete all content from given scan
	 */
	public boolean deleteReportByScanName (String scanName)
	{
		try
		{
			File fileSessions =
				new File(baseBean.getSIMHomeUnc() + 
						 "STATScanner" + "\\" + "Sessions");
			File fileScanFolder = 
				new File(baseBean.getSIMHomeUnc() + 
						 "STATScanner" + "\\" + "Sessions" + "\\" + scanName);
			
			// Rejects a name containing parent-directory steps that resolve outside Sessions. It
			// also rejects an empty name, which resolves to Sessions itself and so lacks the
			// trailing separator that isWithin requires.
			if(!isWithin(fileSessions, fileScanFolder))
			{
				addAlert(scanName);
				return false;
			}
			
			// A scan folder that does not exist counts as already removed, so the method returns
			// true and sends no alert.
			if(fileScanFolder.exists() == false)
				return true;
	
			// Only direct children are deleted, and the folder delete succeeds only once the
			// folder is empty. A non-empty subfolder therefore stops the method with an alert,
			// possibly after some files were already removed.
			File[] listFiles = fileScanFolder.listFiles();
			
			for(int i = 0; i < listFiles.length; i++)
			{
				if(listFiles[i].delete() == false)
				{
					addAlert(scanName);
					return false;
				}
			}
			
			if(fileScanFolder.delete() == false)
			{
				addAlert(scanName);
				return false;
			}
		}
		catch(Exception e)
		{
			addAlert(scanName);
			return false;
		}
		return true;
	}
	
	/**
	 * Delete specific report
	 */
	public boolean deleteReportBySystemName (String systemName, String scanName)
	{		
		try
		{
			File fileNodeFolder =
				new File(baseBean.getSIMHomeUnc() + 
						 "STATScanner" + "\\" + "Nodes" + "\\" + systemName);
			
			File fileNodes =
				new File(baseBean.getSIMHomeUnc() + 
						 "STATScanner" + "\\" + "Nodes");
			
			File fileScanFolder =
				new File(fileNodeFolder.getPath() + "\\" + scanName);
			// The system name and the scan name are checked in turn, so neither can step outside
			// Nodes or outside that node's folder.
			if(!isWithin(fileNodes, fileNodeFolder) || !isWithin(fileNodeFolder, fileScanFolder))
			{
				addAlert(scanName);
				return false;
			}
			if(fileScanFolder.exists() == false)
				return true;
	
			File[] listFiles = fileScanFolder.listFiles();
			
			for(int i = 0; i < listFiles.length; i++)
			{
				if(listFiles[i].delete() == false)
				{
					addAlert(scanName);
					return false;
				}
			}
			
			if(fileScanFolder.delete() == false)
			{
				addAlert(scanName);
				return false;
			}
		}
		catch(Exception e)
		{
			addAlert(scanName);
			return false;
		}
		return true;
	}
	
	/**
	 * Get report path in URL form
	 */
	public String getReportByScanNameUrl (HttpServletRequest request)
	{
		return getSIMHomeUrl(request) + "STATScanner" + "/" + "Sessions" + "/";
	}

	/**
	 * Get report path in UNC form
	 */	
	public String getReportByScanNameUnc ()
	{
		return baseBean.getSIMHomeUnc() + "STATScanner" + "/" + "Sessions" + "/";
	}
	
	/**
	 * Get report path in URL form
	 */
	public String getReportBySystemNameUrl (HttpServletRequest request)
	{
		return getSIMHomeUrl(request) + "STATScanner" + "/" + "Nodes" + "/";
	}

	/**
	 * Get report path in UNC form
	 */	
	public String getReportBySystemNameUnc ()
	{
		return baseBean.getSIMHomeUnc() + "STATScanner" + "/" + "Nodes" + "/";
	}

	
	
	/**
	 * Check that target lies below the base folder
	 */
	private static boolean isWithin(File base, File target) throws IOException
	{
		// The share's paths are joined with backslashes, a separator here as on Windows.
		base = new File(base.getPath().replace('\\', File.separatorChar));
		target = new File(target.getPath().replace('\\', File.separatorChar));
		String basePath = base.getCanonicalPath();
		// The separator is appended so that a sibling whose name merely starts with the base, such
		// as Sessions2 beside Sessions, is not treated as inside. Canonical paths resolve dot
		// segments, so Sessions followed by ..\Nodes resolves to a sibling and fails the prefix
		// test.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Add error alert if file failed to delete
	 */
	private void addAlert(String scanName)
	{
		// Publish failure event
		MxTmAlert.getDefault(this.baseBean.getSIMRootDir()).new ReportRemovalFailure()
			.send( scanName );
	}
	
	/**
	 *  Get SIM file folder URL
	 */
	private String getSIMHomeUrl(HttpServletRequest request)
	{
		String uri = request.getRequestURI();
		String url = request.getRequestURL().toString();
		
		// The URI is the path part of the full request URL, so everything before its first
		// occurrence is the scheme, host and port; the fixed portal home path is appended to that.
		String host = url.substring(0, url.indexOf(uri));
        
		return host + "/mxportal/home/";
	}	
	
}
