/*
 * Shows the attributes of a visual node as a two-column table. run adds "Attribute" and "Value"
 * columns to the shared property table model, binds that model to the shared property table, and
 * places the table under a title label. config then fills the rows from a node passed to it.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.fanlensbrowser.ui.JTableEx;
import com.ibm.research.visualization.peony.geometry.IVisualNode;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PropertyTablePanel extends JPanel implements IService {
	private static final long serialVersionUID = -3645646505090985759L;

	public static final String SERVICE_ID = "PROPERTY_TABLE_PANEL";
	
	IServiceManager manager = null;

	public PropertyTablePanel() {
	}

	public String getName() {
		return "Details";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(IServiceManager manager) {
		System.out.println("run: PropertyTablePanel");
		this.manager = manager;
		
		// The model and the table are both shared through the service manager, and each call to
		// run adds another pair of columns to that model.
		DefaultTableModel propTableModel = (DefaultTableModel)manager.lookup("PROPERTY_TABLE_MODEL");
		
		propTableModel.addColumn("Attribute");
		propTableModel.addColumn("Value");

		JTableEx propTable = (JTableEx)manager.lookup("PROPERTY_TABLE");
		propTable.setModel(propTableModel);
		propTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);				
		
		JScrollPane scrollPane = new JScrollPane(propTable);

		JLabelEx label = new JLabelEx("Details", Color.white, Color.gray, true);

		setLayout(new BorderLayout());
		add(label, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void config(Object obj) {
		// A service manager passed as obj is skipped, and so is any object that is not an
		// IVisualNode.
		if ((obj == null) || (obj instanceof IServiceManager)) {
			return;
		}
		
		if (obj instanceof IVisualNode) {
			IVisualNode node = (IVisualNode) obj;
			
			DefaultTableModel propTableModel = (DefaultTableModel)manager.lookup("PROPERTY_TABLE_MODEL");
			
			Object[] values = node.getValueCollection();

			// 전체 Property의 수로 설정한다.
			Object[] keys = node.getKeyCollection();
			// Setting the row count also drops rows left from the previous node. For example, 5
			// rows become 3 for a node with three keys.
			propTableModel.setRowCount(keys.length);
			
			for (int i = 0; i < keys.length; i++) {
				// Keys and values are paired by position, so the value array must be at least as
				// long as the key array and in the same order.
				propTableModel.setValueAt(keys[i], i, 0);
				propTableModel.setValueAt(values[i], i, 1);
			}
		}
	}

	public void initialize() {
	}

	public void dispose() {
	}
}
