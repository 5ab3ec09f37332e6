/*
 * Builds the "Hierarchy" view. Once a table model is passed to config, it shows one settings row
 * per column of that input data: the column name, a checkbox, a type chooser, a unique-value ratio
 * and a palette button. run must come first, because it stores the registry and sets up the
 * BorderLayout with the title, and config returns early without them. Each config call removes the
 * previous scroll pane and south entry row, refills the shared table model taken from the
 * registry, and attaches a freshly built table and entry row.
 */
package com.ibm.research.fanlensbrowser.panel;

import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ColumnDefs;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.DataTable;
import com.ibm.research.fanlensbrowser.TableStats;
import com.ibm.research.fanlensbrowser.ViewPanel;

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

	public class HierarchySpecPanel extends javax.swing.JPanel implements ViewPanel {

	/************************************************************************************
	 *                                     CONSTANTS                                    *
	 ***********************************************************************************/
	public static final String SERVICE_ID = "HIERARCHY_SPEC_PANEL";
	/**
	 * Registry key of the DefaultTableModel that config clears and refills, so any component
	 * fetching the same key sees the same rows.
	 */
	public static final String HS_TABLE_MODEL_SERVICE_ID = "HIERARCHY_SPEC_TABLE_MODEL";
	/**
	 * Choices offered in every row's type combo box.
	 */
	private 
	static final String[] TYPE_NAMES = {"Quantitative", "Categorical"};
	
	/**
	 * Replaced by a new DataTable on every config call.
	 */
	private DataTable specTable = null;
	
	private JScrollPane scrollPane = null;
	
	private ComponentRegistry registry = null;
	
	/***********************************************************************************
	 *                                   CONSTRUCTOR                                    *
	 ***********************************************************************************/
	
	public HierarchySpecPanel() { }
	
	/***********************************************************************************
	 *                               INTERFACE: ViewPanel                               *
	 ***********************************************************************************/
	
	/** 
	 * @see ViewPanel#getName()
	 */
	public String getName() {
		return "Hierarchy";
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
	public void run(final ComponentRegistry registry) {
		System.out.println("run: HierarchySpecPanel");
		// The stored registry also serves as the marker config checks to know run has happened.
		this.registry = registry;
		
		//controller
		HierarchySpecController controller = null;
		
		//initialize
		specTable = new DataTable();
		scrollPane = new JScrollPane();
		//build
		ColoredLabel titleLabel = new ColoredLabel("Hierarchy", Color.white, Color.gray, true);
		
		// config casts getLayout() to BorderLayout to find the old south component, so this layout
		// must stay a BorderLayout.
		setLayout(new BorderLayout());
		this.add(titleLabel, BorderLayout.NORTH);
}

	/** 
	 * @see ViewPanel#config(Object)
	 */
	public void config(Object obj) {
		// Nothing is rebuilt for a null input or before run.
		if(obj==null||registry==null) return;
		// Tearing down the previous table, scroll pane and entry row keeps repeated config calls
		// from stacking components in the panel.
		scrollPane.remove(specTable);
		remove(scrollPane);
		// This finds the entry row that the previous config call placed in the south slot.
		Component oldEntry = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		if (oldEntry != null) remove(oldEntry);
		//get the table model
		DefaultTableModel outTable = (DefaultTableModel)registry.getInstance(HS_TABLE_MODEL_SERVICE_ID);
		//get the underlying data
		DefaultTableModel inTable = (DefaultTableModel)obj;
		//get num of cols
		int numOfCols = inTable.getColumnCount();
		//resetting
		specTable = new DataTable(numOfCols, 5);
		// Each TableColumn built below points at model column i, and outTable gets its column i
		// from the same name, so view and model positions stay aligned.
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		// Dropping all columns first keeps headers from earlier config calls from piling up in the
		// shared model.
		outTable.setColumnCount(0);
		for(int i = 0; i < ColumnDefs.columnNames.length; i++) {
			String columnName = ColumnDefs.columnNames[i];
			TableColumn tableColumn = new TableColumn(i);
			tableColumn.setIdentifier(columnName);
			tableColumn.setHeaderValue(columnName);
			columnModel.addColumn(tableColumn);
			
			//add to outTable
			outTable.addColumn(columnName);
		}
		// setModel comes first and the explicit column model replaces the columns it generated, so
		// the headers are exactly the ColumnDefs names.
		specTable.setModel(outTable);
		specTable.setColumnModel(columnModel);
		// With reordering off, view index equals model index, which the setValueAt calls below
		// rely on.
		specTable.getTableHeader().setReorderingAllowed(false);
		
		//one row per column of the input data
		outTable.setRowCount(numOfCols);
		// Row i describes input column i. For example, input with 3 columns yields rows 0, 1 and
		// 2, each filled in cells 0 through 4.
		for(int i = 0; i < numOfCols; i++) {
			String columnName = inTable.getColumnName(i);
			//name
			specTable.setValueAt(columnName, i, 0);
			final JCheckBox checkBox = new JCheckBox();
			specTable.setValueAt(checkBox, i , 1);
			//type
			JComboBox typeComboBox = new JComboBox(new DefaultComboBoxModel(TYPE_NAMES));;
			
			specTable.setValueAt(typeComboBox, i, 2);
			//% unique
			double ratio = TableStats.uniqueRatio(inTable, i);
			// The ratio comes from TableStats for input column i and is stored as a Double in cell
			// 3.
			specTable.setValueAt(ratio, i, 3);
			JButton paletteButton = new JButton("...");
			specTable.setValueAt(paletteButton, i, 4);
		}
		//add scroll pane
		scrollPane = new JScrollPane(specTable);
		add(scrollPane, BorderLayout.CENTER);
		
		// The entry row holds a label, a text field and a Browse button side by side, and it goes
		// to the south slot that the next config call clears.
		JLabel label = new JLabel("HSS: ");
		JTextField hssTextField = new JTextField();
		JButton browseButton = new JButton("Browse");
	    JPanel entryPanel = new JPanel(new BorderLayout());
		entryPanel.add(label, BorderLayout.WEST);
		entryPanel.add(hssTextField, BorderLayout.CENTER);
	    entryPanel.add(browseButton, BorderLayout.EAST);
	    add(entryPanel, BorderLayout.SOUTH);
	}

	/** 
	 * @see ViewPanel#initialize()
	 */
	public void initialize() { }
	
	/** 
	 * @see ViewPanel#dispose()
	 */
	public void dispose() { }
	
}
