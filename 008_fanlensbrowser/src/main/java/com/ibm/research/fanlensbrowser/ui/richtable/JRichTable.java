/*
 * Lets a column declared as Object pick its renderer and editor from the runtime class of each
 * cell's value, so component values reach the JComponent renderer and editor. The two-argument
 * constructor registers that renderer and editor and turns on row dragging; the no-argument
 * constructor registers none of them.
 */
package com.ibm.research.fanlensbrowser.ui.richtable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JRichTable extends JTable {

	private static final long serialVersionUID = -1027417903682022271L;

	public JRichTable() {
		super();
	}

	public JRichTable(int row, int column) {
		super(row, column);
		this.setDefaultRenderer(JComponent.class, new JRichCellRenderer());
		this.setDefaultEditor(JComponent.class, new JComponentCellEditor());

		this.setDragEnabled(true);
		this.setTransferHandler(new RichTableTransferHandler());
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableColumn tableColumn = getColumnModel().getColumn(column);
		TableCellRenderer renderer = tableColumn.getCellRenderer();
		if (renderer == null) {
			Class<?> colClass = getColumnClass(column);
			if (colClass.equals(Object.class)) {
				Object o = getValueAt(row, column);
				if (o != null) {
					colClass = getValueAt(row, column).getClass();
				}
			}
			renderer = getDefaultRenderer(colClass);
		}
		return renderer;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableColumn tableColumn = getColumnModel().getColumn(column);
		TableCellEditor editor = tableColumn.getCellEditor();
		if (editor == null) {
			Class<?> colClass = getColumnClass(column);
			if (colClass.equals(Object.class)) {
				Object o = getValueAt(row, column);
				if (o != null) {
					colClass = getValueAt(row, column).getClass();
				}
			}
			editor = getDefaultEditor(colClass);
		}
		return editor;
	}

}
