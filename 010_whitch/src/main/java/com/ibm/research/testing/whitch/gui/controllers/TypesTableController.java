package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.model.TypeView;
import com.ibm.research.testing.whitch.gui.model.TypesView;
import com.ibm.research.testing.whitch.util.PluginConstants;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class represents the controller for the table showing the types of a project in the 
 * types view panel.
 * 
 */
public class TypesTableController  {
	
	/* Class used for tracing */
	private static Class<TypesTableController> cls = TypesTableController.class;
	/* Tracer */
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	private JTable table; /* table to be controlled */
	private TypesTableModel typesTableModel;  /* The model of the table */ 
	/**
	 * A single-selection model, so getSelectedIndex always refers to at most one row.
	 */
	private TypesTableSelectionModel typesTableSelectionModel; /* The selection model of the table */ 
	
	private ActionRemoveType actionRemove; /* action remove a type */
	private ActionMoveTypeUp actionMoveUp; /* action move a type up in the table */
	private ActionMoveTypeDown actionMoveDown; /* action move a type down in the table */
	
	private TypesController controller; /* the controller of the type handling UI */
		
	/**
	 * constructor.
	 * 
	 * @param types The list of types of a test generation project.
	 * @param controller The controller of the type handling panel.
	 */
	public TypesTableController(TypesView types, TypesController controller) {
		this.controller = controller;
		
		table = new JTable();
		typesTableModel = new TypesTableModel(types);
		typesTableSelectionModel = new TypesTableSelectionModel();
		
		table.setModel(typesTableModel);
		// The selection model is installed on the table so that the listener added below sees the
		// table's own selection changes.
		table.setSelectionModel(typesTableSelectionModel);
	
		/* create actions */
		actionRemove = new ActionRemoveType(this);
		actionMoveUp = new ActionMoveTypeUp(this);
		actionMoveDown = new ActionMoveTypeDown(this);
		
		// The actions must exist before this call. With nothing selected yet, all three start
		// disabled.
		updateButtonsState();
		
		// Every selection change refreshes the action enablement and passes the newly selected
		// type to the update panel.
		typesTableSelectionModel.addListSelectionListener(new ListSelectionListener() {
		
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtonsState();
				updateComboBox();
			}			
		});
	}
	
	public TypesTableModel getTypesTableModel() {
		return typesTableModel;
	}

	/* update the enablement of the selection-dependent actions */
	private void updateButtonsState() {
		int i = getSelectedIndex();
		
		// Remove needs any selection, move up needs a row above, and move down needs a row below.
		// With 3 rows and row 2 selected, remove and move up are enabled and move down is not.
		actionRemove.setEnabled(i >= 0);
		actionMoveUp.setEnabled(i > 0);
		actionMoveDown.setEnabled(i >= 0 && i < typesTableModel.getRowCount() - 1);
	}
	
	/* Notify the type update panel that a new type is selected */
	private void updateComboBox() {
		int i = getSelectedIndex();
		
		// Clearing the selection leaves the update panel showing the previously selected type.
		if (i < 0) {
			return;
		}
		
		controller.getTypesUpdateController().updateTableSelected(typesTableModel.getType(i));
	}
	
	/**
	 * Gets the table of this controller.
	 * 
	 * @return a non-<code>null</code> object representing the table of this object.
	 */
	public JTable getTable() {
		return table;
	}
	
	/**
	 * Gets the <i>remove</i> action of this controller.
	 * 
	 * @return a non-<code>null</code> object representing the <i>remove</i> action.
	 */
	public Action getActionRemove() {
		return actionRemove;
	}
	
	/**
	 * Gets the <i>Move up</i> action of this controller.
	 * 
	 * @return a non-<code>null</code> object representing <i>Move up</i> action.
	 */
	public Action getActionMoveUp() {
		return actionMoveUp;
	}
	
	/**
	 * Gets the <i>move down</i> action of this controller.
	 * 
	 * @return a non-<code>null</code> object representing the <i>move down</i> action.
	 */
	public Action getActionMoveDown() {
		return actionMoveDown;
	}
	
	/**
	 * Gets the selected index in the types table.
	 * 
	 * @return non-negative value representing the index value of the selected type in the table,
	 * or <code>-1</code> if there is no object selected. 
	 */
	public int getSelectedIndex() {	
		return table.getSelectedRow();
	}

	/**
	 * Sets the selected index.
	 * 
	 * @param row The index of the row to be selected.
	 */
	public void setSelectedIndex(int row) {
		table.changeSelection(row, 0, false, false);
	}
	
	
	/**
	 * removes the type in the currently selected row.
	 */
	public void remove() {
		
		String meth_name = "remove";
		g_log.trace(cls, meth_name, "TypesTableController: type removed"); 
		
		int i = getSelectedIndex();
		
		if (i < 0) {
			return;
		}
		
		typesTableModel.getType(i);
		
		typesTableModel.getType(i).deleted();
		
		// The row count is read after deleted(), so the new selection is computed against the list
		// as it is after the removal.
		int size = typesTableModel.getRowCount(); 
		
		// An empty table leaves nothing to select.
		if (size == 0) {
			return;
		}
		
		int select = i;

		// If the removed row was the last one, the new last row is selected. Otherwise the row
		// that moved into the removed slot is selected. With 3 rows, removing index 2 leaves size
		// 2 and selects 1.
		if (i == size) {
			select --;
		}
	
		setSelectedIndex(select);		
	}
	
	/**
	 * Move up the selected type of the list.
	 */
	public void moveUp() {
		int i = getSelectedIndex();
		
		// When the model refuses the move, the selection is left unchanged.
		if (!typesTableModel.moveUp(i)) {
			return;
		}
		
		// The selection follows the moved type to its new row.
		setSelectedIndex(i - 1);
	}
	
	/**
	 * Move down the selected type of the list.
	 */
	public void moveDown() {
		int i = getSelectedIndex();
		
		if (!typesTableModel.moveDown(i)) {
			return;
		}
		
		setSelectedIndex(i + 1);
	}
	
	private void add(TypeView type, int ind) {
		// ind equal to the row count is allowed and appends. Any index outside 0 to row count does
		// nothing.
		if (ind < 0 || ind > typesTableModel.getRowCount()) {
			return;
		}
		
		typesTableModel.add(type, ind);
	
		// Selecting the new row triggers the selection listener, which loads the type into the
		// update panel.
		setSelectedIndex(ind);		
	}
	
	/**
	 * Adds a type at the end of the table and selects it.
	 * 
	 * @param type the object containing the internal representation of the type.
	 */
	public void add(TypeView type) {
		
		String meth_name = "add";
		g_log.trace(cls, meth_name, "TypesTableController: type added"); 
		
		add(type, typesTableModel.getRowCount());
	}
	
	/**
	 * Replaces the selected type of the list in the type table by <code>type</code>.
	 * 
	 * @param type New type to be replaced in the list model.
	 */
	public void update(TypeView type) {
		
		String meth_name = "update";
		g_log.trace(cls, meth_name, "TypesTableController: type updated"); 
		
		int i = getSelectedIndex();
		
		// Does nothing unless a row inside the table is selected.
		if (i < 0 || i > getTypesTableModel().getRowCount() - 1) {
			return;
		}
		
		TypeView oldType = typesTableModel.getType(i);
		
		// A different type class or different values causes the whole type to be replaced. The
		// name is checked separately, so a rename combined with value changes applies both.
		if (!oldType.getType().getClass().equals(type.getType().getClass()) || !type.sameValues(oldType)) {
			System.out.println("TypesTableController: type updated -> type changed");
			oldType.replaced(type);
		    setSelectedIndex(i);
		}
		if (!type.getType().getName().equals(oldType.getType().getName())) {
			System.out.println("TypesTableController: type updated -> type name changed");
			// The new name is copied onto the type object held by oldType. This runs after any
			// replacement above.
			oldType.getType().setName(type.getType().getName());
			setSelectedIndex(i);
		}
	}
}
