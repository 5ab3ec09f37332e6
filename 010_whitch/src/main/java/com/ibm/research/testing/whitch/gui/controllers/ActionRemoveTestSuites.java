package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action labelled "delete" that calls removeTestSuite, not the deleteTestSuite used by
 * ActionDeleteTestSuites.
 */
public class ActionRemoveTestSuites extends AbstractAction {
	private StatisticsController controller;
	
	public ActionRemoveTestSuites(StatisticsController controller) {
		this.controller = controller;
	    putValue(NAME, "delete");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.removeTestSuite();
	}
}
