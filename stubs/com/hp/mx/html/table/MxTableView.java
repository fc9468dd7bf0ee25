/*
 * Stand-in for the portal host's table view: writes a table model as an HTML table to a Writer,
 * with a checkbox column when a selection model is set, sort links in the header when the model
 * is a sorting model, and only the current page's rows when a paging model is set.
 */
package com.hp.mx.html.table;

import java.io.IOException;
import java.io.Writer;
import javax.swing.table.TableModel;

public class MxTableView
{
	/** Column number that marks the selection column in dumpCell. */
	public static final int SELECTION_COLUMN = 91787367;

	protected TableModel m_tableModel;
	protected MxDefaultTableSelectionModel m_selectionModel;
	private MxTablePagingModel pagingModel;
	private String id = "table";
	private String urlHandler;

	public void setTableModel(TableModel tableModel) { m_tableModel = tableModel; }
	public TableModel getTableModel() { return m_tableModel; }
	public void setSelectionModel(MxDefaultTableSelectionModel selectionModel) { m_selectionModel = selectionModel; }
	public MxDefaultTableSelectionModel getSelectionModel() { return m_selectionModel; }
	public void setPagingModel(MxTablePagingModel pagingModel) { this.pagingModel = pagingModel; }
	public MxTablePagingModel getPagingModel() { return pagingModel; }
	public void setId(String id) { this.id = id; }
	public String getId() { return id; }
	/** The page URL that sort and page links point to. */
	public void setUrlHandler(String url) { urlHandler = url; }
	public String getUrlHandler() { return urlHandler; }

	public boolean isSelectable() { return m_selectionModel != null; }

	public boolean isSortable() { return m_tableModel instanceof MxDefaultTableSortingModel; }

	public boolean isPagingPossible() { return pagingModel != null && m_tableModel.getRowCount() > pagingModel.getItemsPerPage(); }

	/**
	 * First and last row index shown.
	 * @param scope 1 for the rows of the current page, any other value for all rows
	 */
	public int[] getRowRange(int scope)
	{
		int count = m_tableModel.getRowCount();
		if (scope != 1 || pagingModel == null) return new int[] {0, count - 1};
		int first = pagingModel.getCurrentPage() * pagingModel.getItemsPerPage();
		return new int[] {first, Math.min(count, first + pagingModel.getItemsPerPage()) - 1};
	}

	public boolean isRowSelected(int row) { return row >= 0 && m_selectionModel != null && m_selectionModel.isSelectedIndex(row); }

	public boolean getPreselectionDefault() { return false; }

	public boolean areAllRowsPreselectedOutsideCurrentPage() { return areAllRowsPreselected(); }

	protected boolean areAllRowsPreselected()
	{
		return m_selectionModel != null && m_tableModel.getRowCount() > 0
			&& m_selectionModel.getSelectedIndices().length == m_tableModel.getRowCount();
	}

	public void dump(Writer pw) throws IOException
	{
		println(pw, "<table id='" + getId() + "' class='mxtable'>");
		int[] range = getRowRange(1);
		for (int row = -1; row <= range[1]; row = (row == -1 ? range[0] : row + 1)) dumpRow(row, pw);
		println(pw, "</table>");
	}

	protected void dumpRow(int row, Writer pw) throws IOException
	{
		int nCols = m_tableModel.getColumnCount();
		String style = row == -1 ? "mxtable-header" : "mxtable-content";
		dumpRowBegin(row, pw);
		dumpSelectionBoxIfNeeded(row, style, pw);
		for (int i = 0; i < nCols; i++) dumpCell(row, i, style, encodeCell(row, i), pw);
		dumpRowEnd(pw);
	}

	protected void dumpRowBegin(int row, Writer pw) throws IOException
	{
		println(pw, "<tr class='" + (isRowSelected(row) ? "mxtable-sel-1" : "mxtable-sel-0") + "'>");
	}

	protected void dumpRowEnd(Writer pw) throws IOException { println(pw, "</tr>"); }

	protected void dumpSelectionBoxIfNeeded(int row, String style, Writer pw) throws IOException
	{
		if (!isSelectable()) return;
		String box = row == -1
			? "<input type='checkbox' name='" + getId() + "_all'" + (areAllRowsPreselected() ? " checked" : "") + ">"
			: "<input type='checkbox' name='" + getId() + "_selector' value='" + row + "'" + (isRowSelected(row) ? " checked" : "") + ">";
		dumpCell(row, SELECTION_COLUMN, style, box, pw);
	}

	protected void dumpCell(int row, int column, String style, String encSrc, Writer pw) throws IOException
	{
		pw.write("<td class='" + style + "'>");
		boolean anchored = row == -1 && isSortable() && column != SELECTION_COLUMN;
		if (anchored) pw.write(getSortAnchor(column, true));
		pw.write(encSrc == null || encSrc.length() == 0 ? "&nbsp;" : encSrc);
		if (anchored) pw.write("</a>" + getSortIndicator(column));
		println(pw, "</td>");
	}

	/** The cell's text, HTML-escaped; a value starting with <html> is markup and kept as it is. */
	protected String encodeCell(int row, int column)
	{
		Object value = row == -1 ? m_tableModel.getColumnName(column) : m_tableModel.getValueAt(row, column);
		String text = value == null ? "" : value.toString();
		if (text.startsWith("<html>")) return text.substring(6).replaceFirst("</html>$", "");
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	protected String getSortAnchor(int column, boolean toggle)
	{
		MxDefaultTableSortingModel sorter = (MxDefaultTableSortingModel) m_tableModel;
		boolean ascending = !(toggle && sorter.getSortColumn() == column && sorter.isAscending());
		return "<a href='" + (urlHandler == null ? "" : urlHandler) + "?" + getId() + "_sort=" + column + "&amp;" + getId() + "_asc=" + ascending + "'>";
	}

	protected String getSortIndicator(int column)
	{
		MxDefaultTableSortingModel sorter = (MxDefaultTableSortingModel) m_tableModel;
		if (sorter.getSortColumn() != column) return "";
		return sorter.isAscending() ? "&#9650;" : "&#9660;";
	}

	protected void println(Writer pw, String text) throws IOException
	{
		pw.write(text);
		pw.write("\n");
	}
}
