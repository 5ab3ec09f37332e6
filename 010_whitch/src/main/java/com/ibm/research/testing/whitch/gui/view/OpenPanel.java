/*
 * Asks the user for a file to open with an AWT FileDialog shown from inside the constructor, then
 * records the chosen directory and file name for getPath and getFileName. The JFrame itself serves
 * only as the dialog's owner and is handed to Dispatcher.closeFrame once the choice has been read.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.awt.FileDialog;

import javax.swing.JFrame;

public class OpenPanel extends JFrame implements FileManagerDialog{
	private static Class<OpenPanel> cls = OpenPanel.class;
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	
	private String fileName;
	private String path;
	
	public OpenPanel(CtsTofuController controller, String fileType){
		final String meth_name = "OpenPanel";

		this.setIconImage(CtsTofuGui.getIcon());
		this.setLocationRelativeTo(null);
		FileDialog fileDialog = new FileDialog(this);
		fileDialog.setLocationRelativeTo(this);
		fileDialog.setTitle("Open");
		// fileType becomes the initial text of the dialog's file name field.
		fileDialog.setFile(fileType);
		// FileDialog is modal, so this blocks until the user picks a file or cancels; on cancel
		// getFile and getDirectory return null, and so do this class's getters.
		fileDialog.show();



		fileName = fileDialog.getFile();
		path = fileDialog.getDirectory();
		fileDialog.dispose();

		
		
		g_log.trace(cls, meth_name, "selected file name: " + path + "+" + fileName);
		
		Dispatcher.closeFrame(this);
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}
}
