/*
 * Stand-in for the portal host's table selection: the set of selected row indices of a table.
 */
package com.hp.mx.html.table;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.table.TableModel;

public class MxDefaultTableSelectionModel
{
	protected TableModel m_tableModel;
	protected Set m_selections = new TreeSet();

	public void setTableModel(TableModel tableModel) { m_tableModel = tableModel; }

	public synchronized void setSelectedIndex(int index, boolean selected)
	{
		if (selected) m_selections.add(new Integer(index));
		else m_selections.remove(new Integer(index));
	}

	public synchronized boolean isSelectedIndex(int index) { return m_selections.contains(new Integer(index)); }

	public synchronized int[] getSelectedIndices()
	{
		int[] indices = new int[m_selections.size()];
		Iterator it = m_selections.iterator();
		for (int i = 0; it.hasNext(); i++) indices[i] = ((Integer) it.next()).intValue();
		return indices;
	}

	public synchronized void setAllIndicesSelected(boolean all)
	{
		m_selections.clear();
		// With no table model set, selecting all only clears the selection.
		for (int i = 0; all && m_tableModel != null && i < m_tableModel.getRowCount(); i++) setSelectedIndex(i, true);
	}
}
