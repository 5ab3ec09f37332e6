package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action to update the attributes.
 * 
 */
public class ActionUpdateAttribute extends AbstractAction {

    private AttributesUpdateController controller;

    /**
     * Constructs a new ActionUpdateAttribute
     * @param controller
     *            the controller managing the attribute update.
     */
    public ActionUpdateAttribute(AttributesUpdateController controller) {
        this.controller = controller;
        // Action.NAME is the text of the button built from this action; several update actions
        // share the label "Update".
        putValue(Action.NAME, "Update");
    }

    /**
     * When the action is invoked it requests that the controller updates an
     * attribute in the attribute list.
     * 
     * @param e
     *            the event that characterizes the action
     */
    public void actionPerformed(ActionEvent e) {
        // The action holds no attribute data; the controller reads the form when this runs.
        this.controller.update();
    }

}
