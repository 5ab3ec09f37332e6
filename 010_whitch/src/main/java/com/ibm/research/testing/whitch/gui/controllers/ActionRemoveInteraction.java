/*
 * Button action labelled "Remove" that calls remove on the interactions table controller, which
 * decides which row is removed.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveInteraction extends AbstractAction {
	private InteractionsTableController controller;
    
	public ActionRemoveInteraction (InteractionsTableController controller) {
		this.controller = controller;
		putValue(NAME, "Remove");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.remove();
	}
}
