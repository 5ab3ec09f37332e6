/*
 * Control panel for the fan lens mappings: an editable combo box for the angle (weight) column,
 * another for the color column, and plus/minus buttons for the base level. One ControlsListener
 * created in run serves all four controls. Both combo boxes use models from the registry, so other
 * components can read them by id. config refills those models from a table model's columns,
 * putting numeric columns in the weight list and every column in the color list. config relies on
 * run having created the combo boxes and attached the listener.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.ControlsListener;
import com.ibm.research.fanlensbrowser.TableStats;
import com.ibm.research.fanlensbrowser.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ConfigurationPanel extends JPanel implements ViewPanel {

	public static final String SERVICE_ID = "CONFIGURATION_PANEL";

	public static final String WEIGHT_COMBOBOX_SERVICE_ID = "WEIGHT_COMBOBOX_MODEL";
	public static final String COLORCODING_COMBOBOX_SERVICE_ID = "COLORCODING_COMBOBOX_MODEL";
	public static final String BASELEVEL_COMBOBOX_SERVICE_ID = "BASELEVEL_COMBOBOX_MODEL";

	private ComponentRegistry registry = null;

	public JComboBox weightComboBox = null;
	public JComboBox colorCodingComboBox = null;
	public JButton incrBaseLevelButton = null;
	public JButton decrBaseLevelButton = null;

	public String getName() {
		return "Configuration";
	}

	public String getID() {
		return SERVICE_ID;
	}
	
	public void run(ComponentRegistry registry) {
		
		System.out.println("run: ConfigurationPanel");
		
		this.registry = registry;
		
		// One object serves as both item listener and action listener, so ControlsListener must
		// implement both interfaces or the casts below throw ClassCastException.
		Object listener = null;

		listener = new ControlsListener(registry);

		// Three rows, each pairing a label with its control.
		JPanel panelControls = new JPanel(new GridLayout(3,2));

		ColoredLabel labelAngleMapping = new ColoredLabel("Angle Mapping");
		weightComboBox = new JComboBox();
		weightComboBox.setEditable(true);
		weightComboBox.addItemListener((ItemListener)listener);
		// Swaps in the shared model from the registry, so items added to that model elsewhere show
		// up here.
		weightComboBox.setModel((DefaultComboBoxModel)registry.getInstance(WEIGHT_COMBOBOX_SERVICE_ID));
		panelControls.add(labelAngleMapping);
		panelControls.add(weightComboBox);

		ColoredLabel labelColorMapping = new ColoredLabel("Color Mapping");
		colorCodingComboBox = new JComboBox();
		colorCodingComboBox.setEditable(true);
		colorCodingComboBox.addItemListener((ItemListener)listener);
		colorCodingComboBox.setModel((DefaultComboBoxModel)registry.getInstance(COLORCODING_COMBOBOX_SERVICE_ID));
		panelControls.add(labelColorMapping);
		panelControls.add(colorCodingComboBox);

		ColoredLabel labelBaseLevel = new ColoredLabel("Base Level");
		incrBaseLevelButton = new JButton("+");
		incrBaseLevelButton.addActionListener((ActionListener)listener);
		decrBaseLevelButton = new JButton("-");
		decrBaseLevelButton.addActionListener((ActionListener)listener);
		JPanel panelBaseLevel = new JPanel(new GridLayout(1,2));
		panelBaseLevel.add(incrBaseLevelButton);
		panelBaseLevel.add(decrBaseLevelButton);
		panelControls.add(labelBaseLevel);
		panelControls.add(panelBaseLevel);

		ColoredLabel labelControls = new ColoredLabel("Configuration",Color.white,Color.gray,true);

		JPanel panel = this;
		panel.setLayout(new BorderLayout());
		panel.add(labelControls,BorderLayout.NORTH);
		panel.add(panelControls,BorderLayout.CENTER);

	}

	public void config(Object value) {
		
		if (value == null) return;
		// Ignored until run has stored the registry.
		if (registry == null) return;

		DefaultComboBoxModel comboWeightModel = (DefaultComboBoxModel)registry.getInstance(WEIGHT_COMBOBOX_SERVICE_ID);
		DefaultComboBoxModel comboColorCodingModel = (DefaultComboBoxModel)registry.getInstance(COLORCODING_COMBOBOX_SERVICE_ID);

		comboWeightModel.removeAllElements();
		comboColorCodingModel.removeAllElements();

		//Detach the shared listener while the models are refilled
		ItemListener colorCodingListener = null;
		// The shared listener is taken to be the weight box's first item listener; if none is
		// registered, the array access throws.
		colorCodingListener = weightComboBox.getItemListeners()[0];
		weightComboBox.removeItemListener(colorCodingListener);
		colorCodingComboBox.removeItemListener(colorCodingListener);

		// Here value must be a DefaultTableModel, not a column name or a dataset.
		DefaultTableModel model = (DefaultTableModel)value;

		for (int i = 0; i < model.getColumnCount(); i++) {
			String name = model.getColumnName(i);
			// For example, columns name, age and city with only age numeric give the weight list
			// [age] and the color list [name, age, city].
			if (TableStats.isNumericColumnByName(model, name)) {
				comboWeightModel.addElement(name);
			}
			comboColorCodingModel.addElement(name);
		}

		// addElement selects the first item added to an empty model, so the selection is cleared
		// to leave both boxes unselected.
		comboWeightModel.setSelectedItem(null);
		comboColorCodingModel.setSelectedItem(null);

		//Reattach the listener
		weightComboBox.addItemListener(colorCodingListener);
		colorCodingComboBox.addItemListener(colorCodingListener);

	}
	
	public void initialize() {
	}

	public void dispose() {	
	}
	
	public JComboBox getWeightComboBox() {
		return weightComboBox;
	}
	
	public JComboBox getColorCodingComboBox() {
		return colorCodingComboBox;
	}
	
	public JButton getIncrBaseLevelButton() {
		return incrBaseLevelButton;
	}
	
	public JButton getDecrBaseLevelButton() {
		return decrBaseLevelButton;
	}
	

}
