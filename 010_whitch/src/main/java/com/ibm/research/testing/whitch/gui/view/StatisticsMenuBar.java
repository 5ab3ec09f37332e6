/*
 * Builds the main window's menu bar from two sources. The File, Edit, View and Test Manipulation
 * items wrap actions fetched from the MainPanel's menu bar controller. The Add menu carries two
 * local actions that open reader frames built against the shared CtsTofuController. The
 * constructor stores both collaborators first and then assembles six menus from left to right, and
 * the Help items are plain labels with no action attached.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.BuildArgumentsReaderController;
import com.ibm.research.testing.whitch.gui.controllers.BuildReaderController;
import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class StatisticsMenuBar extends JMenuBar {
	/**
	 * Not used while building the menus; it is read only when an Add item is clicked, and is
	 * handed to the reader controller that click creates.
	 */
	private CtsTofuController controller;
	private MainPanel mainFrame;

	/**
	 * Creates the menu bar with all its menus.
	 */
	public StatisticsMenuBar(CtsTofuController controller, MainPanel mainFrame) {
		super();
		// Both fields must be assigned before the menus are built, because the File, Edit, View
		// and Test Manipulation getters read mainFrame during construction.
		this.controller = controller;
		this.mainFrame = mainFrame;
		// Menus appear in the order they are added: File, Edit, View, Test Manipulation, Add,
		// Help.
		this.add(getFileMenu());
		this.add(getEditMenu());
		this.add(getViewMenu());
		this.add(getBuildMenu());
		this.add(getBuildLoaderMenu());
		this.add(getHelpMenu());
	}

	private JMenu getFileMenu() {
		JMenu fileMenu = new JMenu("File");

		// Each item is built from an Action obtained from the menu bar controller, so its label
		// and enabled state come from that action; separators set New and Exit apart from the open
		// and save items.
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionNew()));
		fileMenu.add(new JSeparator());
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionOpen()));
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionSave()));
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionSaveAs()));
		fileMenu.add(new JSeparator());
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionExit()));

		return fileMenu;
	}

	private JMenu getEditMenu() {
		JMenu editMenu = new JMenu("Edit");

		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionTypes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionAttributes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionIncludes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionExcludes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionInteractions()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionAdvanced()));

		return editMenu;
	}

	private JMenu getViewMenu() {
		JMenu viewMenu = new JMenu("View");

		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionStatistics()));
		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionTestCases()));
		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionHoles()));

		return viewMenu;
	}

	private JMenu getBuildMenu() {
		JMenu buildMenu = new JMenu("Test Manipulation");
		buildMenu.add(new JMenuItem(mainFrame.getMenuBarController()
				.getActionBuildPanel()));
		return buildMenu;
	}

	private JMenu getBuildLoaderMenu() {
		JMenu builderLoadMenu = new JMenu("Add");
		// These actions are inner classes rather than controller actions so that they can reach
		// the controller field when clicked.
		builderLoadMenu.add(new JMenuItem(new ActionAddBuilder()));
		builderLoadMenu.add(new JMenuItem(new ActionAddArgumentsPannel()));
		return builderLoadMenu;
	}

	/**
	 * Overrides JMenuBar.getHelpMenu and builds a new menu on every call; the constructor adds the
	 * one built during construction.
	 */
	@Override
	public JMenu getHelpMenu() {
		JMenu helpMenu = new JMenu("Help");

		helpMenu.add(new JMenuItem("Whitch help"));
		helpMenu.add(new JSeparator());
		helpMenu.add(new JMenuItem("CTS"));
		helpMenu.add(new JMenuItem("TOFU"));
		return helpMenu;
	}

	private class ActionAddBuilder extends AbstractAction {
		/**
		 * Constructor.
		 */
		public ActionAddBuilder() {
			putValue(Action.NAME, "Builder");
		}

		/**
		 * Shows the builder reader frame.
		 */
		public void actionPerformed(ActionEvent e) {
			// A new reader controller and frame are created on every click, so repeated clicks
			// open separate frames; each frame is then handed to Dispatcher.initFrame.
			BuildReaderController reader = new BuildReaderController(controller);
			BuilderReaderFrame frame = new BuilderReaderFrame(reader);
			Dispatcher.initFrame(frame);
		}
	}

	private class ActionAddArgumentsPannel extends AbstractAction {
		/**
		 * Constructor.
		 */
		public ActionAddArgumentsPannel() {
			putValue(Action.NAME, "Panel");
		}

		/**
		 * Shows the builder panel reader frame.
		 */
		public void actionPerformed(ActionEvent e) {
			// Same pattern as the builder action, but with the arguments reader controller and the
			// panel reader frame.
			BuildArgumentsReaderController reader = new BuildArgumentsReaderController(controller);
			BuilderPanelReaderFrame frame = new BuilderPanelReaderFrame(reader);
			Dispatcher.initFrame(frame);
		}
	}
}
