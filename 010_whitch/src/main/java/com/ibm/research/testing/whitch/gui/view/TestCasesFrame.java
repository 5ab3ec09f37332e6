/*
 * Opens a fixed-size window that shows the given test suites, one tab each, through a
 * TestSuitePanel set as its content pane. A File menu holds a single item that closes the window
 * through the Dispatcher.
 */
package com.ibm.research.testing.whitch.gui.view;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TestCasesFrame extends JFrame {
	private List testSuits;

	/**
	 * Creates the frame showing the test suites.
	 */
	public TestCasesFrame(List testSuits) {
		super();
		this.testSuits = testSuits;
		this.setResizable(false);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		TestSuitePanel testSuitePanel = new TestSuitePanel(this.testSuits);
		this.setContentPane(testSuitePanel);
		this.setIconImage(CtsTofuGui.getIcon());
		this.setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Test Suites");
		this.setJMenuBar(new MenuBar());
	}

	/**
	 * Centres the frame on screen; call it after pack or setSize, because the position is computed
	 * from the current size.
	 */
	public void center() {
		this.setLocationRelativeTo(null);
	}

	private class MenuBar extends JMenuBar {
		/**
		 * Default constructor
		 */
		public MenuBar() {
			JMenu fileMenu = new JMenu("File");

			fileMenu.add(new JMenuItem(new ActionExit()));

			this.add(fileMenu);
		}

		private class ActionExit extends AbstractAction {
			/**
			 * Constructor.
			 */
			public ActionExit() {
				putValue(Action.NAME, "Exit");
			}

			/*
			 * Closes the test cases frame.
			 */
			public void actionPerformed(ActionEvent e) {
				// TestCasesFrame.this is needed here, because inside the nested action class a
				// plain this refers to the action itself.
				Dispatcher.closeFrame(TestCasesFrame.this);

			}
		}
	}
}
