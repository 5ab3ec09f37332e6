/*
 * Swing action labelled "Add" that forwards each trigger to the attributes update controller's add
 * method, ignoring the event itself.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddAttribute extends AbstractAction {
	private AttributesUpdateController controller;
	public ActionAddAttribute(AttributesUpdateController controller) {
		this.controller = controller;
		putValue(NAME, "Add");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.add();
	}
}
