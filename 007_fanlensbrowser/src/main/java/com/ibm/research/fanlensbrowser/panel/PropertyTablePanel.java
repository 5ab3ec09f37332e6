/*
 * Shows the attribute/value pairs of the BoxNode passed to config in a two-column table. run
 * fetches a shared table model and a JTableEx from the registry, gives the model its "Attribute"
 * and "Value" columns, and places the table under a "Details" title. config then overwrites the
 * model's rows from the node's keys and values. run must come before config, which reads the
 * registry that run stores.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.BoxNode;
import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.ViewPanel;
import com.ibm.research.fanlensbrowser.ui.JTableEx;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PropertyTablePanel extends JPanel implements ViewPanel {

	/************************************************************************************
	 *                                  CONSTANTS                                       *
	 ***********************************************************************************/
	
	public static final String SERVICE_ID = "PROPERTY_TABLE_PANEL";
	
	/**
	 * Set by run and read by config to look up the shared table model.
	 */
	public ComponentRegistry registry = null;
	
	/***********************************************************************************
	 *                                  CONSTRUCTOR                                     *
	 ***********************************************************************************/
	
	public PropertyTablePanel() { }
	
	/***********************************************************************************
	 *                               INTERFACE: ViewPanel                               *
	 ***********************************************************************************/
	
	/** 
	 * @see ViewPanel#getName()
	 */
	public String getName() {
		return "Details";
	}

	/** 
	 * @see ViewPanel#getID()
	 */
	public String getID() {
		return SERVICE_ID;
	}
	
	/** 
	 * @see ViewPanel#run(ComponentRegistry)
	 */
	public void run(ComponentRegistry registry) {
		System.out.println("run: PropertyTablePanel");
		this.registry = registry;
		
		// The same model key is looked up again in config, so both methods work on one shared
		// instance.
		DefaultTableModel tableModel = (DefaultTableModel)registry.getInstance("PROPERTY_TABLE_MODEL");
		// The model gets its two columns here, and config writes to column indices 0 and 1.
		tableModel.addColumn("Attribute");
		tableModel.addColumn("Value");
		JTableEx table = (JTableEx)registry.getInstance("PROPERTY_TABLE");
		table.setModel(tableModel);
		// AUTO_RESIZE_ALL_COLUMNS spreads every width change across all columns, so the table
		// never needs horizontal scrolling.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane scrollPane = new JScrollPane(table);
		ColoredLabel titleLabel = new ColoredLabel("Details", Color.white, Color.gray, true);
		
		setLayout(new BorderLayout());
		add(titleLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** 
	 * @see ViewPanel#config(Object)
	 */
	public void config(Object obj) { 
		// A registry passed through config is ignored, and any object that is not a BoxNode is
		// silently skipped.
		if(obj==null||(obj instanceof ComponentRegistry)) return;
		if(!(obj instanceof BoxNode)) return;
		BoxNode box = (BoxNode)obj;
		DefaultTableModel tableModel = (DefaultTableModel)registry.getInstance("PROPERTY_TABLE_MODEL");
		// keys and values are used as parallel arrays, so row i pairs keys[i] with vals[i].
		Object[] vals = box.values();
		Object[] keys = box.keys();
		
		// Setting the row count trims or pads the model. For example, 5 rows from an earlier node
		// followed by a node with 3 keys leave exactly 3 rows, with no stale entries.
		tableModel.setRowCount(keys.length);
		for (int i=0; i<keys.length; i++){
			tableModel.setValueAt(keys[i], i, 0);
			tableModel.setValueAt(vals[i], i, 1);
		}
	}

	/** 
	 * @see ViewPanel#initialize()
	 */
	public void initialize() {}
	
	/** 
	 * @see ViewPanel#dispose()
	 */
	public void dispose() {}

}
