package com.ibm.research.fanlensbrowser.listener;

import com.ibm.research.fanlensbrowser.dialog.LoadDataDialog;
import com.ibm.research.fanlensbrowser.panel.ConfigurationPanel;
import com.ibm.research.visualization.peony.service.IServiceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.DefaultTableModel;

/****************************************************************
 * $ Application:   FileMenuListener
 * $ Package:       com.ibm.research.fanlensbrowser.listener
 *
 ****************************************************************
 *
 *  this class handles actions of menu items on menu File
 *
 ****************************************************************/
public class FileMenuListener implements ActionListener {
	/**          
	 * Service Manager
	 */
	IServiceManager manager	= null;
	
	/**
	 * Constructor
	 * @param manager
	 */
	public FileMenuListener(IServiceManager manager) {
		super();
		this.manager	= manager;
	}

	/**
	 * Process menu item's action event
	 */
	public void actionPerformed(ActionEvent e) {

		if(e.getActionCommand() == "Load"){
			LoadMenuItemSelected();
		} else if(e.getActionCommand() == "Close") {
			// nothing to do for Close
		} else if (e.getActionCommand() == "Exit") {
			ExitMenuItemSelected();
		}

	}
	
	/**
	 * Load Menu item is selected 
	 */
	private void LoadMenuItemSelected() {
		
		LoadDataDialog ldDialog = (LoadDataDialog)manager.lookup(LoadDataDialog.SERVICE_ID);
		// Because the dialog is modal, this call returns only after a button handler hides it. The
		// OK handler finishes building the tree before control comes back here.
		ldDialog.setVisible(true);
		
		// isOK is set only by the dialog's buttons, so closing the window keeps the value from the
		// dialog's last use.
		if ( ldDialog.isOK() == false ) {
			return;
		}

		// build configuration panel
		DefaultTableModel dataTableModel = (DefaultTableModel)
		                           manager.lookup("DATA_TABLE_MODEL");
		
		ConfigurationPanel confPanel = (ConfigurationPanel)
		                               manager.lookup("CONFIGURATION_PANEL");
		// Runs after the fan lens was configured by the OK handler, using the same table model
		// that was loaded in the dialog.
		confPanel.config(dataTableModel);
	}
	
	/**
	 * Exit the development tool
	 */
	private void ExitMenuItemSelected() {
		// Ends the JVM with status 0 without calling dispose() on any service.
		System.exit(0);
	}


}

// End of class FileMenuListener
