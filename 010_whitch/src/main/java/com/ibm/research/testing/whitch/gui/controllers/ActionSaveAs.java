/*
 * Menu action labelled "Save As" that calls saveAs on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionSaveAs extends AbstractAction {
	private MenuBarController controller;
	
	public ActionSaveAs(MenuBarController controller) {
		this.controller = controller;
	    putValue(NAME, "Save As");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.saveAs();
	}
}
