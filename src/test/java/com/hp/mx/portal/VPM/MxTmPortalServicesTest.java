/*
 * Exercises portal beans against the host that MxTmPortal lays out: settings and proxy
 * credentials, the patch repository check, patch template import and deployment, alerts and SOAP
 * events, and SOAP wrapper calls with target lookups. Each test gets a new MxTmPortal, so every
 * bean built in it shares that portal's request, response, login and MxTmBase. Static state lives
 * on between tests, so clear undoes the two things tests here change globally: files in the scan
 * share and the loadedByWebModule flag.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;
import com.hp.mx.soap.v5_0_2.client.MxpiMain5_0_2SoapBindingStub;

public class MxTmPortalServicesTest {

	private MxTmPortal portal;

	@Before
	public void start() throws Exception {
		// A new portal lays out the config folder under MxTmPortal.DIR again and runs initBean, so
		// settings saved by one test start over in the next.
		portal = new MxTmPortal();
	}

	@After
	public void clear() throws Exception {
		MxTmPortal.clearShare();
		// alertsAndEventsReachTheHost sets this static flag to false before its last alert;
		// putting it back to true stops later tests from sending alerts that way.
		MxTmBase.loadedByWebModule = true;
	}

	@Test
	public void settingsParametersProxyAndLocalPath() throws Exception {
		MxTmSettings settings = new MxTmSettings();
		settings.initBean(portal.request, portal.response, portal.login, portal.base);
		// Setting the same parameter twice succeeds both times, and a read then returns the later
		// value.
		assertTrue(settings.setParameter(MxTmSettings.ACQUIRE_PATH, "/srv/patches", false));
		assertTrue(settings.setParameter(MxTmSettings.ACQUIRE_PATH, "/srv/other", false));
		assertEquals("/srv/other", settings.getParameter(MxTmSettings.ACQUIRE_PATH, false));
		// ACQUIRE_TYPE and hp_vpm_url are never set in this test, so these values come from the
		// config that MxTmPortal laid out.
		assertEquals(MxTmSettings.ACQUIRE_TYPE_INTERNET, settings.getParameter(MxTmSettings.ACQUIRE_TYPE, false));
		assertEquals("http://localhost/vpm", settings.getParameter("hp_vpm_url", false));

		assertTrue(settings.setProxyCredentials("http://proxy.local:8080", "puser", "ppass"));
		assertArrayEquals(new String[] {"http://proxy.local:8080", "puser", "ppass"}, settings.getProxyCredentials());

		String repository = MxTmPortal.DIR + "/repository";
		// Deleting the file first means the check below sees a repository without
		// rover-settings.xml, whatever an earlier run left under DIR.
		new File(repository + "\\rover-settings.xml").delete();
		assertEquals("TXT_INVALID_PATCH_REPOSITORY", MxTmSettings.validateLocalPath("localhost", "localhost", repository, null, null, false));
		MxTmPortal.write(repository + "\\rover-settings.xml", "<settings/>".getBytes());
		assertEquals("TXT_ACCESS_PATH_OK", MxTmSettings.validateLocalPath("localhost", "localhost", repository, null, null, false));
		// With the config folder's copy removed, passing true makes validateLocalPath copy the
		// repository's rover-settings.xml into VPM_CONFIG_DIRNAME; the next line reads it back
		// byte for byte.
		new File(portal.root + MxTmBase.VPM_CONFIG_DIRNAME + "\\rover-settings.xml").delete();
		assertEquals("TXT_ACCESS_PATH_OK", MxTmSettings.validateLocalPath("localhost", "localhost", repository, null, null, true));
		assertEquals("<settings/>", new String(Files.readAllBytes(new File(portal.root + MxTmBase.VPM_CONFIG_DIRNAME + "\\rover-settings.xml").toPath())));

		// A wrong second argument fails. The shipped scanner password, scanner-pass, succeeds and
		// writes the new user and password, which a fresh load of statcredentials.xml returns.
		assertFalse(portal.base.saveSTATCredentials("", "wrong", "scanner2", "new-pass"));
		assertTrue(portal.base.saveSTATCredentials("", "scanner-pass", "scanner2", "new-pass"));
		MxTmCredentials saved = MxTmCredentials.loadCredentialsFromXml(portal.root + MxTmBase.VPM_CONFIG_DIRNAME + "\\statcredentials.xml", portal.root);
		assertEquals("scanner2", saved.getUser());
		assertEquals("new-pass", saved.getPassword());
	}

	@Test
	public void patchTemplateImportedAndDeployed() throws Exception {
		// Stores wbem credentials for localhost, the template's only target, before the importer
		// checks targets and deploys.
		MxNodeAccessControllerFactory.getNodeAccessController().setNodeCredential("localhost", "wbem", new MxCredential("admin", "secret"));
		String template = MxTmPortal.DIR + "/template.xml";
		// One patch list with two patches, one target list and one deploy entry that names both
		// lists by their IDs.
		MxTmPortal.write(template, ("<vpmdeploypatchtemplate VERSION=\"1.0\" DESCRIPTION=\"monthly\">"
			+ "<patchlist ID=\"p\"><PATCH>MS04-011</PATCH><PATCH>MS03-026</PATCH></patchlist>"
			+ "<targetlist ID=\"t\"><SYSTEM>localhost</SYSTEM></targetlist>"
			+ "<deploylist><DEPLOY ID=\"d\" DESCRIPTION=\"all\" PATCHLIST_ID=\"p\" TARGETLIST_ID=\"t\"/></deploylist>"
			+ "</vpmdeploypatchtemplate>").getBytes());
		MxTmImportPELTemplate importer = new MxTmImportPELTemplate();
		importer.initBean(portal.request, portal.response, portal.login, portal.base);
		importer.setParameters(template, portal.root);
		// The calls run in the order loadXml, getTargets, verifyTargets, deploy. getErrors is the
		// failure message, so a failed step shows what the importer collected.
		assertTrue(importer.getErrors().toString(), importer.loadXml());
		assertArrayEquals(new String[] {"localhost"}, importer.getTargets());
		assertTrue(importer.getErrors().toString(), importer.verifyTargets(portal.base));
		assertTrue(importer.getErrors().toString(), importer.deploy());
		// Deployment is checked through the host's entitlement list for localhost, which must then
		// name both patches.
		String entitlements = MxpiPEUtil.PEgetPatchEntitlementList("localhost");
		assertTrue(entitlements.contains("MS04-011") && entitlements.contains("MS03-026"));

		// The deploy entry names patch list q, which is not defined. The XML still loads, but
		// verifyTargets returns false.
		MxTmPortal.write(template, ("<vpmdeploypatchtemplate VERSION=\"1.0\"><patchlist ID=\"p\"><PATCH>MS04-011</PATCH></patchlist>"
			+ "<targetlist ID=\"t\"><SYSTEM>localhost</SYSTEM></targetlist>"
			+ "<deploylist><DEPLOY ID=\"d\" PATCHLIST_ID=\"q\" TARGETLIST_ID=\"t\"/></deploylist></vpmdeploypatchtemplate>").getBytes());
		// The same importer is reused. setParameters before each loadXml points it at the
		// rewritten template.
		importer.setParameters(template, portal.root);
		assertTrue(importer.getErrors().toString(), importer.loadXml());
		assertFalse(importer.verifyTargets(portal.base));
		// A second deploy entry with no TARGETLIST_ID makes loadXml itself fail.
		MxTmPortal.write(template, ("<vpmdeploypatchtemplate VERSION=\"1.0\"><patchlist ID=\"p\"><PATCH>MS04-011</PATCH></patchlist>"
			+ "<targetlist ID=\"t\"><SYSTEM>localhost</SYSTEM></targetlist><deploylist><DEPLOY ID=\"d\" PATCHLIST_ID=\"p\" TARGETLIST_ID=\"t\"/>"
			+ "<DEPLOY ID=\"e\" PATCHLIST_ID=\"p\"/></deploylist></vpmdeploypatchtemplate>").getBytes());
		importer.setParameters(template, portal.root);
		assertFalse(importer.loadXml());

		// A template holding only an empty target list fails to load and reports at least two
		// errors.
		MxTmPortal.write(template, "<vpmdeploypatchtemplate VERSION=\"1.0\"><targetlist ID=\"t\"/></vpmdeploypatchtemplate>".getBytes());
		importer.setParameters(template, portal.root);
		assertFalse(importer.loadXml());
		assertTrue(importer.getErrors().size() >= 2);
	}

	@Test
	public void alertsAndEventsReachTheHost() throws Exception {
		// Snapshot of the host's alert list, so the count check below only sees alerts added here.
		List alerts = AlertController.getDefaultController().getAlerts();
		MxTmAlert.getDefault(portal.root).new ScannerServiceUnreachable().send();
		MxTmAlert.getDefault(portal.root).new VPMGenericInternalError().send("MINOR", "disk full");
		MxTmBase.sendSTATErrorAlert(new RemoteException("Unauthorized access"), portal.root);
		MxTmBase.sendSTATErrorAlert(new RemoteException("Unknown vendor advisory"), portal.root);
		List now = AlertController.getDefaultController().getAlerts();
		// Four sends are made but three new alerts are expected, so exactly one of the two
		// sendSTATErrorAlert messages yields an alert.
		assertEquals(alerts.size() + 3, now.size());
		// Alerts are appended in send order. Index alerts.size() is the scanner alert;
		// alerts.size() + 1 is the internal error, whose severity and extended data carry MINOR
		// and disk full.
		AlertObject internal = (AlertObject) now.get(alerts.size() + 1);
		assertEquals(AlertSeverity.getSeverity("MINOR"), internal.getSeverity());
		assertTrue(String.join("", internal.getExtendedData()).contains("disk full"));

		// The expected two new events are the addEvent call and the ReportRemovalFailure alert,
		// which is sent after loadedByWebModule is set to false and lands among the SOAP events.
		int events = MxpiMain5_0_2SoapBindingStub.getEvents().size();
		MxTmSIMSOAPWrapper soap = new MxTmSIMSOAPWrapper(portal.root);
		// initialize and logon come before any wrapper call, and logoff closes the session.
		soap.initialize();
		soap.logon();
		soap.addEvent("localhost", "PVAInt1", MxTmAlert.ALERT_SEVERITY_INFORMATIONAL, MxTmAlert.ALERT_STATE_ACTIVE, new String[] {"scan done"});
		soap.logoff();
		MxTmBase.loadedByWebModule = false;
		MxTmAlert.getDefault(portal.root).new ReportRemovalFailure().send("Weekly");
		assertEquals(events + 2, MxpiMain5_0_2SoapBindingStub.getEvents().size());
	}

	@Test
	public void portalSoapCallsAndTargetInfo() throws Exception {
		// getWbemCredentials and gatherTargetInfo below read back the credentials stored here.
		MxNodeAccessControllerFactory.getNodeAccessController().setNodeCredential("localhost", "wbem", new MxCredential("admin", "secret"));
		MxTmSIMSOAPWrapper soap = new MxTmSIMSOAPWrapper(portal.root);
		soap.initialize();
		soap.logon();
		// Adds MS05-001 to localhost's entitlement list through the wrapper; the host's list then
		// names it.
		soap.buildPatchEntitlementList("localhost", "MS05-001", "Install", "Requested", "today", "Not Available");
		assertTrue(MxpiPEUtil.PEgetPatchEntitlementList("localhost").contains("MS05-001"));
		// The status column of the listed patch is set to 2, and the binding stub reports it as
		// the string 2.
		soap.setldStatusColumnState(new String[] {"MS05-001"}, 2);
		assertEquals("2", MxpiMain5_0_2SoapBindingStub.getldStatus("MS05-001"));
		// Licensing comes back as a string, false for VPM here.
		assertEquals("false", soap.isLicensed("VPM"));
		assertArrayEquals(new String[] {"localhost", "admin", "secret"}, soap.getWbemCredentials("localhost"));
		soap.logoff();
		// After logoff a call such as isLicensed throws MxTmSIMSOAPWrapperException, with no logon
		// in its message.
		try {
			soap.isLicensed("VPM");
			fail();
		} catch (MxTmSIMSOAPWrapperException e) {
			assertTrue(e.getMessage().contains("no logon"));
		}

		// gatherTargetInfo fills in the address, OS type and password of localhost; the password
		// is the wbem credential stored at the start.
		MxTmTargetSystem target = new MxTmTargetSystem("localhost");
		portal.base.gatherTargetInfo(target);
		assertEquals("127.0.0.1", target.getIPAddress());
		assertEquals("Windows 2003 Server", target.getOsType());
		assertEquals("secret", target.getPassword());

		// A second root whose simcredentials.xml names a server but no user. initialize succeeds,
		// but logon throws an exception that mentions logon.
		String noUser = MxTmPortal.DIR + "/nouser/";
		new File(noUser).mkdirs();
		MxTmPortal.write(noUser + MxTmBase.VPM_CONFIG_DIRNAME + "\\simcredentials.xml", "<credentials><server>localhost</server></credentials>".getBytes());
		MxTmSIMSOAPWrapper anonymous = new MxTmSIMSOAPWrapper(noUser);
		anonymous.initialize();
		try {
			anonymous.logon();
			fail();
		} catch (MxTmSIMSOAPWrapperException e) {
			assertTrue(e.getMessage().contains("logon"));
		}
	}
}
