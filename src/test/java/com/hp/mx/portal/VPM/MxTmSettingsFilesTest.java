/*
 * Checks two file helpers on their own, in a JUnit temporary folder: MxTmXMLHelper creates, reads
 * and overwrites a parameter element found by its name attribute, and MxTmCredentials saves and
 * reloads scanner credentials. Neither test builds an MxTmPortal.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MxTmSettingsFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void settingsParameterIsCreatedReadAndOverwritten() throws Exception {
		String path = new File(folder.getRoot(), "settings.xml").getPath();
		// getParameter returns null for a name that was never written.
		MxTmXMLHelper.createParameter(path, "parameter", true, "name", "log_level", "value", "3");
		assertEquals("3", MxTmXMLHelper.getParameter(path, "parameter", false, "name", "log_level", "value"));
		MxTmXMLHelper.setParameter(path, "parameter", false, "name", "log_level", "value", "1");
		assertEquals("1", MxTmXMLHelper.getParameter(path, "parameter", false, "name", "log_level", "value"));
		assertNull(MxTmXMLHelper.getParameter(path, "parameter", false, "name", "log_max_size", "value"));
	}

	@Test
	public void savedCredentialsReadBack() {
		String root = folder.getRoot().getPath() + File.separator;
		String path = root + "statcredentials.xml";
		// Loading from a file that does not exist yet still gives an object to fill in. A domain
		// with a non-ASCII letter and a SOAP URL with angle brackets must come back unchanged
		// after the save.
		MxTmCredentials saved = MxTmCredentials.loadCredentialsFromXml(path, root);
		saved.setServer("localhost");
		saved.setDomain("B\u00dcRO");
		saved.setUser("scanner");
		saved.setPassword("secret");
		saved.setSoapUrl("http://localhost:8086/STATScanner/Soapbox.dll?Handler=ScanEngine&Site=<main>");
		MxTmCredentials.saveCredentialsToXml(path, saved, root);
		MxTmCredentials read = MxTmCredentials.loadCredentialsFromXml(path, root);
		assertEquals("localhost", read.getServer());
		assertEquals(saved.getDomain(), read.getDomain());
		assertEquals("scanner", read.getUser());
		assertEquals("secret", read.getPassword());
		assertEquals(saved.getSoapUrl(), read.getSoapUrl());
	}
}
