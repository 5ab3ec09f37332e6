/*
 * Manages the attributes table by building it with its model and single-row selection model and
 * creating remove and move actions around itself. Each selection change updates the action states
 * and pushes the selected attribute into the edit inputs of the update controller, reached through
 * the parent controller. Adds and edits come back from that update controller: add inserts a new
 * attribute and selects it, while update copies changed fields into the selected attribute. After
 * a removal or a move, the selection is kept on a valid row.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.util.PluginConstants;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AttributesTableController {
	
	/**
	 * Class object handed to the tracer to identify the caller in trace output.
	 */
	private static Class<AttributesTableController> cls = AttributesTableController.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	
	
	// Table	
	private JTable table;

	// Models
	private AttributesTableModel attributesTableModel;
	private AttributesTableSelectionModel attributesTableSelectionModel;

	// Actions
	private ActionRemoveAttribute actionRemove;
	private ActionMoveAttributeUp actionMoveUp;
	private ActionMoveAttributeDown actionMoveDown;
	
	// Controler
	private AttributesController controller;

	public AttributesTableController(AttributesView attributes, AttributesProfileView profile, AttributesController controller) {
		this.controller = controller;  
		
		// Models
		table = new JTable();
		attributesTableModel = new AttributesTableModel(attributes, profile);
		attributesTableSelectionModel = new AttributesTableSelectionModel();
		table.setModel(attributesTableModel);
		table.setSelectionModel(attributesTableSelectionModel);
		// Actions
		actionRemove = new ActionRemoveAttribute(this);
		actionMoveUp = new ActionMoveAttributeUp(this);
		actionMoveDown = new ActionMoveAttributeDown(this);
		// Runs before the listener is registered, so the actions start disabled while no row is
		// selected.
		updateButtonsState();
		// Listener
		attributesTableSelectionModel.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateSelection();
			}
		});
	}

	public AttributesTableModel getAttributesTableModel() {
		return attributesTableModel;
	}
	
	private void updateButtonsState() {
		int i = getSelectedIndex();
		// Remove needs any selection: with 4 rows, row 0 enables remove and down, row 3 enables
		// remove and up, and -1 disables all three.
		actionRemove.setEnabled(i >= 0);
		actionMoveUp.setEnabled(i > 0);
		actionMoveDown.setEnabled(i >= 0 && i < attributesTableModel.getRowCount()-1);
	}

	public void updateSelection() {
		updateButtonsState();
		select();
	}
	
	/**
	 * Get attributes table
	 * @return
	 */
	public JTable getTable() {
		return table;
	}
	
	/**
	 * Get selected index
	 * @return
	 */
	public int getSelectedIndex() {
		return table.getSelectedRow();
	}

	/**
	 * Get action to remove attribute
	 * @return
	 */
	public Action getActionRemove() {
		return actionRemove;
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
	 * Set selected index
	 * @param i
	 */
	public void setSelectedIndex(int i) {
		table.changeSelection(i, 0, false, false);
	}
	
	/**
	 * Remove selected attribute
	 */
	public void remove() {
		int i = getSelectedIndex();
		if(i < 0)
			return;
		// The row count is read again after deleted(). If i now equals it, as when the last of
		// three rows was removed, the selection steps back to row 1; with no rows left, nothing is
		// selected.
		attributesTableModel.getAttribute(i).deleted();
		int size = attributesTableModel.getRowCount(); 
		if(size == 0)
			return;
		if(i == size)
			i--;
		setSelectedIndex(i);
	}
	
	/**
	 * Add an attribute at index ind
	 * @param attribute
	 * @param ind
	 */
	public void add(AttributeView attribute, int multiplicity, int ind) {
		// Valid positions run from 0 to the row count inclusive, and the row count itself appends:
		// with 3 rows, 3 appends and 4 is ignored.
		if(ind < 0 || ind > attributesTableModel.getRowCount())
			return;
		attributesTableModel.add(attribute, multiplicity, ind);
		setSelectedIndex(ind);
	}

	/**
	 * Add an attribute at the end of the table
	 * @param attribute
	 */
	public void add(AttributeView attribute, int multiplicity) {
		add(attribute, multiplicity, attributesTableModel.getRowCount());
	}
	
	/**
	 * Move selected attribute up;
	 */
	public void moveUp() {
		int i = getSelectedIndex();
		if(!attributesTableModel.moveUp(i))
			return;
		setSelectedIndex(i-1);
	}
	
	/**
	 * Move selected attribute down;
	 */
	public void moveDown() {
		int i = getSelectedIndex();
		if(!attributesTableModel.moveDown(i))
			return;
		setSelectedIndex(i+1);
	}
	
	/**
	 * Show selected attribute in the update inputs
	 */
	public void select() {
		int i = getSelectedIndex();
		// Guards against no selection (-1) and against an index past the end before reading the
		// attribute and its multiplicity.
		if(i < 0 || i > getAttributesTableModel().getRowCount()-1)
			return;
		controller.getAttributesUpdateController().update(attributesTableModel.getAttribute(i), attributesTableModel.getMultiplicity(i));
	}
	
	public void update(AttributeView attribute, int multiplicity) {
		final String meth_name = "update";
		g_log.trace(cls, meth_name, "AttributesTableController: attribute updated");
		// Manage the update of attribute in the view
		int i = getSelectedIndex();
		if(i < 0 || i > getAttributesTableModel().getRowCount()-1)
			return;
		AttributeView oldAttribute = getAttributesTableModel().getAttribute(i);
		// Only fields that differ are written, so unchanged ones cause no setter calls on the
		// selected attribute; the given attribute only supplies values.
		if(!oldAttribute.getType().equals(attribute.getType())) {
			oldAttribute.setType(attribute.getType());
		}
		if(!oldAttribute.getAttribute().getName().equals(attribute.getAttribute().getName())) {
			oldAttribute.getAttribute().setName(attribute.getAttribute().getName());
		}
		if(attributesTableModel.getMultiplicity(i) != multiplicity) {
			attributesTableModel.setMultiplicity(i, multiplicity);
		}
	}
}
