/*
 * Menu action labelled "Advanced" that calls advanced on the menu bar controller each time it
 * fires; the event is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAdvanced extends AbstractAction {
	private MenuBarController controller;
	
	public ActionAdvanced(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Advanced");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.advanced();
	}
}
