/*
 * Stand-in for the portal host's selection feature: puts a checkbox in the "sel" cell of each
 * row, checked for selected rows, and a select-all checkbox in the header.
 */
package com.hp.mx.html.table;

import com.hp.mx.html.core.MxEcsUtil;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class MxTableFeatureSelection implements MxTableFeature
{
	public void applyToWhole(MxTableView2 tv, StringElement parent)
	{
		Table t = (Table) MxEcsUtil.findTableById(parent, tv.getId());
		if (t == null) return;
		TR header = (TR) t.getElement("head").getElement("header");
		((TD) header.getElement("sel")).addElement(new Input(Input.CHECKBOX, tv.getId() + "_all", "all").setChecked(tv.areAllRowsPreselected()));
		int[] range = tv.getRowRange(1);
		for (int r = range[0]; r <= range[1]; r++) {
			TR tr = (TR) MxEcsUtil.getTableBody(t).getElement("r" + r);
			((TD) tr.getElement("sel")).addElement(new Input(Input.CHECKBOX, tv.getId() + "_selector", r).setChecked(tv.isRowSelected(r)));
		}
	}

	public void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent)
	{
	}
}
