/*
 * Handles the load-data dialog's buttons by dispatching on each event's action command. Browse
 * picks a CSV file, clears the shared table and model, and reloads the model from that file. Auto
 * Generate reorders the columns and sets their checkmarks by cardinality. OK hides the dialog,
 * builds a dataset from the registry and hands it to the fan lens panel, while Cancel only hides
 * the dialog. Every shared object is looked up through the registry that run stores, so run must
 * come before any event.
 */
package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.CsvFileChooser;
import com.ibm.research.fanlensbrowser.Dataset;
import com.ibm.research.fanlensbrowser.FanLensDisplay;
import com.ibm.research.fanlensbrowser.TableLoader;
import com.ibm.research.fanlensbrowser.TableStats;
import com.ibm.research.fanlensbrowser.ViewPanel;
import com.ibm.research.fanlensbrowser.dialog.LoadDataDialog;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.ui.JTableEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

public class LoadDataDialogListener implements ActionListener, ItemListener, ViewPanel {
	
	public static final String SERVICE_ID = "LOAD_DATA_DIALOG_LISTENER";

	public ComponentRegistry registry = null;
	
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == "OK") {
			onOk();
		} else if (command == "Cancel") {
			onCancel();
		} else if (command == "HELP ...") {
			
		} else if (command == "Auto Generate") {
			autoGenerate();
		} else if (command == "Browse ...") {
			onBrowse();
		}
		
	}
	
	private void onOk() {
		FanLensPanel fp = (FanLensPanel)registry.getInstance(FanLensPanel.SERVICE_ID);
		FanLensDisplay display = (FanLensDisplay)fp.getFanLensDisplay();
		LoadDataDialog ld = (LoadDataDialog)registry.getInstance(LoadDataDialog.SERVICE_ID);
		
		/*
		 * Close Load Data Dialog
		 */
		ld.setVisible(false);
		ld.setOK(true);
		
		TableStats stats = new TableStats();
		// If the display already has a source, the panel is rebuilt with a fresh display. The
		// config call below then sets the dataset as the new source instead of only updating the
		// old layout.
		if (null != display.getSource()) {
			fp.run(registry);
		}
		
		// buildFromContext gathers its input from the registry. A null result stops here, after
		// the dialog has already been closed.
		Dataset dataset = (Dataset)stats.buildFromContext(registry);

		if (null==dataset) return;
		
		fp.config(dataset);

	}
	
	private void onCancel() {
		LoadDataDialog ld = (LoadDataDialog)registry.getInstance(LoadDataDialog.SERVICE_ID);
		ld.setVisible(false);
		ld.setOK(false);
	}

	private void onBrowse() {
		// The chooser opens in the working directory.
		CsvFileChooser fileChooser = new CsvFileChooser(".");
		int ret = fileChooser.showOpenDialog(null);
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			JTableEx table = (JTableEx)registry.getInstance(LoadDataDialog.DATA_TABLE_SERVICE_ID);
			// View columns and model columns are both cleared before loading, so no column from
			// the previous file remains. If loadCsv fails, the table stays empty and the path
			// field keeps its old text.
			table.removeAllColumns();
			DefaultTableModel model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
			model.setColumnCount(0);
			String filename = fileChooser.getSelectedFile().getAbsolutePath();
			TableLoader tableLoader = new TableLoader(model);
			if (!tableLoader.loadCsv(filename)) return;
			
			LoadDataDialog ld = (LoadDataDialog)registry.getInstance(LoadDataDialog.SERVICE_ID);
			ld.setOpenFile(filename);
			
		}
	}
	
	private void autoGenerate() {
		DefaultTableModel model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
		JTableEx table = (JTableEx)registry.getInstance(LoadDataDialog.DATA_TABLE_SERVICE_ID);
		TableStats stats = new TableStats();
		// The result holds Integer model column indices in sorted order; a null result aborts
		// before the table is touched.
		Object[] sortedIndices = stats.sortColumnsByCardinality(model);
		
		if (null == sortedIndices) return;
		
		// Toggling the flag rebuilds the table columns from the model
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoCreateColumnsFromModel(true);
		
		// Column names are captured first because each moveColumn shifts view positions. Looking
		// each column up by name then finds its current view index.
		ArrayList columnNames = new ArrayList();
		for (int i = 0; i < sortedIndices.length; i++) {
			columnNames.add(table.getColumnName(((Integer)sortedIndices[i]).intValue()));
		}

		for (int i = 0; i < sortedIndices.length; i++ ) {
			int viewIndex = table.getColumnIndex(columnNames.get(i));
			int modelIndex = table.convertColumnIndexToModel(viewIndex);
			// Positions 0 through stats.splitIndex inclusive are checked and the rest unchecked.
			// For example, with splitIndex 2, the first three sorted columns are checked.
			table.setChecked(modelIndex, (i<=stats.splitIndex) );
			// Moving the column to position i fills the final order from left to right.
			table.moveColumn(viewIndex, i);
		}


	}

	public String getName() {
		return "Load Data ...";
	}

	public String getID() {
		return SERVICE_ID;
	}

	public void run(ComponentRegistry registry) {
		
		System.out.println("run: LoadDataDialogListener");


		// Every handler reads this field, so an event that arrives before run fails with a
		// NullPointerException.
		this.registry = registry;

	}

	public void config(Object value) {
		if (value == null) return;

	}

	public void initialize() {
	}
	
	public void dispose() {
	}

	public void itemStateChanged(ItemEvent arg0) {
		
		
	}

}
