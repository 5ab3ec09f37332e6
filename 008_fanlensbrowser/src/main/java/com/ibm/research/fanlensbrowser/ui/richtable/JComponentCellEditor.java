/*
 * Implements Swing's TableCellEditor by handing each of its eight methods, arguments unchanged, to
 * one private ComponentCellEditor created with this object. Any listener added or removed here is
 * added to or removed from that delegate, so editing state and listeners live in it rather than in
 * this class.
 */
package com.ibm.research.fanlensbrowser.ui.richtable;

import com.ibm.research.fanlensbrowser.ComponentCellEditor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell whose value is a Swing component in that component.
 */
public class JComponentCellEditor implements TableCellEditor {
	/**
	 * Created with this object and never replaced, so every call below reaches the same delegate.
	 */
	private final ComponentCellEditor editor = new ComponentCellEditor();

	public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
		return editor.getTableCellEditorComponent(table, value, selected, row, column);
	}

	public Object getCellEditorValue() {
		return editor.getCellEditorValue();
	}

	public boolean isCellEditable(EventObject event) {
		return editor.isCellEditable(event);
	}

	public boolean shouldSelectCell(EventObject event) {
		return editor.shouldSelectCell(event);
	}

	public boolean stopCellEditing() {
		return editor.stopCellEditing();
	}

	public void cancelCellEditing() {
		editor.cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l) {
		editor.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		editor.removeCellEditorListener(l);
	}
}
