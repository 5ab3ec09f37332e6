/*
 * Shows the build controller's builders panel, reached through the main controller, inside a
 * 200x200 scroll pane with a raised etched border.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class BuildersPanel extends JPanel {

	private JPanel rootPanel = null;
	
	private JScrollPane leftScroll = null;
	private List   labels = new ArrayList();
	private List   checks = new ArrayList();
	
	private JPanel leftPanel = null;

	private JPanel interactionsPanel;

	/**
	 * Read only to reach getBuildController(); it has to be set before getLeftScroll runs, as the
	 * constructor does.
	 */
	private CtsTofuController controller;
	

	public BuildersPanel(CtsTofuController controller) {
		this.controller = controller;
		this.add(getLeftScroll());
	}
	
	/**
	 * The scroll pane is made once and cached; its fixed preferred size makes a larger builders
	 * panel scroll.
	 */
	private JScrollPane getLeftScroll() {
		if (leftScroll == null) {
			leftScroll = new JScrollPane();
			leftScroll.setPreferredSize(new Dimension(200,200));
			leftScroll.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			leftScroll.setViewportView(getLeftPanel());
		}
		return leftScroll;
	}
		
	/**
	 * The builders panel goes into a left-aligned flow panel, which becomes the viewport's view.
	 */
	private JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			leftPanel.add(this.controller.getBuildController().getBuildersPanel());
		}
		return leftPanel;
	}
	
}
