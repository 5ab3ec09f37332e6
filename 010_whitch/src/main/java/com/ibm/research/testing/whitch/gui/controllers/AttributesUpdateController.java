/*
 * Owns the edit inputs for one attribute, namely a name field, a type combo box and a multiplicity
 * field, plus the add and update actions. The inputs and actions are created lazily by their
 * getters, and typing in either text field re-evaluates which actions are enabled. add and update
 * read the inputs and hand a new attribute and its multiplicity to the attributes table
 * controller. update(AttributeView, int) goes the other way and fills the inputs from a table row.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.TypeView;
import com.ibm.research.testing.whitch.gui.model.TypesView;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class AttributesUpdateController {
		
	// Types and attributes models
	private TypesView types;
	private AttributesView attributes;
	
	
	// Controler
	private AttributesController controler;

	// Models 
	private ComboBoxModel attributeTypesComboBoxModel = null;
	
	// Inputs
	private JTextField attributeNameInput = null;
	private JTextField multiplicityInput = null;
	private JComboBox attributeTypeInput = null;

	// Actions
	private ActionAddAttribute actionAdd;
	private ActionUpdateAttribute actionUpdate;


	public AttributesUpdateController(TypesView types, AttributesView attributes, AttributesController controller) {
		// The parent controller is kept to reach the attributes table controller, for the
		// selection and for adding and updating.
		this.controler = controller;
		this.types = types;
		this.attributes = attributes;
	}


	public JTextField getAttributeNameInput() {
		if(attributeNameInput == null) {
			attributeNameInput = new JTextField();
			attributeNameInput.setColumns(15);
			attributeNameInput.addCaretListener(new CaretListener(){
				@Override
				public void caretUpdate(CaretEvent e) {
					updateButtons();
				}
			});
		}
		return attributeNameInput;
	}
	
	public JComboBox getAttributeTypeInput() {
		if(attributeTypeInput == null) {
			// The combo model field is assigned only here, and add and both update methods read
			// it, so this getter must run before any of them.
			attributeTypesComboBoxModel = new AttributeTypesComboBoxModel(types);
			attributeTypeInput = new JComboBox(attributeTypesComboBoxModel);
			// Select the first element
			if(attributeTypesComboBoxModel.getSize() > 0)
				attributeTypeInput.setSelectedIndex(0);
		}
		return attributeTypeInput;
	}
	
	public JTextField getAttributeMultiplicityInput() {
		if(multiplicityInput == null) {
			multiplicityInput = new JTextField();
			multiplicityInput.setColumns(15);
			multiplicityInput.addCaretListener(new CaretListener(){
				@Override
				public void caretUpdate(CaretEvent e) {
					updateButtons();
				}});
		}
		return multiplicityInput;
	}
	
	/**
	 * Update buttons state
	 */
	private void updateButtons() {
		// Both text fields are read here, so both getters must have run before a caret event
		// fires; an empty name or a non-integer multiplicity disables both actions.
		if(attributeNameInput.getText().length() == 0 ||
				!isIntegerable(multiplicityInput.getText())) {
			getActionAdd().setEnabled(false);
			getActionUpdate().setEnabled(false);
		}
		else {
			// Update needs a selected row, and add is enabled only when the attributes model
			// accepts the typed name: a valid name and multiplicity "2" with no row selected
			// leaves update off and add up to canAdd.
			getActionUpdate().setEnabled(controler.getAttributesTableController().getSelectedIndex() >= 0);
			getActionAdd().setEnabled(
					controler.getAttributesTableController().getAttributesTableModel().getAttributes().
					canAdd(attributeNameInput.getText()));
			
		}
	}
	
	/**
	 * Obtain an action to add the new attribute in the model
	 * @return
	 */
	public Action getActionAdd() {
		if(actionAdd == null) {
			actionAdd = new ActionAddAttribute(this);
			// Starts disabled until updateButtons finds valid input.
			actionAdd.setEnabled(false);
		}
		return actionAdd;
	}

	/**
	 * Obtain an action to update the selected attribute in the model
	 * @return
	 */
	public Action getActionUpdate() {
		if(actionUpdate == null) {
			actionUpdate = new ActionUpdateAttribute(this);
			actionUpdate.setEnabled(false);
		}
		return actionUpdate;
	}

	/**
	 * Add the attribute from the inputs
	 */
	public void add() {
		String attributeName = attributeNameInput.getText();
		if(attributeName == null || attributeName.equals(""))
			return;
		int i = attributeTypeInput.getSelectedIndex();
		if(i < 0)
			return;
		// Appends at the end of the table; the multiplicity text is parsed here, and the action is
		// enabled only after updateButtons found that text to pass isIntegerable.
		controler.getAttributesTableController().add(new AttributeView(
				attributeName, 
				(TypeView)attributeTypesComboBoxModel.getSelectedItem()),
				new Integer(multiplicityInput.getText()));
	}

	/**
	 * Update selected attribute from input
	 */
	public void update() {
		String attributeName = attributeNameInput.getText();
		if(attributeName == null || attributeName.equals(""))
			return;
		int typeInd = attributeTypeInput.getSelectedIndex();
		if(typeInd < 0)
			return;
		// Passes a fresh attribute, and the table controller copies its values into the selected
		// row only where they differ.
		controler.getAttributesTableController().update(new AttributeView(
				attributeName, 
				(TypeView)attributeTypesComboBoxModel.getSelectedItem()),
				new Integer(multiplicityInput.getText()));
		
	}
	
	public void update(AttributeView attribute, int multiplicity) {
		// Fills all three inputs from a table row; they must already exist, because this writes to
		// them without creating them.
		attributeNameInput.setText(attribute.getAttribute().getName());
		attributeTypesComboBoxModel.setSelectedItem(attribute.getType());
		multiplicityInput.setText(String.valueOf(multiplicity));
	}
	
	/**
	 * Is the string an integer?
	 * @param s
	 * @return
	 */
	private static boolean isIntegerable(String s) {
		// Accepts only non-empty digit strings that fit in an int: "12" passes, while "", "-1",
		// "1.5" and "99999999999" fail. Character.isDigit also accepts other Unicode digits.
		if(s.length() == 0)
			return false;
		for(int i=0; i<s.length(); i++) {
			if(!Character.isDigit(s.charAt(i)))
				return false;
		}
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Is the name of the attribute already in use?
	 * @return
	 */
	private boolean _existAttributeWithSameName() {
		String name = attributeNameInput.getText(); 
		int selected = controler.getAttributesTableController().getSelectedIndex();
		for(int i=0; i<attributes.size(); i++) {
			if(i != selected)
				if(attributes.getAttribute(i).getAttribute().getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does the selected attribute have the name in the input?
	 * @return
	 */
	private boolean _selectedAttributeWithSameName() {
		String name = attributeNameInput.getText(); 
		int selected = controler.getAttributesTableController().getSelectedIndex();
		if(selected < 0)
			return false;
		if(attributes.getAttribute(selected).getAttribute().getName().equals(name)) {
			return true;
		}
		return false;
	}	
}
