package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to update the types.
 * 
 */
public class ActionUpdateTypes extends AbstractAction {

    private TypesController controller;

    /**
     * Constructs a new ActionUpdateTypes
     * @param controller
     *            the controller managing the types.
     */
    public ActionUpdateTypes(TypesController controller) {
        this.controller = controller;
        // Action.NAME is the text of the button built from this action; several update actions
        // share the label "Update".
        putValue(Action.NAME, "Update");
    }

    /**
     * When the action is invoked it requests that the controller updates an
     * type.
     * 
     * @param e
     *            the event that characterizes the action
     */
    public void actionPerformed(ActionEvent e) {
        // The update controller is fetched from the types controller on every call instead of
        // being stored here.
        this.controller.getTypesUpdateController().update();
    }

}
