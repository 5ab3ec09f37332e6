/*
 * Swing action labelled "Add" that forwards each trigger to the attribute selection controller's
 * add method; the event object is not used.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddInclude extends AbstractAction{
	private AttributeSelectionController controller;
	
	public ActionAddInclude(AttributeSelectionController controller) {
		this.controller = controller;
		putValue(NAME, "Add");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.add();
	}
}
