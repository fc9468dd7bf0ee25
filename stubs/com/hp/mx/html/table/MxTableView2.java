/*
 * Stand-in for the portal host's element-tree table view: the table is built as ECS elements by a
 * chain of features (core, paging, selection, sorting) and then written out.
 */
package com.hp.mx.html.table;

import java.io.IOException;
import java.io.Writer;
import org.apache.ecs.StringElement;

public class MxTableView2 extends MxTableView
{
	public void dumpTableVisiblePart(Writer out) throws IOException
	{
		StringElement table = new StringElement();
		new MxTableFeatureCore().applyToWhole(this, table);
		if (isPagingPossible()) new MxTableFeaturePaging().applyToWhole(this, table);
		if (isSelectable()) new MxTableFeatureSelection().applyToWhole(this, table);
		if (isSortable()) new MxTableFeatureSorting().applyToWhole(this, table);
		table.output(out);
	}

	public void dump(Writer out) throws IOException
	{
		dumpTableVisiblePart(out);
	}

	/** The header cell text of a column, or the encoded cell of a shown row. */
	public String getCellText(int row, int column)
	{
		return encodeCell(row, column);
	}

	public String getSortLink(int column)
	{
		return getSortAnchor(column, true);
	}

	public String getSortMark(int column)
	{
		return getSortIndicator(column);
	}
}
