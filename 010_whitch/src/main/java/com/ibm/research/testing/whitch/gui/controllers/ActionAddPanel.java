/*
 * Swing action labelled "Add" that forwards each trigger to the build-arguments reader
 * controller's add method; the event object is not used.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddPanel extends AbstractAction {
	private BuildArgumentsReaderController controller;
	public ActionAddPanel(BuildArgumentsReaderController controller) {
		this.controller = controller;
		putValue(NAME, "Add");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.add();
	}
}
