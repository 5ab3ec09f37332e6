/*
 * Modal dialog owned by the given frame whose content is a BuilderReaderPanel on the controller;
 * the title carries CtsTofuGui.VERSION, and the dialog is placed relative to its parent.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildReaderController;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class BuilderReaderDialog extends JDialog {
	
	public BuilderReaderDialog(JFrame parent, BuildReaderController controller) {
		super(parent);
		setContentPane(new BuilderReaderPanel(this,controller));
		setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Load Builder");
		this.setLocationRelativeTo(parent);
		this.setModal(true);
		
		
	}

}
