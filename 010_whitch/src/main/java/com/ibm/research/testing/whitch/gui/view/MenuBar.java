/*
 * Builds the application's menu bar from six menus in the order File, Edit, View, Test
 * Manipulation, Add and Help. Most items wrap actions supplied by the MainPanel's
 * MenuBarController, so the MainPanel must already be constructed, because that is when its
 * controller is created. The Add menu uses two inner actions that each build a reader controller
 * on the shared CtsTofuController, wrap it in a reader frame and hand the frame to Dispatcher. The
 * Help items carry only labels and no actions.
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

public class MenuBar extends JMenuBar{

	private CtsTofuController controller;
	/**
	 * Every menu getter except Add and Help asks it for its MenuBarController.
	 */
	private MainPanel mainFrame;
	
	public MenuBar(CtsTofuController controller, MainPanel mainFrame){
		// The fields are set before the menus are added, because the menu getters read them.
		super();
		this.controller = controller;
		this.mainFrame = mainFrame;
		this.add(getFileMenu());
		this.add(getEditMenu());
		this.add(getViewMenu());
		this.add(getBuildMenu());
		this.add(getBuildLoaderMenu());
		this.add(getHelpMenu());
	}
	
	/**
	 * Each call builds a new menu; separators split New from the open and save group, and that
	 * group from Exit.
	 */
	private JMenu getFileMenu(){
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionNew()));
		fileMenu.add(new JSeparator());
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionOpen()));
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionSave()));
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionSaveAs()));
		fileMenu.add(new JSeparator());
		fileMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionExit()));
		
		return fileMenu;
	}
	
	private JMenu getEditMenu(){
		JMenu editMenu = new JMenu("Edit");
		// Each Edit item wraps one MenuBarController action, in the same order as the tabs,
		// followed by an advanced item.
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionTypes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionAttributes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionIncludes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionExcludes()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionInteractions()));
		editMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionAdvanced()));
		
		return editMenu;
	}
	
	private JMenu getViewMenu(){
		JMenu viewMenu = new JMenu("View");
		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionStatistics()));
		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionTestCases()));
		viewMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionHoles()));

		return viewMenu;
	}
	
	private JMenu getBuildMenu(){
		// The single item wraps the MenuBarController's build panel action under the Test
		// Manipulation label.
		JMenu buildMenu = new JMenu("Test Manipulation");
		buildMenu.add(new JMenuItem(mainFrame.getMenuBarController().getActionBuildPanel()));
		return buildMenu;
	}
	
	private JMenu getBuildLoaderMenu(){
		JMenu builderLoadMenu = new JMenu("Add");
		builderLoadMenu.add(new JMenuItem(new ActionAddBuilder()));
		builderLoadMenu.add(new JMenuItem(new ActionAddArgumentsPannel()));
		
		return builderLoadMenu;
	}

	/**
	 * Overrides JMenuBar.getHelpMenu; each call builds a new menu, and its three items have no
	 * actions attached, so choosing one only closes the menu.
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
	
	/**
	 * Action behind Add > Builder; every selection makes a new BuildReaderController and a new
	 * frame, so repeated use creates separate frames.
	 */
	private class ActionAddBuilder extends AbstractAction {

		public ActionAddBuilder() {
			putValue(Action.NAME, "Builder");
		}
		/**
		 * Create a builder reader frame and control the disposal of this frame.
		 */
		public void actionPerformed(ActionEvent e) {
			BuildReaderController reader = new BuildReaderController(controller);
			BuilderReaderFrame frame = new BuilderReaderFrame(reader); 
			Dispatcher.initFrame(frame);
		}
	}
	
/**
 * Action behind Add > Panel; it works like ActionAddBuilder but uses the arguments reader
 * controller and the panel reader frame.
 */
private class ActionAddArgumentsPannel extends AbstractAction {

		public ActionAddArgumentsPannel() {
			putValue(Action.NAME, "Panel");
		}
		/**
		 * Create a builder panel reader frame and control the disposal of this frame.
		 */
		public void actionPerformed(ActionEvent e) {
			
			BuildArgumentsReaderController reader = new BuildArgumentsReaderController(controller);
			BuilderPanelReaderFrame frame = new BuilderPanelReaderFrame(reader); 
			Dispatcher.initFrame(frame);
		}
	}
}
