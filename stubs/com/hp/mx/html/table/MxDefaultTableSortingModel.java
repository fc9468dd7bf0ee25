/*
 * Stand-in for the portal host's sorting wrapper: shows the rows of a base table model sorted by
 * one column's text and maps each shown row back to its base row.
 */
package com.hp.mx.html.table;

import java.util.Arrays;
import java.util.Comparator;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MxDefaultTableSortingModel extends AbstractTableModel
{
	private final TableModel base;
	private Integer[] rows = new Integer[0];
	private int sortColumn = -1;
	private boolean ascending = true;

	public MxDefaultTableSortingModel(TableModel base) { this.base = base; }

	public TableModel getTableModel() { return base; }

	public int getSortColumn() { return sortColumn; }

	public boolean isAscending() { return ascending; }

	public void sortByColumn(final int column, final boolean ascending)
	{
		sortColumn = column;
		this.ascending = ascending;
		rows = new Integer[base.getRowCount()];
		for (int i = 0; i < rows.length; i++) rows[i] = new Integer(i);
		Arrays.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				String x = String.valueOf(base.getValueAt(((Integer) a).intValue(), column));
				String y = String.valueOf(base.getValueAt(((Integer) b).intValue(), column));
				return ascending ? x.compareToIgnoreCase(y) : y.compareToIgnoreCase(x);
			}
		});
	}

	public int mapToBaseRow(int row)
	{
		// Rows pass through unsorted until sortByColumn has run, and again once the base row count
		// differs from the count at sorting time.
		if (rows.length != base.getRowCount()) return row;
		return rows[row].intValue();
	}

	public int getRowCount() { return base.getRowCount(); }

	public int getColumnCount() { return base.getColumnCount(); }

	public String getColumnName(int column) { return base.getColumnName(column); }

	public Object getValueAt(int row, int column) { return base.getValueAt(mapToBaseRow(row), column); }
}
