/*
 * Shows one label and numeric text field per value of the selected attribute and keeps them in
 * step with a weight list owned elsewhere. setAttribute installs the attribute and its list and
 * rebuilds the fields from the list. clear copies the list back into the fields, and update copies
 * the fields into the list. A caret listener keeps the update action enabled only while every
 * field holds a valid number. getWeightsPanel must run first, since each rebuild writes into the
 * panel it creates.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import com.ibm.research.testing.whitch.gui.model.AttributeView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class AdvancedTypeWeightController {

	public AdvancedTypeWeightController(AdvancedController controller) {
		this.controller = controller;
	}
	
	public JPanel getWeightsPanel() {
        if (weightPanel==null) {
            weightPanel = new JPanel(new GridBagLayout());
			updateWeightsList();
		}

		
		return weightPanel;
	}
	
	public Action getActionClear() {
		if ( clearWeight == null ) {
			clearWeight = new ActionClearWeights(this);
			clearWeight.setEnabled(true);
		}
		
		return clearWeight;
	}

	public Action getActionUpdate() {
		if ( updateWeight == null ) {
			updateWeight = new ActionUpdateWeights(this);
			updateWeight.setEnabled(true);
		}
		return updateWeight;
	}

	public void setAttribute(AttributeView attribute, List weights) {
		this.attribute = attribute;
		// The list is held by reference, so update() changes the caller's list directly.
		this.actualWeights = weights;
		updateWeightsList();
	}
	
	private void updateWeightsList() {
		labels = new ArrayList();
		weights = new ArrayList();
		
		// With no attribute or weight list the panel is emptied, which is what a cleared table
		// selection produces.
		if (attribute==null || actualWeights==null) {
			refreshTable();
			return;
		}
		
		// Field i shows stored weight i for type value i, so the weight list needs at least as
		// many Integer entries as the type has values.
		int length = attribute.getType().size();		
		for (int i = 0; i < length; i++) {
			Object value = attribute.getType().getType().get(i);
			
			labels.add(createNewJLabel(value.toString()));
			
			JTextField weight = createNewJTextField();
			Integer oldWeight = (Integer) actualWeights.get(i);
			weight.setText(oldWeight.toString());
            
			weights.add(weight);
		}
		refreshTable();
	}
	
	private JTextField createNewJTextField() {
		JTextField number = new JTextField();
		number.setColumns(4);
		number.addCaretListener(new CaretListener(){
			// Runs on every caret move and rechecks all fields. For example, typing "-2" or
			// leaving a field empty disables update until it is fixed.
			public void caretUpdate(CaretEvent e) {
				getActionUpdate().setEnabled(validWeights());
			}
		});
		
		return number;
	}
	
    private JLabel createNewJLabel(String name) {
        return new JLabel(name+":");
    }
	
	private void refreshTable() {
		// Components are dropped and re-added at grid rows 0 to n-1, then revalidate makes the
		// layout recompute for the new rows.
		weightPanel.removeAll();
		for (int i=0;i<labels.size();i++) {
			addNewAttribute((JLabel) labels.get(i), (JTextField) weights.get(i), i);
		}
		weightPanel.revalidate();
	}
	

    private void addNewAttribute(JLabel label,JTextField number, int index) {
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = index;
        labelConstraints.anchor = GridBagConstraints.CENTER;
        labelConstraints.insets = new Insets(0, 0, 0, 5);

        GridBagConstraints numbersConstraints = new GridBagConstraints();
        numbersConstraints.gridx = 1;
        numbersConstraints.gridy = index;
        numbersConstraints.fill = GridBagConstraints.HORIZONTAL;
        numbersConstraints.anchor = GridBagConstraints.WEST;

        weightPanel.add(label, labelConstraints);
        weightPanel.add(number, numbersConstraints);
    }
    
	public void clear() {
        // Discards edits by giving each field back the stored weight at the same index.
        for (int i=0;i<weights.size();i++)
            ((JTextField) weights.get(i)).setText(((Integer) actualWeights.get(i)).toString());
	}
    
    public boolean validWeights() {
        for (int i=0;i<weights.size();i++)
            if (!isNumber(((JTextField) weights.get(i)).getText())) return false;
        return true;
    }

	public void update() {
		if (attribute == null) {
			return;
		}
			
		for (int i=0;i<weights.size();i++) {
			// Relies on every field being numeric, which the update action's enabled state
			// enforces; new Integer throws on anything else. Example: fields "2" and "1" store [2,
			// 1].
			int weight = (new Integer(((JTextField) weights.get((i))).getText())).intValue();
		    actualWeights.set(i, new Integer(weight));
		}
	}

	
    /**
     * Accepts only non-empty strings of digits that fit in an int, so signs are rejected and an
     * empty field fails.
     */
    private static boolean isNumber(String s) {
        if (s.length()==0) return false;
		for (int i=0; i<s.length(); i++)
            if (!Character.isDigit(s.charAt(i))) return false;
		try {
			Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
    }
    
	private AdvancedController controller;
	private AttributeView attribute;	
    private JPanel weightPanel;
    private List labels = new ArrayList();
    private List weights = new ArrayList();
    private List actualWeights;
    private Action clearWeight;
    private Action updateWeight;

}
