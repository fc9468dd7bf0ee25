/*
 * Stand-in for the portal host's sorting feature: each header cell becomes a sort link with the
 * sort indicator of the sorted column.
 */
package com.hp.mx.html.table;

import com.hp.mx.html.core.MxEcsUtil;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class MxTableFeatureSorting implements MxTableFeature
{
	public void applyToWhole(MxTableView2 tv, StringElement parent)
	{
		Table t = (Table) MxEcsUtil.findTableById(parent, tv.getId());
		if (t == null) return;
		TR header = (TR) t.getElement("head").getElement("header");
		for (int c = 0; c < tv.getTableModel().getColumnCount(); c++) {
			String text = tv.getSortLink(c) + tv.getCellText(-1, c) + "</a>" + tv.getSortMark(c);
			header.addElement("c" + c, new TD(text).setClass("mxtable-header"));
		}
	}

	public void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent)
	{
	}
}
