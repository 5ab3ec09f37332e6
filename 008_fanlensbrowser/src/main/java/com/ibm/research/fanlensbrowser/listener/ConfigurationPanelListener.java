/*
 * Reacts to the configuration panel's controls. Combo box changes reconfigure the fan lens panel
 * and, when the coloring choice changes, also refresh the coloring legend. Two buttons raise or
 * lower the panel's base level. Every collaborator is looked up through the service manager when
 * an event arrives, and the last selected weight and color keys are cached so the listener can
 * tell which choice changed.
 */
package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.panel.ColoringLegendPanel;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.visualization.peony.component.fanlens.FanLensData;
import com.ibm.research.visualization.peony.component.fanlens.FanLensDisplay;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/****************************************************************
 * Package:         com.ibm.research.fanlensbrowser.listener
 * Report:          ConfigurationPanelListener
 ****************************************************************/
public class ConfigurationPanelListener implements ItemListener,ActionListener{
	IServiceManager manager	= null;
	/**
	 * Last seen selections, starting empty so that the first non-empty selection counts as a
	 * change; a combo with nothing selected also reads as empty.
	 */
	private String angleKey = "";
	private String colorKey = "";
	
	public ConfigurationPanelListener(IServiceManager manager) {
		super();
		this.manager	= manager;
	}
	/**
	 * Handle Combo box's selected the item change event
	 */
	public void itemStateChanged(ItemEvent e) {
		FanLensPanel fanlensPanel		= (FanLensPanel)manager.lookup("FANLENS_PANEL");
		FanLensDisplay disp			= (FanLensDisplay)fanlensPanel.getFanLensDisplay();
		FanLensData data							= (FanLensData)disp.getFanLensData();
		// Filter JComboBoxEvent
		// This will prevent both itemStateChange of the JComboBox (Selected &
		// Deselected)
		// It'll be just Selected 
		if (ItemEvent.DESELECTED == e.getStateChange()) {
			return;
		}
		
		ConfigurationPanel confPanel = (ConfigurationPanel) manager.lookup("CONFIGURATION_PANEL");
		JComboBox weightComboBox = confPanel.getWeightComboBox();
		JComboBox colorcodingComboBox = confPanel.getColorCodingComboBox();
		String newAngleKey = weightComboBox.getSelectedItem()==null? "":weightComboBox.getSelectedItem().toString();
		String newColorKey =colorcodingComboBox.getSelectedItem()==null? ""	:colorcodingComboBox.getSelectedItem().toString();
		//combo box being selected
		if (!newAngleKey.equals(angleKey)||!newColorKey.equals(colorKey)) {
			// Runs when either key changed. For example, if the weight moves from one item to
			// another and coloring stays the same, the panel is reconfigured with the display's
			// current data and the legend below is skipped.
			fanlensPanel.config(disp.getData());
		}
		if(!newColorKey.equals(colorKey)){
			ColoringLegendPanel coloringLegendPanel = (ColoringLegendPanel) manager.lookup("COLORING_LEGEND_PANEL");
			// Legend is refreshed from the fan lens data's color key only when the coloring choice
			// itself changed.
			coloringLegendPanel.config(data.getColorKey());
		}
		// Cached only after both comparisons, because they need the old values.
		angleKey = newAngleKey;
		colorKey = newColorKey;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ConfigurationPanel confPanel = (ConfigurationPanel) manager.lookup("CONFIGURATION_PANEL");
		FanLensPanel fanlensPanel		= (FanLensPanel)manager.lookup("FANLENS_PANEL");
		// Matched by object identity against the panel's two buttons; events from any other source
		// do nothing.
		if(e.getSource()==confPanel.getIncrBaseLevelButton()){
			fanlensPanel.incrBaseLevel();
		}else if(e.getSource()==confPanel.getDecrBaseLevelButton()){
			fanlensPanel.decrBaseLevel();
		}
	}
	
	/**
	 * Returns an empty string until a selection has been seen.
	 */
	public String getAngleKey(){
		return angleKey;
	}
	
	public String getColorKey(){
		return colorKey;
	}
	}

// End of class ConfigurationPanelListener
