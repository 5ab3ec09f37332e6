/*
 * Action labelled "Build Test Suite" that calls build on the build controller each time it fires;
 * the event is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionBuild extends AbstractAction {
    private BuildController controller;
    public ActionBuild(BuildController controller){
    	this.controller = controller;
    	putValue(NAME, "Build Test Suite");
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.build();
		
	}

}
