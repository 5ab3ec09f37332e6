/*
 * Implements TableCellRenderer by handing each call, arguments unchanged, to one private
 * ComponentCellRenderer.
 */
package com.ibm.research.fanlensbrowser.ui.richtable;

import com.ibm.research.fanlensbrowser.ComponentCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell whose value is a Swing component as that component.
 */
public class JRichCellRenderer implements TableCellRenderer {
	/**
	 * Held for this renderer's life, so every cell it paints goes through this one delegate.
	 */
	private final ComponentCellRenderer renderer = new ComponentCellRenderer();

	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
		return renderer.getTableCellRendererComponent(table, value, selected, focused, row, column);
	}
}
