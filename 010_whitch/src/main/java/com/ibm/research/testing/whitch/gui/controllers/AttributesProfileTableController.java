/*
 * Drives a single-selection JTable over an attributes profile, where the table model reads the
 * profile and the selection model limits picks to one row. Two move actions are built around this
 * controller. Each selection change recomputes which move actions are enabled, from the selected
 * row and the row count. moveUp and moveDown ask the model to move the selected row, and only when
 * it reports success do they reselect the row at its new position, so the selection follows the
 * moved item.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AttributesProfileTableController {
	
	
	
	// Table	
	private JTable table = new JTable();
	
	// Models
	private AttributesProfileTableModel attributesProfileTableModel;
	private AttributesProfileTableSelectionModel attributesProfileTableSelectionModel;
	
	// Actions
	private ActionMoveAttributeProfileUp actionMoveUp;
	private ActionMoveAttributeProfileDown actionMoveDown;

	public AttributesProfileTableController(AttributesProfileView attributesProfile) {
		// Models
		attributesProfileTableModel = new AttributesProfileTableModel(attributesProfile);
		attributesProfileTableSelectionModel = new AttributesProfileTableSelectionModel();
		table.setModel(attributesProfileTableModel);
		table.setSelectionModel(attributesProfileTableSelectionModel);
		// Actions
		actionMoveUp = new ActionMoveAttributeProfileUp(this);
		actionMoveDown = new ActionMoveAttributeProfileDown(this);
		// Listeners
		attributesProfileTableSelectionModel.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtonsState();
			}
		});
		// Sets the initial state, because the listener only fires on later selection changes; with
		// nothing selected, both actions start disabled.
		updateButtonsState();
	}

	public AttributesProfileTableModel getAttributesProfileTableModel() {
		return attributesProfileTableModel;
	}
	
	/**
	 * With 4 rows, row 0 enables only down, row 3 enables only up, and rows 1 and 2 enable both;
	 * no selection gives -1, which disables both.
	 */
	private void updateButtonsState() {
		int i = getSelectedIndex();
		actionMoveUp.setEnabled(i > 0);
		actionMoveDown.setEnabled(i >= 0 && i < attributesProfileTableModel.getRowCount()-1);
	}
	
	/**
	 * Get attributes profile table
	 * @return
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Get action to move an attribute up
	 * @return
	 */
	public Action getActionMoveUp() {
		return actionMoveUp;
	}
	
	/**
	 * Get action to move an attribute down
	 * @return
	 */
	public Action getActionMoveDown() {
		return actionMoveDown;
	}
	
	/**
	 * Get selected index
	 * @return
	 */
	public int getSelectedIndex() {
		return table.getSelectedRow();
	}
	
	/**
	 * Set selected index
	 * @param i
	 */
	public void setSelectedIndex(int i) {
		// Clears any other selection and selects row i in column 0, so each move leaves just that
		// row selected.
		table.changeSelection(i, 0, false, false);
	}
	
	/**
	 * Move selected attribute up;
	 */
	public void moveUp() {
		int i = getSelectedIndex();
		// The index is passed on even when it is -1, and the model's result decides whether
		// anything moved; the selection changes only on success, so row 3 moved up becomes row 2.
		if(!attributesProfileTableModel.moveUp(i))
			return;
		setSelectedIndex(i-1);
	}
	
	/**
	 * Move selected attribute down;
	 */
	public void moveDown() {
		int i = getSelectedIndex();
		if(!attributesProfileTableModel.moveDown(i))
			return;
		setSelectedIndex(i+1);
	}
}
