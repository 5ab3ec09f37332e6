/*
 * Shows one checkbox and name label per profile attribute in a grid panel, and turns the ticked
 * boxes into interactions for InteractionsTableController. The checks and labels lists mirror the
 * profile's attribute positions, and a profile listener edits both lists before rebuilding the
 * panel. Ticking boxes enables the add and update actions, and selecting a table row ticks the
 * matching boxes through updateSelection.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.IndexedAttributeView;
import com.ibm.research.testing.whitch.gui.model.Interaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InteractionsController {

	private CtsTofuController controller;
	private AttributesProfileView existingAttributesProfile;
	private JPanel interactionsPanel;
	private InteractionsTableController interactionsTableController;
	/**
	 * Kept the same length as checks and in profile order, because refreshTable pairs the two
	 * lists by position.
	 */
	private List labels = new ArrayList();
	private List checks = new ArrayList();
	private ActionUpdateInteractions updateInteractions;
	private ActionAddInteraction addInteractions;
	
	public InteractionsController(AttributesProfileView attributesProfile, CtsTofuController controller, JCheckBox checkBox){
		existingAttributesProfile = attributesProfile;
		this.controller = controller;
		// Created before the panel is built, since building the panel runs updateButtonState and
		// update, which both call this controller.
		interactionsTableController = new InteractionsTableController(this, checkBox);
		getInteractionsPanel();
		existingAttributesProfile.addAttributesProfileViewListener(new AttributesProfileListener(){

			@Override
			public void attributeAdded() {
				// The new attribute is assumed to be the last one, so its row is appended without
				// a rebuild. Its box starts unticked, so the button state does not change.
				int lastElement = existingAttributesProfile.size()-1;
				checks.add(createNewCheckBox());
				labels.add(createNewJLabel(existingAttributesProfile.getAttribute(lastElement).getName()));
				addNewAttribute((JCheckBox) checks.get(lastElement), (JLabel) labels.get(lastElement), lastElement);
				getInteractionsPanel().revalidate();
			}

			@Override
			public void attributeRemoved(int column) {
				// Later rows shift up, so the grid is rebuilt to renumber them.
				checks.remove(column);
				labels.remove(column);
				refreshTable();
			}

			@Override
			public void attributeChanged(int column, int index) {}

			@Override
			public void attributeChanged(int column) {
				// Only the label is replaced; the checkbox keeps its ticked state.
				labels.remove(column);
				labels.add(column, createNewJLabel(existingAttributesProfile.getAttribute(column).getName()));
				refreshTable();
			}

			@Override
			public void attributeNameChanged(int column) {
				labels.remove(column);
				labels.add(column, createNewJLabel(existingAttributesProfile.getAttribute(column).getName()));
				refreshTable();
			}

			@Override
			public void attributesOrderChanged(int from, int to) {
				// The checkbox moves with its attribute and keeps its tick; a move from 0 to 2
				// turns A,B,C into B,C,A.
				checks.add(to, checks.remove(from));
				labels.add(to, labels.remove(from));
				refreshTable();
			}
		
		});
	}
	
	public CtsTofuController getCtsTofuController(){
		return controller;
	}
	
	public InteractionsTableController getInteractionsTableController(){
		return interactionsTableController;
	}

	public JPanel getInteractionsPanel() {
		// The field is set before updateAttributesList runs, because refreshTable calls back into
		// this getter and would otherwise recurse without end.
		if(interactionsPanel == null){
			interactionsPanel = new JPanel(new GridBagLayout());
			updateAttributesList();
			for(int i = 0; i < existingAttributesProfile.size(); i++){
				((JCheckBox) checks.get(i)).setSelected(false);
			}
			update();
		}
        return interactionsPanel;
    }
	
	/**
	 * Built lazily and left disabled until updateButtonState enables it.
	 */
	public Action getActionUpdate() {
		if(updateInteractions == null){
			updateInteractions = new ActionUpdateInteractions(this);
			updateInteractions.setEnabled(false);
		}
		return updateInteractions;
	}
	
	public Action getActionAdd() {
		if(addInteractions == null){
			addInteractions = new ActionAddInteraction(this);
			addInteractions.setEnabled(false);
		}
		return addInteractions;
	}
	
	/**
	 * Shares the addInteractions field with getActionAdd, so both getters return the same action.
	 */
	public Action getAddInteractions() {
		if(addInteractions == null){
			addInteractions = new ActionAddInteraction(this);
			addInteractions.setEnabled(false);
		}
		return addInteractions;
	}

    private void updateAttributesList() {
    	int length = existingAttributesProfile.size();
		for (int i = 0; i < length; i++) {
			checks.add(createNewCheckBox());
			labels.add(createNewJLabel(existingAttributesProfile.getAttribute(i).getName()));
        }
		refreshTable();
    }
    
    private JCheckBox createNewCheckBox(){
    	final JCheckBox check = new JCheckBox();
		check.setSelected(false);
		// Each click recounts the ticks, so the actions follow the selection.
		check.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	updateButtonState();
	        }
	    });
		return check;
    }
    
    private JLabel createNewJLabel(String name){
    	return new JLabel(name + ":");
    }
    
    /**
     * Re-adds every checkbox and label pair so that each grid row matches its current list index.
     */
    private void refreshTable(){
    	getInteractionsPanel().removeAll();
    	for(int i = 0; i < labels.size(); i++){
    		addNewAttribute((JCheckBox) checks.get(i), (JLabel) labels.get(i), i);
    	}
    	getInteractionsPanel().revalidate();
    	updateButtonState();
    }
    
    private void addNewAttribute(JCheckBox check, JLabel label, int index){
		GridBagConstraints checksConstraints = new GridBagConstraints();
        checksConstraints.gridx = 0;
        checksConstraints.gridy = index;
        checksConstraints.anchor = GridBagConstraints.EAST;
        checksConstraints.insets = new Insets(0, 0, 0, 5);
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 1;
        labelConstraints.gridy = index;
        labelConstraints.anchor = GridBagConstraints.CENTER;
        labelConstraints.insets = new Insets(0, 0, 0, 5);
		getInteractionsPanel().add(check, checksConstraints);
		getInteractionsPanel().add(label, labelConstraints);
    }
    
    /**
     * An interaction needs two or more attributes. Add is enabled at two ticks, and update also
     * needs a selected table row; ticking 2 of 3 boxes with no row selected enables only add.
     */
    private void updateButtonState(){
    	int counter = 0;
    	for(int i = 0; i < checks.size(); i++){
    		if(((JCheckBox) checks.get(i)).isSelected()){
    			counter++;
    		}
    	}
    	getActionUpdate().setEnabled(counter >= 2 && interactionsTableController.isUpdatable());
    	getActionAdd().setEnabled(counter >= 2);
    }
    
    /**
     * A null view, as passed when no table row is selected, leaves every box unticked.
     */
    public void updateSelection(AttributesView attributes){
    	for(int i = 0; i < checks.size(); i++){
    		((JCheckBox) checks.get(i)).setSelected(false);
    	}
    	if(attributes != null){
	    	for(int j = 0; j < attributes.size(); j++){
	    		IndexedAttributeView attribute1 = (IndexedAttributeView) attributes.getAttribute(j);
		    	for(int i = 0; i < existingAttributesProfile.size(); i++){
		    		IndexedAttributeView attribute2 = (IndexedAttributeView) existingAttributesProfile.getAttribute(i);
		    		// A profile attribute matches only if it is equal and has the same index; the
		    		// break stops at the first match.
		    		if(attribute1.equals(attribute2) && attribute1.getIndex() == attribute2.getIndex()){
		    			((JCheckBox) checks.get(i)).setSelected(true);
		    			break;
		    		}
		    	}
	    	}
    	}
    	updateButtonState();
    }

	public void update() {
		// Collects the positions of the ticked boxes; ticks on the first and third rows give [0,
		// 2].
		List indexes = new ArrayList();
		for(int i = 0; i < checks.size(); i++){
			if(((JCheckBox) checks.get(i)).isSelected()){
				indexes.add(new Integer(i));
			}
		}
		interactionsTableController.update(new Interaction(indexes, existingAttributesProfile));
	}
	
	/**
	 * Appends a new row, where update replaces the selected one.
	 */
	public void add() {
		List indexes = new ArrayList();
		for(int i = 0; i < checks.size(); i++){
			if(((JCheckBox) checks.get(i)).isSelected()){
				indexes.add(new Integer(i));
			}
		}
		interactionsTableController.add(new Interaction(indexes, existingAttributesProfile));
	}
}
