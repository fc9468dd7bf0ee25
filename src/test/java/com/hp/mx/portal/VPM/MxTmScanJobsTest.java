/*
 * Tests scans, scan configurations (dat and vxml files), vulnerability details and reports against
 * a portal laid out by MxTmPortal, with the scanner started through MxTmPortal.startScanner.
 * Before each test, start builds a new portal and an MxTmConfigFiles bean bound to it. clear
 * removes the scan share, every file in the portal's config folder and the bulletin and patch
 * rows, so custom configurations and database rows from one test never reach another. Scan data
 * lives under MxTmPortal.SHARE in the working directory: Sessions holds one folder per scan, Nodes
 * one folder per system and scan.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MxTmScanJobsTest {

	private MxTmPortal portal;
	private MxTmConfigFiles configFiles;

	@Before
	public void start() throws Exception {
		// The scanner is started before the portal is built; startScanner only starts it on its
		// first call in the run.
		MxTmPortal.startScanner();
		portal = new MxTmPortal();
		configFiles = new MxTmConfigFiles();
		configFiles.initBean(portal.request, portal.response, portal.login, portal.base);
	}

	@After
	public void clear() throws Exception {
		MxTmPortal.clearShare();
		// Custom configurations from the tests, such as Mine.vxml, converted dat files and
		// Upper.VXML, are written here. Removing them all lets the next test start from the two
		// shipped configurations.
		File[] custom = new File(portal.root + MxTmBase.VPM_CONFIG_DIRNAME).listFiles();
		for (int i = 0; custom != null && i < custom.length; i++) custom[i].delete();
		// Both tables are emptied so that the rows inserted by
		// vulnerabilityDetailsWithPatchInformation are gone for every other test.
		portal.sql("DELETE FROM dbo.nvd_bulletin", "DELETE FROM dbo.nvd_patch");
	}

	@Test
	public void scansOfTheShareWithStatusFromTheScanner() throws Exception {
		new File(MxTmPortal.SHARE).mkdirs();
		// Where backslash is not a path separator, Sessions\Weekly is both one folder name in the
		// share and a nested folder. MxTmPortal.folder makes it both ways, and so does the second
		// call under Sessions, so the scan is found by listing Sessions and by its joined path.
		File weekly = MxTmPortal.folder(MxTmPortal.SHARE, "Sessions\\Weekly");
		MxTmPortal.folder(MxTmPortal.SHARE + "\\Sessions", "Weekly");
		// Both files are stored encrypted with MxTmEncoding. The exclusion entry pairs a dat path
		// with a check ID, and getScanDatFile returns only the file name, W2K.dat.
		MxTmPortal.write(weekly.getPath() + "\\SystemList", MxTmEncoding.encryptString("web1\nweb2\n"));
		MxTmPortal.write(weekly.getPath() + "\\ScanExclusionCheckList", MxTmEncoding.encryptString("C:\\dats\\W2K.dat,1001"));
		MxTmScan scan = new MxTmScan();
		scan.initBean(portal.request, portal.response, portal.login, portal.base);

		assertArrayEquals(new String[] {"Weekly"}, scan.enumerateAvailableScans(null));
		assertTrue(scan.existsScan("Weekly"));
		assertFalse(scan.existsScan("Unknown"));
		assertEquals("W2K.dat", scan.getScanDatFile("Weekly"));
		assertEquals(Arrays.asList("web1", "web2"), scan.getScanTargetsList("Weekly", null));
		MxTmTableModel table = new MxTmTableModel();
		// Refreshing the table gives the scan the status completed and leaves a
		// ScanStatus_Completed marker file in its folder.
		scan.refreshScansTableModel(table);
		assertEquals(1, table.getRowCount());
		assertEquals("completed", table.getValueAt(0, 1));
		assertTrue(new File(weekly.getPath() + "\\ScanStatus_Completed").exists());
	}

	@Test
	public void scanWizardParametersSavedAndLoaded() throws Exception {
		// Two targets go in, but after the save and load only localhost is left, with its address
		// resolved to 127.0.0.1.
		MxTmScanActionParameters saved = new MxTmScanActionParameters("Weekly", "W2K", false,
			new MxTmTargetSystem[] {new MxTmTargetSystem("localhost"), new MxTmTargetSystem("unknown-host")}, configFiles, portal.base);
		saved.saveXml(MxTmPortal.DIR, "scan.xml");
		MxTmScanActionParameters loaded = new MxTmScanActionParameters();
		loaded.loadXml(MxTmPortal.DIR, "scan.xml");

		assertEquals("Weekly", loaded.getScanName());
		// The base name W2K comes back with a .dat suffix.
		assertEquals("W2K.dat", loaded.getBaseScanDatFilename());
		assertEquals(1, loaded.getTargetList().length);
		assertEquals("127.0.0.1", loaded.getTargetList()[0].getIPAddress());
		assertTrue(loaded.getDestUrl().endsWith("/mxportal/home/STATScanner/"));
		// Builds a custom configuration Mine from W2K with its first check deselected and saves
		// parameters that use it, with one XML element per line. Mine is deleted before the
		// reload, yet the exclusion list still names that check, so it is read from scan.xml
		// itself.
		MxTmVulnerabilityEx[] vulns = configFiles.enumerateVulnerabilitiesInDatFile("W2K", false);
		vulns[0].setSelected(false);
		MxTmDatFile custom = new MxTmDatFile("Mine", "", "W2K", true);
		assertTrue(configFiles.saveScanDatFile(custom, vulns));
		MxTmPortal.saveIndented(new MxTmScanActionParameters("Weekly", "Mine", true, loaded.getTargetList(), configFiles, portal.base), "scan.xml");
		assertTrue(configFiles.deleteScanDatFile(custom));
		loaded.loadXml(MxTmPortal.DIR, "scan.xml");
		assertEquals(1, loaded.getTargetList().length);
		assertArrayEquals(new String[] {vulns[0].getID()}, loaded.getScanCheckExclusionList());
		// A password with a non-ASCII letter has to survive saveXml followed by loadXml unchanged.
		loaded.getTargetList()[0].setPassword("gr\u00fcn");
		loaded.saveXml(MxTmPortal.DIR, "scan.xml");
		loaded.loadXml(MxTmPortal.DIR, "scan.xml");
		assertEquals("gr\u00fcn", loaded.getTargetList()[0].getPassword());
	}

	@Test
	public void scanConfigurationsSystemAndCustom() throws Exception {
		// The shipped config provides two system configurations, and W2K holds two checks.
		MxTmDatFile[] dats = configFiles.enumerateScanDatFiles();
		assertEquals(2, dats.length);
		MxTmVulnerabilityEx[] vulns = configFiles.enumerateVulnerabilitiesInDatFile("W2K", false);
		assertEquals(2, vulns.length);
		// Deselecting the second check makes it the only entry in Mine's exclusion list; saving
		// adds Mine as a third, user-defined configuration.
		vulns[1].setSelected(false);
		MxTmDatFile custom = new MxTmDatFile("Mine", "My checks", "W2K", true);
		assertTrue(configFiles.saveScanDatFile(custom, vulns));
		assertEquals(3, configFiles.enumerateScanDatFiles().length);
		assertTrue(configFiles.getScanDatFileByName("Mine").isUserDefined());
		MxTmTableModel owners = new MxTmTableModel();
		// With true the table lists owners. Mine is row 1, and its third column shows Custom.
		configFiles.refreshScansTableData(owners, true);
		assertEquals("Mine", owners.getValueAt(1, 0));
		assertEquals("Custom", owners.getValueAt(1, 2));
		assertArrayEquals(new String[] {vulns[1].getID()}, configFiles.getDatExclusionList("Mine"));
		assertEquals("W2K", configFiles.getBaseDatFilename("Mine"));
		File file = new File(portal.root + MxTmBase.VPM_CONFIG_DIRNAME, "Mine.vxml");
		// Rewrites Mine.vxml with a line break before every element. The exclusion list read
		// afterwards is the same, so that whitespace does not change the result.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("><", ">\n  <"));
		assertArrayEquals(new String[] {vulns[1].getID()}, configFiles.getDatExclusionList("Mine"));
		MxTmTableModel table = new MxTmTableModel();
		// Only the selected check is listed, and its fourth column contains a bulletin link for
		// MS04-011.
		configFiles.refreshVulnsTableData(table, "Mine", true, true);
		assertEquals(1, table.getRowCount());
		assertTrue(((String) table.getValueAt(0, 3)).contains("http://localhost/bulletins/ms/MS04-011"));
		// After deletion Mine has no exclusion list (null), and the plain table starts with W2K
		// again.
		assertTrue(configFiles.deleteScanDatFile(custom));
		assertNull(configFiles.getDatExclusionList("Mine"));
		configFiles.refreshScansTableData(table);
		assertEquals("W2K", table.getValueAt(0, 0));

		// Extensions in upper case, from the config folder and from the scanner.
		MxTmPortal.write(new File(file.getParent(), "Upper.VXML").getPath(), "<dat/>".getBytes());
		new File(MxTmPortal.DIR + "/scanner/configs").mkdirs();
		MxTmPortal.write(MxTmPortal.DIR + "/scanner/configs/CVE.DAT", "<vulns/>".getBytes());
		// mx.data points the lookup of scanner configurations at DIR, so
		// DIR/scanner/configs/CVE.DAT is found. The finally block clears the property so no other
		// test is affected.
		System.setProperty("mx.data", MxTmPortal.DIR);
		try {
			dats = configFiles.enumerateScanDatFiles();
		} finally {
			System.clearProperty("mx.data");
		}
		// Only CVE and Upper are listed, extensions removed whatever their case. With mx.data set,
		// the two shipped system configurations no longer appear.
		assertArrayEquals(new String[] {"CVE", "Upper"}, Arrays.stream(dats).map(MxTmDatFile::getDatFilename).toArray());
	}

	@Test
	public void customDatInTheOldFormatConvertsToXml() throws Exception {
		String config = portal.root + MxTmBase.VPM_CONFIG_DIRNAME;
		// An old custom dat is a Java serialized stream: the base name, the description, then an
		// array of MxTmVulnerability.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeUTF("W2K");
			out.writeUTF("Old checks");
			out.writeObject(new MxTmVulnerability[] {new MxTmVulnerability("1002", "High", "RPC", "Windows", "MS03-026", false)});
		}
		new File(config).mkdirs();
		MxTmPortal.write(new File(config, "Old.dat").getPath(), bytes.toByteArray());

		// haveCustomDATtoConvert lists Old.dat. After these calls Old.dat is gone and Old is a
		// configuration with the old description, and the check written with false, 1002, is
		// excluded.
		assertEquals(Collections.singletonList("Old.dat"), Arrays.asList(configFiles.haveCustomDATtoConvert()));
		assertEquals("Old checks", configFiles.getScanDatFileByName("Old").getDatDescription());
		assertFalse(new File(config, "Old.dat").exists());
		assertArrayEquals(new String[] {"1002"}, configFiles.getDatExclusionList("Old"));

		MxTmPortal.write(new File(config, "Upper.DAT").getPath(), bytes.toByteArray());
		// A folder named Kept.vxml is in the way of the output, so converting Kept.dat returns
		// false and leaves the source file in place.
		new File(config, "Kept.vxml").mkdirs();
		MxTmPortal.write(new File(config, "Kept.dat").getPath(), bytes.toByteArray());
		assertFalse(configFiles.convertCustomDATtoXML("Kept.dat"));
		assertTrue(new File(config, "Kept.dat").exists());
		new File(config, "Kept.dat").delete();
		// Upper.DAT converts despite its upper-case extension and becomes the configuration Upper.
		assertTrue(configFiles.convertCustomDATtoXML("Upper.DAT"));
		assertArrayEquals(new String[] {"1002"}, configFiles.getDatExclusionList("Upper"));
	}

	@Test
	public void vulnerabilityDetailsWithPatchInformation() throws Exception {
		// The bulletin and patch rows supply the advisory, vendor, URL and reboot answer that the
		// detail lookups below join with the checks from the configuration.
		portal.sql("INSERT INTO dbo.nvd_bulletin VALUES ('MS04-011', 'MS04-011', 'LSASS', 'http://localhost/kb/835732', 'MICROSOFT', 'Microsoft', '20040413', '20040414 10:20:30', 'Y')",
			"INSERT INTO dbo.nvd_bulletin VALUES ('MS03-026', 'MS03-026', 'RPC', 'http://localhost/kb/2', 'MICROSOFT', 'Microsoft', '20030716', NULL, 'Y')",
			"INSERT INTO dbo.nvd_patch VALUES ('p1', 'MS04-011', 'r1', 's1', 'Y', 'N'), ('p3', 'MS03-026', 'r1', 's3', 'N', 'N')");

		MxTmVulnerabilityEx byId = configFiles.getVulDetailByID("1001");
		assertEquals("LSASS buffer overrun", byId.getName());
		assertEquals("MS04-011", byId.getAdvisory());
		assertEquals("Yes", byId.getRequiresReboot());
		assertEquals("MICROSOFT", byId.getVendor());
		// Advisory lookups also accept identifiers other than bulletin IDs, and a risk comes back
		// for an advisory with no bulletin row.
		assertEquals("RPC DCOM interface overrun", configFiles.getVulDetailByAdvisory("MS-KB823980", false)[0].getName());
		assertEquals("none", configFiles.getVulDetailByAdvisory("MS03-026", false)[0].getRepair());
		assertEquals("MICROSOFT", configFiles.getVulDetailByAdvisory("MS03-026")[0].getVendor());
		assertEquals("Medium", configFiles.getVulDetailByAdvisory("RHSA-2003:291")[0].getRisk());
		// Given only the prefix MS04, getURLFromRadiaDB returns the URL of the MS04-011 row.
		assertEquals("http://localhost/kb/835732", configFiles.getURLFromRadiaDB("MS04"));
		assertTrue(configFiles.fillAdvisoryLink(MxTmConfigFiles.LINK_TYPE_ADVISORY, "RHSA-2003:291", null).contains("http://localhost/bulletins/rh/"));
		// A minimal vuln_desc with an empty description and reference still parses to one entry.
		assertEquals(1, configFiles.readVulnsFromXml(new ByteArrayInputStream(
			"<vulns><vuln_desc id='7'><description/><reference type='cve'/></vuln_desc></vulns>".getBytes())).length);
		// Empty input gives null from getVulDetailByID and an empty string from fillIdLink.
		assertNull(configFiles.getVulDetailByID(""));
		assertEquals("", MxTmConfigFiles.fillIdLink(""));
	}

	@Test
	public void reportsDeletedByScanAndBySystem() throws Exception {
		MxTmReport report = new MxTmReport();
		report.initBean(portal.request, portal.response, portal.login, portal.base);
		File scan = new File(MxTmPortal.SHARE + "\\Sessions\\Weekly");
		File node = new File(MxTmPortal.SHARE + "\\Nodes\\web1\\Weekly");
		// Report folders follow Sessions\<scan> per scan and Nodes\<system>\<scan> per system,
		// each level created on its own.
		for (String path : new String[] {"\\Sessions", "\\Nodes", "\\Nodes\\web1", "\\Sessions\\Weekly", "\\Nodes\\web1\\Weekly"})
			new File(MxTmPortal.SHARE + path).mkdirs();
		MxTmPortal.write(new File(scan, "ExecutiveSummary.pdf").getPath(), new byte[1]);

		assertEquals(5, report.enumerateReportTypes().length);
		// Deleting an unknown scan returns true, while an empty name or a name containing ..
		// returns false.
		assertTrue(report.deleteReportByScanName("Weekly"));
		assertFalse(scan.exists());
		assertTrue(report.deleteReportBySystemName("web1", "Weekly"));
		assertFalse(node.exists());
		assertTrue(report.deleteReportByScanName("Unknown"));
		assertFalse(report.deleteReportByScanName(""));
		assertFalse(report.deleteReportByScanName("../x"));
		// The scan report URL is built from the mock request's default host and port 80; the
		// system report path is the share with forward slashes.
		assertEquals("http://localhost:80/mxportal/home/STATScanner/Sessions/", report.getReportByScanNameUrl(portal.request));
		assertEquals(MxTmPortal.SHARE + "/Nodes/", report.getReportBySystemNameUnc());
	}
}
