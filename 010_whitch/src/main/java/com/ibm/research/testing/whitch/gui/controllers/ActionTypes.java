package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to edit Types.
 * 
 */
public class ActionTypes extends AbstractAction {

	private MenuBarController controller;

	
	/**
	 * Constructs a new ActionTypes with a controller and a label
	 * 
	 * @param controller the controller
	 */
	public ActionTypes(MenuBarController controller) {
		this.controller = controller;
		// Action.NAME is the text shown on any menu item or button built from this action.
		putValue(Action.NAME, "types");
	}

    /**
     * When the action is invoked it requests that the controller opens and 
     * displays the types panes.
     *
     * @param e the event that characterizes the action
     */
	public void actionPerformed(ActionEvent e) {
		// All the work is delegated to the controller given at construction.
		this.controller.types();
	}

}
