/*
 * Tests the patch status and reboot status views against rows in the patch database and entries in
 * the host's entitlement list. start binds MxTmConfigFiles and MxTmViewPatchStatus to a new portal
 * and inserts one system, web1, with one product, release and service pack, and three patches.
 * clear empties every table that start fills, so each test begins from the same data. Table cells
 * may hold markup, so text strips tags before values are compared.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.taskandjob.MxTaskWizardInstance;
import com.hp.mx.soap.v5_0.server.MxpiPEUtil;

public class MxTmStatusViewsTest {

	private MxTmPortal portal;
	private MxTmConfigFiles files;
	private MxTmViewPatchStatus view;

	@Before
	public void start() throws Exception {
		// The scanner is started before the portal is built; startScanner only starts it on its
		// first call in the run.
		MxTmPortal.startScanner();
		portal = new MxTmPortal();
		files = new MxTmConfigFiles();
		files.initBean(portal.request, portal.response, portal.login, portal.base);
		view = new MxTmViewPatchStatus();
		view.initBean(portal.request, portal.response, portal.login, portal.base);
		// web1 has three patches of one release: installed (0), not installed (8) and another state (5).
		portal.sql("INSERT INTO dbo.nvd_de2pr VALUES ('web1', 'PROD1', 'PATCHMGR', 'PRODUCT', 0)",
			"INSERT INTO dbo.nvd_product VALUES ('PROD1', 'os')",
			"INSERT INTO dbo.nvd_de2re VALUES ('web1', 'REL1', 'PATCHMGR', 'RELEASE', 0)",
			"INSERT INTO dbo.nvd_release VALUES ('REL1', 'PROD1', 'SP1')",
			"INSERT INTO dbo.nvd_sp VALUES ('SP1', 'sp')",
			"INSERT INTO dbo.nvd_patch VALUES ('P1', 'MS04-011', 'REL1', 'S1', 'Y', 'N'), ('P2', 'MS03-026', 'REL1', 'S2', 'N', 'N'), ('P3', 'MS05-001', 'REL1', 'S3', 'N', 'N')",
			"INSERT INTO dbo.nvd_bulletin VALUES ('MS04-011', 'MS04-011', 'LSASS', 'http://localhost/kb/1', 'MICROSOFT', 'Microsoft', '20040413', '20040414 10:20:30', 'Y'),"
				+ " ('MS03-026', 'MS03-026', 'RPC DCOM', 'http://localhost/kb/2', 'MICROSOFT', 'Microsoft', '20030716', '20030717 10:20:30', 'Y'),"
				+ " ('MS05-001', 'MS05-001', 'HTML Help', 'http://localhost/kb/3', 'MICROSOFT', 'Microsoft', '20050111', '20050112 10:20:30', 'Y')",
			"INSERT INTO dbo.nvd_de2pa VALUES ('web1', 'P1', 'PATCHMGR', 'PATCH', 0, '20041201'), ('web1', 'P2', 'PATCHMGR', 'PATCH', 8, '20041202'), ('web1', 'P3', 'PATCHMGR', 'PATCH', 5, '20041203')");
	}

	@After
	public void clear() throws Exception {
		MxTmPortal.clearShare();
		// These are the tables that start fills; a table left out would keep rows into the next
		// test and change its counts.
		String[] tables = {"de2pr", "product", "de2re", "release", "sp", "patch", "bulletin", "de2pa"};
		for (int i = 0; i < tables.length; i++) portal.sql("DELETE FROM dbo.nvd_" + tables[i]);
	}

	/**
	 * Removes everything between angle brackets, so a count inside a link compares as the bare
	 * number; a null cell becomes the string null.
	 */
	private static String text(Object cell) {
		return String.valueOf(cell).replaceAll("<[^>]*>", "");
	}

	@Test
	public void patchStatusCountsBySystemByPatchAndBySearch() throws Exception {
		MxTmTableModel table = new MxTmTableModel();
		// One row for web1. The date shown is its latest de2pa date, 20041203, as December 3,
		// 2004, and columns 2 to 5 show one patch in each of the three states and a total of 3.
		assertTrue(view.refreshPatchStatusBySystem(files, table));
		assertEquals(1, table.getRowCount());
		assertEquals("web1", table.getValueAt(0, 0));
		assertEquals("December 3, 2004", table.getValueAt(0, 1));
		assertArrayEquals(new String[] {"1", "1", "1", "3"}, new String[] {text(table.getValueAt(0, 2)),
			text(table.getValueAt(0, 3)), text(table.getValueAt(0, 4)), text(table.getValueAt(0, 5))});

		// One row per bulletin, with MS05-001 first; refreshPatchStatusByPatch2 with the vendor
		// name gives the same three rows.
		assertTrue(view.refreshPatchStatusByPatch(files, table));
		assertEquals(3, table.getRowCount());
		assertEquals("MS05-001", text(table.getValueAt(0, 0)));
		assertEquals("1", text(table.getValueAt(0, 4)));
		assertTrue(view.refreshPatchStatusByPatch2(files, table, "Microsoft"));
		assertEquals(3, table.getRowCount());

		assertTrue(view.refreshPatchStatusBySearch(files, table, "web1", "MS04-011", MxTmViewPatchStatus.ALL_PATCHES));
		assertEquals(1, table.getRowCount());
		// NOT_INSTALLED keeps only P2, the patch with code 8, whose bulletin title is RPC DCOM.
		assertTrue(view.refreshViewPatchesOfTargetTableModel(files, table, "web1", MxTmViewPatchStatus.NOT_INSTALLED));
		assertEquals(1, table.getRowCount());
		assertEquals("RPC DCOM", table.getValueAt(0, 1));
		assertTrue(view.refreshViewTargetsOfPatchTableModel(files, table, "MS04-011", MxTmViewPatchStatus.TOTAL));
		assertEquals("web1", table.getValueAt(0, 0));

		// A patch without a result code counts as other.
		portal.sql("UPDATE dbo.nvd_de2pa SET nvd_zobjrc = NULL WHERE nvd_zobjname = 'P3'");
		// After the update every view reports P3 with the localized other label. TOTAL still lists
		// all three patches, and the OTHER filters find only P3.
		String other = view.getResourceString("TBL_COL_PATCH_OTHER");
		assertTrue(view.refreshPatchStatusBySearch(files, table, "web1", "MS05-001", MxTmViewPatchStatus.ALL_PATCHES));
		assertEquals(other, table.getValueAt(0, 3));
		assertTrue(view.refreshViewPatchesOfTargetTableModel(files, table, "web1", MxTmViewPatchStatus.TOTAL));
		assertEquals(3, table.getRowCount());
		assertTrue(view.refreshViewTargetsOfPatchTableModel(files, table, "MS05-001", MxTmViewPatchStatus.TOTAL));
		assertEquals(other, table.getValueAt(0, 3));
		// With no patch name and the other label as the status, the search keeps only the one
		// patch in that state.
		assertTrue(view.refreshPatchStatusBySearch(files, table, "web1", null, other));
		assertEquals(1, table.getRowCount());
		assertTrue(view.refreshViewPatchesOfTargetTableModel(files, table, "web1", MxTmViewPatchStatus.OTHER));
		assertEquals(1, table.getRowCount());
		assertTrue(view.refreshViewTargetsOfPatchTableModel(files, table, "MS05-001", MxTmViewPatchStatus.OTHER));
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void patchStatusOfANodeFromItsEntitlementList() throws Exception {
		// Records a successful install on web1. getDescriptionFromRadia fills the description from
		// the bulletin title, while the table shows the check name from the configuration. web2
		// has no records, so it gets null and false.
		MxpiPEUtil.PErecordOperation("web1", "MS04-011", "Install", "Successful", "now", "Available");
		MxTmPatchInformation[] patches = view.getPatchesByNode("web1");
		assertEquals(1, patches.length);
		view.getDescriptionFromRadia(patches);
		assertEquals("LSASS", patches[0].getDescription());
		MxTmTableModel table = new MxTmTableModel();
		assertTrue(view.refreshViewPatchStatusTableModel(files, table, "web1"));
		assertEquals("LSASS buffer overrun", table.getValueAt(0, 1));
		assertNull(view.getPatchesByNode("web2"));
		assertFalse(view.refreshViewPatchStatusTableModel(files, table, "web2"));
	}

	@Test
	public void rebootStatusOfTheSelectedSystems() throws Exception {
		// Only localhost has a Reboot Required record, so its row shows Needed. linux1.local has
		// none and shows No Patches Deployed; rows 0 and 1 are in the order the nodes were added.
		MxpiPEUtil.PErecordOperation("localhost", "MS04-011", "Install", "Reboot Required", "now", "Available");
		MxTaskWizardInstance wizard = new MxTaskWizardInstance();
		MxObjList nodes = new MxObjList();
		nodes.add(new MxObjList.MxObj(MxNodeController.getDefaultController().getNodeByHostname("localhost")));
		nodes.add(new MxObjList.MxObj(MxNodeController.getDefaultController().getNodeByHostname("linux1.local")));
		wizard.setMxObjNodeList(nodes);
		MxTmViewPatchRebootStatus reboot = new MxTmViewPatchRebootStatus();
		reboot.initBean(portal.request, portal.response, portal.login, portal.base);
		reboot.initializeNew(wizard, portal.login);
		MxTmTableModelSelectable table = new MxTmTableModelSelectable();
		assertTrue(reboot.refreshViewPatchRebootStatusTableModel(table));
		assertEquals("localhost", table.getValueAt(0, 0));
		assertTrue(text(table.getValueAt(0, 1)).equals("Needed"));
		assertEquals("No Patches Deployed", text(table.getValueAt(1, 1)));

		reboot.getParameters().setRebootAsk(true);
		reboot.getParameters().addTarget(new MxTmTargetSystem("localhost"), portal.base);
		// generateParameters stores the parameters in the wizard. A second view opened with
		// initializeEdit gets back the reboot flag and the target, and the same parameters reload
		// from indented XML.
		assertTrue(reboot.generateParameters(wizard, Locale.US));
		MxTmViewPatchRebootStatus edit = new MxTmViewPatchRebootStatus();
		edit.initBean(portal.request, portal.response, portal.login, portal.base);
		edit.initializeEdit(wizard, portal.login);
		assertTrue(edit.getParameters().getRebootAsk());
		assertEquals("localhost", ((MxTmTargetSystem) edit.getParameters().getTargets().get(0)).getName());
		MxTmPortal.saveIndented(edit.getParameters(), "reboot.xml");
		MxTmViewPatchRebootStatusActionParameters loaded = new MxTmViewPatchRebootStatusActionParameters();
		loaded.loadXml(MxTmPortal.DIR, "reboot.xml");
		assertEquals(1, loaded.getTargets().size());
	}
}
