package com.bridenia.STAT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanEngineSoapStubTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void locatorStubCallsTheScannerAndGetsItsData() throws Exception {
		File scanner = folder.newFolder("scanner");
		new File(scanner, "configs").mkdir();
		new File(scanner, "sessions").mkdir();
		Files.write(new File(scanner, "configs/XP.dat").toPath(), "<vulns description=\"XP checks\"/>".getBytes());
		Files.write(new File(scanner, "sessions/Nightly.properties").toPath(), "status=completed\nhosts=web1,web2\n".getBytes());
		Files.write(new File(scanner, "vulns.xml").toPath(), ("<vulns><vuln_desc id=\"7\" name=\"Open share\">"
			+ "<reference type=\"advisory\">MS04-011</reference><reference type=\"mskb\">835732</reference></vuln_desc></vulns>").getBytes());
		// Set before any call is made, and cleared in the finally block so later tests don't
		// inherit it.
		System.setProperty("mx.data", folder.getRoot().getPath());
		int port;
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		SimpleAxisServer server = ScanEngineStandIn.start(port);
		try {
			ScanEngineSoap engine = new ScanEngineLocator().getScanEngineSoap(
				new URL("http://localhost:" + port + "/STATScanner/Soapbox.dll?Handler=ScanEngine"));
			assertArrayEquals(new String[] {"XP.dat", "XP checks"}, engine.enumerateConfigFiles("user", "pass"));
			assertEquals("completed", engine.getScanStatus("Nightly", "user", "pass"));
			// Missing has no properties file under sessions, so its status is expected to be
			// "unknown".
			assertEquals("unknown", engine.getScanStatus("Missing", "user", "pass"));
			assertArrayEquals(new String[] {"web1", "web2"}, engine.enumerateNodesBySession("user", "pass", "Nightly"));
			assertTrue(engine.getVulnDetailByMSKB("user", "pass", "835732").contains("id=\"7\""));
			// vulns.xml holds only id 7, so asking for id 8 is expected to end with an empty vulns
			// element.
			assertTrue(engine.getVulnDetailByID("user", "pass", "8").endsWith("<vulns/>"));
			// Empty arrays stand in for the lists this scan doesn't use. The reply is expected to
			// be the session name, Weekly.
			assertEquals("Weekly", engine.scanAndReport("user", "pass", "", "xml", new String[] {"web1"}, new String[0],
				new String[] {"W2K"}, new String[0], new String[0], new String[0], "Weekly", "now"));
			assertEquals("pending", engine.getScanStatus("Weekly", "user", "pass"));
		} finally {
			// Runs even when an assertion fails, so the port is released.
			server.stop();
			System.clearProperty("mx.data");
		}
	}
}
