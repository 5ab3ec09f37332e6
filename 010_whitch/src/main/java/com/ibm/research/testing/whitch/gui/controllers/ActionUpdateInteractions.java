package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to update the interactions.
 * 
 */
public class ActionUpdateInteractions extends AbstractAction {

    private InteractionsController controller;

    /**
     * Constructs a new ActionUpdateInteractions
     * @param controller
     *            the controller managing the interactions.
     */
    public ActionUpdateInteractions(InteractionsController controller) {
        this.controller = controller;
        // Action.NAME is the text of the button built from this action; several update actions
        // share the label "Update".
        putValue(Action.NAME, "Update");
    }

    /**
     * When the action is invoked it requests that the controller updates an
     * interaction.
     * 
     * @param e
     *            the event that characterizes the action
     */
    public void actionPerformed(ActionEvent e) {
        // The action holds no interaction data; the controller decides what is updated.
        this.controller.update();
    }

}
