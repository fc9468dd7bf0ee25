/*
 * Table model that adds one Boolean selectable flag per row, looked up by base row index. Rows
 * that have no flag count as selectable.
 */
package com.hp.mx.portal.VPM;

import java.util.ArrayList;
import java.util.List;

public class MxTmTableModelSelectable extends MxTmTableModel
{
	protected List mySelectableList = null;

	public MxTmTableModelSelectable()
	{
		super();

		mySelectableList = new ArrayList();
		mySelectableList.clear();
	}

	public void clearData()
	{
		super.clearData();
		mySelectableList.clear();
	}

	public boolean getSelectableAt(int rowIndex)
	{
		if ((rowIndex < mySelectableList.size()) && (rowIndex >= 0))
		{
			return ((Boolean)mySelectableList.get(rowIndex)).booleanValue();
		}

		return true;
	}

	public int getSelectableRowCount()
	{
		int nRet = 0;
		// Only stored flags are counted, so rows beyond the flag list are left out here even
		// though getSelectableAt treats them as selectable.
		for (int i = 0; i < mySelectableList.size(); i++) {
			if (((Boolean)mySelectableList.get(i)).booleanValue() == true)
				nRet++;
		}

		return nRet;
	}

	public void refresh(String[] sColumns, List vTmData, List vSelectable)
	{
		super.refresh(sColumns,vTmData);
		// The flags are assigned after super.refresh, whose clearData call empties only the
		// previous list; the caller's list is then held by reference.
		mySelectableList = vSelectable;
	}
}
