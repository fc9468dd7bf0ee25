/*
 * Stand-in for the portal host's paging feature: a bar after the table with the page shown and
 * links to the other pages.
 */
package com.hp.mx.html.table;

import org.apache.ecs.StringElement;

public class MxTableFeaturePaging implements MxTableFeature
{
	public void applyToWhole(MxTableView2 tv, StringElement parent)
	{
		MxTablePagingModel paging = tv.getPagingModel();
		int pages = (tv.getTableModel().getRowCount() + paging.getItemsPerPage() - 1) / paging.getItemsPerPage();
		StringBuffer bar = new StringBuffer("<div class='mxtable-paging'>");
		for (int p = 0; p < pages; p++) {
			if (p == paging.getCurrentPage()) bar.append("<b>" + (p + 1) + "</b> ");
			else bar.append("<a href='" + (tv.getUrlHandler() == null ? "" : tv.getUrlHandler()) + "?" + tv.getId() + "_page=" + p + "'>" + (p + 1) + "</a> ");
		}
		parent.addElement("paging", bar.append("</div>").toString());
	}

	public void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent)
	{
	}
}
