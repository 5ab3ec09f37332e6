/*
 * Menu action labelled "Excludes" that calls excludes on the menu bar controller each time it
 * fires; the event is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionExcludes extends AbstractAction {
	private MenuBarController controller;
	
	public ActionExcludes(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Excludes");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.excludes();
	}
}
