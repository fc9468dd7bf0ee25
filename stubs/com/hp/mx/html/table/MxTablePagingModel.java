/*
 * Stand-in for the portal host's table paging: rows per page and the page shown, counted from 0.
 */
package com.hp.mx.html.table;

public class MxTablePagingModel
{
	private int itemsPerPage;
	private int currentPage;

	public MxTablePagingModel(int itemsPerPage) { this.itemsPerPage = itemsPerPage; }

	public int getItemsPerPage() { return itemsPerPage; }

	public int getCurrentPage() { return currentPage; }

	public void setCurrentPage(int page) { currentPage = page; }
}
