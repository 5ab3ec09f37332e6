package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to show or hide regression panel.
 * 
 */
public class ActionShowRegressionPanel extends AbstractAction {

	private MenuBarController controller;

	
	/**
	 * Constructs a new ActionShowRegressionPanel with a controller and a label
	 * 
	 * @param controller the controller
	 */
	public ActionShowRegressionPanel(MenuBarController controller) {
		this.controller = controller;
		// Action.NAME is the text shown on any menu item or button built from this action.
		putValue(Action.NAME, "Regression");
	}

    /**
     * When the action is invoked it requests that the controller opens and 
     * displays the regression panel.
     *
     * @param e the event that characterizes the action
     */
	public void actionPerformed(ActionEvent e) {
		// The action keeps no panel state of its own; everything is delegated to the controller
		// given at construction.
		this.controller.showRegressionPanel();
	}

}
