package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 
 * The class defines a window (or Frame) in which the user can build regression
 * test suites out of existing test suites.
 * 
 * 
 */

public class RegressionFrame extends JFrame {

	private CtsTofuController controller;

	public RegressionFrame(CtsTofuController controller) {
		// Stored before initialize() because the content panel is built from this controller.
		this.controller = controller;

		// The new window should not be resizable.
		this.setResizable(false);
		// Initialize the window components
		initialize();
	}

	/**
	 * Initialize window GUI components
	 */
	private void initialize() {
		TestSuiteRegressionPanel p = new TestSuiteRegressionPanel(controller,
				this);
		this.setContentPane(p);
		// Add window header and icon
		this.setIconImage(CtsTofuGui.getIcon());
		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Test Suite Manipulation");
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
	 * Private (inner) classes
	 * =============================================
	 */

	/*
	 * This class represents the menu bar of the window. The menu bar contains
	 * one element: (1) File menu: (1.1) Exit
	 */
	private class MenuBar extends JMenuBar {
		/**
		 * Inner, not static, so the Exit action can reach the enclosing frame.
		 */
		public MenuBar() {
			// (1) File menu
			JMenu fmenu = new JMenu("File");
			// (1.1) Exit WHITCH Tool
			fmenu.add(new JMenuItem(new ActionExit()));
			this.add(fmenu);
		}

		/**
		 * 
		 * The class defines the behavior when the user chooses "Exit" option
		 * from the menu, located in the menu bar of the current window.
		 * 
		 * 
		 */
		private class ActionExit extends AbstractAction {
			public ActionExit() {
				this.putValue(AbstractAction.NAME, "Exit");
			}

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Neither the action nor the menu bar defines dispose(), so this call closes the
				// enclosing RegressionFrame and only that window.
				dispose();
			}
		}
	}
}
