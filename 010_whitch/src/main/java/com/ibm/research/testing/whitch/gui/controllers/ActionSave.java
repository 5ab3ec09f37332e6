/*
 * Menu action labelled "Save" that calls save on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionSave extends AbstractAction {
	private MenuBarController controller;
	
	public ActionSave(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Save");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.save();
	}
}
