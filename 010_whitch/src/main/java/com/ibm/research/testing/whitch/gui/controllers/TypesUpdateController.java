/*
 * Drives the Swing panel that defines one type: a name field, four radio buttons for the boolean,
 * enumerated, number and integer-interval kinds, a value list with an element input, and start/end
 * fields. The getters create each widget on first call. The kind handlers and the widget listeners
 * replace currentWorkingType, reset the shared value model, switch inputs on or off and then call
 * updateButtonState. addType and update build a fresh TypeView through createType and pass it to
 * the types table controller, and updateTableSelected loads a table row back into the widgets. The
 * handlers use the widget fields directly, so every widget getter must have run before any handler
 * or listener fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.BooleanType;
import com.ibm.research.testing.whitch.EnumeratedType;
import com.ibm.research.testing.whitch.IntegerIntervalType;
import com.ibm.research.testing.whitch.NumberType;
import com.ibm.research.testing.whitch.gui.model.TypeView;
import com.ibm.research.testing.whitch.gui.model.TypesView;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TypesUpdateController 
{
    private static Class<TypesUpdateController> cls = TypesUpdateController.class;
    private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

    /**
     * Supplies the actions and the types table controller, which is used to add and update rows,
     * read the selected row and check name uniqueness.
     */
    private TypesController controller;

    /**
     * The kind being edited. It stays null until a kind is chosen or a row is loaded, and while
     * null updateButtonState keeps add and update disabled. For the interval kind it holds the
     * last valid bounds.
     */
    private TypeView currentWorkingType;

    /**
     * Created on first use and shared by enumList and every value handler; each kind change
     * replaces its list with a new empty one.
     */
    private ValuesComboBoxModel valuesComboBoxModel;
    private ActionBoolean actionBool;
    private ActionEnum actionEnum;
    private ActionNumber actionNumber;
    private ActionRange actionRange;
    private ActionRemoveValue actionRemoveValue;
    private ActionAddValue actionAddValue;
    private ActionAddTypes actionAddTypes;
    private ActionUpdateTypes actionUpdateTypes;

    private JTextField enumElementInput = null;
    private JTextField typeNameInput = null;
    private JTextField startInput = null;
    private JTextField endInput = null;
    private JRadioButton boolRadio = null;
    private JRadioButton enumRadio = null;
    private JRadioButton numberRadio = null;
    private JRadioButton rangeRadio = null;
    private JList enumList = null;

    /**
     * The four editing actions start disabled and are enabled only by the listeners and
     * updateButtonState, once a name, a kind and valid values exist.
     */
    public TypesUpdateController (final TypesView types, TypesController controller) {
    	
        this.controller = controller;

        actionBool = new ActionBoolean(controller);
        actionEnum = new ActionEnum(controller);
        actionNumber = new ActionNumber(controller);
        actionRange = new ActionRange(controller);
        actionRemoveValue = new ActionRemoveValue(controller);
        actionRemoveValue.setEnabled(false);
        actionAddValue = new ActionAddValue(controller);
        actionAddValue.setEnabled(false);
        actionAddTypes = new ActionAddTypes(controller);
        actionUpdateTypes = new ActionUpdateTypes(controller);
        actionAddTypes.setEnabled(false);
        actionUpdateTypes.setEnabled(false);
    }

    public ValuesComboBoxModel getValuesComboBoxModel() {

        // Starts with an empty list so that getSize works before any kind is chosen.
        if (valuesComboBoxModel == null) {
        	
            valuesComboBoxModel = new ValuesComboBoxModel();
            valuesComboBoxModel.setValues(new ArrayList ());
        }

        return valuesComboBoxModel;
    }

    public ActionBoolean getActionBool() {

        return actionBool;
    }

    public ActionEnum getActionEnum() {

        return actionEnum;
    }

    public ActionNumber getActionNumber() {

        return actionNumber;
    }

    public ActionRange getActionRange() {

        return actionRange;
    }

    public ActionAddValue getActionAddValue() {
    	
    	return actionAddValue;
    }

    public ActionRemoveValue getActionRemoveValue() {
    	
    	return actionRemoveValue;
    }

    public ActionAddTypes getActionAddTypes() {
    	
    	return actionAddTypes;
    }

    public ActionUpdateTypes getActionUpdateTypes () {
    	
    	return actionUpdateTypes;
    }

    public JList getEnumList() {
    	
        if (enumList == null) {

        	enumList = new JList(getValuesComboBoxModel());
            // Copies the selected value into the element input so it can be edited or re-added,
            // and enables remove only while an index is selected; this relies on
            // getEnumElementInput having been called.
            enumList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                	
                    String meth_name = "valueChanged";
                    g_log.trace(cls, meth_name, "TypesComboBoxController: chosen = " + enumList.getSelectedIndex());
                    if (enumList.getSelectedIndex() >= 0) {
                    	
                    	actionRemoveValue.setEnabled(true);
                    	enumElementInput.setText(valuesComboBoxModel.getSelectedElement (enumList.getSelectedIndex()).toString());
                    }
                    else {
                    	
                    	actionRemoveValue.setEnabled(false);
                    }
                    updateButtonState();
                }
            });
            enumList.setEnabled(false);
        }
        // Outside the null check, so every call installs a fresh single-selection model and drops
        // any earlier selection.
        enumList.setSelectionModel(new ValuesSelectionModel());
        return enumList;
    }

    public JTextField getEnumElementInput() {
    	
        if (enumElementInput == null) {
        	
            enumElementInput = new JTextField();
            enumElementInput.setColumns(3);
            // Fires on each edit or caret move, so the add-value action is checked again against
            // the current text every time.
            enumElementInput.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                	
                    updateAddValue();
                }
            });
            enumElementInput.setEnabled(false);
        }
        return enumElementInput;
    }

    public JTextField getStartInput() {
    	
        if (startInput == null) {
        	
            startInput = new JTextField();
            startInput.setColumns(4);
            // An edit to either bound re-runs updateRange, which stores the interval only when
            // both bounds are valid.
            startInput.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                	
                    updateRange();
                }
            });
            startInput.setEnabled(false);
        }
        return startInput;
    }

    public JTextField getEndInput() {
    	
        if (endInput == null) {
        	
            endInput = new JTextField();
            endInput.setColumns(4);
            endInput.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                	
                    updateRange();
                }
            });
            endInput.setEnabled(false);
        }
        return endInput;
    }

    public JTextField getTypeNameInput() {

        if (typeNameInput == null) {
        	
            typeNameInput = new JTextField();
            typeNameInput.setColumns(15);
            // The name affects both the emptiness check and the table's uniqueness check in
            // updateButtonState.
            typeNameInput.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    updateButtonState();
                }
            });
        }
        return typeNameInput;
    }

    public JRadioButton getEnumRadio () {
    	
        if (enumRadio == null) {
            // Each radio wraps the shared action; updateTableSelected selects the radios directly
            // when it loads a row.
            enumRadio = new JRadioButton(getActionEnum());
        }
        return enumRadio;
    }

    public JRadioButton getNumberRadio () {
    	
        if (numberRadio == null) {
            numberRadio = new JRadioButton(getActionNumber());
        }
        return numberRadio;
    }

    public JRadioButton getRangeRadio () {
    	
        if (rangeRadio == null) {
            rangeRadio = new JRadioButton(getActionRange());
        }
        return rangeRadio;
    }

    public JRadioButton getBoolRadio () {
    	
        if (boolRadio == null) {
            boolRadio = new JRadioButton(getActionBool());
        }
        return boolRadio;
    }

    /**
     * The boolean kind has no values or bounds, so the list is emptied and both the enum and range
     * inputs are disabled and cleared.
     */
    public void bool () {
    	
        String meth_name = "bool";
        String typeName = typeNameInput.getText();
        g_log.trace(cls, meth_name, "TypesComboBoxController: boolean selected");
        currentWorkingType = new TypeView(BooleanType.getInstance(typeName));
       	valuesComboBoxModel.setValues(new ArrayList ());
       	updateButtonState();
       	disableEnum();
       	disableRange();
    }

    public void range () {
    	
        String meth_name = "range";
        g_log.trace(cls, meth_name, "TypesComboBoxController: range selected");
        typeNameInput.getText();
        // A placeholder interval from 0 to 1 with an empty name; enableRange shows 0 and 1 in the
        // fields, and createType later takes the real name from the name field.
        currentWorkingType = new TypeView(IntegerIntervalType.getInstance("", 0, 1));
       	valuesComboBoxModel.setValues(new ArrayList ());
       	updateButtonState();
    	disableEnum();
    	// Must come after currentWorkingType is set, because enableRange casts it to
    	// IntegerIntervalType.
    	enableRange();
    }

    public void enumType () {
    	
        String meth_name = "enumType";
        g_log.trace(cls, meth_name, "TypesComboBoxController: enum selected");
        String typeName = typeNameInput.getText();
        // Starts with no values; updateAddValue then asks this type's check whether each candidate
        // is allowed.
        currentWorkingType = new TypeView(EnumeratedType.valueOf(typeName, new Object[] {}));
       	valuesComboBoxModel.setValues(new ArrayList ());
       	updateButtonState();
    	enableEnum();
    	disableRange();
    }

    public void number () {
    	
        String meth_name = "number";
        g_log.trace(cls, meth_name, "TypesComboBoxController: number selected");
        String typeName = typeNameInput.getText();
        currentWorkingType = new TypeView(NumberType.valueOf(typeName, new Object[] {}));
       	valuesComboBoxModel.setValues(new ArrayList ());
       	updateButtonState();
    	// Numbers reuse the enum list and element input; addValue converts the text with
    	// createNumber rather than keeping it as a String.
    	enableEnum();
    	disableRange();
    }

    public void addType () {
    	
        String meth_name = "addType";
        g_log.trace(cls, meth_name, "TypesComboBoxController: adding new type");
        String typeName = typeNameInput.getText();
        // An empty name is ignored; createType reads the name field again rather than using this
        // local copy.
        if (typeName == null || typeName.equals("")) {
            return;
        }
        controller.getTypesTableController().add(createType());
    }

    public void update () {
    	
        String meth_name = "update";
        g_log.trace(cls, meth_name, "TypesComboBoxController: updating table");
        String typeName = typeNameInput.getText();
        if (typeName == null || typeName.equals("")) {
            return;
        }
       	controller.getTypesTableController().update(createType());
    }

    public void addValue () {

        String meth_name = "addValue";
        g_log.trace(cls, meth_name, "TypesComboBoxController: adding new value");

        Object value = null;
         
        // The radio state picks the conversion: number gives an Integer or Float (null if neither
        // parses), enum keeps the raw text. If neither radio is selected, null is appended.
        if (getNumberRadio().isSelected()) {
        	
            value = createNumber(enumElementInput.getText());
        }
        if (getEnumRadio().isSelected()) {
        	
            value = new String(enumElementInput.getText());
        }
        valuesComboBoxModel.addValue(value);
        // Clears the field after the value has been appended, ready for the next entry.
        enumElementInput.setText(null);
      	updateButtonState();
    }

    /**
     * Rebuilds the type from the current name field, not from the name captured when the kind was
     * chosen. The interval kind takes the bounds last stored by updateRange. The number and enum
     * kinds receive the model's current list. The result is null if the kind is none of the four.
     */
    private TypeView createType () {
    	
        String meth_name = "createType";
        g_log.trace(cls, meth_name, "TypesComboBoxController: creating new type");
        TypeView newType = null;
        if (currentWorkingType.getType() instanceof IntegerIntervalType) {
        	
            newType = new TypeView(IntegerIntervalType.getInstance(typeNameInput.getText(), ((IntegerIntervalType) currentWorkingType.getType()).getStart(), ((IntegerIntervalType) currentWorkingType.getType()).getEnd()));
        }
        if (currentWorkingType.getType() instanceof NumberType) {
        	
            newType = new TypeView(NumberType.valueOf(typeNameInput.getText(), valuesComboBoxModel.getValues()));
        }
        if (currentWorkingType.getType() instanceof EnumeratedType) {
        	
            newType = new TypeView(EnumeratedType.valueOf(typeNameInput.getText(), valuesComboBoxModel.getValues()));
        }
        if (currentWorkingType.getType() instanceof BooleanType) {
        	
            newType = new TypeView(BooleanType.getInstance(typeNameInput.getText()));
        }
        return newType;
    }

    public void removeValue () {
    	
        String meth_name = "removeValue";
        g_log.trace(cls, meth_name, "TypesComboBoxController: removing a value");
        // Out-of-range indices, including -1 for no selection, are ignored.
        int i = enumList.getSelectedIndex();
        if (i < 0 || i >= valuesComboBoxModel.getSize()) { 
        	
        	return;
        }
        valuesComboBoxModel.removeValue(i);
        int size = valuesComboBoxModel.getSize();
        // Once the list is empty there is nothing to reselect, and the method returns before
        // updateButtonState.
        if (size == 0) {
            return;
        }
        int select;
        // Moves the selection to the next value, or to the new last value when the last one was
        // removed. Example: with [a,b,c], removing index 2 leaves size 2 and selects 1; removing
        // index 0 selects 0, which is now b.
        if (i == size) {
        	
        	select = i - 1;
        }
        else {
        	
        	select = i;
        }
        enumList.setSelectedIndex(select);
        updateButtonState();
    }

    private void updateButtonState() {
    	
        // && binds tighter than ||, so both actions are disabled when the name is empty, when no
        // kind is chosen, or when the working type and the model both have no values.
        if (typeNameInput.getText().equals("") || currentWorkingType == null || currentWorkingType.size() == 0 && valuesComboBoxModel.getSize() == 0) {
        
        	setButtonState (false, false);
        }
        else {
        	
	        boolean rowSelected = controller.getTypesTableController().getSelectedIndex() >= 0;
	        // Add needs a name the table's types will accept; update needs a selected table row.
	        boolean canAddName = controller.getTypesTableController().getTypesTableModel().getTypes().canAdd (typeNameInput.getText());
	        boolean notEmpty = valuesComboBoxModel.getSize() > 0;
	        if (currentWorkingType.getType() instanceof BooleanType) {
	        	 
	        	setButtonState (canAddName, rowSelected); 
	        }
	        if (currentWorkingType.getType() instanceof NumberType) {
	        	
	        	// Number and enum types also need at least one value in the list for either
	        	// action.
	        	setButtonState (canAddName && notEmpty, rowSelected && notEmpty);
	        }
	        if (currentWorkingType.getType() instanceof EnumeratedType) {
	        	
	        	setButtonState (canAddName && notEmpty, rowSelected && notEmpty);
	        }
	        if (currentWorkingType.getType() instanceof IntegerIntervalType) {
	            // For intervals the fields are checked again here, so a bad bound disables both
	            // actions even though currentWorkingType still holds older valid bounds.
	            if (!isIntegerable(startInput.getText())) { 
	            	
	            	setButtonState (false, false); 
	            	return; 
	            }
	            
	            Integer start = new Integer(startInput.getText());
	            if (!isIntegerable(endInput.getText())) { 
	            	
	            	setButtonState (false, false); 
	            	return; 
	            }
	            
	            Integer end = new Integer(endInput.getText());
	            // Start must be strictly below end: 5 and 5 disables both actions, while 3 and 10
	            // passes on to the name and row checks.
	            if (start.intValue() >= end.intValue()) { 
	            	
	            	setButtonState (false, false); 
	            }
	            else {
	            	
	            	setButtonState (canAddName, rowSelected); 
	            }
	        }
        }
    }
    
    private void setButtonState (boolean addButtonState, boolean updateButtonState) {
    	
    	actionAddTypes.setEnabled (addButtonState);
    	actionUpdateTypes.setEnabled (updateButtonState);
    }

    /**
     * Stores a new interval only when both fields are digit-only ints with start < end. Otherwise
     * the previous bounds are kept and only the button state is refreshed. Example: "3" and "10"
     * store an interval from 3 to 10 under the current name.
     */
    private void updateRange() {
    	
        if (!isIntegerable(startInput.getText()) || !isIntegerable(endInput.getText())) {
        	
        	updateButtonState();
        	return;
        }
        Integer start = new Integer(startInput.getText());
        Integer end = new Integer(endInput.getText());
        if (start.intValue() < end.intValue()) {
        	
            // Reached only when the range inputs are enabled, where currentWorkingType is already
            // the interval kind.
            currentWorkingType.setType(IntegerIntervalType.getInstance(typeNameInput.getText(), start, end));
        }
      	updateButtonState();
    }

    private void updateAddValue() {
    	
        if (enumElementInput.getText() == null || enumElementInput.getText().equals("")) {
        	
            actionAddValue.setEnabled(false);
            return;
        }
        Object value = null;
        // Text that parses as a float goes through createNumber: "7" becomes Integer 7 and "2.5"
        // becomes Float 2.5, while "abc" stays a String. The enum kind therefore also sees numeric
        // text as a Number.
        if (isNumber(enumElementInput.getText())) {
        	
            value = createNumber(enumElementInput.getText());
        }
        else {
        	
            value = new String(enumElementInput.getText());
        }
        // Duplicates are found with equals against the model's list, so Integer 7 and Float 7.0
        // are not treated as equal.
        if (valuesComboBoxModel.getValues().contains(value)) {
        	
            actionAddValue.setEnabled(false);
            return;
        }
        // The working type's check decides whether a new, non-duplicate value may be added.
        if (currentWorkingType.getType().check(value)) {
        	
            actionAddValue.setEnabled(true);
            return;
        }
        actionAddValue.setEnabled(false);
    }

    /**
     * Turns off the enum inputs, clears the element text and disables both value actions.
     */
    private void disableEnum() {
    	
        enumList.setEnabled(false);
    	enumElementInput.setEnabled(false);
    	enumElementInput.setText(""); 
    	actionAddValue.setEnabled(false);
    	actionRemoveValue.setEnabled(false);
    	enumList.setSelectedIndex(-1);
    }

    /**
     * Clearing the bounds makes isIntegerable fail, so updateButtonState keeps add and update
     * disabled until valid bounds are entered.
     */
    private void disableRange() {
        startInput.setEnabled(false);
        startInput.setText(""); 
        endInput.setEnabled(false);
        endInput.setText("");
    }

    private void enableEnum() {
    	
        enumList.setEnabled(true);
    	enumElementInput.setEnabled(true);
    	enumElementInput.setText(""); 
    	actionAddValue.setEnabled(false);
    	// Remove is enabled only if the list already has a selection.
    	actionRemoveValue.setEnabled(!(enumList.getSelectedIndex() < 0));
    }

    private void enableRange() {
    	
        startInput.setEnabled(true); 
        // Fills the fields from the working interval's bounds; it needs currentWorkingType to be
        // an IntegerIntervalType.
        startInput.setText(""+(((IntegerIntervalType) currentWorkingType.getType()).getStart())); 
        endInput.setEnabled(true); 
        endInput.setText(""+(((IntegerIntervalType) currentWorkingType.getType()).getEnd()));
    }

    public void updateTableSelected(TypeView type) {
    	
        // First resets everything to the boolean kind under the row's name. The branches below
        // then override this for the other kinds, so a boolean row needs no branch of its own.
        typeNameInput.setText(type.getType().getName());
        getBoolRadio().setSelected(true);
        currentWorkingType = new TypeView(BooleanType.getInstance(type.getType().getName()));
        valuesComboBoxModel.setValues(new ArrayList ());
    	disableEnum();
    	disableRange();
        if (type.getType() instanceof IntegerIntervalType) {
        	
            getRangeRadio().setSelected(true);
            currentWorkingType = new TypeView(IntegerIntervalType.getInstance(type.getType().getName(), ((IntegerIntervalType) type.getType()).getStart(), ((IntegerIntervalType) type.getType()).getEnd()));
            startInput.setText("");
            endInput.setText("");
            // The fields are filled from the copied interval rather than from the row's type
            // object.
            startInput.setText("" + (((IntegerIntervalType) currentWorkingType.getType()).getStart())); 
            endInput.setText("" + (((IntegerIntervalType) currentWorkingType.getType()).getEnd()));
            valuesComboBoxModel.setValues(new ArrayList ());
            disableEnum();
            enableRange();
        }
        if (type.getType() instanceof EnumeratedType) {
        	
            getEnumRadio().setSelected(true);
            // One new list becomes both the working type's values and the model's list, so later
            // edits go through the model.
            List values = getValues(type);
            currentWorkingType = new TypeView(EnumeratedType.valueOf(type.getType().getName(), values));
            valuesComboBoxModel.setValues(values);
        	enableEnum();
        	disableRange();
        }
        if (type.getType() instanceof NumberType) {
        	
            getNumberRadio().setSelected(true);
            List values = getValues(type);
            currentWorkingType = new TypeView(NumberType.valueOf(type.getType().getName(), values));
            valuesComboBoxModel.setValues(values);
        	enableEnum();
        	disableRange();
        }
    }

    /**
     * Reads the row's values by index into a new ArrayList.
     */
    private List getValues(TypeView type) {
    	
        List values = new ArrayList ();
        for (int i = 0; i < type.size(); i++) {
        	
            values.add(type.getValue(i));
        }
        return values;
    }

    /**
     * Float.parseFloat accepts signs, decimals and exponents, so "-1", "1e3" and "2.5" all count
     * as numbers.
     */
    private static boolean isNumber(String s) {
    	
        try {
        	
            Float.parseFloat(s);
            return true;
        } 
        catch (NumberFormatException nfe) {
        	
            return false;
        }
    }
    
    /**
     * Accepts only non-empty strings of digits that fit in an int, so a sign is rejected: "-3" fails and range bounds
     * cannot be negative.
     */
    private static boolean isIntegerable(String s) {
    	
        if (s.length() == 0) { 
        	
        	return false;
        }
        for (int i = 0; i < s.length(); i++) {
        	
            if (!Character.isDigit(s.charAt(i))) { 
            	
            	return false;
            }
        }
        try {
        	
            Integer.parseInt(s);
        }
        catch (NumberFormatException nfe) {
        	
            return false;
        }
        return true;
    }

    /**
     * Tries Integer before Float, so "42" gives Integer 42 and "4.2" gives Float 4.2. "3000000000"
     * overflows int and becomes Float 3.0E9, and text that neither accepts returns null.
     */
    public Number createNumber(String s) {
    	
        Number value = null;
        
        try {
			// try to build an Integer
			value = new Integer(s);
		} catch (NumberFormatException e) {
			// try to build a float
			try {
				value = new Float (s);
			} catch (NumberFormatException e2) {
				value = null;
			}
		}
        
    	return value;
    }
}
