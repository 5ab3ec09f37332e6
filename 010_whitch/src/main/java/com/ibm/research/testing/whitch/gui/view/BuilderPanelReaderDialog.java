/*
 * Modal dialog for loading a builder panel. Its content is a BuilderPanelReaderPanel that receives
 * this dialog and the reader controller, its title carries CtsTofuGui.VERSION, and it is placed
 * relative to the parent frame.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildArgumentsReaderController;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BuilderPanelReaderDialog extends JDialog {
	private JFrame parent;

	public BuilderPanelReaderDialog(JFrame parent, BuildArgumentsReaderController controller) {
		super(parent);
		this.parent = parent;
		this.setContentPane(new BuilderPanelReaderPanel(this, controller));
		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Load Builder Panel");
		this.setLocationRelativeTo(parent);
		this.setModal(true); // block in parent until dialog is closed
	}
}
