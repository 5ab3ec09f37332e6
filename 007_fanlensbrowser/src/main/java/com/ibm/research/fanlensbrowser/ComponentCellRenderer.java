/*
 * Table cell renderer that returns the cell value itself as the drawn component, so every cell
 * value must be a JComponent; the selection and focus flags and the row and column are not used.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public final class ComponentCellRenderer
    implements TableCellRenderer
{

    public final Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column)
    {
        return (JComponent)value;
    }

    public ComponentCellRenderer()
    {
    }
}
