/*
 * Builds a panel with one row per existing attribute: a check box, a name label and a count field.
 * The rows become a profile made of numbered copies of those attributes. The lists labels,
 * numbers, checks and actualNumbers hold one entry per existing attribute at the same index. A
 * listener on existingAttributes keeps these lists aligned by adding, removing, moving or
 * relabelling entries, then redraws the panel. update() compares each requested count with the
 * count it last applied, and adds or marks deleted IndexedAttributeView copies in
 * selectedAttributes, the list the profile is built over.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;
import com.ibm.research.testing.whitch.gui.model.IndexedAttributeView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Controller to manage the interactions with the attributes profile panel.
 * 
 */
public class AttributesProfileController {

    // The controller owning this attributes profiler controller.
    private CtsTofuController controller;
    // The attributes profile to manage.
    private AttributesProfileView attributesProfile;
    private AttributesView existingAttributes;
    /**
     * existingAttributes is the full attribute list being observed; selectedAttributes holds the
     * numbered copies that update() adds and marks deleted.
     */
    private AttributesView selectedAttributes;
    // The table controller.
    private AttributesProfileView attributesProfiler;
    private AttributesProfileTableController attributesProfileTableController;
    // The list of selectable attributes.
    private JPanel attributesPanel;
    // The check boxes, labels and number fields of the attributes, and the current numbers.
    private List labels = new ArrayList();
    private List numbers = new ArrayList();
    private List checks = new ArrayList();
    /**
     * numbers holds the typed counts as text; actualNumbers holds the count update() last applied,
     * so each later update only applies the difference.
     */
    private List actualNumbers = new ArrayList();
    // The update action.
    private ActionUpdateAttributesProfile updateProfile;

    /**
     * Constructs a new AttributesProfileController with the given attributes and the controller.
     * 
     * @param attributes
     *            the attributes model.
     * @param controller
     *            the top level controller
     */
    public AttributesProfileController(AttributesView attributes, CtsTofuController controller) {
        existingAttributes = attributes;
        this.controller = controller;
        selectedAttributes = new AttributesView();
        attributesProfile = new AttributesProfileView(selectedAttributes);
        attributesProfileTableController = new AttributesProfileTableController(getAttributesProfile());
        existingAttributes.addAttributesListener(new AttributesListener() {

            public void attributeAdded() {
                // The new attribute is taken to be the last one, so its row is appended to each
                // list. It starts checked, with count "1" and applied count 0, so the update()
                // call adds one copy numbered 0 + 0 + 1 = 1.
                int lastElement = existingAttributes.size() - 1;
                checks.add(createNewCheckBox());
                ((JCheckBox) checks.get(lastElement)).setSelected(true);
                labels.add(createNewJLabel(existingAttributes.getAttribute(lastElement).getAttribute().getName()));
                numbers.add(createNewJTextField());
                ((JTextField) numbers.get(lastElement)).setText("1");
                actualNumbers.add(new Integer(0));
                refreshTable();
                update();
            }

            public void attributeRemoved(int index, AttributeView attribute) {
                // The same index is removed from all four lists so the rows stay aligned with
                // existingAttributes.
                checks.remove(index);
                labels.remove(index);
                numbers.remove(index);
                actualNumbers.remove(index);
                refreshTable();
            }

            public void attributeTypeNameChanged(int index) {

            }

            public void attributeTypeChanged(int index) {

            }

            public void attributesOrderChanged(int i, int j) {
                // remove(i) then add(j) moves a row from i to j in each list; for i = 0, j = 2,
                // [a, b, c] becomes [b, c, a].
                checks.add(j, checks.remove(i));
                labels.add(j, labels.remove(i));
                numbers.add(j, numbers.remove(i));
                actualNumbers.add(j, actualNumbers.remove(i));
                refreshTable();
            }

            public void attributeNameChanged(int index) {
                // Only the label is rebuilt, at the same index with the new name; the check box
                // and the count for that row keep their state.
                labels.remove(index);
                labels.add(index,
                        createNewJLabel(existingAttributes.getAttribute(index).getAttribute().getName()));
                refreshTable();
            }

            public void attributeTypeModified(int index) {

            }

        });
    }

    /**
     * @return The attributes profile managed by this controller.
     */
    public AttributesProfileView getAttributesProfile() {
        return attributesProfile;
    }

    /**
     * @return the table controller of the profile.
     */
    public AttributesProfileTableController getAttributesProfileTableController() {
        return attributesProfileTableController;
    }

