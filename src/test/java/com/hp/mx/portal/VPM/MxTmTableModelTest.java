/*
 * Tests that MxTmTableModel cuts a flat value list into rows as wide as its column names, and
 * finds rows by substring within one column.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MxTmTableModelTest {

	@Test
	public void refreshCutsFlatDataIntoRowsAndFindsBySubstring() {
		MxTmTableModel model = new MxTmTableModel();
		// Four values over two column names give the rows web01/Linux and db02/Windows, so cell
		// (1,1) is Windows.
		model.refresh(new String[] {"Name", "OS"}, Arrays.asList("web01", "Linux", "db02", "Windows"));

		assertEquals(2, model.getRowCount());
		assertEquals("Windows", model.getValueAt(1, 1));
		assertEquals(1, model.findRowIndexByColumnValue(0, "db"));
		assertEquals(Arrays.asList(1, 0), model.findRowsIndexesByColumnValues(0, new String[] {"02", "01"}));
		assertEquals(null, model.getValueAt(5, 0));
		assertEquals(0, model.findRowIndexByColumnValue(2, "web"));
		assertEquals(Arrays.asList(), model.findRowsIndexesByColumnValue(2, "web"));
		// Row 0 now has a null in column 1, and the search for "Win" in that column is still
		// expected to reach row 1.
		model.refresh(new String[] {"Name", "OS"}, Arrays.asList("web01", null, "db02", "Windows"));
		assertEquals(1, model.findRowIndexByColumnValue(1, "Win"));
	}
}
