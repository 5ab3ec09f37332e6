/*
 * Builds a modal data-loading dialog that is registered as a service. run lays out a file path
 * field with a Browse button, a checkbox-headed data table bound to the shared DATA_TABLE_MODEL,
 * and a row of four action buttons, all routed to the one listener found under
 * LOAD_DATA_DIALOG_LISTENER. config sets the window's title and bounds from ServiceInfo
 * properties. Callers read isOK after the modal setVisible(true) returns; the listener sets the
 * flag before hiding the dialog, true on OK and false on Cancel.
 */
package com.ibm.research.fanlensbrowser.dialog;

import com.ibm.research.fanlensbrowser.listener.LoadDataDialogListener;
import com.ibm.research.fanlensbrowser.ui.JLabelEx;
import com.ibm.research.fanlensbrowser.ui.JTableEx;
import com.ibm.research.visualization.peony.service.IService;
import com.ibm.research.visualization.peony.service.IServiceManager;
import com.ibm.research.visualization.peony.service.ServiceInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class LoadDataDialog
		extends JDialog
		implements IService {
	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 5662091195290029356L;
	/**
	 * Service Identifier
	 */
	public final static String SERVICE_ID = "LOAD_DATA_DIALOG";
	
	/**
	 * Key under which the data table is looked up; LoadDataDialogListener looks up the same key,
	 * so the dialog and its listener act on one table instance.
	 */
	public final static String DATA_TABLE_SERVICE_ID = "DATA_TABLE";

	/**
	 * Text component to store the open file
	 */
	protected JTextField textOpenFile = null;
	/**
	 * Flag for Button OK or Cancel
	 */
	protected boolean isOK = false;


    /** constructor */
    public LoadDataDialog() {
		super();
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden;
		// FileMenuListener relies on this to read isOK only after the user has closed the dialog.
		setModal(true);
    }

    /**
     * Set OK Flag
     * @param ok
     */
    public void setOK(boolean ok) {
    	isOK = ok;
    }
    /**
     * Get the state of OK flag
     * @return
     */
    public boolean isOK() {
    	return isOK;
    }
    

	/**
	 * Get name of the dialog
	 * @return name
	 */
	@Override
	public String getName() {
		return "Load Data ...";
	}

	/**
	 * Get Service Identifier
	 * @return SERVICE_ID
	 */
	public String getID() {
		return SERVICE_ID;
	}
	
	/**
	 * Set open files
	 * @param path file to open
	 */
	public void setOpenFile(String path) {
		// textOpenFile is created only in run, so run must be called before this.
		textOpenFile.setText(path);
	}

    /**
     * run service
     * @param manager Service Manager
     */
    public void run(IServiceManager manager) {
		System.out.println("run: LoadDataDialog");

		// One label variable serves both section headings; each heading gets a new instance.
		JLabelEx label = null;
		
		// The same model that the Browse handler refills from a CSV file, so data read there
		// appears in this table.
		DefaultTableModel dataTableModel = (DefaultTableModel)manager.lookup("DATA_TABLE_MODEL");

		JPanel centerPanel = new JPanel(new BorderLayout());
		label = new JLabelEx("Data Table");

		JTableEx dataTable = (JTableEx)manager.lookup(DATA_TABLE_SERVICE_ID);
		dataTable.setCheckBoxHeader(true);
		dataTable.setCheckedColumnAutoMoved(true);
		dataTable.setAutoCreateColumnsFromModel(true);
		dataTable.setModel(dataTableModel);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane dataTableScrollPane = new JScrollPane(dataTable);

		centerPanel.add(label, BorderLayout.NORTH);
		centerPanel.add(dataTableScrollPane, BorderLayout.CENTER);

		// One listener receives every button's events and tells them apart by action command; a
		// JButton's default action command is its text, so each label here must match a string the
		// listener checks.
		LoadDataDialogListener listener
					= (LoadDataDialogListener)manager.lookup("LOAD_DATA_DIALOG_LISTENER");

		JPanel topPanel = new JPanel(new BorderLayout());
		label = new JLabelEx("Open File");
		JPanel topSplitPanel = new JPanel(new BorderLayout());
		textOpenFile = new JTextField();
		JButton buttonBrowse = new JButton("Browse ...");
		buttonBrowse.addActionListener(listener);
		topSplitPanel.add(textOpenFile, BorderLayout.CENTER);
		topSplitPanel.add(buttonBrowse, BorderLayout.EAST);
		topPanel.add(label, BorderLayout.NORTH);
		topPanel.add(topSplitPanel, BorderLayout.CENTER);

		// One row of four equal-width cells, one per button, in the order added below.
		JPanel bottomPanel = new JPanel(new GridLayout(1,4));
		JButton buttonAutoGenSeq = new JButton("Auto Generate");
		buttonAutoGenSeq.addActionListener(listener);
		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(listener);
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(listener);
		JButton buttonHelp = new JButton("HELP ...");
		buttonHelp.addActionListener(listener);
		bottomPanel.add(buttonAutoGenSeq);
		bottomPanel.add(buttonOK);
		bottomPanel.add(buttonCancel);
		bottomPanel.add(buttonHelp);

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}


	/**
	 * Congifuration
	 * @param obj ServiceInfo Object
	 */
	public void config( Object obj) {
		// With no configuration, the title and bounds keep their defaults.
		if(obj == null) {
			return;
		}

		// Any non-null argument other than a ServiceInfo throws ClassCastException here.
		ServiceInfo info = (ServiceInfo)obj;

		// Each property must be present and a decimal integer string, or Integer.parseInt throws
		// NumberFormatException and the title and bounds are left unset.
		int x	 				= Integer.parseInt((String)info.getProperty("offset_x"));
		int y 					= Integer.parseInt((String)info.getProperty("offset_y"));
		int width 				= Integer.parseInt((String)info.getProperty("width"));
		int height 				= Integer.parseInt((String)info.getProperty("height"));

		setTitle((String)info.getProperty("title"));
		setBounds(x, y, width, height);
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
	}

	/**
	 * Initialization interface
	 */
	public void initialize() {
		// empty implementation
	}


	/**
	 * Dispose operation
	 */
	@Override
	public void dispose() {
		// empty implementation
	}

}
