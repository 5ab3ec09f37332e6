/*
 * Drives the interactions JTable over the project's interactions and links its row selection back
 * to InteractionsController. Selecting a row enables removal and ticks that row's attributes in
 * the controller's checkboxes. Add, update and remove edit the model, and every model change sets
 * the supplied checkbox to whether any rows remain.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.Interaction;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class InteractionsTableController {
	
	private JTable table;
	private JCheckBox checkBox;
	private InteractionsTableModel interactionsTableModel;
	private AttributesProfileTableSelectionModel attributesProfileTableSelectionModel;
	private InteractionsController controller;
	private ActionRemoveInteraction removeInteraction;
	
	public InteractionsTableController(InteractionsController controller, JCheckBox cBox){
		this.controller = controller;
		checkBox = cBox;
		table = new JTable();
		interactionsTableModel = new InteractionsTableModel(controller.getCtsTofuController().getProject().getInteractions());
		attributesProfileTableSelectionModel = new AttributesProfileTableSelectionModel();
		table.setModel(interactionsTableModel);
		table.setSelectionModel(attributesProfileTableSelectionModel);
		removeInteraction = new ActionRemoveInteraction(this);
		removeInteraction.setEnabled(false);

		attributesProfileTableSelectionModel.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateSelection();
			}
        });
		interactionsTableModel.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) {
				checkBox.setSelected(interactionsTableModel.getRowCount()>0);
			}
		});
	}
	
	public InteractionsTableModel getInteractionTableModel(){
		return interactionsTableModel;
	}
	
	public JTable getTable(){
		return table;
	}
	
	public ActionRemoveInteraction getActionRemove() {
		return removeInteraction;
	}
	
	public int getSelectedIndex(){
		return table.getSelectedRow();
	}
	
	public void setSelectedIndex(int row){
		table.changeSelection(row, 0, false, false);
	}
	
	/**
	 * Replaces the selected row in place by removing it and then inserting at the same index. If
	 * the new interaction has fewer than two attributes, addInteraction ignores it and the row is
	 * only removed.
	 */
	public void update(Interaction interaction) {
		int index = table.getSelectedRow();
		interactionsTableModel.removeInteraction(index);
		interactionsTableModel.addInteraction(index, interaction);
		if(index >= 0){
			setSelectedIndex(index);
		}
	}
	
	public void add(Interaction interaction) {
		interactionsTableModel.addInteraction(interaction);
	}
	
	public void remove() {
		int index = table.getSelectedRow();
		interactionsTableModel.removeInteraction(index);
		// Selects the row above the removed one, or row 0 when the first row was removed and rows
		// remain, or -1 when the table is now empty; removing row 3, for example, selects row 2.
		if(index > 0){
			index--;
		}
		else{
			if(interactionsTableModel.getRowCount() > 0){
				index = 0;
			}
			else{
				index = -1;
			}
		}
		setSelectedIndex(index);
		// Called directly so the checkboxes and actions reflect the new selection, whatever events
		// the selection model sends.
		updateSelection();
	}
	
	public void updateSelection(){
		int index = table.getSelectedRow();
		removeInteraction.setEnabled(index > -1);
		// With no row selected there is nothing to replace, so update is disabled; getAttributes
		// then returns null, which clears the checkboxes.
		if(index < 0){
			controller.getActionUpdate().setEnabled(false);
		}
		controller.updateSelection(interactionsTableModel.getAttributes(index));
	}

	public boolean isUpdatable() {
		if(table.getSelectedRow() > -1){
			return true;
		}
		else{
			return false;
		}
	}
}
