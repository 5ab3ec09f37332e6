package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to update the includes.
 * 
 */
public class ActionUpdateInclude extends AbstractAction {

    private IncludeTableController controller;

    /**
     * Constructs a new ActionUpdateInclude
     * @param controller
     *            the controller managing the include table.
     */
    public ActionUpdateInclude(IncludeTableController controller) {
        this.controller = controller;
        // Action.NAME is the text of the button built from this action; several update actions
        // share the label "Update".
        putValue(Action.NAME, "Update");
    }

    /**
     * When the action is invoked it requests that the controller updates an
     * include.
     * 
     * @param e
     *            the event that characterizes the action
     */
    public void actionPerformed(ActionEvent e) {
        // The action holds no include data; the controller decides what is updated.
        this.controller.update();
    }

}
