package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.ActionDeleteTestSuites;
import com.ibm.research.testing.whitch.gui.controllers.ActionExtract;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;
import com.ibm.research.testing.whitch.gui.controllers.StatisticsController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The class defines the window in which the user can view statistics regarding
 * a test suite.
 * 
 * 
 */
public class StatisticsFrame extends JFrame {
	private CtsTofuController controller;

	/**
	 * Creates the window for the first builder.
	 */
	public StatisticsFrame(CtsTofuController controller) {
		// Same as the two-argument constructor called with 0.
		super();
		this.controller = controller;

		// The new window should not be resizable.
		this.setResizable(false);

		// Initialize the window components
		initialize(0);
	}
	

	/**
	 * i is passed unchanged to ComplexPanel; the one-argument constructor uses 0.
	 */
	public StatisticsFrame(CtsTofuController controller, int i) {
		super();
		this.controller = controller;

		// The new window should not be resizable.
		this.setResizable(false);

		// Initialize the window components
		initialize(i);
	}

	/**
	 * Initialize window GUI components
	 */
	private void initialize(int i) {
		ComplexPanel p = new ComplexPanel(controller, this, i);
		this.setContentPane(p);
		// Add window header and icon
		this.setIconImage(CtsTofuGui.getIcon());
		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Statistics");
		// Setting the menu bar of the window.
		this.setJMenuBar(new MenuBar());
	}

	/**
	 * Centering uses the window's current size, so call this after the frame has been sized.
	 */
	public void center() {
		this.setLocationRelativeTo(null);
	}

	/*
	 * Private (inner) classes =============================================
	 */

	/*
	 * This class represents the menu bar of the window. The menu bar contains two
	 * elements: (1) File menu: (1.1) Extract; (1.2) Exit; (2) Edit menu: (2.1)
	 * Delete test suites
	 */
	private class MenuBar extends JMenuBar {

		public MenuBar() {
			// (1) File menu
			JMenu fMenu = new JMenu("File");
			// (1.1) Extract from current statistics
			fMenu.add(new JMenuItem(new ActionExtract(new StatisticsController(controller))));
			// (1.2) Exit WHITCH Tool
			fMenu.add(new JMenuItem(new ActionExit()));
			this.add(fMenu);
			// (2) Edit menu
			JMenu editMenu = new JMenu("Edit");
			// (2.1) Delete test suites
			editMenu.add(new JMenuItem(new ActionDeleteTestSuites(new StatisticsController(controller))));
			this.add(editMenu);
		}

		/**
		 * 
		 * The class defines the behavior when the user chooses "Exit" option from the
		 * menu, located in the menu bar of the current window.
		 * 
		 * 
		 */
		private class ActionExit extends AbstractAction {
			public ActionExit() {
				this.putValue(AbstractAction.NAME, "Exit");
			}

			public void actionPerformed(ActionEvent arg0) {
				// The method to close the current window.
				Dispatcher.closeFrame(StatisticsFrame.this);
			}
		}
	}
}
