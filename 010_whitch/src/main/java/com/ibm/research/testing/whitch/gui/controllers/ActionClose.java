/*
 * Menu action labelled "Close" that calls close on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionClose extends AbstractAction {
	private MenuBarController controller;
	
	public ActionClose(MenuBarController controller) {
		this.controller = controller;
	    putValue(NAME, "Close");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.close();
	}
}
