/*
 * Hides the selection checkbox of each rendered table row whose model row is flagged
 * non-selectable, by turning that input into a hidden input after the table markup has been built.
 * applyToWhole finds the table by the view's ID and hands its body to modifyBody. modifyBody walks
 * the body rows in step with the view's visible row range and asks the selectable model whether
 * each row may be selected, either directly or through a sorting wrapper. Partial updates are left
 * untouched.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.html.core.MxEcsUtil;
import com.hp.mx.html.table.MxDefaultTableSortingModel;
import com.hp.mx.html.table.MxTableFeature;
import com.hp.mx.html.table.MxTableView2;

import java.util.Enumeration;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class MxTmTableFeatureSelection implements MxTableFeature
{
	/** selector column's CSS class */
	public static final String CSS_SELECTOR = "checkboxCell";

	/** row selector checkbox's unique ID */
	public static final String DOM_SELECTOR_ID = "_selector";

	/** DOM ID of the table's main body */
	public static final String DOM_TABLE_ID = "tableid";

	/** row selector checkbox's CSS class */
	public static final String CSS_ROW_SELECTOR = "rowselector";

	/** cell selector checkbox's CSS class */
	public static final String CSS_CELL_SELECTOR = "cellselector";

	public void applyToWhole(MxTableView2 tv, StringElement parent)
	{
		// Nothing happens if the built markup holds no table with the view's ID.
		Table t = (Table)MxEcsUtil.findTableById(parent,tv.getId());
		if (t != null) {
			modifyBody(tv,MxEcsUtil.getTableBody(t));
		}
	}

	public void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent)
	{
	}

	/**
	* Modifies the body of a dump. Enumerates through
	* all non-header rows and hides the selection input
	* of rows that are not selectable.
	*/
	protected static void modifyBody(MxTableView2 tv, TBody tb)
	{
		if (tb == null)
			return;

		// The first entry of the range is taken as the row shown in the first body child, and
		// index then advances once per body child, so with a range starting at 20 the third child
		// is checked against row 20 + 2 = 22.
		int[] rowRange = tv.getRowRange(1);
		int index = rowRange[0];

		for (Enumeration rowKeys = tb.keys() ; rowKeys.hasMoreElements() ;)
		{
			String rowKey = (String)rowKeys.nextElement();
			ConcreteElement rowElement = tb.getElement(rowKey);

			if (rowElement instanceof TR) 
			{
				TR tr = (TR)rowElement;
				for (Enumeration cells = tr.elements(); cells.hasMoreElements();) {

					// Every child of a row is cast to a cell, so a row holding any other element
					// throws here.
					TD cell = (TD)cells.nextElement();
					for (Enumeration cellContents = cell.elements(); cellContents.hasMoreElements();) {
						Object content = cellContents.nextElement();

						boolean bSelectable = true;
						if (content instanceof Input) {
							// Check, if the row is selectable..
							if (tv.getTableModel() instanceof MxTmTableModelSelectable) {
								MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)tv.getTableModel();
								bSelectable = tableModel.getSelectableAt(index);
							} else if (tv.getTableModel() instanceof MxDefaultTableSortingModel) {
								MxDefaultTableSortingModel tmSorter = (MxDefaultTableSortingModel)tv.getTableModel();
								if (tmSorter.getTableModel() instanceof MxTmTableModelSelectable) {
									MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)tmSorter.getTableModel();
									// With a sorting wrapper the view row is mapped back to the
									// base model row, because the flags are stored in base order.
									int nBaseTableRow = tmSorter.mapToBaseRow(index);
									bSelectable = tableModel.getSelectableAt(nBaseTableRow);
								}
							}

							// Rows of a model that is neither kind keep their inputs, because
							// bSelectable stays true.
							if (!bSelectable) {
								((Input)content).setType("HIDDEN");
							}
							
						}
					}
				}
			}
			index++;
		}
	}
}
