/*
 * Separate window showing a HolesPanel for a list of test suites, with the shared application icon
 * and a versioned title. It is not resizable, and its File menu has only an Exit item that hides
 * the window through Dispatcher.
 */
package com.ibm.research.testing.whitch.gui.view;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class HolesFrame extends JFrame {
	
	private List testSuits;

	public HolesFrame(List testSuits) {
		super();
		this.testSuits = testSuits;
		setResizable(false);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		HolesPanel holesPanel = new HolesPanel(testSuits);
		this.setContentPane(holesPanel);
		setIconImage(CtsTofuGui.getIcon());
		// Reuses the main window's VERSION so both titles show the same version.
		setTitle("WHITCH Test Suite Builder [v" + CtsTofuGui.VERSION + "] Holes");
		setJMenuBar(new MenuBar());
	}
	
	public void center() {
		this.setLocationRelativeTo(null);
	}

	/**
	 * Inner class, so its Exit action can reach the enclosing HolesFrame.
	 */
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
	
			public ActionExit() {
				putValue(AbstractAction.NAME, "Exit");
			}
	
			public void actionPerformed(ActionEvent event) {
				// Queues the hide on the event thread; the frame stays alive and is not disposed.
				Dispatcher.closeFrame(HolesFrame.this);				
			}
		}
	}
	
}
