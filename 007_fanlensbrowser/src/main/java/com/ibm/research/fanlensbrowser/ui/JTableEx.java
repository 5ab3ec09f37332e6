/*
 * JTable subclass that can draw a checkbox in every column header and move checked columns
 * together. When checkBoxHeader is on, the first addColumn creates one CheckBoxHeaderRenderer,
 * which both paints the headers and listens for header clicks. That renderer holds one JCheckBox
 * per column in a list indexed by model column. A header click toggles that box and, if auto-move
 * is on, moves the column to the edge of the checked group. setCheckBoxHeader must be called
 * before columns are added, because boxes are created only in addColumn.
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

public class JTableEx extends JTable{
	/**
	 * isCellEditable returns this for every cell, and it starts as false.
	 */
	private boolean cellEditable = false;
	private boolean checkBoxHeader = false;
	private boolean checkedColumnAutoMoved = false;
	
	private CheckBoxHeaderRenderer checkHeaderRenderer = null;
	
	public JTableEx() {
		super();
	}
	
	public JTableEx(Object[][] data, Object[] colNames) {
		super(data, colNames);
	}

	public boolean isCellEditable(int row, int col) {
		return this.cellEditable;
	}
	
	public void setCheckBoxHeader (boolean bCheckHeader) {
		this.checkBoxHeader = bCheckHeader;
	}
	
	public void setCheckedColumnAutoMoved(boolean autoMoved) {
		this.checkedColumnAutoMoved = autoMoved;
	}
	
	/**
	 * Returns 0 when header checkboxes are off; otherwise it counts the selected boxes.
	 */
	public int getCheckedColumnCount() {
		if(!checkBoxHeader) return 0;
		return checkHeaderRenderer.countChecked();
	}
	
	/**
	 * Keeps checked columns grouped at the left. After checking, the count includes the new box,
	 * so the target is the last slot of the group: with 2 checked, the column goes to index 1.
	 * After unchecking, the count excludes it, so the column goes just past the group: with 2
	 * still checked, to index 2.
	 */
	public void moveCheckedColumn(int col, boolean bCheck) {
		if(!checkedColumnAutoMoved) return;
		int moveTo = 0;
		if(bCheck) moveTo = this.getCheckedColumnCount() - 1;
		else moveTo = this.getCheckedColumnCount();
		moveColumn(col, moveTo);
	}
	
	/**
	 * Compares the identifier with column names, not TableColumn identifiers, and returns the view
	 * index, or -1 if no name matches. A non-String identifier throws ClassCastException.
	 */
	public int getColumnIndex(Object identifier) {
		for (int i=0; i<this.getColumnCount(); i++){
			String colName = (String)identifier;
			if(Objects.equals(colName, this.getColumnName(i))) return i;
		}
		return -1;
	}
	
	/**
	 * Every column added here starts with a preferred width of 100.
	 */
	public void addColumn(TableColumn column) {
		column.setPreferredWidth(100);		
		super.addColumn(column);
		// The renderer is created once and installed both as the header's default renderer and as
		// its mouse listener.
		if ((checkHeaderRenderer == null) && this.checkBoxHeader) {
			JTableHeader header = getTableHeader();
			checkHeaderRenderer = new CheckBoxHeaderRenderer();
			header.setDefaultRenderer(checkHeaderRenderer);
			header.addMouseListener(checkHeaderRenderer);
		}
		// Boxes are appended in add order, and their list index is later used as a model column
		// index. That matches when columns are added in model order.
		if(this.checkBoxHeader)	checkHeaderRenderer.addCheckBox(column);
	}
	
	/**
	 * Columns rebuilt from the model get new header boxes, so the old boxes go first.
	 */
	public void createDefaultColumnsFromModel() {
		if (checkHeaderRenderer != null && checkHeaderRenderer.checkBoxes != null) checkHeaderRenderer.checkBoxes.clear();
		super.createDefaultColumnsFromModel();
	}
	
	public void removeColumn(TableColumn column) {
		if(this.checkBoxHeader) checkHeaderRenderer.removeCheckBox(column);
		super.removeColumn(column);
	}
	
	/**
	 * Always removes the current first view column through this class's removeColumn, so its
	 * header box is cleared too.
	 */
	public void removeAllColumns(){
		while(this.getColumnCount() > 0) {
			String colName = this.getColumnName(0);
			this.removeColumn(this.getColumn(colName));
		}
	}
	
	/**
	 * Collects, in view order, the names of columns whose box, found by model index, is selected.
	 */
	public Object[] getCheckedColumns() {
		ArrayList checkedColumns = new ArrayList();
		for(int i=0; i<this.getColumnCount(); i++) {
			String colName = this.getColumnName(i);
			TableColumn column = this.getColumn(colName);
			int modelIndex = column.getModelIndex();
			if(checkHeaderRenderer.isChecked(modelIndex)) checkedColumns.add(colName); 
		}
		return checkedColumns.toArray();
	}
	
	/**
	 * col is a model index into the box list; the call does nothing before any header renderer
	 * exists.
	 */
	public void setChecked(int col, boolean bCheck) {
		if (checkHeaderRenderer==null) return;
		checkHeaderRenderer.setCheckBoxSelected(col, bCheck);
	}
	
	final class CheckBoxHeaderRenderer implements TableCellRenderer, MouseListener {
		
		/**
		 * Set by mousePressed and reset by handleHeaderClick, so a click is acted on only when a
		 * press on the header was recorded.
		 */
		public boolean pressed = false;
		/**
		 * Index is the model column index; removed columns leave null slots unless they are at the
		 * end.
		 */
		public ArrayList checkBoxes = null;
		
		public final void addCheckBox(TableColumn tableColumn)
		{
			if(checkBoxes==null) checkBoxes = new ArrayList();
			String columnName = (String)tableColumn.getHeaderValue();
			JCheckBox checkBox = new JCheckBox(columnName);
			checkBoxes.add(checkBox);
		}
		public final int countChecked() {
			int numOfChecked = 0;
			// count all the checked columns
			for(int i=0; i<checkBoxes.size(); i++) {
				JCheckBox cb = (JCheckBox)checkBoxes.get(i);
				if(cb != null && cb.isSelected()) numOfChecked++;
			}
			return numOfChecked;
		}
		public final void removeCheckBox(TableColumn tableColumn) 
		{
			// Matches by header text and clears only the first match. Later checkboxes keep their
			// index; cleared slots at the end are dropped.
			for (int i=0; i<checkBoxes.size(); i++) {
				JCheckBox cb = (JCheckBox)checkBoxes.get(i);
				String columnName = (String)tableColumn.getHeaderValue();
				if(cb != null && Objects.equals(cb.getText(), columnName)) 
				{ 
					checkBoxes.set(i, null);
					while(!checkBoxes.isEmpty() && checkBoxes.get(checkBoxes.size()-1) == null)
						checkBoxes.remove(checkBoxes.size()-1);
					return;
				}
			}
		}
		public final void setCheckBoxSelected(int col, boolean bCheck) {
			JCheckBox cb = (JCheckBox)checkBoxes.get(col);
			if(cb == null) return;
			cb.setSelected(bCheck);
		}
		public final boolean isChecked(int col) {
			JCheckBox cb = (JCheckBox)checkBoxes.get(col);
			if(cb == null) return false;
			return cb.isSelected();
		}
		/**
		 * The box itself is returned as the painted header component, so the header shows its text
		 * and checked state.
		 */
		public final Component getTableCellRendererComponent(
				JTable table, Object value, 
				boolean isSelected, boolean hasFocus, 
				int row, int col
		) {
			// Converting the view index to a model index lets a box follow its column after the
			// column is moved.
			int index  = table.convertColumnIndexToModel(col);
			return (Component)checkBoxes.get(index);
		}
		
		private void handleHeaderClick(MouseEvent e) {
			if (pressed) {
				pressed = false;
				JTableHeader header = (JTableHeader)e.getSource();
				JTable tableView = header.getTable();
				TableColumnModel columnModel = tableView.getColumnModel();
				// The click's x position gives the view column, which is converted to a model
				// column to find that column's box.
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int modelColumn = tableView.convertColumnIndexToModel(
						viewColumn);
				JCheckBox cb = (JCheckBox)checkBoxes.get(modelColumn);
				// doClick toggles the box, and the column is then moved according to its new
				// state.
				cb.doClick();
				moveCheckedColumn(viewColumn,cb.isSelected());
			}
		}
		public final void mouseClicked(MouseEvent e) {
			// The repaint redraws the headers, because the boxes only appear through the renderer
			// and their new state would not show otherwise.
			handleHeaderClick(e);
			((JTableHeader)e.getSource()).repaint();
		}
		public final void mouseEntered(MouseEvent e) { }
		public final void mouseExited(MouseEvent e) { }
		public final void mousePressed(MouseEvent e) {
			// Recorded here so the following click is treated as a header click.
			pressed = true;
		}
		public final void mouseReleased(MouseEvent e) { }
	}
}
