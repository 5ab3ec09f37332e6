/*
 * Swing action labelled "Add" that forwards each trigger to the interactions controller's add
 * method; the event object is not used.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddInteraction extends AbstractAction {
	private InteractionsController controller;
	
	public ActionAddInteraction(InteractionsController controller) {
		this.controller = controller;
		putValue(NAME, "Add");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.add();
	}
}
