package com.galtavik.mypasswords.gui;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model that can hide a column from the view and keep it to show it again.
 */
public class TableResultColumnModel extends DefaultTableColumnModel {

    /** Every column, shown or hidden, in the order they were added */
    private ArrayList<TableColumn> allColumns = new ArrayList<TableColumn>();

    @Override
    public void addColumn(TableColumn column) {
        allColumns.add(column);
        super.addColumn(column);
    }

    @Override
    public void removeColumn(TableColumn column) {
        allColumns.remove(column);
        super.removeColumn(column);
    }

    /**
     * Returns the column of the given model index, shown or hidden, or null when there is none.
     */
    public TableColumn getColumnByModelIndex(int modelIndex) {
        for (TableColumn column : allColumns) {
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        return null;
    }

    public void setColumnVisible(TableColumn column, boolean visible) {
        if (!visible) {
            super.removeColumn(column);
        } else if (!tableColumns.contains(column)) {
            // The column goes back after the shown columns that come before it.
            int position = 0;
            for (TableColumn shown : allColumns.subList(0, allColumns.indexOf(column))) {
                if (tableColumns.contains(shown)) {
                    position++;
                }
            }
            super.addColumn(column);
            moveColumn(getColumnCount() - 1, position);
        }
    }
}
