/*
 * Opens the non-resizable build window. Its content is a BuildPanel that receives this frame so
 * the panel's actions can close it. The frame also gets the application icon, a title carrying
 * CtsTofuGui.VERSION and a BuildMenuBar.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import javax.swing.JFrame;

public class BuildFrame extends JFrame {
	private CtsTofuController controller;
	private BuildPanel buildPanel;

	public BuildFrame(CtsTofuController controller) {
		this.controller = controller;
		this.setResizable(false);
		initialize();
	}

	private void initialize() {
		BuildPanel buildPanel = new BuildPanel(controller, this);
		this.setContentPane(buildPanel);
		this.setIconImage(CtsTofuGui.getIcon());
		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Build");
		this.setJMenuBar(new BuildMenuBar(controller, this));
	}

	public void center() {
		this.setLocationRelativeTo(null);
	}
}
