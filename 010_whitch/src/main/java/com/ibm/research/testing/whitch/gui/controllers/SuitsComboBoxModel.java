package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.StatisticalTuples;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * This class represents a list of test suites to 
 * be shown in a {@link javax.swing.JComboBox} object.
 * 
 */
public class SuitsComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private List suits; /* list of test suites */
	private Object selected; /* the selected element */
	private int selectedIndex;

	/**
	 * Constructor.
	 * 
	 * @param suits List of {@link StatisticalTuples}.
	 */
	public SuitsComboBoxModel(List suits) {
		this.suits = suits;
		// With an empty list, selected stays null and selectedIndex stays 0.
		if (suits.size() > 0) {
			setSelected(0);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selected;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		if ((selected != null && !selected.equals( anItem )) ||
				selected == null && anItem != null) {
			// Any non-null item that is not a StatisticalTuples throws ClassCastException here.
			selected = (StatisticalTuples)anItem;
		}

		// Notify everybody that the contents have changed
		fireContentsChanged(this, -1, -1);
		
		if (selected == null) {
			selectedIndex = -1;
			return;
		}
		
		// selectedIndex becomes the first position whose suite equals selected. If nothing
		// matches, it keeps its previous value.
		for (int i = 0; i < suits.size(); i ++ ) {
			if (suits.get(i).equals(selected)) {
				selectedIndex = i;
				break;
			}
		}
	}
	
	@Override
	public int getSize() {
		return suits.size();
	}

	@Override
	public Object getElementAt(int index) {
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= suits.size()) { 
			return null;
		}
		return suits.get(index);
	}
	
	
	private void setSelected(int index) {
		this.selected = (StatisticalTuples) suits.get(index);
		this.selectedIndex = index;
	}
}
