/*
 * Creates a frame with the application icon, centered on screen, to own a
 * BuilderPanelReaderDialog, which it then passes to Dispatcher.initDialog.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildArgumentsReaderController;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BuilderPanelReaderFrame extends JFrame {
	private JDialog dialog;

	public BuilderPanelReaderFrame(BuildArgumentsReaderController controller) {
		this.setIconImage(CtsTofuGui.getIcon());
		this.setLocationRelativeTo(null);
		dialog = new BuilderPanelReaderDialog(this, controller);
		Dispatcher.initDialog(dialog);
	}
}
