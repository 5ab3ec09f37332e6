package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.FileDialog;

import javax.swing.JFrame;

/**
 * The frame itself is never shown. It only owns the file dialog, and all the work happens in the
 * constructor.
 */
public class SaveAsPanel extends JFrame implements FileManagerDialog {
	/*
	 * Fields 
	 * ================================================================================
	 */
	/** Class reference. */

	@SuppressWarnings("unused")
	private static Class<SaveAsPanel> cls = SaveAsPanel.class;

	/** The tracer for this package. */
	@SuppressWarnings("unused")
	private static final ITracer g_log = RlmTracer
			.getTracer(PluginConstants.PLUGIN_ID);
	/* ================================================================================ */
	/* Variables */
	private CtsTofuController controller;
	private String fileName;
	private String path;

	/**
	 * Shows a save dialog and stores the chosen directory and file name.
	 */

	public SaveAsPanel(String suffixS) {
		String METH_NAME = "SaveAsPanel";
		// A SAVE FileDialog is modal, so show() returns only after the user confirms or cancels.
		FileDialog fd = new FileDialog(this, "Save", FileDialog.SAVE);
		// Preset the file name pattern for the given extension.
		fd.setFile("*." + suffixS);

		fd.show();
		// Both values are null if the user cancels; callers must check them before building a
		// path.
		fileName = fd.getFile();
		path = fd.getDirectory();
		fd.dispose();
		g_log.trace(cls, METH_NAME, "selected file name: " + path + "+" + fileName);

		setVisible(false);
		dispose();

	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

}
