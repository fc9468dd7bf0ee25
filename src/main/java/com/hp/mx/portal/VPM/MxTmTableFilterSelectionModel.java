/*
 * Select-all skips rows that the underlying selectable model marks as non-selectable, while
 * deselect-all empties the selection set outright.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxDefaultTableSortingModel;

public class MxTmTableFilterSelectionModel
	extends MxDefaultTableSelectionModel
{
	public synchronized void setAllIndicesSelected(boolean all)
	{
		// Any failure is swallowed, and rows selected before it stay selected.
		try {

			boolean bSelectable = true;
			boolean bIsSorting = (m_tableModel instanceof MxDefaultTableSortingModel);

			if (all)
			{
				if (m_tableModel != null)
				{
					int numRows = m_tableModel.getRowCount();
					for (int i = 0; i < numRows; i++)
					{
						int index = i;

						// A selectable model is asked directly; a plain one has every row selected. With a
						// sorting wrapper each view row is mapped to its base row, and that base
						// row is the index that gets selected.
						if (m_tableModel instanceof MxTmTableModelSelectable) {
							MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)m_tableModel;
							bSelectable = tableModel.getSelectableAt(index);
						} else if (bIsSorting) {
							MxDefaultTableSortingModel tmSorter = (MxDefaultTableSortingModel)m_tableModel;
							if (tmSorter.getTableModel() instanceof MxTmTableModelSelectable) {
								MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)tmSorter.getTableModel();
								int nBaseTableRow = tmSorter.mapToBaseRow(index);
								index = nBaseTableRow;
								bSelectable = tableModel.getSelectableAt(index);
							}
						}

						if (bSelectable) {
							setSelectedIndex(index, true);
						}
					}
				}
			}
			else
			{
				m_selections.clear();
			}
		} catch (Throwable ex1) {}
	}

}
