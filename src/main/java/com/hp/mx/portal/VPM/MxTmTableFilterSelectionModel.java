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
		// Any failure, such as a model that is not selectable, is swallowed, and rows selected
		// before it stay selected.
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

						// A non-sorting model is cast straight to the selectable model. With a
						// sorting wrapper each view row is mapped to its base row, and that base
						// row is the index that gets selected.
						if (!bIsSorting) {
							MxTmTableModelSelectable tableModel = (MxTmTableModelSelectable)m_tableModel;
							bSelectable = tableModel.getSelectableAt(index);
						} else {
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
