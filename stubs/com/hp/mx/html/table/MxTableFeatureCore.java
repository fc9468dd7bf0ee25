/*
 * Stand-in for the portal host's core table feature: a table with the view's id, a header row in
 * the THead and one row per shown model row in the TBody, each row's cells keyed by column
 * ("c0", "c1"...), after an empty "sel" cell when the view is selectable.
 */
package com.hp.mx.html.table;

import org.apache.ecs.StringElement;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class MxTableFeatureCore implements MxTableFeature
{
	public void applyToWhole(MxTableView2 tv, StringElement parent)
	{
		Table table = new Table();
		table.setID(tv.getId());
		table.setClass("mxtable");
		THead head = new THead();
		head.addElement("header", row(tv, -1, "mxtable-header"));
		TBody body = new TBody();
		int[] range = tv.getRowRange(1);
		for (int r = range[0]; r <= range[1]; r++) body.addElement("r" + r, row(tv, r, "mxtable-content"));
		table.addElement("head", head);
		table.addElement("body", body);
		parent.addElement(tv.getId(), table);
	}

	private static TR row(MxTableView2 tv, int r, String style)
	{
		TR tr = new TR();
		tr.setClass(tv.isRowSelected(r) ? "mxtable-sel-1" : "mxtable-sel-0");
		if (tv.isSelectable()) tr.addElement("sel", new TD().setClass(style));
		for (int c = 0; c < tv.getTableModel().getColumnCount(); c++) {
			tr.addElement("c" + c, new TD(tv.getCellText(r, c)).setClass(style));
		}
		return tr;
	}

	public void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent)
	{
	}
}
