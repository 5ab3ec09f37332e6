/*
 * Modal dialog for choosing a CSV file and previewing its columns before they are loaded. run
 * builds three areas: a path field with a Browse button, a preview table bound to the shared data
 * table model, and a row of action buttons. Every button uses the same listener from the registry,
 * which tells them apart by their labels, so the button texts act as commands. The listener sets
 * isOK to true when the dialog closes with OK and to false when it closes with Cancel.
 */
package com.ibm.research.fanlensbrowser.dialog;

import com.ibm.research.fanlensbrowser.ColoredLabel;
import com.ibm.research.fanlensbrowser.ComponentRegistry;
import com.ibm.research.fanlensbrowser.ConfigEntry;
import com.ibm.research.fanlensbrowser.ViewPanel;
import com.ibm.research.fanlensbrowser.listener.LoadDataDialogListener;
import com.ibm.research.fanlensbrowser.ui.JTableEx;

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

public class LoadDataDialog extends JDialog implements ViewPanel {

	public static final String SERVICE_ID = "LOAD_DATA_DIALOG";
	public static final String DATA_TABLE_SERVICE_ID = "DATA_TABLE";

	public JTextField textOpenFile = null;
	
	/**
	 * True after OK and false after Cancel. The field is public, so it can also be read or written
	 * directly.
	 */
	public boolean isOK = false;
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks the caller until the listener hides the
	 * dialog again.
	 */
	public LoadDataDialog() {
		super();
		setModal(true);
		
	}
	
	public void setOK(boolean state) {
		isOK = state;
	}

	public boolean isOK() {
		return isOK;
	}
	
	public String getName() {
		return "Load Data ...";
	}
	
	public String getID() {
		return SERVICE_ID;
	}
	
	/**
	 * Works only after run has created the text field; before that textOpenFile is null.
	 */
	public void setOpenFile(String fileName) {
		textOpenFile.setText(fileName);
	}
	
	public void run(ComponentRegistry registry) {
		
		System.out.println("run: LoadDataDialog");

		// The table and its model come from the registry so the listener reaches the same
		// instances through the same ids.
		DefaultTableModel model = (DefaultTableModel)registry.getInstance("DATA_TABLE_MODEL");
		
		JPanel panePreview = new JPanel(new BorderLayout());
		ColoredLabel labelPreview = new ColoredLabel("Data Table");
		JTableEx table = (JTableEx)registry.getInstance(DATA_TABLE_SERVICE_ID);
		table.setCheckBoxHeader(true);
		table.setCheckedColumnAutoMoved(true);
		table.setAutoCreateColumnsFromModel(true);
		table.setModel(model);
		// With auto-resize off, each column keeps its own width and the scroll pane scrolls wide
		// files horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(table);
		panePreview.add(labelPreview, BorderLayout.NORTH);
		panePreview.add(scrollPane, BorderLayout.CENTER);
				
		LoadDataDialogListener listener = (LoadDataDialogListener)registry.getInstance(LoadDataDialogListener.SERVICE_ID);
		JPanel paneOpenFile = new JPanel(new BorderLayout());
		ColoredLabel labelOpenFile = new ColoredLabel("Open File");
		JPanel paneInnerBrowse = new JPanel(new BorderLayout());
		textOpenFile = new JTextField();
		JButton buttonBrowse = new JButton("Browse ...");
		// The label "Browse ..." doubles as the action command that the listener matches.
		buttonBrowse.addActionListener(listener);
		paneInnerBrowse.add( textOpenFile, BorderLayout.CENTER);
		paneInnerBrowse.add( buttonBrowse,   BorderLayout.EAST);
		paneOpenFile.add(labelOpenFile, BorderLayout.NORTH);
		paneOpenFile.add(paneInnerBrowse, BorderLayout.CENTER);
		
		// A single row of four equal cells, one per button, in the order they are added below.
		JPanel paneButtons = new JPanel(new GridLayout(1,4));
		JButton buttonAutoGenerate = new JButton("Auto Generate");
		buttonAutoGenerate.addActionListener(listener);
		JButton buttonOk = new JButton("OK");
		buttonOk.addActionListener(listener);
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(listener);
		JButton buttonHelp = new JButton("HELP ...");
		buttonHelp.addActionListener(listener);
		
		paneButtons.add(buttonAutoGenerate);
		paneButtons.add(buttonOk);
		paneButtons.add(buttonCancel);
		paneButtons.add(buttonHelp);

		setLayout(new BorderLayout());
		add(paneOpenFile, BorderLayout.NORTH);
		add(panePreview, BorderLayout.CENTER);
		add(paneButtons, BorderLayout.SOUTH);


	}
	
	public void config(Object value) {
		if (value == null) return;

		ConfigEntry config = (ConfigEntry)value;

		// Parsed the same way as the main frame's geometry, so null or non-numeric values throw
		// NumberFormatException.
		int offsetX = Integer.parseInt((String)config.getProperty("offset_x"));
		int offsetY = Integer.parseInt((String)config.getProperty("offset_y"));
		int width = Integer.parseInt((String)config.getProperty("width"));
		int height = Integer.parseInt((String)config.getProperty("height"));
		setTitle((String)config.getProperty("title"));
		setBounds(offsetX, offsetY, width, height);
		
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);

	}
	
	public void initialize() {
	}
	
	public void dispose() {
	}

}
