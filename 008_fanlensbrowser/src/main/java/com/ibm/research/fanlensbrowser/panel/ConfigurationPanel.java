/*
 * Builds the configuration panel. It holds two editable combo boxes, one choosing the numerical
 * column for angle mapping and one choosing the column for color mapping, plus plus and minus
 * buttons for the base level. run creates the controls, gives the combo boxes the shared models
 * registered under the weight and color coding model IDs, and attaches one
 * ConfigurationPanelListener to all four controls. config takes a data table model and refills
 * both shared models from its column names. config must follow run, because it reads the listener
 * back from the weight combo box. The getters let other code read the current selections and tell
 * which control fired an event.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.listener.ConfigurationPanelListener;
import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.fanlensbrowser.util.DataTableProcessor;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class ConfigurationPanel extends JPanel implements IService {
	private static final long serialVersionUID = 5662091195290029356L;

	public static final String SERVICE_ID = "CONFIGURATION_PANEL";
	public static final String WEIGHT_COMBOBOX_SERVICE_ID = "WEIGHT_COMBOBOX_MODEL";
	public static final String COLORCODING_COMBOBOX_SERVICE_ID = "COLORCODING_COMBOBOX_MODEL";
	public static final String BASELEVEL_COMBOBOX_SERVICE_ID = "BASELEVEL_COMBOBOX_MODEL";
	
	private IServiceManager manager = null;
	JComboBox cbWeightSel = null;
	JComboBox cbColorCodingSel = null;
	JButton btnIncrBaseLevel = null;
	JButton btnDecrBaseLevel = null;

	public ConfigurationPanel() {
	}

	public String getName() {
		return "Configuration";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(IServiceManager manager) {
		System.out.println("run: ConfigurationPanel");
		this.manager = manager;
		
		JLabelEx label = null;
		ConfigurationPanelListener confPanelListener = new ConfigurationPanelListener(manager);
		
		// The grid has three rows of a label and a control: angle mapping, color mapping, then the
		// pair of base level buttons.
		JPanel container = new JPanel(new GridLayout(3, 2));
		
		// Weight
		label = new JLabelEx("Angle Mapping");
		
		cbWeightSel = new JComboBox();
		cbWeightSel.setEditable(true);
		cbWeightSel.addItemListener(confPanelListener);
		
		// The model comes from the service manager, so any service that looks up the same ID
		// shares this list of choices and this selection.
		cbWeightSel.setModel((DefaultComboBoxModel)manager.lookup(WEIGHT_COMBOBOX_SERVICE_ID));

		container.add(label);
		container.add(cbWeightSel);

		// ColorCoding
		label = new JLabelEx("Color Mapping");
		
		cbColorCodingSel = new JComboBox();
		cbColorCodingSel.setEditable(true);
		cbColorCodingSel.addItemListener(confPanelListener);

		cbColorCodingSel.setModel((DefaultComboBoxModel)manager.lookup(COLORCODING_COMBOBOX_SERVICE_ID));
		
		container.add(label);
		container.add(cbColorCodingSel);
		
		// Base Level
		label = new JLabelEx("Base Level");
		
		btnIncrBaseLevel = new JButton("+");
		btnIncrBaseLevel.addActionListener(confPanelListener);
		
		btnDecrBaseLevel = new JButton("-");
		btnDecrBaseLevel.addActionListener(confPanelListener);
		
		JPanel small_container = new JPanel(new GridLayout(1, 2));
		small_container.add(btnIncrBaseLevel);
		small_container.add(btnDecrBaseLevel);
		
		container.add(label);
		container.add(small_container);

		
		label = new JLabelEx("Configuration", Color.white, Color.gray, true);

		setLayout(new BorderLayout());
		add(label, BorderLayout.NORTH);
		add(container, BorderLayout.CENTER);
	}

	public void config(Object obj) {
		if ((obj == null) || (manager == null)) {
			return;
		}
		
		// get weight parameters
		DefaultComboBoxModel weightModel = (DefaultComboBoxModel)manager.lookup(WEIGHT_COMBOBOX_SERVICE_ID);
		// get colorcoding parameters
		DefaultComboBoxModel colorcodingModel = (DefaultComboBoxModel)manager.lookup(COLORCODING_COMBOBOX_SERVICE_ID);
		
		// reset weight and colorcoding lists
		weightModel.removeAllElements();
		colorcodingModel.removeAllElements();
				
		// remove listener from weight combobox
		ItemListener listener = null;
		// The listener at index 0 is taken to be the ConfigurationPanelListener added in run. It
		// is removed from both combo boxes, so clearing and refilling the models fires no item
		// events at it; it is added back only after the selections are cleared.
		listener = (ItemListener)cbWeightSel.getItemListeners()[0];
		cbWeightSel.removeItemListener(listener);
		
		// remove listener from colorcoding combobox
		cbColorCodingSel.removeItemListener(listener);
				
		DefaultTableModel dataTableModel = (DefaultTableModel) obj;
		// Example: for columns "name", "size" and "date" where only "size" is numerical, the angle
		// list gets "size" alone and the color list gets all three names.
		for (int i = 0; i < dataTableModel.getColumnCount(); i++) {
			String key = dataTableModel.getColumnName(i);
			
			// weight... weight must be numerical data
			boolean bNumerical = DataTableProcessor.isNumericalProperty(dataTableModel, key);
			if (bNumerical) {
				weightModel.addElement(key);
			}
			
			// colorcoding... every column is offered
			colorcodingModel.addElement(key);
		}
		
		// clear selection
		weightModel.setSelectedItem(null);
		// Both selections start empty, so neither mapping is set until the user picks a column;
		// FanLensPanel.config turns a null selection into an empty key.
		colorcodingModel.setSelectedItem(null);
		
		// add listener to weight combobox
		cbWeightSel.addItemListener(listener);
		
		// add listener to colorcoding combobox
		cbColorCodingSel.addItemListener(listener);		
	}

	public void initialize() {
	}

	public void dispose() {
	}
	
	public JComboBox getWeightComboBox() {
		return cbWeightSel;
	}
	
	public JComboBox getColorCodingComboBox() {
		return cbColorCodingSel;
	}
	
	public JButton getIncrBaseLevelButton() {
		return btnIncrBaseLevel;
	}
	
	public JButton getDecrBaseLevelButton() {
		return btnDecrBaseLevel;
	}
}
