/*
 * HTML table view that writes rows straight to a Writer. For rows flagged non-selectable in the
 * selectable model, it begins the row without selection markup and writes an empty cell in place
 * of the checkbox. The model may be the selectable model itself or a sorting wrapper around it, in
 * which case view rows are mapped to base rows before the flag is read. An optional map from
 * column index to width sends matching columns through a dumpCell overload that adds a width
 * attribute, and select-all state is judged against selectable rows only.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.html.table.MxDefaultTableSortingModel;
import com.hp.mx.html.table.MxTableView;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class MxTmTableView extends MxTableView
{
    /**
     * Keys are Integer column indices and values are Integer widths; while this is null, no column
     * is sized.
     */
    private Map sizedColumnsMap = null;

    public void setSizedColumns(Map columnsSizeMap)
     {
        sizedColumnsMap = columnsSizeMap;
    }

	/**
		Modification, so we can have non-selectable rows..
	*/
	protected void dumpRow(int row, Writer pw) throws IOException
	{
		String[] theStyles = new String[2];
		// Row -1 is the header row, whose last cell gets its own style; content rows use one style
		// for every cell.
		theStyles[0] = row == -1 ? "mxtable-header" : "mxtable-content";
		theStyles[1] = row == -1 ? "mxtable-header-last" : "mxtable-content";

		int nCols = m_tableModel.getColumnCount();
		int i = 0;

		boolean bSelectable = true;

		// Check, if the row is selectable..
		if (m_tableModel instanceof MxTmTableModelSelectable) {
			MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)m_tableModel;
			bSelectable = tableModel.getSelectableAt(row);
		} else if (m_tableModel instanceof MxDefaultTableSortingModel) {
			MxDefaultTableSortingModel tmSorter = (MxDefaultTableSortingModel)m_tableModel;
			if (tmSorter.getTableModel() instanceof MxTmTableModelSelectable) {
				MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)tmSorter.getTableModel();
				int nBaseTableRow = tmSorter.mapToBaseRow(row);
				bSelectable = tableModel.getSelectableAt(nBaseTableRow);
			}
		}

			if (bSelectable) {
				// begin the row
				dumpRowBegin(row, pw);
	
				// Append the checkbox(es) (if needed)
				dumpSelectionBoxIfNeeded(row, nCols > 0 ? theStyles[i] : theStyles[1], pw);
			}
			else {
				// begin the row
				dumpRowBeginEmptySelection(row, pw);
	
				// Append an empty cell instead of the checkbox
				dumpEmptySelectionBox(row, nCols > 0 ? theStyles[i] : theStyles[1], pw);
			}
	
		for (i = 0; i < nCols; i++) {
			 Integer columnIndex = new Integer(i);
			// A sized column must map to an Integer, since the value is cast before use.
			if (sizedColumnsMap != null && sizedColumnsMap.containsKey(columnIndex)) {
				int colWidth = ((Integer)sizedColumnsMap.get(columnIndex)).intValue();
				dumpCell(row, i, i < nCols - 1 ? theStyles[0] : theStyles[1], encodeCell(row, i), colWidth, pw);
			} else {
				dumpCell(row, i, i < nCols - 1 ? theStyles[0] : theStyles[1], encodeCell(row, i), pw);
			}
		}
		// end the row
		dumpRowEnd(pw);
	}

	/**
	* Dumps an individual table cell of the table with a given width.
	*
	* @param row the table row.
	* @param column the table cell.
	* @param style the CSS style.
	* @param encSrc the encoded string to display.
	* @param colWidth the cell width.
	* @param pw the writer.
	*/
	protected void dumpCell(final int row, final int column, String style, final String encSrc, final int colWidth ,final Writer pw) throws IOException {
		pw.write("<td class='" + style + "' width='" + colWidth +"'>");
		if (row == -1) {
			pw.write("<b>");
		}
		if (encSrc != null && encSrc.length() > 0) {
			// Only header cells of a sortable view get the sort indicator, and among those, every
			// cell except the selection column also gets the sort link.
			boolean bAnchored = (row == -1 && isSortable());
			boolean bLink = (bAnchored && (column != SELECTION_COLUMN));
			if (bLink) {
				pw.write(getSortAnchor(column, true));
			}

			pw.write(encSrc);

			if (bAnchored) {
				if (bLink)
					pw.write("</a>");
				pw.write(getSortIndicator(column));
			}
		}
		else {
			pw.write("&nbsp;");
		}
		if (row == -1) {
			pw.write("</b>");
		}
		// Each header cell ends with a zero-height image as wide as the column.
		if (row == -1)
			pw.write(" <img src='graphics/img_wp.gif' width='" + colWidth +"' height='0'>");
		println(pw,"</td>");
	}

	protected void dumpRowBeginEmptySelection(int row, Writer pw) throws IOException
	{
		// Even without a checkbox, the row keeps the selected or unselected class taken from the
		// selection model.
		String clazz = isRowSelected(row) ? "mxtable-sel-1" : "mxtable-sel-0";
		String clazzAttrib = " class='" + clazz + "'";
		println(pw,"<tr" + clazzAttrib + ">");
	}

	/**
	* @param row table row
	* @param style HTML class name
	* @param pw the Writer
	*/
	protected void dumpEmptySelectionBox(int row, String style, Writer pw) throws IOException {
		dumpCell(row, SELECTION_COLUMN, style, "&nbsp;", pw);
	}

	/**
		"Selected all" check, based on the selectable rows only
	*/
	protected boolean areAllRowsPreselected()
	{
		// Counts are compared, not row identities: with 5 rows of which 3 are selectable, 3
		// selected indices give true and 2 give false, and a model with no selectable rows gives
		// false.
		MxTmTableModelSelectable tableModel = null;

		if (m_tableModel instanceof MxTmTableModelSelectable) {
			tableModel = (MxTmTableModelSelectable)m_tableModel;
		} else if (m_tableModel instanceof MxDefaultTableSortingModel) {
			MxDefaultTableSortingModel tmSorter = (MxDefaultTableSortingModel)m_tableModel;
			if (tmSorter.getTableModel() instanceof MxTmTableModelSelectable) {
				tableModel = (MxTmTableModelSelectable)tmSorter.getTableModel();
			}
		}

		if ((tableModel != null) && (m_selectionModel != null))
		{
			if (tableModel.getSelectableRowCount() == 0) return false;

			// Is preselected, if ALL of the selectable rows are selected
			// The MxTmTableFilterSelectionModel is used for the auto-selection/deslection, which is done based on
			// the selectable rows. "Select All" does not mean that all of the rows are selected.
			if (m_selectionModel.getSelectedIndices().length == tableModel.getSelectableRowCount()) {
				return true;
			} else {
				return false;
			}
		}
		else
		{
			// Without a selectable model or a selection model, the inherited rule decides.
			return super.areAllRowsPreselected();
		}		
	}
};
