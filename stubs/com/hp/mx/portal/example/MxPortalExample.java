/*
 * The start: plays the portal's part for the page beans and no more. It lays the shipped config
 * (src/main/resources/mxportal/VPM/config) and the patch client stand-ins (stubs/patch) out where
 * the code looks under MX_BASE_DIR, starts the scanner stand-in on the port of the shipped
 * statcredentials.xml, creates the login bean and a served request/response, calls
 * MxTmBase.initBean and prints the scans table of MxTmScan as HTML. The code's backslash paths
 * stay: on this machine each is one file name holding backslashes, so MX_BASE_DIR <dir>/mx puts
 * the config files in <dir>, and the scan share (relative) in the working directory. The host's
 * admin share \\<host>\ is a link of that name in the working directory to this machine's root.
 * Run: java com.hp.mx.portal.example.MxPortalExample [dir], from the project's root.
 */
package com.hp.mx.portal.example;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.bridenia.STAT.ScanEngineStandIn;
import com.hp.mx.portal.VPM.MxTmBase;
import com.hp.mx.portal.VPM.MxTmScan;
import com.hp.mx.portal.VPM.MxTmTableModel;
import com.hp.mx.portal.VPM.MxTmTableView;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.MxGetHostName;

public class MxPortalExample {

	public static final String[] CONFIG_FILES = {"config.xml", "settings.xml", "acquirepatch.xml", "statcredentials.xml", "simcredentials.xml"};
	public static final String[] PATCH_CLIENT_FILES = {"Nvdkit.exe", "vpmclient.tcl"};

	/** Sets MX_BASE_DIR to dir/mx and lays the config and the patch client out under it; returns the SIM root dir. */
	public static String layOut(File dir) throws Exception {
		dir.mkdirs();
		System.setProperty("MX_BASE_DIR", new File(dir, "mx").getAbsolutePath());
		String root = System.getProperty("MX_BASE_DIR") + "\\";
		for (int i = 0; i < CONFIG_FILES.length; i++) {
			try (InputStream in = MxPortalExample.class.getResourceAsStream("/mxportal/VPM/config/" + CONFIG_FILES[i])) {
				Files.copy(in, new File(root + MxTmBase.VPM_CONFIG_DIRNAME + "\\" + CONFIG_FILES[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		for (int i = 0; i < PATCH_CLIENT_FILES.length; i++) {
			File file = new File(root + "hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\patch\\" + PATCH_CLIENT_FILES[i]);
			Files.copy(new File("stubs/patch", PATCH_CLIENT_FILES[i]).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			file.setExecutable(true);
		}
		// The host's admin share \\<host>\, through which the settings store the repository's
		// token, is a link in the working directory to this machine's root.
		Path share = Paths.get("\\\\" + MxGetHostName.getHostname() + "\\");
		if (!Files.isSymbolicLink(share)) Files.createSymbolicLink(share, Paths.get("/"));
		return root;
	}

	public static void main(String[] args) throws Exception {
		layOut(new File(args.length > 0 ? args[0] : "target/portal"));
		ScanEngineStandIn.start(8086);
		// The scanner writes each session's results to the scan share (relative to the working
		// directory); its session Weekly is there, listed in Sessions and named by its full path.
		String sessions = "hpwebadmin\\webapps\\ROOT\\mxportal\\home\\STATScanner\\Sessions";
		new File(sessions, "Weekly").mkdirs();
		new File(sessions + "\\Weekly").mkdirs();
		new File("hpwebadmin\\webapps\\ROOT\\mxportal\\home\\STATScanner").mkdirs();

		MxLoginBean login = new MxLoginBean();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mxportal/VPM/scans.jsp");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MxTmBase base = new MxTmBase();
		base.initBean(request, response, login);
		MxTmScan scan = new MxTmScan();
		scan.initBean(request, response, login, base);

		MxTmTableModel scans = new MxTmTableModel();
		scan.refreshScansTableModel(scans);
		MxTmTableView view = new MxTmTableView();
		view.setTableModel(scans);
		Writer out = new OutputStreamWriter(System.out);
		view.dump(out);
		out.flush();
		System.exit(0);
	}
}
