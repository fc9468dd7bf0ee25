/*
 * Renders the MxTm table views over a three-row model whose row 1 is flagged as not selectable,
 * and checks the HTML they produce. One test draws every row through MxTmTableView with all rows
 * selected. The other sorts the rows by name, pages them two to a page and draws page 0 through
 * MxTmTableView2.
 */
package com.hp.mx.portal.VPM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.mx.html.table.MxDefaultTableSortingModel;
import com.hp.mx.html.table.MxTablePagingModel;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class MxTmTableViewTest {

	/**
	 * The flags list lines up with the rows web01, db02 and app03, so db02 (row 1) is the row that
	 * should get no selection input.
	 */
	private static MxTmTableModelSelectable systems() {
		MxTmTableModelSelectable model = new MxTmTableModelSelectable();
		model.refresh(new String[] {"Name", "OS"}, Arrays.asList("web01", "Linux", "db02", "Windows", "app03", "HP-UX"),
				Arrays.asList(Boolean.TRUE, Boolean.FALSE, Boolean.TRUE));
		return model;
	}

	@Test
	public void pageTableRendersRowsWithoutCheckboxOnNonSelectableRow() throws Exception {
		MxTmTableView view = new MxTmTableView();
		MxTmTableModelSelectable model = systems();
		MxTmTableFilterSelectionModel selection = new MxTmTableFilterSelectionModel();
		selection.setTableModel(model);
		selection.setAllIndicesSelected(true);
		view.setTableModel(model);
		view.setSelectionModel(selection);
		view.setSizedColumns(Collections.singletonMap(new Integer(1), new Integer(40)));
		StringWriter out = new StringWriter();
		view.dump(out);
		String html = out.toString();

		assertArrayEquals(new int[] {0, 2}, selection.getSelectedIndices());
		assertTrue(html.contains("web01") && html.contains("Windows") && html.contains("HP-UX"));
		assertTrue(html.contains("<td class='mxtable-content' width='40'>HP-UX"));
		// Splitting on the checkbox marker gives one more piece than there are matches, so three
		// checkbox inputs are expected: the table_all box and the boxes for rows 0 and 2, with
		// none for row 1.
		assertEquals(3, html.split("type='checkbox'").length - 1);
		assertTrue(html.contains("name='table_all' checked"));
		assertFalse(html.contains("value='1'"));
	}

	@Test
	public void elementTableHidesInputOfNonSelectableRowThroughSorting() throws Exception {
		MxTmTableModelSelectable model = systems();
		MxDefaultTableSortingModel sorter = new MxDefaultTableSortingModel(model);
		sorter.sortByColumn(0, true);
		MxTmTableSelectionModel selection = new MxTmTableSelectionModel();
		selection.setTableModel(sorter);
		MxTablePagingModel paging = new MxTablePagingModel(2);
		MxTmTableView2 view = new MxTmTableView2();
		view.setTableModel(sorter);
		view.setSelectionModel(selection);
		view.setUrlHandler("scans.jsp");
		view.setPagingModel(paging);
		view.setSizedColumns(Collections.singletonMap("1", new Integer(30)));

		// Sorted in ascending order the rows read app03, db02, web01. WEB01 therefore matches base
		// row 0 at sorted index 2, which falls on page 1 at two rows a page.
		assertEquals(2, selection.selectIndexAndPage(0, "WEB01", paging));
		assertEquals(1, paging.getCurrentPage());
		assertEquals(-1, selection.selectIndex(5, "web01"));
		paging.setCurrentPage(0);
		StringWriter out = new StringWriter();
		view.dumpTableVisiblePart(out);
		String html = out.toString();

		// Page 0 holds only app03 and db02, so web01 is absent and the input for db02 (base row 1)
		// is rendered hidden.
		assertTrue(html.indexOf("app03") < html.indexOf("db02"));
		assertFalse(html.contains("web01"));
		assertTrue(html.contains("type='HIDDEN' value='1'"));
		assertTrue(html.contains("PRESELECTED_table = false;"));
		assertTrue(html.contains("width='30%'"));
	}
}
