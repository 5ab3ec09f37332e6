/*
 * Menu bar for the build window, with a single File menu whose Exit item closes the owning
 * BuildFrame through Dispatcher.closeFrame.
 */
package com.ibm.research.testing.whitch.gui.view;

import com.ibm.research.testing.whitch.gui.controllers.CtsTofuController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class BuildMenuBar extends JMenuBar {
	private CtsTofuController controller;
	private MainPanel mainFrame;
	private BuildFrame frame;

	public BuildMenuBar(CtsTofuController controller, BuildFrame frame) {
		this.controller = controller;
		this.frame = frame;
		this.add(this.getFileMenu());
	}

	private JMenu getFileMenu() {
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new ActionExit());
		return fileMenu;
	}

	private class ActionExit extends AbstractAction {

		public ActionExit() {
			// The key "Name" equals the value of Action.NAME, so this sets the menu item's text.
			this.putValue("Name", "Exit");
		}

		public void actionPerformed(ActionEvent e) {
			Dispatcher.closeFrame(frame);
		}
	}
}
