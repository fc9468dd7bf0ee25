/*
 * Selection model that selects the first row whose cell in a given column equals a text, ignoring
 * case, and can move a paging model to the page holding that row.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxTablePagingModel;

public class MxTmTableSelectionModel
	extends MxDefaultTableSelectionModel
{
	// Selects one indexed row, where the indexed column equals the text (ignoring case)
	// Returns -1, if the text was not found
	public int selectIndex(int nColumnIndex, String sMatch)
	{
		if ((nColumnIndex >= m_tableModel.getColumnCount()) || (nColumnIndex < 0)) return -1;

		int nRet = -1;
		String sValue = null;

		for (int i = 0; i < m_tableModel.getRowCount(); i++)
		{
			sValue = (String)m_tableModel.getValueAt(i,nColumnIndex);
			if (sValue.equalsIgnoreCase(sMatch))
			{
				nRet = i;
				setSelectedIndex(i,true);

				break;
			}
		}

		return nRet;
	}

	// Selects one indexed row, where the indexed column equals the text (ignoring case)
	// Sets the current page of the MxTablePagingModel, where to find the table row
	// Returns -1, if the text was not found
	public int selectIndexAndPage(int nColumnIndex, String sMatch, MxTablePagingModel tblPage)
	{
		int nRet = selectIndex(nColumnIndex,sMatch);

		// With 10 items per page, a match at row 23 passes 23 / 10 = 2 to setCurrentPage; when no
		// row matched, the page is left as it was.
		if (nRet >= 0 ) tblPage.setCurrentPage(nRet / tblPage.getItemsPerPage());

		return nRet;
	}
}
