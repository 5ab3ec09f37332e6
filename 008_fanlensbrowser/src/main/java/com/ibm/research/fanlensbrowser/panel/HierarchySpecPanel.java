/*
 * Shows a table with one row per column of the loaded data, where the hierarchy is specified. run
 * adds only the title label. config rebuilds the table each time a data table model arrives: the
 * row labels come from the data's column names and the headers from
 * BrowserUI.HIERARCHY_SPEC_TABLE_COLUMN. It then adds an HSS text field and a Browse button below
 * the table. The table uses the shared model registered under HS_TABLE_MODEL_SERVICE_ID, so
 * services that look up that ID see the same contents.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.application.BrowserUI;
import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.fanlensbrowser.ui.richtable.JRichTable;
import com.ibm.research.fanlensbrowser.util.DataTableProcessor;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class HierarchySpecPanel extends JPanel implements IService {
	private static final long serialVersionUID = -3641646505090985759L;

	public static final String SERVICE_ID = "HIERARCHY_SPEC_PANEL";
	public static final String HS_TABLE_MODEL_SERVICE_ID = "HIERARCHY_SPEC_TABLE_MODEL";

	// Data Type of Data Column
	private static final String[] COLUMN_DATA_TYPE = {"Quantitative", "Categorical"};
	
	private JRichTable hsTable = null;
	private JScrollPane hsTableSP = null;
	private IServiceManager manager = null;
	private DefaultComboBoxModel comboTypeModel = null;
	
	
	public HierarchySpecPanel() {
	}

	public String getName() {
		return "Hierarchy";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(IServiceManager manager) {
		System.out.println("run: HierarchySpecPanel");
		this.manager = manager;

		JLabelEx label = null;
		hsTable = new JRichTable();
		hsTableSP = new JScrollPane();
		
		label = new JLabelEx("Hierarchy", Color.white, Color.gray, true);

		setLayout(new BorderLayout());
		add(label, BorderLayout.NORTH);
	}

	public void config(Object obj) {
		if ((obj == null) || (manager == null)) {
			return;
		}
		
		// The previous table, its scroll pane and the south row are removed first, so repeated
		// calls replace them instead of stacking components.
		hsTableSP.remove(hsTable);		
		remove(hsTableSP);
		Component oldSouth = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		if (oldSouth != null) {
			remove(oldSouth);
		}
		
		// HS Table
		DefaultTableModel hsTableModel = (DefaultTableModel)manager.lookup(HS_TABLE_MODEL_SERVICE_ID);

		// setting column model
		DefaultTableModel dataTableModel = (DefaultTableModel)obj;
		int colCount = dataTableModel.getColumnCount();
		hsTable = new JRichTable(colCount, 5);
		
		DefaultTableColumnModel hsColumnModel = new DefaultTableColumnModel();
		
		// Each call resets the columns of the shared HS table model to these names.
		hsTableModel.setColumnCount(0);
		for (int i = 0; i < BrowserUI.HIERARCHY_SPEC_TABLE_COLUMN.length; i++) {
			String colName = BrowserUI.HIERARCHY_SPEC_TABLE_COLUMN[i];

			// View column i maps to model column i, and its identifier and header are both the
			// same name.
			TableColumn aColumn = new TableColumn(i);
			aColumn.setIdentifier(colName);
			aColumn.setHeaderValue(colName);

			hsColumnModel.addColumn(aColumn);
			hsTableModel.addColumn(colName);
		}
		hsTable.setModel(hsTableModel);
		hsTable.setColumnModel(hsColumnModel);

		// not re-ordering
		hsTable.getTableHeader().setReorderingAllowed(false);
		
		// setting data
		hsTableModel.setRowCount(colCount);
		for (int i = 0; i < colCount; i++) {
			// Data Column (col 0)
			String colName = dataTableModel.getColumnName(i);
			hsTable.setValueAt(colName, i, 0);
			
			// Data Column (col 1)
			JCheckBox checkInOrder = new JCheckBox();
			hsTable.setValueAt(checkInOrder, i, 1);
			
			// Data Column (col 2)
			JComboBox comboType = new JComboBox(new DefaultComboBoxModel(COLUMN_DATA_TYPE));
			hsTable.setValueAt(comboType, i, 2);
			
			// Data Column (col 3)
			double density = DataTableProcessor.getNormColumnValueDensity(dataTableModel, i);
			hsTable.setValueAt(density, i, 3);
			
			// Data Column (col 4)
			JButton buttonCondition = new JButton("...");
			hsTable.setValueAt(buttonCondition, i, 4);
		}

		// HSTable Configuration
		hsTableSP = new JScrollPane(hsTable);
		add(hsTableSP, BorderLayout.CENTER);

		JLabel label = new JLabel("HSS: ");
		JTextField text = new JTextField();
		JButton button = new JButton("Browse");
		
		JPanel container = new JPanel(new BorderLayout());
		container.add(label, BorderLayout.WEST);
		container.add(text, BorderLayout.CENTER);
		container.add(button, BorderLayout.EAST);

		add(container, BorderLayout.SOUTH);
	}

	public void initialize() {
	}

	public void dispose() {
	}
}
