package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action labelled "Extract to CSV" that calls saveCsv on the statistics controller. The event is
 * unused.
 */
public class ActionExtract extends AbstractAction {
	private StatisticsController controller;
	
	public ActionExtract(StatisticsController controller) {
		this.controller = controller;
	    putValue(NAME, "Extract to CSV");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.saveCsv();
	}
}
