/*
 * Table view that builds the table as an element tree through a chain of features, hides the
 * inputs of non-selectable rows, optionally sets percentage cell widths, and then writes the
 * result. dumpTableVisiblePart fills the table field that applySizedColumns later searches, so
 * widths can only be applied during that call. Select-all state compares the number of selected
 * indices with the number of selectable rows.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.html.core.MxEcsUtil;
import com.hp.mx.html.table.MxDefaultTableSortingModel;
import com.hp.mx.html.table.MxTableFeature;
import com.hp.mx.html.table.MxTableFeatureCore;
import com.hp.mx.html.table.MxTableFeaturePaging;
import com.hp.mx.html.table.MxTableFeatureSelection;
import com.hp.mx.html.table.MxTableFeatureSorting;
import com.hp.mx.html.table.MxTableView2;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Map;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class MxTmTableView2 extends MxTableView2
{

    /**
     * Keys are column positions as strings and values are Integer percentages.
     */
    private Map sizedColumnsMap = null;
    private StringElement table = null;

    public void setSizedColumns(Map columnsSizeMap)
     {
        sizedColumnsMap = columnsSizeMap;
    }
	
	public void dumpTableVisiblePart(Writer out) throws IOException
	{
			
		if (super.getTableModel() == null) throw new IOException("MxTableView tableModel not set");
		// A selection model without a URL handler is rejected before any output is written.
		if ((super.getSelectionModel() != null) && (getUrlHandler() == null)) throw new IOException("MxTableView urlHandler not set");

		if (isSelectable() == true)
		{
			Script script = MxEcsUtil.getScriptBlock();
			// For selectable tables, a script block first defines two variables named after the
			// view ID, holding the preselection state outside the current page and the
			// preselection default.
			script.addElement("PRESELECTED_" + getId() + " = " + areAllRowsPreselectedOutsideCurrentPage() + ";");
			script.addElement("PRESELECTION_DEFAULT_" + getId() + " = " + getPreselectionDefault() + ";");
			script.output(out);
		}

		table = new StringElement();

		// create the core
		MxTableFeature feature = new MxTableFeatureCore();
		feature.applyToWhole(this, table);
		// add the paging bar
		if (isPagingPossible() == true)
		{
			feature = new MxTableFeaturePaging();
			feature.applyToWhole(this, table);
		}
		// modify the core
		if (isSelectable() == true)
		{
			feature = new MxTableFeatureSelection();
			feature.applyToWhole(this, table);
		}
	
		// modify the core
		if (isSortable() == true)
		{
			feature = new MxTableFeatureSorting();
			feature.applyToWhole(this, table);
		}

		// hide the selection inputs of non-selectable rows
		feature = new MxTmTableFeatureSelection();
		feature.applyToWhole(this, table);
		
		// Widths are set on the finished tree, just before it is written.
		if(sizedColumnsMap != null) applySizedColumns(); 
		
		table.output(out);
		
		
	}
	
	protected boolean areAllRowsPreselected()
	{
		MxTmTableModelSelectable tableModel = null;

		if (m_tableModel instanceof MxTmTableModelSelectable) {
			tableModel = (MxTmTableModelSelectable)m_tableModel;
		} else if (m_tableModel instanceof MxDefaultTableSortingModel) {
			MxDefaultTableSortingModel tmSorter = (MxDefaultTableSortingModel)m_tableModel;
			if (tmSorter.getTableModel() instanceof MxTmTableModelSelectable) {
				tableModel = (MxTmTableModelSelectable)tmSorter.getTableModel();
			}
		}

		if ((tableModel != null) && (m_selectionModel != null))
		{
			// The selected count must equal the selectable count, and a model with no selectable
			// rows is never treated as all selected.
			if (tableModel.getSelectableRowCount() == 0)
			    return false;
			else if (m_selectionModel.getSelectedIndices().length == tableModel.getSelectableRowCount()) 
			    return true;
			else
				return false;
		}
		else
		{
			return super.areAllRowsPreselected();
		}		
	}

	private void applySizedColumns() throws IOException{
		TBody body = null;
		Table t = (Table)MxEcsUtil.findTableById(table,getId());
		if (t != null) {
			body = (MxEcsUtil.getTableBody(t));
		}
		if (body == null) {
			return;
		}
    
    
    TD cell = null;
        
    
        for (Enumeration rowKeys = body.keys() ; rowKeys.hasMoreElements() ;){
            String rowKey = (String)rowKeys.nextElement();
            ConcreteElement rowElement = body.getElement(rowKey);
            if (rowElement instanceof TR) {
                TR tr = (TR)rowElement;
                int i = 0;
                    // Position i counts every keyed child of the row, and the cell at that
                    // position takes the map value as a percentage: with "1" mapped to 30, the
                    // second child gets the width 30%. Positions without an entry keep their width.
                    for (Enumeration cellKeys = tr.keys() ; cellKeys.hasMoreElements(); i++){
                        String cellKey = (String)cellKeys.nextElement();
                        ConcreteElement cellElement = tr.getElement(cellKey);
                        if (cellElement instanceof TD && sizedColumnsMap.containsKey(new Integer(i).toString())) {
                          cell = (TD)cellElement;
                          cell.setWidth(((Integer)sizedColumnsMap.get(new Integer(i).toString())).intValue()+"%");
                        }
                    }
                
            }
        }

		
	}
	
	
}
