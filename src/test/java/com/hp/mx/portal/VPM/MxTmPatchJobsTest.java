/*
 * Drives the patch wizard beans for acquiring, applying and removing patches and for deploying the
 * agent, through table models, saved parameter files and the wizard instance, into MxTmTCLWrapper.
 * Each test then reads the request the wrapper writes to vpmclient-<jobId>.log in the portal's
 * patch folder, and for apply and remove also checks the patch entitlement list. Every test starts
 * the scanner and builds a new MxTmPortal beforehand, and clears the share afterwards.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.portal.taskandjob.MxTaskWizardInstance;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

public class MxTmPatchJobsTest {

	private MxTmPortal portal;
	private String patch;

	@Before
	public void start() throws Exception {
		// The scanner is started before the portal is built.
		MxTmPortal.startScanner();
		portal = new MxTmPortal();
		// A Windows-style path under portal.root. clientLog and the vpmclient.tcl deletion in the
		// deploy test both use it.
		patch = portal.root + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\patch\\";
	}

	@After
	public void clear() throws Exception {
		// Clearing the share after each test keeps session files written by one test from being
		// seen by the next.
		MxTmPortal.clearShare();
	}

	/**
	 * For example, job "acquire1" is read from vpmclient-acquire1.log.
	 */
	private String clientLog(String jobId) throws Exception {
		return new String(Files.readAllBytes(new File(patch + "vpmclient-" + jobId + ".log").toPath()), "UTF-8");
	}

	/**
	 * Each target gets its details through base.gatherTargetInfo, as
	 * MxTmDeployAgentActionParameters does for its own targets.
	 */
	private static MxTmTargetSystem[] targets(MxTmPortal portal, String... names) {
		MxTmTargetSystem[] targets = new MxTmTargetSystem[names.length];
		for (int i = 0; i < names.length; i++) {
			targets[i] = new MxTmTargetSystem(names[i]);
			portal.base.gatherTargetInfo(targets[i]);
		}
		return targets;
	}

	@Test
	public void acquirePatchesFromTheOptionsToThePublishTask() throws Exception {
		MxTmAcquirePatch acquire = new MxTmAcquirePatch();
		acquire.initBean(portal.request, portal.response, portal.login, portal.base);
		MxTmTableModel table = new MxTmTableModel();
		// Row 1 of the sources table is expected to be Red Hat. Selecting it yields a single
		// application row.
		assertTrue(acquire.refreshAcquirePatchSourcesTableModel(table));
		assertEquals("Red Hat", table.getValueAt(1, 0));
		assertTrue(acquire.refreshAcquirePatchAppsTableModel(table, new Integer[] {new Integer(1)}));
		assertEquals(1, table.getRowCount());
		Integer[] apps = acquire.refreshSelApp(new Integer[] {new Integer(0), new Integer(1)});
		Integer[] langs = acquire.refreshSelLang(new Integer[] {new Integer(1)});
		assertTrue(acquire.refreshAcquirePatchLangsTableModel(table));
		// With source 1, application indexes 0 and 1, and language index 1, the expected
		// descriptions are RHEL 4 and French.
		acquire.updateDescriptionIDLists(new Integer[] {new Integer(1)}, apps, langs);
		assertArrayEquals(new String[] {"Red Hat Enterprise Linux 4"}, acquire.getSelAppsDescription());
		assertArrayEquals(new String[] {"French"}, acquire.getSelLangDescription());

		MxTmAcquirePatchActionParameters saved = new MxTmAcquirePatchActionParameters(new String[] {"Red Hat"},
			acquire.getSelAppsDescription(), acquire.getSelLangDescription(), new Integer[] {new Integer(1)}, apps, langs, "PATH");
		// Round-trips the parameters through saveXml and loadXml, then rewrites the file indented
		// and loads it again. The same IDs must come back both times, so the reader can't depend
		// on whitespace.
		saved.saveXml(MxTmPortal.DIR, "acquire.xml");
		MxTmAcquirePatchActionParameters loaded = new MxTmAcquirePatchActionParameters();
		loaded.loadXml(MxTmPortal.DIR, "acquire.xml");
		assertArrayEquals(new String[] {"1"}, loaded.getStrAppSelIdList());
		assertEquals("PATH", loaded.getAcquireType());
		MxTmPortal.saveIndented(saved, "acquire.xml");
		loaded.loadXml(MxTmPortal.DIR, "acquire.xml");
		assertArrayEquals(new String[] {"1"}, loaded.getStrAppSelIdList());
		assertArrayEquals(new String[] {"Red Hat"}, loaded.getSourceElements());
		assertTrue(acquire.refreshAcquirePatchAppsTableModel(table, loaded.getSourceSelIdList()));

		// The request is expected to start with the publish task and to contain the vendor, OS
		// filter, language, product, retire and data directory entries.
		new MxTmTCLWrapper(portal.root).acquirePatch(loaded.getStrSourceSelIdList(), loaded.getStrAppSelIdList(),
			loaded.getStrLangSelIdList(), loaded.getAcquireType(), "/srv/patches", "acquire1");
		String request = clientLog("acquire1");
		assertTrue(request, request.startsWith("-task publish\n"));
		assertTrue(request, request.contains("VENDORS {HP_VPM,REDHAT}"));
		assertTrue(request, request.contains("VENDOROSFILTER {RHEL4}"));
		assertTrue(request, request.contains("LANG {fr}"));
		assertTrue(request, request.contains("PRODUCT {\"RHEL4\"}"));
		assertTrue(request, request.contains("RETIRE {MS99-001}"));
		assertTrue(request, request.contains("DATA_DIR {/srv/patches}"));
	}

	@Test
	public void applyPatchesFromTheWizardToTheNotifyTask() throws Exception {
		new File(MxTmPortal.SHARE + "\\Sessions\\Weekly").mkdirs();
		// Session files are written in the encrypted form that MxTmEncoding.encryptString gives.
		// PatchSystemList names two hosts, one of which is unknown.
		MxTmPortal.write(MxTmPortal.SHARE + "\\Sessions\\Weekly\\PatchSystemList", MxTmEncoding.encryptString("localhost\nunknown-host\n"));
		MxTmPortal.write(MxTmPortal.SHARE + "\\Sessions\\Weekly\\AutofixesToApply", MxTmEncoding.encryptString(
			"<vulns><vuln_desc id=\"1002\" name=\"RPC\" risk=\"High\"><reference type=\"advisory\">MS03-026</reference></vuln_desc></vulns>"));
		// This exclusion entry names W2K.dat, which getScanDatFilename is later expected to return
		// for Weekly.
		MxTmPortal.write(MxTmPortal.SHARE + "\\Sessions\\Weekly\\ScanExclusionCheckList", MxTmEncoding.encryptString("C:\\dats\\W2K.dat,1001"));
		MxTmConfigFiles files = new MxTmConfigFiles();
		files.initBean(portal.request, portal.response, portal.login, portal.base);
		MxTmApplyPatchFix apply = new MxTmApplyPatchFix();
		apply.initBean(portal.request, portal.response, portal.login, portal.base);

		// Only autofixes are present for Weekly, so the patch and vulnerability lists are expected
		// to be null.
		MxTmVulnerabilityEx[] fixes = apply.enumerateAutofixesToApply(files, "Weekly", null);
		assertEquals("fix", fixes[0].getRepair());
		assertEquals(null, apply.enumeratePatchesToApply(files, "Weekly", null));
		assertEquals(null, apply.enumerateVulnerabilitiesToApply(files, "Weekly", null));
		MxTmTableModel table = new MxTmTableModel();
		apply.refreshScanVulnsTableModel(files, table, "Weekly");
		assertEquals(1, table.getRowCount());
		apply.refreshScanSystemsTableModel(table, "Weekly");
		assertEquals(1, table.getRowCount());
		assertEquals("127.0.0.1", table.getValueAt(0, 2));

		apply.initializeNew();
		apply.getParameters().setVulnerabilities(fixes);
		apply.getParameters().setTargets(apply.enumeratePatchesSystemList("Weekly"), portal.base);
		MxTaskWizardInstance wizard = new MxTaskWizardInstance();
		// generateParameters stores the parameters in the wizard instance. A second bean then
		// loads them through initializeEdit and must see the same file name, vulnerability ID and
		// first target.
		assertTrue(apply.generateParameters(wizard, Locale.US));
		MxTmApplyPatchFix edit = new MxTmApplyPatchFix();
		edit.initBean(portal.request, portal.response, portal.login, portal.base);
		edit.initializeEdit(wizard);
		assertEquals(apply.getXmlFilename(), edit.getXmlFilename());
		assertEquals("1002", edit.getParameters().getVulnerabilities()[0].getID());
		assertEquals("localhost", edit.getParameters().getTargets()[0].getName());

		// With the reboot policy and true, the notify request is expected to carry -ask y.
		new MxTmTCLWrapper(portal.root).applyPatch(new String[] {"MS03-026"}, edit.getParameters().getTargets(), MxTmApplyPatchFix.REBOOTPOLICY_REBOOT, true, "apply1");
		String request = clientLog("apply1");
		assertTrue(request, request.startsWith("-task notify\n"));
		assertTrue(request, request.contains("-ask y"));
		assertTrue(request, request.contains("-sname MS03-026"));
		assertTrue(request, request.contains("<hostname>localhost</hostname>"));
		// Applying the patch is expected to record an Install operation in localhost's entitlement
		// list.
		assertTrue(MxpiPEUtil.PEgetPatchEntitlementList("localhost").contains("Install"));
		assertEquals("W2K.dat", portal.base.getScanDatFilename("Weekly"));
		apply.getParameters().setScanName("Weekly", null);
		// After the scan name is set again and vms1 is added, two targets are expected.
		apply.getParameters().addTarget(new MxTmTargetSystem("vms1"), portal.base);
		assertEquals(2, apply.getParameters().getTargets().length);
	}

	@Test
	public void removePatchesFromTheEntitlementsToTheNotifyTask() throws Exception {
		// Records a successful install of MS04-011 on localhost, so the remove bean has one patch
		// and one node to list.
		MxpiPEUtil.PErecordOperation("localhost", "MS04-011", "Install", "Successful", "now", "Available");
		MxTmConfigFiles files = new MxTmConfigFiles();
		files.initBean(portal.request, portal.response, portal.login, portal.base);
		MxTmRemovePatch remove = new MxTmRemovePatch();
		remove.initBean(portal.request, portal.response, portal.login, portal.base);

		MxTmTableModel table = new MxTmTableModel();
		assertTrue(remove.refreshRemovePatchTableModel(table, files));
		assertEquals(1, table.getRowCount());
		assertArrayEquals(new String[] {"localhost"}, MxTmRemovePatch.PEgetPatchedNodesWithRollbackByPatchId("MS04-011"));
		assertTrue(remove.refreshRemovePatchTargetsTableModel(table, new String[] {"MS04-011"}));
		assertEquals("127.0.0.1", table.getValueAt(0, 2));

		MxTmRemovePatchActionParameters saved = new MxTmRemovePatchActionParameters(new String[] {"MS04-011"}, targets(portal, "localhost"), portal.base);
		saved.saveXml(MxTmPortal.DIR, "remove.xml");
		MxTmPortal.saveIndented(saved, "remove.xml");
		MxTmRemovePatchActionParameters loaded = new MxTmRemovePatchActionParameters();
		loaded.loadXml(MxTmPortal.DIR, "remove.xml");
		assertArrayEquals(new String[] {"MS04-011"}, loaded.getPatchIdList());
		assertEquals(1, loaded.getTargetList().length);
		new MxTmTCLWrapper(portal.root).removePatch(loaded.getPatchIdList(), loaded.getTargetList(), "remove1");
		// The remove request is expected to carry -hreboot n.
		assertTrue(clientLog("remove1").contains("-hreboot n"));
		assertTrue(MxpiPEUtil.PEgetPatchEntitlementList("localhost").contains("Uninstall"));
	}

	@Test
	public void deployAgentFromTheWizardToTheInstallTask() throws Exception {
		MxTmConfigFiles files = new MxTmConfigFiles();
		files.initBean(portal.request, portal.response, portal.login, portal.base);
		MxTmDeployAgent deploy = new MxTmDeployAgent();
		deploy.initBean(portal.request, portal.response, portal.login, portal.base);
		deploy.initializeNew(Arrays.asList("localhost").iterator(), files);
		MxTaskWizardInstance wizard = new MxTaskWizardInstance();
		assertTrue(deploy.generateParameters(wizard, Locale.US));
		MxTmToolParameters handed = new MxTmToolParameters();
		// Writes the wizard's task user parameters as an XML string and parses them into a fresh
		// MxTmToolParameters. This checks that the XML file name survives that hand-off.
		handed.readXeXmlData(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
			((MxTmToolParameters) wizard.getTaskUserParameters()).writeXeXmlDataString().getBytes("UTF-8"))).getDocumentElement());
		assertEquals(deploy.getXmlFilename(), handed.getXmlFilename());
		// Editing with a second node, linux1, is expected to mark the OS as edited and to give two
		// targets.
		deploy.initializeEdit(wizard, Arrays.asList("localhost", "linux1").iterator(), files);
		assertTrue(deploy.wasOsEdited());
		assertEquals(2, deploy.getParameters().getTargetList().length);

		// A new lmBean has no just-licensed nodes, so startDeployClient is given an empty
		// iterator.
		assertTrue(MxTmBase.getJustLicensedNodes(new lmBean()).isEmpty());
		deploy.startDeployClient(MxTmBase.getJustLicensedNodes(new lmBean()).listIterator());

		MxTmTCLWrapper tcl = new MxTmTCLWrapper(portal.root);
		tcl.deployPatchAgent(deploy.getParameters().getTargetList(), "deploy1");
		assertTrue(clientLog("deploy1").startsWith("-task installclient\n"));
		// The wake-up request is expected to carry -ask n, while handleReboot with true gives -ask
		// y.
		tcl.wakeUpAgent(targets(portal, "localhost"), "wake1");
		assertTrue(clientLog("wake1").contains("-ask n"));
		tcl.handleReboot(true, targets(portal, "localhost"), "reboot1");
		assertTrue(clientLog("reboot1").contains("-ask y"));
		// Without vpmclient.tcl in the patch folder, handleReboot must throw
		// MxTmTCLWrapperException with a non-empty message. fail() marks the test as failed if it
		// returns normally.
		new File(patch + "vpmclient.tcl").delete();
		try {
			tcl.handleReboot(false, targets(portal, "localhost"), "reboot2");
			fail();
		} catch (MxTmTCLWrapperException e) {
			assertTrue(e.getMessage().length() > 0);
		}
	}
}