    /**
     * @return the JPanel with the list of the attribute check boxes and number fields
     */
    public JPanel getAttributesPanel() {
        if (attributesPanel == null) {
            attributesPanel = new JPanel(new GridBagLayout());
            // updateAttributesList appends unchecked rows with empty counts. The loop then makes
            // every row checked, with count 1 and applied count 0, so update() adds one copy of
            // each attribute.
            updateAttributesList();
            for (int i = 0; i < existingAttributes.size(); i++) {
                ((JTextField) numbers.get(i)).setText("1");
                actualNumbers.set(i, new Integer(0));
                ((JCheckBox) checks.get(i)).setSelected(true);
            }
            update();
        }
        return attributesPanel;
    }

    /**
     * @return the Action to be associated with the update button.
     */
    public Action getActionUpdate() {
        if (updateProfile == null) {
            updateProfile = new ActionUpdateAttributesProfile(this);
            updateProfile.setEnabled(true);
        }
        return updateProfile;
    }

    private void updateAttributesList() {
        int length = existingAttributes.size();
        for (int i = 0; i < length; i++) {
            checks.add(createNewCheckBox());
            labels.add(createNewJLabel(existingAttributes.getAttribute(i).getAttribute().getName()));
            numbers.add(createNewJTextField());
            actualNumbers.add(new Integer(0));
        }
        refreshTable();
    }

    private JCheckBox createNewCheckBox() {
        JCheckBox check = new JCheckBox();
        check.setSelected(false);
        return check;
    }

    private JTextField createNewJTextField() {
        JTextField number = new JTextField();
        number.setColumns(4);
        // Every text or caret change in a count field re-checks all fields and sets the enabled
        // state of the update action.
        number.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateButtonState();
            }
        });
        return number;
    }

    private JLabel createNewJLabel(String name) {
        return new JLabel(name + ":");
    }

    private void refreshTable() {
        attributesPanel.removeAll();
        for (int i = 0; i < labels.size(); i++) {
            addNewAttribute((JCheckBox) checks.get(i), (JLabel) labels.get(i), (JTextField) numbers.get(i), i);
        }
    }

    private void addNewAttribute(JCheckBox check, JLabel label, JTextField number, int index) {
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

        GridBagConstraints numbersConstraints = new GridBagConstraints();
        numbersConstraints.gridx = 2;
        numbersConstraints.gridy = index;
        numbersConstraints.fill = GridBagConstraints.HORIZONTAL;
        numbersConstraints.anchor = GridBagConstraints.WEST;

        attributesPanel.add(check, checksConstraints);
        attributesPanel.add(label, labelConstraints);
        attributesPanel.add(number, numbersConstraints);
    }

    private void updateButtonState() {
        for (int i = 0; i < numbers.size(); i++) {
            // Empty fields are accepted, but any non-empty field that is not all digits disables
            // the update action: "12" leaves it enabled, "1a" disables it.
            if (((JTextField) numbers.get(i)).getText().length() != 0) {
                if (!isNumber(((JTextField) numbers.get(i)).getText())) {
                    updateProfile.setEnabled(false);
                    return;
                }
            }
        }
        updateProfile.setEnabled(true);
    }

    /**
     * Updates the selected attributes according to the checked attributes and
     * their numbers.
     */
    public void update() {
        for (int i = 0; i < numbers.size(); i++) {
            // An empty field or an unchecked row counts as 0, which removes every copy of that
            // attribute. A field that fails to parse skips the row, so its applied count and
            // copies stay unchanged.
            int number = 0;
            if (((JTextField) numbers.get(i)).getText().length() != 0) {
                if (((JCheckBox) checks.get(i)).isSelected()) {
                    try {
                        number = new Integer(((JTextField) numbers.get(i)).getText()).intValue();
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            int previousNumber = ((Integer) actualNumbers.get(i)).intValue();
            actualNumbers.set(i, new Integer(number));
            // Only the difference is applied. Going from 2 to 4 adds copies numbered
            // previousNumber + j + 1, that is 3 and 4 for j = 0 and 1.
            number = number - previousNumber;
            if (number != 0) {
                if (number > 0) {
                    for (int j = 0; j < number; j++) {
                        selectedAttributes.add(new IndexedAttributeView(previousNumber + j + 1, existingAttributes
                                .getAttribute(i)));
                    }
                } else {
                    // For a negative difference, the list is scanned from the end and matching
                    // copies are marked deleted until the difference reaches 0. Going from 3 to 1,
                    // number starts at -2 and the loop stops after two matches.
                    for (int j = selectedAttributes.size() - 1; j >= 0 && number != 0; j--) {
                        if (((IndexedAttributeView) selectedAttributes.getAttribute(j)).getAttribute().equals(
                                existingAttributes.getAttribute(i))) {
                            number++;
                            ((IndexedAttributeView) selectedAttributes.getAttribute(j)).deleted();
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns true only for a non-empty string made of digits. A sign or a space returns false,
     * and Character.isDigit also accepts digits from scripts other than ASCII.
     */
    private static boolean isNumber(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
