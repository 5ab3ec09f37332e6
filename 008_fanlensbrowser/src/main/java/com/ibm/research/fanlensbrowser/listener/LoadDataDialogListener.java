package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.data.CSVFileReader;
import com.ibm.research.fanlensbrowser.dialog.LoadDataDialog;
import com.ibm.research.fanlensbrowser.panel.FanLensPanel;
import com.ibm.research.fanlensbrowser.ui.FLBFileChooser;
import com.ibm.research.fanlensbrowser.ui.JTableEx;
import com.ibm.research.fanlensbrowser.util.DataTableProcessor;
import com.ibm.research.vistools.data.tree.impl.EntityTree;
import com.ibm.research.visualization.peony.component.fanlens.FanLensDisplay;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

/****************************************************************
 * $ Application:   LoadDataDialogListener
 * $ Package:       com.ibm.research.fanlensbrowser.listener
 *
 ****************************************************************
 *
 *  this class handles all button events on dialog Load Data
 *
 ****************************************************************/
public class LoadDataDialogListener
		implements ActionListener, ItemListener, IService {
    /**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 5662092195290029356L;
	/**
	 * Service Identifier
	 */
	public final static String SERVICE_ID = "LOAD_DATA_DIALOG_LISTENER";

    /**
     * Service Manager
     */
    IServiceManager manager = null;

	/** constructor */
	public LoadDataDialogListener() {
		// empty implementation
	}

	/** handles action events */
	public void actionPerformed(ActionEvent e) {
		// Commands equal the button labels set in LoadDataDialog.run(), so a label must be changed
		// in both places.
		String sCmd = e.getActionCommand();
		if (sCmd == "OK") {
			OKButtonClicked();
		} else if (sCmd == "Cancel") {
			CancelButtonClicked();
		} else if (sCmd == "HELP ...") {
			HelpButtonClicked();
		} else if (sCmd == "Auto Generate") {
			AutoGenButtonClicked();
		} else if (sCmd == "Browse ...") {
			BrowseButtonClicked();
		}

	}
	
	/**
	 * Method for processing OK event <br>
	 * This method will do the following steps: <br>
	 *     1) hide the dialog <br> 
	 *     2) rerun the fan lens panel if it already holds data <br>
	 *     3) build the entity tree from the data table model and configure the panel with it
	 */
	private void OKButtonClicked() {

		// The fan lens panel and its display must exist before OK is pressed. The display's data
		// decides whether the panel is run again.
		FanLensPanel fanlensPanel		= (FanLensPanel)manager.lookup("FANLENS_PANEL");
		FanLensDisplay disp			= (FanLensDisplay)fanlensPanel.getFanLensDisplay();


		LoadDataDialog ldDialog = (LoadDataDialog)manager.lookup(LoadDataDialog.SERVICE_ID);
		// Hiding the dialog ends the modal wait in FileMenuListener. OK is recorded even if no
		// tree is built below.
		ldDialog.setVisible(false);
		ldDialog.setOK(true);
		
		DataTableProcessor processor = new DataTableProcessor();
		EntityTree tree = null;
	    // A panel that already holds data is run again before the new tree is applied; a first
	    // load skips this step.
	    if(disp.getData()!=null){
	    	fanlensPanel.run(manager);
	    }
        tree = (EntityTree)processor.buildEntityTree(manager);
		
		// A null tree leaves the panel without new data, but the dialog has already reported OK.
		if(tree == null) {// perform check of data model and other data
			return;
		}
		
		fanlensPanel.config(tree);
	}

	/**
	 * Method for processing cancel event
	 */
	private void CancelButtonClicked() {
		LoadDataDialog ldDialog = (LoadDataDialog)manager.lookup(LoadDataDialog.SERVICE_ID);
		ldDialog.setVisible(false);
		ldDialog.setOK(false);
	}


	/**
	 * Method for processing browse event
	 */
	private void BrowseButtonClicked() {

		FLBFileChooser chooser = new FLBFileChooser(".");
		if (chooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION) {
			JTableEx dataTable = (JTableEx)manager.lookup(LoadDataDialog.DATA_TABLE_SERVICE_ID);
			// Both the view's columns and the model's columns are cleared before reading, so a
			// narrower file leaves no stale columns. If the read fails, the table keeps whatever
			// was read and the path field keeps the previous file.
			dataTable.removeAllColumns();
			DefaultTableModel dataTableModel = (DefaultTableModel)
		                           manager.lookup("DATA_TABLE_MODEL");
		    dataTableModel.setColumnCount(0); // remove all columns
			String path = chooser.getSelectedFile().getAbsolutePath();
			CSVFileReader csvFileReader = new CSVFileReader(dataTableModel);
			if ( csvFileReader.read(path)==false)
			    return;
			LoadDataDialog ldDialog = (LoadDataDialog)manager.lookup(LoadDataDialog.SERVICE_ID);
			ldDialog.setOpenFile(path);
		}
	}

	/**
	 * Method for processing help event
	 */
	private void HelpButtonClicked() {

	}
	
	/** 
	 * auto generate the text breakdown sequence
	 */
	private void AutoGenButtonClicked() {
		DefaultTableModel dataTableModel = (DefaultTableModel)
										   manager.lookup("DATA_TABLE_MODEL");
		JTableEx dataTable = (JTableEx)manager.lookup(LoadDataDialog.DATA_TABLE_SERVICE_ID);

		DataTableProcessor processor = new DataTableProcessor();
		// A null result means no sequence was produced, and the table is left as it is.
		Object[] indexList = processor.autoGenBreakDownSeq(dataTableModel);
		if (indexList==null) {
		    return;
		}
		// Switching the flag off and back on makes JTable rebuild its columns from the model. This
		// undoes earlier moves, so the indices below line up with model columns again.
		dataTable.setAutoCreateColumnsFromModel(false);
		dataTable.setAutoCreateColumnsFromModel(true);
		// Names are captured first because each moveColumn shifts view positions. Looking each
		// column up again by name finds where it currently sits.
		ArrayList nameList = new ArrayList();
		for (int i=0; i<indexList.length; i++ ) {
		    int index = (Integer)indexList[i];
		    nameList.add(dataTable.getColumnName(index));
		}
		for (int i=0; i<indexList.length; i++ ) {
		    int column = dataTable.getColumnIndex(nameList.get(i));
		    int modelIndex = dataTable.convertColumnIndexToModel(column);
		    // Columns up to getBreakDownEnd() in the sequence are checked and the rest unchecked,
		    // and each one is moved to position i. For example, with an end of 1, the first two
		    // listed columns are checked and placed at 0 and 1.
		    dataTable.setChecked(modelIndex, (i<=processor.getBreakDownEnd()));
		    dataTable.moveColumn(column,i);
		}
	}

	/**
	 * Get name of Service
	 * @return Service Name
	 */
	public String getName() {
		return "Load Data ...";
	}

	/**
	 * Get ID of Service
	 * @return Service ID
	 */
	public String getID() {
		return SERVICE_ID;
	}

    /**
     * Execute Service
     * @param manager Service Manager
     */
	public void run(IServiceManager manager) {
		System.out.println("run: LoadDataDialogListener");
		// The manager is set only here, so any button event before run() finds it null.
		this.manager = manager;
	}

	/**
	 * Configure Service
	 * @param obj Service Information
	 */
	public void config(Object obj) {
		if ( obj == null) {
			return;
		}
	}

	/**
	 * Initialize Service
	 */
	public void initialize() {
		// empty implementation
	}

	/**
	 * Destroy Service
	 */
	public void dispose() {
		// empty implementation
	}

	/**
	 * Property handler
	 */
	public void itemStateChanged(ItemEvent e) {
		// empty implementation
	}

}

// End of class LoadDataDialogListener
