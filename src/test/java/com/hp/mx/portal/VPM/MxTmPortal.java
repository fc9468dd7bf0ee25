package com.hp.mx.portal.VPM;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.bridenia.STAT.ScanEngineStandIn;
import com.hp.mx.portal.example.MxPortalExample;
import com.hp.mx.portal.ui.MxLoginBean;

/** Test helper: the example's host part, the config laid out in a folder and initBean called. */
class MxTmPortal {

	/** The scan share, relative to the working directory as MxTmBase.getSIMHomeUnc gives it. */
	static final String SHARE = "hpwebadmin\\webapps\\ROOT\\mxportal\\home\\STATScanner";
	private static boolean scannerStarted;

	final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mxportal/VPM/page.jsp");
	final MockHttpServletResponse response = new MockHttpServletResponse();
	final MxLoginBean login = new MxLoginBean();
	final MxTmBase base = new MxTmBase();
	final String root;

	/** The folder of MX_BASE_DIR, which the task parameters folder keeps for the whole run. */
	static final String DIR = "target/test-portal";

	MxTmPortal() throws Exception {
		root = MxPortalExample.layOut(new File(DIR));
		base.initBean(request, response, login);
	}

	/** Starts the scanner stand-in once, on the port of the shipped statcredentials.xml. */
	static synchronized void startScanner() throws Exception {
		if (!scannerStarted) ScanEngineStandIn.start(8086);
		scannerStarted = true;
	}

	/** Makes a folder of the share both ways: listed in its parent and named by its full path. */
	static File folder(String parent, String name) {
		new File(parent, name).mkdirs();
		File folder = new File(parent + "\\" + name);
		folder.mkdirs();
		return folder;
	}

	static void write(String path, byte[] data) throws Exception {
		Files.write(new File(path).toPath(), data);
	}

	/** Removes the share from the working directory. */
	static void clearShare() throws Exception {
		File[] files = new File(".").listFiles();
		for (int i = 0; i < files.length; i++)
			if (files[i].getName().startsWith("hpwebadmin")) delete(files[i]);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
		file.delete();
	}

	/** Saves parameters as saveXml does, with each element on a line of its own. */
	static void saveIndented(MxTmActionParameters parameters, String fileName) throws Exception {
		write(DIR + "\\" + fileName, MxTmEncoding.encryptString(parameters.createXml().replace("><", ">\n  <")));
	}

	void sql(String... statements) throws Exception {
		try (Connection db = DriverManager.getConnection(base.getDBURL(), base.getDBUsername(), base.getDBPassword());
			Statement statement = db.createStatement()) {
			for (int i = 0; i < statements.length; i++) statement.execute(statements[i]);
		}
	}
}
