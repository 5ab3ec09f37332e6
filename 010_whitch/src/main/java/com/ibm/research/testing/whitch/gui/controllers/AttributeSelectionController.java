package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.DontCare;
import com.ibm.research.testing.whitch.Type;
import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.TestCaseView;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Controller to manage the user selection of a new test case.
 *
 */
public class AttributeSelectionController {
	
    private static Class<AttributeSelectionController> cls = AttributeSelectionController.class; 
	
	private final static ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
    // The include controller that receives the new test cases.
    private IncludeController includeController;

    private AttributesProfileView attributesProfile;
    // The add action.
    private ActionAddInclude actionAdd;
    // The list of selectable attributes.
    private JPanel attributesPanel;
    // The labels and combo boxes of the attributes.
    private JLabel labels[];
    private JComboBox combos[];

	/**
	 * Constructs a new AttributeSelectionController with the attributes profile
	 * and the include controller.
	 * 
	 * @param attributesProfile the profile of the project attributes
	 * @param includeController the include controller
	 */
	public AttributeSelectionController(AttributesProfileView attributesProfile, IncludeController includeController) {
		this.attributesProfile = attributesProfile;
		this.includeController = includeController;
		// Every kind of profile change rebuilds all rows, so values chosen in the combo boxes are
		// lost and each combo returns to its first entry.
		attributesProfile.addAttributesProfileListener(new AttributesProfileListener(){
			public void attributeAdded() {
				updateAttributesList();
			}
			public void attributeRemoved(int column) {
				updateAttributesList();
			}
			public void attributeChanged(int column, int i) {
				updateAttributesList();
			}
			public void attributeChanged(int column) {
				updateAttributesList();
			}
			public void attributeNameChanged(int column) {
				updateAttributesList();
			}
			public void attributesOrderChanged(int i, int j) {
				updateAttributesList();
			}			
		});
	}

	/**
	 * @return the JPanel with the list of the attribute combo boxes
	 */
	public JPanel getAttributesPanel() {
		// The panel is assigned before updateAttributesList runs because that method calls back
		// into this getter; the other order would recurse without end.
		if (attributesPanel == null) {
			attributesPanel = new JPanel(new GridBagLayout());
			updateAttributesList();
		}
		return attributesPanel;
	}

	/**
	 * @return the Action to be associated with the add button.
	 */
	public Action getActionAdd() {
		if (actionAdd == null) {
			actionAdd = new ActionAddInclude(this);
		}
		return actionAdd;
	}

	/**
	 * labels and combos stay null until the panel is first requested or the profile fires an
	 * event, so add, update and select need one of those to have happened first.
	 */
	private void updateAttributesList() {
		getAttributesPanel().removeAll();
		int length = attributesProfile.size();
		labels = new JLabel[length];
		combos = new JComboBox[length];
		for (int i = 0; i < length; i++) {
			addNewAttribute(attributesProfile.getAttribute(i), i);
		}
	}

	private void addNewAttribute(AttributeView attribute, int index) {
		labels[index] = new JLabel(attribute.getName() + ":");
		combos[index] = new JComboBox(new TypeComboBoxModel(attribute.getType(), true));
		// Each combo starts on its first entry, so a rebuilt form always has a value selected.
		combos[index].setSelectedIndex(0);
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		// Row i holds attribute i: the label goes in column 0 and its combo in column 1.
		labelConstraints.gridy = index;
		labelConstraints.anchor = GridBagConstraints.EAST;
		labelConstraints.insets = new Insets(0, 0, 0, 5);
		GridBagConstraints comboConstraints = new GridBagConstraints();
		comboConstraints.gridx = 1;
		comboConstraints.gridy = index;
		comboConstraints.fill = GridBagConstraints.HORIZONTAL;
		comboConstraints.anchor = GridBagConstraints.WEST;
		attributesPanel.add(labels[index], labelConstraints);
		attributesPanel.add(combos[index], comboConstraints);
	}

	/**
	 * This method is invoked when the add button is pressed.
	 */
	public void add() {
		final String meth_name = "add";
		g_log.trace(cls, meth_name,"AttributeSelectionController: adding test case");
		TestCaseView testCase = new TestCaseView(attributesProfile);
		// A size mismatch means the profile changed without the combos being rebuilt; nothing is
		// added in that case.
		if (testCase.size() != this.combos.length) {
			return;
		}
		for (int i = 0; i < this.combos.length; i++) {
			Object value = combos[i].getSelectedItem();
			// A fresh DontCare is stored rather than the combo's own item.
			if (value instanceof DontCare) {
				testCase.setValue(i, new DontCare());
			} else {
				testCase.setValue(i, value);
			}
		}
		this.includeController.getIncludeTableController().add(testCase);	
	}

	/**
	 * This method is invoked when the update button is pressed.
	 * 
	 * @return the test case built from the selected values, or null if the
	 *         profile does not match the combo boxes.
	 */
	public TestCaseView update() {
		final String meth_name = "update";
		g_log.trace(cls, meth_name,"AttributeSelectionController: adding test case");
		TestCaseView testCase = new TestCaseView(attributesProfile);
		// null tells the caller that the combos and the profile are out of step.
		if (testCase.size() != this.combos.length) {
			return null;
		}
		for (int i = 0; i < this.combos.length; i++) {
			g_log.trace(cls, meth_name,String.valueOf(combos[i].getSelectedIndex()));
			Object value = combos[i].getSelectedItem();
			if (value instanceof DontCare) {
				testCase.setValue(i, new DontCare());
			} else {
				testCase.setValue(i, value);
			}
		}
		return testCase;
	}

	/**
	 * Selects the attribute values of the given test case.
	 * 
	 * @param testCase the test case.
	 */
	public void select(TestCaseView testCase) {
		if (testCase == null) {
			return;
		}
		for (int i = 0; i < this.combos.length; i++) {
			Object value = testCase.getValue(i);
			Type type = testCase.getTestCase().getProfile().getAttribute(i).getType();
			// The combo is reset first, so a value not found in its type leaves the first entry
			// selected.
			combos[i].setSelectedIndex(0);
			if (value instanceof DontCare) {
				// A DontCare value is matched to the last entry of the combo model.
				combos[i].setSelectedIndex(combos[i].getModel().getSize() - 1);
			} else {
				for (int j = 0; j < type.size(); j++) {
					if (type.get(j).equals(value)) {
						// Position j in the type is used directly as the combo index, so the model
						// must list the type values in the same order from index 0.
						combos[i].setSelectedIndex(j);
						break;
					}
				}
			}
		}
	}

}
