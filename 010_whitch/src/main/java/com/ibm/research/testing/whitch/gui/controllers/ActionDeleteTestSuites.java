package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action labelled "delete test suite" that calls deleteTestSuite on the statistics controller. The
 * event is unused.
 */
public class ActionDeleteTestSuites extends AbstractAction {
	private StatisticsController controller;
	
	public ActionDeleteTestSuites(StatisticsController controller) {	
		this.controller = controller;
		putValue(NAME, "delete test suite");
	}
	public void actionPerformed(ActionEvent e) {
		controller.deleteTestSuite();
	
	}

}
