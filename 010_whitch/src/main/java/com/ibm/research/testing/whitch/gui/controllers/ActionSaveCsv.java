/*
 * Action labelled "extract" that calls save on the statistics controller and catches an
 * IOException, so it does not escape the event handler.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.view.ErrorPanel;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class ActionSaveCsv extends AbstractAction {
	private StatisticsController controller;
	
	public ActionSaveCsv(StatisticsController controller) {	
		this.controller = controller;
		putValue(NAME, "extract");
	}
	public void actionPerformed(ActionEvent e){
		try {
			controller.save();
		} catch (IOException ex) {
			// The message puts the exception text after a fixed prefix.
			new ErrorPanel("can't save file: " + ex.getMessage());
		}
	
	}
}
