/*
 * Swing table model that keeps column names in one list and each row as its own list of cell
 * values. refresh rebuilds the rows from a flat value list, cut into rows of the column count, and
 * then notifies listeners. The find methods scan one column for cells containing given text.
 * Column names are only set while the model has none, so clearData and refresh leave earlier names
 * in place.
 */
package com.hp.mx.portal.VPM;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MxTmTableModel extends AbstractTableModel {

	protected List myCols = null;
	protected List myData = null;

	public MxTmTableModel()
	{
		myCols = new Vector();
		myData = new Vector();

		myCols.clear();
		myData.clear();
	}

	public void clearData()
	{
		myData.clear();
	}

	public void addColumn(String name) {
		myCols.add(name);
	}
  
	public void addRow(List data) {
		myData.add(data);
	}
		
	public int getColumnCount() {
		return myCols.size();
	}

	public String getColumnName(int columnIndex) {
		return (String)(myCols.get(columnIndex));
	}

	public int getRowCount() {
		return myData.size();
	}

	/**
	 * A null row yields null, and so does an out-of-range row index, because the row store is a
	 * Vector, whose get throws ArrayIndexOutOfBoundsException.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		try {
			List data = (List)myData.get(rowIndex);
			if (data == null)
				return null;
			else
				return data.get(columnIndex);
		} catch (ArrayIndexOutOfBoundsException ex1) {
			return null;
		}
	}

	public void refresh(String[] sColumns, List vTmData)
	{
		int nCols = getColumnCount();
		// Columns come from sColumns only on the first refresh; later calls keep the existing
		// names but still use sColumns.length to cut rows.
		if ((nCols == 0) && (sColumns != null)) {
			for (int i = 0; i < sColumns.length; i++) {
				addColumn(sColumns[i]);
			}
		}

		clearData();

		if (vTmData != null)
		{
			int i = 0;
			// vTmData holds cell values one row after another: with columns A,B and data
			// a1,b1,a2,b2 this builds the rows [a1,b1] and [a2,b2]. Its size must be a multiple of
			// the column count, or the last get runs past the end.
			while (i < vTmData.size())
			{
				// Create a row as vector containing all columns
				List vRowData = new ArrayList();

				// Add all values to the row vector
				for (int j = 0; j < sColumns.length; j++)
				{
					vRowData.add(vTmData.get(i + j));
				}

				addRow(vRowData);

				i = i + sColumns.length;
			}
		}

		fireTableDataChanged();
	}

	// Finds the first row index, where the indexed column contains the specified text
	// Returns 0, if the text was not found or the column is not valid
	public int findRowIndexByColumnValue(int nColumnIndex, String sMatch)
	{
		if ((nColumnIndex < 0) || (nColumnIndex >= getColumnCount()))
			return 0;

		String sValue = null;

		for (int i = 0; i < getRowCount(); i++)
		{
			sValue = (String)getValueAt(i,nColumnIndex);
			// Matching is by substring, so the text "ab" matches a cell holding "cab".
			if (sValue != null && sValue.indexOf(sMatch) != -1)
				return i;
		}

		return 0;
	}

	// Finds all row indexes, where the indexed column contains the specified text
	// Returns an empty list, if the text was not found or the column is not valid
	public List findRowsIndexesByColumnValue(int nColumnIndex, String sMatch)
	{
		List vRet = new ArrayList();

		if ((nColumnIndex < 0) || (nColumnIndex >= getColumnCount()))
			return vRet;

		String sValue = null;

		for (int i = 0; i < getRowCount(); i++)
		{
			sValue = (String)getValueAt(i, nColumnIndex);
			if (sValue != null && sValue.indexOf(sMatch) != -1)
				vRet.add(new Integer(i));
		}

		return vRet;
	}

	// Finds all row indexes, where the indexed column contains any of the specified texts
	// Returns an empty list, if no text was given or the column is not valid
	public List findRowsIndexesByColumnValues(int nColumnIndex, String[] sMatches)
	{
		List vRet = new ArrayList();

		List part = null;

		if ((nColumnIndex < 0) || (nColumnIndex >= getColumnCount()))
			return vRet;

		if ((sMatches == null) || (sMatches.length == 0))
			return vRet;

		for (int i = 0; i < sMatches.length; i++)
		{
			// Results are concatenated per text, so a row matching two of the texts appears twice,
			// and rows are grouped in the order of the texts.
			part = findRowsIndexesByColumnValue(nColumnIndex, sMatches[i]);
			vRet.addAll(part);
		}

		return vRet;
	}

}
