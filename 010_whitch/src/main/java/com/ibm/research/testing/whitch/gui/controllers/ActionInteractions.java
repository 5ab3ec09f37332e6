/*
 * Menu action labelled "Interactions" that calls interactions on the menu bar controller each time
 * it fires; the event object is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionInteractions extends AbstractAction {
	private MenuBarController controller;
	
	public ActionInteractions(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Interactions");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.interactions();
	}
}
