/*
 * Extends JTable with an optional header of check boxes. If setCheckBoxHeader(true) is called
 * before columns are added, the first addColumn creates an inner renderer that draws each header
 * as a JCheckBox and toggles it when the header is clicked. Check boxes are kept in a list indexed
 * by model column index. If auto-move is on, toggling a box moves that column to the edge of the
 * block of checked columns on the left. addColumn and removeColumn keep that list in step with the
 * table's columns.
 */
package com.ibm.research.fanlensbrowser.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JTableEx extends JTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * No setter exists in this class, so cells stay uneditable.
	 */
	private boolean isCellEditable = false;
	/**
	 * Needs to be set before columns are added; a column added without the flag gets no check box,
	 * which shifts the index mapping.
	 */
	private boolean isCheckBoxHeader = false;
	private boolean isCheckedColumnAutoMoved = false;
	
	private CheckBoxCellRenderer checkboxCellRenderer = null;

	private static final int defaultColumnWidth = 100;
	
	public JTableEx() {
		super();
	}

	public JTableEx(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	public boolean isCellEditable(int rowIndex, int vColIndex) {
		return isCellEditable;
	}
	
	public void setCheckBoxHeader(boolean checkboxHeader) {
		this.isCheckBoxHeader = checkboxHeader;
	}
	
	public void setCheckedColumnAutoMoved(boolean autoMoved) {
		this.isCheckedColumnAutoMoved = autoMoved;
	}
	
	public int getCheckedColumnCount() {
		if (!isCheckBoxHeader) {
			return 0;
		}
		
		return checkboxCellRenderer.getCheckedColumnCount();
	}
	
	/**
	 * After checking, the count includes this column, so it moves to the last slot of the checked
	 * block. After unchecking, it lands just past the block. With two boxes checked, checking a
	 * third gives 3-1 = 2.
	 */
	public void moveCheckedColumn(int viewIndex, boolean checked) {
		if (!isCheckedColumnAutoMoved) {
			return;
		}
		
		int targetIndex = 0;
		if (checked) {
			targetIndex = getCheckedColumnCount() - 1;
		} else {
			targetIndex = getCheckedColumnCount();
		}
		
		moveColumn(viewIndex, targetIndex);
	}
	
	/**
	 * Matches on the displayed column name and returns the view index, or -1 if no name matches.
	 */
	public int getColumnIndex(Object identifier) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (Objects.equals((String)identifier, getColumnName(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	public void addColumn(TableColumn aColumn) {
		// Each column is given a preferred width of 100 before the table adds it.
		aColumn.setPreferredWidth(defaultColumnWidth);

		super.addColumn(aColumn);
		
		// The renderer is created on the first column added while the header flag is set, and then
		// serves as both header renderer and mouse listener.
		if (checkboxCellRenderer == null && isCheckBoxHeader) {
			JTableHeader tableHeader = getTableHeader();
			
			checkboxCellRenderer = new CheckBoxCellRenderer();
			tableHeader.setDefaultRenderer(checkboxCellRenderer);
			tableHeader.addMouseListener(checkboxCellRenderer);
		}
		
		if (isCheckBoxHeader) {
			checkboxCellRenderer.addColumn(aColumn);
		}
	}
	
	public void removeColumn(TableColumn aColumn) {
		if (isCheckBoxHeader) {
			checkboxCellRenderer.removeColumn(aColumn);
		}
		super.removeColumn(aColumn);
	}
	
	public void removeAllColumns() {
		// Repeatedly removes the first view column through the override, so the check box list
		// shrinks along with the table.
		while (getColumnCount() > 0) {
			TableColumn col = getColumn(getColumnName(0));
			removeColumn(col);
		}
	}
	
	/**
	 * Returns checked column names in view order, looking up each column's state by its model
	 * index.
	 */
	public Object[] getCheckedColumns() {
		ArrayList checkedColumns = new ArrayList();
		for (int i = 0; i < getColumnCount(); i++) {
			String identifier = (String)getColumnName(i);
			
			TableColumn col = getColumn(identifier);
			if (checkboxCellRenderer.isChecked(col.getModelIndex())) {
				checkedColumns.add(identifier);
			}
		}
		
		return checkedColumns.toArray();
	}
	
	/**
	 * column is a model index; the call does nothing until the renderer exists.
	 */
	public void setChecked(int column, boolean checked) {
		if (checkboxCellRenderer == null) {
			return;
		}
		
		checkboxCellRenderer.setChecked(column, checked);
	}
	
	/**
	 * Header renderer that shows a check box per column and toggles it on click.
	 */
	class CheckBoxCellRenderer implements TableCellRenderer, MouseListener {
		protected boolean mousePressed = false;
		/**
		 * One entry per added column, in the order added; removed columns leave null slots until
		 * they are trimmed from the end.
		 */
		protected ArrayList checkboxList = null;
		
		public CheckBoxCellRenderer() {
		}

		public void addColumn(TableColumn aColumn) {
			if (checkboxList == null) {
				checkboxList = new ArrayList();
			}
			
			String text = (String)aColumn.getHeaderValue();
			checkboxList.add(new JCheckBox(text));
		}
		
		public int getCheckedColumnCount() {
			int count = 0;
			
			for (int i=0; i < checkboxList.size(); i++) {
				JCheckBox checkbox = (JCheckBox)checkboxList.get(i);
				
				if (checkbox != null && checkbox.isSelected()) {
					count++;
				}
			}
			
			return count;
		}

		/**
		 * Clears at most one check box slot, so those after it keep their index. Empty slots at
		 * the end are dropped.
		 */
		public void removeColumn(TableColumn aColumn) {
			for (int i=0; i < checkboxList.size(); i++) {
				JCheckBox checkbox = (JCheckBox)checkboxList.get(i);
				
				if (checkbox != null && checkbox.getText() == (String)aColumn.getHeaderValue()) {
					checkboxList.set(i, null);
					break;
				}
			}
			while (!checkboxList.isEmpty() && checkboxList.get(checkboxList.size() - 1) == null) {
				checkboxList.remove(checkboxList.size() - 1);
			}
		}
		
		public void setChecked(int column, boolean checked) {
			JCheckBox checkbox = (JCheckBox)checkboxList.get(column);
			if (checkbox == null) {
				return;
			}
			
			checkbox.setSelected(checked);
		}
		
		public boolean isChecked(int column) {
			JCheckBox checkbox = (JCheckBox)checkboxList.get(column);
			if (checkbox == null) {
				return false;
			}
			
			return checkbox.isSelected();
		}
		
		/**
		 * The check box itself becomes the header component, labelled with the column's header
		 * text.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			int index = table.convertColumnIndexToModel(column);
			
			return (Component)checkboxList.get(index);
		}
		

		/**
		 * Acts only if a press was recorded, and clears that flag. It maps the mouse x to a view
		 * column and then to a model index, toggles that box with doClick, and passes the new
		 * state to moveCheckedColumn.
		 */
		protected void handleClickEvent(MouseEvent e) {
			if (mousePressed) {
				mousePressed = false;
				
				JTableHeader header = (JTableHeader)(e.getSource());
				JTable tableView = header.getTable();
				TableColumnModel columnModel = tableView.getColumnModel();
				
				int viewIndex = columnModel.getColumnIndexAtX(e.getX());
				int modelIndex = tableView.convertColumnIndexToModel(viewIndex);
				
				JCheckBox combobox = (JCheckBox)checkboxList.get(modelIndex);
				combobox.doClick();
				
				moveCheckedColumn(viewIndex, combobox.isSelected());
			}
		}
		
		public void mouseClicked(MouseEvent e) {
			handleClickEvent(e);
			((JTableHeader)e.getSource()).repaint();
		}

		public void mousePressed(MouseEvent e) {
			// Records the press that handleClickEvent requires before it acts on the following
			// click.
			mousePressed = true;
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		};
	};	
}
